/*
 * Records microphone audio to an AAC file and reports the live volume. After a fixed duration it
 * optionally scores the recording and plays it back, reporting each step through a
 * BaseSpeech.OnResult. setOnResult must be called first, because onResult is used without a null
 * check. A session runs startSpeechWithOutUI, then startRecorder, which schedules volume polling
 * and a stop action on the current stage. stopRecorder then releases the recorder and goes through
 * getMarkScore and playBack before calling result(true, SCORE), while a missing or lost permission
 * leads to withOutPermission, which reports that same result without recording.
 */
package com.elrotro.androidGdx;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseScreen;
import cn.mirato.utils.BaseSpeech;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.AndroidMusic;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.elrotro.net.record.RecorderUtils;
import com.elrotro.net.record.ResultBean;
import com.elrotro.widget.RecordIcon;

import java.io.File;
import java.lang.reflect.Field;

public class AndroidRecorder2{
	
	/**
	 * Fixed score passed to onResult.result by each call in this class.
	 */
	private static final int SCORE = 80;
	
	private BaseSpeech.OnResult onResult;
	private MediaRecorder mediaRecorder;
	private String accPath = null;
	private String wavPath = null;
	private Context context;
	private boolean permission;
	private String words;
	/**
	 * Guards playBack's onFinish so that it runs at most once per playBack call.
	 */
	private boolean isComplete = false;

