/*
 * Shows the signed-in user's profile page and lets the user change its background picture. Each
 * onStart asks MinePresenter for user info, and the result comes back through setUserInfo. That
 * call fills the counters, banner, name, ID, signature, avatar and blurred background, and keeps
 * videoUser and textID for later clicks. Most entries go through openActivity(View), which sends
 * users without a stored token to the login screen first. The photo icon stores a timestamped file
 * name and opens a picker; onActivityResult turns the album or camera result into a path, and
 * compress, uploadIcon and updateUserInfo then run in that order, ending with a fresh user-info
 * request.
 */
package com.sybelix.kldao.mvp.main.mine

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.coder.zzq.smartshow.toast.SmartToast
import com.makeramen.roundedimageview.RoundedImageView
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.BannerInfo
import com.sybelix.kldao.bean.UserInforBanner
import com.sybelix.kldao.bean.VideoUser
import com.sybelix.kldao.dialog.CallPhonePopup
import com.sybelix.kldao.dialog.SelectPhotoPopup1
import com.sybelix.kldao.mvp.about_login.LoginAct
import com.sybelix.kldao.mvp.activity.achievement.AchievementAct
import com.sybelix.kldao.mvp.activity.address.AddressAct
import com.sybelix.kldao.mvp.activity.beikedetailed.BKDetailedAct
import com.sybelix.kldao.mvp.activity.feedback.FeedbackAct
import com.sybelix.kldao.mvp.activity.jifen.ShiGuangBiAct
import com.sybelix.kldao.mvp.activity.myinfor.MyInforAct
import com.sybelix.kldao.mvp.activity.myprize.MyPrizeiAct
import com.sybelix.kldao.mvp.activity.opinion.OpinionAct
import com.sybelix.kldao.mvp.activity.registrationd.RegistrationdAct
import com.sybelix.kldao.mvp.activity.teamadministration.TeamAdministrationAct
import com.sybelix.kldao.mvp.activity.userinformation.UserInformationAct
import com.sybelix.kldao.mvp.basemvp.BaseMVPFragment
import com.sybelix.kldao.mvp.mine.fans_follow.FansFollowAct
import com.sybelix.kldao.mvp.mine.my_activity.MyActivityAct
import com.sybelix.kldao.mvp.mine.my_data.MyDataAct
import com.sybelix.kldao.mvp.mine.my_head.MyHeadAct
import com.sybelix.kldao.mvp.video.user_home.UserHomeAct
import com.sybelix.kldao.network.RequestClientBack
import com.sybelix.kldao.network.RequestManager
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.BlurTransformation
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.tools.StringUtil
import com.stx.xhb.androidx.XBanner

import id.zelory.compressor.Compressor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.json.JSONObject

//**************************************************************//
//*
//* 我的界面
//*

//**************************************************************//
class MineFragment : BaseMVPFragment<IMineView, MinePresenter>(), IMineView {
    /**
     * Set in setUserInfo. The ll_dongtai and llFollow handlers read it; until the first
     * user info response arrives it is an empty profile.
     */
    var videoUser = VideoUser()
    /**
     * Rebuilt by setBunner on every user-info response; the XBanner loader reads it by position,
     * so it must hold exactly one entry per item handed to the banner view.
     */
    val banes: MutableList<BannerInfo> = ArrayList()


    /** 临时图片的名称 这是记录拍照获得的图片的名称  */
    var temporaryImgName: String = ""

    /** 上传后图片的地址 */
    var httpImgPath = ""

    /**
     * Member ID from the last response; while it is empty the ID label is not filled and the copy
     * handler shows a "no ID" toast instead of copying.
     */
    var textID = ""

    override
    /**
     * 绑定View
     */
    fun initViewId(): Int {
        return R.layout.fragment_mine
    }

    override
    /**
     * 初始化P层
     */
    fun initPresenter(): MinePresenter {
        // The presenter gets this fragment as its IMineView, which is how its results reach
        // setUserInfo.
        return MinePresenter(this)
    }

