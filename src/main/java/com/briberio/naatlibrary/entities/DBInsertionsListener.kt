/*
 * A callback pair that reports whether an insertion completed or failed, without passing any data.
 */
package com.briberio.naatlibrary.entities

interface DBInsertionsListener {
    fun insertionCompleted()
    fun insertionFailed()
}
