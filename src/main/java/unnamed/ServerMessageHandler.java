/*
 * Dispatches one typed server message per handleMessage call and keeps a synchronized message
 * queue. enqueue moves an equal message to the tail and notifies the worker. dequeue skips expired
 * entries and returns a shared empty message when the queue is empty.
 */
package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.DataInputStream;
import java.util.Vector;

public final class ServerMessageHandler {
	public String status = "none";
	public Vector queue = new Vector();
	public Runnable worker;
	public boolean endOfStream;
	public boolean closed;
	private static byte SKIP_CODE = 2;
	private static byte CONFIRM_CODE = 3;

	/** Konstruktor bezparametrowy. */
	public ServerMessageHandler() {
		SocioCell.get().optionsManager.init();
	}

	public final void handleMessage(final DataInputStream dataInputStream) {
		int messageType = -1;
		try {
			messageType = dataInputStream.readInt();
			// endOfStream is cleared for every message whose type is read; only type 0 sets it
			// again.
			this.endOfStream = false;
			// Response
			if (messageType > 600) {
				// Every type above 600 is a response: an id string follows, and the rest of the
				// stream goes to the response informer.
				String id = dataInputStream.readUTF();
				SocioCell.get().responseInformer.onResponse(id, dataInputStream);
				return;
			}
			switch (messageType) {
				case 0: {
					this.endOfStream = true;
					return;
				}
				// Item is available
				case 2: {
					// Reads a url and skips a flag; the pending request is queued with the next
					// int only if the file opened.
					String url = dataInputStream.readUTF();
					dataInputStream.readBoolean();
					DeviceFile f = SocioCell.get().mediaManager.openFile(url);

					if (!f.isOpen()) {
						return;
					}
					this.enqueue(new PendingRequest(this, url, dataInputStream.readInt()));
					break;
				}
				// Run command
				case 4: {
					new CommandRunner(dataInputStream.readUTF(), null).run();
					break;
				}
				case 5: {
					SocioCell.get().optionsManager.set(dataInputStream.readUTF(),
							dataInputStream.readUTF());
					break;
				}
				case 9: {
					if (dataInputStream.readBoolean()) {
						SocioCell.get().optionsManager.setModified(true);
					} else {
						return;
					}
					break;
				}

				case 7: {
					String url = dataInputStream.readUTF();
					SocioCell.get().responseInformer.onResponse(url, dataInputStream);
					break;
				}
				case 42: {
					// Id
					String url = dataInputStream.readUTF();
					// Any status other than confirm flags an open file as errored; any status
					// other than skip starts a cache load.
					DeviceFile deviceFile = SocioCell.get().mediaManager.openFile(url);
					byte status = dataInputStream.readByte();
					if (status != CONFIRM_CODE && deviceFile.isOpen()) {
						deviceFile.onError();
					}
					if (status != SKIP_CODE) {
						new CacheLoader(deviceFile, null).start();
					} else {
						return;
					}
					break;
				}
				default: {
					return;
				}
			}
		}
		catch (Throwable t) {
			// The message type stays -1 in this report if even the type could not be read.
			SocioCell.get().appManager.error("coudln't undrestand server message=" + messageType,
					t);
		}
	}

	public final synchronized void enqueue(final Message msg) {
		// contains and removeElement use equals, so an equal message replaces the older one at the
		// end.
		if (!this.queue.contains(msg)) {
			this.queue.addElement(msg);
		} else {
			// Podmień jeżeli istnieje
			this.queue.removeElement(msg);
			this.queue.addElement(msg);
		}
		if (this.worker != null) {
			synchronized (this.worker) {
				this.worker.notify();
			}
		}
	}

	public final synchronized Message dequeue() {
		if (this.queue.isEmpty()) {
			return EmptyWritable.INSTANCE;
		}
		// Takes from the head; expired Lifecycle entries are dropped, with Resources also expired,
		// until a live entry comes up.
		for (;;) {
			Message next;
			if (!this.queue.isEmpty()) {
				next = (Message) this.queue.elementAt(0);
				this.queue.removeElementAt(0);
			} else {
				next = EmptyWritable.INSTANCE;
			}
			boolean expired = (next instanceof Lifecycle && ((Lifecycle) next).isExpired());
			if (!expired) {
				return next;
			}
			// Przeterminowane są pomijane
			if (next instanceof Resource) {
				((Resource) next).expire();
			}
		}
	}

	public final void remove(final Message msg) {
		this.queue.removeElement(msg);
	}

	public final void close() {
		this.closed = true;
		if (this.worker instanceof SyncClient) {
			try {
				((SyncClient) this.worker).connection.close();
			} catch (Exception e) {
			}
		}
	}

	public final String getMediaName() {
		if (this.worker instanceof SyncClient) {
			return SyncClient.urlSuffixes[((SyncClient) this.worker).hostIndex];
		}
		return "";
	}
}
