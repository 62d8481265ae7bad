/*
 * Shows a searchable FAQ screen: a four-column grid of category chips above a vertical list of
 * question-and-answer rows, loaded page by page through FeedbackPresenter. The activity keeps the
 * query state itself in page, cateType and sherch. Every search, chip tap, pull-to-refresh or
 * load-more first changes that state and then calls presenter.wentiFank with it. Results come back
 * through the FeedbackView callbacks, which close the refresh spinners and append the new page to
 * datasList. init runs initAdapter before the first request because setData uses both lateinit
 * adapters.
 */
package com.sybelix.kldao.mvp.activity.feedback

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.FeedbackData
import com.sybelix.kldao.bean.FeedbackListItem
import com.sybelix.kldao.mvp.activity.opinion.OpinionAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_feedback.*

class FeedbackAct : BaseMvpActivity<FeedbackView, FeedbackPresenter>(), FeedbackView {
    // Page number of the next request; refresh, search and chip taps reset it to 1, and load-more
    // raises it.
    var page = 1
    // Adapter position of the selected category chip, or -1 when none is selected; it is also sent
    // as the category filter.
    var cateType = -1
    var sherch = ""

    var datasList: MutableList<FeedbackListItem> = mutableListOf()
    var cateList: MutableList<String> = mutableListOf()
    lateinit var cateAdapter: BaseQuickAdapter<String, BaseViewHolder>
    lateinit var feedbackAdapter: BaseQuickAdapter<FeedbackListItem, BaseViewHolder>

    override fun initPresenter(): FeedbackPresenter {
        return FeedbackPresenter(this)
    }

    // The first load uses page 1, no category, and any search text that initView took from the
    // launching intent.
    override fun init(savedInstanceState: Bundle?) {
        initView()
        initAdapter()
        onClink()
        presenter.wentiFank(sherch, page, cateType)
    }

