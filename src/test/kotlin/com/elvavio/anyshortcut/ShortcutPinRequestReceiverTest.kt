/*
 * Sends two broadcasts to the receiver and checks through ShadowToast which one raised a toast,
 * idling the main looper after each so that delivery completes.
 */
package com.elvavio.anyshortcut

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 7: the launcher's "accepted" callback reaches the receiver registered in the manifest. */
@RunWith(RobolectricTestRunner::class)
class ShortcutPinRequestReceiverTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun acceptedPinShowsToastAndLocaleChangeShowsNothing() {
        // Addressed to the receiver's component so it is delivered; a foreign action like this
        // must leave the toast count at zero.
        context.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED).setComponent(ComponentName(context, ShortcutPinRequestReceiver::class.java)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, ShadowToast.shownToastCount())

        // Fires the PendingIntent the receiver builds, as the launcher does once a pin is
        // accepted.
        ShortcutPinRequestReceiver.getPinRequestAcceptedIntent(context).send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Shortcut is created", ShadowToast.getTextOfLatestToast())
    }
}
