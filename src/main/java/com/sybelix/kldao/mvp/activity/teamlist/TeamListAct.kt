/*
 * Shows one scrollable list whose contents depend on the "activityType" integer in the launching
 * Intent's "bundle": teams, team heads, the influence ranking, or a team's family members. During
 * init the type is read first, then initAdapter builds and attaches the one matching adapter, then
 * the first page is requested from the presenter. Pull-to-refresh and load-more call the same
 * presenter method for that type. The presenter answers through one of the set* callbacks, or
 * through httpFile on failure. The activity and presenter share the page counter, the loadingMore
 * flag and the presenter's four lists, which a refresh clears.
 */
package com.sybelix.kldao.mvp.activity.teamlist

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
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.Monitors
import com.sybelix.kldao.bean.TeamMemberss
import com.sybelix.kldao.bean.Teams
import com.sybelix.kldao.bean.YingXiangLiShouYe
import com.sybelix.kldao.mvp.activity.teamdetails.TeamDetailsAct
import com.sybelix.kldao.mvp.activity.userinformation.UserInformationAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.view.RecyManager

import kotlinx.android.synthetic.main.act_team_list.*

import java.util.ArrayList

/**
 * Each activityType value is handled by a parallel branch in init, in both refresh listeners, and
 * in initAdapter, so adding a type means extending all four when blocks.
 */
class TeamListAct : BaseMvpActivity<TeamListView, TeamListPresenter>(), TeamListView {
    /**
         * 0 团队列表
         * 1 团长列表
         * 2、百佳影响力榜
         * 3 家庭成员
     */
    var activityType = 0
    /**
     * One-based page number passed to every presenter request; a refresh sets it back to 1, and
     * load-more raises it before the request is sent.
     */
    var page = 1
    /**
     * Read in init and sent only with the type 3 (family members) request.
     */
    var team_id = 0
    /**
     * True only while a load-more request is in flight, so httpFile rolls back page only for a
     * failed load-more and never for a failed first load or refresh.
     */
    private var loadingMore = false
    /**
     * Only the adapter matching activityType is ever assigned; reading any other one throws
     * UninitializedPropertyAccessException, so each set* callback must only arrive for its own
     * type.
     */
    lateinit var teamlistAdaper: BaseQuickAdapter<Teams, BaseViewHolder>
    lateinit var monitorsAdapter: BaseQuickAdapter<Monitors, BaseViewHolder>
    lateinit var menbersAdapter: BaseQuickAdapter<YingXiangLiShouYe, BaseViewHolder>
    lateinit var menberssAdapter: BaseQuickAdapter<TeamMemberss, BaseViewHolder>

    override fun initPresenter(): TeamListPresenter {
        return TeamListPresenter(this)
    }

    override fun initViewId(): Int {
        return R.layout.act_team_list
    }

    override fun init(savedInstanceState: Bundle?) {

        // The launching Intent must carry a Bundle under "bundle"; without it the !! throws before
        // anything is shown.
        activityType = intent.getBundleExtra("bundle")!!.getInt("activityType", 0)
        team_id = intent.getBundleExtra("bundle")!!.getInt("team_id", 0)
        // Must follow reading activityType and precede the first request, because the adapter is
        // chosen by type and the result callbacks use it.
        initAdapter()
        initView()
        onClink()
        // A type outside 0 to 3 gets no title, no request and no adapter, leaving an empty screen.
        when (activityType) {
            0 -> {
                tvTitle.text = "团队列表"
                presenter.teamList(page, refreshLayoutTeam)
            }
            1 -> {
                tvTitle.text = "团长列表"
                presenter.teamHeadList(page, refreshLayoutTeam)
            }
            2 -> {
                tvTitle.text = "百佳影响力榜"
                presenter.yingxiangli(page, refreshLayoutTeam)
            }
            3 -> {
                tvTitle.text = "家庭成员"
                presenter.teamMenList(page, refreshLayoutTeam, team_id)
            }
        }

    }

