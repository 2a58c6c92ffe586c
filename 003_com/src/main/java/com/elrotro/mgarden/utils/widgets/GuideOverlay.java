/*
 * Dims the whole stage except one target rectangle, redraws the target texture in that hole,
 * points a hand animation at it and plays a spoken hint, then waits for a tap. Construction only
 * stores the target position, texture and type. All actors and textures are built when the group
 * is added to a stage, and the voice starts half a second later. After a delay that depends on the
 * type, tapping the hand or the target fades the overlay out, passes the tap to the callback and
 * removes the overlay; that removal runs dispose and then onFinish. GUIDEPOST and BACK also accept
 * taps on the dimmed area and store a "seen" flag, while MAIN_SLIDE is closed through dismiss.
 */
package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;

import com.elrotro.mgarden.utils.ads.PreferenceManager;

public class GuideOverlay extends Group implements Disposable {
    /**
     * The type selects the voice clip, how long taps are ignored, whether the hand swings or plays
     * its idle loop, and which assets dispose unloads.
     */
    public enum  GuideType {
        HOUSE,
        GUIDEPOST,
        CLASS,
        BACK,
        MAIN_SLIDE,
    }
    /**
     * Target position in top-left-origin pixel coordinates, as the Pixmap uses them; only even
     * whole values are stored.
     */
    Vector2 position ;
    GuideType type = GuideType.HOUSE;
    Texture targetTexture;
    Texture backgroundTexture;
    Image targetImage;
    AnimationGroup handAnim;
    Sound guideSound;
    /**
     * Runs after the overlay has left the stage and been disposed; may be null.
     */
    Runnable onFinish;
    private AnimationGroup mascotAnim;

    public interface ClickCallback{
         void onClick(InputEvent event, float x, float y);
    }

    /**
     * Receives taps on the hand or target after the 0.3 s fade; taps on the dimmed background
     * never reach it.
     */
    ClickCallback callback;
    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

    public GuideOverlay(Vector2 position, Texture targetTexture,GuideType type,Runnable onFinish){
        if (type == GuideType.MAIN_SLIDE ){
            // The name lets the slide overlay be found by name, for example through a parent's
            // findActor.
            this.setName("GuideGroup");
        }

        this.position = new Vector2();
        // Round the target position down to even pixel coordinates
        if (((int) position.x) % 2 != 0){
            this.position.x = ((int) position.x) - 1;
        }else{
            this.position.x = ((int) position.x);
        }
        if (((int) position.y) % 2 != 0){
            this.position.y = ((int) position.y) - 1;
        }else{
            this.position.y = ((int) position.y);
        }
        this.targetTexture = targetTexture;
        this.type = type;
        this.onFinish = onFinish;

    }

    public GuideType getType() {
        return type;
    }

    public boolean isHouse() {
        return type == GuideType.HOUSE;
    }

