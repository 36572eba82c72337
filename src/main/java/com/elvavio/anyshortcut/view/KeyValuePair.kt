/*
 * Holds one key and its text value, one row in ExtraAdapter.
 */
package com.elvavio.anyshortcut.view

data class KeyValuePair(
        val key: String,
        internal val value: String
)
