/*
 * Callbacks through which the news detail presenter hands request results back to the screen.
 */
package com.sybelix.kldao.mvp.unione.news_detail

interface INewsDetailView {

    /**
     * 设置收藏点赞
     */
    fun onSetCollectLick(isCollect: String, isLike: String)

    /**
     * 收藏
     */
    fun onNewsCollect(operType: String)

    /**
     * 点赞
     */
    fun onNewsLike(operType: String)
}
