/*
 * Stand-in for the JSR-135 (MMAPI) interface javax.microedition.media.control.VideoControl, which
 * no served package has: only the member CameraPlayer calls. Not part of the phone client.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    /** The picture the camera sees, in the JSR-135 snapshot type (null: the default). */
    byte[] getSnapshot(String imageType) throws MediaException;
}
