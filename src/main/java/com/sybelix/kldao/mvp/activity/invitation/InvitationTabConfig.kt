package com.sybelix.kldao.mvp.activity.invitation

import android.view.View

import com.angcyo.tablayout.DslTabLayoutConfig

import kotlinx.android.synthetic.main.act_invitation.*

/**
 * Ranking tabs of the invitation screen: 0 invitation ranking (pages with "load more"), 1 team
 * leader ranking, 2 visitors. The tab index is kept in the screen's yqType.
 */
class InvitationTabConfig(private var act: InvitationActivityAct) : (DslTabLayoutConfig) -> Unit {
    override fun invoke(config: DslTabLayoutConfig) {
        config.onSelectIndexChange = { fromIndex, selectIndexList, reselect, fromUser ->
            if (fromUser && !reselect) {
                act.yqType = selectIndexList.first()
                act.viewVisib()
                when (act.yqType) {
                    0 -> {
                        act.rl_team_invitation1.visibility = View.VISIBLE
                        act.tv_lien.visibility = View.VISIBLE
                        act.tv_load.visibility = View.VISIBLE
                    }
                    1 -> act.rl_team_invitation2.visibility = View.VISIBLE
                    2 -> act.rl_team_invitation3.visibility = View.VISIBLE
                }
            }
        }
    }

}
