/*
 * Four String fields, token among them, each starting as an empty string.
 */
package com.sybelix.kldao.bean

//登录
class UserData {
    var member_id="";
    var nickname="";
    var headimgurl="";
    var token="";
}
