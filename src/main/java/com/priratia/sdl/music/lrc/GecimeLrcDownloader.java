/*
 * Fetches the lyric for one track through a JSON lookup followed by a file download, both queued
 * on the Volley queue given to the constructor. downLrc encodes the title (or rename title) and,
 * when present, the artist into the lookup path. The reply's count decides between reporting
 * not-found and downloading the lrc URL of the first result. The downloaded text is re-encoded as
 * GBK, saved under the original title, and each outcome reaches
 * MyApplication.musicService.onDownLoadLrc tagged GECIME_DOWNLOADER; network errors on either
 * request and malformed JSON are reported as failures.
 */
package com.priratia.sdl.music.lrc;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FileRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.db.MusicItemInfo;
import com.priratia.sdl.music.service.MusicService;
import com.priratia.sdl.music.utils.FileManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌词下载器
 *
 */
public class GecimeLrcDownloader {
        /**
         * Lookup base; downLrc appends the encoded title and, when there is an artist, a slash and
         * the encoded artist.
         */
        private static final String DOWNLOAD_LRC_URL = "http://geci.me/api/lyric/";
        RequestQueue mQueue ;
        MusicItemInfo mitem;
        //构造函数
        public GecimeLrcDownloader(RequestQueue mQueue, MusicItemInfo item)
        {
            this.mQueue = mQueue;
            mitem = item;
        }
        public void downLrc()
        {
            String title = mitem.getTitle();
            String artist = mitem.getArtist();
            // Files are saved under this original title even when the lookup uses the rename
            // title.
            final String finalTitle = title;
            if(mitem.getmRenameTitle() != null)
            {
                title = mitem.getmRenameTitle();
            }
            try {
                //对标题名称中的空格添加特殊标记
                title = title.replaceAll(" ", "{wangq}");
                title =  URLEncoder.encode(title,"utf-8");
                // A null or empty artist is left untouched and later omitted from the path, so the
                // lookup then uses the title alone.
                if((artist != null) && (artist.length()>0)) {
                    artist = artist.replaceAll(" ", "{wangq}");
                    artist = URLEncoder.encode(artist, "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            //在转码之后，把%7B和%7D转换成%20，对应的字符为空格，同时将{wangq}换成了%20,转码抹去后变成上面的转码形式
            title = title.replaceAll("%7Bwangq%7D", "%20");
            if (artist != null) {
                artist = artist.replaceAll("%7Bwangq%7D", "%20");
            }
            // Example: title "My Song" with artist "Some One" gives the base plus
            // My%20Song/Some%20One; with no artist only My%20Song.
            String downloadurl = DOWNLOAD_LRC_URL + title;
            if((artist != null) && (artist.length()>0))
            {
                downloadurl = downloadurl+"/"+artist;
            }
            // With a null request body, Volley's JsonObjectRequest sends a GET.
            JsonObjectRequest jsonRquest = new JsonObjectRequest(downloadurl,null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                int count = response.getInt("count");
                                // A count of 0 reports that no lyric was found, and no file is
                                // requested.
                                if(count == 0)
                                {
                                    MyApplication.musicService.onDownLoadLrc(MusicService.DOWNLOADLRC_NOTFOUND, mitem, MusicService.GECIME_DOWNLOADER);//未找到合适的歌词
                                }else
                                {
                                    JSONArray jsonArray = response.getJSONArray("result");
                                    // Only the first result is used, even when count is greater
                                    // than 1.
                                    JSONObject lrcJobj = jsonArray.getJSONObject(0);
                                    String downurl = lrcJobj.getString("lrc");
                                    FileRequest fileRequest = new FileRequest(downurl,new Response.Listener<byte[]>() {
                                        @Override
                                        public void onResponse(byte[] response) {
                                            // The bytes are decoded with the platform default
                                            // charset and then written out as GBK, so the saved
                                            // file holds GBK text.
                                            String bodyStr = new String(response);
                                            try {
                                                response = bodyStr.getBytes("GBK");
                                            } catch (UnsupportedEncodingException e) {
                                                // If GBK is unavailable, response keeps the
                                                // downloaded bytes and they are saved unchanged.
                                                e.printStackTrace();
                                            }
                                            FileManager.saveLrcFile(response, finalTitle);
                                            MyApplication.musicService.onDownLoadLrc(MusicService.DOWNLOADLRC_SUCCESS, mitem, MusicService.GECIME_DOWNLOADER);
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Log.e("TAG", error.getMessage(), error);
                                            MyApplication.musicService.onDownLoadLrc(MusicService.DOWNLOADLRC_FAIL, mitem, MusicService.GECIME_DOWNLOADER);
                                        }
                                    });
                                    mQueue.add(fileRequest);
                                }
                            }catch(JSONException e)
                            {
                                // A missing count, result or lrc field is reported as a failure.
                                e.printStackTrace();
                                MyApplication.musicService.onDownLoadLrc(MusicService.DOWNLOADLRC_FAIL, mitem, MusicService.GECIME_DOWNLOADER);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("TAG", error.getMessage(), error);
                    // A failed lookup reports the same fail code as a failed file download.
                    MyApplication.musicService.onDownLoadLrc(MusicService.DOWNLOADLRC_FAIL, mitem, MusicService.GECIME_DOWNLOADER);
                }
            });
            mQueue.add(jsonRquest);
        }
}
