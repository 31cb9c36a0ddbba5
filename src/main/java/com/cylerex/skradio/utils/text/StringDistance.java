/*
 * Computes the distance with two rolling rows of the dynamic-programming table, so memory grows
 * only with the second string's length; null inputs count as empty strings, and the count comes
 * back wrapped in a Result.
 */
package com.cylerex.skradio.utils.text;

/**
 * Edit (Levenshtein) distance: the fewest single-character insertions, deletions and
 * substitutions that turn one string into the other. "kitten" and "sitting" are 3 apart.
 */
public class StringDistance {

    public Result compare(String first, String second) {
        String a = first == null ? "" : first;
        String b = second == null ? "" : second;
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                // Each cell takes the cheapest of an insertion (left + 1), a deletion (above + 1)
                // or a match or substitution (diagonal + cost); e.g. "ab" against "b" gives row
                // [1,1] for 'a', then [2,1] for 'b', so 1.
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            // After the swap, previous holds the row just filled, which is why the result is read
            // from previous, also when a is empty and no row was filled.
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return new Result(previous[b.length()]);
    }

    public static final class Result {
        private final int distance;

        private Result(int distance) {
            this.distance = distance;
        }

        public int getDistance() {
            return distance;
        }
    }
}
