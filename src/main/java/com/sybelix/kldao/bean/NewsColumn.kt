package com.sybelix.kldao.bean

import java.io.Serializable

/**
 * 新闻栏目数据类
 */
class NewsColumn : Serializable {
    /**
     * id
     */
    var id: Long = 0

    /**
     * name
     */
    var name: String = ""

    /**
     * Filled by the caller from the "children" array of the column tree, so Gson leaves it as this
     * empty list.
     */
    var childrenList: MutableList<NewsColumn> = ArrayList()

}
