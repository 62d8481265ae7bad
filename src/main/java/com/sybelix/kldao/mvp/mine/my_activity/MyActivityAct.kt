/*
 * Shows a month-by-month grid of parent-child photos and videos loaded from the server. init
 * formats the current month as yyyy-MM into nowDate and selxtDate, builds the adapter, then loads
 * that month. The up and down arrows move selxtDate by one month, clear the shared myQinZi list
 * and reload it. myQinziList posts a signed JSON request, appends the parsed MyQinzi items to
 * myQinZi and hands that list to picsSting, which renders each item as an image or video cell.
 * Video playback is paused in onPause and released in onDestroy.
 */
package com.sybelix.kldao.mvp.mine.my_activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.JZVideoPlayerStandard

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.MyQinzi
import com.sybelix.kldao.mvp.activity.photo.PhotoAct
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.view.RecyManager

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

/*
* 亲子活动
* */

class MyActivityAct : BaseActivity() {

    /**
     * Created in initAdapt; init calls initAdapt before the first myQinziList, because the request
     * callbacks use this adapter.
     */
    lateinit var picsSting: BaseQuickAdapter<MyQinzi, BaseViewHolder>

    /**
     * Backing list for the adapter. onSuccess only appends to it, so every month change must clear
     * it first or the months would pile up.
     */
    var myQinZi: MutableList<MyQinzi> = ArrayList()
    /**
     * Current month in yyyy-MM form, set once in init and used as the comparison bound for the
     * forward arrow.
     */
    var nowDate: String = ""
    /**
     * Month now shown and requested, in the same yyyy-MM form as nowDate.
     */
    var selxtDate: String = ""
    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(false)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "亲子时光"

        initAdapt()
        onClick()

        val sdf = SimpleDateFormat("yyyy-MM")
        val date = Date(System.currentTimeMillis())
        nowDate = sdf.format(date)
        selxtDate = nowDate
        // Splitting on "-" yields the year and month parts, which are shown as year年month月.
        val split = nowDate.split("-")
        val tvTime = findViewById<TextView>(R.id.tv_time)
        tvTime.text = split[0] + "年" + split[1] + "月"
        bShowLoading()

