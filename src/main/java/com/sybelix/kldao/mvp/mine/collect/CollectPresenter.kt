/*
 * Fetches the news list with a bodiless POST to newsCollectList and parses each element of the
 * response data into News with the loader's gson. The same newsList is cleared before the request
 * and again before parsing. That list is then passed to the view on success, failure and
 * exception, so the view always gets a result to stop refreshing.
 */
package com.sybelix.kldao.mvp.mine.collect

import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.News
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONArray

class CollectPresenter(var activity: RxAppCompatActivity) : BasePresenter<ICollectView>() {

    /**
     * One list object is reused for every load and handed to the view each time rather than
     * copied.
     */
    val newsList: MutableList<News> = ArrayList()

    //收藏列表
    fun newsCollectList() {
        newsList.clear()
        OpickLoader.onHeadPost(activity, RequestURL.newsCollectList, null, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // data is written back to JSON text and read as a JSONArray. If it is not an
                    // array, or an element fails to parse, the exception is caught and the view
                    // gets whatever was added before the error.
                    val jsonArray = JSONArray(OpickLoader.gson.toJson(baseBean.data))
                    newsList.clear()
                    for (i in 0 until jsonArray.length()) {
                        val news = OpickLoader.gson.fromJson(jsonArray.getJSONObject(i).toString(), News::class.java)
                        newsList.add(news)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                mView?.setData(newsList)
            }

            override fun onFail(baseBean: BaseBean) {
                SmartToast.fail(baseBean.msg)
                // The list was cleared when the request started, so on failure the view receives
                // an empty list.
                mView?.setData(newsList)
            }

            override fun onException(error: Int, errorMeg: String) {
                SmartToast.error(errorMeg)
                mView?.setData(newsList)
            }
        })
    }

}
