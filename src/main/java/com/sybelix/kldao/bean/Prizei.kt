/*
 * Holds a prize entry in which only activity_id is numeric, so time and sendtime stay text.
 */
package com.sybelix.kldao.bean

class Prizei {
    var activity_id : Int = 0
    var prize_id : String = ""
    var prize_name : String = ""
    var time : String = ""
    var prize : String = ""
    var sendstutas : String = ""
    var name : String = ""
    var mobile : String = ""
    var address : String = ""
    var sendtime : String = ""
}
