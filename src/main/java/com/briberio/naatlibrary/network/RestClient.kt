package com.briberio.naatlibrary.network

import android.content.Context
import com.briberio.naatlibrary.entities.OnAttachmentDownloadListener
import com.briberio.naatlibrary.utils.ProgressResponseBody
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RestClient {
       /**
        * Retrofit requires a base URL ending in "/" for the relative endpoint paths. The system
        * property naat.apiUrl, where set, points the app at another host.
        */
       var BASE_URL: String = System.getProperty("naat.apiUrl", "https://naat-api.example/super/api/")

    /**
     * The plain client's shared instance; the download-progress getter builds its own each call,
     * for its listener.
     */
    private var apiServiceShareComponent: ApiServiceShareComponent? = null

    /**
     * Context must be non-null on first creation; a null throws, is caught, and null is returned.
     */
    fun getShareComponentClient(context:Context?):ApiServiceShareComponent?{
        if (apiServiceShareComponent==null){
            try{
                apiServiceShareComponent = Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(
                        OkHttpClient.Builder()
                            .addInterceptor(NetworkConnectionInterceptor(context!!))
                            .build())
                    .build()
                    .create(ApiServiceShareComponent::class.java)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        return apiServiceShareComponent
    }

    fun getShareComponentClientWithDownloadProgress(context:Context?,
        listener: OnAttachmentDownloadListener):
            ApiServiceShareComponent?{
        // Not the shared plain instance: each call gets a client that reports to its own listener.
        var downloadShareComponent: ApiServiceShareComponent? = null
        try{
            downloadShareComponent = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(getOkHttpDownloadClientBuilder(listener).build())
                .build()
                .create(ApiServiceShareComponent::class.java)
        }catch (e:Exception){
            e.printStackTrace()
        }

        return downloadShareComponent
    }

    private fun getOkHttpDownloadClientBuilder(progressListener: OnAttachmentDownloadListener
    ): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()

        builder.connectTimeout(20, TimeUnit.SECONDS)
        // Zero disables the write timeout.
        builder.writeTimeout(0,TimeUnit.SECONDS)
        // Long read timeout allows large downloads on slow links.
        builder.readTimeout(5, TimeUnit.MINUTES)

        // Wraps each response body so bytes read are reported to the listener.
        builder.addInterceptor { chain ->
            val originalResponse = chain.proceed(chain.request())
            return@addInterceptor originalResponse.newBuilder()
                .body(ProgressResponseBody(originalResponse.body, progressListener))
                .build()
        }
        return builder
    }
}
