/*
 * Drives MainActivity's build item against Robolectric's package manager. The init block stocks it
 * with one notes package: a labelled EditActivity with an icon and an edit filter, and an
 * unlabelled ListActivity. The build helper types the package, activity, action and categories,
 * fires the toolbar item and returns what the shortcut manager now holds pinned. Each test then
 * reads back the shortcut's intent, label and icon. Extras are added beforehand through the Add
 * button, which build itself never touches.
 */
package com.elvavio.anyshortcut

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Job 6: Build in the toolbar validates the fields and asks the launcher (Robolectric's shortcut
 * manager) to pin the shortcut.
 */
@RunWith(RobolectricTestRunner::class)
class BuildShortcutTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with a freshly set up
     * activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    init {
        val packageManager = shadowOf(activity.packageManager)
        packageManager.installPackage(PackageInfo().apply { packageName = "com.example.notes" })
        packageManager.addOrUpdateActivity(ActivityInfo().apply {
            packageName = "com.example.notes"
            name = "com.example.notes.EditActivity"
            nonLocalizedLabel = "Edit note"
            icon = android.R.drawable.ic_menu_edit
        })
        // Robolectric resolves an explicit intent with an action only through a matching filter
        packageManager.addIntentFilterForActivity(ComponentName("com.example.notes", "com.example.notes.EditActivity"),
                IntentFilter(Intent.ACTION_EDIT).apply { addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE) })
        // Registered with no label, so the fallback test can see the class name used.
        packageManager.addActivityIfNotPresent(ComponentName("com.example.notes", "com.example.notes.ListActivity"))
    }

    private fun text(id: Int) = activity.findViewById<EditText>(id)

    private fun build(packageName: String, activityName: String, action: String, categories: String = ""): List<ShortcutInfo> {
        text(R.id.applicationNameEditText).setText(packageName)
        text(R.id.activityNameEditText).setText(activityName)
        text(R.id.actionNameEditText).setText(action)
        text(R.id.categoryNameEditText).setText(categories)
        // performIdentifierAction runs the item as a tap on the Build action would.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.build, 0)
        return activity.getSystemService(ShortcutManager::class.java).pinnedShortcuts
    }

    @Test
    fun buildPinsShortcutWithIntentLabelAndIcon() {
        text(R.id.keyEditText).setText("note")
        text(R.id.valueEditText).setText("groceries")
        activity.findViewById<View>(R.id.addButton).performClick()

        // The blank entry between the two commas is dropped and the spaces are trimmed, as the
        // two-category set below shows.
        val shortcut = build("com.example.notes", ".EditActivity", Intent.ACTION_EDIT,
                "android.intent.category.DEFAULT, ,android.intent.category.BROWSABLE").single()

        val intent = shortcut.intent!!
        assertEquals(Intent.ACTION_EDIT, intent.action)
        assertEquals(ComponentName("com.example.notes", "com.example.notes.EditActivity"), intent.component)
        assertEquals(setOf(Intent.CATEGORY_DEFAULT, Intent.CATEGORY_BROWSABLE), intent.categories)
        assertEquals("groceries", intent.getStringExtra("note"))
        assertEquals("Edit note", shortcut.shortLabel.toString())
        assertEquals(android.R.drawable.ic_menu_edit, shortcut.icon.resId)
    }

    @Test
    fun badFieldsEachShowTheirErrorAndNothingIsPinned() {
        // Missing package, empty activity and empty action: one build sets all three errors at
        // once, not just the first.
        assertTrue(build("com.example.missing", "", "").isEmpty())
        assertEquals("Action must not be empty", text(R.id.actionNameEditText).error.toString())
        assertEquals("Package not found", text(R.id.applicationNameEditText).error.toString())
        assertEquals("Activity not found", text(R.id.activityNameEditText).error.toString())

        // Cleared so that the assertion below proves the second build set the error again.
        text(R.id.activityNameEditText).error = null
        assertTrue(build("com.example.notes", ".MissingActivity", Intent.ACTION_VIEW).isEmpty())
        assertEquals("Activity not found", text(R.id.activityNameEditText).error.toString())
    }

    @Test
    fun labelFallsBackToClassNameThenToAction() {
        // ListActivity has no label, so the simple class name after the last dot is used.
        val unlabelled = build("com.example.notes", "com.example.notes.ListActivity", Intent.ACTION_MAIN).single()
        assertEquals("ListActivity", unlabelled.shortLabel.toString())

        // ids are build times in milliseconds, so pick the implicit one by its intent, not its id
        val implicit = build("", "", "com.example.action.OPEN").single { it.intent!!.component == null }
        // With no package or activity the intent has no component, and the label falls back to the
        // action string.
        assertEquals("com.example.action.OPEN", implicit.shortLabel.toString())
    }
}
