/*
 * Renders one lesson card as a scene2d group: a Spine animation, with cart and lock icons and a
 * hidden star rating layered on top. Cards whose id contains "l00en" get their skin in the
 * constructor. Chinese ("l00rz") and math ("l00ma") cards get theirs in setName, which reads the
 * card name and user object, so the user object must be set before the name. playAnimation plays a
 * voice, then a one-shot animation, then returns to the resting loop. setDownloadState tints the
 * card and toggles the icons. Removing the card from its stage stops its sounds.
 */
package com.elrotro.mgarden.bookshelf;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.Skin;
import com.elrotro.mgarden.bookshelf.LessonCard.DownloadState;
import com.elrotro.mgarden.lesson.chinese.ChineseLessonScene;
import com.elrotro.mgarden.lesson.math.MaLessonDataHolder;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.AnimationGroup;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.StarRating;

import java.util.HashMap;

public class LessonCard2 extends Group implements Disposable {
	
	/**
	 * Shared by all cards and keyed by resource path; holds that animation's non-default skin
	 * names, shuffled at most once per process so every card built from the same file sees the
	 * same order.
	 */
	static HashMap<String, Array<String>> cachedSkinNames = new HashMap<>();
	
	protected String resourcePath;
	private String lessonId;
	private Sound currentSfx, currentVoice;
	
	private AnimationGroup animation;
	private DisposableImage lockIcon, cartIcon;
	
	private DownloadState downloadState = DownloadState.NOT_CAN_DOWNLOAD;
	
	private static final Color disabledColor = new Color(0x9c9c9cff);
	
	private StarRating ratingBar;
	
	public LessonCard2(String resourcePath, String lessonId) {
		super();
		
		this.lessonId = lessonId;
		this.resourcePath = resourcePath;
		animation = new AnimationGroup(resourcePath);
		addActor(animation);
		// The card takes the animation's size, and the icons and rating below are placed relative
		// to this size.
		setSize(animation.getWidth(), animation.getHeight());
		setOrigin(Align.center);
		
		if (lessonId.contains("l00en")) { // english
			if (!cachedSkinNames.containsKey(resourcePath)) {
				Array<Skin> skins = animation.getAnimation().getSkins();
				if (skins.size > 1) { // has other skins
					// Capacity is one less than the skin count because a skin named "default" is
					// expected to be skipped; if none is, the array simply grows.
					Array<String> skin_names = new Array<String>(skins.size - 1);
					for(Skin s : skins) {
						if (!s.getName().equalsIgnoreCase("default")) {
							skin_names.add(s.getName());
						}
					}
					// fixed lessons keep their skin order, the others are shuffled
					if (!resourcePath.equalsIgnoreCase("classes/enlish/anims/13_36_zimuduxie.json")
							&& !resourcePath.equalsIgnoreCase("classes/enlish/anims/1_12_xuedanci.json")
							&& !resourcePath.equalsIgnoreCase("classes/enlish/anims/13_36_tinggushidanci.json"))
					skin_names.shuffle();
					// An entry is stored only when there is more than one skin; otherwise the
					// lookup below finds nothing and the animation keeps its current skin.
					cachedSkinNames.put(resourcePath, skin_names);
				}
			}
			
			// The last three characters of the id are parsed as the lesson number, e.g. an id
			// ending "012" gives 12; a non-numeric tail throws out of the constructor.
			int index = Integer.parseInt(lessonId.substring(lessonId.length() - 3));
			if (cachedSkinNames.containsKey(resourcePath)) {
				Array<String> skin_names = cachedSkinNames.get(resourcePath);
				if (resourcePath.equalsIgnoreCase("classes/enlish/anims/13_36_zimuduxie.json")
						|| resourcePath.equalsIgnoreCase("classes/enlish/anims/13_36_tinggushidanci.json")) {
					// These two files start at lesson 13, so 13 maps to the first skin and the
					// modulo wraps: with 4 skins, lesson 18 gives (18-13)%4 = 1, the second skin.
					animation.getAnimation().setSkin(skin_names.get((index - 13) % skin_names.size));
				} else {
					// Lesson 1 maps to the first skin; with 5 skins, lesson 12 gives 11%5 = 1, the
					// second skin.
					animation.getAnimation().setSkin(skin_names.get((index - 1) % skin_names.size));
				}
			}
			
			// English cards rest on the first idle loop; playAnimation plays the second idle once
			// and then returns here.
			animation.playAnimation(Animation1, true);
		} else if (lessonId.startsWith("l00rz")) {
		} else if (lessonId.startsWith("l00ma")) {
		}
		
		cartIcon = new DisposableImage("classes/common/imgs/ic_shopping_cart_big.png");
		cartIcon.setPosition((getWidth() - cartIcon.getWidth()) / 2, getHeight() / 4);
		addActor(cartIcon);
		
		lockIcon = new DisposableImage("classes/common/imgs/ic_lock_big.png");
		lockIcon.setPosition((getWidth() - lockIcon.getWidth()) / 2, getHeight() / 4);
		addActor(lockIcon);
		
		// Both textures are fetched from the shared Assets singleton, so they must already be
		// loaded when a card is built.
		ratingBar = new StarRating(Assets.getInstance().<Texture>get("main/imgs/rating_bar_null.png"), Assets.getInstance().<Texture>get("main/imgs/rating_bar_full.png"));
		// Ids containing "en" put the bar at the top edge, half overlapping the card; all others
		// put it at the bottom.
		if (lessonId.contains("en")) {
			ratingBar.setPosition((animation.getWidth() - ratingBar.getWidth()) / 2, getHeight() - ratingBar.getHeight() / 2);
		} else {
			ratingBar.setPosition((animation.getWidth() - ratingBar.getWidth()) / 2, 0);
		}
		ratingBar.setVisible(false);
		addActor(ratingBar);
		
		// New cards start greyed out with both icons hidden until a caller sets a real state.
		setDownloadState(DownloadState.NOT_CAN_DOWNLOAD);
	}
	
