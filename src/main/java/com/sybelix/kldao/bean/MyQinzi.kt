/*
 * Mutable holder for one 亲子时光 record; every field defaults to an empty string or zero.
 */
package com.sybelix.kldao.bean

/**
 * 我的  亲子时光
 *
 */
class MyQinzi {
    var sign_id  : String = ""
    var activity_id  : Int = 0
    var member_id  : String = ""
    var team_id  : Int = 0
    var type_id  : Int = 0
    var media_id  : String = ""
     var time  : String = ""
    var url  : String = ""
   var  status  : String = ""
 var   create_at  : String = ""

}
