// Part of the stand-in for the app's own server: teams (lists, leaders, members, detail, team home, create and edit).
package server

import com.google.gson.JsonObject

private fun StubServer.memberEntry(id: Int, me: Int) = memberOf(id)?.let {
    obj("nickname" to it.s("nickname"), "headimgurl" to it.s("headimgurl"), "team_member_id" to it.s("member_id"), "follow_status" to followStatus(me, id))
}

private fun StubServer.teamSigns(team: JsonObject) = db.t("signs").filter { it.i("team_id") == team.i("team_id") }

/** Fills a team from the request (create and edit send the same fields). */
private fun StubServer.fillTeam(c: Call, t: JsonObject) {
    if (c.s("team_name").isBlank()) fail("请输入团队名称")
    if (db.t("teams").any { it.s("team_name") == c.s("team_name") && it !== t }) fail("团队名称已存在")
    val city = db.find("cities", "city_id", c.s("city_id"))
    if (c.s("province_id").isNotEmpty() && (db.find("provinces", "province_id", c.s("province_id")) == null || city?.s("province_id") != c.s("province_id")))
        fail("请选择所在地区")
    for (k in listOf("team_name", "logo", "detail", "group_qrcode", "monitor_qrcode", "province_id", "city_id", "district_id")) t.addProperty(k, c.s(k))
    t.add("photos", json(c.s("photos").split("|").filter { it.isNotBlank() }))
}

