// Stand-in for XPopup's XPopupImageLoader (com.lxj.xpopup, not served by any registry here): how an
// image popup loads its pictures.
package com.lxj.xpopup.interfaces

import android.content.Context
import android.widget.ImageView
import java.io.File

interface XPopupImageLoader {
    fun loadImage(position: Int, uri: Any, imageView: ImageView)

    fun getImageFile(context: Context, uri: Any): File?
}
