package com.valdevik.kcsz.main.activity.exam

import android.os.CountDownTimer
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.valdevik.kcsz.R

/**
 * Starts the exam countdown: the remaining time ticks in the title bar (tv_time) and, when it runs
 * out, the paper is handed in without asking.
 */
class ExamCountdownFactory(private val activity: ExamActivity) {

    /** Returns the started timer, or null for a time of zero or less. */
    fun create(millis: Long): CountDownTimer? {
        if (millis <= 0) return null
        val timeView = activity.findViewById<TextView>(R.id.tv_time)
        timeView?.text = format(millis)
        return object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timeView?.text = format(millisUntilFinished)
            }

            override fun onFinish() {
                timeView?.text = format(0)
                ToastUtils.showShort("考试时间到，自动交卷")
                activity.doSubmit()
            }
        }.start()
    }

    /** hh:mm:ss, e.g. 10,800,000 ms gives "03:00:00". */
    private fun format(millis: Long): String {
        val seconds = millis / 1000
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
