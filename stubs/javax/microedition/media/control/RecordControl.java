/*
 * Stand-in for the JSR-135 (MMAPI) interface javax.microedition.media.control.RecordControl, which
 * no served package has: only the members AudioRecorder calls. Not part of the phone client.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface RecordControl extends Control {
    void setRecordLocation(String locator) throws IOException, MediaException;

    void setRecordStream(OutputStream stream);

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}
