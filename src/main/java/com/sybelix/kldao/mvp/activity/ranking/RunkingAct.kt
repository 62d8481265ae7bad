/*
 * Shows a paged ranking list for one activity, filtered by group and entry number. init reads
 * activity_id from the intent, builds the adapter and listeners, then requests page 1. The group
 * picker, the number search and pull-to-refresh each clear presenter.teams and reset pageNum to 1
 * before calling menberDK with the same four filters; load-more only advances pageNum. The
 * presenter answers through httpOk or httpFile, and httpOk rebinds the adapter to presenter.teams,
 * so the presenter holds the list data.
 */
package com.sybelix.kldao.mvp.activity.ranking

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.RankingItems
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_ranking.*

class RunkingAct : BaseMvpActivity<RankingView, RankingPresenter>(),RankingView{
    // Stays 0 in every request until a group is chosen in the picker.
    var goods_id = 0
    var pageNum = 1
    var activity_id = 0
    var match_no = ""

    lateinit var activityList :BaseQuickAdapter<RankingItems,BaseViewHolder>
    lateinit var pvOptions:OptionsPickerView<Any>
    override fun initPresenter(): RankingPresenter = RankingPresenter(this)
    override fun init(savedInstanceState: Bundle?) {
        if (intent.getBundleExtra("bundle") != null) {
            // A missing bundle or key leaves activity_id at 0.
            activity_id = intent.getBundleExtra("bundle")!!.getInt("activity_id",0)
        }
        initAdapter()
        initView()
        onClink()

        // Runs after initAdapter because httpOk uses the lateinit activityList.
        presenter.menberDK(pageNum,activity_id,goods_id,match_no)
    }
    fun initView() {
        tvTitle.text = "成绩排名"
    }

    fun onClink() {
        ivBack.setOnClickListener { finish() }
        rl_cansai.setOnClickListener {
            // Rebuilt on each tap so the wheel shows the current presenter.level.
            pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->

                if (options1 < 0 || options1 >= presenter.level.size) return@OnOptionsSelectListener
                // The guard above drops an out-of-range index, for example when level is empty.
                goods_id = presenter.level[options1].goods_id
                tv_zubie.text = presenter.level[options1].goods_name
                // Emptied and paging restarted so results from the previous group are not kept.
                presenter.teams.clear()
                pageNum = 1
                presenter.menberDK(pageNum,activity_id,goods_id,match_no)
            })
                    .setSubmitText("确定")//确定按钮文字
                    .setCancelText("取消")//取消按钮文字
                    .setTitleText("组别选择")
                    .setSubCalSize(16)//确定和取消文字大小
                    .setTitleSize(18)//标题文字大小
                    .setContentTextSize(18)//滚轮文字大小
                    .build<Any>()

            pvOptions.setPicker(presenter.level)//一级选择器
            pvOptions.show()
        }
        iv_view1.setOnClickListener {
            // Assigned before the empty check, so an empty field still clears the stored number.
            // No request is made now, but the next refresh or load-more sends the empty value.
            match_no = et_haoma.text.toString()

            if(match_no.isEmpty()){
                SmartToast.show("请输入参赛号!")
            }else{
                presenter.teams.clear()
                pageNum = 1
                presenter.menberDK(pageNum,activity_id,goods_id,match_no)
            }
        }
        refreshLayout.setOnRefreshListener { refreshlayout ->
            presenter.teams.clear()
            pageNum = 1
            presenter.menberDK(pageNum,activity_id,goods_id,match_no)
        }
        // Keeps presenter.teams and asks for the next page; httpFile undoes the increment if that
        // request fails.
        refreshLayout.setOnLoadMoreListener { refreshlayout ->
            pageNum++
            presenter.menberDK(pageNum,activity_id,goods_id,match_no)
        }

    }

    fun initAdapter() {
        RecyManager.setBaseVertical(getActivity(), tl_dongtaiUser)
        activityList = object : BaseQuickAdapter<RankingItems, BaseViewHolder>(R.layout.item_ranking, arrayListOf()) {
            override fun convert(helper: BaseViewHolder, item: RankingItems) {
                // the first three places show a medal instead of the number
                if(helper.adapterPosition ==0){
                    helper.getView<TextView>(R.id.tv_mingci).visibility =View.GONE
                    helper.getView<ImageView>(R.id.iv_mingci).visibility =View.VISIBLE
                    Glide.with(getActivity()).load(R.mipmap.icon_cjpm_goldmedal).into(helper.getView<ImageView>(R.id.iv_mingci))
                }else if(helper.adapterPosition ==1){
                    helper.getView<TextView>(R.id.tv_mingci).visibility =View.GONE
                    helper.getView<ImageView>(R.id.iv_mingci).visibility =View.VISIBLE
                    Glide.with(getActivity()).load(R.mipmap.icon_cjpm_silvermedal).into(helper.getView<ImageView>(R.id.iv_mingci))
                }else if(helper.adapterPosition ==2){
                    helper.getView<TextView>(R.id.tv_mingci).visibility =View.GONE
                    helper.getView<ImageView>(R.id.iv_mingci).visibility =View.VISIBLE
                    Glide.with(getActivity()).load(R.mipmap.icon_cjpm_coppermedal).into(helper.getView<ImageView>(R.id.iv_mingci))
                }else{
                    helper.getView<TextView>(R.id.tv_mingci).visibility =View.VISIBLE
                    helper.getView<ImageView>(R.id.iv_mingci).visibility =View.GONE
                    // The rank comes from the row position, not from the item, so adapterPosition
                    // 3 shows "4".
                    helper.setText(R.id.tv_mingci,(helper.adapterPosition+1).toString())
                }

                helper.setText(R.id.tv_name,item.name)
                helper.setText(R.id.tv_team,item.match_time)

                helper.setText(R.id.tv_cansai,item.match_no)
                // While activitBody is null, tv_zubei is not set for the row.
                if(presenter.activitBody != null){
                    helper.setText(R.id.tv_zubei,presenter.activitBody!!.getString("activity_area"))
                }
            }
        }
        tl_dongtaiUser.adapter = activityList
    }

    override fun httpFile(msg: String) {
        SmartToast.fail(msg)
        // A failed load-more requests the same page again next time.
        if (pageNum > 1) pageNum--
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun httpOk() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        // Binds the adapter to the presenter's own list, so clearing presenter.teams elsewhere
        // empties what the adapter holds.
        activityList.setNewData(presenter.teams)
        activityList.notifyDataSetChanged()

        // The empty-state view is attached only after a response with no rows.
        if (presenter.teams == null || presenter.teams.size == 0) {
            activityList.setEmptyView(getEmptyView(tl_dongtaiUser))
        }
    }
    private fun getEmptyView(tl_dongtaiUser: RecyclerView): View {
        // Passes the RecyclerView as parent so its layout params apply, with attachToRoot false so
        // the adapter places the view.
        return this.layoutInflater.inflate(R.layout.layout_empty, tl_dongtaiUser, false)
    }
    override fun initViewId(): Int = R.layout.act_ranking
}
