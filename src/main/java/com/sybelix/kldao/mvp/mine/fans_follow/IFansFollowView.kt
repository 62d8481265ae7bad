/*
 * Screen callbacks for list data and single-entry redraws.
 */
package com.sybelix.kldao.mvp.mine.fans_follow

import com.sybelix.kldao.bean.FansFollow

interface IFansFollowView {
    fun setData(fansFollowList: MutableList<FansFollow>)
    fun followUser(position: Int)
}