    fun initView() {
        // Refresh restarts at page 1 and clears all four presenter lists whatever the type. It
        // calls notifyDataSetChanged so the old rows disappear at once, and re-enables load-more
        // on the same layout object that is handed to the presenter.
        refreshLayoutTeam.setOnRefreshListener {
            page = 1;
            presenter.teams.clear()
            presenter.monitors.clear()
            presenter.teamMembers.clear()
            presenter.teamMemberss.clear()
            rl_teamList.adapter?.notifyDataSetChanged()
            refreshLayoutTeam.setEnableLoadMore(true)
            when (activityType) {
                0 -> {
                    presenter.teamList(page, refreshLayoutTeam)
                }
                1 -> {
                    presenter.teamHeadList(page, refreshLayoutTeam)
                }
                2 -> {
                    presenter.yingxiangli(page, refreshLayoutTeam)
                }
                3 -> {
                    presenter.teamMenList(page, refreshLayoutTeam, team_id)
                }
            }
        }
        // Worked case: with page at 2, load-more sets it to 3 and flags loadingMore. If the
        // request fails, httpFile returns page to 2 so the next attempt asks for page 3 again.
        refreshLayoutTeam.setOnLoadMoreListener {
            page++
            loadingMore = true
            when (activityType) {
                0 -> {
                    presenter.teamList(page, refreshLayoutTeam)
                }
                1 -> {
                    presenter.teamHeadList(page, refreshLayoutTeam)
                }
                2 -> {
                    presenter.yingxiangli(page, refreshLayoutTeam)
                }
                3 -> {
                    presenter.teamMenList(page, refreshLayoutTeam, team_id)
                }
            }

        }
    }

    fun onClink() {
        ivBack.setOnClickListener { finish() }
    }

