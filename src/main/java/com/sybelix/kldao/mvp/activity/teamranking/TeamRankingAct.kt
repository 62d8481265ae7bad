/*
 * Shows two paginated ranking lists on one screen and switches between them with a tab:
 * QinZiRunking rows and YingxiangliRunking rows, each in its own RecyclerView with its own
 * adapter. Requests go through the presenter, and its qinziRanks or yingxiangliRanks list is
 * passed to the matching adapter when the view callback httpOk runs. The fields page and
 * activityType are shared by pull-to-refresh, load-more, tab switching and both callbacks, so each
 * of them must keep these fields consistent. init builds both adapters before issuing the first
 * request.
 */
package com.sybelix.kldao.mvp.activity.teamranking

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.QinZiRunking
import com.sybelix.kldao.bean.YingxiangliRunking
import com.sybelix.kldao.mvp.activity.userinformation.UserInformationAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_team_ranking.*

class TeamRankingAct: BaseMvpActivity<TeamRankingView, TeamRankingPresenter>(), TeamRankingView {
    // Both adapters use the same row layout; they are lateinit, so any listener or callback that
    // runs before init has built them would throw.
    lateinit var teamlistAdaper: BaseQuickAdapter<QinZiRunking, BaseViewHolder>
    lateinit var yingxlistAdaper: BaseQuickAdapter<YingxiangliRunking, BaseViewHolder>
    // Page numbers start at 1; refresh and tab switching reset the page to 1, load-more adds one,
    // and httpFile takes one back.
    var page = 1
    // A value of 0 selects the QinZi list and 1 selects the Yingxiangli list; any other value
    // matches no when branch, so nothing is loaded or shown.
    var activityType = 0
    // This value is read from the launch bundle and sent with every list request.
    var activity_id = 0

    override fun initPresenter(): TeamRankingPresenter {
        return TeamRankingPresenter(this)
    }

    override fun initViewId(): Int {
        return R.layout.act_team_ranking
    }

