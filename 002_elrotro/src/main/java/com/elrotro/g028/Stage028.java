/*
 * Runs a sentence-ordering round. Each turn picks an unused sentence at random, plays its audio,
 * and puts two of its four images on the draggable leaves and two on fixed leaves at the drop
 * slots. Leaves report a finished placement through dragSuccess. On a correct pair it joins the
 * word images, advances the bar, animates the frog and calls next again. On a wrong pair it counts
 * a miss and sends the leaves home to retry the same sentence. Touch is off while results play
 * out. After all six sentences, the finish callback runs.
 */
package com.elrotro.g028;

import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseSound;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.elrotro.UI.GameBar;
import com.elrotro.widget.SpineGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Stage028 extends BaseStage {

	private BaseImage bg;
	private BaseMusic beginMusic;

	/**
	 * Shared sound bank that the leaves also play through.
	 */
	public BaseSound sounds;
	private SpineGroup frog;
	private LotusLeafSpineGroup leaf1, leaf2;
	private BaseImage sentenceImage1, sentenceImage2;
	private BaseGroup lotusLeaf1, lotusLeaf2;
	
	/**
	 * Scale and top-based position for each of the four decorative lotus plants, matched by index.
	 */
	private float[] scales = { 0.8f, 0.5f, 0.6f, 0.3f };
	private Vector2[] vector2s = { 	new Vector2(-30, 458),
							new Vector2(730, 210),
							new Vector2(8, 550),
							new Vector2(696, 227) };
	private List<Sentence> sentences = new ArrayList<Sentence>();
	private Sentence currentSentence;
	private List<LotusLeafSpineGroup> leafSpineGroups = new ArrayList<LotusLeafSpineGroup>();
	
	/**
	 * Maps a sentence index to the ID handed to setWrong on a miss.
	 */
	private HashMap<Integer, String> wrongId;
	private int wrongNum;
	
	private GameBar bar;
	

	public Stage028(String name) {
		super(name);
	}

	public void asyncLoad() {
		initStage();
	}
	
	@Override
	public void show() {
		super.show();
		beginMusic = new BaseMusic(this, "ch4/g028/sound/l00rz001_lvo_begin.mp3", 1);
		beginMusic.setFinish(new Runnable() {
			@Override
			public void run() {
				// Play starts only after the intro clip ends.
				next();
				setLotusLeafTouchable(Touchable.enabled);
			}
		});
		beginMusic.play(false);
		playBgm("ch4/g028/sound/l00rz001_lvo_bgm.mp3", -1);
	}
	
	public int getScore() {
		// Percent of turns completed, using integer division, minus 3 per miss, floored at 0; e.g.
		// 5 of 6 with 2 misses gives 500/6 = 83, minus 6, so 77.
		int score=bar.getTimes()*100/bar.getMaxTimes()-wrongNum*3 ;
		if(score<=0){
			score=0;
		}
		return score;
	}

	private void initStage(){
		// Must come before initSentence, which registers clips into the sound bank created here.
		initSoundAndMusic();
		initSentence();
		wrongId=new HashMap<Integer, String>();
		wrongId.put(0, "rz_sen0001");
		wrongId.put(1, "rz_sen0004");
		wrongId.put(2, "rz_sen0002");
		wrongId.put(3, "rz_sen0003");
		wrongId.put(4, "rz_sen0005");
		wrongId.put(5, "rz_sen0006");
		// Progress bar out of 6, one step per sentence.
		bar=new GameBar(this, 0, 6);
		bg = new BaseImage("ch4/g028/image/l00rz001_bg.png");
		lotusLeaf1=new BaseGroup();
		lotusLeaf2=new BaseGroup();
		BaseImage image1=new BaseImage("ch4/g028/image/l00rz001_lotus_leaf.png");
		BaseImage image2=new BaseImage("ch4/g028/image/l00rz001_lotus_leaf.png");
		lotusLeaf1.addActor(image1);
		lotusLeaf2.addActor(image2);
		lotusLeaf1.setSize(image1.getWidth(), image1.getHeight());
		lotusLeaf2.setSize(image2.getWidth(), image2.getHeight());
		
		sentenceImage1=new BaseImage();
		sentenceImage2=new BaseImage();
		lotusLeaf1.addActor(sentenceImage1);
		lotusLeaf2.addActor(sentenceImage2);
		lotusLeaf1.setPosition(LotusLeafSpineGroup.vector2s[0].x,LotusLeafSpineGroup.vector2s[0].y);
		lotusLeaf2.setPosition(LotusLeafSpineGroup.vector2s[1].x,LotusLeafSpineGroup.vector2s[1].y);
		lotusLeaf1.setOrigin(Align.center);
		lotusLeaf2.setOrigin(Align.center);
		// Scaling about the centre keeps the smaller fixed leaf centred within its slot's unscaled
		// bounds.
		lotusLeaf1.setScale(0.8f);
		lotusLeaf2.setScale(0.8f);
		addActor(bg);
		addActor(lotusLeaf1);
		addActor(lotusLeaf2);
		initLotus();
		frog = new SpineGroup("ch4/g028/anim/l00rz001_frog.atlas");
		frog.setSizeToSpine();
		frog.setPosition(145, getHeight()-720);
		frog.playAnim("idle", true);
		addActor(frog);
		addActor(bar);
	}

	private void initSoundAndMusic() {
		sounds = new BaseSound(this, 1);
	}

	private void initSentence() {
		for (int i = 0; i < 6; i++) {
			Sentence sentence = new Sentence(i);
			sentences.add(sentence);
			sounds.add("s" + i, sentence.getSentenceSoundPath(), 1);
			sounds.add("s" + i + "_0", sentence.getSentenceSoundPath0(), 1);
			sounds.add("s" + i + "_1", sentence.getSentenceSoundPath1(), 1);
		}
		sounds.add("jump", "ch4/g028/sound/l00rz001_sfx_frogjump.mp3", 1);
		sounds.add("intowater", "ch4/g028/sound/l00rz001_sfx_intowater.mp3", 1);
		sounds.add("pickup", "ch4/g028/sound/l00rz001_sfx_pickup.mp3", 1);
		sounds.add("implant", "ch4/g028/sound/l00rz001_sfx_implant.mp3", 1);
		sounds.add("right", "ch4/g028/sound/l00rz001_sfx_right.mp3", 1);
		sounds.add("wrong", "ch4/g028/sound/l00rz001_sfx_wrong.mp3", 1);
	}

	private void initLotus() {
		for (int i = 0; i < 4; i++) {
			SpineGroup lotus = new SpineGroup("ch4/g028/anim/l00rz001_lotus.atlas",
					scales[i]);
			lotus.setFlipX(true);
			lotus.playAnim("idle",true);
			lotus.setSizeToSpine();
			Vector2 vector2 = vector2s[i];
			// Positions are measured from the top edge, so y is flipped against the stage height.
			lotus.setPosition(vector2.x,getHeight() - vector2.y);
			addActor(lotus);
		}
		leaf1 = new LotusLeafSpineGroup();
		// The Vector2 overload also records this point as the leaf's home for reset.
		leaf1.setPosition(new Vector2(212, getHeight()-352));
		leaf2 = new LotusLeafSpineGroup();
		leaf2.setPosition(new Vector2(839, getHeight()-671));
		addActor(leaf1);
		addActor(leaf2);
		leafSpineGroups.add(leaf1);
		leafSpineGroups.add(leaf2);
	}
	
	float time=1.1f;
	
	public void next() {
		if (sentences.size() == 0) {
			getOnFinish().run();
		} else {
			int random = MathUtils.random(0, sentences.size() - 1);
			currentSentence = sentences.get(random);
			// Removing the pick means each of the six sentences is drawn once.
			sentences.remove(random);
			playSound("s" + currentSentence.getIndex());
			// Shuffling changes which leaf is at list position 0 or 1; the loop then gives each
			// leaf the index of its new position, which the drop check compares against.
			Collections.shuffle(leafSpineGroups);
			for(int i=0;i<leafSpineGroups.size();i++){
				leafSpineGroups.get(i).setWordImage(currentSentence.getSentenceImagePath(i),i );
				leafSpineGroups.get(i).setSoundName("s" + currentSentence.getIndex() + "_" + i);
				leafSpineGroups.get(i).reset();
			}
			sentenceImage1.setDrawable(currentSentence.getSentenceImagePath(2));
			sentenceImage2.setDrawable(currentSentence.getSentenceImagePath(3));
			
			// Centred within the fixed leaf's own bounds, since the image is its child.
			sentenceImage1.setPosition(lotusLeaf1.getWidth()/2, lotusLeaf1.getHeight()/2, Align.center);
			sentenceImage2.setPosition(lotusLeaf1.getWidth()/2, lotusLeaf1.getHeight()/2, Align.center);
		}
	}
	
	public void dragSuccess(boolean success){
		// Blocks more drags while the result plays; reset restores touch.
		setLotusLeafTouchable(Touchable.disabled);
		if(success){
			sounds.play("right", false);
			playSound("s" + currentSentence.getIndex());
			BaseImage image1=leafSpineGroups.get(0).getWordImage();
			BaseImage image2=leafSpineGroups.get(1).getWordImage();
			leafSpineGroups.get(0).setWordFllow(false);
			leafSpineGroups.get(1).setWordFllow(false);
			image1.toFront();
			image2.toFront();
			// Shifting the meeting point by half the width difference centres the pair; e.g.
			// widths 100 and 200 give 50, so the pair spans from W/2-150 to W/2+150.
			float offectX = image2.getWidth()/2 - image1.getWidth()/2;
			
			// Targets are in each leaf's local space, so the leaf's position is subtracted; right
			// and left alignment make the images meet edge to edge.
			image1.addAction(Actions.moveToAligned(getWidth()/2 - leafSpineGroups.get(0).getX() - offectX, getHeight()*2/3 - leafSpineGroups.get(0).getY(), Align.right, 0.5f));
			image2.addAction(Actions.moveToAligned(getWidth()/2 - leafSpineGroups.get(1).getX() - offectX, getHeight()*2/3 - leafSpineGroups.get(1).getY(),Align.left,0.5f));
		
			bar.addTimes(true);
			sounds.play("jump", false);
			frog.playAnim("jump", false, 0, new Runnable() {
				@Override
				public void run() {
					// Once the jump ends, the images follow their bones again and the next turn
					// begins; the entry animation is posted so it starts on a later frame, not
					// inside this callback.
					leafSpineGroups.get(0).setWordFllow(true);
					leafSpineGroups.get(1).setWordFllow(true);
					next();
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							frog.playAnim("in", false, 0, new Runnable() {
								@Override
								public void run() {
									frog.playAnim("idle", true);
								}
							});
						}
					});
				}
			});
			// The background actor acts as a timer: one second apart, each leaf plays its entry
			// animation with a jump sound.
			bg.addAction(Actions.sequence(Actions.delay(1, Actions.run(new Runnable() {
				@Override
				public void run() {
					sounds.play("jump", false);
					leafSpineGroups.get(0).playAnim("in", false, 0, new Runnable() {
						@Override
						public void run() {
							leafSpineGroups.get(0).playAnim("idle", true);
						}
					});
				}
			})),Actions.delay(1, Actions.run(new Runnable() {
				@Override
				public void run() {
					sounds.play("jump", false);
					leafSpineGroups.get(1).playAnim("in", false, 0, new Runnable() {
						@Override
						public void run() {
							leafSpineGroups.get(1).playAnim("idle", true);
						}
					});
				}
			}))));
		}else{
			sounds.play("wrong", false);
			wrongNum++;
			System.out.println(wrongId.get(currentSentence.getIndex()));
			// The sentence stays current, so the same pair is retried.
			setWrong(wrongId.get(currentSentence.getIndex()));
			for (LotusLeafSpineGroup lotusLeafSpineGroup : leafSpineGroups) {
				lotusLeafSpineGroup.reset();
			}
			// Drops any pending timed leaf animations before the splash sound is queued.
			bg.clearActions();
			bg.addAction(Actions.delay(1, Actions.run(new Runnable() {
				@Override
				public void run() {
					sounds.play("intowater", false);
				}
			})));
			frog.playAnim("diving", false, 0, new Runnable() {
				@Override
				public void run() {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							frog.playAnim("in", false, 0, new Runnable() {
								@Override
								public void run() {
									frog.playAnim("idle", true);
								}
							});
						}
					});
				}
			});
		}
	}
	
	public void playSound(String soundName) {
		// Stopping first keeps the new clip from overlapping whatever is playing.
		sounds.stop();
		sounds.play(soundName, false);
	}
	
	public SpineGroup getFrog() {
		return frog;
	}
	
	public List<LotusLeafSpineGroup> getLeafSpineGroups() {
		return leafSpineGroups;
	}
	
	public void setLotusLeafTouchable(Touchable touchable) {
		for (LotusLeafSpineGroup lotusLeafSpineGroup : leafSpineGroups) {
			lotusLeafSpineGroup.setTouchable(touchable);
		}
	}
}
