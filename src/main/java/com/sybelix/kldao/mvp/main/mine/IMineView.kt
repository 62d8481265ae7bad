/*
 * Receives the VideoUser that MinePresenter parses from the response.
 */
package com.sybelix.kldao.mvp.main.mine

import com.sybelix.kldao.bean.VideoUser

interface IMineView {
    fun setUserInfo(videoUser: VideoUser)
}
