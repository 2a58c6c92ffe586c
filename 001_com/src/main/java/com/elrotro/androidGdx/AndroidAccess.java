/*
 * Runs the libGDX game as an Android activity and hands its lifecycle, back key and touch events
 * to an AndroidLauncher. Gdx.audio is replaced by a dynamic proxy around the real audio object, so
 * AndroidMusic objects it returns treat a MediaPlayer error as a normal completion.
 */
package com.elrotro.androidGdx;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidMusic;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 通过代理包装Gdx.audio，为新建的AndroidMusic设置错误监听，
 * 播放出错时按播放完成处理
 * */
public class AndroidAccess extends AndroidApplication{
	private AndroidLauncher launcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// classId is the last segment of the package name, e.g. "com.elrotro.abc" gives "abc". It
		// must be on the intent before the launcher below is created, so the launcher can read it.
		String[] packnames = this.getPackageName().split("\\.");
		String classId = packnames[packnames.length-1];
		getIntent().putExtra("classId", classId);
		launcher = new AndroidLauncher(this);
		// Each Audio call goes to the object getAudio() returns, and its result comes back
		// unchanged; AndroidMusic results get an error listener added first.
		Object audio = Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class[]{Audio.class}, new AndroidAudioProxyHandler(getAudio()));
		Gdx.audio = (Audio) audio;
	}
	
	@Override
	protected void onPause() {
		launcher.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		launcher.onResume();
		super.onResume();
		// Rebuilt after super.onResume, so the wrapped audio is what Gdx.audio holds once resuming
		// is done.
		Object audio = Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class[]{Audio.class}, new AndroidAudioProxyHandler(getAudio()));
		Gdx.audio = (Audio) audio;
	}
	
	@Override
	protected void onDestroy() {
		launcher.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so the launcher alone decides what the back key does.
		launcher.onBackPressed();
	}
	
	@Override
	public void finish() {
		launcher.finish();
		super.finish();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The launcher's gesture detector sees each event first; normal dispatch runs only when
		// the detector does not consume it.
		boolean result = launcher.dispatchTouchEvent(ev);
		if(!result){
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}
	
	private class AndroidAudioProxyHandler implements InvocationHandler{
		private Object receiver;
		public AndroidAudioProxyHandler(Object receiver) {
			super();
			this.receiver = receiver;
		}
		
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			final Object music = method.invoke(this.receiver, args);
			if(music != null && music instanceof AndroidMusic){
				// AndroidMusic keeps its MediaPlayer in a private field, which is read here by
				// reflection.
				Field playerField = AndroidMusic.class.getDeclaredField("player");
				playerField.setAccessible(true);
				Object player = playerField.get(music);
				if(player != null && player instanceof MediaPlayer){
					((MediaPlayer)player).setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							((AndroidMusic)music).onCompletion(mp);
							// Returning true marks the error as handled; calling onCompletion
							// directly lets whatever waits for the end of the music still run.
							return true;
						}
					});
				}
			}
			return music;
		}
	}
}
