/*
 * Opens an image viewer starting from a tapped thumbnail; string paths are parsed to Uris and
 * passed to previewPhotoUri.
 */
package com.valdevik.kcsz.core.utils

import android.app.Activity
import android.net.Uri
import android.util.SparseArray
import android.widget.ImageView
import com.github.ielse.imagewatcher.ImageWatcherHelper

class ImagePreviewUtil(val activity: Activity) {
    private val imageWatch by lazy {
        ImageWatcherHelper.with(activity, GlideSimpleLoader())
    }

    fun onBackPressed() = !imageWatch.handleBackPressed()

    fun previewPhotoString(view: ImageView, position: Int, photos: List<String>) {
        val newPhotos = photos.map {
            Uri.parse(it)
        }
        previewPhotoUri(view, position, newPhotos)

    }

    fun previewPhotoUri(view: ImageView, position: Int, photos: List<Uri>) {
        // Only the tapped view is mapped, under its position; other indices have no source view.
        val sa = SparseArray<ImageView>()
        sa.put(position, view)
        imageWatch.show(view, sa, photos)
    }
}
