/*
 * Converts text to pinyin through pinyin4j, one array element per character.
 * getPinyinArrayWithSeparator gives each character's lowercase toneless reading through
 * charToPinyin. getPinyinArrayFromString gives initial letters through charToPinyinChars.
 * Characters up to 0x80, and those pinyin4j has no reading for, pass through unchanged. joinPinyin
 * flattens either kind of array into one string.
 */
package elink.mobile.im.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

    /**
     * 获取字符串的拼音数组(每个元素为单个字的拼音)
     */
    public static String[] getPinyinArray(String str) {
        return getPinyinArrayWithSeparator(str, false, null);
    }

    /**
     * 获取字符串的拼音数组(每个元素为单个字的拼音,多音字可用分隔符连接起来)
     */
    public static String[] getPinyinArrayWithSeparator(String str, boolean isAppendSeparator,
            String separator) {
        // Null, empty or space-only input returns null. Spaces are removed first, so element i
        // matches the i-th non-space character.
        if ("".equals(str) || str == null) {
            return null;
        }
        str = str.replaceAll(" ", "").replaceAll(" ", "");
        if ("".equals(str)) {
            return null;
        }

        char[] cstr = str.toCharArray();
        int len = cstr.length;

        String[] result = new String[len];
        for (int i = 0; i < len; i++) {
            String temp = charToPinyin(cstr[i], isAppendSeparator, separator);
            result[i] = temp;
        }
        return result;
    }

    /**
     * 字符转拼音
     */
    public static String charToPinyin(char c, boolean isAppendSeparator, String separator) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        StringBuffer sb = new StringBuffer();

        // Code 0x80 and below is copied as is, the same boundary charToPinyinChars uses.
        if (c > (char) 0x80) {
            try {
                String[] temp = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (temp != null) { // 若该字没有拼音则为null
                    // With a separator every reading is kept, so readings a and b with "/" give
                    // "a/b". Otherwise only the first reading is used. A format exception leaves
                    // an empty string for that character.
                    if (isAppendSeparator && separator != null) {
                        for (int i = 0; i < temp.length; i++) {
                            sb.append(temp[i]);
                            if (temp.length != (i + 1)) {
                                sb.append(separator);
                            }
                        }
                    } else {
                        sb.append(temp[0]); // 只取一个读音
                    }
                } else {
                    sb.append(c);
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        } else {
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * 将拼音数组拼接成字符串
     * 
     * @param array
     *            为null返回""
     */
    public static String joinPinyin(String[] array, String seperator) {
        if (array == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            sb.append(array[i]);
            if (array.length != (i + 1)) { // 不是最后一个才添加分隔符
                sb.append(seperator);
            }
        }

        return sb.toString();
    }
    
    /**
     * 字符转拼音首字母
     */
    public static char[] charToPinyinChars(char c, boolean isUpperCase) {
        char[] pinyinChars;
        if (c <= (char)0x80) {
            pinyinChars = new char[1];
            pinyinChars[0] = c;
        } else {
            // Uses pinyin4j's default format, whose readings may end in a tone digit. Only the
            // first letter is kept, so readings that differ only in tone give repeated initials.
            String[] temp = PinyinHelper.toHanyuPinyinStringArray(c);
            if (temp != null) {
                pinyinChars = new char[temp.length];
                int i = 0;
                for (String pinyin : temp) {
                    char letter = pinyin.charAt(0);
                    if (isUpperCase) {
                        pinyinChars[i++] = Character.toUpperCase(letter);
                    } else {
                        pinyinChars[i++] = letter;
                    }
                }
            } else {
                pinyinChars = new char[1];
                pinyinChars[0] = c;
            }
        }
        return pinyinChars;
    }

    /**
     * 获取字符串的拼音首字母数组
     */
    public static String[] getPinyinCharsArray(String str, boolean isUpperCase) {
        return getPinyinArrayFromString(str, isUpperCase, null);
    }
    
    /**
     * 获取字符的拼音首字母数组
     */
    public static String[] getPinyinArrayFromString(String str, boolean isUpperCase, String separator) {
        // str must be non-null; space-only input returns null.
        str = str.replaceAll(" ", "").replaceAll(" ", "");
        if ("".equals(str)) {
            return null;
        }

        char[] cstr = str.toCharArray();
        int len = cstr.length;

        String[] result = new String[len];
        // index always equals i, so every slot of result is filled.
        for (int i = 0, index = 0; i < len; i++) {
            char[] temp = charToPinyinChars(cstr[i], isUpperCase);

            StringBuffer sb = new StringBuffer();
            // With a separator all initials are joined, so initials z and c with "," give "z,c".
            // Without one only the first initial is kept.
            if (separator != null) {
                int j = 1;
                for (char letter : temp) {
                    sb.append(letter);
                    if (j != temp.length) {
                        sb.append(separator);
                    }
                    j++;
                }
            } else {
                sb.append(temp[0]); // 只取一个
            }
            result[index++] = sb.toString();
        }
        return result;
    }
}
