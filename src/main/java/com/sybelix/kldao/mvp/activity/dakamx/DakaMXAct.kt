/*
 * Shows a paged, pull-to-refresh list of team members' check-in records for one team and date,
 * filtered by a top tab. The activity keeps the page number and the filter index. Each refresh,
 * load-more or tab change asks the presenter for a page. The presenter appends the results to its
 * shared teams list and returns the whole list through httpOk, or returns an error through
 * httpFile.
 */
package com.sybelix.kldao.mvp.activity.dakamx

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.TeamDakaList
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_daka_mingx.*

class DakaMXAct: BaseMvpActivity<DakaMXView, DakaMXPresenter>(), DakaMXView {
    override fun initViewId(): Int = R.layout.act_daka_mingx
    override fun initPresenter() = DakaMXPresenter(this)
    // Starts empty and is replaced outright by the presenter's accumulated list on each success.
    lateinit var teamlistAdaper: BaseQuickAdapter<TeamDakaList, BaseViewHolder>
    var team_id: Int=0
    var type = 0 //0 全部 ，1 已签到，2 未签到
    // 1-based page sent to the server; it is raised before a load-more request and stepped back in
    // httpFile when that request fails.
    var page = 1
    var date = ""
    override fun init(savedInstanceState: Bundle?) {

        // Both reads need the launching intent to carry a bundle extra named "bundle", or the !!
        // throws; missing keys fall back to 0 and the empty string.
        team_id = intent.getBundleExtra("bundle")!!.getInt("team_id", 0)
        date = intent.getBundleExtra("bundle")!!.getString("date","")

        // The adapter must exist before the first response reaches httpOk, and the first request
        // uses "all", matching the initial type 0.
        initAdapter()
        initView()
        onClink()
        presenter!!.menberDK(page, "all", team_id, date)
    }


    fun initView() {
        tvTitle.setText("打卡明细")
        refreshLayoutTeam.setOnRefreshListener {
            page = 1
            // Clearing first matters because the presenter appends every page to teams; without it
            // a refresh would show the old rows followed by page 1 again.
            presenter!!.teams.clear()
            // type 0, 1 and 2 map to the server filters "all", "signed" and "unsigned"; any other
            // value sends no request and leaves the refresh indicator running.
            when (type) {
                0 -> {
                    presenter!!.menberDK(page, "all", team_id, date)
                }
                1 -> {
                    presenter!!.menberDK(page, "signed", team_id, date)
                }
                2 -> {
                    presenter!!.menberDK(page, "unsigned", team_id, date)
                }
            }
        }

        refreshLayoutTeam.setOnLoadMoreListener {
            // Nothing is cleared here, so the next page is appended after the rows already held;
            // for example, after two pages of 10 rows each, httpOk receives 20 rows.
            page++
            when (type) {
                0 -> {
                    presenter!!.menberDK(page, "all", team_id, date)
                }
                1 -> {
                    presenter!!.menberDK(page, "signed", team_id, date)
                }
                2 -> {
                    presenter!!.menberDK(page, "unsigned", team_id, date)
                }
            }
        }
    }


    fun onClink() {
        ivBack.setOnClickListener {
            finish()
        }

        tabTop.configTabLayoutConfig {
            // Reloads only when the callback reports end as true and fromUser as false.
            this.setOnSelectIndexChange { from, selectList, fromUser, end ->
                if (end && !fromUser) {
                    // The first selected index becomes the filter, and first() throws if the
                    // selection list is empty.
                    type = selectList.first()
                    page = 1
                    presenter!!.teams.clear()
                    when (type) {
                        0 -> {
                            page = 1
                            presenter!!.teams.clear()
                            presenter!!.menberDK(page, "all", team_id, date)
                        }
                        1 -> {
                            page = 1
                            presenter!!.teams.clear()
                            presenter!!.menberDK(page, "signed", team_id, date)
                        }
                        2 -> {
                            page = 1
                            presenter!!.teams.clear()
                            presenter!!.menberDK(page, "unsigned", team_id, date)
                        }
                    }
                }

            }
        }

    }


    fun initAdapter() {
        RecyManager.setBaseVertical(activity, rl_dakaList)
        teamlistAdaper = object :
            BaseQuickAdapter<TeamDakaList, BaseViewHolder>(R.layout.item_daka_mingxi, arrayListOf()) {
            override fun convert(helper: BaseViewHolder, item: TeamDakaList) {
                // Falls back to the bundled head image when the avatar URL fails to load.
                Glide.with(context!!)
                    .load(item.headimgurl)
                    .error(R.mipmap.head)
                    .into(helper.getView<ImageView>(R.id.iv_itemTeamAvatar))

                helper.setText(R.id.tv_itemTeamName, item.nickname)
                helper.setText(R.id.tv_teamMsg, "已打卡：" + item.sign_count)

                // Only the string "1" counts as signed; "1".equals keeps a null status from
                // throwing, and such a status is shown as not signed.
                if ("1".equals(item.sign_status)){
                    helper.setText(R.id.tv_isDaka, "今日已签到")
                }else{
                    helper.setText(R.id.tv_isDaka, "今日未签到")
                }

            }
        }
        rl_dakaList.setAdapter(teamlistAdaper)
    }

    override fun httpFile(msg: String) {
        SmartToast.fail(msg)
        // A failed load-more leaves page one ahead, so step it back to retry the same page.
        if (page > 1) {
            page--
        }
        // Both finish calls run, so whichever indicator is active, refresh or load-more, stops.
        refreshLayoutTeam.finishRefresh()
        refreshLayoutTeam.finishLoadMore()
    }

    override fun httpOk(teams: MutableList<TeamDakaList>) {


        // teams is the presenter's full accumulated list, not just the latest page, so it replaces
        // the adapter data wholesale.
        teamlistAdaper.setNewData(teams)
        teamlistAdaper.notifyDataSetChanged()
        refreshLayoutTeam.finishRefresh()
        refreshLayoutTeam.finishLoadMore()
        // The empty view is set only when the whole list is empty, for example when a first page
        // returns no rows.
        if (teams.size == 0) {
            teamlistAdaper.setEmptyView(getEmptyView(rl_dakaList))
        }
    }

    private fun getEmptyView(view: RecyclerView): View =layoutInflater.inflate(R.layout.layout_empty, view, false)

}