	public AndroidRecorder2(Context context) {
		this.context = context;
		// From Android M the files live in the app's external cache dir; before that, in an msc
		// folder on external storage, e.g. .../msc/recorder.acc.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(accPath==null)accPath=context.getExternalCacheDir().getAbsolutePath() + File.separator + "recorder.acc";
			if(wavPath==null)wavPath=context.getExternalCacheDir().getAbsolutePath() + File.separator + "recorder.wav";
		}else{
			if(accPath==null)accPath=Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "msc"+File.separator+"recorder.acc";
			if(wavPath==null)wavPath=Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "msc"+File.separator+"recorder.wav";
		}
		checkPermission();
	}
	
	private void checkPermission() {
		permission = (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
	}

	public void playBack(final int score,final Runnable run) {
		isComplete = false;
		// Both the music's completion callback and the error listener below can call this, so
		// isComplete turns the second call into a no-op.
		final Runnable onFinish = new Runnable() {
			@Override
			public void run() {
				if(!isComplete){
					isComplete = true;
					BaseLauncher.get().wake(false);
					if (onResult.needUi()) {
						RecordIcon.getInstance().showScore(score,run);
					}else{
						run.run();
					}
				}
			}
		};
		if(onResult.needUi()) RecordIcon.getInstance().playBack();
		try {
			FileHandle fileHandle = Gdx.files.absolute(accPath);
			if(fileHandle.exists() && fileHandle.length()>0){
				BaseMusic music = new BaseMusic(fileHandle, 1);
				music.play(onFinish);
				onResult.onPlayBackStart();
				Music M = music.getMusic();
				if(M != null && M instanceof AndroidMusic){
					Field field = AndroidMusic.class.getDeclaredField("player");
					field.setAccessible(true);
					MediaPlayer player = (MediaPlayer) field.get(M);
					player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							onFinish.run();
							// Returning false lets MediaPlayer also go on to its completion
							// listener; the isComplete guard keeps onFinish from acting twice.
							return false;
						}
					});
				}
			}else{
				// Below M, a missing or empty file is handled as a permission failure: the result
				// is reported and the icon hidden, but run is not called in this branch.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
					withOutPermission();
					isComplete = true;
					BaseLauncher.get().wake(false);
					if(onResult.needUi()) RecordIcon.getInstance().hide();
				}else{
					onFinish.run();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			onFinish.run();
		}
	}
	
	public void startSpeechWithOutUI() {
		BaseLauncher.get().wake(true);
		checkPermission();
		// With UI, the record icon is added to the current stage and recording starts from its
		// callback; without UI, recording starts at once.
		if(permission){
			if (onResult.needUi()) {
				BaseStage stage = BaseScreen.getScreen().currentStage();
				stage.addActor(RecordIcon.getInstance());
				RecordIcon.getInstance().record(new Runnable() {
					@Override
					public void run() {
						startRecorder();
					}
				});
			}else{
				startRecorder();
			}
		}else{
			withOutPermission();
		}
	}

	/**
	 * Reports full volume and the fixed SCORE, so the caller still receives a result and can
	 * continue.
	 */
	private void withOutPermission() {
		permission = false;
		onResult.showPermissionPrompt();
		onResult.onVolumeChanged(100);
		onResult.result(true,SCORE);
		disposeRecorder();
	}

	public void setOnResult(BaseSpeech.OnResult onResult) {
		this.onResult = onResult;
	}

	public void setWords(String words) {
		this.words = words;
	}

	/**
	 * State for the stuck-amplitude check in startRecorder's polling action.
	 */
	private double lastRatio;
	private int count;

	/**
	 * 开始录音
	 */
	private void startRecorder() {
		if(permission){
			onResult.setResultBean(null);
			File soundFile = new File(accPath);
			Gdx.app.log("AndroidRecorder2", accPath);
			// An old file is deleted so a previous take is not scored or played back; if no file
			// exists, its folder is created instead.
			if(soundFile.exists()){
				Gdx.app.log("AndroidRecorder2", "delete");
				soundFile.delete();
			}else{
				Gdx.app.log("AndroidRecorder2", "mkdirs");
				soundFile.getParentFile().mkdirs();
			}
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setAudioChannels(1);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);  
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// Seconds to milliseconds, e.g. 2.5 s gives 2500 ms.
			mediaRecorder.setMaxDuration((int)(onResult.getDuration()*1000));
			mediaRecorder.setAudioSamplingRate(16000);
			try
			{
				mediaRecorder.setOutputFile(soundFile.getAbsolutePath());
				mediaRecorder.prepare();
				mediaRecorder.start();
			}
			catch (Exception e)
			{
				// A failed prepare or start is only logged; the polling and stop actions below are
				// still scheduled.
				e.printStackTrace();
			}
			//开始定时获取音量
			lastRatio = 0.0;
			count = 0;
			// 25 or 30 ticks, 0.1 s apart, poll for about 2.5 or 3 seconds, independent of
			// getDuration.
			BaseScreen.getScreen().currentStage().addAction(Actions.repeat(onResult.needUi()?25:30, Actions.delay(0.1f, Actions.run(new Runnable() {
				@Override
				public void run() {
					if(permission && mediaRecorder != null){
						int maxAmplitude = 0;
						try {
							maxAmplitude = mediaRecorder.getMaxAmplitude();
						} catch (Exception e) {
							Gdx.app.log("AndroidRecorder2", "getMaxAmplitude catch");
							e.printStackTrace();
							permission = false;
							onResult.showPermissionPrompt();
							return;
						}
						// A dB-like level from the peak amplitude since the last poll: 1000 gives
						// (60 - 45) * 2 = 30, 32767 gives about 90, and the result is clamped to
						// 0..100; readings of 0 or 1 give 1.
						double ratio = (double) maxAmplitude;
						int db = 1;
						if (ratio > 1){
							db = MathUtils.clamp((int) ((20 * Math.log10(ratio) - 45) * 2), 0, 100);
						}
						onResult.onVolumeChanged(db);
						// lastRatio only changes while count is 0, so once a reading repeats, it
						// stays fixed and count tallies every later equal reading; more than 10,
						// e.g. eleven zero readings, is taken as a silent or blocked microphone.
						if(lastRatio == ratio){
							count++;
							if(count > 10){
								// A large negative count keeps the prompt from firing again during
								// this session.
								count = -999999;
								permission = false;
								onResult.showPermissionPrompt();
							}
						}else if(count == 0){
							lastRatio = ratio;
						}
					}else{
						// Once permission is lost or the recorder is gone, full volume is
						// reported.
						onResult.onVolumeChanged(100);
					}
				}
			}))));
			// Stops after getDuration seconds, matching the max duration set on the recorder
			// above.
			BaseScreen.getScreen().currentStage().addAction(Actions.delay(onResult.getDuration(), Actions.run(new Runnable() {
				@Override
				public void run() {
					stopRecorder();
				}
			})));
		}else{
			withOutPermission();
		}
	}
	
	private void stopRecorder(){
		//停止录音录制的音频文件
		disposeRecorder();
		if(onResult.getPlayBack()){
			getMarkScore(new Runnable() {
				@Override
				public void run() {
					// -1 is what showScore receives as the score.
					playBack(-1,new Runnable() {
						@Override
						public void run() {
							onResult.result(true,SCORE);
						}
					});
				}
			});
		}else{
			onResult.result(true,SCORE);
		}
	}
	
	private void getMarkScore(final Runnable run){
		if(onResult.isMark()){
			// Scoring runs on the screen's executor; run, and with it playback, is posted back to
			// the render thread.
			BaseScreen.getScreen().getExe().submit(new AsyncTask<Object>() {
				@Override
				public Object call() throws Exception {
					Gdx.app.log("AndroidRecorder2", "mark:"+words);
					ResultBean resultBean = RecorderUtils.getRecorderScore(accPath,words);
					onResult.setResultBean(resultBean);
					Gdx.app.postRunnable(run);
					return null;
				}
			});
		}else{
			run.run();
		}
	}

	/**
	 * stop throws when the recording has no valid data, e.g. when stopped right after start. The
	 * recorder is then replaced with a fresh one, so the reset and release below still act on a
	 * usable object. On both paths, mediaRecorder is null afterwards.
	 */
	public void disposeRecorder() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				Gdx.app.log("AndroidRecorder2", "disposeRecorder catch");
				e.printStackTrace();
				mediaRecorder.release();
				mediaRecorder = null;
				mediaRecorder = new MediaRecorder();
			}
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}
	
	public void dispose() {
		disposeRecorder();
		context = null;
	}

}
