/*
 * Feeds a RecyclerView with stream posts held in a SortedList ordered newest first. Each tile
 * inflates a shared base layout, then inserts a layout chosen by the post's type at child index 0.
 * View type 3 gets a holder whose vote results view is bound to the post and model. The SortedList
 * callback turns each list edit into the matching adapter notify call, so posts must be changed
 * through posts for tiles to update.
 */
package dralalio.launcher.stream

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import dralalio.launcher.R
import java.text.SimpleDateFormat
import java.util.Date

class StreamAdapter(private val viewModel: StreamModel) : RecyclerView.Adapter<StreamAdapter.StreamTileViewHolder>() {
    val posts = SortedList(ClientPost::class.java, PostSortedCallback())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StreamTileViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Base root for all tiles
        val root = inflater.inflate(R.layout.stream_tile_base, parent, false) as ViewGroup
        // Load and attach the correct inner content
        val childLayoutId = when (viewType) {
            1 -> R.layout.stream_tile_chiplet
            2 -> R.layout.stream_tile_article
            3 -> R.layout.stream_tile_vote
            4 -> R.layout.stream_tile_giveaway
            else -> throw IllegalArgumentException("Invalid PostType")
        }
        // Inflated without attaching, then added at index 0 so the content comes before the base
        // layout's own children.
        root.addView(inflater.inflate(childLayoutId, root, false), 0)

        return when (viewType) {
            3 -> VoteTileViewHolder(root)
            else -> StreamTileViewHolder(root)
        }
    }

    override fun onBindViewHolder(holder: StreamTileViewHolder, position: Int) {
        holder.titleView.text = posts[position].post.title
        // The timestamp is read as epoch milliseconds and shown in the default locale's date
        // style.
        holder.dateView.text = dateFormat.format(Date(posts[position].post.timestamp))
        // Hide separator line for last tile (position == itemCount - 1)
        holder.separatorLine.visibility = if (position != itemCount - 1) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        // Handle tile content
        when (holder) {
            is VoteTileViewHolder -> holder.voteResults.bind(posts[position], viewModel)
        }
    }

    override fun getItemCount() = posts.size()
    /**
     * This value picks the layout in onCreateViewHolder, so every post's type must be 1 to 4.
     */
    override fun getItemViewType(position: Int): Int = posts[position].type

    open class StreamTileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateView: TextView = itemView.findViewById(R.id.stream_date)
        val titleView: TextView = itemView.findViewById(R.id.stream_title)
        val separatorLine: View = itemView.findViewById(R.id.stream_separator_line)
    }

    class VoteTileViewHolder(itemView: View) : StreamTileViewHolder(itemView) {
        val voteResults: VoteResultsView = itemView.findViewById(R.id.stream_vote_results)
    }

    inner class PostSortedCallback : SortedList.Callback<ClientPost>() {
        override fun compare(item1: ClientPost, item2: ClientPost): Int {
            // Negation turns ascending into descending order: a post at 200 sorts before one at
            // 100.
            return -(item1.post.timestamp.compareTo(item2.post.timestamp))
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }

        override fun areItemsTheSame(item1: ClientPost, item2: ClientPost): Boolean {
            // Identity rests on ClientPost equality, which decides whether an insert updates an
            // existing row or adds a new one.
            return item1 == item2
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onInserted(position: Int, count: Int) {
            notifyItemRangeInserted(position, count)
        }

        override fun onChanged(position: Int, count: Int) {
            notifyItemRangeChanged(position, count)
        }

        override fun areContentsTheSame(oldItem: ClientPost, newItem: ClientPost): Boolean {
            // Only title and timestamp are compared, so a change to any other field does not
            // trigger a rebind.
            return oldItem === newItem || oldItem.post.title == newItem.post.title && oldItem.post.timestamp == newItem.post.timestamp
        }

    }

    companion object {
        /**
         * One formatter shared by all instances; SimpleDateFormat is not thread-safe, and here it
         * is used only in onBindViewHolder.
         */
        private val dateFormat = SimpleDateFormat.getDateInstance()
    }

}
