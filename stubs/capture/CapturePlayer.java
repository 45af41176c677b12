/*
 * Stand-in for the phone's microphone and camera (JSR-135 capture://audio and capture://video),
 * which MicroEmulator does not have (its Manager.createPlayer(String) gives null); MediaPlayer.capture
 * falls back to it. Not part of the phone client. Recording yields a WAV file of a 440 Hz tone as
 * long as the recording ran (8 kHz, 8 bit, mono, loudness from the volume level); a snapshot is a
 * PNG or JPEG picture of the size asked, whose colours change with the time it is taken.
 */
package capture;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.microedition.io.Connector;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public class CapturePlayer implements Player, RecordControl, VideoControl, VolumeControl {
    private static final int RATE = 8000;
    private int state = UNREALIZED;
    private int level = 60;
    private boolean muted;
    private OutputStream stream;
    private String location;
    private long started, recorded;

    // Player
    public void realize() { if (state < REALIZED) state = REALIZED; }
    public void prefetch() { if (state < PREFETCHED) state = PREFETCHED; }
    public void start() { state = STARTED; }
    public void stop() { if (state == STARTED) state = PREFETCHED; }
    public void deallocate() { if (state > REALIZED) state = REALIZED; }
    public void close() { state = CLOSED; }
    public long setMediaTime(long now) { return 0; }
    public long getMediaTime() { return recorded * 1000; }
    public int getState() { return state; }
    public long getDuration() { return TIME_UNKNOWN; }
    public String getContentType() { return "audio/x-wav"; }
    public void setLoopCount(int count) { }
    public void addPlayerListener(PlayerListener listener) { }
    public void removePlayerListener(PlayerListener listener) { }
    public Control[] getControls() { return new Control[] {this}; }

    /** RecordControl, VideoControl and VolumeControl are this player. */
    public Control getControl(String type) {
        return type.endsWith("RecordControl") || type.endsWith("VideoControl") || type.endsWith("VolumeControl") ? this : null;
    }

    // RecordControl
    public void setRecordLocation(String locator) { location = locator; }
    public void setRecordStream(OutputStream out) { stream = out; }
    public void startRecord() { started = System.currentTimeMillis(); }
    public void stopRecord() { if (started != 0) recorded += System.currentTimeMillis() - started; started = 0; }

    /** Writes the recording (at least half a second, at most 30 s) as a WAV file. */
    public void commit() throws IOException {
        stopRecord();
        int samples = (int) (Math.max(500, Math.min(30000, recorded)) * RATE / 1000);
        OutputStream out = stream != null ? stream : Connector.openOutputStream(location);
        DataOutputStream wav = new DataOutputStream(out);
        wav.writeBytes("RIFF");
        wav.writeInt(Integer.reverseBytes(36 + samples));
        wav.writeBytes("WAVEfmt ");
        wav.writeInt(Integer.reverseBytes(16));
        wav.writeShort(Short.reverseBytes((short) 1)); // PCM
        wav.writeShort(Short.reverseBytes((short) 1)); // mono
        wav.writeInt(Integer.reverseBytes(RATE));
        wav.writeInt(Integer.reverseBytes(RATE)); // bytes per second
        wav.writeShort(Short.reverseBytes((short) 1)); // block size
        wav.writeShort(Short.reverseBytes((short) 8)); // bits per sample
        wav.writeBytes("data");
        wav.writeInt(Integer.reverseBytes(samples));
        double amplitude = muted ? 0 : 1.27 * level;
        for (int i = 0; i < samples; i++) {
            wav.writeByte(128 + (int) (amplitude * Math.sin(2 * Math.PI * 440 * i / RATE)));
        }
        wav.flush();
        if (stream == null) {
            out.close();
        }
        recorded = 0;
    }

    // VideoControl
    /**
     * The picture in the JSR-135 snapshot type, e.g. "encoding=jpeg&width=80&height=60" (the
     * encoding png or jpeg, the size); null: a 160x120 PNG.
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        String type = "&" + (imageType == null ? "" : imageType) + "&";
        int w = param(type, "width", 160), h = param(type, "height", 120);
        BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        float hue = (System.currentTimeMillis() % 60000) / 60000f;
        for (int y = 0; y < h; y++) {
            g.setColor(Color.getHSBColor(hue, 0.5f, 1f - y / (2f * h)));
            g.drawLine(0, y, w - 1, y);
        }
        g.setColor(Color.getHSBColor(hue + 0.5f, 0.8f, 1f));
        g.fillOval(w * 5 / 8, h / 8, w / 4, h / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, type.contains("&encoding=jpeg&") ? "jpeg" : "png", out);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return out.toByteArray();
    }

    private static int param(String type, String name, int otherwise) {
        int at = type.indexOf("&" + name + "=");
        return at < 0 ? otherwise : Integer.parseInt(type.substring(at + name.length() + 2, type.indexOf('&', at + 1)));
    }

    // VolumeControl
    public void setMute(boolean mute) { muted = mute; }
    public boolean isMuted() { return muted; }
    public int setLevel(int newLevel) { return level = Math.max(0, Math.min(100, newLevel)); }
    public int getLevel() { return level; }
}
