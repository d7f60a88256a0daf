// Stands in for BannerViewPager's BaseBannerAdapter (com.zhpan.bannerview, io.github.zhpanvip:bannerviewpager),
// which no registry serves here. Own code written from the app's adapter: the layout of a page and how one
// item is bound into it; BannerViewPager inflates and binds the pages.
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseBannerAdapter<T> {

    /** Binds {@code data}, item {@code position} of {@code pageSize}, into the page held by {@code holder}. */
    protected abstract void onBind(BaseViewHolder<T> holder, T data, int position, int pageSize);

    /** The layout inflated for each page. */
    public abstract int getLayoutId(int viewType);

    BaseViewHolder<T> createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new BaseViewHolder<>(view);
    }
}
