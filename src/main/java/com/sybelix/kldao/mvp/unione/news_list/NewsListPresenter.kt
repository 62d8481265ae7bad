/*
 * Fetches one page of news for a child column, appends its records to newsList, which the activity
 * shares, and passes the whole list back through setData. A per-call sequence number lets only the
 * latest request touch the list or the refresh layout.
 */
package com.sybelix.kldao.mvp.unione.news_list

import com.coder.zzq.smartshow.toast.SmartToast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.News
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.app.AppSetting
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import java.util.ArrayList

import org.json.JSONObject

class NewsListPresenter(var activity: RxAppCompatActivity) : BasePresenter<INewsListView>() {


    val newsList: MutableList<News> = ArrayList<News>()

    private var requestSeq = 0

    fun newsByColumn(pageNum: Int, parentId: Long, refreshLayout: SmartRefreshLayout) {
        // If page 2 is pending as seq 2 and a tab switch sends seq 3, the late seq 2 reply is
        // ignored.
        val seq = ++requestSeq
        val params = JSONObject()
        params.put("pageNum", pageNum)
        params.put("pageSize", AppSetting.PAGESIZE)
        params.put("parentId", parentId)
        params.put("releaseStatus", "0")
        OpickLoader.onHeadPost(activity, RequestURL.newsByColumn, params, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                // Only the most recent request may update the list
                if (seq != requestSeq) return
                try {
                    // A parse failure is only printed; setData still runs with any records added
                    // before it.
                    val obj = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                    val jsonArray = obj.getJSONArray("records")
                    val length = jsonArray.length()
                    for (i in 0 until length) {
                        val news = OpickLoader.gson.fromJson(
                            jsonArray.getJSONObject(i).toString(),
                            News::class.java
                        )
                        newsList.add(news)
                    }

                    val total = obj.getInt("total")
                    // Load-more stops when the list is empty or has reached total: with total 25
                    // and 10 per page, sizes 10 and 20 keep it on and 25 turns it off.
                    if (newsList.size == 0 || newsList.size >= total) {
                        refreshLayout.setEnableLoadMore(false)
                    } else
                        refreshLayout.setEnableLoadMore(true)

                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                mView?.setData(newsList)
            }

            override fun onFail(baseBean: BaseBean) {
                if (seq != requestSeq) return
                SmartToast.fail(baseBean.msg)
                // The unchanged list is passed back so setData still finishes the spinners.
                refreshLayout.setEnableLoadMore(false)
                mView?.setData(newsList)
            }

            override fun onException(error: Int, errorMeg: String) {
                if (seq != requestSeq) return
                SmartToast.error(errorMeg)
                refreshLayout.setEnableLoadMore(false)
                mView?.setData(newsList)
            }

        })
    }


}