    override fun init(savedInstanceState: Bundle?, view: View) {
        // INVISIBLE rather than GONE, so the notice marker keeps its space in the layout.
        requireView().findViewById<View>(R.id.vNotice).visibility = View.INVISIBLE
        // Listeners are attached before setMyData; setMyData changes fields only when no token is
        // stored and leaves them for setUserInfo otherwise.
        onClick()
        setMyData()
    }

    override fun onStart() {
        super.onStart()
        // Fetches again each time the fragment starts, so coming back from an editing screen shows
        // fresh numbers without any extra call.
        presenter.videoUserInfo()
    }

    override
    /**
     * 接口请求成功
     */
    fun setUserInfo(videoUser: VideoUser) {
        this.videoUser = videoUser
        requireView().findViewById<TextView>(R.id.tv_guanzhuNum).text = videoUser.data.follow
        requireView().findViewById<TextView>(R.id.tv_fensiNum).text = videoUser.data.fans
        requireView().findViewById<TextView>(R.id.tv_dongtaiNum).text = videoUser.data.moment
        requireView().findViewById<TextView>(R.id.tv_shiguangbiNum).text = videoUser.member.score
        // The three AppCompatTextView fields show days, activities and total_time, in that order.
        requireView().findViewById<AppCompatTextView>(R.id.tvIntegral).text = videoUser.data.days
        requireView().findViewById<AppCompatTextView>(R.id.tvFollow).text = videoUser.data.activities
        requireView().findViewById<AppCompatTextView>(R.id.tvFans).text = videoUser.data.total_time
        setBunner(videoUser.banner)
        requireView().findViewById<TextView>(R.id.tvName).text = videoUser.member.nickname
        // textID is replaced even with an empty value, but the label is rewritten only for a
        // non-empty one; with member_id "1024" it reads "岛民ID:1024 复制".
        textID = videoUser.member.member_id
        if (textID.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvDepartment).text = "岛民ID:" + videoUser.member.member_id + " 复制"
        }
        requireView().findViewById<TextView>(R.id.tv_qianming).text = videoUser.member.signature


