/*
 * Serializable record; baby_id and record_num are Int, and every other field is a String starting
 * empty.
 */
package com.sybelix.kldao.bean

import java.io.Serializable

/**
 * 说明：我的宝宝
 */
class MyBiby : Serializable {
    var baby_id:Int = 0
    var record_num:Int = 0
    var name:String = ""
    var avatar:String = ""
    var background:String = ""
    /**
     * This is a String here, whereas Member.sex is an Int.
     */
    var sex:String = ""
    var cardID:String = ""
    var birthday:String = ""
    var mobile:String = ""
    var city:String = ""
    var relation:String = ""
    var blood_type:String = ""
}
