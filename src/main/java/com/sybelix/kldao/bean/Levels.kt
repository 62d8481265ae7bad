package com.sybelix.kldao.bean

import com.contrarywind.interfaces.IPickerViewData

/**
 * 排行榜组别
 */
class Levels : IPickerViewData {
    /**
     * 0 stands for "全部", the entry that does not filter by goods.
     */
    var goods_id: Int = 0
    var goods_name: String = ""

    /**
     * The picker lists each group by goods_name.
     */
    override fun getPickerViewText(): String {
        return goods_name
    }

}
