/*
 * Binds banner pages for the zhpan banner view. Each page's image is loaded with Glide, and a
 * BannerClickListener is attached for that page's position.
 */
package com.valdevik.kcsz.main.adapter

import android.widget.ImageView
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import com.valdevik.kcsz.AppContext
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.ConfigBean
import com.valdevik.kcsz.core.glide.GlideApp

class HomeBannerAdapter2 : BaseBannerAdapter<Any>() {
    override fun onBind(holder: BaseViewHolder<Any>, data: Any, position: Int, pageSize: Int) {
        val imageView: ImageView = holder.itemView.findViewById(R.id.banner_image)
        // Data may be a ready URL string or a ConfigBean.Banner, whose banner_url is appended to a
        // fixed base path. Any other type yields an empty URL.
        val url: String = when (data) {
            is String -> data
            is ConfigBean.Banner -> String.format("http://course.example/mobile/%s", data.banner_url)
            else -> ""
        }
        GlideApp.with(AppContext.instance)
            .load(url)
            .format(DecodeFormat.PREFER_ARGB_8888)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(imageView)
        // The listener keeps only the position and looks up the banner in the config when tapped,
        // so the page order must match banner_list.
        imageView.setOnClickListener(BannerClickListener(position))
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.banner_img
    }

}
