// Stands in for BannerViewPager's BaseViewHolder (com.zhpan.bannerview, io.github.zhpanvip:bannerviewpager),
// which no registry serves here. Own code written from the app's calls: it holds one page's view (itemView).
package com.zhpan.bannerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
