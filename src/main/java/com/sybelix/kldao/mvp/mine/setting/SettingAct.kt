/*
 * Settings screen: init sets the status bar, title and version text, then onClick wires the back
 * button, the password and phone screens, and logout. Logout first asks for confirmation through
 * MyPopup and then posts the logout request. On success it clears the stored token, opens LoginAct
 * and closes this screen. On failure or exception it only hides the loading indicator and shows a
 * toast.
 */
package com.sybelix.kldao.mvp.mine.setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.dialog.IPopupDismiss
import com.sybelix.kldao.dialog.MyPopup
import com.sybelix.kldao.mvp.about_login.LoginAct
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.mvp.mine.modify.ModifyPassAct
import com.sybelix.kldao.mvp.mine.modify.ModifyTelAct
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.tools.SystemUtils
import kotlinx.android.synthetic.main.act_mine_setting.*

/**
 * 设置
 */
class SettingAct : BaseActivity() {
    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true, R.color.white)
        tvTitle.text = "设置"
        // The version text is "V" followed by whatever SystemUtils returns for this activity.
        tvVersion.text = "V${SystemUtils.getAppVersion(activity)}"
        onClick()
    }

    fun onClick(){
        ivBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        //修改密码
        llModifyPass.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(ModifyPassAct::class.java)
            }
        })

        //绑定手机号
        llModifyTel.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(ModifyTelAct::class.java)
            }
        })

        //退出登录
        tvLoginOut.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                val myPopup = MyPopup(activity, object :IPopupDismiss {
                    override fun onDismiss(label: Int) {
                        // Only a dismissal reported with label 1 starts logout; any other label
                        // leaves the user logged in.
                        if (label == 1){
                            loginout()
                        }
                    }
                })
                // Label argument 1 here matches the check in onDismiss above.
                myPopup.show("确定退出登录？","取消","确定",1,true)
            }
        })
    }

    /*****回退退出登录*/
    fun loginout(){
        // The indicator shown here is hidden again in each of the three callbacks below.
        bShowLoading("正在退出登录...")
        OpickLoader.onHeadPost(activity, RequestURL.loginOut,null,object :DefaultObserver(){
            override fun onSuccess(baseBean: BaseBean) {
                bHideLoading()
                // The token is overwritten with an empty string only on success, so a failed
                // logout keeps the saved token.
                SharedUtil.get().saveString("token","")
                openActivity(LoginAct::class.java)
                // Finishing removes settings from the back stack, so going back from LoginAct does
                // not return here.
                finish()
            }

            override fun onFail(baseBean: BaseBean) {
                bHideLoading()
                SmartToast.fail(baseBean.msg)
            }

            // The numeric error code is ignored and only the message is shown.
            override fun onException(error: Int, errorMeg: String) {
                bHideLoading()
                SmartToast.fail(errorMeg)
            }
        })
    }

    override fun initViewId() = R.layout.act_mine_setting

}
