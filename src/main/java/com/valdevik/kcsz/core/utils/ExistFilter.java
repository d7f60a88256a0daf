/*
 * Blocks picking any item in the Matisse image picker whose URI is already in the list given at
 * construction.
 */
package com.valdevik.kcsz.core.utils;

import android.content.Context;
import android.net.Uri;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ExistFilter extends Filter {
    private List<Uri> containUrls = new ArrayList<>();

    @Override
    public Set<MimeType> constraintTypes() {
        return MimeType.ofAll();
    }

    public ExistFilter(List<Uri> urls) {
        // Copies the URIs, so later changes to the caller's list do not affect filtering.
        containUrls.addAll(urls);
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        if (!needFiltering(context, item)) {
            return null;
        }
        // A non-null cause marks the item as not selectable; null lets it through.
        if (containUrls.contains(item.uri)) {
            return new IncapableCause(0, "已经添加过这张图片啦~");
        }
        return null;
    }

}
