/*
 * Reads, by reflection, the values of Intent's public static String fields whose names start with
 * a given prefix, into three sorted lists with no duplicate values.
 */
package com.elvavio.anyshortcut

import android.content.Intent
import java.lang.reflect.Modifier

/**
 * The values of Intent's ACTION_, CATEGORY_ and EXTRA_ string constants, offered as suggestions.
 */
object IntentConstants {
    val ACTIONS: List<String> = constantsStartingWith("ACTION_")
    val CATEGORIES: List<String> = constantsStartingWith("CATEGORY_")
    val EXTRAS: List<String> = constantsStartingWith("EXTRA_")

    private fun constantsStartingWith(prefix: String): List<String> {
        // The fields list has only public members, and get(null) reads each static field's value
        // without an instance.
        return Intent::class.java.fields
                .filter { Modifier.isStatic(it.modifiers) && it.type == String::class.java && it.name.startsWith(prefix) }
                .map { it.get(null) as String }
                .distinct()
                .sorted()
    }
}
