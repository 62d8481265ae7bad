/*
 * Runs the screen for writing a post: text of up to 150 characters plus either photos or one short
 * video, with an optional city. Photos live in teamsPic, where the sentinel "def" stands for the
 * add tile; the grid adapter draws that list. On submit the sentinel is removed, and handler
 * message 1 compresses and uploads one photo at a time. Each upload response advances
 * teamPicToHttpPos until teamsHttpPic is as long as teamsPic; message 0 then joins the URLs and
 * calls the presenter. Videos are chosen in onActivityResult, checked and compressed on a worker
 * thread by vedioCom, and uploaded by message 3; the resulting URL is sent directly on submit. The
 * presenter reports back through httpOk or httpNO.
 */
package com.sybelix.kldao.mvp.activity.putactivity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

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
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.network.OnAsyncUpLoadListener
import com.sybelix.kldao.network.RequestClientBack
import com.sybelix.kldao.network.RequestManager
import com.sybelix.kldao.utils.app.AppSetting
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
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URISyntaxException
import java.util.HashMap

import kotlinx.android.synthetic.main.act_put_atvitiey.*

import org.json.JSONObject

class PutActivityAct : BaseMvpActivity<PutActivityView, PutActivityPresenter>(), PutActivityView {

    /**
     * Read from the intent bundle and passed unchanged as the first argument of every httpPut
     * call.
     */
    var activity_id = 0//场次
    var dakaPath = ""//打卡照片
    /**
     * Selects the submit branch and gates photo-upload responses; onClick forces it to 0 whenever
     * no uploaded video URL exists.
     */
    var vedioType = 0//0是图片  1是视频
    lateinit var picsSting: BaseQuickAdapter<String, BaseViewHolder>
    /**
     * Index into teamsPic of the photo being compressed and uploaded; reset to 0 before each
     * upload run and incremented once per successful response.
     */
    var teamPicToHttpPos = 0
    override fun initPresenter() = PutActivityPresenter(this)
    override fun initViewId() = R.layout.act_put_atvitiey

    override fun init(savedInstanceState: Bundle?) {
        // initView must run before initAdapter, because initAdapter reads the dakaPath and
        // vedioType that initView takes from the intent.
        initView()
        onClick()
        initAdapter()
    }

