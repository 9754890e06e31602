/*
 * Watches touch input for a tap pattern over the four screen quarters and, when it is found,
 * stores a preference that turns on tester tools. Each tap is recorded as its time plus the
 * 1-based quarter it falls in, found through RegionGrid over the regions built once in the
 * constructor. Taps collect until there are twelve; the batch is then checked and cleared.
 */
package app.cleanup;

import base.AppContext;
import app.theme.attrs.InputListener;

import android.util.DisplayMetrics;
import android.view.InputEvent;
import android.view.MotionEvent;

import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class TapPatternDetector implements InputListener {
    /**
     * Filled top-left, top-right, bottom-left, bottom-right, so list index plus one is the region
     * number taps are matched against.
     */
    private List regions = new ArrayList(4);
    private RegionGrid grid = new RegionGrid();
    /**
     * Holds at most twelve taps, since onInputEvent clears it on reaching that size.
     */
    private List events = new ArrayList(12);

    public TapPatternDetector() {
        buildRegions();
    }

    private class TapEvent {
        private long time;
        private int region;

        public TapEvent(long eventTime, int eventRegion) {
            this.time = eventTime;
            this.region = eventRegion;
        }

        static long getTime(TapEvent tapEvent) {
            return tapEvent.time;
        }

        static int getRegion(TapEvent tapEvent) {
            return tapEvent.region;
        }
    }

    static List getRegions(TapPatternDetector tapPatternDetector) {
        return tapPatternDetector.regions;
    }

    private long elapsedSeconds() {
        // Assumes the list is non-empty; the span from first to last tap is cut to whole seconds,
        // so 5999 ms counts as 5 and still passes the five-second check.
        long firstTime = TapEvent.getTime((TapEvent) this.events.get(0));
        List list = this.events;
        return (TapEvent.getTime((TapEvent) list.get(list.size() - 1)) - firstTime) / 1000;
    }

    private boolean isSequential(List<TapEvent> events) {
        // Expects regions 1, 2, 3, 4 in that order; a tap outside every region gives 0 and fails
        // at once.
        int num = 1;
        for (TapEvent tapEvent : events) {
            if (TapEvent.getRegion(tapEvent) != num) {
                return false;
            }
            num++;
        }
        return true;
    }

    private boolean matchesPattern() {
        int size = this.events.size();
        for (int start = 0; start < size; start += 4) {
            List list = this.events;
            // Splits the taps into runs of four; the list size must be a multiple of four or
            // subList throws, which holds because this runs only at twelve taps.
            if (!isSequential(list.subList(start, start + 4))) {
                return false;
            }
        }
        return true;
    }

    private class TapPoint {
        private int x;
        private int y;

        static int getX(TapPoint tapPoint) {
            return tapPoint.x;
        }

        static int getY(TapPoint tapPoint) {
            return tapPoint.y;
        }

        public void set(int newX, int newY) {
            this.x = newX;
            this.y = newY;
        }
    }

    private class TapRegion {
        TapPoint topLeft = new TapPoint();
        TapPoint bottomRight = new TapPoint();

        public TapRegion() {
        }

        public TapRegion(int left, int top, int right, int bottom) {
            this();
            this.topLeft.set(left, top);
            this.bottomRight.set(right, bottom);
        }

        boolean contains(int x, int y) {
            // Left and top edges are inclusive, right and bottom exclusive, so a point on the
            // centre line belongs to exactly one quarter.
            return TapPoint.getX(this.topLeft) <= x && x < TapPoint.getX(this.bottomRight) && TapPoint.getY(this.topLeft) <= y && y < TapPoint.getY(this.bottomRight);
        }
    }

    private class RegionGrid {
        public int regionAt(float x, float y) {
            return indexAt((int) x, (int) y);
        }

        /** Returns the 1-based number of the region containing the point, or 0 if none does. */
        public int indexAt(int x, int y) {
            int size = TapPatternDetector.getRegions(TapPatternDetector.this).size();
            for (int index = 0; index < size; index++) {
                if (((TapRegion) TapPatternDetector.getRegions(TapPatternDetector.this).get(index)).contains(x, y)) {
                    return index + 1;
                }
            }
            return 0;
        }
    }

    // Splits the screen into four quarters: top-left, top-right, bottom-left, bottom-right.
    private void buildRegions() {
        DisplayMetrics displayMetrics = AppContext.getContext().getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // With odd sizes the right and bottom quarters get the extra pixel, so width 1081 gives
        // halves of 540 and 541.
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        this.regions.add(new TapRegion(0, 0, halfWidth, halfHeight));
        this.regions.add(new TapRegion(halfWidth, 0, width, halfHeight));
        this.regions.add(new TapRegion(0, halfHeight, halfWidth, height));
        this.regions.add(new TapRegion(halfWidth, halfHeight, width, height));
    }

    // Twelve taps going three times through the quarters in order within five seconds enable the tester tools.
    @Override
    public void onInputEvent(InputEvent inputEvent) {
        // Assumes every event delivered here is a MotionEvent; any other type makes the cast throw
        // ClassCastException.
        MotionEvent motionEvent = (MotionEvent) inputEvent;
        this.events.add(new TapEvent(motionEvent.getEventTime(), this.grid.regionAt(motionEvent.getX(), motionEvent.getY())));
        if (this.events.size() == 12) {
            if (elapsedSeconds() <= 5 && matchesPattern()) {
                Tools.putPreference("BatteryGraphActivity_Prefs", "showTesterTools", Boolean.TRUE);
            }
            // Cleared whether or not the pattern matched, so a failed batch never carries over
            // into the next one.
            reset();
        }
    }

    public void reset() {
        this.events.clear();
    }
}
