/*
 * Fetches one page of videos from the video list endpoint and collects them in videoList, which
 * the activity clears before asking for page 1. Each response parses the records, enables
 * load-more only while fewer items are held than the server's total, and pushes the whole list to
 * the view. A sequence counter drops responses from requests that a newer call has superseded.
 */
package com.sybelix.kldao.mvp.video.search_video

import com.coder.zzq.smartshow.toast.SmartToast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.Video
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.app.AppSetting
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONObject

class SearchVideoPresenter(var activity: RxAppCompatActivity) : BasePresenter<ISearchVideoView>() {
    val videoList: MutableList<Video> = ArrayList()

    /**
     * Incremented for each request; a response applies only if its captured number still matches.
     */
    private var requestSeq = 0

    fun getVideo(videoType: Int, title: String,pageNum:Int, refreshLayout: SmartRefreshLayout) {
        // Example: a search (seq 1) followed by a tab switch (seq 2) before the first reply
        // arrives means reply 1 is ignored.
        val seq = ++requestSeq
        val params = JSONObject()
        params.put("pageNum", pageNum)
        params.put("pageSize", AppSetting.PAGESIZE)
        params.put("videoQueryType", videoType.toString())
        params.put("title", title)

        OpickLoader.onHeadPost(activity, RequestURL.videoList, params, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                // Only the most recent request may update the list
                if (seq != requestSeq) return
                try {
                    // data is re-serialized with Gson and parsed again so the records array and
                    // total can be read from it.
                    val json = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                    val jsonList = json.getJSONArray("records")
                    for (i in 0 until jsonList.length()) {
                        val video =
                            OpickLoader.gson.fromJson(jsonList.getJSONObject(i).toString(), Video::class.java)
                        videoList.add(video)
                    }
                    // If total is missing this throws after the records were appended, and the
                    // catch leaves load-more as it was.
                    val total = json.getInt("total")
                    // Example: with a total of 25 and pages of 10, 10 and 5 records, load-more
                    // stays on at 10 and 20 and turns off at 25. An empty list also turns it off.
                    if (videoList.size != 0 && videoList.size < total) {
                        refreshLayout.setEnableLoadMore(true)
                    } else {
                        refreshLayout.setEnableLoadMore(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs even after a parse error so the view stops its refresh indicators.
                mView?.setData(videoList)

            }

            override fun onFail(baseBean: BaseBean) {
                if (seq != requestSeq) return
                SmartToast.fail(baseBean.msg)
                // Failures disable load-more but keep the items already loaded on screen.
                refreshLayout.setEnableLoadMore(false)
                mView?.setData(videoList)
            }

            override fun onException(error: Int, errorMeg: String) {
                if (seq != requestSeq) return
                SmartToast.error(errorMeg)
                refreshLayout.setEnableLoadMore(false)
                mView?.setData(videoList)
            }
        })
    }
}
