package com.sybelix.kldao.bean

/**
 * data and member are lateinit, so reading either before it is assigned throws.
 */
class VideoUser {
    var banner: MutableList<UserInforBanner>
    lateinit var data: UserInforData
    lateinit var member: UserInforMenber

    init {
        banner = ArrayList()
    }

}
