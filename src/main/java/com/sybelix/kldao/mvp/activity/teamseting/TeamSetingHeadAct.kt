/*
 * Edits an existing team: the presenter loads the team's JSON (shangchuan, then dakaOk and
 * setData), and the user can change the logo, two QR images, up to nine album photos, the name,
 * the introduction and a province/city/county address chosen through cascading pickers. pivType
 * records which image slot a photo-picker result and the following upload response belong to, so
 * it must be set before the popup opens and must stay unchanged until that upload answers.
 * teamsPic holds the album: remote URLs and local paths, plus a trailing "def" placeholder that
 * the grid shows as the add tile. On submit, handler messages walk teamsPic one entry at a time,
 * uploading local files into teamsHttpPic, and finally call httpComint.
 */
package com.sybelix.kldao.mvp.activity.teamseting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.makeramen.roundedimageview.RoundedImageView
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.Citys
import com.sybelix.kldao.bean.Countys
import com.sybelix.kldao.bean.Provincess
import com.sybelix.kldao.dialog.SelectPhotoPopup
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.network.RequestClientBack
import com.sybelix.kldao.network.RequestManager
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.view.RecyManager

import id.zelory.compressor.Compressor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.HashMap

import org.json.JSONObject

/**
 * Acts as the view half of the presenter pair: the presenter reports back through dakaOk,
 * provinceOK, cityOK, countyOK, comintOK and httpNO.
 */
class TeamSetingHeadAct : BaseMvpActivity<TeamSetingView, TeamSetingPresenter>(), TeamSetingView {

    override fun initPresenter(): TeamSetingPresenter {
        return TeamSetingPresenter(this)
    }

    /**
     * Created in initAdapter, which init runs before shangchuan, because setData and
     * onActivityResult both use this adapter.
     */
    lateinit var picsSting: BaseQuickAdapter<String, BaseViewHolder>

    var isComint: Boolean = false

    /**
     * Both onActivityResult and uploadIcon's onResponse branch on this value, so each branch must
     * match the slot whose popup was opened.
     */
    var pivType = 0// 0 head 1team 2user 3pic


    /**
     * Stays 0 if the intent carries no bundle; setData later overwrites it with the server's
     * team_id.
     */
    var team_id = 0

    override fun initViewId(): Int {
        return R.layout.act_team_seting
    }

    /**
     * Raw JSON from dakaOk, parsed by setData.
     */
    var myData: String = ""
    var teamImgName = ""//头像图片
    var teamCodeImgName = ""//领队二维码图片 预览图
    var teamUserImgName = ""//队长二维码图片 预览图 jpg
    var teamPicImgName: String = ""//相册图片
    /**
     * Holds at most 9 real photos; while there are fewer than 9, a single "def" entry sits at the
     * end. For example, 8 photos give 9 entries, and 9 photos give 9 entries with no add tile.
     */
    var teamsPic: MutableList<String> = arrayListOf()
    /**
     * Filled only during submit: one remote URL per teamsPic entry, in the same order, joined with
     * "|" by handler message 0.
     */
    var teamsHttpPic: MutableList<String> = arrayListOf()


    override fun init(savedInstanceState: Bundle?) {

        if (intent != null && intent.getBundleExtra("bundle") != null)
            team_id = intent.getBundleExtra("bundle").getInt("team_id", 0)


        initView()
        onClick()
        initAdapter()
        // Requests the team details; the answer arrives in dakaOk, which needs picsSting to exist
        // already.
        getPresenter().shangchuan(team_id)
    }

