package com.briberio.naatlibrary

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.briberio.naatlibrary.activities.MainActivity
import com.briberio.naatlibrary.stubs.ContentServer
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * What the host does for the app under test: runs the content server stand-in, points the app's
 * settings at it, keeps the device online, starts MainActivity and lets its work finish.
 */
object Host {
    val server: ContentServer by lazy {
        ContentServer().start().also {
            System.setProperty("naat.apiUrl", it.apiUrl)
            System.setProperty("naat.dataUrl", it.dataUrl)
            System.setProperty("naat.onlineProbe", "127.0.0.1:${it.port}")
        }
    }

    fun online(connected: Boolean = true) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        if (connected) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    fun start(): MainActivity {
        server
        online()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Runs the main looper, its clock kept with real time, until [done] holds. */
    fun waitFor(timeoutMs: Long = 30000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
        }
    }
}
