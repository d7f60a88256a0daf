// Stands in for XTabLayout (com.androidkun:XTabLayout), which no registry serves here. The app only calls what
// material's TabLayout already has (setupWithViewPager, tabMode, MODE_SCROLLABLE = 0), so this hands on to it.
package com.androidkun.xtablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class XTabLayout extends TabLayout {

    public XTabLayout(Context context) {
        super(context);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
