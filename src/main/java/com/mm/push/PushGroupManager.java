/*
 * Reads and rewrites one account's push groups, a JSON array stored under the account name in
 * private preferences. getPushGroups must run first: it keeps the preferences and the account name
 * in the shared instance, and update writes to whichever account was read last.
 */
package com.mm.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each account's push groups as JSON in the "push_groups" preferences, one entry per account.
 */
public class PushGroupManager {
    private static PushGroupManager instance;

    private SharedPreferences preferences;
    private String username;

    public static synchronized PushGroupManager getInstance() {
        if (instance == null) {
            instance = new PushGroupManager();
        }
        return instance;
    }

    public synchronized List<PushGroup> getPushGroups(Context context, String username) {
        this.preferences = context.getSharedPreferences("push_groups", Context.MODE_PRIVATE);
        this.username = username;
        String json = preferences.getString(username, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<List<PushGroup>>() {
        }.getType());
    }

    /**
     * Replaces the stored group of the same name, in the account read last by getPushGroups.
     */
    public synchronized void update(PushGroup group) {
        // Until getPushGroups has run there is no account to write to, so the update is dropped.
        if (preferences == null) {
            return;
        }
        List<PushGroup> groups = new Gson().fromJson(preferences.getString(username, "[]"), new TypeToken<List<PushGroup>>() {
        }.getType());
        for (int i = 0; i < groups.size(); i++) {
            String name = groups.get(i).getName();
            // Every stored group with an equal name is replaced, and a null name matches only a
            // null name; a group with no match is not added.
            if (name == null ? group.getName() == null : name.equals(group.getName())) {
                groups.set(i, group);
            }
        }
        preferences.edit().putString(username, new Gson().toJson(groups)).apply();
    }
}
