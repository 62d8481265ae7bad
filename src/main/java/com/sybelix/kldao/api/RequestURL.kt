/*
 * Holds the app's server endpoint addresses as read-only string properties of one object, each
 * built by appending a fixed relative path to baseUrl. No string is stored: every getter
 * recomputes baseUrl, and baseUrl rereads a JVM system property. A property change made while the
 * process runs therefore shows up on the next read of any endpoint. The paths fall into prefix
 * groups such as api/.../v1, system/..., auth/..., union/... and video/..., and the group alone
 * tells the server module apart.
 */
package com.sybelix.kldao.api

/**
 * Declared as a Kotlin object, so there is one instance. It keeps no fields of its own, only
 * getters, so reading any member has no side effect beyond the property lookup in baseUrl.
 */
object RequestURL {
    /**
     * Looks up the system property kldao.baseUrl on every read and falls back to the built-in
     * default when it is unset. Every endpoint below appends a path that has no leading slash and
     * adds no separator, so the value must end in "/". With the default, for example, loginPass
     * resolves to the default followed directly by "auth/login/app/password". A value without the
     * trailing slash would run the host or last path segment straight into the endpoint path.
     */
    val baseUrl: String
        get() = System.getProperty("kldao.baseUrl", "https://api.app.example/")
    /**
     * Recomputed on each access like every member here. With the default base, this is the default
     * followed by "index/index/agreement". It shares the "index/index/" prefix only with
     * privacyAgreement.
     */
    val userAgreement: String
        get() = baseUrl + "index/index/agreement"
    /**
     * Differs from userAgreement only in its last segment, "privacy" instead of "agreement".
     */
    val privacyAgreement: String
        get() = baseUrl + "index/index/privacy"

    /**
     * 密码登陆
     */
    val loginPass: String
        get() = baseUrl + "auth/login/app/password"

    /**
     * 注册
     */
    val register: String
        get() = baseUrl + "system/anonymous/register"

    /**
     * 微信绑定
     */
    val wechatBinding: String
        get() = baseUrl + "system/app/wechatBinding"

    /**
     * 验证码登陆
     */
    val loginCode: String
        get() = baseUrl + "auth/login/phone/code"

    /**
     * 指纹登陆
     */
    val loginFingerprint: String
        get() = baseUrl + "auth/login/phone/fingerprint"

    /**
     * 第三方登陆
     */
    val loginThirdParty: String
        get() = baseUrl + "api/member/v1/app_login"

    /**
     * 退出登陆
     */
    val loginOut: String
        get() = baseUrl + "auth/logout"

    /**
     * 发送验证码
     */
    val send: String
        get() = baseUrl + "api/com/v1/send_code"

    /**
     * 验证码
     */
    val verificationCode: String
        get() = baseUrl + "message/anonymous/verificationCode"

    /**
     * 绑定手机号
     */
    val bindPhone: String
        get() = baseUrl + "api/member/v1/bind"

    /**
     * 通过验证码修改密码
     */
    val modifyPasswordByCode: String
        get() = baseUrl + "system/anonymous/modifyPasswordByCode"

    /**
     * 修改密码
     */
    val modifyPassword: String
        get() = baseUrl + "system/anonymous/modifyPassword"

    /**
     * 检查更新
     */
    val checkUpdate: String
        get() = baseUrl + "system/anonymous/checkUpdate"

    /**
     * 上传
     */
    val uploadAvatar: String
        get() = baseUrl + "api/com/v1/upload"

    /**
     * 获取部门列表
     */
    val deptList: String
        get() = baseUrl + "system/app/deptList"

    /**
     * 实名认证
     */
    val realNameAuthentication: String
        get() = baseUrl + "system/app/realNameAuthentication"

    /**
     * 更新用户信息
     */
    val updateUserInfo: String
        get() = baseUrl + "api/member/v1/edit"

    /**
     * 修改手机号码
     */
    val changePhoneNumber: String
        get() = baseUrl + "system/app/changePhoneNumber"

    /**
     * 用户反馈
     */
    val feedback: String
        get() = baseUrl + "system/app/feedback"

    /**
     * 公告列表
     */
    val homeNotice: String
        get() = baseUrl + "api/index/v1/lists"

