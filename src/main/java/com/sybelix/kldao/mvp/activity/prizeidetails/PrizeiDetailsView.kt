/*
 * Callbacks the presenter uses to deliver a loaded prize or an error.
 */
package com.sybelix.kldao.mvp.activity.prizeidetails

import com.sybelix.kldao.bean.PrizeDetailsList

interface PrizeiDetailsView {
    /**
     * 奖品详情数据回调
     */
    fun  httpOk(orderDetailsList: PrizeDetailsList)


    fun  httpNO(msg: String)
}
