/*
 * Callbacks through which InvitationPresenter delivers parsed invitation data or a message text.
 */
package com.sybelix.kldao.mvp.activity.invitation

import com.sybelix.kldao.bean.InvitationData

interface InvitationView {
    fun invitationOK(invitationData: InvitationData)
    fun httpFile(msg:String)
}
