package com.sybelix.kldao.mvp.unione.news_detail

import android.graphics.Color
import android.os.Bundle

import com.sybelix.kldao.R
import com.sybelix.kldao.bean.News
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.view.HtmlFormat

import kotlinx.android.synthetic.main.act_unione_newsdetail.*

/**
 * One news article (the Serializable "news" extra): title, time and HTML content, with like and
 * collect toggles. The flags are the server's strings, "1" set and "0" not set; operType sends the
 * new state.
 */
class NewsDetailAct : BaseMvpActivity<INewsDetailView, NewsDetailPresenter>(), INewsDetailView {
    lateinit var news: News
    var isCollect = "0"
    var isLike = "0"

    override fun initPresenter(): NewsDetailPresenter {
        return NewsDetailPresenter(this)
    }

    override fun initViewId() = R.layout.act_unione_newsdetail

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true, R.color.white)
        val bundle = intent.getBundleExtra("bundle")!!
        news = bundle.getSerializable("news") as News
        isCollect = news.isCollect
        isLike = news.isLike

        tvTitle.text = "详情"
        tvNewsTitle.text = news.newsTitle
        tvNewsTime.text = news.createTime
        webView.settings.defaultTextEncodingName = "utf-8"
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0))
        if (news.newsContent.isNotEmpty()) {
            webView.loadDataWithBaseURL(null, HtmlFormat.getNewContent(news.newsContent), "text/html", "UTF-8", null)
        }
        showFlags()
        onClick()
        // The server's own flags for this user replace the ones the list item carried.
        presenter.newsById(news.id)
    }

    fun onClick() {
        ivBack.setOnClickListener { finish() }
        tvLike.setOnClickListener {
            presenter.newsLike(if (isLike == "1") "0" else "1", news.id)
        }
        tvCollect.setOnClickListener {
            presenter.newsCollect(if (isCollect == "1") "0" else "1", news.id)
        }
    }

    fun showFlags() {
        tvLike.text = (if (isLike == "1") "已赞 " else "点赞 ") + news.likeNum
        tvCollect.text = if (isCollect == "1") "已收藏" else "收藏"
    }

    override fun onSetCollectLick(isCollect: String, isLike: String) {
        this.isCollect = isCollect
        this.isLike = isLike
        showFlags()
    }

    override fun onNewsCollect(operType: String) {
        isCollect = operType
        showFlags()
    }

    override fun onNewsLike(operType: String) {
        // The count shown follows the toggle, as the list screens show likeNum.
        if (operType == "1") news.likeNum += 1 else if (news.likeNum > 0) news.likeNum -= 1
        isLike = operType
        showFlags()
    }
}
