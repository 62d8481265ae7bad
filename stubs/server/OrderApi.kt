// Part of the stand-in for the app's own server: sign-up packages, orders (unpaid until paid), frequent contacts.
package server

import com.google.gson.JsonObject

/** Makes an order of a package for the member; [orderType] 0 online sign-up, 1 offline sign-up. */
private fun StubServer.newOrder(c: Call, orderType: Int): JsonObject {
    val m = c.me()
    val a = activityOf(c.i("activity_id")) ?: fail("活动不存在")
    val g = db.find("goods", "goods_id", c.i("goods_id"))?.takeIf { it.i("activity_id") == a.i("activity_id") } ?: fail("请选择套餐")
    if (now() < a.l("sign_start_date") || now() > a.l("sign_end_date")) fail("不在报名时间内")
    val teamId = c.i("team_id")
    if (teamId != 0) {
        val t = teamOf(teamId)?.takeIf { it.i("activity_id") == a.i("activity_id") } ?: fail("团队不存在")
        if (!inTeam(teamId, m.i("member_id")) && t.i("member_limit") in 1..teamSize(t)) fail("团队人数已满")
    }
    val order = db.insert("orders", "order_id", obj(
        "member_id" to m.i("member_id"), "order_type" to orderType, "activity_id" to a.i("activity_id"), "team_id" to teamId,
        "goods_id" to g.s("goods_id"), "activity_name" to a.s("activity_name"), "goods_name" to g.s("goods_name"), "goods_image" to g.s("image"),
        "quantity" to "1", "pay_price" to g.s("price"), "total_price" to g.s("price"), "pay_type" to "wechat", "pay_status" to 0,
        "reg_info" to c.s("reg_info").ifEmpty { "[]" }, "delivery_status" to 0, "edit_address_time" to 0, "buy_name" to "", "buy_mobile" to "",
        "buy_address" to "", "pay_at" to "", "verifycode" to "", "invite_member_id" to m.s("invite_member_id")))
    order.addProperty("order_no", orderNo(order))
    if (orderType == 1) order.addProperty("verifycode", "A" + String.format("%04d", order.i("order_id")))
    return order
}

/** What the app hands to WeChat Pay for the order (the payment itself is outside; tests mark orders paid). */
private fun payParams(order: JsonObject) = obj(
    "appid" to "wx-stub-app", "partnerid" to "stub-partner", "prepayid" to "prepay-" + order.s("order_no"),
    "noncestr" to newToken().take(16), "timestamp" to now().toString(), "sign" to newToken().uppercase(), "order_no" to order.s("order_no")
)

private fun StubServer.contactView(r: JsonObject) = r.texts("name", "sex", "cardID", "birthday", "mobile", "city").also { it.addProperty("common_id", r.i("common_id")) }

