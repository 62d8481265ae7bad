/*
 * Holds process-wide mutable state shared across screens: the WeChat API handle, the last
 * location, current user info, a specifications list, default coordinates and request codes for
 * album and camera results.
 */
package com.sybelix.kldao.utils.app

import com.amap.api.location.AMapLocation
import com.sybelix.kldao.bean.SpecificationsItem
import com.sybelix.kldao.bean.VideoUser
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.util.ArrayList

object MyConstant {

  var wxType:Int= 0
  var amapLocation: AMapLocation? =null
  var   wxapi: IWXAPI? = null
  val RESULT_ALBUM_IMAGE = 1000
  val RESULT_CAMERA_IMAGE = 2000
  val RESULT_CAMERA_vedio = 1001
  val RESULT_ALBUM_vedio = 2001
  var myInfo: VideoUser = VideoUser()
  var list: MutableList<SpecificationsItem> = ArrayList<SpecificationsItem>()
  /**
   * These starting coordinates stay in place until other code assigns new ones.
   */
  var latitude:Double=39.91405//纬度
  var longitude:Double=116.405419//经度
}
