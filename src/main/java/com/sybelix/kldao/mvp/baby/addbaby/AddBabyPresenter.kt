/*
 * Builds the request for adding a baby, posts it through OpickLoader.onHeadPost and reports the
 * outcome to the attached AddBabyView. addBaby fills one JSONObject with the common request fields
 * (sign, timestamp, nonce, platform 2, app version, stored token), then adds the baby's details.
 * The anonymous DefaultObserver sends success to httpOk, and sends server failures or exceptions
 * to httpFile. Each callback checks mView for null first, so a detached view receives nothing.
 */
package com.sybelix.kldao.mvp.baby.addbaby

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.MyDdress
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONObject

class AddBabyPresenter(activity: RxAppCompatActivity) : BasePresenter<AddBabyView>() {
    var activity: RxAppCompatActivity = activity
    var addresss: List<MyDdress> = java.util.ArrayList()

    fun addBaby(name: String, sex: String, avatar: String, cardID: String? = "",
                birthday: String, mobile: String, city: String? = "", relation: String) {
        val `object` = JSONObject()
        val sign = AESUtils.md5()
        `object`.put("sign", sign)
        `object`.put("timeStamp", AESUtils.getTime())
        `object`.put("nonceStr", AESUtils.getPow())
        `object`.put("platform", 2)
        `object`.put("version", AESUtils.getAppVersionName(activity))
        `object`.put("token", SharedUtil.get().getString("token", ""))
        `object`.put("name", name)
        `object`.put("sex", sex)
        `object`.put("avatar", avatar)
        // cardID and city are added only when non-empty, so with the empty defaults the keys are
        // left out of the request instead of being sent blank.
        if (cardID!!.isNotEmpty()) {
            `object`.put("cardID", cardID)
        }
        `object`.put("birthday", birthday)//出生日期
        `object`.put("mobile", mobile)//宝贝手机号码
        if (city!!.isNotEmpty()) {
            `object`.put("city", city)
        }
        `object`.put("relation", relation)//关系

        OpickLoader.onHeadPost(activity, RequestURL.addBaby, `object`, object : DefaultObserver() {
            @Throws(Exception::class)
            override fun onSuccess(baseBean: BaseBean) {

                try {
                    if (mView != null) {
                        mView!!.httpOk("添加成功")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }

            @Throws(Exception::class)
            override fun onFail(baseBean: BaseBean) {
                // The failure bean's string form is parsed again as JSON to read its msg field;
                // org.json's getString throws if msg is absent, and @Throws passes that on.
                val `object` = JSONObject(baseBean.toString())
                if (mView != null) {
                    val errorMsg = `object`.getString("msg")
                    mView!!.httpFile(errorMsg)
                }
            }

            @Throws(Exception::class)
            override fun onException(error: Int, errorMeg: String) {
                if (mView != null) {
                    mView!!.httpFile(errorMeg)
                }
            }
        })
    }


}
