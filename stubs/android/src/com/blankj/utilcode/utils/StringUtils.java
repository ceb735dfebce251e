// Stand-in for the utilcode library's StringUtils (not served here): the empty-string check.
package com.blankj.utilcode.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** null 或长度为0 */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
