/*
 * Base for the web-search trackers, building random search addresses for them to load.
 */
package calibration2;

import ch.garmevio.common.tools.Tools;

public abstract class SearchUrlBuilder extends CalibrationTracker {
    private static final String[] WORDS = ("name,very,through,just,form,much,great,think,say,help,line,turn," +
            "differ,move,right,too,does,tell,sentence," +
            "set,three,air,well,also,play,small,end,put,home,read,hand,seaport,spell,add,even,land,here,must,big,high,such")
            .split(",");
    private static final String[] TOPICS = ("calibration,phone,tablet,android,iphone,windows,linux,computer," +
            "plane,jet,flower,road,water,stone,sunset," +
            "bike,car,truck,ship,transport," +
            "red,yellow,orange,green,cyan")
            .split(",");

    private static final String[][] WORD_LISTS = {WORDS, TOPICS};
    private static final String[] URLS = {
            "http://duckduckgo.com/?q=",
            "https://duckduckgo.com/?t=h_&iax=images&ia=images&q="
    };

    protected SearchUrlBuilder() {}

    public String buildSearchUrl() {
        int i = Tools.random.nextInt(URLS.length);
        // nextInt(3) is 0 to 2, so 1 to 3 words.
        int len = Tools.random.nextInt(3) + 1;
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < len; j++) {
            if (j != 0) {
                sb.append("+");
            }
            sb.append(WORD_LISTS[i][Tools.random.nextInt(WORD_LISTS[i].length)]);
        }
        return URLS[i] + sb;
    }
}
