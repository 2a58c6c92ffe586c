/*
 * Builds a full-screen result overlay that shows a win or lose animation with sounds, chosen from
 * a score. The constructor reads the class type from BaseGame.EVENT once. From it, the constructor
 * registers asset directories and picks the spine atlas and voice paths. asyncLoad must run before
 * show, since it builds the sounds, showGroup and every spine actor that show and playSpine use.
 * show plays the sounds and hands the win or lose flag to playSpine, which times the animations
 * with actions. The exit and again buttons then hide the overlay and pass control back to the
 * current BaseScreen.
 */
package com.elrotro.widget;

import cn.mirato.utils.Base;
import cn.mirato.utils.BaseEvent;
import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseScreen;
import cn.mirato.utils.BaseSound;
import cn.mirato.utils.Resource;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.R.R;

public class FinishWindow extends BaseGroup {

	/**
	 * Fixed at construction; it picks the asset paths and which of the two spine layouts initSpine
	 * builds.
	 */
	private BaseEvent.ClassType classType;
	private BaseImage bg;
	/**
	 * For PY only bankSpine is built, and for other types back, the fronts and the heroes are
	 * built, so the other layout's fields stay null.
	 */
	private SpineGroup back, light, frontWin, frontLose, wordWin, wordLose, star1, star2, animWin, animLose, exit, again, bankSpine;
	private BaseGroup showGroup;
	private boolean isShow;
	/**
	 * spinePath holds the background, front win, front lose, hero win and hero lose at indexes 0
	 * to 4, while PY has only index 0. soundPath holds the win voice, lose voice and effect.
	 */
	private String soundPath[], spinePath[];
	private BaseSound sounds;
	/**
	 * Changed only through setLoad; nothing in this class sets it.
	 */
	private boolean isLoad;
	
	public FinishWindow() {
		super();
		
		classType = BaseGame.EVENT.getClassType();
		
		// The shared "other" directory is added for every type, because the words, light, stars,
		// buttons and win/lose sounds come from it.
		Resource action = Resource.getResource();
		action.addDir(R.common.finishWindow.other.class);
		switch (classType) {
		case MA:
			action.addDir(R.common.finishWindow.ma.class);
			
			spinePath = new String[]{
					"common/finishWindow/ma/ma_bg.atlas",
					"common/finishWindow/ma/ma_fg.atlas",
					"common/finishWindow/ma/ma_fg_lose.atlas",
					"common/finishWindow/ma/ma_dog.atlas",
					"common/finishWindow/ma/ma_dog_lose.atlas"};
			
			soundPath = new String[]{
					"common/finishWindow/ma/svo_ma_dog_win.mp3",
					"common/finishWindow/ma/svo_ma_dog_lose.mp3", 
					"common/finishWindow/ma/sfx_ma_dog.mp3" };
			break;
		case EN:
			action.addDir(R.common.finishWindow.en.class);
			
			spinePath = new String[]{
					"common/finishWindow/en/en_bg.atlas",
					"common/finishWindow/en/en_fg.atlas",
					"common/finishWindow/en/en_fg_lose.atlas",
					"common/finishWindow/en/en_fox.atlas",
					"common/finishWindow/en/en_fox_lose.atlas"};
			
			soundPath = new String[]{
					"common/finishWindow/en/svo_lo_fox_win.mp3",
					"common/finishWindow/en/svo_lo_fox_lose.mp3", 
					"common/finishWindow/en/sfx_en_fox.mp3" };
			break;
		case LO:
			action.addDir(R.common.finishWindow.lo.class);
			
			spinePath = new String[]{
					"common/finishWindow/lo/lo_bg.atlas",
					"common/finishWindow/lo/lo_fg.atlas",
					"common/finishWindow/lo/lo_fg_lose.atlas",
					"common/finishWindow/lo/lo_cat.atlas",
					"common/finishWindow/lo/lo_cat_lose.atlas"};
			
			soundPath = new String[]{
					"common/finishWindow/lo/svo_lo_cat_win.mp3",
					"common/finishWindow/lo/svo_lo_cat_lose.mp3", 
					"common/finishWindow/lo/sfx_lo_cat.mp3" };
			break;
		case SZ:
		// SZ falls through and uses the RZ assets.
		case RZ:
			action.addDir(R.common.finishWindow.rz.class);
			
			spinePath = new String[]{
					"common/finishWindow/rz/rz_bg.atlas",
					"common/finishWindow/rz/rz_fg.atlas",
					"common/finishWindow/rz/rz_fg_lose.atlas",
					"common/finishWindow/rz/rz_rabbit.atlas",
					"common/finishWindow/rz/rz_rabbit_lose.atlas"};
			
			soundPath = new String[]{
					"common/finishWindow/rz/svo_rz_rabbit_win.mp3",
					"common/finishWindow/rz/svo_rz_rabbit_lose.mp3", 
					"common/finishWindow/rz/sfx_rz_rabbit.mp3" };
			break;
		// PY lands here and gets one combined atlas instead of five.
		default:
			action.addDir(R.common.finishWindow.py.class);
			
			spinePath = new String[]{
					"common/finishWindow/py/jiesuan.atlas"};
			
			soundPath = new String[]{
					"common/finishWindow/py/svo_py_dog_win.mp3",
					"common/finishWindow/py/svo_py_dog_lose.mp3", 
					"common/finishWindow/py/sfx_py_dog.mp3" };
			break;
		}
		
		setSize(Base.w2px(1), Base.h2px(1));
		
		bg = new BaseImage();
		// A 1x1 black drawable is stretched by scale rather than size, so a 1280x720 group gives
		// scale 1280 by 720.
		bg.setDrawable(BaseImage.getDrawable(Color.BLACK, 1, 1));
		bg.setScale(getWidth(), getHeight());
	}
	
