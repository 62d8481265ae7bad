/*
 * Shows a paged news list for one column: the intent supplies a NewsColumn and a start index, one
 * tab is built per child column, and NewsListPresenter fetches pages of the selected child's news.
 * The presenter owns the accumulated newsList and returns all of it through setData. Tab changes
 * and pull-to-refresh clear that list and restart at page 1, while load-more bumps pageNum so the
 * presenter appends.
 */
package com.sybelix.kldao.mvp.unione.news_list

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.BannerInfo
import com.sybelix.kldao.bean.News
import com.sybelix.kldao.bean.NewsColumn
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.mvp.unione.news_detail.NewsDetailAct
import com.sybelix.kldao.utils.tools.ArrayUtil
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.view.RecyManager

import kotlinx.android.synthetic.main.act_unione_newslist.*

class NewsListAct : BaseMvpActivity<INewsListView, NewsListPresenter>(), INewsListView {
    // Index into column.childrenList of the selected child; every request uses
    // childrenList[position].id, so it must stay within that list.
    var position: Int = 0
    // 1-based page requested next; it goes back to 1 whenever the list is cleared, so the page
    // number and the accumulated list stay in step.
    var pageNum: Int = 1
    override fun initPresenter(): NewsListPresenter {
        return NewsListPresenter(this)
    }

    override fun initViewId()= R.layout.act_unione_newslist

    // Listeners and the adapter are set up before column is read; listener bodies only read column
    // when they fire, and the adapter must exist before the first request because setData writes
    // to it.
    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true,R.color.white)
        onClick()
        initAdapter()

        // Throws if the caller passes no "bundle" extra.
        val bundle = intent.getBundleExtra("bundle")!!
        column = bundle.get("column") as NewsColumn
        position = bundle.getInt("position")

        tvTitle.text = column.name
        column.childrenList.forEach {
            val tv = TextView(activity)
            tv.text = it.name
            tv.gravity = Gravity.CENTER
            // These padding values are pixels, not dp.
            tv.setPadding(15, 0, 15, 0)
            tab.addView(tv)
        }
        tab.setCurrentItem(position)

        presenter.newsByColumn(pageNum, column.childrenList[position].id, refreshLayout)

        setBanner()

    }

    fun setBanner(){
        var bannerList: MutableList<BannerInfo> = mutableListOf()
        // The lambda reads bannerList each time a page is drawn, so it sees the entries that are
        // added further down.
        banner.loadImage { banner, model, view, position ->
            val url = bannerList[position].imgUrl
            Glide.with(activity).load(url).into(view as ImageView)
        }
        banner.setOnItemClickListener { banner, model, view, position ->

        }
        var bannerInfo = BannerInfo()
        bannerInfo.imgUrl = "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg5.iqilu.com%2Fc%2Fu%2F2019%2F0912%2F1568278147216.jpg&refer=http%3A%2F%2Fimg5.iqilu.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1635323434&t=f0a6ed5250707e0102d271ae47d33133"
        bannerList.add(bannerInfo)

        var bannerInfo2 = BannerInfo()
        bannerInfo2.imgUrl = "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fi0.hdslb.com%2Fbfs%2Farticle%2Fb744c4268081ca32c99ba221a52d8aa1a6782527.png&refer=http%3A%2F%2Fi0.hdslb.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1635323434&t=8ee088dd1ee3610c3a3c4d8ec668bd02"
        bannerList.add(bannerInfo2)

        var bannerInfo3 = BannerInfo()
        bannerInfo3.imgUrl = "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fnimg.ws.126.net%2F%3Furl%3Dhttp%253A%252F%252Fdingyue.ws.126.net%252FZpfmBXb7olLbJsdBlaSHfcbkOpSzVPvoT6jLHr3t9cvCY1629936232084compressflag.jpeg%26thumbnail%3D650x2147483647%26quality%3D80%26type%3Djpg&refer=http%3A%2F%2Fnimg.ws.126.net&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1635323434&t=c11a832fecdbf53c268f1eb1a5d92ee3"
        bannerList.add(bannerInfo3)

        banner.setBannerData(R.layout.layout_banner,bannerList)
    }
    // newsList is the presenter's whole accumulated list, so setList replaces the contents rather
    // than adding to them; both spinners are finished because this one callback serves refresh and
    // load-more alike.
    override fun setData(newsList: MutableList<News>) {
        adapter.setList(newsList);
        if (ArrayUtil.isEmpty(newsList)) {
            adapter.setEmptyView(getEmptyView());
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    lateinit var column: NewsColumn;
    fun onClick() {
        ivBack.setOnClickListener { finish() }

        tab.configTabLayoutConfig {
            onSelectIndexChange =
                { _: Int, selectIndexList: MutableList<Int>, fromUserTouch: Boolean, fromInnerAnim: Boolean ->
                    if (fromInnerAnim && !fromUserTouch) {
                        presenter.newsList.clear()
                        adapter.setList(ArrayList<News>())
                        adapter.setEmptyView(getLoadingView())
                        position = selectIndexList.first()
                        pageNum = 1
                        presenter.newsByColumn(pageNum, column.childrenList[position].id, refreshLayout)
                    }
                }
        }
        refreshLayout.setOnRefreshListener {
            // Clearing first makes page 1 replace the old items instead of being appended to them.
            presenter.newsList.clear()
            pageNum = 1
            presenter.newsByColumn(pageNum, column.childrenList[position].id, refreshLayout)
        }
        refreshLayout.setOnLoadMoreListener {
            // Nothing is cleared here: the presenter appends the next page, so setData gets the
            // old and new items together.
            pageNum++
            presenter.newsByColumn(pageNum, column.childrenList[position].id, refreshLayout)
        }
    }

    lateinit var adapter: BaseQuickAdapter<News, BaseViewHolder>;

    fun initAdapter() {
        RecyManager.setBaseVertical(activity, rcvNews);
        adapter = object : BaseQuickAdapter<News, BaseViewHolder>(R.layout.item_news, mutableListOf<News>()) {
            override fun convert(helper: BaseViewHolder, ite: News) {
                // Every item shows the same bundled image, not one taken from the News record.
                Glide.with(context).load(R.mipmap.home_top).into(helper.getView<ImageView>(R.id.rivCover))
                helper.setText(R.id.tvTitle, ite.newsTitle);
                helper.setText(R.id.tvComment, ite.commentNum.toString());
                helper.setText(R.id.tvLike, ite.likeNum.toString());
                val now = DateUtils.getDate(System.currentTimeMillis(), DateUtils.PATTERN_YMDHMS)
                // createTime and now are both read with PATTERN_YMDHMS; the result may be null.
                val date: String? = DateUtils.getTimeDiff(ite.createTime, now, DateUtils.PATTERN_YMDHMS)
                helper.setText(R.id.tvTime, date);

                helper.getView<LinearLayout>(R.id.llItem).setOnClickListener {
                    val b = Bundle()
                    // The detail screen gets the whole News object, serialized under the key
                    // "news".
                    b.putSerializable("news", ite)
                    openActivity(NewsDetailAct::class.java, b)
                }
            }
        }
        rcvNews.adapter = adapter;
        adapter.setEmptyView(getLoadingView());
    }

    private fun getEmptyView(): View {
        // With attachToRoot false the view takes rcvNews's layout params without being added to
        // it; the adapter then shows it as the empty view.
        var view: View = layoutInflater.inflate(R.layout.layout_empty, rcvNews, false)
        return view
    }

    fun getLoadingView(): View {
        var view: View = layoutInflater.inflate(R.layout.layout_loading, rcvNews, false)
        return view
    }


}
