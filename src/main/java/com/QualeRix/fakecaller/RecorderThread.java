package com.QualeRix.fakecaller;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records mono 16-bit PCM from the microphone until stopRecording() and keeps the latest frame
 * for the detector.
 */
public class RecorderThread extends Thread {

	public static final int SAMPLE_RATE = 44100;
	public static final int FRAME_SIZE = 2048;

	private final AudioRecord audioRecord;
	private final BlockingQueue<short[]> frames = new ArrayBlockingQueue<short[]>(1);
	private volatile boolean recording = true;

	public RecorderThread() {
		int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(minBuffer, FRAME_SIZE * 2));
	}

	@Override
	public void run() {
		audioRecord.startRecording();
		while (recording) {
			short[] frame = new short[FRAME_SIZE];
			if (audioRecord.read(frame, 0, FRAME_SIZE) == FRAME_SIZE) {
				// Only the latest frame is kept; an unread older one is dropped.
				frames.clear();
				frames.offer(frame);
			}
		}
		audioRecord.stop();
		audioRecord.release();
	}

	/**
	 * The next frame recorded, or null if none comes within the timeout.
	 */
	public short[] nextFrame(long timeoutMillis) throws InterruptedException {
		return frames.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	public void stopRecording() {
		recording = false;
	}
}
