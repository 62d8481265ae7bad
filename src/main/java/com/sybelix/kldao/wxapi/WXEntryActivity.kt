/*
 * Handles WeChat SDK callbacks for this screen, and on a successful auth response sends the
 * returned code to the app server for third-party login. A successful login saves token, avatar
 * URL, member id and phone through SharedUtil, closes every activity and opens MainAct. A server
 * code "402" reveals the nickname form instead. MyConstant.wxType selects the flow: 1 makes the
 * next button post openId and avatar to the binding endpoint, any other value sends nickname,
 * avatar and openId on to BindingPhoneAct. The fields nickName, avatar and openId are shared
 * state, filled by getWXUserData and the button handler and read when binding or forwarding.
 */
package com.sybelix.kldao.wxapi

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.bumptech.glide.Glide
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.mvp.about_login.BindingPhoneAct
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.mvp.main.MainAct
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.AppManager
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.tools.StringUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import kotlinx.android.synthetic.main.act_wxentry.*

import org.json.JSONObject

/**
 * Implementing IWXAPIEventHandler lets handleIntent in init dispatch the incoming intent to onReq
 * or onResp.
 */
class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {

    /**
     * Stays empty until getWXUserData fills it, and is overwritten with the trimmed edit text when
     * the next button is pressed outside binding mode.
     */
    var nickName //昵称
            = ""

    var avatar //头像
            = ""

    /**
     * Sent both to the binding request and to BindingPhoneAct, so it is an empty string if
     * getWXUserData has not run first.
     */
    var openId //openId
            = ""

    /**
     * Requests coming from WeChat are ignored.
     */
    override fun onReq(req: BaseReq) {}
    override fun onResp(resp: BaseResp) { //登录微信回调 0=成功 -4=拒绝 -2=取消
        when (resp.type) {
            // Denied or cancelled auth closes the screen. Any other error code, or an OK response
            // that is not a SendAuth.Resp, leaves it open with the loading view shown.
            ConstantsAPI.COMMAND_SENDAUTH -> when (resp.errCode) {
                BaseResp.ErrCode.ERR_AUTH_DENIED -> finish()
                BaseResp.ErrCode.ERR_USER_CANCEL -> finish()
                BaseResp.ErrCode.ERR_OK -> {
                    if (resp is SendAuth.Resp) {
                        val code = resp.code
                        loginThirdParty(code)
                    }
                }
            }
            // Share results close the screen for the three listed codes. Other error codes take no
            // action.
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> when (resp.errCode) {
                BaseResp.ErrCode.ERR_AUTH_DENIED -> finish()
                BaseResp.ErrCode.ERR_USER_CANCEL -> finish()
                BaseResp.ErrCode.ERR_OK -> finish()
            }
            else -> finish()
        }
    }

