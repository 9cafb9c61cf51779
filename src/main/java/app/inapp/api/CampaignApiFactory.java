package app.inapp.api;

import api.ApiClient;

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public final class CampaignApiFactory {

    private CampaignApiFactory() {
    }

    /**
     * Calls run on the thread that subscribes, on the backend's client (ApiClient).
     */
    public static CampaignApi create() {
        return ApiClient.getRetrofit().newBuilder()
                .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
                .build()
                .create(CampaignApi.class);
    }
}
