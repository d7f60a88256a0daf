// Stands in for RxBus (com.eightbitlab:rxbus, an event bus on RxJava 1), which no registry serves here.
// Own code written from the app's calls: Bus.send / Bus.bus.ofType / Bus.observe / Bus.unregister and
// Subscription.registerInBus. A real in-process bus without RxJava: events are delivered synchronously,
// on the sender's thread, to every live subscription whose type matches.
package com.eightbitlab.rxbus

import java.util.IdentityHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A live link between the bus and one `subscribe { }` block; [unsubscribe] ends it. */
interface Subscription {
    fun unsubscribe()
    val isUnsubscribed: Boolean
}

/**
 * The events of the bus that pass [accept] (an event mapped to null does not pass).
 * Nothing is kept here: [subscribe] registers the block with [Bus].
 */
class Observable<T : Any> internal constructor(private val accept: (Any) -> T?) {

    /** The events of this stream that are instances of [type] (boxed type for primitives). */
    fun <R : Any> ofType(type: Class<R>): Observable<R> {
        val boxed = type.kotlin.javaObjectType
        return Observable { event -> accept(event)?.let { if (boxed.isInstance(it)) boxed.cast(it) else null } }
    }

    /** Runs [onNext] for every later event of this stream, until the subscription is unsubscribed. */
    fun subscribe(onNext: (T) -> Unit): Subscription = Bus.add { event ->
        val value = accept(event)
        if (value != null) onNext(value)
    }
}

object Bus {
    private class Subscriber(val deliver: (Any) -> Unit) : Subscription {
        @Volatile
        override var isUnsubscribed = false
            private set

        override fun unsubscribe() {
            isUnsubscribed = true
            subscribers.remove(this)
        }
    }

    private val subscribers = CopyOnWriteArrayList<Subscriber>()

    /** Subscriptions registered under an owner with [registerInBus], dropped by [unregister]. */
    private val owners = IdentityHashMap<Any, MutableList<Subscription>>()

    /** Every event sent on the bus. */
    val bus: Observable<Any> = Observable { it }

    inline fun <reified T : Any> observe(): Observable<T> = bus.ofType(T::class.java)

    /** Delivers [event] now, on this thread, to each subscription alive when the send starts. */
    fun send(event: Any) {
        for (subscriber in subscribers) {
            if (!subscriber.isUnsubscribed) subscriber.deliver(event)
        }
    }

    /** Unsubscribes everything registered under [subscriber]. */
    fun unregister(subscriber: Any) {
        val list = synchronized(owners) { owners.remove(subscriber) } ?: return
        list.forEach { it.unsubscribe() }
    }

    internal fun add(deliver: (Any) -> Unit): Subscription = Subscriber(deliver).also { subscribers.add(it) }

    internal fun register(owner: Any, subscription: Subscription) {
        synchronized(owners) { owners.getOrPut(owner) { ArrayList() }.add(subscription) }
    }
}

/** Ties this subscription to [subscriber]: `Bus.unregister(subscriber)` ends it. */
fun Subscription.registerInBus(subscriber: Any) {
    Bus.register(subscriber, this)
}
