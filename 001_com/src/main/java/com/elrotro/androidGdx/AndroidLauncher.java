package com.elrotro.androidGdx;

import cn.mirato.utils.BaseGame;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * The lesson's launcher on Android, for its own start (AndroidAccess) and for the host app's
 * GameActivity, which loads it by name and builds it through its one public constructor.
 */
public class AndroidLauncher extends BaseLauncher {

	public AndroidLauncher(AndroidApplication app) {
		super(app);
	}

	@Override
	protected BaseGame initGame() {
		return new BaseGame(event);
	}
}
