/*
 * Holds app-wide compile-time constants (the preferences name, key strings for stored flags and
 * login data, and refresh event names) plus mutable strings cached in memory for sharing, rules
 * and agreement text.
 */
package com.sybelix.kldao.utils.app

object AppSetting {
    /**
     * 显示Log
     */
    const val IS_DEBUG = true
    /**
     * IS_DEBUG and SHOWLOG are const true, so the compiler inlines them and resolves checks
     * against them at build time.
     */
    const val SHOWLOG = true
    const val PREFERENCESNAME = "kldao"
    const val OPEN_AGREEMENT = "openAgreement"//是否打开app
    const val AISCAN_AGREEMENT = "aiscanAgreement"//是否打开AI识别
    const val SNAPUP_AGREEMENT = "SnapUpAgreement"//是否IM抢单
    const val SNAPUP_HEALTH = "SnapUpHealth"//是否长期健康证任务
    const val TOKEN = "token"
    const val USERID = "member_id"
    const val USERIMAG = "headimgurl"
    const val PASS = "pass"
    const val PHONE = "phone"
    const val ACTIVITY_EXIT = "exit"
    const val REFRESH_Video = "refreshVideo"
    const val REFRESH_PIC = "refreshPic"
    const val REFRESH_BLANCE = "refreshBlance"
    const val REFRESH_MYDATA = "refreshMydata"
    const val REFRESH_SHEET = "refreshSheet"
    const val REFRESH_ADDRESS = "refreshAddress"
    const val REFRESH_ChangYong="refreshChangYong"
    //指纹
    const val FINGERPRINT = "fingerprint"
    const val PAGESIZE = 20//加载数据的长度
    const val appID = "YOUR_WECHAT_APP_ID"
    const val appSecret = "YOUR_WECHAT_APP_SECRET"
    const val SHOW_LOG="showLog"

    //    缓存数据
    var sign_desc: String = ""//	签到说明
    /**
     * These cached values start empty and live only in memory for the process lifetime, since
     * nothing here saves them.
     */
    var join_team: String = ""//	分享链接：跳转到“加入我的团队”部分的URL
    var share_logo: String = ""//	分享LOGO
    var share_title: String = ""//	分享标题
    var share_desc: String = ""//	分享描述
    var moment_desc: String = ""//	分享朋友圈描述
    var invite_rule_desc: String = ""//	邀请规则描述
    var score_rule_url: String = ""//	积分规则URL
    var agreement_link: String = ""//	用户协议
}
