/*
 * Sorts naats by totalSearchedWordsCount in descending order, because the arguments to
 * compareValues are swapped.
 */
package com.briberio.naatlibrary.fragments

import com.briberio.naatlibrary.entities.HamdNaatModel

class SearchMatchComparator: Comparator<HamdNaatModel> {
    override fun compare(o1: HamdNaatModel, o2: HamdNaatModel): Int {
        return compareValues(o2.totalSearchedWordsCount,o1.totalSearchedWordsCount)
    }
}
