package campaigns;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.GET;
import walkthrough.WalkthroughCampaign;

/**
 * The backend's campaign calls (Retrofit builds them, see DataSourceProvider): the walkthrough
 * campaign of this app, and the push messages sent to it.
 */
public interface CampaignDataSource {

    @GET("walkthrough")
    Observable<WalkthroughCampaign> getWalkthrough();

    @GET("pushes")
    Observable<List<Object>> getEvents();
}
