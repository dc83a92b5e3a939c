/*
 * Handles the lines fetched for one naat. When the result is non-null, it copies the lines and
 * spacing onto the model, saves the model through DBManager and refreshes that adapter row at the
 * given position. Either way it then hides the fragment's progress dialog and opens the
 * description screen. If any step throws, it only hides the dialog.
 */
package com.briberio.naatlibrary.fragments

import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.entities.HamdNaatModel
import com.briberio.naatlibrary.entities.LinesModel

class LinesUpdateCallback(
    private val model: HamdNaatModel,
    private val fragment: TitlesFragment,
    private val position: Int
) : (LinesModel?) -> Unit {

    override fun invoke(linesModel: LinesModel?) {
        try {
            if (linesModel != null) {
                model.lines = linesModel.lines
                model.spacing = linesModel.spacing
                model.appDataUpdatedAt = model.updatedAt
                DBManager.updateLines(model)
                fragment.adapter.updateItem(model, position)
            }
            fragment.hideProgressDialog()
            fragment.openDescriptionAcitivity(model)
        } catch (e: Exception) {
            fragment.hideProgressDialog()
        }
    }
}
