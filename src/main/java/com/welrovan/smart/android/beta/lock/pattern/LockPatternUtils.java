package com.welrovan.smart.android.beta.lock.pattern;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class LockPatternUtils {

    public static String patternToSha1(List<LockPatternView.Cell> pattern) {
        if (pattern == null)
            return "";
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < pattern.size(); i++) {
            LockPatternView.Cell cell = pattern.get(i);
            bytes[i] = (byte) (cell.getRow() * LockPatternView.SIZE + cell.getColumn());
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash)
                builder.append(String.format("%02x", b & 0xff));
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
