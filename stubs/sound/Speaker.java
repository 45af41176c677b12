/*
 * Stand-in for the phone's speaker, where the machine has no sound device: MicroEmulator plays
 * sampled sound (its Manager.createPlayer(InputStream, "audio/x-wav")) on a Java Sound Clip line,
 * and Java Sound finds none without one. This mixer (listed in
 * stubs/META-INF/services/javax.sound.sampled.spi.MixerProvider) gives Clip lines
 * that play silently: a started clip runs for the length of its sound, then stops, as a real one.
 * Its open clips are its source lines. Not part of the phone client.
 */
package sound;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A Mixer proxy whose Handler, with null info, answers for the mixer; each getLine call makes a
 * Clip proxy whose own Handler points back to that mixer Handler, so opening or closing a clip
 * adds it to or removes it from the mixer's source lines.
 */
public class Speaker extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Speaker", "SocioCell stand-in", "the phone's speaker", "1.0") { };
    static final Mixer MIXER = (Mixer) Proxy.newProxyInstance(Speaker.class.getClassLoader(), new Class[] {Mixer.class},
            new Handler(null, null));

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != INFO) {
            throw new IllegalArgumentException("no mixer " + info);
        }
        return MIXER;
    }

    /** The mixer (info null) or one of its clips. */
    static final class Handler implements InvocationHandler {
        private final Line.Info info;
        private final Handler mixer;
        private final Vector<Line> lines = new Vector<>();
        private final Vector<LineListener> listeners = new Vector<>();
        private AudioFormat format;
        private long frames;
        private boolean open, running;
        private Thread playing;

        Handler(Line.Info info, Handler mixer) {
            this.info = info;
            this.mixer = mixer;
        }

        public Object invoke(Object self, Method m, Object[] a) throws Exception {
            String n = m.getName();
            LineEvent.Type event = null;
            Object result = null;
            synchronized (this) {
                if (n.equals("open") && a != null && a[0] instanceof AudioInputStream) {
                    AudioInputStream in = (AudioInputStream) a[0];
                    ByteArrayOutputStream sound = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int r; (r = in.read(buffer)) > 0; ) {
                        sound.write(buffer, 0, r);
                    }
                    format = in.getFormat();
                    frames = sound.size() / Math.max(1, format.getFrameSize());
                    open = true;
                    mixer.lines.add((Line) self);
                    event = LineEvent.Type.OPEN;
                } else if (n.equals("start") && open && !running) {
                    running = true;
                    event = LineEvent.Type.START;
                    final long ms = (long) (frames * 1000 / format.getFrameRate());
                    (playing = new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(ms);
                            } catch (InterruptedException e) {
                                return;
                            }
                            synchronized (Handler.this) {
                                if (playing != this) {
                                    return;
                                }
                                running = false;
                                playing = null;
                            }
                            fire((Line) self, LineEvent.Type.STOP);
                        }
                    }).start();
                } else if (n.equals("stop") && running || n.equals("close") && open) {
                    running = false;
                    playing = null;
                    event = LineEvent.Type.STOP;
                    if (n.equals("close")) {
                        open = false;
                        mixer.lines.remove(self);
                        event = LineEvent.Type.CLOSE;
                    }
                } else {
                    result = answer(self, n, a, m.getReturnType());
                }
            }
            if (event != null) {
                fire((Line) self, event);
            }
            return result;
        }

        private Object answer(Object self, String n, Object[] a, Class<?> type) {
            switch (n) {
                case "getMixerInfo": return INFO;
                case "getLineInfo": return info != null ? info : new Line.Info(Mixer.class);
                case "getSourceLineInfo": return new Line.Info[] {new Line.Info(Clip.class)};
                case "isLineSupported": return ((Line.Info) a[0]).getLineClass().isAssignableFrom(Clip.class);
                // Any Line.Info gets a clip here, where a real mixer throws
                // IllegalArgumentException for a line it does not support.
                case "getLine": return Proxy.newProxyInstance(Speaker.class.getClassLoader(), new Class[] {Clip.class},
                        new Handler((Line.Info) a[0], this));
                case "getSourceLines": return lines.toArray(new Line[0]);
                case "getMaxLines": return AudioSystem.NOT_SPECIFIED;
                case "isOpen": return info == null || open;
                case "isRunning": case "isActive": return running;
                case "getFormat": return format;
                case "getFrameLength": return (int) frames;
                case "getMicrosecondLength": return (long) (frames * 1000000 / format.getFrameRate());
                case "addLineListener": listeners.add((LineListener) a[0]); return null;
                case "removeLineListener": listeners.remove(a[0]); return null;
                case "equals": return self == a[0];
                case "hashCode": return System.identityHashCode(self);
                case "toString": return info == null ? "speaker" : "speaker clip " + format;
                // Unlike a real Clip, open with a format and byte array, loop, drain and
                // setFramePosition do nothing here, so a clip opened that way stays closed and
                // never starts; getControl gives null where Java Sound throws
                // IllegalArgumentException.
                default: // what no caller needs: nothing, false, 0, none
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0)
                            : type == long.class ? Long.valueOf(0) : type == float.class ? Float.valueOf(0)
                            : type.isArray() ? java.lang.reflect.Array.newInstance(type.getComponentType(), 0) : null;
            }
        }

        private void fire(Line line, LineEvent.Type type) {
            for (LineListener l : listeners.toArray(new LineListener[0])) {
                l.update(new LineEvent(line, type, 0));
            }
        }
    }
}
