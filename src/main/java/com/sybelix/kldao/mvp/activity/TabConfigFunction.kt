package com.sybelix.kldao.mvp.activity

import android.view.View

import com.angcyo.tablayout.DslTabLayoutConfig

import kotlinx.android.synthetic.main.act_activyt_details.*

/**
 * Tab switching of the activity detail screen. The tab index becomes the screen's type, which
 * onLoadMore reads: 0 description, 1 teams, 2 moments, 3 lucky draw. Only the teams and moments
 * tabs page with load-more.
 */
class TabConfigFunction(private var act: ActivityDetailsAct) : (DslTabLayoutConfig) -> Unit {
    override fun invoke(config: DslTabLayoutConfig) {
        config.onSelectIndexChange = { fromIndex, selectIndexList, reselect, fromUser ->
            if (fromUser && !reselect) {
                act.type = selectIndexList.first()
                act.viewVisib()
                when (act.type) {
                    0 -> {
                        act.webView.visibility = View.VISIBLE
                        act.refreshLayout.setEnableLoadMore(false)
                    }
                    1 -> {
                        act.rl_team_list.visibility = View.VISIBLE
                        act.refreshLayout.setEnableLoadMore(true)
                    }
                    2 -> {
                        act.rl_dynamic_list.visibility = View.VISIBLE
                        act.refreshLayout.setEnableLoadMore(true)
                    }
                    3 -> {
                        act.rl_draw.visibility = View.VISIBLE
                        act.refreshLayout.setEnableLoadMore(false)
                    }
                }
            }
        }
    }

}
