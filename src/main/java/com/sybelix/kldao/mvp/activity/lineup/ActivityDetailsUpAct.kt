/*
 * Shows one activity with four tabs: description, teams, moments and lucky draw. init builds every
 * adapter, then loadAll fires four presenter requests whose answers come back through setDetails,
 * setTeamList, setDrawMsg and setDynamic. setData stores the share fields read by the top-right
 * button, loads the description HTML, and starts a countdown whose ticks arrive through holder. A
 * draw runs as start button, then presenter.drawing, then drawData spinning the wheel, and
 * endAnimation stops it on the sector in mPrizeGrade. Screens opened with request code 1010 lead
 * to a full reload in onActivityResult.
 */
package com.sybelix.kldao.mvp.activity.lineup

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.JZVideoPlayerStandard

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.makeramen.roundedimageview.RoundedImageView
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.ActivityDetails
import com.sybelix.kldao.bean.DetailsMyData
import com.sybelix.kldao.bean.DrawMsgs
import com.sybelix.kldao.bean.DynamicList
import com.sybelix.kldao.bean.TeamList
import com.sybelix.kldao.dialog.AgreementPopup
import com.sybelix.kldao.dialog.SharePopup
import com.sybelix.kldao.mvp.about_login.BindingPhoneAct
import com.sybelix.kldao.mvp.activity.adapter.SimpleTextAdapter
import com.sybelix.kldao.mvp.activity.application.ApplicationHeadAct
import com.sybelix.kldao.mvp.activity.commoditylist.CommodityListAct
import com.sybelix.kldao.mvp.activity.invitation.InvitationActivityAct
import com.sybelix.kldao.mvp.activity.myprize.MyPrizeiAct
import com.sybelix.kldao.mvp.activity.photo.PhotoAct
import com.sybelix.kldao.mvp.activity.shoppingmall.ShoppingMallAct
import com.sybelix.kldao.mvp.activity.teamlist.TeamListAct
import com.sybelix.kldao.mvp.activity.teamranking.TeamRankingAct
import com.sybelix.kldao.mvp.activity.userinformation.UserInformationAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.view.HtmlFormat
import com.sybelix.kldao.utils.view.MyWebView
import com.sybelix.kldao.utils.view.RecyManager

import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.act_activyt_details.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Detail of an offline activity (cate_id "3"), on the layout of ActivityDetailsAct. Signing up goes
 * through the package list of CommodityListAct (then SignInforAct), for the activity or for one
 * of its teams. The presenter loads each list in one request, so nothing pages here.
 */
class ActivityDetailsUpAct : BaseMvpActivity<ActivityUpView, ActivityUpPresenter>(), ActivityUpView {

    /**
     * Kept so that JavaScriptObject.refresh can reload the same description.
     */
    var htmlString = ""
    var wxwebUrl = ""
    /**
     * Filled later by Glide from share_logo in setData; while it is null the share button uses the
     * app logo.
     */
    var wxBitmap: Bitmap? = null
    var wxtTitle = ""
    var wxContent = ""
    /**
     * Stays 0 when the bundle is missing, and it is passed unchanged to every request and every
     * screen opened from here.
     */
    var activity_id = 0
    /**
     * Index of the selected tab, written only by the tab listener in onClick.
     */
    var type = 0

