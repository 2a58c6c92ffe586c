/*
 * Overlays a video player with a control bar: back, next, play/pause/replay and language buttons,
 * a progress fill and an optional row of word images tied to time points in the video. The
 * constructor builds and places the actors, adds only those the chosen bar type needs and hooks
 * the player's finish callback. setPoints, setWordPath and setVideoPaths are called after
 * construction to feed the word row and the language switch. Each frame, act reads the player
 * position to redraw the fill and move the highlighted word. Button clicks share one listener
 * gated by clickEnable, while taps on the video toggle the bar and delayHide hides it again.
 */
package com.elrotro.videoPlayer;

import cn.mirato.utils.Base;
import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseScreen;
import cn.mirato.utils.BaseStage;
import cn.mirato.utils.Resource;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.videoStage.VideoStage;

public class VideoBar extends BaseGroup {
	private static final String ORANGE = "d9881f";//字母颜色
	private static final String GREEN = "3fe718";//字母颜色
	private static final String GRAY = "9B9B9B";//字母颜色
	private ClickListener wordListener;

	/**
	 * Time marks in the player's position units; points[k] starts word k, and the last entry ends
	 * the last word, so there is one more point than word images.
	 */
	private Integer[] points;
	private String[] videoPaths;
	private String[] wordPath;
	private boolean clickEnable = true;
	private float maxProgress;
	/**
	 * 0 means the word row has not appeared yet; otherwise it is the 1-based index of the
	 * highlighted word, so wordImg[crtProgress - 1] is the green one.
	 */
	private int crtProgress = 0;
	private BaseImage[] wordImg;
	private boolean firstPlay;
	private VideoStage.VideoType type;
	private VideoPlayer player;
	private BaseImage back;
	private BaseImage btnNext;
	private BaseImage btnPlay;
	private BaseImage btnLanguage;
	private BaseImage barBg;
	private TextureRegion barFg;
	/**
	 * Set when playback ends; while true, taps on the video do not toggle the bar.
	 */
	private boolean finish;

	private bar bar;

	public VideoBar(BaseStage stage, VideoPlayer player, VideoStage.VideoType videoType) {
		this.player = player;
		type = videoType;
		setSize(BaseGame.WIDTH, BaseGame.HEIGHT);
		// On desktop only the local videoType is forced to videoBar, so the actors added below
		// change, while the type field used by the listeners keeps the caller's value.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			videoType = VideoStage.VideoType.videoBar;
			setVisible(true);
		} else
			setVisible(false);
		String chapterId = BaseScreen.getScreen().currentChapter().getChapterId();
		// A chapter not yet completed counts as a first play: Next stays hidden and the word
		// images start gray, which makes them unclickable.
		if (!BaseScreen.getScreen().queryChapterComp(chapterId)) {
			firstPlay = true;
		}

		setTouchable(Touchable.childrenOnly);

		back = new BaseImage("common/ui/game/back.png");
		btnNext = new BaseImage("common/ui/game/next.png");
		btnPlay = new BaseImage("common/ui/game/stop.png");
		btnPlay.setName("pause");

		btnLanguage = new BaseImage();

		if (BaseGame.EVENT.getClassId().contains("lo")) {
			barBg = new BaseImage("common/ui/game/lo_bar_bg.png");
			barFg = new TextureRegion((Texture) Resource.getResource().get("common/ui/game/lo_bar_fg.png"));
		} else {
			barBg = new BaseImage("common/ui/game/bar_bg.png");
			barFg = new TextureRegion((Texture) Resource.getResource().get("common/ui/game/bar_fg.png"));
		}


		bar = new bar();

		Base.setPosInt(back, stage.getOffset(Align.left) + 30, getHeight() - 120, Align.bottomLeft);
		Base.setPosInt(barBg, getWidth() * .5f, getHeight() - 30, Align.top);
		// The bar takes the full texture size here, before setProgress shrinks the region, so bar
		// width always means the full track.
		bar.setSize(barFg.getRegionWidth(), barFg.getRegionHeight());
		Base.setPosInt(bar, barBg.getX(Align.center), barBg.getY(Align.center), Align.center);

		Base.setPosInt(btnNext, stage.getOffset(Align.right) - 30, getHeight() - 30, Align.topRight);
		Base.setPosInt(btnLanguage, stage.getOffset(Align.left), 100, Align.bottomLeft);

		Base.setPosInt(btnPlay, getWidth() / 2, 30, Align.bottom);

		if (firstPlay) btnNext.setVisible(false);

		initListener();

