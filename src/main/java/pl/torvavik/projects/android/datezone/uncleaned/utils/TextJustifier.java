package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.text.TextPaint;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Justifies the plain text of a TextView by widening the gaps between words with extra spaces, so
 * that every full line reaches the available width. The last line of each paragraph stays
 * left-aligned. Formatting spans are lost, because the text is replaced by a plain string.
 */
public class TextJustifier {

    private static final char SPACE = ' ';

    private TextJustifier() {
    }

    /**
     * @param textView the view whose text is justified
     * @param width    the width the view gets, in pixels; its horizontal padding is taken off
     */
    public static void justify(TextView textView, int width) {
        if (textView == null || textView.getText() == null) return;
        int available = width - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        if (available <= 0) return;
        TextPaint paint = textView.getPaint();
        String[] paragraphs = textView.getText().toString().split("\n", -1);
        StringBuilder result = new StringBuilder();
        for (int p = 0; p < paragraphs.length; p++) {
            if (p > 0) result.append('\n');
            result.append(justifyParagraph(paragraphs[p], paint, available));
        }
        textView.setText(result.toString());
    }

    private static String justifyParagraph(String paragraph, TextPaint paint, float available) {
        String trimmed = paragraph.trim();
        if (trimmed.isEmpty()) return trimmed;
        String[] words = trimmed.split("\\s+");
        List<List<String>> lines = new ArrayList<>();
        List<String> line = new ArrayList<>();
        float spaceWidth = paint.measureText(String.valueOf(SPACE));
        float lineWidth = 0;
        // Greedy breaking, the same as the TextView does for plain text.
        for (String word : words) {
            float wordWidth = paint.measureText(word);
            float needed = line.isEmpty() ? wordWidth : lineWidth + spaceWidth + wordWidth;
            if (!line.isEmpty() && needed > available) {
                lines.add(line);
                line = new ArrayList<>();
                needed = wordWidth;
            }
            line.add(word);
            lineWidth = needed;
        }
        lines.add(line);

        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) out.append('\n');
            boolean last = i == lines.size() - 1;
            out.append(last ? join(lines.get(i)) : justifyLine(lines.get(i), paint, available));
        }
        return out.toString();
    }

    /**
     * Adds one space at a time to the gaps, left to right, while the line still fits.
     */
    private static String justifyLine(List<String> words, TextPaint paint, float available) {
        int gaps = words.size() - 1;
        if (gaps < 1) return join(words);
        StringBuilder[] gapSpaces = new StringBuilder[gaps];
        for (int g = 0; g < gaps; g++) gapSpaces[g] = new StringBuilder().append(SPACE);
        float spaceWidth = paint.measureText(String.valueOf(SPACE));
        float width = paint.measureText(join(words));
        int gap = 0;
        while (width + spaceWidth <= available) {
            gapSpaces[gap].append(SPACE);
            width += spaceWidth;
            gap = (gap + 1) % gaps;
        }
        StringBuilder out = new StringBuilder(words.get(0));
        for (int g = 0; g < gaps; g++) {
            out.append(gapSpaces[g]).append(words.get(g + 1));
        }
        return out.toString();
    }

    private static String join(List<String> words) {
        StringBuilder out = new StringBuilder();
        for (String word : words) {
            if (out.length() > 0) out.append(SPACE);
            out.append(word);
        }
        return out.toString();
    }
}
