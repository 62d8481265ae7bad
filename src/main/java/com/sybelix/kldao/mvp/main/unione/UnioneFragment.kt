/*
 * Shows a check-in screen with a collapsible calendar and a paged feed of posts. The calendar's
 * marked days come from the server, and the feed has three tabs chosen by `type`. `init` wires the
 * listeners, builds the feed adapter and registers a local broadcast receiver, then asks
 * `UnionePresenter` for the current month's `dakaFirst` data and the first page of
 * `guanzhuActivity`. The presenter answers through `httpDKok` (calendar marks and title),
 * `setDynamic` (feed rows), `flowwerOk`, `juBaoOk` and `httpFile` (errors). Every reload clears
 * the presenter's `dynamicLists` and resets `page` to 1 before requesting again, and `onDestroy`
 * unregisters the receiver that `guangbo` registered.
 */
package com.sybelix.kldao.mvp.main.unione

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JZVideoPlayerStandard
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.haibin.calendarview.Calendar
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.DynamicList
import com.sybelix.kldao.dialog.IPopupDismiss
import com.sybelix.kldao.dialog.JuBaoPopup
import com.sybelix.kldao.dialog.SharePopup
import com.sybelix.kldao.mvp.activity.clock.ClockAct
import com.sybelix.kldao.mvp.activity.photo.PhotoAct
import com.sybelix.kldao.mvp.activity.putactivity.PutActivityAct
import com.sybelix.kldao.mvp.activity.userinformation.UserInformationAct
import com.sybelix.kldao.mvp.basemvp.BaseMVPFragment
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.fragment_unione.*
import org.json.JSONArray
import org.json.JSONObject

class UnioneFragment : BaseMVPFragment<IUnioneView, UnionePresenter>(), IUnioneView {
    /**
     * Built in `initAdapter`, which `init` runs before `guangbo` registers the receiver, so the
     * receiver and all presenter callbacks find it already set.
     */
    lateinit var dynamicList: BaseQuickAdapter<DynamicList, BaseViewHolder>//动态
    /**
     * Set in `guangbo` and read again in `onDestroy` to unregister the same receiver.
     */
    lateinit var broadcastManager: LocalBroadcastManager
    /**
     * Picks which presenter loader the load-more listener calls, and is also passed to `follow`
     * and `cancelFollow`.
     */
    var type = 0 //0:关注 1：热门 2：全部
    /**
     * One-based page index: load-more raises it before requesting, `httpFile` lowers it back on
     * failure, and every tab switch or refresh resets it to 1.
     */
    var page = 1
    /**
     * True only between a load-more request and its answer, so `httpFile` knows whether `page` was
     * advanced and must be rolled back.
     */
    private var loadingMore = false
    /**
     * Starts as today's date in `PATTERN_YMD`, then becomes "year-month-1" on each month change,
     * e.g. month 3 gives "<year>-3-1" with no zero padding; the receiver reuses it to reload the
     * shown month.
     */
    var dakaDate = ""
    /**
     * Stays 0 until `httpDKok` gets a non-empty activity name; both the post button and the
     * check-in button pass it on.
     */
    var activity_id = 0
    override fun initPresenter(): UnionePresenter {
        return UnionePresenter(this)
    }

    override fun initViewId(): Int {
        return R.layout.fragment_unione
    }

    override fun init(savedInstanceState: Bundle?, view: View) {
        //初始化下拉刷新框架
        refreshLayoutUser.setEnableRefresh(false)
        refreshLayoutUser.setOnLoadMoreListener {
            // Set before the request so a failing answer can undo the increment, e.g. page 2
            // becomes 3, and a failure sets it back to 2.
            loadingMore = true
            page += 1
            when (type) {
                0 -> getPresenter().guanzhuActivity(page, refreshLayoutUser)
                1 -> getPresenter().remenActivity(page, refreshLayoutUser)
                2 -> getPresenter().allActivity(page, refreshLayoutUser)
            }
        }
        onClick()
        initAdapter()
        guangbo()
        // The loading indicator is hidden again in `setDynamic` or `httpFile`.
        bShowLoading()
        dakaDate = DateUtils.getDate(DateUtils.PATTERN_YMD)
        getPresenter().dakaFirst(dakaDate)
        getPresenter().guanzhuActivity(page,refreshLayoutUser)
        tv_yearMonth.text = "${calendarView.curYear}年${calendarView.curMonth}月"
        // The calendar starts collapsed, with the same view states the `iv_up` click produces.
        calendarLayout.hindView()
        ll_riliTitle.visibility = View.GONE
        iv_up.visibility = View.GONE
        iv_down.visibility = View.VISIBLE

    }

