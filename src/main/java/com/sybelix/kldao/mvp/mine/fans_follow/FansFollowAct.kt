/*
 * Shows the user's own follow list or fan list, chosen by a "type" string from the launching
 * intent's "bundle" extra, with search, paging and a follow toggle on each row. init reads the
 * type, wires the listeners, builds the adapter, then asks the presenter for page 1. The presenter
 * answers through setData with the list to show, and through followUser with a row position. Every
 * request handler first resets or advances pageNum and searchKey, and both the title and the row
 * binding read type.
 */
package com.sybelix.kldao.mvp.mine.fans_follow

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.FansFollow
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.tools.ArrayUtil
import com.sybelix.kldao.utils.tools.StringUtil
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_mine_fans_follow.*

class FansFollowAct() : BaseMvpActivity<IFansFollowView, FansFollowPresenter>(), IFansFollowView {

    // The code acts only on "follow" and "fans"; any other value leaves the title unchanged and
    // sends no request.
    var type = ""
    // Page index starting at 1; pull-to-refresh and search reset it, and load more increments it
    // before each request.
    var pageNum = 1
    // Key of the last search, passed on load more so that later pages stay filtered;
    // pull-to-refresh clears it.
    var searchKey = ""

    override fun initViewId(): Int {
        return R.layout.act_mine_fans_follow
    }

    override fun initPresenter(): FansFollowPresenter {
        return FansFollowPresenter(this)
    }

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true, R.color.white)

        // The !! throws if the activity was started without a "bundle" extra; a missing "type"
        // becomes "", which matches no branch.
        val bundle = intent.getBundleExtra("bundle")!!
        type = bundle.getString("type", "")
        when (type) {
            "follow" -> tvTitle.text = "关注"
            "fans" -> tvTitle.text = "粉丝"
        }

        onClick()
        initAdapter()

        when (type) {
            "follow" -> presenter.userFollowListMy(pageNum, refreshLayout)
            "fans" -> presenter.userFansListMy(pageNum, refreshLayout)
        }
    }

    // The title carries the presenter's total, e.g. type "follow" with total 12 gives "关注（12）".
    override fun setData(fansFollowList: MutableList<FansFollow>) {
        when (type) {
            "follow" -> tvTitle.text = "关注（${presenter.total}）"
            "fans" -> tvTitle.text = "粉丝（${presenter.total}）"
        }

        // setList replaces the whole adapter content, so after load more the list passed in must
        // already hold the earlier pages.
        adapter.setList(fansFollowList)
        if (ArrayUtil.isEmpty(fansFollowList)) {
            adapter.setEmptyView(getEmptyView())
        }

        // Both are called because this one callback serves refresh, load more and search alike.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    // Only redraws the row; the new button state comes from whatever mutualFollow the item at that
    // position now holds.
    override fun followUser(position: Int) {
        adapter.notifyItemChanged(position)
    }

    /*
     * 初始化列表
     */
    lateinit var adapter: BaseQuickAdapter<FansFollow, BaseViewHolder>

    fun initAdapter() {
        RecyManager.setBaseVertical(activity, rcvUser)

        adapter = object :
            BaseQuickAdapter<FansFollow, BaseViewHolder>(R.layout.item_mine_fans_follow, ArrayList()) {
            override fun convert(holder: BaseViewHolder, item: FansFollow) {
                // Falls back to R.mipmap.head when the avatar fails to load.
                Glide.with(activity).load(item.fansUserAvatar).error(R.mipmap.head)
                    .into(holder.getView<ImageView>(R.id.rivHeadr))

                holder.setText(R.id.tvName, item.fansNickName)
                holder.setText(R.id.tvTime, item.createTime)

                // In follow mode the button's background and text colour change with mutualFollow;
                // in fans mode only the text changes.
                when (type) {
                    "follow" -> {
                        if (item.mutualFollow) {
                            holder.setBackgroundResource(R.id.tvFollow, R.drawable.bg_grayf5_line_5)
                            holder.setText(R.id.tvFollow, "已关注")
                            holder.setTextColor(R.id.tvFollow, ContextCompat.getColor(activity, R.color.gray_3))
                        } else {
                            holder.setBackgroundResource(R.id.tvFollow, R.drawable.bg_theme_round_5)
                            holder.setText(R.id.tvFollow, "关注")
                            holder.setTextColor(R.id.tvFollow, ContextCompat.getColor(activity, R.color.white))
                        }
                    }
                    "fans" -> {
                        if (item.mutualFollow) {
                            holder.setText(R.id.tvFollow, "已关注")
                        } else {
                            holder.setText(R.id.tvFollow, "回关")
                        }
                    }
                }

                // The listener is set again on every bind, and it reads layoutPosition at click
                // time, so the position passed is the row's current one. mutualFollow decides
                // between cancelling and following.
                holder.getView<TextView>(R.id.tvFollow).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (item.mutualFollow) {
                            presenter.followUserCancel(item, holder.layoutPosition)
                        } else {
                            presenter.followUser(item, holder.layoutPosition)
                        }
                    }
                })
            }
        }

        rcvUser.adapter = adapter
        // The loading layout is shown as the empty view until setData either fills the list or
        // swaps in the empty layout.
        adapter.setEmptyView(getLoadingView())
    }

    /**
     * 点击监听
     */
    fun onClick() {
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        ivClean.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Setting empty text fires onTextChanged, which hides ivClean again.
                etSearch.setText("")
            }
        })

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (StringUtil.isEmpty(s.toString())) {
                    ivClean.visibility = View.GONE
                } else {
                    ivClean.visibility = View.VISIBLE
                }
            }
        })

        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed by returning true; other editor actions
                // return false and keep their default handling. An empty key shows a warning and
                // sends no request.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val key = etSearch.text.toString()
                    if (StringUtil.isEmpty(key)) {
                        SmartToast.warning("请输入名称")
                    } else {
                        // A search always restarts from page 1, with the list emptied.
                        pageNum = 1
                        searchKey = key
                        presenter.fansFollowList.clear()
                        when (type) {
                            "follow" -> presenter.userFollowListMy(pageNum, refreshLayout, key)
                            "fans" -> presenter.userFansListMy(pageNum, refreshLayout, key)
                        }

                        hideKeyboard()
                    }
                    return true
                }
                return false
            }
        })

        // Refresh drops the search filter, but the text in etSearch stays as it was.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                presenter.fansFollowList.clear()
                pageNum = 1
                searchKey = ""
                when (type) {
                    "follow" -> presenter.userFollowListMy(pageNum, refreshLayout)
                    "fans" -> presenter.userFansListMy(pageNum, refreshLayout)
                }
            }
        })

        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // After page 1 has loaded, the next request asks for page 2 with the current
                // searchKey, which is "" when no search was made.
                pageNum++
                when (type) {
                    "follow" -> presenter.userFollowListMy(pageNum, refreshLayout, searchKey)
                    "fans" -> presenter.userFansListMy(pageNum, refreshLayout, searchKey)
                }
            }
        })
    }

    // Inflated with rcvUser as parent for layout params but not attached; the adapter places the
    // view itself.
    private fun getEmptyView(): View {
        return layoutInflater.inflate(R.layout.layout_empty, rcvUser, false)
    }

    private fun getLoadingView(): View {
        return layoutInflater.inflate(R.layout.layout_loading, rcvUser, false)
    }
}
