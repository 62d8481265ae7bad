/*
 * Callback the collect screen implements to receive each loaded list.
 */
package com.sybelix.kldao.mvp.mine.collect

import com.sybelix.kldao.bean.News

interface ICollectView {

    fun setData(newsList: MutableList<News>)

}
