/*
 * Presenter that loads the news column tree and the news groups for one top-level column, then
 * hands each list to the attached view. Each response is parsed in two levels: top items become
 * NewsColumn or NewsGroup, and their "children" or "list" arrays become nested items. Both lists
 * are fields reused across calls, and the view is given the same list instance after success,
 * failure or exception. newsByFirstColumn tags each call with a counter, so only the latest
 * response's success is parsed.
 */
package com.sybelix.kldao.mvp.unione.news_column

import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.News
import com.sybelix.kldao.bean.NewsColumn
import com.sybelix.kldao.bean.NewsGroup
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONArray
import org.json.JSONObject

/**
 * P层
 */
class NewsColumnPresenter(var activity: RxAppCompatActivity) : BasePresenter<INewsColumnView>() {

    //一级栏目
    val newsColumnList = mutableListOf<NewsColumn>()
    //新闻列表
    val newsGroupList = mutableListOf<NewsGroup>()
    //最近一次新闻列表请求序号
    private var newsGroupRequest = 0

    /****查询新闻栏目树*/
    fun newsColumnTree(){
        // Results are appended to newsColumnList, which this method does not clear.
        OpickLoader.onHeadPost(activity,RequestURL.newsColumnTree,null,object :DefaultObserver(){
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // The data is re-serialized with Gson and parsed as a JSONArray so each
                    // element can be both mapped to NewsColumn and walked for its children.
                    val jsonArray = JSONArray(OpickLoader.gson.toJson(baseBean.data))
                    for (i in 0 until jsonArray.length()) {
                        val json = jsonArray.getJSONObject(i)
                        val newsColumn = OpickLoader.gson.fromJson(json.toString(), NewsColumn::class.java)
                        // getJSONArray throws if "children" is missing, and the catch ends the
                        // whole loop. If the third item has no children, the first two stay in the
                        // list and the third and later items are dropped.
                        val jsonArray2 = json.getJSONArray("children")
                        for (j in 0 until jsonArray2.length()) {
                            val json2 = jsonArray2.getJSONObject(j)
                            val childrenColumn = OpickLoader.gson.fromJson(json2.toString(), NewsColumn::class.java)
                            newsColumn.childrenList.add(childrenColumn)
                        }
                        newsColumnList.add(newsColumn)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The view is called even when parsing stopped partway, with whatever was added so
                // far.
                mView?.onNewsColumn(newsColumnList)
            }

            override fun onFail(baseBean: BaseBean) {
                SmartToast.fail(baseBean.msg)
                // On failure the view still gets the list, which may be empty.
                mView?.onNewsColumn(newsColumnList)
            }

            override fun onException(error: Int, errorMeg: String) {
                SmartToast.error(errorMeg)
                mView?.onNewsColumn(newsColumnList)
            }
        })
    }

    /****根据一级栏目查询新闻列表*/
    fun newsByFirstColumn(columnId:Long){

        // The list is emptied as soon as the call is made, before any response arrives.
        newsGroupList.clear()

        // With two quick calls, the first captures 1 and the second 2. When the first success
        // arrives, the counter is 2, so it returns without touching the list or the view.
        val request = ++newsGroupRequest
        var mJson = JSONObject()
        mJson.put("columnId",columnId)

        OpickLoader.onHeadPost(activity,RequestURL.newsByFirstColumn,mJson,object :DefaultObserver(){
            override fun onSuccess(baseBean: BaseBean) {
                // Only the success path checks staleness; stale failures and exceptions still call
                // the view.
                if (request != newsGroupRequest) return
                try {
                    val jsonArray = JSONArray(OpickLoader.gson.toJson(baseBean.data))
                    for (i in 0 until jsonArray.length()) {
                        val json = jsonArray.getJSONObject(i)
                        val newsGroup = OpickLoader.gson.fromJson(json.toString(), NewsGroup::class.java)
                        // A missing "list" key throws, and the catch stops the loop as with
                        // "children" above.
                        val jsonArray2 = json.getJSONArray("list")
                        for (j in 0 until jsonArray2.length()) {
                            val json2 = jsonArray2.getJSONObject(j)
                            val news = OpickLoader.gson.fromJson(json2.toString(), News::class.java)
                            newsGroup.newsList.add(news)
                        }
                        newsGroupList.add(newsGroup)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                mView?.onNewsGroup(newsGroupList)
            }

            override fun onFail(baseBean: BaseBean) {
                SmartToast.fail(baseBean.msg)
                mView?.onNewsGroup(newsGroupList)
            }

            override fun onException(error: Int, errorMeg: String) {
                SmartToast.error(errorMeg)
                mView?.onNewsGroup(newsGroupList)
            }
        })
    }
}
