/*
 * Fetches one page of member check-in records for a team and date and returns the running result
 * to the view. menberDK builds signed request parameters and posts them through OpickLoader. Each
 * success appends the parsed rows to teams, which the caller must clear before requesting page 1.
 * Server failures, exceptions and parse errors are each reported through httpFile.
 */
package com.sybelix.kldao.mvp.activity.dakamx

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.TeamDakaList
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONObject

class DakaMXPresenter(var activity: RxAppCompatActivity): BasePresenter<DakaMXView>() {
    /**
     * Shared with the activity, which clears it; this class only appends to it.
     */
    val teams = mutableListOf<TeamDakaList>()


    fun menberDK(page: Int, type: String, team_id: Int, date:String) {

        var params = JSONObject()
        params.put("sign", AESUtils.md5())
        params.put("timeStamp", AESUtils.getTime())
        params.put("nonceStr", AESUtils.getPow())
        params.put("platform", 2)
        params.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        // A missing stored token is sent as an empty string.
        params.put("token", SharedUtil.get().getString("token", ""))
        params.put("type", type)
        params.put("page", page)
        params.put("team_id", team_id)
        params.put("date", date)


        OpickLoader.onHeadPost(activity, RequestURL.menberDK, params, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    val teamList =
                        JSONObject(OpickLoader.gson.toJson(baseBean.data)).getJSONArray("data")
                    for (i in 0 until teamList.length()) {
                        val teamDetail = OpickLoader.gson.fromJson(
                            teamList.get(i).toString(),
                            TeamDakaList::class.java
                        )
                        teams.add(teamDetail)
                    }
                    // Passes the whole list, so earlier pages are included.
                    mView?.httpOk(teams)
                } catch (e: Exception) {
                    e.printStackTrace()
                    mView?.httpFile(e.message ?: e.toString())
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // The failure message is read from the "msg" field of the response's string form.
                val jsonObject = JSONObject(baseBean.toString())
                mView?.httpFile(jsonObject.getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })

    }

}
