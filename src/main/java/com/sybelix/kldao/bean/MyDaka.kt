package com.sybelix.kldao.bean

/**
 * 我的打卡
 *
 */
class MyDaka {
    /**
     * 活动名称
     */
    var activity_name: String = ""
    /**
     * 活动期间总共打卡的天数
     */
    var signs: Int = 0
    /**
     * 活动期间开始时间，时间戳
     */
    var start_date: Long = 0
    /**
     * 活动期间结束时间，时间戳
     */
    var end_date: Long = 0
    /**
     * 活动详情页封面图
     */
    var banner_image: String = ""
    /**
     * 活动id
     */
    var activity_id: Int = 0
    /**
     * 打卡总时长
     */
    var total_time: String = "0"


}