    /**
     * MyConstant.wxapi is nullable, so when it is null no callback is dispatched. The form
     * controls start hidden and only appear after a server or user-data reply.
     */
    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(false, R.color.trans_0) //状态栏
        bShowLoading()
        MyConstant.wxapi?.handleIntent(intent, this) //微信登录
        tvLable.visibility = View.INVISIBLE
        rlNickname.visibility = View.GONE //昵称
        tvNickName.visibility = View.GONE //昵称
        btnNext.visibility = View.GONE //按钮
        onClick() //点击事件
        // Binding mode only changes labels. The button's behaviour is chosen again by wxType at
        // click time.
        if (MyConstant.wxType == 1) { //1=绑定微信
            btnNext.text = "立即绑定"
            tvLable.text = "绑定微信"
        }
    }

    override fun initViewId(): Int {
        return R.layout.act_wxentry //微信登录回调
    }

    fun onClick() {
        ivBack.setOnClickListener {
            finish()
        }
        etNickname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
                // Hides the clear icon whenever the field becomes empty, for example after ivClean
                // sets "".
                if (StringUtil.isEmpty(charSequence.toString())) {
                    ivClean.visibility = View.GONE
                } else {
                    ivClean.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        ivClean.setOnClickListener { etNickname.setText("") }
        // Binding uses the openId and avatar fields rather than the edit text. The other path
        // rejects a blank trimmed nickname with a warning before building the bundle.
        btnNext.setOnClickListener {
            if (MyConstant.wxType == 1) { //1=绑定微信
                binding()
            } else {
                nickName = etNickname.text.toString().trim()
                if (StringUtil.isEmpty(nickName)) {
                    SmartToast.warning("请输入昵称")
                    return@setOnClickListener
                }
                val bundle = Bundle()
                bundle.putString("nickName", nickName)
                bundle.putString("avatar", avatar)
                bundle.putString("openId", openId)
                openActivity(BindingPhoneAct::class.java, bundle) //跳转绑定手机
            }
        }
    }

    /**
     * Exchanges the OAuth code for an access token. The access_token and openid read from the
     * response are handed to getWXUserData from the onFail callback.
     */
    fun getWXopenidAccessToken(code: String) {
        val url =
                "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=$code&grant_type=authorization_code"
        OpickLoader.onGet(getActivity(), url, object : DefaultObserver() {
            override fun onFail(baseBean: BaseBean) {
                getWXUserData(baseBean.access_token, baseBean.openid)
            }

            override fun onSuccess(baseBean: BaseBean) {}
            override fun onException(error: Int, errorMeg: String) {}
        })
    }

    /**
     * Copies avatar, nickname and openId into the fields and views, with R.mipmap.head shown if
     * the avatar fails to load. With wxType 0 it logs in with openId, otherwise it reveals the
     * label, nickname text and button for binding.
     */
    fun getWXUserData(access_token: String, openid: String) {
        val url =
                "https://api.weixin.qq.com/sns/userinfo?access_token=$access_token&openid=$openid"
        OpickLoader.onGet(getActivity(), url, object : DefaultObserver() {
            override fun onFail(baseBean: BaseBean) {
                avatar = baseBean.headimgurl
                nickName = baseBean.nickname
                openId = baseBean.openid
                tvNickName.text = nickName
                etNickname.setText(nickName)
                Glide.with(getActivity())
                        .load(avatar)
                        .error(R.mipmap.head)
                        .into(rivHead)
                if (MyConstant.wxType == 0) loginThirdParty(openId) else { //0登录 1绑定
                    tvLable.visibility = View.VISIBLE
                    tvNickName.visibility = View.VISIBLE
                    btnNext.visibility = View.VISIBLE
                }
            }

            override fun onSuccess(baseBean: BaseBean) {}
            override fun onException(error: Int, errorMeg: String) {}
        })
    }

    /**
     * The body carries sign, timeStamp and nonceStr from AESUtils, plus platform 2 and the app
     * version, alongside the login code.
     */
    fun loginThirdParty(code: String) { // 微信三方登录
        val obj = JSONObject()
        obj.put("sign", AESUtils.md5())
        obj.put("timeStamp", AESUtils.time)
        obj.put("nonceStr", AESUtils.pow)
        obj.put("platform", 2)
        obj.put("version", AESUtils.getAppVersionName(this))
        obj.put("code", code)
        OpickLoader.onHeadPost(getActivity(), RequestURL.loginThirdParty, obj, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // The data object is serialised back to JSON through gson so getString and
                    // getInt can read it. Any missing key throws and goes to the catch, which
                    // shows a failure toast and closes the screen.
                    val jsonObject = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                    val token = jsonObject.getString("token")
                    val headimgurl = jsonObject.getString("headimgurl")
                    val member_id = jsonObject.getInt("member_id").toString()
                    val mobile = jsonObject.getString("mobile")
                    SharedUtil.get().saveString("token", token)
                    SharedUtil.get().saveString("headimgurl", headimgurl)
                    SharedUtil.get().saveString("member_id", member_id)
                    SharedUtil.get().saveString("phone", mobile)
                    // Clears the whole activity stack before opening MainAct so back navigation
                    // cannot return to login screens, then finishes this activity too.
                    AppManager.get().finishAllActivity()
                    openActivity(MainAct::class.java)
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                    SmartToast.error("登录失败")
                    finish()
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // Code "402" means no phone is bound: the nickname input and button appear so the
                // user can continue to BindingPhoneAct. Other failures only show the server
                // message and leave the screen open.
                if (baseBean.code == "402") { //没绑定手机号
                    tvLable.visibility = View.VISIBLE
                    rlNickname.visibility = View.VISIBLE
                    btnNext.visibility = View.VISIBLE
                } else SmartToast.error(baseBean.msg)
            }

            override fun onException(error: Int, errorMeg: String) {
                SmartToast.error(errorMeg)
            }
        })
    }

    /**
     * Every outcome of the binding request closes the screen. On failure the error toast is shown
     * after finish is called.
     */
    fun binding() { //微信绑定
        val obj = JSONObject()
        obj.put("wechatOpenId", openId)
        obj.put("avatar", avatar)
        OpickLoader.onHeadPost(getActivity(), RequestURL.wechatBinding, obj, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                SmartToast.success("绑定成功")
                finish()
            }

            override fun onFail(baseBean: BaseBean) {
                finish()
                SmartToast.error(baseBean.msg)
            }

            override fun onException(error: Int, errorMeg: String) {
                finish()
                SmartToast.error(errorMeg)
            }
        })
    }

}
