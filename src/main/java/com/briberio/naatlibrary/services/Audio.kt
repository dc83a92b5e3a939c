/*
 * Holds one audio record: its ids, formatted create and update times, and a deletion flag.
 */
package com.briberio.naatlibrary.services

data class Audio(val id: Int,
                     val naat_id: String,
                     val naat_khawa_id: String,
                     val formatted_create: String,
                     val formatted_update: String,
                     val is_deleted: Int
)
