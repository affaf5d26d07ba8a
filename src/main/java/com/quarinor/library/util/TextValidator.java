package com.quarinor.library.util;

import android.text.TextUtils;

/**
 * Checks on the text users type in: mobile numbers, passwords, accounts.
 */
public class TextValidator {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean matches(String regex, String text) {
        return text != null && text.matches(regex);
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobileNumber(String text) {
        return matches("1[3-9][0-9]{9}", text);
    }

    public static boolean isPasswordLengthInvalid(String password) {
        return password == null || password.length() < 6 || password.length() > 20;
    }

    /**
     * An account that is an e-mail address rather than a mobile number.
     */
    public static boolean checkAccount(String account) {
        return matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", account);
    }
}