    /**
     * 首页排行榜
     */
    val homeYXL: String
        get() = baseUrl + "api/rank/v1/rank2"

    /**
     * 活动详情
     */
    val activityDetails: String
        get() = baseUrl + "api/activity/v1/detail"

    /**
     * 活动列表
     */
    val activitylist: String
        get() = baseUrl + "api/activity/v1/lists"

    /**
     * 邀请列表
     */
    val invitationList: String
        get() = baseUrl + "api/coin/v1/share_index"

    /**
     * 打卡首页
     */
    val dakaFirst: String
        get() = baseUrl + "api/sign/v1/home"

    /**
     * 关注动态
     */
    val guanzhuActivity: String
        get() = baseUrl + "api/moment/v1/follow_moment"
    /**
     * Shares the api/moment/v1 prefix with guanzhuActivity above and with teamActivityList,
     * activityDynamic, activityLike, putActivity, cancelJubao and userInfor below. Only the last
     * path segment, here "hot", tells them apart.
     */
    val remenActivity: String
        get() = baseUrl + "api/moment/v1/hot"
    /**
     * Rebuilt on each read. A caller that keeps the returned String keeps the base URL in effect
     * when it read it, not any later one.
     */
    val allActivity: String
        get() = baseUrl + "api/moment/v1/all"

    /**
     * 邦客详细
     */
    val bkdetailed: String
        get() = baseUrl + "api/coin/v1/lists"

    /**
     * 邦客提现
     */
    val bktixian: String
        get() = baseUrl + "api/coin/v1/withdraw"

    /**
     * 积分详细
     */
    val jfdetailed: String
        get() = baseUrl + "api/score/v1/lists"

    /**
     * 常用地址
     */
    val changYong: String
        get() = baseUrl + "api/member/v1/my_common"

    /**
     * 删除常用地址
     */
    val delet: String
        get() = baseUrl + "api/member/v1/del_common"

    /**
     * 我的奖品
     */
    val myPrize: String
        get() = baseUrl + "api/member/v1/my_prize"

    /**
     * 领取奖品
     */
    val lingquPrize: String
        get() = baseUrl + "api/member/v1/receive_prize"

    /**
     * 打卡模板
     */
    val dakaMoban: String
        get() = baseUrl + "api/sign/v1/temp_list"

    /**
     * 问答列表
     */
    val wentiFan: String
        get() = baseUrl + "api/qa/v1/lists"

    /**
     * 上传打卡
     */
    val shangchuan: String
        get() = baseUrl + "api/sign/v1/clock_in"

    /**
     * 我的地址（积分商城）
     */
    val myAddress: String
        get() = baseUrl + "api/member/v1/my_address"

    /**
     * 添加常用地址
     */
    val addChangYong: String
        get() = baseUrl + "api/member/v1/add_common"

    /**
     * 添加娃娃
     */
    val addBaby: String
        get() = baseUrl + "api/photo/v1/add_baby"

    /**
     * 完善地址
     */
    val wansanAddress: String
        get() = baseUrl + "api/order/v1/complete_express"

    /**
     * 删除我的地址（积分商城）
     */
    val deletAddress: String
        get() = baseUrl + "api/member/v1/del_address"

    /**
     * 添加地址
     */
    val addAddress: String
        get() = baseUrl + "api/member/v1/add_address"

    /**
     * 修改地址
     */
    val editAddress: String
        get() = baseUrl + "api/member/v1/edit_address"

    /**
     * 打卡详情
     */
    val signData: String
        get() = baseUrl + "api/sign/v1/detail"

    /**
     * 商城积分列表
     */
    val shoppingList: String
        get() = baseUrl + "api/score/v1/goods_list"

    /**
     * 我的打卡列表
     */
    val myQinziList: String
        get() = baseUrl + "api/sign/v1/my_clock_in_list"

    /**
     * 商品详情
     */
    val shopDetail: String
        get() = baseUrl + "api/score/v1/goods_detail"

    /**
     * 兑换商品
     */
    val shopDuihuan: String
        get() = baseUrl + "api/order/v1/exchange"

    /**
     * 线下活动支付
     */
    val downActivityPaly: String
        get() = baseUrl + "api/order/v1/offline_buy"

    /**
     * 线下余额 现金核销
     */
    val downActivityPalyYue: String
        get() = baseUrl + "api/order/v1/cash"

