package com.valmelor.global.gamesdk.proguard.network

import com.valmelor.global.gamesdk.proguard.converter.JsonConverterFactory
import com.valmelor.global.gamesdk.proguard.interceptor.FormDataInterceptor
import com.valmelor.global.gamesdk.proguard.region.AppContextHolder
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object ApiClient {

    private const val BASE_URL = "https://api.sdk-service.example/"

    /**
     * The system property gamesdk.server (e.g. http://127.0.0.1:8080/), when set, points every
     * request, the base URL and the absolute @Url ones alike, at that server; the path stays.
     */
    private val server = System.getProperty("gamesdk.server")?.toHttpUrl()

    /**
     * Built on the first createService call, so AppContextHolder must hold the context by then.
     */
    private val httpClient: OkHttpClient by lazy {
        // Connect and read each time out after 15 seconds.
        OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(FormDataInterceptor(AppContextHolder.value))
            .apply {
                server?.let { server ->
                    addInterceptor { chain ->
                        val url = chain.request().url.newBuilder()
                            .scheme(server.scheme).host(server.host).port(server.port).build()
                        chain.proceed(chain.request().newBuilder().url(url).build())
                    }
                }
            }
            .build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(JsonConverterFactory.createDefault())
            .build()
    }

    /**
     * Each call creates a new service proxy; client and Retrofit are shared.
     */
    fun createService(): ApiService = retrofit.create(ApiService::class.java)
}
