/*
 * Masks phone numbers for display. Only a string of exactly 11 digits is masked; anything else,
 * null included, comes back unchanged.
 */
package org.cocos2dx.javascript.Mob;

public class PhoneUtils {
    /** Masks the middle four digits of an 11-digit number: 13812345678 to 138****5678. */
    public static String phoneEncrypt(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
