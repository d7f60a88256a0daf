/*
 * Spaces RecyclerView items by insetting every side of each item by the given dp value in pixels
 * and, once per decoration, adding that amount to the list's left and right padding.
 */
package com.valdevik.kcsz.core.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private Object LOCK = new Object();
    private boolean hasSet = false;

    private void resetPadding(RecyclerView parent) {
        synchronized (LOCK) {
            if (hasSet) {
                return;
            } else {
                // Adjacent items end up 2 * space apart, so this extra padding makes the outer
                // left and right gaps 2 * space as well; hasSet keeps repeated getItemOffsets
                // calls from adding it again.
                parent.setPadding(space + parent.getPaddingLeft(),
                        parent.getPaddingTop(),
                        space + parent.getPaddingRight(),
                        parent.getPaddingBottom());
                hasSet = true;
            }
        }
    }

    public SpacesItemDecoration(int space) {
        this.space = SizeUtils.dp2px(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        resetPadding(parent);
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        outRect.top = space;
    }

}
