/*
 * Posts a growth record for a baby: text, a time, an optional city, and either photos or one
 * uploaded video. Photos live in teamsPic, where the entry "def" renders as the add tile. On
 * submit, the main-thread handler runs an upload chain: message 1 compresses the photo at
 * teamPicToHttpPos, then uploadIcon posts it, and each response either requests the next photo or,
 * once teamsHttpPic is as long as teamsPic, sends message 0 to join the URLs and call
 * presenter.babyPut. Videos go through vedioCom on a worker thread, which checks and compresses
 * the file and then hands off to handler messages 3 and 5. Upload and posting go through
 * vedioType, httpVedioPath and the shared lists.
 */
package com.sybelix.kldao.mvp.baby.putbaby

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import cn.jzvd.JZVideoPlayerStandard

import com.amap.api.location.AMapLocation
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.makeramen.roundedimageview.RoundedImageView
import com.permissionx.guolindev.PermissionX
import com.sybelix.kldao.R
import com.sybelix.kldao.dialog.SelectPhotoPopup
import com.sybelix.kldao.dialog.SelectPopup
import com.sybelix.kldao.dialog.SelectVedioPopup
import com.sybelix.kldao.mvp.baby.selecttime.SelectTimeAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.network.OnAsyncUpLoadListener
import com.sybelix.kldao.network.RequestClientBack
import com.sybelix.kldao.network.RequestManager
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.LocationUtil
import com.sybelix.kldao.utils.tools.MediaFile
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.view.RecyManager
import com.vincent.videocompressor.VideoCompress

import id.zelory.compressor.Compressor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URISyntaxException

import kotlinx.android.synthetic.main.act_put_baby.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Acts as its own PutBabyView, so the presenter reports the result of babyPut through httpOk or
 * httpNO.
 */
class PutBabyAct : BaseMvpActivity<PutBabyView, PutBabyPresenter>(), PutBabyView {


    override fun initPresenter(): PutBabyPresenter {
        return PutBabyPresenter(this)
    }

    override fun initViewId()= R.layout.act_put_baby


    /**
     * initView must run first because it loads baby_id, and initAdapter assigns picsSting, which
     * the handler and the result callbacks use later.
     */
    override fun init(savedInstanceState: Bundle?) {
        initView()
        onClick()
        initAdapter()
    }
    /**
     * Set in initAdapter; any use before init throws because the property is lateinit.
     */
    lateinit var picsSting:  BaseQuickAdapter<String ,BaseViewHolder>
        /**
         * Taken from the "bundle" extra, defaulting to 0, and sent with every post.
         */
        var baby_id =0

    /**
     * Last text seen by onTextChanged. afterTextChanged reads it to enforce the length limit.
     */
    private var wordNum: CharSequence? = null
    /**
     * Character limit shown in the counter, such as "12/150".
     */
    private val num = 150

    /**
     * Follows the location switch, but only after the permission is granted.
     */
    var isDW = false
    /**
     * City sent with the post. Submitting clears it whenever the switch is off.
     */
    var myCity = ""
    /**
     * Local photo paths in display order, plus the "def" placeholder while there is room for more.
     */
    var teamsPic = mutableListOf<String>()


    /**
     * Index into teamsPic of the photo being compressed and uploaded. It is reset to 0 before each
     * chain and advanced after each successful response.
     */
    var teamPicToHttpPos = 0
    /**
     * Camera output name ("/" + millis + ".jpg"), kept so the camera result can locate the file in
     * the temporary directory.
     */
    var teamPicImgName = ""

    // 0 图片，1 视频

    var vedioType =0

    /**
     * Holds the bare camera file name first, then the full source path of the chosen video.
     */
    var vedioPath = ""

    /**
     * Destination of the compressed video. Message 3 uploads it, and a too-long video clears it.
     */
    var vedioSelect = ""

    /**
     * URL of the uploaded video. While empty, submit treats the post as having no video.
     */
    var httpVedioPath =""

    /**
     * Uploaded photo URLs. Uploads run one at a time, so their order matches teamsPic.
     */
    var teamsHttpPic = mutableListOf<String>()


