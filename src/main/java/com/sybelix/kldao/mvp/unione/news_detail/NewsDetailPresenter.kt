/*
 * Sends a news item's detail, collect and like requests as JSON posts through
 * OpickLoader.onHeadPost, using the activity passed in. Each request's observer reports back
 * through mView. The null-safe calls on mView skip the update when no view is attached. A failed
 * detail load is ignored. A failed collect or like request shows a toast instead.
 */
package com.sybelix.kldao.mvp.unione.news_detail

import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONObject

class NewsDetailPresenter(var activity: RxAppCompatActivity) :
    BasePresenter<INewsDetailView>() {

    /**
     * 文章详情
     */
    fun newsById(newsId: Int) {
        val json = JSONObject()
        json.put("id", newsId)
        OpickLoader.onHeadPost(
            activity, RequestURL.newsById,
            json,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // baseBean.data is turned back into JSON with gson and parsed again, so
                        // the fields can be read by key; getString throws if "isCollect" or
                        // "isLike" is missing, and then the view is not updated.
                        val dataJson = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                        mView?.onSetCollectLick(
                            dataJson.getString("isCollect"),
                            dataJson.getString("isLike")
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Failure and exception results of the detail request are ignored, so the view
                // keeps its current collect and like state.
                override fun onFail(baseBean: BaseBean) {
                }

                override fun onException(error: Int, errorMeg: String) {
                }
            })
    }

    /**
     * 文章收藏
     */
    fun newsCollect(operType: String, newsId: Int) {
        val json = JSONObject()
        json.put("operType", operType)
        json.put("newsId", newsId)
        OpickLoader.onHeadPost(activity, RequestURL.newsCollect,
            json,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    // The view is told the operType that was sent, not a value read from the
                    // response.
                    mView?.onNewsCollect(operType)
                }

                // The server's own message is shown on a failed result, and the view is not
                // updated.
                override fun onFail(baseBean: BaseBean) {
                    SmartToast.fail(baseBean.msg)
                }

                override fun onException(error: Int, errorMeg: String) {
                    SmartToast.error(errorMeg)
                }
            })
    }

    /**
     * 文章点赞
     */
    fun newsLike(operType: String, newsId: Int) {
        val json = JSONObject()
        json.put("operType", operType)
        json.put("newsId", newsId)
        OpickLoader.onHeadPost(activity, RequestURL.newsLike,
            json,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    mView?.onNewsLike(operType)
                }

                override fun onFail(baseBean: BaseBean) {
                    SmartToast.fail(baseBean.msg)
                }

                override fun onException(error: Int, errorMeg: String) {
                    SmartToast.error(errorMeg)
                }
            })
    }
}
