// Stands in for BannerViewPager (com.zhpan.bannerview, io.github.zhpanvip:bannerviewpager), which no registry
// serves here. Own code written from the app's calls (setAdapter, setLifecycleRegistry, setIndicatorSliderColor,
// create, refreshData): a ViewPager with one page per item, each inflated and bound by the BaseBannerAdapter,
// a row of indicator dots, and auto-play (next page every 3 s, wrapping round) while the lifecycle is resumed.
// Clicks on a page reach whatever listener the adapter sets on the page's views.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager<T> extends FrameLayout implements LifecycleEventObserver {
    private static final long INTERVAL_MS = 3000;

    private final ViewPager mViewPager;
    private final List<T> mData = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable mLoop = new Runnable() {
        @Override
        public void run() {
            int count = mData.size();
            if (count > 1) {
                int next = (mViewPager.getCurrentItem() + 1) % count;
                mViewPager.setCurrentItem(next, next != 0);
                mHandler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    private BaseBannerAdapter<T> mBannerAdapter;
    private PagerAdapter mPagerAdapter;
    private int mNormalColor = 0x80FFFFFF;
    private int mCheckedColor = 0xFFFFFFFF;
    private boolean mLooping;
    private boolean mResumed = true;

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        setWillNotDraw(false);
    }

    /** The adapter may bind any supertype of the items (the app's binds Any). */
    @SuppressWarnings("unchecked")
    public BannerViewPager<T> setAdapter(BaseBannerAdapter<? super T> adapter) {
        mBannerAdapter = (BaseBannerAdapter<T>) adapter;
        return this;
    }

    /** Auto-play stops while the lifecycle is paused and for good once it is destroyed. */
    public BannerViewPager<T> setLifecycleRegistry(Lifecycle lifecycle) {
        mResumed = lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        lifecycle.addObserver(this);
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderColor(@ColorInt int normalColor, @ColorInt int checkedColor) {
        mNormalColor = normalColor;
        mCheckedColor = checkedColor;
        invalidate();
        return this;
    }

    /** Builds the pages from the items held so far (none until {@link #refreshData}). */
    public void create() {
        if (mBannerAdapter == null) {
            throw new NullPointerException("You must set adapter for BannerViewPager");
        }
        mPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mData.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                BaseViewHolder<T> holder = mBannerAdapter.createViewHolder(container, 0);
                mBannerAdapter.onBind(holder, mData.get(position), position, mData.size());
                container.addView(holder.itemView);
                return holder.itemView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        };
        mViewPager.setAdapter(mPagerAdapter);
        restartLoop();
    }

    /** Replaces the items (copied) and rebuilds the pages from the first one. */
    public void refreshData(List<? extends T> list) {
        mData.clear();
        if (list != null) mData.addAll(list);
        if (mPagerAdapter == null) {
            create();
        } else {
            mPagerAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(0, false);
            restartLoop();
        }
        invalidate();
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            mResumed = false;
            stopLoop();
        } else if (event == Lifecycle.Event.ON_RESUME) {
            mResumed = true;
            restartLoop();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            mResumed = false;
            stopLoop();
            source.getLifecycle().removeObserver(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    private void restartLoop() {
        stopLoop();
        if (mResumed && mPagerAdapter != null && mData.size() > 1) {
            mLooping = true;
            mHandler.postDelayed(mLoop, INTERVAL_MS);
        }
    }

    private void stopLoop() {
        if (mLooping) {
            mHandler.removeCallbacks(mLoop);
            mLooping = false;
        }
    }

    /** One dot per page along the bottom, the current page's in the checked colour. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = mData.size();
        if (count < 2) return;
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 8 * density;
        float total = count * 2 * radius + (count - 1) * gap;
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() - 10 * density;
        int current = mViewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            mIndicatorPaint.setColor(i == current ? mCheckedColor : mNormalColor);
            canvas.drawCircle(x, y, radius, mIndicatorPaint);
            x += 2 * radius + gap;
        }
    }
}
