/*
 * Runs a two-step team-leader application: the user ticks the agreement shown in a WebView, then
 * fills a form with three single images, an album grid, a province/city/county chain and two text
 * fields. Every image is compressed and then uploaded through uploadIcon, and pivType, set when a
 * picker opens, decides where the returned server URL is stored. Album images upload one after
 * another through the Handler: message 1 uploads teamsPic[teamPicToHttpPos], and each response
 * either asks for the next image or, once the counts match, sends message 0 to submit. Address
 * lists come from the presenter, whose callbacks open an options picker.
 */
package com.sybelix.kldao.mvp.activity.application

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.ImageView


import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.Citys
import com.sybelix.kldao.bean.Countys
import com.sybelix.kldao.bean.Provincess
import com.sybelix.kldao.dialog.SelectPhotoPopup
import com.sybelix.kldao.mvp.HtmlPageAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.network.RequestClientBack
import com.sybelix.kldao.network.RequestManager
import com.sybelix.kldao.utils.app.AppSetting
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.view.HtmlFormat
import com.sybelix.kldao.utils.view.RecyManager

import id.zelory.compressor.Compressor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.act_head.*

import org.json.JSONObject

/**
 * Implements HeadView so the presenter reports address lists, submit success and errors back
 * through provinceOK, cityOK, countyOK, comintOK and httpNO.
 */
class ApplicationHeadAct : BaseMvpActivity<HeadView, HeadPresenter>(), HeadView {

    /**
     * Grid adapter for the album, bound to teamsPic in initAdapter; the item "def" draws the add
     * tile instead of an image.
     */
    lateinit var picsSting: BaseQuickAdapter<String, BaseViewHolder>
    lateinit var pvOptions: OptionsPickerView<Any>

    /**
     * Index into teamsPic of the next album image to upload; it moves on by one per successful
     * album response and goes back to 0 in httpNO.
     */
    var teamPicToHttpPos = 0
    /**
     * teamImgName, teamCodeImgName and teamUserImgName stay empty until their upload succeeds, and
     * submit refuses to run while any is empty; teamPicImgName is only the camera file name for
     * album shots.
     */
    var teamImgName = ""
    var teamCodeImgName = ""
    var teamUserImgName = ""
    var teamPicImgName = ""
    /**
     * File name used for a camera shot of one of the three single images; onActivityResult
     * rebuilds the same path from it, so it must not change between opening the popup and the
     * result.
     */
    private var pickImgName = ""
    /**
     * Local paths of chosen album images, plus the "def" placeholder for the add tile while fewer
     * than nine entries are present.
     */
    var teamsPic: MutableList<String> = ArrayList()
    /**
     * Server URLs of uploaded album images, in the same order as teamsPic, joined by "|" when
     * submitting.
     */
    var teamsHttpPic: MutableList<String> = ArrayList()
    /**
     * True once the agreement box is ticked; tv_butGo shows the form only while this holds.
     */
    var chck = false
    var isComint = false
    var activity_id = 0

    /**
     * Empty string means "not chosen"; picking a higher level clears the lower IDs, and submit
     * needs all three to be non-empty.
     */
    var provinceID = ""
    var cityID = ""
    var countyID = ""

    var teamName = ""
    var duration = ""

    /** 0：团队图片，1：团队二维码，2：团长二维码，3：团队相册  */
    var pivType = 0

    override fun initViewId(): Int {
        return R.layout.act_head
    }

    override fun initPresenter(): HeadPresenter {
        return HeadPresenter(this)
    }

