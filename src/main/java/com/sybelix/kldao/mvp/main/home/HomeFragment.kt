/*
 * Builds the home screen from several parts: a banner carousel, a horizontal strip of articles,
 * and a vertical list of activity categories where each category holds its own horizontal list of
 * activities. Below these, a tabbed area shows one of three lists: teams, monitors or
 * YingXiangLiShouYe entries. init creates every adapter, wires the tab and "more" clicks, then
 * asks HomePresenter for data, and the IHomeView setters at the bottom hand each received list to
 * its matching adapter. The chosen tab index lives in the shared field type, which both switches
 * which list is visible and is forwarded when the full list screen opens. Row clicks open detail
 * screens through openActivity with a Bundle of ids.
 */
package com.sybelix.kldao.mvp.main.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.Activitys
import com.sybelix.kldao.bean.Articles
import com.sybelix.kldao.bean.BannerInfo
import com.sybelix.kldao.bean.Banners
import com.sybelix.kldao.bean.Lists
import com.sybelix.kldao.bean.Monitors
import com.sybelix.kldao.bean.Teams
import com.sybelix.kldao.bean.YingXiangLiShouYe
import com.sybelix.kldao.mvp.HtmlPageAct
import com.sybelix.kldao.mvp.activity.ActivityDetailsAct
import com.sybelix.kldao.mvp.activity.activityList.ActivityListAct
import com.sybelix.kldao.mvp.activity.lineup.ActivityDetailsUpAct
import com.sybelix.kldao.mvp.activity.teamdetails.TeamDetailsAct
import com.sybelix.kldao.mvp.activity.teamlist.TeamListAct
import com.sybelix.kldao.mvp.activity.userinformation.UserInformationAct
import com.sybelix.kldao.mvp.basemvp.BaseMVPFragment
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.view.RecyManager
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer

import kotlinx.android.synthetic.main.fragment_home.*

import java.util.Date

class HomeFragment : BaseMVPFragment<IHomeView, HomePresenter>(), IHomeView {
    /**
     * Passes this fragment to HomePresenter as its IHomeView.
     */
    override fun initPresenter(): HomePresenter {
        return HomePresenter(this)
    }

    /**
     * The five adapters are lateinit and assigned only in the init*Adapter methods, so the
     * IHomeView setters below must not run before init; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activityAdapter: BaseQuickAdapter<Activitys, BaseViewHolder>
    lateinit var articlesyAdapter: BaseQuickAdapter<Articles, BaseViewHolder>
    lateinit var teamsAdapter: BaseQuickAdapter<Teams, BaseViewHolder>
    lateinit var monitorsAdapter: BaseQuickAdapter<Monitors, BaseViewHolder>
    lateinit var menbersAdapter: BaseQuickAdapter<YingXiangLiShouYe, BaseViewHolder>

    // Currently selected top tab
    var type = 0

    override fun showLoading(text: String) {
    }

    override fun hideLoading() {
    }

    /**
     * The views used below (rcvTeam, tabTop, myBanner and the rest) come from this layout through
     * the synthetic import, so they are usable only after it is inflated.
     */
    override fun initViewId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Adapters are built and attached before presenter.homeData and presenter.yingxiangli run,
     * because data delivered to setactivity, setTeam and the other setters goes straight into
     * those lateinit adapters.
     */
    override fun init(savedInstanceState: Bundle?, view: View) {
        initAdapter()
        initArticlesAdapter()
        initTeamAdapter()
        initMonitorsAdapter()
        initMemberAdapter()
        onClick()
        presenter.homeData(tv_jiatNum)
        presenter.yingxiangli()
    }

