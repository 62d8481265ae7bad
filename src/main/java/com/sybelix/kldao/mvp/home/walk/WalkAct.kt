/*
 * Shows a walking screen with today's date and step count, a ranking list and four ranking tabs.
 * init sizes a status-bar spacer, wires the clicks, selects the day tab and builds the list.
 * onStart reloads the date and steps from LitePal each time the screen becomes visible. setRanking
 * switches tabs by shrinking the old tab and growing the new one by 30 px, so only the selected
 * tab stands taller.
 */
package com.sybelix.kldao.mvp.home.walk

import android.animation.ValueAnimator
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.StepEntity
import com.sybelix.kldao.bean.WalkRanking
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.view.HeightEvaluator
import com.sybelix.kldao.utils.view.RecyManager
import com.sybelix.kldao.utils.view.ViewHeight

import kotlinx.android.synthetic.main.act_home_walk.*

import org.litepal.LitePal

class WalkAct : BaseMvpActivity<IWalkView, WalkPresenter>(), IWalkView {
    lateinit var adapter: BaseQuickAdapter<WalkRanking, BaseViewHolder>

    override fun initPresenter(): WalkPresenter {
        return WalkPresenter(this)
    }

    override fun initViewId(): Int {
        return R.layout.act_home_walk
    }

    /**
     * Selected tab index, where 0 is day, 1 week, 2 month and 3 unit, matching the click handlers.
     * It starts at 0 to agree with the setSelectOn(tvRankingDay) call in init.
     */
    var rankingTyep = 0
    override fun init(savedInstanceState: Bundle?) {
        initStatusBar( false,R.color.trans_0)
        // Gives the spacer view the status bar's height, so the content below it starts under the
        // bar.
        var layoutParams: LinearLayout.LayoutParams =  vStateBar.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = statusBarHeight
        vStateBar.layoutParams = layoutParams
        onClick()
        // Grows the day tab to match rankingTyep's starting 0. Without this, the first setRanking
        // would shrink a tab that never grew.
        setSelectOn(tvRankingDay)
        initAdapter()
    }

    override fun onStart() {
        super.onStart()
        tvDate.text = DateUtils.getToday()
        // Finds the step record whose curDate equals the label text, so the string from
        // DateUtils.getToday must match how curDate is stored. With no match, findFirst returns
        // null and the screen shows 0 steps.
        var findFirst = LitePal.where("curDate = ?",tvDate.text.toString()).findFirst(StepEntity::class.java)
        if(findFirst == null)tvWalkCount.text = "0步" else tvWalkCount.text = findFirst.steps.toString() +"步"
    }
    fun initAdapter() {
        // These are ten default WalkRanking objects. convert never reads the item, so they only
        // set the number of rows.
        var rankingList = mutableListOf<WalkRanking>(
            WalkRanking(),WalkRanking(),WalkRanking(),WalkRanking(),WalkRanking(),
            WalkRanking(),WalkRanking(),WalkRanking(),WalkRanking(),WalkRanking())

        RecyManager.setBaseVertical(getActivity(),rcvRanking)
        RecyManager.setItemDecoration(rcvRanking,0,10,0,0)
        adapter = object : BaseQuickAdapter<WalkRanking, BaseViewHolder>(R.layout.item_walk_ranking,rankingList){
            override fun convert(helper: BaseViewHolder, item: WalkRanking) {
                // Rows at positions 0, 1 and 2 hide the number and show a rank image. Later rows
                // hide the image and show position + 1, so position 3 shows 4.
                if(helper.layoutPosition == 0 ){
                    helper.setGone(R.id.tvRanking,true)
                    helper.setGone(R.id.ivRanking,false)
                    helper.setImageResource(R.id.ivRanking,R.mipmap.walk_ranking1)
                }else if(helper.layoutPosition == 1){
                    helper.setGone(R.id.tvRanking,true)
                    helper.setGone(R.id.ivRanking,false)
                    helper.setImageResource(R.id.ivRanking,R.mipmap.walk_ranking2)
                }else if(helper.layoutPosition == 2){
                    helper.setGone(R.id.tvRanking,true)
                    helper.setGone(R.id.ivRanking,false)
                    helper.setImageResource(R.id.ivRanking,R.mipmap.walk_ranking3)
                }else{
                    helper.setGone(R.id.tvRanking,false)
                    helper.setGone(R.id.ivRanking,true)
                    helper.setText(R.id.tvRanking,(helper.layoutPosition+1).toString())
                }
            }
        }
        rcvRanking.adapter = adapter
    }

    fun onClick() {
        ivBack.setOnClickListener { finish() }

        llOilField.setOnClickListener {  }

        llMotion.setOnClickListener {  }

        llTeam.setOnClickListener {  }

        tvRankingDay.setOnClickListener { setRanking(0) }
        tvRankingWeek.setOnClickListener { setRanking(1) }
        tvRankingMonth.setOnClickListener { setRanking(2) }
        tvRankingUnit.setOnClickListener { setRanking(3) }
    }

    fun setRanking(selectRankingType : Int){
        // Reselecting the current tab does nothing. Otherwise setSelectOn would run again and grow
        // the tab by another 30 px.
        if(rankingTyep == selectRankingType) return
        when(rankingTyep ) {
            0 -> setSelectOff(tvRankingDay)
            1 -> setSelectOff(tvRankingWeek)
            2 -> setSelectOff(tvRankingMonth)
            3 -> setSelectOff(tvRankingUnit)
        }
        when(selectRankingType) {
            0 -> setSelectOn(tvRankingDay)
            1 -> setSelectOn(tvRankingWeek)
            2 -> setSelectOn(tvRankingMonth)
            3 -> setSelectOn(tvRankingUnit)
        }

        // This is updated last so that the first when still sees the previous tab to shrink.
        rankingTyep = selectRankingType
    }

    fun setSelectOn(tv : TextView){
        // Animates the tab's layout height over 250 ms, from its current value to 30 px more.
        var startValue = ViewHeight(tv.layoutParams.height)
        var endValue = ViewHeight(tv.layoutParams.height + 30)
        var animator = ValueAnimator.ofObject(HeightEvaluator() ,startValue ,endValue)
        animator.duration = 250
        // Each frame writes the animated height back and reassigns layoutParams, which makes the
        // view lay out again at the new height.
        animator.addUpdateListener {
            val value= it.animatedValue as ViewHeight
            val layoutParams= tv.layoutParams
            layoutParams.height= value.height
            tv.layoutParams = layoutParams
        }
        animator.start()
        tv.setBackgroundResource(R.drawable.bg_yellow_top_round_20)
        tv.setTextColor( ContextCompat.getColor(getActivity(), R.color.gray_3))
    }

    fun setSelectOff(tv : TextView){
        var startValue = ViewHeight( tv.layoutParams.height)
        // Shrinks the tab by the same 30 px that setSelectOn adds, so an on/off pair returns the
        // tab to its original height. It also restores the unselected background and the white
        // text.
        var endValue = ViewHeight( tv.layoutParams.height - 30)
        var animator = ValueAnimator.ofObject(HeightEvaluator() ,startValue ,endValue)
        animator.duration = 250
        animator.addUpdateListener {
            val value= it.animatedValue as ViewHeight
            val layoutParams= tv.layoutParams
            layoutParams.height= value.height
            tv.layoutParams = layoutParams
        }
        animator.start()
        tv.setBackgroundResource(R.drawable.bg_trans6_top_round_20)
        tv.setTextColor( ContextCompat.getColor(getActivity(), R.color.white))
    }

}
