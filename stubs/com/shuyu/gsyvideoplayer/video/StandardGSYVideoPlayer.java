// Stands in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves here.
// A plain player view (a device, not rebuilt): it shows no picture, but keeps the URL and title set up, a seek
// position for the start, a state, and an engine from PlayerFactory whose position advances while playing. While
// playing it reports progress every second to the GSYVideoProgressListener, and when the position reaches the
// duration it tells the VideoAllCallBack (onAutoComplete). Preparing takes one main-looper turn, as a real
// player's asynchronous prepare does, so a seekOnStart set right after startPlayLogic still applies.
// Views: thumb (cover) layer, start button, top bar (back button, title), bottom bar (times, seek bar, fullscreen).
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.util.Locale;

public class StandardGSYVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPrepared = this::onPrepared;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private final FrameLayout mThumbImageViewLayout;
    private final ImageView mStartButton;
    private final ImageView mBackButton;
    private final TextView mTitleTextView;
    private final TextView mCurrentTimeTextView;
    private final TextView mTotalTimeTextView;
    private final SeekBar mProgressBar;
    private final ImageView mFullscreenButton;
    private final Icon mStartIcon = new Icon(Icon.PLAY);
    private View mThumbImageView;

    private String mUrl;
    private String mTitle;
    private long mSeekOnStart;
    private int mCurrentState = CURRENT_STATE_NORMAL;
    private IPlayerManager mEngine;
    private GSYVideoProgressListener mProgressListener;
    private VideoAllCallBack mVideoAllCallBack;

    private boolean mFullscreen;
    private ViewGroup mOriginalParent;
    private int mOriginalIndex;
    private ViewGroup.LayoutParams mOriginalParams;
    private boolean mHidStatusBar;
    private boolean mHidActionBar;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        int size = dp(40);

        mThumbImageViewLayout = new FrameLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        mBackButton = new ImageView(context);
        mBackButton.setImageDrawable(new Icon(Icon.BACK));
        top.addView(mBackButton, new LinearLayout.LayoutParams(size, size));
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setSingleLine(true);
        top.addView(mTitleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, size, Gravity.TOP));

        mStartButton = new ImageView(context);
        mStartButton.setImageDrawable(mStartIcon);
        mStartButton.setOnClickListener(v -> clickStartIcon());
        addView(mStartButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x99000000);
        mCurrentTimeTextView = timeText(context);
        bottom.addView(mCurrentTimeTextView);
        mProgressBar = new SeekBar(context);
        mProgressBar.setMax(100);
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mEngine != null && isInPlayingState()) {
                    mEngine.seekTo(mEngine.getDuration() * seekBar.getProgress() / 100);
                    tick();
                }
            }
        });
        bottom.addView(mProgressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTotalTimeTextView = timeText(context);
        bottom.addView(mTotalTimeTextView);
        mFullscreenButton = new ImageView(context);
        mFullscreenButton.setImageDrawable(new Icon(Icon.FULLSCREEN));
        bottom.addView(mFullscreenButton, new LinearLayout.LayoutParams(size, size));
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, size, Gravity.BOTTOM));

        updateUi();
    }

    /**
     * Takes a new source; whatever was playing stops. Nothing is downloaded, so {@code cacheWithPlay} changes
     * nothing. Returns true, as the library does for a usable URL.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        releaseEngine();
        mUrl = url;
        mTitle = title;
        mTitleTextView.setText(title);
        mCurrentState = CURRENT_STATE_NORMAL;
        updateUi();
        return true;
    }

    /** Prepares the URL set up and starts playing once prepared (at seekOnStart, if set). */
    public void startPlayLogic() {
        releaseEngine();
        if (mUrl == null || mUrl.isEmpty()) {
            mCurrentState = CURRENT_STATE_ERROR;
            updateUi();
            return;
        }
        mEngine = PlayerFactory.getPlayManager();
        mEngine.initVideoPlayer(mUrl);
        mCurrentState = CURRENT_STATE_PREPAREING;
        updateUi();
        mHandler.post(mPrepared);
    }

    private void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING || mEngine == null) return;
        if (mSeekOnStart > 0) {
            mEngine.seekTo(mSeekOnStart);
            mSeekOnStart = 0;
        }
        mEngine.start();
        mCurrentState = CURRENT_STATE_PLAYING;
        updateUi();
        startTicking();
    }

    /** The start button: start when idle, finished or failed; pause when playing; resume when paused. */
    private void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_ERROR:
            case CURRENT_STATE_AUTO_COMPLETE:
                startPlayLogic();
                break;
            case CURRENT_STATE_PLAYING:
                onVideoPause();
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume();
                break;
            default:
                break;
        }
    }

    public void onVideoPause() {
        if (mCurrentState != CURRENT_STATE_PLAYING || mEngine == null) return;
        mEngine.pause();
        stopTicking();
        mCurrentState = CURRENT_STATE_PAUSE;
        updateUi();
    }

    public void onVideoResume() {
        if (mCurrentState != CURRENT_STATE_PAUSE || mEngine == null) return;
        mEngine.start();
        mCurrentState = CURRENT_STATE_PLAYING;
        updateUi();
        startTicking();
    }

    /** Stops and drops the engine; the URL stays set up. */
    public void release() {
        releaseEngine();
        mCurrentState = CURRENT_STATE_NORMAL;
        updateUi();
    }

    private void releaseEngine() {
        mHandler.removeCallbacks(mPrepared);
        stopTicking();
        if (mEngine != null) {
            mEngine.release();
            mEngine = null;
        }
    }

    private void tick() {
        if (mEngine == null) return;
        long position = mEngine.getCurrentPosition();
        long duration = mEngine.getDuration();
        int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
        mProgressBar.setProgress(progress);
        mCurrentTimeTextView.setText(time(position));
        mTotalTimeTextView.setText(time(duration));
        if (mProgressListener != null) {
            mProgressListener.onProgressChanged(progress, progress, (int) position, (int) duration);
        }
        if (mCurrentState == CURRENT_STATE_PLAYING && duration > 0 && position >= duration) {
            mEngine.pause();
            stopTicking();
            mCurrentState = CURRENT_STATE_AUTO_COMPLETE;
            updateUi();
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
            }
        }
    }

    private void startTicking() {
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, PROGRESS_INTERVAL_MS);
    }

    private void stopTicking() {
        mHandler.removeCallbacks(mTick);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mCurrentState == CURRENT_STATE_PLAYING) startTicking();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTicking();
        super.onDetachedFromWindow();
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean isInPlayingState() {
        return mEngine != null && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE
                || mCurrentState == CURRENT_STATE_PREPAREING);
    }

    /** Position in ms while playing or paused, else 0. */
    public int getCurrentPositionWhenPlaying() {
        if (mEngine == null || (mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PAUSE)) return 0;
        return (int) mEngine.getCurrentPosition();
    }

    /** Duration in ms of what is prepared, else 0. */
    public int getDuration() {
        return mEngine == null ? 0 : (int) mEngine.getDuration();
    }

    /** Where (ms) the next start begins; used once, then back to 0. */
    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public long getSeekOnStart() {
        return mSeekOnStart;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mProgressListener = listener;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public View getStartButton() {
        return mStartButton;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    /** The cover, shown until playing starts and again after the end. */
    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            mThumbImageViewLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public View getThumbImageView() {
        return mThumbImageView;
    }

    /**
     * Moves this player over the whole activity content (playing on), hiding the support action bar and the
     * status bar when asked. {@link com.shuyu.gsyvideoplayer.GSYVideoManager#backFromWindowFull} puts it back.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = activityOf(context);
        if (mFullscreen || activity == null || !(getParent() instanceof ViewGroup)) return this;
        ViewGroup content = activity.findViewById(android.R.id.content);
        mOriginalParent = (ViewGroup) getParent();
        mOriginalIndex = mOriginalParent.indexOfChild(this);
        mOriginalParams = getLayoutParams();
        mOriginalParent.removeView(this);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHidStatusBar = statusBar;
        if (statusBar) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        mHidActionBar = actionBar && bar != null && bar.isShowing();
        if (mHidActionBar) bar.hide();
        mFullscreen = true;
        return this;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mFullscreen;
    }

    /** Back from {@link #startWindowFullscreen} to the place in the layout it came from. */
    public void exitWindowFullscreen() {
        if (!mFullscreen) return;
        Activity activity = activityOf(getContext());
        ((ViewGroup) getParent()).removeView(this);
        mOriginalParent.addView(this, Math.min(mOriginalIndex, mOriginalParent.getChildCount()), mOriginalParams);
        if (activity != null) {
            if (mHidStatusBar) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (mHidActionBar && activity instanceof AppCompatActivity) {
                ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
                if (bar != null) bar.show();
            }
        }
        mOriginalParent = null;
        mOriginalParams = null;
        mFullscreen = false;
    }

    private void updateUi() {
        boolean playing = mCurrentState == CURRENT_STATE_PLAYING;
        mStartIcon.setShape(playing ? Icon.PAUSE : Icon.PLAY);
        mStartButton.setVisibility(mCurrentState == CURRENT_STATE_PREPAREING ? INVISIBLE : VISIBLE);
        boolean showThumb = mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PAUSE;
        mThumbImageViewLayout.setVisibility(showThumb ? VISIBLE : INVISIBLE);
        if (mEngine == null) {
            mProgressBar.setProgress(0);
            mCurrentTimeTextView.setText(time(0));
            mTotalTimeTextView.setText(time(0));
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private TextView timeText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setPadding(dp(8), 0, dp(8), 0);
        return text;
    }

    private static String time(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** White line-art icons: play triangle, pause bars, back chevron, fullscreen corners. */
    private static final class Icon extends Drawable {
        static final int PLAY = 0, PAUSE = 1, BACK = 2, FULLSCREEN = 3;

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private int mShape;

        Icon(int shape) {
            mShape = shape;
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        void setShape(int shape) {
            if (mShape != shape) {
                mShape = shape;
                invalidateSelf();
            }
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            float w = getBounds().width(), h = getBounds().height();
            float l = getBounds().left, t = getBounds().top;
            float s = Math.min(w, h);
            float cx = l + w / 2, cy = t + h / 2;
            mPath.reset();
            switch (mShape) {
                case PLAY:
                    mPaint.setStyle(Paint.Style.FILL);
                    mPath.moveTo(cx - s * 0.25f, cy - s * 0.3f);
                    mPath.lineTo(cx + s * 0.3f, cy);
                    mPath.lineTo(cx - s * 0.25f, cy + s * 0.3f);
                    mPath.close();
                    canvas.drawPath(mPath, mPaint);
                    break;
                case PAUSE:
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(cx - s * 0.25f, cy - s * 0.3f, cx - s * 0.08f, cy + s * 0.3f, mPaint);
                    canvas.drawRect(cx + s * 0.08f, cy - s * 0.3f, cx + s * 0.25f, cy + s * 0.3f, mPaint);
                    break;
                case BACK:
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(s * 0.08f);
                    mPath.moveTo(cx + s * 0.1f, cy - s * 0.2f);
                    mPath.lineTo(cx - s * 0.1f, cy);
                    mPath.lineTo(cx + s * 0.1f, cy + s * 0.2f);
                    canvas.drawPath(mPath, mPaint);
                    break;
                default:
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(s * 0.06f);
                    float a = s * 0.25f, b = s * 0.1f;
                    for (int dx = -1; dx <= 1; dx += 2) {
                        for (int dy = -1; dy <= 1; dy += 2) {
                            mPath.moveTo(cx + dx * a, cy + dy * (a - b));
                            mPath.lineTo(cx + dx * a, cy + dy * a);
                            mPath.lineTo(cx + dx * (a - b), cy + dy * a);
                        }
                    }
                    canvas.drawPath(mPath, mPaint);
                    break;
            }
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
