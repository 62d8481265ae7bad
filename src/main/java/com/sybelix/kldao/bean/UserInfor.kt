/*
 * Groups profile parts; the three lateinit fields throw UninitializedPropertyAccessException if
 * read before assignment, unlike activity_record.
 */
package com.sybelix.kldao.bean

//用户个人资料
class UserInfor {
    lateinit var data: UserInforData
    lateinit var team_member: TeamMember
    var activity_record= mutableListOf<ActivityRecord>();//活动记录
    lateinit var list: UserInforList
}
