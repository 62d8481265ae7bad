/*
 * Builds a check-in poster from the launch extras, lets the user restyle it, then saves and
 * uploads it. init parses the bundle and asks the presenter for templates. The presenter answers
 * through httpMoban, which fills both lists and requests the first render. Every edit (text
 * colour, quote, template or cropped photo) rebuilds the presenter's textList through getTextList
 * and then asks the presenter to redraw. Rendered bitmaps arrive on handler with what 0. A local
 * broadcast on action "zachary" is registered in guangbo and unregistered in onDestroy.
 */
package com.sybelix.kldao.mvp.activity.clockresult

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.angcyo.tablayout.DslTabLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.makeramen.roundedimageview.RoundedImageView
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.BitmapTextList
import com.sybelix.kldao.dialog.EditTextPopup
import com.sybelix.kldao.dialog.SelectPhotoPopup
import com.sybelix.kldao.mvp.activity.putactivity.PutActivityAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.network.RequestClientBack
import com.sybelix.kldao.network.RequestManager
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.view.RecyManager
import com.yalantis.ucrop.UCrop

import java.io.File

import org.json.JSONException
import org.json.JSONObject

class ClockResultAct : BaseMvpActivity<ClockResultView, ClockResultPresenter>(), ClockResultView {
    /**
     * Raw JSON taken from the bundle's "data" entry; init parses it into myDataJson, from which
     * total_num, qrcode and sign_id are read.
     */
    var myData: String = ""
    var activity_id = 0
    var dakTime: String = ""
    /**
     * Stays "0" only until init overwrites it with total_num; it is drawn under the cumulative
     * check-in label.
     */
    var dakaNum: String = "0"
    var page: Int = 1
    /**
     * The selected quote. Empty means getTextList adds no quote lines. textListAdap highlights
     * whichever row equals it by string equality.
     */
    var textMsg: String = ""
    /**
     * year, day and week are filled once in httpMoban and reused by every later getTextList call.
     */
    var year: String = ""
    var day: String = ""
    var week: String = ""
    /**
     * A timestamp-based name with a leading slash, made on each background tap so each capture
     * gets its own file; the camera result uses it to find the temporary file.
     */
    var teamPicImgName = ""
    var teamPicPath: String = ""
    lateinit var myDataJson: JSONObject
    lateinit var picListAdap: BaseQuickAdapter<String, BaseViewHolder>
    lateinit var textListAdap: BaseQuickAdapter<String, BaseViewHolder>
    /**
     * Path of the saved poster returned by the presenter's save callback; it is then uploaded.
     */
    var path: String = ""
    /**
     * Index into colors, from 0 to 6, set by the seven colour buttons; getTextList reads colors at
     * this index, so it must stay within that range.
     */
    var textType: Int = 0
    /**
     * Position of the chosen template in picListAdap; it drives the red border and is passed to
     * getBitmap1 and getBitmap3. It starts at 0, so the first template begins highlighted.
     */
    var beijinType: Int = 0
    var vedioType: Int = 0

    override fun initPresenter(): ClockResultPresenter {
        return ClockResultPresenter(this)
    }

    /**
     * Order matters here. Each getBundleExtra call uses !!, so a missing "bundle" extra throws.
     * JSONObject throws if data is not valid JSON, and getString throws if total_num is absent.
     * initView must run before any getTextList because it fills colors. Both adapters must exist
     * before httpMoban, which is reached through dakaMoban, writes to them.
     */
    override fun init(savedInstanceState: Bundle?) {
        myData = intent.getBundleExtra("bundle")!!.getString("data", "")
        activity_id = intent.getBundleExtra("bundle")!!.getInt("activity_id", 0)
        dakTime = intent.getBundleExtra("bundle")!!.getString("dakTime", "")
        dakaPath = intent.getBundleExtra("bundle")!!.getString("dakaPath", "")
        vedioType = intent.getBundleExtra("bundle")!!.getInt("vedioType", 0)
        myDataJson = JSONObject(myData)
        dakaNum = myDataJson.getString("total_num")
        initView()
        initAdapter()
        guangbo()
        initPicAdapter()
        onClink()
        // The loading indicator stays up until handler case 0 delivers a rendered bitmap.
        bShowLoading()
        getPresenter().dakaMoban()
    }