    fun initView() {

        tvTitle.text = "常见问题"

        // A caller can pass a "msg" string inside the "bundle" extra to start the screen already
        // searched for that text.
        if (intent.getBundleExtra("bundle") != null) {
            val bundle = intent.getBundleExtra("bundle")
            sherch = bundle.getString("msg", "")

        }
        if (sherch.isNotEmpty()) {
            findViewById<EditText>(R.id.ed_sherchMsg).setText(sherch)
        }
        refreshLayoutFeed.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                page = 1
                // The list is cleared before the request because httpOk appends to datasList
                // rather than replacing it.
                datasList.clear()
                presenter.wentiFank(sherch, page, cateType)
            }

        })

        refreshLayoutFeed.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // The page is raised before the request; if the request fails, httpFile lowers it
                // again.
                page++
                presenter.wentiFank(sherch, page, cateType)
            }

        })

    }

    fun onClink() {
        tv_shech.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sherch = findViewById<EditText>(R.id.ed_sherchMsg).text.toString()
                // Both branches reset the page, the list and the category to -1, and redraw the
                // chips so none stays highlighted; an empty box sends no keyword.
                if (sherch.isEmpty()) {
                    page = 1
                    datasList.clear()
                    cateType = -1
                    cateAdapter.notifyDataSetChanged()

                    presenter.wentiFank("", page, cateType)
                } else {
                    page = 1
                    datasList.clear()
                    cateType = -1
                    cateAdapter.notifyDataSetChanged()
                    presenter.wentiFank(sherch, page, cateType)
                }
            }

        })
        tv_shangchuan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(OpinionAct::class.java)
            }

        })
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
    }

    fun initAdapter() {
        RecyManager.setGridBase(getActivity(), rl_wentiList, 4)
        RecyManager.setItemDecoration(rl_wentiList, 10, 0, 0, 0)
        // Category chips: the chip whose position equals cateType is drawn filled, and all others
        // are drawn as outlines.
        cateAdapter = object :
            BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_feedback_cate, ArrayList()) {
            override fun convert(holder: BaseViewHolder, item: String) {

                holder.setText(R.id.tv_feedbackCate, item)
                if (holder.adapterPosition == cateType) {
                    holder.getView<TextView>(R.id.tv_feedbackCate)
                        .setTextColor(resources.getColor(R.color.white))
                    holder.getView<TextView>(R.id.tv_feedbackCate)
                        .setBackgroundResource(R.drawable.bg_theme_round_5)
                } else {
                    holder.getView<TextView>(R.id.tv_feedbackCate)
                        .setTextColor(resources.getColor(R.color.theme))
                    holder.getView<TextView>(R.id.tv_feedbackCate)
                        .setBackgroundResource(R.drawable.bg_theme_line_5)
                }
                holder.getView<TextView>(R.id.tv_feedbackCate)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The position is read at click time. For example, tapping the third
                            // chip sets cateType to 2, reloads page 1 with cate_id 2, and
                            // highlights that chip.
                            cateType = holder.adapterPosition
                            cateAdapter.notifyDataSetChanged()
                            page = 1
                            datasList.clear()
                            presenter.wentiFank(sherch, page, cateType)
                        }

                    })
            }
        }
        rl_wentiList.adapter = cateAdapter
        // The question list sits under the category grid, one row per FeedbackListItem.
        RecyManager.setBaseVertical(getActivity(), tl_huidaList)
        feedbackAdapter = object :
            BaseQuickAdapter<FeedbackListItem, BaseViewHolder>(R.layout.item_huida_list,
                ArrayList()
            ) {
            override fun convert(holder: BaseViewHolder, item: FeedbackListItem) {
                // The label is numbered by row position in the accumulated list, so position 0
                // shows "Q1" and the first item of page 2 continues the count.
                holder.setText(R.id.tv_possion, "Q" + (holder.adapterPosition + 1))
                holder.setText(R.id.tv_feedbackMsg, item.question)
                holder.setText(R.id.tv_feedHuida, item.answer)

                // Tapping the question row toggles the answer text
                holder.getView<RelativeLayout>(R.id.rl_butFeed)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (holder.getView<TextView>(R.id.tv_feedHuida).visibility == View.GONE) {
                                holder.getView<TextView>(R.id.tv_feedHuida).visibility = View.VISIBLE
                            } else {
                                holder.getView<TextView>(R.id.tv_feedHuida).visibility = View.GONE
                            }
                        }

                    })


            }

        }
        tl_huidaList.adapter = feedbackAdapter

    }

    override fun httpFile(msg: String) {
        // A failed load-more leaves the page where it was, so the next attempt asks for it again.
        if (page > 1) {
            page--
        }
        // Both spinners are closed because this callback does not know whether a refresh or a
        // load-more started the request.
        refreshLayoutFeed.finishLoadMore()
        refreshLayoutFeed.finishRefresh()
        SmartToast.error(msg)

    }

    override fun httpOk(feedbackData: FeedbackData) {
        refreshLayoutFeed.finishLoadMore()
        refreshLayoutFeed.finishRefresh()
        setData(feedbackData)
    }


    fun setData(feedbackData: FeedbackData) {
        // Categories are taken only while cateList is empty, so later responses never reorder the
        // chips that cateType positions refer to.
        if (cateList.size == 0) {
            cateList.addAll(feedbackData.cate)
        }

        datasList.addAll(feedbackData.list.data)
        cateAdapter.setNewData(cateList)
        // feedbackAdapter is given the same datasList that grows with each page, so the full
        // accumulated list is shown.
        feedbackAdapter.setNewData(datasList)
        feedbackAdapter.notifyDataSetChanged()
        // When nothing has been collected, for example a search with no hits on page 1, the empty
        // layout takes the list's place.
        if (datasList.size == 0) {
            feedbackAdapter.setEmptyView(getEmptyView())
        }

    }

    private fun getEmptyView(): View {
        return layoutInflater.inflate(
            R.layout.layout_empty,
            findViewById<RecyclerView>(R.id.tl_huidaList),
            false
        )
    }

    private fun getLoadingView(): View {
        return layoutInflater.inflate(
            R.layout.layout_loading,
            findViewById<RecyclerView>(R.id.tl_huidaList),
            false
        )
    }

    override fun initViewId(): Int {
        return R.layout.act_feedback
    }
}
