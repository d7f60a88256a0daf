/*
 * Extension helpers that load images with Glide into ImageViews (plain, circle, rounded or
 * width-scaled), format remote image URLs from a name, add RecyclerView dividers and give string
 * fallbacks. The top-level functions marked @JvmName wrap the extensions under distinct names, so
 * Java code can call them with the receiver passed as the first argument.
 */
@file:JvmName("ExtensionKt")

package com.valdevik.kcsz

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.valdevik.kcsz.core.glide.GlideApp
import com.valdevik.kcsz.core.glide.GlideCircleTransform
import com.valdevik.kcsz.core.glide.GlideRoundTransform
import com.valdevik.kcsz.widget.DividerDecoration
import org.jetbrains.anko.doAsyncResult

/**
 * 加载图片
 */
fun ImageView.load(path: String) {
    // DATA caching keeps only the downloaded source on disk. The same placeholder is shown while
    // loading and on failure.
    GlideApp.with(AppContext.instance()).load(path)
        .diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate().placeholder(R.drawable.ic_picture_placeholder)
        .error(R.drawable.ic_picture_placeholder).into(this)
}

//模块图片地址
fun Any.getImgUrl(img: String?) = String.format("http://cdn.example/kcsz/module/%s.jpg", img)
/**
 * img is formatted with %s, so a null name becomes the text null in the path; getImgUrl(null) ends
 * in null.jpg.
 */
@JvmName("imgUrlOf") fun getImgUrl(any: Any, img: String?) = any.getImgUrl(img)

//加载教学案例图片
fun Any.getJxImgUrl(img: String?) = String.format("http://cdn.example/kcsz/jxal/%s.jpg", img)
@JvmName("jxImgUrlOf") fun getJxImgUrl(any: Any, img: String?) = any.getJxImgUrl(img)

//教学名师图片
fun Any.getTeacherImgUrl(url: String) =
    if (url == "统一图片") "" else String.format("http://cdn.example/teacher/%s.png", url)

//教材图片地址
fun Any.getTextbookImgUrl(img: String?) = String.format("http://cdn.example/kcsz/jxxt/%s.jpg", img)

//主题图片地址
fun Any.getThemeImgUrl(img: String?) = String.format("https://cdn.example/images/bcourse/%s.jpg", img)

//课程图片地址
fun Any.getCourseImgUrl(url: String) =
    if (url == "统一图片") "" else String.format("http://cdn.example/images/bcourse/%s.jpg", url)

fun ImageView.loadImage(url: String) = load(url)

/**
 * 加载圆形图片
 * @param errorIcon 加载失败图片
 * @param isCircle 圆形裁剪
 */
fun ImageView.loadAvatar(path: Any, @DrawableRes errorIcon: Int = R.mipmap.ic_mine_avatar, isCircle: Boolean = true) {
    // Only Int resource ids and String paths are loaded. Any other value returns without touching
    // the view, so the view keeps whatever image it already showed.
    if (path !is Int && path !is String) return
    val request = GlideApp.with(AppContext.instance()).load(path)
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .dontAnimate()
        .error(errorIcon)
    if (isCircle) request.transform(GlideCircleTransform())
    request.into(this)
}

/**
 * 加载圆角图片
 */
fun ImageView.loadRound(path: String, @DrawableRes error: Int = R.drawable.ic_picture_placeholder, radius: Int = 4) {
    // CenterCrop runs before GlideRoundTransform, so the corners are rounded on the already
    // cropped bitmap.
    GlideApp.with(AppContext.instance()).load(path)
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .dontAnimate()
        .placeholder(R.drawable.ic_picture_placeholder)
        .error(error)
        .transform(CenterCrop(), GlideRoundTransform(radius))
        .into(this)
}
fun loadRound(imageView: ImageView, path: String) = imageView.loadRound(path)

/**
 * 添加分割线
 * @param dp 线的厚度
 * @param marginStart 线起始处的内边距
 * @param marginEnd 线结束处的内边距
 */
