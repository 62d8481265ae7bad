// Part of the stand-in for the app's own server: home tab, app config, activities, lottery, rankings, invitations.
package server

import com.google.gson.JsonObject

private val DETAIL_TEXT = listOf("activity_name", "banner_image", "need_sign_days", "monitor_prize", "banner_big_image", "cate_id",
    "share_logo", "kf_qrcode", "kf_wechat", "team_background", "share_title", "share_text", "share_title_joined", "share_text_joined",
    "activity_rule_desc", "activity_rule_link", "sign_rule_link", "agreement", "user_info_title", "user_info_sub_title", "subscribe_qrcode",
    "subscribe_title", "rank_member_count", "team_sort_by", "enable_create_team", "team_is_check", "enable_change_goods", "team_need_city",
    "team_show_province", "team_show_city", "team_show_district", "coupon_id", "type_id", "publish_count", "have_publish_count",
    "time_status", "content", "examine_status", "status", "create_at", "share_url", "activity_area")

/** An activity as Lists (home and activity list). */
internal fun StubServer.activityItem(a: JsonObject) = obj(
    "activity_id" to a.i("activity_id"), "activity_name" to a.s("activity_name"), "banner_image" to a.s("banner_image"),
    "cate_id" to a.s("cate_id"), "start_date" to a.l("start_date"), "end_date" to a.l("end_date"),
    "sign_start_date" to a.l("sign_start_date"), "sign_end_date" to a.l("sign_end_date"), "sign_nums" to signNums(a).toString()
)

/** An activity's full detail (Detail / SignUpDetail): texts, with ids and dates as numbers. */
internal fun StubServer.activityDetail(a: JsonObject): JsonObject {
    val d = a.texts(*DETAIL_TEXT.toTypedArray())
    d.addProperty("activity_id", a.i("activity_id"))
    for (k in listOf("start_date", "end_date", "sign_start_date", "sign_end_date")) d.addProperty(k, a.l(k))
    d.addProperty("sign_nums", signNums(a).toString())
    d.addProperty("publish_count", db.t("moments").count { it.i("activity_id") == a.i("activity_id") }.toString())
    return d
}

/** Categories with their activities (Activitys). */
internal fun StubServer.categories() = db.t("categories").map { c ->
    obj("cate_id" to c.s("cate_id"), "cate_name" to c.s("cate_name"), "desc" to c.s("desc"),
        "list" to db.t("activities").filter { it.s("cate_id") == c.s("cate_id") }.map { activityItem(it) })
}

/** A team as Teams / TeamList. */
internal fun StubServer.teamItem(t: JsonObject, me: Int) = obj(
    "team_id" to t.i("team_id"), "team_name" to t.s("team_name"), "logo" to t.s("logo"), "monitor_name" to nickname(t.i("monitor_id")),
    "sign_nums" to teamSize(t).toString(), "member_limit" to t.s("member_limit"), "city_name" to cityName(t),
    "is_join" to if (inTeam(t.i("team_id"), me)) 1 else 0
)

internal fun StubServer.monitors() = db.t("teams").map { it.i("monitor_id") }.distinct().mapNotNull { memberOf(it) }

/** Members ranked by influence (YingXiangLiShouYe / YingxiangliRunking). */
internal fun StubServer.influenceRank(ids: List<Int>) = ids.distinct().mapNotNull { memberOf(it) }
    .sortedWith(compareByDescending<JsonObject> { influence(it.i("member_id")) }.thenBy { it.i("member_id") })

