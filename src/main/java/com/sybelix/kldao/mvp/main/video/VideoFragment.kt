/*
 * Fragment that lists MyBiby entries in a RecyclerView inside a SmartRefreshLayout, fetched page
 * by page through VideoPresenter.httpBiby, which answers through provinceOK or httpFile.
 * Pull-to-refresh, a successful deletion and an EventBus "refreshVideo" message each empty the
 * presenter's bibys collection before fetching again. Tapping a row opens BabyTimeAct, and
 * long-pressing it opens DeletePopup, whose label chooses between deleting and editing. The
 * fragment registers with EventBus in init and unregisters in onDestroyView, so those two calls
 * must stay paired.
 */
package com.sybelix.kldao.mvp.main.video

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.permissionx.guolindev.PermissionX
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.MyBiby
import com.sybelix.kldao.dialog.DeletePopup
import com.sybelix.kldao.dialog.IPopupDismiss
import com.sybelix.kldao.mvp.baby.addbaby.AddBabyAct
import com.sybelix.kldao.mvp.baby.babytime.BabyTimeAct
import com.sybelix.kldao.mvp.baby.editbaby.EditBabyAct
import com.sybelix.kldao.mvp.basemvp.BaseMVPFragment
import com.sybelix.kldao.utils.view.RecyManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class VideoFragment :  BaseMVPFragment<IVideoView,VideoPresenter> (),IVideoView {

    lateinit var adapter:BaseQuickAdapter<MyBiby,BaseViewHolder>

    /**
     * Starts at 0, so the first request in init asks for page 0; refresh and deletOK reset it to
     * 1, and load-more increments it.
     */
    var pageNum = 0
    /**
     * Never reassigned in this class, so every httpBiby call sends 0.
     */
    var activity_id = 0

    override fun initViewId(): Int {
        return R.layout.fragment_video
    }

    override fun initPresenter(): VideoPresenter {
        return VideoPresenter(this)
    }

    override fun init(savedInstanceState: Bundle?, view: View) {
        EventBus.getDefault().register(this)
        onClick()
        initAdapter()
        // provinceOK writes to the lateinit adapter, so initAdapter has to assign it before this
        // first request goes out.
        getPresenter().httpBiby(activity_id,pageNum,requireView().findViewById(R.id.refreshLayoutBiby))
        // Pull-to-refresh restarts from page 1 with bibys emptied, and deletOK does the same; the
        // EventBus refresh keeps the current pageNum instead.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutBiby).setOnRefreshListener {
            pageNum = 1
            getPresenter().bibys.clear()
            getPresenter().httpBiby(activity_id,pageNum,requireView().findViewById(R.id.refreshLayoutBiby))
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutBiby).setOnLoadMoreListener {
            pageNum ++
            getPresenter().httpBiby(activity_id,pageNum,requireView().findViewById(R.id.refreshLayoutBiby))
        }
        // Load-more is switched off here, so the listener above never fires unless something turns
        // it back on.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutBiby).setEnableLoadMore(false)
    }

    fun initAdapter(){
        RecyManager.setBaseVertical(requireActivity(),requireView().findViewById(R.id.rcvVideo))
        // The adapter starts with an empty list, and provinceOK replaces its data on every
        // response.
        adapter = object : BaseQuickAdapter<MyBiby, BaseViewHolder>(R.layout.item_mybiby, ArrayList()) {
            override fun convert(holder: BaseViewHolder, item: MyBiby) {
                Glide.with(requireContext()).load(item.avatar).error(R.mipmap.qz_face1).into(holder.getView<ImageView>(R.id.my_biby_pic))
                holder.setText(R.id.tv_bibyName,item.name)
                // A count of 0 shows the greeting in the theme colour; any other count is shown in
                // grey, e.g. record_num 5 gives "共5条记录".
                if(item.record_num == 0){
                    holder.getView<TextView>(R.id.tv_bibyNum).setTextColor(resources.getColor(R.color.theme))
                    holder.setText(R.id.tv_bibyNum,"宝宝出生第一天，从此与快乐岛相伴！")
                }else{
                    holder.getView<TextView>(R.id.tv_bibyNum).setTextColor(resources.getColor(R.color.gray_8))
                    holder.setText(R.id.tv_bibyNum,"共"+item.record_num+"条记录")
                }
                holder.getView<RelativeLayout>(R.id.rl_bibyBut).setOnClickListener{
                    val bundle  = Bundle()
                    // BabyTimeAct receives only the id, under the key "baby_id".
                    bundle.putInt("baby_id",item.baby_id)
                    openActivity(BabyTimeAct::class.java,bundle)
                }
                holder.getView<RelativeLayout>(R.id.rl_bibyBut).setOnLongClickListener{
                    // The cast throws if the host activity is not an RxAppCompatActivity. Label 0
                    // asks the presenter to delete, and its success comes back through deletOK;
                    // label 1 opens EditBabyAct with the whole item serialized under "baby"; any
                    // other label does nothing.
                    DeletePopup(requireActivity() as RxAppCompatActivity,0).show(object : IPopupDismiss {
                        override fun onDismiss(label: Int) {
                            if (label==0){
                                getPresenter().deleteBiby(item.baby_id)
                            }else if (label==1){
                                val bundle  = Bundle()
                                bundle.putSerializable("baby",item)
                                openActivity(EditBabyAct::class.java,bundle)
                            }
                        }
                    })
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    true
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rcvVideo).adapter = adapter
    }

    fun onClick() {
        requireView().findViewById<LinearLayout>(R.id.ll_addBiby).setOnClickListener {
            openActivity(AddBabyAct::class.java)
        }
    }

    /**
     * 录制视频
     */
    fun record(){
        // Asks for storage, network-state, camera and audio permissions together; the result
        // callback is empty, so granting or denying changes nothing here.
        PermissionX.init(this)
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO)
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(deniedList, "录制视频需要存储、相机、录音权限！", "同意", "不同意")
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(deniedList, "录制视频需要存储、相机、录音权限！", "同意", "不同意")
            }
            .request { allGranted, grantedList, deniedList -> }
    }

    override fun httpFile(msg: String) {
        SmartToast.fail(msg)
    }

    override fun provinceOK(bibys: List<MyBiby>) {
        adapter.setNewData(bibys.toMutableList())
        adapter.notifyDataSetChanged()
        // The empty view is only set when the new list has no items.
        if(bibys.size == 0){
            adapter.setEmptyView(emptyView)
        }
    }

    override fun deletOK() {
        SmartToast.success("删除成功")
        pageNum = 1
        getPresenter().bibys.clear()
        getPresenter().httpBiby(activity_id,pageNum,requireView().findViewById(R.id.refreshLayoutBiby))
    }

    private val emptyView: View
        /**
         * Each access inflates a fresh layout, using rcvVideo only for layout parameters and
         * leaving it unattached (false).
         */
        private get() {
            val emptyView = layoutInflater.inflate(
                R.layout.layout_empty,
                requireView().findViewById<RecyclerView>(R.id.rcvVideo),
                false
            )

            return emptyView
        }

    private val loadingView: View
        private get() {
            val emptyView = layoutInflater.inflate(
                R.layout.layout_loading,
                requireView().findViewById<RecyclerView>(R.id.rcvVideo),
                false
            )

            return emptyView
        }

    //监听Eventbus
    @Subscribe
    fun onGetEventBus(msg: String) {
        // Any other string posted on the default EventBus is ignored. pageNum is not reset here,
        // so the request uses whatever page is current, which is 0 before any refresh.
        if (msg.equals("refreshVideo")) {
            getPresenter().bibys.clear()
            getPresenter().httpBiby(activity_id,pageNum,requireView().findViewById(R.id.refreshLayoutBiby))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in init, so that a later register on this instance is not
        // rejected by EventBus as a duplicate subscriber.
        EventBus.getDefault().unregister(this)
    }

}
