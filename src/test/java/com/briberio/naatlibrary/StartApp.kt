/*
 * Starts MainActivity through Host, then waits up to 70 seconds until the first-run download has
 * either finished or left its retry button showing, so it ends in both outcomes. It then walks the
 * view tree depth first and draws the decor view into a bitmap of its own size.
 */
package com.briberio.naatlibrary

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: starts the app from its launcher activity, lets the first-run work
 * finish, then prints each visible view's id and text and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = Host.start()
        val retryLayout = activity.findViewById<View>(R.id.retryDataLayout)
        // The limit is longer than the default 30 seconds, since a failing download runs to its
        // own one-minute limit.
        Host.waitFor(70000) { retryLayout.visibility == View.GONE || retryLayout.findViewById<View>(R.id.retryButton).isShown }
        val root = activity.window.decorView
        fun show(view: View) {
            // A hidden view skips its whole subtree.
            if (!view.isShown) return
            val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else null
            val text = (view as? TextView)?.text
            // Only views with an id or some text are printed, with a dash for no id and the class
            // name for views without text.
            if (id != null || !text.isNullOrEmpty()) println("${id ?: "-"}: ${text ?: view.javaClass.simpleName}")
            if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
        }
        show(root)
        // Measured and laid out at its current size so drawing uses the final layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.width, root.height)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value has no effect.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen written to target/start.png")
    }
}
