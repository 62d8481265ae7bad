/*
 * Configures and starts an in-app APK update from server data. It builds UI and download settings,
 * then hands the URL, title and text to the update library's builder, whose update() call launches
 * the flow.
 */
package com.sybelix.kldao.utils.tools

import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.UpdateApp
import listener.UpdateDownloadListener
import model.UiConfig
import model.UpdateConfig
import update.UpdateAppUtils

object UpdateAppUtil {

    fun updateApp(app: UpdateApp) {
        val config = UiConfig()
        config.uiType = "CUSTOM"
        config.customLayoutId = R.layout.layout_updatea_app
        val researchDir = FileManager.getDownloadFile()
        val updateConfig = UpdateConfig()
        // An ifForce value of "0" marks the update as forced and also keeps the download dialog
        // showing; any other value, including null, makes it optional.
        updateConfig.force = app.ifForce == "0"
        updateConfig.alwaysShowDownLoadDialog = app.ifForce == "0"
        updateConfig.needCheckMd5 = true
        updateConfig.checkWifi = true
        updateConfig.showNotification = true
        updateConfig.notifyImgRes = R.mipmap.logo
        // The APK is saved in the directory from FileManager.getDownloadFile() under the fixed
        // name "dqyt".
        updateConfig.apkSavePath = researchDir.path
        updateConfig.apkSaveName = "dqyt"
        UpdateAppUtils.getInstance().apkUrl(app.downloadPath)
            .updateTitle(app.version)
            .updateContent(app.content)
            .updateConfig(updateConfig)
            .uiConfig(config)
            .setUpdateDownloadListener(object : UpdateDownloadListener {
                override fun onStart() {
                }

                override fun onDownload(progress: Int) {
                }

                override fun onFinish() {
                }

                override fun onError(e: Throwable) {
                    SmartToast.fail("更新下载失败")
                }


            }).update()

    }

}