    /**
     * 活动排行榜
     */
    val qinziBang: String
        get() = baseUrl + "api/activity/v1/rank1"

    /**
     * 影响力榜
     */
    val yingxiangli: String
        get() = baseUrl + "api/activity/v1/rank2"

    /**
     * 团队列表
     */
    val teamListData: String
        get() = baseUrl + "api/team/v1/lists"

    /**
     * 用户打卡数据
     */
    val menberDK: String
        get() = baseUrl + "api/sign/v1/clock_in_list"
    /**
     * Part of the api/team/v1 group with teamListData, myTeamListData, teamHeadListData,
     * teamMenListData, teamMenData, teamDetails, teamComint and teamSeting. teamListData and
     * newsPage both resolve to "api/team/v1/lists", so they always return equal strings.
     */
    val teamShouye: String
        get() = baseUrl + "api/team/v1/team_index"
    /**
     * Ends in "my_team" like the "my_" routes under api/member/v1 (my_common, my_prize,
     * my_address, my_order, my_signs), but it stays under the team prefix.
     */
    val myTeamListData: String
        get() = baseUrl + "api/team/v1/my_team"
    /**
     * Lives under api/moment/v1 rather than api/member/v1. It is a different route from
     * videoUserInfo, which resolves to "api/member/v1/index".
     */
    val userInfor: String
        get() = baseUrl + "api/moment/v1/member_home"
    /**
     * follow and cancelFollow use the api/follow/v1 routes "add" and "del", and videoListMy reads
     * "lists" from the same prefix. followUser and followUserCancel further down target separate
     * video/app routes, so the two pairs are different strings.
     */
    val follow: String
        get() = baseUrl + "api/follow/v1/add"
    /**
     * Same prefix as follow, with "del" in place of "add".
     */
    val cancelFollow: String
        get() = baseUrl + "api/follow/v1/del"
    /**
     * Resolves to api/moment/v1/feedback. This differs from feedback (system/app/feedback) and
     * fankui (api/member/v1/feedback). The three share a last segment but not a prefix, so
     * choosing by suffix alone picks the wrong route.
     */
    val cancelJubao: String
        get() = baseUrl + "api/moment/v1/feedback"

    /**
     * 获取团队头部列表
     */
    val teamHeadListData: String
        get() = baseUrl + "api/team/v1/monitor_list"

    /**
     * 全部团队成员列表
     */
    val teamMenListData: String
        get() = baseUrl + "api/team/v1/all_team_member_list"

    /**
     * 团队成员列表
     */
    val teamMenData: String
        get() = baseUrl + "api/team/v1/team_member_list"

    /**
     * 商品规格列表
     */
    val goodsSpac: String
        get() = baseUrl + "api/goods/v1/spec_list"

    /**
     * 团队详情
     */
    val teamDetails: String
        get() = baseUrl + "api/team/v1/detail"

    /**
     * 团队的活动
     */
    val teamActivityList: String
        get() = baseUrl + "api/moment/v1/lists"

    /**
     * 立即购买
     */
    val signZF: String
        get() = baseUrl + "api/order/v1/buy"

    /**
     * 团队列表
     */
    val newsPage: String
        get() = baseUrl + "api/team/v1/lists"

    /**
     * 我的订单
     */
    val dindList: String
        get() = baseUrl + "api/member/v1/my_order"

    /**
     * 抽奖消息
     */
    val draMsg: String
        get() = baseUrl + "api/lottery/v1/info"

    /**
     * 单个活动下面的动态
     */
    val activityDynamic: String
        get() = baseUrl + "api/moment/v1/activity_lists"

    /**
     * 抽奖
     */
    val drawing: String
        get() = baseUrl + "api/lottery/v1/lottery"

    /**
     * 动态点赞
     */
    val activityLike: String
        get() = baseUrl + "api/moment/v1/like"

    /**
     * 我的打卡
     */
    val myDaka: String
        get() = baseUrl + "api/member/v1/my_signs"

    /**
     * 发布动态
     */
    val putActivity: String
        get() = baseUrl + "api/moment/v1/publish"

    /**
     * 订单详情
     */
    val orderDetails: String
        get() = baseUrl + "api/member/v1/order_detail"

