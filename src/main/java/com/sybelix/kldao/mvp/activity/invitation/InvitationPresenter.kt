/*
 * Fetches paged invitation ranking data from the server, and saves or shares bitmaps.
 * invitationList posts a signed JSON request through OpickLoader, converts the reply into
 * InvitationData and passes either the data or a message to the attached InvitationView.
 * sevaBitmap and frivBitmap both first request storage permissions through PermissionX. sevaBitmap
 * then writes the bitmap to the media store, while frivBitmap hands it to shrePicture, which sends
 * a WeChat image message through the shared MyConstant.wxapi.
 */
package com.sybelix.kldao.mvp.activity.invitation

import android.Manifest
import android.graphics.Bitmap
import android.provider.MediaStore

import com.coder.zzq.smartshow.toast.SmartToast
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.InvitationData
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import java.io.ByteArrayOutputStream

import org.json.JSONObject

/**
 * The activity supplies the app version, scopes the network call, hosts the permission dialogs and
 * provides the content resolver. mView is reached through safe calls, so results that arrive while
 * it is null are dropped.
 */
class InvitationPresenter(var activity: RxAppCompatActivity) :
    BasePresenter<InvitationView>() {
    fun invitationList(activity_id: Int,page:Int) {
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("activity_id", activity_id)
        jsonObject.put("page", page)
        OpickLoader.onHeadPost(activity, RequestURL.invitationList, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // Gson turns baseBean.data back into JSON, which is then parsed into
                    // InvitationData. JSONObject throws if the payload is not a JSON object, and
                    // the catch below turns that into a parse-failure message.
                    val jsomdata = JSONObject(OpickLoader.getGson().toJson(baseBean.data))
                    var invitationData = OpickLoader.getGson()
                        .fromJson<InvitationData>(
                            jsomdata.toString(),
                            InvitationData::class.java
                        )
                   // Page 1 is always delivered, even when it is empty. On later pages, a null or
                   // empty invite_rank.data produces a "no more data" message instead of data.
                   if (page==1){
                       mView?.invitationOK(invitationData)
                   }else{
                       if (invitationData.invite_rank.data == null||invitationData.invite_rank.data.size == 0 ) {
                           mView?.httpFile("没有更多数据了！")

                       }else{
                           mView?.invitationOK(invitationData)
                       }
                   }
                } catch (e: Exception) {
                    e.printStackTrace()
                    mView?.httpFile("数据解析失败")
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // The error text comes from parsing baseBean's string form as JSON and reading its
                // "msg" field.
                val jsonData = JSONObject(baseBean.toString())
                mView?.httpFile(jsonData.getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }





    fun sevaBitmap(bitmap: Bitmap) {
        // PermissionX shows the reason dialog for denied permissions and the settings dialog when
        // they must be enabled manually. onResult receives the final outcome.
        PermissionX.init(activity)
            .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(deniedList, "保存照片时需要获取存储", "确定", "取消")
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(deniedList, "请在应用设置中开启存储", "确定", "取消")
            }
            .request(object : RequestCallback {
                override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
                    if (allGranted) {
                        try {
                            // insertImage returns the new image's URI string, or null when the
                            // insert fails. A null result and a thrown exception both show the
                            // failure toast.
                            val savedUri = MediaStore.Images.Media.insertImage(activity.contentResolver, bitmap, "head", "head")
                            if (savedUri != null) SmartToast.success("已保存到相册") else SmartToast.fail("保存失败")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            SmartToast.fail("保存失败")
                        }
                    } else {
                        SmartToast.fail("您拒绝了权限")
                    }
                }
            })
    }

    /**
     * @param bp
     * @param shareType朋友1  朋友圈2
     */
    fun shrePicture(bp: Bitmap, shareType: Int) {
        val imgObj = WXImageObject(bp)
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj
        val thumbBp = Bitmap.createScaledBitmap(bp, 120, 120, true)
        // The source bitmap is recycled once the image object and the 120x120 thumbnail have been
        // built from it. The thumbnail itself is recycled inside bmpToByteArray.
        bp.recycle()
        // The value 30 gives a size limit of 30 * 1024 = 30720 bytes in the compression loop.
        msg.thumbData = bmpToByteArray(thumbBp, 30)
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        // Only the value 1 selects a chat session. Any other value, not just 2, posts to the
        // timeline.
        if (shareType == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        // If wxapi is null, the safe call skips sending and nothing reports it.
        MyConstant.wxapi?.sendReq(req)
    }

    /**
     * bitmap转换成byte数组,用于微信分享
     *
     * @param bitmap
     * @param maxkb
     * @return
     */
    fun bmpToByteArray(bitmap: Bitmap, maxkb: Int): ByteArray {
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
        var quality = 100
        // maxkb is converted to bytes before comparing with the byte length. Passes use quality 100, 100, 90, down
        // to 20, then stop even if the output is still too large.
        while (output.toByteArray().size > maxkb * 1024 && quality != 10) {
            output.reset() //清空output
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)//这里按quality%压缩，把压缩后的数据存放到output中
            quality -= 10
        }
        // The bitmap passed in is recycled before this returns, so callers must not use it
        // afterwards.
        bitmap.recycle()
        return output.toByteArray()
    }

    /**
     * 生成唯一的字符串作为请求的唯一标识
     *
     * @param type
     * @return
     */
    fun buildTransaction(type: String?): String {
        // The result is the type followed by the current time in milliseconds, such as "img"
        // followed by the digits. A null type yields only the digits.
        return if (type == null) System.currentTimeMillis()
            .toString() else type + System.currentTimeMillis()
    }



    fun frivBitmap(bitmap: Bitmap) {
        PermissionX.init(activity)
            .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(deniedList, "保存照片时需要获取存储", "确定", "取消")
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(deniedList, "请在应用设置中开启存储", "确定", "取消")
            }
            .request(object : RequestCallback {
                override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
                    // The image is shared to a WeChat chat only when every storage permission is
                    // granted. On denial nothing is shown, and exceptions from the share are only
                    // printed.
                    if (allGranted) {
                        try {
                            shrePicture(bitmap, 1)
                        } catch (e: Exception) {
                            e.printStackTrace()

                        }
                    }
                }
            })
    }

}
