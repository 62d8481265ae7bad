// Part of the stand-in for the app's own server: the second API style (news columns and news, fans and follows, videos).
package server

import com.google.gson.JsonObject

private fun StubServer.newsView(n: JsonObject, me: Int): JsonObject {
    val id = n.i("id")
    val ops = { type: String -> db.t("news_ops").filter { it.i("news_id") == id && it.s("type") == type } }
    val collects = ops("collect")
    val likes = ops("like")
    return obj(
        "id" to id, "deptId" to n.i("deptId"), "columnId" to n.i("columnId"), "pageOrder" to n.i("pageOrder"), "browseNum" to n.i("browseNum"),
        "collectNum" to collects.size, "commentNum" to 0, "likeNum" to likes.size,
        "createBy" to n.s("createBy"), "createTime" to n.s("createTime"), "updateBy" to n.s("updateBy"), "updateTime" to n.s("updateTime"),
        "newsTitle" to n.s("newsTitle"), "newsContent" to n.s("newsContent"), "status" to n.s("status"),
        "isCollect" to if (collects.any { it.i("member_id") == me && me != 0 }) "1" else "0",
        "isLike" to if (likes.any { it.i("member_id") == me && me != 0 }) "1" else "0"
    )
}

private fun columnView(c: JsonObject) = obj("id" to c.i("id"), "name" to c.s("columnName"), "columnName" to c.s("columnName"), "parentId" to c.i("parentId"))

/** Collect or like: operType "1" sets the member's mark on the news, "0" takes it away. */
private fun StubServer.toggleNews(c: Call, type: String) {
    val me = c.me().i("member_id")
    val id = db.find("news", "id", c.i("newsId"))?.i("id") ?: fail("新闻不存在")
    db.t("news_ops").removeIf { it.i("news_id") == id && it.i("member_id") == me && it.s("type") == type }
    if (c.s("operType") == "1") db.insert("news_ops", "op_id", obj("news_id" to id, "member_id" to me, "type" to type))
}

/** A follow as FansFollow: userId is followed by fansUserId; mutual when userId follows back. In a follow list ([mine])
 *  the fans fields name the followed member, as the app shows and unfollows the fans fields in both lists. */
private fun StubServer.fansView(f: JsonObject, mine: Boolean = false): JsonObject {
    val user = if (mine) f.i("member_id") else f.i("followed_id")
    val fan = if (mine) f.i("followed_id") else f.i("member_id")
    return obj("id" to f.i("follow_id"), "userId" to user, "fansUserId" to fan, "nickName" to nickname(user), "userAvatar" to avatar(user),
        "fansNickName" to nickname(fan), "fansUserAvatar" to avatar(fan), "createTime" to f.s("create_at"),
        "mutualFollow" to follows(user, fan))
}

