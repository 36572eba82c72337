/*
 * Builds a launcher shortcut from an intent and asks the launcher to pin it. The activity the
 * intent resolves to supplies the label and icon. When the intent names a component, icon
 * resources are read through a restricted context of that package, because the resource ids belong
 * to it. requestPin is the only entry point and runs the whole build itself.
 */
package com.elvavio.anyshortcut.service

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.pm.ShortcutInfoCompat
import android.support.v4.content.pm.ShortcutManagerCompat
import android.support.v4.graphics.drawable.IconCompat

import com.elvavio.anyshortcut.ShortcutPinRequestReceiver

internal class ShortcutService(
        private val context: Context
) {
    private val packageManager = context.packageManager

    private fun createShortcut(intent: Intent, defaultName: String): ShortcutInfoCompat {
        val resolveInfo = packageManager.resolveActivity(intent, 0)
        // This stays null when the intent has no explicit component. createPackageContext throws
        // if the named package is not installed.
        val packageContext: Context? = intent.component?.packageName?.let {
            context.createPackageContext(it, Context.CONTEXT_RESTRICTED)
        }

        // The creation time in milliseconds, as text, serves as the shortcut id.
        val id = System.currentTimeMillis().toString()
        val name = getName(resolveInfo, defaultName)
        return ShortcutInfoCompat.Builder(packageContext ?: context, id)
                .apply {
                    // If the intent resolves to no activity, the shortcut is built without an
                    // icon.
                    if (resolveInfo != null) {
                        setIcon(getIcon(packageContext, resolveInfo))
                    }
                    setIntent(intent)
                    setShortLabel(name)
                    setLongLabel(name)
                }
                .build()
    }

    fun requestPin(intent: Intent, defaultName: String) {
        // The IntentSender is given to the launcher, which sends it once the user accepts the pin.
        ShortcutManagerCompat.requestPinShortcut(
                context,
                createShortcut(intent, defaultName),
                ShortcutPinRequestReceiver.getPinRequestAcceptedIntent(context).intentSender
        )
    }

    private fun getName(resolveInfo: ResolveInfo?, defaultName: String): String {
        // Falls back to defaultName when nothing resolves, when there is no label, or when the
        // label is empty.
        return resolveInfo?.activityInfo?.loadLabel(packageManager)?.toString()?.takeIf { it.isNotEmpty() }
                ?: defaultName
    }

    private fun getIcon(packageContext: Context?, resolveInfo: ResolveInfo): IconCompat? {
        // Tries the activity's own icon resource first, then the ResolveInfo's icon resource, and
        // only then the loaded drawable. Both resource ids are read from the target package's
        // context.
        return if (packageContext != null && resolveInfo.activityInfo.iconResource != 0) {
            getActivityIcon(packageContext, resolveInfo)
        } else if (packageContext != null && resolveInfo.iconResource != 0) {
            getApplicationIcon(packageContext, resolveInfo)
        } else {
            getBitmapIcon(resolveInfo)
        }
    }

    private fun getBitmapIcon(resolveInfo: ResolveInfo): IconCompat? {
        // Only bitmap drawables are used. Any other drawable type returns null, so the shortcut
        // gets no icon.
        return (resolveInfo.loadIcon(packageManager) as? BitmapDrawable)?.let {
            IconCompat.createWithBitmap(it.bitmap)
        }
    }

    private fun getActivityIcon(packageContext: Context, resolveInfo: ResolveInfo): IconCompat {
        return IconCompat.createWithResource(packageContext, resolveInfo.activityInfo.iconResource)
    }

    private fun getApplicationIcon(packageContext: Context, resolveInfo: ResolveInfo): IconCompat {
        return IconCompat.createWithResource(packageContext, resolveInfo.iconResource)
    }
}
