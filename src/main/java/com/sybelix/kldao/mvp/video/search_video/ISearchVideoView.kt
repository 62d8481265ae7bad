/*
 * Receives the full accumulated video list once each search request settles.
 */
package com.sybelix.kldao.mvp.video.search_video

import com.sybelix.kldao.bean.Video

interface ISearchVideoView {
        fun setData(videoList:List<Video>)
}
