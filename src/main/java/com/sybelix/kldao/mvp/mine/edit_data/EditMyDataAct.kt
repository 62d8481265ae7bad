/*
 * Lets the user edit one profile field (nickname, phone number or signature), picked by an integer
 * from the launching intent's "bundle" extra. init stores that integer in type, fills the title
 * and input box from the cached profile in MyConstant.myInfo, then attaches the listeners through
 * onClick. Tapping the right-hand button trims the input and, if it is not empty, passes it to
 * updateUserInfo, which posts the whole profile with the edited field replaced. The cached profile
 * changes and the screen closes only after the server reports success.
 */
package com.sybelix.kldao.mvp.mine.edit_data

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat

import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.tools.StringUtil
import kotlinx.android.synthetic.main.act_mine_edit_mydata.*

import org.json.JSONObject

/**
 * 编辑个人资料 0昵称 1手机号 2个性签名
 */
public class EditMyDataAct : BaseActivity() {

    /**
     * Set in init before any listener exists; the title, empty-input warning, payload and cache
     * update all branch on it, and a value outside 0 to 2 matches none of their branches.
     */
    var type: Int = 0

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(false)

        tvRight.text = "完成"
        tvRight.setTextColor(ContextCompat.getColor(getActivity(), R.color.white))
        val bundle = intent.getBundleExtra("bundle")
        // A missing "type" key falls back to 1, the phone-number form.
        type = bundle!!.getInt("type", 1)
        when (type) {
            1 -> {
                tvTitle.text = "设置手机号"
                if (MyConstant.myInfo.member.mobile.isEmpty()) {
                    etContent.hint = "请输入手机号"
                } else {
                    etContent.setText(MyConstant.myInfo.member.mobile)
                }
            }
            0 -> {
                tvTitle.text = "设置昵称"
                if (MyConstant.myInfo.member.nickname.isEmpty()) {
                    etContent.hint = "请输入昵称"
                } else {
                    etContent.setText(MyConstant.myInfo.member.nickname)
                }
                // Only the nickname form limits typing, to 10 characters.
                etContent.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
            }
            2 -> {
                tvTitle.text = "设置个性签名"
                if (MyConstant.myInfo.member.signature.isEmpty()) {
                    etContent.hint = "请输入个性签名"
                } else {
                    etContent.setText(MyConstant.myInfo.member.signature)
                }
            }
        }

        // Listeners are attached after the box is pre-filled, so the text watcher never sees the
        // initial setText and the clear icon keeps its layout visibility until the first edit.
        onClick()
    }

    fun onClick() {
        ivBack.setOnClickListener {
            finish()
        }
        tvRight.setOnClickListener {
            // The trimmed text is both checked and sent, so input of only spaces counts as empty
            // and " Tom " is saved as "Tom".
            val edit = etContent.text.toString().trim()
            if (StringUtil.isEmpty(edit)) {
                when (type) {
                    1 -> SmartToast.warning("请输入手机号")
                    0 -> SmartToast.warning("请输入昵称")
                    2 -> SmartToast.warning("请输入个性签名")
                }
            } else {
                updateUserInfo(edit)
            }
        }

        ivClean.setOnClickListener {
            etContent.setText("")
        }

        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // INVISIBLE hides the clear icon while it keeps its space, so the layout does not
            // shift as text comes and goes.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (StringUtil.isEmpty(s.toString())){
                    ivClean.visibility=View.INVISIBLE
                }else{
                    ivClean.visibility=View.VISIBLE
                }
            }

        })
    }

    fun updateUserInfo(content: String) {
        val json = JSONObject()
        // The payload below takes the edited field from content and the rest from myInfo. The phone
        // number is sent only when it is the field edited.
        val nickname = if (type == 0) content else MyConstant.myInfo.member.nickname
        val signature = if (type == 2) content else MyConstant.myInfo.member.signature
        // The profile keys after these request fields are all sent, so unedited values are
        // resubmitted from the cache unchanged.
        json.put("sign", AESUtils.md5())
        json.put("timeStamp", AESUtils.getTime())
        json.put("nonceStr", AESUtils.getPow())
        json.put("platform", 2)
        json.put("version", getActivity()?.let { AESUtils.getAppVersionName(it) })
        json.put("token", SharedUtil.get().getString("token", ""))
        json.put("nickname", nickname)
        json.put("sex", MyConstant.myInfo.member.sex)
        json.put("birthday", MyConstant.myInfo.member.birthday)
        json.put("signature", signature)
        if (type == 1) json.put("mobile", content)
        OpickLoader.onHeadPost(
            getActivity(),
            RequestURL.updateUserInfo,
            json,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    // Qualified so the activity's field is read from inside the anonymous
                    // observer; this is the only place the cache is written.
                    when (this@EditMyDataAct.type) {
                        1 -> MyConstant.myInfo.member.mobile = content
                        0 -> MyConstant.myInfo.member.nickname = content
                        2 -> MyConstant.myInfo.member.signature = content
                    }
                    SmartToast.success("修改成功")
                    finish()
                }

                // On failure or exception the screen stays open with the typed text, so the user
                // can retry.
                override fun onFail(baseBean: BaseBean) {
                    SmartToast.fail(baseBean.msg)
                }

                override fun onException(error: Int, errorMeg: String) {
                    SmartToast.error(errorMeg)
                }
            })
    }

    /**
     * The layout supplies tvTitle, tvRight, etContent, ivClean and ivBack, which are reached
     * through the synthetic import.
     */
    override fun initViewId(): Int {
        return R.layout.act_mine_edit_mydata
    }
}
