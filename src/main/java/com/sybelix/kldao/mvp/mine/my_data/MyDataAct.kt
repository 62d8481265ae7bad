/*
 * Shows the signed-in user's profile and lets them edit it. On each resume, setData copies fields
 * from the shared MyConstant.myInfo.member into the views. The click handlers in onClick either
 * open other screens (nickname, signature, phone, avatar, agreements) or show popups (sex,
 * birthday, cache clearing, logout). Sex and birthday changes go through updateUserInfo, which
 * writes the new value into the shared member first, then posts the whole profile, and changes the
 * label only after the server reports success. Logout clears stored login values, posts "exit"
 * over EventBus, opens the login screen and closes this one.
 */
package com.sybelix.kldao.mvp.mine.my_data

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.Glide
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.dialog.IPopupDismiss
import com.sybelix.kldao.dialog.MyPopup
import com.sybelix.kldao.dialog.SelectSexPopup1
import com.sybelix.kldao.mvp.about_login.AgreementAct
import com.sybelix.kldao.mvp.about_login.BindingPhoneAct
import com.sybelix.kldao.mvp.about_login.LoginAct
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.mvp.mine.edit_data.EditMyDataAct
import com.sybelix.kldao.mvp.mine.my_head.MyHeadAct
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.tools.StringUtil
import kotlinx.android.synthetic.main.act_mine_mydata.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File
import java.util.Calendar
import java.util.Date

