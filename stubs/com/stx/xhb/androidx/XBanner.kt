// Stand-in for the XBanner library (not served by any registry here): a pager of banner items.
package com.stx.xhb.androidx

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.stx.xhb.androidx.entity.BaseBannerInfo
import com.stx.xhb.androidx.transformers.Transformer

/**
 * One page per item: an ImageView, or the given item layout inflated. Each page is handed to the
 * [XBannerAdapter] to fill, and a click on it goes to the [OnItemClickListener].
 */
class XBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun interface XBannerAdapter {
        fun loadBanner(banner: XBanner, model: Any, view: View, position: Int)
    }

    fun interface OnItemClickListener {
        fun onItemClick(banner: XBanner, model: Any, view: View, position: Int)
    }

    private val pager = ViewPager(context)
    private var items: List<BaseBannerInfo> = emptyList()
    private var itemLayout = 0
    private var adapter: XBannerAdapter? = null
    private var itemClickListener: OnItemClickListener? = null

    init {
        pager.id = View.generateViewId()
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setBannerData(models: List<BaseBannerInfo>) {
        setBannerData(0, models)
    }

    fun setBannerData(layoutResId: Int, models: List<BaseBannerInfo>) {
        itemLayout = layoutResId
        items = ArrayList(models)
        showPages()
    }

    fun loadImage(adapter: XBannerAdapter) {
        this.adapter = adapter
        showPages()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun setPageTransformer(transformer: Transformer) {
        when (transformer) {
            Transformer.Default -> pager.setPageTransformer(false, null)
        }
    }

    /** Builds the pages again, so that they show the current items through the current adapter. */
    private fun showPages() {
        val current = pager.currentItem
        pager.adapter = Pages()
        if (current < items.size) {
            pager.currentItem = current
        }
    }

    private inner class Pages : PagerAdapter() {
        override fun getCount(): Int = items.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = if (itemLayout != 0) {
                LayoutInflater.from(context).inflate(itemLayout, container, false)
            } else {
                ImageView(context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }
            val model = items[position]
            view.setOnClickListener { itemClickListener?.onItemClick(this@XBanner, model, it, position) }
            container.addView(view)
            adapter?.loadBanner(this@XBanner, model, view, position)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
