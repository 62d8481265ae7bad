/*
 * Shows a wallet screen with a balance header and two tabbed transaction lists, "other" (cate_id
 * 1) and "withdrawal" (cate_id 2), loaded page by page through BKDetailedPresenter. Each request
 * records its category in reqCate. When the presenter answers through getBKData, setData adds the
 * rows to that category's cached list, stores the page number and rebinds whichever tab is
 * showing. Pull-to-refresh clears both caches, while switching tabs only rebinds rows already
 * cached and sends no request. The withdraw button sends the balance from the last response.
 */
package com.sybelix.kldao.mvp.activity.beikedetailed

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.BKData
import com.sybelix.kldao.bean.BKdetailedData
import com.sybelix.kldao.mvp.activity.jifen.ShiGuangBiAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.tools.ArrayUtil
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_detailed.*

class BKDetailedAct : BaseMvpActivity<BKDetailedView, BKDetailedPresenter>(), BKDetailedView {
    // Assigned in initAdapter, which init runs before any listener or response can use it.
    lateinit var listAdaper: BaseQuickAdapter<BKData, BaseViewHolder>
    var page = 1
    // Balance string from the last response's info.coin; it is shown in tv_bonus and sent
    // unchanged as the withdrawal amount, and stays empty until a response arrives.
    var beike = ""
    // Rows for each category, added to across pages until the next refresh clears them.
    var tixian = mutableListOf<BKData>()
    var qita = mutableListOf<BKData>()
    var cate_id: Int = 1  //1.其他  2.提现
    // Last page loaded for each category, where 0 means nothing loaded yet; load-more asks for the
    // page after it.
    var qitaPage = 0
    var tixianPage = 0
    // Category of the request in flight, set when the request is made, so a response that arrives
    // after a tab switch is still filed under the category it was asked for.
    var reqCate = 1


    override fun initViewId(): Int {
        return R.layout.act_detailed
    }

    override fun initPresenter(): BKDetailedPresenter {
        return BKDetailedPresenter(this)
    }

    override fun init(savedInstanceState: Bundle?) {
        initView()
        initAdapter()
        onClink()
        // First load: page 1 of category 1, which matches the starting value of reqCate.
        getPresenter().bkList(page, cate_id)
    }

    fun initView() {
        tvTitle.text = "钱包"
        // Both caches and counters are reset, but only the current tab is reloaded; the other tab
        // stays empty until it is refreshed or loaded more.
        refreshLayout.setOnRefreshListener {
            page = 1
            qitaPage = 0
            tixianPage = 0
            reqCate = cate_id
            tixian.clear()
            qita.clear()
            getPresenter().bkList(page, cate_id)
        }
        refreshLayout.setOnLoadMoreListener {
            // Next page of the current tab, e.g. withdrawal tab with tixianPage 3 asks for page 4,
            // and one never loaded (0) asks for page 1.
            page = (if (cate_id == 2) tixianPage else qitaPage) + 1
            reqCate = cate_id
            getPresenter().bkList(page, cate_id)
        }
    }

    fun onClink() {
        ivBack.setOnClickListener { finish() }
        tabTopDetaile.configTabLayoutConfig {
            onSelectIndexChange = { fromIndex, select, reselect, fromUser ->
                // only react to a new tab chosen by the user
                if (fromUser && !reselect) {
                    // Tab index 0 maps to cate_id 1 and index 1 to cate_id 2; an unloaded tab just
                    // shows the empty view.
                    when (select.first()) {
                        0 -> {
                            cate_id = 1
                            listAdaper.setNewData(qita)
                            listAdaper.notifyDataSetChanged()
                            if (ArrayUtil.isEmpty(qita)) listAdaper.setEmptyView(getEmptyView())
                        }
                        1 -> {
                            cate_id = 2
                            listAdaper.setNewData(tixian)
                            listAdaper.notifyDataSetChanged()
                            if (ArrayUtil.isEmpty(tixian)) listAdaper.setEmptyView(getEmptyView())
                        }
                    }
                }
            }
        }
        tv_btSGdetailed.setOnClickListener { openActivity(ShiGuangBiAct::class.java) }
        tv_with.setOnClickListener {
            getPresenter().tixian(beike)
        }
    }

    fun initAdapter() {
        RecyManager.setBaseVertical(getActivity(), rl_withdrawalList)
        listAdaper = object :
            BaseQuickAdapter<BKData, BaseViewHolder>(R.layout.item_detailed_list, mutableListOf()) {
            override fun convert(holder: BaseViewHolder, item: BKData) {
                holder.setText(R.id.tv_BKtitle, item.desc)
                holder.setText(R.id.tv_BKMoney, item.coin)
                holder.setText(R.id.tv_BKtime, item.create_at)
            }
        }
        rl_withdrawalList.adapter = listAdaper
    }

    // Stops both the refresh and load-more indicators, whichever is running; the page counters are
    // left unchanged, so a retry asks for the same page.
    override fun httpFile(msg: String) {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        SmartToast.error(msg)
    }

    override fun getBKData(bkData: BKdetailedData) {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        setData(bkData)
    }

    override fun tixianOK(msg: String) {
        SmartToast.success(msg)
    }

    // Appends the page to the list of the category it was requested for. A null or empty page
    // adds nothing. The header and list are still rebound, and the
    // empty view shows if that list has no rows.
    fun setData(bkData: BKdetailedData) {
        bkData.list.data?.run {
            if (isNotEmpty()) {
                for (i in 0 until this.size) {
                    val bkdata = get(i)
                    if (reqCate == 2) {
                        tixian.add(bkdata)
                    } else {
                        qita.add(bkdata)
                    }
                }
            }
        }
        // The page is recorded even when it returned no rows, so after an empty page 4 the next
        // load-more asks for page 5.
        if (reqCate == 2) tixianPage = page else qitaPage = page
        beike = bkData.info.coin
        tv_sgMoney.text = bkData.info.score
        tv_bonus.text = beike
        // Binds by the visible tab (cate_id), not by reqCate, so a response for the other tab only
        // fills its cache.
        if (cate_id == 2) {
            listAdaper.setNewData(tixian)
            listAdaper.notifyDataSetChanged()
            if (ArrayUtil.isEmpty(tixian)) listAdaper.setEmptyView(getEmptyView())
        } else {
            listAdaper.setNewData(qita)
            listAdaper.notifyDataSetChanged()
            if (ArrayUtil.isEmpty(qita)) listAdaper.setEmptyView(getEmptyView())
        }
    }

    fun getEmptyView(): View {
        return layoutInflater.inflate(R.layout.layout_empty, rl_withdrawalList, false)
    }

    private fun getLoadingView(): View {
        return layoutInflater.inflate(R.layout.layout_loading, rl_withdrawalList, false)
    }

}
