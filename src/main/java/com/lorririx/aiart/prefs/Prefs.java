/*
 * Wraps one private SharedPreferences file holding the app's local state: history and style lists
 * stored as Gson JSON, plus counters, flags and account fields stored as plain values. Every
 * setter writes through the single Editor created in the constructor; most commit synchronously,
 * while setInt, setString, setPremium and setSubscription use apply and write in the background.
 * Because the editor is shared, a put still pending from one call is written by whichever commit
 * or apply comes next. List getters return null while nothing has been stored under their key.
 */
package com.lorririx.aiart.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorririx.aiart.models.SliderItems;
import com.lorririx.aiart.models.StyleModel;
import com.lorririx.aiart.strings.Config;

import java.util.ArrayList;
import java.util.List;

public class Prefs {
    public Context context;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    /**
     * Selects the file every key lives in; a different name starts from an empty store.
     */
    private final String PREFS_NAME = "DEFAULT_PREFS_ART_GENERATOR2";
    Gson gson;
    private final String PREFS_HISTORY_LIST = "PREFS_HISTORY_LIST";
    private final String PREFS_USER_DAILY_LIMIT = "PREFS_USER_DAILY_LIMITS";
    private final String PREFS_DATE = "PREFS_USER_DATE";

    /*
    Prefs constructor
     */
    public Prefs(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app.
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        gson = new Gson();
    }

    /**
     * Scratch list used by saveHistory and clearHistoryImages; it is rebuilt from storage on each
     * call rather than kept in sync.
     */
    List<SliderItems> historyModel;

    /**
     * Appends one entry to the end of the stored history and rewrites the whole JSON array, e.g. a
     * stored list of two items becomes three with the new one last. New entries always get
     * position 0 and the super-resolution flag false.
     */
    public void saveHistory(String src, String prompt) {

        // Parses the stored JSON twice, once for this null check and once for the list that gets
        // extended; null means nothing has been saved yet.
        if (getHistoryImages() != null) {
            historyModel = getHistoryImages();

            historyModel.add(new SliderItems(src, 0, prompt, false));

            String json = gson.toJson(historyModel);
            editor.putString(PREFS_HISTORY_LIST, json);
            editor.commit();
        } else {
            historyModel = new ArrayList<>();
            historyModel.add(new SliderItems(src, 0, prompt, false));
            String json = gson.toJson(historyModel);
            editor.putString(PREFS_HISTORY_LIST, json);
            editor.commit();
        }
    }

    private final String PREFS_STYLES_LIST = "PREFS_STYLES_LIST";

    /**
     * Replaces the stored style list with the given one. When a list is already stored it is
     * parsed and cleared, but the second putString overrides the first before commit, so only the
     * serialized argument is saved. When nothing is stored, Gson returns null for the empty
     * string, clear() throws NullPointerException, and the catch branch writes the same list.
     */
    public void addStyles(List<StyleModel> list) {
        try {
            String json = sharedPreferences.getString(PREFS_STYLES_LIST, "");
            Gson gson = new Gson();
            List<StyleModel> listItem = gson.fromJson(json, new TypeToken<ArrayList<StyleModel>>() {
            }.getType());
            listItem.clear();
            json = gson.toJson(listItem);
            editor.putString(PREFS_STYLES_LIST, json);
            json = gson.toJson(list);
            editor.putString(PREFS_STYLES_LIST, json);
            editor.commit();
            Log.d("d11", "added");
        } catch (RuntimeException e) {
            String json = gson.toJson(list);
            editor.putString(PREFS_STYLES_LIST, json);
            editor.commit();
            Log.d("d11", "added");
        }
    }

