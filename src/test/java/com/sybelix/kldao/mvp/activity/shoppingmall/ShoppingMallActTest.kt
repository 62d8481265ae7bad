/*
 * Tests the points mall. The ten inserted goods fill the first page, and the banner has one page.
 * Triggering pull-up loads a second page, bringing the list to 12 rows, so the server holds two
 * goods besides these ten. Tapping a row's exchange button starts BuyShopingAct with that goods id
 * as a string.
 */
package com.sybelix.kldao.mvp.activity.shoppingmall

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.stx.xhb.androidx.XBanner
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.buyshoping.BuyShopingAct
import org.junit.Assert.assertEquals
import org.junit.Test
import server.obj

class ShoppingMallActTest : AppTest() {

    @Test
    fun pagesTheGoodsShowsTheBannerAndOpensAProduct() {
        signInWithProfile()
        for (i in 1..10) server.db.insert("shop_goods", "goods_id", obj("goods_title" to "贴纸$i", "need_score" to "10", "goods_pic" to "", "goods_number" to 0))
        val act = launch(ShoppingMallAct::class.java).get()
        val list = act.findViewById<RecyclerView>(R.id.rl_shoppingList)
        waitFor("first page") { list.adapter!!.itemCount == 10 }
        val pager = act.findViewById<XBanner>(R.id.myBanner).getChildAt(0) as ViewPager
        assertEquals(1, pager.adapter!!.count)

        // the pull-up gesture's callback (the layout sets no footer to drag)
        pullUp(act.findViewById(R.id.refreshLayout))
        // The second page appends the two remaining goods to the ten already shown.
        waitFor("second page") { list.adapter!!.itemCount == 12 }

        row(list, 0).findViewById<View>(R.id.ll_duihuan).performClick()
        val next = nextStarted(act)!!
        assertEquals(BuyShopingAct::class.java.name, next.component!!.className)
        // Row 0 is the goods with id 1, passed as a string.
        assertEquals("1", next.bundle.getString("goods_id"))
    }
}
