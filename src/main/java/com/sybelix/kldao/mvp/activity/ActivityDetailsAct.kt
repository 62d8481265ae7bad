/*
 * Drives the detail screen for one activity, whose id arrives in the launching intent's "bundle"
 * extra. The screen shows an HTML description, team and dynamic lists, member avatars, a countdown
 * and a prize wheel. init builds the views and adapters, then asks ActivityPresenter for details,
 * team list, draw info and dynamics; the presenter answers through the ActivityView callbacks,
 * which fill the adapters and fields. Those fields (is_monitor, is_reg, drawNum, urlHtml,
 * htmlString) later decide what the click handlers do. A draw disables the start button, spins the
 * wheel, then stops it at an angle chosen from the prize type. Returning from screens opened with
 * request code 1010 resets paging and reloads everything.
 */
package com.sybelix.kldao.mvp.activity

import android.graphics.Bitmap
import android.graphics.Color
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.Intent

import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.JZVideoPlayerStandard

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.ActivityDetails
import com.sybelix.kldao.bean.DetailsMyData
import com.sybelix.kldao.bean.DrawMsgs
import com.sybelix.kldao.bean.DynamicList
import com.sybelix.kldao.bean.TeamList
import com.sybelix.kldao.dialog.AgreementPopup
import com.sybelix.kldao.mvp.about_login.BindingPhoneAct
import com.sybelix.kldao.mvp.activity.adapter.SimpleTextAdapter
import com.sybelix.kldao.mvp.activity.application.ApplicationHeadAct
import com.sybelix.kldao.mvp.activity.invitation.InvitationActivityAct
import com.sybelix.kldao.mvp.activity.myprize.MyPrizeiAct
import com.sybelix.kldao.mvp.activity.sign.SignUpiAct
import com.sybelix.kldao.mvp.activity.teamlist.TeamListAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.view.HtmlFormat
import com.sybelix.kldao.utils.view.MyWebView
import com.sybelix.kldao.utils.view.RecyManager

import java.util.ArrayList
import java.util.Date
import java.util.Random

import kotlinx.android.synthetic.main.act_activyt_details.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as both the view and the presenter owner; every network result comes back through the
 * overridden ActivityView methods below.
 */
