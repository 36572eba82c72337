package com.elvavio.anyshortcut.view

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Holds one row of the extras list; ExtraAdapter looks up its views through [view].
 */
class ExtraViewHolder(val view: View) : RecyclerView.ViewHolder(view)
