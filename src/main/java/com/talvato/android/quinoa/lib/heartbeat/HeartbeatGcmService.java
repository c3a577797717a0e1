/*
 * Runs a heartbeat as a scheduled background task. Each runTask call builds its collaborators
 * fresh: a HeartbeatLogger from the shared event logger, config provider and a new data builder,
 * then a HeartbeatTask that pairs that logger with a ScheduledServiceManager. The job's boolean
 * outcome becomes the integer result code. No state is kept between runs, and the initialize and
 * destroy hooks do nothing.
 */
package com.talvato.android.quinoa.lib.heartbeat;

import com.google.android.gms.gcm.d_2;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.heartbeat.HeartbeatEventDataBuilder;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.jobs.ScheduledServiceManager;

public class HeartbeatGcmService extends BaseGcmTaskService
{
	public static final String TAG = HeartbeatGcmService.class.getSimpleName();

	@Override
	public int runTask(d_2 taskParams)
	{
		QuinoaContext quinoaContext = getQuinoaContext();
		HeartbeatLogger heartbeatLogger = getHeartbeatLogger(quinoaContext);
		HeartbeatTask heartbeatTask = getHeartbeatTask(quinoaContext, heartbeatLogger);

		// 0 = success, 2 = failure
		return heartbeatTask.doJob() ? 0 : 2;
	}

	@Override
	public void initializeTask(QuinoaContext context)
	{

	}

	@Override
	public void destroyTask()
	{

	}

	/**
	 * Package-private, so each run creates its own TimeHelper and ScheduledServiceManager and
	 * shares nothing with earlier runs.
	 */
	HeartbeatTask getHeartbeatTask(QuinoaContext context, HeartbeatLogger heartbeatLogger)
	{
		TimeHelper timeHelper = new TimeHelper();
		ScheduledServiceManager scheduledServiceManager = new ScheduledServiceManager(context, timeHelper);

		return new HeartbeatTask(heartbeatLogger, scheduledServiceManager);
	}

	HeartbeatLogger getHeartbeatLogger(QuinoaContext context)
	{
		return HeartbeatLogger.build(GeneralEventLogger.INSTANCE, context, ConfigProvider.INSTANCE,
				new HeartbeatEventDataBuilder());
	}

}