fun RecyclerView.divider(context: Context, dp: Float, marginStart: Int = 0, marginEnd: Int = 0) {
    // Only dp is converted to pixels, through SizeUtils.dp2px. marginStart and marginEnd are
    // handed to DividerDecoration unconverted.
    val decoration = DividerDecoration(
        ContextCompat.getColor(context, R.color.line_color), SizeUtils.dp2px(dp), marginStart, marginEnd
    )
    decoration.setDrawLastItem(false)
    addItemDecoration(decoration)
}

/** 添加分割线：[divider] with a size in dp, in each of the forms the screens call it. */
fun RecyclerView.addDivider(mContext: Context, size: Float = 1f) = divider(mContext, size)
fun RecyclerView.addDivider(context: Context, dividerSize: Float, marginStart: Int = 0, marginEnd: Int = 0) =
    divider(context, dividerSize, marginStart, marginEnd)
@JvmName("addDividerTo") fun addDivider(recyclerView: RecyclerView, context: Context, size: Float = 1f) =
    recyclerView.divider(context, size)

//获取图片真实的地址
fun Any.getRichString(s: String, pics: String): String {
    var ss = s
    // Full-width commas are normalised so that either separator splits the list.
    val ps = pics.replace("，", ",")
    if (!TextUtils.isEmpty(ss)) {
        // The pattern [*] is a regex class matching one literal asterisk, so each name, in order,
        // replaces the next * with its bracketed URL: s a*b* with pics x，y gives a[URL of x]b[URL
        // of y]. Extra names change nothing, and surplus asterisks stay.
        for (p in ps.split(",")) {
            ss = ss.replaceFirst("[*]", "[" + String.format("http://pics.example/images/%s.jpg", p.trim()) + "]")
        }
    }
    return ss.trim()
}

/**
 * 如果字符串为空则取re字符串
 */
fun String.empty(re: String) = if (TextUtils.isEmpty(this)) re else this

/** The text, or default where it is null or empty. */
fun String?.orIfEmpty(default: String): String = if (isNullOrEmpty()) default else this
/**
 * Unlike empty, this also accepts a null value, which Java callers may pass.
 */
@JvmName("orIfEmptyOf") fun orIfEmpty(value: String?, default: String) = value.orIfEmpty(default)


/**
 * 按宽度等比例缩放的Imageview 加载同步图片
 * @param src 图片的来源
 * @param width 显示的宽度 (0: the view keeps its own size)
 */
@SuppressLint("CheckResult")
fun ImageView.loadScale(
    src: Any,
    width: Int = 0,
    @DrawableRes placeholder: Int = -1,
    @DrawableRes error: Int = -1,
    transformation: Transformation<Bitmap>? = null
) {
    // The request is built in an Anko background task, and get() blocks the calling thread until
    // it returns; any exception yields null and nothing is loaded.
    val request = doAsyncResult {
        try {
            GlideApp.with(this@loadScale).asDrawable().load(src).thumbnail(0.1f)
        } catch (e: Exception) {
            null
        }
    }.get()
    request?.let {
        if (transformation != null) request.transform(transformation)
        // -1 means no drawable was given, so placeholder and error are set only for real resource
        // ids.
        if (placeholder != -1) request.placeholder(placeholder)
        if (error != -1) request.error(error)

        // All four callbacks route through applyDrawable, so the placeholder, the error image and
        // the final image are sized the same way; null drawables are ignored.
        request.into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) =
                applyDrawable(resource)

            override fun onLoadCleared(placeholder: Drawable?) {
                placeholder?.let(::applyDrawable)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                errorDrawable?.let(::applyDrawable)
            }

            override fun onLoadStarted(placeholder: Drawable?) {
                placeholder?.let(::applyDrawable)
            }

            private fun applyDrawable(drawable: Drawable) {
                if (width <= 0) return setImageDrawable(drawable)
                val imageWidth = drawable.intrinsicWidth
                val imageHeight = drawable.intrinsicHeight
                val ratio = imageWidth.toFloat() / imageHeight
                val layoutParams = this@loadScale.layoutParams
                // Height keeps the image's aspect ratio: a 600x400 drawable gives ratio 1.5, so
                // width 300 sets height 200.
                layoutParams.height = (width / ratio).toInt()
                layoutParams.width = width
                // Assigning layoutParams back makes the view request a new layout, which changing
                // the object alone would not.
                this@loadScale.layoutParams = layoutParams
                setImageDrawable(drawable)
            }
        })
    }
}
