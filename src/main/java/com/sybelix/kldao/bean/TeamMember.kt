/*
 * Mutable profile record for one member; every field, member_id and score included, is a non-null
 * String, so numeric use needs parsing first.
 */
package com.sybelix.kldao.bean

class TeamMember {
    var    member_id:String=""
    var   nickname:String=""
    var   openid:String=""
    var   unionid:String=""
    var   invite_mid:String=""
    var   sex:String=""
    var   mobile:String=""
    var   country:String=""
    var   province:String=""
    var   city:String=""
    var   headimgurl:String=""
    var   background:String=""
    var   score:String=""
    var   signature:String=""
    var   remark:String=""
    var   create_at:String=""
}
