package app.inapp.api;

import core.AppContext;
import di.AppComponent;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class CampaignApiFactory {

    private CampaignApiFactory() {
    }

    /**
     * Calls run on the thread that subscribes, against AppContext.settings.baseUrl.
     */
    public static CampaignApi create() {
        return new Retrofit.Builder()
                .baseUrl(AppContext.settings.baseUrl)
                .addConverterFactory(GsonConverterFactory.create(AppComponent.getInstance().getGson()))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
                .create(CampaignApi.class);
    }
}
