/*
 * Answers questions about other apps through the context's PackageManager. It lists the activity
 * class names a package declares, checks whether a package is installed, and checks whether an
 * explicit package/activity pair resolves to an activity.
 */
package com.elvavio.anyshortcut.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

internal class PackageService(context: Context) {
    private val packageManager: PackageManager = context.packageManager

    @Throws(PackageManager.NameNotFoundException::class)
    fun getApplicationActivities(applicationName: String): List<String> {
        val packageInfo = packageManager.getPackageInfo(applicationName, PackageManager.GET_ACTIVITIES)
        // A package that declares no activities leaves this array null, so it becomes an empty
        // list. An unknown package throws from getPackageInfo instead.
        return packageInfo.activities?.map { it.name } ?: emptyList()
    }

    fun isValidPackage(packageName: String): Boolean {
        return packageManager.getInstalledApplications(0).map { it.packageName }.contains(packageName)
    }

    fun isValidActivity(packageName: String, activityName: String): Boolean {
        // The intent is explicit, so a null result means that exact activity cannot be resolved.
        return packageManager.resolveActivity(createComponentNamedIntent(packageName, activityName), 0) != null
    }

    private fun createComponentNamedIntent(packageName: String, activityName: String): Intent {
        val intent = Intent()
        intent.component = ComponentName(packageName, activityName)
        return intent
    }
}
