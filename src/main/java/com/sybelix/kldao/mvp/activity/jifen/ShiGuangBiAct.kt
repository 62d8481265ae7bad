/*
 * Shows the user's points balance, a link to the points rules and a paged list of points records,
 * loading each page through ShiGuangBiPresenter.sgbList and receiving the result in getSGB or the
 * error in httpFile. The fields page, yqType and sgbData are shared state across these paths.
 * Refreshing or switching tabs resets page to 1 and clears sgbData before the request. Loading
 * more increments page first, and a failed request decrements it again. setData appends each
 * returned page to sgbData and hands the whole list to the adapter.
 */
package com.sybelix.kldao.mvp.activity.jifen

import android.os.Bundle
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.SGBData
import com.sybelix.kldao.bean.ShiGuangBiData
import com.sybelix.kldao.mvp.HtmlPageAct
import com.sybelix.kldao.mvp.activity.shoppingmall.ShoppingMallAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_shiguangbi.*

//积分界面

class ShiGuangBiAct : BaseMvpActivity<ShiGuangBiView, ShiGuangBiPresenter>(), ShiGuangBiView {
    override fun initPresenter(): ShiGuangBiPresenter = ShiGuangBiPresenter(this)
    lateinit var listAdaper: BaseQuickAdapter<SGBData, BaseViewHolder>//列表的adapter

    //类型
    var yqType: Int = 0

    //分页
    var page: Int = 1

    //规则地址
    var sgbGuize = ""

    //列表数据
    var sgbData = mutableListOf<SGBData>()

    // Views and the adapter are set up before the first request, which asks for page 1 of type 0.
    override fun init(savedInstanceState: Bundle?) {
        initView()
        initAdapter()
        onClink()
        //请求列表数据
        presenter.sgbList(page, yqType)
    }

    fun initView() {
        tvTitle.text = resources.getText(R.string.jf)
        ivBack.setOnClickListener { finish() }
        // Refreshing clears the old rows so that the reloaded page replaces them rather than being
        // appended.
        refreshLayout.setOnRefreshListener {
            page = 1
            sgbData.clear()
            presenter.sgbList(page, yqType)
        }
        refreshLayout.setOnLoadMoreListener {
            // The page number goes up before the request, so a failure has to give it back in
            // httpFile.
            page++
            presenter.sgbList(page, yqType)
        }
    }

    fun onClink() {
        tabTopsgb.configTabLayoutConfig {
            // A reload happens only when the user clicks a tab other than the current one; the
            // selected index becomes yqType and is sent as cate_id.
            this.setOnSelectIndexChange { fromIndex, selectIndexList, reselect, fromClick ->
                if (fromClick && !reselect) {
                    val index = selectIndexList.first()
                    yqType = index
                    page = 1
                    sgbData.clear()
                    presenter.sgbList(page, yqType)
                }
            }
        }
        tv_guize.setOnClickListener {
            // Until a response has filled sgbGuize, tapping the rules link does nothing.
            if (sgbGuize.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putInt("type", 1)
                bundle.putString("url", sgbGuize)
                openActivity(HtmlPageAct::class.java,bundle)
            }
        }
        tv_shangcheng.setOnClickListener { openActivity(ShoppingMallAct::class.java) }
    }

    override fun initViewId(): Int = R.layout.act_shiguangbi

    fun initAdapter() {
        RecyManager.setBaseVertical(activity, rl_sgbList)
        listAdaper = object : BaseQuickAdapter<SGBData, BaseViewHolder>(R.layout.item_detailed_list, ArrayList()) {
            override fun convert(holder: BaseViewHolder, item: SGBData) {
                holder.setText(R.id.tv_BKtitle, item.desc)
                var direction = item.direction
                // The direction picks the sign, so a score of 5 shows "+5" for income and "-5" for
                // expense; any other direction leaves tv_BKMoney unset in this call.
                if (direction == "income") {
                    holder.setText(R.id.tv_BKMoney, "+" + item.score)
                } else if (direction == "expense") {
                    holder.setText(R.id.tv_BKMoney, "-" + item.score)
                }
                holder.setText(R.id.tv_BKtime, item.create_at)
            }
        }
        rl_sgbList.adapter = listAdaper
    }

    override fun httpFile(msg: String) {
        // Both are finished because the same callback serves refresh, load-more and the first
        // load.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        // A failed load-more gives its page back, so the next pull asks for the same page again.
        if (page > 1) page--
        SmartToast.error(msg)
    }

    override fun getSGB(shiguangbi: ShiGuangBiData) {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        setData(shiguangbi)
    }


    // Each response overwrites the balance and the rules URL but appends its rows, so two pages of
    // 10 rows leave 20 in sgbData; the empty view is set only when nothing has accumulated.
    fun setData(shiguangbi: ShiGuangBiData) {
        tv_sgbNum.text = shiguangbi.info.score
        sgbGuize = shiguangbi.info.score_rule_url
        val list = shiguangbi.list.data
        if (null != list && list.size > 0) {
            sgbData.addAll(list)
        }
        listAdaper.setNewData(sgbData)
        listAdaper.notifyDataSetChanged()
        if (sgbData.isEmpty()) {
            listAdaper.setEmptyView(getEmptyView())
        }
    }

    private fun getEmptyView(): View {
        return layoutInflater.inflate(R.layout.layout_empty, rl_sgbList, false)
    }

    private fun getLoadingView(): View {
        return layoutInflater.inflate(R.layout.layout_loading, rl_sgbList, false)
    }
}
