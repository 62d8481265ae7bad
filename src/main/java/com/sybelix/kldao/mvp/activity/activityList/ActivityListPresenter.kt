/*
 * Loads activity categories for ActivityListAct. menberDK posts a signed request, parses the
 * reply's "activity" array into Activitys objects appended to teams, then calls httpOk. Server
 * failures and exceptions go to httpFile instead, and both calls are skipped when no view is
 * attached.
 */
package com.sybelix.kldao.mvp.activity.activityList

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.Activitys
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONObject

class ActivityListPresenter(var activity: RxAppCompatActivity) : BasePresenter<ActivityListView>(){

    val teams = mutableListOf<Activitys>()
    fun menberDK(){
            val jsonParams = JSONObject()
            jsonParams.put("sign", AESUtils.md5())
            jsonParams.put("timeStamp", AESUtils.getTime())
            jsonParams.put("nonceStr", AESUtils.getPow())
            jsonParams.put("platform", 2)
            jsonParams.put("version", AESUtils.getAppVersionName(activity))
            // When no token is stored, an empty string is sent.
            jsonParams.put("token", SharedUtil.get().getString("token", ""))
            OpickLoader.onHeadPost(activity, RequestURL.activitylist,jsonParams, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // The data field is turned back into JSON with Gson so that its "activity"
                        // array can be read with org.json and each element parsed into Activitys.
                        val jsonObject = JSONObject(OpickLoader.getGson().toJson(baseBean.data))
                        val jsonArrayitems = jsonObject.getJSONArray("activity")
                        val  dataCount=jsonArrayitems.length()
                        for (i in 0 until dataCount){
                            val teamBean = OpickLoader.getGson().fromJson(jsonArrayitems[i].toString(), Activitys::class.java)
                            teams.add(teamBean)
                        }
                        mView?.httpOk()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                override fun onFail(baseBean: BaseBean) {
                    // The error text comes from the "msg" key of the bean's string form, parsed as
                    // JSON.
                    val jsonObject = JSONObject(baseBean.toString())
                    mView?.httpFile(jsonObject.getString("msg"))
                }
                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpFile(errorMeg)
                }
            })

    }

}