	/**
	 * Spine animation names; which one is the resting loop depends on the subject, and
	 * playAnimation plays the other one once.
	 */
	static final String Animation1 = "idle1";
	static final String Animation2 = "idle2";
	
	@Override
	protected void sizeChanged() {
		super.sizeChanged();
	}
	
	/**
	 * Skins for Chinese and math cards are chosen here because they depend on the name and user
	 * object, which are only available after construction. For Chinese lessons 13 and up, the name
	 * ch1 to ch4 picks a fixed skin family and any other name gets "erge". Below 13, the skin
	 * comes from a ClipInfo user object; without one, the current skin stays.
	 */
	@Override
	public void setName (String name) {
		super.setName(name);
		
		// 对不同课程小卡设置属于不同的动画皮肤
		if (lessonId.startsWith("l00rz")) { // chinese 
			// 小单元分piece皮肤
			int index = Integer.parseInt(lessonId.substring(lessonId.length() - 3));
			// For the ch3 name the skin cycles through four numbered variants, e.g. lesson 14
			// gives 14%4+1 = 3.
			if (index >= 13) {
				animation.getAnimation().setSkin("ch4".equalsIgnoreCase(name) ? "zhishi_gonggu"
						: "ch3".equalsIgnoreCase(name) ? "hanzi_miaohong" + ((index % 4) + 1)
						: "ch2".equalsIgnoreCase(name) ? "hanzi_jiangtang"
						: "ch1".equalsIgnoreCase(name) ? "ting_gushi" : "erge");
			} else if (5 == index || 7 == index || 8 == index || 11 == index) {
				if (getUserObject() != null && getUserObject() instanceof ChineseLessonScene.ClipInfo) {
					animation.getAnimation().setSkin(((ChineseLessonScene.ClipInfo) getUserObject()).animName);
				}
			} else {
				if (getUserObject() != null && getUserObject() instanceof ChineseLessonScene.ClipInfo) {
					animation.getAnimation().setSkin(((ChineseLessonScene.ClipInfo) getUserObject()).animName);
				}
			}
			animation.playAnimation(Animation2, true);
			
			// Only the card's bounds grow, to 1.9 times the animation height; the child animation
			// itself keeps its size.
			setSize(animation.getWidth(), animation.getHeight() * 1.9f);
		} else if (lessonId.startsWith("l00ma")) { // math
			// piece皮肤
			if (getUserObject() != null && getUserObject() instanceof MaLessonDataHolder.MaLessonData) {
				animation.getAnimation().setSkin(((MaLessonDataHolder.MaLessonData)getUserObject()).animName);
			}
			
			// 设置数学课位置
			if ((getWidth() < 200 && getHeight() < 170) || (getWidth() > 200 && getHeight() < 220)) {
				// Sets a minimum height: narrower than 200 means at least 170, wider than 200
				// means at least 220, e.g. 180x150 becomes 180x170. A width of exactly 200 is left
				// as it is.
				setHeight(getWidth() < 200 ? 170 : 220);
			}
			
			if (cartIcon != null) {
				// The icons are moved to a fixed height because setName may have changed the
				// card's size after the constructor placed them.
				cartIcon.setPosition((getWidth() - cartIcon.getWidth()) / 2, getWidth() < 200 ? 50 : 60);
			}
			
			if (lockIcon != null) {
				lockIcon.setPosition((getWidth() - lockIcon.getWidth()) / 2, getWidth() < 200 ? 50 : 60);
			}
			
			animation.playAnimation(Animation2, true);
		}
	}
	