    /**
     * Number of 60-degree sectors endAnimation adds after the full turns; drawData sets it again
     * before each spin.
     */
    var mPrizeGrade = 5
    var mStartAnimation: Animation? = null //开始时
    var mEndAnimation: Animation? = null   //结束时
    /**
     * True from the start of a spin in drawData until the stopping animation ends.
     */
    var isRunning = false
    /**
     * Full turns the wheel makes before it stops on the prize sector.
     */
    var mItemCount = 3
    lateinit var teamlists: BaseQuickAdapter<TeamList, BaseViewHolder>
    lateinit var dynamicList: BaseQuickAdapter<DynamicList, BaseViewHolder>
    lateinit var myDataAdapter: BaseQuickAdapter<DetailsMyData, BaseViewHolder>
    lateinit var simpleTextAdapter: SimpleTextAdapter
    /**
     * Rules HTML of the lottery, shown by the rule button; empty until setDrawMsg runs.
     */
    var urlHtml = ""
    var is_monitor = 0  //是否点亮邀请排版
    var is_reg = 0      //是否报名
    /**
     * Checked by the start button before drawing; setDrawMsg refreshes it from left_count after
     * each load.
     */
    var drawNum = 0//剩余几次抽奖机会
    /**
     * Receives the countdown ticks from presenter.count, which setData starts; msg.obj is the text
     * shown in tv_signTime.
     */
    val holder = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val tags = msg.obj
            // "0" is the last tick of the countdown.
            if (tags == "0") {
                presenter.StopStart()
            }
            findViewById<TextView>(R.id.tv_signTime).text = tags.toString()
        }
    }

    override fun initPresenter() = ActivityUpPresenter(this)

    override fun initViewId(): Int {
        return R.layout.act_activyt_details
    }

    /**
     * The adapters are lateinit, so all the init calls must finish before loadAll; an answer that
     * arrived first would call setNewData on an uninitialized property.
     */
    override fun init(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        val bundle = intent.getBundleExtra("bundle")
        if (bundle != null) {
            activity_id = bundle.getInt("activity_id", 0)
        }
        initView()
        initArticlesAdapter()
        initTeamListAdapter()
        initDynamic()
        initSimpleText()
        onClick()
        loadAll()
    }

    /**
     * The four requests are independent, and each answer updates only its own part of the screen.
     */
    fun loadAll() {
        presenter.activityData(activity_id)
        presenter.activityTeamList(activity_id)
        presenter.activityDrawMsg(activity_id)
        presenter.activityDynamic(activity_id)
    }

    fun initView() {
        tvTitle.text = "活动详情"
        // The endless spin, restarted by drawData for each draw.
        mStartAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim)

        iv_setting.visibility = View.VISIBLE
        iv_setting.setOnClickListener {
            SharePopup(activity, object : SharePopup.IShare {
                override fun onShare(type: Int) {
                    // 0 sends to a chat, 1 to the timeline.
                    if (type == 0 || type == 1) {
                        if (wxBitmap == null) {
                            // Stands in for the share logo until Glide delivers it.
                            wxBitmap = (resources.getDrawable(R.mipmap.logo) as BitmapDrawable).bitmap
                        }
                        // The thumbnail is always scaled to 150 by 150, whatever size the logo
                        // has.
                        val bitmap = Bitmap.createScaledBitmap(wxBitmap!!, 150, 150, true)
                        SharedUtil.get().shareWeb(activity, wxwebUrl, wxtTitle, wxContent, bitmap, type)
                    }
                }
            }).show()
        }
        webView.settings.defaultTextEncodingName = "utf-8"
        // Skips the cache, so each load fetches the page again.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        //供网页调用刷新内容
        webView.addJavascriptInterface(JavaScriptObject(), "jsObj")
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0))
        findViewById<MyWebView>(R.id.webView).webViewClient = WebViewClient()
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // Unlike ActivityDetailsAct, the tab listener here never enables load-more again, so both
        // gestures stay off for the life of the screen.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
    }

    override fun setDetails(details: ActivityDetails) {
        setData(details)
    }

    override fun setTeamList(teamList: List<TeamList>) {
        // Works on a mutable copy, so the list passed in is never touched by the adapter.
        teamlists.setNewData(teamList.toMutableList())
        teamlists.notifyDataSetChanged()
    }

    override fun setDrawMsg(drawMsgs: DrawMsgs) {
        urlHtml = drawMsgs.lottery.info
        drawNum = drawMsgs.left_count
        tv_surplusNum.text = "剩余抽奖次数：$drawNum"
        val lists = drawMsgs.record
        // Each record becomes one line, so two records give two lines of "恭喜" + nickname + "抽中  "
        // + note. With no records the ticker is made INVISIBLE, so it keeps its space in the
        // layout.
        if (lists.size > 0) {
            val infos: MutableList<String> = ArrayList()
            for (i in 0 until lists.size) {
                infos.add("恭喜" + lists[i].nickname + "抽中  " + lists[i].note)
            }
            simpleTextAdapter.setNewData(infos)
            mv_multi_text5.visibility = View.VISIBLE
        } else {
            mv_multi_text5.visibility = View.INVISIBLE
        }
    }

    override fun setDynamic(drawMsgs: List<DynamicList>) {
        dynamicList.setNewData(drawMsgs.toMutableList())
        dynamicList.notifyDataSetChanged()
    }

    /**
     * Spins at once, cancels any earlier stopping animation, reloads the draw info so drawNum and
     * the winner lines update, and after 2 seconds stops the wheel, shows the result toast and
     * enables the start button again.
     */
    override fun drawData(prizetype: Int) {
        // Prize types 1 to 3 stop on their own sector; 4 (no prize) and others on the start.
        mPrizeGrade = 0
        when (prizetype) {
            1 -> mPrizeGrade = 5
            2 -> mPrizeGrade = 4
            3 -> mPrizeGrade = 1
        }
        isRunning = true
        // Reset so a reused animation starts again from its first frame.
        mStartAnimation!!.reset()
        id_lucky_turntable.startAnimation(mStartAnimation)
        if (mEndAnimation != null) {
            mEndAnimation!!.cancel()
        }
        presenter.activityDrawMsg(activity_id)
        Handler().postDelayed({
            endAnimation()
            // Only prize type 4 and unknown types leave mPrizeGrade at 0, so they get the "no
            // prize" toast.
            if (mPrizeGrade == 0) {
                SmartToast.show("很遗憾，没有抽中")
            } else {
                SmartToast.show("恭喜您，抽中了！")
            }
            findViewById<ImageView>(R.id.id_start_btn).isEnabled = true
        }, 2000)
    }

    @Subscribe
    fun onGetEventBus(event: String) {
        // Only the details are reloaded here; the team, draw and moment lists keep their content.
        if (event == "refreshBlance") {
            presenter.activityData(activity_id)
        }
    }

    fun initArticlesAdapter() {
        // A horizontal row of the three entry cards that setData fills.
        RecyManager.setHorizontalBase(activity, rl_lists)
        RecyManager.setItemDecoration(rl_lists, 30, 5, 0, 10)
        myDataAdapter = object : BaseQuickAdapter<DetailsMyData, BaseViewHolder>(R.layout.item_details_my, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: DetailsMyData) {
                helper.setText(R.id.tv_detailsTitl1, item.title1)
                helper.setText(R.id.tv_detailsTitl2, item.title2)
                // Cover and target are both chosen by position, so they follow the order of the
                // list built in setData.
                when (helper.adapterPosition) {
                    0 -> Glide.with(activity).load(R.mipmap.hd_yqhy_bg).error(R.mipmap.head).into(helper.getView<ImageView>(R.id.rivCover))
                    1 -> Glide.with(activity).load(R.mipmap.hd_qzph_bg).error(R.mipmap.head).into(helper.getView<ImageView>(R.id.rivCover))
                    2 -> Glide.with(activity).load(R.mipmap.hd_qzsc_bg).error(R.mipmap.head).into(helper.getView<ImageView>(R.id.rivCover))
                }
                helper.getView<ImageView>(R.id.rivCover).setOnClickListener {
                    val bundle = Bundle()
                    bundle.putInt("activity_id", activity_id)
                    when (helper.adapterPosition) {
                        0 -> openActivity(InvitationActivityAct::class.java, bundle)
                        1 -> openActivity(TeamRankingAct::class.java, bundle)
                        // The mall is opened without the activity_id bundle.
                        2 -> openActivity(ShoppingMallAct::class.java)
                    }
                }
            }
        }
        rl_lists.adapter = myDataAdapter
    }

    fun initTeamListAdapter() {
        RecyManager.setBaseVertical(activity, rl_team_list)
        // The same row layout as TeamListAdapter, but joining goes through the package list
        // instead of TeamListClickListener.
        teamlists = object : BaseQuickAdapter<TeamList, BaseViewHolder>(R.layout.item_team_list, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: TeamList) {
                Glide.with(activity).load(item.logo).error(R.mipmap.head).into(helper.getView<ImageView>(R.id.list_team_pic))
                helper.setText(R.id.tv_teamName, item.team_name)
                helper.setText(R.id.tv_teamNicName, "团长：" + item.monitor_name)
                helper.setText(R.id.tv_teamMsg, item.city_name)
                helper.setText(R.id.tv_teamJia, "家庭：" + item.sign_nums + "/" + item.member_limit)
                helper.setText(R.id.tv_but, if (item.is_join == 1) "已加入" else "加入")
                helper.getView<TextView>(R.id.tv_but).setOnClickListener {
                    // Joining a team of an offline activity starts with its package list.
                    if (item.is_join != 1) {
                        val bundle = Bundle()
                        bundle.putInt("activity_id", activity_id)
                        bundle.putInt("team_id", item.team_id)
                        // Request code 1010 makes onActivityResult reload every list when the
                        // package screen returns.
                        openActivityResout(CommodityListAct::class.java, 1010, bundle)
                    }
                }
            }
        }
        rl_team_list.adapter = teamlists
    }

    fun initSimpleText() {
        simpleTextAdapter = SimpleTextAdapter(this, R.layout.item_simple, ArrayList())
        mv_multi_text5.adapter = simpleTextAdapter
    }

    fun initDynamic() {
        RecyManager.setBaseVertical(activity, rl_dynamic_list)
        dynamicList = object : BaseQuickAdapter<DynamicList, BaseViewHolder>(R.layout.item_dynamic_list, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: DynamicList) {
                Glide.with(activity).load(item.headimgurl).error(R.mipmap.head).into(helper.getView<ImageView>(R.id.dynamicPic))
                helper.setText(R.id.tv_dynamic_name, item.member_name)
                helper.setText(R.id.tv_dynamic_time, item.create_at)
                helper.setText(R.id.tv_dynamic_msg, item.content)
                helper.setText(R.id.tv_give, item.like_num.toString())
                val igGive = helper.getView<ImageView>(R.id.ig_give)
                igGive.setImageResource(if (item.like_status == 0) R.mipmap.icon_upvote else R.mipmap.icon_upvote_on)
                // This presenter has no follow or report requests.
                helper.getView<TextView>(R.id.tv_follow).visibility = View.GONE
                helper.getView<RelativeLayout>(R.id.rl_setting).visibility = View.GONE
                helper.getView<RelativeLayout>(R.id.rl_dump).setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("team_member_id", item.member_id.toString())
                    openActivity(UserInformationAct::class.java, bundle)
                }
                helper.getView<LinearLayout>(R.id.ll_give).setOnClickListener {
                    presenter.activityLike(item, igGive, helper.getView(R.id.tv_give))
                }

                // Rows are recycled, so both media views are hidden first and each moment shows
                // again only the one it needs.
                helper.getView<RecyclerView>(R.id.rl_dynamic_pic).visibility = View.GONE
                helper.getView<JZVideoPlayerStandard>(R.id.mJC).visibility = View.GONE
                val muliti = item.multi
                if (muliti.size > 0) {
                    // With type_id 1 the first entry is played as a video, and its thumbnail is
                    // requested from the same url with a snapshot processing parameter.
                    if (item.type_id == 1) {
                        val mJC = helper.getView<JZVideoPlayerStandard>(R.id.mJC)
                        mJC.visibility = View.VISIBLE
                        Glide.with(activity).load(muliti[0] + "?x-oss-process=video/snapshot,t_10000,m_fast,ar_auto").into(mJC.thumbImageView)
                        mJC.setUp(muliti[0], 0, "")
                    } else {
                        val rlDynamicPic = helper.getView<RecyclerView>(R.id.rl_dynamic_pic)
                        rlDynamicPic.visibility = View.VISIBLE
                        val layout: Int
                        // More than two pictures use a 3-column grid with item_pic, while one or
                        // two use 2 columns with item_pic1; four pictures, for example, give two
                        // rows of the 3-column grid.
                        if (muliti.size > 2) {
                            RecyManager.setGridBase(activity, rlDynamicPic, 3)
                            layout = R.layout.item_pic
                        } else {
                            RecyManager.setGridBase(activity, rlDynamicPic, 2)
                            layout = R.layout.item_pic1
                        }
                        // A new picture adapter is made on every bind, so it always holds the
                        // pictures of the current moment.
                        val dynamicPicAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(layout, arrayListOf()) {
                            override fun convert(helper2: BaseViewHolder, s: String) {
                                Glide.with(activity).load(s + "?x-oss-process=image/resize,w_300").error(R.mipmap.head).into(helper2.getView<ImageView>(R.id.rivCoverPic))
                                helper2.getView<ImageView>(R.id.rivCoverPic).setOnClickListener {
                                    // The tapped picture first, then the others.
                                    val photoArr = arrayListOf<String>()
                                    photoArr.add(s)
                                    for (p in muliti) {
                                        // Urls are compared by value, so copies of the tapped url
                                        // are dropped: tapping a in [a, b, a] opens [a, b].
                                        if (p != s) photoArr.add(p)
                                    }
                                    val bundle = Bundle()
                                    bundle.putStringArrayList("path", photoArr)
                                    openActivity(PhotoAct::class.java, bundle)
                                }
                            }
                        }
                        rlDynamicPic.adapter = dynamicPicAdapter
                        dynamicPicAdapter.setNewData(muliti)
                    }
                }
                helper.getView<LinearLayout>(R.id.ll_share).setOnClickListener {
                    SharePopup(activity, object : SharePopup.IShare {
                        override fun onShare(type: Int) {
                            if (type == 0 || type == 1) {
                                // A moment is always shared with the app logo, and its content
                                // serves as both title and text.
                                val logo = (resources.getDrawable(R.mipmap.logo) as BitmapDrawable).bitmap
                                val bitmap = Bitmap.createScaledBitmap(logo, 150, 150, true)
                                SharedUtil.get().shareWeb(activity, item.share_url, item.content, item.content, bitmap, type)
                            }
                        }
                    }).show()
                }
            }
        }
        rl_dynamic_list.adapter = dynamicList
    }

    fun setData(details: ActivityDetails) {
        val detail = details.detail
        // Only the value 1 changes tv_Head to "邀请团员"; that value also decides what the tv_Head
        // button opens in onClick.
        is_monitor = details.is_monitor
        if (is_monitor == 1) {
            findViewById<TextView>(R.id.tv_Head).text = "邀请团员"
        }
        is_reg = details.is_reg
        if (is_reg == 1) {
            findViewById<TextView>(R.id.tv_sign_up).text = "报名详情"
        }

        Glide.with(this).load(detail.banner_big_image).error(R.mipmap.head)
            .into(findViewById<ImageView>(R.id.iv_details_pic))
        findViewById<TextView>(R.id.tv_signNum).text = detail.sign_nums

        // These three cards must stay in this order, because initArticlesAdapter picks each cover
        // and target screen by position.
        val list: MutableList<DetailsMyData> = ArrayList()
        list.add(DetailsMyData("邀请好友", "邀请好友得贝壳奖励"))
        list.add(DetailsMyData("百佳榜", "看到亲子的力量"))
        list.add(DetailsMyData("亲子商城", "用时光可以兑换超值商品"))
        myDataAdapter.setNewData(list)

        // Avatars of the first five members who joined.
        val pics = intArrayOf(R.id.details_user_pic1, R.id.details_user_pic2, R.id.details_user_pic3,
                R.id.details_user_pic4, R.id.details_user_pic5)
        val team_member = details.team_member
        // Fills at most five slots: with three members the first three avatars are shown, and the
        // other two slots keep their layout visibility.
        for (i in 0 until Math.min(team_member.size, pics.size)) {
            val pic = findViewById<RoundedImageView>(pics[i])
            pic.visibility = View.VISIBLE
            Glide.with(this).load(team_member[i].headimgurl).error(R.mipmap.head).into(pic)
        }
        //设置分享
        wxwebUrl = detail.share_url
        htmlString = detail.content
        wxtTitle = detail.share_title
        wxContent = detail.share_text
        // An empty share title or text falls back to the activity name.
        if (wxtTitle.length == 0) {
            wxtTitle = detail.activity_name
        }
        if (wxContent.length == 0) {
            wxContent = detail.activity_name
        }
        // Loads in the background; a share started before the logo arrives uses the app logo.
        Glide.with(this).asBitmap().load(detail.share_logo)
            .into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    wxBitmap = resource
                }
            })
        if (htmlString != "")
            webView.loadDataWithBaseURL(null, HtmlFormat.getNewContent(htmlString), "text/html", "UTF-8", null)

        // end_date is in seconds.
        val currentTimeMillis = Date().time
        // end_date is in seconds while Date().time is in milliseconds, so an end_date of 90
        // becomes 90000.
        val end = detail.end_date * 1000
        // Once the end has passed, the end notice replaces the sign-up area and no countdown is
        // started.
        if (currentTimeMillis > end) {
            findViewById<TextView>(R.id.tv_acitivityEnd).visibility = View.GONE
            findViewById<TextView>(R.id.tv_End).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_details_pic).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_buttal).visibility = View.GONE
        } else { //倒计时
            // The remaining milliseconds are passed along with holder, which shows each tick and
            // calls StopStart on "0".
            presenter.count(end - currentTimeMillis, holder)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses any moment video that is playing when the screen leaves the foreground.
        JZVideoPlayerStandard.goOnPlayOnPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes pending countdown messages so that no tick reaches the views after the screen is
        // gone.
        holder.removeCallbacksAndMessages(null)
        JZVideoPlayerStandard.releaseAllVideos()
        EventBus.getDefault().unregister(this)
    }

    fun onClick() {
        // Tabs: 0 description, 1 teams, 2 moments, 3 lucky draw.
        tabTop.configTabLayoutConfig {
            // Unlike TabConfigFunction, this listener only switches the visible panel and never
            // touches load-more.
            onSelectIndexChange = { fromIndex, selectIndexList, reselect, fromUser ->
                if (fromUser && !reselect) {
                    type = selectIndexList.first()
                    viewVisib()
                    when (type) {
                        0 -> webView.visibility = View.VISIBLE
                        1 -> rl_team_list.visibility = View.VISIBLE
                        2 -> rl_dynamic_list.visibility = View.VISIBLE
                        3 -> findViewById<RelativeLayout>(R.id.rl_draw).visibility = View.VISIBLE
                    }
                }
            }
        }

        findViewById<ImageView>(R.id.tv_buttRule).setOnClickListener {
            // Shows the rules text that setDrawMsg stored; before that, the text is empty.
            AgreementPopup(activity).show(urlHtml, 2)
        }

        //抽奖
        findViewById<ImageView>(R.id.id_start_btn).setOnClickListener {
            if (drawNum > 0) {
                // Disabled against repeated taps until the delayed block in drawData enables it
                // again.
                findViewById<ImageView>(R.id.id_start_btn).isEnabled = false
                presenter.drawing(activity_id, findViewById(R.id.id_start_btn))
            } else {
                SmartToast.error("抽奖次数已用完")
            }
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_Head).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("activity_id", activity_id)
            if (is_monitor == 1) { //邀请
                openActivity(InvitationActivityAct::class.java, bundle)
            } else { //选组
                // Choosing a team also returns with 1010, which reloads every list.
                openActivityResout(ApplicationHeadAct::class.java, 1010, bundle)
            }
        }
        //报名
        findViewById<TextView>(R.id.tv_sign_up).setOnClickListener {
            // Users already signed up see their teams in TeamListAct with activityType 0.
            if (is_reg == 1) {
                val bundle = Bundle()
                bundle.putInt("activityType", 0)
                openActivity(TeamListAct::class.java, bundle)
            } else if (SharedUtil.get().getString("phone", "").length == 0) {
                openActivity(BindingPhoneAct::class.java)
            } else {
                // An offline activity is signed up for by choosing one of its packages.
                val bundle = Bundle()
                bundle.putInt("activity_id", activity_id)
                openActivityResout(CommodityListAct::class.java, 1010, bundle)
            }
        }
        //个人记录
        findViewById<ImageView>(R.id.tv_buttRecord).setOnClickListener {
            openActivity(MyPrizeiAct::class.java)
        }
    }

    /**
     * 转盘停止动画，按中奖等级计算旋转角度
     */
    private fun endAnimation() {
        // Full turns plus the prize sector: mPrizeGrade 5 gives 3 * 360 + 5 * 60 = 1380 degrees,
        // and 0 gives 1080, which stops where the wheel started.
        val anim: Int = mItemCount * 360 + mPrizeGrade * 60
        mEndAnimation = RotateAnimation(0f, anim.toFloat(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        mEndAnimation!!.duration = 3000
        mEndAnimation!!.repeatCount = 0
        // fillAfter holds the final angle, so the wheel stays on the prize after the animation
        // ends.
        mEndAnimation!!.fillAfter = true
        mEndAnimation!!.interpolator = DecelerateInterpolator()
        mEndAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                isRunning = false
            }
        })
        id_lucky_turntable.startAnimation(mEndAnimation)
        // The endless spin is cancelled only after the stopping animation has taken over the view.
        mStartAnimation!!.cancel()
    }

    /**
     * Hides all four tab panels; the tab listener then shows the one selected.
     */
    fun viewVisib() {
        findViewById<MyWebView>(R.id.webView).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rl_team_list).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_draw).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rl_dynamic_list).visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every screen opened with code 1010 leads here, whatever its result code.
        if (requestCode == 1010) {
            // The presenter appends to its lists, so they are emptied before reloading.
            presenter.teamLists.clear()
            presenter.dynamicLists.clear()
            loadAll()
        }
    }

    inner class JavaScriptObject {
        @JavascriptInterface
        fun refresh() {
            // JavaScript calls come in on a WebView thread, so the reload is moved to the UI
            // thread.
            runOnUiThread {
                // Clears the history and loads the stored description again with the same
                // formatting that setData uses.
                webView.clearHistory()
                webView.loadDataWithBaseURL(null, HtmlFormat.getNewContent(htmlString), "text/html", "UTF-8", null)
            }
        }
    }

}
