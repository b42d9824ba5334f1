/*
 * Folds text for accent-insensitive matching. Each code point is decomposed with NFKD, combining
 * marks are dropped, and the remaining code points, optionally lowercased, go into a Result
 * together with the input index each came from. Result.mapPosition turns an index in the folded
 * text back into an index of the original. equals and hashCode compare only the folded code
 * points, so two inputs that fold alike are equal.
 */
package com.welrovan.smart.androidx.search.utils;

import java.text.Normalizer;
import java.util.Arrays;

public class StringNormalizer {

    private StringNormalizer() {
    }

    /**
     * Decomposes each character, drops the combining marks (accents) and keeps for every code point
     * left the index of the character of the input it came from.
     */
    public static Result normalizeWithResult(CharSequence input, boolean makeLowercase) {
        if (input == null) {
            return new Result(new int[0], new int[0], 0);
        }
        final int inputLength = input.length();
        // The arrays start at the input's char count, which is enough unless a decomposition
        // expands, as the ligature 'ﬃ' does into three letters; the size check below then grows
        // both arrays.
        int[] codePoints = new int[inputLength];
        int[] positions = new int[inputLength];
        int size = 0;
        for (int i = 0; i < inputLength; ) {
            int codePoint = Character.codePointAt(input, i);
            // Decomposing one code point at a time ties every output code point to one input
            // index. For example, 'é' at index 4 yields 'e' and U+0301, and only 'e' is kept, with
            // position 4.
            String decomposed = Normalizer.normalize(new String(Character.toChars(codePoint)), Normalizer.Form.NFKD);
            for (int j = 0; j < decomposed.length(); ) {
                int part = decomposed.codePointAt(j);
                j += Character.charCount(part);
                int type = Character.getType(part);
                if (type == Character.NON_SPACING_MARK || type == Character.ENCLOSING_MARK
                        || type == Character.COMBINING_SPACING_MARK) {
                    continue;
                }
                if (size == codePoints.length) {
                    codePoints = Arrays.copyOf(codePoints, size * 2 + 1);
                    positions = Arrays.copyOf(positions, size * 2 + 1);
                }
                codePoints[size] = makeLowercase ? Character.toLowerCase(part) : part;
                positions[size] = i;
                size++;
            }
            // A surrogate pair advances i by two, so every stored position points at the start of
            // a code point.
            i += Character.charCount(codePoint);
        }
        return new Result(Arrays.copyOf(codePoints, size), Arrays.copyOf(positions, size), inputLength);
    }

    public static class Result {
        public final int[] codePoints;
        private final int[] positions;
        private final int originalLength;

        public Result(int[] codePoints, int[] positions, int originalLength) {
            this.codePoints = codePoints;
            this.positions = positions;
            this.originalLength = originalLength;
        }

        public int length() {
            return codePoints.length;
        }

        /**
         * Index in the original string of the code point at normalizedIndex; an index past the end
         * maps to the original length.
         */
        public int mapPosition(int normalizedIndex) {
            if (normalizedIndex < 0) {
                return 0;
            }
            if (normalizedIndex >= positions.length) {
                return originalLength;
            }
            return positions[normalizedIndex];
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            return Arrays.equals(codePoints, ((Result) o).codePoints);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(codePoints);
        }

        @Override
        public String toString() {
            return new String(codePoints, 0, codePoints.length);
        }
    }
}
