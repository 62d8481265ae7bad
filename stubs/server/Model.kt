// Part of the stand-in for the app's own server: rules shared by the endpoints (members, follows, teams, orders, moments).
package server

import com.google.gson.JsonObject

internal fun StubServer.memberOf(id: Any): JsonObject? = db.find("members", "member_id", id)

internal fun StubServer.nickname(id: Any) = memberOf(id)?.s("nickname") ?: ""

internal fun StubServer.avatar(id: Any) = memberOf(id)?.s("headimgurl") ?: ""

internal fun StubServer.follows(member: Int, followed: Int) =
    member != 0 && db.t("follows").any { it.i("member_id") == member && it.i("followed_id") == followed }

internal fun StubServer.followStatus(me: Int, other: Int) = if (follows(me, other)) 1 else 0

internal fun StubServer.fansOf(id: Int) = db.t("follows").filter { it.i("followed_id") == id }.map { it.i("member_id") }

internal fun StubServer.followedBy(id: Int) = db.t("follows").filter { it.i("member_id") == id }.map { it.i("followed_id") }

/** Influence: fans plus likes received on the member's moments. */
internal fun StubServer.influence(id: Int): Int {
    val moments = db.t("moments").filter { it.i("member_id") == id }.map { it.i("moment_id") }.toSet()
    return fansOf(id).size + db.t("likes").count { it.i("moment_id") in moments }
}

internal fun StubServer.activityOf(id: Any): JsonObject? = db.find("activities", "activity_id", id)

internal fun StubServer.teamOf(id: Any): JsonObject? = db.find("teams", "team_id", id)

internal fun StubServer.teamMemberIds(teamId: Int) = db.t("team_members").filter { it.i("team_id") == teamId }.map { it.i("member_id") }

internal fun StubServer.inTeam(teamId: Int, member: Int) = member != 0 && teamMemberIds(teamId).contains(member)

internal fun StubServer.joinTeam(teamId: Int, member: Int) {
    if (teamId != 0 && !inTeam(teamId, member)) db.insert("team_members", "team_mid", obj("team_id" to teamId, "member_id" to member))
}

/** The teams the member leads or belongs to. */
internal fun StubServer.teamsOf(member: Int) = db.t("teams").filter { it.i("monitor_id") == member || inTeam(it.i("team_id"), member) }

internal fun StubServer.regionName(table: String, key: String, id: String) = db.find(table, key, id)?.s("name") ?: ""

internal fun StubServer.cityName(team: JsonObject) = regionName("cities", "city_id", team.s("city_id"))

/** Paid sign-up orders of an activity (all members when member is 0). */
internal fun StubServer.signUps(activityId: Int, member: Int = 0) = db.t("orders").filter {
    it.i("order_type") != 2 && it.i("pay_status") == 1 && it.i("activity_id") == activityId && (member == 0 || it.i("member_id") == member)
}

/** Paid sign-up orders of a member (any activity). */
internal fun StubServer.memberSignUps(member: Int) = db.t("orders").filter {
    it.i("member_id") == member && it.i("order_type") != 2 && it.i("pay_status") == 1
}

internal fun StubServer.registered(activityId: Int, member: Int) = member != 0 && signUps(activityId, member).isNotEmpty()

/** Families signed up to an activity: seeded count plus paid sign-ups. */
internal fun StubServer.signNums(activity: JsonObject) = activity.i("sign_nums") + signUps(activity.i("activity_id")).size

/** Families in a team: its members. */
internal fun StubServer.teamSize(team: JsonObject) = teamMemberIds(team.i("team_id")).size

/** An order's number: today's date and the order id. */
internal fun orderNo(order: JsonObject) = day().replace("-", "") + String.format("%06d", order.i("order_id"))

/**
 * Payment done: the order is paid and its address may be changed for 7 days; a sign-up (order_type 0 online,
 * 1 offline; 2 is a points exchange) joins its team, gives one lottery draw and 10 points.
 */
internal fun StubServer.payOrder(order: JsonObject) {
    if (order.i("pay_status") == 1) return
    order.addProperty("pay_status", 1)
    order.addProperty("pay_at", dateTime())
    order.addProperty("edit_address_time", now() + 7 * 24 * 3600)
    if (order.i("order_type") != 2) {
        joinTeam(order.i("team_id"), order.i("member_id"))
        addScore(order.i("member_id"), 10, "income", "报名", "报名" + order.s("activity_name"))
    }
}

internal fun StubServer.addScore(member: Int, score: Int, direction: String, action: String, desc: String) {
    val m = memberOf(member) ?: return
    m.addProperty("score", m.i("score") + if (direction == "income") score else -score)
    db.insert("score_log", "id", obj("member_id" to member, "score" to score.toString(), "direction" to direction, "action" to action, "desc" to desc, "detail_id" to 0))
}

