/*
 * An ArrayList whose element type is fixed to NaatBooksResponseItem, so the list can be handled as
 * a single named type.
 */
package com.briberio.naatlibrary.entities

import java.util.ArrayList

/**
 * Every override below only calls the ArrayList version, so lookups and removals by element use
 * the data class equals of NaatBooksResponseItem, which compares all its constructor fields.
 */
class NaatBooksResponse  : ArrayList<NaatBooksResponseItem>(){
    override fun contains(element: NaatBooksResponseItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: NaatBooksResponseItem): Int {
        return super.indexOf(element)
    }

    override val size: Int
        get() = super.size

    override fun lastIndexOf(element: NaatBooksResponseItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: NaatBooksResponseItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): NaatBooksResponseItem {
        return super.removeAt(index)
    }

}
