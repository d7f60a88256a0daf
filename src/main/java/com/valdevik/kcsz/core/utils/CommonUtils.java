/*
 * Holds unrelated static helpers: reading the app's version name, running a one-minute countdown
 * on a verification-code button, and formatting a millisecond duration as hours, minutes and
 * seconds.
 */
package com.valdevik.kcsz.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Formatter;

public class CommonUtils {


    public static String getVersionName(Context context) {
        //获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        //getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        // Returned when the package lookup throws NameNotFoundException.
        String versionName = "1.0";
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    //验证码计时器
    public static void startTimer(TextView tvVerifyCode, final String tips) {
        // The countdown holds the view only weakly, so a view that is gone lets the timer stop
        // itself rather than keeping the view alive.
        final WeakReference<TextView> verifyCode = new WeakReference<>(tvVerifyCode);
        verifyCode.get().setEnabled(false);
        CountDownTimer countDownTimer = new CountDownTimer(1000 * 60, 1000 - 10) {
            @Override
            public void onFinish() {
                if (verifyCode.get() != null) {
                    verifyCode.get().setEnabled(true);
                    verifyCode.get().setText(tips);
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (verifyCode.get() != null) {
                    // Adding 15 ms before dividing lifts values just under a whole second up to
                    // it, e.g. 59985 ms gives 60000 / 1000 = 60, shown as "60s".
                    verifyCode.get().setText((millisUntilFinished + 15) / 1000 + "s");
                } else {
                    this.cancel();
                }
            }
        };
        countDownTimer.start();
    }

    public static String stringForTime(long timeMs) {
        // Hours are not wrapped, e.g. 3725000 ms is 3725 s, giving 5 seconds, 62 % 60 = 2 minutes
        // and 1 hour: "01:02:05".
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;
        Formatter mFormatter = new Formatter();
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }
}