    fun setData() {
        val jsonObj = JSONObject(myData)
        val jsonData = jsonObj.getJSONObject("team")
        // The result is not used; the call only throws if "data" is missing.
        jsonObj.getJSONObject("data")

        //相册
        var pics = jsonData.getJSONArray("photos")

        // Appends the server's photos after the "def" placeholder that initAdapter put in
        // teamsPic.
        var i = 0
        var lenge = pics.length()
        while (i < lenge) {
            teamsPic.add(pics.get(i).toString())
            i++
        }
        team_id = jsonData.getInt("team_id")
        // Drops that leading placeholder so it can be re-added at the end below, leaving a single
        // add tile after the photos.
        picsSting.remove("def")
        if (teamsPic.size < 9) {
            teamsPic.add("def")
        }
        picsSting.setNewData(teamsPic)


        //头像
        teamImgName = jsonData.getString("logo")
        Glide.with(activity).load(teamImgName).into(findViewById<RoundedImageView>(
                R.id.iv_headPic
        ))

        //二维码
        teamCodeImgName = jsonData.getString("group_qrcode")
        Glide.with(activity).load(teamCodeImgName).into(findViewById<RoundedImageView>(
                R.id.iv_teamPic
        ))
        //队长二维码
        teamUserImgName = jsonData.getString("monitor_qrcode")
        Glide.with(activity).load(teamUserImgName).into(findViewById<RoundedImageView>(
                R.id.iv_teamUserPic
        ))
        //队名称
        var nameTeam = jsonData.getString("team_name")
        findViewById<EditText>(
                R.id.et_teamName
        ).setText(nameTeam)
        //省份
        findViewById<TextView>(R.id.tv_ctProvince).setText(jsonData.getString("province_name"))
        //城市
        findViewById<TextView>(R.id.tx_ctCity).setText(jsonData.getString("city_name"))
        //区域
        findViewById<TextView>(R.id.tx_ctCounty).setText(jsonData.getString("district_name"))

        findViewById<EditText>(R.id.ed_introduction).setText(jsonData.getString("detail"))

        // Kept as strings: the city and county pickers and the submit check test them for
        // emptiness.
        provinceID = jsonData.getString("province_id")
        cityID = jsonData.getString("city_id")
        countyID = jsonData.getString("district_id")
    }


    fun initAdapter() {
        // Three-column grid for the album.
        RecyManager.setGridBase(
            activity,
            findViewById<RecyclerView>(R.id.rl_team_pics),
            3
        )
        picsSting =
            object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pic_team, arrayListOf()) {
                override fun convert(holder: BaseViewHolder, item: String) {
                    // Only the placeholder entry becomes the add tile. Its popup allows 10 -
                    // teamsPic.size picks; for example, 5 photos plus "def" give size 6, which
                    // allows 4 picks and brings the album to 9 photos.
                    if ("def" == item && teamsPic.size < 10) {
                        Glide.with(activity).load(R.mipmap.cjtd_pic_add).error(R.mipmap.head)
                            .into(holder.getView<ImageView>(R.id.rivCoverPic))
                        holder.getView<ImageView>(R.id.iv_removPic).visibility = View.GONE
                        holder.getView<ImageView>(R.id.rivCoverPic).setOnClickListener {
                            pivType = 3
                            teamPicImgName = "/" + System.currentTimeMillis() + ".jpg"

                            SelectPhotoPopup(activity).show(
                                teamPicImgName, false,
                                10 - teamsPic.size
                            )
                        }
                    } else {
                        if (holder.adapterPosition < 10) {
                            Glide.with(activity).load(item).error(R.mipmap.head)
                                .into(holder.getView<ImageView>(R.id.rivCoverPic))
                            holder.getView<ImageView>(R.id.iv_removPic).visibility = View.VISIBLE
                            holder.getView<ImageView>(R.id.iv_removPic).setOnClickListener {
                                // Uses the holder's current adapterPosition when clicked rather
                                // than the position at bind time, so removals after earlier
                                // deletions hit the right entry.
                                teamsPic.removeAt(holder.adapterPosition)
                                // Removing and re-adding keeps exactly one placeholder, always
                                // last. For example, deleting from a full 9 leaves 8 photos and
                                // brings the add tile back.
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
            }



        findViewById<RecyclerView>(R.id.rl_team_pics).adapter = picsSting


        // An empty album starts as just the add tile.
        teamsPic.add("def")
        picsSting.setNewData(teamsPic)

    }

    fun onClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.rl_headPic).setOnClickListener {
            pivType = 0
            // The timestamped name is handed to the popup; the camera branch of onActivityResult
            // rebuilds the photo's path from the temporary directory plus this name.
            teamPicImgName = "/" + System.currentTimeMillis() + ".jpg"

            SelectPhotoPopup(activity).show(teamPicImgName, false, 1)
        }
        findViewById<RelativeLayout>(R.id.rl_teamPic).setOnClickListener {
            pivType = 1
            teamPicImgName = "/" + System.currentTimeMillis() + ".jpg"

            SelectPhotoPopup(activity).show(teamPicImgName, false, 1)
        }
        findViewById<RelativeLayout>(R.id.rl_teamUserPic).setOnClickListener {
            pivType = 2
            teamPicImgName = "/" + System.currentTimeMillis() + ".jpg"

            SelectPhotoPopup(activity).show(teamPicImgName, false, 1)
        }
        findViewById<RelativeLayout>(R.id.rl_ctProvince).setOnClickListener {
            getPresenter().httpProvince()
        }
        findViewById<RelativeLayout>(R.id.rl_ctCity).setOnClickListener {
            // The address cascades: city needs a province and county needs a city. The pickers
            // clear the lower levels whenever a higher one changes.
            if ("" == provinceID)
                SmartToast.show("请先选择省份！")
            else
                getPresenter().httpCity(provinceID)
        }
        findViewById<RelativeLayout>(R.id.rl_ctCounty).setOnClickListener {
            if ("" == cityID)
                SmartToast.show("请先选择市！")
            else
                getPresenter().httpCounty(cityID)
        }

        // Checks run in order; the first one that fails shows a toast and stops. The logo and QR
        // fields only hold uploaded or server URLs, because those slots upload as soon as they are
        // picked.
        findViewById<TextView>(R.id.tv_comint).setOnClickListener {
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
            // the "def" placeholder alone is not a photo
            if (teamsPic.size < 1 || (teamsPic.size == 1 && "def" == teamsPic[0])) {
                SmartToast.show("请选择团队相册")
                return@setOnClickListener
            }
            if (provinceID.isEmpty() || cityID.isEmpty() || countyID.isEmpty()) {
                SmartToast.show("请选择完整地址")
                return@setOnClickListener
            }

            teamName = findViewById<EditText>(R.id.et_teamName).text.toString()
            if (teamName.isEmpty()) {
                SmartToast.show("请填写团队名称")
                return@setOnClickListener
            }

            duration = findViewById<EditText>(R.id.ed_introduction).text.toString()
            if (duration.isEmpty()) {
                SmartToast.show("请填写团队简介")
                return@setOnClickListener
            }

            if (teamsPic.size >= 1) {
                // Strips the add tile so teamsPic holds only real photos, then clears the previous
                // run's results so a retry after a failure starts from index 0. pivType 3 routes
                // the upload responses to the album branch. Message 1 starts the per-photo loop.
                teamsPic.remove("def")
                teamPicToHttpPos = 0
                teamsHttpPic.clear()
                pivType = 3
                handler.sendEmptyMessage(1)
            }

        }
    }

