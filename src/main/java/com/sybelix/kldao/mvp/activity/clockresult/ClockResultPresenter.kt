/*
 * Fetches clock-in template image URLs and watermark text from the server, downloads those images
 * on worker threads, and composes watermarked bitmaps that reach the caller through a Handler. It
 * also copies text to the clipboard and saves bitmaps to the media store. State is shared across
 * calls in a set order: dakaMoban fills myImage and myText, then getBitmap downloads the head
 * image, QR code and every template into invitePpic. getBitmap1, getBitmap2 and getBitmap3 reuse
 * those downloads, so getBitmap must finish first. Every compose call reads textList, and results
 * or errors go to the view through httpMoban and httpFile.
 */
package com.sybelix.kldao.mvp.activity.clockresult

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.provider.MediaStore

import com.coder.zzq.smartshow.toast.SmartToast
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.BitmapTextList
import com.sybelix.kldao.bean.ClockResultData
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.network.RequestManager
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.tools.ImageUtil
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONException
import org.json.JSONObject

class ClockResultPresenter(activity: RxAppCompatActivity) : BasePresenter<ClockResultView>() {

    /**
     * The activity is the context for the request, image composition, the clipboard, permission
     * dialogs and content resolver queries.
     */
    var activity: RxAppCompatActivity = activity

    //前端所要的数据类，水印图像list,水印文字list
    var myImage: List<String> = ArrayList()
    /**
     * Both lists are replaced whole on a successful template fetch, and getBitmap reads myImage
     * for the URLs to download.
     */
    var myText: List<String> = ArrayList()

    //图片集合
    var invitePpic: MutableList<Bitmap> = ArrayList()

    //邀请二维码
    var inviteUserQrcode: Bitmap? = null

    //用户头像
    var userHead: Bitmap? = null

    //水印文字集合，
    var textList = arrayListOf<BitmapTextList>()

