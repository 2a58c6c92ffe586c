/*
 * Android side of the BaseEvent callbacks: each call reaches the running activity by casting
 * Gdx.app to AndroidApplication, and work that touches views or the window is posted to the UI
 * thread.
 */
package com.elrotro.androidGdx;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import cn.mirato.utils.BaseEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.elrotro.videoPlayer.VideoPlayerAndroid;

public class AndroidEvent extends BaseEvent{

	@Override
	public void showText(final String text,final int time) {
		((AndroidApplication)Gdx.app).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(((AndroidApplication)Gdx.app), text,time).show();
			}
		});
	}
	
	@Override
	public VideoPlayerAndroid createVideoPlayer() {
		return new VideoPlayerAndroid();
	}

	@Override
	public void gotoWeb(String url) {
		// Any failure, such as no installed app being able to open the URL, is swallowed silently.
		try{
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");    
			Uri content_url = Uri.parse(url);   
			intent.setData(content_url);
			((AndroidApplication)Gdx.app).startActivity(intent);
		}catch (Exception e) {
		}
	}

	@Override
	public void wake(final boolean wake) {
		((AndroidApplication)Gdx.app).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BaseLauncher.get().wake(wake);
			}
		});
	}
	
	@Override
	public String getVersion() {
		// Returned when the package lookup throws; otherwise the result is versionCode as text,
		// e.g. 12 gives "12".
		String s = "0";
		try {
			PackageInfo info = ((AndroidApplication)Gdx.app).getPackageManager().getPackageInfo(((AndroidApplication)Gdx.app).getPackageName(), 0);
			s = info.versionCode+"";
		} catch (Exception e) {
		}
		return s;
	}
	
}
