/*
 * Exercises the main screen's suggestions and extras list as a user would: tests type into the
 * fields and read back what each drop-down adapter offers. The type helper focuses the field and
 * appends at the end of its text, and offered reads the adapter's current items. Packages are
 * installed into Robolectric's package manager, and the kept controller lets a test pause and
 * resume the activity around an install. The extras test lays out the RecyclerView by hand to read
 * its rows.
 */
package com.elvavio.anyshortcut

import android.content.ComponentName
import android.content.pm.PackageInfo
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Jobs 2-5 of the main screen, driven through its fields as a user types into them, with apps
 * installed into Robolectric's package manager.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Kept, not just the activity, so a test can move it through pause and resume.
     */
    private val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    private fun field(id: Int) = activity.findViewById<AutoCompleteTextView>(id)

    /** Types at the end of the field, as a keyboard does, and returns what its drop-down offers. */
    private fun type(id: Int, text: String): List<String> {
        val field = field(id)
        field.requestFocus()
        field.setSelection(field.length())
        field.text.append(text)
        return offered(field)
    }

    /**
     * Reads the items left after the last filtering, in adapter order.
     */
    private fun offered(field: AutoCompleteTextView) = (0 until field.adapter.count).map { field.adapter.getItem(it).toString() }

    private fun install(packageName: String, vararg activityNames: String) {
        val packageManager = shadowOf(activity.packageManager)
        packageManager.installPackage(PackageInfo().apply { this.packageName = packageName })
        activityNames.forEach { packageManager.addActivityIfNotPresent(ComponentName(packageName, it)) }
    }

    @Test
    fun packageInstalledWhilePausedIsSuggestedAfterResume() {
        controller.pause()
        install("com.example.notes")
        controller.resume()

        // The package is offered only if the list is reloaded on resume; "AMPLE.NO" also shows
        // that matching ignores case and hits mid-name.
        assertEquals(listOf("com.example.notes"), type(R.id.applicationNameEditText, "AMPLE.NO"))
    }

    @Test
    fun exactPackageNameSuggestsItsActivitiesAndUnknownTextKeepsThem() {
        install("com.example.notes", "com.example.notes.EditActivity", "com.example.notes.ListActivity")

        type(R.id.applicationNameEditText, "com.example.notes")
        val activityField = field(R.id.activityNameEditText)
        // Sorted because the order the activities come back in is not what is being tested.
        assertEquals(listOf("com.example.notes.EditActivity", "com.example.notes.ListActivity"), offered(activityField).sorted())

        // The text becomes com.example.notesx, which names no package, yet the last activity
        // suggestions stay.
        type(R.id.applicationNameEditText, "x")
        assertEquals(2, offered(activityField).size)
    }

    @Test
    fun intentConstantsAreSuggestedAndCategoriesTakeSeveral() {
        assertTrue("android.intent.action.VIEW" in type(R.id.actionNameEditText, "action.VIEW"))
        assertTrue("android.intent.extra.TEXT" in type(R.id.keyEditText, "extra.TEXT"))

        val categoryField = activity.findViewById<MultiAutoCompleteTextView>(R.id.categoryNameEditText)
        // Preset with a first category and its separator, so only the token after the comma is
        // filtered and completed.
        categoryField.setText("android.intent.category.LAUNCHER, ")
        val offeredCategories = type(R.id.categoryNameEditText, "category.HOME")
        assertTrue("android.intent.category.HOME" in offeredCategories)
        categoryField.showDropDown()
        // Idling the main looper lets the drop-down list appear before a row is selected in it.
        shadowOf(Looper.getMainLooper()).idle()
        categoryField.listSelection = offeredCategories.indexOf("android.intent.category.HOME")
        categoryField.performCompletion()
        // Completion keeps the earlier token and adds the chosen one followed by the separator.
        assertEquals("android.intent.category.LAUNCHER, android.intent.category.HOME, ", categoryField.text.toString())
    }

    @Test
    fun extrasAreAddedRemovedAndRestoredByUndo() {
        val key = activity.findViewById<EditText>(R.id.keyEditText)
        val value = activity.findViewById<EditText>(R.id.valueEditText)
        val list = activity.findViewById<RecyclerView>(R.id.extraRecyclerView)
        fun rows(): List<String> {
            // RecyclerView creates its child rows only on measure and layout, so each read lays it
            // out first.
            list.measure(0, 0)
            list.layout(0, 0, 320, 1000)
            return (0 until list.childCount).map { list.getChildAt(it) }
                    .map { it.findViewById<TextView>(R.id.keyText).text.toString() + "=" + it.findViewById<TextView>(R.id.valueText).text }
        }
        fun add(k: String, v: String) {
            key.setText(k)
            value.setText(v)
            activity.findViewById<View>(R.id.addButton).performClick()
        }

        add("", "ignored")
        // An empty key adds nothing, and the fields are left as typed rather than cleared.
        assertEquals(listOf("", "ignored"), listOf(key.text.toString(), value.text.toString()))
        add("first", "1")
        add("second", "2")
        assertEquals(listOf("", ""), listOf(key.text.toString(), value.text.toString()))
        assertEquals(listOf("first=1", "second=2"), rows())

        list.getChildAt(0).findViewById<View>(R.id.removeButton).performClick()
        // Lets the removal and the snackbar it shows finish on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("second=2"), rows())
        val snackbarText = activity.findViewById<TextView>(android.support.design.R.id.snackbar_text)
        assertEquals("Removed Key: first, Value: 1", snackbarText.text.toString())

        activity.findViewById<View>(android.support.design.R.id.snackbar_action).performClick()
        // Undo puts the removed extra back at its old position, ahead of second.
        assertEquals(listOf("first=1", "second=2"), rows())
    }
}
