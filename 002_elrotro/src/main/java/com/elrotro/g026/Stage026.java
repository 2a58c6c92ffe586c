/*
 * Runs a word-recognition fishing round: six fish each carry a different word, the stage shows and
 * speaks a target word, and the player clicks the fish carrying it. show() plays the opening voice
 * and builds the fish only when it ends. A click swims the fish to the cat. A match advances the
 * game bar and calls next() for a new target. A mismatch counts against the score, flashes the
 * correct fish and lets the wrong one swim back. After seven matches the finish callback runs.
 */
package com.elrotro.g026;

import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseSound;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.UI.GameBar;
import com.elrotro.utils.RandomUtil;
import com.elrotro.widget.Cloud;
import com.elrotro.widget.SpineGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Stage026 extends BaseStage {

	private GameBar bar;
	private BaseImage bg;
	private BaseImage bg2;
	private BaseSound sound;
	private BaseMusic beginMusic;
	private BaseGroup showGroup;
	private BaseImage showImage;
	private CatSpineGroup cat;

	private RandomUtil<words> randomWords;
	private words currentWord;
	private int successNum = 0;
	/**
	 * Mismatched catches; each costs 3 points in getScore().
	 */
	private int wrongNum ;
	/**
	 * Maps each target word to the id passed to setWrong() when a fish with another word was
	 * caught.
	 */
	private HashMap<words, String> wrongId;
	
	private   float[] fishY = new float[] {560,560,560,700,700,700};// 每条鱼距顶部的高度
	/**
	 * Entry i of fishY and entry i of fishX belong to fish i.
	 */
	private   Vector2[] fishX = new Vector2[]{new Vector2(100, 580),new Vector2(570,980),new Vector2(780,1200),
			new Vector2(120,460),new Vector2(480,890),new Vector2(750,1020)};// 每条鱼游动的左右边界
	
	/**
	 * Bounds and height of the fish most recently clicked, read 2 seconds later to resume a
	 * released fish's patrol.
	 */
	private Vector2 currentVector2;
	private float currentY;
	/**
	 * Word indices not yet assigned; initFish() removes one per fish, so its six entries give the
	 * six fish six different words.
	 */
	private List<Integer> num = new ArrayList<Integer>();
	private List<FishSpineGroup> fishs = new ArrayList<FishSpineGroup>();
	
	// 要认的字
	public enum words {
		cloud, fire, moom, moutain, sun, water;
		/**
		 * Filled in by initEnum() and null until initStage() runs.
		 */
		String soundPath;
		String path;
		String showImagePath;
	}

	public Stage026(final String gameName) {
		super(gameName);
	}

	public void asyncLoad() {
		initStage();
	}

	@Override
	public void show() {
		super.show();
		// The fish are created only after this clip ends, so nothing can be clicked before then.
		beginMusic = new BaseMusic(this, "ch2/g026/sound/l00rz001_lvo_begin.mp3", 1);
		beginMusic.setFinish(new Runnable() {
			@Override
			public void run() {
				initFish();
			}
		});
		beginMusic.play(false);
		playBgm("ch2/g026/sound/l00rz001_lvo_bgm.mp3", -1);
	}

	public int getScore() {
		// Integer percent of bar progress minus 3 per mistake, floored at 0: 7 of 7 with 2
		// mistakes gives 700 / 7 - 6 = 94.
		int score = bar.getTimes() * 100 / bar.getMaxTimes()-3*wrongNum;
		return score <= 0 ? 0 : score;
	}

	private void initStage() {

		// Must run before initSound(), which reads soundPath from each word.
		initEnum();
		randomWords = new RandomUtil<Stage026.words>(words.values());

		initSound();

		// The bar counts 0 to 7 matches; next() ends the round on the seventh success.
		bar = new GameBar(this, 0, 7);
		bg = new BaseImage("ch2/g026/image/l00rz001_bg.png");
		bg2 = new BaseImage("ch2/g026/image/l00rz001_bg2.png");

		showGroup = new BaseGroup();
		BaseImage label = new BaseImage("ch2/g026/image/l00rz001_label.png");
		showImage = new BaseImage();

		showGroup.addActor(label);
		showGroup.setSize(label.getWidth(), label.getHeight());
		showGroup.addActor(showImage);
		showImage.setPosition(10, 120);
		showGroup.setPosition(207, getHeight() - 360);

		SpineGroup island = new SpineGroup("ch2/g026/anim/l00rz001_island.atlas");
		BaseImage fishBox = new BaseImage("ch2/g026/image/l00rz001_fish_box.png");
		BaseImage sea = new BaseImage("ch2/g026/image/l00rz001_sea.png");

		fishBox.setPosition(669, getHeight() - 315);

		cat = new CatSpineGroup();
		cat.setPosition(600, getHeight() - 300);
		cat.playAnim("idle2", true);

		Bubble bubble1 = new Bubble();
		bubble1.setPosition(150, 0);
		Bubble bubble2 = new Bubble();
		bubble2.setPosition(1050, 0);

		island.playAnim("animation", true);
		island.setSizeToSpine();
		island.setPosition(200, getHeight() - 380);

		Cloud cloud = new Cloud(this, 3);
		cloud.setPosition(0, getHeight() * 2 / 3);
		
		wrongId=new HashMap<Stage026.words, String>();
		
		wrongId.put(words.cloud, "rz_cha0001");
		wrongId.put(words.sun, "rz_cha0002");
		wrongId.put(words.moom, "rz_cha0003");
		wrongId.put(words.moutain, "rz_cha0004");
		wrongId.put(words.water, "rz_cha0005");
		wrongId.put(words.fire, "rz_cha0006");
		
		// Add order sets drawing order, later actors over earlier ones; the fish, added afterwards
		// in initFish(), draw above all of these.
		addActor(bg);
		addActor(cloud);
		addActor(island);
		addActor(fishBox);
		addActor(showGroup);
		addActor(bg2);
		addActor(bubble1);
		addActor(bubble2);
		addActor(sea);
		addActor(cat);
		addActor(bar);
	}

	private void initSound() {
		sound = new BaseSound(this, 1);
		for (words w : words.values()) {
			sound.add(w.toString(), w.soundPath, 1);
		}
		sound.add("right", "ch2/g026/sound/l00rz001_sfx_shanggou.mp3", 1);
		sound.add("wrong", "ch2/g026/sound/l00rz001_sfx_taoli.mp3", 1);
	}

	private void initEnum() {
		words.cloud.path = "ch2/g026/image/l00rz001_yun.png";
		words.fire.path = "ch2/g026/image/l00rz001_huo.png";
		words.moom.path = "ch2/g026/image/l00rz001_yue.png";
		words.moutain.path = "ch2/g026/image/l00rz001_shan.png";
		words.sun.path = "ch2/g026/image/l00rz001_ri.png";
		words.water.path = "ch2/g026/image/l00rz001_shui.png";

		words.cloud.soundPath = "ch2/g026/sound/l00rz001_svo_cloud.mp3";
		words.fire.soundPath = "ch2/g026/sound/l00rz001_svo_fire.mp3";
		words.moom.soundPath = "ch2/g026/sound/l00rz001_svo_moon.mp3";
		words.moutain.soundPath = "ch2/g026/sound/l00rz001_svo_moutain.mp3";
		words.sun.soundPath = "ch2/g026/sound/l00rz001_svo_sun.mp3";
		words.water.soundPath = "ch2/g026/sound/l00rz001_svo_water.mp3";

		words.cloud.showImagePath = "ch2/g026/image/l00rz001_cloud.png";
		words.fire.showImagePath = "ch2/g026/image/l00rz001_fire.png";
		words.moom.showImagePath = "ch2/g026/image/l00rz001_moon.png";
		words.moutain.showImagePath = "ch2/g026/image/l00rz001_mountain.png";
		words.sun.showImagePath = "ch2/g026/image/l00rz001_sun.png";
		words.water.showImagePath = "ch2/g026/image/l00rz001_water.png";
		
		for (int i = 0; i < 6; i++) {
			num.add(i);
		}
	}

	
	private void initFish() {
		// Sets and speaks the first target before any fish exists.
		getCurrentWord();
		for (int i = 0; i < fishX.length; i++) {
			final FishSpineGroup fish=new FishSpineGroup();
			boolean flipx = MathUtils.randomBoolean();
			// Each fish starts off screen on a random side, flipped to face inward: flipped fish
			// start at -200 and face right.
			float startX = flipx ? -200 : 1400;
			final float y = getHeight()-fishY[i];
			final Vector2 fishXRandom = fishX[i];
			fish.setPosition(startX, y);
			fish.setFlipX(flipx);
			fish.setFinshX(fishXRandom);
			
			// Takes a random remaining index and removes it, so no two fish share a word.
			int randomInt=MathUtils.random(0, num.size()-1);
			fish.setWord(words.values()[num.get(randomInt)]);
			num.remove(randomInt);
			// bg only hosts the timer; fish i starts patrolling after a random 0.01 to 0.1 seconds
			// times i, so fish 0 starts at once.
			bg.addAction(Actions.sequence(Actions.delay(MathUtils.random(0.01f, 0.1f)*i),Actions.run(new Runnable() {	
				@Override
				public void run() {
					fish.addAction(FishAction(fishXRandom, y));
				}
			})));
			fish.addListener(new ClickListener() {
				public void clicked(InputEvent event, float clickX, float clickY) {
				// Every fish count is cleared, then this fish's own count is restored before
				// Click() adds one; a hooked fish is reset to 0, so a click normally brings it to
				// 1 and hooks it.
				int clickTimes=fish.getClickTimes();
					setFishClickTimes();
				fish.setClickTimes(clickTimes);
				fish.Click();
				sound.play(fish.getWord().toString(), false);
				if(fish.getClickTimes()==1){
					fish.setClickTimes(0);
					// Every fish stays disabled until a cat animation callback enables them again,
					// so only one fish is on the line at a time.
					setFishTouchable(Touchable.disabled);
					fish.setOrigin(Align.center);
					final Vector2 fishVector2=cat.getFishVector2();
					fish.setFlip(false);
					// Turns the fish toward the cat: flipped, facing right, when it is left of the
					// cat's fish point.
					if(fish.getX()<fishVector2.x){
						fish.setFlipX(true);
					}else{
						fish.setFlipX(false);
					}
					// Stored so the release timer below resumes this fish's patrol from the stage
					// fields.
					currentVector2=fishXRandom;
					currentY=y;
					fish.addAction(Actions.sequence(Actions.moveToAligned(fishVector2.x, fishVector2.y, Align.center, 1), Actions.run(new Runnable() {
						@Override
						public void run() {
							fish.getBite();
							cat.setCurrentFish(fish);
							// Words are enum constants, so identity is the match test.
							if(currentWord==fish.getWord()){
								sound.play("right",false);
								bar.addTimes(true);
								cat.playAnim("pull", false,new Runnable() {
									
									@Override
									public void run() {
										setFishTouchable(Touchable.enabled);
										cat.setCurrentFish(null);
										cat.playAnim("idle2", true);
										next();
									}
								});
								// Hides the caught fish 0.6 seconds into the pull; next() makes it
								// visible again after it leaves the screen.
								cat.addAction(Actions.delay(0.6f,Actions.run(new Runnable() {
									@Override
									public void run() {
										
										fish.setVisible(false);
										
									}
								})));
							}else{
								wrongNum++;
								sound.play("wrong",false);
								setWrong(wrongId.get(currentWord));
								// Flashes the bubble of the fish carrying the target word, not of
								// the fish that was caught.
								getCurrentFish().prompt();
								fish.playAnim("struggle", true);
								cat.playAnim("break", false,new Runnable() {
									@Override
									public void run() {
										setFishTouchable(Touchable.enabled);
										cat.playAnim("idle2", true);
									}
								});
								// After 2 seconds the fish is freed from the cat and resumes
								// patrol between the stored bounds.
								cat.addAction(Actions.delay(2,Actions.run(new Runnable() {
									@Override
									public void run() {
										cat.setCurrentFish(null);
										fish.escape();
										fish.addAction(FishAction(currentVector2, currentY));
									}
								})));
							}
							
						}
					})));
				}
				}
			});
			fishs.add(fish);
			addActor(fish);
		}
	}
	/**
	 * Setting each count to 0 also turns every bubble white.
	 */
	private void setFishClickTimes(){
		for (FishSpineGroup fish : fishs) {
			fish.setClickTimes(0);
		}
	}
	private FishSpineGroup getCurrentFish(){
		FishSpineGroup fish=null;
		for (FishSpineGroup fishSpineGroup : fishs) {
			// With six different words at most one fish matches; null is returned if none does.
			if(fishSpineGroup.getWord()==currentWord){
				fish=fishSpineGroup;
				break;
			}
		}
		return fish;
	}
	private void getCurrentWord() {
		// Draws the next target, then updates the label image and speaks it.
		currentWord = randomWords.getListRandom();
		System.out.println(currentWord.name());
		showImage.setDrawable(currentWord.showImagePath);
		sound.play(currentWord.toString(), false);
	}

	private void next() {
		successNum++;
		// The seventh match ends the round; earlier matches pick a new target and send every fish
		// away.
		if (successNum > 6) {
			getOnFinish().run();
		} else {
			getCurrentWord();
			for (int i=0;i<fishs.size();i++) {
				final FishSpineGroup fish=fishs.get(i);
				fish.clearActions();
				fish.setFlip(false);
				float x = 0;
				// Each fish leaves over 1 second toward the side it faces, to 1400 when facing
				// right or -200 when facing left, then is reset and resumes patrol on row i.
				switch (fish.getO()) {
				case right:
					x = 1400;
					break;
				case left:
					x = -200;
					break;
				}
				final Vector2 fishXRandom = fishX[i];
				final float y = getHeight()-fishY[i];
				fish.addAction(Actions.sequence(Actions.moveTo(x, fish.getY(), 1), Actions.run(new Runnable() {
					@Override
					public void run() {
						fish.escape();
						fish.setVisible(true);
						// Restores the row height, since a caught fish was moved to the cat's
						// point.
						fish.setPosition(fish.getX(), y);
					}
				}), FishAction(fishXRandom, y)));
			}
		}
	}
	private Action FishAction(final Vector2 fishXRandom,final float y){
		// MathUtils.random(int, int) gives whole seconds, so each leg takes 6 to 10 seconds; the
		// durations are drawn once when the action is built and then repeat.
		return Actions.forever(Actions.sequence(
				Actions.moveTo(fishXRandom.x, y, MathUtils.random(6, 10)),
				Actions.moveTo(fishXRandom.y, y, MathUtils.random(6, 10))));
	}
	private void setFishTouchable(Touchable touchable){
		for (FishSpineGroup fish : fishs) {
			fish.setTouchable(touchable);
		}
	}
}
