package com.briberio.naatlibrary.activities

import android.inputmethodservice.KeyboardView

/**
 * Implemented by the titles screen, which takes over the toolbar's search controls.
 */
interface TitlesFragmentListener {
    fun onMicClicked()
    /**
     * The activity hides this keyboard view as part of closing search.
     */
    fun onIVCloseClicked(keyboardView: KeyboardView)
    /**
     * Takes the same arguments as TextWatcher.onTextChanged for the toolbar's search box.
     */
    fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
}
