/*
 * Runs a check-in screen where the user attaches a photo or a video, uploads it, picks a time from
 * a list and submits. The choice popups start the camera or gallery, and onActivityResult receives
 * the result. Photos go through compress and then uploadIcon. Videos go through vedioCom, which
 * works on a worker thread and reports back through the holder Handler; the Handler uploads the
 * video and shows the player. vedioType decides whether httpImgPath or httpVedioPath is submitted
 * through the presenter, and dakaOk opens the result screen. A local broadcast can close the
 * screen.
 */
package com.sybelix.kldao.mvp.activity.clock

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.jzvd.JZVideoPlayerStandard

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.dialog.SelectPhotoPopup1
import com.sybelix.kldao.dialog.SelectPopup
import com.sybelix.kldao.dialog.SelectVedioPopup
import com.sybelix.kldao.mvp.activity.clockresult.ClockResultAct
import com.sybelix.kldao.mvp.activity.feedback.FeedbackAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.network.OnAsyncUpLoadListener
import com.sybelix.kldao.network.RequestClientBack
import com.sybelix.kldao.network.RequestManager
import com.sybelix.kldao.utils.app.AppSetting
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.MediaFile
import com.sybelix.kldao.utils.tools.SharedUtil
import com.vincent.videocompressor.VideoCompress

import id.zelory.compressor.Compressor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URISyntaxException
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

/**
 * Gets its presenter from initPresenter and its layout from initViewId, and is the ClockView that
 * the presenter calls back through httpFile and dakaOk.
 */
class ClockAct : BaseMvpActivity<ClockView,ClockPresenter>(),ClockView {

    lateinit var broadcastManager: LocalBroadcastManager
    /**
     * A new picker is built on each tap of tv_DKtime, so this lateinit field is never read before
     * the first tap.
     */
    lateinit var pvOptions: OptionsPickerView<Any>
    override fun initPresenter(): ClockPresenter {
        return ClockPresenter(this)
    }

    var activity_id=0
    /**
     * Set when the user chooses in the popup, and read later by the submit click, dakaOk and
     * uploadIcon, so a later choice changes what is submitted.
     */
    var vedioType=0//0表示图片 1表示视频
    var page=1
    var dakTime="" //打卡时间

    override fun init(savedInstanceState: Bundle?) {
        // The starting Intent must carry a "bundle" extra, or the !! throws; a bundle without
        // activity_id gives 0.
        activity_id=intent.getBundleExtra("bundle")!!.getInt("activity_id",0)

        // initView fills times before the picker can use it, and guangbo sets broadcastManager,
        // which onDestroy needs for unregistering.
        initView()
        initAdapter()
        guangbo()
        onClink()
    }