    /**
     * Returns null until addStyles has stored a list, since Gson parses an empty string to null.
     */
    public List<StyleModel> getStyles() {
        /*
        Getting data from Shared Preferences
         */
        String json = sharedPreferences.getString(PREFS_STYLES_LIST, "");
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<ArrayList<StyleModel>>() {
        }.getType());
    }

    /**
     * Deserializes the history array into SliderItems; null when no history has been saved, an
     * empty list after clearHistoryImages.
     */
    public List<SliderItems> getHistoryImages() {
        /*
        Getting data from Shared Preferences
         */
        String json = sharedPreferences.getString(PREFS_HISTORY_LIST, "");
        Gson gson = new Gson();
        List<SliderItems> listItem = gson.fromJson(json, new TypeToken<ArrayList<SliderItems>>() {
        }.getType());
        Log.d("APP12", "" + listItem);
        return listItem;
    }

    public void clearHistoryImages() {
        String json = sharedPreferences.getString(PREFS_HISTORY_LIST, "");
        Gson gson = new Gson();
        List<SliderItems> listItem = gson.fromJson(json, new TypeToken<ArrayList<SliderItems>>() {
        }.getType());
        // Writes only when some history exists, and stores an empty JSON array rather than
        // removing the key.
        if (listItem != null) {
            historyModel = new ArrayList<>();
            json = gson.toJson(historyModel);
            editor.putString(PREFS_HISTORY_LIST, json);
            editor.commit();
        }
    }

    public void setUserLimit(int limit) {
        editor.putInt(PREFS_USER_DAILY_LIMIT, limit);
        editor.commit();
    }

    /**
     * Falls back to Config.DEFAULT_USER_DAILY_LIMIT until setUserLimit has been called.
     */
    public int getUserLimit() {
        return sharedPreferences.getInt(PREFS_USER_DAILY_LIMIT, Config.DEFAULT_USER_DAILY_LIMIT);
    }

    private final String PREFS_AGE = "PREFS_AGE";

    public void setAgeDialog(boolean bool) {
        editor.putBoolean(PREFS_AGE, bool);
        editor.commit();
    }

    public boolean getAgeDialog() {
        return sharedPreferences.getBoolean(PREFS_AGE, false);
    }

    private final String PREFS_TERMS = "PREFS_TERMS";

    public void setTermsDialog(boolean bool) {
        editor.putBoolean(PREFS_TERMS, bool);
        editor.commit();
    }

    public boolean getTermsDialog() {
        return sharedPreferences.getBoolean(PREFS_TERMS, false);
    }

    private final String PREFS_USER_ID = "PREFS_USER_ID";

    public void setUserId(int id) {
        editor.putInt(PREFS_USER_ID, id);
        editor.commit();
    }

    public int getUserId() {
        // Returns 0 when no id has been saved.
        return sharedPreferences.getInt(PREFS_USER_ID, 0);
    }

    private final String PREFS_USER_REG = "PREFS_USER_REG";

    public void setUserRegistered(boolean id) {
        editor.putBoolean(PREFS_USER_REG, id);
        editor.commit();
    }

    public Boolean getUserRegistered() {
        return sharedPreferences.getBoolean(PREFS_USER_REG, false);
    }

    private final String PREFS_CREATED = "PREFS_CREATED";

    public void setCreated(String created) {
        editor.putString(PREFS_CREATED, created);
        editor.commit();
    }

    public String getCreated() {
        // Placeholder pattern returned until setCreated stores a value.
        return sharedPreferences.getString(PREFS_CREATED, "dd-mm-yyyy tt-tt");
    }


    private final String PREFS_DEVICE_ID = "PREFS_DEVICE_ID";

    public void setDeviceId(String id) {
        editor.putString(PREFS_DEVICE_ID, id);
        editor.commit();
    }

    public String getDeviceId() {
        return sharedPreferences.getString(PREFS_DEVICE_ID, "");
    }


    private final String PREFS_USER_EMAIL = "PREFS_USER_EMAIL";

    public void setUserEmail(String email) {
        editor.putString(PREFS_USER_EMAIL, email);
        editor.commit();
    }

    public String getUserEmail() {
        return sharedPreferences.getString(PREFS_USER_EMAIL, "");
    }

    private final String PREFS_USER_NAME = "PREFS_USER_NAME";

    public void setUserName(String name) {
        editor.putString(PREFS_USER_NAME, name);
        editor.commit();
    }

    public String getUserName() {
        return sharedPreferences.getString(PREFS_USER_NAME, "");
    }

    private final String PREFS_USER_CREDITS = "PREFS_USER_CREDITS";

    public void setUserCredits(int credits) {
        editor.putInt(PREFS_USER_CREDITS, credits);
        editor.commit();
    }

    public int getUserCredits() {
        // Falls back to Config.DEFAULT_USER_CREDITS until setUserCredits has been called.
        return sharedPreferences.getInt(PREFS_USER_CREDITS, Config.DEFAULT_USER_CREDITS);
    }

    public void setPreviousDate(String date) {
        editor.putString(PREFS_DATE, date);
        editor.commit();
    }

    public String getPreviousDate() {
        return sharedPreferences.getString(PREFS_DATE, "");
    }


    private final String PREFS_SHOW_RATING_DIAG_COUNT = "PREFS_SHOW_RATING_DIAG_COUNT";

    /**
     * True only while the stored counter equals Config.RATING_DIALOG_MAX_COUNT exactly; once
     * setRatingDialog pushes the counter past that value it returns false again.
     */
    public boolean showRatingDialog() {
        return sharedPreferences.getInt(PREFS_SHOW_RATING_DIAG_COUNT, 0) == Config.RATING_DIALOG_MAX_COUNT;
    }

    public void setRatingDialog() {
        // The counter reads as 0 when absent, so the first call stores 1 and each later call adds
        // one.
        int count = sharedPreferences.getInt(PREFS_SHOW_RATING_DIAG_COUNT, 0);
        editor.putInt(PREFS_SHOW_RATING_DIAG_COUNT, ++count);
        editor.commit();
    }

    private final String PREFS_PRO_USER = "PREFS_PRO_USER";

    public boolean isUserHavePro() {
        return sharedPreferences.getBoolean(PREFS_PRO_USER, false);
    }

    public void setUserHavePro(boolean value) {
        editor.putBoolean(PREFS_PRO_USER, value);
        editor.commit();
    }

    private final String PREFS_NOT_SHOW_AGAIN = "PREFS_NOT_SHOW_AGAIN";

    public boolean isDontShowAgain() {
        return sharedPreferences.getBoolean(PREFS_NOT_SHOW_AGAIN, false);
    }

    public void setDontShowAgain(boolean value) {
        editor.putBoolean(PREFS_NOT_SHOW_AGAIN, value);
        editor.commit();
    }

    private final String PREFS_WATERMARK = "PREFS_WATERMARK";

    public boolean isUserRemovedWatermark() {
        return sharedPreferences.getBoolean(PREFS_WATERMARK, false);
    }

    public void setUserRemovedWatermark(boolean value) {
        editor.putBoolean(PREFS_WATERMARK, value);
        editor.commit();
    }

    /**
     * These generic setters use apply: reads through this SharedPreferences see the value at once,
     * while the disk write happens in the background.
     */
    public void setInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

    public void setString(String key, String value) {
        editor.putString(key, value);
        editor.apply();
    }


    /**
     * Premium and Subscription use literal keys rather than named constants; getPremium and
     * getSubscription read the same strings.
     */
    public void setPremium(int premium) {
        editor.putInt("Premium", premium);
        editor.apply();
    }

    public void setSubscription(String subscription) {
        editor.putString("Subscription", subscription);
        editor.apply();
    }

    public String getSubscription() {
        return sharedPreferences.getString("Subscription", "");
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Returns 0 until setPremium has stored a value.
     */
    public int getPremium() {
        return sharedPreferences.getInt("Premium", 0);
    }
}
