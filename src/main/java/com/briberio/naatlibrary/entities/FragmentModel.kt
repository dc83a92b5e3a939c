/*
 * Pairs a Fragment with a title; the title can be reassigned, but the fragment cannot.
 */
package com.briberio.naatlibrary.entities

import androidx.fragment.app.Fragment

data class FragmentModel(
    val fragment: Fragment,
    var title: String
)