internal fun StubServer.teamRoutes() {
    // Two names in the app: all teams (page), or the teams of one activity (activity_id) with is_join.
    on("api/team/v1/lists") { c ->
        val me = c.meId()
        val activityId = c.i("activity_id")
        val teams = db.t("teams").filter { activityId == 0 || it.i("activity_id") == activityId }.sortedByDescending { teamSize(it) }
        pageOf(teams, c.page()) { teamItem(it, me) }
    }

    on("api/team/v1/monitor_list") { c ->
        val me = c.meId()
        pageOf(monitors(), c.page()) {
            obj("monitor_id" to it.s("member_id"), "monitor_name" to it.s("nickname"), "headimgurl" to it.s("headimgurl"),
                "follow_status" to followStatus(me, it.i("member_id")))
        }
    }

    val teamMembers = { c: Call ->
        val me = c.meId()
        val t = teamOf(c.i("team_id")) ?: fail("团队不存在")
        obj("monitor" to memberEntry(t.i("monitor_id"), me),
            "list" to pageOf(teamMemberIds(t.i("team_id")).filter { it != t.i("monitor_id") }.mapNotNull { memberEntry(it, me) }, c.page()) { it })
    }
    on("api/team/v1/team_member_list", teamMembers)
    on("api/team/v1/all_team_member_list", teamMembers)

    on("api/team/v1/my_team") { c ->
        val me = c.me().i("member_id")
        val teams = if (c.s("type") == "join") db.t("teams").filter { inTeam(it.i("team_id"), me) && it.i("monitor_id") != me }
        else db.t("teams").filter { it.i("monitor_id") == me }
        teams.sortedByDescending { it.i("team_id") }.pageSlice(c.page()).map { t ->
            t.texts("team_name", "logo", "detail", "monitor_id", "group_qrcode", "monitor_qrcode", "member_limit", "province_id", "city_id",
                "district_id", "sort", "need_review", "day_add_up", "is_top", "status", "create_at").also {
                it.addProperty("activity_id", t.i("activity_id"))
                it.addProperty("team_id", t.i("team_id"))
                it.addProperty("photos", t.strings("photos").joinToString("|"))
                it.addProperty("sign_nums", teamSize(t).toString())
                it.addProperty("times", teamSigns(t).size.toString())
                it.addProperty("city_name", cityName(t))
                it.addProperty("activity_name", activityOf(t.i("activity_id"))?.s("activity_name") ?: "")
                it.addProperty("monitor_name", nickname(t.i("monitor_id")))
            }
        }
    }

    on("api/team/v1/detail") { c ->
        val me = c.meId()
        val t = teamOf(c.i("team_id")) ?: fail("团队不存在")
        val a = activityOf(t.i("activity_id"))
        val signs = teamSigns(t)
        val detail = t.texts("team_name", "logo", "detail", "monitor_id", "group_qrcode", "monitor_qrcode", "member_limit", "province_id", "city_id",
            "district_id", "sort", "need_review", "day_add_up", "is_top", "status", "create_at")
        detail.addProperty("activity_id", t.i("activity_id"))
        detail.addProperty("team_id", t.i("team_id"))
        detail.addProperty("is_join", if (inTeam(t.i("team_id"), me)) 1 else 0)
        detail.add("photos", json(t.strings("photos")))
        detail.addProperty("sign_nums", teamSize(t).toString())
        detail.addProperty("times", signs.size.toString())
        detail.addProperty("activity_rule_desc", a?.s("activity_rule_desc") ?: "")
        detail.addProperty("activity_rule_link", a?.s("activity_rule_link") ?: "")
        detail.addProperty("headimgurl", avatar(t.i("monitor_id")))
        detail.addProperty("monitor_name", nickname(t.i("monitor_id")))
        detail.addProperty("city_name", cityName(t))
        detail.addProperty("total_num", signs.size.toString())
        detail.addProperty("total_time", signs.sumOf { it.i("time") }.toString())
        obj("detail" to detail, "team_member" to db.t("team_members").filter { it.i("team_id") == t.i("team_id") }
            .map { obj("team_mid" to it.s("team_mid"), "headimgurl" to avatar(it.i("member_id"))) })
    }

    on("api/team/v1/team_index") { c ->
        val t = teamOf(c.i("team_id")) ?: fail("团队不存在")
        val date = dateOrToday(c.s("date"))
        val ids = teamMemberIds(t.i("team_id"))
        val today = ids.count { id -> db.t("signs").any { it.i("member_id") == id && it.s("date") == date } }
        val peers = db.t("teams").filter { it.i("activity_id") == t.i("activity_id") }.sortedByDescending { teamSigns(it).size }
        val team = t.texts("logo", "team_name", "group_qrcode", "monitor_qrcode", "detail", "province_id", "city_id", "district_id")
        team.addProperty("team_id", t.i("team_id"))
        team.addProperty("activity_id", t.s("activity_id"))
        team.addProperty("city_name", cityName(t))
        team.addProperty("province_name", regionName("provinces", "province_id", t.s("province_id")))
        team.addProperty("district_name", regionName("districts", "district_id", t.s("district_id")))
        team.addProperty("sign_nums", teamSize(t).toString())
        team.add("photos", json(t.strings("photos")))
        obj("team" to team, "data" to obj("today_sign_num" to today.toString(), "sign_rate" to if (ids.isEmpty()) 0 else today * 100 / ids.size,
            "rank" to peers.indexOfFirst { it.i("team_id") == t.i("team_id") } + 1))
    }

    on("api/team/v1/add") { c ->
        val me = c.me().i("member_id")
        val a = activityOf(c.i("activity_id")) ?: fail("活动不存在")
        if (a.s("enable_create_team") == "0") fail("该活动不能创建团队")
        if (db.t("teams").any { it.i("monitor_id") == me && it.i("activity_id") == a.i("activity_id") }) fail("你已在该活动创建过团队")
        val t = obj("activity_id" to a.i("activity_id"), "monitor_id" to me, "member_limit" to "20", "status" to "1")
        fillTeam(c, t)
        db.insert("teams", "team_id", t)
        joinTeam(t.i("team_id"), me)
        c.message = "创建成功"
        null
    }

    on("api/team/v1/edit") { c ->
        val me = c.me().i("member_id")
        val t = teamOf(c.i("team_id")) ?: fail("团队不存在")
        if (t.i("monitor_id") != me) fail("只有团长可以修改团队")
        fillTeam(c, t)
        c.message = "修改成功"
        null
    }
}
