package com.example.linkdigest

import com.example.linkdigest.presentation.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startCreatesBothViewModelsOnTheRealDatabaseAndKeepsTheActivityLog() {
        assertTrue(RuntimeEnvironment.getApplication() is LinkDigestApp)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        activity.appViewModel.addLog("Opened", "first start")
        val logs = awaitValue(activity.appViewModel.logs) { it.isNotEmpty() }

        assertEquals(listOf("Opened" to "first start"), logs.map { it.title to it.content })
        assertEquals(emptyList<Any>(), awaitValue(activity.summaryViewModel.summaries) { true })
    }
}
