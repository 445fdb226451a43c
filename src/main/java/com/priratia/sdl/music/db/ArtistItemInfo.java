package com.priratia.sdl.music.db;

/**
 * Holds an artist name and its pinyin; both stay null until set.
 */
public class ArtistItemInfo {
    private String m_strName = null;
    private String m_strPinYin = null;

    // Set the artist name
    public void SetName(String strName) {
        m_strName = strName;
    }

    // Get the artist name
    public String strGetName() {
        return m_strName;
    }

    // Set the pinyin for the artist name
    public void SetPinYin(String strPinYin) {
        m_strPinYin = strPinYin;
    }

    // Get the pinyin for the artist name
    public String strGetPinYin() {
        return m_strPinYin;
    }
}