	public void asyncLoad(){
		initSpine();
	}
	
	public boolean isLoad() {
		return isLoad;
	}
	
	public void setLoad(boolean load) {
		isLoad = load;
	}
	
	/**
	 * Only bg, light, the stars and showGroup become children here; the rest join showGroup during
	 * playSpine.
	 */
	private void initSpine(){
		sounds = new BaseSound(1.0f);
		sounds.add("win", "common/finishWindow/other/sfx_win.mp3");
		sounds.add("lose", "common/finishWindow/other/sfx_lose.mp3");
		sounds.add("win_voice", soundPath[0]);
		sounds.add("lose_voice", soundPath[1]);
		sounds.add("effect", soundPath[2]);
		
		showGroup = new BaseGroup();
		showGroup.setSize(getWidth(), getHeight());
		showGroup.setOrigin(Align.center);
		
		wordWin = new SpineGroup("common/finishWindow/other/win.atlas");
		wordLose = new SpineGroup("common/finishWindow/other/lose.atlas");
		wordWin.setSizeToSpine();
		wordLose.setSizeToSpine();
		// y 360 is the non-PY spot; playSpine moves both words to 300 for PY.
		wordWin.setPosition(getWidth() * 0.5f, 360, Align.center);
		wordLose.setPosition(getWidth() * 0.5f, 360, Align.center);
		
		light = new SpineGroup("common/finishWindow/other/light.atlas");
		star1 = new SpineGroup("common/finishWindow/other/star.atlas");
		star2 = new SpineGroup("common/finishWindow/other/star.atlas");
		exit = new SpineGroup("common/finishWindow/other/exit.atlas");
		again = new SpineGroup("common/finishWindow/other/again.atlas");
		light.setSizeToSpine();
		star1.setSizeToSpine();
		star2.setSizeToSpine();
		exit.setSizeToSpine();
		again.setSizeToSpine();
		light.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
		star1.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
		star2.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
		// The buttons sit either side of centre at 45% and 55% of the width.
		exit.setPosition(getWidth() * 0.45f, 220, Align.center);
		again.setPosition(getWidth() * 0.55f, 220, Align.center);
		
		if(classType == BaseEvent.ClassType.PY){
			bankSpine = new SpineGroup(spinePath[0]);
			bankSpine.setSizeToSpine();
			bankSpine.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
		}else{
			back = new SpineGroup(spinePath[0]);
			frontWin = new SpineGroup(spinePath[1]);
			frontLose = new SpineGroup(spinePath[2]);
			back.setSizeToSpine();
			frontWin.setSizeToSpine();
			frontLose.setSizeToSpine();
			
			initHero();
			
			back.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
			frontWin.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
			frontLose.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
			
			// Per-type offsets nudge the front layers for EN and LO.
			if(classType == BaseEvent.ClassType.EN){
				frontWin.moveBy(-30, -5);
				frontLose.moveBy(-30, -5);
			}else if(classType == BaseEvent.ClassType.LO){
				frontWin.moveBy(0, -30);
				frontLose.moveBy(0, -40);
			}
		}
		
		exit.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// The exit action runs only after the touch_up animation finishes, so the press
				// animation is seen before the screen goes back.
				exit.playAnim("touch_up", false, new Runnable() {
					@Override
					public void run() {
						BaseScreen.getScreen().onBack(true);
						hide();
					}
				});
			}
		});
		
		again.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				again.playAnim("touch_up", false, new Runnable() {
					@Override
					public void run() {
						hide();
						BaseScreen.getScreen().replay();
					}
				});
			}
		});
		
		// Child order sets draw order: bg is drawn first, then light and stars, with showGroup on
		// top.
		addActors(bg, light, star1, star2, showGroup);
	}
	
	private void initHero(){
		animWin = new SpineGroup(spinePath[3]);
		animWin.setSizeToSpine();
		// Bottom origin makes any scale or rotation pivot at the hero's feet.
		animWin.setOrigin(Align.bottom);
		animWin.setPosition(getWidth() * 0.5f, 560, Align.center);
		
		animLose = new SpineGroup(spinePath[4]);
		animLose.setSizeToSpine();
		animLose.setOrigin(Align.bottom);
		animLose.setPosition(getWidth() * 0.5f, 580, Align.center);
		
		if (classType == BaseEvent.ClassType.EN) {
			animWin.moveBy(30, 0);
			animLose.moveBy(30, -20);
		}
	}
	
	private void playSpine(final boolean pass){
		// Clearing first lets a repeat show start with an empty stage instead of stacking actors.
		showGroup.clear();
		
		star1.setVisible(false);
		star2.setVisible(false);
		light.setVisible(false);
		
		star1.playAnim("idle", true);
		// star2 starts 0.8 s after star1, so the two copies of the same star spine don't play in
		// step.
		star2.addAction(Actions.delay(0.8f, Actions.run(new Runnable() {
			@Override
			public void run() {
				star2.playAnim("idle", true);
			}
		})));
		// The time scale is reset because a previous show left it at 0.5 after "in" finished.
		light.getSpine().setTimeScale(1);
		light.playAnim("in", false, 0, new Runnable() {
			@Override
			public void run() {
				light.getSpine().setTimeScale(0.5f);
				light.playAnim("idle", true);
			}
		});
		
		if(classType == BaseEvent.ClassType.PY){
			bankSpine.playAnim(pass ? "in_right" : "in_wrong", false, 0, new Runnable() {
				@Override
				public void run() {
					sounds.play(pass ? "win_voice" : "lose_voice", false);
					bankSpine.playAnim(pass ? "right" : "wrong", true);
				}
			});
			
			// Steps the spine by one 1/30 s frame before it joins showGroup, so its first drawn
			// frame comes from the animation just set.
			bankSpine.act(1f / 30f);
			showGroup.addActor(bankSpine);
			
			// These moves stick for later shows, which is harmless because only PY reaches them.
			wordWin.setPosition(getWidth() * 0.5f, 300, Align.center);
			wordLose.setPosition(getWidth() * 0.5f, 300, Align.center);
			exit.setPosition(getWidth() * 0.45f, 185, Align.center);
			again.setPosition(getWidth() * 0.55f, 185, Align.center);
		}else{
			star1.setVisible(true);
			star2.setVisible(true);
			light.setVisible(true);
			
			back.playAnim("in", false, 0, new Runnable() {
				@Override
				public void run() {
					back.playAnim("idle", true);
				}
			});
			showGroup.addActor(back);
			
			(pass ? frontWin : frontLose).playAnim("in", false, 0, new Runnable() {
				@Override
				public void run() {
					(pass ? frontWin : frontLose).playAnim("idle", true);
				}
			});
			showGroup.addActor(pass ? frontWin : frontLose);
			
			// After 0.2 s the hero is inserted right after back, so it draws over the background
			// but under the front layer, and its voice starts with it.
			showGroup.addAction(Actions.delay(0.2f, Actions.run(new Runnable() {
				@Override
				public void run() {
					showGroup.addActorAfter(back, pass ? animWin : animLose);
					(pass ? animWin : animLose).playAnim("idle", true, 0, null);
					sounds.play(pass ? "win_voice" : "lose_voice", false);
				}
			})));
		}
		
		// The black backdrop snaps to transparent and then fades to 0.6 alpha over 0.3 s.
		bg.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(0.6f, 0.3f)));
		// Delays in the sequence add up: the word appears at 0.7 s, exit at 1.0 s and again at 1.3
		// s.
		showGroup.addAction(Actions.sequence(
					Actions.delay(0.7f, Actions.run(new Runnable() {
						@Override
						public void run() {
							showGroup.addActor(pass ? wordWin : wordLose);
							(pass ? wordWin : wordLose).playAnim("idle", false);
						}
					})),
					Actions.delay(0.3f, Actions.run(new Runnable() {
						@Override
						public void run() {
							showGroup.addActor(exit);
							exit.playAnim("in", false);
						}
					})),
					Actions.delay(0.3f, Actions.run(new Runnable() {
						@Override
						public void run() {
							showGroup.addActor(again);
							again.playAnim("in", false);
						}
					}))
				));
	}
	
	public void hide(){
		// Only the flag is cleared, which lets the next show call run again.
		if(isShow){
			isShow = false;
		}
	}

	public void show(int score){
		// A second call while shown does nothing, so sounds and animations can't overlap.
		if(!isShow){
			isShow = true;
			
			// 80 is the pass mark, so 80 wins and 79 loses. A win plays both the jingle and the
			// effect, while the voice comes later from playSpine.
			if(score >= 80){
				sounds.play("win", false);
				sounds.play("effect", false);
			}else{
				sounds.play("lose", false);
			}
			
			BaseGame.EVENT.setPlay(true);
			// Passes the same threshold result as a flag, true for any score of 80 or more.
			playSpine(score < 80 ? false : true);
		}
	}
	
	public boolean isShow() {
		return isShow;
	}
	
	@Override
	public void dispose() {
		Gdx.app.log("FinishWindow", "dispose");
		super.dispose();
	}
}
