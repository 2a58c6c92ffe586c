/*
 * A lesson-selection screen that shows 36 lesson pages in a horizontal pager, moves a hint actor
 * named remind over the next unlocked lesson card, and leaves star particles where the player
 * touches. onEnter runs the hooks onLoaded, setupHud, setupPager and onLayoutReady in that order,
 * then shows the hint on the first card, so the pager exists only from onLayoutReady on. Progress
 * is fetched on ClassManager.executor and applied on the render thread through
 * Gdx.app.postRunnable, which refreshes every created page and moves the hint. A page change moves
 * the selection frame, restarts the other pages, loads the current page's audio and reports the
 * page to progressListener.
 */
package com.elrotro.mgarden.bookshelf;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.lesson.english.LessonPageCard;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.ClassManager.ClassCode;
import com.elrotro.mgarden.utils.ads.ClassManager.ContentType;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.particles.ActorPool;
import com.elrotro.mgarden.utils.particles.StarParticle;
import com.elrotro.mgarden.utils.widgets.AnimationGroup;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.PageView;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import net.mwplay.nativefont.NativeFont;

public class LevelScreen extends BaseScreen2
		implements BookWidget.OnPageSelectListener, PageView.OnPageChangeListener {

	/**
	 * Background panorama that act scrolls at 60% of the pager offset when both exist.
	 */
	protected ScrollPane scrollPane;
	/**
	 * Receives the selected page and page download states; may be null.
	 */
	protected BookWidget progressListener;
	// 粒子行为
	private ActorPool starPool;
	/**
	 * Created once by addPlanAnim and moved across the screen by act.
	 */
	protected AnimationGroup planAnim;
	/**
	 * Holds only the pages the PageView has created, keyed by page number; onPageChanged and the
	 * progress refresh work on these alone.
	 */
	protected HashMap<Integer, LessonPage> pages = new HashMap<Integer, LessonPage>();
	/**
	 * onPageChanged looks this up by page number to place the selection frame; indexes past its
	 * size are skipped.
	 */
	protected Array<Actor> pageActors = new Array<Actor>(36);
	protected DisposableImage selectionFrame;
	/**
	 * 1 moves the plane one unit left each frame, -1 one unit right.
	 */
	private int moveDirection = 1;
	private Vector2 touchPoint = new Vector2();
	protected NativeFont font;
	/**
	 * Lets moveHintTo scroll the pager to the hint on its first call only.
	 */
	protected boolean initialScrollDone;

	public LevelScreen(ClassCode cc) {
		super(cc);
		// Queues the two animations DialogPanel builds from, along with all common images and
		// sounds.
		Assets.getInstance().load("classes/common/anims/fufei_a.json");
		Assets.getInstance().load("classes/common/anims/fufei_b.json");
		Assets.getInstance().loadAll(R.classes.common.imgs.class);
		Assets.getInstance().loadAll(R.classes.common.sound.class);
		font = new NativeFont();
		font.setColor(Color.WHITE);
		font.setSize(16);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		onLoaded();
		setupHud();
		setupPager();
		onLayoutReady();
		// The hint animation depends on the class: EN hu, RZ gou, LO mao, MA tu, others gou. Its
		// target is child ch1 of the class's first page, found by name (l00en001, l00ma001,
		// l00lo001, else l00rz001).
		showHint(classCode == ClassCode.EN ? "classes/common/anims/hu.json"
				: (classCode == ClassCode.RZ) ? "classes/common/anims/gou.json"
				: (classCode == ClassCode.LO) ? "classes/common/anims/mao.json"
				: (classCode == ClassCode.MA) ? "classes/common/anims/tu.json": "classes/common/anims/gou.json",
				((Group) getRoot().findActor(classCode == ClassCode.EN?"l00en001":classCode==ClassCode.MA?"l00ma001":classCode==ClassCode.LO?"l00lo001":"l00rz001"))
						.findActor("ch1"));
	}

	@Override
	protected void showHint(String anim, Actor target) {
		super.showHint(anim, target);
		final AnimationGroup remind = getRoot().findActor("remind");
		if (remind != null) {
			// Target x and y are in its parent's space; the parent's localToParentCoordinates
			// lifts them one level, into the parent's own parent.
			Vector2 position = target.getParent()
					.localToParentCoordinates(new Vector2(target.getX(), target.getY()));
			// Centres remind over the scaled target and raises it to 95% of the scaled height for
			// EN, 70% otherwise: a target of 200×100 at scale 1 and a remind 80 wide give x +60
			// and y +95 (EN) or +70.
			float targetX = position.x + (target.getWidth() * target.getScaleX() - remind.getWidth()) / 2;
			float targetY = position.y + (target.getHeight() * target.getScaleY()) * (classCode == ClassCode.EN ? 0.95f : 0.7f);
			remind.setPosition(targetX, targetY);
			remind.setTouchable(Touchable.enabled);
			// Each tap plays idle3 once and then returns to the looping idle.
			remind.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					remind.playAnimationThen("idle3", false, new Runnable() {
						@Override
						public void run() {
							remind.playAnimation("idle", true);
						}
					});
				}
			});
		}
	}

	@Override
	protected void moveHintTo(Actor actor) {
		final Actor remind = getRoot().findActor("remind");
		if (remind != null && actor != null) {
			// Drops any unfinished move so two moves never run at once; a null actor or a missing
			// remind leaves everything unchanged.
			remind.clearActions();
			Vector2 position = actor.getParent()
					.localToParentCoordinates(new Vector2(actor.getX(), actor.getY()));
			float targetX = position.x + (actor.getWidth() * actor.getScaleX() - remind.getWidth()) / 2;
			float targetY = position.y + (actor.getHeight() * actor.getScaleY()) * (classCode == ClassCode.EN ? 0.95f : 0.7f);
			// On the first call only, scrolls to the page under the target: targetX 2500 on a
			// 1024-wide screen gives page 2. The flag is set even when an animation or lock skips
			// the scroll, so the scroll is not retried.
			if (!initialScrollDone && pageView != null && pageView instanceof PageView) {
				if (!isAnimating() && !isLocked()) {
					pageView.scrollToPage((int) (targetX / getWidth()));
				}
				initialScrollDone = true;
			}
			// Glides there over 0.5 s, then plays idle2 once before looping idle.
			remind.addAction(Actions.sequence(Actions.moveTo(targetX, targetY, 0.5f,
					Interpolation.circleOut), Actions.run(new Runnable() {
				@Override
				public void run() {
					((AnimationGroup)remind).playAnimationThen("idle2", false, new Runnable() {
						@Override
						public void run() {
							((AnimationGroup)remind).playAnimation("idle", true);
						}
					});
				}
			})));
		}
	}

	/**
	 * Empty hook that onEnter runs first, before the HUD and pager exist.
	 */
	protected void onLoaded() {
	}

	protected void addPlanAnim() {
		// The null check means repeated calls never stack a second plane.
		if (planAnim == null) {
			planAnim = new AnimationGroup("main/anims/others/plan.json");
			planAnim.setPosition(400, 600);
			addActor(planAnim);
			planAnim.setScale(1.5f);
			planAnim.playAnimation("idle", true);
		}
	}

	protected void setupHud() {
	}

	protected LessonPage createPage(int idx) {
		// Page ids are l00en plus the 1-based index padded to three digits: idx 0 gives l00en001,
		// idx 11 gives l00en012, idx 99 gives l00en100.
		return new LessonPageCard(this, "l00en" + (((idx + 1) < 10 ? "00" + (idx + 1)
				: (idx + 1) < 100 ? "0" + (idx + 1) : idx + 1)), classCode, font);
	}

	protected void setupPager() {
		PageView pageView = new PageView();
		addActor(pageView);
		pageView.attach(this);
		// The pager builds pages lazily, and each one is recorded in pages as it is created.
		pageView.setPageFactory(new PageView.PageFactory() {
			@Override
			public Actor createPage(int pageNumber, Group scrollPane) {
				LessonPage page = LevelScreen.this.createPage(pageNumber);
				LevelScreen.this.pages.put(pageNumber, page);
				return page;
			}

			@Override
			public int getCount() {
				return 36;
			}
		});
		addActor(pageView);
		// The inherited pageView and contentRoot now point to this pager and its content, so later
		// code adds its actors to the pager.
		this.pageView = pageView;
		contentRoot = pageView.getContent();
	}

	@Override
	public void onPageChanged(int newPage) {
		if (selectionFrame != null && pageView != null && newPage < pageActors.size) {
			Actor selected = pageActors.get(newPage);
			if (selected != null) {
				// Centres the frame on the page actor: a frame 120 wide over an actor 100 wide at
				// x 300 gives x 290.
				selectionFrame.setPosition(
						selected.getX() - (selectionFrame.getWidth() - selected.getWidth()) / 2,
						selected.getY() - (selectionFrame.getHeight() - selected.getHeight()) / 2);
			}
		}

		Actor remind = getRoot().findActor("remind");
		if (remind != null) {
			// Replays idle2 only when remind lies on the new page: with a width of 1024, page 1
			// spans x 1024 to 2048.
			if (remind.getX() <= getWidth() * (newPage + 1)
					&& remind.getX() >= getWidth() * newPage) {
				((AnimationGroup)remind).playAnimationThen("idle2", false, new Runnable() {
					@Override
					public void run() {
						((AnimationGroup)remind).playAnimation("idle", true);
					}
				});
			}
		}

		// Every created page except the new one gets startPage; only the new page loads its audio.
		for (Map.Entry<Integer, LessonPage> entry : pages
				.entrySet()) {
			if (entry.getKey() != newPage) {
				entry.getValue().startPage();
			}
		}
		if (pages.get(newPage) != null) {
			pages.get(newPage).loadPageAudio();
		}
		if (progressListener != null) {
			progressListener.selectPage(newPage);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Horizontal parallax for scenic panorama using nested pager
		if (pageView != null && scrollPane != null) {
			// Parallax: a pager offset of 1000 scrolls the background to 600.
			scrollPane.setScrollX(0.6f * pageView.getScrollOffset());
		}
		// The plane moves one unit per frame, not per second. Two widths past the left edge it
		// flips and heads right; two widths past the right edge it flips back and heads left.
		if (planAnim != null && planAnim.getX() <= -planAnim.getWidth() * 2) {
			planAnim.getAnimation().getSkeleton().setFlipX(true);
			moveDirection = -1;
		} else if (planAnim != null && planAnim.getX() >= getWidth() + planAnim.getWidth() * 2) {
			planAnim.getAnimation().getSkeleton().setFlipX(false);
			moveDirection = 1;
		}
		planAnim.setX(planAnim.getX() - moveDirection);
	}

	/**
	 * 添加粒子
	 */
	private void addStarAt(float x, float y) {
		try {
			// The pool is built on first use from star.plist and the already-loaded star texture.
			if (starPool == null) {
				starPool = new ActorPool(16, 40, "main/imgs/star.plist",
						(Texture) Assets.getInstance().get("main/imgs/star.png"));
			}
			// Each star is added to this screen and brought to the front so it draws above the
			// pager. Any failure is printed and ignored, so touch handling carries on.
			StarParticle star = starPool.obtain();
			star.setEmitting(true);
			star.setPosition(x, y);
			addActor(star);
			star.toFront();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty hook that runs after setupPager, so the pager already exists.
	 */
	protected void onLayoutReady() {
	}

	@Override
	public void onPageSelected(String pageId) {
		try {
			if (pageView != null && pageView instanceof PageView) {
				// Reads the last three characters as a 1-based number: l00en012 scrolls to page
				// 11. A non-numeric suffix is ignored.
				int pageNumber = Integer.parseInt(pageId.substring(pageId.length() - 3));
				pageView.scrollToPage(pageNumber - 1);
			}
		} catch (NumberFormatException e) {
		}
	}

	@Override
	protected synchronized void loadProgressAsync() {
		try {
			// Only lesson-type classes load progress, and the fetch runs on ClassManager.executor,
			// off the render thread.
			if (classCode.type == ContentType.lesson) {
				ClassManager.executor.execute(new Runnable() {
					@Override
					public void run() {
						// Without a user, progressInfo keeps its earlier value and the unlock
						// count is computed from that.
						if (UserInfo.get() != null)
							progressInfo = LearningRegistry.getInstance().getService()
									.fetchRankList(UserInfo.get().getUid());
						// 可解锁的课程数量
						final int unlockSize = computeStars(progressInfo, classCode);
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								// Pages are cleared before each refresh here; the update path
								// below skips this step.
								clearPages();
								for (LessonPage cur : pages.values()) {
									cur.refresh(classCode, progressInfo, unlockSize);
								}
								// 判断当前页面
								Actor target = findUnlockedActor(unlockSize);
								moveHintTo(target);
							}
						});
					}
				});
			}
		} catch (Exception e) {
		}
	}

	public void setPageCallback(String pageId, LessonCard.DownloadState status) {
		if (progressListener != null) {
			progressListener.setPageStatus(pageId, status);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Unloads all common class assets and frees the font.
		assets.unloadAll(R.classes.common.class);
		disposeFont();
	}

	private void disposeFont() {
		if (font != null) {
			try {
				font.dispose();
			} catch (Exception ignored) {
			}
			// Nulling the field makes a second call do nothing.
			font = null;
		}
	}

	/**
	 * 根据unlockSize，找出要解锁的页面
	 */
	protected Actor findUnlockedActor(int unlockSize) {
		// Searches pages from unlockSize+1 down to 1, and within each page cards ch10 down to ch1,
		// and returns the first LessonCard2 whose state name contains UNLOCK. Ids pad to three
		// digits, so i 5 gives l00en005 and i 12 gives l00en012. A zero or negative unlockSize
		// gives null.
		if (unlockSize > 0) {
			for (int i = unlockSize + 1; i > 0; i--) {
				Actor unlockPage = getRoot().findActor((classCode == ClassCode.EN ? "l00en" : classCode == ClassCode.MA ? "l00ma" : classCode == ClassCode.LO ? "l00lo" : classCode == ClassCode.RZ ? "l00rz" : "l00en") + (i >= 10 ? "0" : "00") + i);
				if (unlockPage != null && unlockPage instanceof LessonPage) {
					for (int j = 10; j > 0; j--) {
						Actor result = ((LessonPage) unlockPage).findActor("ch" + j);
						if (result != null && result instanceof LessonCard2) {
							if (((LessonCard2) result).getDownloadState().name().contains("UNLOCK")) {
								return result;
							}
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public void update(Observable observable, Object data) {
		// The lock on the helper class covers only the dispatch; the fetch itself runs later on
		// the executor.
		synchronized (SqljetDatabaseOpenHelper.class) {
			if (observable != null && observable instanceof SqljetDatabaseOpenHelper) {
				if (data != null && data instanceof String) {
					if (((String) data).equalsIgnoreCase("update_class")) {
						// On iOS the event only clears pendingReload. Elsewhere it refetches
						// progress as loadProgressAsync does, but only when a user exists and
						// without clearing pages.
						if (Gdx.app.getType() == Application.ApplicationType.iOS) {
							if (pendingReload) {
								pendingReload = false;
							}
						} else {
							ClassManager.executor.execute(new Runnable() {
								@Override
								public void run() {
									if (UserInfo.get() != null) {
										progressInfo = LearningRegistry.getInstance()
												.getService()
												.fetchRankList(UserInfo.get().getUid());
										// 可解锁的课程数量
										final int unlockSize = computeStars(progressInfo,
												classCode);
										Gdx.app.postRunnable(new Runnable() {
											@Override
											public void run() {
												for (LessonPage cur : pages.values()) {
													cur.refresh(classCode, progressInfo,
															unlockSize);
												}
												// 判断当前页面
												Actor target = findUnlockedActor(unlockSize);
												moveHintTo(target);
											}
										});
									}
								}
							});
						}
					}
				}
			} else {
				// Other observables go to the base handler; other data from the database helper is
				// ignored.
				super.update(observable, data);
			}
		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		try {
			// The position is read from Gdx.input rather than the event arguments and converted to
			// stage coordinates in the reused vector. The event is still passed on afterwards.
			touchPoint.set(Gdx.input.getX(), Gdx.input.getY());
			touchPoint = this.screenToStageCoordinates(touchPoint);
			addStarAt(touchPoint.x, touchPoint.y);
		} catch (Exception e) {
		}
		return super.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		try {
			// Drags leave the same star trail, and errors are swallowed so the drag still reaches
			// the base handler.
			touchPoint.set(Gdx.input.getX(), Gdx.input.getY());
			touchPoint = this.screenToStageCoordinates(touchPoint);
			addStarAt(touchPoint.x, touchPoint.y);
		} catch (Exception e) {
		}
		return super.touchDragged(screenX, screenY, pointer);
	}
}
