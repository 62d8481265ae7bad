/*
 * Contract for a screen that receives a list of news items.
 */
package com.sybelix.kldao.mvp.unione.news_list

import com.sybelix.kldao.bean.News

interface INewsListView {
    fun setData(newsList: MutableList<News>)
}
