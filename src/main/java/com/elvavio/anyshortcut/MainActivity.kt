/*
 * Builds an Intent from form fields and asks ShortcutService to pin it as a launcher shortcut.
 * onCreate binds the extras list to its RecyclerView and sets dropdown suggestions, and onResume
 * refreshes the installed-package list. When a valid package is typed, its activities load into
 * the activity field. Choosing the build menu item validates the fields, then assembles the
 * action, component, comma-separated categories and extras before calling requestPin.
 */
package com.elvavio.anyshortcut

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.MultiAutoCompleteTextView

import com.elvavio.anyshortcut.service.PackageService
import com.elvavio.anyshortcut.service.ShortcutService
import com.elvavio.anyshortcut.view.ExtraAdapter
import com.elvavio.anyshortcut.view.KeyValuePair
import com.elvavio.anyshortcut.view.PartialMatchAdapter

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    private lateinit var packageService: PackageService
    private lateinit var shortcutService: ShortcutService
    // Extras collected by the add button. The list is shared by reference with ExtraAdapter, so
    // each add must be followed by a notify call on that adapter.
    private val keyValuePairs = mutableListOf<KeyValuePair>()

    // Recomputed on every read, so each access queries PackageManager again and keeps only package
    // names.
    private val installedApplications: List<String>
        get() = packageManager.getInstalledApplications(0).map { it.packageName }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Must run before the text watcher below can fire, because onTextChanged uses
        // packageService.
        inject()

        val adapter = ExtraAdapter(this, keyValuePairs)
        extraRecyclerView.layoutManager = LinearLayoutManager(this)
        extraRecyclerView.adapter = adapter
        setSupportActionBar(toolbar)
        applicationNameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Activities are looked up only once the text names a known package. A
                // NameNotFoundException is swallowed, leaving the previous suggestions in place.
                if (s != null && packageService.isValidPackage(s.toString())) {
                    try {
                        val items = packageService.getApplicationActivities(s.toString())
                        activityNameEditText.setAdapter(PartialMatchAdapter(this@MainActivity, android.R.layout.simple_dropdown_item_1line, items))
                    } catch (e: PackageManager.NameNotFoundException) {
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        keyEditText.setAdapter(PartialMatchAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, IntentConstants.EXTRAS))
        actionNameEditText.setAdapter(PartialMatchAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, IntentConstants.ACTIONS))
        categoryNameEditText.setAdapter(PartialMatchAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, IntentConstants.CATEGORIES))
        // Lets several categories be typed with commas between them, matching the split in
        // assertAndRequestPin.
        categoryNameEditText.setTokenizer(MultiAutoCompleteTextView.CommaTokenizer())
        addButton.setOnClickListener {
            val key = keyEditText.text.toString()
            val value = valueEditText.text.toString()
            // An empty key adds nothing and leaves the typed value in place. The new pair sits at
            // index size - 1.
            if (key.isNotEmpty()) {
                keyEditText.setText("")
                valueEditText.setText("")
                keyValuePairs.add(KeyValuePair(key, value))
                adapter.notifyItemInserted(keyValuePairs.size - 1)
            }
        }
    }

    private fun inject() {
        packageService = PackageService(this)
        shortcutService = ShortcutService(this)
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt on every resume, so packages installed while the activity was paused appear in
        // the suggestions.
        applicationNameEditText.setAdapter(PartialMatchAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, installedApplications))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Returns false when validation fails, which reports the item as not handled.
        return if (item != null && item.itemId == R.id.build) {
            assertAndRequestPin()
        } else super.onOptionsItemSelected(item)

    }

    private fun assertAndRequestPin(): Boolean {
        val packageName = applicationNameEditText.text.toString()
        val activityNameOrSuffix = activityNameEditText.text.toString()
        // A leading dot is expanded with the package, so package com.a plus .Main gives
        // com.a.Main. Any other text is taken as a full class name.
        val className = if (!activityNameOrSuffix.isEmpty() && activityNameOrSuffix[0] == '.') packageName + activityNameOrSuffix else activityNameOrSuffix
        val actionName = actionNameEditText.text.toString()
        if (!validateAndShowError(actionName, packageName, className)) return false
        val intent = Intent(actionNameEditText.text.toString())
        // The component is set only when both parts are given. Otherwise the intent stays implicit
        // and is resolved by action and categories.
        if (!className.isEmpty() && !packageName.isEmpty()) {
            intent.component = ComponentName(packageName, className)
        }
        val categoryString = categoryNameEditText.text.toString()
        // For input "A, ,B" this adds categories A and B, because blank pieces are dropped.
        categoryString.split(",")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .forEach { intent.addCategory(it) }
        for (pair in keyValuePairs) {
            // Every extra is put as a String, and a repeated key keeps the last value.
            intent.putExtra(pair.key, pair.value)
        }
        // The label is the last dotted segment of the class, so com.a.Main gives Main. When no
        // class is set, the action is used instead.
        val shortcutName = if (className.isEmpty()) actionName else className.split(".").last()
        shortcutService.requestPin(intent, shortcutName)
        return true
    }

    // Checks every rule instead of stopping at the first failure, so all bad fields show errors at
    // once. Returns true only if none failed.
    private fun validateAndShowError(actionName: String, packageName: String, className: String): Boolean {
        var isValid = true
        if (actionName.isEmpty()) {
            actionNameEditText.error = "Action must not be empty"
            isValid = false
        }
        if (packageName.isNotEmpty()) {
            if (!packageService.isValidPackage(packageName)) {
                applicationNameEditText.error = "Package not found"
                isValid = false
            }
        }
        if (packageName.isNotEmpty()) {
            if (!packageService.isValidActivity(packageName, className)) {
                activityNameEditText.error = "Activity not found"
                isValid = false
            }
        }
        return isValid
    }
}
