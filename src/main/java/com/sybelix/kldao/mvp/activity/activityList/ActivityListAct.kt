/*
 * Shows activities by category: a horizontal tab strip of category names sits above a vertical
 * list of the chosen category's activities. init reads the starting tab into possion, builds both
 * adapters, then has ActivityListPresenter load the data, which answers through httpOk or
 * httpFile. Tabs and presenter.teams share indexes, so possion picks both the underlined tab and
 * the activities shown.
 */
package com.sybelix.kldao.mvp.activity.activityList

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.Lists
import com.sybelix.kldao.mvp.activity.ActivityDetailsAct
import com.sybelix.kldao.mvp.activity.lineup.ActivityDetailsUpAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_activity_list.*
import java.util.ArrayList
import java.util.Date

class ActivityListAct : BaseMvpActivity<ActivityListView, ActivityListPresenter>(), ActivityListView {

    lateinit var cateAdapter: BaseQuickAdapter<String, BaseViewHolder>
    lateinit var activityList: BaseQuickAdapter<Lists,BaseViewHolder>
    /**
     * Index of the selected tab, also used directly as an index into presenter.teams, so it must
     * stay within that list's bounds.
     */
    var possion = 0

    var titleList = mutableListOf<String>()


    override fun initPresenter(): ActivityListPresenter = ActivityListPresenter(this)

    override fun initViewId(): Int {
        return R.layout.act_activity_list
    }

    override fun init(savedInstanceState: Bundle?) {

        // The starting tab comes from the "possion" int inside the "bundle" extra and defaults to
        // 0 when either is missing.
        if (intent.getBundleExtra("bundle") != null) {
            val bunder = intent.getBundleExtra("bundle")
            possion = bunder.getInt("possion", 0)
        }

        // Both adapters are lateinit and httpOk uses them, so they must exist before the request
        // below is started.
        initAdapter()
        initItemAdapter()
        initView();

        onClink()

        presenter.menberDK()
    }

    fun initView(){
        tvTitle.text = "活动列表"
    }

    fun onClink(){
        ivBack.setOnClickListener {
            finish()
        }
    }

    fun initItemAdapter(){

        RecyManager.setHorizontalBase(getActivity(),rl_titleList)
        cateAdapter = object : BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_title_list,ArrayList<String>()){
            override fun convert(helper: BaseViewHolder, item: String) {
                helper.setText(R.id.tv_activity_title,item)
                if(possion == helper.adapterPosition){
                    helper.getView<TextView>(R.id.tv_xiahuaxian).visibility = View.VISIBLE
                }else{
                    helper.getView<TextView>(R.id.tv_xiahuaxian).visibility = View.GONE
                }
        helper.getView<LinearLayout>(R.id.ll_titleAll).setOnClickListener {
            if (possion != helper.adapterPosition){
                possion = helper.adapterPosition
                // Rebinding every tab hides the old underline and shows the new one, because
                // convert compares each position with possion.
                cateAdapter.notifyDataSetChanged()
                // Switches the list to the tapped category; for example, tapping the third tab
                // sets possion to 2 and shows teams[2].list.
                activityList.setNewData(presenter.teams[possion].list)
                activityList.notifyDataSetChanged()


                if (presenter.teams[possion].list == null || presenter.teams[possion].list.size == 0){
                    activityList.setEmptyView(getEmptyView(rl_dakaList))
                }
            }
        }
            }
        }
        rl_titleList.adapter=cateAdapter

    }

    fun initAdapter(){

        RecyManager.setBaseVertical(getActivity(),rl_dakaList)
        activityList = object : BaseQuickAdapter<Lists,BaseViewHolder>(R.layout.item_home_activity_list,ArrayList<Lists>()){
            override fun convert(helper: BaseViewHolder, item: Lists) {
                Glide.with(context).load(item.banner_image).error(R.mipmap.head).into(helper.getView<ImageView>(R.id.activity_list_pic))
                helper.setText(R.id.activiyt_name,item.activity_name.toString())
                helper.setText(R.id.activity_time,DateUtils.getDate(item.start_date, DateUtils.PATTERN_YMD).toString()+"--"+DateUtils.getDate(item.end_date, DateUtils.PATTERN_YMD).toString())

                helper.setText(R.id.activity_num,item.sign_nums.toString()+"人报名")

                // end_date is multiplied by 1000 to compare with Date().time in milliseconds, so
                // 1,000,000 becomes 1,000,000,000. Past that moment the badge reads ended on a
                // gray background, otherwise in progress on the theme background.
                if(Date().time>item.end_date*1000){

                    helper.setText(R.id.tv_activity_batt,"活动已结束")
                    helper.getView<TextView>(R.id.tv_activity_batt).setBackgroundResource(R.drawable.bg_graycd_round_15)
                }else{
                    helper.setText(R.id.tv_activity_batt,"活动进行中")
                    helper.getView<TextView>(R.id.tv_activity_batt).setBackgroundResource(R.drawable.bg_theme_round_15)

                }


                helper.getView<LinearLayout>(R.id.rlActivityItem).setOnClickListener {

                    // Category id "3" opens ActivityDetailsUpAct and any other id opens
                    // ActivityDetailsAct; both receive only activity_id.
                    if("3".equals(item.cate_id)){
                        val bundle = Bundle()
                        bundle.putInt("activity_id",item.activity_id)
                        openActivity(ActivityDetailsUpAct::class.java,bundle)
                    }else{
                        val bundle = Bundle()
                        bundle.putInt("activity_id",item.activity_id)
                        openActivity(ActivityDetailsAct::class.java,bundle)
                    }


                }

            }
        }
        rl_dakaList.adapter=activityList

    }

    /**
     * On failure, shows the message as a toast and stops any refresh or load-more animation on
     * refreshLayoutTeam.
     */
    override fun httpFile(msg: String) {
        SmartToast.fail(msg)
        refreshLayoutTeam.finishRefresh()
        refreshLayoutTeam.finishLoadMore()
    }

    override fun httpOk() {
        // getOrNull keeps a starting index beyond the loaded categories from throwing; that case
        // falls through to the empty view.
        val team = presenter.teams.getOrNull(possion)
        if(team?.list != null&& team.list.size > 0){
            activityList.setNewData(team.list)
        }else{
            activityList.setEmptyView(getEmptyView(rl_dakaList))
        }

        // Titles are added in teams order, so a tab's position equals the teams index that the
        // click handler reads.
        for(i in presenter.teams){
            titleList.add(i.cate_name)
        }
        cateAdapter.setNewData(titleList)

    }

    fun getEmptyView(view: RecyclerView):View{
        //在这里设置没有数据的显示
        return layoutInflater.inflate(R.layout.layout_empty, view, false)
    }
}
