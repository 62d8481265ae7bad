package com.sybelix.kldao.mvp.activity

import com.sybelix.kldao.AppTest
import server.obj

/** An address of the seed's first member in 浙江省 杭州市 西湖区. */
fun AppTest.addAddress(name: String, isDefault: Int = 0): String =
    AppTest.server.db.insert("addresses", "address_id", obj("member_id" to 1, "name" to name, "mobile" to "13900000000", "province_id" to "1",
        "city_id" to "1", "district_id" to "1", "detail" to "文三路1号", "is_default" to isDefault,
        "province_name" to "浙江省", "city_name" to "杭州市", "district_name" to "西湖区")).get("address_id").asString
