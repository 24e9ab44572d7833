package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/** The rows of a fastAdapter: one layout, each bound by the content given to bindContent. */
class FastAdapterBuilder<T : Any> {

    internal var layout = 0
    internal var content: RecyclerView.ViewHolder.(T) -> Unit = {}

    fun bindContent(@LayoutRes layout: Int, content: RecyclerView.ViewHolder.(T) -> Unit) {
        this.layout = layout
        this.content = content
    }
}

/** A list of items of one class in one kind of row; rows are the same when their items are equal. */
fun <T : Any> fastAdapter(build: FastAdapterBuilder<T>.() -> Unit): ListAdapter<T, RecyclerView.ViewHolder> {
    val builder = FastAdapterBuilder<T>().apply(build)
    return object : ListAdapter<T, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<T>() {
        override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem == newItem

        @Suppress("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
    }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(builder.layout, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = builder.content(holder, getItem(position))
    }
}
