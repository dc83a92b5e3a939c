/*
 * Names the list type for a collection of Audio records.
 */
package com.briberio.naatlibrary.services

class AudioList : ArrayList<Audio>()
