/*
 * Sends daily-limit changes for non-pro users to the server and mirrors them in Prefs. Each method
 * builds a UsersModel.Users record from the caller's name, email, device id and id, always with
 * user credits 0 and a newly computed daily limit. It posts that record through Methods.updateUser
 * and stores the same limit locally before the asynchronous call returns, so the local value
 * changes whatever the request's outcome. Pro users are left untouched, and the callbacks do
 * nothing with the server response.
 */
package com.lorririx.aiart.classes;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorririx.aiart.models.UsersModel;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.retrofit.Methods;
import com.lorririx.aiart.retrofit.RetrofitClient;
import com.lorririx.aiart.strings.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreditFunctionClass {
    /**
     * Subtracts amount from the daily limit passed in, not from the stored one; for example a
     * limit of 5 and amount 1 sends and saves 4. The result is not clamped, so callers must pass
     * the current limit and the value can go below zero.
     */
    public static void deductCredit(int amount, final Prefs prefs, int user_daily_limits, final int user_id, final String name, final String userEmail, final String device_id) {
        if (!prefs.isUserHavePro()) {
            final int user_limit_new = user_daily_limits - amount;
            Methods methods = RetrofitClient.getRetrofitInstance().create(Methods.class);
            UsersModel.Users user = new UsersModel.Users();
            user.setName(name);
            user.setEmail(userEmail);
            user.setUser_credits(0);
            user.setDaily_limit(user_limit_new);
            user.setDevice_id(device_id);
            user.setId(user_id);
            Call<UsersModel.Users> mData = methods.updateUser(user);
            prefs.setUserLimit(user_limit_new);
            Log.d("d11", "0");
            mData.enqueue(new Callback<UsersModel.Users>() {
                @Override
                public void onResponse(Call<UsersModel.Users> call, Response<UsersModel.Users> response) {
                }

                @Override
                public void onFailure(Call<UsersModel.Users> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Does the same deduction on a new background thread and then stops the service described by
     * intent. Because enqueue is asynchronous, stopService runs right after the request is queued,
     * not after it completes.
     */
    public static void deductCreditWhenDestroy(final int amount, final Prefs prefs, final int user_daily_limits, final int user_id, final String name, final String userEmail, final String device_id, final Intent intent, final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!prefs.isUserHavePro()) {
                    final int user_limit_new = user_daily_limits - amount;
                    Methods methods = RetrofitClient.getRetrofitInstance().create(Methods.class);
                    UsersModel.Users user = new UsersModel.Users();
                    user.setName(name);
                    user.setEmail(userEmail);
                    user.setUser_credits(0);
                    user.setDaily_limit(user_limit_new);
                    user.setDevice_id(device_id);
                    user.setId(user_id);
                    Call<UsersModel.Users> mData = methods.updateUser(user);
                    prefs.setUserLimit(user_limit_new);
                    mData.enqueue(new Callback<UsersModel.Users>() {
                        @Override
                        public void onResponse(Call<UsersModel.Users> call, Response<UsersModel.Users> response) {
                            Log.d("d11", "detuct1");
                        }

                        @Override
                        public void onFailure(Call<UsersModel.Users> call, Throwable t) {
                            Log.d("d11", "detuct");
                        }
                    });
                    context.stopService(intent);
                }
            }
        }).start();
    }

    /**
     * Resends the current limit unchanged unless bonus is true, in which case
     * Config.DEFAULT_USER_DAILY_LIMIT is added on top; for example a limit of 2 with bonus becomes
     * 2 plus that default, both on the server and in Prefs.
     */
    public static void addCredi(int amount, final Prefs prefs, boolean bonus, int user_daily_limits, final int user_id, final String name, final String userEmail, final String device_id) {
        if (!prefs.isUserHavePro()) {
            int user_limit_new = user_daily_limits;
            if (bonus) {
                user_limit_new = user_daily_limits + Config.DEFAULT_USER_DAILY_LIMIT;
            }
            Methods methods = RetrofitClient.getRetrofitInstance().create(Methods.class);
            UsersModel.Users user = new UsersModel.Users();
            user.setName(name);
            user.setEmail(userEmail);
            user.setUser_credits(0);
            user.setDaily_limit(user_limit_new);
            user.setDevice_id(device_id);
            user.setId(user_id);
            Call<UsersModel.Users> mData = methods.updateUser(user);
            prefs.setUserLimit(user_limit_new);
            mData.enqueue(new Callback<UsersModel.Users>() {
                @Override
                public void onResponse(Call<UsersModel.Users> call, Response<UsersModel.Users> response) {
                }

                @Override
                public void onFailure(Call<UsersModel.Users> call, Throwable t) {
                }
            });
        }
    }
}
