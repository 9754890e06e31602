package ch.garmevio.battery.core;

import android.util.DisplayMetrics;
import android.view.InputEvent;
import android.view.MotionEvent;

import ch.garmevio.battery.core.app.BatteryApp;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher for testers tools.
 *
 * It supposed to allow user to launch testers tools if following activities:
 * <ul>
 *     <li>user touches particular number of times in specific order</li>
 *     <li>he does it for valid time frame</li>
 *     <li>touches are applied to appropriate screen segments</li>
 * </ul>
 */
public class TesterToolsLauncher implements InputEventObserver {

    // The screen is split into 4 quadrants.
    private static final int NUMBER_OF_SCREEN_SEGMENTS = 4;

    /**
     * 12 touches, three rounds through the four quadrants.
     */
    private static final int REQUIRED_TOUCH_NUMBER = NUMBER_OF_SCREEN_SEGMENTS * 3;
    /**
     * Compared with whole seconds between the first and last touch, so up to 5999 ms still passes.
     */
    private static final int REQUIRED_TIME_IN_SECONDS = 5;

    private List<ScreenSegment> mScreenSegments = new ArrayList<ScreenSegment>(NUMBER_OF_SCREEN_SEGMENTS);
    private ScreenSegmentTools mScreenSegmentTools = new ScreenSegmentTools();
    private List<ScreenSegmentTouchEvent> mTouchEventList =
            new ArrayList<ScreenSegmentTouchEvent>(REQUIRED_TOUCH_NUMBER);

    /**
     * Calculates screens segments dimensions,
     * using in <i>ScreenSegment</i> constructor.
     */
    private void setUpScreenSegmentsDimensions() {
        // Screen size is read once at construction; later rotation leaves the quadrants at the old
        // size.
        DisplayMetrics displayMetrics = BatteryApp.getAppContext().getResources().getDisplayMetrics();

        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        // Integer halving: a width of 1081 gives 540, so the right quadrants start at x = 540 and
        // are 541 pixels wide.
        int halfScreenHeight = screenHeight / 2;
        int halfScreenWidth = screenWidth / 2;

        // Insertion order defines segment ids 1 to 4: top-left, top-right, bottom-left,
        // bottom-right. The required touch order follows these ids.
        mScreenSegments.add(new ScreenSegment(0, 0, halfScreenWidth, halfScreenHeight));
        mScreenSegments.add(new ScreenSegment(halfScreenWidth, 0, screenWidth, halfScreenHeight));
        mScreenSegments.add(new ScreenSegment(0, halfScreenHeight, halfScreenWidth, screenHeight));
        mScreenSegments.add(new ScreenSegment(halfScreenWidth, halfScreenHeight, screenWidth, screenHeight));
    }

