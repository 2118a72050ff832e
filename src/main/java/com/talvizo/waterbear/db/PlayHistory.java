/*
 * Entity greenDAO maps to the PLAY_HISTORY table through PlayHistoryDao; each field is one column.
 */
package com.talvizo.waterbear.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One watched page: its source type (BaseConfig.VideoSourceType), title, page URL and the time it
 * was last watched as "yyyy-MM-dd HH:mm:ss".
 */
@Entity
public class PlayHistory {
    /**
     * Left null before insert so SQLite picks the key; PlayHistoryDao then writes the new row id
     * back here.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * A primitive, so its column is NOT NULL and an unset type is stored as 0.
     */
    private int type;
    private String title;
    private String pageurl;
    /**
     * In the format DateTimeUtils.getYmdhms gives, so ordering by this text is ordering by time.
     */
    private String ymdhms;

    /**
     * Arguments are in column order, matching PlayHistoryDao.readEntity.
     */
    public PlayHistory(Long id, int type, String title, String pageurl, String ymdhms) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.pageurl = pageurl;
        this.ymdhms = ymdhms;
    }

    /**
     * Leaves id null, so inserting it creates a new row.
     */
    public PlayHistory() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPageurl() {
        return this.pageurl;
    }

    public void setPageurl(String pageurl) {
        this.pageurl = pageurl;
    }

    public String getYmdhms() {
        return this.ymdhms;
    }

    public void setYmdhms(String ymdhms) {
        this.ymdhms = ymdhms;
    }
}
