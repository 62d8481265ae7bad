/*
 * Stores a steps count for each curDate through LitePal's LitePalSupport persistence.
 */
package com.sybelix.kldao.bean

import org.litepal.crud.LitePalSupport

class StepEntity : LitePalSupport() {

    var curDate: String = ""
    var steps:Int=0
}
