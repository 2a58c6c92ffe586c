package com.elrotro.androidGdx;

import cn.mirato.utils.BaseSpeech;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * Speech on Android: the microphone recorder (AndroidRecorder2) answers the stages.
 */
public class AndroidSpeech extends BaseSpeech {
	private final AndroidRecorder2 recorder;

	public AndroidSpeech(AndroidApplication app) {
		recorder = new AndroidRecorder2(app);
	}

	@Override
	public void setWords(String words) {
		recorder.setWords(words);
	}

	@Override
	public void setOnResult(OnResult onResult) {
		super.setOnResult(onResult);
		recorder.setOnResult(onResult);
	}

	@Override
	public void start() {
		recorder.startSpeechWithOutUI();
	}

	@Override
	public void dispose() {
		recorder.dispose();
		super.dispose();
	}
}
