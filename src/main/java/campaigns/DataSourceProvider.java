package campaigns;

import api.ApiClient;

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public final class DataSourceProvider {

    /**
     * The campaign calls on the backend's client (base URL setting, API key, the SDK's Gson), as
     * Observables.
     */
    public static CampaignDataSource getDataSource() {
        return ApiClient.getRetrofit().newBuilder()
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
                .create(CampaignDataSource.class);
    }
}
