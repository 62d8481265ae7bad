// Part of the stand-in for the app's own server: shells (coin) and points ledgers, points shop, addresses, regions.
package server

import com.google.gson.JsonObject

private fun StubServer.addressView(a: JsonObject) = a.texts("address_id", "name", "mobile", "province_id", "city_id", "district_id", "detail")
    .also {
        it.addProperty("is_default", a.i("is_default"))
        it.addProperty("province_name", regionName("provinces", "province_id", a.s("province_id")))
        it.addProperty("city_name", regionName("cities", "city_id", a.s("city_id")))
        it.addProperty("district_name", regionName("districts", "district_id", a.s("district_id")))
    }

/** Fills an address row from the request; the region ids must name a province, a city in it and a district in that. */
private fun StubServer.fillAddress(c: Call, a: JsonObject) {
    if (c.s("name").isEmpty() || c.s("mobile").isEmpty() || c.s("detail").isEmpty()) fail("请填写完整的收货信息")
    val city = db.find("cities", "city_id", c.s("city_id"))
    val district = db.find("districts", "district_id", c.s("district_id"))
    if (db.find("provinces", "province_id", c.s("province_id")) == null || city?.s("province_id") != c.s("province_id") ||
        district?.s("city_id") != c.s("city_id")) fail("请选择所在地区")
    for (k in listOf("name", "mobile", "province_id", "city_id", "district_id", "detail")) a.addProperty(k, c.s(k))
    val isDefault = c.i("is_default")
    if (isDefault == 1) db.t("addresses").filter { it.i("member_id") == a.i("member_id") }.forEach { it.addProperty("is_default", 0) }
    a.addProperty("is_default", isDefault)
    a.addProperty("province_name", regionName("provinces", "province_id", c.s("province_id")))
    a.addProperty("city_name", regionName("cities", "city_id", c.s("city_id")))
    a.addProperty("district_name", regionName("districts", "district_id", c.s("district_id")))
}

internal fun StubServer.shopRoutes() {
    on("api/coin/v1/lists") { c ->
        val m = c.me()
        val cate = if (c.i("cate_id") == 2) 2 else 1
        val rows = db.t("coin_log").filter { it.i("member_id") == m.i("member_id") && (if (cate == 2) it.i("cate_id") == 2 else it.i("cate_id") != 2) }
            .sortedByDescending { it.i("id") }
        obj("info" to obj("score" to m.s("score"), "coin" to m.s("coin")),
            "list" to pageOf(rows, c.page()) { r ->
                r.texts("coin", "direction", "action", "desc", "create_at").also {
                    it.addProperty("id", r.i("id")); it.addProperty("member_id", r.i("member_id")); it.addProperty("detail_id", r.i("detail_id"))
                }
            })
    }

    on("api/coin/v1/withdraw") { c ->
        val m = c.me()
        val coin = c.s("coin").toDoubleOrNull() ?: 0.0
        if (coin <= 0) fail("请输入提现金额")
        if (coin > (m.s("coin").toDoubleOrNull() ?: 0.0)) fail("贝壳余额不足")
        addCoin(m.i("member_id"), coin, "expense", "提现", "提现" + String.format("%.2f", coin), 2)
        c.message = "提现申请已提交"
        null
    }

    on("api/score/v1/lists") { c ->
        val m = c.me()
        val dir = when (c.i("cate_id")) { 0 -> "income"; 1 -> "expense"; else -> "" }
        val rows = db.t("score_log").filter { it.i("member_id") == m.i("member_id") && (dir.isEmpty() || it.s("direction") == dir) }
            .sortedByDescending { it.i("id") }
        obj("info" to obj("score" to m.s("score"), "score_rule_url" to db.o("config").s("score_rule_url")),
            "list" to pageOf(rows, c.page()) { r ->
                r.texts("score", "direction", "action", "desc", "create_at").also {
                    it.addProperty("id", r.i("id")); it.addProperty("member_id", r.i("member_id")); it.addProperty("detail_id", r.i("detail_id"))
                }
            })
    }

    on("api/score/v1/goods_list") { c ->
        obj("list" to pageOf(db.t("shop_goods"), c.page()) {
            it.texts("goods_id", "goods_title", "need_score", "goods_pic").also { o -> o.addProperty("goods_number", it.i("goods_number")) }
        }, "banner" to db.t("banners").filter { it.s("place") == "shop" }.map { it.texts("banner_id", "pic", "url", "title") })
    }

    on("api/score/v1/goods_detail") { c ->
        val g = db.find("shop_goods", "goods_id", c.i("goods_id")) ?: fail("商品不存在")
        g.texts("goods_id", "goods_title", "need_score", "goods_pic", "detail").also { it.addProperty("goods_number", g.i("goods_number")) }
    }

    on("api/order/v1/exchange") { c ->
        val m = c.me()
        val g = db.find("shop_goods", "goods_id", c.i("goods_id")) ?: fail("商品不存在")
        val a = owned(c, "addresses", "address_id", "请选择收货地址")
        if (g.i("goods_number") <= 0) fail("商品已兑完")
        if (m.i("score") < g.i("need_score")) fail("积分不足")
        g.addProperty("goods_number", g.i("goods_number") - 1)
        addScore(m.i("member_id"), g.i("need_score"), "expense", "兑换", "兑换" + g.s("goods_title"))
        val o = db.insert("orders", "order_id", obj("member_id" to m.i("member_id"), "order_type" to 2, "activity_id" to 0, "team_id" to 0,
            "goods_id" to g.s("goods_id"), "activity_name" to "", "goods_name" to g.s("goods_title"), "goods_image" to g.s("goods_pic"),
            "quantity" to "1", "pay_price" to "0.00", "total_price" to g.s("need_score"), "pay_type" to "score", "pay_status" to 0,
            "reg_info" to "[]", "delivery_status" to 0, "buy_name" to a.s("name"), "buy_mobile" to a.s("mobile"), "buy_address" to fullAddress(a),
            "verifycode" to ""))
        o.addProperty("order_no", orderNo(o))
        payOrder(o)
        c.message = "兑换成功"
        null
    }

    on("api/member/v1/my_address") { c ->
        val me = c.me().i("member_id")
        db.t("addresses").filter { it.i("member_id") == me }.sortedByDescending { it.i("is_default") }.map { addressView(it) }
    }

    on("api/member/v1/add_address") { c ->
        val me = c.me().i("member_id")
        val a = obj("member_id" to me)
        fillAddress(c, a)
        if (db.t("addresses").none { it.i("member_id") == me }) a.addProperty("is_default", 1)
        db.insert("addresses", "address_id", a)
        c.message = "添加成功"
        emptyList<Any>()
    }

    on("api/member/v1/edit_address") { c ->
        val a = owned(c, "addresses", "address_id", "地址不存在")
        fillAddress(c, a)
        c.message = "修改成功"
        emptyList<Any>()
    }

    on("api/member/v1/del_address") { c ->
        val me = c.me().i("member_id")
        if (!db.t("addresses").removeIf { it.i("address_id") == c.i("address_id") && it.i("member_id") == me }) fail("地址不存在")
        null
    }

    // Region lists: the app reads them from BaseBean.toString(), so names must hold no spaces or commas.
    on("api/com/v1/get_province") { db.t("provinces").map { it.texts("province_id", "name") } }
    on("api/com/v1/get_city") { c -> db.t("cities").filter { it.s("province_id") == c.s("province_id") }.map { it.texts("city_id", "name") } }
    on("api/com/v1/get_district") { c -> db.t("districts").filter { it.s("city_id") == c.s("city_id") }.map { it.texts("district_id", "name") } }
}
