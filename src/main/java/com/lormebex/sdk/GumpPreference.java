/*
 * Stores the signed-in account's login type, account type, name and user id, plus a
 * most-recent-first list of used names, in a private SharedPreferences file named gump_sdk. Each
 * getInstance call builds a new wrapper, but every wrapper reads and writes the same file. apply()
 * updates the in-memory values at once and writes to disk in the background, so a read right after
 * a set already sees the new value.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's stored login state, kept in SharedPreferences.
 */
public class GumpPreference {
    private static final String HISTORY_SEPARATOR = "\n";
    private final SharedPreferences preferences;

    private GumpPreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("gump_sdk", Context.MODE_PRIVATE);
    }

    public static GumpPreference getInstance(Context context) {
        return new GumpPreference(context);
    }

    public void setAccountType(int accountType) {
        preferences.edit().putInt("account_type", accountType).apply();
    }

    public void setLoginType(int loginType) {
        preferences.edit().putInt("login_type", loginType).apply();
    }

    public int getLoginType() {
        return preferences.getInt("login_type", 0);
    }

    public void setUsername(String username) {
        preferences.edit().putString("username", username).apply();
    }

    public String getUserName() {
        return preferences.getString("username", null);
    }

    public void setUserId(String userId) {
        preferences.edit().putString("user_id", userId).apply();
    }

    public String getUserId() {
        return preferences.getString("user_id", null);
    }

    /**
     * Puts the name at the head of the history, without repeats.
     */
    public void setLastUsername(String username) {
        // Example: stored history "b\na" and name "a" give [b, a], then [b] after the remove, then
        // [a, b], saved as "a\nb".
        List<String> history = getUserHistory();
        history.remove(username);
        history.add(0, username);
        preferences.edit().putString("user_history", TextUtils.join(HISTORY_SEPARATOR, history)).apply();
    }

    public List<String> getUserHistory() {
        String history = preferences.getString("user_history", "");
        List<String> names = new ArrayList<>();
        // This check turns an empty store into an empty list, since splitting an empty string
        // would yield one empty name.
        if (!history.isEmpty()) {
            names.addAll(Arrays.asList(history.split(HISTORY_SEPARATOR)));
        }
        return names;
    }
}
