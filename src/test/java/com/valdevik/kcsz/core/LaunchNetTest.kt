package com.valdevik.kcsz.core

import com.valdevik.kcsz.AppTest
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.api.UserApi
import com.valdevik.kcsz.bean.InfoBean
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.BaseCallback
import com.valdevik.kcsz.core.extension.launchNet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** launchNet: the reply's data to onNext, an error code or a failed request to onError, then onComplete. */
class LaunchNetTest : AppTest() {
    private class Recorder : BaseCallback<InfoBean>() {
        var data: InfoBean? = null
        var error: RequestException? = null
        var completed = false
        override fun onNext(o: InfoBean) { data = o }
        override fun onError(e: RequestException) { error = e }
        override fun onComplete() { completed = true }
    }

    private fun profile(): Recorder {
        val callback = Recorder()
        launchNet(RetrofitClient.getInstance().create(UserApi::class.java).selectUserInfoAsync(), callback)
        waitFor("the reply") { callback.completed }
        return callback
    }

    @Test
    fun dataOfALoggedInRequestReachesOnNext() {
        loggedIn()
        val callback = profile()
        assertEquals("zhangxm@mail.example", callback.data!!.email)
        assertNull(callback.error)
    }

    @Test
    fun unknownTokenGivesCode9AndNoServerGivesMinus100() {
        UserPreferences.token = "not-a-token"
        assertEquals(9, profile().error!!.code)

        server.stop()
        val callback = profile()
        assertEquals(-100, callback.error!!.code)
        assertNull(callback.data)
    }
}
