package com.sybelix.kldao.bean

/**
 * 我的 我的个人信息
 *
 */
class MyInfo {
    /**
     * All fields default to empty strings or zero, never null, so an unset value reads as blank.
     */
    var id  : Int = 0
    var deptId  : Int = 0

    var  avatar  : String = "" //头像
    var  nickName  : String = "" //昵称
    var  userName  : String = ""  // 用户名
    var  phonenumber  : String = ""  // 联系方式
    var  email  : String = ""  // 邮箱
    var  wechatOpenId  : String = ""  // 微信openid 空代表未绑定微信，否则反之
    var  sex  : String = ""  // 性别
    var  birthdayTime  : String = ""  // 出生日期
    var  jobNumber  : String = ""  // 工号
    var  realName  : String = ""  // 姓名
    var  deptName  : String = ""  // 部门名称
    var  status  : String = ""  // 状态
    var  createTime  : String = ""  // 创建时间
    var  integral  : Int = 0  // 用户积分
}
