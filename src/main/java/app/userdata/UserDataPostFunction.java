/*
 * Maps a built user data payload to the Retrofit Single that posts it through the Fest API
 * service; the request is made when that Single is subscribed.
 */
package app.userdata;

import com.bridania.master.api.FestApiClient;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import retrofit2.Response;

public final class UserDataPostFunction implements Function<String, Single<Response<String>>> {
    public static final UserDataPostFunction instance = new UserDataPostFunction();

    @Override
    public Single<Response<String>> apply(final String payload) throws Exception {
        return FestApiClient.getInstance().getService().postUserData(payload);
    }
}
