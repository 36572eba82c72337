/*
 * Runs one adapter's filter with several constraints in turn and reads the items it then offers,
 * checking substring matches, the case rule and the empty cases.
 */
package com.elvavio.anyshortcut.view

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PartialMatchAdapterTest {
    private val items = listOf("Main Activity", "Settings", "com.example.Main")
    private val adapter = PartialMatchAdapter(RuntimeEnvironment.getApplication(), android.R.layout.simple_dropdown_item_1line, items)

    private fun filtered(constraint: String?): List<String> {
        adapter.filter.filter(constraint)
        return (0 until adapter.count).map { adapter.getItem(it).toString() }
    }

    @Test
    fun filterMatchesAnywhereIgnoringCaseAndAlwaysSearchesTheWholeList() {
        // "ACT" matches only the "Activity" in "Main Activity", despite the case difference.
        assertEquals(listOf("Main Activity"), filtered("ACT"))
        // a later constraint searches all items, not the previous result
        assertEquals(listOf("Main Activity", "com.example.Main"), filtered("main"))
        assertEquals(listOf("Settings"), filtered("tin"))
        assertEquals(emptyList<String>(), filtered("nothing"))
        // An empty or null constraint gives back every item in its original order.
        assertEquals(items, filtered(""))
        assertEquals(items, filtered(null))
    }
}