    //---------------------------------------------------------------获取打卡模板图片------------
    @Throws(JSONException::class)
    fun dakaMoban() {

        // The body carries AESUtils sign, timestamp and nonce values, platform 2, the app version
        // and the stored token, which is an empty string when none is saved.
        val paramMap = JSONObject()
        paramMap.put("sign", AESUtils.md5())
        paramMap.put("timeStamp", AESUtils.getTime())
        paramMap.put("nonceStr", AESUtils.getPow())
        paramMap.put("platform", 2)
        paramMap.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        paramMap.put("token", SharedUtil.get().getString("token", ""))

        // onSuccess parses the template data, while onFail and onException both send a message to
        // httpFile.
        OpickLoader.onHeadPost(activity,RequestURL.dakaMoban, paramMap, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // The untyped data is serialized back to JSON and then parsed into
                    // ClockResultData, which gives typed image and text lists.
                    val obj = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                    val data =
                        OpickLoader.gson.fromJson(obj.toString(), ClockResultData::class.java)
                    myImage=data.image
                    myText=data.text
                    // The view is told only after both lists are replaced. Any exception is
                    // printed, the lists keep their old values, and the view is told of the failure.
                    mView?.httpMoban()

                } catch (e: Exception) {
                    e.printStackTrace()
                    mView?.httpFile(e.toString())
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // The error text is the msg field of the bean's string form.
                val obj = JSONObject(baseBean.toString())
                mView?.httpFile(obj.getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }

    //--------------------------------------------------------------------生成传入图像------------
    fun getBitmap(invi: String,handler: Handler) {
        // The downloads run on a new thread so the network calls stay off the main thread. The
        // result comes back only as a Message on the given handler.
        Thread(object : Runnable {
            override fun run() {
                // The avatar URL is read from the headimgurl entry in shared preferences.
                userHead =
                    RequestManager.getInstance()
                        .getBitmap(SharedUtil.get().getString("headimgurl"))
                inviteUserQrcode = RequestManager.getInstance().getBitmap(invi)
                // Templates are appended in myImage order, so in a freshly filled list
                // invitePpic[i] is the bitmap for myImage[i].
                for (item in 0 until myImage.size) {
                    invitePpic.add(
                        RequestManager.getInstance()
                            .getBitmap(myImage[item])
                    )
                }
                //把进行打印处理的图片放到ImageUtil的createWaterDaka方法中进行处理就返回一张直接水印的图片
                val bitmaps = ImageUtil.createWaterDaka(
                    activity,
                    invitePpic.get(0),
                    inviteUserQrcode,
                    15,
                    15,
                    userHead,
                    textList,
                    "E"

                )
                // The bitmap built on the first template (index 0) is sent with what 0, the same
                // code the other variants use.
                val message = Message()
                message.what = 0
                message.obj = bitmaps
                handler.sendMessage(message)
            }
        }).start()
    }
    //---------------------------------------------------------------生成传入图像1
    fun getBitmap1(handler: Handler, beiJing: Int) {
        Thread(object : Runnable {
            override fun run() {
                // This reuses the head and QR code from getBitmap. beiJing must be a valid index
                // into invitePpic, or get throws on this worker thread.
                val bitmaps = ImageUtil.createWaterDaka(
                    activity,
                    invitePpic.get(beiJing),
                    inviteUserQrcode,
                    15,
                    15,
                    userHead,
                    textList,
                    "E"

                )
                val message = Message()
                message.what = 0
                message.obj = bitmaps
                handler.sendMessage(message)
            }
        }).start()
    }
    //---------------------------------------------------------------生成传入图像3
    fun getBitmap3(handler: Handler, beijing: Int) {
        Thread(object : Runnable {
            override fun run() {
                // This does the same as getBitmap1, with the template picked by beijing.
                val bitmaps = ImageUtil.createWaterDaka(
                    activity,
                    invitePpic.get(beijing),
                    inviteUserQrcode,
                    15,
                    15,
                    userHead,
                    textList,
                    "E"

                )
                val message = Message()
                message.what = 0
                message.obj = bitmaps
                handler.sendMessage(message)
            }
        }).start()
    }

    //---------------------------------------------------------------生成传入图像2
    fun getBitmap2(handler: Handler, beiJingBmap: Bitmap) {
        Thread(object : Runnable {
            override fun run() {
                // The background comes from the caller and not from invitePpic. The head and QR
                // code still come from getBitmap and stay null if it has not run.
                val bitmaps = ImageUtil.createWaterDaka(
                    activity,
                    beiJingBmap,
                    inviteUserQrcode,
                    15,
                    15,
                    userHead,
                    textList,
                    "E"

                )
                val message = Message()
                message.what = 0
                message.obj = bitmaps
                handler.sendMessage(message)
            }
        }).start()
    }

    //--------------------------------------------------------------------------------------------------------------内容复制到粘贴板
    fun copyContentToClipboard(content: String) {

        // The text is stored as a plain-text clip that replaces the current primary clip.
        val clipboardManager =
            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        //创建一个新的文本clip对象
        val clipData = ClipData.newPlainText("Label", content);
        //把clip对象放在剪贴板中
        clipboardManager.setPrimaryClip(clipData)
    }

    //--------------------------------------------------------------------------------------------------------------保存bitmap图像
    // The permission answer can come after this returns, so the path is handed to onSaved then:
    // empty when the save failed or was refused.
    fun sevaBitmap(bitmap: Bitmap, onSaved: (String) -> Unit) {
        // The path stays empty unless the insert and the path lookup both succeed.
        var picPath = ""
        // PermissionX requests both storage permissions. It shows a reason dialog for denials and
        // a settings dialog when the user must grant them in app settings.
        PermissionX.init(activity)
            .permissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "保存照片时需要获取存储",
                    "确定",
                    "取消"
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    "请在应用设置中开启存储",
                    "确定",
                    "取消"
                )
            }
            .request(object : RequestCallback {
                override fun onResult(
                    allGranted: Boolean,
                    grantedList: MutableList<String>,
                    deniedList: MutableList<String>
                ) {
                    if (allGranted) {
                        try {
                            // The title is "head" plus a timestamp to the second, so saves made in
                            // different seconds get different titles.
                            val dataForm = DateUtils.getToday("yyyyMMddHHmmss")
                            val uri = Uri.parse(
                                MediaStore.Images.Media.insertImage(
                                    activity.contentResolver,
                                    bitmap,
                                    "head" + dataForm,
                                    "head"
                                )
                            )
                            // The content URI is turned into a file path for the scanner
                            // broadcast. getRealPathFromURI returns an empty string when the
                            // lookup fails.
                            picPath = this@ClockResultPresenter.getRealPathFromURI(uri)
                            //通知图库更新
                            activity.sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://$picPath")
                                )
                            );
                        } catch (e: Exception) {
                            // On failure the trace is printed and a toast is shown. picPath keeps
                            // whatever value it had reached.
                            e.printStackTrace()
                            SmartToast.fail("保存失败")
                        }

                    } else {
                        SmartToast.fail("您拒绝了权限")
                    }
                    // This runs after both the granted and the refused branch, so the caller
                    // always hears back.
                    onSaved(picPath)
                }
            })
    }

    //--------------------------------------------------------------------------------------------------------------获取uri的真实路径
    fun getRealPathFromURI(contentUri: Uri): String {
        // The cursor is declared outside the try so the finally block can close it.
        var cursor: Cursor? = null
        try {
            // Only the DATA column, which holds the file path, is requested.
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = activity.contentResolver.query(contentUri, proj, null, null, null)
            val column_index = cursor?.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor?.moveToFirst()
            // A null cursor, an empty result or a missing column throws here, and the catch turns
            // that into an empty string.
            return cursor!!.getString(column_index!!)
        } catch (e: Exception) {
            return ""
        } finally {
            // This runs after the return value is computed, so the cursor is closed on success and
            // on failure.
            cursor?.close()
        }
    }
}