	/**
	 * A null stage means the card was removed, so dispose stops any playing voice or effect.
	 * Nothing else is released, so the card can be added again.
	 */
	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		
		// 对象被从舞台移除的时候,对象销毁资源
		if (stage == null) {
			dispose();
		}
	}
	
	/**
	 * The voice starts first. When the one-shot animation completes, the resting loop resumes and
	 * only then does the callback run. Ids with none of the three prefixes play just the voice and
	 * never run the callback.
	 */
	public void playAnimation(final Runnable callback) {
		if (animation != null) {
			playVoice();
			
			if (lessonId.startsWith("l00en")) {
				animation.playAnimationThen(Animation2, false, new Runnable() {
					@Override
					public void run() {
						animation.playAnimation(Animation1, true);
						if (callback != null) {
							callback.run();
						}
					}
				});
			} else if (lessonId.startsWith("l00rz")) {
				animation.playAnimationThen(Animation1, false, new Runnable() {
					@Override
					public void run() {
						animation.playAnimation(Animation2, true);
						if (callback != null) {
							callback.run();
						}
					}
				});
			} else if (lessonId.startsWith("l00ma")) {
				animation.playAnimationThen(Animation1, false, new Runnable() {
					@Override
					public void run() {
						animation.playAnimation(Animation2, true);
						if (callback != null) {
							callback.run();
						}
					}
				});
			}
		}
	}
	
	/** 开始播放语音 */
	protected void playVoice() {
		// Earlier sounds from this card are stopped first, so a repeated tap does not layer
		// voices.
		try {
			stopSounds();
			if (resourcePath.equalsIgnoreCase("classes/enlish/anims/1_12_jushi.json")) {
				// The voice file name is built from the name of the skin currently applied.
				String skinName = animation.getAnimation().getSkeleton().getSkin().getName();
				currentVoice = Assets.getInstance().get("music/en/iam/svo_iam0" + skinName + ".mp3");
				if (currentVoice != null) {
					currentVoice.play();
				}
			} else if (resourcePath.equalsIgnoreCase("classes/enlish/anims/1_12_duihua.json")
					|| resourcePath.equalsIgnoreCase("classes/enlish/anims/13_36_jushiduihua.json")) {
				String skinName = animation.getAnimation().getSkeleton().getSkin().getName();
				currentVoice = Assets.getInstance().get("music/en/hihello/svo_hihello0" + skinName + ".mp3");
				if (currentVoice != null) {
					currentVoice.play();
				}
			} else if (resourcePath.equalsIgnoreCase("classes/enlish/anims/1_12_gushishu.json")) {
				currentVoice = Assets.getInstance().get("music/en/info/svo_1_12_01.mp3");
				if (currentVoice != null) {
					currentVoice.play();
				}
			} else if (resourcePath.equalsIgnoreCase("classes/enlish/anims/1_12_xuedanci.json")) {
				currentVoice = Assets.getInstance().get("music/en/info/svo_1_12_02.mp3");
				if (currentVoice != null) {
					currentVoice.play();
				}
			} else if (resourcePath.equalsIgnoreCase("classes/enlish/anims/1_12_fuxi.json")) {
				currentVoice = Assets.getInstance().get("music/en/info/svo_1_12_05.mp3");
				if (currentVoice != null) {
					currentVoice.play();
				}
			} else if (resourcePath.equalsIgnoreCase("classes/enlish/anims/1_12_changge.json")) {
				currentVoice = Assets.getInstance().get("music/en/info/svo_1_12_06.mp3");
				if (currentVoice != null) {
					currentVoice.play();
				}
			} else if (resourcePath.equalsIgnoreCase("classes/enlish/anims/13_36_tinggushidanci.json")) {
				currentVoice = Assets.getInstance().get("music/en/info/svo_13_36_01.mp3");
				if (currentVoice != null) {
					currentVoice.play();
				}
			} else if (resourcePath.equalsIgnoreCase("classes/enlish/anims/13_36_zimuduxie.json")) {
				// The letter number is the lesson number minus 12, e.g. an id ending "015" gives
				// svo_letter_3.
				int index = Integer.parseInt(lessonId.substring(lessonId.length() - 3));
				currentVoice = Assets.getInstance().get("music/en/svo_letter_" + (index - 12) + ".mp3");
				if (currentVoice != null) {
					currentVoice.play();
				}
			} else if (lessonId.startsWith("l00rz")) {
				// Chinese cards first play a short effect at half volume; ch1 and ch2 use one
				// effect and every other name uses the second.
				if ("ch1".equalsIgnoreCase(getName()) || "ch2".equalsIgnoreCase(getName())) {
					currentSfx = Assets.getInstance().get("music/chinese/sfx_neirongx_chuxian.mp3");
					if (currentSfx != null) {
						currentSfx.play(0.5f);
					}
				} else {
					currentSfx = Assets.getInstance().get("music/chinese/sfx_neirongx_chuxian2.mp3");
					if (currentSfx != null) {
						currentSfx.play(0.5f);
					}
				}
				// An optional clip voice from the ClipInfo user object plays over the effect; a
				// null or empty path skips it.
				if (getUserObject() != null && getUserObject() instanceof ChineseLessonScene.ClipInfo
						&& ((ChineseLessonScene.ClipInfo) getUserObject()).soundPath != null
						&& ((ChineseLessonScene.ClipInfo) getUserObject()).soundPath.length() != 0) {
					currentVoice = Assets.getInstance().get(((ChineseLessonScene.ClipInfo) getUserObject()).soundPath);
					if (currentVoice != null) {
						currentVoice.play();
					}
				} 
				
				// For lessons 13 and up, a name-based voice is chosen and replaces the reference
				// held in currentVoice.
				if (Integer.parseInt(lessonId.substring(lessonId.length() - 3)) >= 13) {
					currentVoice = Assets.getInstance().get(
							"ch1".equalsIgnoreCase(getName()) ? "music/chinese/svo_tinggushi.mp3" :
							"ch2".equalsIgnoreCase(getName()) ? "music/chinese/svo_hanzijiangtang.mp3" :
							"ch3".equalsIgnoreCase(getName()) ? "music/chinese/svo_hanzimiaohong.mp3" :
							"ch4".equalsIgnoreCase(getName()) ? "music/chinese/svo_zhishigonggu.mp3" : "music/chinese/svo_erge.mp3");
					if (currentVoice != null) {
						currentVoice.play();
					}
				}
			} else if (lessonId.startsWith("l00ma")) {
				// The path is built from the id's last two characters plus a code from the name,
				// e.g. an id ending "07" with name "ch3" gives music/ma/svo_ch_0703.mp3; unknown
				// names fall back to "01".
				currentVoice = Assets.getInstance().get("music/ma/svo_ch_"
						+ lessonId.substring(lessonId.length() - 2) + 
						("ch1".equalsIgnoreCase(getName()) ? "01" :
							"ch2".equalsIgnoreCase(getName()) ? "02" :
								"ch3".equalsIgnoreCase(getName()) ? "03" :
									"ch4".equalsIgnoreCase(getName()) ? "04" : 
										"ch5".equalsIgnoreCase(getName()) ? "05" : "01") + 
						".mp3");
				if (currentVoice != null) {
					currentVoice.play();
				}
			}
		} catch (Exception e) {
			// a missing sound or malformed id only means no voice is played
		}
	}
	
	/**
	 * The name is read as a number from its third character on, e.g. "ch3" gives 3. The card takes
	 * the given state when that number is at most curIndex+1, so curIndex counts from zero.
	 * Otherwise it is locked. The name must be set, or this throws.
	 */
	public void setStateByIndex(DownloadState downloadState, int curIndex) {
		// card name to number
		if (Integer.parseInt(getName().substring(2)) <= curIndex + 1) {
			setDownloadState(downloadState);
		} else {
			setDownloadState(DownloadState.BUY_UNDOWNLOAD_LOCK);
		}
	}
	
	public void setDownloadState(DownloadState downloadState) {
		this.downloadState = downloadState;
		// Colour and icons are reset first, so each call fully replaces the previous look instead
		// of adding to it.
		animation.getAnimation().setColor(Color.WHITE);
		ratingBar.setColor(Color.WHITE);
		lockIcon.setVisible(false);
		cartIcon.setVisible(false);
		
		// Every listed state greys the animation and rating. The three lock states also show the
		// lock and UNBUY shows the cart. Any state not listed keeps the white reset with no icon.
		switch (downloadState) {
		case BUY_DOWNLOAD_LOCK:
			animation.getAnimation().setColor(disabledColor);
			ratingBar.setColor(disabledColor);
			lockIcon.setVisible(true);
			break;
			
		case BUY_UNDOWNLOAD_LOCK:
			animation.getAnimation().setColor(disabledColor);
			ratingBar.setColor(disabledColor);
			lockIcon.setVisible(true);
			break;
			
		case PARENTS_LOCK:
			animation.getAnimation().setColor(disabledColor);
			ratingBar.setColor(disabledColor);
			lockIcon.setVisible(true);
			break;
			
		case BUY_UNDOWNLOAD_UNLOCK:
			animation.getAnimation().setColor(disabledColor);
			ratingBar.setColor(disabledColor);
			break;
			
		case BUY_DOWNLOAD_UNLOCK_NOLATEST:
			animation.getAnimation().setColor(disabledColor);
			ratingBar.setColor(disabledColor);
			break;
			
		case UNBUY:
			animation.getAnimation().setColor(disabledColor);
			ratingBar.setColor(disabledColor);
			cartIcon.setVisible(true);
			break;
			
		case NOT_CAN_DOWNLOAD:
			animation.getAnimation().setColor(disabledColor);
			ratingBar.setColor(disabledColor);
			break;
			
		default:
			break;
		}
	}
	
	public DownloadState getDownloadState() {
		return downloadState;
	}
	
	public void stopAudio() {
		stopSounds();
	}
	
	/**
	 * Sounds come from the shared Assets cache, and libGDX Sound.stop halts all playing instances
	 * of that sound. The references are cleared so that a later call does nothing.
	 */
	private void stopSounds() {
		if (currentVoice != null) {
			currentVoice.stop();
			currentVoice = null;
		}
		
		if (currentSfx != null) {
			currentSfx.stop();
			currentSfx = null;
		}
	}
	
	/**
	 * Only audio is stopped here; the images and animation are not released by this method.
	 */
	@Override
	public void dispose() {
		stopSounds();
	}
}