    /**
     * Vertical list shown under tab 0. Each row shows the team logo, falling back to R.mipmap.head
     * if loading fails, along with the name, city, monitor name and sign counts.
     */
    fun initTeamAdapter() {
        RecyManager.setBaseVertical(requireActivity(), rcvTeam)
        teamsAdapter =
            object : BaseQuickAdapter<Teams, BaseViewHolder>(R.layout.item_home_team, ArrayList()) {
                override fun convert(holder: BaseViewHolder, item: Teams) {
                    Glide.with(context).load(item.logo)
                        .error(R.mipmap.head)
                        .into(holder.getView(R.id.list_team_pic) as ImageView)
                    // toString() on a null team_name yields the text "null"; the appended empty
                    // string leaves the value as it is.
                    holder.setText(R.id.tv_team_name, item.team_name.toString() + "")
                    holder.setText(R.id.tv_teamMsg, "城市：" + item.city_name)
                    holder.setText(R.id.tv_teamNicName, "团长：" + item.monitor_name)
                    // The family count reads sign_nums over member_limit, so sign_nums 12 and
                    // member_limit 20 show "家庭：12/20"; the same sign_nums also fills the record
                    // line below.
                    holder.setText(
                        R.id.tv_teamJia,
                        "家庭：" + item.sign_nums.toString() + "/" + item.member_limit.toString()
                    )
                    holder.setText(R.id.tv_teamKaNum, "打卡记录：" + item.sign_nums.toString())
                    // The listener is set again on every bind and replaces the one from the view's
                    // previous item, so a tap carries the team_id of the row currently shown,
                    // together with type 1.
                    holder.getView<RelativeLayout>(R.id.rl_teamBut).setOnClickListener {
                        openActivity(TeamDetailsAct::class.java, Bundle().apply {
                            putInt("team_id", item.team_id)
                            putInt("type", 1)
                        })
                    }
                }
            }
        rcvTeam.adapter = teamsAdapter
    }

    /**
     * Vertical list for tab 1. It shares item_home_monitor with the member list; this adapter
     * turns on only iv_right and leaves ll_yingxiangli at whatever the layout sets.
     */
    fun initMonitorsAdapter() {
        RecyManager.setBaseVertical(requireActivity(), rcvMonitors)
        monitorsAdapter =
            object :
                BaseQuickAdapter<Monitors, BaseViewHolder>(R.layout.item_home_monitor, ArrayList()) {
                override fun convert(holder: BaseViewHolder, item: Monitors) {
                    Glide.with(context)
                        .load(item.headimgurl)
                        .error(R.mipmap.head)
                        .into(holder.getView(R.id.iv_user_head) as ImageView)
                    holder.setText(R.id.tv_user_name, item.monitor_name)
                    holder.getView<ImageView>(R.id.iv_right).visibility = View.VISIBLE
                    // monitor_id goes into the Bundle unchanged under team_member_id, the same key
                    // the member list uses, so both lists open UserInformationAct the same way.
                    holder.getView<LinearLayout>(R.id.ll_TeamHeadAll).setOnClickListener {
                        openActivity(UserInformationAct::class.java, Bundle().apply {
                            putString("team_member_id", item.monitor_id)
                        })
                    }
                }
            }
        rcvMonitors.adapter = monitorsAdapter
    }

    /**
     * Vertical list for tab 2. It is built on the same row layout as the monitor list but shows
     * the ll_yingxiangli block with result2 instead of the arrow.
     */
    fun initMemberAdapter() {
        RecyManager.setBaseVertical(requireActivity(), rcvMember)
        menbersAdapter =
            object : BaseQuickAdapter<YingXiangLiShouYe, BaseViewHolder>(
                R.layout.item_home_monitor,
                ArrayList()
            ) {
                override fun convert(holder: BaseViewHolder, item: YingXiangLiShouYe) {
                    Glide.with(context)
                        .load(item.headimgurl)
                        .error(R.mipmap.head)
                        .into(holder.getView(R.id.iv_user_head) as ImageView)
                    holder.setText(R.id.tv_user_name, item.nickname)
                    holder.getView<LinearLayout>(R.id.ll_yingxiangli).visibility = View.VISIBLE
                    // result2 is shown with the 分 suffix, so a result2 of 85 reads "85分".
                    holder.getView<TextView>(R.id.tv_yxlFen).text = "${item.result2}分"
                    holder.getView<LinearLayout>(R.id.ll_TeamHeadAll).setOnClickListener {
                        openActivity(UserInformationAct::class.java, Bundle().apply {
                            // member_id is converted with toString() because it is stored with
                            // putString under the same key the monitor list uses.
                            putString("team_member_id", item.member_id.toString())
                        })
                    }
                }
            }
        rcvMember.adapter = menbersAdapter
    }

    /**
     * Horizontal strip of article cards, each showing a title and an image.
     */
    fun initArticlesAdapter() {
        RecyManager.setHorizontalBase(requireActivity(), rcvArticles)
        RecyManager.setItemDecoration(rcvArticles, 0, 0, 30, 0)
        articlesyAdapter =
            object : BaseQuickAdapter<Articles, BaseViewHolder>(
                R.layout.item_home_article,
                ArrayList()
            ) {

                override fun convert(holder: BaseViewHolder, item: Articles) {
                    holder.setText(R.id.story_msg, item.title.toString() + "")
                    Glide.with(context).load(item.image_url)
                        .error(R.mipmap.head)
                        .into(holder.getView(R.id.list_story) as ImageView)
                    // Only the image is clickable. An empty url makes the tap do nothing;
                    // otherwise HtmlPageAct opens with type 2, while banners use type 3 for the
                    // same screen.
                    holder.getView<ImageView>(R.id.list_story).setOnClickListener {
                        if (item.url.isNotEmpty()) {
                            openActivity(HtmlPageAct::class.java, Bundle().apply {
                                putInt("type", 2)
                                putString("url", item.url)
                            })
                        }

                    }
                }
            }
        rcvArticles.adapter = articlesyAdapter
    }

