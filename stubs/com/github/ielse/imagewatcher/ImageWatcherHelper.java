// Stands in for ImageWatcherHelper (com.github.ielse.imagewatcher), which no registry serves here. Own code
// written from the app's calls (ImagePreviewUtil): puts one ImageWatcher over the activity's content on first
// show and forwards show / back to it.
package com.github.ielse.imagewatcher;

import android.app.Activity;
import android.net.Uri;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public final class ImageWatcherHelper {
    private final Activity mActivity;
    private final ImageWatcher.Loader mLoader;
    private ImageWatcher mWatcher;

    private ImageWatcherHelper(Activity activity, ImageWatcher.Loader loader) {
        mActivity = activity;
        mLoader = loader;
    }

    public static ImageWatcherHelper with(Activity activity, ImageWatcher.Loader loader) {
        if (activity == null) throw new NullPointerException("activity is null");
        if (loader == null) throw new NullPointerException("loader is null");
        return new ImageWatcherHelper(activity, loader);
    }

    public void show(ImageView i, SparseArray<ImageView> imageGroupList, List<Uri> urlList) {
        if (mWatcher == null) {
            mWatcher = new ImageWatcher(mActivity);
            mWatcher.setLoader(mLoader);
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            content.addView(mWatcher, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mWatcher.show(i, imageGroupList, urlList);
    }

    /** True when the watcher was showing and back closed it. */
    public boolean handleBackPressed() {
        return mWatcher != null && mWatcher.handleBackPressed();
    }
}
