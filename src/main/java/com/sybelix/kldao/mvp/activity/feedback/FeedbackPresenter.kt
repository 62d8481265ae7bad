/*
 * Builds the signed JSON body for one FAQ page request and posts it with OpickLoader.onHeadPost.
 * The body carries the AESUtils signing fields, the stored token, the page, and the optional
 * category and keyword. The reply's data is converted into FeedbackData and passed to the attached
 * view through httpOk. Each failure path, whether a parse error, a failed response or an
 * exception, ends in httpFile with a message.
 */
package com.sybelix.kldao.mvp.activity.feedback

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.FeedbackData
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONObject

class FeedbackPresenter(var activity: RxAppCompatActivity) :
    BasePresenter<FeedbackView>() {
    fun  wentiFank(keyword:String="",page:Int,cate_id:Int) {
        var json = JSONObject()
        json.put("sign", AESUtils.md5());
        json.put("timeStamp", AESUtils.getTime());
        json.put("nonceStr", AESUtils.getPow());
        json.put("platform",  2);
        json.put("version",activity?.let {
            (AESUtils.getAppVersionName(
            it
        ))
        });
        json.put("token",  SharedUtil.get().getString("token", ""));
        json.put("page",  page);
        // -1 means no category selected
        if (cate_id!=-1){
            json.put("cate_id",  cate_id);
        }

        // An empty keyword is left out of the body instead of being sent as an empty string.
        if (keyword!=""){
            json.put("keyword",  keyword);
        }


        OpickLoader.onHeadPost(activity, RequestURL.wentiFan, json, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {

                try {
                    val gson = OpickLoader.gson
                    // The data is serialized back to JSON with gson and parsed into FeedbackData;
                    // a shape mismatch throws and is reported through httpFile.
                    val `object` = JSONObject(gson.toJson(baseBean.data))
                    val classBean = OpickLoader.gson
                        .fromJson(`object`.toString(), FeedbackData::class.java)
                    // The mView?. calls are skipped when no view is attached.
                    mView?.httpOk(classBean)




                } catch (e: Exception) {
                    e.printStackTrace()
                    mView?.httpFile(e.message ?: e.toString())
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // The failed response's text is parsed as JSON and its "msg" field is shown to the
                // user.
                val `object` = JSONObject(baseBean.toString())
                mView?.httpFile(`object`.getString("msg"))
            }

            // Only the message is forwarded; the error code is dropped.
            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }

}