class ActivityDetailsAct : BaseMvpActivity<ActivityView, ActivityPresenter>(),
    ActivityView {

    /**
     * Raw HTML body from the details; kept so the JavaScript refresh callback can reload the page
     * without a new request.
     */
    var htmlString = ""
    var wxwebUrl = ""
    var wxBitmap: Bitmap? = null
    var wxtTitle = ""
    var wxContent = ""
    var activity_id = 0
    var type = 0

    /**
     * Wheel stop slot used by endAnimation; drawData sets 5, 4, 1 or 0 from the prize type before
     * each spin.
     */
    var mPrizeGrade = 5
    var mStartAnimation: Animation? = null //开始时
    var mEndAnimation: Animation? = null   //结束时
    /**
     * Set true when a draw starts spinning and false only when the stop animation finishes.
     */
    var isRunning = false
    /**
     * Number of full turns the stop animation makes before landing, so 3 gives 1080 degrees of
     * spin.
     */
    var mItemCount = 3
    lateinit var teamlists: BaseQuickAdapter<TeamList, BaseViewHolder>

    lateinit var dynamicList: BaseQuickAdapter<DynamicList, BaseViewHolder>
    lateinit var myDataAdapter: BaseQuickAdapter<DetailsMyData, BaseViewHolder>
    /**
     * Rules page HTML taken from the draw info and shown by the rules popup.
     */
    var urlHtml = ""
    var is_monitor = 0  //是否点亮邀请排版
    var is_reg = 0      //是否报名
    /**
     * One-based page counters for the two paged lists; load-more increments them and
     * onActivityResult resets them to 1.
     */
    var pageTeam = 1
    var pageActivity = 1
    /**
     * Remaining draws from the last draw info; the start button only calls the presenter while
     * this is above zero.
     */
    var drawNum = 0//剩余几次抽奖机会
    lateinit var simpleTextAdapter: SimpleTextAdapter
    /**
     * Handler handed to the presenter's countdown; it is created with the activity, so it uses the
     * main looper and may touch views. Each message's obj is shown as the sign-up time text, and
     * an obj equal to "0" first tells the presenter to stop.
     */
    val holder = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val tags = msg.obj
            if (tags == "0") {
                getPresenter().StopStart() //执行停止方法
            }
            findViewById<TextView>(R.id.tv_signTime).text = tags.toString()
        }
    }

    override fun initPresenter() = ActivityPresenter(this)

    /**
     * Views and adapters must exist before the four presenter requests, because their callbacks
     * write into the lateinit adapters and would throw if the adapters were not yet initialised.
     */
    override fun init(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        val bundle = intent.getBundleExtra("bundle")

        if (bundle != null) {
            activity_id = bundle.getInt("activity_id", 0)
        }
        //画面初始化
        initView()
        initArticlesAdapter()
        initTeamListAdapter()
        initDynamic()
        onClick()
        getPresenter().activityData(activity_id)
        getPresenter().activityTeamList(activity_id, refreshLayout, pageTeam)
        getPresenter().activityDrawMsg(activity_id)
        getPresenter().activityDynamic(activity_id, refreshLayout, pageActivity)

    }

    override fun initViewId(): Int {
        return R.layout.act_activyt_details
    }

    fun initView() {
        tvTitle.text = "活动详情"
        mStartAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim)

        iv_setting.visibility = View.VISIBLE
        iv_setting.setOnClickListener(SettingClickListener(this))
        webView.settings.defaultTextEncodingName = "utf-8"
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        //供网页调用刷新内容
        webView.addJavascriptInterface(JavaScriptObject(), "jsObj")
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0))
        setWebViewClicent()
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // Which list grows depends on type: 1 pages the team list, 2 pages the dynamic list, and
        // any other value just closes the load-more spinner. Both refresh and load-more start
        // disabled here.
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                if (type == 1) {
                    pageTeam += 1
                    getPresenter().activityTeamList(activity_id, refreshLayout, pageTeam)
                } else if (type == 2) {
                    pageActivity += 1
                    getPresenter().activityDynamic(activity_id, refreshLayout, pageActivity)
                } else {
                    refreshLayout.finishLoadMore()
                }
            }
        })
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
    }

    private fun setWebViewClicent() {
        findViewById<MyWebView>(R.id.webView).webViewClient = WebViewClientImpl()
    }

    override fun setDetails(details: ActivityDetails) {
        setData(details)
    }

    override fun setTeamList(teamList: MutableList<TeamList>) {
        teamlists.setNewData(teamList)
        teamlists.notifyDataSetChanged()
    }

    /**
     * Stores the rules HTML and remaining draw count, then builds one scrolling line per winner
     * record. An empty or null record list hides the scroller with INVISIBLE, so its space stays
     * in the layout.
     */
    override fun setDrawMsg(drawMsgs: DrawMsgs) {
        val lottery = drawMsgs.lottery
        if (lottery != null) {
            urlHtml = lottery.info
        }
        drawNum = drawMsgs.left_count
        tv_surplusNum.text = "剩余抽奖次数：$drawNum"
        val lists = drawMsgs.record
        if (lists != null && lists.size > 0) {
            val infos: MutableList<String> = ArrayList()
            var i = 0
            val s = lists.size
            while (i < s) {
                infos.add("恭喜" + lists[i].nickname + "抽中  " + lists[i].note)
                i++
            }
            simpleTextAdapter = SimpleTextAdapter(this, R.layout.item_simple, infos)
            mv_multi_text5.adapter = simpleTextAdapter
            mv_multi_text5.visibility = View.VISIBLE
        } else {
            mv_multi_text5.visibility = View.INVISIBLE
        }
    }

    /**
     * Replaces the dynamic adapter's rows with the list the presenter passes in.
     */
    override fun setDynamic(drawMsgs: MutableList<DynamicList>) {
        dynamicList.setNewData(drawMsgs)
        dynamicList.notifyDataSetChanged()
    }

    override fun flowwerOk(str: String) {
        SmartToast.success(str)
    }

    override fun juBaoOk() {
        SmartToast.success("举报成功")
    }

    /**
     * Any prize type other than 1, 2 or 3 leaves grade 0, so the wheel stops after exactly 1080
     * degrees. The start spin is reset and restarted, and any earlier stop animation is cancelled.
     * Draw info is re-requested so drawNum and the winner lines refresh. Two seconds later the
     * wheel is stopped, the message is shown and the start button is enabled again.
     */
    override fun drawData(prizetype: Int, msg: String) {
        mPrizeGrade = 0
        when (prizetype) {
            1 -> mPrizeGrade = 5
            2 -> mPrizeGrade = 4
            3 -> mPrizeGrade = 1
        }
        isRunning = true
        mStartAnimation!!.reset()
        id_lucky_turntable.startAnimation(mStartAnimation)
        if (mEndAnimation != null) {
            mEndAnimation!!.cancel()
        }
        getPresenter().activityDrawMsg(activity_id)
        Handler().postDelayed(object : Runnable {
            override fun run() {
                //结束动画
                endAnimation()
                SmartToast.show(msg)
                findViewById<ImageView>(R.id.id_start_btn).isEnabled = true
            }
        }, 2000)
    }

    /**
     * Runs for every String posted on the default EventBus while registered between init and
     * onDestroy; only "refreshBlance" triggers a details reload.
     */
    @Subscribe
    fun onGetEventBus(event: String) {
        if (event == "refreshBlance") {
            getPresenter().activityData(activity_id)
        }
    }

    override fun httpFile(msg: String) {
        SmartToast.fail(msg)
    }

    /**
     * Vertical list whose adapter starts empty and is filled by setTeamList.
     */
    fun initTeamListAdapter() {
        RecyManager.setBaseVertical(activity, findViewById(R.id.rl_team_list))
        teamlists = TeamListAdapter(this, R.layout.item_team_list, ArrayList())
        rl_team_list.adapter = teamlists
    }

    fun initDynamic() {
        RecyManager.setBaseVertical(activity, findViewById(R.id.rl_dynamic_list))
        dynamicList = DynamicAdapter(this, R.layout.item_dynamic_list, ArrayList())
        rl_dynamic_list.adapter = dynamicList
    }

    /**
     * Horizontal shortcut row; setData fills it with three fixed entries each time details arrive.
     */
    fun initArticlesAdapter() {
        RecyManager.setHorizontalBase(activity, rl_lists)
        RecyManager.setItemDecoration(rl_lists, 30, 5, 0, 10)
        myDataAdapter = ArticlesAdapter(this, R.layout.item_details_my, ArrayList())
        rl_lists.adapter = myDataAdapter
    }

    /**
     * A null detail returns before anything is stored, so is_monitor, is_reg and the share fields
     * keep their previous values.
     */
    fun setData(details: ActivityDetails) {

        val detail = details.detail ?: return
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

        val list: MutableList<DetailsMyData> = ArrayList()

        for (i in 0..2) {
            when (i) {
                0 -> list.add(DetailsMyData("邀请好友", "邀请好友得贝壳奖励"))
                1 -> list.add(DetailsMyData("百佳榜", "看到亲子的力量"))
                2 -> list.add(DetailsMyData("亲子商城", "用时光可以兑换超值商品"))
            }
        }
        myDataAdapter.setNewData(list)
        myDataAdapter.notifyDataSetChanged()

        // Only the first five members get an avatar, in slots 1 to 5; later members are ignored.
        // Slots with no member keep whatever visibility the layout gives them.
        val team_member = details.team_member
        val size = team_member.size
        for (i in 0 until size) {
            if (i == 0) {
                findViewById<RoundedImageView>(R.id.details_user_pic1).visibility = View.VISIBLE
                Glide.with(this).load(team_member[i].headimgurl).error(R.mipmap.head)
                    .into(findViewById<RoundedImageView>(R.id.details_user_pic1))
            }
            if (i == 1) {
                findViewById<RoundedImageView>(R.id.details_user_pic2).visibility = View.VISIBLE
                Glide.with(this).load(team_member[i].headimgurl).error(R.mipmap.head)
                    .into(findViewById<RoundedImageView>(R.id.details_user_pic2))
            }
            if (i == 2) {
                findViewById<RoundedImageView>(R.id.details_user_pic3).visibility = View.VISIBLE
                Glide.with(this).load(team_member[i].headimgurl).error(R.mipmap.head)
                    .into(findViewById<RoundedImageView>(R.id.details_user_pic3))
            }
            if (i == 3) {
                findViewById<RoundedImageView>(R.id.details_user_pic4).visibility = View.VISIBLE
                Glide.with(this).load(team_member[i].headimgurl).error(R.mipmap.head)
                    .into(findViewById<RoundedImageView>(R.id.details_user_pic4))
            }
            if (i == 4) {
                findViewById<RoundedImageView>(R.id.details_user_pic5).visibility = View.VISIBLE
                Glide.with(this).load(team_member[i].headimgurl).error(R.mipmap.head)
                    .into(findViewById<RoundedImageView>(R.id.details_user_pic5))
            }
        }
        //设置分享
        wxwebUrl = detail.share_url
        htmlString = detail.content
        wxtTitle = detail.share_title
        wxContent = detail.share_text
        val share_logo = detail.share_logo

        // An empty share title or text falls back to the activity name.
        if(wxtTitle.length ==0){
            wxtTitle = detail.activity_name
        }
        if (wxContent.length == 0) {
            wxContent = detail.activity_name
        }

        // The share bitmap arrives asynchronously, so wxBitmap stays null until Glide delivers it.
        Glide.with(this).asBitmap().load(share_logo)
            .into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    wxBitmap = resource
                }
            })
        // The page is loaded only when there is HTML; an empty body leaves the WebView unchanged.
        if (htmlString != "")
            findViewById<MyWebView>(R.id.webView).loadDataWithBaseURL(
                null,
                HtmlFormat.getNewContent(htmlString),
                "text/html",
                "UTF-8",
                null
            )

        val currentTimeMillis = Date().time
        // end_date is in seconds and is scaled to milliseconds to compare with the clock. For
        // example, an end 60,000 ms ahead starts a countdown of 60000. A past end hides the
        // countdown, banner and bottom bar and shows the ended label instead.
        val end = detail.end_date * 1000
        if (currentTimeMillis > end) {
            findViewById<TextView>(R.id.tv_acitivityEnd).visibility = View.GONE
            findViewById<TextView>(R.id.tv_End).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_details_pic).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_buttal).visibility = View.GONE
        } else { //倒计时
            getPresenter().count(end - currentTimeMillis, holder)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses any playing video when the screen leaves the foreground.
        JZVideoPlayerStandard.goOnPlayOnPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Drops pending countdown messages so the handler no longer writes to this destroyed
        // screen's views.
        holder.removeCallbacksAndMessages(null)
        //结束播放视频
        JZVideoPlayerStandard.releaseAllVideos()
    }

    fun onClick() {
        tabTop.configTabLayoutConfig(TabConfigFunction(this))

        findViewById<ImageView>(R.id.tv_buttRule).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val anch = AgreementPopup(activity)
                anch.show(urlHtml, 2)
            }
        })

        //抽奖
        findViewById<ImageView>(R.id.id_start_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (drawNum > 0) {
                    findViewById<ImageView>(R.id.id_start_btn).isEnabled = false
                    getPresenter().drawing(activity_id, findViewById(R.id.id_start_btn))
                } else {
                    SmartToast.error("抽奖次数已用完")
                }
            }
        })

        //返回
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        //选组团队
        findViewById<TextView>(R.id.tv_Head).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //是否点亮邀请排版
                if (is_monitor == 1) { //邀请
                    val bundle = Bundle()
                    bundle.putInt("activity_id", activity_id)
                    openActivity(InvitationActivityAct::class.java, bundle)
                } else { //选组
                    val bundles = Bundle()
                    bundles.putInt("activity_id", activity_id)
                    openActivityResout(ApplicationHeadAct::class.java, 1010, bundles)
                }
            }
        })
        //报名
        findViewById<TextView>(R.id.tv_sign_up).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (is_reg == 1) {
                    val bundle = Bundle()
                    bundle.putInt("activityType", 0)
                    openActivity(TeamListAct::class.java,bundle)
                } else {
                    val phone = SharedUtil.get().getString("phone", "")
                    if(phone.length ==0){
                        openActivity(BindingPhoneAct::class.java)
                    }else{
                        val bundles = Bundle()
                        bundles.putInt("activity_id", activity_id)
                        openActivityResout(SignUpiAct::class.java, 1010,bundles)
                    }
                }
            }
        })
        //个人记录
        findViewById<ImageView>(R.id.tv_buttRecord)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    openActivity(MyPrizeiAct::class.java)
                }
            })

    }

    /**
     * 转盘停止动画，按中奖等级计算旋转角度
     */
    private fun endAnimation() {
        // Angle is full turns plus 60 degrees per grade; grade 5 gives 3 × 360 + 5 × 60 = 1380
        // degrees, which lands at 300 degrees.
        val anim: Int = mItemCount * 360 + mPrizeGrade * 60
        val random = (Random().nextInt(360 / mItemCount - 1)).toFloat()
        // Rotates about the view's centre.
        mEndAnimation = RotateAnimation(0f, anim.toFloat(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        mEndAnimation!!.duration = 3000
        mEndAnimation!!.repeatCount = 0
        // fillAfter keeps the wheel at the final angle instead of snapping back when the animation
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
        // The start spin is cancelled only after the stop animation is running, so the wheel never
        // sits still between the two.
        mStartAnimation!!.cancel() //可以将旋转的上一次数据清理掉
    }

    /**
     * Hides the web page, both lists and the draw area together, leaving none of the four content
     * sections visible.
     */
    fun viewVisib(){
        findViewById<MyWebView>(R.id.webView).visibility =View.GONE
        findViewById<RecyclerView>(R.id.rl_team_list).visibility =View.GONE
        findViewById<RelativeLayout>(R.id.rl_draw).visibility =View.GONE
        findViewById<RecyclerView>(R.id.rl_dynamic_list).visibility =View.GONE
    }


    /**
     * On a 1010 result, everything init requested is requested again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1010 && requestCode == 1010) {
            // The presenter's cached lists are cleared and both pages reset to 1, so reloaded
            // pages replace old rows instead of appending to them.
            getPresenter().teamLists.clear()
            getPresenter().dynamicLists.clear()
            teamlists.notifyDataSetChanged()
            dynamicList.notifyDataSetChanged()
            getPresenter().activityData(activity_id)
            pageTeam = 1
            getPresenter().activityTeamList(activity_id, refreshLayout, pageTeam)
            getPresenter().activityDrawMsg(activity_id)
            pageActivity = 1
            getPresenter().activityDynamic(activity_id, refreshLayout, pageActivity)
        }
    }

    /**
     * Exposed to page scripts as jsObj. WebView calls interface methods off the UI thread, so the
     * reload is posted with runOnUiThread. History is cleared so back navigation does not return
     * to the old content.
     */
    inner class JavaScriptObject {
        @JavascriptInterface
        fun refresh() {
            runOnUiThread {
                //刷新网页内容
                findViewById<MyWebView>(R.id.webView).clearHistory()//清除历史记录
                findViewById<MyWebView>(R.id.webView).loadDataWithBaseURL(
                    null,
                    HtmlFormat.getNewContent(htmlString),
                    "text/html",
                    "UTF-8",
                    null
                )
            }
        }

    }

}
