/*
 * Shows each address in sites as one row and passes the tapped row's position to onClick. The list
 * is read on every bind and count, so whoever changes it has to notify the adapter.
 */
package ca.velnonia.moniteurdesites

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ca.velnonia.moniteurdesites.databinding.ItemSiteBinding

class SiteAdapter(
    private val sites: List<String>,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<SiteAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemSiteBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(ItemSiteBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        // La position est lue au moment du clic : elle suit les ajouts et les suppressions
        holder.itemView.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            // NO_POSITION appears when the row is being removed or no longer bound; a tap at that
            // moment is ignored.
            if (pos != RecyclerView.NO_POSITION) onClick(pos)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.tvUrl.text = sites[position]
    }

    override fun getItemCount() = sites.size
}
