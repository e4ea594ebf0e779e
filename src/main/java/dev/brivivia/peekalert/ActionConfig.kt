/*
 * Holds the optional, mutable text, colours and click listener for one action.
 */
package dev.brivivia.peekalert

import android.view.View

data class ActionConfig(
    var text: String? = null,
    var backgroundColor: Int? = null,
    var textColor: Int? = null,
    var onActionListener: ((View) -> Unit)? = null
)
