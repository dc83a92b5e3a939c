/*
 * Declares a single callback for a click on a share button.
 */
package com.briberio.naatlibrary.activities

interface DescriptionFragmentListener {
    fun onClickShareButton()
}
