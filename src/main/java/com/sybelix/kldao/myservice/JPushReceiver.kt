/*
 * Empty subclass; all behaviour comes from JPushMessageReceiver.
 */
package com.sybelix.kldao.myservice

import cn.jpush.android.service.JPushMessageReceiver

class JPushReceiver : JPushMessageReceiver()
