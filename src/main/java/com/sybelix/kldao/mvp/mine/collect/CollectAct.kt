/*
 * Shows a vertical list of News items loaded by CollectPresenter and opens NewsDetailAct for a
 * tapped item. init wires the listeners and builds the adapter before asking the presenter to
 * load, so the adapter already exists when setData is called back. The list first shows a loading
 * view. setData then stops the refresh spinner, replaces the items and switches to the empty view
 * when nothing came back. Pull-to-refresh runs the same load again.
 */
package com.sybelix.kldao.mvp.mine.collect

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.News
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.mvp.unione.news_detail.NewsDetailAct
import com.sybelix.kldao.utils.tools.ArrayUtil
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_mine_collect.*

//我的订单
class CollectAct : BaseMvpActivity<ICollectView, CollectPresenter>(), ICollectView {

    // Set only in setAdapter, so reading it earlier throws UninitializedPropertyAccessException.
    lateinit var adapter: BaseQuickAdapter<News, BaseViewHolder>

    override fun initPresenter(): CollectPresenter {
        return CollectPresenter(this)
    }

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(false)
        tvTitle.text = "我的订单"

        onClick()
        setAdapter()
        // The request is sent only after setAdapter, because its callbacks end in setData, which
        // uses adapter.
        presenter.newsCollectList()
    }

    override fun setData(newsList: MutableList<News>) {
        refreshLayout.finishRefresh()
        // Called for success, failure and error alike. A failed load therefore also ends up
        // showing the empty view.
        adapter.setList(newsList)
        if (ArrayUtil.isEmpty(newsList)) {
            adapter.setEmptyView(emptyView)
        }
    }

    fun setAdapter() {
        RecyManager.setBaseVertical(getActivity(), rcvNews)
        RecyManager.setItemDecoration(rcvNews, 0, 25, 0, 0)
        adapter = object : BaseQuickAdapter<News, BaseViewHolder>(R.layout.item_news, ArrayList()) {
            override fun convert(holder: BaseViewHolder, item: News) {
                holder.setVisible(R.id.vLine,false)
                holder.setBackgroundResource(R.id.llItem,R.drawable.bg_white_round_5)
                // Every row loads the same local image, not anything from the item.
                Glide.with(context).load(R.mipmap.home_top).into(holder.getView(R.id.rivCover))  //cover
                holder.setText(R.id.tvTitle, item.newsTitle)  //title
                holder.setText(R.id.tvComment, item.commentNum.toString())  //评论人数
                holder.setText(R.id.tvLike, item.likeNum.toString())   //点赞人数
                // The current time is formatted with PATTERN_YMDHMS, so getTimeDiff gets both ends
                // of the difference as strings in that one pattern.
                val getDate = DateUtils.getDate(System.currentTimeMillis(), DateUtils.PATTERN_YMDHMS)
                holder.setText(R.id.tvDate, DateUtils.getTimeDiff(item.createTime, getDate, DateUtils.PATTERN_YMDHMS))
                //详情
                holder.getView<LinearLayout>(R.id.llItem).setOnClickListener {
                    val bundle = Bundle()
                    // The whole News object goes to the detail screen as a Serializable under the
                    // key "news".
                    bundle.putSerializable("news", item)
                    openActivity(NewsDetailAct::class.java, bundle)
                }
            }

        }
        rcvNews.adapter = adapter
        // The loading view stays until the first setData replaces the list.
        adapter.setEmptyView(loadingView)
    }


    fun onClick() {
        ivBack.setOnClickListener {
            finish()
        }
        refreshLayout.setOnRefreshListener {
            presenter.newsCollectList()
        }
    }

    // The getter inflates a new view on each read, so every setData with an empty result attaches
    // a fresh instance.
    private val emptyView: View
        get() = layoutInflater.inflate(R.layout.layout_empty, rcvNews, false)

    private val loadingView: View
        get() = layoutInflater.inflate(R.layout.layout_loading, rcvNews, false)

    override fun initViewId(): Int {
        return R.layout.act_mine_collect
    }
}
