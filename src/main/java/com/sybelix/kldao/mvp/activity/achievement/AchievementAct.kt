/*
 * Shows a paged list of activities, and tapping one opens a ranking screen for it. init builds the
 * adapter, title and listeners, then requests page 1. Pull-to-refresh clears the presenter's
 * shared teams list and restarts at page 1, while load-more increments pageNum. The presenter
 * appends each page to teams and then calls httpOk, which hands that list to the adapter, or
 * httpFile, which steps pageNum back.
 */
package com.sybelix.kldao.mvp.activity.achievement

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.ActivityList
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.mvp.activity.ranking.RunkingAct
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_achievement.*

/**
 * 成绩公示
 */
class AchievementAct : BaseMvpActivity<AchievementView, AchievementPresenter>(), AchievementView {
    override fun initPresenter() = AchievementPresenter(this)

    override fun init(savedInstanceState: Bundle?) {
        // The adapter must exist before the first request, because httpOk uses the lateinit
        // activityList.
        initAdapter()
        initView()
        onClink()
        presenter.menberDK(pageNum)
    }

    fun initView() {
        tvTitle.text = "成绩公示"
    }

    fun onClink() {
        ivBack.setOnClickListener { finish() }
        refreshLayout.setOnRefreshListener {
            // teams is cleared and the adapter notified before page 1 is requested, so refreshed
            // rows are not appended after the old ones.
            presenter.teams.clear()
            activityList.notifyDataSetChanged()
            pageNum = 1
            presenter.menberDK(pageNum)
        }
        refreshLayout.setOnLoadMoreListener {
            // If this load fails, httpFile steps the counter back, so the next load-more asks for
            // the same page again.
            pageNum += 1
            presenter.menberDK(pageNum)
        }

    }

    lateinit var activityList: BaseQuickAdapter<ActivityList, BaseViewHolder>

    var pageNum = 1
    fun initAdapter() {
        RecyManager.setBaseVertical(activity, rl_dakaList)
        activityList = object : BaseQuickAdapter<ActivityList, BaseViewHolder>(R.layout.item_achievement_list, ArrayList()) {
            override fun convert(holder: BaseViewHolder, item: ActivityList) {
                holder.setText(R.id.tv_activityTitle, item.activity_name + "·" + item.activity_area)
                holder.setText(R.id.tv_activity_time, DateUtils.getDate(item.start_date, DateUtils.PATTERN_YMD))
                holder.getView<LinearLayout>(R.id.ll_itemClinck).setOnClickListener {
                    val bundle = Bundle()
                    // The chosen activity is passed to RunkingAct under the key activity_id.
                    bundle.putInt("activity_id", item.activity_id)
                    openActivity(RunkingAct::class.java, bundle)
                }
            }

        }
        rl_dakaList.adapter = activityList
    }

    override fun httpFile(msg: String) {
        SmartToast.fail(msg)
        // For example, a failed load of page 3 returns pageNum to 2, while a failed page 1 stays
        // at 1.
        if (pageNum > 1) pageNum -= 1
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun httpOk() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        // teams accumulates every page loaded since the last refresh, so the empty view is set
        // only when nothing has loaded.
        if (presenter.teams == null || presenter.teams.size == 0) {
            activityList.setEmptyView(getEmptyView(rl_dakaList))
        } else {
            activityList.setNewData(presenter.teams)
            activityList.notifyDataSetChanged()
        }

    }


    private fun getEmptyView(recyclerView: RecyclerView): View {
        return layoutInflater.inflate(R.layout.layout_empty, recyclerView, false)
    }

    override fun initViewId(): Int = R.layout.act_achievement


}
