/*
 * Bundles config items, saved values in a two-level string-keyed map, a change callback, a destroy
 * callback and a ConfigActivity reference that can be set later.
 */
package dev.brivivia.hanrivtemp.utils

import android.view.View
import dev.brivivia.hanrivtemp.config.CategoryConfigObject
import dev.brivivia.hanrivtemp.config.TypedString
import dev.brivivia.hanrivtemp.ui.config.ConfigActivity

internal data class DataHolder(
    val items: List<CategoryConfigObject>,
    val saved: Map<String, Map<String, TypedString>>,
    val listener: (category: String?, id: String, view: View, newValue: Any) -> Unit,
    val onDestroyed: () -> Unit,
    var instance: ConfigActivity? = null
)