    fun initAdapter() {
        // Three-column grid for the photo tiles.
        RecyManager.setGridBase(activity, rl_team_pics, 3)
        picsSting = object :
            BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pic_team, arrayListOf()) {
            override fun convert(holder: BaseViewHolder, item: String) {
                // The sentinel tile shows the add image with no remove button, and only while
                // teamsPic holds fewer than 10 entries.
                if ("def".equals(item) && teamsPic.size < 10) {
                    Glide.with(activity).load(R.mipmap.cjtd_pic_add).error(R.mipmap.head)
                        .into(holder.getView(R.id.rivCoverPic))
                    holder.getView<ImageView>(R.id.iv_removPic).visibility = View.GONE
                    holder.getView<RoundedImageView>(R.id.rivCoverPic)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                SelectPopup(activity, object : SelectPopup.ISelectSex {
                                    override fun onSelectSex(sex: Int) {
                                        // The popup reports 0 for photos and any other value for
                                        // video.
                                        if (sex == 0) {
                                            vedioType = 0
                                            // Choosing photos hides the video player.
                                            mJCdakaPut.visibility = View.GONE
                                            // Only a bare timestamped name is kept here; the
                                            // RESULT_CAMERA_IMAGE branch resolves it under the
                                            // temporary directory.
                                            teamPicImgName = ("/${System.currentTimeMillis()}.jpg")
                                            SelectPhotoPopup(activity).show(
                                                teamPicImgName,
                                                false,
                                                10 - teamsPic.size
                                            )
                                        } else {
                                            vedioType = 1
                                            // A bare name, later resolved by
                                            // FileManager.getFilePath in the RESULT_CAMERA_vedio
                                            // branch.
                                            vedioPath = "/${System.currentTimeMillis()}.mp4"
                                            SelectVedioPopup(activity).show(vedioPath)
                                        }
                                    }

                                }).show()
                            }
                        })
                } else {
                    if (holder.adapterPosition < 10) {
                        Glide.with(activity).load(item).error(R.mipmap.head)
                            .into(holder.getView(R.id.rivCoverPic))
                        holder.getView<ImageView>(R.id.iv_removPic).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_removPic)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(p0: View?) {
                                    // The position is read at click time, not bind time, so it
                                    // matches the list after earlier removals.
                                    val pos = holder.adapterPosition
                                    teamsPic.removeAt(pos)
                                    // Removing and then re-adding leaves exactly one sentinel, at
                                    // the end. Example: 9 photos with no sentinel, remove one, 8
                                    // entries remain, the sentinel is appended, giving 9.
                                    if (teamsPic.size < 9) {
                                        teamsPic.remove("def")
                                        teamsPic.add("def")
                                    }
                                    picsSting.setNewData(teamsPic)
                                    picsSting.notifyDataSetChanged()
                                }

                            })
                    }
                }
            }
        }
        rl_team_pics.adapter = picsSting
        // With no media passed in, the list starts with only the add tile.
        if ("".equals(dakaPath)) {
            teamsPic.add("def")
            picsSting.setNewData(teamsPic)
        } else {
            // Media passed in: a photo joins the list, while a video goes to the player and to
            // httpVedioPath so that submit sends it without uploading again.
            if (vedioType == 0) {
                teamsPic.add(dakaPath)
            } else {
                httpVedioPath = dakaPath
                mJCdakaPut.visibility = View.VISIBLE
                Glide.with(activity)
                    .load("${httpVedioPath}?x-oss-process=video/snapshot,t_10000,m_fast,ar_auto")
                    .into(mJCdakaPut.thumbImageView)
                mJCdakaPut.setUp(httpVedioPath, 0, "")
            }
            if (teamsPic.size < 9) {
                teamsPic.add("def")
            }
            picsSting.setNewData(teamsPic)
        }

    }

    fun onClick() {
        ivBack.setOnClickListener {
            finish()
        }
        tv_shangchuan.setOnClickListener {
            val huodong = et_huodongGanxiang.text.toString()
            if (huodong.isEmpty()) SmartToast.show("请输入感想")
            else if (httpVedioPath == "" && teamsPic.size <= 1) SmartToast.show("请上传动态") // "def" alone: no photo
            else {
                // Without an uploaded video URL the post goes out as photos, even if a video was
                // chosen but failed its check or upload.
                if (httpVedioPath == "") vedioType = 0
                if (vedioType == 0) {
                    // Removes the sentinel, clears earlier results and starts the sequential
                    // upload chain; the photo post itself is sent later by handler message 0.
                    if (teamsPic.size > 1) {
                        teamsPic.remove("def")
                        teamPicToHttpPos = 0
                        teamsHttpPic.clear()
                        handler.sendEmptyMessage(1)
                    }
                } else {
                    val url = httpVedioPath
                    // With the location switch off, an empty city is sent.
                    if (!sc_isdingwei.isChecked) {
                        myCity = ""
                    }
                    getPresenter().httpPut(activity_id, huodong, vedioType, url, myCity)
                }
            }
        }


        if (teamsPic.size > 1) {
            teamsPic.remove("def")
            teamPicToHttpPos = 0
            handler.sendEmptyMessage(1)
        }
        et_huodongGanxiang.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Shows a counter such as "42/150".
                tv_textNum.text = StringBuilder()
                    .append(p0?.length.toString()).append("/").append(num).toString()
                var selectionStart = et_huodongGanxiang.selectionStart
                val selectionEnd = et_huodongGanxiang.selectionEnd
                // onTextChanged runs before afterTextChanged, so wordNum holds the current text.
                // Above 150 characters, the span from one before the selection start to the
                // selection end is deleted. Example: typing a 151st character at the end deletes
                // (150, 151). setText then fires the watcher again, with 150 characters, so
                // nothing more is removed.
                if (wordNum!!.length > num) {
                    p0?.delete(selectionStart - 1, selectionEnd)
                    et_huodongGanxiang.setText(p0)
                    et_huodongGanxiang.setSelection(et_huodongGanxiang.text.length)
                }
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                wordNum = p0
            }
        })

        /**
         * 开启或者关闭定位
         */
        sc_isdingwei.setOnCheckedChangeListener { buttonView, isChecked ->
            PermissionX.init(activity)
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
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
                        isDW = isChecked
                        if (isDW) {
                            if (MyConstant.amapLocation != null)
                                myCity = MyConstant.amapLocation!!.city
                            else
                                LocationUtil.instance.build(activity).startLocation(object : LocationUtil.ILocationListener {
                                    override fun onLocationChange(amapLocation: AMapLocation) {
                                        myCity = amapLocation.city
                                    }
                                })
                        }
                    }else{
                        SmartToast.fail("您拒绝了权限")
                    }
                }
        }

    }

    fun initView() {
        // The intent must carry a "bundle" extra; the !! throws if it does not.
        activity_id = intent.getBundleExtra("bundle")!!.getInt("activity_id", 0)
        dakaPath = intent.getBundleExtra("bundle")!!.getString("dakaPath", "")
        vedioType = intent.getBundleExtra("bundle")!!.getInt("vedioType", 0)
        tvTitle.text = "发布动态"
        // The description is HTML taken from AppSetting.
        tv_putSM.text = Html.fromHtml(AppSetting.moment_desc)
    }


    /**
     * Character limit enforced by the text watcher.
     */
    private val num = 150
    /**
     * Updated on every text change so that afterTextChanged can compare its length with num.
     */
    private var wordNum: CharSequence? = null//最近一次输入的文本，用于判断是否超出字数限制
    var myCity = ""
    /**
     * Local paths or remote URLs, in display order, plus at most one "def" sentinel; both the grid
     * and the upload chain index into it.
     */
    var teamsPic = mutableListOf<String>()
    var teamPicImgName = ""
    var vedioPath = ""
    /**
     * Output file of the compression, uploaded by handler message 3.
     */
    var vedioSelect = ""
    /**
     * Remote URL of the uploaded video; an empty string means there is no video.
     */
    var httpVedioPath = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MyConstant.RESULT_ALBUM_IMAGE) {
            if (data == null) return
            // Album photos arrive as a list of paths; the sentinel is taken out, the paths are
            // appended, and the sentinel is re-added while there are fewer than 9 entries.
            val select = data.getStringArrayListExtra("select_result")
            picsSting.remove("def")
            for (s: String in select) {
                teamsPic.add(s)
            }
            if (teamsPic.size < 9) teamsPic.add("def")
            picsSting.setDiffNewData(teamsPic)
            picsSting.notifyDataSetChanged()
        } else if (requestCode == MyConstant.RESULT_CAMERA_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Resolves the name stored before the camera opened into a full path in the
                // temporary directory.
                var path = FileManager.getFilePath(FileManager.getTemporaryFile(), teamPicImgName)
                teamsPic.remove("def")
                teamsPic.add(path)
                if (teamsPic.size < 9) teamsPic.add("def")
                picsSting.setDiffNewData(teamsPic)
                picsSting.notifyDataSetChanged()
            }
        } else if (requestCode == MyConstant.RESULT_CAMERA_vedio && resultCode == Activity.RESULT_OK) {
            // An empty resolved path does nothing; otherwise compression writes to a new
            // timestamped file in the app directory.
            vedioPath = FileManager.getFilePath(FileManager.getTemporaryFile(), vedioPath)
            if (vedioPath.length == 0) {
            } else {
                vedioSelect =
                    FileManager.myPath() + "/" + System.currentTimeMillis() + ".mp4"
                vedioCom(vedioPath, vedioSelect)
            }
        } else if (requestCode == MyConstant.RESULT_ALBUM_vedio) {
            if (data == null) return
            val uri = data.data
            // Asks MediaStore for the DATA column of the picked video to get a file path; a null
            // path stops processing here.
            val mediaData = arrayOf(MediaStore.Video.VideoColumns.DATA)
            val resolver = activity.contentResolver
            val cursor: Cursor? = resolver.query(uri!!, mediaData, null, null, null)
            if (cursor != null) {
                vedioPath = FileManager.getFilePath(cursor, mediaData[0]) ?: return
                if (vedioPath.length == 0) {
                } else {
                    vedioSelect =
                        FileManager.myPath() + "/" + System.currentTimeMillis() + ".mp4"
                    vedioCom(vedioPath, vedioSelect)
                }
            }
        }
    }


    /**
     * Shows a loading dialog, then on a worker thread reads the play time through the presenter,
     * divides it by 1000 and checks it and the file type. Both checks run before returning, so
     * both messages 2 and 4 can be sent. Compression reports through handler messages 3 (success)
     * and 4 (failure), which runs the follow-up work on the main thread.
     */
    fun vedioCom(filePath: String, dirPath: String) {
        bShowLoading("正在压缩上传视频...")
        val thumb = object : Thread() {
            override fun run() {
                super.run()
                try {
                    val duration = getPresenter().getPlayTime(filePath) / 1000
                    var boo = true
                    if (duration > 15) {
                        handler.sendEmptyMessage(2)
                        boo = false
                    }
                    if (!MediaFile.isVideoFileType(filePath)) {
                        handler.sendEmptyMessage(4)
                        boo = false
                    }

                    if (!boo) return

                    VideoCompress.compressVideoMedium(
                        filePath,
                        dirPath,
                        object : VideoCompress.CompressListener {
                            override fun onFail() {
                                handler.sendEmptyMessage(4)
                            }

                            override fun onSuccess() {
                                handler.sendEmptyMessage(3)
                            }

                            override fun onStart() {

                            }

                            override fun onProgress(percent: Float) {

                            }
                        })
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                }
            }
        }
        thumb.start()

    }


    /**
     * Compressor runs on the io scheduler and delivers on the main thread; if compression throws,
     * the original file is uploaded instead, so the chain keeps going.
     */
    fun compress(imagePath: String) {
        val file = File(imagePath)
        Compressor(activity)
            .compressToFileAsFlowable(file)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ file -> uploadIcon(file) }) { throwable -> uploadIcon(file) }
    }


    /**
     * Remote photo URLs in upload order; they are joined by handler message 0.
     */
    var teamsHttpPic = mutableListOf<String>()


    /**
     * Posts the file as form field "file", together with signing fields, platform "2", the app
     * version and the saved token.
     */
    fun uploadIcon(file: File) {
        bShowLoading("正在上传...")
        val textparams = HashMap<String, String>()
        textparams["sign"] = AESUtils.md5()
        textparams["timeStamp"] = AESUtils.time.toString()
        textparams["nonceStr"] = AESUtils.getPow()
        textparams["platform"] = "2"
        textparams["version"] = activity?.let { AESUtils.getAppVersionName(it) }.toString()
        textparams["token"] = SharedUtil.get().getString("token", "")
        val fileparams = HashMap<String, File>()
        fileparams["file"] = file
        RequestManager.getInstance().requestPostByAsynWithForm1(
            RequestManager.url.toString() + "api/com/v1/upload",
            textparams,
            fileparams,
            object : RequestClientBack() {
                // A failure stops the chain and puts the add tile back; the next submit clears
                // teamsHttpPic and starts over.
                override fun onFail(e: String?) {
                    SmartToast.fail(e)
                    bHideLoading()
                    restoreAddPic()
                }

                override fun onResponse(response: JSONObject?) {
                    bHideLoading()
                    if (vedioType == 0) {
                        teamsHttpPic.add(response!!.getString("data"))
                        // teamsPic no longer holds the sentinel here, so equal sizes mean every
                        // photo is done. Example: 3 photos; the first two responses move the index
                        // to 1 and then 2, and the third makes both sizes 3, which triggers the
                        // submit.
                        if (teamsHttpPic.size == teamsPic.size) {
                            handler.sendEmptyMessage(0)
                            bHideLoading()
                        } else {
                            teamPicToHttpPos++
                            handler.sendEmptyMessage(1)
                        }
                    }
                }
            })
    }

    /**
     * Changed only in the permission-granted callback.
     */
    var isDW = false

    /**
     * Called by the presenter when posting fails; the add tile comes back because submit removed
     * it.
     */
    override fun httpNO(msg: String) {
        SmartToast.error(msg)
        restoreAddPic()
    }

    // Puts the add tile back after a post that didn't go through.
    private fun restoreAddPic() {
        // The contains check keeps repeated failures from adding a second sentinel.
        if (teamsPic.size < 9 && !teamsPic.contains("def")) {
            teamsPic.add("def")
            picsSting.notifyDataSetChanged()
        }
    }

    override fun httpOk() {
        SmartToast.success("发布成功")
        // A local broadcast with refreshInfo=yes lets registered receivers reload before this
        // screen closes.
        var intent = Intent("zachary")
        intent.putExtra("refreshInfo", "yes")
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback while the screen is hidden; onDestroy releases all players.
        JZVideoPlayerStandard.goOnPlayOnPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        JZVideoPlayerStandard.releaseAllVideos()
    }

    //0提交动态 1上传下一张图片 2视频过长 3上传压缩后的视频 4视频压缩失败 5显示已上传的视频
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                // Joins the URLs with "|": ["a","b","c"] gives "a|b|c".
                var path = ""
                for (i in teamsHttpPic.indices) {
                    if (i == 0) {
                        path = teamsHttpPic[i]
                    } else {
                        path += "|"
                        path += teamsHttpPic[i]
                    }
                }
                if (!sc_isdingwei.isChecked) {
                    myCity = ""
                }
                getPresenter().httpPut(
                    activity_id,
                    et_huodongGanxiang.text.toString(),
                    vedioType,
                    path,
                    myCity
                )
            } else if (msg.what == 1) {
                // Compresses the photo at the current index; uploadIcon then either advances the
                // index or submits.
                compress(teamsPic[teamPicToHttpPos])
            } else if (msg.what == 2) {
                bHideLoading()
                SmartToast.show("视频时长超过15秒")
                // Clears the local paths of the over-long video; httpVedioPath keeps any earlier
                // upload.
                vedioPath = ""
                vedioSelect = ""
            } else if (msg.what == 3) {
                // The remote name is the timestamp, then member_id, then ".mp4".
                val nametest = System.currentTimeMillis().toString() + SharedUtil.get()
                    .getString("member_id", "") + ".mp4"
                RequestManager.getInstance()
                    .asyncUpLoad(nametest, vedioSelect, object : OnAsyncUpLoadListener {
                        override fun onSuccess(url: String) {
                            bHideLoading()
                            httpVedioPath = url
                            // Stores the URL first, so that message 5 and a later submit both use
                            // it.
                            sendEmptyMessage(5)
                        }

                        // On upload failure httpVedioPath stays unchanged, so submit falls back to
                        // photo mode if no earlier video exists.
                        override fun onFile() {
                            bHideLoading()
                            SmartToast.error("上传失败")
                        }
                    })
            } else if (msg.what == 4) {
                bHideLoading()
                SmartToast.show("视频压缩失败")
            } else if (msg.what == 5) {
                // Shows the player with a snapshot thumbnail of the uploaded video.
                mJCdakaPut.visibility = View.VISIBLE
                Glide.with(activity)
                    .load("${httpVedioPath}?x-oss-process=video/snapshot,t_10000,m_fast,ar_auto")
                    .into(mJCdakaPut.thumbImageView)
                mJCdakaPut.setUp(httpVedioPath, 0, "")
            }
        }
    }
}
