package app.overlay;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Text layout helpers: word wrapping and placement of the line rectangles.
 */
public abstract class TextLayout
{
    /**
     * Centers each line rectangle horizontally in baseTextBounds and stacks the lines
     * vertically centered, separated by jHeight.
     */
    public static void layoutRects(final Rect baseTextBounds, final int jHeight, final List<Rect> baseLineRects)
    {
        // Null entries are skipped, both in the height sum and in placement. Lines taller than the
        // bounds give a negative startTop and extend above the top.
        int totalHeight = 0;
        int lineCount = 0;
        for(int i = 0; i < baseLineRects.size(); i++)
        {
            if( baseLineRects.get(i) != null )
            {
                totalHeight += baseLineRects.get(i).height();
                lineCount++;
            }
        }
        // Height 100, two lines of 20 and a gap of 10 give startTop (100-40-10)/2 = 25.
        int startTop = (baseTextBounds.height() - totalHeight - jHeight * (lineCount - 1)) / 2;
        int currTop = startTop;

        for(int i = 0; i < baseLineRects.size(); i++)
        {
            if( baseLineRects.get(i) != null )
            {
                baseLineRects.get(i).set(baseTextBounds.left + (baseTextBounds.width() - baseLineRects.get(i).width()) / 2, baseTextBounds.top + currTop, baseTextBounds.left + (baseTextBounds.width() + baseLineRects.get(i).width()) / 2, baseTextBounds.top + currTop + baseLineRects.get(i).height());
                currTop += baseLineRects.get(i).height() + jHeight;
            }
        }
    }

    /**
     * @param text - the source string
     * @param maxWord - the maximum number of characters on the same line.
     * @return a collection of individual lines suitable size
     */
    public static List<String> wrapText(String text, int maxWord)
    {
        // 1. Attempting to get a suitable word breakdown by delimiters, if impossible, then just split
        // 1.1 Baby steps - first, let's get the division by spaces, in fact.
        List<String> words = new ArrayList<String>();
        // Consecutive spaces yield empty words, and an empty text gives one empty line.
        words.addAll(Arrays.asList(text.split(" ")));
        // 1.2. If any of the words is greater than maxWord, then we superimpose a new partitioning on dashes
        for(int i = words.size() - 1; i >= 0; i--)
        {
            if( words.get(i).length() > maxWord )
            {
                final List<String> subWords = Arrays.asList(words.get(i).split("-"));
                words.remove(i);
                words.addAll(i, subWords);
            }
        }

        // 2. Merge the neighbouring pair with the smallest combined length until at most 3 lines remain.
        while( words.size() > 3 )
        {
            // Ties go to the first pair. The sum ignores the joining space, so the merged line is
            // one longer. ["a","bb","c","dd"] merges into "a bb" first.
            int minSumLength = words.get(0).length() + words.get(1).length();
            int minSumPosition = 0;
            for(int i = 0; i < words.size() - 1; i++)
            {
                if( words.get(i).length() + words.get(i + 1).length() < minSumLength )
                {
                    minSumLength = words.get(i).length() + words.get(i + 1).length();
                    minSumPosition = i;
                }
            }

            String combined = words.get(minSumPosition) + " " + words.get(minSumPosition + 1);
            words.remove(minSumPosition + 1);
            words.remove(minSumPosition);
            words.add(minSumPosition, combined);
        }

        // 3. Truncate lines that are still too long, adding an ellipsis.
        for(int i = 0; i < words.size(); i++)
        {
            if( words.get(i).length() > maxWord )
            {
                // A truncated line ends up maxWord + 1 characters long, counting the ellipsis.
                words.set(i, words.get(i).substring(0, maxWord) + "…");
            }
        }

        return words;
    }

}