    /**
     * Checks if segments order is correct.
     * <p>
     * Touch events are checked in groups of {@code NUMBER_OF_SCREEN_SEGMENTS};
     * each group must go through all screen segments in order.
     *
     * @return {@code true} if screen segments order is correct, {@code false} - otherwise
     */
    private boolean isTouchEventsOrderCorrect() {

        boolean result = true;

        int touchEventListSize = mTouchEventList.size();
        int offset = NUMBER_OF_SCREEN_SEGMENTS;

        List<ScreenSegmentTouchEvent> subList;

        // Non-overlapping windows of 4: [0,4), [4,8), [8,12). A tail shorter than 4 is not
        // checked; with 12 events there is none.
        for (int FromIndex = 0, ToIndex = offset; ToIndex <= touchEventListSize; FromIndex = ToIndex, ToIndex += offset) {
            subList = mTouchEventList.subList(FromIndex, ToIndex);
            if (!checkTouchEventSubListCorrectOrder(subList)) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Checks if touch events are in correct order.
     * <p>
     * The events must hit segments 1, 2, 3, ... one after another.
     *
     * @return {@code true} if touch events are in correct order, {@code false} - otherwise
     */
    private boolean checkTouchEventSubListCorrectOrder(List<ScreenSegmentTouchEvent> eventList) {
        boolean result = true;
        int sequenceNumber = 1;
        for (ScreenSegmentTouchEvent touchEvent : eventList) {
            // Id 0 (no quadrant matched) never equals a sequence number, so such a touch fails its
            // round.
            if (touchEvent.mScreenSegment != sequenceNumber) {
                result = false;
                break;
            }
            sequenceNumber++;
        }
        return result;
    }

    /**
     * Calculates touch events time frame.
     *
     * @return time frame in seconds
     */
    private long calculateTimeFrame() {

        long firstEventTriggerTimestamp = mTouchEventList.get(0).mEventTriggerTimestamp;
        long lastEventTriggerTimestamp = mTouchEventList.get(mTouchEventList.size() - 1).mEventTriggerTimestamp;
        // Integer division truncates: 5999 ms gives 5 s.
        long diffInSeconds = (lastEventTriggerTimestamp - firstEventTriggerTimestamp) / 1000;
        return diffInSeconds;
    }

    /**
     * Implementation of <i>InputEventObserver</i> method.
     *
     * @see InputEventObserver
     * @see MotionEvent
     */
    @Override
    public void update(InputEvent inputEvent) {
        // Callers must pass MotionEvents only, or the cast fails. Every event passed counts as a
        // touch, whatever its action.
        MotionEvent motionEvent = (MotionEvent) inputEvent;

        mTouchEventList.add(new ScreenSegmentTouchEvent(motionEvent.getEventTime(),
                mScreenSegmentTools.determineSegmentId(motionEvent.getX(), motionEvent.getY())));

        //Check event only after user would touch requested number of times.
        if (mTouchEventList.size() == REQUIRED_TOUCH_NUMBER) {
            if (calculateTimeFrame() <= REQUIRED_TIME_IN_SECONDS) {
                if (isTouchEventsOrderCorrect()) {
                    // Success is persisted in preferences; nothing here resets it.
                    Tools.saveToSharedPreferences("BatteryGraphActivity_Prefs",
                            "showTesterTools",
                            true);
                }
            }
            // Cleared after every 12th event, whatever the outcome, so attempts are judged in
            // fixed blocks of 12 touches.
            clearTouchEventList();
        }
    }

    /**
     * Clears list with events.
     *
     * @see #update(InputEvent)
     */
    public void clearTouchEventList() {
        mTouchEventList.clear();
    }

    /**
     * This class represents point in 2D.
     */
    private class Point {
        private int x;
        private int y;

        /**
         * Sets {@code x} and {@code y} coordinates.
         *
         * @param x x
         * @param y y
         */
        public void setPointTo(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Class represents some screen segment.
     */
    private class ScreenSegment {
        Point mTopLeftPoint = new Point();
        Point mRightBottomPoint = new Point();

        public ScreenSegment() {
        }

        public ScreenSegment(int x1, int y1, int x2, int y2) {
            this();
            mTopLeftPoint.setPointTo(x1, y1);
            mRightBottomPoint.setPointTo(x2, y2);
        }

        /**
         * Checks if point lies on this screen segment.
         *
         * @param x x
         * @param y y
         * @return {@code true} if point with {@code x} and {@code y} coordinates lies in this screen segment, {@code false} - otherwise
         */
        boolean inSegmentDimensions(int x, int y) {
            // Left and top edges are inclusive and right and bottom exclusive, so a point on a
            // midline belongs to exactly one quadrant.
            return (mTopLeftPoint.x <= x && x < mRightBottomPoint.x
                    && mTopLeftPoint.y <= y && y < mRightBottomPoint.y);
        }
    }

    /**
     * Tools to work with {@link ScreenSegment}.
     */
    private class ScreenSegmentTools {

        /**
         * Determines what screen segment current {@link MotionEvent} is applied to.
         *
         * @param x x
         * @param y y
         * @return screen segment number, or 0 if no one matched
         */
        public int determineSegmentId(float x, float y) {
            // The cast truncates toward zero: 539.9 becomes 539.
            return determineSegmentId((int) x, (int) y);
        }

        /**
         * Determines what screen segment current touch event is applied to.
         *
         * @see #determineSegmentId(float, float)
         */
        public int determineSegmentId(int x, int y) {
            int segmentID = 0;

            int screenSegmentsNumber = mScreenSegments.size();
            ScreenSegment screenSegment;

            for (int i = 0; i < screenSegmentsNumber; ++i) {
                screenSegment = mScreenSegments.get(i);
                if (screenSegment.inSegmentDimensions(x, y)) {
                    // Ids are 1-based; 0 means no quadrant matched, for example a point beyond the
                    // reported display size.
                    segmentID = i + 1;
                    break;
                }
            }

            return segmentID;
        }
    }

    /**
     * Structure represents one particular touch event.
     */
    private class ScreenSegmentTouchEvent{
        private long mEventTriggerTimestamp;
        private int mScreenSegment;

        public ScreenSegmentTouchEvent(long timeStamp, int screenSegment) {
            mEventTriggerTimestamp = timeStamp;
            mScreenSegment = screenSegment;
        }
    }

    /**
     * Constructor.
     */
    public TesterToolsLauncher() {
        // Segments must exist before update runs. With an empty list, every touch would get id 0.
        setUpScreenSegmentsDimensions();
    }

}
