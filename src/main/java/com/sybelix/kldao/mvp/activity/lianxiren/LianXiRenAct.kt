/*
 * Shows the user's saved contacts (ChangYong) in a list. The user can pick one to send back to the
 * calling screen, delete one, or open the add screen. init registers with EventBus, sets up the
 * views and adapter, and then asks the presenter to load; the presenter answers through httpOk to
 * fill the list or through httpFile to show an error toast. A successful delete and a
 * "refreshChangYong" event both clear the presenter's list before reloading, because the presenter
 * appends to that list. The EventBus registration made in init is undone in onDestroy.
 */
package com.sybelix.kldao.mvp.activity.lianxiren

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.ChangYong
import com.sybelix.kldao.dialog.AddChangYongPopup
import com.sybelix.kldao.dialog.IPopupDismiss
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.mvp.baby.addchangyong.AddChangYongAct
import com.sybelix.kldao.utils.view.RecyManager


import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 联系人选择
 */

class LianXiRenAct : BaseMvpActivity<LianXiRenView,LianXiRenPresenter>(),LianXiRenView {
    override fun initViewId(): Int {
        return R.layout.act_lianxireni
    }
    override fun initPresenter(): LianXiRenPresenter {
        return LianXiRenPresenter(this)
    }
    override fun init(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        initView()
        initAdapter()
        onClink()
        presenter.changYong()
    }
    fun initView(){
        findViewById<TextView>(R.id.tvTitle).text = "选择常用联系人"

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        // The "type" value from the caller's bundle becomes the result code sent back when an item
        // is picked; it falls back to 0 when absent.
        inten = intent.getBundleExtra("bundle").getInt("type",0)
    }

    fun onClink(){
        findViewById<FloatingActionButton>(R.id.fab_add).setOnClickListener {
            // Popup label 0 opens the add screen with is_child 1, and label 1 opens it with
            // is_child 0; any other label opens nothing.
            AddChangYongPopup(activity).show(object:IPopupDismiss{
                override fun onDismiss(label:Int) {
                    if(label==0){
                        val bundle= Bundle()
                        bundle.putInt("is_child",1)
                        openActivity(AddChangYongAct::class.java,bundle)
                    }else if(label==1){
                        val bundle= Bundle()
                        bundle.putInt("is_child",0)
                        openActivity(AddChangYongAct::class.java,bundle)
                    }

                }
            })
        }
    }

    /**
     * Result code passed to setResult; for example, a caller that sent type 3 gets resultCode 3
     * along with the chosen contact.
     */
    var inten = 0
    /**
     * 初始化适配器
     */
    lateinit var listAdaper: BaseQuickAdapter<ChangYong, BaseViewHolder>
    fun initAdapter() {
        RecyManager.setBaseVertical(activity, findViewById<RecyclerView>(R.id.rl_lianXiRen))
        listAdaper=object: BaseQuickAdapter<ChangYong, BaseViewHolder>(R.layout.item_changyong, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: ChangYong) {
                //绑定数据
                helper.setText(R.id.tv_name,item.name)
                helper.setText(R.id.tv_carID,item.cardID)
                //设置条目Item的点击监听
                helper.getView<LinearLayout>(R.id.ll_click).setOnClickListener {
                    val intent = Intent()
                    // ChangYong is Serializable, so it goes in as a Serializable extra.
                    intent.putExtra("myData", item)
                    // The result code, not the intent, carries the caller's "type", so one caller
                    // can tell apart several launches of this screen.
                    setResult(inten, intent)
                    finish()
                }

                helper.getView<TextView>(R.id.tv_delet).setOnClickListener {
                    // The row stays visible until the server confirms the delete; deletOk then
                    // reloads the whole list.
                    presenter.delet(item.common_id)
                }
            }
        }

        findViewById<RecyclerView>(R.id.rl_lianXiRen).adapter = listAdaper




    }
    override fun httpFile(msg: String) {
        SmartToast.error(msg)
    }
    override fun httpOk(changyongList: List<ChangYong>) {
        // toMutableList gives the adapter its own copy, so clearing the presenter's list before a
        // reload does not empty what is on screen.
        listAdaper.setNewData(changyongList.toMutableList())
        listAdaper.notifyDataSetChanged()
    }

    override fun deletOk() {
        presenter.changyongList.clear()
        presenter.changYong()
    }

    private fun getEmptyView(): View {
        return layoutInflater.inflate(R.layout.layout_empty, findViewById<RecyclerView>(R.id.rl_sgbList), false)
    }

    private fun getLoadingView(): View {
        return layoutInflater.inflate(R.layout.layout_loading, findViewById<RecyclerView>(R.id.rl_sgbList), false)
    }

    /**
     * Only the "refreshChangYong" string triggers a reload; every other string event is ignored.
     */
    @Subscribe
    fun onGetEventBus(event: String) {
        when (event) {
            "refreshChangYong" -> {
                presenter.changyongList.clear()
                presenter.changYong()
            }
        }
    }

    override fun onDestroy() {
        // Unregistering here pairs with the register call in init, so the bus no longer delivers
        // events to a destroyed screen.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


}
