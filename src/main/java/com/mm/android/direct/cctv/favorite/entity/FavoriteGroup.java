package com.mm.android.direct.cctv.favorite.entity;

/**
 * A channel saved in a favorite group: its channel id (cloud channels from 1000000 on) and the
 * value the group keeps for it.
 */
public class FavoriteGroup {
    private final int id;
    private final String value;

    public FavoriteGroup(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }
}
