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
	 * Stops the shared AppDisplay instance on this thread.
	 */
	public void run() {
		AppDisplay.instance.stop();
	}
}
