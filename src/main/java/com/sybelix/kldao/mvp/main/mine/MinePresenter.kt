/*
 * Fetches the current user's video profile for a fragment, stores it globally and hands it to an
 * IMineView. videoUserInfo builds the same sign, timestamp, nonce, platform, version and token
 * fields as the home presenter and posts them through OpickLoader.onHeadPost. On success it parses
 * the whole data payload into a VideoUser.
 */
package com.sybelix.kldao.mvp.main.mine

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.VideoUser
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxFragment

import org.json.JSONObject

class MinePresenter(var fragment: RxFragment): BasePresenter<IMineView>() {
    fun videoUserInfo(){
        val params = JSONObject()
        params.put("sign", AESUtils.md5())
        params.put("timeStamp", AESUtils.getTime())
        params.put("nonceStr", AESUtils.getPow())
        params.put("platform", 2)
        // Here version comes from the fragment's activity; when that is null, the put drops the
        // key.
        params.put("version", fragment.activity?.let { AESUtils.getAppVersionName(it) })
        params.put("token",SharedUtil.get().getString("token",""))

        OpickLoader.onHeadPost(fragment, RequestURL.videoUserInfo,params,
                object : DefaultObserver() {
                    override fun onFail(baseBean: BaseBean) {
                    }

                    override fun onException(error: Int, errorMeg: String) {
                    }

                    override fun onSuccess(baseBean: BaseBean) {
                        try {
                            val mInfoJsonObj = JSONObject(OpickLoader.gson.toJson(baseBean.data))

                            val videoUser = OpickLoader.gson.fromJson(mInfoJsonObj.toString(), VideoUser::class.java)

                            // The profile is stored before the view is called, so
                            // MyConstant.myInfo is already set when setUserInfo runs; on failure
                            // or a parse error it keeps its previous value.
                            MyConstant.myInfo = videoUser

                            mView?.setUserInfo(videoUser)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }

                })
    }
}
