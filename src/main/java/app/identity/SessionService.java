package app.identity;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's session calls. Each one but the client's registration is authorized by the
 * signature that the registration got.
 */
public interface SessionService {

    /** What the backend grants: a signature (client) or a user token, valid until expiration (epoch seconds). */
    class Grant {
        public String signature;
        public String token;
        public long expiration;
    }

    @POST("client/register")
    Call<Grant> registerClient(@Body Map<String, Object> body);

    @POST("user/signin")
    Call<Grant> signIn(@Header("Authorization") String signature, @Body Map<String, Object> body);

    @POST("user/oauth")
    Call<Grant> authenticateByOAuth(@Header("Authorization") String signature, @Body Map<String, Object> body);

    @POST("client/push")
    Call<Void> registerForPush(@Header("Authorization") String signature, @Body Map<String, Object> body);

    @GET("client/pushes")
    Call<List<Map<String, Object>>> pushes(@Header("Authorization") String signature, @Query("clientUuid") String clientUuid);
}
