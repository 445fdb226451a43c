/*
 * Reads and edits song rows in the MusicList table of a SQLite database opened through
 * DBSQLiteOpenHelper. Each method asks the helper for its own connection, runs one query or one
 * transaction on it, and closes the cursor and connection in a finally block, so no connection is
 * held between calls. Exceptions are printed and swallowed. Reads then return what they had
 * gathered: a partly filled or empty list, 0 or null. Writes just stop. The readers turn rows into
 * MusicItemInfo objects column by column. The next, previous and random methods move through rows
 * by _id, starting from a song the caller already holds.
 */
package com.priratia.sdl.music.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.priratia.sdl.music.utils.Utils;

import java.util.ArrayList;

public class DBSQLiteDatabase
{
    /**
     * Built once in the constructor. Every method gets a fresh readable or writable database from
     * it and closes that database before returning.
     */
    private DBSQLiteOpenHelper mDBHelper = null;
    
    /**
     * Log tag, used here only by the constructor's log line.
     */
    private static final String TAG = "mxmusic";
    
    /**
     * Only builds the open helper. No database is opened until a method asks for one.
     */
    public DBSQLiteDatabase(Context context)
    {
        Utils.logd(TAG, "DBSQLiteDatabase()");
        mDBHelper = new DBSQLiteOpenHelper(context);
    }
    
