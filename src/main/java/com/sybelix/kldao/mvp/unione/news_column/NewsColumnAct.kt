/*
 * Shows a two-pane news screen: a left list of top-level columns and a right list of news groups
 * for the selected column, each group holding its own nested list of news items. init sets up both
 * adapters and asks the presenter for the column tree. onNewsColumn fills the left list and loads
 * the column at columnIndex. setColumnContent then requests that column's groups, which arrive in
 * onNewsGroup. A tab strip built from the column's children is kept in step with the right list
 * both ways: tapping a tab scrolls the list, and scrolling the list moves the tab.
 */
package com.sybelix.kldao.mvp.unione.news_column

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.BannerInfo
import com.sybelix.kldao.bean.News
import com.sybelix.kldao.bean.NewsColumn
import com.sybelix.kldao.bean.NewsGroup
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.mvp.unione.news_detail.NewsDetailAct
import com.sybelix.kldao.mvp.unione.news_list.NewsListAct
import com.sybelix.kldao.utils.tools.ArrayUtil
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.view.RecyManager
import com.stx.xhb.androidx.XBanner
import kotlinx.android.synthetic.main.act_unione_newscolumn.*

class NewsColumnAct : BaseMvpActivity<INewsColumnView, NewsColumnPresenter>(),
    INewsColumnView {
    //左侧列表adapter
    lateinit var columnAdapter: BaseQuickAdapter<NewsColumn, BaseViewHolder>

    //右侧分组adapter
    lateinit var groupAdapter: BaseQuickAdapter<NewsGroup, BaseViewHolder>
    // Position of the selected left column, starting at 0; it decides which row is highlighted and
    // which entry of presenter.newsColumnList is requested and passed on.
    var columnIndex = 0

    //右侧管理
    lateinit var manager: LinearLayoutManager

    //是否可以滑动
    var canScroll = false

    //当前滑动的位置
    var scrollToPosition = 0

    override fun initViewId(): Int {
        return R.layout.act_unione_newscolumn
    }

    override fun initPresenter(): NewsColumnPresenter {
        return NewsColumnPresenter(this)
    }

    // Both adapters are created before presenter.newsColumnTree(), because the presenter callbacks
    // use the lateinit adapters. The column list, banner and tab stay hidden until data arrives.
    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true, R.color.white)
        tvTitle.text = "工会云"
        onClick()
        initColumnAdapter()
        initGroupAdapter()
        rcvColumn.visibility = View.GONE
        banner.visibility = View.GONE
        tab.visibility = View.GONE
        presenter.newsColumnTree()
    }

    // An empty tree leaves the column list hidden and shows the empty view on the right. Otherwise
    // the list is shown and the column at columnIndex (0 on first load) is loaded.
    override fun onNewsColumn(newsColumnList: MutableList<NewsColumn>) {
        if (ArrayUtil.isEmpty(newsColumnList)) {
            groupAdapter.setEmptyView(getEmptyView())
        } else {
            rcvColumn.visibility = View.VISIBLE
            columnAdapter.setList(newsColumnList)
            setColumnContent(newsColumnList[columnIndex])
        }
    }

    /**
     * 设置专栏内容
     */
    fun setColumnContent(newsColumn: NewsColumn) {
        //清空列表数据,显示加载布局
        groupAdapter.setList(ArrayList())
        // The loading view stays until onNewsGroup replaces the list or swaps in the empty view.
        groupAdapter.setEmptyView(getLoadingView())
        //设置专栏组数据
        presenter.newsByFirstColumn(presenter.newsColumnList[columnIndex].id)
        //当前新闻组是否有子专栏
        if (ArrayUtil.isEmpty(newsColumn.childrenList)) {
            // The group request reads its id from presenter.newsColumnList at columnIndex, not
            // from newsColumn, so columnIndex must already point at the chosen column, as the row
            // click handler ensures.
            tab.visibility = View.GONE
        } else {
            tab.visibility = View.VISIBLE
            //设置tab的数据
            tab.removeAllViews()
            // Each child becomes one tab, so tab index i stands for group position i in the right
            // list, which the scroll listener and moveToPosition rely on. The strip is emptied
            // first so that switching columns does not stack old tabs.
            newsColumn.childrenList.forEach {
                val tabView = TextView(activity)
                tabView.text = it.name
                tabView.gravity = Gravity.CENTER
                tabView.setBackgroundResource(R.drawable.tab_select)
                // setPadding takes pixels, so this is 15px on each side.
                tabView.setPadding(15, 0, 15, 0)
                tab.addView(tabView)
            }
        }
    }

    /**
     * 设置新闻组数据
     */
    override fun onNewsGroup(newsGroupList: MutableList<NewsGroup>) {
        // The list is set before the empty check, so an empty result first clears the rows and
        // then replaces the loading view with the empty view.
        groupAdapter.setList(newsGroupList)
        if (ArrayUtil.isEmpty(newsGroupList)) {
            groupAdapter.setEmptyView(getEmptyView())
        }
    }

    /**
     * 初始化Banner
     */
    fun setBannerDate(newsList: MutableList<News>) {
        //数据为空时，隐藏轮播控件
        if (ArrayUtil.isEmpty(newsList)) {
            // With no news the banner is hidden and nothing else is set up.
            banner.visibility = View.GONE
            return
        }
        banner.visibility = View.VISIBLE
        banner.loadImage(XBanner.XBannerAdapter { _, _, _, _ -> })
        //设置xBanner的点击事件
        //Banner图的点击事件
        banner.setOnItemClickListener(object : XBanner.OnItemClickListener {
            override fun onItemClick(banner: XBanner, item: Any, view: View, position: Int) {
            }
        })
        // Builds three BannerInfo entries with fixed image addresses and hands them, with
        // R.layout.layout_banner, to the banner.
        val list = ArrayList<BannerInfo>()
        var bannerInfo = BannerInfo()
        bannerInfo.imgUrl =
            "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg5.iqilu.com%2Fc%2Fu%2F2019%2F0912%2F1568278147216.jpg&refer=http%3A%2F%2Fimg5.iqilu.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1635323434&t=f0a6ed5250707e0102d271ae47d33133"
        list.add(bannerInfo)
        bannerInfo = BannerInfo()
        bannerInfo.imgUrl =
            "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fi0.hdslb.com%2Fbfs%2Farticle%2Fb744c4268081ca32c99ba221a52d8aa1a6782527.png&refer=http%3A%2F%2Fi0.hdslb.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1635323434&t=8ee088dd1ee3610c3a3c4d8ec668bd02"
        list.add(bannerInfo)
        bannerInfo = BannerInfo()
        bannerInfo.imgUrl =
            "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fnimg.ws.126.net%2F%3Furl%3Dhttp%253A%252F%252Fdingyue.ws.126.net%252FZpfmBXb7olLbJsdBlaSHfcbkOpSzVPvoT6jLHr3t9cvCY1629936232084compressflag.jpeg%26thumbnail%3D650x2147483647%26quality%3D80%26type%3Djpg&refer=http%3A%2F%2Fnimg.ws.126.net&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1635323434&t=c11a832fecdbf53c268f1eb1a5d92ee3"
        list.add(bannerInfo)
        banner.setBannerData(R.layout.layout_banner, list)

    }

    /**
     * 初始化左侧专栏列表
     */
    fun initColumnAdapter() {
        RecyManager.setBaseVertical(activity, rcvColumn)
        //创建适配器
        columnAdapter =
            object :
                BaseQuickAdapter<NewsColumn, BaseViewHolder>(R.layout.item_unione_column, ArrayList()) {
                override fun convert(holder: BaseViewHolder, item: NewsColumn) {
                    holder.setText(R.id.tvClassName, item.name)
                    // The highlight is decided again on every bind from columnIndex, so
                    // notifyDataSetChanged in the click handler is enough to move it.
                    if (holder.layoutPosition == columnIndex) {
                        holder.setBackgroundColor(R.id.tvClassName,
                            ContextCompat.getColor(activity, R.color.white))
                        holder.setTextColor(R.id.tvClassName,
                            ContextCompat.getColor(activity, R.color.theme))
                    } else {
                        holder.setBackgroundColor(R.id.tvClassName,
                            ContextCompat.getColor(activity, R.color.gray_f5))
                        holder.setTextColor(R.id.tvClassName,
                            ContextCompat.getColor(activity, R.color.gray_3))
                    }
                    holder.getView<TextView>(R.id.tvClassName).setOnClickListener {
                        // Tapping the already selected row does nothing. Otherwise columnIndex is
                        // updated before setColumnContent, which reads it.
                        if (columnIndex != holder.layoutPosition) {
                            columnIndex = holder.layoutPosition
                            notifyDataSetChanged()
                            setColumnContent(item)
                        }
                    }
                }
            }
        rcvColumn.adapter = columnAdapter
    }

    /**
     * 初始化右侧新闻组分类列表
     */
    fun initGroupAdapter() {
        // The returned manager is kept because moveToPosition and the scroll listener need the
        // first and last visible positions.
        manager = RecyManager.setBaseVertical(activity, rcvContent)
        RecyManager.setItemDecoration(rcvContent, 0, 30, 0, 0)
        //创建适配器
        groupAdapter =
            object :
                BaseQuickAdapter<NewsGroup, BaseViewHolder>(R.layout.item_unione_group_news, ArrayList()) {
                override fun convert(holder: BaseViewHolder, item: NewsGroup) {
                    holder.setText(R.id.tvTitle, item.columnName)
                    if (ArrayUtil.isEmpty(item.newsList)) {
                        // In this adapter library setGone(id, false) shows the view and
                        // setGone(id, true) hides it, so an empty group shows tvNoData in place of
                        // its nested list.
                        holder.setGone(R.id.tvNoData, false)
                        holder.setGone(R.id.rcvItem, true)
                    } else {
                        holder.setGone(R.id.tvNoData, true)
                        holder.setGone(R.id.rcvItem, false)
                        // Each bind builds a fresh nested adapter over the group's newsList.
                        initNewsAdapter(holder.getView(R.id.rcvItem), item.newsList)
                    }
                    holder.getView<LinearLayout>(R.id.llGroupNews).setOnClickListener {
                        val bundle = Bundle()
                        // Opens the full list with the current column and this group's position,
                        // so the next screen can start at the same group.
                        bundle.putSerializable("column", presenter.newsColumnList[columnIndex])
                        bundle.putInt("position", holder.layoutPosition)
                        openActivity(NewsListAct::class.java, bundle)
                    }
                }
            }
        rcvContent.adapter = groupAdapter
        groupAdapter.setEmptyView(getLoadingView())
    }

    /**
     * 初始化组新闻列表
     */
    fun initNewsAdapter(rcv: RecyclerView, newsList: MutableList<News>) {
        RecyManager.setBaseVertical(activity, rcv)
        rcv.adapter =
            object : BaseQuickAdapter<News, BaseViewHolder>(R.layout.item_unione_column_news,
                newsList) {
                override fun convert(holder: BaseViewHolder, item: News) {
                    Glide.with(context).load(R.mipmap.home_top)
                        .into(holder.getView<ImageView>(R.id.rivCover))
                    holder.setText(R.id.tvTitle, item.newsTitle)
                    holder.setText(R.id.tvComment, item.commentNum.toString())
                    holder.setText(R.id.tvThumbsUp, item.likeNum.toString())
                    // Shows the gap between createTime and the current time, with both read in
                    // PATTERN_YMDHMS.
                    holder.setText(R.id.tvTime,
                        DateUtils.getTimeDiff(item.createTime,
                            (DateUtils.getDate(System.currentTimeMillis(),
                                DateUtils.PATTERN_YMDHMS)),
                            DateUtils.PATTERN_YMDHMS))
                    holder.getView<LinearLayout>(R.id.llItem).setOnClickListener {
                        val bundle = Bundle()
                        bundle.putSerializable("news", item)
                        openActivity(NewsDetailAct::class.java, bundle)
                    }
                }
            }
    }

    fun onClick() {
        ivBack.setOnClickListener { finish() }
        // Selection changes made in code, such as setCurrentItem from the scroll listener, have
        // fromUser false and so do not start a scroll.
        tab.configTabLayoutConfig {
            // When the user taps a tab other than the selected one, the group list scrolls to
            // the first selected index.
            onSelectIndexChange = { fromIndex, selectIndexList, reselect, fromUser ->
                if (fromUser && !reselect) {
                    moveToPosition(selectIndexList.first())
                }
            }
        }
        rcvContent.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Finishes a two-step move. When moveToPosition had to bring a far item into view
                // first, the next scroll-state change calls it again, and the item is now on
                // screen so it is snapped to the top.
                if (canScroll) {
                    canScroll = false
                    moveToPosition(scrollToPosition)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The first visible group sets the selected tab. The size check skips positions
                // past the group data, such as when only the empty or loading view is shown.
                val firstPosition = manager.findFirstVisibleItemPosition()
                if (firstPosition <= presenter.newsGroupList.size-1){
                    tab.setCurrentItem(firstPosition)
                }
            }
        })
    }
    // Scrolls the group list so that position ends up at the top. Example: with positions 3–7
    // visible, position 5 is child 2, and the list scrolls by that child's top offset. Position 1
    // scrolls up with smoothScrollToPosition, which stops once the item is at the top. Position 10
    // is only scrolled into view at the bottom, so canScroll and scrollToPosition are set for the
    // listener to finish the move.
    fun moveToPosition(position: Int) {
        //先从RecyclerView的LayoutManager中获取第一项和最后一项的Position
        val firstItem: Int = manager.findFirstVisibleItemPosition()
        val lastItem: Int = manager.findLastVisibleItemPosition()
        //然后区分情况
        if (position <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            rcvContent.smoothScrollToPosition(position)
        } else if (position <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            val top: Int = rcvContent.getChildAt(position - firstItem).top
            rcvContent.smoothScrollBy(0, top)
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            rcvContent.smoothScrollToPosition(position)
            scrollToPosition = position
            canScroll = true
        }
    }
    // Inflated against rcvContent for its layout params but not attached, because the adapter adds
    // the empty view itself.
    private fun getEmptyView(): View {
        return layoutInflater.inflate(R.layout.layout_empty,
            rcvContent,
            false)
    }

    // Same as getEmptyView, used while groups are being loaded.
    private fun getLoadingView(): View {
        return layoutInflater.inflate(R.layout.layout_loading,
            rcvContent,
            false)
    }
}
