/*
 * Orders HamdNaatModel items by title through the supplied string comparator, which must accept
 * null titles.
 */
package com.briberio.naatlibrary.fragments

import com.briberio.naatlibrary.entities.HamdNaatModel

class AlphabetTitleComparator(private val comparator: Comparator<in String?>) : Comparator<HamdNaatModel> {
    override fun compare(o1: HamdNaatModel, o2: HamdNaatModel): Int {
        return comparator.compare(o1.title, o2.title)
    }
}
