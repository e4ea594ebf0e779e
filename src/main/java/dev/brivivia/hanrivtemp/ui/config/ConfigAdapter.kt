/*
 * Shows a list of CategoryConfigObject, built by a supplier function, in a RecyclerView through a
 * ParentAdapter. The Builder collects the view, supplier, saved values and change listener, and
 * build() wires them together. reload() calls the supplier again, and onDestroy passes teardown on
 * to the ParentAdapter.
 */
package dev.brivivia.hanrivtemp.ui.config

import android.content.Context
import android.view.View

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dev.brivivia.hanrivtemp.config.CategoryConfigObject
import dev.brivivia.hanrivtemp.config.TypedString
import dev.brivivia.hanrivtemp.logger.Logger

import kotlin.properties.Delegates

@Suppress("unused")
class ConfigAdapter private constructor(
    private var dataBlock: (() -> List<CategoryConfigObject>)
): DefaultLifecycleObserver {

    /**
     * Assigned only inside Builder.build(); reading it before then throws IllegalStateException
     * from the notNull delegate.
     */
    private var parentAdapter: ParentAdapter by Delegates.notNull()

    fun reload() {
        with(parentAdapter) {
            // Removal is announced with the old list's size before the list is replaced, so the
            // range matches the data the RecyclerView last saw.
            notifyItemRangeRemoved(0, configs.size)
            configs = dataBlock()
            notifyAllItemInserted()
        }
    }

    /**
     * Stores the new supplier so later reload() calls also use it, then refreshes at once.
     */
    fun reload(with: (() -> List<CategoryConfigObject>)) {
        dataBlock = with
        reload()
    }

    /**
     * Runs only when the Builder was given a lifecycleOwner, because no observer is registered
     * otherwise.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        Logger.v("onDestroy() called")
        parentAdapter.destroy()
        super.onDestroy(owner)
    }

    class Builder {

        private val context: Context
        /**
         * This and dataBlock must be set through bind() and configs() before build(), or build()
         * throws IllegalStateException.
         */
        private var recyclerView: RecyclerView by Delegates.notNull()
        private var dataBlock: (() -> List<CategoryConfigObject>) by Delegates.notNull()
        private var lifecycleOwner: LifecycleOwner? = null
        private var savedData: Map<String, Map<String, TypedString>> = emptyMap()
        private var listener: OnConfigChangedListener = { _,_,_,_ -> }

        /**
         * The block runs with the Builder as receiver, so setters can be called DSL-style.
         */
        constructor(context: Context, block: Builder.() -> Unit) {
            this.context = context
            this.apply(block)
        }

        constructor(context: Context) {
            this.context = context
        }

        fun bind(recyclerView: RecyclerView) {
            this.recyclerView = recyclerView
        }

        fun lifecycleOwner(owner: LifecycleOwner) {
            lifecycleOwner = owner
        }

        fun configs(data: () -> List<CategoryConfigObject>) {
            dataBlock = data
        }

        fun savedData(data: Map<String, Map<String, TypedString>>) {
            savedData = data
        }

        fun onConfigChanged(listener: OnConfigChangedListener) {
            this.listener = listener
        }

        fun build(): ConfigAdapter {
            val instance = ConfigAdapter(dataBlock)

            lifecycleOwner?.also { owner ->
                owner.lifecycle.addObserver(instance)
            }

            // The supplier is called here once for the first list; savedData is an empty map
            // unless set.
            instance.parentAdapter = ParentAdapter(context, instance.dataBlock(), savedData, listener)
            instance.parentAdapter.notifyAllItemInserted()

            with(recyclerView) {
                layoutManager = LinearLayoutManager(context)
                adapter = instance.parentAdapter
            }
            return instance
        }
    }
}
