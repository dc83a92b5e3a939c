/*
 * Holds a start and an end index, both -1 by default.
 */
package com.briberio.naatlibrary.entities

data class SelectionPosition(var startPos: Int = -1, var endPost: Int = -1)
