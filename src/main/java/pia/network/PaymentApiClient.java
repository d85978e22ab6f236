/*
 * Builds one Retrofit PaymentApi when the client is constructed. Responses are converted as plain
 * scalars such as String, and the OkHttp client is set not to follow redirects.
 */
package pia.network;

import okhttp3.OkHttpClient;

import core.EnvironmentConfig;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class PaymentApiClient {

    public static PaymentApiClient instance;
    public final PaymentApi api;

    public PaymentApiClient() {
        // The environment and the setting pia.baseUrl are read once, at construction time.
        String baseUrl = System.getProperty("pia.baseUrl", EnvironmentConfig.isTestEnvironment() ? "https://test.epayment.example/" :
                "https://epayment.example/");

        // Redirects are not followed so that a 302 and its Location header reach
        // PostCardCallback.onResponse, which reads the redirect target itself.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().followRedirects(false).build();
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .build();
        api = retrofit.create(PaymentApi.class);
    }

}
