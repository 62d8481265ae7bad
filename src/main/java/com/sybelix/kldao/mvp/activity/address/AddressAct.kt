/*
 * Shows the user's saved addresses in a vertical list and lets them add, edit or delete entries.
 * On start it registers with EventBus, sets up the title bar, adapter and add button, then asks
 * AddressPresenter to load the list. Results come back through the AddressView callbacks. The
 * adapter shows the presenter's parsed entries, while the raw JSON array from the same response is
 * kept so the edit button can pass one entry on. After a delete or a "refreshAddress" event, the
 * presenter's list is cleared and reloaded.
 */
package com.sybelix.kldao.mvp.activity.address

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.MyDdress
import com.sybelix.kldao.mvp.activity.addadreess.AddAddressAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.view.RecyManager

import kotlinx.android.synthetic.main.act_address.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AddressAct : BaseMvpActivity<AddressView,AddressPresenter>(),AddressView {
    lateinit var listAdaper:BaseQuickAdapter<MyDdress,BaseViewHolder>
    /**
     * Order matters here: the adapter must exist before myAddres is called, because dakaOk writes
     * into listAdaper, a lateinit that throws if still unset.
     */
    override fun init(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        initView()
        initAdapter()
        onClink()
        presenter.myAddres()
    }
     fun initView() {
        tvTitle.text="地址管理"
         ivBack.setOnClickListener(View.OnClickListener { finish() })
     }
    fun onClink() {
        tv_addDress.setOnClickListener(View.OnClickListener {

            var bundle=Bundle()
            // pageType 0 opens AddAddressAct empty, for a new address; the edit button below sends
            // 1 along with the entry's JSON.
            bundle.putInt("pageType",0)
            openActivity(AddAddressAct::class.java,bundle)
        })
    }
    fun initAdapter() {
        RecyManager.setBaseVertical(activity,rl_dress)
        listAdaper=object :BaseQuickAdapter<MyDdress,BaseViewHolder>(R.layout.item_address, ArrayList<MyDdress>()) {

            override fun convert(holder: BaseViewHolder, item: MyDdress) {

                holder.setText(R.id.tv_title,item.name)
                holder.setText(R.id.tv_dressPhone,item.mobile)
                holder.setText(R.id.tv_dressTitle,item.province_name+" "+item.city_name+" "+item.district_name+" "+item.detail)
                // Only is_default == 1 shows the default tag; any other value hides it, which also
                // resets recycled rows.
                if (item.is_default==1){
                    holder.getView<TextView>(R.id.tv_moren).setVisibility(View.VISIBLE)
                }else{
                    holder.getView<TextView>(R.id.tv_moren).setVisibility(View.GONE)
                }
                holder.getView<TextView>(R.id.tv_edit).setOnClickListener(View.OnClickListener {

                    // adapterPosition indexes jsonArray because both lists come from the same
                    // response in the same order; for example, the third row sends jsonArray[2].
                    var categoryItem:JSONObject =  jsonArray.getJSONObject(holder.adapterPosition)

                    var bundle=Bundle()
                    bundle.putString("data", categoryItem.toString())
                    bundle.putInt("pageType",1)
                    openActivity(AddAddressAct::class.java,bundle)
                })

                holder.getView<TextView>(R.id.tv_delet).setOnClickListener(View.OnClickListener {
                    presenter.deletAddres(item.address_id)
                })

            }
        }
        rl_dress.adapter=listAdaper

    }

    override fun initViewId(): Int {
        return R.layout.act_address
    }

    override fun initPresenter(): AddressPresenter {
        return AddressPresenter(this)
    }

    override fun httpFile(msg: String) {
        SmartToast.fail(msg)
    }
    // Raw address list, used to hand the selected entry to the edit page
    lateinit var jsonArray: JSONArray
    @Throws(JSONException::class)
    override fun dakaOk(data: String) {
        // The rows are filled from the presenter's parsed entries; data is the same response as
        // JSON text, so a row position maps to its raw object.
        listAdaper.setNewData(presenter.addresss)
       listAdaper.notifyDataSetChanged()

        jsonArray= JSONArray(data)
    }

    override fun deletOk() {
        SmartToast.success("删除成功")
        // myAddres appends without clearing, so the old entries are dropped first to avoid showing
        // duplicates after the reload.
        presenter.addresss.clear()
        listAdaper.notifyDataSetChanged()
        presenter.myAddres()


    }
    @Subscribe
    fun onGetEventBus(event: String) {
        // Any other string posted on the bus is ignored.
        if (event.equals("refreshAddress")) {
            presenter.addresss.clear()
            listAdaper.notifyDataSetChanged()
            presenter.myAddres()

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init, so a finished screen no longer receives refresh
        // events.
        EventBus.getDefault().unregister(this)
    }

}