    /**
     * 奖品详情
     */
    val prizeiDetails: String
        get() = baseUrl + "api/member/v1/prize_detail"

    /**
     * 意见反馈
     */
    val fankui: String
        get() = baseUrl + "api/member/v1/feedback"

    /**
     * 获取省份
     */
    val provinces: String
        get() = baseUrl + "api/com/v1/get_province"

    /**
     * 获取城市
     */
    val citys: String
        get() = baseUrl + "api/com/v1/get_city"

    /**
     * 获取县
     */
    val countys: String
        get() = baseUrl + "api/com/v1/get_district"

    /**
     * 团队入驻
     */
    val teamComint: String
        get() = baseUrl + "api/team/v1/add"

    /**
     * 团队设置
     */
    val teamSeting: String
        get() = baseUrl + "api/team/v1/edit"

    /**
     * 打卡规则说明
     */
    val explain: String
        get() = baseUrl + "api/sign/v1/config"

    /**
     * 获取新闻类别
     */
    val newsColumnTree: String
        get() = baseUrl + "union/anonymous/app/column/tree"

    /**
     * 通过一级栏目id获取新闻列表
     */
    val newsByFirstColumn: String
        get() = baseUrl + "union/anonymous/app/news/byColumnId"

    /**
     * 通过栏目获取新闻列表
     */
    val newsByColumn: String
        get() = baseUrl + "union/anonymous/app/column/page"

    /**
     * 根据新闻id查询新闻详情
     */
    val newsById: String
        get() = baseUrl + "union/anonymous/app/news/queryById"

    /**
     * 消息通知列表
     */
    val noticeList: String
        get() = baseUrl + "system/app/noticeList"

    /**
     * 我的收藏列表
     */
    val newsCollectList: String
        get() = baseUrl + "union/news/collectList"

    /**
     * 新闻点赞/取消点赞
     */
    val newsLike: String
        get() = baseUrl + "union/oper/like"

    /**
     * 新闻收藏/取消收藏
     */
    val newsCollect: String
        get() = baseUrl + "union/oper/collect"

    /**
     * 我的粉丝
     */
    val userFansListMy: String
        get() = baseUrl + "video/app/userFansListMy"

    /**
     * 我的关注
     */
    val userFollowListMy: String
        get() = baseUrl + "video/app/userFollowListMy"

    /**
     * 关注用户
     */
    val followUser: String
        get() = baseUrl + "video/app/followUser"

    /**
     * 取消关注
     */
    val followUserCancel: String
        get() = baseUrl + "video/app/followUserCancel"

    /**
     * 视频列表
     */
    val videoList: String
        get() = baseUrl + "video/app/videoList"

    /**
     * 视频分类列表
     */
    val videoType: String
        get() = baseUrl + "video/anonymous/videoCategory"

    /**
     * 获取用户的主页信息
     */
    val videoUserInfo: String
        get() = baseUrl + "api/member/v1/index"

    /**
     * 我的喜欢
     */
    val videoLikedListMy: String
        get() = baseUrl + "video/app/videoLikedListMy"

    /**
     * 关注列表
     */
    val videoListMy: String
        get() = baseUrl + "api/follow/v1/lists"

    /**
     * 娃娃列表
     */
    val myBibys: String
        get() = baseUrl + "api/photo/v1/my_baby"

    /**
     * 宝宝记录列表
     */
    val babyList: String
        get() = baseUrl + "api/photo/v1/lists"

    /**
     * 设置背景
     */
    val selectBJ: String
        get() = baseUrl + "api/photo/v1/set_background"

    /**
     * 发布宝宝记录日志
     */
    val babyPut: String
        get() = baseUrl + "api/photo/v1/publish"

    /**
     * 删除宝宝
     */
    val deletPut: String
        get() = baseUrl + "api/photo/v1/del_baby"

    /**
     * 编辑宝宝
     */
    val editBaby: String
        get() = baseUrl + "api/photo/v1/edit_baby"

    /**
     * 删除照片记录
     */
    val deletJL: String
        get() = baseUrl + "api/photo/v1/delete"

    /**
     * 团队内活动管理
     */
    val activityList: String
        get() = baseUrl + "api/grade/v1/activity_list"

    /**
     * 团队内排行榜
     */
    val ranking: String
        get() = baseUrl + "api/grade/v1/rank"
}
