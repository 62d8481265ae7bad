/*
 * Pairs one column id and name with its News list, initially empty.
 */
package com.sybelix.kldao.bean

/**
 * 新闻列表分组类
 */
class NewsGroup {
    var columnId: Long = 0
    var columnName: String = ""
    var newsList: MutableList<News> = ArrayList()

}
