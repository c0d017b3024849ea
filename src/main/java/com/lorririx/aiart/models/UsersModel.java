/*
 * Gson, through Retrofit's converter, fills these private fields by name from the reply JSON and
 * writes them back out as the request body, so the accessors serve only app code. A key missing
 * from a reply leaves its field at null or 0, so getUsers returns null when the reply has no users
 * key.
 */
package com.lorririx.aiart.models;

import java.util.List;

/**
 * Reply of users/read. Field names are the JSON keys, so they must not be renamed.
 */
public class UsersModel {
    private List<Users> users;

    public List<Users> getUsers() {
        return users;
    }

    /**
     * One user record; also the body of users/create and users/update. message is set only in the
     * reply of users/create ("success" or "failed").
     */
    public static class Users {
        /**
         * The server-set fields created, isRemoveWatermark and message have getters only. A
         * received record still carries them when it is posted back.
         */
        private int id;
        private String name;
        private String email;
        private int user_credits;
        private int daily_limit;
        private String device_id;
        private String created;
        private String isRemoveWatermark;
        /**
         * Nothing here clears message, so a record reused as a request body carries the message of
         * the reply it came from.
         */
        private String message;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public int getUser_credits() {
            return user_credits;
        }

        public void setUser_credits(int user_credits) {
            this.user_credits = user_credits;
        }

        public int getDaily_limit() {
            return daily_limit;
        }

        public void setDaily_limit(int daily_limit) {
            this.daily_limit = daily_limit;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public String getCreated() {
            return created;
        }

        /**
         * "true" or "false" as a string.
         */
        public String getIsRemoveWatermark() {
            return isRemoveWatermark;
        }

        public String getMessage() {
            return message;
        }
    }
}
