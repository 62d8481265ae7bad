/*
 * Groups shared constants: message codes for client and server, and a notification id, channel id
 * and channel name.
 */
package com.sybelix.kldao.utils.app

class ConstantData {

    companion object{
        const val MSG_FROM_CLIENT = 0
        const val MSG_FROM_SERVER = 1

        const val NOTIFY_ID = 110
        const val CHANNEL_ID = "120";
        const val CHANNEL_NAME = "StepService";

    }
}
