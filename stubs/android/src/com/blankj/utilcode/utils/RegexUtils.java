// Stand-in for the utilcode library's RegexUtils (not served here): the simple mobile-number check.
package com.blankj.utilcode.utils;

import java.util.regex.Pattern;

public final class RegexUtils {

    /** 简单手机号：1开头的11位数字 */
    private static final Pattern MOBILE_SIMPLE = Pattern.compile("^[1]\\d{10}$");

    private RegexUtils() {
    }

    public static boolean isMobileSimple(CharSequence input) {
        return MOBILE_SIMPLE.matcher(input).matches();
    }
}