    /**
     * Called with the stage when the group is added and with null when it is removed, so it both
     * builds and tears down the overlay.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if(stage != null){
            // The group is sized before anything else so that getHeight() equals the stage height,
            // which the target's y conversion below depends on.
            setSize(stage.getWidth(), stage.getHeight());
            // The pixmap covers the stage in whole pixels, and RGBA4444 stores the dim colour with
            // 4 bits per channel.
            Pixmap guidePixmap = new Pixmap((int) stage.getWidth(), (int) stage.getHeight(), Pixmap.Format.RGBA4444);

            if (type != GuideType.MAIN_SLIDE){
                // Black at alpha 0x99, about 60% opacity.
                guidePixmap.setColor(new Color(0x00000099));
                for(int x = 0; x < guidePixmap.getWidth(); x++){
                    for(int y = 0; y < guidePixmap.getHeight(); y++){
                        // Pixels inside the target rectangle are skipped, leaving a clear hole;
                        // they are measured from the pixmap's top-left corner. The loop visits
                        // every stage pixel, so its cost grows with screen area.
                        if (x >= position.x && x < position.x + targetTexture.getWidth()&& y >= position.y && y < position.y + targetTexture.getHeight()){
                            // 不填充。
                        }else{
                            guidePixmap.drawPixel(x, y);
                        }
                    }
                }
            }else{
                guidePixmap.setColor(new Color(0x00000099));
                // The slide guide has no target hole and dims the whole screen.
                guidePixmap.fill();
            }
            backgroundTexture = new Texture(guidePixmap);
            Image background = new Image(new TextureRegion(backgroundTexture));
            background.setSize(stage.getWidth(), stage.getHeight());
            if (type == GuideType.MAIN_SLIDE){
                // playGuideVoice looks up "background" to attach tap handlers, and the slide
                // overlay's background carries a different name.
                background.setName("backgroundSlide");
            }else{
                background.setName("background");
            }
            // The pixel data now lives in backgroundTexture, so the pixmap can be freed here; the
            // texture itself is freed in dispose.
            guidePixmap.dispose();
            addActor(background);
            targetImage = new Image(new TextureRegion(targetTexture));
            targetImage.setSize(targetTexture.getWidth(), targetTexture.getHeight());
            // Flips the top-left y into scene2d's bottom-up y. With a stage 720 high, position.y
            // 100 and a texture 80 high, the image sits at y 540, exactly over the hole.
            targetImage.setPosition(position.x, getHeight() - position.y - targetImage.getHeight());
            addActor(targetImage);
            handAnim = new AnimationGroup("main/anims/others/hand.json");
            addActor(handAnim);
            if (type == GuideType.HOUSE){
                // The house hand stays hidden until the third voice clip in playGuideVoice.
                handAnim.setVisible(false);
            }
            // The hand's anchor is placed 20 px right of the target centre and one hand-height
            // below it.
            handAnim.setPosition(targetImage.getX() + targetImage.getWidth() / 2 + 20, targetImage.getY() + targetImage.getHeight() / 2 - handAnim.getHeight());
            float x = handAnim.getX();
            float y = handAnim.getY();
            if (type == GuideType.MAIN_SLIDE){
                // Swings the hand 100 px left, back, 100 px right and back, at one second per leg,
                // so each loop takes 4 s and repeats forever.
                handAnim.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.moveTo(x-100, y, 1.0F),Actions.moveTo(x, y, 1.0F),Actions.moveTo(x+100, y, 1.0F),Actions.moveTo(x, y, 1.0F))));
            }else{
                handAnim.playAnimation("idle", true);
            }
            // The voice starts 0.5 s after the overlay is attached.
            addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    playGuideVoice();
                }
            })));
        }else{
            // Every removal ends here, including the removeActor at the end of each fade sequence:
            // textures and sounds are released before onFinish runs.
            dispose();
            if (onFinish != null) {
                onFinish.run();
            }
        }
    }


     /**
      * Plays the type's voice clip and, after a delay, attaches the shared clickListener to the
      * hand and the target; taps do nothing until then. The delays are 3 s for GUIDEPOST and
      * CLASS, 1 s for BACK and 8.7 s for HOUSE, and MAIN_SLIDE gets no tap handling here.
      */
     void playGuideVoice() {
         if (GuideType.GUIDEPOST == type){
             guideSound = (Sound) Assets.getManager().get("music/voice/lvo_guide_guidepost.mp3");
             guideSound.play();
             addAction(Actions.delay(3, Actions.run(new Runnable() {
                 @Override
                 public void run() {
                     handAnim.addListener(clickListener);
                     targetImage.addListener(clickListener);
                     // Only non-slide overlays have an actor named "background", so this finds the
                     // dimmed area built in setStage.
                     Actor actor = GuideOverlay.this.findActor("background");
                     if (actor != null){
                         actor.addListener(new ClickListener(){
                             @Override
                             public void clicked(InputEvent event, float x, float y) {
                                 // A background tap fades out, records the guidepost guide as seen
                                 // and removes the overlay without calling the callback.
                                 addAction(Actions.sequence(Actions.fadeOut(.3F), Actions.run(new Runnable() {
                                     @Override
                                     public void run() {
                                         Preferences prefs = PreferenceManager.getSettingsPrefs();
                                         prefs.putBoolean(PreferenceManager.guidepostGuideKey, true);
                                         prefs.flush();
                                     }
                                 }),Actions.removeActor()));
                             }
                         });
                     }
                 }
             })));
          }else if (GuideType.CLASS == type){
             guideSound = (Sound) Assets.getManager().get("music/voice/lvo_guide_class.mp3");
             guideSound.play();
             addAction(Actions.delay(3, Actions.run(new Runnable() {
                 @Override
                 public void run() {
                     handAnim.addListener(clickListener);
                     targetImage.addListener(clickListener);
                 }
             })));
          }else if (GuideType.HOUSE == type){
              guideSound = (Sound) Assets.getManager().get("music/voice/lvo_guide_house_1.mp3");
              guideSound.play();
              // The three delays run one after another. The second clip starts at 2.2 s, the hand
              // appears with the third clip at 4.9 s, and taps are accepted from 8.7 s.
              addAction(Actions.sequence(Actions.delay(2.2F, Actions.run(new Runnable() {
                  @Override
                  public void run() {
                      guideSound = (Sound) Assets.getManager().get("music/voice/lvo_guide_house_2.mp3");
                      guideSound.play();
                  }
              })),Actions.delay(2.7F, Actions.run(new Runnable() {
                  @Override
                  public void run() {
                      handAnim.setVisible(true);
                      guideSound = (Sound) Assets.getManager().get("music/voice/lvo_guide_house_3.mp3");
                      guideSound.play();
                  }
              })),Actions.delay(3.8F, Actions.run(new Runnable() {
                  @Override
                  public void run() {
                      handAnim.addListener(clickListener);
                      targetImage.addListener(clickListener);
                  }
              })) ));
         }else if (GuideType.BACK == type){
              guideSound = (Sound) Assets.getManager().get("music/voice/lvo_guide_back.mp3");
              guideSound.play();
              // The back guide waits only 1 s before taps count.
              addAction(Actions.delay(1, Actions.run(new Runnable() {
                 @Override
                 public void run() {
                     handAnim.addListener(clickListener);
                     targetImage.addListener(clickListener);
                     Actor actor = GuideOverlay.this.findActor("background");
                     if (actor != null){
                         actor.addListener(new ClickListener(){
                             @Override
                             public void clicked(InputEvent event, float x, float y) {
                                 // Works like the guidepost case, but stores backGuideKey.
                                 addAction(Actions.sequence(Actions.fadeOut(.3F), Actions.run(new Runnable() {
                                     @Override
                                     public void run() {
                                         Preferences prefs = PreferenceManager.getSettingsPrefs();
                                         prefs.putBoolean(PreferenceManager.backGuideKey, true);
                                         prefs.flush();
                                     }
                                 }),Actions.removeActor()));
                             }
                         });
                     }
                 }
              })));
          }else if (GuideType.MAIN_SLIDE == type){
              // No listeners are added, so this overlay stays until dismiss is called.
              guideSound = (Sound) Assets.getManager().get("music/voice/lvo_guide_main_slide.mp3");
              guideSound.play();
          }

    }

