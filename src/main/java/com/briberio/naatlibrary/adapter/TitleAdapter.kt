/*
 * Renders HamdNaatModel rows in one of three forms: a category heading, a not-found notice, or a
 * content row with a title, an optional search excerpt and an audio icon. Every bind rescales the
 * text by adding the font increase saved in PreferenceHelper to the base dimensions, after
 * converting it from sp to pixels. Content rows pass the model and its position to onClickUnit;
 * the other two forms clear the listener. updateAdapter swaps the whole list, while updateItem
 * replaces one entry and redraws only that row.
 */
package com.briberio.naatlibrary.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.entities.HamdNaatModel
import com.briberio.naatlibrary.utils.PreferenceHelper

import java.util.ArrayList

class TitleAdapter(var context: Context, var hamdNaats: ArrayList<HamdNaatModel>, var onClickUnit: (HamdNaatModel, Int) -> Unit) :
    RecyclerView.Adapter<TitleAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llNoFound = itemView.findViewById<LinearLayout>(R.id.llNoFound)
        var tvIndex = itemView.findViewById<TextView>(R.id.tvIndex)
        var tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        var tvCategoryTitle = itemView.findViewById<TextView>(R.id.tvCategoryTitle)
        var tvSubTitle = itemView.findViewById<TextView>(R.id.tvSubTitle)
        var llContentTitle = itemView.findViewById<LinearLayout>(R.id.llContentTitle)
        var llCategoryTitle = itemView.findViewById<LinearLayout>(R.id.llCategoryTitle)
        var ivHasAudio = itemView.findViewById<ImageView>(R.id.ivHasAudio)
        /**
         * tvIndex stays hidden for the holder's whole life, because binding sets its text but
         * never its visibility.
         */
        init {
            tvIndex.visibility = View.GONE
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_item_title, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = hamdNaats[position]

        // The increase is added in pixels and does not scale the base size. With a saved increase
        // of 2 and a density scale of 2, inc is 4 px, so a title base that resolves to 34 px is
        // set to 38 px.
        val increase = PreferenceHelper.getFontInc(context).toFloat()

        val inc: Float = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, increase, context.resources.displayMetrics
        )

        val mainTitleSize: Float = context.resources.getDimension(R.dimen.font_17)
        val subTitleSize: Float = context.resources.getDimension(R.dimen.font_14)

        val increasedMainSize = mainTitleSize  + inc
        val increasedSubSize = subTitleSize  + inc

        // The sizes are given in pixels because both sums are already pixel values; using sp here
        // would scale them a second time.
        holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, increasedMainSize)
        holder.tvCategoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, increasedMainSize)
        holder.tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, increasedSubSize)

        // The checks run in this order, so a model with both flags set is shown as a category
        // heading.
        if (item.isTitlesCategory) {
            holder.llNoFound.visibility = View.GONE
            holder.llCategoryTitle.visibility = View.VISIBLE
            holder.llContentTitle.visibility = View.GONE
            holder.tvCategoryTitle.text = item.title.replace("\n", "")
            // Clearing the listener stops a recycled holder from firing the previous content row's
            // callback when the heading is tapped.
            holder.itemView.setOnClickListener(null)
        } else if (item.isNotFoundCategory) {
            // Each branch hides the other two panels, so a recycled holder shows only this one;
            // the not-found row takes no taps, so a content row's listener is cleared here too.
            holder.llNoFound.visibility = View.VISIBLE
            holder.llCategoryTitle.visibility = View.GONE
            holder.llContentTitle.visibility = View.GONE
            holder.itemView.setOnClickListener(null)
        } else {
            holder.llNoFound.visibility = View.GONE
            holder.llCategoryTitle.visibility = View.GONE
            holder.llContentTitle.visibility = View.VISIBLE
            holder.tvIndex.text = item.srNo.toString()
            holder.tvTitle.text = item.title.replace("\n", "")

            //search
            val srchStr = item.lineSearchFound


            // A non-empty excerpt turns the title blue and shows the excerpt with its matches in
            // red. Otherwise the subtitle is hidden and the title is reset to black, which a
            // recycled holder needs after it has shown a match.
            if (srchStr.isNullOrEmpty().not()) {

                holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.blue))

                val spannable: Spannable = SpannableString(srchStr)

                val selectionPositions = item.selectionPosition

                // The offsets come from the model and may not fit srchStr. setSpan throws when a
                // range runs past the text or ends before it starts. The catch then skips that
                // selection and every later one, and spans already applied stay in place.
                try {
                    for (selection in selectionPositions) {
                        if (selection.startPos >= 0 && selection.endPost >= 0) {
                            spannable.setSpan(
                                ForegroundColorSpan(Color.RED),
                                selection.startPos,
                                selection.endPost,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                } catch (ex: Exception) {
                }

                holder.tvSubTitle.visibility = View.VISIBLE
                // The SPANNABLE buffer type keeps the red spans attached to the displayed text.
                holder.tvSubTitle.setText(spannable, TextView.BufferType.SPANNABLE)

            } else {
                holder.tvSubTitle.visibility = View.GONE

                holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black))

            }

            // The row shows the audio icon when the khuwan list has an update time.
            val khuwanListUpdatedAt = item.hamdONaatKhuwanListUpdatedAt
            // A null and an empty string both count as having no update time.
            if (khuwanListUpdatedAt.isNullOrEmpty()) {
                holder.ivHasAudio.visibility = View.GONE
            } else {
                holder.ivHasAudio.visibility = View.VISIBLE
            }
            // The item and position are captured at this bind, so a later updateItem must rebind
            // the row to pass the new model.
            holder.itemView.setOnClickListener {
                onClickUnit.invoke(item, position)
            }
        }
    }

    fun updateAdapter(hamdNaats: ArrayList<HamdNaatModel>) {
        this.hamdNaats = hamdNaats
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return hamdNaats.size
    }

    /**
     * Writes into the list held by reference from the constructor or updateAdapter, so the
     * caller's list changes too. Throws IndexOutOfBoundsException when postion is outside the
     * list. notifyItemChanged rebinds only that row.
     */
    fun updateItem(model: HamdNaatModel, postion: Int) {
        this.hamdNaats[postion] = model
        notifyItemChanged(postion)
    }
}
