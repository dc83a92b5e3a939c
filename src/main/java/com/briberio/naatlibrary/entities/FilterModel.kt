/*
 * A mutable filter entry whose fields all have defaults, with selected starting false.
 */
package com.briberio.naatlibrary.entities

data class FilterModel(
    var title: String = "",
    var type: String = "",
    var selected: Boolean = false,
)
