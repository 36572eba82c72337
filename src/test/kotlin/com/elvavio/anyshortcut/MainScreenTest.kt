/*
 * Sets up MainActivity and checks the toolbar's Build item, the hints of the six input fields and
 * the Add button's text. It then draws the whole window into a bitmap and writes it out as a PNG.
 */
package com.elvavio.anyshortcut

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Job 1: the main screen opens. Run alone, it is the app's start: it writes the screen to
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {
    @Test
    fun mainScreenShowsHintedFieldsAndBuildInToolbar() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Build", toolbar.menu.findItem(R.id.build).title.toString())
        val hints = listOf(R.id.applicationNameEditText, R.id.activityNameEditText, R.id.actionNameEditText,
                R.id.categoryNameEditText, R.id.keyEditText, R.id.valueEditText)
                .map { activity.findViewById<TextView>(it).hint.toString() }
        assertEquals(listOf("Package", "Activity", "Action", "Categories", "Key", "Value"), hints)
        assertEquals("Add", activity.findViewById<Button>(R.id.addButton).text.toString())

        // The decor view has its size from the layout pass done in setup, so the bitmap matches
        // the screen.
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        // The NATIVE graphics mode on the class lets this draw produce real pixels.
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory the tests run in.
        val picture = File("target/main-screen.png")
        picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A non-empty file shows that the compress call wrote the image.
        assertTrue(picture.length() > 0)
    }
}
