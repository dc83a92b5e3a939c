/*
 * Provides a no-argument function object whose invocation does nothing.
 */
package com.briberio.naatlibrary.activities

internal object DownloadAudiosAction : () -> Unit {
    override fun invoke() {}
}
