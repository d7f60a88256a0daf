package com.valdevik.kcsz.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valdevik.kcsz.core.R;

/**
 * Shows one of four states over its children: a loading view, the content (its own children),
 * an error view that retries when tapped, or an empty view. It starts showing the content.
 */
public class ViewStatusManager extends FrameLayout {

    public enum ViewStatus { loading, success, error, empty }

    /** Called when the error view is tapped (after the status goes back to loading). */
    public interface StatusChangeListener {
        void ReLoad();
    }

    private ViewStatus status = ViewStatus.success;
    private final TextView loadingView;
    private final TextView errorView;
    private final TextView emptyView;
    private StatusChangeListener statusChangeListener;

    public ViewStatusManager(Context context) {
        this(context, null);
    }

    public ViewStatusManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = createStatusView(context, R.string.status_loading, Color.parseColor("#999999"));
        errorView = createStatusView(context, R.string.status_error, ContextCompat.getColor(context, R.color.colorMain));
        emptyView = createStatusView(context, R.string.status_empty, Color.parseColor("#999999"));
        errorView.setOnClickListener(v -> {
            if (statusChangeListener != null) {
                setStatus(ViewStatus.loading);
                statusChangeListener.ReLoad();
            }
        });
        addView(loadingView);
        addView(errorView);
        addView(emptyView);
        applyStatus();
    }

    private TextView createStatusView(Context context, int text, int color) {
        TextView view = new TextView(context);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(15f);
        view.setClickable(true);
        return view;
    }

    public ViewStatus getStatus() {
        return status;
    }

    public void setStatus(ViewStatus status) {
        this.status = status;
        applyStatus();
    }

    /**
     * Content children are visible only with success; each status view only with its own status.
     */
    private void applyStatus() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == loadingView) {
                child.setVisibility(status == ViewStatus.loading ? VISIBLE : GONE);
            } else if (child == errorView) {
                child.setVisibility(status == ViewStatus.error ? VISIBLE : GONE);
            } else if (child == emptyView) {
                child.setVisibility(status == ViewStatus.empty ? VISIBLE : GONE);
            } else {
                child.setVisibility(status == ViewStatus.success ? VISIBLE : GONE);
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Content added from XML or later follows the current status too.
        if (loadingView != null && emptyView != null) applyStatus();
    }

    /**
     * Sets the tap listener of one status view (loading, error or empty); for the error view it
     * replaces the StatusChangeListener retry. success has no view of its own, so it is ignored.
     */
    public void setListenerForStatusView(ViewStatus status, View.OnClickListener listener) {
        switch (status) {
            case loading:
                loadingView.setOnClickListener(listener);
                break;
            case error:
                errorView.setOnClickListener(listener);
                break;
            case empty:
                emptyView.setOnClickListener(listener);
                break;
            default:
                break;
        }
    }

    public void setStatusChangeListener(StatusChangeListener listener) {
        this.statusChangeListener = listener;
    }
}
