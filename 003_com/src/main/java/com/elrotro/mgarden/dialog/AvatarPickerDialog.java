/*
 * Shows a modal avatar chooser built from one texture atlas: a camera button centred near the
 * bottom and six preset heads in two rows of three. The buttons are created whenever the dialog is
 * attached to a stage, and each child then gets a click listener that closes the dialog and acts
 * on the tapped actor. Picking a preset saves it in the user preferences and, on a GameStage,
 * loads it at once. The camera button instead asks the platform service for a permission.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.elrotro.mgarden.utils.ads.PreferenceManager;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.GameStage;
import com.elrotro.mgarden.utils.widgets.TintButton;

import java.net.URI;

public class AvatarPickerDialog extends Dialog {
    /**
     * Avatar atlas from the shared asset loader; it supplies the background and every button
     * region.
     */
    private final TextureAtlas atlas;

    public AvatarPickerDialog(String title, Window.WindowStyle windowStyle) {
        super(title, windowStyle);
        atlas = (TextureAtlas) Assets.getInstance().load("main/imgs/avatar.atlas");
        setBackground(new TextureRegionDrawable(atlas.findRegion("bg_select_head")));
        setSize(getPrefWidth(), getPrefHeight()); // the buttons are placed in setStage, before show() packs
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if(stage!=null){
            final TintButton camera = new TintButton(atlas.findRegion("ic_camera"));
            camera.setPosition((getWidth()-camera.getWidth())/2,21);
            addActor(camera);

            final TintButton head1 = new TintButton(atlas.findRegion("select_head01"));
            head1.setUserObject("select_head01");
            // Heads sit in a grid starting 116 from the left and 106 below the top, with 63
            // between columns; with a head 100 wide, head2 would start at 116+100+63=279. The
            // second row sits 36 below the first row's bottom. Every position reuses head1's or
            // head4's height, so the rows line up only when the regions share one size.
            head1.setPosition(116, getHeight()-106-head1.getHeight());

            final TintButton head2 = new TintButton(atlas.findRegion("select_head02"));
            head2.setUserObject("select_head02");
            head2.setPosition(head1.getX()+head1.getWidth()+63, getHeight()-106-head1.getHeight());

            final Image head3 = new TintButton(atlas.findRegion("select_head03"));
            head3.setUserObject("select_head03");
            head3.setPosition(head2.getX()+head2.getWidth()+63, getHeight()-106-head1.getHeight());

            final Image head4 = new TintButton(atlas.findRegion("select_head04"));
            head4.setUserObject("select_head04");
            head4.setPosition(head1.getX(), head1.getY()-36-head4.getHeight());

            final Image head5 = new TintButton(atlas.findRegion("select_head05"));
            head5.setUserObject("select_head05");
            head5.setPosition(head4.getX()+head4.getWidth()+63, head1.getY()-36-head4.getHeight());

            final Image head6 = new TintButton(atlas.findRegion("select_head06"));
            head6.setUserObject("select_head06");
            head6.setPosition(head5.getX()+head5.getWidth()+63, head1.getY()-36-head4.getHeight());

            addActor(head1);
            addActor(head2);
            addActor(head3);
            addActor(head4);
            addActor(head5);
            addActor(head6);

            // Runs after all buttons are added, so each child present now, the camera included,
            // gets this listener. The camera has no user object, so it only triggers the
            // permission request.
            for(final Actor actor : getChildren()){
                actor.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        hide();
                        if(actor == camera){
                            LearningRegistry.getInstance().getService().requestPermission(Gdx.app);
                        }
                        if(actor.getUserObject()!=null){
                            Preferences prefs = PreferenceManager.getUserPrefs();
                            prefs.putString("avatar","assets://" + actor.getUserObject());
                            prefs.flush();
                            if(getStage() instanceof GameStage){
                                ((GameStage)getStage()).loadAvatar(URI.create("assets://" + actor.getUserObject()));
                            }
                        }
                    }
                });
            }

            // Close when tapping outside the dialog
            addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Coordinates are local to the dialog, so any value outside 0..width or
                    // 0..height is a tap beyond its edges.
                    if(x < 0|| x > getWidth()|| y < 0 ||y > getHeight()){
                        hide();
                    }
                }
            });
        }else{
            // The dialog was detached. Dropping the children built above means a later attach
            // rebuilds them rather than adding a second set.
            clear();
        }
    }
}
