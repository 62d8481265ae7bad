/*
 * Lets the user view their current avatar and replace it with a photo from the album or camera.
 * Tapping the menu picks a new temporary file name and opens the photo popup. The chosen image
 * arrives in onActivityResult, which resolves a file path and passes it to compress. compress
 * shrinks the file off the main thread and hands it to uploadIcon, which posts it as a form
 * upload. The returned address is kept in avatar, and updateUserInfo then saves it to the profile.
 * The loading indicator starts in compress and is hidden in each upload and update callback.
 */
package com.sybelix.kldao.mvp.mine.my_head

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.coder.zzq.smartshow.toast.SmartToast
import com.github.chrisbanes.photoview.PhotoView
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.dialog.SelectPhotoPopup1
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.network.RequestClientBack
import com.sybelix.kldao.network.RequestManager
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.SharedUtil
import id.zelory.compressor.Compressor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.json.JSONObject

/**
 * 我的头像
 */
class MyHeadAct : BaseActivity() {

    //拍照缓存地址
    var temporaryImgName = ""
    /**
     * Address returned by the upload call. It stays empty until an upload succeeds, and
     * updateUserInfo sends whatever it holds as headimgurl.
     */
    var avatar = ""

    override fun initViewId(): Int {
        return R.layout.act_mine_my_head
    }

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(false)
        // Shows the cached profile image. The head mipmap is used both while loading and when the
        // load fails.
        Glide.with(activity).load(MyConstant.myInfo.member.headimgurl)
            .placeholder(R.mipmap.head).error(R.mipmap.head).into(findViewById<PhotoView>(R.id.pvHead))
        onClick()
    }

    fun onClick() {
        //返回
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.ivMenu).setOnClickListener {
            // A new name is made on every menu tap from the current milliseconds and handed to the
            // popup. The camera branch of onActivityResult rebuilds the path from this field, so
            // it must still hold the value from the last tap.
            temporaryImgName = "/" + System.currentTimeMillis() + ".jpg"
            SelectPhotoPopup1(activity).show(temporaryImgName, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The album branch does not check resultCode. A cancelled pick returns here because data
        // is null.
        if (requestCode == MyConstant.RESULT_ALBUM_IMAGE) {
            data ?: return
            val uri: Uri? = data.data
            val proj = arrayOf<String>(MediaStore.Images.Media.DATA)
            val cursor = activity.contentResolver.query(uri!!, proj, null, null, null)
                ?: return
            // Only the first row is read. The file path comes from the MediaStore DATA column; with
            // no row, no such column or no path in it, nothing is uploaded.
            val path: String = FileManager.getFilePath(cursor, proj[0]) ?: return
            compress(path)
        } else if (requestCode == MyConstant.RESULT_CAMERA_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Joins the temporary folder with the name saved on the last menu tap to find the
                // photo the camera wrote.
                val path: String = FileManager.getFilePath(
                    FileManager.getTemporaryFile(),
                    temporaryImgName
                )
                compress(path)
            }
        }
    }

    fun compress(imagePath: String) {
        // The indicator shown here is hidden only inside the upload and update callbacks.
        bShowLoading("正在上传...")
        val originalFile = File(imagePath)
        // Compression runs on the io scheduler and the result is delivered on the main thread. If
        // compression throws, the error consumer uploads the original uncompressed file, so a
        // failed compression never stops the upload.
        Compressor(activity).compressToFileAsFlowable(originalFile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<File> { file -> uploadIcon(file, imagePath) },
                Consumer { throwable -> uploadIcon(originalFile, imagePath) })
    }

    fun uploadIcon(file: File, imagePath: String) {
        val headmap: MutableMap<String, String> = HashMap()
        // The form headers carry a signature, timestamp, nonce, platform code 2, app version and
        // the stored token. The token is sent as an empty string when none is saved.
        headmap["sign"] = AESUtils.md5()
        headmap["timeStamp"] = AESUtils.getTime().toString()
        headmap["nonceStr"] = AESUtils.getPow()
        headmap["platform"] = "2"
        headmap["version"] = activity?.let { AESUtils.getAppVersionName(it) }.toString()
        headmap["token"] = SharedUtil.get().getString("token", "")
        val fileMap: MutableMap<String, File> = HashMap()
        // The image is sent as the form part named "file".
        fileMap["file"] = file

        RequestManager.getInstance().requestPostByAsynWithForm1(
            RequestManager.url.toString() + "api/com/v1/upload",
            headmap,
            fileMap,
            object : RequestClientBack() {
                override fun onFail(e: String?) {
                    SmartToast.fail(e)
                    bHideLoading()
                }

                override fun onResponse(response: JSONObject?) {
                    bHideLoading()
                    // "data" holds the uploaded image address. It is kept in avatar, which
                    // updateUserInfo sends, and stored in myInfo once the update succeeds.
                    avatar = response!!.getString("data")
                    updateUserInfo()
                }
            })
    }


    /**
     * Saves avatar as the profile head image. It must run after uploadIcon has filled avatar.
     */
    fun updateUserInfo() {
        // The JSON body repeats the signed fields from the upload headers and adds headimgurl.
        var params = JSONObject()
        params.put("sign", AESUtils.md5())
        params.put("timeStamp", AESUtils.getTime())
        params.put("nonceStr", AESUtils.getPow())
        params.put("platform", 2)
        params.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        params.put("token", SharedUtil.get().getString("token", ""))
        params.put("headimgurl", avatar)
        OpickLoader.onHeadPost(
            activity,
            RequestURL.updateUserInfo,
            params,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    bHideLoading()
                    // The cached profile changes only on success, so any later reader of myInfo
                    // sees the new address. Failure leaves both the cache and the shown image
                    // unchanged.
                    MyConstant.myInfo.member.headimgurl = avatar
                    Glide.with(activity).load(avatar).error(R.mipmap.head)
                        .into(findViewById<PhotoView>(R.id.pvHead))
                    SmartToast.success("修改成功")
                    // Tells registered local receivers to reload user info.
                    val intent = Intent("zachary")
                    intent.putExtra("refreshInfo", "yes")
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                }

                override fun onFail(baseBean: BaseBean) {
                    SmartToast.fail(baseBean.msg)
                    bHideLoading()
                }

                override fun onException(error: Int, errorMeg: String) {
                    SmartToast.error(errorMeg)
                    bHideLoading()
                }
            })
    }

}
