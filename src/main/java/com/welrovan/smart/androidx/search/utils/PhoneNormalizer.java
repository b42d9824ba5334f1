/*
 * Reduces a phone number to its digits and plus signs, in the same Result form that
 * StringNormalizer builds. For each kept character it also keeps the character's index in the
 * input, so a match can be mapped back.
 */
package com.welrovan.smart.androidx.search.utils;

import java.util.Arrays;

public class PhoneNormalizer {

    private PhoneNormalizer() {
    }

    /**
     * Keeps only the digits and plus signs of a phone number, so that "+1 (555) 010-99" and
     * "+155501099" give the same result.
     */
    public static StringNormalizer.Result simplifyPhoneNumber(String phone) {
        if (phone == null) {
            return new StringNormalizer.Result(new int[0], new int[0], 0);
        }
        int[] codePoints = new int[phone.length()];
        int[] positions = new int[phone.length()];
        int size = 0;
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (c == '+' || Character.isDigit(c)) {
                // Any Unicode digit becomes its ASCII form, so an Arabic-Indic three becomes '3';
                // a plus sign stays as it is.
                codePoints[size] = Character.digit(c, 10) >= 0 ? '0' + Character.digit(c, 10) : c;
                positions[size] = i;
                size++;
            }
        }
        return new StringNormalizer.Result(Arrays.copyOf(codePoints, size), Arrays.copyOf(positions, size), phone.length());
    }
}
