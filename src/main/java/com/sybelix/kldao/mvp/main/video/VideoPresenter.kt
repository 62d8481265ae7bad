/*
 * Builds JSON requests for the list of MyBiby records and for deleting one, posts them through
 * OpickLoader bound to the fragment, and reports results to the attached IVideoView. httpBiby
 * pages through results. It appends each page to the shared bibys list and drives the
 * SmartRefreshLayout's refresh and load-more states. deleteBiby only signals success or shows a
 * message. Both calls send the same sign, timestamp, nonce, platform, version and token fields,
 * and every callback reaches the view through mView, which may be null.
 */
package com.sybelix.kldao.mvp.main.video

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.MyBiby
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxFragment
import org.json.JSONArray
import org.json.JSONObject

class VideoPresenter(var fragment: RxFragment) : BasePresenter<IVideoView>() {

    /**
     * Each successful httpBiby call appends its page here and nothing in this class clears it, so
     * the view always receives the whole accumulated list rather than just the latest page.
     */
    val bibys = mutableListOf<MyBiby>()

    fun httpBiby(activity_id: Int, page: Int,refreshLayout: SmartRefreshLayout) {
        val obj = JSONObject()
        obj.put("sign", AESUtils.md5())
        obj.put("timeStamp", AESUtils.getTime())
        obj.put("nonceStr", AESUtils.getPow())
        obj.put("platform", 2)
        // When the fragment is detached, activity is null, so the value passed is null and
        // org.json leaves the version key out instead of storing it.
        obj.put("version", fragment.activity?.let { AESUtils.getAppVersionName(it) })
        obj.put("token", SharedUtil.get().getString("token", ""))
        // An activity_id of 0 means no filter: the key is omitted from the request rather than
        // sent as 0.
        if (activity_id!=0) {
            obj.put("activity_id", activity_id)
        }
        obj.put("page", page)
        OpickLoader.onHeadPost(fragment, RequestURL.myBibys, obj, object : DefaultObserver() {

            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // Both indicators are stopped before parsing, so the layout does not stay
                    // spinning even if the conversion below throws into the catch.
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    val j = JSONArray(OpickLoader.getGson().toJson(baseBean.data))
                    for (i in 0 until j.length()) {
                        val bb = OpickLoader.getGson().fromJson(j.getJSONObject(i).toString(),MyBiby::class.java)
                        bibys.add(bb)
                    }
                    // An empty page ends paging. For example, if pages 1 and 2 return 10 and 4
                    // items and page 3 returns 0, load-more is disabled while the view still gets
                    // all 14 items.
                    if (j.length()==0){
                        refreshLayout.setEnableLoadMore(false)
                    }

                    mView?.provinceOK(bibys)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFail(baseBean: BaseBean) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                val jsonObject = JSONObject(baseBean.toString())
                mView?.httpFile(jsonObject.getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                mView?.httpFile(errorMeg)
            }
        })
    }

    /**
     * Posts the delete for one baby_id and only reports success; it does not remove anything from
     * bibys, so reloading the list is left to the view.
     */
    fun deleteBiby(baby_id: Int) {
        val obj = JSONObject()
        obj.put("sign", AESUtils.md5())
        obj.put("timeStamp", AESUtils.getTime())
        obj.put("nonceStr", AESUtils.getPow())
        obj.put("platform", 2)
        obj.put("version", fragment.activity?.let { AESUtils.getAppVersionName(it) })
        obj.put("token", SharedUtil.get().getString("token", ""))
        obj.put("baby_id", baby_id)
        OpickLoader.onHeadPost(fragment, RequestURL.deletPut, obj, object : DefaultObserver() {

            override fun onSuccess(baseBean: BaseBean) {
                try {
                    mView?.deletOK()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFail(baseBean: BaseBean) {
                val jsonObject = JSONObject(baseBean.toString())
                mView?.httpFile(jsonObject.getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }


}