    /**
     * Outer vertical list of activity categories. Each row shows the category name and description
     * and nests a horizontal RecyclerView that lists the activities in that category's item.list.
     */
    fun initAdapter() {
        RecyManager.setBaseVertical(requireActivity(), rcvActivitys)
        activityAdapter =
            object : BaseQuickAdapter<Activitys, BaseViewHolder>(
                R.layout.item_home_activity,
                ArrayList()
            ) {
                override fun convert(holder: BaseViewHolder, item: Activitys) {
                    holder.setText(R.id.tv_activity_name, item.cate_name.toString() + "")
                    holder.setText(R.id.tv_activity_vice, item.desc.toString() + "")
                    // holder.adapterPosition is read when the row is tapped, not when it is bound,
                    // so it reflects the row's position at that moment. RecyclerView returns
                    // NO_POSITION (-1) if the row has already left the adapter.
                    holder.getView<RelativeLayout>(R.id.rl_activity_click).setOnClickListener {
                        openActivity(ActivityListAct::class.java, Bundle().apply {
                            putInt("possion", holder.adapterPosition)
                        })
                    }
                    val activitysinfo = item.list
                    // The inner horizontal list is built only when item.list has at least one
                    // entry. A null or empty list detaches the adapter from rcvHomeActivitys so
                    // nothing from an earlier row stays shown.
                    if (activitysinfo != null && activitysinfo.size > 0) {
                        // A fresh inner adapter is created on each bind, and the horizontal layout
                        // and decoration are applied again to the recycled inner RecyclerView
                        // before the new data is set.
                        val rcvHomeActivitys: RecyclerView = holder.getView(R.id.rcvHomeActivitys)
                        RecyManager.setHorizontalBase(requireActivity(), rcvHomeActivitys)
                        RecyManager.setItemDecoration(rcvHomeActivitys, 0, 0, 30, 0)
                        val adapter: BaseQuickAdapter<Lists, BaseViewHolder> =
                            object : BaseQuickAdapter<Lists, BaseViewHolder>(
                                R.layout.item_home_activity_list1,
                                ArrayList()

                            ) {
                                // Inside this convert, holder and item refer to the inner activity
                                // row and shadow the outer category's holder and item.
                                override fun convert(holder: BaseViewHolder, item: Lists) {
                                    Glide.with(context).load(item.banner_image)
                                        .error(R.mipmap.head)
                                        .into(holder.getView(R.id.activity_list_pic) as ImageView)
                                    holder.setText(
                                        R.id.activiyt_name,
                                        item.activity_name.toString() + ""
                                    )
                                    // The four dates are treated as seconds and multiplied by 1000
                                    // to compare with the current time in milliseconds; toLong()
                                    // comes first, so the product is a Long.
                                    val time = Date().time
                                    val signStartData = item.start_date.toLong() * 1000
                                    val signStartData1 = item.sign_start_date.toLong() * 1000
                                    val signEndData = item.sign_end_date.toLong() * 1000
                                    holder.setText(
                                        R.id.activity_num,
                                        "" + item.sign_nums + "人报名"
                                    )
                                    val endData = item.end_date.toLong() * 1000
                                    // Label order: before signup opens, the signup-not-started
                                    // label; after end_date, the ended label; between signup start
                                    // and activity start, either signup in progress or, once
                                    // sign_end_date has passed, activity not started; otherwise,
                                    // activity in progress. The pre-activity states show signup
                                    // dates and the rest show activity dates.
                                    if (signStartData1 > time) {
                                        holder.setText(R.id.tv_activity_batt, "报名未开始")
                                        holder.getView<TextView>(R.id.tv_activity_batt)
                                            .setBackgroundResource(R.drawable.bg_green_roundcce_15);
                                        holder.setText(
                                            R.id.activity_time, "" +
                                                    DateUtils.getDate(
                                                        item.sign_start_date,
                                                        DateUtils.PATTERN_YMD
                                                    ) + "--" +
                                                    DateUtils.getDate(
                                                        item.sign_end_date,
                                                        DateUtils.PATTERN_YMD
                                                    )
                                        )
                                    } else if (time > endData) {
                                        holder.setText(
                                            R.id.tv_activity_batt,
                                            "活动已结束"
                                        );
                                        holder.getView<TextView>(R.id.tv_activity_batt)
                                            .setBackgroundResource(R.drawable.bg_graycd_round_15);
                                        holder.setText(
                                            R.id.activity_time,
                                            "" +
                                                    DateUtils.getDate(
                                                        item.start_date,
                                                        DateUtils.PATTERN_YMD
                                                    ) + "--" +
                                                    DateUtils.getDate(
                                                        item.end_date,
                                                        DateUtils.PATTERN_YMD
                                                    )
                                        )
                                    } else {
                                        // Take sign_start 100, sign_end 200, start 300 and end 400
                                        // (in seconds), with now at 250 s. 100000 > 250000 fails
                                        // and 250000 > 400000 fails. Then 250000 > 100000 and
                                        // 300000 > 250000 both hold, and 250000 > 200000 picks
                                        // "活动未开始" with the signup range. A time exactly equal to
                                        // sign_start_date fails every strict comparison and lands
                                        // in the in-progress branch.
                                        if (time > signStartData1 && signStartData > time) {
                                            if (time > signEndData) {
                                                holder.setText(
                                                    R.id.tv_activity_batt,
                                                    "活动未开始"
                                                );
                                                holder.getView<TextView>(R.id.tv_activity_batt)
                                                    .setBackgroundResource(R.drawable.bg_green_round_15);
                                            } else {
                                                holder.setText(
                                                    R.id.tv_activity_batt,
                                                    "报名进行中"
                                                );
                                                holder.getView<TextView>(R.id.tv_activity_batt)
                                                    .setBackgroundResource(R.drawable.bg_theme_round_15);
                                            }
                                            holder.setText(
                                                R.id.activity_time, "" +
                                                        DateUtils.getDate(
                                                            item.sign_start_date,
                                                            DateUtils.PATTERN_YMD
                                                        ) + "--" +
                                                        DateUtils.getDate(
                                                            item.sign_end_date,
                                                            DateUtils.PATTERN_YMD
                                                        )
                                            )

                                        } else {
                                            holder.setText(
                                                R.id.tv_activity_batt,
                                                "活动进行中"
                                            );
                                            holder.getView<TextView>(R.id.tv_activity_batt)
                                                .setBackgroundResource(R.drawable.bg_theme_round_15);
                                            holder.setText(
                                                R.id.activity_time, "" +
                                                        DateUtils.getDate(
                                                            item.start_date,
                                                            DateUtils.PATTERN_YMD
                                                        ) + "--" +
                                                        DateUtils.getDate(
                                                            item.end_date,
                                                            DateUtils.PATTERN_YMD
                                                        )
                                            )
                                        }
                                    }
                                    holder.getView<LinearLayout>(R.id.rlActivityItem)
                                        .setOnClickListener {
                                            // Only a cate_id equal to the string "3" opens
                                            // ActivityDetailsUpAct. Any other value, null
                                            // included, opens ActivityDetailsAct; both get the
                                            // same activity_id key.
                                            if ("3" == item.cate_id) {
                                                openActivity(
                                                    ActivityDetailsUpAct::class.java,
                                                    Bundle().apply {
                                                        putInt(
                                                            "activity_id",
                                                            item.activity_id
                                                        )
                                                    })
                                            }else{
                                                openActivity(
                                                    ActivityDetailsAct::class.java,
                                                    Bundle().apply {
                                                        putInt(
                                                            "activity_id",
                                                            item.activity_id
                                                        )
                                                    })
                                            }


                                        }
                                }
                            }
                        rcvHomeActivitys.adapter = adapter
                        // The data is handed over only after the new adapter is attached to
                        // rcvHomeActivitys.
                        adapter.setNewData(activitysinfo)
                    } else {
                        holder.getView<RecyclerView>(R.id.rcvHomeActivitys).adapter = null
                    }

                }
            }
        rcvActivitys.adapter = activityAdapter
    }

