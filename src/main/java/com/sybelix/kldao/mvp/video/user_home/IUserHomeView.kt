/*
 * Lets a presenter send the follow or fan list, user info, error text and follow-success text back
 * to the screen.
 */
package com.sybelix.kldao.mvp.video.user_home

import com.sybelix.kldao.bean.TeamMembers
import com.sybelix.kldao.bean.VideoUser

interface IUserHomeView {

    fun setVideoData(videoList: MutableList<TeamMembers>)

    fun httpFile(msg: String)

    fun setUserInfo(videoUser: VideoUser)

    fun flowwerOk(msg: String)
}