    /**
     * Holds the "/<millis>.jpg" name handed to the camera popup; the camera result rebuilds the
     * full path from this same name, so it must not change in between.
     */
    var temporaryImgName = "" //相机照片名称
    fun initView(){
        var tvTitle=findViewById<TextView>(R.id.tvTitle)
        tvTitle.setText("打卡")
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })
        var tv_zhuyi=findViewById<TextView>(R.id.tv_zhuyi)
        tv_zhuyi.setText(Html.fromHtml(AppSetting.sign_desc))
        // The picker indexes straight into this list, so its order is the order the user sees.
        times=presenter.addList(times)
    }

    var times: MutableList<String> = ArrayList<String>()
    fun  onClink(){
        findViewById<RelativeLayout>(R.id.rl_view1).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                SelectPopup(activity, object : SelectPopup.ISelectSex {
                    override fun onSelectSex(sex: Int) {
                        // 0 from the popup means photo; any other value means video, and the old
                        // player and image are hidden before the new pick.
                        if(sex==0){
                            vedioType=0
                            temporaryImgName = "/" + System.currentTimeMillis() + ".jpg"
                            SelectPhotoPopup1(activity).show(temporaryImgName)
                        }else{
                            vedioType=1 //视频
                            findViewById<JZVideoPlayerStandard>(R.id.mJCdaka).visibility=View.GONE
                            findViewById<ImageView>(R.id.iv_httpImag).visibility=View.GONE
                            // For now this holds only a file name; the camera-video result
                            // replaces it with the full path inside the temporary folder.
                            vedioPath = "/" + System.currentTimeMillis() + ".mp4"
                            SelectVedioPopup(activity).show(vedioPath)
                        }
                    }
                }).show()
            }
        })
        findViewById<TextView>(R.id.tv_DKtime).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                pvOptions = OptionsPickerBuilder(this@ClockAct,
                    OnOptionsSelectListener { options1, options2, options3, v ->
                        //返回的分别是三个级别的选中位置

                        var time=times[options1]
                        var tv_DKtime=findViewById<TextView>(R.id.tv_DKtime)
                        tv_DKtime.setText(time)
                    }
                ).setSubmitText("确定")//确定按钮文字
                    .setCancelText("取消")//取消按钮文字
                    .setTitleText("打卡时间选择")//标题

                    .setSubCalSize(16)//确定和取消文字大小
                    .setTitleSize(16)//标题文字大小
                    .setContentTextSize(18)//滚轮文字大小
                    .build<Any>()
                pvOptions.setPicker(times, null, null)
                pvOptions.show()

            }
        })
        findViewById<TextView>(R.id.tv_wenti).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var bundle=Bundle()
                bundle.putString("msg","打卡")
                openActivity(FeedbackAct::class.java,bundle)
            }
        })
        findViewById<TextView>(R.id.tv_shangchuan).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The URL is empty until an upload finishes, because compress and vedioCom clear
                // it first; this guard therefore also blocks submitting while work is still
                // running.
                var acontext=if(vedioType==0){
                    httpImgPath
                }else{ //视频
                    httpVedioPath
                }

                if(acontext.length==0){
                    SmartToast.show("请选择打卡内容")
                    return
                }

                var tv_DKtime=findViewById<TextView>(R.id.tv_DKtime)
                // Keeps the text in front of "分钟" as the time, for example "30分钟" gives "30".
                var time=tv_DKtime.text.subSequence(0,tv_DKtime.text.indexOf("分钟")).toString()
                // vedioType 内容类型
                presenter.shangchuan(vedioType,  acontext, time,activity_id)
            }
        })
    }

    override fun httpFile(msg: String) {
       SmartToast.fail(msg)
    }

    override fun dakaOk(data: String) {
        SmartToast.success("打卡成功")
        // Uses the device's current time in the PATTERN_HM format, not the time the server
        // recorded.
        dakTime= DateUtils.getToday(DateUtils.PATTERN_HM)
        var bundle=Bundle()
        bundle.putString("data",data)
        bundle.putInt("activity_id",activity_id)
        bundle.putString("dakTime",dakTime)
        bundle.putInt("vedioType",vedioType)
        // For a photo the result screen gets the local file path imagePathSlin; for a video it
        // gets the uploaded URL.
        if(vedioType==0){
            bundle.putString("dakaPath",imagePathSlin)
        }else{
            bundle.putString("dakaPath",httpVedioPath)
        }

        openActivity(ClockResultAct::class.java,bundle)
    }


    var imagePathSlin="" //选择照片的路径
    var vedioPath=""
    var vedioSelect = ""
    /**
     * Handles four request codes. The two album branches turn the content URI into a file path by
     * querying the MediaStore DATA column. The two camera branches rebuild the path from
     * FileManager.getTemporaryFile() and the name saved before launch. A null Intent, cursor or
     * path ends the call quietly.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MyConstant.RESULT_ALBUM_IMAGE) {  //相册选择成功
            if (null == data) return
            val originalUri = data.data        //获得图片的uri
            val  proj = arrayOf(MediaStore.Images.Media.DATA)
            //查询该uri对应的文件路径
            val  cursor = activity.contentResolver.query(originalUri!!, proj, null, null, null) ?: return
            //最后根据索引值获取图片路径
            imagePathSlin = FileManager.getFilePath(cursor, proj[0]) ?: return
            compress(imagePathSlin)
        } else if (requestCode == MyConstant.RESULT_CAMERA_IMAGE) {//相机选择成功
            // A cancelled capture ends here, so no stale temporary file is compressed.
            if (Activity.RESULT_OK != resultCode) { //状态码
                return
            }
            imagePathSlin = FileManager.getFilePath(FileManager.getTemporaryFile(), temporaryImgName)
            compress(imagePathSlin)
        }else if (requestCode == MyConstant.RESULT_CAMERA_vedio && Activity.RESULT_OK == resultCode) {//视频
            if (null == data) return
            vedioPath = FileManager.getFilePath(FileManager.getTemporaryFile(), vedioPath)
            if(vedioPath.length!=0){
                // The compressed copy gets a new millisecond name in FileManager.myPath(); message
                // 1 of holder later uploads from vedioSelect.
                vedioSelect = FileManager.myPath() + "/" + System.currentTimeMillis() + ".mp4"
                vedioCom(vedioPath, vedioSelect)
            }

        }else if (requestCode == MyConstant.RESULT_ALBUM_vedio) {  //相册选择成功
            if (null == data) return
            val originalUri = data.data        //获得视频的uri
            // Images.Media.DATA is the shared MediaColumns data column, so it resolves the path of
            // a video URI as well.
            val  proj = arrayOf(MediaStore.Images.Media.DATA)
            //查询该uri对应的文件路径
            val  cursor = activity.contentResolver.query(originalUri!!, proj, null, null, null)
            if (cursor != null) {
                vedioPath = FileManager.getFilePath(cursor, proj[0]) ?: return
                if(vedioPath.length!=0){
                    vedioSelect = FileManager.myPath() + "/" + System.currentTimeMillis() + ".mp4"
                    vedioCom(vedioPath, vedioSelect)
                }
            }
        }
    }




    /**
     * Clears httpImgPath first, so submit is refused until the new upload answers. Compression
     * runs on the io scheduler and the result comes back on the main thread. If compression fails,
     * the original uncompressed file is uploaded.
     */
    fun compress(imagePath:String){
        var imageFile=File(imagePath)
        httpImgPath=""
        Compressor(activity)
            .compressToFileAsFlowable(imageFile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { file -> uploadIcon(file) }, Consumer { throwable -> uploadIcon(imageFile) })
    }


    /**
     * Shows the loading dialog and clears httpVedioPath, then checks the file on a plain thread
     * and reports only through holder: 0 means too long, 1 means compressed, 2 means not a video
     * or compression failed.
     */
    fun vedioCom(filePath: String, dirPath: String) {
        bShowLoading("正在压缩上传视频...")
        httpVedioPath=""
        object : Thread() {
            override fun run() {
                super.run()
                try {
                    var bannext = true
                    // getPlayTime's value is divided by 1000 and compared with 15, so a value of
                    // 16000 gives 16 and the file is rejected.
                    var playTime = presenter.getPlayTime(filePath) / 1000

                    // Both checks run before the bannext return, so a long file that is not a
                    // video posts both 0 and 2.
                    if (playTime > 15) {
                        //视频时长大于15秒
                        holder.sendEmptyMessage(0)
                        bannext = false
                    }
                    if (!MediaFile.isVideoFileType(filePath)) { //不是视频
                        holder.sendEmptyMessage(2)
                        bannext = false
                    }
                    if (!bannext) return;
                    if (MediaFile.isVideoFileType(filePath)) {
                        // The compressor calls back from its own context, so results go to holder
                        // and do not touch views here.
                        VideoCompress.compressVideoMedium(filePath, dirPath, object : VideoCompress.CompressListener {
                            override fun onStart() {}

                            override fun onSuccess() {
                                holder.sendEmptyMessage(1)
                            }

                            override fun onFail() { //视频压缩失败
                                holder.sendEmptyMessage(2)
                            }

                            override fun onProgress(percent: Float) {}
                        })
                    }else{
                        holder.sendEmptyMessage(2)
                    }
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                }
            }
        }.start()
    }


    var httpImgPath=""
    var httpVedioPath=""
    /**
     * Sends a multipart form to RequestManager.url plus "api/com/v1/upload". The strs map carries
     * sign, time, nonce, platform, version and token, and allData carries the file. On success the
     * "data" string of the reply becomes the image URL, which is shown in iv_httpImag, and the
     * ll_daza placeholder is hidden.
     */
    fun uploadIcon(file: File) {
        if(vedioType==0){
            bShowLoading("正在上传...")
        }

        var strs = HashMap<String, String>()
        strs["sign"] = AESUtils.md5() //签名
        strs["timeStamp"] = AESUtils.getTime().toString()  //当前时间
        strs["nonceStr"] = AESUtils.getPow() //随机数
        strs["platform"] = "2" //平台
        // If activity is null, the safe call gives null and toString() sends the text "null".
        strs["version"] = activity?.let { AESUtils.getAppVersionName(it) }.toString() //应用版本号
        // With no stored token an empty string is sent.
        strs["token"] = SharedUtil.get().getString("token", "")

        var allData = HashMap<String, Any>()
        allData["file"] = file //上传的文件
        RequestManager.getInstance().requestPostByAsynWithForm1(RequestManager.url.toString() + "api/com/v1/upload",
            strs, allData, object : RequestClientBack() {
                override fun onFail(result: String?) {
                    SmartToast.fail(result)
                    bHideLoading()
                }

                override fun onResponse(response: JSONObject?) {
                    bHideLoading()
                    //1是视频 0 图片
                    if(vedioType==0){
                        httpImgPath = response!!.getString("data")

                        findViewById<ImageView>(R.id.iv_httpImag).visibility=View.VISIBLE
                        Glide.with(activity).load(httpImgPath).into(findViewById<ImageView>(R.id.iv_httpImag))
                        findViewById<LinearLayout>(R.id.ll_daza).visibility=View.GONE
                    }else{
                    }
                }
            })
    }


    fun initAdapter(){

    }




    /**
     * Listens on the app-local broadcast bus for the action "zachary"; onDestroy must unregister
     * this same receiver instance.
     */
    fun guangbo(){
        //注册刷新广播
        broadcastManager=LocalBroadcastManager.getInstance(activity)
        val intentFilter =  IntentFilter()
        intentFilter.addAction("zachary")
        broadcastManager.registerReceiver(mRefreshReceiver,intentFilter);
    }

    override fun onPause() {
        super.onPause()
        // Pauses any playing video when the screen leaves the foreground.
        JZVideoPlayerStandard.goOnPlayOnPause()
    }
    override fun onDestroy() {
        // Drops messages already queued, so queued upload or display work does not run on a
        // finished screen.
        holder.removeCallbacksAndMessages(null)
        broadcastManager.unregisterReceiver(mRefreshReceiver);
        JZVideoPlayerStandard.releaseAllVideos()
        super.onDestroy()
    }
    private val mRefreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The screen closes only when refreshInfo is exactly "yes"; a missing extra is null
            // and does not match.
            var  refresh=intent!!.getStringExtra("refreshInfo")
            if ("yes".equals(refresh)) {
                finish()
            }
        }
    }

    /**
     * Created when the activity is built, so this no-argument Handler runs on the main thread;
     * every video result ends up here, which keeps view and toast calls on that thread.
     */
    val holder = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    bHideLoading()
                    SmartToast.show("视频时长超过15秒")
                    vedioPath = ""
                    vedioSelect = ""
                }
                1 -> { //视频压缩成功
                    // The name is millis plus the stored member_id plus ".mp4", for example a
                    // stored id "7" gives "<millis>7.mp4", and just "<millis>.mp4" when no id is
                    // stored.
                    val fileName = System.currentTimeMillis().toString() + SharedUtil.get().getString("member_id","") + ".mp4"
                    RequestManager.getInstance().asyncUpLoad(fileName, vedioSelect, object : OnAsyncUpLoadListener {
                        override fun onSuccess(path: String) {
                            bHideLoading()
                            httpVedioPath=path
                            // Showing the player goes through message 3 on this handler and does
                            // not touch views in the upload callback.
                            sendEmptyMessage(3)
                        }

                        override fun onFile() {
                            bHideLoading()
                            SmartToast.error("上传失败")
                        }
                    })
                }
                2 -> { //视频压缩失败
                    bHideLoading()
                    SmartToast.show("视频压缩失败")
                }

                3 -> { //显示上传后的视频
                    findViewById<JZVideoPlayerStandard>(R.id.mJCdaka).visibility=View.VISIBLE
                    // Adds an OSS video snapshot processing query to the URL, so the thumbnail is
                    // a frame made on the server and not a local decode.
                    Glide.with(activity).load(httpVedioPath+"?x-oss-process=video/snapshot,t_10000,m_fast,ar_auto").into(findViewById<JZVideoPlayerStandard>(R.id.mJCdaka).thumbImageView)
                    findViewById<JZVideoPlayerStandard>(R.id.mJCdaka).setUp(httpVedioPath,
                        0, "")
                }

            }
        }
    }

    /**
     * Layout that every findViewById in this screen looks up in.
     */
    override fun initViewId(): Int {
        return R.layout.act_clock
    }

}
