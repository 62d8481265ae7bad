/*
 * Shows one baby's timeline: a header with the baby's name, avatar and background, then a paged
 * list of records that show either a picture grid or a video player. The presenter loads pages and
 * reports back through httpOk or httpFile. Deleting a record, or a "refreshPic" event, clears the
 * shared list and reloads from page 1. A new background image passes through onActivityResult,
 * compress and uploadIcon, and the returned URL is then saved through presenter.selectBJ. init
 * registers with EventBus and onDestroy unregisters, and init builds the view and adapter before
 * it sends the first request.
 */
package com.sybelix.kldao.mvp.baby.babytime

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.BabyTime
import com.sybelix.kldao.bean.BabyTimeBody
import com.sybelix.kldao.bean.BabyTimeListItem
import com.sybelix.kldao.bean.MyBiby
import com.sybelix.kldao.dialog.DeletePopup
import com.sybelix.kldao.dialog.IPopupDismiss
import com.sybelix.kldao.mvp.activity.photo.PhotoAct
import com.sybelix.kldao.mvp.baby.editbaby.EditBabyAct
import com.sybelix.kldao.mvp.baby.putbaby.PutBabyAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.network.RequestClientBack
import com.sybelix.kldao.network.RequestManager
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.view.RecyManager

import cn.jzvd.JZVideoPlayerStandard

import id.zelory.compressor.Compressor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.act_baby_time.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * The activity is its own BabyTimeView, so the presenter callbacks httpOk, httpFile, deletOk and
 * httpBJOk all run here.
 */
class BabyTimeAct : BaseMvpActivity<BabyTimeView, BabyTimePresenter>(), BabyTimeView {
    override fun initPresenter(): BabyTimePresenter {
        return BabyTimePresenter(this)
    }

    override fun initViewId(): Int {
        return R.layout.act_baby_time
    }

    /**
     * Set only in httpOk and replaced on every page, so it stays uninitialized until the first
     * successful response.
     */
    lateinit var baby: BabyTimeBody
    /**
     * Stays 0 when the intent has no "bundle" extra. It is sent with every list request and with
     * the background update.
     */
    var baby_id = 0
    lateinit var listAdaper: BaseQuickAdapter<BabyTimeListItem, BaseViewHolder>
    /**
     * Holds every page loaded so far. The adapter is handed this same list, so clearing it and
     * notifying the adapter empties the screen.
     */
    val babyTimeListItem: MutableList<BabyTimeListItem> = ArrayList()
    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(false, R.color.trans_0)
        EventBus.getDefault().register(this)
        if (intent.getBundleExtra("bundle") != null) {
            baby_id = intent.getBundleExtra("bundle").getInt("baby_id", 0)
        }
        initView()
        initAdapter()

