// Part of the stand-in for the app's own server: check-ins, moments (posts, likes, reports), follows, member homes, help and feedback.
package server

import com.google.gson.JsonObject

/** "2026-3-1" or "2026-03-01" (or "2026-03") as year, month, day (day 0 when absent). */
internal fun ymd(text: String): Triple<Int, Int, Int>? {
    val p = text.trim().split("-").map { it.trim().toIntOrNull() ?: return null }
    if (p.size < 2) return null
    return Triple(p[0], p[1], p.getOrElse(2) { 0 })
}

internal fun dayText(y: Int, m: Int, d: Int) = String.format("%04d-%02d-%02d", y, m, d)

/** The full date [text] names, as "yyyy-MM-dd"; today when it names none. */
internal fun dateOrToday(text: String) = ymd(text)?.takeIf { it.third > 0 }?.let { dayText(it.first, it.second, it.third) } ?: day()

internal fun StubServer.teamMemberView(id: Int, me: Int) = memberOf(id)?.let {
    obj("member_id" to it.s("member_id"), "nickname" to it.s("nickname"), "headimgurl" to it.s("headimgurl"), "follow_status" to followStatus(me, id))
}

/** The activity the member last signed up for (or checked in to). */
private fun StubServer.currentActivity(me: Int): JsonObject? {
    val id = memberSignUps(me).maxByOrNull { it.i("order_id") }?.i("activity_id")
        ?: db.t("signs").filter { it.i("member_id") == me && it.i("activity_id") != 0 }.maxByOrNull { it.i("sign_id") }?.i("activity_id")
    return id?.let { activityOf(it) }
}