    fun initAdapter() {
        RecyManager.setBaseVertical(activity, rl_teamList)
        when (activityType) {
            0 -> {
                // Team rows load the logo with Glide, using the default head image if loading
                // fails. Tapping the row's button opens TeamDetailsAct with the team_id and a
                // "type" of 1.
                teamlistAdaper =
                    object : BaseQuickAdapter<Teams, BaseViewHolder>(R.layout.item_home_team, ArrayList()) {
                        override fun convert(holder: BaseViewHolder, item: Teams) {
                            Glide.with(context).load(item.logo).error(R.mipmap.head)
                                .into((holder.getView(R.id.list_team_pic) as ImageView))
                            holder.setText(R.id.tv_teamName, item.team_name.toString())
                            holder.setText(R.id.tv_teamMsg, item.city_name.toString())
                            holder.setText(R.id.tv_teamNicName, "团长：" + item.monitor_name.toString())
                            holder.setText(
                                R.id.tv_teamJia,
                                "家庭：" + item.sign_nums.toString() + "/" + item.member_limit.toString()
                            )
                            holder.setText(R.id.tv_teamKaNum, "打卡记录：" + item.sign_nums.toString())
                            holder.getView<RelativeLayout>(R.id.rl_teamBut).setOnClickListener {
                                val bundle = Bundle()
                                bundle.putInt("team_id", item.team_id)
                                bundle.putInt("type", 1)
                                openActivity(TeamDetailsAct::class.java, bundle)
                            }
                        }
                    }
                rl_teamList.adapter = teamlistAdaper
            }
            1 -> {
                monitorsAdapter =
                    object : BaseQuickAdapter<Monitors, BaseViewHolder>(R.layout.item_home_monitor, ArrayList()) {
                        // Each visibility and follow style is set in both branches because views
                        // are recycled. Otherwise a row could keep the state of the item it showed
                        // before. A follow_status of 1 gets the theme-coloured outlined "followed"
                        // style; any other value gets the white-on-round-background "follow"
                        // style.
                        override fun convert(holder: BaseViewHolder, item: Monitors) {
                            Glide.with(context).load(item.headimgurl).error(R.mipmap.head)
                                .into((holder.getView(R.id.img_user) as ImageView))
                            holder.setText(R.id.tv_user_name, item.monitor_name)
                            holder.getView<TextView>(R.id.tv_userZcheng).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_guanzhu).visibility = View.VISIBLE
                            if (item.follow_status == 1) {
                                holder.getView<TextView>(R.id.tv_guanzhu).text = "已关注"
                                holder.getView<TextView>(R.id.tv_guanzhu).setTextColor(activity.resources.getColor(R.color.theme))
                                holder.getView<TextView>(R.id.tv_guanzhu).setBackgroundResource(R.drawable.bg_theme_line_15)

                            } else {
                                holder.getView<TextView>(R.id.tv_guanzhu).text = "+关注"
                                holder.getView<TextView>(R.id.tv_guanzhu).setTextColor(activity.resources.getColor(R.color.white))
                                holder.getView<TextView>(R.id.tv_guanzhu).setBackgroundResource(R.drawable.bg_theme_round_15)

                            }
                            // Both ids are parsed as integers, so a non-numeric monitor_id or
                            // stored member_id throws NumberFormatException. If no member_id is
                            // stored, "0" is used. Worked case: monitor_id "12" with stored "12"
                            // hides the follow button, so users cannot follow themselves.
                            if (Integer.parseInt(item.monitor_id) == Integer.parseInt(SharedUtil.get().getString("member_id", "0"))) {
                                holder.getView<TextView>(R.id.tv_guanzhu).visibility = View.GONE
                            } else {
                                holder.getView<TextView>(R.id.tv_guanzhu).visibility = View.VISIBLE
                                // The follow or unfollow choice is made from item.follow_status at
                                // click time, not at bind time. The presenter receives the button
                                // view and the item along with the id.
                                holder.getView<TextView>(R.id.tv_guanzhu).setOnClickListener {
                                    if (item.follow_status == 1) {
                                        presenter.cancelFollow1(
                                            item.monitor_id,
                                            holder.getView<TextView>(R.id.tv_guanzhu),
                                            item
                                        )
                                    } else {
                                        presenter.follow1(
                                            item.monitor_id,
                                            holder.getView<TextView>(R.id.tv_guanzhu),
                                            item
                                        )
                                    }
                                }
                            }
                            // Tapping anywhere on the row opens UserInformationAct, keyed by
                            // monitor_id under "team_member_id".
                            holder.getView<LinearLayout>(R.id.ll_TeamHeadAll).setOnClickListener {
                                val bundle = Bundle()
                                bundle.putString("team_member_id", item.monitor_id)
                                openActivity(UserInformationAct::class.java, bundle)
                            }
                        }
                    }
                rl_teamList.adapter = monitorsAdapter
            }
            2 -> {
                menbersAdapter =
                    object : BaseQuickAdapter<YingXiangLiShouYe, BaseViewHolder>(R.layout.item_home_monitor, ArrayList()) {
                        // Ranking rows reuse the head-list layout but show the score block
                        // (result2 followed by "分") instead of the follow controls. Here
                        // tv_guanzhu and tv_userZcheng are left as the layout defines them.
                        override fun convert(holder: BaseViewHolder, item: YingXiangLiShouYe) {
                            Glide.with(context).load(item.headimgurl).error(R.mipmap.head)
                                .into((holder.getView(R.id.img_user) as ImageView))
                            holder.setText(R.id.tv_user_name, item.nickname)
                            holder.getView<LinearLayout>(R.id.ll_yingxiangli).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_yxlFen).text = item.result2.toString() + "分"
                            holder.getView<LinearLayout>(R.id.ll_TeamHeadAll).setOnClickListener {
                                val bundle = Bundle()
                                bundle.putString("team_member_id", item.member_id.toString())
                                openActivity(UserInformationAct::class.java, bundle)
                            }
                        }
                    }
                rl_teamList.adapter = menbersAdapter
            }
            3 -> {
                menberssAdapter =
                    object : BaseQuickAdapter<TeamMemberss, BaseViewHolder>(R.layout.item_home_monitor, ArrayList()) {
                        override fun convert(holder: BaseViewHolder, item: TeamMemberss) {
                            Glide.with(context).load(item.headimgurl).error(R.mipmap.head)
                                .into((holder.getView(R.id.img_user) as ImageView))
                            holder.setText(R.id.tv_user_name, item.nickname)
                            // Only the row at adapter position 0 shows the tv_userZcheng badge;
                            // every other row hides it, which also clears a badge left on a
                            // recycled view.
                            if (holder.adapterPosition == 0) {
                                holder.getView<TextView>(R.id.tv_userZcheng).visibility = View.VISIBLE
                            } else {
                                holder.getView<TextView>(R.id.tv_userZcheng).visibility = View.GONE
                            }
                            if (item.follow_status == 1) {
                                holder.getView<TextView>(R.id.tv_guanzhu).text = "已关注"
                                holder.getView<TextView>(R.id.tv_guanzhu).setTextColor(activity.resources.getColor(R.color.theme))
                                holder.getView<TextView>(R.id.tv_guanzhu).setBackgroundResource(R.drawable.bg_theme_line_15)

                            } else {
                                holder.getView<TextView>(R.id.tv_guanzhu).text = "+关注"
                                holder.getView<TextView>(R.id.tv_guanzhu).setTextColor(activity.resources.getColor(R.color.white))
                                holder.getView<TextView>(R.id.tv_guanzhu).setBackgroundResource(R.drawable.bg_theme_round_15)

                            }
                            // Same self-check as the team-head list, comparing team_member_id with
                            // the stored member_id. Clicks here go to follow/cancelFollow rather
                            // than the follow1/cancelFollow1 pair used for team heads.
                            if (Integer.parseInt(item.team_member_id) == Integer.parseInt(SharedUtil.get().getString("member_id", "0"))) {
                                holder.getView<TextView>(R.id.tv_guanzhu).visibility = View.GONE
                            } else {
                                holder.getView<TextView>(R.id.tv_guanzhu).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_guanzhu).setOnClickListener {
                                    if (item.follow_status == 1) {
                                        presenter.cancelFollow(
                                            item.team_member_id,
                                            holder.getView<TextView>(R.id.tv_guanzhu),
                                            item
                                        )
                                    } else {
                                        presenter.follow(
                                            item.team_member_id,
                                            holder.getView<TextView>(R.id.tv_guanzhu),
                                            item
                                        )
                                    }
                                }
                            }
                            holder.getView<LinearLayout>(R.id.ll_TeamHeadAll).setOnClickListener {
                                val bundle = Bundle()
                                bundle.putString("team_member_id", item.team_member_id.toString())
                                openActivity(UserInformationAct::class.java, bundle)
                            }
                        }
                    }
                rl_teamList.adapter = menberssAdapter
            }
        }

    }

    /**
     * Called on any failed request. It shows the message, undoes the load-more page increment if
     * one was pending, and stops both the refresh and load-more indicators, since the caller is
     * not known here.
     */
    override fun httpFile(msg: String) {
        SmartToast.error(msg)
        if (loadingMore) {
            page--
            loadingMore = false
        }
        refreshLayoutTeam.finishRefresh()
        refreshLayoutTeam.finishLoadMore()
    }

    override fun flowwerOk(msg: String) {}

    /**
     * An empty result only attaches the empty view and leaves existing rows in place. So an empty
     * later page keeps the rows already shown. A non-empty result replaces the adapter's data with
     * the given list. Either way, loadingMore is cleared and both indicators stop.
     */
    override fun setTeam(teams: MutableList<Teams>) {
        if (teams.isEmpty()) {
            teamlistAdaper.setEmptyView(getEmptyView(rl_teamList))
        } else {
            teamlistAdaper.setNewData(teams)
            teamlistAdaper.notifyDataSetChanged()
        }
        loadingMore = false
        refreshLayoutTeam.finishRefresh()
        refreshLayoutTeam.finishLoadMore()
    }

    /**
     * Same handling as setTeam, applied to the team-head adapter.
     */
    override fun setMonitor(monitors: MutableList<Monitors>) {
        if (monitors.isEmpty()) {
            monitorsAdapter.setEmptyView(getEmptyView(rl_teamList))
        } else {
            monitorsAdapter.setNewData(monitors)
            monitorsAdapter.notifyDataSetChanged()
        }
        loadingMore = false
        refreshLayoutTeam.finishRefresh()
        refreshLayoutTeam.finishLoadMore()
    }

    /**
     * Same handling as setTeam, applied to the influence-ranking adapter.
     */
    override fun setMenbers(teamMembers: MutableList<YingXiangLiShouYe>) {
        if (teamMembers.isEmpty()) {
            menbersAdapter.setEmptyView(getEmptyView(rl_teamList))
        } else {
            menbersAdapter.setNewData(teamMembers)
            menbersAdapter.notifyDataSetChanged()
        }
        loadingMore = false
        refreshLayoutTeam.finishRefresh()
        refreshLayoutTeam.finishLoadMore()
    }

    /**
     * Same handling as setTeam, applied to the family-member adapter.
     */
    override fun setMenberss(teamMembers: MutableList<TeamMemberss>) {
        if (teamMembers.isEmpty()) {
            menberssAdapter.setEmptyView(getEmptyView(rl_teamList))
        } else {
            menberssAdapter.setNewData(teamMembers)
            menberssAdapter.notifyDataSetChanged()
        }
        loadingMore = false
        refreshLayoutTeam.finishRefresh()
        refreshLayoutTeam.finishLoadMore()
    }

    /**
     * Inflates with the RecyclerView as parent only to get matching layout params. attachToRoot is
     * false because the adapter places the view itself.
     */
    private fun getEmptyView(rl_listView: RecyclerView): View {
        return layoutInflater.inflate(R.layout.layout_empty, rl_listView, false)
    }

    private fun getLoadingView(rl_listView: RecyclerView): View {
        return layoutInflater.inflate(R.layout.layout_loading, rl_listView, false)
    }

}
