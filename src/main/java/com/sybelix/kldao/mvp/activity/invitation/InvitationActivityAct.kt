/*
 * Shows an invitation screen: on start it asks the presenter for activity data, then fills a rules
 * WebView, three ranking or visit lists, and a horizontal strip of posters. On the first page a
 * worker thread downloads QR codes, the member avatar and two poster sets. It composes each poster
 * with the QR code, avatar and nickname according to its title, then posts message 0 to the
 * handler. The handler puts the first composed set into the poster strip and hides the loading
 * indicator. Tapping the load button asks for the next page, whose rank rows are appended;
 * httpFile steps page back when a request fails.
 */
package com.sybelix.kldao.mvp.activity.invitation

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.InvitationData
import com.sybelix.kldao.bean.InviteMonitorRank
import com.sybelix.kldao.bean.InviteRankList
import com.sybelix.kldao.bean.VisitList
import com.sybelix.kldao.mvp.activity.beikedetailed.BKDetailedAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.network.RequestManager
import com.sybelix.kldao.utils.tools.ImageUtil
import com.sybelix.kldao.utils.view.HtmlFormat
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_invitation.*

class InvitationActivityAct : BaseMvpActivity<InvitationView, InvitationPresenter>(),
        InvitationView {

    var type: Int = 0
    var yqType: Int = 0
    // Read from the "bundle" extra in init, defaulting to 0, and sent with every invitationList
    // request.
    var activity_id: Int = 0
    // One-based page of the rank list; 1 triggers full setup in invitationOK, and any higher value
    // only appends rank rows.
    var page: Int = 1

    // Replaced by every response, including later pages, and read by the worker thread in
    // httpBitmap.
    lateinit var invitationData: InvitationData
    lateinit var teamInvite: BaseQuickAdapter<Bitmap, BaseViewHolder>
    lateinit var runklist: BaseQuickAdapter<InviteRankList, BaseViewHolder>
    lateinit var monitorRank: BaseQuickAdapter<InviteMonitorRank, BaseViewHolder>
    lateinit var visiList: BaseQuickAdapter<VisitList, BaseViewHolder>
    // Rank rows gathered across pages; runklist is handed this same list, so each new page shows
    // after the earlier ones.
    var data: MutableList<InviteRankList> = mutableListOf()
    // Kept after setData so the JavaScript refresh callback can reload the same rules HTML.
    var htmlString = ""
    // Set on the worker thread in httpBitmap and drawn, together with userHead and the nickname,
    // onto every composed poster.
    lateinit var inviteUserQrcode: Bitmap
    lateinit var inviteQrcode: Bitmap
    lateinit var userHead: Bitmap

    // Raw poster bitmaps in the same order as invite_pic and invite_pic2, so index i lines up with
    // the title at index i.
    var invitePpic: MutableList<Bitmap> = mutableListOf()
    var invitePpic2: MutableList<Bitmap> = mutableListOf()

    // Composed posters; a poster whose title is none of A, B, C or D is skipped, so these lists
    // can be shorter than the raw ones.
    var invitePpicSynthesis: MutableList<Bitmap> = mutableListOf()
    var invitePpic2Synthesis: MutableList<Bitmap> = mutableListOf()

    lateinit var sevaBitmap: Bitmap

    override fun initViewId(): Int {
        return R.layout.act_invitation
    }

    override fun init(savedInstanceState: Bundle?) {
        if (intent != null) {
            // getInt falls back to 0 when the bundle has no activity_id.
            activity_id = intent.getBundleExtra("bundle").getInt("activity_id", 0)
        }

        // The WebView and all four adapters must exist before the request below answers, since
        // invitationOK writes straight into them.
        initView()
        onCinck()
        // Stays visible until the handler gets message 0, which only happens after the first-page
        // images are composed.
        bShowLoading("正在加载...")
        presenter.invitationList(activity_id, page)


    }


    override fun initPresenter(): InvitationPresenter {
        return InvitationPresenter(this)
    }


    fun initView() {
        invitationWebView.settings.defaultTextEncodingName = "utf-8"
        invitationWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Exposes JavaScriptObject to page scripts under the name jsObj, so the loaded HTML can
        // call refresh().
        invitationWebView.addJavascriptInterface(JavaScriptObject(), "jsObj")
        // Alpha 0 makes the WebView background fully transparent, letting the layout behind it
        // show through.
        invitationWebView.setBackgroundColor(Color.argb(0, 0, 0, 0))
        setWebViewClicent()
        invitationWebView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // Each of these assigns a lateinit adapter field; setData and the handler fail if they run
        // before these calls.
        initteamInvitaAdapter()
        initInvitation1Adapter()
        initInvitation2Adapter()
        initInvitation3Adapter()
    }

    fun onCinck() {

        tvTitle.text = "邀请好友"
        ivBack.setOnClickListener { finish() }

        // Both tab layouts get config objects built with this activity.
        tabTop1.configTabLayoutConfig(InvitationTab1Config(this))
        tabTop.configTabLayoutConfig(InvitationTabConfig(this))

        tv_bkmx.setOnClickListener {
            openActivity(BKDetailedAct::class.java)

        }

        // Load more: the page number rises before the request, and httpFile lowers it again if the
        // request fails.
        tv_load.setOnClickListener {

            page += 1
            presenter.invitationList(activity_id, page)

        }
        tv_yaoqingPH.setOnClickListener(YaoqingPhClick(this))
    }


    // Hides all three lists, tv_lien and the load button together.
    fun viewVisib() {

        rl_team_invitation1.visibility = View.GONE
        rl_team_invitation2.visibility = View.GONE
        rl_team_invitation3.visibility = View.GONE

        tv_lien.visibility = View.GONE
        tv_load.visibility = View.GONE
    }


    fun setData() {

        tv_money.text = invitationData.member.coin
        this.htmlString = invitationData.invite_rule_desc
        // An empty rules string leaves the WebView as it is instead of loading an empty page.
        if (htmlString.length != 0) {
            invitationWebView.loadDataWithBaseURL(null, HtmlFormat.getNewContent(htmlString), "text/html", "UTF-8", null)
        }



        // Rank rows are appended to data rather than replacing it, so runklist keeps one growing
        // list.
        if (invitationData.invite_rank.data != null){
            if (invitationData.invite_rank.data.size > 0) {
                data.addAll(invitationData.invite_rank.data)
                runklist.setNewData(data)
            }
        }



        // Each section is replaced only when it is non-null and non-empty; an empty response keeps
        // whatever the adapter already holds.
        if (invitationData.invite_monitor_rank != null){
            if (invitationData.invite_monitor_rank.size > 0) {
                // toMutableList gives the adapter the MutableList type that setNewData takes.
                monitorRank.setNewData(invitationData.invite_monitor_rank.toMutableList())
            }
        }


        if (invitationData.visit_list != null){
            if (invitationData.visit_list.size > 0) {
                visiList.setNewData(invitationData.visit_list.toMutableList())
            }
        }
    }


    fun initteamInvitaAdapter() {
        RecyManager.setHorizontalBase(activity, rl_team_invitation)

        teamInvite = TeamInviteAdapter(this, R.layout.item_invitation_pic, mutableListOf())

        rl_team_invitation.adapter = teamInvite
    }

    fun initInvitation1Adapter() {

        RecyManager.setBaseVertical(activity, rl_team_invitation1)

        runklist = object :
                BaseQuickAdapter<InviteRankList, BaseViewHolder>(R.layout.item_invitation_list, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: InviteRankList) {


                Glide.with(activity)
                        .load(item.headimgurl)
                        .error(R.mipmap.head)
                        .into(helper.getView(R.id.invitation_userHead))

                helper.setText(R.id.tv_invitationName, item.nickname)
                // Shows the invite count followed by a unit suffix.
                helper.setText(R.id.tv_invitatinNum, item.invite_reg_num.toString() + "人")

                // Reset to visible first because row holders are recycled: a holder that hid the
                // badge at position 5 may be reused for position 0.
                helper.getView<ImageView>(R.id.iv_ranking).visibility = View.VISIBLE

                // Positions 0, 1 and 2 get the three badge images; for example the fourth row, at
                // position 3, hides the badge.
                if (helper.adapterPosition == 0) {
                    Glide.with(activity)
                            .load(R.mipmap.diyiming)
                            .error(R.mipmap.head)
                            .into(helper.getView(R.id.iv_ranking))

                } else if (helper.adapterPosition == 1) {

                    Glide.with(activity)
                            .load(R.mipmap.dierming)
                            .error(R.mipmap.head)
                            .into(helper.getView(R.id.iv_ranking))

                } else if (helper.adapterPosition == 2) {

                    Glide.with(activity)
                            .load(R.mipmap.disanming)
                            .error(R.mipmap.head)
                            .into(helper.getView(R.id.iv_ranking))
                } else {
                    helper.getView<ImageView>(R.id.iv_ranking).visibility = View.GONE
                }

            }
        }

        rl_team_invitation1.adapter = runklist
    }



    fun initInvitation2Adapter() {

        RecyManager.setBaseVertical(activity, rl_team_invitation2)

        // Same row layout and top-three badge logic as runklist, but the count comes from
        // invite_monitor_num.
        monitorRank = object :
                BaseQuickAdapter<InviteMonitorRank, BaseViewHolder>(R.layout.item_invitation_list, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: InviteMonitorRank) {

                Glide.with(activity)
                        .load(item.headimgurl)
                        .error(R.mipmap.head)
                        .into(helper.getView(R.id.invitation_userHead))

                helper.setText(R.id.tv_invitationName, item.nickname)
                helper.setText(R.id.tv_invitatinNum, item.invite_monitor_num.toString() + "人")

                helper.getView<ImageView>(R.id.iv_ranking).visibility = View.VISIBLE

                if (helper.adapterPosition == 0) {
                    Glide.with(activity)
                            .load(R.mipmap.diyiming)
                            .error(R.mipmap.head)
                            .into(helper.getView(R.id.iv_ranking))

                } else if (helper.adapterPosition == 1) {

                    Glide.with(activity)
                            .load(R.mipmap.dierming)
                            .error(R.mipmap.head)
                            .into(helper.getView(R.id.iv_ranking))

                } else if (helper.adapterPosition == 2) {

                    Glide.with(activity)
                            .load(R.mipmap.disanming)
                            .error(R.mipmap.head)
                            .into(helper.getView(R.id.iv_ranking))
                } else {
                    helper.getView<ImageView>(R.id.iv_ranking).visibility = View.GONE
                }


            }
        }


        rl_team_invitation2.adapter = monitorRank
    }


    fun initInvitation3Adapter() {

        RecyManager.setBaseVertical(activity, rl_team_invitation3)

        // Uses the same row layout but sets only the avatar and name; the count and badge views
        // keep what the layout or a recycled holder left.
        visiList = object :
                BaseQuickAdapter<VisitList, BaseViewHolder>(R.layout.item_invitation_list, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: VisitList) {

                Glide.with(activity)
                        .load(item.headimgurl)
                        .error(R.mipmap.head)
                        .into(helper.getView(R.id.invitation_userHead))

                helper.setText(R.id.tv_invitationName, item.nickname)

            }
        }


        rl_team_invitation3.adapter = visiList
    }


    /**
     * 创建js类
     */
    inner class JavaScriptObject {

        /**
         * Page scripts call this on a background thread rather than the UI thread, so the WebView
         * work is posted to the UI thread.
         */
        @JavascriptInterface
        fun refresh() {
            invitationWebView.post {
                // History is cleared before reloading, so back navigation does not step through
                // earlier loads of the same content.
                invitationWebView.clearHistory()
                invitationWebView.loadDataWithBaseURL(null, HtmlFormat.getNewContent(htmlString), "text/html", "UTF-8", null)
            }
        }
    }


    private fun setWebViewClicent() {
        invitationWebView.webViewClient = InvitationWebViewClient()
    }


    override fun httpFile(msg: String) {
        SmartToast.show(msg)
        // A failed next page gives its number back, so the next tap asks for it again.
        if (page > 1) page--
    }

    // The response is stored before branching, so later pages also replace invitationData.
    override fun invitationOK(invitationData: InvitationData) {
        this.invitationData = invitationData

        // Only the first page downloads images and fills every section.
        if (page == 1) {
            httpBitmap()
            setData()
        } else {
            // Later pages use only invite_rank.data; for example 10 rows on page 1 plus 10 on page
            // 2 leave runklist showing 20.
            this.data.addAll(invitationData.invite_rank.data)
            runklist.setNewData(this.data)
            runklist.notifyDataSetChanged()


        }

    }

    // Every download runs as a blocking call on a new plain thread, one after another, so the
    // first-page loading indicator lasts until all of them finish.
    fun httpBitmap() {
        Thread(Runnable {

            inviteUserQrcode = RequestManager.getInstance().getBitmap(invitationData.invite_qrcode)

            inviteQrcode = RequestManager.getInstance().getBitmap(invitationData.invite_qrcode2)
            userHead = RequestManager.getInstance().getBitmap(invitationData.member.headimgurl)

            // Each poster set is downloaded only when its list is non-null and non-empty.
            if (invitationData.invite_pic != null) {
                if (invitationData.invite_pic.size > 0) {

                    for (i in 0 until invitationData.invite_pic.size) {
                        invitePpic.add(RequestManager.getInstance().getBitmap(invitationData.invite_pic[i].pic))
                    }
                }
            }

            if (invitationData.invite_pic2 != null) {
                if (invitationData.invite_pic2.size > 0) {

                    for (i in 0 until invitationData.invite_pic2.size) {
                        invitePpic2.add(RequestManager.getInstance().getBitmap(invitationData.invite_pic2[i].pic))
                    }

                }
            }

            // The title picks the ImageUtil method and its numeric arguments: A uses the
            // left-bottom method, B the right-bottom one, and C and D share
            // createWaterMaskRightBottomC with different numbers.
            if (invitePpic.size > 0) {
                for (i in 0 until invitePpic.size) {
                    // Index i reads the title from invite_pic, so this works only while invitePpic
                    // holds exactly one bitmap per invite_pic entry, in the same order.
                    if (invitationData.invite_pic[i].title == "A") {
                        val synthesis = ImageUtil.createWaterMaskLeftBottom(activity, invitePpic[i], inviteUserQrcode, 10, 10, userHead, invitationData.member.nickname, 16, Color.WHITE, "A")
                        invitePpicSynthesis.add(synthesis)
                    } else if (invitationData.invite_pic[i].title == "B") {
                        val synthesis = ImageUtil.createWaterMaskRightBottom(activity, invitePpic[i], inviteUserQrcode, 22, 60, userHead, invitationData.member.nickname, 10, Color.WHITE, "B")
                        invitePpicSynthesis.add(synthesis)

                    } else if (invitationData.invite_pic[i].title == "C") {
                        val synthesis = ImageUtil.createWaterMaskRightBottomC(activity, invitePpic[i], inviteUserQrcode, 16, 42, userHead, 25, 32, invitationData.member.nickname, 8, Color.WHITE, "C")
                        invitePpicSynthesis.add(synthesis)
                    } else if (invitationData.invite_pic[i].title == "D") {
                        val synthesis = ImageUtil.createWaterMaskRightBottomC(activity, invitePpic[i], inviteUserQrcode, 45, 80, userHead, 45, 13, invitationData.member.nickname, 8, Color.WHITE, "D")
                        invitePpicSynthesis.add(synthesis)
                    }
                }

            }

            // The second poster set goes through the same title rules into invitePpic2Synthesis;
            // the handler below shows only invitePpicSynthesis.
            if (invitePpic2.size > 0) {
                for (i in 0 until invitePpic2.size) {
                    if (invitationData.invite_pic2[i].title == "A") {
                        val synthesis = ImageUtil.createWaterMaskLeftBottom(activity, invitePpic2[i], inviteUserQrcode, 10, 10, userHead, invitationData.member.nickname, 16, Color.WHITE, "A")
                        invitePpic2Synthesis.add(synthesis)
                    } else if (invitationData.invite_pic2[i].title == "B") {
                        val synthesis = ImageUtil.createWaterMaskRightBottom(activity, invitePpic2[i], inviteUserQrcode, 22, 60, userHead, invitationData.member.nickname, 10, Color.WHITE, "B")
                        invitePpic2Synthesis.add(synthesis)

                    } else if (invitationData.invite_pic2[i].title == "C") {
                        val synthesis = ImageUtil.createWaterMaskRightBottomC(activity, invitePpic2[i], inviteUserQrcode, 16, 42, userHead, 25, 32, invitationData.member.nickname, 8, Color.WHITE, "C")
                        invitePpic2Synthesis.add(synthesis)
                    } else if (invitationData.invite_pic2[i].title == "D") {
                        val synthesis = ImageUtil.createWaterMaskRightBottomC(activity, invitePpic2[i], inviteUserQrcode, 45, 80, userHead, 45, 13, invitationData.member.nickname, 8, Color.WHITE, "D")
                        invitePpic2Synthesis.add(synthesis)
                    }
                }

            }
            // Message 0 tells the handler that the downloads and composition are done.
            handler.sendEmptyMessage(0)
        }).start()

    }


    // The no-argument Handler binds to the looper of the thread that builds the activity, so
    // handleMessage runs on the UI thread, where the adapter can be updated.
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            if (msg.what == 0) {
                // If no poster was composed, the strip stays empty, but loading is still hidden.
                if (invitePpicSynthesis.size > 0) {
                    teamInvite.setNewData(invitePpicSynthesis)
                }

                bHideLoading()
            } else if (msg.what == 1) {

                bHideLoading()
            }


        }// 在这里可以进行UI操作

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending messages, so a completion message from the worker thread is not handled
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)

    }

}
