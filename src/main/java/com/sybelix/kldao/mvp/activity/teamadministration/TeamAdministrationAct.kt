/*
 * Shows a paged list of teams in two tabs, created and joined, requesting each page through the
 * presenter and drawing it with a quick adapter. The presenter holds a teams list that the
 * activity clears, together with resetting page to 1 and re-enabling load more, whenever the list
 * restarts: on refresh, tab switch or return from the team admin screen. Results arrive through
 * setTeam, which fills the adapter and stops the refresh and load-more indicators, or through
 * httpFile, which shows the error and steps the page counter back.
 */
package com.sybelix.kldao.mvp.activity.teamadministration

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.Monitors
import com.sybelix.kldao.bean.TeamAdministration
import com.sybelix.kldao.bean.TeamMembers
import com.sybelix.kldao.mvp.activity.administration.AdministrationAct
import com.sybelix.kldao.mvp.activity.teamdetails.TeamDetailsAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_team_administration.*

/**
 * 功能：团队列表
 */
class TeamAdministrationAct : BaseMvpActivity<TeamAdministrationView, TeamAdministrationPresenter>(), TeamAdministrationView {
    // Picks the request kind and the click target: 0 sends "create", 1 sends "join", and any other
    // value sends no request.
    var type = 0//0 创建的团队，1 加入的团队
    override fun initPresenter(): TeamAdministrationPresenter {
        return TeamAdministrationPresenter(this)
    }

    // initAdapter must run first, because initView fires the first request and its result is
    // written into teamlistAdaper.
    override fun init(savedInstanceState: Bundle?) {
        initAdapter()
        initView()
        onClink()
    }


    // Assigned only in initAdapter; reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var teamlistAdaper: BaseQuickAdapter<TeamAdministration, BaseViewHolder>

    fun initView() {
        tvTitle.text = "团队列表"
        // The first load is always page 1 of "create", which matches the initial type of 0.
        presenter.teamList(page, "create", refreshLayoutTeam)
        //刷新团队列表
        refreshLayoutTeam.setOnRefreshListener(OnRefreshListener {
            page = 1
            presenter.teams.clear()
            refreshLayoutTeam.setEnableLoadMore(true)
            when (type) {
                0 -> {
                    presenter.teamList(page, "create", refreshLayoutTeam)
                }
                1 -> {
                    presenter.teamList(page, "join", refreshLayoutTeam)
                }
            }
        })
        refreshLayoutTeam.setOnLoadMoreListener(OnLoadMoreListener {
            // The page is advanced before the request. If the request fails, httpFile undoes it,
            // so a failed page 3 leaves page at 2 and the next load more asks for 3 again.
            page++
            when (type) {
                0 -> {
                    presenter.teamList(page, "create", refreshLayoutTeam)
                }
                1 -> {
                    presenter.teamList(page, "join", refreshLayoutTeam)
                }
            }
        })
        //禁止下拉
        refreshLayoutTeam.setEnableRefresh(false)
        refreshLayoutTeam.setEnableLoadMore(true)

    }

    override fun initViewId(): Int {
        return R.layout.act_team_administration
    }

    var page = 1

    fun onClink() {
        ivBack.setOnClickListener {
            finish()
        }
        //点击tab切换 页面
        tabTop.configTabLayoutConfig {
            onSelectIndexChange = { index, selectIndexList, isSelected, byRecyclerView ->
                if (byRecyclerView && !isSelected) {
                    // The first selected index becomes type, so tab 0 lists created teams and tab
                    // 1 lists joined ones.
                    type = selectIndexList.first()
                    page=1
                    presenter.teams.clear()
                    // Clearing the presenter's list and notifying empties the screen at once,
                    // before the new page arrives.
                    teamlistAdaper.notifyDataSetChanged()
                    // Load more may have been switched off, so it is turned back on whenever the
                    // list restarts at page 1.
                    refreshLayoutTeam.setEnableLoadMore(true)
                    when (type) {
                        0 -> {
                            presenter.teamList(page, "create", refreshLayoutTeam)
                        }
                        1 -> {
                            presenter.teamList(page, "join", refreshLayoutTeam)
                        }
                    }
                }
            }
        }
    }

    override fun setMonitor(monitors: MutableList<Monitors>) {

    }

    override fun setTeam(teams: MutableList<TeamAdministration>) {
        // Both the refresh and load-more indicators are finished here, because the same callback
        // serves both kinds of request.
        teamlistAdaper.setNewData(teams)
        teamlistAdaper.notifyDataSetChanged()
        refreshLayoutTeam.finishRefresh()
        refreshLayoutTeam.finishLoadMore()
        // The empty placeholder is set only when the delivered list has zero teams.
        if (teams.size == 0) {
            teamlistAdaper.setEmptyView(getEmptyView(rl_teamList))
        }
    }

    private fun getEmptyView(view: RecyclerView): View {
        return layoutInflater.inflate(R.layout.layout_empty, view, false)
    }

    private fun getLoadingView(view: RecyclerView): View {
        return layoutInflater.inflate(R.layout.layout_loading, view, false)
    }

    override fun setMenbers(teamMembers: MutableList<TeamMembers>) {

    }

    override fun httpFile(msg: String) {
        SmartToast.error(msg)
        // The decrement never takes page below 1, so a failed first page stays at 1.
        if (page > 1) page--
        refreshLayoutTeam.finishRefresh()
        refreshLayoutTeam.finishLoadMore()
    }


    fun initAdapter() {
        RecyManager.setBaseVertical(activity, rl_teamList)
        teamlistAdaper = object : BaseQuickAdapter<TeamAdministration, BaseViewHolder>(R.layout.item_team_administration, ArrayList()) {
            override fun convert(holder: BaseViewHolder, item: TeamAdministration) {
                // If the logo fails to load, the default head image is shown instead.
                Glide.with(context).load(item.logo).error(R.mipmap.head).into(holder.getView<ImageView>(R.id.list_team_pic))
                holder.setText(R.id.text_list_team_name, item.team_name.toString())
                holder.setText(R.id.tv_teamNicName, "团长：" + item.monitor_name)
                holder.setText(R.id.tv_teamMsg, "城市：" + item.city_name)
                // Shows signed families over the limit, so sign_nums 3 and member_limit 10 give
                // "家庭：3/10".
                holder.setText(R.id.tv_teamJia, "家庭：" + item.sign_nums + "/" + item.member_limit)
                holder.getView<RelativeLayout>(R.id.rl_teamBut).setOnClickListener {
                    // Created teams open the admin screen and expect a result. Joined teams open
                    // the details screen with type 0 and expect no result.
                    if (type == 0) {
                        val bundle = Bundle()
                        bundle.putInt("team_id", item.team_id)
                        // Request code 88 is the one onActivityResult checks to reload the list.
                        openActivityResout(AdministrationAct::class.java, 88, bundle)
                    } else {
                        val bundle = Bundle()
                        bundle.putInt("team_id", item.team_id)
                        bundle.putInt("type", 0)
                        openActivity(TeamDetailsAct::class.java, bundle)
                    }
                }
            }
        }
        rl_teamList.adapter = teamlistAdaper
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code reloads page 1 of the current tab, so changes made on the admin screen
        // show up even when no result was set.
        if (requestCode == 88) {
            page = 1
            presenter.teams.clear()
            teamlistAdaper.notifyDataSetChanged()
            refreshLayoutTeam.setEnableLoadMore(true)
            when (type) {
                0 -> {
                    presenter.teamList(page, "create", refreshLayoutTeam)
                }
                1 -> {
                    presenter.teamList(page, "join", refreshLayoutTeam)
                }
            }
        }
    }

}
