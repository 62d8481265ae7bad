/*
 * Loads pages of a team list from the server and collects them for a TeamAdministrationView.
 * teamList builds a request body of shared fields plus page and type, posts it through
 * OpickLoader, and on success turns each element of the returned data array into a
 * TeamAdministration. Each element is appended to teams, and the whole list is then passed to the
 * view. A sequence counter makes successful responses from superseded calls do nothing, and server
 * failures or parse errors reach the view as a message through httpFile.
 */
package com.sybelix.kldao.mvp.activity.teamadministration

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.TeamAdministration
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONArray
import org.json.JSONObject

class TeamAdministrationPresenter(var activity: RxAppCompatActivity) : BasePresenter<TeamAdministrationView>() {
    /**
     * Grows across calls because teamList only appends to it, and setTeam receives this same
     * instance each time.
     */
    val teams: MutableList<TeamAdministration> = ArrayList()
    /**
     * Incremented by every teamList call and captured as seq. For example, if call 1 is still in
     * flight when call 2 starts, call 1's success sees seq 1 against requestSeq 2 and returns.
     * Only the success path checks it, so onFail and onException still report late failures.
     */
    private var requestSeq = 0
    fun teamList(page: Int, type: String, refreshLayout: RefreshLayout) {
        val seq = ++requestSeq
        try {
            val `object` = JSONObject()
            `object`.put("sign", AESUtils.md5())
            `object`.put("timeStamp", AESUtils.getTime())
            `object`.put("nonceStr", AESUtils.getPow())
            `object`.put("platform", 2)
            `object`.put("version", activity?.let { AESUtils.getAppVersionName(it) })
            `object`.put("token", SharedUtil.get().getString("token", ""))
            `object`.put("page", page)
            `object`.put("type", type)
            OpickLoader.onHeadPost(activity, RequestURL.myTeamListData, `object`, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    // Only the most recent request may update the list
                    if (seq != requestSeq) return
                    try {
                        // Gson re-serialises data so it can be read as a JSONArray; a payload that
                        // is not an array throws and is reported through httpFile.
                        val teamArray = JSONArray(OpickLoader.getGson().toJson(baseBean.data))
                        for (i in 0 until teamArray.length()) {
                            val team = OpickLoader.getGson().fromJson(teamArray.getJSONObject(i).toString(),
                                TeamAdministration::class.java)
                            teams.add(team)
                        }
                        // A page shorter than 10 items means there is nothing more to load
                        if (teamArray.length() < 10) {
                            refreshLayout.setEnableLoadMore(false)
                        }
                        mView?.setTeam(teams)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mView?.httpFile(e.message ?: e.toString())
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    try {
                        // Reads the server's msg from baseBean's string form; if that key is
                        // absent, getString throws.
                        val `object` = JSONObject(baseBean.toString())
                        mView?.httpFile(`object`.getString("msg"))
                    } finally {
                    }
                }

                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpFile(errorMeg)
                }
            })
        } finally {
        }
    }

}
