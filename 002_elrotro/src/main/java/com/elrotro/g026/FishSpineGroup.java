/*
 * Shows one of five fish Spine animations, chosen at random, with a word bubble as a child actor.
 * On each frame act() calls swim(), which turns the fish to face right at the left bound of finshX
 * and left at its right bound, and copies that flip onto the bubble. The stage drives the click
 * count and bubble colour, hooks the fish with getBite() and releases it with escape().
 */
package com.elrotro.g026;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.elrotro.widget.SpineGroup;

/**
 * 鱼
 */

public class FishSpineGroup extends SpineGroup {

	/**
	 * Atlas paths; the constructor picks index 0 to 4, so this array must keep five entries.
	 */
	private static String[] fishPaths = new String[] { "ch2/g026/anim/l00rz001_fish1.atlas",
			"ch2/g026/anim/l00rz001_fish2.atlas", "ch2/g026/anim/l00rz001_fish3.atlas",
			"ch2/g026/anim/l00rz001_fish4.atlas", "ch2/g026/anim/l00rz001_fish5.atlas" };
	private BubbleSpineGroup bubble;
	/**
	 * Patrol bounds: x is the left turning point and y the right one, both compared with getX() in
	 * swim().
	 */
	private Vector2 finshX;
	private orientation facing;

	private int clickTimes = 0;
	/**
	 * While false, swim() leaves the facing alone, so a hooked or departing fish is not turned by
	 * its position.
	 */
	private boolean flip = true;// 控制翻转的

	public FishSpineGroup() {
		super(fishPaths[MathUtils.random(0, 4)]);
		playAnim("idle", true);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		swim();
	}

	public void swim() {
		if (flip) {
			if(finshX!=null){
				if (getX() <= finshX.x){
					facing = orientation.right;
					}else if (getX() >= finshX.y){
					facing = orientation.left;
					}
				switch (facing) {
				case right:
					setFlipX(true);
					break;
				case left:
					setFlipX(false);
					break;
				}
			}
		}
	}

	public orientation getO() {
		return facing;
	}

	public void setFinshX(Vector2 finshX) {
		this.finshX = finshX;
		setSizeToSpine();
	}

	@Override
	public void setFlipX(boolean flipX) {
		getSpine().getSkeleton().setFlipX(flipX);
		if (bubble != null)
			bubble.setFlipX(flipX);
	}

	public Stage026.words getWord() {
		return bubble.getWords();
	}

	public void setFlip(boolean flip) {
		this.flip = flip;
	}

	public void setWord(Stage026.words word) {
		bubble = new BubbleSpineGroup(word);
		bubble.playAnim("idle", true);
		bubble.setSizeToSpine();
		bubble.setOrigin(Align.center);
		bubble.setPosition(50, 150, Align.center);
		addActor(bubble);
	}

	public void Click() {
		clickTimes++;
		setBubbleColor();
	}

	public void setClickTimes(int clickTimes) {
		this.clickTimes = clickTimes;
		setBubbleColor();
	}

	/**
	 * Yellow only at exactly one click; any other count, including 0 after a reset, shows white.
	 */
	private void setBubbleColor() {
		if (clickTimes == 1)
			bubble.getSpine().setColor(Color.YELLOW);
		else
			bubble.getSpine().setColor(Color.WHITE);
	}

	public int getClickTimes() {
		return clickTimes;
	}

	// 被钓住，停止游动
	public void getBite() {
		// Dropping actions stops the patrol move; the fish is then drawn unflipped and its word is
		// hidden while it is on the line.
		clearActions();
		flip = false;
		setFlipX(false);
		bubble.setVisible(false);
	}

	public void escape() {
		playAnim("idle", true);
		flip = true;
		setRotation(0);
		bubble.setVisible(true);
	}

	/**
	 * Flashes the bubble orange and back five times, 0.4 seconds per flash, 2 seconds in all.
	 */
	public void prompt() {
		bubble.addAction(Actions.repeat(5, Actions.sequence(Actions.run(new Runnable() {
			@Override
			public void run() {
				bubble.getSpine().setColor(Color.ORANGE);
			}
		}), Actions.delay(0.2f), Actions.run(new Runnable() {
			@Override
			public void run() {
				bubble.getSpine().setColor(Color.WHITE);
			}
		}), Actions.delay(0.2f))));
	}

	enum orientation {
		left, right;
	}
}
