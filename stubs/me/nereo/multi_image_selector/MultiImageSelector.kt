// Stand-in for the MultiImageSelector library (not served by any registry here): the builder that opens the picker.
package me.nereo.multi_image_selector

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Collects the picker's settings and starts [MultiImageSelectorActivity] for a result; the chosen
 * paths come back as `ArrayList<String>` in [MultiImageSelectorActivity.EXTRA_RESULT].
 * `showCamera`, `selectPhoto` and `setWaterMarkPrivacy` are kept for the callers' chains; the
 * picker always lists images and offers no camera item.
 */
class MultiImageSelector private constructor() {

    private var maxCount = 9
    private var mode = MultiImageSelectorActivity.MODE_MULTI
    private var originList: ArrayList<String>? = null

    fun showCamera(show: Boolean): MultiImageSelector = this

    fun count(count: Int): MultiImageSelector {
        maxCount = count
        return this
    }

    fun single(): MultiImageSelector {
        mode = MultiImageSelectorActivity.MODE_SINGLE
        return this
    }

    fun multi(): MultiImageSelector {
        mode = MultiImageSelectorActivity.MODE_MULTI
        return this
    }

    fun origin(images: ArrayList<String>?): MultiImageSelector {
        originList = images
        return this
    }

    fun selectPhoto(photo: Boolean): MultiImageSelector = this

    fun setWaterMarkPrivacy(privacy: Boolean): MultiImageSelector = this

    fun start(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(createIntent(activity), requestCode)
    }

    private fun createIntent(context: Context): Intent {
        val intent = Intent(context, MultiImageSelectorActivity::class.java)
            .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxCount)
            .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, mode)
        originList?.let { intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, it) }
        return intent
    }

    companion object {
        @JvmStatic
        fun create(): MultiImageSelector = MultiImageSelector()
    }
}