internal fun StubServer.newsRoutes() {
    on("union/anonymous/app/column/tree") {
        db.t("news_columns").filter { it.i("parentId") == 0 }.map { top ->
            columnView(top).also { it.add("children", json(db.t("news_columns").filter { c -> c.i("parentId") == top.i("id") }.map { c -> columnView(c) })) }
        }
    }

    on("union/anonymous/app/news/byColumnId") { c ->
        val me = c.meId()
        val top = db.find("news_columns", "id", c.i("columnId")) ?: fail("栏目不存在")
        // One group per sub-column, in the tree's order (the app opens group N as sub-column N), empty ones too.
        db.t("news_columns").filter { it.i("parentId") == top.i("id") }.map { col ->
            obj("columnId" to col.i("id"), "columnName" to col.s("columnName"),
                "list" to db.t("news").filter { it.i("columnId") == col.i("id") }.sortedByDescending { it.s("createTime") }.take(3).map { newsView(it, me) })
        }
    }

    on("union/anonymous/app/column/page") { c ->
        val me = c.meId()
        val col = c.i("parentId")
        val ids = setOf(col) + db.t("news_columns").filter { it.i("parentId") == col }.map { it.i("id") }
        val rows = db.t("news").filter { it.i("columnId") in ids && (c.s("releaseStatus").isEmpty() || it.s("status") == c.s("releaseStatus")) }
            .sortedByDescending { it.s("createTime") }
        recordsOf(rows, c.i("pageNum"), c.i("pageSize")) { newsView(it, me) }
    }

    on("union/anonymous/app/news/queryById") { c ->
        val n = db.find("news", "id", c.i("id")) ?: fail("新闻不存在")
        n.addProperty("browseNum", n.i("browseNum") + 1)
        newsView(n, c.meId())
    }

    on("union/oper/collect") { c -> toggleNews(c, "collect"); null }
    on("union/oper/like") { c -> toggleNews(c, "like"); null }

    on("union/news/collectList") { c ->
        val me = c.me().i("member_id")
        val ids = db.t("news_ops").filter { it.i("member_id") == me && it.s("type") == "collect" }.map { it.i("news_id") }
        ids.reversed().mapNotNull { db.find("news", "id", it) }.map { newsView(it, me) }
    }

    on("video/app/userFansListMy") { c ->
        val me = c.me().i("member_id")
        val name = c.s("userNickName")
        val rows = db.t("follows").filter { it.i("followed_id") == me && (name.isEmpty() || nickname(it.i("member_id")).contains(name)) }.reversed()
        recordsOf(rows, c.i("pageNum"), c.i("pageSize")) { fansView(it) }
    }

    on("video/app/userFollowListMy") { c ->
        val me = c.me().i("member_id")
        val name = c.s("userNickName")
        val rows = db.t("follows").filter { it.i("member_id") == me && (name.isEmpty() || nickname(it.i("followed_id")).contains(name)) }.reversed()
        recordsOf(rows, c.i("pageNum"), c.i("pageSize")) { fansView(it, mine = true) }
    }

    on("video/app/followUser") { c -> follow(c, "followUserId"); null }
    on("video/app/followUserCancel") { c -> unfollow(c, "followUserId"); null }

    on("video/anonymous/videoCategory") { db.t("video_categories").map { obj("id" to it.i("id"), "title" to it.s("title"), "status" to "0") } }

    // videoQueryType: "1" recommended, "2" by members the caller follows, "3" the caller's own; newest first; title filters.
    on("video/app/videoList") { c ->
        val me = c.meId()
        val title = c.s("title")
        val rows = db.t("videos").filter {
            when (c.s("videoQueryType")) {
                "1" -> it.get("isRecommend")?.asBoolean == true
                "2" -> follows(me, it.i("userId"))
                "3" -> it.i("userId") == me && me != 0
                else -> true
            } && it.s("title").contains(title)
        }
            .sortedByDescending { it.i("id") }
        recordsOf(rows, c.i("pageNum"), c.i("pageSize")) { videoView(it, me) }
    }

    on("video/app/videoLikedListMy") { c ->
        val me = c.me().i("member_id")
        val liked = db.t("video_likes").filter { it.i("member_id") == me }.map { it.i("video_id") }.toSet()
        recordsOf(db.t("videos").filter { it.i("id") in liked }, c.i("pageNum"), c.i("pageSize")) { videoView(it, me) }
    }
}

private fun StubServer.videoView(v: JsonObject, me: Int) = obj(
    "id" to v.i("id"), "userId" to v.i("userId"), "deptId" to v.i("deptId"), "videoCategoryId" to v.i("videoCategoryId"),
    "videoCategoryName" to v.s("videoCategoryName"), "title" to v.s("title"), "videoCoverImg" to v.s("videoCoverImg"),
    "videoDuration" to v.i("videoDuration"), "likedCount" to db.t("video_likes").count { it.i("video_id") == v.i("id") }, "commentCount" to 0,
    "collectCount" to 0, "status" to v.s("status"), "lookCount" to v.i("lookCount"), "aliyunVideoId" to v.s("aliyunVideoId"),
    "isRecommend" to (v.get("isRecommend")?.asBoolean == true), "isDraft" to false,
    "myAlreadyLiked" to db.t("video_likes").any { it.i("video_id") == v.i("id") && it.i("member_id") == me },
    "myAlreadyFollow" to follows(me, v.i("userId")), "aliyunVideoUrl" to v.s("aliyunVideoUrl"),
    "userNickName" to nickname(v.i("userId")), "userAvatar" to avatar(v.i("userId"))
)
