/*
 * Shows a mutable list of key/value pairs as RecyclerView rows. Each row has a remove button that
 * deletes the pair from the shared list right away. A Snackbar then offers an Undo that puts the
 * pair back. Only the most recent Snackbar is tracked, so binding any row dismisses it.
 */
package com.elvavio.anyshortcut.view

import android.app.Activity
import android.support.design.widget.Snackbar
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.elvavio.anyshortcut.R

class ExtraAdapter(
        internal val activity: Activity,
        internal val list: MutableList<KeyValuePair>
) : RecyclerView.Adapter<ExtraViewHolder>() {

    private val inflater = LayoutInflater.from(activity)
    /**
     * The last Snackbar shown. Keeping it lets a later bind close a stale Undo offer.
     */
    internal var previousSnackbar: Snackbar? = null

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtraViewHolder {
        return ExtraViewHolder(inflater.inflate(R.layout.view_extra, parent, false))
    }

    override fun onBindViewHolder(holder: ExtraViewHolder, position: Int) {
        // Dismissing here means a pending Undo is lost as soon as any row is bound, for example
        // after another insert.
        previousSnackbar?.dismiss()
        val (key, value) = list[position]

        // Holders are recycled, so the listener is set again on every bind. It captures this
        // bind's key and value.
        holder.view.findViewById<ImageView>(R.id.removeButton)?.setOnClickListener {
            // The bound position is stale once other items were removed
            val currentPosition = holder.adapterPosition
            if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            list.removeAt(currentPosition).let {
                notifyItemRemoved(currentPosition)
                Snackbar.make(activity.findViewById(R.id.root) as LinearLayout, "Removed Key: $key, Value: $value", Snackbar.LENGTH_LONG)
                        .setAction("Undo") {
                            // Reinserts at the index it was removed from. For example, removing
                            // index 2 from five items leaves four, and Undo puts the pair back at
                            // index 2.
                            list.add(currentPosition, KeyValuePair(key, value))
                            notifyItemInserted(currentPosition)
                        }.run {
                            show()
                            previousSnackbar = this
                        }
            }
        }
        holder.view.findViewById<TextView>(R.id.keyText)?.text = key
        holder.view.findViewById<TextView>(R.id.valueText)?.text = value
    }
}
