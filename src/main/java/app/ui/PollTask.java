/*
 * Timer task whose run calls the MIDlet's onFinished if built with pollOnStart true, else
 * onRefresh; the flag never changes afterwards.
 */
package app.ui;

import com.evtetor.crcs.CrcsHttpPollMIDlet;

import java.util.TimerTask;

/**
 * Timer task that calls back into the MIDlet.
 *
 */
public final class PollTask extends TimerTask
{
	private CrcsHttpPollMIDlet midlet;
	private boolean pollOnStart;

	public PollTask(CrcsHttpPollMIDlet midlet, boolean pollOnStart)
	{
		this.midlet = midlet;
		this.pollOnStart = pollOnStart;
	}

	public final void run()
	{
		if (pollOnStart)
			midlet.onFinished();
		else
			midlet.onRefresh();
	}
}