internal fun StubServer.addCoin(member: Int, coin: Double, direction: String, action: String, desc: String, cate: Int) {
    val m = memberOf(member) ?: return
    val now = m.s("coin").toDoubleOrNull() ?: 0.0
    m.addProperty("coin", String.format("%.2f", now + if (direction == "income") coin else -coin))
    db.insert("coin_log", "id", obj("member_id" to member, "coin" to String.format("%.2f", coin), "direction" to direction,
        "action" to action, "desc" to desc, "cate_id" to cate, "detail_id" to 0))
}

/** WeChat sign-in: the code names the WeChat account; its member is made on first sign-in, with an avatar as WeChat hands one over, and gets a new token. */
internal fun StubServer.wechatLogin(code: String): JsonObject {
    if (code.isEmpty()) fail("缺少code")
    val m = db.t("members").firstOrNull { it.s("openid") == code }
        ?: db.insert("members", "member_id", obj("openid" to code, "nickname" to "微信用户" + (db.t("members").size + 1),
            "headimgurl" to "{base}files/avatar-$code.png", "mobile" to "", "sex" to "0", "coin" to "0.00", "score" to 0, "birthday" to "", "signature" to "",
            "background" to "", "country" to "", "province" to "", "city" to "", "invite_member_id" to "0"))
    newSession(m)
    return m
}

/** Signs the member in: a new token, and the member counts as the last one signed in. */
internal fun StubServer.newSession(m: JsonObject) {
    m.addProperty("token", newToken())
    lastMemberId = m.i("member_id")
}

internal fun newToken() = java.util.UUID.randomUUID().toString().replace("-", "")

/** A moment as DynamicList, seen by member [me]. */
internal fun StubServer.momentView(m: JsonObject, me: Int): JsonObject {
    val id = m.i("moment_id")
    return obj(
        "moment_id" to id, "member_id" to m.i("member_id"), "type_id" to m.i("type_id"),
        "follow_status" to followStatus(me, m.i("member_id")),
        "like_num" to db.t("likes").count { it.i("moment_id") == id },
        "like_status" to if (db.t("likes").any { it.i("moment_id") == id && it.i("member_id") == me }) 1 else 0,
        "content" to m.s("content"), "headimgurl" to avatar(m.i("member_id")), "member_name" to nickname(m.i("member_id")),
        "city_name" to m.s("city_name"), "create_at" to m.s("create_at"), "share_url" to baseUrl + "moment/" + id,
        "multi" to m.strings("multi")
    )
}

/** Moments newest first, without those the member reported. */
internal fun StubServer.moments(me: Int, test: (JsonObject) -> Boolean) = db.t("moments")
    .filter { m -> test(m) && db.t("reports").none { it.i("member_id") == me && it.i("moment_id") == m.i("moment_id") } }
    .sortedByDescending { it.i("moment_id") }

internal fun StubServer.memberView(m: JsonObject) = m.texts("member_id", "nickname", "openid", "unionid", "invite_member_id", "sex", "mobile",
    "country", "province", "city", "headimgurl", "background", "subscribe", "qrcode", "score", "sign_num", "invite_monitor_num", "coin",
    "birthday", "signature", "platform", "remark", "last_sign_time", "create_at")

/** The counters of a member's profile (UserInforData) as seen by [me]. */
internal fun StubServer.memberStats(id: Int, me: Int): JsonObject {
    val signs = db.t("signs").filter { it.i("member_id") == id }
    return obj(
        "total_time" to signs.sumOf { it.i("time") }.toString(),
        "activities" to memberSignUps(id).map { it.i("activity_id") }.toSet().size.toString(),
        "days" to signs.map { it.s("date") }.toSet().size.toString(),
        "moment" to db.t("moments").count { it.i("member_id") == id }.toString(),
        "signs" to signs.size.toString(),
        "fans" to fansOf(id).size.toString(),
        "follow" to followedBy(id).size.toString(),
        "follow_status" to followStatus(me, id)
    )
}

/** The row of [table] the request's [key] names, when it is the signed-in member's (asks for sign-in first). */
internal fun StubServer.owned(c: Call, table: String, key: String, msg: String): JsonObject {
    val me = c.me().i("member_id")
    return db.find(table, key, c.i(key))?.takeIf { it.i("member_id") == me } ?: fail(msg)
}

/** The signed-in member follows the member the request's [key] names. */
internal fun StubServer.follow(c: Call, key: String) {
    val me = c.me().i("member_id")
    val other = memberOf(c.i(key))?.i("member_id") ?: fail("用户不存在")
    if (other == me) fail("不能关注自己")
    if (!follows(me, other)) db.insert("follows", "follow_id", obj("member_id" to me, "followed_id" to other))
}

/** The signed-in member stops following the member the request's [key] names. */
internal fun StubServer.unfollow(c: Call, key: String) {
    val me = c.me().i("member_id")
    db.t("follows").removeIf { it.i("member_id") == me && it.i("followed_id") == c.i(key) }
}
