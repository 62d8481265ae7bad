/*
 * Collects a feedback entry (a type picked from the presenter's list, a phone number, a message of
 * at most 150 characters and some pictures) and sends it through OpinionPresenter. Pictures are
 * kept in teamsPic as local paths, and the string "def" is a trailing placeholder that the grid
 * draws as the add button while fewer than three entries exist. Submitting checks the form, drops
 * the placeholder and starts a chain on handler. Message 1 compresses and uploads the picture at
 * teamPicToHttpPos, and each returned address goes into teamsHttpPic. When every picture is
 * uploaded, message 0 joins the addresses and calls httpProvince, and the presenter answers
 * through httpOk or httpNO.
 */
package com.sybelix.kldao.mvp.activity.opinion

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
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
import com.sybelix.kldao.dialog.SelectPhotoPopup
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.mvp.main.MainAct
import com.sybelix.kldao.network.RequestClientBack
import com.sybelix.kldao.network.RequestManager
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.tools.StringUtil
import com.sybelix.kldao.utils.view.RecyManager

import id.zelory.compressor.Compressor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.json.JSONObject

class OpinionAct : BaseMvpActivity<OpinionView, OpinionPresenter>(), OpinionView {

    override fun initPresenter(): OpinionPresenter = OpinionPresenter(this)

    override fun initViewId(): Int = R.layout.act_opinion

    /**
     * initView asks the presenter for its data, onClick wires the form's listeners, and
     * initAdapter builds the picture grid seeded with the placeholder.
     */
    override fun init(savedInstanceState: Bundle?) {
        initView()
        onClick()
        initAdapter()
    }