    /**
     * 初始化adapter
     */

    @SuppressLint("SetTextI18n")
    fun initAdapter() {
        // Vertical list for the feed; the adapter starts with an empty list and gets rows from
        // `setDynamic`.
        RecyManager.setBaseVertical(activity!!, tl_dongtaiUser)
        dynamicList = object : BaseQuickAdapter<DynamicList, BaseViewHolder>(
            R.layout.item_dynamic_list,
            ArrayList()
        ) {
            // Runs on every bind of a recycled row, so each visibility and listener is set again
            // here for the current item; otherwise a row would keep another post's state.
            override fun convert(holder: BaseViewHolder, item: DynamicList) {
                //加载动态头像
                Glide.with(activity!!).load(item.headimgurl).error(R.mipmap.head)
                    .into(holder.getView(R.id.dynamicPic))
                holder.setText(R.id.tv_dynamic_name, item.member_name)//昵称
                holder.setText(R.id.tv_dynamic_time, item.create_at)//时间


                holder.setText(R.id.tv_dynamic_msg, item.content)//内容
                holder.setText(R.id.tv_give, item.like_num.toString())//点赞数
                // An empty city hides the label rather than showing a blank one.
                if (item.city_name.isNotEmpty()) {
                    holder.getView<TextView>(R.id.tv_city).visibility = View.VISIBLE
                    holder.setText(R.id.tv_city, item.city_name)//位置
                } else {
                    holder.getView<TextView>(R.id.tv_city).visibility = View.GONE
                }

                val igGive = holder.getView<ImageView>(R.id.ig_give)
                // A `like_status` of 0 shows `icon_upvote`; any other value shows
                // `icon_upvote_on`.
                if (item.like_status == 0) {
                    igGive.setImageResource(R.mipmap.icon_upvote)//点赞
                } else {
                    igGive.setImageResource(R.mipmap.icon_upvote_on)//点赞
                }

                if (item.follow_status == 0) {
                    //显示关注
                    holder.setText(R.id.tv_follow, "+ 关注")
                } else {
                    //不显示
                    holder.setText(R.id.tv_follow, "已关注")
                }
                //点击头像  进入用户详情
                holder.getView<RelativeLayout>(R.id.rl_dump).setOnClickListener {
                    val member_id = item.member_id
                    val bundle = Bundle()
                    // The member id travels as a string under "team_member_id".
                    bundle.putString("team_member_id", member_id.toString())
                    openActivity(UserInformationAct::class.java, bundle)
                }
                //举报
                holder.getView<RelativeLayout>(R.id.rl_setting).setOnClickListener {
                    val moment_id = item.moment_id
                    // The dismiss callback reports this row's `moment_id` to `cancelJubao`; the
                    // label it receives is not used.
                    JuBaoPopup(activity!!).show(object : IPopupDismiss {
                        override fun onDismiss(label: Int) {
                            getPresenter().cancelJubao(moment_id)
                        }
                    })
                }

                //点赞
                holder.getView<LinearLayout>(R.id.ll_give).setOnClickListener {
                    // The presenter gets this row's icon and count views so it can update them in
                    // place after the like request.
                    getPresenter().activityLike(item, igGive, holder.getView(R.id.tv_give))
                }
                //分享
                holder.getView<LinearLayout>(R.id.ll_share).setOnClickListener {
                    val wxTitle = item.content
                    val wxContex = item.content
                    val wxUrl = item.share_url
                    // Both share choices build the same 150x150 thumbnail from the logo and differ
                    // only in the 0 or 1 passed as the last argument of `shareWeb`; title and
                    // description are both the post content.
                    SharePopup(activity!!, object : SharePopup.IShare {
                        override fun onShare(type: Int) {
                            when (type) {
                                0 -> {
                                    var drawable =
                                        resources.getDrawable(R.mipmap.logo);
                                    // The cast requires the logo resource to be a
                                    // `BitmapDrawable`; any other drawable type throws
                                    // `ClassCastException` here.
                                    val dw = drawable as BitmapDrawable
                                    val bm = dw.bitmap
                                    val bitmap =
                                        Bitmap.createScaledBitmap(bm, 150, 150, true);
                                    SharedUtil.get().shareWeb(
                                        activity!!,
                                        wxUrl,
                                        wxTitle,
                                        wxContex,
                                        bitmap,
                                        0
                                    )
                                }
                                1 -> {
                                    var drawable =
                                        resources.getDrawable(R.mipmap.logo);
                                    val dw = drawable as BitmapDrawable
                                    val bm = dw.bitmap
                                    val bitmap =
                                        Bitmap.createScaledBitmap(bm, 150, 150, true);
                                    SharedUtil.get().shareWeb(
                                        activity!!,
                                        wxUrl,
                                        wxTitle,
                                        wxContex,
                                        bitmap,
                                        1
                                    )
                                }
                            }
                        }
                    }).show()
                }
                //隐藏图片布局
                holder.getView<RecyclerView>(R.id.rl_dynamic_pic).visibility = View.GONE
                // Both media views start hidden on each bind, so a recycled row never shows the
                // previous post's pictures or video.
                holder.getView<JZVideoPlayerStandard>(R.id.mJC).visibility = View.GONE
                //图片列表
                val multi = item.multi
                // A null or empty `multi` leaves both media views hidden.
                multi?.let {
                    if (it.size > 0) {
                        // For `type_id` 1 only the first URL is played, and the same URL with a
                        // snapshot query string is loaded as the player's thumbnail.
                        if (item.type_id==1){//视频
                            val mJc = holder.getView<JZVideoPlayerStandard>(R.id.mJC)
                            mJc.visibility = View.VISIBLE
                            Glide.with(activity!!)
                                .load(multi[0]+"?x-oss-process=video/snapshot,t_10000,m_fast,ar_auto")
                                .into(mJc.thumbImageView)
                            mJc.setUp(multi[0], 0, "")
                        }else{
                            val rl_dynamic_pic = holder.getView<RecyclerView>(R.id.rl_dynamic_pic)
                            rl_dynamic_pic.visibility = View.VISIBLE
                            // More than two images use `item_pic` in a three-column grid, and one
                            // or two images use `item_pic1` in a two-column grid; e.g. four images
                            // give three columns.
                            var layoutId = if (it.size > 2)
                                R.layout.item_pic.also {
                                    RecyManager.setGridBase(activity!!, rl_dynamic_pic, 3)
                                } else
                                R.layout.item_pic1.also {
                                    RecyManager.setGridBase(activity!!, rl_dynamic_pic, 2)
                                }
                            RecyManager.setItemDecoration(rl_dynamic_pic, 5, 0, 5, 0)
                            // A fresh nested adapter is created on each bind and filled from
                            // `multi`; each image is loaded with a resize query appended to its
                            // URL.
                            val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(
                                layoutId,
                                ArrayList()
                            ) {
                                override fun convert(holder: BaseViewHolder, item: String) {
                                    Glide.with(activity!!)
                                        .load(item+"?x-oss-process=image/resize,w_300")
                                        .error(R.mipmap.head)
                                        .into(holder.getView(R.id.rivCoverPic))//动态图片
                                    holder.getView<ImageView>(R.id.rivCoverPic).setOnClickListener {
                                        // The tapped URL goes first, then the other URLs in their
                                        // order without it; e.g. [a, b, c] tapped on b gives [b,
                                        // a, c], and any other entry equal to the tapped URL is
                                        // left out.
                                        val datas = ArrayList<String>()
                                        datas.add(item)
                                        for (i in 0 until multi.size) {
                                            if (multi[i] != item) {
                                                datas.add(multi[i])
                                            }
                                        }
                                        val bundle = Bundle()
                                        bundle.putStringArrayList("path", datas)
                                        openActivity(PhotoAct::class.java, bundle)

                                    }

                                }

                            }
                            rl_dynamic_pic.adapter = adapter
                            adapter.setNewData(multi)
                        }

                    }
                }

                // The stored member id, "0" if absent, decides whether this is the user's own
                // post; own posts hide the follow button. `parseInt` throws if the stored value is
                // not numeric.
                if (item.member_id == Integer.parseInt(
                        SharedUtil.get().getString("member_id", "0")
                    )
                ) {
                    holder.getView<TextView>(R.id.tv_follow).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_follow).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_follow).setOnClickListener {
                        // A `follow_status` of exactly 1 unfollows; any other value sends a follow
                        // request. Both calls pass the current tab so the presenter knows the list
                        // in view.
                        if (item.follow_status == 1) {
                            getPresenter().cancelFollow(item.member_id.toString(), type, item)
                        } else {
                            getPresenter().follow(item.member_id.toString(), type, item)
                        }
                    }
                }

            }
        }
        tl_dongtaiUser.adapter = dynamicList

    }

    /**
     * 点击事件集合
     */
    fun onClick() {
        //日历
        calendarView.setOnMonthChangeListener { year, month ->
            tv_yearMonth.text = "${year}年${month}月"
            // Moving to another month resets the query date to that month's first day and reloads
            // its marks; `map` is not cleared, so marks from months already shown stay in it.
            dakaDate = "${year}-${month}-1"
            getPresenter().dakaFirst(dakaDate)
        }
        //向上移
        tv_upMonth.setOnClickListener {
            calendarView.scrollToPre()
        }
        //向下移
        tv_nextMonth.setOnClickListener {
            calendarView.scrollToNext()
        }
        iv_up.setOnClickListener {
            // Collapse and expand toggle `iv_up` and `iv_down` so that exactly one of the two is
            // visible.
            calendarLayout.hindView()
            ll_riliTitle.visibility = View.GONE
            iv_up.visibility = View.GONE
            iv_down.visibility = View.VISIBLE
        }
        iv_down.setOnClickListener {
            calendarLayout.showView()
            ll_riliTitle.visibility = View.VISIBLE
            iv_up.visibility = View.VISIBLE
            iv_down.visibility = View.GONE
        }
        tabTopDaka.configTabLayoutConfig {
            setOnSelectIndexChange { fromIndex, selectIndexList, reselect, fromUser ->
                //reselect为false,fromUser为true时,才是需要响应的切换事件
                if (fromUser && !reselect) {
                    // The first selected index becomes `type`, so the tab order must match the 0,
                    // 1 and 2 branches below.
                    type = selectIndexList.first()
                    refreshLayoutUser.setEnableLoadMore(true)
                    when (type) {
                        0 -> {
                            // The old rows are cleared and drawn away before the first page of the
                            // new tab is requested.
                            getPresenter().dynamicLists.clear()
                            dynamicList.notifyDataSetChanged()
                            page = 1
                            getPresenter().guanzhuActivity(page, refreshLayoutUser)//关注
                        }
                        1 -> {
                            getPresenter().dynamicLists.clear()
                            dynamicList.notifyDataSetChanged()
                            page = 1
                            getPresenter().remenActivity(page, refreshLayoutUser)//热门
                        }
                        2 -> {
                            getPresenter().dynamicLists.clear()
                            dynamicList.notifyDataSetChanged()
                            page = 1
                            getPresenter().allActivity(page, refreshLayoutUser)//全部
                        }
                    }
                }

            }
        }
         //发布动态
        fab_daka.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("activity_id",activity_id)
            openActivity(PutActivityAct::class.java,bundle)
        }
        tv_daka.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("activity_id",activity_id)
            openActivity(ClockAct::class.java,bundle)
        }
    }


    /**
     * 广播通知
     */
    fun guangbo() {
        // The receiver is registered with the activity's local broadcast manager, so it only gets
        // broadcasts sent inside this app process.
        broadcastManager = LocalBroadcastManager.getInstance(activity!!)
        val intentFilter = IntentFilter()
        intentFilter.addAction("zachary")
        broadcastManager.registerReceiver(mRefreshReceiver, intentFilter)
    }

    /**
     * 下方日历加点
     */
    fun setViewData(jsonArray: JSONArray) {
        // Only entries whose status is 1 are marked; a date must split on "-" into at least three
        // numeric parts, or the entry is skipped, and a non-numeric part throws.
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            if (jsonObject.getInt("status") == 1) {
                val date = jsonObject.getString("date")
                val split = date.split("-")
                if (split.size > 2) {
                    val year = Integer.parseInt(split[0].trim())
                    val month = Integer.parseInt(split[1].trim())
                    val day = Integer.parseInt(split[2].trim())
                    // The key is the text form of a `Calendar` for the same day, so a date that
                    // comes again replaces its earlier mark instead of adding a second one.
                    val s = getSchemeCalendar(year, month, day, 0xFF40db25.toInt(), "").toString()
                    val schemeCalendar =
                        getSchemeCalendar(year, month, day, 0xFF40db25.toInt(), "")
                    if (schemeCalendar != null) {
                        val put = map.put(s, schemeCalendar)
                    }

                }
            }

        }

        // The whole accumulated map is handed to the calendar each time, including marks from
        // earlier months.
        calendarView.setSchemeDate(map)

    }

    /**
     * Builds a marked day; the return type is nullable, but the shown body always returns a new
     * instance.
     */
    private fun getSchemeCalendar(
        year: Int,
        month: Int,
        day: Int,
        color: Int,
        text: String
    ): Calendar? {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color//如果单独标记颜色、则会使用这个颜色
        calendar.scheme = text
        return calendar
    }

    /**
     * The extra values "yes" and "res" reload the calendar for `dakaDate` and the first page of
     * `guanzhuActivity`, whatever the selected tab is, while `type` keeps its value.
     */
    private val mRefreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val refreshInfo = intent.getStringExtra("refreshInfo")
            if ("yes" == refreshInfo || "res" == refreshInfo) {
                getPresenter().dynamicLists.clear()
                dynamicList.notifyDataSetChanged()
                page = 1
                getPresenter().dakaFirst(dakaDate)
                getPresenter().guanzhuActivity(page, refreshLayoutUser)
            }
        }
    }


    /**
     * Persistent mark storage shared by every `setViewData` call; it is initialized when the
     * fragment is constructed, before any callback can use it.
     */
    val map = HashMap<String, Calendar>()


    override fun httpFile(str: String) {
        bHideLoading()
        // The page is rolled back only when the failure answers a load-more request, so a failed
        // first load keeps page 1.
        if (loadingMore) {
            page--
            loadingMore = false
        }
        refreshLayoutUser.finishLoadMore()
        SmartToast.error(str)
    }

    override fun httpDKok(jsonObject: JSONObject) {
        // The response must contain a "calendar" array and an "activity" object with a name and
        // days; `getJSONArray`, `getJSONObject` and `getInt` throw `JSONException` when one is
        // missing.
        val calendar = jsonObject.getJSONArray("calendar")
        setViewData(calendar)
        val activity = jsonObject.getJSONObject("activity")
        val activity_name = activity.getString("activity_name")
        val days = activity.getInt("days")
        // The title and `activity_id` change only for a non-empty name; otherwise the previous
        // title and id stay as they were.
        if (activity_name.isNotEmpty()) {
            tv_userTitle.visibility = View.VISIBLE
            tv_userTitle.text = "${activity_name}已坚持打卡${days}天"
            activity_id = activity.getInt("activity_id")
        }


    }

    override fun setDynamic(dynamicLists: MutableList<DynamicList>) {
        bHideLoading()
        loadingMore = false
        refreshLayoutUser.finishLoadMore()
        // The adapter data is replaced with the given list; an empty list also installs the empty
        // layout as the list's empty view.
        dynamicList.setNewData(dynamicLists)
        dynamicList.notifyDataSetChanged()
        if (dynamicLists.size == 0) {
            var view = tl_dongtaiUser
            dynamicList.setEmptyView(getEmptyView(view))
        }
    }

    override fun flowwerOk(str: String) {
        // Only these two exact messages trigger a reload, and only on tab 0, since that tab's feed
        // depends on who is followed; the toast shows for every message.
        if ("关注成功" == str || "取消成功" == str) { //点关注后 刷新
            if (type == 0) {
                getPresenter().dynamicLists.clear()
                dynamicList.notifyDataSetChanged()
                page = 1
                getPresenter().guanzhuActivity(page, refreshLayoutUser)//关注
            }
        }
        SmartToast.success(str)
    }

    override fun juBaoOk() {
        SmartToast.success("举报成功")
    }

    /**
     * 空布局
     */
    private fun getEmptyView(rv: RecyclerView): View {
        return layoutInflater.inflate(R.layout.layout_empty, rv, false)
    }
    override fun onPause() {
        super.onPause()
        // Pauses any playing feed video when the fragment leaves the foreground.
        JZVideoPlayerStandard.goOnPlayOnPause()
    }

    override fun onDestroy() {
        // Unregistering needs `broadcastManager`, which `guangbo` set during `init`; all videos
        // are released before the fragment is destroyed.
        broadcastManager.unregisterReceiver(mRefreshReceiver)
        JZVideoPlayerStandard.releaseAllVideos()
        super.onDestroy()
    }
}