    /**
     * Returns the row count of MusicList. Because the result starts at 0 and exceptions are
     * swallowed, a failed query also yields 0, the same as an empty table.
     */
    public long getMusicItemCount()
    {
        long lMusicItemCount = 0;
        SQLiteDatabase oSQLiteDatabase = null;
        Cursor oCursor = null;
        try
        {
            oSQLiteDatabase = mDBHelper.getReadableDatabase();
            oCursor = oSQLiteDatabase.rawQuery("select count(*) from MusicList", null);
            // count(*) always returns exactly one row, even on an empty table, so moveToFirst is
            // not checked before reading column 0.
            oCursor.moveToFirst();
            lMusicItemCount = oCursor.getLong(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (oCursor != null)
            {
                oCursor.close();
            }
            if (oSQLiteDatabase != null)
            {
                oSQLiteDatabase.close();
            }
        }
        return lMusicItemCount;
    }
    
    /**
     * Returns every song sorted by title pinyin. An empty table gives an empty list, never null.
     * If a failure happens partway, the rows read before it stay in the list.
     */
    public ArrayList<MusicItemInfo> getMusicItemList()
    {
        ArrayList<MusicItemInfo> oMusicItemInfoList = new ArrayList<MusicItemInfo>();
        MusicItemInfo oMusicItemInfo = null;
        SQLiteDatabase oSQLiteDatabase = null;
        Cursor oCursor = null;
        try
        {
            oSQLiteDatabase = mDBHelper.getReadableDatabase();
            oCursor =
                oSQLiteDatabase.query("MusicList", null, null, null, null, null,
                    "title_pin_yin");
            while (oCursor.moveToNext())
            {
                oMusicItemInfo = new MusicItemInfo();
                oMusicItemInfo.setID(oCursor.getInt(oCursor.getColumnIndex("_id")));
                oMusicItemInfo.setTitle(oCursor.getString(oCursor.getColumnIndex("title")));
                oMusicItemInfo.setTitlePinyin(oCursor.getString(oCursor.getColumnIndex("title_pin_yin")));
                oMusicItemInfo.setArtist(oCursor.getString(oCursor.getColumnIndex("artist")));
                oMusicItemInfo.setArtistPinyin(oCursor.getString(oCursor.getColumnIndex("artist_pin_yin")));
                oMusicItemInfo.setData(oCursor.getString(oCursor.getColumnIndex("data")));
                // favorite is stored as an integer. Any nonzero value reads as true, so 1 maps to
                // true and 0 to false.
                oMusicItemInfo.setFavorite(oCursor.getInt(oCursor.getColumnIndex("favorite")) == 0 ? false
                    : true);
                oMusicItemInfoList.add(oMusicItemInfo);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (oCursor != null)
            {
                oCursor.close();
            }
            if (oSQLiteDatabase != null)
            {
                oSQLiteDatabase.close();
            }
        }
        return oMusicItemInfoList;
    }
    
    /**
     * Builds one ArtistItemInfo per distinct artist name, sorted by artist pinyin. It returns an
     * empty list when the table is empty or the query fails.
     */
    public ArrayList<ArtistItemInfo> getArtistItemList()
    {
        ArrayList<ArtistItemInfo> oArtistItemInfoList = new ArrayList<ArtistItemInfo>();
        ArtistItemInfo oArtistItemInfo = null;
        SQLiteDatabase oSQLiteDatabase = null;
        Cursor oCursor = null;
        try
        {
            oSQLiteDatabase = mDBHelper.getReadableDatabase();
            // one row per artist
            oCursor =
                oSQLiteDatabase.query("MusicList", new String[] {
                    "artist", "artist_pin_yin" }, null, null, "artist", null,
                    "artist_pin_yin");
            // Because rows are grouped on artist, three songs by the same artist give a single
            // entry. Its pinyin comes from one of that artist's rows.
            while (oCursor.moveToNext())
            {
                oArtistItemInfo = new ArtistItemInfo();
                oArtistItemInfo.SetName(oCursor.getString(oCursor.getColumnIndex("artist")));
                oArtistItemInfo.SetPinYin(oCursor.getString(oCursor.getColumnIndex("artist_pin_yin")));
                oArtistItemInfoList.add(oArtistItemInfo);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (oCursor != null)
            {
                oCursor.close();
            }
            if (oSQLiteDatabase != null)
            {
                oSQLiteDatabase.close();
            }
        }
        return oArtistItemInfoList;
    }
    
    /**
     * Returns songs whose artist equals the given name exactly, sorted by title pinyin.
     */
    public ArrayList<MusicItemInfo> getMusicItemListByArtist(String mArtist)
    {
        // A null or empty name returns null rather than an empty list, and the database is never
        // opened, so callers must check for null. A name with no match returns an empty list.
        if (mArtist == null || TextUtils.isEmpty(mArtist))
        {
            return null;
        }
        
        ArrayList<MusicItemInfo> oMusicItemInfoList = new ArrayList<MusicItemInfo>();
        MusicItemInfo oMusicItemInfo = null;
        SQLiteDatabase oSQLiteDatabase = null;
        Cursor oCursor = null;
        try
        {
            
            oSQLiteDatabase = mDBHelper.getReadableDatabase();
            oCursor =
                oSQLiteDatabase.query("MusicList", null, "artist=?",
                    new String[] { mArtist }, null, null, "title_pin_yin");
            while (oCursor.moveToNext())
            {
                oMusicItemInfo = new MusicItemInfo();
                oMusicItemInfo.setID(oCursor.getInt(oCursor.getColumnIndex("_id")));
                oMusicItemInfo.setTitle(oCursor.getString(oCursor.getColumnIndex("title")));
                oMusicItemInfo.setTitlePinyin(oCursor.getString(oCursor.getColumnIndex("title_pin_yin")));
                oMusicItemInfo.setArtist(oCursor.getString(oCursor.getColumnIndex("artist")));
                oMusicItemInfo.setArtistPinyin(oCursor.getString(oCursor.getColumnIndex("artist_pin_yin")));
                oMusicItemInfo.setData(oCursor.getString(oCursor.getColumnIndex("data")));
                oMusicItemInfo.setFavorite(oCursor.getInt(oCursor.getColumnIndex("favorite")) == 0 ? false
                    : true);
                oMusicItemInfoList.add(oMusicItemInfo);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (oCursor != null)
            {
                oCursor.close();
            }
            if (oSQLiteDatabase != null)
            {
                oSQLiteDatabase.close();
            }
        }
        return oMusicItemInfoList;
    }
    
    /**
     * Returns only rows whose favorite is exactly 1, sorted by title pinyin. The writers in this
     * class store only 0 or 1, so this matches every row that reads back as a favorite.
     */
    public ArrayList<MusicItemInfo> getMusicItemListByFavorite()
    {
        ArrayList<MusicItemInfo> oMusicItemInfoList = new ArrayList<MusicItemInfo>();
        MusicItemInfo oMusicItemInfo = null;
        SQLiteDatabase oSQLiteDatabase = null;
        Cursor oCursor = null;
        try
        {
            oSQLiteDatabase = mDBHelper.getReadableDatabase();
            oCursor =
                oSQLiteDatabase.query("MusicList", null, "favorite=1", null, null, null,
                    "title_pin_yin");
            while (oCursor.moveToNext())
            {
                oMusicItemInfo = new MusicItemInfo();
                oMusicItemInfo.setID(oCursor.getInt(oCursor.getColumnIndex("_id")));
                oMusicItemInfo.setTitle(oCursor.getString(oCursor.getColumnIndex("title")));
                oMusicItemInfo.setTitlePinyin(oCursor.getString(oCursor.getColumnIndex("title_pin_yin")));
                oMusicItemInfo.setArtist(oCursor.getString(oCursor.getColumnIndex("artist")));
                oMusicItemInfo.setArtistPinyin(oCursor.getString(oCursor.getColumnIndex("artist_pin_yin")));
                oMusicItemInfo.setData(oCursor.getString(oCursor.getColumnIndex("data")));
                oMusicItemInfo.setFavorite(oCursor.getInt(oCursor.getColumnIndex("favorite")) == 0 ? false
                    : true);
                oMusicItemInfoList.add(oMusicItemInfo);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (oCursor != null)
            {
                oCursor.close();
            }
            if (oSQLiteDatabase != null)
            {
                oSQLiteDatabase.close();
            }
        }
        return oMusicItemInfoList;
    }
    
    /**
     * Sets or clears the favorite flag on the row with this _id. An _id that matches no row
     * updates nothing and raises no error.
     */
    public void setFavoriteMusicItem(int mID, boolean mFavorite)
    {
        // Booleans are stored as 1 or 0, which is what getMusicItemListByFavorite filters on.
        int iFavorite = mFavorite ? 1 : 0;
        SQLiteDatabase oSQLiteDatabase = null;
        try
        {
            oSQLiteDatabase = mDBHelper.getWritableDatabase();
            oSQLiteDatabase.execSQL("update MusicList set favorite=? where _id=?",
                new String[] { String.valueOf(iFavorite), String.valueOf(mID) });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (oSQLiteDatabase != null)
            {
                oSQLiteDatabase.close();
            }
        }
    }
    
    /**
     * Clears the favorite flag of every listed song by _id, all inside one transaction. A null or
     * empty list returns before any database is opened.
     */
    public void UnFavoriteMusicItems(ArrayList<MusicItemInfo> oMusicItemInfos)
    {
        if (oMusicItemInfos == null || oMusicItemInfos.isEmpty())
        {
            return;
        }
        
        SQLiteDatabase oSQLiteDatabase = null;
        try
        {
            oSQLiteDatabase = mDBHelper.getWritableDatabase();
            oSQLiteDatabase.beginTransaction();
            for (int iLoop = 0; iLoop < oMusicItemInfos.size(); iLoop++)
            {
                oSQLiteDatabase.execSQL("update MusicList set favorite=0 where _id=?",
                    new String[] { String.valueOf(oMusicItemInfos.get(iLoop).getID()) });
                // Lets other threads waiting on the database run between updates. Android ends the
                // transaction as successful at this point and starts a new one, so updates made
                // before a yield stay committed even if a later update fails.
                oSQLiteDatabase.yieldIfContendedSafely();
            }
            oSQLiteDatabase.setTransactionSuccessful();
            oSQLiteDatabase.endTransaction();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (oSQLiteDatabase != null)
            {
                oSQLiteDatabase.close();
            }
        }
    }
    
    /**
     * Deletes each listed song by its _id in one transaction, yielding between deletes like
     * UnFavoriteMusicItems. Ids that are no longer in the table delete nothing.
     */
    public void DeleteMusicItemInfos(ArrayList<MusicItemInfo> oMusicItemInfos)
    {
        if (oMusicItemInfos == null || oMusicItemInfos.isEmpty())
        {
            return;
        }
        
        SQLiteDatabase oSQLiteDatabase = null;
        try
        {
            oSQLiteDatabase = mDBHelper.getWritableDatabase();
            oSQLiteDatabase.beginTransaction();
            for (int iLoop = 0; iLoop < oMusicItemInfos.size(); iLoop++)
            {
                oSQLiteDatabase.delete("MusicList", "_id = ?",
                    new String[] { String.valueOf(oMusicItemInfos.get(iLoop).getID()) });
                oSQLiteDatabase.yieldIfContendedSafely();
            }
            oSQLiteDatabase.setTransactionSuccessful();
            oSQLiteDatabase.endTransaction();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (oSQLiteDatabase != null)
            {
                oSQLiteDatabase.close();
            }
        }
        
    }
    
    /**
     * Deletes every song whose artist equals each listed name, not just one row. For example, an
     * artist with five songs loses all five rows.
     */
    public void DeleteArtistItemInfos(ArrayList<ArtistItemInfo> oArtistItemInfos)
    {
        if (oArtistItemInfos == null || oArtistItemInfos.isEmpty())
        {
            return;
        }
        
        SQLiteDatabase oSQLiteDatabase = null;
        try
        {
            oSQLiteDatabase = mDBHelper.getWritableDatabase();
            oSQLiteDatabase.beginTransaction();
            for (int iLoop = 0; iLoop < oArtistItemInfos.size(); iLoop++)
            {
                oSQLiteDatabase.delete("MusicList", "artist = ?",
                    new String[] { oArtistItemInfos.get(iLoop).strGetName() });
                oSQLiteDatabase.yieldIfContendedSafely();
            }
            oSQLiteDatabase.setTransactionSuccessful();
            oSQLiteDatabase.endTransaction();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (oSQLiteDatabase != null)
            {
                oSQLiteDatabase.close();
            }
        }
    }
    
    // Removes rows whose data path is not in the given list
    private void clearMusicTable(ArrayList<MusicItemInfo> music_list)
    {
        // Deletes rows whose data path is absent from music_list. A row is kept when any item has
        // an equal path, including the case where both are null.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        try
        {
            db = mDBHelper.getWritableDatabase();
            
            // The scan and all the deletes share one transaction, so they commit together at
            // setTransactionSuccessful and endTransaction.
            db.beginTransaction();
            
            cursor = db.query("MusicList", new String[] { "data" }, null, null, null, null, null);
            while (cursor.moveToNext())
            {
                String data_query = cursor.getString(cursor.getColumnIndex("data"));
                
                boolean not_exist = true;
                // This is a linear search per row, so the cost grows as rows × items. For example,
                // 500 stored rows against 300 items is up to 150000 comparisons.
                for (MusicItemInfo info : music_list)
                {
                    if (TextUtils.equals(data_query, info.getData()))
                    {
                        not_exist = false;
                        break;
                    }
                }
                
                if (not_exist)
                {
                    // Deletes by path, so any duplicate rows sharing this path go in the same
                    // call.
                    db.delete("MusicList", "data=?", new String[] { data_query });
                }
            }
            
            db.setTransactionSuccessful();
            
            db.endTransaction();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            
            if (db != null)
            {
                db.close();
            }
        }
    }
    
    /**
     * Brings the table in line with a scanned song list. clearMusicTable first drops stored songs
     * missing from the list, then list items whose data path is not yet stored are inserted. For
     * example, a table holding A and B, synced with a list of B and C, loses A and gains C. B
     * keeps its stored favorite flag because existing rows are never rewritten.
     */
    public void updateMusicTable(ArrayList<MusicItemInfo> music_list)
    {
        // Returns before clearing, so a null or empty list leaves the table untouched rather than
        // emptying it.
        if (music_list == null || music_list.isEmpty())
        {
            return;
        }
        
        // clearMusicTable opens, commits and closes its own connection. The removal and the
        // insertion below are therefore two separate commits.
        clearMusicTable(music_list);
        
        SQLiteDatabase db = null;
        
        // One ContentValues object is reused for every insert. The clear below keeps values from
        // the previous item from carrying over.
        ContentValues oContentValues = new ContentValues();
        
        try
        {
            db = mDBHelper.getWritableDatabase();
            
            db.beginTransaction();
            
            for (MusicItemInfo info : music_list)
            {
                // skip items already stored
                Cursor cursor =
                    db.query("MusicList", new String[] { "data" }, "data=?",
                        new String[] { info.getData() }, null, null, null);
                
                // The data path acts as the key for "already stored". This query runs inside the
                // same transaction, so it sees rows inserted earlier in this loop, and a path that
                // appears twice in the list is inserted only once.
                if (cursor.getCount() != 0)
                {
                    cursor.close();
                    continue;
                }
                else
                {
                    cursor.close();
                }
                
                oContentValues.clear();
                
                oContentValues.put("title", info.getTitle());
                
                oContentValues.put("title_pin_yin", info.getTitlePinyin());
                
                oContentValues.put("artist", info.getArtist());
                
                oContentValues.put("artist_pin_yin", info.getArtistPinyin());
                
                oContentValues.put("data", info.getData());
                
                // A new row takes the item's own favorite flag, written as 1 or 0. Rows that
                // already existed keep theirs.
                oContentValues.put("favorite", info.getFavorite() ? 1 : 0);
                
                db.insert("MusicList", null, oContentValues);
            }
            
            db.setTransactionSuccessful();
            
            db.endTransaction();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
    }
    
    // Returns the item after the given one, wrapping to the first item
    public MusicItemInfo GetNextMusicItemInfo(MusicItemInfo oMusicItemInfo)
    {
        MusicItemInfo oMusicItemInfoRslt = null;
        if (oMusicItemInfo == null)
        {
            return oMusicItemInfoRslt;
        }
        
        SQLiteDatabase oSQLiteDatabase = null;
        Cursor oCursor = null;
        try
        {
            oSQLiteDatabase = mDBHelper.getReadableDatabase();
            // Takes the first row the cursor returns among those with a larger _id.
            oCursor =
                oSQLiteDatabase.rawQuery("select * from MusicList where _id>?",
                    new String[] { String.valueOf(oMusicItemInfo.getID()) });
            if (oCursor.moveToNext())
            {
                oMusicItemInfoRslt = new MusicItemInfo();
                oMusicItemInfoRslt.setID(oCursor.getInt(oCursor.getColumnIndex("_id")));
                oMusicItemInfoRslt.setTitle(oCursor.getString(oCursor.getColumnIndex("title")));
                oMusicItemInfoRslt.setTitlePinyin(oCursor.getString(oCursor.getColumnIndex("title_pin_yin")));
                oMusicItemInfoRslt.setArtist(oCursor.getString(oCursor.getColumnIndex("artist")));
                oMusicItemInfoRslt.setArtistPinyin(oCursor.getString(oCursor
                    .getColumnIndex("artist_pin_yin")));
                oMusicItemInfoRslt.setData(oCursor.getString(oCursor.getColumnIndex("data")));
                oMusicItemInfoRslt.setFavorite(oCursor.getInt(oCursor.getColumnIndex("favorite")) == 0 ? false
                    : true);
            }
            else
            {
                // No row has a larger _id, so the code wraps around and takes the first row of an
                // unfiltered query. For example, with ids 1, 2 and 3 and the current id 3, the
                // result comes from the full table. If the table is empty it stays null.
                oCursor.close();
                oCursor = oSQLiteDatabase.rawQuery("select * from MusicList", null);
                if (oCursor.moveToNext())
                {
                    oMusicItemInfoRslt = new MusicItemInfo();
                    oMusicItemInfoRslt.setID(oCursor.getInt(oCursor.getColumnIndex("_id")));
                    oMusicItemInfoRslt.setTitle(oCursor.getString(oCursor.getColumnIndex("title")));
                    oMusicItemInfoRslt.setTitlePinyin(oCursor.getString(oCursor
                        .getColumnIndex("title_pin_yin")));
                    oMusicItemInfoRslt.setArtist(oCursor.getString(oCursor.getColumnIndex("artist")));
                    oMusicItemInfoRslt.setArtistPinyin(oCursor.getString(oCursor
                        .getColumnIndex("artist_pin_yin")));
                    oMusicItemInfoRslt.setData(oCursor.getString(oCursor.getColumnIndex("data")));
                    oMusicItemInfoRslt
                        .setFavorite(oCursor.getInt(oCursor.getColumnIndex("favorite")) == 0 ? false : true);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (oCursor != null)
            {
                oCursor.close();
            }
            if (oSQLiteDatabase != null)
            {
                oSQLiteDatabase.close();
            }
        }
        
        return oMusicItemInfoRslt;
    }
    
    // Returns the item before the given one, wrapping to the last item
    public MusicItemInfo GetPreviousMusicItemInfo(MusicItemInfo oMusicItemInfo)
    {
        MusicItemInfo oMusicItemInfoRslt = null;
        if (oMusicItemInfo == null)
        {
            return oMusicItemInfoRslt;
        }
        
        SQLiteDatabase oSQLiteDatabase = null;
        Cursor oCursor = null;
        try
        {
            oSQLiteDatabase = mDBHelper.getReadableDatabase();
            // Descending order makes the first row the nearest smaller _id. For example, with ids
            // 2, 5 and 9, the current id 5 gives 2.
            oCursor =
                oSQLiteDatabase.rawQuery("select * from MusicList where _id<? order by _id desc",
                    new String[] { String.valueOf(oMusicItemInfo.getID()) });
            if (oCursor.moveToNext())
            {
                oMusicItemInfoRslt = new MusicItemInfo();
                oMusicItemInfoRslt.setID(oCursor.getInt(oCursor.getColumnIndex("_id")));
                oMusicItemInfoRslt.setTitle(oCursor.getString(oCursor.getColumnIndex("title")));
                oMusicItemInfoRslt.setTitlePinyin(oCursor.getString(oCursor.getColumnIndex("title_pin_yin")));
                oMusicItemInfoRslt.setArtist(oCursor.getString(oCursor.getColumnIndex("artist")));
                oMusicItemInfoRslt.setArtistPinyin(oCursor.getString(oCursor
                    .getColumnIndex("artist_pin_yin")));
                oMusicItemInfoRslt.setData(oCursor.getString(oCursor.getColumnIndex("data")));
                oMusicItemInfoRslt.setFavorite(oCursor.getInt(oCursor.getColumnIndex("favorite")) == 0 ? false
                    : true);
            }
            else
            {
                oCursor.close();
                oCursor =
                    oSQLiteDatabase.rawQuery("select * from MusicList order by _id desc", null);
                if (oCursor.moveToNext())
                {
                    oMusicItemInfoRslt = new MusicItemInfo();
                    oMusicItemInfoRslt.setID(oCursor.getInt(oCursor.getColumnIndex("_id")));
                    oMusicItemInfoRslt.setTitle(oCursor.getString(oCursor.getColumnIndex("title")));
                    oMusicItemInfoRslt.setTitlePinyin(oCursor.getString(oCursor
                        .getColumnIndex("title_pin_yin")));
                    oMusicItemInfoRslt.setArtist(oCursor.getString(oCursor.getColumnIndex("artist")));
                    oMusicItemInfoRslt.setArtistPinyin(oCursor.getString(oCursor
                        .getColumnIndex("artist_pin_yin")));
                    oMusicItemInfoRslt.setData(oCursor.getString(oCursor.getColumnIndex("data")));
                    oMusicItemInfoRslt
                        .setFavorite(oCursor.getInt(oCursor.getColumnIndex("favorite")) == 0 ? false : true);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (oCursor != null)
            {
                oCursor.close();
            }
            if (oSQLiteDatabase != null)
            {
                oSQLiteDatabase.close();
            }
        }
        
        return oMusicItemInfoRslt;
    }
    
    // Returns a random item other than the given one
    public MusicItemInfo GetRandomMusicItemInfo(MusicItemInfo oMusicItemInfo)
    {
        MusicItemInfo oMusicItemInfoRslt = null;
        if (oMusicItemInfo == null)
        {
            return oMusicItemInfoRslt;
        }
        
        SQLiteDatabase oSQLiteDatabase = null;
        Cursor oCursor = null;
        try
        {
            oSQLiteDatabase = mDBHelper.getReadableDatabase();
            oCursor =
                oSQLiteDatabase.rawQuery(
                    "select count(*) from MusicList where _id!=?",
                    new String[] { String.valueOf(oMusicItemInfo.getID()) });
            oCursor.moveToFirst();
            long lItemCount = oCursor.getLong(0);
            oCursor.close();
            // Math.random() lies in [0, 1), so scaling by the count and truncating gives an offset
            // from 0 to count − 1. For example, a count of 4 and a draw of 0.73 give 2.92, which
            // becomes offset 2. A count of 0 gives offset 0, moveToPosition fails on the empty
            // cursor, and the result stays null.
            int iOffset = (int)(Math.random() * lItemCount);
            // Uses the same filter as the count so that the offset indexes the same set of rows.
            // If rows are deleted between the two queries, the offset can fall past the end, and
            // the method returns null.
            oCursor =
                oSQLiteDatabase.rawQuery("select * from MusicList where _id!=?",
                    new String[] { String.valueOf(oMusicItemInfo.getID()) });
            if (oCursor.moveToPosition(iOffset))
            {
                oMusicItemInfoRslt = new MusicItemInfo();
                oMusicItemInfoRslt.setID(oCursor.getInt(oCursor.getColumnIndex("_id")));
                oMusicItemInfoRslt.setTitle(oCursor.getString(oCursor.getColumnIndex("title")));
                oMusicItemInfoRslt.setTitlePinyin(oCursor.getString(oCursor.getColumnIndex("title_pin_yin")));
                oMusicItemInfoRslt.setArtist(oCursor.getString(oCursor.getColumnIndex("artist")));
                oMusicItemInfoRslt.setArtistPinyin(oCursor.getString(oCursor
                    .getColumnIndex("artist_pin_yin")));
                oMusicItemInfoRslt.setData(oCursor.getString(oCursor.getColumnIndex("data")));
                oMusicItemInfoRslt.setFavorite(oCursor.getInt(oCursor.getColumnIndex("favorite")) == 0 ? false
                    : true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (oCursor != null)
            {
                oCursor.close();
            }
            if (oSQLiteDatabase != null)
            {
                oSQLiteDatabase.close();
            }
        }
        
        return oMusicItemInfoRslt;
    }
    
    /**
     * Deletes every row of MusicList but keeps the table itself. Failures are printed and
     * swallowed like everywhere else.
     */
    public void DeleteMusicTable()
    {
        SQLiteDatabase oSQLiteDatabase = null;
        try
        {
            oSQLiteDatabase = mDBHelper.getWritableDatabase();
            oSQLiteDatabase.delete("MusicList", null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (oSQLiteDatabase != null)
            {
                oSQLiteDatabase.close();
            }
        }
    }
}
