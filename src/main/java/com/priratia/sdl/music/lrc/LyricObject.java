/*
 * Plain holder for one lyric line: its text plus begin, end and timeline values.
 */
package com.priratia.sdl.music.lrc;

/** 
 * 封装的是歌词对象，包括歌词的开始时间、结束时间，歌词内容和时间长度
 *
 */
public class LyricObject { 
	 	public LyricObject(){};
        public String lrc; 
        public int begintime; 
        public int timeline; 
        public int endtime; 
}
