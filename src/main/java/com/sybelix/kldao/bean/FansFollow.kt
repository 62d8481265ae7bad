/*
 * One follow link between userId and fansUserId, with names and avatars for both sides.
 */
package com.sybelix.kldao.bean

class FansFollow {
    var fansUserId = 0
    var id = 0
    var mutualFollow = false
    var userId = 0
    var nickName = ""
    var userAvatar = ""
    var createTime = ""
    var fansNickName = ""
    var fansUserAvatar = ""

}
