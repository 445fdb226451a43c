/*
 * Looks up and downloads the lyric for one track with two chained Volley requests. downLrc builds
 * a search URL from the track's title (or its rename title) and artist, and the XML reply is
 * scanned for a count and an lrcid. When both are positive, a second request fetches the lyric
 * file from a path derived from lrcid, and the bytes are saved under the track's original title.
 * Each outcome is reported to MyApplication.musicService.onDownLoadLrc as success, fail or
 * not-found, tagged BAIDU_DOWNLOADER. The queue and item given to the constructor are read later
 * inside the callbacks.
 */
package com.priratia.sdl.music.lrc;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FileRequest;
import com.android.volley.toolbox.XMLRequest;
import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.db.MusicItemInfo;
import com.priratia.sdl.music.service.MusicService;
import com.priratia.sdl.music.utils.FileManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 歌词下载器
 *
 */
public class BaiduLrcDownloader {
	
		/**
		 * Template whose {title} and {artist} tokens are replaced in downLrc with the encoded
		 * values.
		 */
		String songUrlFormat = "http://box.zhangmen.baidu.com/x?op=12&count=1&title={title}$${artist}$$$$ ";
		/**
		 * Base of the lyric file URL; downLrc appends lrcid/100, a slash, then lrcid with the .lrc
		 * suffix.
		 */
		String lrcUrlFormat = "http://box.zhangmen.baidu.com/bdlrc/";
		RequestQueue mQueue ;
		MusicItemInfo mitem;
		//构造函数
		public BaiduLrcDownloader(RequestQueue mQueue, MusicItemInfo item)
		{
			this.mQueue = mQueue;
			mitem = item;
		}
		/**
		 * 拼接url,解析xml得到lrcid，拼接下载url进行下载
		 */
		public void downLrc()
		{
			String title = mitem.getTitle();
			String artist = mitem.getArtist();
			// The saved file is named after this original title, captured before the rename title
			// can replace the search term.
			final String finalTitle = title;
			if(mitem.getmRenameTitle() != null)
			{
				title = mitem.getmRenameTitle();
			}
			try {
				//对标题名称中的空格添加特殊标记
				title = title.replaceAll(" ", "{wangq}");
				// URLEncoder would turn a plain space into a plus sign; the marker avoids that,
				// e.g. "My Song" becomes My{wangq}Song, then My%7Bwangq%7DSong, then My%20Song
				// after the replace below.
				title =  URLEncoder.encode(title,"utf-8");
				artist = artist.replaceAll(" ", "{wangq}");
				artist = URLEncoder.encode(artist,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			//在转码之后，把%7B和%7D转换成%20，对应的字符为空格，同时将{wangq}换成了%20,转码抹去后变成上面的转码形式
			title = title.replaceAll("%7Bwangq%7D", "%20");
			artist = artist.replaceAll("%7Bwangq%7D", "%20");
			// String.replace swaps literal text, so characters in the encoded values are not read
			// as regex syntax.
			String	songUrl = songUrlFormat.replace("{title}", title).replace("{artist}", artist);
		    XMLRequest xmlRequest = new XMLRequest(
		    		songUrl,
		            new Response.Listener<XmlPullParser>() {
		                @Override
		                public void onResponse(XmlPullParser response) {
		                	// Both stay 0 unless the matching tags are found, which sends the
		                	// result to the not-found branch.
		                	int count = 0,lrcid = 0;
		                	try {
								for(int eventType = response.getEventType();eventType!=XmlPullParser.END_DOCUMENT;eventType = response.next())
								{
									switch(eventType)
									{
									case XmlPullParser.START_TAG:
									{
										String nodeName = response.getName();
										if("count".equals(nodeName))
										{
											count = Integer.parseInt(response.nextText());
										}
										// lrcid is only taken once a positive count has been read,
										// so the count element must come before lrcid in the
										// reply.
										if((count>0) && "lrcid".equals(nodeName))
										{
											lrcid = Integer.parseInt(response.nextText());
											Log.d("lrcid===",""+lrcid);
										}
										break;
									}
									//默认情况下不需要做任何操作
									default:
										break;
									}
								}
							} catch (XmlPullParserException e) {
								// A parse or read error ends the loop, keeping whatever count and
								// lrcid were already read.
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
		                	if((count>0 )&& (lrcid > 0))
		                	{
		                		// Integer division groups files by hundreds, e.g. lrcid 12345
		                		// gives 123/12345.lrc.
		                		int lrc = lrcid/100;
		                		String lrcUrl = BaiduLrcDownloader.this.lrcUrlFormat+lrc+"/"+lrcid+".lrc";
								  FileRequest fileRequest = new FileRequest(lrcUrl,new Response.Listener<byte[]>() {
									  @Override
									  public void onResponse(byte[] response) {
									          FileManager.saveLrcFile(response, finalTitle);
											  // Success is sent after saving, a failure on a
											  // network error and not-found when nothing was found.
											  MyApplication.musicService.onDownLoadLrc(MusicService.DOWNLOADLRC_SUCCESS, mitem, MusicService.BAIDU_DOWNLOADER);

									      }
									  }, new Response.ErrorListener() {
									      @Override
									      public void onErrorResponse(VolleyError error) {
											  // A failed file download reports the same fail code
											  // as a failed search.
											  MyApplication.musicService.onDownLoadLrc(MusicService.DOWNLOADLRC_FAIL, mitem, MusicService.BAIDU_DOWNLOADER);
									          Log.e("TAG", error.getMessage(), error);
									      }
									  });
									  mQueue.add(fileRequest);
		                	}else
		                	{
		                 		// Reached when count or lrcid is still 0, including a reply that
		                 		// lacks either tag.
		                 		MyApplication.musicService.onDownLoadLrc(MusicService.DOWNLOADLRC_NOTFOUND, mitem, MusicService.BAIDU_DOWNLOADER);
		                	}
		                	
		                }
		            }, new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
							MyApplication.musicService.onDownLoadLrc(MusicService.DOWNLOADLRC_FAIL, mitem, MusicService.BAIDU_DOWNLOADER);
		                    Log.e("TAG", error.getMessage(), error);
		                }
		            });
		    //如果请求成功会根据responsecode自动调用Response.Listener接口实现类的onResponse函数
		    //否则，会根据不同的错误，自动调用Response.ErrorListener接口实现类的onErrorResponse来给出失败信息
		    mQueue.add(xmlRequest);
		}
}
