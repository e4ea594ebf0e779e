/*
 * Builds the settings screen from config objects. On every bind, a category row is rebuilt by
 * inflating one child row per item, each with a widget chosen by the item's type. A toggle flip, a
 * spinner choice or accepted text goes straight to the listener; the adapter keeps no state beyond
 * the saved map it was given. Within a category, toggles decide which sibling rows are enabled
 * through their dependency strings. String items open a bottom-sheet dialog, which is kept in a
 * field so destroy() can dismiss it.
 */
package dev.brivivia.hanrivtemp.ui.config

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import dev.brivivia.hanrivtemp.config.ButtonConfigObject
import dev.brivivia.hanrivtemp.config.CategoryConfigObject
import dev.brivivia.hanrivtemp.config.ConfigObject
import dev.brivivia.hanrivtemp.config.SpinnerConfigObject
import dev.brivivia.hanrivtemp.config.StringConfigObject
import dev.brivivia.hanrivtemp.config.ToggleConfigObject
import dev.brivivia.hanrivtemp.config.TypedString
import dev.brivivia.hanrivtemp.databinding.ItemConfigBinding
import dev.brivivia.hanrivtemp.databinding.ItemConfigCategoryBinding

/**
 * One row a category, holding a row for each of its items. Changes go to the listener as
 * (category id, item id, view, new value); saved values are read from savedData.
 */
class ParentAdapter(
    private val context: Context,
    var configs: List<CategoryConfigObject>,
    private val savedData: Map<String, Map<String, TypedString>>,
    private val listener: OnConfigChangedListener
) : RecyclerView.Adapter<ParentAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemConfigCategoryBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Holds only the most recent string dialog; destroy() dismisses it and drops the reference.
     */
    private var dialog: MaterialDialog? = null

    fun notifyAllItemInserted() = notifyItemRangeInserted(0, configs.size)

    fun destroy() {
        dialog?.dismiss()
        dialog = null
    }

    override fun getItemCount(): Int = configs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemConfigCategoryBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = configs[position]
        holder.binding.run {
            configCategoryTitle.text = category.title
            configCategoryTitle.visibility = if (category.title.isEmpty()) View.GONE else View.VISIBLE
            category.textColor?.let(configCategoryTitle::setTextColor)
            setIcon(configCategoryIcon, category)
            // Item rows are added fresh on every bind, so the old ones must go first or a recycled
            // holder would show two sets.
            configItems.removeAllViews()
        }
        // The toggles' current states, and the rows that follow them
        val toggles = HashMap<String, Boolean>()
        val dependents = ArrayList<Pair<View, String>>()
        val update = {
            for ((row, dependency) in dependents) {
                // Example: "!wifi" with toggle wifi off looks up false and compares it with false,
                // so the row is enabled. A name with no toggle in this category looks up null, so
                // the row is disabled whatever the prefix.
                val enabled = toggles[dependency.removePrefix("!")] == !dependency.startsWith("!")
                setEnabled(row, enabled)
                row.alpha = if (enabled) 1f else 0.4f
            }
        }
        for (item in category.items) {
            val row = ItemConfigBinding.inflate(LayoutInflater.from(context), holder.binding.configItems, true)
            row.configTitle.text = item.title
            row.configDescription.text = item.description
            row.configDescription.visibility = if (item.description == null) View.GONE else View.VISIBLE
            setIcon(row.configIcon, item)
            // The saved value comes back typed through TypedString. A missing category or item, or
            // a value of the wrong type, falls back to the item's default below.
            val saved = savedData[category.id]?.get(item.id)?.cast()
            when (item) {
                is ButtonConfigObject -> item.onClickListener?.let { onClick -> row.root.setOnClickListener(onClick) }
                is ToggleConfigObject -> {
                    val switch = SwitchCompat(context)
                    // Recorded here so that update(), which runs after every item is added, sees
                    // each toggle's starting state.
                    toggles[item.id] = saved as? Boolean ?: item.defaultValue
                    switch.isChecked = toggles.getValue(item.id)
                    switch.setOnCheckedChangeListener { view, checked ->
                        toggles[item.id] = checked
                        // Dependent rows change before the listener hears the new value.
                        update()
                        listener(category.id, item.id, view, checked)
                    }
                    // A tap anywhere on the row flips the switch, which goes through the same
                    // change listener.
                    row.root.setOnClickListener { switch.toggle() }
                    row.configWidget.addView(switch)
                }
                is StringConfigObject -> {
                    val value = TextView(context).apply { text = saved as? String ?: item.defaultValue }
                    // The TextView is handed to the dialog so an accepted value shows in the row
                    // at once.
                    row.root.setOnClickListener { askString(category, item, value) }
                    row.configWidget.addView(value)
                }
                is SpinnerConfigObject -> {
                    val spinner = Spinner(context)
                    spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, item.items)
                    // selected filters out the starting index: a Spinner may call onItemSelected
                    // for its initial selection, and only real changes should reach the listener.
                    var selected = saved as? Int ?: item.defaultIndex
                    spinner.setSelection(selected, false)
                    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
                            if (index == selected) return
                            selected = index
                            listener(category.id, item.id, spinner, index)
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                    row.configWidget.addView(spinner)
                }
            }
            item.dependency?.let { dependents.add(row.root to it) }
        }
        // Runs after the loop, so a row may name a toggle that comes before or after it in the
        // category.
        update()
    }

    private fun askString(category: CategoryConfigObject, item: StringConfigObject, value: TextView) {
        val input = EditText(context).apply {
            hint = item.hint
            setText(value.text)
        }
        dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            // noAutoDismiss keeps the sheet open when require rejects the text, so the error can
            // show on the input. Only accepted text or the cancel button closes it.
            noAutoDismiss()
            title(text = item.title)
            customView(view = input)
            positiveButton(text = "확인") {
                val text = input.text.toString()
                val error = item.require?.invoke(text)
                if (error != null) {
                    input.error = error
                } else {
                    value.text = text
                    listener(category.id, item.id, value, text)
                    dismiss()
                }
            }
            negativeButton(text = "취소") { dismiss() }
        }
    }

    private fun setIcon(icon: android.widget.ImageView, item: ConfigObject) {
        val res = item.iconResId
        if (res == null) {
            icon.visibility = View.GONE
            return
        }
        icon.setImageResource(res)
        // A null tint colour clears any tint.
        icon.imageTintList = item.iconTintColor?.let(ColorStateList::valueOf)
    }

    /**
     * Recurses so the switch, spinner or text inside the row is enabled or disabled along with the
     * row.
     */
    private fun setEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup)
            for (i in 0 until view.childCount) setEnabled(view.getChildAt(i), enabled)
    }
}
