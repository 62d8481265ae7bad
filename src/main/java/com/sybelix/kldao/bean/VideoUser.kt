package com.sybelix.kldao.bean

/**
 * data and member start empty, so reading them before the profile has loaded gives empty fields.
 */
class VideoUser {
    var banner: MutableList<UserInforBanner>
    var data = UserInforData()
    var member = UserInforMenber()

    init {
        banner = ArrayList()
    }

}
