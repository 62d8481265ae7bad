/*
 * Handles the second registration step: it collects a nickname and an optional avatar, registers
 * the account, then logs in with the same credentials. init reads phonenumber and password from
 * the "bundle" extra. Tapping the head area opens SelectPhotoPopup. onActivityResult takes the
 * album or camera path into compress, then into uploadIcon, which stores the server's reply in
 * avatar. The confirm button runs register, which chains into loginPass; that saves the token and
 * phone and opens SetFingerprintAct. avatar is shared state and is sent only if the upload
 * finished before confirm was tapped.
 */
package com.sybelix.kldao.mvp.about_login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.dialog.SelectPhotoPopup
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.tools.StringUtil

import id.zelory.compressor.Compressor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.json.JSONObject

/**
 * @说明: 注册2 设置资料
 */
class SetMyDataAct : BaseActivity() {
    /**
     * This is set on each head tap and read again when the camera result arrives, so both must
     * refer to the same capture.
     */
    var temporaryImgName = ""
    /**
     * It stays empty until an upload succeeds, and a failed upload keeps the previous value.
     */
    var avatar = ""
    var phonenumber = ""
    var password = ""

    override fun initViewId(): Int {
        return R.layout.act_login_setmydata
    }

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(false, R.color.trans_0)

        onClick()
        val bundle = intent.getBundleExtra("bundle")
        // The non-null assertion throws if the activity was started without a "bundle" extra;
        // missing keys fall back to empty strings.
        phonenumber = bundle!!.getString("phonenumber", "")
        password = bundle.getString("password", "")
    }

    fun onClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<Button>(R.id.btnSure).setOnClickListener {
            val nickname = findViewById<EditText>(R.id.etNickname).text.toString()
            // An empty nickname only shows a warning and sends no request.
            if (StringUtil.isEmpty(nickname)) {
                SmartToast.warning("请输入昵称")
            } else {
                register(nickname)
            }
        }
        findViewById<RelativeLayout>(R.id.rlHead).setOnClickListener {
            // The name comes from the clock, for example "/1234567890123.jpg", so each tap gets a
            // fresh name that the camera branch rebuilds into a path.
            temporaryImgName = "/" + System.currentTimeMillis() + ".jpg"
            SelectPhotoPopup(getActivity()!!).show(temporaryImgName, true)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The album branch does not check resultCode; it returns early when data is null or the
        // "select_result" list is empty.
        if (requestCode == MyConstant.RESULT_ALBUM_IMAGE) {
            if (data == null) return
            // The album picker answers the chosen paths under "select_result".
            val imagePath = data.getStringArrayListExtra("select_result")?.firstOrNull() ?: return
            compress(imagePath)
        } else if (requestCode == MyConstant.RESULT_CAMERA_IMAGE && resultCode == Activity.RESULT_OK) {
            val imagePath = FileManager.getFilePath(FileManager.getTemporaryFile(), temporaryImgName)
            compress(imagePath)
        }
    }

    fun compress(imagePath: String) {
        val imgFile = File(imagePath)

        // Compression runs on the io scheduler and the result is delivered on the main thread. If
        // compression fails, the uncompressed original is uploaded instead, so an error there does
        // not block the upload.
        Compressor(getActivity())
            .compressToFileAsFlowable(imgFile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<File> { file -> uploadIcon(file, imagePath) }, Consumer { throwable -> uploadIcon(imgFile, imagePath) })
    }

    fun uploadIcon(file: File, imagePath: String) {
        bShowLoading("正在上传...")
        OpickLoader.uploadPic(getActivity(), file, null, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                // The response data is stored in string form as the avatar value that register
                // sends.
                avatar = baseBean.data.toString()
                bHideLoading()
            }

            override fun onFail(baseBean: BaseBean) {
                bHideLoading()
                SmartToast.fail(baseBean.msg)
            }

            override fun onException(error: Int, errorMeg: String) {
                bHideLoading()
                SmartToast.error(errorMeg)
            }
        })
    }

    // 注册
    fun register(nickName: String) {
        // The failure callbacks hide the loading indicator; the success callback goes straight on
        // to loginPass.
        bShowLoading("正在提交...")
        val jsonObject = JSONObject()
        jsonObject.put("avatar", avatar)
        jsonObject.put("nickName", nickName)
        jsonObject.put("phonenumber", phonenumber)
        jsonObject.put("password", password)

        OpickLoader.onHeadPost(getActivity(), RequestURL.register, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                loginPass()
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

    // 密码登录
    fun loginPass() {
        val jsonObject = JSONObject()
        jsonObject.put("username", phonenumber)
        jsonObject.put("password", password)
        jsonObject.put("type", "0")

        OpickLoader.onHeadPost(getActivity(), RequestURL.loginPass, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // The data is serialized back through gson and parsed as a JSONObject to read
                    // accessToken. A missing key throws, the catch below handles it, and then no
                    // token is saved and no navigation happens.
                    val jsonObject = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                    val accessToken = jsonObject.getString("accessToken")
                    SharedUtil.get().saveString("token", accessToken)
                    // SetFingerprintAct reads this key when it saves the fingerprint entry.
                    SharedUtil.get().saveString("phone", phonenumber)
                    openActivity(SetFingerprintAct::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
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
