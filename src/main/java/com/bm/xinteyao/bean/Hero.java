/*
 * Holds a contact and orders contacts by the upper-case first letter of the nickname. A Chinese
 * first character is mapped to a pinyin initial through GB2312 code ranges, and anything else goes
 * under '#'.
 */
package com.bm.xinteyao.bean;

import java.io.UnsupportedEncodingException;

/**
 * 联系人（通讯录条目），按昵称首字母排序
 */
public class Hero implements Comparable<Hero> {

    /** GB2312 一级汉字中每个拼音首字母的起始编码 */
    private static final int[] GB_CODES = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062,
            49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290};
    /**
     * Letter i covers codes from GB_CODES[i] up to but not including GB_CODES[i + 1], so the table
     * has one more bound than there are letters.
     */
    private static final char[] GB_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();

    public String usersId;
    public String head;
    public String nickname;
    public String token;

    public Hero() {
    }

    public Hero(String usersId, String head, String nickname, String token) {
        this.usersId = usersId;
        this.head = head;
        this.nickname = nickname;
        this.token = token;
    }

    /**
     * 昵称的首字母（汉字取拼音首字母），大写；不是字母时为'#'
     */
    public char getFirstLetter() {
        if (nickname == null || nickname.length() == 0) {
            return '#';
        }
        char c = Character.toUpperCase(nickname.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return c;
        }
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length == 2) {
                // The two GB2312 bytes are joined as an unsigned big-endian number. A code of
                // 45300 lies in [45253, 45761), so i is 1 and the letter is 'B'. Codes outside
                // every range, and characters that encode to one byte (including unencodable
                // ones), fall through to '#'.
                int code = (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
                for (int i = 0; i < GB_LETTERS.length; i++) {
                    if (code >= GB_CODES[i] && code < GB_CODES[i + 1]) {
                        return GB_LETTERS[i];
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
        }
        return '#';
    }

    @Override
    public int compareTo(Hero another) {
        char a = getFirstLetter();
        char b = another.getFirstLetter();
        if (a == b) {
            return 0;
        }
        // '#'排在最后
        if (a == '#') {
            return 1;
        }
        if (b == '#') {
            return -1;
        }
        return a - b;
    }
}
