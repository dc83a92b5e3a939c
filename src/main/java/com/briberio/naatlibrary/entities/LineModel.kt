/*
 * Holds one line of text and whether it is selected; both mutable.
 */
package com.briberio.naatlibrary.entities

data class LineModel(var line:String = "",var isSelected:Boolean = false)
