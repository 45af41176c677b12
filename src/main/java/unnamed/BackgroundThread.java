package unnamed;

final class BackgroundThread
	extends Thread {
	/**
	 * The CameraPlayer argument is not kept.
	 */
	BackgroundThread(
		CameraPlayer self) {
	}

	/**
	 * Stops the shared Display2 instance on this thread.
	 */
	public void run() {
		Display2.instance.stop();
	}
}
