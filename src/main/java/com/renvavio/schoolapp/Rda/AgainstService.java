/*
 * Posts the user, good and current-user ids as query parameters and the token as the body, and the
 * Integer reply arrives on the callback.
 */
package com.renvavio.schoolapp.Rda;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

public interface AgainstService {

    @POST("/api/AgainstInfoes/Against")
    void Against(@Query("user") int user, @Query("good") int good, @Query("currUser") int currUser, @Body String token, Callback<Integer> callback);
}
