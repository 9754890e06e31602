/*
 * Builds random web search addresses for the internet calibration tests and leaves the test type
 * and instance handling to subclasses. The constructor only stores the context in the base class
 * field.
 */
package ch.garmevio.battery.core.calibrate;

import android.content.Context;

import ch.garmevio.common.tools.Tools;

public abstract class CalibrateInternet extends CalibrateBase
{
    private static final String URL_SEARCH_TEXT = "http://www.google.com/search?q=",
            URL_SEARCH_IMAGES = "http://images.google.com/search?tbm=isch&q=";

    protected CalibrateInternet(Context context)
    {
        this.mContext = context;
    }

    private static final String[] TEXT_WORDS = "name,very,through,just,form,much,great,think,say,help,line,turn,differ,move,right,too,does,tell,sentence,set,three,air,well,also,play,small,end,put,home,read,hand,seaport,spell,add,even,land,here,must,big,high,such"
            .split(",");
    private static final String[] IMAGE_WORDS = "calibration,phone,tablet,android,iphone,windows,linux,computer,plane,jet,flower,road,water,stone,sunset,bike,car,truck,ship,transport,red,yellow,orangle,green,cyan"
            .split(",");

    /**
     * The word lists use the same index as URLS: index 0 pairs the text words with the text
     * search, and index 1 pairs the image words with the image search.
     */
    private static final String[][] WORDS = { TEXT_WORDS, IMAGE_WORDS };

    private static final String[] URLS = { URL_SEARCH_TEXT, URL_SEARCH_IMAGES };

    public String getNextUrl()
    {
        int search_type = Tools.random.nextInt(URLS.length);
        // from 1 to 3 words
        int word_count = Tools.random.nextInt(3) + 1;
        String query = "";
        for (int i = 0; i < word_count; i++)
        {
            // do not join the first word
            query += (i == 0) ? "" : "+";
            // For example, search type 1 with two words drawn as car, then red, yields the image
            // address ending in q=car+red.
            query += WORDS[search_type][Tools.random.nextInt(WORDS[search_type].length)];
        }
        return URLS[search_type] + query;
    }
}