    /**
     * Created with the object, before the constructor body runs, and shared by the hand and the
     * target, so a tap on either triggers the same fade and removal. The event and coordinates are
     * passed on after the 0.3 s fade, not at the moment of the tap.
     */
    ClickListener clickListener = new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            addAction(Actions.sequence(Actions.fadeOut(.3F),Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (callback != null){

                        callback.onClick(event,x,y);
                    }
                }
            }), Actions.removeActor()));
        }
    };

    /**
     * Fades out over 0.3 s, stores mainSlideGuideKey whatever the type, then removes the overlay,
     * which in turn triggers dispose and onFinish.
     */
    public void dismiss(){
        addAction(Actions.sequence(Actions.fadeOut(.3F), Actions.run(new Runnable() {
            @Override
            public void run() {
                Preferences prefs = PreferenceManager.getSettingsPrefs();
                prefs.putBoolean(PreferenceManager.mainSlideGuideKey, true);
                prefs.flush();
            }
        }),Actions.removeActor()));
    }

    /**
     * Frees the background texture, stops the last clip played, drops pending actions and unloads
     * the type's voice clips from the asset manager. HOUSE and MAIN_SLIDE also unload one image
     * asset each. Because setStage(null) calls this method, it runs on every removal.
     */
    @Override
    public void dispose() {
        try {
            if (backgroundTexture != null){
                backgroundTexture.dispose();
            }
        }catch (Exception e){}

        if (guideSound != null){
            guideSound.stop();
        }

        // Clearing the actions cancels pending delays, so no voice starts and no listener is
        // attached after disposal.
        clearActions();
        if(type == GuideType.HOUSE){
            Assets.getManager().unload("music/voice/lvo_guide_house_1.mp3");
            Assets.getManager().unload("music/voice/lvo_guide_house_2.mp3");
            Assets.getManager().unload("music/voice/lvo_guide_house_3.mp3");
            Assets.getManager().unload("main/imgs/halo_big.png");
        }else if (type == GuideType.GUIDEPOST){
             Assets.getManager().unload("music/voice/lvo_guide_guidepost.mp3");
         }else if (type == GuideType.MAIN_SLIDE){
             Assets.getManager().unload("music/voice/lvo_guide_main_slide.mp3");
             Assets.getManager().unload("main/imgs/slide_guide.png");
        }else if (type == GuideType.BACK){
             Assets.getManager().unload("music/voice/lvo_guide_back.mp3");
         }else if (type == GuideType.CLASS){
             Assets.getManager().unload("music/voice/lvo_guide_class.mp3");
         }
     }

    /**
     * Drops the mascot from above the top edge to (829, 65) while fading it in over 0.5 s, then
     * chains the jump_b, hello and idle animations. The actor is made on the first call only;
     * later calls reuse it and restart the entrance.
     */
    public void showMascot() {
        if (mascotAnim == null) {
            mascotAnim = new AnimationGroup("main/anims/others/gou.json");
            addActor(mascotAnim);
        }
        mascotAnim.setPosition(829, getHeight() + mascotAnim.getHeight());
        mascotAnim.getColor().a = 0f;
        mascotAnim.playAnimation("jump_a", false);
        mascotAnim.addAction(Actions.parallel(
                Actions.sequence(Actions.moveTo(829, 65, 0.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // When jump_b ends, "mouth" is queued to loop on track 0 and hello plays,
                        // and an extra idle is queued 8.7 s later.
                        mascotAnim.playAnimationThen("jump_b", false, new Runnable() {
                            @Override
                            public void run() {
                                mascotAnim.addAction(Actions.sequence(Actions.delay(8.7f), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        mascotAnim.getAnimation().getAnimationState().addAnimation(0, "idle", true, 0);
                                    }
                                })));
                                mascotAnim.getAnimation().getAnimationState().addAnimation(0, "mouth", true, 0);
                                mascotAnim.playAnimationThen("hello", false, new Runnable() {
                                    @Override
                                    public void run() {
                                        mascotAnim.playAnimation("idle", true);
                                    }
                                });
                            }
                        });
                    }
                })),
                Actions.fadeIn(0.5f)));
    }
}
