/*
 * Empty subclass; all behaviour comes from JCommonService.
 */
package com.sybelix.kldao.myservice

import cn.jpush.android.service.JCommonService

class JPushService:JCommonService()
