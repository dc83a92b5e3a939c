package com.briberio.naatlibrary

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briberio.naatlibrary.activities.MainActivity
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.services.JsonListManager
import com.briberio.naatlibrary.stubs.ContentServer
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * What the host does for the app under test: runs the content server stand-in, points the app's
 * settings at it, keeps the device online, starts MainActivity and lets its work finish.
 */
object Host {
    /**
     * Lazy, so the server starts once per test process and the properties are set before any
     * activity reads them.
     */
    val server: ContentServer by lazy {
        ContentServer().start().also {
            System.setProperty("naat.apiUrl", it.apiUrl)
            System.setProperty("naat.dataUrl", it.dataUrl)
            // The online check goes to the local server's port and needs no outside network.
            System.setProperty("naat.onlineProbe", "127.0.0.1:${it.port}")
        }
    }

    /**
     * With connected false the capabilities stay empty, so the active network reads as offline.
     */
    fun online(connected: Boolean = true) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        if (connected) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** The started screen's controller, to make it again as a rotation does. */
    lateinit var controller: ActivityController<MainActivity>

    fun start(): MainActivity {
        // The app keeps its database and first-run download for the process; each test's app
        // opens its own.
        DBManager::class.java.getDeclaredField("database").apply { isAccessible = true }.set(null, null)
        // Stops a timer that an earlier test's app may have left running.
        JsonListManager.stopTimer()
        // Touches the lazy server so it is running and the properties are set before MainActivity
        // is built.
        server
        online()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller.get()
    }

    /** Starts the app and waits until its first-run download is saved. */
    fun startReady(): MainActivity {
        val activity = start()
        val retryLayout = activity.findViewById<View>(R.id.retryDataLayout)
        waitFor { retryLayout.visibility == View.GONE }
        return activity
    }

    /** Runs the main looper, its clock kept with real time, until [done] holds. */
    fun waitFor(timeoutMs: Long = 30000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Moves the looper clock 50 ms and runs what is due; with the 50 ms sleep below, the
            // clock keeps pace with real time for background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            // Checked after done(), so a condition that holds at the deadline still passes.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
        }
    }
}

/** The screen in the app's fragment container. */
fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

fun MainActivity.tap(id: Int) {
    findViewById<View>(id).performClick()
    // One looper step, so the work posted by the click runs before the caller checks.
    Host.waitFor { true }
}

/** Taps row [position] of a list, or the view [childId] inside it. */
fun tapRow(list: RecyclerView, position: Int, childId: Int? = null) {
    (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
    // The row exists only after the scroll's layout pass has run on the looper.
    Host.waitFor { list.findViewHolderForAdapterPosition(position) != null }
    val row = list.findViewHolderForAdapterPosition(position)!!.itemView
    (if (childId == null) row else row.findViewById<View>(childId)).performClick()
    Host.waitFor { true }
}