    override fun init(savedInstanceState: Bundle?) {
        val intent = this.intent
        // The !! throws if the Activity was started without a "bundle" extra; a missing
        // "activity_id" key falls back to 0.
        val bundle = intent.getBundleExtra("bundle")!!
        activity_id = bundle.getInt("activity_id", 0)
        // Both adapters are created before the first request, so httpOk finds them initialized
        // whichever list answers.
        initAdapter()
        initYXLAdapter()
        initView()
        onClink()
        // The first load is always the QinZi list at page 1, which matches the default
        // activityType of 0.
        presenter.qinziList(page,activity_id)
    }
    fun initView(){
        tvTitle.text="百佳排行"
        // On pull-to-refresh, the page goes back to 1 and the current list is emptied and redrawn
        // before the request, so old rows do not stay on screen with the first page.
        refreshLayoutTeam.setOnRefreshListener({
            page=1
            when(activityType){
                0->{
                    this.presenter.qinziRanks.clear()
                    teamlistAdaper.notifyDataSetChanged()
                    this.presenter.qinziList(page,activity_id)
                }
                1->{
                    this.presenter.yingxiangliRanks.clear()
                    yingxlistAdaper.notifyDataSetChanged()
                    this.presenter.yingxiangliList(page,activity_id)
                }
            }
        })
        // The page is raised before the request. For example, it goes from 2 to 3, and if that
        // request fails, httpFile sets it back to 2 so the next load-more asks for page 3 again.
        refreshLayoutTeam.setOnLoadMoreListener({
            page += 1
            when(activityType){
                0->{
                    this.presenter.qinziList(page,activity_id)
                }
                1->{
                    this.presenter.yingxiangliList(page,activity_id)
                }
            }
        })
    }
    fun onClink(){
        ivBack.setOnClickListener {
            finish()
        }
        tabTop.configTabLayoutConfig {
            setOnSelectIndexChange { index, selectIndexList, fromInt, fromUser ->
                if(fromUser && !fromInt){
                    // The first selected tab index becomes activityType, so the tab order must
                    // match the 0 and 1 branches below.
                    activityType= selectIndexList.first()
                    // Both lists are cleared, so switching back to a tab shows nothing old until
                    // its page 1 arrives.
                    presenter.qinziRanks.clear()
                    presenter.yingxiangliRanks.clear()
                    teamlistAdaper.notifyDataSetChanged()
                    yingxlistAdaper.notifyDataSetChanged()
                    when(activityType){
                        0->{
                            page = 1
                            // Only one of the two RecyclerViews is visible at a time.
                            rl_yxlRunkingList.visibility = View.GONE
                            rl_teamRunkingList.visibility = View.VISIBLE
                            presenter.qinziList(page,activity_id)
                        }
                        1->{
                            page = 1
                            rl_yxlRunkingList.visibility = View.VISIBLE
                            rl_teamRunkingList.visibility = View.GONE
                            presenter.yingxiangliList(page,activity_id)
                        }
                    }
                }
            }
        }
    }
    fun initAdapter() {
        RecyManager.setBaseVertical(activity, rl_teamRunkingList)
        teamlistAdaper = object : BaseQuickAdapter<QinZiRunking, BaseViewHolder>(R.layout.item_team_runking, ArrayList()) {
            override fun convert(holder: BaseViewHolder, item: QinZiRunking) {
                // Rows at positions 0 to 2 show gold, silver and copper medal images, and later
                // rows show the number position + 1. For example, position 3 shows "4". The rank
                // therefore comes from the order of the list, not from a field of the item.
                if (holder.getAdapterPosition() === 0) {
                    holder.getView<ImageView>(R.id.ev_jiangpai).visibility =  View.VISIBLE
                    holder.getView<TextView>(R.id.tv_mingci).visibility =  View.GONE
                    Glide.with(context)
                        .load(R.mipmap.bjph_icon_goldmedal)
                        .error(R.mipmap.head) //失败默认本地图片
                        .into(holder.getView<ImageView>(R.id.ev_jiangpai))
                }else if (holder.getAdapterPosition() === 1) {
                    holder.getView<ImageView>(R.id.ev_jiangpai).visibility =  View.VISIBLE
                    holder.getView<TextView>(R.id.tv_mingci).visibility =  View.GONE
                    Glide.with(context)
                        .load(R.mipmap.bjph_icon_silvermedal)
                        .error(R.mipmap.head) //失败默认本地图片
                        .into(holder.getView<ImageView>(R.id.ev_jiangpai))
                }else if (holder.getAdapterPosition() === 2) {
                    holder.getView<ImageView>(R.id.ev_jiangpai).visibility =  View.VISIBLE
                    holder.getView<TextView>(R.id.tv_mingci).visibility =  View.GONE
                    Glide.with(context)
                        .load(R.mipmap.bjph_icon_coppermedal)
                        .error(R.mipmap.head) //失败默认本地图片
                        .into(holder.getView<ImageView>(R.id.ev_jiangpai))
                } else {
                    holder.getView<ImageView>(R.id.ev_jiangpai).visibility =  View.GONE
                    holder.getView<TextView>(R.id.tv_mingci).visibility =  View.VISIBLE
                    holder.setText(R.id.tv_mingci, "" + (holder.getAdapterPosition() + 1))
                }
                // The avatar is loaded from headimgurl, and the local head image is used if
                // loading fails.
                Glide.with(context)
                    .load(item.headimgurl)
                    .error(R.mipmap.head) //失败默认本地图片
                    .into(holder.getView<ImageView>(R.id.list_team_pic))
                holder.setText(R.id.list_team_name, item.nickname)
                // QinZi rows show result1 as the score and add a line with signs and grade.
                holder.setText(R.id.tv_fenshu, item.result1)
                holder.setText(R.id.tv_teamMsg, "打卡："+item.signs+"线下成绩："+item.grade)
                // Tapping a row opens UserInformationAct with the member id as a string under
                // "team_member_id".
                holder.getView<RelativeLayout>(R.id.rl_teamBut).setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("team_member_id",item.member_id.toString())
                    openActivity(UserInformationAct::class.java, bundle)
                }
            }
        }
        rl_teamRunkingList.adapter = teamlistAdaper
    }
    fun initYXLAdapter(){
        RecyManager.setBaseVertical(activity,rl_yxlRunkingList)
        yingxlistAdaper = object : BaseQuickAdapter<YingxiangliRunking,BaseViewHolder>(R.layout.item_team_runking,ArrayList()){
            // The medal, rank, avatar and tap logic is the same as in the QinZi adapter; these
            // rows show result2 and never set tv_teamMsg.
            override fun convert(holder: BaseViewHolder, item:YingxiangliRunking) {
                if (holder.getAdapterPosition() === 0) {
                    holder.getView<ImageView>(R.id.ev_jiangpai).visibility =  View.VISIBLE
                    holder.getView<TextView>(R.id.tv_mingci).visibility =  View.GONE
                    Glide.with(context)
                        .load(R.mipmap.bjph_icon_goldmedal)
                        .error(R.mipmap.head) //失败默认本地图片
                        .into(holder.getView<ImageView>(R.id.ev_jiangpai))
                }else if (holder.getAdapterPosition() === 1) {
                    holder.getView<ImageView>(R.id.ev_jiangpai).visibility =  View.VISIBLE
                    holder.getView<TextView>(R.id.tv_mingci).visibility =  View.GONE
                    Glide.with(context)
                        .load(R.mipmap.bjph_icon_silvermedal)
                        .error(R.mipmap.head) //失败默认本地图片
                        .into(holder.getView<ImageView>(R.id.ev_jiangpai))
                }else if (holder.getAdapterPosition() === 2) {
                    holder.getView<ImageView>(R.id.ev_jiangpai).visibility =  View.VISIBLE
                    holder.getView<TextView>(R.id.tv_mingci).visibility =  View.GONE
                    Glide.with(context)
                        .load(R.mipmap.bjph_icon_coppermedal)
                        .error(R.mipmap.head) //失败默认本地图片
                        .into(holder.getView<ImageView>(R.id.ev_jiangpai))
                } else {
                    holder.getView<ImageView>(R.id.ev_jiangpai).visibility =  View.GONE
                    holder.getView<TextView>(R.id.tv_mingci).visibility =  View.VISIBLE
                    holder.setText(R.id.tv_mingci, "" + (holder.getAdapterPosition() + 1))
                }
                Glide.with(context)
                    .load(item.headimgurl)
                    .error(R.mipmap.head) //失败默认本地图片
                    .into(holder.getView<ImageView>(R.id.list_team_pic))
                holder.setText(R.id.list_team_name, item.nickname)
                holder.setText(R.id.tv_fenshu, item.result2)
                holder.getView<RelativeLayout>(R.id.rl_teamBut).setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("team_member_id",item.member_id.toString())
                    openActivity(UserInformationAct::class.java, bundle)
                }
            }

        }
        rl_yxlRunkingList.adapter = yingxlistAdaper
    }
    // On failure, a toast shows the message and a load-more page is given back; page 1 stays 1.
    // Both the refresh and the load-more indicators are stopped, since either one may have started
    // the request.
    override fun httpFile(msg: String) {
        SmartToast.error(msg)
        if (page > 1) page -= 1
        // Both indicators are finished in either case; ending one that is not running is expected
        // to do nothing.
        refreshLayoutTeam.finishRefresh()
        refreshLayoutTeam.finishLoadMore()
    }

    // On success, the indicators stop and the list chosen by the current activityType is handed to
    // its adapter.
    override fun httpOk() {
        refreshLayoutTeam.finishRefresh()
        refreshLayoutTeam.finishLoadMore()
        when(activityType){
            0->{
                teamlistAdaper.setNewData(this.presenter.qinziRanks)
                teamlistAdaper.notifyDataSetChanged()
                // An empty or null list shows the layout_empty view in place of rows.
                if(this.presenter.qinziRanks==null || this.presenter.qinziRanks.size==0){
                    teamlistAdaper.setEmptyView(getEmptyView(rl_teamRunkingList))
                }
            }
            1->{
                yingxlistAdaper.setNewData(this.presenter.yingxiangliRanks)
                yingxlistAdaper.notifyDataSetChanged()
                if(this.presenter.yingxiangliRanks==null || this.presenter.yingxiangliRanks.size==0){
                    yingxlistAdaper.setEmptyView(getEmptyView(rl_yxlRunkingList))
                }
            }
        }

    }
    // The empty view is inflated with the RecyclerView as its parent for layout parameters, but it
    // is not attached to it here; the adapter takes it through setEmptyView.
    private fun getEmptyView(group: RecyclerView): View {
        return layoutInflater.inflate(R.layout.layout_empty, group, false)
    }
}