internal fun StubServer.orderRoutes() {
    on("api/sign/v1/detail") { c ->
        val a = activityOf(c.i("activity_id")) ?: fail("活动不存在")
        val id = a.i("activity_id")
        val me = c.meId()
        val team = teamOf(c.i("team_id"))?.takeIf { it.i("activity_id") == id }
        val data = obj(
            "detail" to activityDetail(a),
            "goods" to db.t("goods").filter { it.i("activity_id") == id }.map { g ->
                g.texts("goods_name", "image", "detail", "price", "sort", "need_user_info", "status", "create_at").also {
                    it.addProperty("activity_id", id)
                    it.addProperty("goods_id", g.i("goods_id"))
                    it.addProperty("adult_num", g.i("adult_num"))
                    it.addProperty("children_num", g.i("children_num"))
                    it.addProperty("sales", db.t("orders").count { o -> o.i("goods_id") == g.i("goods_id") && o.i("pay_status") == 1 }.toString())
                }
            },
            "team_member" to (team?.let { t -> db.t("team_members").filter { it.i("team_id") == t.i("team_id") } } ?: emptyList())
                .map { obj("team_mid" to it.i("team_mid"), "headimgurl" to avatar(it.i("member_id"))) },
            "is_reg" to if (registered(id, me)) 1 else 0
        )
        if (team != null) data.add("team", obj("team_id" to team.i("team_id"), "logo" to team.s("logo"), "team_name" to team.s("team_name"),
            "city_name" to cityName(team), "monitor_name" to nickname(team.i("monitor_id")), "sign_nums" to teamSize(team),
            "member_limit" to team.i("member_limit")))
        data
    }

    on("api/order/v1/buy") { c ->
        val order = newOrder(c, 0)
        if ((order.s("pay_price").toDoubleOrNull() ?: 0.0) <= 0.0) { payOrder(order); c.message = "报名成功" }
        // The appid and partnerid handed back are fixed strings and sign is a random token, not
        // computed over the other fields as WeChat Pay requires of app payment parameters, so an
        // order from this route that has a price stays unpaid until markPaid is called.
        payParams(order)
    }

    // Packages paid from the member's balance (free ones cost nothing).
    on("api/order/v1/cash") { c ->
        val m = c.me()
        val price = db.find("goods", "goods_id", c.i("goods_id"))?.s("price")?.toDoubleOrNull() ?: 0.0
        if ((m.s("coin").toDoubleOrNull() ?: 0.0) < price) fail("余额不足")
        val order = newOrder(c, 0)
        order.addProperty("pay_type", "balance")
        if (price > 0) addCoin(m.i("member_id"), price, "expense", "报名", "报名" + order.s("activity_name"), 1)
        payOrder(order)
        c.message = "报名成功"
        obj("order_id" to order.i("order_id"), "order_no" to order.s("order_no"))
    }

    on("api/order/v1/offline_buy") { c ->
        val order = newOrder(c, 1)
        if ((order.s("pay_price").toDoubleOrNull() ?: 0.0) <= 0.0) payOrder(order)
        payParams(order)
    }

    on("api/goods/v1/spec_list") { c ->
        val g = db.find("goods", "goods_id", c.i("goods_id")) ?: fail("商品不存在")
        // One size choice per traveller of the package, children first (the sign-up form reads them in that order).
        val travellers = List(g.i("children_num")) { "children" } + List(g.i("adult_num")) { "adult" }
        obj("list" to travellers.flatMap { who -> g.arr("specs").map { it.asJsonObject }.map {
            it.texts("spec_id", "spec_name", "spec_type", "image", "size_image", "spec_value", "sort", "status", "create_at")
                .also { o -> o.addProperty("goods_id", g.s("goods_id")); o.addProperty("spec_type", who) }
        } })
    }

    on("api/member/v1/my_common") { c ->
        val me = c.me().i("member_id")
        db.t("commons").filter { it.i("member_id") == me }.map { contactView(it) }
    }

    on("api/member/v1/del_common") { c ->
        val me = c.me().i("member_id")
        if (!db.t("commons").removeIf { it.i("common_id") == c.i("common_id") && it.i("member_id") == me }) fail("联系人不存在")
        null
    }

    on("api/member/v1/add_common") { c ->
        val me = c.me().i("member_id")
        if (c.s("name").isEmpty() || c.s("mobile").isEmpty()) fail("请填写姓名和手机号")
        db.insert("commons", "common_id", obj("member_id" to me, "name" to c.s("name"), "sex" to c.s("sex"), "avatar" to c.s("avatar"),
            "cardID" to c.s("cardID"), "birthday" to c.s("birthday"), "mobile" to c.s("mobile"), "is_child" to c.i("is_child"), "city" to c.s("city")))
        null
    }

    on("api/member/v1/my_order") { c ->
        val me = c.me().i("member_id")
        db.t("orders").filter { it.i("member_id") == me && it.i("pay_status") == 1 }.sortedByDescending { it.i("order_id") }.map { o ->
            o.texts("order_no", "pay_price", "goods_id", "activity_name", "goods_name", "goods_image", "buy_name", "buy_mobile", "buy_address",
                "verifycode", "pay_at").also {
                it.addProperty("order_id", o.i("order_id"))
                it.addProperty("order_type", o.i("order_type"))
                it.addProperty("delivery_status", o.i("delivery_status"))
                it.addProperty("edit_address_time", o.l("edit_address_time"))
            }
        }
    }

    on("api/member/v1/order_detail") { c ->
        val o = owned(c, "orders", "order_id", "订单不存在")
        o.texts("order_id", "order_no", "out_trade_no", "transaction_id", "invite_member_id", "member_id", "goods_id", "quantity", "pay_price",
            "total_price", "pay_type", "reg_info", "verifycode", "remark", "pay_status", "refund_status", "refund_reason", "refund_time",
            "edit_address_time", "buy_name", "buy_mobile", "buy_address", "express_com", "express_no", "delivery_time", "create_at", "pay_at",
            "express_name", "activity_name", "goods_name", "goods_image").also {
            it.addProperty("order_type", o.i("order_type"))
            it.addProperty("team_id", o.i("team_id"))
            it.addProperty("activity_id", o.i("activity_id"))
            it.addProperty("delivery_status", o.i("delivery_status"))
        }
    }

    on("api/order/v1/complete_express") { c ->
        val o = owned(c, "orders", "order_id", "订单不存在")
        val a = owned(c, "addresses", "address_id", "地址不存在")
        if (o.s("buy_name").isNotEmpty() && now() >= o.l("edit_address_time")) fail("已超过修改时间")
        if (o.i("delivery_status") == 1) fail("已发货，不能修改地址")
        o.addProperty("buy_name", a.s("name"))
        o.addProperty("buy_mobile", a.s("mobile"))
        o.addProperty("buy_address", fullAddress(a))
        c.message = "地址已保存"
        emptyList<Any>()
    }
}
