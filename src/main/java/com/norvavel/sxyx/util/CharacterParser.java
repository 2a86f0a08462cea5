package com.norvavel.sxyx.util;

import java.nio.charset.Charset;

/**
 * First letter (A-Z) of a name for the letter index: Latin letters as they are, common Chinese
 * characters by their pinyin initial (GB2312 level-1 ranges), anything else "#".
 */
public class CharacterParser {
    private static final int[] SECTIONS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
            0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    /**
     * INITIALS[i] covers codes from SECTIONS[i] up to SECTIONS[i + 1], so SECTIONS must hold one
     * more entry than INITIALS. There is no I, U or V.
     */
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    public static String getHeadChar(String name) {
        if (name == null || name.trim().length() == 0) return "#";
        char c = name.trim().charAt(0);
        // Only ASCII letters are upper-cased here.
        if (c >= 'a' && c <= 'z') return String.valueOf((char) (c - 'a' + 'A'));
        if (c >= 'A' && c <= 'Z') return String.valueOf(c);
        try {
            byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
            // Characters that encode to other than two bytes, and codes past the last bound, fall
            // through to "#".
            if (bytes.length == 2) {
                // Joins the two bytes into one code; for example, bytes 0xB0, 0xA1 give 0xB0A1.
                int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
                for (int i = 0; i < INITIALS.length(); i++) {
                    if (code >= SECTIONS[i] && code < SECTIONS[i + 1]) {
                        return String.valueOf(INITIALS.charAt(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "#";
    }
}
