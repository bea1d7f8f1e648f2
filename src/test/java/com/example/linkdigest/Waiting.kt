package com.example.linkdigest

import android.os.Looper
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf

/**
 * viewModelScope resumes on the paused main looper while Room and Dispatchers.IO run on their own
 * threads: idle the main looper until the condition holds.
 */
fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/** Collects the flow until a value meets the condition, and returns that value. */
fun <T : Any> awaitValue(flow: Flow<T>, condition: (T) -> Boolean): T {
    val latest = AtomicReference<T>()
    val job = CoroutineScope(Dispatchers.IO).launch { flow.collect { latest.set(it) } }
    try {
        waitUntil { latest.get()?.let(condition) == true }
        return latest.get()
    } finally {
        job.cancel()
    }
}
