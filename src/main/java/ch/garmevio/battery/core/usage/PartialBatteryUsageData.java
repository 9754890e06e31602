package ch.garmevio.battery.core.usage;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage data can be spread, because there is gaps between cadres
 * In case of linear graph it doesn't matter for us.
 * We need to keep it as a list of "pauses" and list of "datas".
 *
 * May be empty.
 *
 */
public class PartialBatteryUsageData {

    private static final long HOUR = 60 * 60 * 1000L;

    /** how much time without data we will consider as we didn't watch statistics */
    private static final long GAP_FOR_CROSSHATCHED_BAR = 16 * HOUR;

    /**
     * 17 hours, one hour more than GAP_FOR_CROSSHATCHED_BAR.
     */
    public static final  long SAFE_TIME_MARGIN_TO_AVOID_PSEUDO_GAPS = 17 * HOUR;

    /**
     * Non-static inner class, so every instance holds a reference to its enclosing object. It
     * marks a span with no records, bounded by record timestamps or range edges.
     */
    public class LongInterval {
        public long start;
        public long end;

        public LongInterval(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * plainData must be sorted by mTimeStamp, because gaps are measured against the previous
     * record. Chains in mData are subList views of plainData, so later changes to plainData show
     * through them. An empty plainData leaves both lists empty.
     */
    public PartialBatteryUsageData(long partRangeLeft, long partRangeRight, long absDataLeft, long absDataRight, List<BatteryUsageRecord> plainData) {
        //store
        mPartRangeLeft = partRangeLeft;
        mPartRangeRight = partRangeRight;
        mAbsoluteDataLeft = absDataLeft;
        mAbsoluteDataRight = absDataRight;

        //prepare
        mData.clear();
        mNoData.clear();

        if (plainData.size() > 0) {

            //Iterate plain data and find piece-wise cadres
            long mPrevTime = plainData.get(0).mTimeStamp;
            int mPrevPlugged = plainData.get(0).mPlugged;

            int mChainStart = 0; //Start from 1st record
            for (int i = 0; i < plainData.size(); i++) {
                BatteryUsageRecord cur = plainData.get(i);

                // At i = 0 the difference is zero and plugged matches, so no split happens there.
                // A gap over 16 hours closes the chain before i, and record i starts the next
                // chain.
                if (cur.mTimeStamp - mPrevTime > GAP_FOR_CROSSHATCHED_BAR) {
                    //found a gap, first fill the list befor
                    mData.add(plainData.subList(mChainStart, i));
                    //then store the track
                    mNoData.add(new LongInterval(mPrevTime, cur.mTimeStamp));
                    mChainStart = i;
                } else if (cur.mPlugged != mPrevPlugged) {
                    // For example, plugged values 0, 0, 1, 1 split into records 0..2 and 2..3.
                    mData.add(plainData.subList(mChainStart, i + 1)); //i+1 because we want to cross-connect charge chains by having a mutual point
                    mChainStart = i;
                }

                mPrevTime = cur.mTimeStamp;
                mPrevPlugged = cur.mPlugged;
            }
            // mChainStart never exceeds the last index, so the final chain always holds at least
            // one record.
            if (mChainStart < plainData.size()) { //we have something left
                mData.add(plainData.subList(mChainStart, plainData.size()));
            }

            //Edit statistics marks, if it is having gaps
            if (mData.size() > 0 || mNoData.size() > 0) {

                //Start
                long firstBlockStart = 0, lastBlockEnd = 0;
                for (List<BatteryUsageRecord> list : mData) {
                    if (list.size() > 0) {
                        // 0 means "not yet set", so a timestamp of exactly 0 is treated as unset.
                        if (firstBlockStart == 0 || list.get(0).mTimeStamp < firstBlockStart)
                            firstBlockStart = list.get(0).mTimeStamp;
                        if (lastBlockEnd == 0 || list.get(list.size() - 1).mTimeStamp > lastBlockEnd)
                            lastBlockEnd = list.get(list.size() - 1).mTimeStamp;
                    }
                }
                for (LongInterval interval : mNoData) {
                    if (firstBlockStart == 0 || interval.start < firstBlockStart)
                        firstBlockStart = interval.start;
                    if (lastBlockEnd == 0 || interval.end > lastBlockEnd)
                        lastBlockEnd = interval.end;
                }

                // A leading no-data interval is added only when the range starts before the first
                // record and that record is not the absolute data start.
                if (mPartRangeLeft < firstBlockStart &&
                        mAbsoluteDataLeft != firstBlockStart) {
                    mNoData.add(new LongInterval(mPartRangeLeft, firstBlockStart));
                }
                // The same rule applies at the trailing end.
                if (mPartRangeRight > lastBlockEnd &&
                        mAbsoluteDataRight != lastBlockEnd) {
                    mNoData.add(new LongInterval(lastBlockEnd, mPartRangeRight));
                }
            }
        }
    }

    /**
     * Left point in time till which (including) it is actually covered by this object
     */
    public long getPartialDataLeft() {
        return mPartRangeLeft;
    }

    /**
     * Right point in time till which (including) it is actually covered by this object
     */
    public long getPartialDataRight() {
        return mPartRangeRight;
    }

    /**
     * Real/absolute point of data in this object, that goes after "getPartialDataLeft"
     */
    public long getAbsoluteDataLeft() {
        return mAbsoluteDataLeft;
    }

    /**
     * Real/absolute point of data in this object, that goes before "getPartialDataRight"
     */
    public long getAbsoluteDataRight() {
        return mAbsoluteDataRight;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this object.
     */
    public List<List<BatteryUsageRecord>> getDatas() {
        return mData;
    }
    public List<LongInterval> getNoDatas() {
        return mNoData;
    }

    /**
     * True only when plainData was empty, since any record yields at least one chain.
     */
    public boolean isEmpty() {
        return mData.isEmpty() && mNoData.isEmpty();
    }

    private List<List<BatteryUsageRecord>> mData = new ArrayList<List<BatteryUsageRecord>>();
    private List<LongInterval> mNoData = new ArrayList<LongInterval>();
    private long mPartRangeLeft, mPartRangeRight;
    private long mAbsoluteDataLeft, mAbsoluteDataRight;

}
