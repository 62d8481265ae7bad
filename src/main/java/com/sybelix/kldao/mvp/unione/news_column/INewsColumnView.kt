/*
 * Callbacks a view implements to receive the column list and the grouped news list.
 */
package com.sybelix.kldao.mvp.unione.news_column

import com.sybelix.kldao.bean.NewsColumn
import com.sybelix.kldao.bean.NewsGroup

interface INewsColumnView {
    fun onNewsColumn(newsColumnList:MutableList<NewsColumn>)
    fun onNewsGroup(newsGroupList:MutableList<NewsGroup>)
}
