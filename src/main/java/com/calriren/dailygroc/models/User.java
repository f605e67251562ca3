/*
 * Represents the account in use: profile fields, the API key and a reward-point count that can
 * change. Instances come either from parse, for a server reply, or from App, which rebuilds one
 * from saved preferences. The KEY_ constants serve both as JSON field names and as preference
 * keys, so both paths read the same names.
 */
package com.calriren.dailygroc.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public static final String KEY_NAME = "name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_API_KEY = "api_key";
    public static final String KEY_CART_COUNT = "cart_count";
    public static final String KEY_FAVORITES_COUNT = "favorites_count";
    public static final String KEY_REWARD_POINTS = "reward_points";

    private final String name;
    private final String mobile;
    private final String email;
    private final String apiKey;
    private final boolean isGuest;
    private int rewardPoints;

    public User(String name, String mobile, String email, String apiKey, int rewardPoints) {
        this.name = name;
        this.mobile = mobile;
        this.email = email;
        this.apiKey = apiKey;
        this.rewardPoints = rewardPoints;
        // Guest status is derived rather than stored: a key with no mobile means guest. Example:
        // apiKey "k" with mobile null gives true, while a null apiKey always gives false.
        this.isGuest = apiKey != null && mobile == null;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public int getRewardPoints() {
        return rewardPoints;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * name, mobile and reward_points are required and throw JSONException when absent, while email
     * and api_key fall back to null.
     */
    public static User parse(final JSONObject joUser) throws JSONException {
        return new User(
                joUser.getString(KEY_NAME),
                joUser.getString(KEY_MOBILE),
                joUser.has(KEY_EMAIL) ? joUser.getString(KEY_EMAIL) : null,
                joUser.has(KEY_API_KEY) ? joUser.getString(KEY_API_KEY) : null,
                joUser.getInt(KEY_REWARD_POINTS)
        );
    }

    @Override
    public String toString() {
        // Reward points and the guest flag are left out of this text.
        return "User{" +
                "name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", apiKey='" + apiKey + '\'' +
                '}';
    }

    public void setRewardPoints(int rewardPoints) {
        this.rewardPoints = rewardPoints;
    }
}
