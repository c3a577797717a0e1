/*
 * Builds one-off and periodic task requests from a task class, tag, extras bundle, charging flag
 * and network code. Immediate and delayed one-off requests both go through buildOneoffTask. That
 * method clamps short windows and appends ONEOFF_TASK_SUFFIX to the tag, so a one-off request
 * never shares a tag with a periodic request built from the same base tag.
 */
package com.talvato.android.quinoa.lib.jobs;

import android.os.Bundle;

import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;

final class GcmNetworkManagerHelper
{
	static final long MIN_WINDOW_START_SECS = 0L;
	static final long MIN_FIRST_FIRE_SECS = 5L;
	static final String ONEOFF_TASK_SUFFIX = ".oneoff";

	private static final boolean PERSISTED = false;
	private static final boolean REQUIRES_CHARGING = false;

	private GcmNetworkManagerHelper()
	{

	}

	static OneoffTask buildDelayedOneoffTask(Class taskClass, String tag, Bundle bundle, long startSecs, long
			endSecs, boolean requiresCharging, int networkRequired)
	{
		return buildOneoffTask(taskClass, tag, bundle, startSecs, endSecs, requiresCharging, networkRequired);
	}

	static OneoffTask buildImmediateOneoffTask(Class taskClass, String tag, Bundle bundle)
	{
		// Immediate tasks use the 0 to 5 second window, no charging requirement and network code
		// 0, which the mapping below turns into 2.
		return buildOneoffTask(taskClass, tag, bundle, MIN_WINDOW_START_SECS, MIN_FIRST_FIRE_SECS, REQUIRES_CHARGING,
				0);
	}

	private static OneoffTask buildOneoffTask(Class taskClass, String tag, Bundle bundle, long startSecs, long
			endSecs, boolean requiresCharging, int networkRequired)
	{
		long safeStartSecs = startSecs;
		long safeEndSecs = endSecs;

		// Any end of 5 seconds or less resets the whole window to 0 to 5 seconds. For example,
		// start 3 and end 4 become 0 to 5, while start 3 and end 10 are kept.
		if(safeEndSecs <= MIN_FIRST_FIRE_SECS)
		{
			safeStartSecs = MIN_WINDOW_START_SECS;
			safeEndSecs = MIN_FIRST_FIRE_SECS;
		}

		OneoffTask.a_2 oneoffTaskBuilder = new OneoffTask.a_2();
		oneoffTaskBuilder.a(taskClass);
		oneoffTaskBuilder.a(tag + ONEOFF_TASK_SUFFIX);
		oneoffTaskBuilder.a(PERSISTED);
		oneoffTaskBuilder.b(PERSISTED);
		oneoffTaskBuilder.a(safeStartSecs, safeEndSecs);
		oneoffTaskBuilder.c(requiresCharging);
		oneoffTaskBuilder.a(bundle);
		// A required network (1) maps to a connected task (0), anything else to no network requirement (2)
		oneoffTaskBuilder.a((networkRequired == 1) ? 0 : 2);
		return oneoffTaskBuilder.b();
	}

	static PeriodicTask buildPeriodicTask(Class taskClass, String tag, long period, boolean requiresCharging, int
			networkRequired,
										  Bundle bundle)
	{
		PeriodicTask.a_2 periodicTaskBuilder = new PeriodicTask.a_2();
		periodicTaskBuilder.a(taskClass);
		periodicTaskBuilder.a(tag);
		periodicTaskBuilder.a(PERSISTED);
		periodicTaskBuilder.b(PERSISTED);
		periodicTaskBuilder.a(period);
		periodicTaskBuilder.c(requiresCharging);
		periodicTaskBuilder.a(bundle);
		// Same network mapping as one-off tasks: code 1 becomes 0 and every other code becomes 2.
		periodicTaskBuilder.a((networkRequired == 1) ? 0 : 2);
		return periodicTaskBuilder.b();
	}
}
