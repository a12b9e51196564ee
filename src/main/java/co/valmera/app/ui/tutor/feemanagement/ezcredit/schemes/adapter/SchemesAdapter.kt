/*
 * Holds the scheme list given to setData and binds each scheme to an item_emi_scheme row showing
 * its name and terms; until setData is first called it shows no rows.
 */
package co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.payments.ezcredit.EmiScheme
import co.valmera.imperial.R

/** One row per scheme; an empty list shows a single "no schemes" row. */
class SchemesAdapter : RecyclerView.Adapter<SchemesAdapter.SchemeHolder>() {

    private var schemes: List<EmiScheme>? = null

    fun setData(data: List<EmiScheme>) {
        schemes = data
        notifyDataSetChanged()
    }

    /**
     * Null gives 0 rows, an empty list gives 1 placeholder row, and 3 schemes give 3 rows.
     */
    override fun getItemCount(): Int = schemes?.size?.coerceAtLeast(1) ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SchemeHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_emi_scheme, parent, false))

    override fun onBindViewHolder(holder: SchemeHolder, position: Int) {
        // getOrNull returns null for the placeholder at position 0 of an empty list, which selects
        // the fallback texts.
        val scheme = schemes?.getOrNull(position)
        holder.name.text = scheme?.name ?: "No EMI schemes available"
        // E.g. 6 and 12.5 give "6 months at 12.5% interest".
        holder.terms.text = scheme?.let { "${it.tenureMonths} months at ${it.interestRate}% interest" } ?: ""
    }

    class SchemeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_scheme_name)
        val terms: TextView = view.findViewById(R.id.tv_scheme_terms)
    }
}
