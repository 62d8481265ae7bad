/*
 * Shows a two-column grid of videos that match a typed keyword and a query type picked by tab,
 * with pull-to-refresh and paged loading. Search, refresh and load-more each call the presenter
 * with the current type, keyword and page. The presenter appends the results to its own list and
 * hands the whole list back through setData, which replaces the adapter data and stops the refresh
 * indicators. A new search or refresh must clear the presenter's list and reset pageNum to 1
 * first, or old results would stay at the front.
 */
package com.sybelix.kldao.mvp.video.search_video

import android.Manifest
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.permissionx.guolindev.PermissionX
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.Video
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.tools.ArrayUtil
import com.sybelix.kldao.utils.tools.StringUtil
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_video_search.*

class SearchVideoAct : BaseMvpActivity<ISearchVideoView, SearchVideoPresenter>(), ISearchVideoView {
    override fun initViewId(): Int {
        return R.layout.act_video_search
    }

    override fun initPresenter(): SearchVideoPresenter {
        return SearchVideoPresenter(this)
    }

    // Assigned only in initAdapter; any use before that throws because it is lateinit.
    lateinit var adapter: BaseQuickAdapter<Video, BaseViewHolder>
    // The page last requested. It starts at 0, but every search and refresh sets it to 1 before
    // requesting, and load-more increments it.
    var pageNum = 0
    // Kept between calls, so refresh and load-more reuse the type of the last selected tab.
    var videoType = 1
    /*视频类型：
1推荐视频
2关注视频
3我的作品*/

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(false, R.color.trans_0)
        // Sizes the spacer view to the status bar height so the content below starts beneath the
        // status bar area.
        val params = vStateBar.layoutParams as LinearLayout.LayoutParams
        params.height = statusBarHeight
        vStateBar.layoutParams = params

        onClick()
        // initAdapter must come before search(), which uses the lateinit adapter.
        initAdapter()
        search()
    }

    // Called with the presenter's whole list, so setList replaces the data rather than appending.
    // Both finish calls run because this one method ends either a refresh or a load-more.
    override fun setData(videoList: List<Video>) {
        adapter.setList(videoList)
        // An empty result swaps the loading placeholder set by search() for the empty-state
        // layout.
        if (ArrayUtil.isEmpty(videoList)) adapter.setEmptyView(getEmptyView())
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    fun search() {
        val key = etSearch.text.toString()
        // Clearing the presenter's list first keeps page 1 from being appended after old results.
        getPresenter().videoList.clear()
        pageNum = 1
        adapter.setList(ArrayList())
        // With the data emptied the adapter shows its empty view, here the loading layout, until
        // setData arrives.
        adapter.setEmptyView(getLoadingView())
        getPresenter().getVideo(videoType, key, pageNum, refreshLayout)
    }

    fun initAdapter() {
        // Two-column grid with an inset of 10 on each side of every item.
        RecyManager.setGridBase(getActivity(), rcvVideo, 2)
        RecyManager.setItemDecoration(rcvVideo, 10, 10, 10, 10)
        adapter = object : BaseQuickAdapter<Video, BaseViewHolder>(
            R.layout.item_video,
            ArrayList()
        ) {
            override fun convert(holder: BaseViewHolder, item: Video) {
                Glide.with(getActivity()).load(item.videoCoverImg)
                    .into(holder.getView<ImageView>(R.id.rivCover))
                // Falls back to the default head image when the avatar fails to load.
                Glide.with(getActivity()).load(item.userAvatar).error(R.mipmap.head)
                    .into(holder.getView<ImageView>(R.id.rivHeadr))
                holder.setText(R.id.tvName, item.userNickName)
                // Converted to text because passing an Int to setText would be read as a string
                // resource id.
                holder.setText(R.id.tvLikeNum, item.likedCount.toString())
            }
        }
        rcvVideo.adapter = adapter
    }

    fun onClick() {
        ivBack.setOnClickListener(
            object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        ivRecord.setOnClickListener(
            object :View.OnClickListener{
                override fun onClick(v: View?) {
                    record()
                }
            })
        tvSearch.setOnClickListener(
            object :View.OnClickListener{
                override fun onClick(v: View?) {
                    search()
                }
            })
        ivClean.setOnClickListener(
            object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // Clearing triggers the TextWatcher below, which hides this button; it does
                    // not start a new search.
                    etSearch.setText("")
                }
            })
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button is shown only while the field has text.
                if (StringUtil.isEmpty(s.toString())) ivClean.visibility = View.GONE
                else ivClean.visibility = View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    search()
                    hideKeyboard()
                    return true
                }
                return false
            }
        })
        tabTop.configTabLayoutConfig { // 选中监听
            onSelectIndexChange = { fromIndex, selectIndexList, reselect, fromUser -> // fromIndex: 上一次选中的位置

                if (fromUser) {
                    // Runs only when the user taps a different tab, so reselecting the current tab
                    // or a programmatic selection does not query again.
                    if (!reselect) {
                        // Tabs 0, 1, 2 are the query types 1, 2, 3.
                        videoType = selectIndexList.first() + 1
                        search()
                    }
                }
            }
        }
        refreshLayout.setOnRefreshListener(
            object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // Unlike search(), this keeps the current items on screen and shows no loading
                    // view until the new page arrives.
                    getPresenter().videoList.clear()
                    pageNum = 1
                    getPresenter().getVideo(videoType, etSearch.text.toString(), pageNum, refreshLayout)
                }
            }
        )
        refreshLayout.setOnLoadMoreListener(
            object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    // The next page's results are appended to the presenter's list, and setData
                    // shows the combined list.
                    pageNum++
                    getPresenter().getVideo(videoType, etSearch.text.toString(), pageNum, refreshLayout)
                }
            }
        )

    }

    fun record() {
        // Asks for storage, network-state, camera and audio permissions. It shows an explanation
        // dialog when they are denied and offers the settings screen when the system will no
        // longer prompt.
        PermissionX.init(this)
            .permissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )//需要的权限
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(deniedList, "录制视频需要存储、相机、录音权限！", "同意", "不同意")
            }//弹出拒绝原因
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(deniedList, "录制视频需要存储、相机、录音权限！", "同意", "不同意")
            }//拒绝后跳转到手机设置里面
            .request { allGranted, grantedList, deniedList ->
            }
    }

    private fun getEmptyView(): View {
        // Inflated against the list without attaching, so it gets the list's layout params while
        // the adapter decides where it goes.
        return layoutInflater.inflate(R.layout.layout_empty, rcvVideo, false)
    }
    private fun getLoadingView(): View {
        return layoutInflater.inflate(R.layout.layout_loading, rcvVideo, false)
    }


}
