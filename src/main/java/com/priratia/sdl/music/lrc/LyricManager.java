/*
 * Keeps one lyric for the whole process. read() resets the index and rebuilds lrc_map from a file.
 * SelectIndex() moves lrcIndex to the line for a playback time, and getCurLrc() returns that
 * line's text while blLrc is set.
 */
package com.priratia.sdl.music.lrc;

import com.priratia.sdl.music.utils.FileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the lyric of the current song. read() parses an LRC file, "[mm:ss.xx]text" lines with one
 * or more time tags each, into lines keyed 0..n-1 in time order; SelectIndex() follows playback.
 */
public class LyricManager {
	private static final LyricManager sInstance = new LyricManager();
	/**
	 * Group 1 holds minutes and group 2 seconds. Group 3 is an optional fraction of any length,
	 * after a dot or a colon.
	 */
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

	/**
	 * Keys run 0..n-1 in time order, which SelectIndex relies on when it looks lines up by
	 * position.
	 */
	private final TreeMap<Integer, LyricObject> lrc_map = new TreeMap<Integer, LyricObject>();
	private String currentLrcPath = "";
	private boolean blLrc = false;
	private int lrcIndex = 0;

	public static LyricManager getInstance() {
		return sInstance;
	}

	/**
	 * Reads the file at path; true when it held at least one timed line. The path is remembered
	 * even when the file is missing.
	 */
	public boolean read(String path) {
		currentLrcPath = path;
		lrc_map.clear();
		lrcIndex = 0;
		List<LyricObject> lines = new ArrayList<LyricObject>();
		try {
			if (new File(path).exists()) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(path), FileManager.getCodeString(path)));
				String line;
				while ((line = reader.readLine()) != null) {
					// Byte order marks are stripped because one would sit before the first tag and
					// stop it matching at position 0.
					line = line.replace("\uFEFF", "");
					Matcher m = TIME_TAG.matcher(line);
					List<Integer> times = new ArrayList<Integer>();
					int end = 0;
					// Only tags packed at the start of the line count: each must begin where the
					// last one ended. A tag that comes after text stays in the text, and a line
					// with no leading tag is dropped.
					while (m.find() && m.start() == end) {
						int ms = (Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000;
						if (m.group(3) != null) {
							// The fraction is scaled by its digit count, so .5 and .50 both give
							// 500 ms and .05 gives 50. For example, [01:02.30] is (60+2)*1000+300
							// = 62300 ms.
							ms += Integer.parseInt(m.group(3)) * 1000 / (int) Math.pow(10, m.group(3).length());
						}
						times.add(ms);
						end = m.end();
					}
					for (int time : times) {
						LyricObject obj = new LyricObject();
						obj.begintime = time;
						obj.lrc = line.substring(end).trim();
						lines.add(obj);
					}
				}
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(lines, new Comparator<LyricObject>() {
			@Override
			public int compare(LyricObject lhs, LyricObject rhs) {
				return lhs.begintime - rhs.begintime;
			}
		});
		for (int i = 0; i < lines.size(); i++) {
			LyricObject obj = lines.get(i);
			// Each line ends where the next one begins; the last line's endtime equals its
			// begintime, so its timeline is 0.
			obj.endtime = i + 1 < lines.size() ? lines.get(i + 1).begintime : obj.begintime;
			obj.timeline = obj.endtime - obj.begintime;
			lrc_map.put(i, obj);
		}
		blLrc = !lrc_map.isEmpty();
		return blLrc;
	}

	/**
	 * Same rule as LyricView.SelectIndex: the last line that starts strictly before time.
	 */
	public int SelectIndex(int time) {
		int index = 0;
		for (int k = 0; k < lrc_map.size(); k++) {
			// With lines at 0 and 10000 ms, a time of 10000 still gives index 0 and 10001 gives 1.
			// An empty map gives 0.
			if (lrc_map.get(k).begintime < time)
				index++;
		}
		lrcIndex = index - 1;
		if (lrcIndex < 0)
			lrcIndex = 0;
		return lrcIndex;
	}

	public String getCurLrc() {
		// lrcIndex is only used when blLrc is set; with no lyric loaded, an empty string is
		// returned.
		return blLrc ? lrc_map.get(lrcIndex).lrc : "";
	}

	public TreeMap<Integer, LyricObject> getLrcMap() {
		return lrc_map;
	}

	public String getCurrentLrcPath() {
		return currentLrcPath;
	}

	public boolean isBlLrc() {
		return blLrc;
	}
}
