/*
 * Debounces clicks: canClick rejects calls made within 500 ms of the last accepted one, and only
 * accepted calls record their time.
 */
package com.valdevik.kcsz.core.utils;

public class ClickUtil {
    private static long sLastClickTime;

    public static boolean canClick() {
        long time = System.currentTimeMillis();
        long timeD = time - sLastClickTime;
        if (timeD < 500) {
            return false;
        }
        sLastClickTime = time;
        return true;
    }
}
