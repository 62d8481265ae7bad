/*
 * Bundles a Member, invite strings and several lists; member and invite_rank are lateinit, so
 * reading either before assignment throws UninitializedPropertyAccessException.
 */
package com.sybelix.kldao.bean

class InvitationData {
    lateinit var member: Member
    var invite_qrcode: String = ""
    var invite_qrcode2: String = ""
    var invite_rule_desc: String = ""
    var invite_pic: List<InvitePic> = ArrayList()
    var invite_pic2: List<InvitePic2> = ArrayList()
    lateinit var invite_rank: InviteRank
    var invite_monitor_rank: List<InviteMonitorRank> = ArrayList()
    var visit_list: List<VisitList> = ArrayList()
}
