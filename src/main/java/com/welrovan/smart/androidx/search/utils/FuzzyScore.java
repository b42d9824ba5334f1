/*
 * match walks the text once from left to right and takes the first occurrence of each pattern code
 * point in turn, with no backtracking. The score therefore belongs to that one alignment, not to
 * the best possible one. The pattern is lowered once in the constructor, and each text code point
 * is lowered as it is compared. The result is a MatchInfo, which can also keep the matched indices
 * so that getMatchedSequences can report them as runs.
 */
package com.welrovan.smart.androidx.search.utils;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Scores how well a text matches a pattern whose code points must all appear in the text, in
 * order and regardless of case. Matches at the start of the text or of a word and runs of
 * consecutive matches raise the score; text skipped before the first match and unmatched text
 * lower it.
 */
public class FuzzyScore {
    /**
     * Each matched code point earns MATCH_BONUS, plus FIRST_CHAR_BONUS at index 0 or
     * WORD_START_BONUS at the start of a word.
     */
    private static final int MATCH_BONUS = 1;
    private static final int FIRST_CHAR_BONUS = 10;
    private static final int WORD_START_BONUS = 8;
    /**
     * Multiplied by the length of the current run, so the second, third and fourth matches in a
     * row add 5, 10 and 15.
     */
    private static final int ADJACENCY_BONUS = 5;
    /**
     * Costs -3 for each code point before the first match, capped at -9, so skipping three or more
     * code points costs the same.
     */
    private static final int LEADING_LETTER_PENALTY = -3;
    private static final int MAX_LEADING_LETTER_PENALTY = -9;
    /**
     * Costs -1 for each text code point beyond the pattern length, capped at -10.
     */
    private static final int UNMATCHED_LETTER_PENALTY = -1;
    private static final int MAX_UNMATCHED_LETTER_PENALTY = -10;

    private final int[] pattern;
    /**
     * When this is false, MatchInfo keeps no indices and getMatchedSequences returns an empty
     * list.
     */
    private final boolean detailedMatchIndices;

    public FuzzyScore(int[] pattern) {
        this(pattern, false);
    }

    public FuzzyScore(int[] pattern, boolean detailedMatchIndices) {
        // The pattern is lowered into a new array, so later changes to the caller's array do not
        // affect matching.
        this.pattern = new int[pattern.length];
        for (int i = 0; i < pattern.length; i++) {
            this.pattern[i] = Character.toLowerCase(pattern[i]);
        }
        this.detailedMatchIndices = detailedMatchIndices;
    }

    public MatchInfo match(String text) {
        // The text is normalized by StringNormalizer first, and its code points are then scored.
        return match(StringNormalizer.normalizeWithResult(text, false).codePoints);
    }

    public MatchInfo match(int[] text) {
        MatchInfo info = new MatchInfo(detailedMatchIndices);
        // Null text, an empty pattern or text shorter than the pattern gives match false and score
        // 0.
        if (text == null || pattern.length == 0 || text.length < pattern.length) {
            return info;
        }

        int patternIndex = 0;
        int firstMatch = -1;
        int score = 0;
        int run = 0;
        // Starts at -2 so that the first match, even at index 0, is never counted as adjacent.
        int previousMatch = -2;
        for (int textIndex = 0; textIndex < text.length && patternIndex < pattern.length; textIndex++) {
            if (Character.toLowerCase(text[textIndex]) != pattern[patternIndex]) {
                continue;
            }
            int bonus = MATCH_BONUS;
            // Index 0 gets the first-character bonus instead of the word-start bonus, and it is
            // tested first because isWordStart reads the previous code point.
            if (textIndex == 0) {
                bonus += FIRST_CHAR_BONUS;
            } else if (isWordStart(text, textIndex)) {
                bonus += WORD_START_BONUS;
            }
            // Worked example for pattern "ab" on "abc": 'a' at index 0 scores 1+10=11, and 'b' at
            // index 1 follows it, so run becomes 1 and it scores 1+5=6. The leading penalty is 0
            // and one unmatched code point costs -1, so the total is 16.
            if (previousMatch == textIndex - 1) {
                run++;
                bonus += ADJACENCY_BONUS * run;
            } else {
                run = 0;
            }
            if (firstMatch < 0) {
                firstMatch = textIndex;
            }
            score += bonus;
            previousMatch = textIndex;
            info.addMatchedIndex(textIndex);
            patternIndex++;
        }

        // If not every pattern code point was found, the partial indices are dropped and match
        // stays false.
        if (patternIndex < pattern.length) {
            info.clearMatchedIndices();
            return info;
        }
        // A first match at index 4 would cost -12, and the cap makes it -9.
        score += Math.max(MAX_LEADING_LETTER_PENALTY, LEADING_LETTER_PENALTY * firstMatch);
        score += Math.max(MAX_UNMATCHED_LETTER_PENALTY, UNMATCHED_LETTER_PENALTY * (text.length - pattern.length));
        info.match = true;
        info.score = score;
        return info;
    }

    private static boolean isWordStart(int[] text, int index) {
        int previous = text[index - 1];
        int current = text[index];
        if (!Character.isLetterOrDigit(previous)) {
            return true;
        }
        // A word starts after any code point that is not a letter or digit, or at a change from
        // lower to upper case, such as the 'N' in "fooName".
        return Character.isLowerCase(previous) && Character.isUpperCase(current);
    }

    public static class MatchInfo {
        public boolean match = false;
        public int score = 0;
        /**
         * Null when details are off, so adding and clearing indices do nothing.
         */
        private final List<Integer> matchedIndices;

        MatchInfo(boolean detailed) {
            matchedIndices = detailed ? new ArrayList<>() : null;
        }

        void addMatchedIndex(int index) {
            if (matchedIndices != null) {
                matchedIndices.add(index);
            }
        }

        void clearMatchedIndices() {
            if (matchedIndices != null) {
                matchedIndices.clear();
            }
        }

        /**
         * Runs of consecutive matched positions, each as (first index, index after the last).
         * Empty unless the score was built with detailed match indices.
         */
        public List<Pair<Integer, Integer>> getMatchedSequences() {
            List<Pair<Integer, Integer>> sequences = new ArrayList<>();
            if (matchedIndices == null || matchedIndices.isEmpty()) {
                return sequences;
            }
            // Indices 0, 1 and 4 give the runs (0, 2) and (4, 5).
            int start = matchedIndices.get(0);
            int end = start + 1;
            for (int i = 1; i < matchedIndices.size(); i++) {
                int index = matchedIndices.get(i);
                // Indices are added in rising order as matches are found, so a run continues only
                // when the next index equals end.
                if (index == end) {
                    end++;
                } else {
                    sequences.add(new Pair<>(start, end));
                    start = index;
                    end = index + 1;
                }
            }
            sequences.add(new Pair<>(start, end));
            return sequences;
        }
    }
}
