/*
 * Boolean list that calls a registered observer whenever a set call leaves every element true.
 */
package com.briberio.naatlibrary.services

class CustomBooleanList : ArrayList<Boolean>() {
    private var allTrueObserver: (() -> Unit)? = null

    /**
     * Returns the new element, not the previous one. The all-true check reruns on each call, so
     * repeated sets can fire the observer again.
     */
    override operator fun set(index: Int, element: Boolean): Boolean {
        super.set(index, element)
        if (this.all { it }) { // Check if all elements are true
            allTrueObserver?.invoke() // Notify the observer
        }
        return element
    }

    fun setAllTrueObserver(observer: (() -> Unit)) {
        allTrueObserver = observer
    }
}
