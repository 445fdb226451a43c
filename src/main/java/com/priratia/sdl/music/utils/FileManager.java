/*
 * Helpers for lyric files: finding or creating the lyric folder, testing whether a file exists
 * there, saving bytes as a .lrc file, building candidate .lrc names from an audio file path, and
 * guessing a file's encoding from its first two bytes. The existence check and the save method
 * both go through getLrcFolderPath, so either may create the folder as a side effect.
 */
package com.priratia.sdl.music.utils;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FileManager
{
	static String FOLDER = "mxmusic";

	/**
	 * True only when external storage reports MEDIA_MOUNTED; getLrcFolderPath uses this to choose
	 * between two locations.
	 */
	public static boolean getExternalStorageState()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/* 判断歌词文件在本地是否存在 */
	public static boolean isHasLrc(String fileName)
	{
		String path = FileManager.getLrcFolderPath() + "/" + fileName;
		File f = new File(path);
		if (f.exists()) return true;
		return false;
	}

	// 删除字符串的字符
	public static String remove(String _str, char _c)
	{
		StringBuffer _sb = new StringBuffer();
		int len = _str.length();
		for (int i = 0; i < len; i++)
		{
			char c = _str.charAt(i);
			if (c != _c)
			{
				_sb.append(c);
			}
		}
		return _sb.toString();
	}

	/**
	 * Builds up to three names from a path. For "/music/A B-C.mp3" the first is "A B-C.lrc". The
	 * path has a space, so all spaces are removed, giving "AB-C.lrc". The first dash in the file
	 * name then gets spaces around it, giving "A B - C.lrc". The list can hold duplicates. A path
	 * without a slash past index 0 adds no name.
	 */
	public static ArrayList<String> makeLRCNameByDataPath(String data)
	{
		ArrayList<String> lrcName = new ArrayList<String>();
		int idx = data.lastIndexOf("/");
		if (idx > 0)
		{
			String tmp;
			int idx_1 = data.lastIndexOf(".");
			// If the last dot comes before the last slash, so that only a folder name has a dot,
			// the whole file name is kept.
			if (idx_1 >= idx)
				tmp = data.substring(idx + 1, idx_1);
			else
				tmp = data.substring(idx + 1);
			tmp = tmp + ".lrc";
			lrcName.add(tmp);
		}

		String tmp = "";
		if (data.indexOf(" ") >= 0)
		{
			StringBuilder 	dataTmp = new StringBuilder(remove(data.trim(), ' '));
			idx = dataTmp.lastIndexOf("/");
			if (idx > 0)
			{
				String dTmp;
				int idx_1 = dataTmp.lastIndexOf(".");
				if (idx_1 >= idx)
					dTmp = dataTmp.substring(idx + 1, idx_1);
				else
					dTmp = dataTmp.substring(idx + 1);
				dTmp = dTmp + ".lrc";
				lrcName.add(dTmp);
			}
		}

		/* 支持有些歌词是用-分开的 */
		// The first dash of the file name, not of a folder.
		idx = data.indexOf("-", data.lastIndexOf("/"));
		if (idx > 0 && idx < data.length() - 1) 
		{
			tmp = data.substring(0, idx);
			tmp = tmp + " -";
			tmp = tmp + " ";
			tmp = tmp + data.substring(idx + 1);
			idx = tmp.lastIndexOf("/");
			if (idx > 0)
			{
				String strTmp;
				int idx_1 = tmp.lastIndexOf(".");
				if (idx_1 >= idx)
					strTmp = tmp.substring(idx + 1, idx_1);
				else
					strTmp = tmp.substring(idx + 1);
				strTmp = strTmp + ".lrc";
				lrcName.add(strTmp);
			}
		}
		return lrcName;
	}

	/**
	 * Uses the "mxmusic" folder under the external storage root when storage is mounted, or else
	 * under the app's data directory. Only the second branch creates missing parent folders. A
	 * failed creation is only logged, and the path is returned anyway.
	 */
	public static String getLrcFolderPath()
	{
		String path;
		if (getExternalStorageState())
		{
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + FOLDER;
            File filePath = new File(path);
            if (!filePath.exists())
            {
                boolean sts = filePath.mkdir();
                Utils.logd("mxmusic", "mkdir:" +path +" " + sts);
            }
        }
        else
        {
            path = "/data/data/com.priratia.sdl.music/" + FOLDER;
            File filePath = new File(path);
            if (!filePath.exists())
            {
                boolean sts = filePath.mkdirs();
                Utils.logd("mxmusic", "mkdirs:" +path +" " + sts);
            }
		}
		return path;
	}

	/* 保存歌词到本地 */
	public static boolean saveLrcFile(byte[] content, String LRCFileName)
	{
		// ".lrc" is appended here, so callers pass the name without an extension. An existing file
		// with that name is overwritten.
		String path = FileManager.getLrcFolderPath() + "/" + LRCFileName + ".lrc";
		FileOutputStream fos = null;
		BufferedOutputStream bufferedOutputStream = null;

		try
		{
			File file = new File(path);
			fos = new FileOutputStream(file);
			bufferedOutputStream = new BufferedOutputStream(fos);
			bufferedOutputStream.write(content);
			// Flushed here, so a failed write is reported as false.
			bufferedOutputStream.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			if (bufferedOutputStream != null) try
			{
				bufferedOutputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if (fos != null) try
			{
				fos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return true;

	}

	/* 根据文件头判断lrc歌词文件的编码 */
	public static String getCodeString(String fileName) throws Exception
	{
		int p = 0;
		String code = "GBK";
		BufferedInputStream bin = new BufferedInputStream(new FileInputStream(fileName));
		// Two bytes are read big-endian: bytes 0xFF 0xFE give 0xfffe and select "Unicode". On an
		// empty file both reads return -1, so p = -257, which falls to GBK.
		p = (bin.read() << 8) + bin.read();
		switch (p)
		{
		case 0xefbb:
			code = "UTF-8";
			break;
		case 0xfffe:
			code = "Unicode";
			break;
		case 0xfeff:
			code = "UTF-16BE";
			break;
		default:
			code = "GBK";
		}
		bin.close();
		return code;
	}

}
