/*
 * Serializable profile of one baby, with avatar and background held as image URLs.
 */
package com.sybelix.kldao.bean

import java.io.Serializable

class BabyTimeBody:Serializable {
    var baby_id: Int = 0
    var name: String = ""
    var avatar: String = ""     // 头像url
    var background: String = "" // 背景图url
    var sex: String = ""
    var cardID: String = ""
    var birthday: String = ""
    var mobile: String = ""
    var city: String = ""
    var relation: String = ""   //与用户的关系
    /**
     * The age is stored as a given string; nothing here derives it from birthday.
     */
    var age: String = ""  // 年龄
    var blood_type: String = ""  // 血型
}
