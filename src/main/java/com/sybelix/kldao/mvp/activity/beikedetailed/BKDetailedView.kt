/*
 * Callbacks the presenter uses for list, withdrawal and error results.
 */
package com.sybelix.kldao.mvp.activity.beikedetailed

import com.sybelix.kldao.bean.BKdetailedData

interface BKDetailedView {
    fun httpFile(msg: String)
    fun getBKData(bkData: BKdetailedData)
    fun tixianOK(msg: String)
}
