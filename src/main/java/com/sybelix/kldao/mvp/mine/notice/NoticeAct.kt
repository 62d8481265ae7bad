/*
 * Shows the user's notices as a paged list with pull-to-refresh and load-more. init builds an
 * adapter over noticeList, sets an empty view and fetches page 1. myNoticeList posts a signed
 * request for pageNum and turns the response's "records" array into MyNotice items appended to
 * noticeList. Success, failure and exception all end in setNoticeList, which hands the list to the
 * adapter and stops both refresh indicators. Refresh resets pageNum to 1, and load-more advances
 * it, so pageNum and noticeList are the state shared across calls.
 */
package com.sybelix.kldao.mvp.mine.notice

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.MyNotice
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.app.AppSetting
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.ArrayUtil
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.view.RecyManager
import java.util.ArrayList
import org.json.JSONObject

/**
 * 消息通知
 */
class NoticeAct : BaseActivity() {

    /**
     * Page sent with each request. The value 1 also means the list is emptied before fetching.
     */
    var pageNum = 1//分页

    /**
     * The one list shown by the adapter. Every page is appended here.
     */
    var noticeList: MutableList<MyNotice> = ArrayList()
    lateinit var adapter: BaseQuickAdapter<MyNotice, BaseViewHolder>

    override fun initViewId(): Int {
        return R.layout.act_mine_notice
    }

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true, R.color.white)
        findViewById<TextView>(R.id.tvTitle).text = "消息中心"
        onClick()
        initAdapter()
        // Set before the first fetch so an empty area has a message while loading.
        adapter.setEmptyView(getEmptyView())
        myNoticeList()
    }

    fun initAdapter() {
        RecyManager.setBaseVertical(activity, findViewById<RecyclerView>(R.id.rcvNotice))
        // Only one of the four spacing values is nonzero, 30.
        RecyManager.setItemDecoration(findViewById<RecyclerView>(R.id.rcvNotice), 0, 30, 0, 0)
        adapter =
            object :
                BaseQuickAdapter<MyNotice, BaseViewHolder>(R.layout.item_mine_notice, noticeList) {
                override fun convert(holder: BaseViewHolder, item: MyNotice) {
                    // createTime is formatted through DateUtils before display.
                    holder.setText(R.id.tvTime, DateUtils.getStringDateTime(item.createTime))
                    holder.setText(R.id.tv_title, item.noticeTypeDesc)
                    holder.setText(R.id.tvContent, item.noticeContent)
                }
            }
        findViewById<RecyclerView>(R.id.rcvNotice).adapter = adapter
    }

    fun myNoticeList() {
        // The list is emptied only for the first page, so later pages are appended.
        if (pageNum == 1) noticeList.clear()
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", AppSetting.PAGESIZE)
        obj.put("sign", AESUtils.md5())
        obj.put("timeStamp", AESUtils.time)
        obj.put("nonceStr", AESUtils.getPow())
        obj.put("platform", 2)
        obj.put("version", AESUtils.getAppVersionName(activity))
        obj.put("token", SharedUtil.get().getString("token", ""))
        OpickLoader.onHeadPost(activity, RequestURL.noticeList, obj, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // The untyped data is turned back into JSON to read its "records" array, and
                    // each record is converted to MyNotice. A missing array or a bad record is
                    // caught, and any records added before the error stay in the list. An empty
                    // page adds nothing.
                    val records = JSONObject(OpickLoader.gson.toJson(baseBean.data)).getJSONArray("records")
                    for (i in 0 until records.length()) {
                        noticeList.add(OpickLoader.gson.fromJson(records.getJSONObject(i).toString(), MyNotice::class.java))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Called whatever the outcome, so the refresh and load-more indicators always
                // stop.
                setNoticeList()
            }

            override fun onFail(baseBean: BaseBean) {
                // The list keeps the items already loaded from earlier pages.
                SmartToast.fail(baseBean.msg)
                setNoticeList()
            }

            override fun onException(error: Int, errorMeg: String) {
                SmartToast.error(errorMeg)
                setNoticeList()
            }
        })
    }

    fun setNoticeList() {
        // Passes the same list object the adapter already holds, so the adapter shows every page
        // fetched so far.
        adapter.setList(noticeList)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        // When the list is empty, the empty view is set again.
        if (ArrayUtil.isEmpty(noticeList)) {
            adapter.setEmptyView(getEmptyView())
        }
    }

    fun onClick() {
        //返回
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        //下拉刷新
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Load-more is switched back on whenever the list is refreshed.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
            // Also cleared again in myNoticeList, because pageNum is set to 1 on the next line.
            noticeList.clear()
            pageNum = 1
            myNoticeList()
        }
        //上拉加载
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // After page 1, a pull up asks for page 2, and its records are appended below page 1.
            pageNum++
            myNoticeList()
        }

    }

    /**
     * Inflated with rcvNotice as parent only for its layout parameters. It is not attached, so the
     * adapter can own the view.
     */
    private fun getEmptyView(emptyText: String = "暂时没有通知消息..."): View {
        val view =
            this.layoutInflater.inflate(
                R.layout.layout_empty,
                findViewById<RecyclerView>(R.id.rcvNotice),
                false
            )
        val tv_notData = view.findViewById<TextView>(R.id.tv_notData)
        tv_notData.text = emptyText
        return view
    }

}