internal fun StubServer.momentRoutes() {
    on("api/sign/v1/home") { c ->
        val me = c.me().i("member_id")
        val (y, m, _) = ymd(c.s("date")) ?: ymd(day())!!
        val cal = java.util.Calendar.getInstance().apply { set(y, m - 1, 1) }
        val signedDays = db.t("signs").filter { it.i("member_id") == me }.map { it.s("date") }.toSet()
        val activity = currentActivity(me)
        val days = if (activity == null) 0 else db.t("signs").filter { it.i("member_id") == me && it.i("activity_id") == activity.i("activity_id") }
            .map { it.s("date") }.toSet().size
        obj(
            "calendar" to (1..cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)).map {
                val d = dayText(y, m, it)
                obj("date" to d, "status" to if (d in signedDays) 1 else 0)
            },
            "activity" to obj("activity_name" to (activity?.s("activity_name") ?: ""), "days" to days, "activity_id" to (activity?.i("activity_id") ?: 0))
        )
    }

    on("api/sign/v1/temp_list") { db.o("poster").let { obj("image" to it.strings("image"), "text" to it.strings("text")) } }

    on("api/sign/v1/clock_in") { c ->
        val m = c.me()
        val me = m.i("member_id")
        if (c.s("url").isEmpty()) fail("请上传照片或视频")
        val activityId = c.i("activity_id").takeIf { it != 0 } ?: currentActivity(me)?.i("activity_id") ?: 0
        val team = teamsOf(me).firstOrNull { it.i("activity_id") == activityId }
        val s = db.insert("signs", "sign_id", obj("member_id" to me, "activity_id" to activityId, "team_id" to (team?.i("team_id") ?: 0),
            "type_id" to c.i("type_id"), "media_id" to "", "url" to c.s("url"), "time" to c.i("time"), "status" to "1", "date" to day()))
        addScore(me, 1, "income", "打卡", "打卡获得时光币")
        c.message = "打卡成功"
        obj("sign_id" to s.s("sign_id"), "total_num" to db.t("signs").count { it.i("member_id") == me }.toString(),
            "qrcode" to baseUrl + "files/qrcode-" + me + ".png")
    }

    on("api/sign/v1/my_clock_in_list") { c ->
        val me = c.me().i("member_id")
        val (y, mo, _) = ymd(c.s("date")) ?: fail("日期格式不正确")
        val prefix = String.format("%04d-%02d-", y, mo)
        val rows = db.t("signs").filter { it.i("member_id") == me && it.s("date").startsWith(prefix) }.sortedByDescending { it.i("sign_id") }
        if (rows.isEmpty()) fail("无数据")
        rows.map { r ->
            r.texts("sign_id", "member_id", "media_id", "time", "url", "status", "create_at").also {
                it.addProperty("activity_id", r.i("activity_id")); it.addProperty("team_id", r.i("team_id")); it.addProperty("type_id", r.i("type_id"))
            }
        }
    }

    on("api/sign/v1/clock_in_list") { c ->
        val team = teamOf(c.i("team_id")) ?: fail("团队不存在")
        val date = dateOrToday(c.s("date"))
        val signedOn = { id: Int -> db.t("signs").any { it.i("member_id") == id && it.s("date") == date } }
        val ids = teamMemberIds(team.i("team_id")).filter {
            when (c.s("type")) { "signed" -> signedOn(it); "unsigned" -> !signedOn(it); else -> true }
        }
        pageOf(ids.mapNotNull { memberOf(it) }, c.page()) { m ->
            val id = m.i("member_id")
            obj("member_id" to m.s("member_id"), "nickname" to m.s("nickname"), "headimgurl" to m.s("headimgurl"),
                "sign_count" to db.t("signs").count { it.i("member_id") == id && it.i("activity_id") == team.i("activity_id") }.toString(),
                "sign_status" to if (signedOn(id)) "1" else "0")
        }
    }

    on("api/member/v1/my_signs") { c ->
        val me = c.me().i("member_id")
        val ids = (memberSignUps(me).map { it.i("activity_id") } +
                db.t("signs").filter { it.i("member_id") == me }.map { it.i("activity_id") }).filter { it != 0 }.distinct()
        ids.mapNotNull { activityOf(it) }.map { a ->
            val signs = db.t("signs").filter { it.i("member_id") == me && it.i("activity_id") == a.i("activity_id") }
            obj("activity_name" to a.s("activity_name"), "signs" to signs.size, "start_date" to a.l("start_date"), "end_date" to a.l("end_date"),
                "banner_image" to a.s("banner_image"), "activity_id" to a.i("activity_id"), "total_time" to signs.sumOf { it.i("time") }.toString())
        }
    }

    on("api/moment/v1/follow_moment") { c ->
        val me = c.me().i("member_id")
        val followed = followedBy(me).toSet()
        pageOf(moments(me) { it.i("member_id") in followed }, c.page()) { momentView(it, me) }
    }

    on("api/moment/v1/hot") { c ->
        val me = c.meId()
        val likes = { id: Int -> db.t("likes").count { it.i("moment_id") == id } }
        pageOf(moments(me) { true }.sortedByDescending { likes(it.i("moment_id")) }, c.page()) { momentView(it, me) }
    }

    on("api/moment/v1/all") { c ->
        val me = c.meId()
        pageOf(moments(me) { true }, c.page()) { momentView(it, me) }
    }

    on("api/moment/v1/lists") { c ->
        val me = c.meId()
        val team = teamOf(c.i("team_id")) ?: fail("团队不存在")
        val ids = teamMemberIds(team.i("team_id")).toSet() + team.i("monitor_id")
        pageOf(moments(me) { it.i("team_id") == team.i("team_id") || (it.i("member_id") in ids && it.i("activity_id") == team.i("activity_id")) },
            c.page()) { momentView(it, me) }
    }

    on("api/moment/v1/publish") { c ->
        val me = c.me().i("member_id")
        val multi = c.s("multi").split("|").filter { it.isNotBlank() }
        if (c.s("content").isBlank() && multi.isEmpty()) fail("请输入内容或上传图片")
        val activityId = c.i("activity_id")
        if (activityId != 0 && activityOf(activityId) == null) fail("活动不存在")
        val team = teamsOf(me).firstOrNull { it.i("activity_id") == activityId }
        db.insert("moments", "moment_id", obj("member_id" to me, "activity_id" to activityId, "team_id" to (team?.i("team_id") ?: 0),
            "type_id" to c.i("type_id"), "content" to c.s("content"), "multi" to multi, "city_name" to c.s("city_name")))
        c.message = "发布成功"
        null
    }

    on("api/moment/v1/like") { c ->
        val me = c.me().i("member_id")
        val id = c.i("moment_id")
        db.find("moments", "moment_id", id) ?: fail("动态不存在")
        if (!db.t("likes").removeIf { it.i("member_id") == me && it.i("moment_id") == id }) {
            db.insert("likes", "like_id", obj("member_id" to me, "moment_id" to id))
            c.message = "点赞成功"
        } else c.message = "已取消点赞"
        null
    }

    on("api/moment/v1/feedback") { c ->
        val me = c.me().i("member_id")
        val id = c.i("moment_id")
        db.find("moments", "moment_id", id) ?: fail("动态不存在")
        if (db.t("reports").none { it.i("member_id") == me && it.i("moment_id") == id })
            db.insert("reports", "report_id", obj("member_id" to me, "moment_id" to id))
        c.message = "举报成功"
        null
    }

    on("api/moment/v1/member_home") { c ->
        val me = c.meId()
        val m = memberOf(c.i("team_member_id")) ?: fail("用户不存在")
        val id = m.i("member_id")
        obj(
            "data" to memberStats(id, me),
            "team_member" to m.texts("member_id", "nickname", "openid", "unionid", "sex", "mobile", "country", "province", "city", "headimgurl",
                "background", "score", "signature", "remark", "create_at").also { it.addProperty("invite_mid", m.s("invite_member_id")) },
            "activity_record" to memberSignUps(id).sortedByDescending { it.i("order_id") }
                .map { obj("activity_name" to it.s("activity_name"), "create_at" to it.s("pay_at")) },
            "list" to pageOf(moments(me) { it.i("member_id") == id }, c.page()) { momentView(it, me) }
        )
    }

    on("api/follow/v1/add") { c ->
        follow(c, "followed_id")
        c.message = "关注成功"
        null
    }

    on("api/follow/v1/del") { c ->
        unfollow(c, "followed_id")
        c.message = "已取消关注"
        null
    }

    on("api/follow/v1/lists") { c ->
        val me = c.me().i("member_id")
        val ids = if (c.i("type_id") == 2) fansOf(me) else followedBy(me)
        pageOf(ids.reversed().mapNotNull { teamMemberView(it, me) }, c.page()) { it }
    }

    on("api/qa/v1/lists") { c ->
        val cates = db.t("questions").map { it.s("cate") }.distinct()
        val cate = if (c.body.has("cate_id")) cates.getOrNull(c.i("cate_id")) else null
        val keyword = c.s("keyword")
        val rows = db.t("questions").filter { q ->
            (cate == null || q.s("cate") == cate) && (keyword.isEmpty() || q.s("question").contains(keyword) || q.s("answer").contains(keyword))
        }
        obj("list" to pageOf(rows, c.page(), asText = false) { obj("qa_id" to it.i("qa_id"), "question" to it.s("question"), "answer" to it.s("answer")) },
            "cate" to cates)
    }

    on("api/member/v1/feedback") { c ->
        val me = c.me().i("member_id")
        if (c.s("content").isBlank()) fail("请输入反馈内容")
        db.insert("feedbacks", "feedback_id", obj("member_id" to me, "content" to c.s("content"), "mobile" to c.s("mobile"),
            "type_id" to c.i("type_id"), "images" to c.s("images").split("|").filter { it.isNotBlank() }))
        c.message = "提交成功"
        null
    }
}
