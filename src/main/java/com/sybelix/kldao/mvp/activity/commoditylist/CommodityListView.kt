/*
 * Callbacks through which the presenter delivers goods data or error text.
 */
package com.sybelix.kldao.mvp.activity.commoditylist

import com.sybelix.kldao.bean.SignUpData

interface CommodityListView{
    fun httpSignData(signUpData: SignUpData)
    fun httpFile(msg: String)
}
