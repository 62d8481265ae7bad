package com.sybelix.kldao.mvp.main.home

import com.sybelix.kldao.bean.Activitys
import com.sybelix.kldao.bean.Articles
import com.sybelix.kldao.bean.Banners
import com.sybelix.kldao.bean.Monitors
import com.sybelix.kldao.bean.Teams
import com.sybelix.kldao.bean.YingXiangLiShouYe
import com.sybelix.kldao.mvp.basemvp.IBaseView

interface IHomeView:IBaseView {
    /**
     * HomePresenter calls this, setactivity and setArticle only with non-empty lists. setTeam and
     * setMonitor may receive empty ones.
     */
    fun setBunner(banners:List<Banners>)
    fun setactivity(activitys:List<Activitys>)
    fun setArticle(articles:List<Articles>)
    fun setTeam(teams:List<Teams>)
    fun setMonitor(monitors:List<Monitors>)
    fun setMenbers(teamMembers:List<YingXiangLiShouYe>)
}
