/*
 * Shows one team's detail screen. It reads team_id and type from the "bundle" extra, builds views,
 * adapters and click handlers, then asks the presenter for the team's sign info and the first page
 * of its dynamics. Presenter results come back through the TeamDetailsView callbacks: httpOk fills
 * the info tab via setData, setDynamic fills the dynamics list, and httpFile reports errors and
 * undoes a failed page step. The selected tab, held in type, both switches the two panels and
 * gates load-more, while page and loadingMore track the pending page request.
 */
package com.sybelix.kldao.mvp.activity.teamdetails

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JZVideoPlayerStandard
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.DynamicList
import com.sybelix.kldao.bean.TeamDetailsData
import com.sybelix.kldao.dialog.IPopupDismiss
import com.sybelix.kldao.dialog.JuBaoPopup
import com.sybelix.kldao.dialog.SharePopup
import com.sybelix.kldao.mvp.HtmlPageAct
import com.sybelix.kldao.mvp.activity.administration.AdministrationAct
import com.sybelix.kldao.mvp.activity.invitation.InvitationActivityAct
import com.sybelix.kldao.mvp.activity.photo.PhotoAct
import com.sybelix.kldao.mvp.activity.registrationd.RegistrationdAct
import com.sybelix.kldao.mvp.activity.sign.SignUpiAct
import com.sybelix.kldao.mvp.activity.teamadministration.TeamAdministrationAct
import com.sybelix.kldao.mvp.activity.teamlist.TeamListAct
import com.sybelix.kldao.mvp.activity.userinformation.UserInformationAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.tools.BlurTransformation
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_team_details.*

class TeamDetailsAct : BaseMvpActivity<TeamDetailsView, TeamDetailsPresenter>(), TeamDetailsView {
    // Taken from the bundle, or 0 when the bundle is missing; every presenter request and most
    // launched screens receive it.
    var team_id = 0
    // Read from the bundle key "type", unlike the type field below. For joined users it picks
    // whether tv_teamAdd opens TeamAdministrationAct (0) or RegistrationdAct (1), and in setData
    // it picks the button label.
    public var activityType = 0
    // Index of the selected tab: 0 shows ll_teamMsg, 1 shows rl_teamDongtai; only 1 lets load-more
    // send a request.
    var type = 0
    // Dynamics paging starts at page 1 and moves forward as pages load.
    var page = 1
    // True only while a load-more request is pending, so httpFile knows whether page was advanced
    // and must be stepped back.
    private var loadingMore = false
    // Stays empty until setData runs; while empty, taps on view5 do nothing.
    var activity_rule_link = ""
    var headimgurl = ""
    // Set in setData and 0 before it, so invitation or sign-up opened before data arrives receives
    // 0.
    var activity_id = 0//活动id
    // Photo URLs from the team detail; any team photo tap passes this whole list to PhotoAct.
    var phtoList = ArrayList<String>()

    override fun initPresenter(): TeamDetailsPresenter {
        return TeamDetailsPresenter(this);
    }

    // Adapters are assigned before the presenter is asked for data, because the result callbacks
    // write into the lateinit dynamicList and picsSting.
    override fun init(savedInstanceState: Bundle?) {
        // The bundle lookup is repeated per key; with no bundle, team_id and activityType keep 0.
        if (intent.getBundleExtra("bundle") != null) {
            team_id = intent.getBundleExtra("bundle")!!.getInt("team_id", 0)
            activityType = intent.getBundleExtra("bundle")!!.getInt("type", 0)
        }
        initView()
        onClink()
        initAdapter()
        initDynamic()
        getPresenter().signInfo(team_id);
        getPresenter().teamList(team_id, page);

    }

    /**
     * 初始化view
     */
    fun initView() {
        tvTitle.setText("团队详情");
        // Pull-to-refresh is off, so the only paging gesture is load-more at the bottom.
        refreshLayoutTeam.setEnableRefresh(false);
        refreshLayoutTeam.setOnLoadMoreListener(object : OnLoadMoreListener {

            override fun onLoadMore(it: RefreshLayout) {
                // On the dynamics tab the next page is requested; e.g. page 1 becomes 2 and
                // teamList asks for page 2. On any other tab the footer is closed with no request.
                if (type == 1) {
                    loadingMore = true
                    page++
                    getPresenter().teamList(team_id, page);
                } else {
                    refreshLayoutTeam.finishLoadMore()

                }
            }

        })
    }

