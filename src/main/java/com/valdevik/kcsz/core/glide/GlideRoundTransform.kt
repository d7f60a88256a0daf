/*
 * Rounds a bitmap's corners through Glide's TransformationUtils, and keys Glide's caches on the
 * class ID plus the radius.
 */
package com.valdevik.kcsz.core.glide

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Rounds the image's corners with a radius of radiusPx pixels (use it after CenterCrop to round
 * the cropped image).
 */
class GlideRoundTransform(private val radiusPx: Int) : BitmapTransformation() {
    /**
     * outWidth and outHeight are ignored, so the corners are rounded on the bitmap at its own
     * size.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, toTransform, radiusPx)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(CHARSET))
        // The radius is appended as four big-endian bytes, so radius 8 and radius 16 produce
        // different disk cache keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radiusPx).array())
    }

    override fun equals(other: Any?) = other is GlideRoundTransform && other.radiusPx == radiusPx

    /**
     * This matches equals, which compares radii; for example, radius 8 hashes to ID.hashCode() *
     * 31 + 8.
     */
    override fun hashCode() = ID.hashCode() * 31 + radiusPx

    private companion object {
        const val ID = "com.valdevik.kcsz.core.glide.GlideRoundTransform"
    }
}
