/*
 * Builds settings screens as data. config() runs a block on a fresh ConfigBuilder, and each
 * category block fills a CategoryConfigObject. Inside a category, items adds button, toggle,
 * string or spinner objects to that category's list in call order, which is the order they are
 * shown. Nothing is drawn here: the config adapter reads the resulting lists and looks up saved
 * values by category id, then by item id.
 */
package dev.brivivia.hanrivtemp.config

import android.view.View

/**
 * The settings lists of the app's screens: `config { category { items { button { } } } }`.
 */
fun config(block: ConfigBuilder.() -> Unit): List<CategoryConfigObject> =
    ConfigBuilder().apply(block).categories

open class ConfigDsl {
    fun color(block: () -> String): Int = dev.brivivia.hanrivtemp.utils.color(block())
}

open class ConfigObject : ConfigDsl() {
    @JvmField var id: String = ""
    @JvmField var title: String = ""
    var description: String? = null
    var iconResId: Int? = null
    var iconTintColor: Int? = null

    /**
     * "x": enabled only while toggle x of the same category is on; "!x": only while it is off.
     */
    var dependency: String? = null

    fun setId(id: String) { this.id = id }

    fun setTitle(title: String) { this.title = title }
}

class ConfigBuilder : ConfigDsl() {
    val categories = mutableListOf<CategoryConfigObject>()

    fun category(block: CategoryConfigObject.() -> Unit) {
        categories.add(CategoryConfigObject().apply(block))
    }
}

class CategoryConfigObject : ConfigObject() {
    var textColor: Int? = null
    var flags: Int = 0
    val items = mutableListOf<ConfigObject>()

    fun items(block: ConfigItemBuilder.() -> Unit) {
        // The builder writes into this category's own list, so calling items twice appends rather
        // than replaces.
        ConfigItemBuilder(items).block()
    }
}

class ConfigItemBuilder(private val items: MutableList<ConfigObject>) : ConfigDsl() {
    fun button(block: ButtonConfigObject.() -> Unit) { items.add(ButtonConfigObject().apply(block)) }

    fun toggle(block: ToggleConfigObject.() -> Unit) { items.add(ToggleConfigObject().apply(block)) }

    fun string(block: StringConfigObject.() -> Unit) { items.add(StringConfigObject().apply(block)) }

    fun spinner(block: SpinnerConfigObject.() -> Unit) { items.add(SpinnerConfigObject().apply(block)) }
}

class ButtonConfigObject : ConfigObject() {
    @JvmField var onClickListener: ((View) -> Unit)? = null

    fun setOnClickListener(listener: (View) -> Unit) { onClickListener = listener }
}

class ToggleConfigObject : ConfigObject() {
    var defaultValue: Boolean = false
}

class StringConfigObject : ConfigObject() {
    var defaultValue: String = ""
    var hint: String? = null

    /**
     * Gets the entered text; returns the error to show, or null when the text is accepted.
     */
    var require: ((String) -> String?)? = null
}

class SpinnerConfigObject : ConfigObject() {
    var items: List<String> = emptyList()
    var defaultIndex: Int = 0
}
