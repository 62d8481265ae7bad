/*
 * Shows a bottom sheet that lets the user take a photo, pick images from the album, optionally
 * save the current member's head image to the gallery, or cancel. show() builds the inner popup
 * through XPopup. Each button first asks for runtime permissions through PermissionX and then
 * acts. Camera and album results go back to the host activity's onActivityResult under the two
 * MyConstant request codes, so that activity must handle them. phtoPath is shared state that is
 * emptied before each album launch and handed to the selector as its preselected list.
 */
package com.sybelix.kldao.dialog

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.coder.zzq.smartshow.toast.SmartToast
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.permissionx.guolindev.PermissionX
import com.sybelix.kldao.R
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.FileManager
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import me.nereo.multi_image_selector.MultiImageSelector

/**
 * All permission requests, intents and Glide loads run on this activity, so it must still be alive
 * when a callback fires.
 */
class SelectPhotoPopup(var activity: RxAppCompatActivity) {

    /**
     * Handed to the selector as its origin list. getMultiImageSelectorOrigin casts it to
     * ArrayList, which works while it keeps its initial ArrayList value.
     */
    var phtoPath: MutableList<String> = ArrayList()

    /**
     * temporaryImgName is the file name the camera photo is written to, and the caller needs it to
     * read the photo back. slectNum caps how many album images can be picked, for example 9 by
     * default.
     */
    fun show(temporaryImgName: String, isSave: Boolean = false, slectNum: Int = 9) {
        XPopup.Builder(activity)
            .asCustom(MyBottomPopupView(temporaryImgName, isSave, slectNum))
            .show()
    }

    //自定义弹窗
    inner class MyBottomPopupView(
        var temporaryImgName: String,
        var isSave: Boolean,
        var slectNum: Int
    ) :
        BottomPopupView(activity) {

        override fun onCreate() {
            // Only the button is hidden; its listener is still attached below.
            if (!isSave) findViewById<TextView>(R.id.tvSave).visibility = View.GONE

            // The popup closes right after the request starts. The permission flow is tied to the
            // activity rather than the popup, so it keeps running.
            findViewById<TextView>(R.id.tvCamera).setOnClickListener {
                storage(1)
                dismiss()
            }
            findViewById<TextView>(R.id.tvAlbum).setOnClickListener {
                storage(2)
                dismiss()
            }
            findViewById<TextView>(R.id.tvSave).setOnClickListener {
                save()
                dismiss()
            }
            findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dismiss()
            }

        }

        /**
         * photoType 1 launches the camera; any other value opens the album selector. The intent is
         * sent only if all three permissions are granted; otherwise a failure toast is shown.
         */
        fun storage(photoType: Int) {
            PermissionX.init(activity)
                .permissions(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .onExplainRequestReason { scope, deniedList ->
                    scope.showRequestReasonDialog(
                        deniedList,
                        "使用照片时需要获取存储和相机权限",
                        "确定",
                        "取消"
                    )
                }
                .onForwardToSettings { scope, deniedList ->
                    scope.showForwardToSettingsDialog(
                        deniedList,
                        "请在应用设置中开启存储和相机权限",
                        "确定",
                        "取消"
                    )
                }
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        if (photoType == 1) { //拍照
                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            var uri: Uri

                            // Up to API 23 a plain file URI is passed to the camera app. On newer
                            // versions a FileProvider content URI is used, because exposing file
                            // URIs to another app fails there.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                                uri = Uri.fromFile(FileManager.getFile(FileManager.getTemporaryFile(), temporaryImgName))
                            } else {
                                // The authority must match a provider declared in the manifest.
                                // getUriForFile throws if the file lies outside that provider's
                                // configured paths.
                                uri = FileProvider.getUriForFile(
                                    activity,
                                    activity.applicationContext.packageName + ".fileprovider",
                                    FileManager.getFile(FileManager.getTemporaryFile(), temporaryImgName)
                                )
                            }
                            // With EXTRA_OUTPUT set, the camera writes the full image to that
                            // file, so the result intent carries no bitmap and the caller reads
                            // the temporary file.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                            activity.startActivityForResult(
                                intent,
                                MyConstant.RESULT_CAMERA_IMAGE
                            )
                        } else {
                            // Opens the image selector in multi mode, capped at slectNum.
                            startCamera(true)
                        }
                    } else {
                        SmartToast.fail("您拒绝了权限")
                    }
                }
        }

        /**
         * true gives multi-select up to slectNum; false gives single-select. The picks return to
         * the activity under RESULT_ALBUM_IMAGE.
         */
        fun startCamera(mMode: Boolean) {
            val selector: MultiImageSelector
            selector = if (mMode) getMultiImageSelectorOrigin().multi() else getMultiImageSelectorOrigin().single()
            selector.start(activity, MyConstant.RESULT_ALBUM_IMAGE)
        }

        private fun getMultiImageSelectorOrigin(): MultiImageSelector {
            // Clearing first means the selector opens with nothing preselected.
            phtoPath.clear()
            //是否显示相机
            val mIsShow = false
            //设置过滤条件
            val selector = MultiImageSelector.create()
                .showCamera(mIsShow)
                .count(slectNum)
                .selectPhoto(true)
                .setWaterMarkPrivacy(false)//水印隐私
                .origin(phtoPath as ArrayList<String>?)

            return selector
        }

        /**
         * Downloads the member's headimgurl as a bitmap and inserts it into the system gallery
         * after storage permission is granted.
         */
        fun save() {
            PermissionX.init(activity)
                .permissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .onExplainRequestReason { scope, deniedList ->
                    scope.showRequestReasonDialog(deniedList, "保存照片时需要获取存储", "确定", "取消")
                }
                .onForwardToSettings { scope, deniedList ->
                    scope.showForwardToSettingsDialog(
                        deniedList,
                        "请在应用设置中开启存储",
                        "确定",
                        "取消"
                    )
                }
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        // Only covers errors raised while starting the load. Network and decode
                        // failures arrive asynchronously in onLoadFailed.
                        try {
                            Glide.with(activity)
                                .asBitmap()
                                .load(MyConstant.myInfo.member.headimgurl)
                                .into(object : CustomTarget<Bitmap>() {
                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap>?
                                    ) {
                                        // Runs on Glide's main-thread callback. insertImage
                                        // returns null when the insert fails, and that null picks
                                        // the failure toast.
                                        val savedUri = MediaStore.Images.Media.insertImage(
                                            activity.contentResolver,
                                            resource,
                                            "head",
                                            "head"
                                        )
                                        if (savedUri != null) SmartToast.success("已保存到相册") else SmartToast.fail("保存失败")
                                    }

                                    // Nothing keeps the bitmap after saving, so there is nothing
                                    // to release.
                                    override fun onLoadCleared(placeholder: Drawable?) {

                                    }

                                    override fun onLoadFailed(errorDrawable: Drawable?) {
                                        SmartToast.fail("保存失败")
                                    }
                                })
                        } catch (e: Exception) {
                            e.printStackTrace()
                            SmartToast.fail("保存失败")
                        }
                    } else {
                        SmartToast.fail("您拒绝了权限")
                    }
                }
        }

        /**
         * Caps the sheet at half the screen height, for example 1000 px on a 2000 px screen.
         */
        override fun getMaxHeight(): Int {
            return (XPopupUtils.getScreenHeight(getContext()) * .5f).toInt()
        }

        override fun getImplLayoutId(): Int {
            return R.layout.popup_select_photo
        }

    }
}
