package com.sybelix.kldao.bean

/**
 * 通知
 *
 */
class MyNotice {
    /**
     * 公告ID
     */
    var id : Int  = 0
    /**
     * 创建者
     */
    var  createBy : String  = ""
    /**
     * 修改者
     */
    var  updateBy : String  = ""
/**
 * 创建时间
 */
    var  createTime : String  = ""
/**
 * 更新时间
 */
    var  updateTime : String  = ""
/**
 * 备注
 */
    var  remark : String  = ""
/**
 * 公告内容
 */
    var  noticeContent : String  = ""
/**
 * 公告类型描述
 */

    var   noticeTypeDesc : String  = ""
/**
 * 公告标题
 */
    var  noticeTitle : String  = ""
    /**
     * 公告类型 1-通知 2-公告 3-活动 4-系统
     */

    var  noticeType : Int  = 3
/**
 * 0-正文  1-草稿
 */

    var  status : Int  = 3
}
