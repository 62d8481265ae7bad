package com.sybelix.kldao.mvp.activity.invitation

import com.angcyo.tablayout.DslTabLayoutConfig

/**
 * Poster tabs of the invitation screen: 0 shows the posters made from invite_pic, 1 those made
 * from invite_pic2. The tab index is kept in the screen's type.
 */
class InvitationTab1Config(private var act: InvitationActivityAct) : (DslTabLayoutConfig) -> Unit {
    override fun invoke(config: DslTabLayoutConfig) {
        config.onSelectIndexChange = { fromIndex, selectIndexList, reselect, fromUser ->
            if (fromUser && !reselect) {
                act.type = selectIndexList.first()
                (act.teamInvite as TeamInviteAdapter).selected = 0
                when (act.type) {
                    0 -> act.teamInvite.setNewData(act.invitePpicSynthesis)
                    1 -> act.teamInvite.setNewData(act.invitePpic2Synthesis)
                }
            }
        }
    }

}
