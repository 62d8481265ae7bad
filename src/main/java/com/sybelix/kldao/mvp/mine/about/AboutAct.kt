/*
 * Shows the platform info screen with the installed version and lets the user ask the server for
 * an update. Tapping the update row calls checkUpdate, which posts a request and validates the
 * returned UpdateApp. It then either shows a toast or hands the data to UpdateAppUtil.
 */
package com.sybelix.kldao.mvp.mine.about

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.UpdateApp
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.tools.StringUtil
import com.sybelix.kldao.utils.tools.SystemUtils
import com.sybelix.kldao.utils.tools.UpdateAppUtil
import org.json.JSONObject

/**
 * 关于平台
 */

class AboutAct:BaseActivity() {

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true, R.color.white)
        findViewById<TextView>(R.id.tvTitle).text = "关于平台"
        // The same SystemUtils.getAppVersion value is what checkUpdate later compares against the
        // server's version string.
        findViewById<TextView>(R.id.tvVersion).text = "V ${SystemUtils.getAppVersion(activity)}"

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.tvUpdate).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                checkUpdate()
            }

        })



    }

    fun checkUpdate(){
        val obj = JSONObject()
        // Only the type field is sent; this request carries none of the token or signing fields
        // that the video requests add.
        obj.put("type","1")
        OpickLoader.onHeadPost(activity, RequestURL.checkUpdate, obj, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    val jsonObject = JSONObject(OpickLoader.getGson().toJson(baseBean.data))
                    val data = OpickLoader.getGson().fromJson(jsonObject.toString(), UpdateApp::class.java)
                    // Checks run in order and the first failure toasts and returns: missing
                    // version, then missing download path, then an already-current version.
                    if (StringUtil.isEmpty(data.version)){
                        SmartToast.fail("更新失败，版本号为空")
                        return
                    }
                    if (StringUtil.isEmpty(data.downloadPath)){
                        SmartToast.fail("更新失败，下载地址为空")
                        return
                    }
                    // This is exact string equality, so any differing server version, higher or
                    // lower, goes on to the update. For example, installed 1.2.0 with server 1.2.1
                    // updates, while 1.2.0 with 1.2.0 only shows the toast.
                    if (SystemUtils.getAppVersion(activity) == data.version){
                        SmartToast.warning("已经是最新版本啦~~~")
                        return
                    }
                    // Reached only after all three checks pass, with a non-empty version and
                    // download path.
                    UpdateAppUtil.updateApp(data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFail(baseBean: BaseBean) {
                SmartToast.fail(baseBean.msg)
            }

            override fun onException(error: Int, errorMeg: String) {
                SmartToast.error(errorMeg)
            }
        })
    }

    override fun initViewId(): Int {
        return R.layout.act_mine_about
    }
}
