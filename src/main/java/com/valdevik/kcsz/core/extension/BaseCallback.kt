/*
 * Only onNext is abstract; the other hooks default to doing nothing.
 */
package com.valdevik.kcsz.core.extension

import com.valdevik.kcsz.core.exception.RequestException

abstract class BaseCallback<T> {
    open fun onComplete() {}
    open fun onError(e: RequestException) {}
    abstract fun onNext(o: T)
    open fun onSuccess(result: T) {}
}
