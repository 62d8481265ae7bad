/*
 * Image viewer screen: a list of image locations arrives in the intent's bundle extra under path
 * and is shown in a horizontal RecyclerView. Each item is loaded with Glide into an item_photo
 * view, and R.mipmap.head is shown when loading fails. The activity creates a PhotoPresenter but
 * uses it for nothing here.
 */
package com.sybelix.kldao.mvp.activity.photo

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.view.RecyManager

class PhotoAct : BaseMvpActivity<PhotoView, PhotoPresenter>(), PhotoView {
    lateinit var listAdaper: BaseQuickAdapter<String, BaseViewHolder>
    var photoPath: MutableList<String> =ArrayList()
    override fun initPresenter(): PhotoPresenter {
        return PhotoPresenter(this)
    }

    override fun init(savedInstanceState: Bundle?) {
        // Without the bundle extra, photoPath stays the empty list and the viewer opens with no
        // images.
        if (intent.getBundleExtra("bundle")!=null){
            var bundle=intent.getBundleExtra("bundle")
            photoPath= bundle?.getStringArrayList("path")as ArrayList<String>

        }

        // Must run after photoPath is assigned, since initAdapter hands that list to the adapter.
        initAdapter()
        var tvTitle=findViewById<TextView>(R.id.tvTitle)
        tvTitle.text="图片查看"
        var ivBack=findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener {
            finish()
        }


    }
    fun initAdapter()
    {
        RecyManager.setHorizontalBaseViewPager(activity,findViewById(R.id.rl_photos))
        listAdaper= object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_photo, ArrayList()) {

            override fun convert(helper: BaseViewHolder, data: String) {
                Glide.with(activity).load(data)
                        .error(R.mipmap.head)
                        .into(helper.getView(R.id.imagephoto))
            }



        }
        findViewById<RecyclerView>(R.id.rl_photos). adapter=listAdaper
        listAdaper.setNewData(photoPath)
    }
    override fun initViewId(): Int {
        return R.layout.act_photo
    }

}
