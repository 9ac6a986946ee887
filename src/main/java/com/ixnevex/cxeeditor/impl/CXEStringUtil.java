/*
 * Static text helpers that share no state: regex checks for phone and email text, empty tests,
 * truncation, hashtag extraction and k/m count formatting. getShortString decides with
 * getStringLength and cuts with getSubstring, so both must keep one width rule, where chars
 * 0x00-0xFF count 1 and all others count 2.
 */
package com.ixnevex.cxeeditor.impl;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CXEStringUtil {

    /**
     * 判断是否为手机号码
     */
    public static boolean isMobileNum(String phone) {
        // phone must not be null, because Pattern.matcher throws on null. matches() needs the
        // whole string to fit, so only 11-char values can pass.
        String num = phone;
        String pattern = "^1[3|4|5|7|8]\\d{9}$";
        Pattern p1 = Pattern.compile(pattern);
        Matcher m = p1.matcher(num);

        return m.matches();
    }

    /**
     * 判断是否是合法的email
     */
    public static boolean isValidEmail(String email) {
        String pattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p1 = Pattern.compile(pattern);
        Matcher m = p1.matcher(email);

        return m.matches();
    }

    public static boolean isEmpty(String str) {
        if (str == null || str.equals("")) {
            return true;
        }
        return false;
    }

    public static boolean ifEmptyOrNull(String str) {
        // Unlike isEmpty, the literal text "null" also counts as empty, while whitespace-only text
        // does not.
        if (str == null || str.equals("") || str.equals("null")) {
            return true;
        }
        return false;
    }

    /**
     * @param str str为需要验证的内容
     * @param maxStrLength 内容的最大字符串长度
     * @return 返回纠正后的字符串
     */
    public static String getString(String str, int maxStrLength) {
        if (str == null || str.length() == 0) {
            return str;
        }

        // 如果长度大于maxStrLength个字符这里进行截取
        if (str.length() > maxStrLength) {
            // The result can be maxStrLength + 3 chars long; for example "abcdef" with 4 gives
            // "abcd...".
            str = str.substring(0, maxStrLength) + "...";
        }

        return str;
    }

    /**
     * 去除空格回车等字符串中的非法字符
     */
    public String removeBlankSpace(String s) {
        // \s covers tabs and line breaks, so all whitespace is stripped, and " a b\n" becomes
        // "ab".
        String regEx = "\\s*|\t|\r|\n|\"\"";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);
        return m.replaceAll("");
    }

    public static String getShortString(String string, int lessThanLength) {
        // Null or empty input gives null. Text wider than 2 * lessThanLength units is cut to 2 *
        // (lessThanLength - 1) units with no suffix. For example "中文测试" has width 8, which exceeds
        // 6 when the limit is 3, so a 4-unit cut keeps "中文".
        if (string == null || string.isEmpty()) {
            return null;
        }
        if (getStringLength(string) <= 2 * lessThanLength) {
            return string;
        }
        return getSubstring(string, 2 * (lessThanLength-1));
    }

    public static int getStringLength(String str) {
        int valueLength = 0;
        for(int i = 0, length = str.length(); i < length; i++) {
            char chinese = str.charAt(i);
            if(chinese >= 0x0000 && chinese <= 0x00ff) {
                valueLength += 1;
            } else {
                valueLength += 2;
            }
        }

        return valueLength;
    }

    public static String getSubstring(String str , int LessThanLength){
        StringBuilder stringBuilder = new StringBuilder();
        int valueLength = 0;
        for(int i = 0, length = str.length(); i < length; i++) {
            char chinese = str.charAt(i);
            if(chinese >= 0x0000 && chinese <= 0x00ff) {
                valueLength += 1;
            } else {
                valueLength += 2;
            }
            // Stops at the first char that would pass the limit, so a wide char is never split;
            // "ab中" with a limit of 3 gives "ab".
            if (valueLength > LessThanLength) {
                break;
            }
            stringBuilder.append(chinese);
        }

        return stringBuilder.toString();
    }

    /**
     * 获取文本中的话题链接
     */
    public static List<String> getLabelList(String str) {
        if (str == null) {
            return null;
        }
        List<String> result = new ArrayList<String>();

        // Each pass pairs the first # with the next one. Text between them is kept with both #, an
        // empty "##" is skipped, and the scan resumes after the closing #. A lone # ends the scan,
        // so "a#x#b##c#y#" gives ["#x#", "#y#"].
        while (str.contains("#")) {
            int openIndex = str.indexOf("#");
            String fromOpen = str.substring(openIndex);
            if (fromOpen.length() > 1) {
                String afterOpen = fromOpen.substring(1);
                if (afterOpen.contains("#")) {
                    int closeOffset = afterOpen.indexOf("#");
                    int closeIndex = closeOffset + openIndex + 1;
                    if (closeOffset != 0) {
                        // 得到一个话题的字符串,必须是带#号的
                        String cutString = str.substring(openIndex, closeIndex + 1);
                        // 将话题放到list中
                        result.add(cutString);
                    }
                    str = str.substring(closeIndex + 1);
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * 将某数转换成以千(k)或百万(m)为单位的字符串
     */
    public static String getTimes(String article_times) {
        if (article_times == null || article_times.length() == 0) {
            return article_times;
        }
        try {
            // Unparsable text is caught and returned unchanged, and so are values under 1000.
            // "0.##" keeps at most two decimals, so "1500" becomes "1.5k" and "2345678" becomes
            // "2.35m".
            double i = Double.parseDouble(article_times);
            if (i >= 1000000) {
                DecimalFormat df = new DecimalFormat("0.##");

                article_times = df.format(i / 1000000) + "m";
            } else if (i >= 1000) {
                DecimalFormat df = new DecimalFormat("0.##");
                article_times = ((df.format(i / 1000) + "k"));
            }
        } catch (Exception e) {

        }
        return article_times;
    }
}
