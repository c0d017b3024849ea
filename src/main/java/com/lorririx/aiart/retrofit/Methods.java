package com.lorririx.aiart.retrofit;

import com.lorririx.aiart.models.UsersModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * User endpoints, relative to the base URL of RetrofitClient.
 */
public interface Methods {
    /**
     * The reply's list is empty when no user has this device id.
     */
    @GET("users/read")
    Call<UsersModel> getUser(@Query("device_id") String deviceId);

    /**
     * Replies with the record and message "success", or message "failed" when the device id
     * exists already.
     */
    @POST("users/create")
    Call<UsersModel.Users> setUser(@Body UsersModel.Users user);

    /**
     * Updates the user with the body's id and replies with the stored record.
     */
    @POST("users/update")
    Call<UsersModel.Users> updateUser(@Body UsersModel.Users user);
}
