// Stands in for ImageWatcher (com.github.ielse.imagewatcher), which no registry serves here. Own code written from
// the app's calls (GlideSimpleLoader implements Loader, ImagePreviewUtil goes through ImageWatcherHelper): a
// full-screen black layer with one swipeable page per image, each image fetched through the Loader, starting at
// the tapped image (shown at once with the tapped view's drawable). A tap on a page or back closes it.
package com.github.ielse.imagewatcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImageWatcher extends FrameLayout {

    /** Fetches the image at {@code uri} and reports to {@code lc}. */
    public interface Loader {
        void load(Context context, Uri uri, LoadCallback lc);
    }

    public interface LoadCallback {
        void onResourceReady(Drawable resource);

        void onLoadStarted(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);
    }

    private final ViewPager mPager;
    private Loader mLoader;
    private final List<Uri> mUrls = new ArrayList<>();
    private int mInitPosition;
    private Drawable mInitDrawable;

    public ImageWatcher(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setClickable(true);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    public void setLoader(Loader loader) {
        mLoader = loader;
    }

    /**
     * Shows {@code urlList}, starting at the key under which {@code i} sits in {@code imageGroupList}
     * (the first image when it isn't there).
     */
    public void show(ImageView i, SparseArray<ImageView> imageGroupList, List<Uri> urlList) {
        if (mLoader == null) {
            throw new NullPointerException("please invoke `setLoader` first [loader == null]");
        }
        int index = imageGroupList.indexOfValue(i);
        mInitPosition = index >= 0 ? imageGroupList.keyAt(index) : 0;
        mInitDrawable = i.getDrawable();
        mUrls.clear();
        mUrls.addAll(urlList);
        mPager.setAdapter(new Pages());
        mPager.setCurrentItem(mInitPosition, false);
        setVisibility(VISIBLE);
        bringToFront();
    }

    /** Closes the watcher if it is showing; false means back was not consumed. */
    public boolean handleBackPressed() {
        if (getVisibility() != VISIBLE) return false;
        dismiss();
        return true;
    }

    private void dismiss() {
        setVisibility(GONE);
        mPager.setAdapter(null);
        mUrls.clear();
        mInitDrawable = null;
    }

    private final class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (position == mInitPosition && mInitDrawable != null) {
                image.setImageDrawable(mInitDrawable);
            }
            image.setOnClickListener(v -> dismiss());
            container.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mLoader.load(container.getContext(), mUrls.get(position), new LoadCallback() {
                @Override
                public void onResourceReady(Drawable resource) {
                    image.setImageDrawable(resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    if (placeholder != null) image.setImageDrawable(placeholder);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    if (errorDrawable != null) image.setImageDrawable(errorDrawable);
                }
            });
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