    override fun init(savedInstanceState: Bundle?) {
        if (intent != null) {
            // The launching intent must carry a Bundle extra named "bundle"; if it is missing, the
            // !! throws. activity_id falls back to 0 when the key is absent.
            activity_id = intent.getBundleExtra("bundle")!!.getInt("activity_id", 0)
        }

        initView()
        onClick()
        initAdapter()

        webView.settings.defaultTextEncodingName = "utf-8"
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Exposes JavaScriptObject to page scripts under the name "jsObj", so the agreement HTML
        // can call refresh().
        webView.addJavascriptInterface(JavaScriptObject(), "jsObj")
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0))
        setWebViewClicent()
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // The agreement HTML comes from AppSetting.join_team and is wrapped by HtmlFormat before
        // loading, with no base URL.
        webView.loadDataWithBaseURL(null, HtmlFormat.getNewContent(AppSetting.join_team), "text/html", "UTF-8", null)
    }

    inner class JavaScriptObject {
        @JavascriptInterface
        fun refresh() {
            // JavascriptInterface methods are called off the main thread, so the WebView reload is
            // posted to the UI thread.
            runOnUiThread {
                webView.clearHistory()
                webView.loadDataWithBaseURL(null, HtmlFormat.getNewContent(AppSetting.join_team), "text/html", "UTF-8", null)
            }
        }
    }

    fun initAdapter() {
        // Three-column grid for the album tiles.
        RecyManager.setGridBase(activity, rl_team_pics, 3)
        picsSting = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pic_team, ArrayList()) {
            override fun convert(holder: BaseViewHolder, item: String) {
                val ivPic = holder.getView<ImageView>(R.id.iv_pic)
                if ("def" == item) {
                    // 添加按钮：选择团队相册图片
                    ivPic.setOnClickListener {
                        pivType = 3
                        teamPicImgName = "/" + System.currentTimeMillis() + ".jpg"
                        // Limits the selection so the grid never holds more than nine photos: with
                        // 3 photos plus the tile, teamsPic.size is 4 and 10 - 4 = 6 more may be
                        // chosen.
                        SelectPhotoPopup(activity).show(teamPicImgName, true, 10 - teamsPic.size)
                    }
                } else {
                    Glide.with(activity).load(item).into(ivPic)
                }
            }
        }
        rl_team_pics.adapter = picsSting
        // The grid starts with only the add tile.
        teamsPic.add("def")
        picsSting.setNewData(teamsPic)
    }

    fun onClick() {
        ivBack.setOnClickListener {
            finish()
        }
        rl_headPic.setOnClickListener {
            // Each single-image picker records its pivType before opening, because both
            // onActivityResult and the upload response branch on it.
            pivType = 0
            pickImgName = "/" + System.currentTimeMillis() + ".jpg"
            SelectPhotoPopup(activity).show(pickImgName, false, 1)
        }
        rl_teamPic.setOnClickListener {
            pivType = 1
            pickImgName = "/" + System.currentTimeMillis() + ".jpg"
            SelectPhotoPopup(activity).show(pickImgName, false, 1)
        }
        rl_teamUserPic.setOnClickListener {
            pivType = 2
            pickImgName = "/" + System.currentTimeMillis() + ".jpg"
            SelectPhotoPopup(activity).show(pickImgName, false, 1)
        }

        rl_ctProvince.setOnClickListener {
            bShowLoading()
            presenter.httpProvince()
        }
        rl_ctCity.setOnClickListener {
            // City needs a province ID and county needs a city ID, since the presenter loads each
            // list by its parent ID.
            if ("" == provinceID) {
                SmartToast.show("请先选择省份！")
            } else {
                bShowLoading()
                presenter.httpCity(provinceID)
            }
        }
        rl_ctCounty.setOnClickListener {
            if ("" == cityID) {
                SmartToast.show("请先选择市！")
            } else {
                bShowLoading()
                presenter.httpCounty(cityID)
            }
        }

        tv_comint.setOnClickListener {
            if (teamImgName.isEmpty()) {
                SmartToast.show("请选择团队图片")
                return@setOnClickListener
            }
            if (teamCodeImgName.isEmpty()) {
                SmartToast.show("请选择团队二维码")
                return@setOnClickListener
            }
            if (teamUserImgName.isEmpty()) {
                SmartToast.show("请选择团长二维码")
                return@setOnClickListener
            }
            // teamsPic.none { it != "def" } is true when the list holds only the placeholder, so
            // at least one real album image is required.
            if (teamPicImgName.isEmpty() || teamsPic.none { it != "def" }) {
                SmartToast.show("请选择团队相册")
                return@setOnClickListener
            }
            if (provinceID.isEmpty() || cityID.isEmpty() || countyID.isEmpty()) {
                SmartToast.show("请选择完整地址")
                return@setOnClickListener
            }
            teamName = et_teamName.text.toString()
            if (teamName.isEmpty()) {
                SmartToast.show("请填写团队名称")
                return@setOnClickListener
            }
            duration = ed_introduction.text.toString()
            if (duration.isEmpty()) {
                SmartToast.show("请填写团队简介")
                return@setOnClickListener
            }
            // Only the placeholder means nothing is sent. A submit takes "def" out of the list,
            // and a failed one puts it back.
            if (teamsPic.any { it != "def" }) {
                // If every entry already has a server URL, submit at once; otherwise remove the
                // placeholder so each remaining entry is a real path, then start the upload chain
                // at teamPicToHttpPos.
                if (teamsPic.size == teamsHttpPic.size) {
                    handler.sendEmptyMessage(0)
                } else {
                    teamsPic.remove("def")
                    // The album responses are routed by pivType, so it is forced to 3 before the
                    // chain starts, whatever single image was picked last.
                    pivType = 3
                    handler.sendEmptyMessage(1)
                }
            }
        }
    }

    fun initView() {
        tvTitle.text = "申请团长"
        myradiobutton.setOnClickListener {
            // The check state is kept in chck and pushed back into the button, so each tap flips
            // it.
            chck = !chck
            myradiobutton.isChecked = chck
        }
        tvUserAgreement.setOnClickListener {
            // Opens the agreement page with type 0 only when a link is configured; otherwise the
            // tap does nothing.
            if (AppSetting.agreement_link.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putInt("type", 0)
                openActivity(HtmlPageAct::class.java, bundle)
            }
        }
        tv_butGo.setOnClickListener {
            if (chck) {
                // Hides the agreement step, shows the form and marks step two as active in the
                // progress header.
                webView.visibility = View.GONE
                tv_butGo.visibility = View.GONE
                ll_xieyi.visibility = View.GONE
                scroll_team.visibility = View.VISIBLE

                tv_head_process2.background = getDrawable(R.drawable.bg_theme_round_5)
                tv_head_process2.setTextColor(resources.getColor(R.color.white))
                tvTitle.text = "创建团队"
            } else {
                SmartToast.show("需勾选用户协议！")
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //RESULT_ALBUM_IMAGE本地相册获取图片
        if (requestCode == MyConstant.RESULT_ALBUM_IMAGE) {
            if (data == null) {
                return
            }
            // Album result for a single image: only the first selected path is compressed and
            // uploaded.
            if (pivType == 0) {
                val selectResult = data.getStringArrayListExtra("select_result")
                compress(selectResult?.get(0).toString())
            } else if (pivType == 1) {
                val selectResult = data.getStringArrayListExtra("select_result")
                compress(selectResult?.get(0).toString())
            } else if (pivType == 2) {
                val selectResult = data.getStringArrayListExtra("select_result")
                compress(selectResult?.get(0).toString())
            } else if (pivType == 3) {
                val stringArrayListExtra: List<String>? = data.getStringArrayListExtra("select_result")
                // The placeholder is taken out before appending so it stays last, and it is added
                // back only while fewer than nine entries remain.
                picsSting.remove("def")
                stringArrayListExtra!!.forEach {
                    teamsPic.add(it)
                }
                if (teamsPic.size < 9) {
                    teamsPic.add("def")
                }
                picsSting.setDiffNewData(teamsPic)
                picsSting.notifyDataSetChanged()
            }
        } else if (requestCode == MyConstant.RESULT_CAMERA_IMAGE) {
            // Camera results are used only on RESULT_OK; the photo path is rebuilt from the
            // temporary folder and the name chosen when the popup opened.
            if (resultCode == RESULT_OK) {
                if (pivType == 0) {
                    val taskPath1 = FileManager.getFilePath(FileManager.getTemporaryFile(), pickImgName)
                    compress(taskPath1)
                } else if (pivType == 1) {
                    val taskPath1 = FileManager.getFilePath(FileManager.getTemporaryFile(), pickImgName)
                    compress(taskPath1)
                } else if (pivType == 2) {
                    val taskPath1 = FileManager.getFilePath(FileManager.getTemporaryFile(), pickImgName)
                    compress(taskPath1)
                } else if (pivType == 3) {
                    // Album camera shots use teamPicImgName, so each press of the add tile writes
                    // to a new timestamped file.
                    val taskPath1 = FileManager.getFilePath(FileManager.getTemporaryFile(), teamPicImgName)
                    teamsPic.remove("def")
                    teamsPic.add(taskPath1)
                    if (teamsPic.size < 9) {
                        teamsPic.add("def")
                    }
                    picsSting.setDiffNewData(teamsPic)
                    picsSting.notifyDataSetChanged()
                }
            }
        }
    }

    fun compress(imagePath: String) {
        val file = File(imagePath)
        // Compresses on the IO scheduler and uploads on the main thread; if compression fails, the
        // error branch uploads the uncompressed original instead.
        Compressor(activity).compressToFileAsFlowable(file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file -> uploadIcon(file) }) { throwable -> uploadIcon(file) }
    }

    fun uploadIcon(file: File) {
        // One upload at a time: the loading dialog stays up until a response hides it or the album
        // chain finishes.
        bShowLoading("正在上传...")
        val stringHashMap = HashMap<String, String>()
        // Request parameters carry a sign, timestamp, nonce, platform "2", the app version and the
        // saved token; if activity is null, the version becomes the text "null".
        stringHashMap["sign"] = AESUtils.md5()
        stringHashMap["timeStamp"] = AESUtils.getTime().toString()
        stringHashMap["nonceStr"] = AESUtils.pow
        stringHashMap["platform"] = "2"
        stringHashMap["version"] = activity?.run { AESUtils.getAppVersionName(this) }.toString()
        stringHashMap["token"] = SharedUtil.get().getString("token", "")
        val stringHashMap1 = HashMap<String, Any>()
        stringHashMap1["file"] = file
        RequestManager.getInstance().requestPostByAsynWithForm1(RequestManager.url.toString() + "api/com/v1/upload", stringHashMap, stringHashMap1, object : RequestClientBack() {
            override fun onResponse(response: JSONObject?) {
                // pivType is read when the response arrives, so it must still hold the kind that
                // started this upload.
                when (pivType) {
                    0 -> {
                        // The server URL is stored here, and the final submit
                        // sends this URL.
                        teamImgName = response!!.getString("data")
                        Glide.with(activity).load(teamImgName).into(iv_headPic)
                        iv_head_lod.visibility = View.GONE
                        bHideLoading()
                    }
                    1 -> {
                        teamCodeImgName = response!!.getString("data")
                        Glide.with(activity).load(teamCodeImgName).into(iv_teamPic)
                        iv_teamPic_lod.visibility = View.GONE
                        bHideLoading()
                    }
                    2 -> {
                        teamUserImgName = response!!.getString("data")
                        Glide.with(activity).load(teamUserImgName).into(iv_teamUserPic)
                        iv_teamUserPic_lod.visibility = View.GONE
                        bHideLoading()
                    }
                    3 -> {
                        teamsHttpPic.add(response!!.getString("data"))
                        // Example with three album images: the responses grow teamsHttpPic to 1
                        // and 2, each time moving teamPicToHttpPos on and sending message 1; the
                        // third makes 3 == 3 and sends message 0.
                        if (teamsHttpPic.size == teamsPic.size) {
                            handler.sendEmptyMessage(0)
                            bHideLoading()
                        } else {
                            teamPicToHttpPos++
                            handler.sendEmptyMessage(1)
                        }
                    }
                }
            }

            override fun onFail(e: String?) {
                SmartToast.fail(e)
                bHideLoading()
                // On failure the chain stops; the position and any URLs gathered so far are left
                // as they are.
                restoreAddPic()
            }
        })

    }

    /** 0：提交申请，1：上传下一张团队相册图片 */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                // Joins the URLs with "|": ["a", "b", "c"] gives "a|b|c", and an empty list sends
                // an empty string.
                var url = ""
                for (i in 0 until teamsHttpPic.size) {
                    url = if (i == 0) {
                        teamsHttpPic.get(i)
                    } else {
                        url + "|" + teamsHttpPic.get(i)
                    }
                }
                // Sends the text fields, the three single-image URLs, activity_id, the three
                // address IDs and the joined album URLs in one call.
                presenter.httpComint(teamName, teamImgName, duration, teamCodeImgName, teamUserImgName, activity_id, provinceID, cityID, countyID, url)
            } else if (msg.what == 1) {
                // Compresses and uploads the album image at the current position, which leads back
                // to uploadIcon's case 3.
                compress(teamsPic[teamPicToHttpPos])
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any queued upload or submit messages so none run after the activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

    private fun setWebViewClicent() {
        webView.webViewClient = object : WebViewClient() {
        }

    }

    override fun provinceOK(provincess: List<Provincess>) {
        bHideLoading()
        // The picker index i indexes presenter.province, the same list passed to setPicker; a new
        // province clears the city and county IDs and their labels.
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { i, _, _, _ ->
            provinceID = presenter.province.get(i).province_id
            cityID = ""
            countyID = ""
            tx_ctCity.text = ""
            tx_ctCounty.text = ""
            tv_ctProvince.text = presenter.province.get(i).name
        })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("省份选择")//标题
                .setSubCalSize(16)//确定和取消文字大小
                .setTitleSize(18)//标题文字大小
                .setContentTextSize(18)//滚轮文字大小
                .build()
        pvOptions.setPicker(presenter.province, null, null)
        pvOptions.show()
    }

    override fun httpNO(msg: String) {
        bHideLoading()
        SmartToast.error(msg)
        // A failed submit clears the uploaded URLs and resets the position, so the next submit
        // uploads every album image again from the first.
        teamPicToHttpPos = 0
        teamsHttpPic.clear()
        restoreAddPic()
    }

    // Puts the add tile back after an upload or submit that didn't go through.
    private fun restoreAddPic() {
        // The tile is added back only when fewer than nine entries remain and it isn't there
        // already, so repeated failures don't add it twice.
        if (teamsPic.size < 9 && !teamsPic.contains("def")) {
            teamsPic.add("def")
            picsSting.notifyDataSetChanged()
        }
    }

    override fun cityOK(provincess: List<Citys>) {
        bHideLoading()
        // A new city clears the county, so no county from an earlier city stays paired with it.
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { i, _, _, _ ->
            cityID = presenter.city.get(i).city_id
            countyID = ""
            tx_ctCounty.text = ""
            tx_ctCity.text = presenter.city.get(i).name
        })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("城市选择")//标题
                .setSubCalSize(16)//确定和取消文字大小
                .setTitleSize(18)//标题文字大小
                .setContentTextSize(18)//滚轮文字大小
                .build()
        pvOptions.setPicker(presenter.city, null, null)
        pvOptions.show()
    }

    override fun countyOK(provincess: List<Countys>) {
        bHideLoading()
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { i, _, _, _ ->
            countyID = presenter.county.get(i).district_id
            tx_ctCounty.text = presenter.county.get(i).name
        })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("区域选择")//标题
                .setSubCalSize(16)//确定和取消文字大小
                .setTitleSize(18)//标题文字大小
                .setContentTextSize(18)//滚轮文字大小
                .build()
        pvOptions.setPicker(presenter.county, null, null)
        pvOptions.show()
    }

    override fun comintOK() {
        // Returns result code 1010 to the caller, then swaps the form for the success panel and
        // marks step three.
        setResult(1010)
        isComint = true
        ll_comintOK.visibility = View.VISIBLE
        scroll_team.visibility = View.GONE

        tv_head_process3.background = getDrawable(R.drawable.bg_theme_round_5)
        tv_head_process3.setTextColor(resources.getColor(R.color.white))
        tvTitle.text = "创建成功"
    }
}
