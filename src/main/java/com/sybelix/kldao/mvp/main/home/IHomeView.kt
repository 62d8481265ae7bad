/*
 * Callbacks HomePresenter uses to hand parsed home-screen lists to its view; each receives the
 * presenter's own list instance.
 */
package com.sybelix.kldao.mvp.main.home

import com.sybelix.kldao.bean.Activitys
import com.sybelix.kldao.bean.Articles
import com.sybelix.kldao.bean.Banners
import com.sybelix.kldao.bean.Monitors
import com.sybelix.kldao.bean.Teams
import com.sybelix.kldao.bean.YingXiangLiShouYe
import com.sybelix.kldao.mvp.basemvp.IBaseView

interface IHomeView:IBaseView {
    fun setBunner(banners:MutableList<Banners>)
    fun setactivity(activitys:MutableList<Activitys>)
    fun setArticle(articles:MutableList<Articles>)
    fun setTeam(teams:MutableList<Teams>)
    fun setMonitor(monitors:MutableList<Monitors>)
    fun setMenbers(teamMembers:MutableList<YingXiangLiShouYe>)
}
