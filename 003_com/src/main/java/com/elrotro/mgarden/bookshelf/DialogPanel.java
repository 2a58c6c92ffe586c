/*
 * A centred pop-up panel built from two looping animations and a close image. It fades in when
 * added to a stage and fades out and removes itself when dismissed. Adding it starts the
 * animations, attaches the click listener to the bottom animation and blocks touches until the 0.3
 * s fade-in ends. Clicking the bottom animation plays its click animation, fades out, runs onClose
 * and removes the panel; the close image fades and removes it without calling onClose. Removal
 * reaches setStage(null), which calls dispose.
 */
package com.elrotro.mgarden.bookshelf;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.widgets.AnimationGroup;
import com.elrotro.mgarden.utils.widgets.DisposableImage;

public class DialogPanel extends Group implements Disposable {

	/**
	 * Ping-pongs the top animation: after idle1 it plays idle2 once, after anything else idle1,
	 * and it passes itself as the completion callback so the loop keeps going.
	 */
	private Runnable idleLoop = new Runnable() {
		@Override
		public void run() {
			topAnim.playAnimationThen("idle1".equals(topAnim.getAnimation().getCurrentAnimationName()) ? "idle2" : "idle1", false,
					idleLoop);
		}
	};

	private ClickListener okClickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			bottomAnim.playAnimationThen("click", false, new Runnable() {
				@Override
				public void run() {
					// Blocking the bottom animation first stops a second click during the fade
					// from starting another close sequence and calling onClose again.
					bottomAnim.setTouchable(Touchable.disabled);
					// The callback runs only after the fade has finished, and removal comes last.
					addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
						@Override
						public void run() {
							if (onClose != null)
								onClose.run();
						}
					}), Actions.removeActor()));
				}
			});
		}
	};

	/**
	 * This skips both the click animation and onClose, and it disables the bottom animation rather
	 * than the close image.
	 */
	private ClickListener closeClickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			bottomAnim.setTouchable(Touchable.disabled);
			addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.removeActor()));
		}
	};

	final Runnable onClose;

	final AnimationGroup topAnim;

	final AnimationGroup bottomAnim;

	public DialogPanel(Runnable onClose) {
		this.onClose = onClose;

		topAnim = new AnimationGroup("classes/common/anims/fufei_a.json");
		addActor(topAnim);
		setSize(topAnim.getWidth(), topAnim.getHeight());

		bottomAnim = new AnimationGroup("classes/common/anims/fufei_b.json");
		// Centred horizontally 20 units above the bottom edge: a panel 600 wide and an animation
		// 200 wide give x = 200.
		bottomAnim.setPosition((getWidth() - bottomAnim.getWidth()) / 2, 20);
		addActor(bottomAnim);

		DisposableImage close = new DisposableImage("classes/common/imgs/ic_close.png");
		close.setPosition(getWidth() - close.getWidth(), getHeight() - close.getHeight());
		addActor(close);
		close.addListener(closeClickListener);
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		if (stage != null) {
			// Touch stays off until the final run action of the fade-in turns it back on.
			setTouchable(Touchable.disabled);
			topAnim.playAnimationThen("idle1", false, idleLoop);
			bottomAnim.playAnimation("idle1", true);
			bottomAnim.addListener(okClickListener);
			// fadeOut(0) drops alpha to 0 at once, so the fade-in always starts from transparent.
			addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(0.3f), Actions.run(new Runnable() {
				@Override
				public void run() {
					setTouchable(Touchable.enabled);
				}
			})));
			// Centres the panel on the stage: a stage 1280 wide and a panel 600 wide give x = 340.
			setPosition((stage.getWidth() - getWidth()) / 2, (stage.getHeight() - getHeight()) / 2);
		} else {
			dispose();
		}
	}

	@Override
	public void dispose() {
		// Only pending actions are cleared; the child animations and image are left as they are.
		clearActions();
	}
}
