// Plain stand-in for the native WlMedia player, which no registry serves.
package com.ywl5320.wlmedia;

import android.net.Uri;
import android.os.*;
import android.view.Surface;

import com.ywl5320.wlmedia.enums.WlScaleType;
import com.ywl5320.wlmedia.listener.WlOnMediaInfoListener;

import java.io.*;
import java.net.*;
import java.util.*;

import static com.ywl5320.wlmedia.enums.WlComplete.*;

/**
 * Unlike the native WlMedia player, this stub decodes and draws nothing: the Surface, scale type
 * and options are only stored and never read again. next() starts a background thread that only
 * probes the source for a duration, then reports onLoad and onPrepared on the main looper.
 * Playback is a simulated clock, with position advanced from SystemClock uptime and onTimeInfo
 * sent once a second until that duration is reached, which then yields an EOF onComplete. A source
 * whose scheme is neither http(s) nor file gets a duration of zero, so its clock never ends. A
 * generation counter drops callbacks from a next() that a later next() or stop() has replaced.
 */
public class WlMedia {

    private interface Call {
        void run(WlOnMediaInfoListener l);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> options = new LinkedHashMap<>();
    private final Runnable tick = this::onTick;
    private volatile WlOnMediaInfoListener listener;
    private String source;
    private Surface surface;
    private WlScaleType scaleType;
    private volatile int generation;
    private boolean loading, prepared, playing, paused;
    private double duration, position;
    private long clockStart;

    public void setOnMediaInfoListener(WlOnMediaInfoListener l) {
        listener = l;
    }

    public synchronized void setSource(String s) {
        source = s;
    }

    public synchronized String getSource() {
        return source;
    }

    public void setSurface(Surface s) {
        surface = s;
    }

    public Surface getSurface() {
        return surface;
    }

    public void scaleVideo(WlScaleType t) {
        scaleType = t;
    }

    public void clearOptions() {
        options.clear();
    }

    public void setOptions(String key, String value) {
        options.put(key, value);
    }

    public synchronized void next() {
        int gen = ++generation;
        String src = source;
        halt();
        prepared = paused = false;
        loading = true;
        duration = position = 0;
        Thread t = new Thread(() -> open(gen, src));
        t.setDaemon(true);
        t.start();
    }

    public synchronized void start() {
        if (prepared && !playing) {
            run();
            post(generation, WlOnMediaInfoListener::onFirstFrameRender);
        }
    }

    public synchronized void pause() {
        if (playing) {
            halt();
            paused = true;
        }
    }

    public synchronized void resume() {
        if (prepared && paused) run();
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public void seekStart() {
    }

    public synchronized void seek(double seconds) {
        double total = duration;
        double pos = seconds > 0 ? (total > 0 ? Math.min(seconds, total) : seconds) : 0;
        position = pos;
        clockStart = SystemClock.uptimeMillis();
        post(generation, l -> l.onTimeInfo(pos, total));
    }

    public synchronized void stop() {
        boolean had = loading || prepared;
        generation++;
        halt();
        loading = prepared = paused = false;
        if (had) post(-1, l -> l.onComplete(WL_COMPLETE_HANDLE, "stop"));
    }

    public synchronized double getDuration() {
        return duration;
    }

    public synchronized double getNowClock() {
        return now();
    }

    private void post(int gen, Call c) {
        handler.post(() -> {
            WlOnMediaInfoListener l = listener;
            if (l != null && (gen < 0 || gen == generation)) c.run(l);
        });
    }

    private double now() {
        double p = playing ? position + (SystemClock.uptimeMillis() - clockStart) / 1000.0 : position;
        return duration > 0 ? Math.min(p, duration) : p;
    }

    private void run() {
        playing = true;
        paused = false;
        clockStart = SystemClock.uptimeMillis();
        handler.postDelayed(tick, 1000);
    }

    private void halt() {
        position = now();
        playing = false;
        handler.removeCallbacks(tick);
    }

    private void onTick() {
        double pos, total;
        boolean eof;
        int gen;
        synchronized (this) {
            if (!playing) return;
            pos = now();
            total = duration;
            gen = generation;
            eof = total > 0 && pos >= total;
            handler.postDelayed(tick, 1000);
            if (eof) halt();
        }
        WlOnMediaInfoListener l = listener;
        if (l != null) {
            l.onTimeInfo(pos, total);
            if (eof && gen == generation) l.onComplete(WL_COMPLETE_EOF, "eof");
        }
    }

    private void open(int gen, String src) {
        try {
            double d = probe(src);
            handler.post(() -> opened(gen, d, null));
        } catch (IOException | RuntimeException e) {
            String m = e.getMessage() != null ? e.getMessage() : e.toString();
            handler.post(() -> opened(gen, 0, m));
        }
    }

    private void opened(int gen, double total, String err) {
        synchronized (this) {
            if (gen != generation) return;
            loading = false;
            prepared = err == null;
            duration = total;
            position = 0;
        }
        WlOnMediaInfoListener l = listener;
        if (l != null && err != null) l.onComplete(WL_COMPLETE_ERROR, err);
        if (l != null && err == null) {
            l.onLoad(false);
            if (gen == generation) l.onPrepared();
        }
    }

    private static double probe(String src) throws IOException {
        String s = String.valueOf(src).trim();
        if (s.matches("(?i)https?://.*")) {
            HttpURLConnection c = (HttpURLConnection) new URL(s).openConnection();
            try {
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                int code = c.getResponseCode();
                if (code / 100 != 2) throw new IOException("http status " + code);
                return mp4Duration(c.getInputStream(), 1 << 20);
            } finally {
                c.disconnect();
            }
        }
        if (s.matches("(?i)file:.*")) {
            s = Uri.parse(s).getPath();
        } else if (s.contains("://")) {
            return 0;
        }
        File f = new File(String.valueOf(s));
        if (!f.isFile() || !f.canRead()) throw new IOException("cannot read file: " + s);
        return mp4Duration(new FileInputStream(f), Long.MAX_VALUE);
    }

    private static double mp4Duration(InputStream raw, long end) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(raw))) {
            boolean moov = false;
            for (long pos = 0; pos < end; ) {
                long size = in.readInt() & 0xFFFFFFFFL;
                int type = in.readInt();
                int hdr = size == 1 ? 16 : 8;
                if (size == 1) size = in.readLong();
                if (size != 0 && size < hdr) return 0;
                long boxEnd = size == 0 || size > end - pos ? end : pos + size;
                if (moov && type == 0x6d766864) {
                    int v = in.readInt() >>> 24;
                    in.readFully(new byte[v == 1 ? 16 : 8]);
                    long ts = in.readInt() & 0xFFFFFFFFL;
                    long d = v == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return ts > 0 && d > 0 ? (double) d / ts : 0;
                } else if (!moov && type == 0x6d6f6f76) {
                    moov = true;
                    end = boxEnd;
                    pos += hdr;
                } else if (size == 0) {
                    return 0;
                } else {
                    for (long n = boxEnd - pos - hdr, k; n > 0; n -= k) {
                        k = in.skip(n);
                        if (k <= 0) k = in.read() < 0 ? n : 1;
                    }
                    pos = boxEnd;
                }
            }
        } catch (EOFException ignored) {
        }
        return 0;
    }
}
