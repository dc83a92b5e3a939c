/*
 * Timer task that passes the current search text to the fragment's updateSearch and skips null or
 * empty text. run executes on the Timer's thread, not the main thread.
 */
package com.briberio.naatlibrary.fragments

import com.briberio.naatlibrary.utils.AppUtils
import java.util.TimerTask

class SearchTimerTask(var s: CharSequence?, private val fragment: TitlesFragment) : TimerTask() {
    public override fun run() {
        if (s==null || s?.length==0){
            return
        }
      AppUtils.debugPrintln("updateSearch called with time")
        fragment.updateSearch(s)
    }
}