class MyDataAct : BaseActivity() {
    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(false)
        tvTitle.text = "个人资料"
        onClick()
    }
    override fun initViewId() = R.layout.act_mine_mydata
    /**
     * Refreshing here rather than only in init means edits made in EditMyDataAct, MyHeadAct or
     * BindingPhoneAct show up when the user returns to this screen.
     */
    override fun onResume() {
        super.onResume()
        setData()
    }
    fun setData() {
        // With no member loaded, the method returns before touching any view, so the labels keep
        // whatever they showed before.
        val member = MyConstant.myInfo.member?:return
        //头像
        Glide.with(activity).load(member.headimgurl).error(R.mipmap.head)
                .into(rivHead)
        // A null or empty value is shown as a blank label.
        tvNickname.text = if(StringUtil.isEmpty(member.nickname)) "" else member.nickname
        // The label named tvEmail is filled from the member's mobile field.
        tvEmail.text = if(StringUtil.isEmpty(member.mobile)) "" else member.mobile
        // Sex is stored as a code, where "1" is shown as 男 and "2" as 女. Any other value leaves
        // tvSex with its previous text.
        if(member.sex == "1"){
            tvSex.text = "男"
        }else if(member.sex == "2"){
            tvSex.text = "女"
        }
        tvBirthday.text = if(StringUtil.isEmpty(member.birthday)) "" else member.birthday
        tvCheckName.text = if(StringUtil.isEmpty(member.signature)) "" else member.signature
        // The cache figure is the total size of the directory at FileManager.myPath(), formatted
        // by bytes2kb.
        tvHuanCun.text = FileManager.bytes2kb(FileManager.getFileSize(File(FileManager.myPath())))
    }

    //更新用户信息
    fun updateUserInfo(type:Int,content:String){
        // Type 1 sets sex and type 2 sets birthday. Any other type changes nothing but still sends
        // the request. The !! throws if member is null.
        when(type){
            1 -> {
                MyConstant.myInfo.member!!.sex =content
            }
            2 -> {
                MyConstant.myInfo.member!!.birthday = content
            }
        }
        // The request carries every editable field, read back from the shared member, so unchanged
        // fields are re-sent alongside the one just set.
        val json = JSONObject()
        json.put("sign", AESUtils.md5())
        json.put("timeStamp", AESUtils.getTime())
        json.put("nonceStr", AESUtils.getPow())
        json.put("platform",2)
        // If activity is null, version is put as null.
        json.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        json.put("token", SharedUtil.get().getString("token",""))
        json.put("nickname", MyConstant.myInfo.member?.nickname)
        json.put("sex", MyConstant.myInfo.member?.sex)

        json.put("birthday", MyConstant.myInfo.member?.birthday)
        json.put("signature", MyConstant.myInfo.member?.signature)
        // The shared member already holds the new value at this point, while the on-screen labels
        // change only in onSuccess below.
        OpickLoader.onHeadPost(activity, RequestURL.updateUserInfo, json,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    when(type){
                        1 -> {
                            // The same code mapping as setData is used: "1" becomes 男 and "2"
                            // becomes 女.
                            if(content == "1"){
                                tvSex.text = "男"
                            }else if(content == "2"){
                                tvSex.text = "女"
                            }
                        }
                        2 -> {
                            tvBirthday.text = content
                        }
                    }
                    SmartToast.success("修改成功")
                }
                override fun onFail(baseBean: BaseBean) {
                    SmartToast.fail(baseBean.msg)
                }
                override fun onException(error: Int, errorMeg: String) {
                    SmartToast.error(errorMeg)
                }
            })
    }
    fun onClick() {
        //使用协议
        tvUserAgreement.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                // AgreementAct receives jumpType 0 here for the user agreement, and 1 in the
                // privacy handler below.
                bundle.putInt("jumpType", 0)
                openActivity(AgreementAct::class.java, bundle)
            }
        })
        //隐私政策
        tvPrivacyPolicy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                bundle.putInt("jumpType", 1)
                openActivity(AgreementAct::class.java, bundle)
            }
        })
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        //头像
        rl_Head.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openActivity(MyHeadAct::class.java)
            }
        })
        //昵称
        llNickname.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                // EditMyDataAct is opened with type 0 for the nickname, and type 2 in the
                // signature handler further down.
                bundle.putInt("type", 0)
                openActivity(EditMyDataAct::class.java,bundle)
            }
        })
        //手机
        llEmail.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openActivity(BindingPhoneAct::class.java)
            }
        })
        //性别
        llSex.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                SelectSexPopup1(activity, object : SelectSexPopup1.ISelectSex {
                    override fun onSelectSex(sex: String) {
                        // The popup's sex string is passed on as a type 1 update.
                        updateUserInfo(1,sex)
                    }
                }).show()
            }
        })
        //出生日历
        llBirthday.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The selectable range runs from 120 years before now up to now. For example, if
                // it is year Y, the earliest pickable year is Y−120 and no future date can be
                // chosen.
                val startCalendar = Calendar.getInstance()
                startCalendar.time = Date()
                startCalendar.add(Calendar.YEAR, -120)
                val endCalendar = Calendar.getInstance()//系统当前时间
                endCalendar.time = Date()
                val pvTime = TimePickerBuilder(activity,
                    object : OnTimeSelectListener {
                        override fun onTimeSelect(date: Date, v: View?) {//选中事件回调
                            // The picked date is formatted with PATTERN_YMD, and that same string
                            // is both sent to the server and shown in tvBirthday on success.
                            val date1 = DateUtils.getDate(date, DateUtils.PATTERN_YMD)
                            updateUserInfo(2,date1)
                        }
                    })
                        .setType(booleanArrayOf(true, true, true, false, false, false))
                        .setDate(endCalendar)
                        .setRangDate(startCalendar, endCalendar) //起始日期
                        .setCancelColor(ContextCompat.getColor(activity, R.color.gray_9))
                        .setSubmitColor(ContextCompat.getColor(activity, R.color.gray_3))
                        .setTitleText("请选择出生日期")
                        .build()
                pvTime.show()
            }
        })
        //个性签名
        llCheckName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                bundle.putInt("type", 2)
                openActivity(EditMyDataAct::class.java,bundle)
            }
        })
        llHuanCun.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MyPopup(activity, object : IPopupDismiss {
                    override fun onDismiss(label: Int) {
                        // Only label 1 from MyPopup triggers the deletion; any other label just
                        // closes the popup.
                        if (label == 1) {
                            FileManager.deleteFile(File(FileManager.myPath()))
                            // The size is measured again after deletion, so the label shows
                            // whatever remains in the directory.
                            tvHuanCun.text = FileManager.bytes2kb(FileManager.getFileSize(File(FileManager.myPath())))
                        }
                    }
                }).show("是否清除缓存？", "取消", "确定", 1, true)
            }
        })
        tv_tuichu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MyPopup(activity, object : IPopupDismiss {
                    override fun onDismiss(label: Int) {
                        if (label == 1) {
                            // The stored values are overwritten with empty strings rather than
                            // removed.
                            SharedUtil.get().saveString("token","")
                            SharedUtil.get().saveString("headimgurl","")
                            SharedUtil.get().saveString("member_id","")
                            SharedUtil.get().saveString("phone","")
                            //发布退出登录
                            EventBus.getDefault().post("exit")
                            openActivity(LoginAct::class.java)
                            finish()
                        }
                    }
                }).show("是否注销？", "取消", "确定", 1, true)
            }
        })
    }
}
