package com.sybelix.kldao.bean

import java.io.Serializable

/**
 * 新闻信息数据类
 */
class News : Serializable{
    /**
     * id
     */
    var id: Int = 0

    /**
     * deptId
     */
    var deptId: Int = 0

    /**
     * columnId
     */
    var columnId: Int = 0

    /**
     * pageOrder
     */
    var pageOrder: Int = 0

    /**
     * browseNum
     */
    var browseNum: Int = 0

    /**
     * collectNum
     */
    var collectNum: Int = 0

    /**
     * commentNum
     */
    var commentNum: Int = 0

    /**
     * likeNum
     */
    var likeNum: Int = 0

    /**
     * createBy
     */
    var createBy: String = ""

    /**
     * createTime
     */
    var createTime: String = ""

    /**
     * updateBy
     */
    var updateBy: String = ""

    /**
     * updateTime
     */
    var updateTime: String = ""

    /**
     * newsTitle
     */
    var newsTitle: String = ""

    /**
     * newsContent
     */
    var newsContent: String = ""

    /**
     * isCollect
     */
    var isCollect: String = ""

    /**
     * isLike
     */
    var isLike: String = ""

    /**
     * status
     */
    var status: String = ""


}
