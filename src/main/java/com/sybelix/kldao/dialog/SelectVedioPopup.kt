/*
 * Shows a bottom sheet whose rows record a video, pick a video from the gallery, save an image, or
 * cancel, and dismisses the sheet after any row is tapped. Record and pick first ask PermissionX
 * for camera, audio and storage permissions, then start a system activity with
 * startActivityForResult on the outer activity, so results arrive in that activity under
 * MyConstant request codes. MyBottomPopupView is an inner class, so it uses the outer activity and
 * the shared phtoPath list directly. Save downloads the member head image with Glide and inserts
 * it into MediaStore.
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

class SelectVedioPopup(var activity: RxAppCompatActivity) {

    /**
     * List handed to the multi-image selector as its preselected "origin" and cleared before each
     * launch; it is created as an ArrayList so the cast in getMultiImageSelectorOrigin succeeds.
     */
    var phtoPath: MutableList<String> = ArrayList()
    /**
     * temporaryImgName names the file in the temporary folder that the recording is written to,
     * isSave decides whether the save row is shown, and slectNum caps how many images the selector
     * allows (default 9).
     */
    fun show(temporaryImgName: String, isSave: Boolean = false, slectNum: Int = 9) {
        XPopup.Builder(activity)
            .asCustom(MyBottomPopupView(temporaryImgName, isSave, slectNum))
            .show()
    }

    inner class MyBottomPopupView(
        var temporaryImgName: String, var isSave: Boolean
        , var slectNum: Int
    ) :
        BottomPopupView(activity) {
        override fun onCreate() {
            // The layout is shared with the photo popup, so the save row is hidden unless the
            // caller asks for it.
            if(!isSave){
                findViewById<TextView>(R.id.tvSave).visibility = View.GONE
            }
            // The camera and album rows are relabelled "record video" and "choose video".
            findViewById<TextView>(R.id.tvCamera).setText("录像")
            findViewById<TextView>(R.id.tvAlbum).setText("选取视频")
            findViewById<TextView>(R.id.tvCamera).setOnClickListener {
                storage(1)
                // dismiss runs right after the permission request starts; the request callback
                // runs later and only uses activity, not this view.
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

        //1相机2从相册
        fun storage(photoType: Int) {
            //请求权限
            PermissionX.init(activity)
                .permissions(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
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
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        // Only 1 records; any other value, not just 2, opens the gallery.
                        if (photoType == 1) {
                            //1录像
                            val intent = Intent()
                            //拍摄内容为视频
                            intent.action = MediaStore.ACTION_VIDEO_CAPTURE
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            val uri = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                FileProvider.getUriForFile(
                                    activity,
                                    activity.applicationContext.packageName + ".fileprovider",
                                    FileManager.getFile(FileManager.getTemporaryFile(), temporaryImgName)
                                )
                            } else {
                                // On API 23 and below a plain file URI is still accepted.
                                Uri.fromFile(
                                    FileManager.getFile(FileManager.getTemporaryFile(), temporaryImgName)
                                )
                            }
                            // EXTRA_DURATION_LIMIT is in seconds, so recordings stop at 15
                            // seconds.
                            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15)
                            // The camera app writes the video to this URI, so the result handler
                            // reads the file named by temporaryImgName rather than relying on the
                            // returned intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri) //指定视频输出路径
                            activity.startActivityForResult(intent, MyConstant.RESULT_CAMERA_vedio)

                        } else {
                            //2从相册中去选择
                            val intent = Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            )
                            // The picked video's content URI comes back in the data of the result
                            // intent delivered to activity.
                            activity.startActivityForResult(intent, MyConstant.RESULT_ALBUM_vedio)
                        }
                    } else {
                        // Shown whenever any one of the four permissions is refused.
                        SmartToast.fail("您拒绝了权限")
                    }
                }
        }

        /*
*启动相册选录
* */
        fun startCamera(mMode: Boolean) {
            // true allows several images and false allows one; both report under
            // RESULT_ALBUM_IMAGE.
            if (mMode) {
                getMultiImageSelectorOrigin().multi().start(activity, MyConstant.RESULT_ALBUM_IMAGE);
            } else {
                getMultiImageSelectorOrigin().single().start(activity, MyConstant.RESULT_ALBUM_IMAGE);
            }
        }

        private fun getMultiImageSelectorOrigin(): MultiImageSelector {
            //需要先清空数组 否则起奇数图片时 默认算到origin里
            phtoPath.clear()
            // The camera tile is hidden, selection is capped at slectNum, and the just-cleared
            // phtoPath is passed as the list of already chosen images.
            val selector = MultiImageSelector.create().showCamera(false).count(slectNum)
                .selectPhoto(true).setWaterMarkPrivacy(false).origin(phtoPath as ArrayList<String>)
            return selector
        }

        /*
    * 保存图片到手机
    * */
        fun save() {
            //请求权限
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
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        try {
                            // Glide loads in the background, so this try only covers exceptions
                            // thrown while starting the request; failures during loading arrive in
                            // onLoadFailed.
                            Glide.with(activity).asBitmap()
                                .load(MyConstant.myInfo.member.headimgurl).into(object : CustomTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                        // insertImage returns the new image's URI as a string, or
                                        // null if the insert failed, and the toast depends on
                                        // that; "head" is used as both title and description.
                                        val savedUri = MediaStore.Images.Media.insertImage(
                                            activity.contentResolver,
                                            resource, "head", "head"
                                        )
                                        if (savedUri != null) SmartToast.success("已保存到相册") else SmartToast.fail("保存失败")
                                    }

                                    // Nothing to release, because the bitmap is only used inside
                                    // onResourceReady.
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

        /**
         * Caps the sheet at half the screen height.
         */
        override fun getMaxHeight(): Int {
            return (XPopupUtils.getScreenHeight(context) * .5f).toInt()
        }

        override fun getImplLayoutId(): Int {
            return R.layout.popup_select_photo
        }
    }
}
