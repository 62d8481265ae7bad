// Stand-in for UpdateAppUtils (not served by any registry here): how the update is offered and saved.
package model

/**
 * [force] removes the cancel button and keeps the dialog open; [alwaysShowDownLoadDialog] keeps
 * the dialog open with the progress while downloading. The apk is saved as
 * [apkSavePath]/[apkSaveName].apk. [needCheckMd5], [checkWifi], [showNotification] and
 * [notifyImgRes] are kept for the callers' settings and not acted on.
 */
class UpdateConfig {
    var force: Boolean = false
    var alwaysShowDownLoadDialog: Boolean = false
    var needCheckMd5: Boolean = false
    var checkWifi: Boolean = false
    var showNotification: Boolean = true
    var notifyImgRes: Int = 0
    var apkSavePath: String = ""
    var apkSaveName: String = ""
}
