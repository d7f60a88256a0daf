/*
 * Restarts a shared inactivity countdown on every touch passing through this layout and, when it
 * expires untouched, calls the listener's timeOut on the thread that built the layout. The
 * constructors create the handler before any touch or startTimer call hands it to
 * TimeScheduleUtil.countTimer. That countdown is TimeScheduleUtil's single static timer, so only
 * the most recently touched or started layout's handler gets the expiry, and cancelTimer stops it
 * for all layouts.
 */
package com.valdevik.kcsz.core.saver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.valdevik.kcsz.core.R;

public class TimeOutExitLinearLayout extends LinearLayout {
    private Handler handler;
    //初始状态
    private final int STATE_UNTRIGGER = 0;
    //已经触发
    private final int STATE_TRIGGER = 1;
    //完成倒计时
    private final int STATE_FINISH = 2;
    //状态
    private int state = STATE_UNTRIGGER;
    private boolean isFinishThread = false;
    private Integer timeLength = 10000;
    private Integer timeMin = 1000;
    private Context objContext;
    private long time;
    private long timeOver;
    private OnTimeOutChanageListener onTimeOutChanageListener;

    public void cancelTimer() {
        TimeScheduleUtil.closeScreenSava();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before the event is dispatched, so any touch resets the countdown, including one a
        // child consumes.
        TimeScheduleUtil.countTimer(objContext, handler);
        return super.dispatchTouchEvent(ev);
    }

    public void init(Context objContext, AttributeSet attrs) {
        // Each value falls back to the field's current value when the XML leaves the attribute
        // out.
        TypedArray ta = objContext.obtainStyledAttributes(attrs, R.styleable.TimeOutExitRelativeLayout);
        timeMin = ta.getInteger(R.styleable.TimeOutExitRelativeLayout_timeMin, timeMin);
        timeLength = ta.getInteger(R.styleable.TimeOutExitRelativeLayout_timeLength, timeLength);
        ta.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTimeOutChanageListener(OnTimeOutChanageListener onTimeOutChanageListener) {
        this.onTimeOutChanageListener = onTimeOutChanageListener;
    }

    public void setThreadStop() {
        state = STATE_FINISH;
    }

    public void setTimeLength(Integer timeLength) {
        this.timeLength = timeLength;
    }

    @SuppressLint("HandlerLeak")
    public void startThread() {
        // The no-argument Handler binds to the looper of the thread running the constructor, so
        // timeOut runs on that thread rather than on the timer thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // This code must match the one TimeScheduleUtil sends when its timer fires.
                if (msg.what == 100100200) {
                    if (onTimeOutChanageListener != null) {
                        onTimeOutChanageListener.timeOut();
                    }
                }
            }
        };
    }

    public void startTimer() {
        TimeScheduleUtil.countTimer(objContext, handler);
    }

    public TimeOutExitLinearLayout(Context context) {
        super(context);
        this.objContext = context;
        startThread();
    }

    public TimeOutExitLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.objContext = context;
        init(objContext, attrs);
        startThread();
    }

    public interface OnTimeOutChanageListener {
        void timeOut();
    }
}
