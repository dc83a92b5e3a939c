/*
 * Sets up shared services once per process start: Firebase, a cached analytics handle, and a
 * default image loader configuration.
 */
package com.briberio.naatlibrary

import android.app.Application
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

class MyApplication: Application() {
    override fun onCreate() {
        super.onCreate()
        // Where no provider has set Firebase up yet, this does; otherwise it returns the app made.
        FirebaseApp.initializeApp(this)
        fa = Firebase.analytics
        // Universal Image Loader needs a configuration before it loads images, and
        // Application.onCreate runs before any activity.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this))

    }

    companion object {
        var fa: FirebaseAnalytics? = null

        /**
         * Returns the handle stored in onCreate, fetching it again only while fa is null.
         */
        fun getFirebaseAnalytics(): FirebaseAnalytics? {
            if (fa == null) {
                fa = Firebase.analytics
            }
            return fa
        }
    }
}
