/*
 * Offers a bottom sheet for getting a photo in one of three ways: take one with the camera, pick
 * one from the gallery, or, when enabled, save the member's avatar image to the gallery. show()
 * builds the inner MyBottomPopupView with the temporary file name and the save flag and hands it
 * to XPopup, and each option's click runs its action and then closes the sheet. Camera and gallery
 * go through storage(), which asks PermissionX for camera and storage permissions and then
 * launches an external app with startActivityForResult. The captured or picked image therefore
 * comes back to the activity under MyConstant's request codes, not to this class. save() asks only
 * for storage permissions, then has Glide fetch the avatar bitmap and write it to the media store.
 */
package com.sybelix.kldao.dialog

import android.Manifest
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View

import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.coder.zzq.smartshow.toast.SmartToast
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.permissionx.guolindev.PermissionX
import com.sybelix.kldao.R
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.FileManager
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import kotlinx.android.synthetic.main.popup_select_photo.view.*

import me.jessyan.autosize.AutoSizeConfig

/**
 * activity hosts the popup, the permission requests, the activity results and the Glide load, so
 * it has to stay alive for the whole flow.
 */
class SelectPhotoPopup1(var activity: RxAppCompatActivity) {
    /**
     * temporaryImgName names the file in FileManager's temporary folder that the camera writes to;
     * isSave defaults to false, which hides the save option.
     */
    fun show(
        temporaryImgName: String,
        isSave: Boolean = false
    ) {
        XPopup.Builder(activity)
            .asCustom(MyBottomPopupView(temporaryImgName, isSave))
            .show()

    }

    /**
     * It is an inner class so its handlers can reach activity, and tvCamera, tvAlbum, tvSave and
     * tvCancel come from popup_select_photo through synthetic view binding.
     */
    inner class MyBottomPopupView(
        var temporaryImgName: String,
        var isSave: Boolean
    ) : BottomPopupView(activity) {

        override fun getImplLayoutId(): Int {
            return R.layout.popup_select_photo
        }

        /**
         * Caps the sheet at half the screen height, e.g. a 1920 px screen gives 960.
         */
        override fun getMaxHeight(): Int {
            return (AutoSizeConfig.getInstance().screenHeight * .5f).toInt()
        }

        override fun onCreate() {
            // save() is reachable only when show() was called with isSave = true.
            if (!isSave) {
                tvSave.visibility = View.GONE
            }
            // dismiss() runs as soon as the permission request has started; the request and the
            // later launch are tied to activity rather than to this view, so closing the sheet
            // does not cancel them.
            tvCamera.setOnClickListener {
                storage(1)
                dismiss()
            }
            tvAlbum.setOnClickListener {
                storage(2)
                dismiss()
            }
            tvSave.setOnClickListener {
                save()
                dismiss()
            }
            tvCancel.setOnClickListener {
                dismiss()
            }
        }

        /**
         * 1相机 2相册
         */
        fun storage(photoType: Int) {
            // photoType 1 opens the camera and any other value opens the gallery, yet all three
            // permissions are asked for on both paths, and any denial ends in the failure toast.
            PermissionX
                .init(activity)
                .permissions(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .onExplainRequestReason { scope, deniedList ->
                    val message = "使用照片时需要获取存储和相机权限"
                    // Shown when the user has denied before; confirming asks again for the
                    // permissions in deniedList.
                    scope.showRequestReasonDialog(deniedList, message, "确定", "取消")
                }
                .onForwardToSettings { scope, deniedList ->
                    val message = "请在应用设置中开启存储和相机权限"
                    // Shown for permanently denied permissions; confirming sends the user to the
                    // app settings.
                    scope.showForwardToSettingsDialog(deniedList, message, "确定", "取消")
                }
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        if (photoType == 1) {
                            //相机
                            val intent =
                                Intent(MediaStore.ACTION_IMAGE_CAPTURE) //"android.media.action.IMAGE_CAPTURE"
                            // Lets the camera app read the Uri it is given.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) //读取文件权限
                            val uri: Uri
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                                uri = Uri.fromFile(
                                    FileManager.getFile(
                                        FileManager.getTemporaryFile(),
                                        temporaryImgName
                                    )
                                )
                            } else {
                                uri = FileProvider.getUriForFile(
                                    activity,
                                    activity.applicationContext.packageName + ".fileprovider",
                                    FileManager.getFile(
                                        FileManager.getTemporaryFile(),
                                        temporaryImgName
                                    )
                                )
                            }
                            // With EXTRA_OUTPUT the camera writes the full picture to this Uri, so
                            // the activity has to read it from the temporary file named
                            // temporaryImgName.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                            activity.startActivityForResult(
                                intent,
                                MyConstant.RESULT_CAMERA_IMAGE
                            )
                        } else {
                            //相册
                            val photoPickerIntent =
                                Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                )
                            // The picked image's Uri comes back in the result Intent's data.
                            activity.startActivityForResult(
                                photoPickerIntent,
                                MyConstant.RESULT_ALBUM_IMAGE
                            )
                        }
                    } else {
                        SmartToast.fail("您拒绝了权限")
                    }
                }
        }

        /**
         * 保存
         */
        fun save() {
            PermissionX
                .init(activity)
                .permissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .onExplainRequestReason { scope, deniedList ->
                    val message = "保存照片时需要获取存储"
                    scope.showRequestReasonDialog(deniedList, message, "确定", "取消")
                }
                .onForwardToSettings { scope, deniedList ->
                    val message = "请在应用设置中开启存储"
                    scope.showForwardToSettingsDialog(deniedList, message, "确定", "取消")
                }
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        // The try only covers exceptions thrown while the load is being set up;
                        // failures that Glide reports go to onLoadFailed.
                        try {
                            // Loads the current member's avatar URL as a Bitmap; a CustomTarget
                            // with no size arguments asks for the image at its original size.
                            val future = Glide.with(activity)
                                .asBitmap()
                                .load(MyConstant.myInfo.member.headimgurl)
                                .into(object : CustomTarget<Bitmap?>() {
                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap?>?
                                    ) {
                                        //保存到相册
                                        val savedUrl = MediaStore.Images.Media.insertImage(
                                            activity.contentResolver,
                                            resource,
                                            "head",
                                            "head"
                                        )
                                        // insertImage stores the bitmap with title and description
                                        // "head" and returns null when the insert fails.
                                        if (savedUrl == null) {
                                            SmartToast.fail("保存失败")
                                        } else {
                                            SmartToast.success("已保存到相册")
                                        }
                                    }

                                    // Nothing to release here, because the bitmap is not kept
                                    // after it is inserted.
                                    override fun onLoadCleared(placeholder: Drawable?) {}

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
    }
}
