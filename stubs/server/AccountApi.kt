// Part of the stand-in for the app's own server: sign-in, SMS codes, phone binding, passwords, profile, app version, feedback, notices.
package server

internal fun StubServer.accountRoutes() {
    // WeChat sign-in. The code stands for the WeChat account (the WeChat service itself is outside);
    // a member with no phone is still signed in: the app asks for the phone before a sign-up.
    on("api/member/v1/app_login") { c ->
        val m = wechatLogin(c.s("code"))
        obj("token" to m.s("token"), "headimgurl" to m.s("headimgurl"), "member_id" to m.i("member_id"), "mobile" to m.s("mobile"),
            "nickname" to m.s("nickname"))
    }

    on("auth/login/app/password") { c ->
        val m = db.t("members").firstOrNull { it.s("mobile") == c.s("username") && it.s("mobile").isNotEmpty() } ?: fail("用户不存在")
        if (m.s("password") != c.s("password")) fail("密码错误")
        newSession(m)
        obj("accessToken" to m.s("token"), "member_id" to m.i("member_id"))
    }

    on("auth/login/phone/code") { c ->
        val phone = c.s("phoneNumber").ifEmpty { c.s("phone") }
        checkSms(phone, c.s("code"))
        val m = db.t("members").firstOrNull { it.s("mobile") == phone && phone.isNotEmpty() } ?: fail("用户不存在")
        newSession(m)
        obj("accessToken" to m.s("token"), "member_id" to m.i("member_id"))
    }

    on("system/anonymous/register") { c ->
        val phone = c.s("phonenumber")
        if (phone.isEmpty() || c.s("password").isEmpty()) fail("请输入手机号和密码")
        if (db.t("members").any { it.s("mobile") == phone }) fail("手机号已注册")
        db.insert("members", "member_id", obj("openid" to "", "nickname" to c.s("nickName"), "headimgurl" to c.s("avatar"),
            "mobile" to phone, "password" to c.s("password"), "sex" to "0", "coin" to "0.00", "score" to 0, "invite_member_id" to "0"))
        null
    }

    on("system/app/wechatBinding") { c ->
        val m = c.me()
        if (db.t("members").any { it.s("openid") == c.s("wechatOpenId") && it !== m }) fail("该微信已绑定其他账号")
        m.addProperty("openid", c.s("wechatOpenId"))
        if (c.s("avatar").isNotEmpty()) m.addProperty("headimgurl", c.s("avatar"))
        null
    }

    on("auth/logout") { c ->
        c.member?.addProperty("token", "")
        lastMemberId = null
        null
    }

    on("api/com/v1/send_code") { c ->
        val phone = c.s("mobile").ifEmpty { c.s("phoneNumber") }
        if (!Regex("1\\d{10}").matches(phone)) fail("手机号格式不正确")
        sendSms(phone)
        c.message = "验证码已发送"
        null
    }

    on("message/anonymous/verificationCode") { c ->
        checkSms(c.s("phoneNumber"), c.s("code").ifEmpty { c.s("verificationCode") })
        null
    }

    on("api/member/v1/bind") { c ->
        val m = c.me()
        val phone = c.s("mobile")
        checkSms(phone, c.s("sms_code"))
        if (db.t("members").any { it.s("mobile") == phone && it !== m }) fail("该手机号已绑定其他账号")
        m.addProperty("mobile", phone)
        c.message = "绑定成功"
        null
    }

    on("system/anonymous/modifyPasswordByCode") { c ->
        checkSms(c.s("phone"), c.s("code"))
        val m = db.t("members").firstOrNull { it.s("mobile") == c.s("phone") } ?: fail("用户不存在")
        m.addProperty("password", c.s("password"))
        null
    }

    on("system/anonymous/modifyPassword") { c ->
        val m = c.me()
        if (m.s("password") != c.s("oldPassword")) fail("原密码错误")
        m.addProperty("password", c.s("password"))
        null
    }

    on("system/app/changePhoneNumber") { c ->
        val m = c.me()
        if (m.s("mobile") != c.s("oldPhoneNumber")) fail("原手机号不正确")
        if (m.s("password").isNotEmpty() && m.s("password") != c.s("password")) fail("密码错误")
        checkSms(c.s("newPhoneNumber"), c.s("smsCode"))
        m.addProperty("mobile", c.s("newPhoneNumber"))
        m.addProperty("token", "")
        null
    }

    on("system/anonymous/checkUpdate") { c ->
        val v = db.t("app_versions").filter { it.s("type") == c.s("type").ifEmpty { "1" } }.maxByOrNull { it.s("version") } ?: fail("暂无更新")
        v.texts("content", "version", "ifForce", "type", "downloadPath")
    }

    on("system/app/deptList") { db.t("departments").map { obj("deptId" to it.i("deptId"), "deptName" to it.s("deptName"), "parentId" to it.i("parentId")) } }

    on("system/app/realNameAuthentication") { c ->
        val m = c.me()
        if (c.s("staffName").isEmpty() || c.s("staffNo").isEmpty()) fail("请填写姓名和工号")
        db.find("departments", "deptId", c.i("deptId")) ?: fail("部门不存在")
        m.addProperty("realName", c.s("staffName"))
        m.addProperty("jobNumber", c.s("staffNo"))
        m.addProperty("deptId", c.i("deptId"))
        null
    }

    on("api/member/v1/edit") { c ->
        val m = c.me()
        for (k in listOf("background", "headimgurl", "nickname", "sex", "birthday", "signature", "mobile"))
            if (c.body.has(k)) m.addProperty(k, c.s(k))
        c.message = "修改成功"
        null
    }

    on("system/app/feedback") { c ->
        if (c.s("content").isEmpty()) fail("请输入内容")
        db.insert("feedbacks", "feedback_id", obj("member_id" to c.meId(), "content" to c.s("content"), "type_id" to -1))
        null
    }

    // The member's notices and those for every member (member_id 0), newest first.
    on("system/app/noticeList") { c ->
        val me = c.me().i("member_id")
        val rows = db.t("notices").filter { it.i("member_id") == 0 || it.i("member_id") == me }.sortedByDescending { it.s("createTime") }
        recordsOf(rows, c.i("pageNum"), c.i("pageSize")) { it }
    }

    on("api/member/v1/index") { c ->
        val m = c.me()
        obj(
            "banner" to db.t("banners").filter { it.s("place") == "mine" }.map {
                obj("banner_id" to it.i("banner_id"), "url" to it.s("url"), "title" to it.s("title"), "pic" to it.s("pic"))
            },
            "data" to memberStats(m.i("member_id"), m.i("member_id")),
            "member" to memberView(m)
        )
    }
}