    /**
     * Last-modified time of the chosen video, shown and passed to the time picker.
     */
    var videoTime = ""

    /**
     * One time per real photo, index-aligned with teamsPic. The first entry is shown in tv_time.
     */
    var picTimes = mutableListOf<String>()

    /**
     * Builds a 3-column grid whose tiles are either the add tile or a removable photo.
     */
    fun initAdapter() {
        RecyManager.setGridBase(getActivity(), rl_team_pics, 3)
        picsSting  = object :  BaseQuickAdapter<String ,BaseViewHolder>(R.layout.item_pic_team,ArrayList()){
            override fun convert(
                helper: BaseViewHolder,
                item: String
            ) {
                // The add tile only shows while the list has fewer than 10 entries. In the popup,
                // choice 0 means photo and any other choice means video.
                if ("def" == item && teamsPic.size<10) {
                    Glide.with(getActivity()).load(R.mipmap.cjtd_pic_add).error(R.mipmap.head).into(helper.getView<ImageView>(R.id.rivCoverPic))
                    helper.getView<ImageView>(R.id.iv_removPic).visibility = View.GONE
                    helper.getView<RoundedImageView>(R.id.rivCoverPic).setOnClickListener {
                        SelectPopup(
                            getActivity(),
                            object : SelectPopup.ISelectSex {
                                override fun onSelectSex(sex: Int) {
                                    if (sex == 0) {
                                        vedioType = 0
                                        mJCdakaPut.visibility = View.GONE
                                        teamPicImgName = "/" + System.currentTimeMillis() + ".jpg"
                                        // The remaining count includes the placeholder in size, so
                                        // [a, b, def] allows 10 - 3 = 7 more.
                                        SelectPhotoPopup(getActivity()).show(
                                            teamPicImgName,
                                            false,
                                            10 - teamsPic.size
                                        )
                                    } else {
                                        vedioPath = "/" + System.currentTimeMillis() + ".mp4"
                                        SelectVedioPopup(getActivity()).show(vedioPath)
                                    }
                                }
                            }).show()
                    }
                } else if (helper.adapterPosition < 10) {
                    // Real photo entries show a thumbnail and a remove button.
                    Glide.with(getActivity()).load(item).error(R.mipmap.head)
                        .into(helper.getView<ImageView>(R.id.rivCoverPic))
                    helper.getView<ImageView>(R.id.iv_removPic).visibility = View.VISIBLE
                    helper.getView<ImageView>(R.id.iv_removPic).setOnClickListener {
                        // Position is read at click time, not bind time, so earlier removals don't
                        // shift the target. The same index is removed from picTimes to keep both
                        // lists aligned.
                        val pos = helper.adapterPosition
                        teamsPic.removeAt(pos)
                        picTimes.removeAt(pos)
                        if(picTimes.size>0){
                            tv_time.text = picTimes.get(0)
                        }else{
                            tv_time.text = ""
                        }
                        // Removing and re-adding moves "def" to the end, so the add tile stays
                        // last.
                        if (teamsPic.size < 9) {
                            teamsPic.remove("def")
                            teamsPic.add("def")
                        }
                        picsSting.setNewData(teamsPic)
                        picsSting.notifyDataSetChanged()
                    }
                }
            }

        }
        rl_team_pics.adapter = picsSting
        // An empty dakaPath leaves just the add tile. Otherwise vedioType decides whether dakaPath
        // is a photo path or a video URL.
        if ("".equals(dakaPath)) {
            teamsPic.add("def")
            picsSting.setNewData(teamsPic)
        } else {
            if (vedioType == 0) {
                teamsPic.add(dakaPath)
            } else {
                httpVedioPath =dakaPath
                mJCdakaPut.visibility = View.VISIBLE
                // The query string asks the server for a frame snapshot, which is used as the
                // player thumbnail.
                Glide.with(getActivity()).load(httpVedioPath+"?x-oss-process=video/snapshot,t_10000,m_fast,ar_auto").into(mJCdakaPut.thumbImageView)
                mJCdakaPut.setUp(
                    httpVedioPath,
                    0,
                    ""
                )
            }
            if (teamsPic.size < 9) {
                teamsPic.add("def")
            }
            picsSting.setNewData(teamsPic)
        }
    }