        myQinziList(nowDate)

    }

    fun onClick() {
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        val ivUp = findViewById<ImageView>(R.id.iv_up)
        ivUp.setOnClickListener {
            // Passes -1 to DateUtils.getOldDate, then shows and loads the result as the new month.
            selxtDate = DateUtils.getOldDate(selxtDate, -1)
            val split = selxtDate.split("-")
            val tvTime = findViewById<TextView>(R.id.tv_time)
            tvTime.text = split[0] + "年" + split[1] + "月"
            // Cleared before the reload because the success callback appends rather than replaces.
            myQinZi.clear()
            bShowLoading()
            myQinziList(selxtDate)

        }
        val ivDown = findViewById<ImageView>(R.id.iv_down)
        ivDown.setOnClickListener {

            // Moves forward only when DateUtils.compareDate(selxtDate, nowDate) returns true;
            // otherwise the click does nothing.
            if (DateUtils.compareDate(selxtDate, nowDate)) {
                selxtDate = DateUtils.getOldDate(selxtDate, 1)
                val split = selxtDate.split("-")
                val tvTime = findViewById<TextView>(R.id.tv_time)
                tvTime.text = split[0] + "年" + split[1] + "月"
                myQinZi.clear()
                bShowLoading()
                myQinziList(selxtDate)
            }

        }

    }

    fun initAdapt() {

        // Lays the list out as a two-column grid.
        RecyManager.setGridBase(activity, findViewById(R.id.rcvActivity), 2)
        picsSting = object : BaseQuickAdapter<MyQinzi, BaseViewHolder>(R.layout.item_qinzi_sg, ArrayList()) {

            override fun convert(helper: BaseViewHolder, bean: MyQinzi) {
                // A type_id of 0 shows the rounded image view; any other value shows the video
                // player instead.
                if (bean.type_id == 0) {
                    helper.getView<JZVideoPlayerStandard>(R.id.jcvVideo).visibility = View.GONE
                    helper.getView<RoundedImageView>(R.id.rivQinZiPic).visibility = View.VISIBLE
                    // The x-oss-process query asks the storage service for a copy resized to 300
                    // pixels wide.
                    Glide.with(activity)
                        .load(bean.url + "?x-oss-process=image/resize,w_300")
                        .error(R.mipmap.head)
                        .into(helper.getView(R.id.rivQinZiPic))

                } else {
                    helper.getView<JZVideoPlayerStandard>(R.id.jcvVideo).visibility = View.VISIBLE
                    helper.getView<RoundedImageView>(R.id.rivQinZiPic).visibility = View.GONE

                    // The video thumbnail is loaded from a snapshot request to the storage
                    // service, and the player is set up with the original URL.
                    Glide.with(applicationContext).load(bean.url + "?x-oss-process=video/snapshot,t_10000,m_fast,ar_auto")
                        .into(helper.getView<JZVideoPlayerStandard>(R.id.jcvVideo)
                            .thumbImageView)
                    helper.getView<JZVideoPlayerStandard>(R.id.jcvVideo).setUp(bean.url, 0, "")
                }
                helper.setText(R.id.tvTime, bean.create_at)


                // Opens PhotoAct with a one-item list under the "path" key. In video cells the
                // image view is GONE, so only image cells respond.
                helper.getView<RoundedImageView>(R.id.rivQinZiPic).setOnClickListener {
                    val bundle = Bundle()
                    val pic = ArrayList<String?>()
                    pic.add(bean.url)
                    bundle.putStringArrayList("path", pic)
                    openActivity(PhotoAct::class.java, bundle)
                }
            }
        }
        findViewById<RecyclerView>(R.id.rcvActivity).adapter = picsSting


    }

    //获取亲子活动数据
    fun myQinziList(date: String) {

        val obj = JSONObject()
        obj.put("sign", AESUtils.md5())
        obj.put("timeStamp", AESUtils.time)
        obj.put("nonceStr", AESUtils.getPow())
        obj.put("platform", 2)
        obj.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        obj.put("token", SharedUtil.get().getString("token", ""))
        obj.put("date", date)
        OpickLoader.onHeadPost(activity, RequestURL.myQinziList, obj, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {

                try {
                    val josnData = baseBean.data
                    // The data is turned back into JSON with gson and read as an array, and each
                    // element is parsed into a MyQinzi.
                    val jsonArray = JSONArray(OpickLoader.gson.toJson(josnData))
                    for (i in 0 until jsonArray.length()) {
                        val bean = OpickLoader.gson.fromJson(jsonArray.getJSONObject(i).toString(), MyQinzi::class.java)
                        myQinZi.add(bean)
                    }
                    // An empty result still passes the list to the adapter and then shows the
                    // empty view.
                    if (myQinZi.size == 0) {
                        picsSting.setNewData(myQinZi)
                        picsSting.notifyDataSetChanged()
                        picsSting.setEmptyView(emptyView)
                    } else {
                        picsSting.setNewData(myQinZi)
                        picsSting.notifyDataSetChanged()
                    }

                } catch (ex: Exception) {
                    // A parse error is only printed; the loading indicator is hidden afterwards
                    // either way.
                    ex.printStackTrace()
                }

                bHideLoading()


            }

            override fun onFail(baseBean: BaseBean) {
                // The failure body is read as JSON, and only the "无数据" message shows the empty
                // view. Any other message just hides the loading indicator.
                val bean = JSONObject(baseBean.toString())
                if ("无数据" == bean.getString("msg")) {
                    picsSting.setNewData(myQinZi)
                    picsSting.notifyDataSetChanged()
                    picsSting.setEmptyView(emptyView)
                }
                bHideLoading()

            }

            override fun onException(error: Int, errorMeg: String) {
                bHideLoading()
            }
        })


    }

    /**
     * Each read inflates a fresh empty layout, using the RecyclerView for layout parameters
     * without attaching it.
     */
    private val emptyView: View
        get() = layoutInflater.inflate(R.layout.layout_empty, findViewById<RecyclerView>(R.id.rcvActivity), false)


    override fun onPause() {
        super.onPause()
        JZVideoPlayerStandard.goOnPlayOnPause()
    }

    override fun onDestroy() {
        // Releases every player before the activity is torn down.
        JZVideoPlayerStandard.releaseAllVideos()
        super.onDestroy()
    }

    override fun initViewId(): Int {
        return R.layout.act_mine_activity
    }
}