    /**
     * 添加点击事件
     */
    fun onClink() {
        ivBack.setOnClickListener { finish() }
        // Uses the same admin screen and request code 88 as tv_teamGuanli; setData makes this
        // photo visible only for the matching stored avatar.
        team_detailPhoto.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("team_id", team_id);
            openActivityResout(AdministrationAct::class.java, 88, bundle)
        }
        tabTopTeam.configTabLayoutConfig {
            // The tab index is read only when end is true and fromUser is false; an index other
            // than 0 or 1 still changes type but leaves both panels as they were.
            onSelectIndexChange = { toIndex, selectIndexList, fromUser, end ->
                if (end && !fromUser) {
                    type = selectIndexList.first()
                    when (type) {
                        0 -> {
                            ll_teamMsg.setVisibility(View.VISIBLE)
                            rl_teamDongtai.setVisibility(View.GONE)
                        }
                        1 -> {
                            ll_teamMsg.setVisibility(View.GONE)
                            rl_teamDongtai.setVisibility(View.VISIBLE)
                        }
                    }
                }
            }
        }

        tv_teamInvitation.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("activity_id", activity_id);
            openActivity(InvitationActivityAct::class.java, bundle)
        }
        tv_teamAdd.setOnClickListener {
            // The action follows the button's current label: until setData relabels it for a
            // joined member, the "加入团队" label leads to sign-up with request code 1010.
            if (tv_teamAdd.getText().toString().equals("加入团队")) {
                val bundle = Bundle()
                bundle.putInt("activity_id", activity_id);
                bundle.putInt("team_id", team_id);
                openActivityResout(SignUpiAct::class.java, 1010, bundle)
            } else {
                if (activityType == 0) {
                    openActivity(TeamAdministrationAct::class.java)
                } else if (activityType == 1) {
                    openActivity(RegistrationdAct::class.java)
                }

            }
        }

        tv_teamGuanli.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("team_id", team_id);
            openActivityResout(AdministrationAct::class.java, 88, bundle)

        }
        rl_teamMenber.setOnClickListener {
            val bundle = Bundle()
            // TeamListAct always receives activityType 3 here, not this screen's activityType.
            bundle.putInt("activityType", 3);
            bundle.putInt("team_id", team_id);
            openActivity(TeamListAct::class.java, bundle);
        }
        view5.setOnClickListener {
            // The rule page opens only once a non-empty link has arrived; HtmlPageAct is given
            // type 4 and the link.
            if (activity_rule_link.length != 0) {
                val bundle = Bundle()
                bundle.putInt("type", 4)
                bundle.putString("url", activity_rule_link)
                openActivity(HtmlPageAct::class.java, bundle)
            }

        }

    }

    // Called on request failure. If the failure came from load-more, page steps back so the next
    // pull retries it; e.g. page 3 fails, page returns to 2, and the next pull asks for 3 again.
    // The footer is closed either way.
    override fun httpFile(msg: String) {
        SmartToast.error(msg);
        if (loadingMore) {
            page--
            loadingMore = false
        }
        refreshLayoutTeam.finishLoadMore()

    }

    override fun httpOk(teamDetailsData: TeamDetailsData) {
        setData(teamDetailsData)
    }

    // The received list is set as the adapter's data, then the pending flag and the footer are
    // cleared.
    override fun setDynamic(drawMsgs: List<DynamicList>) {
        dynamicList.setNewData(drawMsgs.toMutableList());
        dynamicList.notifyDataSetChanged();
        loadingMore = false
        refreshLayoutTeam.finishLoadMore()
    }

    override fun dianzOK(str: String) {
        SmartToast.success(str);

    }

    override fun juBaoOk() {
        SmartToast.show("举报成功");
    }

    override fun flowwerOk(msg: String) {
    }

    // Assigned in initDynamic and bound to rl_teamDongtai.
    lateinit var dynamicList: BaseQuickAdapter<DynamicList, BaseViewHolder>;
    fun initAdapter() {
        // Team photos are shown in a three-column grid; tapping any of them opens PhotoAct with
        // the full phtoList in its stored order, not starting at the tapped photo.
        RecyManager.setGridBase(getActivity(), rl_teamPhotos, 3);
        picsSting = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pic_team, ArrayList<String>()) {
            override fun convert(holder: BaseViewHolder, item: String) {
                Glide.with(getActivity()!!)
                        .load(item)
                        .error(R.mipmap.head).into(holder.getView<ImageView>(R.id.rivCoverPic));
                holder.getView<ImageView>(R.id.rivCoverPic).setOnClickListener {
                    val bundle = Bundle()
                    bundle.putStringArrayList("path", phtoList)
                    openActivity(PhotoAct::class.java, bundle)
                }
            }
        }
        rl_teamPhotos.setAdapter(picsSting);
    }

    /**
     * 动态
     */
    fun initDynamic() {
        RecyManager.setBaseVertical(getActivity(), rl_teamDongtai);
        // Rows are recycled, so convert sets each view's visibility and text in both branches
        // rather than relying on earlier state.
        dynamicList = object : BaseQuickAdapter<DynamicList, BaseViewHolder>(R.layout.item_dynamic_list, ArrayList<DynamicList>()) {
            override fun convert(holder: BaseViewHolder, item: DynamicList) {
                Glide.with(getActivity()!!)
                        .load(item.headimgurl)
                        .error(R.mipmap.head)
                        .into(holder.getView<ImageView>(R.id.dynamicPic));
                holder.setText(R.id.tv_dynamic_name, item.member_name);
                holder.setText(R.id.tv_dynamic_time, item.create_at);
                holder.setText(R.id.tv_dynamic_msg, item.content);
                holder.setText(R.id.tv_give, item.like_num.toString());
                var ig_give = holder.getView<ImageView>(R.id.ig_give);
                // The city label is hidden when the city name is empty and shown with the name
                // otherwise.
                if (item.city_name.length == 0) {
                    holder.getView<TextView>(R.id.tv_dynamic_city).setVisibility(View.GONE);
                } else {
                    holder.getView<TextView>(R.id.tv_dynamic_city).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_dynamic_city, item.city_name);
                }
                // like_status 0 shows the plain upvote icon; any other value shows the active one.
                if (item.like_status == 0) {
                    ig_give.setImageResource(R.mipmap.icon_upvote)
                } else {
                    ig_give.setImageResource(R.mipmap.icon_upvote_on);
                }
                if (item.follow_status == 0) {
                    holder.setText(R.id.tv_follow, "+ 关注")
                } else {
                    holder.setText(R.id.tv_follow, "已关注")
                }
                /**
                 * 个人中心
                 */
                holder.getView<RelativeLayout>(R.id.rl_dump).setOnClickListener {
                    // The member id is passed as a string under "team_member_id".
                    val id = item.member_id
                    val bundle = Bundle()
                    bundle.putString("team_member_id", id.toString());
                    openActivity(UserInformationAct::class.java, bundle);
                }
                /**
                 * 点赞
                 */
                holder.getView<LinearLayout>(R.id.ll_give).setOnClickListener {
                    // The presenter gets the item plus this row's icon and count views so it can
                    // update them after the like request.
                    getPresenter().activityLike(item, ig_give, holder.getView<TextView>(R.id.tv_give));

                }
                /**
                 * 举报
                 */
                holder.getView<RelativeLayout>(R.id.rl_setting).setOnClickListener {
                    val id = item.moment_id
                    // The report request is sent with the moment id whenever the popup calls
                    // onDismiss, whatever label it passes.
                    JuBaoPopup(getActivity()).show(object : IPopupDismiss {
                        override fun onDismiss(label: Int) {
                            getPresenter().cancelJubao(id)
                        }
                    })
                }
                /**
                 * 分享功能
                 */
                holder.getView<LinearLayout>(R.id.ll_share).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The post content serves as both the share title and the share
                        // description.
                        val wxTitle = item.content
                        val wxContex = item.content
                        val wxUrl = item.share_url
                       SharePopup(getActivity()!!, object : SharePopup.IShare {
                            override fun onShare(p0: Int) {
                                // Choice 0 or 1 is forwarded as the last argument of shareWeb with
                                // the app logo scaled to 150x150 as thumbnail; any other choice
                                // does nothing.
                                when (p0) {
                                    0 -> {
                                        val drawable = resources.getDrawable(R.mipmap.logo)
                                        val bitmap = (drawable as BitmapDrawable).getBitmap()
                                        val createScaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
                                        SharedUtil.get().shareWeb(getActivity(), wxUrl, wxTitle, wxContex, createScaledBitmap, 0)
                                    }

                                    1 -> {
                                        val drawable = resources.getDrawable(R.mipmap.logo)
                                        val bitmap = (drawable as BitmapDrawable).getBitmap()
                                        val createScaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
                                        SharedUtil.get().shareWeb(getActivity(), wxUrl, wxTitle, wxContex, createScaledBitmap, 1)

                                    }


                                }

                            }
                        }).show()


                    }
                })
                val arryPic = item.multi
                // Both media views are hidden first so a recycled row never keeps the previous
                // item's video or pictures.
                holder.getView<JZVideoPlayerStandard>(R.id.mJC).setVisibility(View.GONE)
                holder.getView<RecyclerView>(R.id.rl_dynamic_pic).setVisibility(View.GONE)
                if (arryPic != null && arryPic.size > 0) {
                    // type_id 1 treats the first URL as a video: a processing query is appended to
                    // fetch a snapshot thumbnail, and any further URLs are ignored.
                    if (item.type_id == 1) {
                        val mJC = holder.getView<JZVideoPlayerStandard>(R.id.mJC)
                        mJC.setVisibility(View.VISIBLE)
                        Glide.with(applicationContext).load(arryPic.get(0) + "?x-oss-process=video/snapshot,t_10000,m_fast,ar_auto").into(mJC.thumbImageView)
                        holder.getView<RecyclerView>(R.id.rl_dynamic_pic).setVisibility(View.GONE)
                        mJC.setUp(arryPic.get(0), 0, "")
                    } else {
                        val rl_dynamic_pic = holder.getView<RecyclerView>(R.id.rl_dynamic_pic)
                        rl_dynamic_pic.setVisibility(View.VISIBLE)
                        holder.getView<JZVideoPlayerStandard>(R.id.mJC).setVisibility(View.GONE)
                        var myViewId: Int = 0
                        // More than two pictures use a three-column grid with item_pic; one or two
                        // use two columns with item_pic1. E.g. four pictures give a 3-column grid
                        // of four cells.
                        if (arryPic.size > 2) {
                            RecyManager.setGridBase(getActivity(), rl_dynamic_pic, 3);
                            myViewId = R.layout.item_pic
                        } else {
                            RecyManager.setGridBase(getActivity(), rl_dynamic_pic, 2);
                            myViewId = R.layout.item_pic1

                        }
                        RecyManager.setItemDecoration(rl_dynamic_pic, 5, 0, 5, 0);
                        // A fresh nested adapter is built on every bind, so the picture grid
                        // always shows this item's multi list.
                        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(myViewId, ArrayList<String>()) {
                            override fun convert(holder: BaseViewHolder, item: String) {
                                Glide.with(getActivity()!!)
                                        .load(item + "?x-oss-process=image/resize,w_300")
                                        .error(R.mipmap.head).into(holder.getView<ImageView>(R.id.rivCoverPic));
                                holder.getView<ImageView>(R.id.rivCoverPic).setOnClickListener {
                                    // The tapped picture goes first, then the others in order,
                                    // skipping any equal to it; e.g. [a, b, c] with b tapped gives
                                    // [b, a, c].
                                    val list = ArrayList<String>()
                                    list.add(item)
                                    for (i in 0 until arryPic.size) {
                                        if (arryPic.get(i) != item) {
                                            list.add(arryPic.get(i))
                                        }
                                    }
                                    val bundle = Bundle()
                                    bundle.putStringArrayList("path", list);
                                    openActivity(PhotoAct::class.java, bundle)
                                }
                            }
                        }
                        rl_dynamic_pic.setAdapter(adapter);
                        adapter.setNewData(arryPic)

                    }
                }

                // Compared with the logged-in member_id stored by SharedUtil (default "0"); the
                // user's own posts get no follow button.
                if (item.member_id == Integer.parseInt(SharedUtil.get().getString("member_id", "0"))) {
                    holder.getView<TextView>(R.id.tv_follow).setVisibility(View.GONE);
                } else {
                    holder.getView<TextView>(R.id.tv_follow).setVisibility(View.VISIBLE);
                    holder.getView<TextView>(R.id.tv_follow).setOnClickListener {
                        // The follow action depends on follow_status as it was when the row was
                        // bound: 1 sends cancelFollow, anything else sends follow.
                        if (item.follow_status == 1) {
                            getPresenter().cancelFollow(item.member_id.toString(), item)
                        } else {
                            getPresenter().follow(item.member_id.toString(), item)
                        }
                    }
                }

            }

        }
        rl_teamDongtai.setAdapter(dynamicList);
    }

    /**
     * 赋值数据
     *
     * @param teamDetailsData
     */
    fun setData(teamDetailsData: TeamDetailsData) {
        // The rule link is stored for the view5 click handler.
        this.activity_rule_link=teamDetailsData.detail.activity_rule_link
        tv_sign_gz1.setText(teamDetailsData.detail.activity_rule_desc)
        // The logo is loaded blurred into the banner here and unblurred into list_teamDetails_pic
        // below.
        Glide.with(this)
                .load(teamDetailsData.detail.logo)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(getActivity(), 10, 3)))
                .into(iv_bunler)
        // Each QR code block is hidden when its URL is empty; the shared heading tv_erweima is
        // hidden only when both are empty.
        if (teamDetailsData.detail.group_qrcode.length==0){
            ll_qun.setVisibility(View.GONE)
        }else{
            Glide.with(getActivity())
                    .load(teamDetailsData.detail.group_qrcode)
                    .error(R.mipmap.head).into(rivQun);
        }
        if (teamDetailsData.detail.monitor_qrcode.length==0){
            ll_gr.setVisibility(View.GONE)
        }else{
            Glide.with(getActivity())
                    .load(teamDetailsData.detail.monitor_qrcode)
                    .error(R.mipmap.head).into(rivGR);
        }
        if (teamDetailsData.detail.group_qrcode.length==0&&teamDetailsData.detail.monitor_qrcode.length==0){
            tv_erweima.setVisibility(View.GONE)
        }
        Glide.with(getActivity())
                .load(teamDetailsData.detail.logo)
                .error(R.mipmap.head).into(list_teamDetails_pic);
        headimgurl = teamDetailsData.detail.headimgurl
        Glide.with(getActivity())
                .load(headimgurl)
                .error(R.mipmap.head).into(team_detailPhoto);
        // The leader photo is made visible only when the detail's headimgurl equals the avatar
        // stored by SharedUtil.
        if (headimgurl == SharedUtil.get().getString("headimgurl")) {
            team_detailPhoto.setVisibility(View.VISIBLE)
        }
        // For joined members the button is relabelled, which moves its click away from sign-up to
        // the management or registration screen.
        if (teamDetailsData.detail.is_join==1) {
            if (activityType == 0) {
                tv_teamAdd.setText("团队列表")
            } else  {
                tv_teamAdd.setText("报名详情")
            }

        }
        activity_id = teamDetailsData.detail.activity_id
        tv_teamHeadName.setText("团长："+teamDetailsData.detail.monitor_name)
        tv_teamDetailsTitle.setText(teamDetailsData.detail.team_name)
        tv_TeamDetailsCity.setText(teamDetailsData.detail.city_name)
        // Shows signed count over total, e.g. sign_nums 3 and total_num 10 give "3/10".
        tv_nowMenbers.setText(teamDetailsData.detail.sign_nums.toString()+"/"+teamDetailsData.detail.total_num.toString())
        tv_nowTimes.setText(teamDetailsData.detail.times.toString()+"/"+teamDetailsData.detail.total_time.toString())
        tv_jianjie.setText(teamDetailsData.detail.detail)
        if (teamDetailsData.team_member!=null&&teamDetailsData.team_member.size>0){
            val size = teamDetailsData.team_member.size
            // Only the first two members get an avatar; any further members are skipped.
            for (i in 0 until size){
                if (i==0){
                    details_user_pic1.setVisibility(View.VISIBLE)
                    Glide.with(getActivity())
                            .load(teamDetailsData.team_member.get(i).headimgurl)
                            .error(R.mipmap.head).into(details_user_pic1);
                }else if (i==1){
                    details_user_pic2.setVisibility(View.VISIBLE)
                    Glide.with(getActivity())
                            .load(teamDetailsData.team_member.get(i).headimgurl)
                            .error(R.mipmap.head).into(details_user_pic2);
                }
            }
        }
        tv_numJT.setText(teamDetailsData.detail.sign_nums.toString()+"个家庭")
        if (teamDetailsData.detail.photos!=null&&teamDetailsData.detail.photos.size>0){
            // When photos are null or empty, phtoList and the grid keep what they held before.
            phtoList = teamDetailsData.detail.photos as ArrayList<String>
            picsSting.setNewData(teamDetailsData.detail.photos)
        }
        // The management entry appears only when the team's monitor_id equals the stored
        // member_id.
        if (teamDetailsData.detail.monitor_id.toInt() == Integer.parseInt(SharedUtil.get().getString("member_id"))) {
            //活动管理
            tv_teamGuanli.setVisibility(View.VISIBLE)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses any dynamic-row video that is playing when the screen leaves the foreground.
        JZVideoPlayerStandard.goOnPlayOnPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases all video players when the activity is destroyed.
        JZVideoPlayerStandard.releaseAllVideos()

    }

    override fun initViewId(): Int {
        return R.layout.act_team_details
    }

    // Team photo adapter, assigned in initAdapter and filled by setData.
    lateinit var picsSting: BaseQuickAdapter<String, BaseViewHolder>
}