        // Falls back to R.mipmap.head when the avatar URL fails to load; activity!! needs the
        // fragment to still be attached.
        Glide.with(activity!!).load(videoUser.member.headimgurl).error(R.mipmap.head).into(requireView().findViewById(R.id.rivHead))
        // An empty background string means none was set, so the avatar is blurred in its place;
        // both branches apply the same blur transformation.
        if ("".equals(videoUser.member.background)) {
            Glide.with(this).load(videoUser.member.headimgurl).apply(RequestOptions.bitmapTransform(BlurTransformation(activity, 10, 3))).into(requireView().findViewById(R.id.iv_bundler))
        } else {
            Glide.with(this).load(videoUser.member.background).apply(RequestOptions.bitmapTransform(BlurTransformation(activity, 10, 3))).into(requireView().findViewById(R.id.iv_bundler))
        }

    }

    /**
     * Copies each banner's pic into a new BannerInfo.imgUrl; an empty list leaves the banner with
     * no items.
     */
    fun setBunner(banners: List<UserInforBanner>) {
        banes.clear()
        for (i in 0 until banners.size) {
            val bannerInfo = BannerInfo()
            bannerInfo.imgUrl = banners[i].pic
            banes.add(bannerInfo)
        }
        // Data is set before the loader, which then looks up each URL in banes by the position
        // XBanner passes in.
        requireView().findViewById<XBanner>(R.id.xbanner).setBannerData(banes)
        requireView().findViewById<XBanner>(R.id.xbanner).loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(banner: XBanner, model: Any, view: View, position: Int) {
                // Skips loading when the fragment is no longer attached to an activity.
                activity?.let {
                    val requestBuilder = Glide.with(it).load(banes[position].imgUrl)
                    requestBuilder.into(view as ImageView)
                }
            }
        })
        //设置广告图片点击事件
        requireView().findViewById<XBanner>(R.id.xbanner).setOnItemClickListener(XBanner.OnItemClickListener { _, _, _, _ -> })

    }

    /**
     * 根据是否登录填充数据
     */
    fun setMyData() {
        // An empty stored token counts as signed out: a default avatar, "未登录" and placeholders are
        // shown in place of profile data.
        if (StringUtil.isEmpty(SharedUtil.get().getString("token", ""))) {
            Glide.with(activity!!).load(R.mipmap.head).into(requireView().findViewById(R.id.rivHead))
            requireView().findViewById<TextView>(R.id.tvName).text = "未登录"
            requireView().findViewById<TextView>(R.id.tvDepartment).text = ""
            requireView().findViewById<AppCompatTextView>(R.id.tvIntegral).text = "--"
        }
    }

    /**
     * 点击事件
     */
    fun onClick() {
        // The twelve views wired from here through llActivity go through openActivity(View) and
        // its login check; the handlers further down open their screens without that check.
        requireView().findViewById<RoundedImageView>(R.id.rivHead).setOnClickListener {
            openActivity(requireView().findViewById<RoundedImageView>(R.id.rivHead))
        }
        requireView().findViewById<LinearLayout>(R.id.llUser).setOnClickListener {
            openActivity(requireView().findViewById<LinearLayout>(R.id.llUser))
        }
        requireView().findViewById<LinearLayout>(R.id.llNotice).setOnClickListener {
            openActivity(requireView().findViewById<LinearLayout>(R.id.llNotice))
        }
        requireView().findViewById<LinearLayout>(R.id.llFollow).setOnClickListener {
            openActivity(requireView().findViewById<LinearLayout>(R.id.llFollow))
        }
        requireView().findViewById<LinearLayout>(R.id.llMyDate).setOnClickListener {
            openActivity(requireView().findViewById<LinearLayout>(R.id.llMyDate))
        }
        requireView().findViewById<LinearLayout>(R.id.llModifyPass).setOnClickListener {
            openActivity(requireView().findViewById<LinearLayout>(R.id.llModifyPass))
        }
        requireView().findViewById<LinearLayout>(R.id.llModifyTel).setOnClickListener {
            openActivity(requireView().findViewById<LinearLayout>(R.id.llModifyTel))
        }
        requireView().findViewById<LinearLayout>(R.id.llMyVideo).setOnClickListener {
            openActivity(requireView().findViewById<LinearLayout>(R.id.llMyVideo))
        }
        requireView().findViewById<LinearLayout>(R.id.llServiceTel).setOnClickListener {
            openActivity(requireView().findViewById<LinearLayout>(R.id.llServiceTel))
        }
        requireView().findViewById<LinearLayout>(R.id.llMyCollect).setOnClickListener {
            openActivity(requireView().findViewById<LinearLayout>(R.id.llMyCollect))
        }
        requireView().findViewById<LinearLayout>(R.id.llMyCircle).setOnClickListener {
            openActivity(requireView().findViewById<LinearLayout>(R.id.llMyCircle))
        }
        requireView().findViewById<LinearLayout>(R.id.llActivity).setOnClickListener {
            openActivity(requireView().findViewById<LinearLayout>(R.id.llActivity))
        }
        //我的关注
        requireView().findViewById<LinearLayout>(R.id.ll_guanzhu).setOnClickListener {
            val bundle = Bundle()
            // UserHomeAct tells the two lists apart by this int: 0 here for follows, 1 below for
            // fans.
            bundle.putInt("type", 0)
            openActivity(UserHomeAct::class.java, bundle)
        }
        //我的粉丝
        requireView().findViewById<LinearLayout>(R.id.ll_fensi).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 1)
            openActivity(UserHomeAct::class.java, bundle)
        }

        // The same name is read back in the camera branch of onActivityResult, so it must not
        // change between showing the popup and the result.
        requireView().findViewById<ImageView>(R.id.iv_photo).setOnClickListener {
            //图片的名称 例如 1530939238000.jpg
            temporaryImgName = "/" + System.currentTimeMillis() + ".jpg"
            //弹出底部选图框
            SelectPhotoPopup1(activity!!).show(temporaryImgName)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_dongtai).setOnClickListener {
            var bundle = Bundle()
            // Uses the member ID from the last user-info response, passed under the key
            // "team_member_id".
            bundle.putString("team_member_id",videoUser.member.member_id)
            openActivity(MyInforAct::class.java,bundle)
        }
        //我的时光币
        requireView().findViewById<LinearLayout>(R.id.ll_shiguang).setOnClickListener {
            openActivity(ShiGuangBiAct::class.java)
        }
        //我的成就
        requireView().findViewById<LinearLayout>(R.id.llAchievement).setOnClickListener {
            openActivity(AchievementAct::class.java)
        }

        //岛民ID
        requireView().findViewById<TextView>(R.id.tvDepartment).setOnClickListener {
            if (textID.isNotEmpty()) {
                // Only the raw ID is copied, without the "岛民ID:" prefix or the "复制" suffix shown
                // on the label; the clip label is empty.
                val cm = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("", textID))
                SmartToast.show("已复制到剪切板!")
            } else {
                SmartToast.show("没有ID!")
            }
        }

        // Opens the call prompt with a fixed number written in the code.
        requireView().findViewById<LinearLayout>(R.id.ll_call).setOnClickListener {
            //弹出提示
            CallPhonePopup(activity!!).call("13000000000")
        }
    }

    /**
     * 点击事件分发
     * @param view
     */
    fun openActivity(view: View) {
        // Without a token the login screen opens and the requested screen does not, whichever view
        // was tapped.
        if (StringUtil.isEmpty(SharedUtil.get().getString("token", ""))) {
            openActivity(LoginAct::class.java)
            return
        }
        // Each branch compares the tapped view with a fresh lookup by ID; the first match wins,
        // and a view with no match opens nothing.
        if (view == requireView().findViewById<RoundedImageView>(R.id.rivHead)) {
            openActivity(MyHeadAct::class.java)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.llUser)) {
            // llUser and llNotice both lead to MyDataAct.
            openActivity(MyDataAct::class.java)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.llNotice)) {
            openActivity(MyDataAct::class.java)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.llIntegral)) {
        } else if (view == requireView().findViewById<LinearLayout>(R.id.llFollow)) {
            val bundle = Bundle()
            // Passes the member ID from the last response, under the same key the ll_dongtai
            // handler uses.
            bundle.putString("team_member_id", videoUser.member.member_id)
            openActivity(UserInformationAct::class.java, bundle)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.llFans)) {
            val bundle = Bundle()
            bundle.putString("type", "fans")
            openActivity(FansFollowAct::class.java, bundle)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.llMyDate)) {
            //团队增员
            openActivity(TeamAdministrationAct::class.java)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.llModifyPass)) {
            //我的意见反馈
            openActivity(FeedbackAct::class.java)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.llModifyTel)) {
            //问题回复
            openActivity(OpinionAct::class.java)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.llMyVideo)) {
            //我的奖项
            openActivity(MyPrizeiAct::class.java)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.ll_guanzhu)) {
            //我的关注
            openActivity(UserHomeAct::class.java)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.llServiceTel)) {
            //热门转发
            openActivity(AddressAct::class.java)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.llMyCollect)) {
            //商务参访
            openActivity(RegistrationdAct::class.java)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.llMyCircle)) {
            //北科详情
            openActivity(BKDetailedAct::class.java)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.llActivity)) {
            //我的活动
            openActivity(MyActivityAct::class.java)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The album branch does not check resultCode; it stops only when no data Intent came back.
        if (requestCode == MyConstant.RESULT_ALBUM_IMAGE) {
            if (data == null) {
                return
            }
            //   data.getData()获得的是原图的uri
            val uri = data.data!!
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            // Looks up the file path column for the picked URI; a null cursor ends here before any
            // loading indicator is shown.
            val cursor = activity!!.contentResolver.query(uri, filePathColumn, null, null, null) ?: return
            val pictureNewpath = FileManager.getFilePath(cursor, filePathColumn[0]) ?: return
            // The loading indicator is shown only once a path exists; it is hidden in the failure
            // callbacks of uploadIcon or in updateUserInfo.
            bShowLoading("正在上传...")
            compress(pictureNewpath)
        } else if (requestCode == MyConstant.RESULT_CAMERA_IMAGE) {
            /** 拍照返回 压缩上传  */
            if (resultCode == Activity.RESULT_OK) {
                // A camera result counts only with RESULT_OK; the photo is found by joining the
                // temporary folder with the name stored when the popup opened.
                val temporaryPath = FileManager.getFilePath(FileManager.getTemporaryFile(), temporaryImgName)
                bShowLoading("正在上传...")
                compress(temporaryPath)
            }
        }

    }

    /**
     * 压缩图像并上传
     */
    fun compress(imagePath: String) {
        // Compresses on the io scheduler and handles the result on the main thread; if compression
        // fails, the error handler uploads the original file, so the upload goes ahead either way.
        val scaledFile = File(imagePath)
        Compressor(activity)
                .compressToFileAsFlowable(scaledFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file -> uploadIcon(file) }
                ) { uploadIcon(scaledFile) }
    }

    /**
     * 将图像上传到服务器
     */
    fun uploadIcon(file: File) {
        // Form fields are all strings here, including the timestamp and platform "2"; the token is
        // the one from shared preferences.
        val pairs = HashMap<String, Any>()
        pairs["sign"] = AESUtils.md5()
        pairs["timeStamp"] = AESUtils.getTime().toString()
        pairs["nonceStr"] = AESUtils.getPow()
        pairs["platform"] = "2"
        // The version name is read from the host activity.
        pairs["version"] = activity?.let { AESUtils.getAppVersionName(it) }.toString()
        pairs["token"] = SharedUtil.get().getString("token", "")

        val f = HashMap<String, Any>()
        f["file"] = file

        //上传图片
        RequestManager.getInstance().requestPostByAsynWithForm1((RequestManager.url.toString() + "api/com/v1/upload"), pairs, f, object : RequestClientBack() {
            // Shows the error and hides the indicator; httpImgPath and the background stay as they
            // were.
            override fun onFail(errorMsg: String?) {
                SmartToast.fail(errorMsg)
                bHideLoading()
            }

            override fun onResponse(response: JSONObject?) {
                // The "data" string is taken as the URL of the uploaded image; the indicator stays
                // up until updateUserInfo finishes.
                httpImgPath = response!!.getString("data")
                updateUserInfo()
            }

        })
    }

    /**
     * 执行接口 更改背景图
     */
    fun updateUserInfo() {
        // Sends the same signing fields as uploadIcon, but as JSON, with timeStamp and platform as
        // numbers.
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        // Only the background is changed, set to the URL from the last successful upload.
        jsonObject.put("background", httpImgPath)

        OpickLoader.onHeadPost(activity, RequestURL.updateUserInfo, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                bHideLoading()
                SmartToast.success("修改成功")
                // Fetches user info again so setUserInfo reloads the new blurred background.
                presenter.videoUserInfo()
            }

            override fun onFail(baseBean: BaseBean) {
                SmartToast.fail(baseBean.msg)
                bHideLoading()
            }

            // Only the message is shown; the error code is not used.
            override fun onException(error: Int, errorMeg: String) {
                SmartToast.error(errorMeg)
                bHideLoading()
            }
        })
    }
}