    override fun initViewId(): Int {
        return R.layout.act_clock_result
    }

    /**
     * The order of colors defines textType: 0 white, 1 gray_3, 2 red_fb, 3 yellow_fec3, 4
     * green_0cbf, 5 blue11a, 6 blue6966. This matches ll_bai through ll_lan69 in onClink.
     */
    fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "打卡海报"
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        colors.add(resources.getColor(R.color.white))
        colors.add(resources.getColor(R.color.gray_3))
        colors.add(resources.getColor(R.color.red_fb))
        colors.add(resources.getColor(R.color.yellow_fec3))
        colors.add(resources.getColor(R.color.green_0cbf))
        colors.add(resources.getColor(R.color.blue11a))
        colors.add(resources.getColor(R.color.blue6966))
    }


    // Closes this screen when a "yes" refresh broadcast arrives
    private val mRefreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The "res" value that httpMoban itself broadcasts on the same action falls through
            // here without closing the screen.
            val test = intent!!.getStringExtra("refreshInfo")
            if ("yes" == test) {
                finish()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun onClink() {
        // Tab 0 shows the template grid and the background-photo button. Tab 1 shows the quote
        // list and the text controls. Only a user click on a new tab switches panels, and other
        // indices change nothing.
        findViewById<DslTabLayout>(R.id.tabTopClock).configTabLayoutConfig {
            onSelectIndexChange = { fromIndex, selectList, reselect, fromClick ->
                if (fromClick && !reselect) {
                    when (selectList.first()) {
                        0 -> {
                            findViewById<RecyclerView>(R.id.rl_tupian).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_textAll).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_beijingZJ).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_text).visibility = View.GONE
                        }
                        1 -> {
                            findViewById<RecyclerView>(R.id.rl_tupian).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_textAll).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_beijingZJ).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_text).visibility = View.VISIBLE
                        }
                        else -> {
                        }
                    }
                }
            }
        }
        // Forwards activity_id, vedioType and dakaPath unchanged to the next screen.
        findViewById<TextView>(R.id.tv_putActivi).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("activity_id", activity_id)
            bundle.putInt("vedioType", vedioType)
            bundle.putString("dakaPath", dakaPath)
            openActivity(PutActivityAct::class.java, bundle)
        }
        findViewById<TextView>(R.id.tv_baocun).setOnClickListener {
            bShowLoading("正在保存")
            // dakaBit!! throws if the button is pressed before handler has received any render.
            // The presenter writes the bitmap out and hands back its path, which is then uploaded.
            getPresenter().sevaBitmap(dakaBit!!) {
                path = it
                if (path != null) {
                    uploadIcon(File(path))
                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_textEdit).setOnClickListener {
            EditTextPopup(
                activity,
                object : EditTextPopup.BackText {
                    // Redraw rule used throughout: the textList is rebuilt first, then a cropped
                    // photo in myBitmapBG is drawn with getBitmap2. Without a photo, the template
                    // at beijinType is drawn with getBitmap3.
                    override fun onBackText(str: String) {
                        textMsg = str
                        getTextList(textType)
                        if (myBitmapBG != null) {
                            getPresenter().getBitmap2(handler, myBitmapBG!!)
                        } else {
                            getPresenter().getBitmap3(handler, beijinType)
                        }
                    }
                }
            ).show()
        }
        findViewById<LinearLayout>(R.id.ll_textNo).setOnClickListener {
            // Clearing the quote leaves only the seven fixed text entries, because getTextList
            // skips quote lines when textMsg is empty.
            textMsg = ""
            getTextList(textType)
            if (myBitmapBG != null) {
                getPresenter().getBitmap2(handler, myBitmapBG!!)
            } else {
                getPresenter().getBitmap3(handler, beijinType)
            }
        }
        findViewById<LinearLayout>(R.id.ll_beijingZJ).setOnClickListener {
            teamPicImgName = "/" + System.currentTimeMillis() + ".jpg"
            SelectPhotoPopup(activity).show(teamPicImgName, false, 1)
        }
        findViewById<LinearLayout>(R.id.ll_jinju).setOnClickListener {
            // Copies whatever textMsg currently holds, even when it is empty.
            getPresenter().copyContentToClipboard(textMsg)
            SmartToast.show("金句已复制到剪切板")
        }
        findViewById<LinearLayout>(R.id.ll_bai).setOnClickListener {
            // Each colour button sets textType, rebuilds the text entries in that colour and
            // redraws over the current photo or template.
            textType = 0
            getTextList(textType)
            bShowLoading()
            if (myBitmapBG != null) {
                getPresenter().getBitmap2(handler, myBitmapBG!!)
            } else {
                getPresenter().getBitmap3(handler, beijinType)
            }
        }
        findViewById<LinearLayout>(R.id.ll_hei).setOnClickListener {
            textType = 1
            getTextList(textType)
            bShowLoading()
            if (myBitmapBG != null) {
                getPresenter().getBitmap2(handler, myBitmapBG!!)
            } else {
                getPresenter().getBitmap3(handler, beijinType)
            }
        }
        findViewById<LinearLayout>(R.id.ll_hong).setOnClickListener {
            textType = 2
            getTextList(textType)
            bShowLoading()
            if (myBitmapBG != null) {
                getPresenter().getBitmap2(handler, myBitmapBG!!)
            } else {
                getPresenter().getBitmap3(handler, beijinType)
            }
        }
        findViewById<LinearLayout>(R.id.ll_huang).setOnClickListener {
            textType = 3
            getTextList(textType)
            bShowLoading()
            if (myBitmapBG != null) {
                getPresenter().getBitmap2(handler, myBitmapBG!!)
            } else {
                getPresenter().getBitmap3(handler, beijinType)
            }
        }
        findViewById<LinearLayout>(R.id.ll_lu).setOnClickListener {
            textType = 4
            getTextList(textType)
            bShowLoading()
            if (myBitmapBG != null) {
                getPresenter().getBitmap2(handler, myBitmapBG!!)
            } else {
                getPresenter().getBitmap3(handler, beijinType)
            }
        }
        findViewById<LinearLayout>(R.id.ll_lan11).setOnClickListener {
            textType = 5
            getTextList(textType)
            bShowLoading()
            if (myBitmapBG != null) {
                getPresenter().getBitmap2(handler, myBitmapBG!!)
            } else {
                getPresenter().getBitmap3(handler, beijinType)
            }
        }
        findViewById<LinearLayout>(R.id.ll_lan69).setOnClickListener {
            textType = 6
            getTextList(textType)
            bShowLoading()
            if (myBitmapBG != null) {
                getPresenter().getBitmap2(handler, myBitmapBG!!)
            } else {
                getPresenter().getBitmap3(handler, beijinType)
            }
        }
    }

    /**
     * Quote rows are plain strings. A tap on an unselected row makes it textMsg, redraws the
     * poster and refreshes the list so the highlight moves. A tap on the already selected row does
     * nothing.
     */
    fun initAdapter() {
        RecyManager.setBaseVertical(activity, findViewById<RecyclerView>(R.id.rl_textList))
        textListAdap = object : BaseQuickAdapter<String, BaseViewHolder>(
            R.layout.item_text_list, java.util.ArrayList()
        ) {
            override fun convert(holder: BaseViewHolder, item: String) {
                holder.setText(R.id.tv_textMsg, item)
                if (textMsg == item) {
                    holder.getView<TextView>(R.id.tv_textMsg).setBackgroundResource(R.drawable.bg_red_line_5)
                    holder.getView<TextView>(R.id.tv_textMsg).setTextColor(resources.getColor(R.color.red_f4))
                } else {
                    holder.getView<TextView>(R.id.tv_textMsg).setBackgroundResource(R.drawable.bg_white_round_5)
                    holder.getView<TextView>(R.id.tv_textMsg).setTextColor(resources.getColor(R.color.gray_3))
                }
                holder.getView<TextView>(R.id.tv_textMsg).setOnClickListener {
                    if (textMsg != item) {
                        textMsg = item
                        bShowLoading()
                        getTextList(textType)
                        if (myBitmapBG != null) {
                            getPresenter().getBitmap2(handler, myBitmapBG!!)
                        } else {
                            getPresenter().getBitmap3(handler, beijinType)
                        }
                        textListAdap.notifyDataSetChanged()
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rl_textList).adapter = textListAdap
    }

    /**
     * Three-column template grid. The border colour marks the row whose adapterPosition equals
     * beijinType.
     */
    fun initPicAdapter() {
        RecyManager.setGridBase(activity, findViewById<RecyclerView>(R.id.rl_tupian), 3)
        picListAdap = object : BaseQuickAdapter<String, BaseViewHolder>(
            R.layout.item_pic_team, java.util.ArrayList()
        ) {
            override fun convert(holder: BaseViewHolder, item: String) {
                Glide.with(activity).load(item).error(R.mipmap.head)
                    .into(holder.getView<ImageView>(R.id.rivCoverPic))
                if (beijinType == holder.adapterPosition) {
                    holder.getView<RoundedImageView>(R.id.rivCoverPic).borderColor =
                        resources.getColor(R.color.red_f4)
                } else {
                    holder.getView<RoundedImageView>(R.id.rivCoverPic).borderColor =
                        resources.getColor(R.color.gray_f2)
                }
                holder.getView<RoundedImageView>(R.id.rivCoverPic).setOnClickListener {
                    if (beijinType != holder.adapterPosition) {
                        bShowLoading()
                        // Clearing the photo makes later text and colour changes redraw through
                        // getBitmap3 on the template instead of getBitmap2 on the photo.
                        myBitmapBG = null
                        beijinType = holder.adapterPosition
                        getPresenter().getBitmap1(handler, beijinType)
                        picListAdap.notifyDataSetChanged()
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rl_tupian).adapter = picListAdap
    }

    override fun httpFile(msg: String) {
        SmartToast.fail(msg)
    }

    /**
     * Runs once the presenter has loaded templates. It broadcasts "res" on "zachary" and defaults
     * the quote to the first presenter text if there is one. It builds the text entries before
     * requesting the first render with the QR code, and then loads both adapters.
     */
    @Throws(JSONException::class)
    override fun httpMoban() {
        val msg = "res"
        val intent = Intent("zachary")
        intent.putExtra("refreshInfo", msg)
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
        if (getPresenter().myText != null && getPresenter().myText.size > 0) {
            textMsg = getPresenter().myText.get(0)
        }
        val today: String = DateUtils.getToday("yyyy.MM.dd").toString()
        // For a value in the form yyyy.MM.dd, year drops the last three characters and keeps
        // "yyyy.MM". day keeps only the last two characters, "dd".
        year = today.substring(0, today.length - 3)
        day = today.removeRange(0, today.length - 2).toString()
        week = DateUtils.StringData().toString()
        getTextList(textType)
        getPresenter().getBitmap(myDataJson.getString("qrcode"), handler)
        textListAdap.setNewData(getPresenter().myText.toMutableList())
        picListAdap.setNewData(getPresenter().myImage.toMutableList())
    }

    var times: MutableList<String> = java.util.ArrayList()
    var colors: MutableList<Int> = java.util.ArrayList()
    var myBitmapBG: Bitmap? = null
    /**
     * Rebuilds the presenter's textList from scratch on each call. It adds seven fixed entries
     * (day, year, week, two labels, the count and the time), then zero, one or two quote entries.
     * All of them use colors[possion].
     */
    fun getTextList(possion: Int) {
        getPresenter().textList.clear()
        getPresenter().textList.add(BitmapTextList(day, 20, colors[possion], 0, 15, 32, 0))
        getPresenter().textList.add(BitmapTextList(year, 10, colors[possion], 0, 15, 45, 0))
        getPresenter().textList.add(BitmapTextList(week, 10, colors[possion], 0, 15, 60, 0))

        getPresenter().textList.add(BitmapTextList("累计打卡", 13, colors[possion], 15, 0, 85, 0))
        getPresenter().textList.add(BitmapTextList(dakaNum, 29, colors[possion], 15, 0, 115, 0))

        getPresenter().textList.add(BitmapTextList("今日打卡", 13, colors[possion], 15, 0, 145, 0))
        getPresenter().textList.add(BitmapTextList(dakTime, 29, colors[possion], 15, 0, 175, 0))
        if (textMsg.length > 0) {
            // Quotes longer than 10 characters are split into the first 9 and the rest. A
            // 12-character quote gives lines of 9 and 3. A quote of exactly 10 stays on one line.
            if (textMsg.length > 10) {
                val top = textMsg.take(9)
                val bom = textMsg.drop(9)
                getPresenter().textList.add(BitmapTextList(top, 13, colors[possion], 15, 0, 0, 40))
                getPresenter().textList.add(BitmapTextList(bom, 13, colors[possion], 15, 0, 0, 22))
            } else {
                getPresenter().textList.add(BitmapTextList(textMsg, 13, colors[possion], 15, 0, 0, 22))
            }
        }
    }

    var dakaBit: Bitmap? = null
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity. Only
     * what 0 is handled: it hides loading and stores the bitmap in dakaBit, which the save button
     * needs, before showing it.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    bHideLoading()
                    var achie = msg.obj as Bitmap
                    if (achie != null) {
                        dakaBit = achie
                        findViewById<ImageView>(R.id.tv_dakaResult).setImageBitmap(dakaBit)
                    }
                }
            }
        }
    }

    lateinit var broadcastManager: LocalBroadcastManager
    /**
     * Listens for action "zachary" so mRefreshReceiver can close the screen. onDestroy unregisters
     * through broadcastManager, a lateinit set only here.
     */
    fun guangbo() {
        broadcastManager = LocalBroadcastManager.getInstance(activity)
        val intentFilter = IntentFilter()
        intentFilter.addAction("zachary")
        broadcastManager.registerReceiver(mRefreshReceiver, intentFilter)
    }

    override fun onDestroy() {
        // Dropping queued messages stops a render that finishes late from reaching views after
        // destruction.
        handler.removeCallbacksAndMessages(null)
        broadcastManager.unregisterReceiver(mRefreshReceiver)
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            //相册
            MyConstant.RESULT_ALBUM_IMAGE -> {
                if (data == null) {
                    return
                }
                val select = data.getStringArrayListExtra("select_result")
                teamPicPath =
                    FileManager.startUCrop(activity, select[0], UCrop.REQUEST_CROP, 1f, 1f, true)
            }
            //照相
            MyConstant.RESULT_CAMERA_IMAGE ->
                //裁剪
                if (resultCode == RESULT_OK) {
                    teamPicPath = FileManager.startUCrop(
                        activity,
                        FileManager.getFilePath(FileManager.getTemporaryFile(), teamPicImgName),
                        UCrop.REQUEST_CROP,
                        1f,
                        1f,
                        true
                    )
                }
            //裁剪结果
            else -> if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                val resultUri = UCrop.getOutput(data!!)
                myBitmapBG = MediaStore.Images.Media.getBitmap(activity.contentResolver, resultUri)
                if (myBitmapBG != null) {
                    getPresenter().getBitmap2(handler, myBitmapBG!!)
                } else {
                    SmartToast.show("图片裁剪失败！")
                }
            }
        }
    }

    /**
     * Sends a multipart form POST with the file under key "file". The signing fields come from
     * AESUtils, the token from shared preferences, and sign_id from the launch JSON. Both
     * callbacks hide loading. Success only shows a toast and leaves the screen open.
     */
    fun uploadIcon(file: File) {
        bShowLoading("正在上传...")
        val params = java.util.HashMap<String, String>()
        params["sign"] = AESUtils.md5()
        params["timeStamp"] = AESUtils.getTime().toString()
        params["nonceStr"] = AESUtils.pow
        params["platform"] = "2"
        params["version"] = activity?.let { AESUtils.getAppVersionName(it) }.toString()
        params["token"] = SharedUtil.get().getString("token", "")
        params["sign_id"] = myDataJson.getString("sign_id")
        val files = java.util.HashMap<String, File?>()
        files["file"] = file
        val requestManager = RequestManager.getInstance()
        requestManager.requestPostByAsynWithForm1(RequestManager.url.toString() + "api/sign/v1/upload_image", params, files, object : RequestClientBack() {
            override fun onFail(e: String?) {
                SmartToast.fail(e)
                bHideLoading()
            }

            override fun onResponse(response: JSONObject?) {
                bHideLoading()
                SmartToast.success("保存成功")
            }
        })
    }

    /**
     * Read from the bundle in init and only passed on to PutActivityAct.
     */
    var dakaPath: String = ""


}
