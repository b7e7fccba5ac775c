package com.QualeRix.fakecaller;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Listens to the recorder's frames and reports a whistle: a loud, steady, single tone between
 * 500 Hz and 5 kHz held over several frames.
 */
public class DetectorThread extends Thread {

	private static final int MIN_FREQUENCY = 500;
	private static final int MAX_FREQUENCY = 5000;
	// Root mean square of the 16-bit samples below which a frame counts as quiet.
	private static final double MIN_LEVEL = 1000;
	// Part of the frame's energy that the peak and its neighbouring bins must hold.
	private static final double MIN_PEAK_SHARE = 0.6;
	// Bins the peak may move between frames and still be the same tone.
	private static final int MAX_DRIFT = 3;
	private static final int FRAMES_TO_HOLD = 4;

	private final RecorderThread recorder;
	private final DoubleFFT_1D fft = new DoubleFFT_1D(RecorderThread.FRAME_SIZE);
	private volatile boolean detecting = true;
	private OnSignalsDetectedListener listener;
	private int heldFrames;
	private int lastPeak;

	public DetectorThread(RecorderThread recorder) {
		this.recorder = recorder;
	}

	public void setOnSignalsDetectedListener(OnSignalsDetectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			while (detecting) {
				short[] frame = recorder.nextFrame(100);
				if (frame != null && hears(frame) && listener != null) {
					// One report is enough: the listener stops the trigger.
					detecting = false;
					listener.onWhistleDetected();
				}
			}
		} catch (InterruptedException e) {
			// Ends the detection.
		}
	}

	public void stopDetection() {
		detecting = false;
	}

	/**
	 * Takes the next frame and tells whether the whistle has now been held long enough.
	 */
	boolean hears(short[] frame) {
		int n = frame.length;
		double[] spectrum = new double[n];
		double level = 0;
		for (int i = 0; i < n; i++) {
			spectrum[i] = frame[i];
			level += spectrum[i] * spectrum[i];
		}
		int peak = -1;
		if (Math.sqrt(level / n) >= MIN_LEVEL) {
			fft.realForward(spectrum);
			double[] power = new double[n / 2];
			double total = 0;
			for (int k = 1; k < n / 2; k++) {
				power[k] = spectrum[2 * k] * spectrum[2 * k] + spectrum[2 * k + 1] * spectrum[2 * k + 1];
				total += power[k];
				if (peak < 0 || power[k] > power[peak]) {
					peak = k;
				}
			}
			double around = 0;
			for (int k = Math.max(1, peak - 2); k <= Math.min(n / 2 - 1, peak + 2); k++) {
				around += power[k];
			}
			double frequency = peak * (double) RecorderThread.SAMPLE_RATE / n;
			if (frequency < MIN_FREQUENCY || frequency > MAX_FREQUENCY || around < MIN_PEAK_SHARE * total) {
				peak = -1;
			}
		}
		heldFrames = peak < 0 ? 0 : heldFrames > 0 && Math.abs(peak - lastPeak) <= MAX_DRIFT ? heldFrames + 1 : 1;
		lastPeak = peak;
		return heldFrames >= FRAMES_TO_HOLD;
	}
}