    fun onClick() {
        // type changes only for callbacks where fromUser is true and greater is false, and then
        // the first index in selectIndexList becomes the current tab.
        tabTop.configTabLayoutConfig {
            onSelectIndexChange = { _, selectIndexList, greater, fromUser ->
                if (fromUser && !greater) {
                    type = selectIndexList.first()
                    visibleView(type)
                }
            }
        }
        // Passes the current type as activityType, so TeamListAct opens for whichever tab was last
        // chosen; type is 0 until a tab is picked.
        tv_more.setOnClickListener {
            openActivity(TeamListAct::class.java, Bundle().apply {
                putInt("activityType", type)
            })
        }

    }

    /**
     * Shows exactly one of the three tab lists and sets the more button's text to match it. A type
     * other than 0, 1 or 2 leaves both visibility and text unchanged.
     */
    fun visibleView(type: Int) {
        if (type == 0) {
            rcvTeam.visibility = View.VISIBLE;
            rcvMonitors.visibility = View.GONE
            rcvMember.visibility = View.GONE
            tv_more.setText("查看所有亲子团")
        } else if (type == 1) {
            rcvTeam.visibility = View.GONE;
            rcvMonitors.visibility = View.VISIBLE
            rcvMember.visibility = View.GONE
            tv_more.setText("查看所有团长")
        } else if (type == 2) {
            rcvTeam.visibility = View.GONE;
            rcvMonitors.visibility = View.GONE
            rcvMember.visibility = View.VISIBLE
            tv_more.setText("查看更多")
        }
    }

