package com.valdevik.kcsz.core.extension

import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.network.CommonData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Awaits the request on the main thread and hands its data to onNext, or a RequestException to
 * onError (code -100 where no reply came); onComplete follows either.
 */
@Suppress("UNCHECKED_CAST")
fun <T> launchNet(deferred: Deferred<CommonData<T>>, callback: BaseCallback<T>, scope: CoroutineScope = GlobalScope): Job =
    scope.launch(Dispatchers.Main) {
        try {
            val result = deferred.await()
            if (result.code == 0) callback.onNext(result.data as T)
            else callback.onError(RequestException(result.code, result.msg))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            callback.onError(RequestException(-100, e.message))
        } finally {
            callback.onComplete()
        }
    }

/** The form that names its owner (an Activity or Fragment) first. */
fun <T> launchNet(owner: Any, deferred: Deferred<CommonData<T>>, callback: BaseCallback<T>, scope: CoroutineScope = GlobalScope): Job =
    launchNet(deferred, callback, scope)

/** The form called on the request itself, naming its owner first. */
fun <T> Deferred<CommonData<T>>.launchNet(owner: Any, callback: BaseCallback<T>, scope: CoroutineScope = GlobalScope): Job =
    launchNet(deferred = this, callback = callback, scope = scope)
