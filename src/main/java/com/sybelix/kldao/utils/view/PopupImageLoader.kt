/*
 * Loads images for XPopup previews through Glide, using the erro image as both placeholder and
 * error fallback. It can also fetch an image as a File through Glide's download-only path.
 */
package com.sybelix.kldao.utils.view

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lxj.xpopup.interfaces.XPopupImageLoader
import com.sybelix.kldao.R
import java.io.File

/**
 * XPopup 图片加载器
 */
class PopupImageLoader(var type: Int, var isCache: Boolean = true) : XPopupImageLoader {
    override fun loadImage(position: Int, uri: Any, imageView: ImageView) {
        // When isCache is false, both the memory and disk caches are skipped, so every load reads
        // from the source again.
        if(isCache) {
            Glide
                .with(imageView)
                .load(uri)
                .placeholder(R.mipmap.erro)
                .error(R.mipmap.erro)
                .into(imageView)
        } else {
            Glide
                .with(imageView)
                .load(uri)
                .placeholder(R.mipmap.erro)
                .error(R.mipmap.erro)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView)

        }

    }

    override fun getImageFile(context: Context, uri: Any): File? {
        try {
            // get() blocks until the download finishes. Any exception is printed and null is
            // returned instead of a file.
            return Glide
                .with(context)
                .downloadOnly()
                .load(uri)
                .placeholder(R.mipmap.erro)
                .error(R.mipmap.erro)
                .submit()
                .get()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


}
