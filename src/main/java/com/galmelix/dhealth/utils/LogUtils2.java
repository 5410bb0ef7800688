package com.galmelix.dhealth.utils;

import android.os.AsyncTask;

import com.galmelix.dhealth.foodplan.ReportPlaceholder;

import java.util.ArrayDeque;

/**
 * Holds the camera heart-rate measurement's pulse detector.
 */
public class LogUtils2 {

    /**
     * Finds the pulse in the red brightness of camera frames of a fingertip over the lens: each
     * frame's average red is one sample; a beat is the brightness rising through the mean of the
     * last samples; the rate is the beats over the time they took.
     */
    public static class PulseDetector extends AsyncTask<Void, Void, Void> {
        /** The last computed rate in beats per minute, 0 until enough frames were seen. */
        public static double heartRate;

        private static final long WINDOW_MS = 10_000;
        private static final long MIN_SPAN_MS = 3_000;
        private static final ArrayDeque<long[]> samples = new ArrayDeque<>();

        private final byte[] frame;
        private final int width;
        private final int height;

        public PulseDetector(ReportPlaceholder owner, byte[] frame, int width, int height) {
            this.frame = frame;
            this.width = width;
            this.height = height;
        }

        /** Average red (0-255) of a YUV420SP frame, from each pixel's Y and its V/U pair. */
        public int averageRed(byte[] yuv, int width, int height) {
            int frameSize = width * height;
            long sum = 0;
            for (int j = 0, yp = 0; j < height; j++) {
                int uvp = frameSize + (j >> 1) * width, v = 0;
                for (int i = 0; i < width; i++, yp++) {
                    int y = Math.max(0, (0xff & yuv[yp]) - 16);
                    if ((i & 1) == 0 && uvp + 1 < yuv.length) {
                        v = (0xff & yuv[uvp++]) - 128;
                        uvp++;
                    }
                    int r = (1192 * y + 1634 * v) >> 10;
                    sum += Math.max(0, Math.min(255, r));
                }
            }
            return frameSize == 0 ? 0 : (int) (sum / frameSize);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            add(System.currentTimeMillis(), averageRed(frame, width, height));
            return null;
        }

        static synchronized void add(long time, int red) {
            samples.addLast(new long[]{time, red});
            while (time - samples.peekFirst()[0] > WINDOW_MS) samples.removeFirst();
            long span = time - samples.peekFirst()[0];
            if (span < MIN_SPAN_MS) return;
            double mean = 0;
            for (long[] s : samples) mean += s[1];
            mean /= samples.size();
            int beats = 0;
            boolean above = samples.peekFirst()[1] > mean;
            for (long[] s : samples) {
                boolean now = s[1] > mean;
                if (now && !above) beats++;
                above = now;
            }
            heartRate = Math.round(beats * 60_000.0 / span);
        }
    }
}
