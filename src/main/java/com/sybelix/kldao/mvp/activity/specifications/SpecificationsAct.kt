/*
 * Shows the size options of one goods item as a vertical list. Each row holds an image, a name, a
 * children or adult label and a four-column grid of values to pick from. init builds the adapter
 * first, then reads the ids from the "bundle" extra and asks SpecificationsPresenter for the
 * specifications, which arrive through httpOk. The loaded list is also kept in MyConstant.list,
 * and each pick is written into that item's selexStr, so the choices live on those shared items.
 * The confirm button finishes with result code 1003.
 */
package com.sybelix.kldao.mvp.activity.specifications

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.SpecificationsData
import com.sybelix.kldao.bean.SpecificationsItem
import com.sybelix.kldao.mvp.activity.photo.PhotoAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.view.RecyManager
import kotlinx.android.synthetic.main.act_specifications.*

class SpecificationsAct : BaseMvpActivity<SpecificationsView,SpecificationsPresenter>(),SpecificationsView {
    var adult_num = 0
    var children_num =0
    var goods_id =0
    // The outer adapter is lateinit, so it must be assigned in initAdapter before httpOk or any
    // grid click uses it.
    lateinit var listAdaper:BaseQuickAdapter<SpecificationsItem, BaseViewHolder>

    override fun initPresenter(): SpecificationsPresenter {
        return  SpecificationsPresenter(this)
    }

    override fun initViewId(): Int {
        return R.layout.act_specifications
    }

    override fun init(savedInstanceState: Bundle?) {
        this.initView()
        this.initAdapter()
        this.onClink()
        // The "bundle" extra must be present, because a missing one throws on !!. Missing keys
        // fall back to 0, and a goods_id of 0 is sent as is.
        adult_num= intent.getBundleExtra("bundle")!!.getInt("adult_num",0)
        children_num= intent.getBundleExtra("bundle")!!.getInt("children_num",0)
        goods_id= intent.getBundleExtra("bundle")!!.getInt("goods_id",0)
        // This call runs after initAdapter, so the reply in httpOk finds listAdaper set.
        presenter.signInfo(goods_id)
    }

    fun initView(){
          tvTitle.text = "尺码选择"
    }

    fun onClink(){

          ivBack.setOnClickListener { finish() }

          tv_back.setOnClickListener { finish() }

          tv_ok.setOnClickListener {
              setResult(1003)
              finish()
          }
    }

    fun initAdapter(){
        RecyManager.setBaseVertical(activity, rv_goodList)
        listAdaper =
            object : BaseQuickAdapter<SpecificationsItem, BaseViewHolder>(R.layout.item_specifications, ArrayList()) {
                override fun convert(
                    helper: BaseViewHolder,
                    myitem: SpecificationsItem
                ) {
                    Glide.with(activity!!)
                        .load(myitem.image)
                        .error(R.mipmap.head)
                        .into(helper.getView<ImageView>(R.id.rivsignSpecification))
                    helper.setText(R.id.tv_speciTitle,myitem.spec_name)
                    // Any spec_type other than "children" gets the adult label.
                    if (myitem.spec_type.equals("children")){
                        helper.setText(R.id.tv_specisex,"儿童尺寸")
                    }else{
                        helper.setText(R.id.tv_specisex,"成人尺寸")
                    }
                    // Opens PhotoAct with a one-element "path" list that holds this item's
                    // size_image.
                    helper.getView<TextView>(R.id.tv_detailed).setOnClickListener {
                        val list = ArrayList<String>()

                        list.add(myitem.size_image)
                        var bundle = Bundle()
                        bundle.putStringArrayList("path", list)
                        openActivity(PhotoAct::class.java, bundle)
                    }

                    // spec_value is a comma-separated list. With "S,M,L" and an empty selexStr, S
                    // becomes the selection, so a fresh row starts with its first value
                    // highlighted.
                    var list = myitem.spec_value.split(",")
                    if (("").equals(myitem.selexStr)){
                        myitem.selexStr = list[0]
                    }
                    // A new inner adapter is built each time the row is bound, and it lays out the
                    // values four per row.
                    RecyManager.setGridBase(activity, helper.getView(R.id.rv_goodcc),4)
                    val list1 = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_specifications_str, ArrayList()) {
                        override fun convert(
                            helper: BaseViewHolder,
                            item: String
                        ) {
                            helper.setText(R.id.tv_selex,item)
                            // The value equal to the row's selexStr gets the theme outline, and
                            // every other value gets the gray outline.
                            if (item.equals(myitem.selexStr)){
                                helper.getView<TextView>(R.id.tv_selex).setBackgroundResource(R.drawable.bg_theme_line_5)
                            }else{
                                helper.getView<TextView>(R.id.tv_selex).setBackgroundResource(R.drawable.bg_gray9_line_5)
                            }
                            helper.getView<TextView>(R.id.tv_selex).setOnClickListener {
                                // Clicking a different value stores it on the item and reloads the
                                // outer list from MyConstant.list. This rebinds every row, so the
                                // highlight moves. Clicking the current value does nothing.
                                if (!myitem.selexStr.equals(item)){
                                    myitem.selexStr=(item)
                                    listAdaper.setNewData(MyConstant.list)
                                    listAdaper!!.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                    helper.getView<RecyclerView>(R.id.rv_goodcc).setAdapter(list1)
                    list1.setNewData(list as MutableList<String>)


                }

            }
        rv_goodList.setAdapter(listAdaper)
    }

    override fun httpFile(msg: String) {
     SmartToast.error(msg)
    }

    override fun httpOk(specificationsItem: SpecificationsData) {

        // The list is stored in MyConstant.list so that grid clicks reload the same item objects
        // along with their selections.
        MyConstant.list = specificationsItem.list
        listAdaper.setNewData(MyConstant.list)
    }

}
