/*
 * Names the callback type used to report a changed config entry.
 */
package dev.brivivia.hanrivtemp.ui.config

import android.view.View

typealias OnConfigChangedListener = ((category: String, key: String, view: View?, originData: Any) -> Unit)
