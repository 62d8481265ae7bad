/*
 * Groups a members string with six typed lists; every field starts empty, so reads never meet null
 * before assignment.
 */
package com.sybelix.kldao.bean

class HomeData {
    var members: String = ""
    var banner: List<Banners> = ArrayList()
    var activity: List<Activitys> = ArrayList()
    var article: List<Articles> = ArrayList()
    var team: List<Teams> = ArrayList()
    var monitor: List<Monitors> = ArrayList()
    var team_member: List<TeamMembers> = ArrayList()
}
