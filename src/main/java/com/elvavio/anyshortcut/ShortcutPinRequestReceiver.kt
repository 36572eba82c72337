/*
 * Builds the PendingIntent used as the callback for a pin request and shows a confirmation toast
 * when that broadcast arrives.
 */
package com.elvavio.anyshortcut

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.Toast

class ShortcutPinRequestReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Locale-change broadcasts are ignored, and any action other than the accepted one does
        // nothing.
        if (intent.action == Intent.ACTION_LOCALE_CHANGED) return
        if (intent.action == ACTION_PIN_REQUEST_ACCEPTED) {
            Toast.makeText(context, "Shortcut is created", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        private const val ACTION_PIN_REQUEST_ACCEPTED = "ShortcutPinRequestReceiver.ACTION_PIN_REQUEST_ACCEPTED"

        fun getPinRequestAcceptedIntent(context: Context): PendingIntent {
            val intent = Intent(ACTION_PIN_REQUEST_ACCEPTED)
            intent.component = ComponentName(context, ShortcutPinRequestReceiver::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent
            // and update its extras.
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

}