    var teamName = ""
    var duration = ""
    var provinceID = ""
    var cityID = ""
    var countyID = ""

    fun initView() {
        // Sets the screen title.
        findViewById<TextView>(R.id.tvTitle).text = "团队修改"
    }


    var teamPicToHttpPos = 0
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The album branch does not check resultCode; it only returns when no data came back.
        if (requestCode == MyConstant.RESULT_ALBUM_IMAGE) {
            if (null == data)
                return
            // Slots 0 to 2 take only the first selected path, then compress and upload it at once.
            if (pivType == 0) {
                val pathArr = data!!.getStringArrayListExtra("select_result")
                compress(pathArr?.get(0).toString())
            } else if (pivType == 1) {
                val pathArr = data!!.getStringArrayListExtra("select_result")
                compress(pathArr?.get(0).toString())
            } else if (pivType == 2) {
                val pathArr = data!!.getStringArrayListExtra("select_result")
                compress(pathArr?.get(0).toString())
            } else if (pivType == 3) {
                // Album picks are only added to the list here; they are uploaded later, on submit.
                val pathArr = data!!.getStringArrayListExtra("select_result")
                picsSting.remove("def")
                var i = 0
                while (i < pathArr.size) {
                    var imageName = pathArr.get(i)
                    teamsPic.add(imageName)
                    i++
                }
                // Adds the placeholder back at the end while there is still room.
                if (teamsPic.size < 9) {
                    teamsPic.add("def")
                }
                picsSting.setDiffNewData(teamsPic)
                picsSting.notifyDataSetChanged()
            }
        } else if (requestCode == MyConstant.RESULT_CAMERA_IMAGE && resultCode == Activity.RESULT_OK) {
            if (pivType == 0) {
                val imagePath = FileManager.getFilePath(
                        FileManager.getTemporaryFile(),
                        teamPicImgName
                )
                compress(imagePath)
            } else if (pivType == 1) {
                val imagePath = FileManager.getFilePath(
                        FileManager.getTemporaryFile(),
                        teamPicImgName
                )
                compress(imagePath)
            } else if (pivType == 2) {
                val imagePath = FileManager.getFilePath(
                        FileManager.getTemporaryFile(),
                        teamPicImgName
                )
                compress(imagePath)
            } else if (pivType == 3) {
                val imagePath = FileManager.getFilePath(
                        FileManager.getTemporaryFile(),
                        teamPicImgName
                )

                // As with album picks, the new local path waits for submit before it is uploaded.
                teamsPic.remove("def")
                teamsPic.add(imagePath)
                if (teamsPic.size < 9) {
                    teamsPic.add("def")
                }

                picsSting.setDiffNewData(teamsPic)
                picsSting.notifyDataSetChanged()
            }
        }
    }

