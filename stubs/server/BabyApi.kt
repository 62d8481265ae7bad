// Part of the stand-in for the app's own server: babies and their photo records.
package server

import com.google.gson.JsonObject
import java.util.Calendar

private val BABY_TEXT = arrayOf("name", "avatar", "background", "sex", "cardID", "birthday", "mobile", "city", "relation", "blood_type")

/** The age on [date] of a child born on [birthday] ("3岁2个月"; "" when unknown). */
private fun age(birthday: String, date: String): String {
    val b = ymd(birthday) ?: return ""
    val d = ymd(date) ?: return ""
    var months = (d.first - b.first) * 12 + (d.second - b.second) - if (d.third in 1 until b.third) 1 else 0
    if (months < 0) return ""
    val years = months / 12
    months %= 12
    return (if (years > 0) "${years}岁" else "") + (if (months > 0 || years == 0) "${months}个月" else "")
}

private fun weekday(date: String): String {
    val d = ymd(date)?.takeIf { it.third > 0 } ?: return ""
    val cal = Calendar.getInstance().apply { set(d.first, d.second - 1, d.third) }
    return listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")[cal.get(Calendar.DAY_OF_WEEK) - 1]
}

private fun StubServer.myBaby(c: Call) = owned(c, "babies", "baby_id", "宝宝不存在")

private fun fillBaby(c: Call, b: JsonObject) {
    if (c.s("name").isBlank()) fail("请输入宝宝姓名")
    if (c.s("birthday").isNotEmpty() && ymd(c.s("birthday")) == null) fail("生日格式不正确")
    for (k in BABY_TEXT) if (c.body.has(k)) b.addProperty(k, c.s(k))
}

internal fun StubServer.babyRoutes() {
    on("api/photo/v1/my_baby") { c ->
        val me = c.me().i("member_id")
        db.t("babies").filter { it.i("member_id") == me }.pageSlice(c.page()).map { b ->
            b.texts(*BABY_TEXT).also {
                it.addProperty("baby_id", b.i("baby_id"))
                it.addProperty("record_num", db.t("baby_records").count { r -> r.i("baby_id") == b.i("baby_id") })
            }
        }
    }

    on("api/photo/v1/add_baby") { c ->
        val me = c.me().i("member_id")
        val b = obj("member_id" to me, "background" to "", "blood_type" to "")
        fillBaby(c, b)
        db.insert("babies", "baby_id", b)
        c.message = "添加成功"
        null
    }

    on("api/photo/v1/edit_baby") { c ->
        fillBaby(c, myBaby(c))
        c.message = "修改成功"
        null
    }

    on("api/photo/v1/del_baby") { c ->
        val b = myBaby(c)
        db.t("babies").remove(b)
        db.t("baby_records").removeIf { it.i("baby_id") == b.i("baby_id") }
        c.message = "删除成功"
        null
    }

    on("api/photo/v1/lists") { c ->
        val b = myBaby(c)
        val rows = db.t("baby_records").filter { it.i("baby_id") == b.i("baby_id") }.sortedWith(compareByDescending<JsonObject> { it.s("date") }
            .thenByDescending { it.i("record_id") })
        obj("baby" to b.texts(*BABY_TEXT).also {
            it.addProperty("baby_id", b.i("baby_id"))
            it.addProperty("age", age(b.s("birthday"), day()))
        }, "list" to pageOf(rows, c.page(), asText = false) { r ->
            r.texts("title", "date", "location", "create_at").also {
                it.addProperty("record_id", r.i("record_id"))
                it.addProperty("member_id", r.i("member_id"))
                it.addProperty("type_id", r.i("type_id"))
                it.addProperty("member_name", nickname(r.i("member_id")))
                it.addProperty("age", age(b.s("birthday"), r.s("date")))
                it.addProperty("week", weekday(r.s("date")))
                it.add("tag", json(r.strings("tag")))
                it.add("multi", json(r.strings("multi")))
            }
        })
    }

    on("api/photo/v1/set_background") { c ->
        myBaby(c).addProperty("background", c.s("background"))
        c.message = "设置成功"
        null
    }

    on("api/photo/v1/publish") { c ->
        val b = myBaby(c)
        val multi = c.s("multi").split("|").filter { it.isNotBlank() }
        if (multi.isEmpty() && c.s("title").isBlank()) fail("请上传照片或视频")
        val date = dateOrToday(c.s("date"))
        db.insert("baby_records", "record_id", obj("baby_id" to b.i("baby_id"), "member_id" to b.i("member_id"), "type_id" to c.i("type_id"),
            "title" to c.s("title"), "multi" to multi, "location" to c.s("location"), "date" to date, "tag" to emptyList<String>()))
        c.message = "发布成功"
        null
    }

    on("api/photo/v1/delete") { c ->
        val me = c.me().i("member_id")
        if (!db.t("baby_records").removeIf { it.i("record_id") == c.i("record_id") && it.i("member_id") == me }) fail("记录不存在")
        c.message = "删除成功"
        null
    }
}
