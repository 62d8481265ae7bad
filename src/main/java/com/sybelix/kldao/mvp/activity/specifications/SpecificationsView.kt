/*
 * Callbacks for the specifications screen, which receive either an error message or the loaded
 * data.
 */
package com.sybelix.kldao.mvp.activity.specifications

import com.sybelix.kldao.bean.SpecificationsData

interface SpecificationsView {

    fun httpFile(msg:String)

    fun httpOk(specificationsItem: SpecificationsData)
}
