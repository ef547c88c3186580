/*
 * Splits both strings into alternating digit and non-digit runs and compares them pair by pair.
 * Digit runs are compared as BigInteger, so long digit runs cannot overflow; other runs use
 * String.compareTo.
 */
package com.dalvoza.waktusolat.util;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Compares strings run by run: runs of digits as numbers, other runs as text, so "a9" comes
 * before "a10".
 */
public class AlphanumComparator implements Comparator<String> {

    /**
     * Requires start < s.length(). Returns the longest run from start whose characters share the
     * first one's digit-ness; for example, run("ab12c", 2) is "12".
     */
    private static String run(String s, int start) {
        int end = start + 1;
        boolean digits = Character.isDigit(s.charAt(start));
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
            end++;
        }
        return s.substring(start, end);
    }

    @Override
    public int compare(String s1, String s2) {
        int i1 = 0;
        int i2 = 0;
        while (i1 < s1.length() && i2 < s2.length()) {
            String run1 = run(s1, i1);
            String run2 = run(s2, i2);
            i1 += run1.length();
            i2 += run2.length();
            int result;
            if (Character.isDigit(run1.charAt(0)) && Character.isDigit(run2.charAt(0))) {
                // Runs that are numerically equal, such as "07" and "7", compare as equal and the
                // loop moves on.
                result = new BigInteger(run1).compareTo(new BigInteger(run2));
            } else {
                result = run1.compareTo(run2);
            }
            if (result != 0) {
                return result;
            }
        }
        // Reached once one string is used up; more characters left means sorting later. For
        // example, "a1" against "a1b" gives 0 - 1 = -1.
        return (s1.length() - i1) - (s2.length() - i2);
    }
}
