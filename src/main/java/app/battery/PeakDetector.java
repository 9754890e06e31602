/*
 * Splits a time-ordered list of usage records into runs of unchanged plugged and status values,
 * notes long silences and the uncovered edges of the requested range as gaps, buckets runs by
 * plugged value and picks notable records as peaks. All work happens in the constructor in a fixed
 * order: splitGroups fills groups and gaps, groupByKey indexes the groups, then findPeaks fills
 * peaks. The getters hand out these lists themselves. Accepted peaks are always at least 15
 * minutes apart.
 */
package app.battery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PeakDetector
{
	public static class TimeRange
	{
		public long start, end;
		
		public TimeRange(long start, long end)
		{
			this.start = start;
			this.end = end;
		}
	}
	
	private static final long MIN_PEAK_GAP = TimeUnit.MINUTES.toMillis(15);
	/**
	 * Minimum score: a change of 0.01 in charge value per 5 minutes, expressed per millisecond,
	 * which is 0.01 / 300000, about 3.3e-8.
	 */
	private static final double MIN_SCORE = 0.01d / TimeUnit.MINUTES.toMillis(5);
	/**
	 * How far before and after a record score looks to find the neighbours it compares against.
	 */
	private static final double MAX_WINDOW_MS = TimeUnit.MINUTES.toMillis(10);
	
	private List groups = new ArrayList();
	private List gaps = new ArrayList();
	private List peaks = new ArrayList();
	private HashMap groupsByKey = new HashMap();
	private long rangeStart, rangeEnd;
	private long excludeStart, excludeEnd;

    public PeakDetector(long startTime, long endTime, long excludeStart, long excludeEnd, List usages)
	{
		this.rangeStart = startTime;
		this.rangeEnd = endTime;
		this.excludeStart = excludeStart;
		this.excludeEnd = excludeEnd;
        splitGroups(usages, groups, gaps);
		groupByKey(groups, groupsByKey);
        findPeaks(groups);
    }
	/**
	 * Scans every accepted peak and fails if any lies closer than MIN_PEAK_GAP on either side of
	 * datum.
	 */
	private boolean isSpaced(List peaks, UsageRecord datum)
	{
		for (Iterator it = peaks.iterator(); it.hasNext(); )
		{
			UsageRecord p = (UsageRecord)it.next();
			if (Math.abs(datum.timeStamp - p.timeStamp) < MIN_PEAK_GAP) return false;
		}
		return true;
	}
	private void findPeaks(List groups)
	{
		// All run endpoints are offered before any scored candidate, so they take priority, and a
		// scored record within 15 minutes of any endpoint, even one in another run, is rejected.
		peaks.clear();
		for (Iterator groupsIt = groups.iterator(); groupsIt.hasNext(); )
		{
			List group = (List)groupsIt.next();
			if (group.size() > 0)
			{
				addPeak((UsageRecord)group.get(0));
				addPeak((UsageRecord)group.get(group.size() - 1));
			}
		}
		for (Iterator groupsIt = groups.iterator(); groupsIt.hasNext(); )
		{
			List group = (List)groupsIt.next();
			pickPeaks(group);
		}
	}
	private void pickPeaks(List records)
	{
		int minRecordCount = 5;
		double[] scores = new double[records.size()];
		for (int i = 0; i < records.size(); ++i) scores[i] = score(records, i);
		// Up to five rounds. Each round takes the highest score still positive and zeroes it, so
		// the next round moves to the next best. Once no score is positive the remaining rounds do
		// nothing.
		for (int i = 0; i < minRecordCount; ++i)
		{
			int maxScoreIndex = -1;
			double maxScore = 0d;
			for (int j = 0; j < scores.length; ++j)
			{
				if (scores[j] > maxScore)
				{
					maxScoreIndex = j;
					maxScore = scores[j];
				}
			}
			if (maxScoreIndex >= 0)
			{
				scores[maxScoreIndex] = 0d;
				// A rejected candidate already had its score zeroed, so skipping the suppression
				// step cannot make the same record win again.
				if (!addPeak((UsageRecord)records.get(maxScoreIndex))) continue;
				// suppress other candidates too close to the accepted peak
				for (int j = 0; j < records.size(); ++j)
				{
					if (Math.abs(((UsageRecord)records.get(j)).timeStamp - ((UsageRecord)records.get(maxScoreIndex)).timeStamp) < MIN_PEAK_GAP)
					{
						scores[j] = 0d;
					}
				}
			}
		}
	}
	private double score(List groupEntry, int index)
	{
		UsageRecord datum = (UsageRecord)groupEntry.get(index);
		UsageRecord prev = null, next = null;
		// Walks back to the nearest record more than MAX_WINDOW_MS older. The loop starts at index
		// itself, where the difference is 0, so datum is never chosen.
		for (int i = index; i >= 0; --i)
		{
			if (datum.timeStamp - ((UsageRecord)groupEntry.get(i)).timeStamp > MAX_WINDOW_MS)
			{
				prev = (UsageRecord)groupEntry.get(i);
				break;
			}
		}
		for (int i = index; i < groupEntry.size(); ++i)
		{
			if (((UsageRecord)groupEntry.get(i)).timeStamp - datum.timeStamp > MAX_WINDOW_MS)
			{
				next = (UsageRecord)groupEntry.get(i);
				break;
			}
		}
		// Records within 10 minutes of either end of their run have no neighbour and score 0.
		// Example: prev 0.50 twelve minutes earlier, datum 0.45, next 0.45 eleven minutes later
		// gives prevRate 0.05/720000 ≈ 6.9e-8 and nextRate 0, so the score ≈ 6.9e-8 is above
		// MIN_SCORE and kept.
		if (prev == null || next == null) return 0d;
		// change of the charge rate before and after this record
		double prevRate = Math.abs(datum.chargeValue - prev.chargeValue) / Math.abs(datum.timeStamp - prev.timeStamp);
		double nextRate = Math.abs(next.chargeValue - datum.chargeValue) / Math.abs(next.timeStamp - datum.timeStamp);
		double score = Math.abs(prevRate - nextRate);
		return score > MIN_SCORE ? score : 0d;
	}
	/**
	 * Clears each existing bucket in place rather than the map, so earlier keys remain with empty
	 * lists. Runs split on status too, so several runs can share one plugged key, and each run is
	 * filed under its first record's value.
	 */
	private void groupByKey(List records, HashMap target)
	{
		for (Iterator categoriesIt = target.values().iterator(); categoriesIt.hasNext(); )
		{
			((List)categoriesIt.next()).clear();
		}
		for (Iterator groupsIt = records.iterator(); groupsIt.hasNext(); )
		{
			List group = (List)groupsIt.next();
			if (group.isEmpty()) continue;
			int key = ((UsageRecord)group.get(0)).plugged;
			List categories = (List)target.get(key);
			if (categories == null)
			{
				categories = new ArrayList(20);
				target.put(key, categories);
			}
			categories.add(group);
		}
	}
    /**
     * Assumes records are sorted by timeStamp. The runs are subList views of records, so that list
     * must not be structurally changed while they are in use.
     */
    private void splitGroups(List records, List target, List emptyRanges)
	{
		target.clear();
        emptyRanges.clear();
        if (records.size() > 0)
        {
            // startTime is reset to the previous record's timestamp on every step, so the 16-hour
            // test compares neighbouring records only.
            long startTime = ((UsageRecord)records.get(0)).timeStamp;
			int currentCategory = ((UsageRecord)records.get(0)).plugged;
			int status = ((UsageRecord)records.get(0)).status;
			int startIndex = 0;
            for (int i = 0; i < records.size(); ++i)
            {
				UsageRecord curr = (UsageRecord)records.get(i);
				// a pause of more than 16 hours between records is treated as a gap
                if (curr.timeStamp - startTime > TimeUnit.HOURS.toMillis(16))
                {
                    // On a gap the run stops before curr, and the gap spans from the previous
                    // record to curr.
                    target.add(records.subList(startIndex, i));
                    emptyRanges.add(new TimeRange(startTime, curr.timeStamp));
					startIndex = i;
                }
				else if (curr.plugged != currentCategory || curr.status != status)
				{
					// On a state change the run includes curr and the next run also starts at
					// curr, so the boundary record belongs to both. Example: plugged 0,0,1,1 gives
					// runs of records 0–2 and 2–3.
					target.add(records.subList(startIndex, i + 1));
					startIndex = i;
				}
				currentCategory = curr.plugged;
				status = curr.status;
				startTime = curr.timeStamp;
            }
			// Closes the last run, from the last split point to the end of records.
			if (startIndex < records.size())
			{
				target.add(records.subList(startIndex, records.size()));
			}
            if (target.size() > 0 | emptyRanges.size() > 0)
            {
                // 0 marks "not set yet", so a record or gap whose time is exactly 0 cannot become
                // the bound.
                long startRange = 0L, endRange = 0L;
                for (Iterator targetIt = target.iterator(); targetIt.hasNext(); )
                {
                    List currTarget = (List)targetIt.next();
                    if (currTarget.size() > 0)
                    {
                        if (startRange == 0L || ((UsageRecord)currTarget.get(0)).timeStamp < startRange) startRange = ((UsageRecord)currTarget.get(0)).timeStamp;
                        if (endRange == 0L || ((UsageRecord)currTarget.get(currTarget.size() - 1)).timeStamp > endRange) endRange = ((UsageRecord)currTarget.get(currTarget.size() - 1)).timeStamp;
                    }
                }
                for (Iterator targetIt = emptyRanges.iterator(); targetIt.hasNext(); )
                {
                    TimeRange range = (TimeRange)targetIt.next();
                    if (startRange == 0L || range.start < startRange) startRange = range.start;
                    if (endRange == 0L || range.end > endRange) endRange = range.end;
                }
                // Adds gaps for the parts of the requested range before the earliest or after the
                // latest covered time, unless that covered edge equals the matching exclude bound.
                if (rangeStart < startRange && excludeStart != startRange) emptyRanges.add(new TimeRange(rangeStart, startRange));
                if (rangeEnd > endRange && excludeEnd != endRange) emptyRanges.add(new TimeRange(endRange, rangeEnd));
            }
        }
    }
	/**
	 * The result tells pickPeaks whether to clear the nearby candidates.
	 */
	private boolean addPeak(UsageRecord e)
	{
		if (isSpaced(peaks, e))
		{
			peaks.add(e);
			return true;
		}
		else return false;
	}
	public long getExcludeStart()
	{
		return excludeStart;
	}
	public long getExcludeEnd()
	{
		return excludeEnd;
	}
	public HashMap getGroupsByKey()
	{
		return groupsByKey;
	}
	public List getGroups()
	{
		return groups;
	}
	public List getPeaks()
	{
		return peaks;
	}
	public List getGaps()
	{
		return gaps;
	}
	public long getRangeStart()
	{
		return rangeStart;
	}
	public long getRangeEnd()
	{
		return rangeEnd;
	}
	/**
	 * With no records splitGroups adds neither runs nor gaps, not even the range edges, so this is
	 * true.
	 */
	public boolean isEmpty()
	{
		return groups.isEmpty() && gaps.isEmpty();
	}
}
