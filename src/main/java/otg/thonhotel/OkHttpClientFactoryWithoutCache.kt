/*
 * Builds the OkHttp client for React Native's network module, using React's cookie jar and with
 * the HTTP response cache turned off.
 */
package otg.thonhotel

import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.ReactCookieJarContainer

import okhttp3.OkHttpClient

class OkHttpClientFactoryWithoutCache : OkHttpClientFactory {
    override fun createNewNetworkModuleClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .cookieJar(ReactCookieJarContainer())
            .cache(null)
            .build()
    }
}
