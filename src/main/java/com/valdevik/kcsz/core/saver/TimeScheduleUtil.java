/*
 * Keeps one static one-shot timer that posts a fixed message code to the handler from the latest
 * countTimer call once 1000 * 60 * 15 = 900000 ms (15 minutes) pass without another countTimer or
 * closeScreenSava call.
 */
package com.valdevik.kcsz.core.saver;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TimeScheduleUtil {
    private static int setTime = 1000 * 60 * 15;
    private static int gotoScreenSaveTime = -1;
    private static Timer timerScreen;

    public static void closeScreenSava() {
        if (null != timerScreen) {
            timerScreen.cancel();
            timerScreen = null;
        }
    }

    public static void countTimer(final Context objContext, final Handler handler) {
        gotoScreenSaveTime = setTime;
        if (timerScreen != null) {
            timerScreen.cancel();
            timerScreen = null;
        }
        // A cancelled Timer cannot schedule again, so each restart builds a new one.
        timerScreen = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                gotoScreenSaveView(handler);
            }
        };
        timerScreen.schedule(task, gotoScreenSaveTime);
    }

    private static void gotoScreenSaveView(Handler handler) {
        handler.sendEmptyMessage(100100200);
    }
}
