package com.quarinor.library.util;

/**
 * Password strength.
 */
public class PasswordChecker {

    /**
     * Weak means one character repeated, such as "111111".
     */
    public static boolean isWeakPassword(String password) {
        return password.matches("(.)\\1*");
    }
}
