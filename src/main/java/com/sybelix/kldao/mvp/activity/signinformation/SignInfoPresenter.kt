/*
 * Sends a sign-up request for an activity and goods item to RequestURL.downActivityPaly through
 * OpickLoader.onHeadPost, with the activity passed in as the lifecycle owner. Replies go to the
 * attached SignInfoView: success as a JSONObject through httpSignZF, and failures or exceptions as
 * a message through httpFile. When no view is attached, getMView() yields null and the reply is
 * dropped.
 */
package com.sybelix.kldao.mvp.activity.signinformation

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.Citys
import com.sybelix.kldao.bean.Countys
import com.sybelix.kldao.bean.Provincess
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONException
import org.json.JSONObject

class SignInfoPresenter(var activity:RxAppCompatActivity) : BasePresenter<SignInfoView>() {

     var province:List<Provincess>  = ArrayList()
     var city:List<Citys> = ArrayList()
      var county:List<Countys> = ArrayList()


    @Throws(JSONException::class)
    fun signInfo(activity_id:Int,goods_id:Int,reg_info:String,team_id:Int = 0) {
        try {
            //JSON数据
            val json = JSONObject()
            // The first six keys form the common request envelope: signature, time, nonce,
            // platform 2, app version and the saved token. The token is an empty string when none
            // is stored.
            json.put("sign", AESUtils.md5())
            json.put("timeStamp", AESUtils.getTime())
            json.put("nonceStr", AESUtils.getPow())
            json.put("platform", 2)
            json.put("version", AESUtils.getAppVersionName(activity!!))
            json.put("token",SharedUtil.get().getString("token",""))
            json.put("activity_id",activity_id)
            json.put("goods_id",goods_id)
            json.put("reg_info",reg_info)
            if (team_id != 0) json.put("team_id",team_id)
            OpickLoader.onHeadPost(activity, RequestURL.downActivityPaly, json,
                object : DefaultObserver() {
                    override fun onSuccess(t: BaseBean) {
                        try {
                            // t.data is serialized through Gson and reparsed so that the view
                            // receives a JSONObject. A parse failure is only printed, and no view
                            // callback runs.
                            val resultData = JSONObject(OpickLoader.getGson().toJson(t.data))
                            getMView()?.httpSignZF(resultData)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFail(errorObject: BaseBean) {

                        try {
                            // The error bean's string form is parsed as JSON, and its msg field is
                            // shown.
                            val data = JSONObject(errorObject.toString())
                            getMView()?.httpFile(data.getString("msg"))
                        }finally {

                        }


                    }

                    override fun onException(error: Int, errorMeg: String) {
                       getMView()?.httpFile(errorMeg)
                    }
                })
        }finally {

        }
    }

}
