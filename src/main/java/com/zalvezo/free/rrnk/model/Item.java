/*
 * Sugar ORM record for one story, whose rows are read with listAll, findById and count and written
 * with save, all inherited from SugarRecord. The empty constructor lets the ORM build objects when
 * loading rows. The full one is used for new stories.
 */
package com.zalvezo.free.rrnk.model;

import com.orm.SugarRecord;

/**
 * One stored story. readed tells whether it has been opened; isnew is 1 for a story downloaded
 * from the server and not opened yet.
 */
public class Item extends SugarRecord {

    String itemTitle;
    String itemPreview;
    String itemText;
    boolean readed;
    int isnew;

    public Item() {
    }

    public Item(String itemTitle, String itemPreview, String itemText, boolean readed, int isnew) {
        this.itemTitle = itemTitle;
        this.itemPreview = itemPreview;
        this.itemText = itemText;
        this.readed = readed;
        this.isnew = isnew;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getItemPreview() {
        return itemPreview;
    }

    public String getItemText() {
        return itemText;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public int getIsnew() {
        return isnew;
    }

    /**
     * Setters change only this object. The stored row changes after save, as StoryTest.markNew
     * does.
     */
    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }
}