internal fun StubServer.homeRoutes() {
    on("api/sign/v1/config") { db.o("config").texts("sign_desc", "join_team", "share_logo", "share_title", "share_desc",
        "moment_desc", "invite_rule_desc", "score_rule_url", "agreement_link") }

    on("api/index/v1/lists") { c ->
        val me = c.meId()
        obj(
            "banner" to db.t("banners").filter { it.s("place") == "home" }.map { it.texts("banner_id", "url", "title", "pic") },
            "activity" to categories(),
            "article" to db.t("articles").map { it.texts("article_id", "title", "image_url", "url") },
            "team" to db.t("teams").sortedByDescending { teamSize(it) }.take(4).map { teamItem(it, me) },
            "monitor" to monitors().take(4).map {
                obj("monitor_id" to it.s("member_id"), "monitor_name" to it.s("nickname"), "headimgurl" to it.s("headimgurl"),
                    "follow_status" to followStatus(me, it.i("member_id")))
            },
            "members" to db.t("members").size
        )
    }

    on("api/rank/v1/rank2") { c ->
        val ranked = influenceRank(db.t("members").map { it.i("member_id") })
        obj("list" to pageOf(ranked.withIndex().toList(), c.page()) { (n, m) ->
            obj("rank_id" to n + 1, "member_id" to m.i("member_id"), "nickname" to m.s("nickname"), "headimgurl" to m.s("headimgurl"),
                "result2" to influence(m.i("member_id")).toString())
        })
    }

    on("api/activity/v1/lists") { obj("activity" to categories()) }

    on("api/activity/v1/detail") { c ->
        val a = activityOf(c.i("activity_id")) ?: fail("活动不存在")
        val id = a.i("activity_id")
        val me = c.meId()
        val joined = (signUps(id).map { it.i("member_id") } + db.t("teams").filter { it.i("activity_id") == id }
            .flatMap { teamMemberIds(it.i("team_id")) }).distinct()
        obj(
            "is_monitor" to if (db.t("teams").any { it.i("activity_id") == id && it.i("monitor_id") == me && me != 0 }) 1 else 0,
            "is_reg" to if (registered(id, me)) 1 else 0,
            "detail" to activityDetail(a),
            "team_member" to joined.mapNotNull { teamMemberView(it, me) }
        )
    }

    on("api/lottery/v1/info") { c ->
        val a = activityOf(c.i("activity_id")) ?: fail("活动不存在")
        val lottery = a.getAsJsonObject("lottery") ?: JsonObject()
        val won = db.t("draws").filter { it.i("activity_id") == a.i("activity_id") }.sortedByDescending { it.i("draw_id") }
        obj(
            "left_count" to leftDraws(a.i("activity_id"), c.meId()),
            "lottery" to obj("lottery_id" to a.s("activity_id"), "title" to lottery.s("title"), "info" to lottery.s("info")),
            "record" to won.filter { it.s("prize").isNotEmpty() }.map {
                obj("nickname" to nickname(it.i("member_id")), "headimgurl" to avatar(it.i("member_id")), "prize" to it.s("prize"), "note" to it.s("note"))
            }
        )
    }

    on("api/lottery/v1/lottery") { c ->
        val me = c.me().i("member_id")
        val a = activityOf(c.i("activity_id")) ?: fail("活动不存在")
        val id = a.i("activity_id")
        if (leftDraws(id, me) <= 0) fail("抽奖次数已用完", "2")
        val prizes = a.getAsJsonObject("lottery")?.arr("prizes")?.map { it.asJsonObject } ?: emptyList()
        val n = db.t("draws").count { it.i("member_id") == me && it.i("activity_id") == id }
        val prize = if (prizes.isEmpty()) JsonObject() else prizes[(n + me) % prizes.size]
        val type = prize.i("prizetype")
        db.insert("draws", "draw_id", obj("member_id" to me, "activity_id" to id, "prize" to if (type == 0) "" else prize.s("prize"),
            "note" to prize.s("note")))
        if (type == 0) fail("很遗憾，没有中奖", "1")
        db.insert("prizes", "prize_id", obj("member_id" to me, "activity_id" to id, "prize_name" to prize.s("prize"),
            "prize" to prize.s("pic"), "time" to now(), "sendstutas" to 0, "name" to "", "mobile" to "", "address" to "", "sendtime" to 0))
        c.prizetype = type
        c.message = "恭喜获得" + prize.s("prize")
        null
    }

    on("api/moment/v1/activity_lists") { c ->
        val me = c.meId()
        pageOf(moments(me) { it.i("activity_id") == c.i("activity_id") }, c.page()) { momentView(it, me) }
    }

    on("api/coin/v1/share_index") { c ->
        val m = c.me()
        val me = m.i("member_id")
        val config = db.o("config")
        val invited = { id: Int -> db.t("members").count { it.i("invite_member_id") == id } }
        val rank = db.t("members").filter { invited(it.i("member_id")) > 0 }.sortedByDescending { invited(it.i("member_id")) }
        val monitorRank = monitors().sortedByDescending { invited(it.i("member_id")) }
        val myTeams = db.t("teams").filter { it.i("monitor_id") == me && (c.i("activity_id") == 0 || it.i("activity_id") == c.i("activity_id")) }
        val pics = db.t("banners").filter { it.s("place") == "invite" }.map { it.texts("banner_id", "url", "title", "pic") }
        obj(
            "member" to obj("member_id" to me, "sex" to m.i("sex"), "nickname" to m.s("nickname"), "mobile" to m.s("mobile"),
                "headimgurl" to m.s("headimgurl"), "coin" to m.s("coin"), "score" to m.s("score"), "openid" to m.s("openid"),
                "invite_reg_num" to invited(me).toString(), "create_at" to m.s("create_at")),
            "invite_qrcode" to config.s("invite_qrcode"), "invite_qrcode2" to config.s("invite_qrcode"),
            "invite_rule_desc" to config.s("invite_rule_desc"),
            "invite_pic" to pics, "invite_pic2" to pics,
            "invite_rank" to pageOf(rank, c.page()) {
                obj("member_id" to it.s("member_id"), "nickname" to it.s("nickname"), "headimgurl" to it.s("headimgurl"),
                    "invite_reg_num" to invited(it.i("member_id")).toString())
            },
            "invite_monitor_rank" to monitorRank.map {
                obj("member_id" to it.s("member_id"), "nickname" to it.s("nickname"), "headimgurl" to it.s("headimgurl"),
                    "invite_monitor_num" to invited(it.i("member_id")).toString())
            },
            "visit_list" to myTeams.flatMap { teamMemberIds(it.i("team_id")) }.distinct().filter { it != me }.mapNotNull { memberOf(it) }
                .map { it.texts("member_id", "nickname", "headimgurl") }
        )
    }

    on("api/activity/v1/rank1") { c ->
        val id = c.i("activity_id")
        val ids = signUps(id).map { it.i("member_id") }.distinct()
        val signs = { m: Int -> db.t("signs").filter { it.i("member_id") == m && it.i("activity_id") == id } }
        val ranked = ids.sortedByDescending { signs(it).size }.mapNotNull { memberOf(it) }
        obj("list" to pageOf(ranked.withIndex().toList(), c.page()) { (n, m) ->
            val mine = signs(m.i("member_id"))
            obj("rank_id" to (n + 1).toString(), "member_id" to m.i("member_id"), "nickname" to m.s("nickname"), "headimgurl" to m.s("headimgurl"),
                "signs" to mine.size.toString(), "grade" to mine.map { it.s("date") }.toSet().size.toString(),
                "result1" to mine.sumOf { it.i("time") }.toString())
        })
    }

    on("api/activity/v1/rank2") { c ->
        val ranked = influenceRank(signUps(c.i("activity_id")).map { it.i("member_id") })
        obj("list" to pageOf(ranked.withIndex().toList(), c.page()) { (n, m) ->
            obj("rank_id" to (n + 1).toString(), "member_id" to m.i("member_id"), "nickname" to m.s("nickname"), "headimgurl" to m.s("headimgurl"),
                "result2" to influence(m.i("member_id")).toString())
        })
    }

    on("api/grade/v1/activity_list") { c ->
        val ids = db.t("grades").map { it.i("activity_id") }.toSet()
        obj("list" to pageOf(db.t("activities").filter { it.i("activity_id") in ids }, c.page()) {
            obj("activity_id" to it.i("activity_id"), "activity_name" to it.s("activity_name"), "activity_area" to it.s("activity_area"),
                "start_date" to it.l("start_date"))
        })
    }

    on("api/grade/v1/rank") { c ->
        val a = activityOf(c.i("activity_id")) ?: fail("活动不存在")
        val id = a.i("activity_id")
        val rows = db.t("grades").filter { g ->
            g.i("activity_id") == id && (c.i("goods_id") == 0 || g.i("goods_id") == c.i("goods_id")) &&
                    (c.s("match_no").isEmpty() || g.s("match_no").contains(c.s("match_no")))
        }.sortedBy { it.s("match_time") }
        obj(
            "list" to pageOf(rows.withIndex().toList(), c.page()) { (n, g) ->
                obj("rank" to n + 1, "name" to g.s("name"), "match_no" to g.s("match_no"), "match_time" to g.s("match_time"), "cert_url" to g.s("cert_url"))
            },
            "activity" to obj("activity_area" to a.s("activity_area"), "activity_name" to a.s("activity_name")),
            "level" to db.t("goods").filter { it.i("activity_id") == id }.map { obj("goods_id" to it.i("goods_id"), "goods_name" to it.s("goods_name")) }
        )
    }

    on("api/member/v1/my_prize") { c ->
        val me = c.me().i("member_id")
        db.t("prizes").filter { it.i("member_id") == me }.sortedByDescending { it.i("prize_id") }.pageSlice(c.page()).map {
            val p = it.texts("prize_id", "prize_name", "prize", "sendstutas", "name", "mobile", "address")
            p.addProperty("activity_id", it.i("activity_id"))
            p.addProperty("time", it.l("time").toString())
            p.addProperty("sendtime", if (it.l("sendtime") == 0L) "" else day(it.l("sendtime")))
            p
        }
    }

    on("api/member/v1/receive_prize") { c ->
        val p = owned(c, "prizes", "prize_id", "奖品不存在")
        val addr = owned(c, "addresses", "address_id", "请选择收货地址")
        p.addProperty("name", addr.s("name"))
        p.addProperty("mobile", addr.s("mobile"))
        p.addProperty("address", fullAddress(addr))
        c.message = "领取成功"
        emptyList<Any>()
    }

    on("api/member/v1/prize_detail") { c ->
        val p = owned(c, "prizes", "prize_id", "奖品不存在")
        val d = p.texts("activity_id", "express_com", "express_no", "name", "mobile", "address", "prize_id", "prize_name", "prize", "express_name")
        d.addProperty("time", p.l("time"))
        d.addProperty("sendstutas", p.i("sendstutas"))
        d.addProperty("sendtime", p.l("sendtime"))
        d
    }
}

/** Draws left: one per paid sign-up to the activity, less the draws made. */
internal fun StubServer.leftDraws(activityId: Int, me: Int) =
    if (me == 0) 0 else maxOf(0, signUps(activityId, me).size - db.t("draws").count { it.i("member_id") == me && it.i("activity_id") == activityId })

internal fun StubServer.fullAddress(a: JsonObject) = a.s("province_name") + a.s("city_name") + a.s("district_name") + a.s("detail")
