/*
 * Records microphone audio, AMR narrow-band in a 3GP container, to a path fixed when the object is
 * built: external storage, then myspelltest/, then the name plus .3gp. start() refuses when
 * storage is not mounted or the folder cannot be made, and only then builds a fresh MediaRecorder.
 * stop() uses that recorder, so it needs a successful start() first.
 */
package com.melnobex.myspelltest.support;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Records from the microphone into a 3GP file named after the given text, in the app's
 * myspelltest folder on external storage.
 */
public class AudioRecorder {
	private MediaRecorder recorder;
	private final String path;

	public AudioRecorder(String name) {
		path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myspelltest/" + name + ".3gp";
	}

	public String getPath() {
		return path;
	}

	public void start() throws IOException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new IOException("No external storage to record to");
		}
		File folder = new File(path).getParentFile();
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Cannot create the folder " + folder);
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		// prepare() comes after every setter, as MediaRecorder requires.
		recorder.prepare();
		recorder.start();
	}

	public void stop() throws IOException {
		recorder.stop();
		recorder.release();
	}
}
