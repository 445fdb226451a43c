/*
 * Reads external audio entries from MediaStore on a background thread, drops unwanted rows and
 * hands the resulting list to the caller's listener. scan() starts a ScanThread only when a
 * listener was given and no scan is running. The thread reports through MyScanStatusListener,
 * which forwards the list to the caller and then clears mScanThread so that another scan can
 * start. cancel() sets a volatile flag that the row loop checks, and the flag also stops the final
 * callback.
 */
package com.priratia.sdl.music.service;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.priratia.sdl.music.db.MusicItemInfo;
import com.priratia.sdl.music.utils.HanZiToPinYin;
import com.priratia.sdl.music.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class MusicScanner
{
	private static final String TAG = "mxmusic";

	private Context mContext = null;
	private ScanStatusListener mListener = null;
	/**
	 * 1024 * 512 = 524288 bytes; a row whose SIZE column is below this is skipped, so a 300 KB
	 * clip never reaches the list.
	 */
	private static final int minSize = 1024 * 512; // 排除小于512KB的
	
	public interface ScanStatusListener
	{
		public void onScanFinish(ArrayList<MusicItemInfo> itemInfoList);
	}

	public MusicScanner(Context context, ScanStatusListener listener)
	{
		Utils.logd(TAG, "MusicScanner()");
		mContext = context;
		mListener = listener;
	}

	/**
	 * Non-null while a scan is running; both cancel() and MyScanStatusListener reset it to null.
	 */
	private ScanThread mScanThread = null;

	/**
	 * Drops the reference at once, so a new scan() can start before the old thread has left its
	 * loop; that old thread then skips its callback because its own flag is set.
	 */
	public void cancel()
	{
		Utils.logd(TAG, "MusicScanner cancel()");
		if (mScanThread != null)
		{
			mScanThread.cancel();
			mScanThread = null;
		}
	}

	/**
	 * Returns true only when a new thread was started; it returns false if no listener was given
	 * or a scan is still running.
	 */
	public boolean scan()
	{
		boolean ret = false;
		Utils.logi(TAG, "MusicScanner scan()");
		if (mListener != null && mScanThread == null)
		{
			mScanThread = new ScanThread(new MyScanStatusListener());
			mScanThread.start();
			ret = true;
		}
		return ret;
	}

	private class ScanThread extends Thread
	{

		private ScanStatusListener m_oScanStatusListener = null;

		/**
		 * volatile so that the write from cancel(), made on the caller's thread, is seen by the
		 * loop in run().
		 */
		private volatile boolean isCancel = false;

		public ScanThread(ScanStatusListener oScanStatusListener)
		{
			super();
			m_oScanStatusListener = oScanStatusListener;
		}

		public void cancel()
		{
			isCancel = true;
		}

		@Override
		public void run()
		{
			Utils.logi(TAG, "MusicScanner ScanThread->Run Start, id = (" + this.getId() + ")");

			ArrayList<MusicItemInfo> musicItemList = new ArrayList<MusicItemInfo>();

			Cursor cursor = null;
			try
			{

				// No selection and no sort order, so all external audio rows come back in the
				// provider's default order. If the query returns null, moveToNext throws and the
				// catch below absorbs it, so the listener gets an empty list.
				cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media.TITLE,
				        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE }, null, null,
				        null);

				// The cancel flag is checked before each row, so a cancel takes effect between
				// rows, not in the middle of one.
				while (!isCancel && cursor.moveToNext())
				{
					MusicItemInfo oMusicItemInfo = new MusicItemInfo();

					int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
					String strTitle = "";
					if(columnIndex != -1)
					{
						strTitle = cursor.getString(columnIndex);
						if(strTitle == null) strTitle = "";
					}

					String dispalyName = "";
					columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
					if(columnIndex != -1)
					{
						dispalyName = cursor.getString(columnIndex);
						if (dispalyName == null) dispalyName = "";
					}

					Utils.logi(TAG, "got: (" + strTitle + ") (" + dispalyName +")");
					// A row with neither a title nor a display name is dropped. A row with only a
					// display name gets its title from that name further down.
					if (strTitle.isEmpty() && dispalyName.isEmpty())
					{
						Utils.logi(TAG, " filtered : because empty title and displayname");
						continue;
					}

					// 过滤文件格式
					String externalName = "";
					if(dispalyName != null && dispalyName.length() > 0
						&& dispalyName.lastIndexOf(".") != -1)
					{
						// The extension keeps its dot and its case, so "song.MP3" gives ".MP3"; a
						// name without a dot leaves it empty, and the format filter then passes
						// the row.
						externalName = dispalyName.substring(dispalyName.lastIndexOf("."), dispalyName.length());
					}

					//过滤文件大小
					int sizeColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
					if (sizeColumnIndex != -1)
					{
						// The size check applies only when the column exists. Size is read as an
						// int.
						if (cursor.getInt(sizeColumnIndex) < minSize)
						{
							Utils.logi(TAG, "filtered: because size too small");
							continue;
						}
					}

					// 过滤文件格式
					if (externalName.equalsIgnoreCase(".wav")
						|| externalName.equalsIgnoreCase(".ogg")
						|| externalName.equalsIgnoreCase(".3gp")
						|| externalName.equalsIgnoreCase(".mid"))
					{
						Utils.logi(TAG, "filtered: because format");
						continue;
					}

					// Fallback title is the display name cut at its last dot, e.g. "track 01.mp3"
					// becomes "track 01"; with no dot the whole display name is used.
					if(strTitle == null || strTitle.length() == 0)
					{	
						if(dispalyName != null && dispalyName.length() > 0
								&& dispalyName.lastIndexOf(".") != -1)
						{
							strTitle = dispalyName.substring(0, dispalyName.lastIndexOf("."));
						}
						else
						{
							strTitle = dispalyName;
						}
					}
					oMusicItemInfo.setTitle(strTitle);
					// The pinyin of the title is what MusicItemInfoComparator orders by.
					oMusicItemInfo.setTitlePinyin(HanZiToPinYin.getStringPinYin(strTitle));
					oMusicItemInfo.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
					oMusicItemInfo.setArtistPinyin(HanZiToPinYin.getStringPinYin(oMusicItemInfo.getArtist()));
					oMusicItemInfo.setData(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
					oMusicItemInfo.setSize(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
					oMusicItemInfo.setDispalyName(dispalyName);
					Utils.logi(TAG, "MusicScanner read, " + strTitle + " " + oMusicItemInfo.getData());

					// The file check comes after the item is fully built. A row whose DATA path is
					// missing on disk is still dropped.
					File fFile = new File(oMusicItemInfo.getData());
					if(!fFile.exists())
					{
						Utils.logi(TAG, "filtered: not exists "+ oMusicItemInfo.getData());
						continue;
					}

					// Duplicates are found with ArrayList.contains, so MusicItemInfo.equals
					// decides what counts as the same item. Each check scans the whole list built
					// so far.
					if(musicItemList.contains(oMusicItemInfo))
					{
						Utils.logi(TAG, "filtered: duplicated "+ oMusicItemInfo.getData());
						continue;
					}				

					musicItemList.add(oMusicItemInfo);
				}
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
			}
			// After a cancel the partial list is thrown away. After an exception the items
			// collected before it are still delivered.
			if (!isCancel)
			{
				Utils.logi(TAG, "MusicScanner ScanThread->Run scan finish, id = (" + this.getId() + "), total = " + musicItemList.size());

				m_oScanStatusListener.onScanFinish(musicItemList);
			}
			Utils.logi(TAG, "MusicScanner ScanThread->Run End, id = (" + this.getId() + ")");
		}

		private class MusicItemInfoComparator implements Comparator<MusicItemInfo>
		{
			@Override
			public int compare(MusicItemInfo lhs, MusicItemInfo rhs)
			{
				String strLhs = lhs.getTitlePinyin();
				String strRhs = rhs.getTitlePinyin();

				return strLhs.compareToIgnoreCase(strRhs);
			}
		}
	}

	/**
	 * Runs on the scan thread. It clears mScanThread only after forwarding the list, which lets
	 * scan() accept a new request.
	 */
	private class MyScanStatusListener implements ScanStatusListener
	{

		@Override
		public void onScanFinish(ArrayList<MusicItemInfo> itemInfoList)
		{
			if (mListener != null)
			{
				mListener.onScanFinish(itemInfoList);
			}
			mScanThread = null;
		}

	}
}
