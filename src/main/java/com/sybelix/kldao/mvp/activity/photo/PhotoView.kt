/*
 * View contract for the photo screen; it declares no callbacks.
 */
package com.sybelix.kldao.mvp.activity.photo

interface PhotoView {

}