    fun compress(imagePath: String) {
        val mFile = File(imagePath)
        // Compresses on the io thread and uploads on the main thread; if compression fails, the
        // original file is uploaded instead, so the flow still continues.
        Compressor(activity).compressToFileAsFlowable(mFile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ file -> uploadIcon(file) }
            ) { throwable -> uploadIcon(mFile) }
    }

    fun uploadIcon(file: File) {
        bShowLoading("正在上传...")
        // Every upload carries the same signed form fields (sign, timeStamp, nonceStr, platform
        // "2", version, token), with the image as the "file" part.
        val formParams = HashMap<String, Any>()
        formParams["sign"] = AESUtils.md5()
        formParams["timeStamp"] = AESUtils.getTime().toString() + ""
        formParams["nonceStr"] = AESUtils.getPow()
        formParams["platform"] = "2"
        formParams["version"] = activity?.let { AESUtils.getAppVersionName(it) } + ""
        formParams["token"] = SharedUtil.get().getString("token", "")

        val fileParams = HashMap<String, Any>()
        fileParams["file"] = file
        RequestManager.getInstance().requestPostByAsynWithForm1(
            RequestManager.url.toString()
                    + "api/com/v1/upload", formParams, fileParams,
            object : RequestClientBack() {
                override fun onFail(msg: String?) {
                    SmartToast.fail(msg)
                    bHideLoading()
                    // Puts the add tile back after a failed upload. Partial teamsHttpPic results
                    // stay until the next submit clears them.
                    restoreAddPic()
                }

                override fun onResponse(response: JSONObject?) {
                    //0 head 1team 2user 3pic
                    if (pivType == 0) {
                        // The response's "data" string is the uploaded image's URL, and that URL
                        // is what gets submitted.
                        teamImgName = response!!.getString("data")

                        Glide.with(activity).load(teamImgName).into(findViewById<RoundedImageView>(
                                R.id.iv_headPic
                        ))

                        findViewById<ImageView>(R.id.iv_head_lod).visibility = View.GONE
                        bHideLoading()
                    } else if (pivType == 1) {
                        teamCodeImgName = response!!.getString("data")

                        Glide.with(activity).load(teamCodeImgName).into(findViewById<RoundedImageView>(
                                R.id.iv_teamPic
                        ))


                        findViewById<ImageView>(R.id.iv_teamPic_lod).visibility = View.GONE
                        bHideLoading()

                    } else if (pivType == 2) {
                        teamUserImgName = response!!.getString("data")

                        Glide.with(activity).load(teamUserImgName).into(findViewById<RoundedImageView>(
                                R.id.iv_teamUserPic
                        ))

                        findViewById<ImageView>(R.id.iv_teamUserPic_lod).visibility = View.GONE
                        bHideLoading()
                    } else if (pivType == 3) {
                        // The album branch continues the handler loop: it submits when every entry
                        // has a URL, and otherwise moves to the next index. For example, with 3
                        // photos, the third URL makes both sizes 3 and sends message 0.
                        val icon = response!!.getString("data")

                        teamsHttpPic.add(icon)

                        if (teamsHttpPic.size == teamsPic.size) {
                            handler.sendEmptyMessage(0)
                            bHideLoading()
                        } else {
                            ++teamPicToHttpPos
                            handler.sendEmptyMessage(1)
                        }

                    }

                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending loop messages so the upload sequence does not continue after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Created in a field initializer, so it is bound to the main thread's looper; all loop state
     * is read and written on that thread.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                val size = teamsHttpPic.size
                var teamPicToHttpsListToStr = ""
                var i = 0
                while (i < size) {
                    // For example, URLs u1, u2 and u3 become "u1|u2|u3"; a single URL is sent
                    // without a separator.
                    teamPicToHttpsListToStr = if (i == 0) teamsHttpPic[i] else teamPicToHttpsListToStr + "|" + teamsHttpPic[i]
                    i++
                }

                getPresenter().httpComint(
                    teamName,
                    teamImgName, duration, teamCodeImgName, teamUserImgName, team_id, provinceID, cityID, countyID,

                        teamPicToHttpsListToStr
                )
            } else if (msg.what == 1) {
                val pic =
                        teamsPic[teamPicToHttpPos]
                // An entry containing "http" is treated as already remote and reused as it is.
                // Anything else is a local path that is compressed and uploaded, and uploadIcon's
                // response then advances the loop.
                if (pic.indexOf("http") != -1) {
                    //已有历史图片
                    teamsHttpPic.add(pic)
                    if (teamsHttpPic.size == teamsPic.size) {
                        sendEmptyMessage(0)
                        bHideLoading()
                    } else {
                        ++teamPicToHttpPos
                        sendEmptyMessage(1)
                    }
                } else {
                    //本地新上传图片
                    compress(pic)
                }
            }
        }
    }

    override fun provinceOK(provincess: MutableList<Provincess>) {
        // One-level picker over the presenter's province list.
        pvOptions = OptionsPickerBuilder(
                this,
                OnOptionsSelectListener { options1, option2, options3, v ->
                    //返回的分别是三个级别的选中位置
                    provinceID = getPresenter().province[options1].province_id
                    // Changing the province clears the city and county IDs and labels, so an
                    // address that mixes provinces cannot be submitted.
                    cityID = ""
                    countyID = ""
                    findViewById<TextView>(R.id.tx_ctCity).setText("")
                    findViewById<TextView>(R.id.tx_ctCounty).setText("")
                    findViewById<TextView>(R.id.tv_ctProvince).setText(getPresenter().province[options1].name)

                }
        )
                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("省份选择")
                .setSubCalSize(16)
                .setTitleSize(18)
                .setContentTextSize(18)
                .build<Any>()


        pvOptions.setPicker(getPresenter().province, null, null)
        pvOptions.show()
    }

    /**
     * Reassigned by each of the three picker callbacks; only the most recent one is kept.
     */
    lateinit var pvOptions: OptionsPickerView<Any>

    /**
     * Presenter error path; it also restores the add tile that submit removed.
     */
    override fun httpNO(msg: String) {
        SmartToast.error(msg)
        restoreAddPic()
    }

    // Puts the add tile back after an upload or submit that didn't go through.
    private fun restoreAddPic() {
        // Adds the placeholder only if it is absent and there is room, so repeated failures never
        // duplicate it. For example, 4 stripped photos become 4 photos plus "def".
        if (teamsPic.size < 9 && !teamsPic.contains("def")) {
            teamsPic.add("def")
            picsSting.notifyDataSetChanged()
        }
    }

    override fun cityOK(provincess: MutableList<Citys>) {

        pvOptions = OptionsPickerBuilder(
                this,
                OnOptionsSelectListener { options1, option2, options3, v ->
                    //返回的分别是三个级别的选中位置
                    cityID = getPresenter().city[options1].city_id
                    countyID = ""
                    findViewById<TextView>(R.id.tx_ctCounty).setText("")

                    findViewById<TextView>(R.id.tx_ctCity).setText(getPresenter().city[options1].name)

                }
        )
                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("城市选择")
                .setSubCalSize(16)
                .setTitleSize(18)
                .setContentTextSize(18)
                .build<Any>()


        pvOptions.setPicker(getPresenter().city, null, null)
        pvOptions.show()
    }

    override fun countyOK(provincess: MutableList<Countys>) {

        pvOptions = OptionsPickerBuilder(
                this,
                OnOptionsSelectListener { options1, option2, options3, v ->
                    //返回的分别是三个级别的选中位置
                    countyID = getPresenter().county[options1].district_id

                    findViewById<TextView>(R.id.tx_ctCounty).setText(getPresenter().county[options1].name)

                }
        )
                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("区域选择")
                .setSubCalSize(16)
                .setTitleSize(18)
                .setContentTextSize(18)
                .build<Any>()


        pvOptions.setPicker(getPresenter().county, null, null)
        pvOptions.show()
    }

    override fun comintOK() {
        isComint = true
        // Returns result code 88 to the calling screen before closing.
        setResult(88)
        SmartToast.success("修改成功")
        finish()
    }

    override fun dakaOk(data: String) {
        // Stores the team JSON and fills the form from it.
        myData = data
        setData()
    }
}
