package com.elvavio.anyshortcut.view

import android.content.Context
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

/**
 * 入力文字列の文分割で部分一致するアダプター
 */
open class PartialMatchAdapter<T : CharSequence> private constructor(
    private val context: Context,
    @LayoutRes private val mResource: Int,
    @IdRes private var mFieldId: Int,
    objects: List<T>,
    private var mObjectsFromResources: Boolean
) : BaseAdapter(), Filterable {
    /**
     * Behaves like ArrayAdapter, but the filter matches substrings anywhere, ignoring case.
     */
    private val mInflater: LayoutInflater
    private var mDropDownResource = 0
    private var mFilter: PartialMatchFilter? = null

    /**
     * Unfiltered copy of [mObjects], created on the first filtering.
     */
    private var originalValues: List<T>? = null
    private var mObjects: MutableList<T>
    private val mLock = Any()
    private var mDropDownInflater: LayoutInflater? = null
    private var mNotifyOnChange = true

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        mNotifyOnChange = true
    }

    /**
     * Constructor
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     * instantiating views.
     * @param objects  The objects to represent in the ListView.
     */
    constructor(
        context: Context,
        @LayoutRes resource: Int,
        objects: List<T>
    ) : this(context, resource, 0, objects)

    /**
     * Constructor
     *
     * @param context             The current context.
     * @param resource            The resource ID for a layout file containing a TextView to use when
     * instantiating views.
     * @param textViewResourceId  The id of the TextView within the layout resource to be populated
     * @param objects             The objects to represent in the ListView.
     */
    constructor(
        context: Context,
        @LayoutRes resource: Int,
        @IdRes textViewResourceId: Int,
        objects: List<T>
    ) : this(context, resource, textViewResourceId, objects, false)

    /**
     * The drop-down reuses the item layout; objects is copied, so filtering never changes the
     * caller's list.
     */
    init {
        mDropDownResource = mResource
        mObjects = objects.toMutableList()
        mInflater = LayoutInflater.from(context)
    }

    override fun getCount(): Int {
        return mObjects.size
    }

    /**
     * Positions index the currently filtered list, not the original one.
     */
    override fun getItem(position: Int): T? {
        return mObjects[position]
    }

    /**
     * Ids are positions, so the same item's id changes after filtering.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createViewFromResource(mInflater, position, convertView, parent, mResource)
    }

    private fun createViewFromResource(
        inflater: LayoutInflater, position: Int, convertView: View?,
        parent: ViewGroup, resource: Int
    ): View {
        val view: View
        val text: TextView

        // A recycled view is assumed to come from the same layout.
        view = convertView ?: inflater.inflate(resource, parent, false)

        try {
            // Field id 0 means the whole layout must be a TextView; otherwise a missing view or a
            // non-TextView fails with an exception.
            if (mFieldId == 0) {
                //  If no custom field is assigned, assume the whole resource is a TextView
                text = view as TextView
            } else {
                //  Otherwise, find the TextView field within the layout
                text = view.findViewById(mFieldId) ?: throw RuntimeException("Failed to find view with ID "
                        + context.resources.getResourceName(mFieldId)
                        + " in item layout")
            }
        } catch (e: ClassCastException) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView")
            throw IllegalStateException(
                "ArrayAdapter requires the resource ID to be a TextView", e)
        }

        val item = getItem(position)
        text.text = item

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = (mDropDownInflater ?: mInflater)
        return createViewFromResource(inflater, position, convertView, parent, mDropDownResource)
    }

    override fun getFilter(): Filter {
        // Created lazily and reused, so all callers share one filter.
        return mFilter ?: PartialMatchFilter().also {
            mFilter = it
        }
    }

    override fun getAutofillOptions(): Array<CharSequence>? {
        // Autofill options are offered only for objects from resources and a non-empty list;
        // otherwise null.
        return if (mObjectsFromResources && mObjects.isNotEmpty()) {
            mObjects.toTypedArray<CharSequence>()
        } else null
    }

    /**
     * Filter to match only part of a string
     * allow individual word matches separated by space
     */
    private inner class PartialMatchFilter : Filter() {
        override fun performFiltering(prefix: CharSequence?): FilterResults {
            val results = FilterResults()

            // The full list is captured once, on the first filtering, so later constraints search
            // all items rather than the previous result.
            if (originalValues == null) {
                // performFiltering runs on a worker thread; the lock guards copying the shared
                // lists.
                synchronized(mLock) {
                    originalValues = mObjects.toMutableList()
                }
            }

            // A null or empty constraint restores a copy of the full list.
            if (prefix.isNullOrEmpty()) {
                synchronized(mLock) {
                    originalValues?.toMutableList()
                }.let {
                    results.values = it
                    results.count = it?.size ?: 0
                }
            } else {
                // Both sides are lowercased with the default locale, making matching
                // case-insensitive.
                val prefixString = prefix.toString().toLowerCase()

                synchronized(mLock) {
                    originalValues?.toMutableList()
                }.let { values ->
                    val count = values?.size ?: 0

                    val newValues = mutableListOf<T>()

                    // Example: with "Main Activity" and "Settings", constraint "ACT" becomes "act"
                    // and keeps only "Main Activity".
                    for (i in 0 until count) {
                        val value = values?.get(i)
                        val valueText = value.toString().toLowerCase()
                        // First match against the whole, non-splitted value
                        if (valueText.contains(prefixString)) {
                            newValues.add(value!!)
                        } else {
                            // Attempt to match against each word separately
                            val words = valueText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            for (s in words) {
                                if (s.contains(prefixString)) {
                                    newValues.add(value!!)
                                    break
                                }
                            }
                        }
                    }

                    results.values = newValues
                    results.count = newValues.size
                }
            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // publishResults runs on the UI thread; mObjects becomes the filtered list.
            @Suppress("UNCHECKED_CAST")
            mObjects = results.values as MutableList<T>
            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }
}
