/*
 * An article entry with id, title, image URL and link, all strings that default to empty.
 */
package com.sybelix.kldao.bean

class Articles {
    var article_id: String = ""
    var title: String = ""
    var image_url: String = ""
    var url: String = ""

}
