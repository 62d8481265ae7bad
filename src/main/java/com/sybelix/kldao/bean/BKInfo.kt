/*
 * Holds score and coin as strings, and both stay empty until assigned.
 */
package com.sybelix.kldao.bean

class BKInfo {
    var score:String = ""
    var coin:String = ""
}