    /**
     * Rebuilt on every tap of the type row.
     */
    lateinit var pvOptions: OptionsPickerView<Any>
    lateinit var picsSting: BaseQuickAdapter<String, BaseViewHolder>
    /**
     * Index into teamsPic of the picture being uploaded. Submit resets it to 0, and each
     * successful upload that is not the last advances it.
     */
    var teamPicToHttpPos = 0
    /**
     * Local image paths in display order, plus at most one "def" placeholder at the end while the
     * list is below three entries.
     */
    var teamsPic: MutableList<String> = ArrayList()
    /**
     * Addresses returned by the upload endpoint, in upload order. Its size is compared with
     * teamsPic to tell when every picture is done.
     */
    var teamsHttpPic: MutableList<String> = ArrayList()
    fun initAdapter() {
        // Three-column grid.
        RecyManager.setGridBase(activity, findViewById<RecyclerView>(R.id.rl_opinion_pics), 3)
        picsSting =
            object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pic_team, ArrayList()) {
                override fun convert(holder: BaseViewHolder, item: String) {
                    // The placeholder cell shows the add image, hides the remove icon and opens
                    // the photo picker.
                    if ("def" == item && teamsPic.size < 10) {
                        // 创建默认添加view
                        Glide.with(activity).load(R.mipmap.cjtd_pic_add).error(R.mipmap.head)
                            .into(holder.getView<ImageView>(R.id.rivCoverPic))
                        holder.getView<ImageView>(R.id.iv_removPic).visibility = View.GONE
                        holder.getView<RoundedImageView>(R.id.rivCoverPic)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    // The name is fixed before the popup opens so that the camera
                                    // branch of onActivityResult can rebuild the same path.
                                    teamPicImgName = "/" + System.currentTimeMillis() + ".jpg"
                                    // The count counts the placeholder too: with only "def"
                                    // present it passes 3, and with one picture plus "def" it
                                    // passes 2.
                                    SelectPhotoPopup(activity).show(
                                        teamPicImgName,
                                        false,
                                        4 - teamsPic.size
                                    )
                                }
                            })
                    } else if (holder.adapterPosition < 10) {
                        Glide.with(activity).load(item).error(R.mipmap.head)
                            .into(holder.getView<ImageView>(R.id.rivCoverPic))
                        holder.getView<ImageView>(R.id.iv_removPic).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_removPic)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    // The position is read at click time, not bind time, so it
                                    // reflects removals made since the cell was bound.
                                    var index = holder.adapterPosition
                                    teamsPic.removeAt(index)
                                    // Removing then re-adding keeps exactly one placeholder at the
                                    // end. For example, [a, b, c] minus b gives [a, c, def].
                                    if (teamsPic.size < 3) {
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
        findViewById<RecyclerView>(R.id.rl_opinion_pics).adapter = picsSting
        // Seeding with the placeholder makes an empty grid still show the add cell.
        teamsPic.add("def")
        picsSting.setNewData(teamsPic)
    }

    fun onClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<RelativeLayout>(R.id.rl_leiXing)
            .setOnClickListener {
                // The chosen first-column index goes into xuanze, which is later sent as the
                // feedback type, and its text replaces the label.
                pvOptions = OptionsPickerBuilder(
                    this@OpinionAct,
                    OnOptionsSelectListener { options1, option2, options3, v ->
                        xuanze = options1
                        findViewById<TextView>(R.id.tv_leixing).text =
                            presenter.mutableList[xuanze].toString()
                    })
                    .setSubmitText("确定")
                    .setCancelText("取消")
                    .setTitleText("请选择")
                    .setSubCalSize(16)
                    .setTitleSize(18)
                    .setContentTextSize(18)
                    .build<Any>()
                // Only one column is filled, so option2 and options3 are unused.
                pvOptions.setPicker(presenter.mutableList, null, null);
                pvOptions.show()
            }
        findViewById<EditText>(R.id.et_yijianMsg).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(wordNum: CharSequence?, start: Int, before: Int, count: Int) {
                // Keeps the latest text so afterTextChanged can measure it.
                this@OpinionAct.wordNum = wordNum;
            }

            override fun afterTextChanged(msg: Editable?) {
                // Shows the live count against the limit, for example "12/150".
                findViewById<TextView>(R.id.tv_textLenth).text =
                    (msg?.length.toString() + "/" + num);
                var editStart: Int = this@OpinionAct.findViewById<EditText>(R.id.et_yijianMsg).getSelectionStart()
                var editEnd: Int = this@OpinionAct.findViewById<EditText>(R.id.et_yijianMsg).getSelectionEnd()
                // Past 150 characters, the character just before the cursor is deleted. Typing a
                // 151st character at the end gives start 151, so the range 150 to 151 is removed.
                // The text is then set again with the cursor at the end.
                if (wordNum!!.length > num) {
                    msg?.delete(editStart - 1, editEnd)
                    this@OpinionAct.findViewById<EditText>(R.id.et_yijianMsg).setText(msg);
                    this@OpinionAct.findViewById<EditText>(R.id.et_yijianMsg)
                        .setSelection(this@OpinionAct.findViewById<EditText>(R.id.et_yijianMsg).text.length)
                }
            }
        })
        findViewById<TextView>(R.id.tv_comint_opin)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The label still shows the picker's title text when no type was chosen.
                    if (findViewById<TextView>(R.id.tv_leixing).text == "请选择") {
                        SmartToast.show("请选择类型")
                        return;
                    }
                    if (!StringUtil.isPhoneNum(findViewById<EditText>(R.id.et_phon).text.toString())) {
                        SmartToast.show("请输入正确的手机号")
                        return
                    }
                    var msg = findViewById<EditText>(R.id.et_yijianMsg).text
                    if (msg.length == 0) {
                        SmartToast.show("请输入反馈内容")
                        return
                    }
                    // Because the placeholder is present whenever the list is below three entries,
                    // a size under 2 means no picture has been added.
                    if (teamsPic.size < 2) {
                        SmartToast.show("请上传至少一张问题图片！")
                    } else {
                        // The placeholder is dropped so the list holds only pictures. The upload
                        // chain indexes it directly and finishes when teamsHttpPic reaches its
                        // size.
                        teamsPic.remove("def")
                        teamPicToHttpPos = 0;
                        teamsHttpPic.clear()
                        handler.sendEmptyMessage(1);
                    }
                }

            });
    }


    /**
     * Drives the upload chain on the main thread. Message 1 compresses teamsPic[teamPicToHttpPos],
     * and message 0 submits the form with the joined addresses.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                var picHtptp = ""
                // Joins the addresses with "|", so [u1, u2] becomes "u1|u2".
                for (i in 0 until teamsHttpPic.size) {
                    if (i == 0) {
                        picHtptp = teamsHttpPic[i]
                    } else {
                        picHtptp = picHtptp + "|" + teamsHttpPic[i]
                    }
                }
                presenter.httpProvince(
                    findViewById<EditText>(R.id.et_yijianMsg).text.toString(),
                    findViewById<EditText>(R.id.et_phon).text.toString(),
                    xuanze,
                    picHtptp
                )
            } else if (msg.what == 1) compress(teamsPic[teamPicToHttpPos])
        }
    }

    /**
     * File name for the next camera shot, relative to the temporary folder.
     */
    var teamPicImgName: String = ""

    /**
     * Index of the chosen feedback type; it stays 0 until the picker is used.
     */
    var xuanze: Int = 0;
    fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "意见反馈"
        presenter.getData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Album results are appended after the placeholder is removed. A missing intent returns
        // early.
        if (requestCode == MyConstant.RESULT_ALBUM_IMAGE) {
            data ?: return
            val temp: java.util.ArrayList<String>? =
                data.getStringArrayListExtra("select_result")
            picsSting.remove("def")
            for (p in temp!!) {
                teamsPic.add(p)
            }
            // The placeholder comes back only while fewer than three entries remain.
            if (teamsPic.size < 3) teamsPic.add("def")
            picsSting.setDiffNewData(teamsPic);
            picsSting.notifyDataSetChanged()
        } else if (requestCode == MyConstant.RESULT_CAMERA_IMAGE && resultCode == RESULT_OK) {
            // Rebuilds the camera output path from the name chosen when the add cell was tapped.
            val imagePath = FileManager.getFilePath(FileManager.getTemporaryFile(), teamPicImgName)
            teamsPic.remove("def")
            teamsPic.add(imagePath)
            if (teamsPic.size < 3) teamsPic.add("def")
            picsSting.setDiffNewData(teamsPic);
            picsSting.notifyDataSetChanged()
        }
    }


    private var wordNum: CharSequence? = null;
    /**
     * Maximum message length enforced by the text watcher.
     */
    private val num: Int = 150
    /**
     * Compression runs on the io scheduler and the result comes back on the main thread, where the
     * upload starts.
     */
    fun compress(imagePath: String) {
        val imageFile = File(imagePath)
        Compressor(activity)
            .compressToFileAsFlowable(imageFile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<File> {
                override fun accept(file: File) {
                    uploadIcon(file)
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    // If compression fails, the original file is uploaded instead, so the chain
                    // still advances.
                    uploadIcon(imageFile)
                }
            })
    }

    /**
     * Uploads one file as a multipart form. The headers carry a signature, timestamp, nonce,
     * platform "2", app version and the stored token.
     */
    fun uploadIcon(file: File) {
        bShowLoading("正在上传...")
        var headParams: HashMap<String, Any> = HashMap()
        headParams.put("sign", AESUtils.md5())
        headParams.put("timeStamp", AESUtils.getTime().toString() + "")
        headParams.put("nonceStr", AESUtils.getPow())
        headParams.put("platform", "2")
        headParams.put("version", activity?.let { AESUtils.getAppVersionName(it) }.toString())
        headParams.put("token", SharedUtil.get().getString("token", ""))
        var params: HashMap<String, Any> = HashMap()
        params.put("file", file)
        RequestManager.getInstance().requestPostByAsynWithForm1(
            "" + RequestManager.url + "api/com/v1/upload",
            headParams,
            params,
            object :
                RequestClientBack() {
                // A failed upload stops the chain. No further message is sent, and the add cell is
                // restored.
                override fun onFail(requstMsg: String?) {
                    SmartToast.fail(requstMsg)
                    bHideLoading()
                    restoreAddPic()
                }

                override fun onResponse(respone: JSONObject?) {
                    teamsHttpPic.add(respone?.getString("data")!!);
                    // With two pictures, the first response leaves the sizes at 1 and 2, so the
                    // position moves to 1 and message 1 runs again. The second response makes them
                    // equal, so message 0 submits the form.
                    if (teamsHttpPic?.size == teamsPic?.size) {
                        handler.sendEmptyMessage(0)
                        bHideLoading()
                    } else {
                        teamPicToHttpPos++
                        handler.sendEmptyMessage(1)
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending chain messages so no compression or submission starts after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * A rejected submission shows the error and puts the add cell back so the user can edit and
     * retry.
     */
    override fun httpNO(msg: String) {
        SmartToast.error(msg)
        restoreAddPic()
    }

    // Puts the add-picture placeholder back after a submission that didn't go through.
    private fun restoreAddPic() {
        // Submit removed the placeholder, so it is re-added only when there is room below three
        // entries and it is not already present.
        if (teamsPic.size < 3 && !teamsPic.contains("def")) {
            teamsPic.add("def")
            picsSting.notifyDataSetChanged()
        }
    }

    /**
     * On success, shows a toast and opens MainAct.
     */
    override fun httpOk() {
        SmartToast.success("反馈成功")
        openActivity(MainAct::class.java)
    }

}
