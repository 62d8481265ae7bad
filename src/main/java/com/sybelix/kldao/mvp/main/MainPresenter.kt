/*
 * Does the main screen's background work on behalf of IMainView. It fetches base configuration
 * into AppSetting, asks the view to refresh when no login token is stored, and starts StepService
 * once step-counting permission is granted. The activity given at construction is used as the
 * context for the request, the permission flow and the service start. checkUpdate does nothing.
 */
package com.sybelix.kldao.mvp.main

import android.Manifest
import android.content.Intent

import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.myservice.StepService
import com.sybelix.kldao.utils.app.AppSetting
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.tools.StepCountCheckUtil
import com.sybelix.kldao.utils.tools.StringUtil
import com.sybelix.kldao.utils.tools.SystemUtils
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONObject

class MainPresenter(var activity: RxAppCompatActivity) : BasePresenter<IMainView>() {
    /**
     * 获取个人信息
     */
    fun getMyInfo() {
        // onRefresh fires only when the stored token is missing or empty; if a token exists, this
        // method does nothing, and mView may be null.
        if (StringUtil.isEmpty(SharedUtil.get().getString("token", ""))) {
            mView?.onRefresh()
        }
    }

    fun checkUpdate() {}

    /**
     * 获取基础配置
     */
    fun explain() {
        // The request body carries the AESUtils signature fields, platform fixed at 2, the app
        // version and the stored token, which is an empty string when none is saved.
        val json = JSONObject()
        json.put("sign", AESUtils.md5())
        json.put("timeStamp", AESUtils.time)
        json.put("nonceStr", AESUtils.pow)
        json.put("platform", 2)
        json.put("version", AESUtils.getAppVersionName(activity))
        json.put("token", SharedUtil.get().getString("token", ""))
        OpickLoader.onHeadPost(activity, RequestURL.explain, json, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // The response data is serialized back to JSON through Gson so its fields can
                    // be read by key. getString throws on a missing key, and the catch below then
                    // leaves the keys read before it updated and the later ones unchanged.
                    val jsonObject = JSONObject(OpickLoader.getGson().toJson(baseBean.data))
                    AppSetting.sign_desc = jsonObject.getString("sign_desc")
                    AppSetting.join_team = jsonObject.getString("join_team")
                    AppSetting.share_logo = jsonObject.getString("share_logo")
                    AppSetting.share_title = jsonObject.getString("share_title")
                    AppSetting.share_desc = jsonObject.getString("share_desc")
                    AppSetting.moment_desc = jsonObject.getString("moment_desc")
                    AppSetting.invite_rule_desc = jsonObject.getString("invite_rule_desc")
                    AppSetting.score_rule_url = jsonObject.getString("score_rule_url")
                    AppSetting.agreement_link = jsonObject.getString("agreement_link")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Failures and exceptions are ignored, so AppSetting keeps whatever values it held
            // before.
            override fun onFail(baseBean: BaseBean) {}
            override fun onException(error: Int, errorMeg: String) {}
        })
    }

    fun startStep() {
        // On devices without a step count sensor, the permission request and the service are both
        // skipped.
        if (StepCountCheckUtil.isSupportStepCountSensor(activity)) {
            // ACTIVITY_RECOGNITION is requested with a reason dialog after a denial and a
            // go-to-settings dialog once the permission can no longer be requested in the app.
            PermissionX.init(activity)
                .permissions(Manifest.permission.ACTIVITY_RECOGNITION)
                .onExplainRequestReason { scope: ExplainScope, deniedList: List<String> ->
                    scope.showRequestReasonDialog(
                        deniedList,
                        "请允许获取健身运动信息，不然不能为你计步哦！",
                        "同意",
                        "不同意"
                    )
                }
                .onForwardToSettings { scope: ForwardScope, deniedList: List<String> ->
                    scope.showForwardToSettingsDialog(
                        deniedList,
                        "请允许获取健身运动信息，不然不能为你计步哦！",
                        "同意",
                        "不同意"
                    )
                }
                .request { allGranted: Boolean, grantedList: List<String?>?, deniedList: List<String?>? ->
                    if (allGranted) {
                        // The service is started only when every permission was granted and
                        // SystemUtils reports that it is not already running.
                        if (!SystemUtils.isRunService(activity)) {
                            val intent = Intent(activity, StepService::class.java)
                            activity.startService(intent)
                        }
                    }
                }
        }
    }
}
