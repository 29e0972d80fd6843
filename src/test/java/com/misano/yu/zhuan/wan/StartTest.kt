/*
 * Checks the launch chain. The splash activity starts MainActivity and finishes. MainActivity,
 * started with that same intent, loads the page URL that launchMain stored in preferences.
 */
package com.misano.yu.zhuan.wan

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherOpensMainActivityWhichLoadsTheSavedPage() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // Reusing the splash's intent keeps whatever it carries.
        val main = launchMain(intent = next)
        assertEquals(TestServer.pageUrl, main.shadowPage().lastLoadedUrl)
    }
}
