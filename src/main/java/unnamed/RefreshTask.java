package unnamed;

import java.util.TimerTask;

/**
 * Reloads an ad banner. The banner schedules a new task on every load, so this one cancels itself
 * first.
 */
public final class RefreshTask extends TimerTask
{
	private AdBanner banner;

	public RefreshTask(AdBanner banner)
	{
		this.banner = banner;
	}

	public final void run()
	{
		cancel();
		if(!banner.finished)
		{
			new Thread(banner).start();
		}
	}
}