    /**
     * Backing list for the carousel, refilled by setBunner; the image loader reads URLs from it by
     * position.
     */
    val banes = mutableListOf<BannerInfo>()
    override fun setBunner(banners: MutableList<Banners>) {
        // Cleared first so that a second call replaces the previous banners rather than appending
        // to them.
        banes.clear()
        // Each Banners item becomes one BannerInfo with only imgUrl copied, so banes[i] lines up
        // with banners[i] and a position means the same in both lists.
        for (i in 0 until banners.size) {
            val bannerInfo = BannerInfo()
            bannerInfo.imgUrl = banners[i].pic
            banes.add(bannerInfo)
        }
        myBanner.setBannerData(banes)
        // Glide starts only while the fragment is attached to an activity; when activity is null,
        // that page is left without an image.
        myBanner.loadImage { banner, model, view, position ->
            activity?.let {
                Glide.with(it)
                    .load(banes[position].imgUrl).into(view as ImageView)
            }

        }
        // The tap reads url from the banners argument of this call, not from banes, which keeps
        // only image URLs. An empty url does nothing; otherwise HtmlPageAct opens with type 3.
        myBanner.setOnItemClickListener { banner, model, view, position ->
            if (banners[position].url.isNotEmpty()) {
                openActivity(HtmlPageAct::class.java, Bundle().apply {
                    putInt("type", 3)
                    putString("url", banners.get(position).url)
                })
            }
        }
        myBanner.setPageTransformer(Transformer.Default)

    }

    override fun setactivity(activitys: MutableList<Activitys>) {
        // Replaces all category rows; each row then builds its own inner list when convert binds
        // it.
        activityAdapter.setNewData(activitys)
    }

    override fun setArticle(articles: MutableList<Articles>) {
        articlesyAdapter.setNewData(articles)
    }

    override fun setTeam(teams: MutableList<Teams>) {
        // An empty list installs layout_empty as the adapter's empty view instead of calling
        // setNewData; a non-empty list replaces the rows. setMonitor and setMenbers below follow
        // the same rule.
        if (teams.isEmpty()) {
            teamsAdapter.setEmptyView(getEmptyView(rcvTeam))
        } else {
            teamsAdapter.setNewData(teams)
        }
    }

    fun setIntegral() {

    }

    override fun setMonitor(monitors: MutableList<Monitors>) {
        if (monitors.isEmpty()) {
            monitorsAdapter.setEmptyView(getEmptyView(rcvMonitors))
        } else {
            monitorsAdapter.setNewData(monitors)
        }
    }

    override fun setMenbers(teamMembers: MutableList<YingXiangLiShouYe>) {
        if (teamMembers.isEmpty()) {
            menbersAdapter.setEmptyView(getEmptyView(rcvMember))
        } else {
            menbersAdapter.setNewData(teamMembers)
        }

    }

    private fun getEmptyView(view: RecyclerView): View {
        // Inflates with the RecyclerView as parent but attachToRoot false, so the view gets that
        // parent's layout params while the adapter decides where to attach it.
        return layoutInflater.inflate(R.layout.layout_empty, view, false)
    }

    private fun getLoadingView(view: RecyclerView): View {
        return layoutInflater.inflate(R.layout.layout_loading, view, false)
    }


}
