/*
 * Fetches one page of the activity list and appends the parsed items to teams, which the screen
 * displays. Every outcome ends in one view callback: httpOk after a whole page parses, and
 * httpFile otherwise. teams keeps growing across calls until the screen clears it on refresh.
 */
package com.sybelix.kldao.mvp.activity.achievement

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.ActivityList
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONObject

class AchievementPresenter(var activity: RxAppCompatActivity) :
        BasePresenter<AchievementView>() {
    val teams: MutableList<ActivityList> = ArrayList()

    fun menberDK(page:Int){
        val params = JSONObject()
        // Each request carries freshly generated sign, timeStamp and nonceStr values, along with
        // platform 2, the app version and the stored token.
        params.put("sign", AESUtils.md5())
        params.put("timeStamp", AESUtils.getTime())
        params.put("nonceStr", AESUtils.getPow())
        params.put("platform", 2)
        params.put("version", AESUtils.getAppVersionName(activity))
        params.put("token", SharedUtil.get().getString("token", ""))
        params.put("page",page)
       OpickLoader.onHeadPost(activity, RequestURL.activityList, params, object : DefaultObserver() {
           override fun onSuccess(baseBean: BaseBean) {
               // start records the size before this page so a parse failure can roll teams back to
               // it. For example, with 20 rows loaded and a page failing at its fourth item, the 3
               // rows already added are removed.
               val start = teams.size
               try {
                   // Items are read from data.list.data after baseBean.data is serialized back to
                   // JSON with gson.
                   val listArray = JSONObject(OpickLoader.gson.toJson(baseBean.data)).getJSONObject("list").getJSONArray("data")
                   val listLength = listArray.length()
                   for (i in 0 until listLength) {
                       val team = OpickLoader.gson.fromJson(listArray.get(i).toString(), ActivityList::class.java)
                       teams.add(team)
                   }
                   // Called only after the whole page has parsed. If any item fails to parse, the
                   // page's items are dropped and the view gets the failure instead.
                   mView?.httpOk()
               } catch (e: Exception) {
                   e.printStackTrace()
                   while (teams.size > start) teams.removeAt(teams.size - 1)
                   mView?.httpFile(e.message ?: e.toString())
               }

           }

           override fun onFail(baseBean: BaseBean) {
               // The msg field of the failure body is the text the screen shows in its toast.
               val json = JSONObject(baseBean.toString())
               mView?.apply {
                   httpFile(json.getString("msg"))
               }

           }

           override fun onException(error: Int, errorMeg: String) {
               mView?.apply {
                   httpFile(errorMeg)
               }
           }
       })
    }

}
