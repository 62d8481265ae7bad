/*
 * One entry of the OrderDatailsExpress data list; every field defaults to an empty string.
 */
package com.sybelix.kldao.bean

class OrderDatailsData {

    var time:String  = ""
    var ftime:String  = ""
    var context:String  = ""
    var location:String  = ""
}