        // page is still 1 here, so the first response also fills the header.
        presenter.babylist(page, baby_id)
    }

    /**
     * File name the camera result is read from inside the temporary directory in onActivityResult.
     */
    var teamPicImgName = ""

    /**
     * Holds the image URL returned by the last successful upload.
     */
    var teamImgName = ""
    fun initView() {

        iv_UserBack.setOnClickListener {
            finish()
        }

        iv_beijing.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("baby_id", baby_id)
            openActivity(PutBabyAct::class.java, bundle)
        }
        tv_startUp.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("baby_id", baby_id)
            openActivity(PutBabyAct::class.java, bundle)


        }

        view1.setOnClickListener {
            // Taps before the first successful load are ignored, because baby has no value yet.
            if (!::baby.isInitialized) return@setOnClickListener
            // Copies the loaded fields into a serializable MyBiby, which is the form EditBabyAct
            // receives in its bundle.
            val biby = MyBiby()
            biby.mobile = baby.mobile
            biby.cardID = baby.cardID
            biby.baby_id = baby.baby_id
            biby.avatar = baby.avatar
            biby.background = baby.background
            biby.name = baby.name
            biby.birthday = baby.birthday
            biby.blood_type = baby.blood_type
            biby.city = baby.city
            biby.relation = baby.relation
            biby.sex = baby.sex
            val bundle = Bundle()
            bundle.putSerializable("baby", biby)
            openActivity(EditBabyAct::class.java, bundle)
        }
        // Pull-to-refresh is off. Reloading from page 1 happens only in deletOk and onGetEventBus.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            // The page number moves forward before the request, and httpFile moves it back if that
            // request fails.
            page += 1
            presenter.babylist(page, baby_id)
        })
    }

    fun initAdapter() {
        RecyManager.setBaseVerticalDecoration(activity, rl_sgbList)
        listAdaper = object :
            BaseQuickAdapter<BabyTimeListItem, BaseViewHolder>(
                R.layout.item_baby_time, ArrayList()
            ) {
            override fun convert(
                helper: BaseViewHolder,
                item: BabyTimeListItem
            ) {
                helper.setText(R.id.tv_time, item.date)
                helper.setText(R.id.tv_week, item.create_at)
                helper.setText(R.id.tv_title, item.title)
                helper.setText(R.id.tv_nameAndtime, item.member_name + "," + item.location)


                // The click listeners below capture this list to build the photo viewer's order.
                var multi: MutableList<String> = item.multi
                var type = item.type_id
                helper.getView<ImageView>(R.id.iv_view)
                    .setOnClickListener {
                        // Only label 0 deletes the record by its record_id. Any other label just
                        // closes the popup.
                        DeletePopup(activity, 1).show(object : IPopupDismiss {
                            override fun onDismiss(label: Int) {
                                if (label == 0) {
                                    presenter.deletJL(
                                        item.record_id
                                    )
                                }
                            }

                        })
                    }




                // Rows are recycled, so both media views are hidden first and only the one for
                // this type is shown again. A type other than 0 or 1 shows neither.
                helper.getView<RecyclerView>(R.id.rl_dynamic_pic)
                    .visibility = View.GONE
                helper.getView<JZVideoPlayerStandard>(R.id.mJC).visibility = View.GONE
                if (type == 0) {
                    val mRecyclerViewdy =
                        helper.getView<RecyclerView>(R.id.rl_dynamic_pic)
                    mRecyclerViewdy.visibility = View.VISIBLE
                    // column count and item layout depend on the number of pictures
                    val layout: Int
                    // For example, one picture gives one column with item_pic2, two or four give
                    // two columns with item_pic1, and three gives three columns with item_pic. An
                    // empty list also falls through to the three-column branch.
                    if (multi.size == 1) {
                        RecyManager.setGridBase(
                            activity,
                            mRecyclerViewdy,
                            multi.size
                        )
                        layout = R.layout.item_pic2
                    } else {
                        if (multi.size == 2 || multi.size == 4) {
                            RecyManager.setGridBase(
                                activity,
                                mRecyclerViewdy,
                                2
                            )
                            layout = R.layout.item_pic1
                        } else {
                            RecyManager.setGridBase(
                                activity,
                                mRecyclerViewdy,
                                3
                            )
                            layout = R.layout.item_pic
                        }
                    }
                    RecyManager.setItemDecoration(
                        mRecyclerViewdy,
                        5,
                        0,
                        5,
                        0
                    )


                    // A new inner adapter is built on every bind and replaces the previous one on
                    // the recycled RecyclerView.
                    val rAdapter = object :
                        BaseQuickAdapter<String, BaseViewHolder>(
                            layout, ArrayList()
                        ) {
                        override fun convert(
                            helper: BaseViewHolder,
                            item: String
                        ) {
                            // The query suffix asks the image host for a resized copy, and
                            // R.mipmap.head is shown if loading fails.
                            Glide.with(activity).load(item + "?x-oss-process=image/resize,w_300").error(R.mipmap.head)
                                .into(
                                    helper.getView<ImageView>(R.id.rivCoverPic)
                                )
                            helper.getView<ImageView>(R.id.rivCoverPic)
                                .setOnClickListener {
                                    // clicked picture first, then the rest
                                    val path =
                                        ArrayList<String>()
                                    path.add(item)
                                    // For example, with multi [a, b, c], tapping b gives [b, a,
                                    // c]. Any other entry equal to the tapped URL is dropped.
                                    for (i in 0 until multi.size) {
                                        if (multi.get(i) != item) {
                                            path.add(multi.get(i))
                                        }
                                    }
                                    val bundle = Bundle()
                                    bundle.putStringArrayList(
                                        "path",
                                        path
                                    )
                                    openActivity(
                                        PhotoAct::class.java,
                                        bundle
                                    )
                                }
                        }
                    }
                    mRecyclerViewdy.adapter = rAdapter
                    rAdapter.setNewData(multi)
                } else if (type == 1) {
                    // Only the first URL in multi is used. It serves both as the player source
                    // and, with a snapshot suffix, as the thumbnail.
                    val mJC = helper.getView<JZVideoPlayerStandard>(R.id.mJC)
                    mJC.visibility = View.VISIBLE
                    Glide.with(activity)
                        .load(
                            multi.get(
                                0
                            ) + "?x-oss-process=video/snapshot,t_10000,m_fast,ar_auto"
                        )
                        .into(mJC.thumbImageView)
                    mJC.setUp(
                        multi.get(0),
                        0,
                        ""
                    )

                }
            }
        }
        rl_sgbList.adapter = listAdaper
    }


    /**
     * Error path for list requests. A failed first page leaves page at 1.
     */
    override fun httpFile(msg: String) {

        // A failed next page is requested again on the next load-more.
        if (refreshLayout.isLoading && page > 1) page -= 1
        refreshLayout.finishLoadMore()
        SmartToast.error(msg)
    }

    override fun httpOk(babyTime: BabyTime) {
        refreshLayout.finishLoadMore()
        baby = babyTime.baby
        // The header is filled only from the first page's response, although baby is replaced on
        // every page.
        if (page == 1) {

            user_inforName.setText(babyTime.baby.name)
            Glide.with(activity).load(babyTime.baby.avatar).error(R.mipmap.qz_time_face1)
                .into(user_information_pic)
            Glide.with(activity).load(babyTime.baby.background).error(R.mipmap.qz_time_banner)
                .into(
                    iv_userBunler
                )
        }

        // A null or empty page is taken as the end of the data and turns load-more off until a
        // reload turns it back on.
        if (babyTime.list.data != null && babyTime.list.data.size > 0) {
            babyTimeListItem.addAll(babyTime.list.data)

        } else {
            refreshLayout.setEnableLoadMore(false)
        }
        // The empty-state view is shown only when no page has added any item.
        if (babyTimeListItem.size > 0) {
            rl_deflet.visibility = View.GONE
            rl_sgbList.visibility = View.VISIBLE
            // The same accumulated list is passed again each time, so the adapter always shows
            // every page loaded so far.
            listAdaper.setNewData(babyTimeListItem)
            listAdaper.notifyDataSetChanged()
        } else {
            rl_deflet.visibility = View.VISIBLE
            rl_sgbList.visibility = View.GONE
        }
    }

    override fun httpBJOk() {
        SmartToast.success("修改成功！")
    }

    /**
     * Starts over at page 1 rather than removing one row. Load-more is re-enabled because an
     * earlier empty page may have turned it off.
     */
    override fun deletOk() {
        page = 1
        refreshLayout.setEnableLoadMore(true)
        babyTimeListItem.clear()
        listAdaper.notifyDataSetChanged()
        presenter.babylist(page, baby_id)

    }

    var page = 1
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first selected album image is used. A null result intent stops here.
        if (requestCode == MyConstant.RESULT_ALBUM_IMAGE) {

            val images = data?.getStringArrayListExtra(
                "select_result"
            ) ?: return
            if (images != null && images.size > 0) {
                val imgPath = images.get(0)
                compress(imgPath)
            }
        } else if (requestCode == MyConstant.RESULT_CAMERA_IMAGE) {

            // The camera writes to a known temporary file, so its path is rebuilt from
            // teamPicImgName rather than read from the intent.
            if (resultCode == Activity.RESULT_OK) {
                val dir = FileManager.getTemporaryFile()
                val imgPath = FileManager.getFilePath(dir, teamPicImgName)
                compress(imgPath)
            }
        }
    }

    /**
     * The loading dialog opens here and closes only in uploadIcon's callbacks, which both the
     * success and the failure branch call.
     */
    fun compress(imagePath: String) {
        bShowLoading("正在上传...")
        var actualImage = File(imagePath)
        Compressor(activity)
            .compressToFileAsFlowable(actualImage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ file ->

                uploadIcon(file)

            }, { throwable ->
                // compression failed: upload the original file
                uploadIcon(actualImage)
            })


    }

    fun uploadIcon(file: File) {

        val params = HashMap<String, Any>()
        // These signing and session fields go with the multipart upload as form parameters, and
        // the image goes under the "file" key.
        params["sign"] = AESUtils.md5()
        params["timeStamp"] = AESUtils.time.toString()
        params["nonceStr"] = AESUtils.pow
        params["platform"] = "2"
        params["version"] = activity?.let { AESUtils.getAppVersionName(it) }.toString()
        params["token"] = SharedUtil.get().getString("token", "")
        val filemap = HashMap<String, Any>()
        filemap.put("file", file)
        RequestManager.getInstance().requestPostByAsynWithForm1(
            RequestManager.url.toString() + "api/com/v1/upload", params, filemap,
            object : RequestClientBack() {
                override fun onFail(response: String?) {
                    SmartToast.fail(response)
                    bHideLoading()
                }

                override fun onResponse(response: JSONObject?) {
                    bHideLoading()
                    // The "data" string of the response is taken as the uploaded image URL. It is
                    // shown in the banner at once and then saved for this baby, and httpBJOk
                    // confirms the save.
                    val info = response!!.getString("data");
                    teamImgName = info
                    Glide.with(activity).load(teamImgName).into(iv_userBunler)
                    presenter.selectBJ(teamImgName, baby_id)

                }
            })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init, so events stop reaching the activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onGetEventBus(event: String) {
        if (event == "refreshPic") {
            page = 1
            refreshLayout.setEnableLoadMore(true)
            babyTimeListItem.clear()
            listAdaper.notifyDataSetChanged()
            presenter.babylist(page, baby_id)
        }
    }


}