		switch (videoType) {
			case videoBar:
				addActors(back, barBg, bar, btnNext, btnPlay);
				break;
			case wordsBar:
				addActors(back, barBg, bar, btnNext);
				break;
			case lauChangeBar:
				addActors(back, barBg, bar, btnNext, btnPlay, btnLanguage);
				break;
			case controlBar:
			case none:
				addActor(back);
				break;
		}

		// On finish the bar is shown and filled, the play button becomes replay on the render
		// thread, and after 2 seconds the stage's own finish callback runs.
		player.setOnFinish(new Runnable() {
			@Override
			public void run() {
				finish = true;
				clearActions();
				setVisible(true);
				if (type != VideoStage.VideoType.wordsBar) {
					btnNext.setVisible(true);
				} else {
					for (int i = 0; i < wordImg.length; i++)
						wordImg[i].setVisible(false);
				}
				btnLanguage.setVisible(true);
				setProgress(1);
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						btnPlay.setDrawable("common/ui/game/replay.png");
						btnPlay.setName("replay");
					}
				});
				addAction(Actions.delay(2, Actions.run(((BaseStage) getStage()).getOnFinish())));
			}
		});

	}

	private void initWordImages() {
		float offset = 100;
		wordImg = new BaseImage[wordPath.length];
		// Centers the row around the middle of the group; with 3 words and width W the centers
		// fall at W/2-100, W/2 and W/2+100.
		float startX = (getWidth() - (wordPath.length - 1) * offset) / 2;
		for (int i = 0; i < wordImg.length; i++) {
			wordImg[i] = new BaseImage(wordPath[i]);
			wordImg[i].setPosition(i * offset + startX, 10, Align.bottom);
			if (firstPlay) {
				wordImg[i].setColor(Color.valueOf(GRAY));
				// The user object mirrors the color so the word listener can test a word's state
				// by string.
				wordImg[i].setUserObject(GRAY);
			} else {
				wordImg[i].setColor(Color.valueOf(ORANGE));
				wordImg[i].setUserObject(ORANGE);
			}
			Base.intPos(wordImg[i]);
			// The index stored as the name is what the word listener parses to pick the seek
			// point.
			wordImg[i].setName("" + i);
			wordImg[i].addListener(wordListener);
			wordImg[i].setVisible(false);
			addActor(wordImg[i]);
		}
	}

	private void initListener() {
		ClickListener listener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (clickEnable) {
					Actor actor = event.getListenerActor();
					clearActions();
					// Blocks further clicks; btnPlay and the words-bar Next restore it at once,
					// btnLanguage through timers, back and the other Next leave it off.
					clickEnable = false;
					if (actor == back) {
						BaseScreen.getScreen().onBack(false);
					} else if (actor == btnNext) {
						if (type == VideoStage.VideoType.wordsBar) {
							actor.setVisible(false);
							player.seekTo(points[0]);
							clickEnable = true;
						} else {
							player.pause();
							maxProgress = 1;
							BaseScreen.getScreen().currentStage().getOnFinish().run();
						}
					} else if (actor == btnPlay) {
						if (btnPlay.getName().equals("replay")) {
							finish = false;
							player.seekTo(0);
							player.play();
							btnPlay.setDrawable("common/ui/game/stop.png");
							btnPlay.setName("stop");
							addAction(delayHide());
						} else if (player.isPlaying()) {
							player.pause();
							btnPlay.setDrawable("common/ui/game/play.png");
							btnPlay.setName("play");
						} else {
							player.play();
							btnPlay.setDrawable("common/ui/game/stop.png");
							btnPlay.setName("stop");
							addAction(delayHide());
						}
						clickEnable = true;
					} else if (actor == btnLanguage) {
						finish = false;
						// Restarts from 0 when more than 95% has played; at position 96000 of
						// 100000 the ratio is 0.96, so i becomes 0.
						int i = (player.currentPosition() * 1f / player.duration()) > 0.95f ? 0 : player
								.currentPosition();
						// The new file plays from the saved position once prepared; clicks come
						// back 0.5 s after that, and the 1.5 s timer below restores them if the
						// prepare callback is slow.
						player.setOnPrepare(new Runnable() {
							@Override
							public void run() {
								player.play();
								player.seekTo(i);
								btnLanguage.clearActions();
								btnLanguage.addAction(Actions.delay(.5f, Actions.run(new Runnable() {
									@Override
									public void run() {
										clickEnable = true;
									}
								})));
							}
						});
						btnLanguage.addAction(Actions.delay(1.5f, Actions.run(new Runnable() {
							@Override
							public void run() {
								clickEnable = true;
							}
						})));
						// The name holds the language offered next: "ch" loads videoPaths[0] and
						// then offers English, otherwise videoPaths[1] loads and Chinese is
						// offered.
						if (btnLanguage.getName().equals("ch")) {
							player.prepare(Resource.getFile(videoPaths[0]));
							btnLanguage.setName("en");
							btnLanguage.setDrawable("common/ui/game/btn_en.png");
							BaseGame.EVENT.setDefaultLanguageSetting(1);
						} else {
							player.prepare(Resource.getFile(videoPaths[1]));
							btnLanguage.setName("ch");
							btnLanguage.setDrawable("common/ui/game/btn_ch.png");
							BaseGame.EVENT.setDefaultLanguageSetting(0);
						}
						btnPlay.setDrawable("common/ui/game/stop.png");
						btnPlay.setName("stop");
						addAction(delayHide());
					}
				}
			}
		};
		back.addListener(listener);
		btnNext.addListener(listener);
		btnPlay.addListener(listener);
		btnLanguage.addListener(listener);

		// Tapping the video toggles the bar, and a shown bar gets a fresh auto-hide timer.
		player.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!finish) {
					if (isVisible()) {
						setVisible(false);
					} else {
						setVisible(true);
						addAction(delayHide());
					}
				}
			}
		});

		wordListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				BaseImage image = (BaseImage) event.getListenerActor();
				// Gray words are ignored; any other word becomes the green one, the old one turns
				// orange, and crtProgress is set to i + 1 so act next waits for points[i + 1].
				if (!((String) image.getUserObject()).equals(GRAY)) {
					int i = Integer.parseInt(image.getName());
					finish = false;
					wordImg[crtProgress - 1].setColor(Color.valueOf(ORANGE));
					wordImg[crtProgress - 1].setUserObject(ORANGE);
					wordImg[i].setColor(Color.valueOf(GREEN));
					wordImg[i].setUserObject(GREEN);
					crtProgress = i + 1;
					player.seekTo(points[i]);
				}
			}
		};
	}

	private Action delayHide() {
		// Clearing first leaves at most one pending hide; the bar hides after 2.5 s only if the
		// video is still playing, so a paused video keeps its controls.
		clearActions();
		return Actions.delay(2.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				if (player.isPlaying()) {
					setVisible(false);
				}
			}
		}));
	}

	public void setPoints(Integer... points) {
		if (points != null)
			this.points = points;
	}

	public void setWordPath(String[] wordPath) {
		if (wordPath != null) {
			this.wordPath = wordPath;
			initWordImages();
		}
	}

	public void setProgress(float barBgProgress) {
		// maxProgress keeps the furthest fraction ever reached, so seeking back does not lower it.
		if (barBgProgress > maxProgress) maxProgress = barBgProgress;
		// The fill is drawn by trimming the region; a bar 600 wide at 0.25 shows the left 150
		// pixels.
		barFg.setRegionWidth((int) (bar.getWidth() * barBgProgress));
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (player.isPlaying()) {
			int i = player.currentPosition();
			setProgress(i * 1f / player.duration());
			if (points != null) {
				// The word row appears once playback passes points[0], with the first word green.
				if (i > points[0] && crtProgress == 0) {
					for (int j = 0; j < wordImg.length; j++) {
						wordImg[j].setVisible(true);
					}
					crtProgress = 1;
					wordImg[crtProgress - 1].setColor(Color.valueOf(GREEN));
					wordImg[crtProgress - 1].setUserObject(GREEN);
				}
				// Advances at most one word per frame, so a seek across several points catches up
				// over the next frames. With points {1000, 3000, 5000, 7000}: past 3000 word 1
				// turns green, past 5000 word 2, and past 7000 crtProgress equals 3, the last
				// index, so word 2 just turns orange.
				if (crtProgress > 0 && i > points[crtProgress]) {
					if (crtProgress == points.length - 1) {
						wordImg[crtProgress - 1].setColor(Color.valueOf(ORANGE));
						wordImg[crtProgress - 1].setUserObject(ORANGE);
					} else {
						crtProgress += 1;
						wordImg[crtProgress - 1].setColor(Color.valueOf(GREEN));
						wordImg[crtProgress - 1].setUserObject(GREEN);
						wordImg[crtProgress - 2].setColor(Color.valueOf(ORANGE));
						wordImg[crtProgress - 2].setUserObject(ORANGE);
					}
				}
			}
		}
	}

	public BaseImage getBtnLanguage() {
		return btnLanguage;
	}

	public void setVideoPaths(String... videoPaths) {
		this.videoPaths = videoPaths;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Highest fraction reached; the non-word Next button sets it to 1.
	 */
	public float getMaxProgress() {
		return maxProgress;
	}

	/**
	 * Draws the trimmed fill region at the actor's position; its width follows setProgress.
	 */
	private class bar extends Actor {
		@Override
		public void draw(Batch batch, float parentAlpha) {
			batch.draw(barFg, getX(), getY());
		}
	}
}
