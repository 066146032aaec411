package com.mm.android.mobilecommon.entity.message;

import com.mm.android.mobilecommon.entity.BaseEntity;

/**
 * A message box (child) as paged from the message service; its id is the paging cursor.
 */
public class BoxInfo extends BaseEntity {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
