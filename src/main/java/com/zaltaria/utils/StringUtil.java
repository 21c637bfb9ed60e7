/*
 * Turns Chinese text into toneless lower-case pinyin through pinyin4j, building a fresh output
 * format on every call and passing the whole string to the library in one call.
 */
package com.zaltaria.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class StringUtil {

	/**
	 * The text with each Chinese character written as its lower-case pinyin without tones (words
	 * pinyin4j knows get their reading in that word, e.g. 重庆 gives "chongqing"); other characters
	 * stay as they are.
	 */
	public static String cn2py(String str) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as the letter v, so 绿 comes out as "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			// The empty separator joins syllables with nothing between them, and true keeps
			// characters that have no pinyin in the output.
			return PinyinHelper.toHanYuPinyinString(str, format, "", true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// only tone marks with "v" are refused, and this format asks for neither
			return str;
		}
	}
}
