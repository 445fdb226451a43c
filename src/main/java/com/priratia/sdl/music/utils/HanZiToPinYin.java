/*
 * Walks the string one char at a time, asking pinyin4j for readings in a fixed lowercase, toneless
 * format. A null input returns null.
 */
package com.priratia.sdl.music.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns text into the key the lists sort by: each Chinese character becomes its first pinyin
 * reading, in lower case without tone; other characters are kept and lower-cased.
 */
public class HanZiToPinYin
{
	public static String getStringPinYin(String str)
	{
		if (str == null)
		{
			return null;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray())
		{
			String[] pinyin = null;
			try
			{
				// This returns null for chars with no reading, such as Latin letters and digits,
				// which then take the lower-case branch.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			}
			catch (BadHanyuPinyinOutputFormatCombination e)
			{
				e.printStackTrace();
			}
			// A character with several readings always sorts by the first one.
			if (pinyin != null && pinyin.length > 0)
				sb.append(pinyin[0]);
			else
				sb.append(Character.toLowerCase(c));
		}
		return sb.toString();
	}
}
