package pl.torvavik.projects.android.datezone.uncleaned.utils;

/**
 * Similarity of two texts as 1 minus their edit (Levenshtein) distance divided by the length of
 * the longer one: 1.0 for equal texts, 0.0 for texts with nothing in common. The comparison is
 * case-insensitive.
 */
public class StringSimilarity {

    private StringSimilarity() {
    }

    /**
     * Two empty texts are equal (1.0). A null text counts as empty.
     */
    public static double similarity(String s1, String s2) {
        String longer = s1 != null ? s1 : "";
        String shorter = s2 != null ? s2 : "";
        if (longer.length() < shorter.length()) {
            String swap = longer;
            longer = shorter;
            shorter = swap;
        }
        int longerLength = longer.length();
        if (longerLength == 0) {
            return 1.0d;
        }
        return (longerLength - editDistance(longer, shorter)) / (double) longerLength;
    }

    /**
     * Levenshtein distance, ignoring case: the fewest single-character insertions, deletions and
     * substitutions that turn one text into the other.
     */
    public static int editDistance(String s1, String s2) {
        s1 = s1.toLowerCase();
        s2 = s2.toLowerCase();
        int[] costs = new int[s2.length() + 1];
        for (int i = 0; i <= s1.length(); i++) {
            int lastValue = i;
            for (int j = 0; j <= s2.length(); j++) {
                if (i == 0) {
                    costs[j] = j;
                } else if (j > 0) {
                    int newValue = costs[j - 1];
                    if (s1.charAt(i - 1) != s2.charAt(j - 1)) {
                        newValue = Math.min(Math.min(newValue, lastValue), costs[j]) + 1;
                    }
                    costs[j - 1] = lastValue;
                    lastValue = newValue;
                }
            }
            if (i > 0) {
                costs[s2.length()] = lastValue;
            }
        }
        return costs[s2.length()];
    }
}
