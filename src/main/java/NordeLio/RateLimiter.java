/*
 * Tracks how often each string is seen and blocks frequent ones. Within a three-minute window a
 * frequency sketch counts occurrences, and a value whose estimated count reaches five is recorded
 * as blocked for ten minutes. Each allow call runs under one lock, resets the sketch when the
 * window ends and purges expired blocks once a minute.
 */
package NordeLio;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RateLimiter
{
	private FrequencySketch filter;
	private Hashtable<String, BlockEntry> entries = new Hashtable<String, BlockEntry>();
	private final Object mutex = new Object();
	private long reqDate;
	private long chkDate;

	public RateLimiter()
	{
		resetFilter();
		// Blocked entries are purged once a minute.
		chkDate = System.currentTimeMillis() + 60 * 1000;
	}

	/**
	 * Returns true when the value is blocked, either already or by this call; e.g. if five calls
	 * in one window bring the estimated count to 5, the fifth call returns true.
	 */
	public boolean allow(String value)
	{
		synchronized (mutex)
		{
			if (isWindowExpired())
			{
				resetFilter();
			}

			if (isCleanupDue())
			{
				purgeExpired();
			}
			// A value stays blocked until its block expires, even after the sketch is reset.
			if (entries.containsKey(value))
			{
				return true;
			}

			filter.add(value);
			if (filter.estimateCount(value) >= 5)
			{
				entries.put(value, new BlockEntry(value, 10 * 60 * 1000));
				return true;
			}

			return false;
		}
	}

	private boolean isCleanupDue()
	{
		return chkDate < System.currentTimeMillis();
	}

	private boolean isWindowExpired()
	{
		return (reqDate + 3 * 60 * 1000) < System.currentTimeMillis();
	}

	private void purgeExpired()
	{
		// Keys are gathered first and removed afterwards, so the table is not changed while its
		// keys are being enumerated.
		Vector<String> removalList = new Vector<String>();

		for (Enumeration items = entries.keys(); items.hasMoreElements();)
		{
			String value = (String)items.nextElement();

			if (entries.get(value).isExpired())
			{
				removalList.add(value);
			}
		}

		for (String value : removalList)
		{
			entries.remove(value);
		}
		chkDate = System.currentTimeMillis() + 60 * 1000;
	}

	private void resetFilter()
	{
		filter = new FrequencySketch(Math.pow(10, -7), 0.5 * 1e-3);
		reqDate = System.currentTimeMillis();
	}

	static class BlockEntry
	{
		public String key;
		public long blockDate;

		public BlockEntry(String key, long period)
		{
			this.key = key;
			blockDate = System.currentTimeMillis() + period;
		}

		public boolean isExpired()
		{
			return blockDate < System.currentTimeMillis();
		}
	}
}
