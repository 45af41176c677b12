/*
 * Timer task that reports its request as timed out by id, then drops it from the server
 * connection.
 */
package unnamed;

import com.sc.mobile.app.SocioCell;

import java.util.TimerTask;

public final class ExpiredRequestTask extends TimerTask {
	private Resource request;

	public ExpiredRequestTask(Resource request) {
		super();
		this.request = request;
	}

	public final void run() {
		SocioCell.get().responseInformer.onTimeout(this.request.id,
				this.request);
		SocioCell.get().serverConnection.remove(this.request);
	}
}
