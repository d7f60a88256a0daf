/*
 * Shows a full-screen screen-saver layout that closes when its view is tapped. A coroutine scope
 * on the main thread hosts the consumer of a lazily built ticker, and onDestroy cancels that scope
 * so the consumer ends with the activity.
 */
package com.valdevik.kcsz.core.saver

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.core.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch

class ScreenSaverActivity : AppCompatActivity() {


    private val list = arrayListOf(R.mipmap.pic3)
    private var num = 0
    /**
     * SupervisorJob keeps a failing child from cancelling its siblings, and Main.immediate runs
     * launched work at once when already on the main thread.
     */
    private val scope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    }

    private val tickerChannel: ReceiveChannel<Unit> by lazy {
        // Sends a Unit every 5000 ms with no initial delay.
        val channel = ticker(5 * 1000, 0)
        scope.launch {
            // Drain the ticks; nothing is done on each one
            for (tick in channel) {
            }
        }
        channel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.immersive(this)

        setContentView(R.layout.activity_screen_saver)

        findViewById<View>(R.id.view).setOnClickListener(View.OnClickListener {
            finish()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
