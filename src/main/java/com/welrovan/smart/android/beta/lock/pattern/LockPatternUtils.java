/*
 * Turns a pattern into a storable form. patternToBytes maps each cell to row * SIZE + column, so
 * top-left is 0 and bottom-right is 8. patternToSha1 hashes those bytes with SHA-1 and returns 40
 * lowercase hex characters.
 */
package com.welrovan.smart.android.beta.lock.pattern;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class LockPatternUtils {

    private LockPatternUtils() {
    }

    public static byte[] patternToBytes(List<LockPatternView.Cell> pattern) {
        // A null pattern hashes as empty input.
        if (pattern == null) {
            return new byte[0];
        }
        final int size = pattern.size();
        byte[] res = new byte[size];
        for (int i = 0; i < size; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            res[i] = (byte) (cell.getRow() * LockPatternView.SIZE + cell.getColumn());
        }
        return res;
    }

    public static String patternToSha1(List<LockPatternView.Cell> pattern) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] hash = md.digest(patternToBytes(pattern));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The mask keeps negative bytes as two hex digits instead of a sign-extended int.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without SHA-1 the caller receives an empty string rather than an exception.
            return "";
        }
    }
}
