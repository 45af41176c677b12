/*
 * Runs an endless sync loop on a minimum-priority thread. Each round serializes queued requests
 * into one length-prefixed payload, posts it over HTTP with a digest and the session status, reads
 * the compressed reply and passes each contained message to the session's handleMessage.
 * pendingPayload is shared between rounds and rebuilt only when null, so a failed round resends
 * the same bytes. Failures rotate hostIndex through urlSuffixes and, after more than ten in a row,
 * clear the queue. Between rounds the thread waits on this object's monitor until new work arrives
 * or the configured period ends.
 */
package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class SyncClient implements Runnable {
    private String socketUrl;
    private String httpUrl;
    /**
     * Appended to httpUrl by hostIndex; with three entries, hostIndex cycles 0, 1, 2, 0.
     */
    protected static String[] urlSuffixes = {
        "",
        "",
        ""
    };
    /**
     * Counts consecutive failed rounds; it is reset to 0 on success or when the queue is dropped.
     */
    private int failCount;
    private boolean requestingData = false;
    private ServerMessageHandler session;
    private byte[] pendingPayload;

    private DataInputStream input;
    private DataOutputStream output;
    protected Connection connection;
    /**
     * Body length announced at the start of the response and read before readResponse runs.
     */
    private int expectedLength;
    protected int hostIndex;
    private TimerTask watchdog;

    public SyncClient(final ServerMessageHandler session) {
        this.socketUrl = "socket://" + SocioCell.get().appId + ".appserver.example:80";
        // A sociocell.server system property replaces the default host; /mobileApi is appended in
        // both cases.
        this.httpUrl = (System.getProperty("sociocell.server") != null ? System.getProperty("sociocell.server") : "http://" + SocioCell.get().appId + ".appserver.example") + "/mobileApi";
        this.session = session;
        session.worker = this;
    }

    /**
     * Request layout: the payload length as an int, the Digest of the payload as UTF, the session
     * status as UTF, and then the payload bytes.
     */
    private byte[] buildRequest() throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream sink = new DataOutputStream(baos);

        sink.writeInt(this.pendingPayload.length);
        sink.writeUTF(Digest.of(this.pendingPayload));
        sink.writeUTF(this.session.status);
        sink.write(this.pendingPayload);
        sink.flush();
        sink.close();
        return baos.toByteArray();
    }

    private void readResponse(final DataInputStream input) throws IOException {
        // Set first, so it is already true even if the parsing below throws.
        this.session.endOfStream = true;
        if (this.expectedLength < 0) {
            throw new IOException("Invalid response length " + this.expectedLength);
        }

        // read the body as it arrives rather than allocating the announced size up front
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        int remaining = this.expectedLength;
        // read may return fewer bytes than asked for, so the loop continues until expectedLength
        // bytes have arrived (for example 2500 bytes as 1024, 1024 and 452); a -1 before that
        // becomes an EOFException.
        while (remaining > 0) {
            final int count = input.read(buffer, 0, Math.min(remaining, buffer.length));
            if (count < 0) {
                throw new EOFException();
            }
            received.write(buffer, 0, count);
            remaining -= count;
        }
        final byte[] responseBytes = received.toByteArray();

        final DataInputStream responseStream = new DataInputStream(new ByteArrayInputStream(responseBytes));

        // the response is a sequence of length-prefixed messages
        while(responseStream.available() > 0) {
            final int length = responseStream.readInt();
            // A negative length, or one larger than the bytes left, means the body is truncated or
            // corrupt.
            if (length < 0 || length > responseStream.available()) {
                throw new EOFException();
            }
            final byte[] messageBytes = new byte[length];

            responseStream.readFully(messageBytes);
            final DataInputStream messageStream = new DataInputStream(new ByteArrayInputStream(messageBytes));

            this.session.handleMessage(messageStream);
        }
    }

    public final void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        while(true) {

            try {
                if (SocioCell.get().optionsManager.isChanged()) {
                    SocioCell.get().optionsManager.save();
                }

                // Scheduled for 30000 ms and cancelled on every exit path of the round.
                SocioCell.get().timer.schedule(this.watchdog = new WatchdogTask(this), 30000L);

                // show the connection status view while the request is in flight
                final ViewManager viewManager = SocioCell.get().viewManager;
                final String viewId = "socket";
                // Points the static painter at the view manager's root, so the status view added
                // next is painted.
                if (RootPainter.rootView != viewManager.rootView) {
                    RootPainter.rootView = viewManager.rootView;
                }
                StatusView statusView = null;
                if (viewManager.namedViews.containsKey(viewId)) {
                    statusView = (StatusView) viewManager.namedViews.get(viewId);
                }
                // The view registered as socket is added only if it is not already in the root;
                // the outer finally hides it again.
                if (statusView != null && viewManager.rootView.indexOfItem(statusView) < 0) {
                    viewManager.rootView.addItem(statusView);
                }

                // A new payload is built only after the previous one was delivered; a failed round
                // keeps its payload for resending.
                if (this.pendingPayload == null && this.pendingPayload == null) {

                    final Vector requests = new Vector();
                    int componentsUploaded = 0;
                    int total = 0;
                    // collect at most 20480 bytes of queued requests per round trip
                    while(total < 20480) {
                        Message request;
                        // Pending options go first, and only as the first request of a round.
                        if (total == 0 && SocioCell.get().optionsManager.getPendingOptions() != null) {
                            request = new OptionsRequest();
                        } else {
                            request = this.session.dequeue();
                        }

                        // At most one ComponentRequest is sent per round, and none while views are
                        // pending or a modal view is open. A refused request goes back to the head
                        // of the queue and ends collection.
                        if (request instanceof ComponentRequest) {
                            if (componentsUploaded != 0 || !SocioCell.get().viewManager.pendingViews.isEmpty() || SocioCell.get().viewManager.modalView != null) {
                                this.session.queue.insertElementAt(request, 0);
                                break;
                            } else {
                                componentsUploaded = 1;
                            }
                        }
                        // An EmptyWritable ends collection without being sent.
                        if (request instanceof EmptyWritable) {
                            break;
                        }
                        final ByteArrayOutputStream temp = new ByteArrayOutputStream();
                        final DataOutputStream out = new DataOutputStream(temp);

                        request.write(out);
                        out.flush();

                        final byte[] chunk = temp.toByteArray();

                        requests.addElement(chunk);

                        total += chunk.length;
                    }
                    if (requests.size() != 1 || SocioCell.get().optionsManager.getPendingOptions() == null) {
                        requests.size();
                    }

                    final ByteArrayOutputStream temp = new ByteArrayOutputStream();
                    final DataOutputStream out = new DataOutputStream(temp);
                    int i = 0;
                    // Each serialized request is framed as an int length followed by its bytes.
                    for (i = 0; i < requests.size(); i++) {
                        final byte[] request = (byte[])requests.elementAt(i);

                        out.writeInt(request.length);
                        out.write(request);
                    }
                    out.flush();

                    this.pendingPayload = temp.toByteArray();
                    temp.close();
                }

                try {
                    // The third argument asks the connection to raise timeout exceptions.
                    final HttpConnection httpConnection = (HttpConnection) Connector.open(this.httpUrl + urlSuffixes[this.hostIndex], Connector.READ_WRITE, true);
                    this.connection = httpConnection;

                    httpConnection.setRequestMethod(HttpConnection.POST);
                    httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
                    httpConnection.setRequestProperty("Content-Transfer-Encoding", "binary");
                    httpConnection.setRequestProperty("Connection", "Keep-Alive");

                    final byte[] requestBytes = this.buildRequest();

                    httpConnection.setRequestProperty("Content-Length", String.valueOf(requestBytes.length));
                    this.output = httpConnection.openDataOutputStream();
                    this.output.write(requestBytes);
                    this.output.flush();

                    final InputStream inputSocketStream = httpConnection.openInputStream();
                    this.input = new DataInputStream(new InflaterStream(inputSocketStream,
                            5000,
                            1,
                            true));
                    // The reply is read through InflaterStream. Its header is an int body length,
                    // then a UTF string that is discarded, then the new session status.
                    this.expectedLength = this.input.readInt();

                    this.input.readUTF();

                    this.session.status = this.input.readUTF();

                    this.readResponse(this.input);
                } finally {
                    // Each close is guarded separately, so one that fails, or a stream that was
                    // never opened, does not skip the others.
                    try {
                        this.input.close();
                    } catch (final Exception e) {
                    }
                    try {
                        this.output.close();
                    } catch (final Exception e) {
                    }
                    try {
                        this.connection.close();
                    } catch (final Exception e) {
                    }
                }


                try {
                    this.watchdog.cancel();
                } catch (final Exception e) {
                }

                // On success the payload has been delivered and the failure streak ends.
                this.pendingPayload = null;
                this.failCount = 0;
            } catch (final Throwable e) {
                try {
                    this.watchdog.cancel();
                } catch (final Exception e2) {
                }

                // Logs the failure, then advances hostIndex so the next attempt uses the next
                // suffix, wrapping at urlSuffixes.length.
                SocioCell.get().appManager.error("Connection error " + this.failCount + (this.failCount < 10 ? ", trying again" : ", stopped trying for now"), e);

                // try the next endpoint suffix on the next attempt
                this.hostIndex = ++this.hostIndex % urlSuffixes.length;
                this.failCount++;

            } finally {
                try {
                    this.watchdog.cancel();
                } catch (final Exception e2) {
                }
                this.watchdog = null;

                SocioCell.get().viewManager.hideView("socket");

                long waitPeriod = SocioCell.get().optionsManager.getLong("comm-period");
                final long bufferWait = SocioCell.get().optionsManager.getLong("upload-idle");
                final long timeOfLastRequest = System.currentTimeMillis();

                // The eleventh consecutive failure drops the queue and the unsent payload and
                // resets the count.
                if (this.failCount > 10) {
                    // too many failures: drop everything queued
                    this.session.endOfStream = true;
                    this.session.queue.removeAllElements();
                    this.pendingPayload = null;
                    this.failCount = 0;
                } else if (!OptionsRequest.hasPending() && bufferWait > 0) {
                    // the shorter of the two intervals wins
                    waitPeriod = Math.min(waitPeriod, bufferWait);
                }
                // Sleeps while the session has finished, nothing is pending and the period has not
                // elapsed, or for as long as the session is closed.
                while (this.session.endOfStream && this.pendingPayload == null
                       && this.session.queue.isEmpty()
                       && System.currentTimeMillis() < timeOfLastRequest + waitPeriod
                       || this.session.closed) {

                    try {
                        synchronized (this) {
                            if (this.session.closed) {
                                // A closed session is rechecked every 100 seconds.
                                this.wait(100 * 1000);
                            } else {
                                // Math.max keeps the timeout at least 1 ms, since wait(0) would
                                // wait with no time limit.
                                this.wait(Math.max(1L, timeOfLastRequest + waitPeriod - System.currentTimeMillis()));
                            }
                        }
                    } catch (final Exception e3) {
                    }
                }
            }
        }
    }
}
