/*
 * Turns job requests into JobScheduler JobInfo objects: immediate one-shot jobs, periodic jobs and
 * delayed single jobs. Job ids come from the hash of the service's canonical class name. A
 * periodic id sits one below the one-shot id, so both kinds of job can exist for the same service.
 * The delayed builder reuses the periodic id.
 */
package com.talvato.android.quinoa.lib.jobs;

import android.app.job.JobInfo;
import android.app.job.JobService;
import android.content.ComponentName;
import android.os.PersistableBundle;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.helpers.BundleUtil;

public final class JobSchedulerTaskHelper
{
	public static final long NO_DELAY = 0;
	private static final int CLASS_HASHCODE_TO_JOBID_PERIODIC_OFFSET = 1;

	private JobSchedulerTaskHelper()
	{

	}

	static JobInfo buildOneShotJobInfo(Class<? extends JobService> jobService, PersistableBundle persistableBundle,
									   QuinoaContext quinoaContext, boolean requiresNetwork, boolean
											   requiresCharging)
	{
		int oneShotJobId = getOneShotJobid(jobService);
		ComponentName componentName = new ComponentName(quinoaContext.getContext(), jobService);

		// A zero minimum latency and a zero deadline make the job eligible to run at once.
		JobInfo.Builder builder = new JobInfo.Builder(oneShotJobId, componentName)
				.setMinimumLatency(NO_DELAY)
				.setOverrideDeadline(NO_DELAY)
				.setExtras(persistableBundle);

		// When no network is required, no type is set and JobInfo keeps its default of no network.
		if(requiresNetwork)
		{
			builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
		}

		builder.setRequiresCharging(requiresCharging);

		return builder.build();
	}

	static JobInfo buildPeriodicTask(SenseJobRequest senseJobRequest, QuinoaContext quinoaContext)
	{
		String className = senseJobRequest.getJobServiceClass().getName();
		int jobId = getPeriodicJobid(senseJobRequest.getJobServiceClass());
		ComponentName componentName = new ComponentName(quinoaContext.getContext(), className);

		return new JobInfo.Builder(jobId, componentName)
				.setPeriodic(senseJobRequest.getIntervalMs(), senseJobRequest.getIntervalMs())
				.setRequiredNetworkType(senseJobRequest.getNetworkTypeRequired())
				.setRequiresCharging(senseJobRequest.requiresCharging())
				.setExtras(BundleUtil.toPersistableBundle(senseJobRequest.getBundle()))
				.build();
	}

	static JobInfo buildDelayedTask(SenseJobRequest senseJobRequest, QuinoaContext quinoaContext)
	{
		String className = senseJobRequest.getJobServiceClass().getName();
		// Because JobScheduler replaces a job that has the same id, scheduling this delayed job
		// replaces any pending periodic job for the same service.
		int jobId = getPeriodicJobid(senseJobRequest.getJobServiceClass());
		ComponentName componentName = new ComponentName(quinoaContext.getContext(), className);

		return new JobInfo.Builder(jobId, componentName)
				.setMinimumLatency(senseJobRequest.getIntervalMs() / 2)
				.setOverrideDeadline(senseJobRequest.getIntervalMs())
				.setRequiredNetworkType(senseJobRequest.getNetworkTypeRequired())
				.setRequiresCharging(senseJobRequest.requiresCharging())
				.setExtras(BundleUtil.toPersistableBundle(senseJobRequest.getBundle()))
				.build();
	}

	static int getPeriodicJobid(Class<? extends JobService> jobServiceClass)
	{
		// The class needs a canonical name, which anonymous and local classes lack. Subtracting
		// one wraps around when the hash is Integer.MIN_VALUE.
		return jobServiceClass.getCanonicalName().hashCode() - CLASS_HASHCODE_TO_JOBID_PERIODIC_OFFSET;
	}

	static int getOneShotJobid(Class<? extends JobService> jobServiceClass)
	{
		return jobServiceClass.getCanonicalName().hashCode();
	}
}
