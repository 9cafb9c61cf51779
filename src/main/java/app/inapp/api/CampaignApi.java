/*
 * The backend's in-app calls, as RxJava Singles: the campaign definitions, segment matches and
 * full campaigns for a filter, and a render of one campaign for an event context.
 */
package app.inapp.api;

import app.inapp.model.Action;
import app.inapp.model.CampaignFilter;
import app.inapp.model.CampaignSet;
import app.inapp.model.Definitions;
import app.inapp.model.RenderContext;
import app.inapp.model.Result;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CampaignApi {

    @GET("inapp/definitions")
    Single<Definitions> getDefinitions();

    @POST("inapp/campaigns")
    Single<CampaignSet> getCampaigns(@Body CampaignFilter filter);

    /**
     * force travels as a query parameter, while the render context is the JSON body.
     */
    @POST("inapp/render")
    Single<Result> check(@Query("force") boolean force, @Body RenderContext context);

    /**
     * The rendered action alone; fails when the campaign gives none.
     */
    default Single<Action> render(boolean force, RenderContext context) {
        return check(force, context).map(Result::getAction);
    }
}
