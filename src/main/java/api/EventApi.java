package api;

import analytics.Event;

import data.ResponseData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface EventApi {

    /** Sends a batch: 200 keeps them all, 401 a wrong API key, 400 names the bad ones "list[n]". */
    @POST("events")
    Call<ResponseData> send(@Body List<Event> events);

    @GET("time")
    Call<ResponseData> getTime();
}
