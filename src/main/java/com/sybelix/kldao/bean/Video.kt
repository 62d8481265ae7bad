/*
 * Mutable video record combining ids, category, cover, counters, flags and the uploader's nickname
 * and avatar. Numeric fields default to 0 and flags to false.
 */
package com.sybelix.kldao.bean

class Video {
        var id = 0
        var userId = 0
        var deptId = 0
        var videoCategoryId = 0
        var videoCategoryName = ""
        var title = ""
        var videoCoverImg = ""
        var videoDuration = 0
        var likedCount = 0
        var commentCount = 0
        var collectCount = 0
        var status = ""
        var lookCount = 0
        /**
         * aliyunVideoId and aliyunVideoUrl are separate fields, so setting one leaves the other
         * unchanged.
         */
        var aliyunVideoId = ""
        var isRecommend = false
        var isDraft = false
        //当前用户是否点赞了
        var myAlreadyLiked = false
        //是否已关注
        var myAlreadyFollow = false

        var aliyunVideoUrl = ""

        //用户昵称
        var userNickName = ""
        //用户头像
        var userAvatar = ""

        }
