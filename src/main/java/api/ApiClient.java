package api;

import core.AppContext;

import di.AppComponent;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the backend's APIs on the base URL setting, with the SDK's Gson; each request carries
 * the API key (the app id) in the "X-Api-Key" header.
 */
public final class ApiClient {

    public static Retrofit retrofit;

    public static synchronized Retrofit getRetrofit() {
        String baseUrl = AppContext.settings.baseUrl;
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("X-Api-Key", AppContext.getAppId()).build()))
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(AppComponent.getInstance().getGson()))
                    .build();
        }
        return retrofit;
    }

    public static EventApi getEventApi() {
        return getRetrofit().create(EventApi.class);
    }
}