    @SuppressLint("SetTextI18n")
    fun onClick() {
        ivBack.setOnClickListener {
            finish()
        }
        tv_quxiao.setOnClickListener {
            finish()
        }
        // Submit order: text is required, then at least one photo or video. Photo mode starts the
        // upload chain. Video mode posts right away, since the video was already uploaded when it
        // was chosen.
        tv_shangchuan.setOnClickListener {
            var et_huodongGanxiang = findViewById<EditText>(R.id.et_huodongGanxiang)

            var ggnr = et_huodongGanxiang.text.toString()

            if (ggnr.isEmpty()) {
                SmartToast.show("请输入内容")
            } else if ((httpVedioPath).equals("") && teamsPic.all { it == "def" }) {
                SmartToast.show("请上传图片或视频")
            } else if (vedioType == 0) {
                // Any entry other than "def" is a real photo. "def"
                // is removed before uploading, so teamsHttpPic can later reach the same size as
                // teamsPic.
                if (teamsPic.any { it != "def" }) {
                    teamsPic.remove("def")
                    // Clearing the counter and earlier URLs makes a retry start from the first
                    // photo.
                    teamPicToHttpPos = 0
                    teamsHttpPic.clear()
                    handler.sendEmptyMessage(1)
                }
            } else {
                if (!sc_isdingwei.isChecked) {
                    myCity = ""
                }
                presenter.babyPut(baby_id, ggnr, vedioType, httpVedioPath, myCity,tv_time.text.toString())
            }
        }

        // Passes the candidate times (all photo times, or the single video time) plus the previous
        // choice, so SelectTimeAct can restore it. The answer returns under request code 3333.
        rl_timeSelect.setOnClickListener {
            val bundle = Bundle()
            if(vedioType == 0) {
                bundle.putStringArrayList("data", picTimes as ArrayList<String>)
                bundle.putInt("possion", possion)
                bundle.putString("dyTime", dyTime)
            }else{
                val arrMedia = mutableListOf<String>()
                arrMedia.add(videoTime)
                bundle.putStringArrayList("data",arrMedia as ArrayList<String>)
                bundle.putInt("possion", possion)
                bundle.putString("dyTime", dyTime)
            }
            openActivityResout(SelectTimeAct::class.java,3333,bundle)
        }

        if (teamsPic.size > 1) {
            teamsPic.remove("def")
            teamPicToHttpPos = 0
            handler.sendEmptyMessage(1)
        }


        // Updates the counter and trims overflow. Typing a 151st character at the end gives
        // selection 151, so delete(150, 151) removes it. Setting the text again and moving the
        // cursor to the end resyncs the field. TextWatcher calls onTextChanged before
        // afterTextChanged, so wordNum is set by then.
        et_huodongGanxiang.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                tv_textNum.text = "" + s?.length + "/" + num
                var selectionStart = et_huodongGanxiang.getSelectionStart()
                var selectionEnd = et_huodongGanxiang.getSelectionEnd()
                if (wordNum!!.length > num) {
                    s?.delete(selectionStart - 1, selectionEnd)
                    et_huodongGanxiang.setText(s)
                    et_huodongGanxiang.setSelection(et_huodongGanxiang.text.length)
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                wordNum = s
            }

        })

        // Toggling asks for fine location. If it is granted, a cached AMap fix supplies the city
        // immediately; otherwise LocationUtil fills myCity later, and submitting before that fix
        // arrives sends an empty city.
        sc_isdingwei.setOnCheckedChangeListener { buttonView, isChecked ->
            PermissionX.init(getActivity())
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .onExplainRequestReason { scope, deniedList -> scope.showRequestReasonDialog(deniedList, "定位权限", "确定", "取消")}
                .onForwardToSettings { scope, deniedList -> scope.showForwardToSettingsDialog(deniedList, "请在应用设置定位权限", "确定", "取消")}
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        isDW = isChecked
                        if (isDW == true) {
                            if (MyConstant.amapLocation != null) {
                                myCity = MyConstant.amapLocation!!.city
                            } else {
                                LocationUtil.instance.build(getActivity()).startLocation(object : LocationUtil.ILocationListener{
                                    override fun onLocationChange(location: AMapLocation) {
                                        myCity = location.city
                                    }
                                })
                            }
                        }
                    } else {
                        SmartToast.fail("您拒绝了权限")
                    }
                }
        }

    }

    /**
     * Requires the "bundle" extra, and the !! throws if it is missing.
     */
    fun initView() {
        val bundleExtra = intent.getBundleExtra("bundle")
        baby_id  = bundleExtra!!.getInt("baby_id",0)
        tvTitle.text = "成长记录"
    }

    /**
     * Created on the main thread, so worker-thread and upload callbacks use it to reach the UI.
     * Codes: 0 posts photos, 1 compresses the next photo, 2 video too long, 3 uploads the
     * compressed video, 4 video failure, 5 shows the uploaded video.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                // Joins URLs with "|", so [u1, u2, u3] becomes "u1|u2|u3".
                var babyPicHttpPicList = ""

                for(pos in teamsHttpPic.indices){
                    if(pos == 0){
                        babyPicHttpPicList = teamsHttpPic.get(pos)
                    }else{
                        babyPicHttpPicList +="|"+teamsHttpPic.get(pos)
                    }
                }

                if (!sc_isdingwei.isChecked) {
                    myCity = ""
                }
                presenter.babyPut(
                    baby_id, findViewById<EditText>(R.id.et_huodongGanxiang).text.toString(),
                    vedioType,
                    babyPicHttpPicList, myCity ,tv_time.text.toString())

            } else if (msg.what == 1) {
                // Each response in uploadIcon sends message 1 again with the next index, so only
                // one photo is in flight at a time.
                compress(teamsPic[teamPicToHttpPos])
            } else if (msg.what == 2) {
                bHideLoading()
                SmartToast.show("视频时长超过15秒")
                vedioPath = ""
                vedioSelect = ""
            }else if(msg.what ==3){
                // Name is millis + member_id + ".mp4", which keeps uploads from the same user
                // distinct.
                var fileName =
                    System.currentTimeMillis()
                        .toString() + SharedUtil.get().getString("member_id", "") + ".mp4"
                RequestManager.getInstance().asyncUpLoad(fileName, vedioSelect, object :
                    OnAsyncUpLoadListener {
                    override fun onSuccess(path: String) {
                        bHideLoading()
                        httpVedioPath = path
                        // Uses the handler's own sendEmptyMessage to switch the screen to video
                        // mode.
                        sendEmptyMessage(5)
                    }
                    override fun onFile() {
                        bHideLoading()
                        SmartToast.error("上传失败")
                    }
                })
            }else if(msg.what ==4){
               bHideLoading()
               SmartToast.show("视频压缩失败")
            }else if(msg.what == 5){
                // Switching to video mode empties and hides the photo grid, so submit takes the
                // video branch with httpVedioPath.
                vedioType = 1
                mJCdakaPut.visibility = View.VISIBLE
                teamsPic.clear()
                picsSting.setNewData(teamsPic)
                picsSting.notifyDataSetChanged()
                rl_team_pics.visibility = View.GONE
                Glide.with(getActivity()).load(httpVedioPath+"?x-oss-process=video/snapshot,t_10000,m_fast,ar_auto").into(mJCdakaPut.thumbImageView)
                mJCdakaPut.setUp(
                    httpVedioPath,
                    0,
                    ""
                )
            }
        }
    }

    /**
     * Dispatches on the request code: album photos, camera photo, camera video, album video, or
     * the time picker (3333).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MyConstant.RESULT_ALBUM_IMAGE) {
            if (data == null) {
                return
            }
            val lastResult =
                data.getStringArrayListExtra("select_result")!!

            // The placeholder is dropped first so new photos land before it, then re-added at the
            // end while there is room.
            picsSting!!.remove("def")
            for (person in lastResult.indices) {
                teamsPic.add(lastResult.get(person))
                val time =
                    FileManager.getFileLastModifiedTime(
                        File(
                            lastResult.get(
                                person
                            )
                        )
                    )
                // Times are appended in the same order as the photos, keeping the lists aligned.
                picTimes.add(time)
                if (picTimes.size > 0) {
                    tv_time.text = picTimes[0]
                }
            }
            // For example, picking [a, b, c] gives size 3, which is below 9, so "def" is appended.
            if (teamsPic!!.size < 9) {
                teamsPic!!.add("def")
            }
            picsSting.setDiffNewData(teamsPic)
            picsSting.notifyDataSetChanged()
        } else if (requestCode == MyConstant.RESULT_CAMERA_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Rebuilds the camera file's full path from the temporary directory and the name
                // saved before capture.
                val fileOrUrl =
                    FileManager.getFilePath(FileManager.getTemporaryFile(), teamPicImgName)
                teamsPic.remove("def")
                teamsPic.add(fileOrUrl)
                val time =
                    FileManager.getFileLastModifiedTime(
                        File(
                            fileOrUrl
                        )
                    )
                picTimes.add(time)
                if(picTimes.size>0){
                    tv_time.text = picTimes[0]
                }
                if (teamsPic!!.size < 9) {
                    teamsPic!!.add("def")
                }
                picsSting.setDiffNewData(teamsPic)
                picsSting.notifyDataSetChanged()
            }
        } else if (requestCode == MyConstant.RESULT_CAMERA_vedio && resultCode == Activity.RESULT_OK) {
            val fileOrUrl =  FileManager.getFilePath(FileManager.getTemporaryFile(),vedioPath)
            vedioPath =fileOrUrl
            // An empty path means there is nothing to compress.
            if(vedioPath.length ==0){
                return
            }
            // Compressed output goes to the app directory under a millis-based name.
            vedioSelect = FileManager.myPath() + "/" + System.currentTimeMillis() + ".mp4"
            vedioCom(vedioPath, vedioSelect)
            videoTime =
                FileManager.getFileLastModifiedTime(File(vedioPath))
            tv_time.text = videoTime
        } else if (requestCode == MyConstant.RESULT_ALBUM_vedio) {
            if (data == null) {
                return
            }
            val mUri = data.data

            // Reads the file path column for the picked URI. If there is no cursor or no path,
            // nothing happens.
            val projection =
                arrayOf(MediaStore.Images.Media.DATA)
            val resolver =  getActivity().contentResolver
            var cursor = resolver.query(
                mUri!!,
                projection,
                null,
                null,
                null
            )

            if (cursor == null) return
            val mCurrentPath = FileManager.getFilePath(cursor, projection[0]) ?: return
            vedioPath = mCurrentPath
            if(vedioPath.length ==0){
                return
            }

            vedioSelect = FileManager.myPath() + "/" + System.currentTimeMillis() + ".mp4"
            vedioCom(vedioPath, vedioSelect)
            videoTime =
                FileManager.getFileLastModifiedTime(File(vedioPath))
            tv_time.text = videoTime
        }else if(requestCode == 3333&&data!=null){
            possion = data.getIntExtra("possion",0);
            dyTime = data.getStringExtra("dyTime")!!
            tv_time.text = data.getStringExtra("time");
        }

    }

    /**
     * Shows a loading state, then checks and compresses on a new thread. The duration and
     * file-type checks both run before returning, so a long non-video file can send both message 2
     * and message 4. Compression callbacks report only through the handler.
     */
    fun vedioCom( filePath:String,dirPath:String) {
        bShowLoading("正在压缩上传视频...")
        object : Thread() {
            override fun run() {
                super.run()
                try {
                    var ok =true
                    val dura = presenter.getPlayTime(filePath) / 1000
                    // The duration is divided by 1000 and must not exceed 15. For example, 16000
                    // gives 16 and is rejected.
                    if(dura>15){
                        handler.sendEmptyMessage(2)
                        ok = false
                    }

                    if (!MediaFile.isVideoFileType(filePath)) {
                        handler.sendEmptyMessage(4)
                        ok = false
                    }
                    if(!ok){
                        return
                    }
                    VideoCompress.compressVideoMedium(filePath, dirPath, object : VideoCompress.CompressListener{
                        override fun onStart() {

                        }
                        override fun onSuccess() {
                            handler.sendEmptyMessage(3)
                        }
                        override fun onFail() {
                            handler.sendEmptyMessage(4)
                        }
                        override fun onProgress(percent: Float) {

                        }

                    })
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                }
            }
        }.start()
    }

    /**
     * Compresses on the io scheduler and delivers on the main thread. If compression fails, the
     * original file is uploaded, so the chain still continues.
     */
    fun compress(imagePath: String) {
        val imageFile = File(imagePath)
        Compressor(getActivity()).compressToFileAsFlowable(imageFile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<File> {
                override fun accept(file: File?) {
                    uploadIcon(file!!)
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable?) {
                    uploadIcon(imageFile)
                }
            })
    }


    /**
     * Sends the file as a form with signing and session fields. In photo mode each response's
     * "data" URL is collected, and the chain either advances or finishes.
     */
    fun uploadIcon(file: File) {
        bShowLoading("正在上传...")
        val paramField: MutableMap<String, Any?> =
            HashMap()
        paramField["sign"] = AESUtils.md5()
        paramField["timeStamp"] = AESUtils.getTime().toString()
        paramField["nonceStr"] = AESUtils.getPow()
        paramField["platform"] = "2"
        paramField["version"] = AESUtils.getAppVersionName(getActivity()).toString()
        paramField["token"] = SharedUtil.get().getString("token", "")
        val object2Field: MutableMap<String, Any> =
            HashMap()
        object2Field["file"] = file
        RequestManager.getInstance().requestPostByAsynWithForm1(
            RequestManager.url.toString() + "api/com/v1/upload",
            paramField,
            object2Field,
            object : RequestClientBack() {
                override fun onResponse(response: JSONObject?) {
                    bHideLoading()
                    if (vedioType == 0) {
                        val httpPic = response!!.getString("data")
                        teamsHttpPic.add(httpPic)
                        // With [a, b, c] after "def" is removed, the third response makes 3 == 3,
                        // which sends message 0.
                        if (teamsHttpPic.size == teamsPic.size) {
                            handler.sendEmptyMessage(0)
                            bHideLoading()
                        } else {
                            teamPicToHttpPos++
                            handler.sendEmptyMessage(1)
                        }
                    }
                }

                // Leaves teamsHttpPic as it is. The next submit clears it and restarts from index
                // 0.
                override fun onFail(error: String?) {
                    SmartToast.fail(error)
                    bHideLoading()
                    restoreAddPic()
                }
            })
    }

    /**
     * Called by the presenter when posting fails. The add tile comes back so the user can edit and
     * resubmit.
     */
    override fun httpNO(msg: String) {
        SmartToast.error(msg)
        restoreAddPic()
    }

    // Puts the add tile back after an upload or submit that didn't go through.
    private fun restoreAddPic() {
        // Submit removed "def", so it is re-added only when missing and fewer than 9 entries
        // remain.
        if (teamsPic.size < 9 && !teamsPic.contains("def")) {
            teamsPic.add("def")
            picsSting.notifyDataSetChanged()
        }
    }

    /**
     * Posts the "refreshPic" string on the default EventBus so subscribers can reload, then
     * closes.
     */
    override fun httpOk() {
        SmartToast.success("发布成功")
        EventBus.getDefault().post("refreshPic")
        finish()
    }
    /**
     * Previous choice from SelectTimeAct, sent back to it on the next open.
     */
    var possion: Int = 0

    var  dyTime:String = ""


    /**
     * Pauses the player whenever the activity pauses.
     */
    override fun onPause() {
        super.onPause()
        JZVideoPlayerStandard.goOnPlayOnPause()
    }

    /**
     * Releases the player when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        JZVideoPlayerStandard.releaseAllVideos()
    }

    /**
     * Initial media read by initAdapter. Its initializer runs at construction, before init.
     */
    var dakaPath=""
}
