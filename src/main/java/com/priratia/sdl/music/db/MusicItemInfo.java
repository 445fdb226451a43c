/*
 * Holds one song in memory: its id, title, artist, their pinyin forms, a data string and a
 * favorite flag, matching the MusicList columns, plus a rename title, size and display name.
 * Identity in equals and hashCode rests only on title, artist, size and display name, so two
 * records with different ids or data can still compare equal.
 */
package com.priratia.sdl.music.db;

public class MusicItemInfo {
    /**
     * Stays 0 until setID is called, so an unset item matches any other unset item on id.
     */
    private int mID = 0;
    private String mTitle = null;
    private String mTitlePinyin = null;
    private String mArtist = null;
    private String mArtistPinyin = null;
    private String mData = null;
    private String mRenameTitle = null;
    private boolean mFavorite = false;
    private int size = 0;
    /**
     * Defaults to "" rather than null so equals and hashCode can call methods on it before a
     * setter runs.
     */
    private String dispalyName = "";

    public MusicItemInfo() {
        super();
    }

    public void setID(int id) {
        mID = id;
    }

    public int getID() {
        return mID;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitlePinyin(String titlePinyin) {
        mTitlePinyin = titlePinyin;
    }

    public String getTitlePinyin() {
        return mTitlePinyin;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtistPinyin(String artistPinyin) {
        mArtistPinyin = artistPinyin;
    }

    public String getArtistPinyin() {
        return mArtistPinyin;
    }

    public void setData(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }

    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }

    public boolean getFavorite() {
        return mFavorite;
    }
    public String getmRenameTitle() {
        return mRenameTitle;
    }

    public void setmRenameTitle(String mRenameTitle) {
        this.mRenameTitle = mRenameTitle;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDispalyName() {
        return dispalyName;
    }

    public void setDispalyName(String dispalyName) {
        this.dispalyName = dispalyName;
    }

    /**
     * Ignores id, pinyin, data, favorite and rename title. mTitle must be non-null before
     * comparing, or mTitle.equals throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MusicItemInfo)) {
            return false;
        }
        MusicItemInfo other = (MusicItemInfo) obj;
        return getSize() == other.getSize()
                && mTitle.equals(other.mTitle)
                && (mArtist != null ? mArtist.equals(other.mArtist) : other.mArtist == null)
                && getDispalyName().equals(other.getDispalyName());
    }

    /**
     * Uses the same four fields as equals, so equal items hash alike. For example, title "A" gives
     * 65; a null artist gives 31*65+0=2015; size 3 gives 31*2015+3=62468; and display name ""
     * gives 31*62468+0=1936508.
     */
    @Override
    public int hashCode() {
        int result = mTitle.hashCode();
        result = 31 * result + (mArtist != null ? mArtist.hashCode() : 0);
        result = 31 * result + getSize();
        result = 31 * result + getDispalyName().hashCode();
        return result;
    }
}
