/*
 * Exposes app files through a subclass of the AndroidX FileProvider.
 */
package com.sybelix.kldao.api

import androidx.core.content.FileProvider

class MyFileProvider : FileProvider() {
}
