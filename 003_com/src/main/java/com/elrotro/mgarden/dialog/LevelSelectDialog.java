/*
 * A full-screen modal that lets the user pick one of three learning stages for a subject and
 * stores the choice per subject and user ID. Once it is added to a stage, it lays a dimmed overlay
 * and a content panel over the screen, with a marker that follows the tapped option. One shared
 * click listener dispatches on actor names. Confirming a stage other than the stored one slides in
 * a confirmation panel, and its OK button writes the preference and triggers a level sync. Removal
 * from the stage, normally through the fade in dismiss, runs the close callback and disposes the
 * overlay texture.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.ads.ClassManager.ClassCode;
import com.elrotro.mgarden.utils.ads.LevelManager;
import com.elrotro.mgarden.utils.ads.PreferenceManager;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.GameStage;

public class LevelSelectDialog extends Group implements Disposable {
    /**
     * Overlay texture created in setStage; dispose releases it.
     */
    Texture background;

    Group contentGroup;
    Group confirmGroup;
    ClassCode subject;
    /**
     * Shared by the three option images, the confirm button and the OK and cancel buttons, so
     * every branch below is chosen by the name of the actor the listener sits on.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Darkens the red channel as press feedback.
            event.getListenerActor().getColor().r = .8f;
            // Returning true claims the touch, which is what makes touchUp arrive for this actor.
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r = 1.f;

            // Any exception while loading or playing the click sound is swallowed, so the click is
            // still handled.
            try {
                Sound audio = (Sound) Assets.getInstance().load("music/voice/sfx_button_in.mp3");
                audio.play();
            } catch (Exception e) {
            }
            if (event.getListenerActor().getName().equalsIgnoreCase("button")) {

                // Without a selection or a logged-in user there is no key to compare against, so
                // the confirm button does nothing.
                if (selectedOption ==null||UserInfo.get()==null){
                    return;
                };
                // The key is levelKey followed by the subject enum name and the user ID. A missing
                // entry reads as baseFlag, so a fresh user counts as already on the low stage.
                int flagCode=PreferenceManager.getSettingsPrefs().getInteger(PreferenceManager.levelKey + subject.name() + UserInfo.get().getUid(), PreferenceManager.baseFlag);
                // a different level than the stored one needs confirmation first
                if (selectedOption.getName().equalsIgnoreCase("low")&&flagCode!=PreferenceManager.baseFlag) {

                    // Example: stored flagBit2 and "low" selected, so the content panel slides
                    // out, the confirmation panel slides in, and baseFlag waits in selectedLevel
                    // until OK is pressed.
                    transitionGroups(contentGroup,buildConfirmGroup());
                    selectedLevel=PreferenceManager.baseFlag;
                } else if (selectedOption.getName().equalsIgnoreCase("middle")&&flagCode!=PreferenceManager.flagBit2) {
                    transitionGroups(contentGroup,buildConfirmGroup());
                    selectedLevel = PreferenceManager.flagBit2;
                } else if (selectedOption.getName().equalsIgnoreCase("height")&&flagCode!=PreferenceManager.flagBit4) {
                    transitionGroups(contentGroup,buildConfirmGroup());
                    selectedLevel=PreferenceManager.flagBit4;
                } else {
                    // Picking the stage already stored just closes. Outside a FlaggedChannel stage
                    // the callback is cleared, so it will not run when the dialog is removed.
                    if (!(getStage() instanceof FlaggedChannel)) onClose=null;
                    dismiss();
                }
            }else if (event.getListenerActor().getName().equalsIgnoreCase("cancelButton")){
                if (!(getStage() instanceof FlaggedChannel)) onClose=null;
                dismiss();
            }else if (event.getListenerActor().getName().equalsIgnoreCase("okButton")){
                // Only reached from the confirmation panel, after selectedLevel was set by one of
                // the branches above.
                Preferences pref = PreferenceManager.getSettingsPrefs();
                pref.putInteger(PreferenceManager.levelKey + subject.name() + UserInfo.get().getUid(),selectedLevel);
                // Flushing before syncLevel means the sync and any later read see the new value.
                pref.flush();
                LevelManager.getInstance().syncLevel(subject,UserInfo.get().getUid());
                dismiss();

            }
            else {
                // Any other named actor is one of the option images.
                selectOption(event.getListenerActor());
            }


        }
    };
    /**
     * Set once by dismiss so that repeated taps during the fade-out do not queue a second fade and
     * removal.
     */
    boolean dismissed;
    /**
     * Run from setStage when the dialog leaves its stage, unless a close path cleared it first.
     */
    Runnable onClose;
    /**
     * The three option images in low, middle, height order; selectOption tints them and moves the
     * marker among them.
     */
    Array<Actor> options=new Array<>();
    Actor selectedOption;
    /**
     * Stage value to be written when OK is pressed.
     */
    int selectedLevel;
    public LevelSelectDialog(ClassCode subject) {
        this.subject = subject;

    }

    /**
     * Content is built here, not in the constructor, because the layout depends on the stage size
     * and UI scale. Passing a null stage, which happens when removeActor runs at the end of
     * dismiss, triggers the close callback and cleanup instead.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            this.setSize(stage.getWidth(), stage.getHeight());
            // A 3x3 half-transparent black pixmap with 1-pixel nine-patch borders stretches to a
            // full-screen dim layer that also covers the game behind the dialog.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0, 0, 0, .5f));
            pixmap.fill();

            // The assignment inside this expression stores the texture in the field so dispose can
            // free it. The local DisposableImage below reuses the name only for the image.
            NinePatchDrawable npd = new NinePatchDrawable(new NinePatch(background = new Texture(pixmap), 1, 1, 1, 1));
            // The texture has already taken a copy of the pixels, so the pixmap can be released
            // here.
            pixmap.dispose();

            DisposableImage background = new DisposableImage(npd);
            background.setSize(getWidth(), getHeight());
            addActor(background);

            buildContent(stage);


        } else {
            if (onClose != null) onClose.run();
            dispose();

        }
    }

    /**
     * Builds the 934x550 panel with the title, three option columns (image, age label, and a
     * subject-specific description shrunk to 0.8), the confirm button and the selection marker. It
     * then selects the stored stage.
     */
    private void buildContent(Stage stage) {
        contentGroup = new Group();
        contentGroup.setSize(934.f, 550.f);
        contentGroup.setName("content");
        addActor(contentGroup);

        DisposableImage backgroundImage = new DisposableImage(new NinePatchDrawable(
                new NinePatch((Texture) Assets.getInstance().load("main/imgs/background.png"), 40, 40, 40, 40)));
        backgroundImage.setSize(contentGroup.getWidth(),contentGroup.getHeight());
        contentGroup.addActor(backgroundImage);


        Label.LabelStyle style= new Label.LabelStyle();
        style.font = (BitmapFont) Assets.getInstance().load("main/imgs/level_title.fnt");
        Label tip=new Label("请选择宝宝的学习阶段",style);
        tip.setPosition(
                (contentGroup.getWidth() - tip.getWidth()) / 2,
                contentGroup.getHeight() - 20 - tip.getHeight());
        contentGroup.addActor(tip);



        DisposableImage lowImage=new DisposableImage("main/imgs/ic_jichu.png");
        // Options are top-aligned 102 units below the panel top. Labels then stack downward from
        // each image with 12-unit gaps, centred on the image's horizontal middle.
        lowImage.setPosition(
                51,
                contentGroup.getHeight() - 102 - lowImage.getHeight());

        lowImage.setName("low");
        contentGroup.addActor(lowImage);
        Label.LabelStyle style2= new Label.LabelStyle();
        style2.font = (BitmapFont) Assets.getInstance().load("main/imgs/level_content.fnt");
        Label lowAge=new Label("适合3-4岁",style2);
        lowAge.setPosition(lowImage.getX()+ lowImage.getWidth()/2-lowAge.getWidth()/2,lowImage.getY()-12-lowAge.getHeight());
        contentGroup.addActor(lowAge);

        if (subject==ClassCode.MA) {
            Label lowDesc=new Label("数学知识零基础",style2);
            lowDesc.setFontScale(.8f);
            lowDesc.setAlignment(Align.center | Align.top);
            lowDesc.setPosition(lowImage.getX()+ lowImage.getWidth()/2-lowDesc.getWidth()/2,lowAge.getY()-12-lowDesc.getHeight());
            contentGroup.addActor(lowDesc);
        }else {
            Label lowDesc=new Label("未经过逻辑训练",style2);
            lowDesc.setFontScale(.8f);
            lowDesc.setAlignment(Align.center | Align.top);
            lowDesc.setPosition(lowImage.getX()+ lowImage.getWidth()/2-lowDesc.getWidth()/2,lowAge.getY()-12-lowDesc.getHeight());
            contentGroup.addActor(lowDesc);
        }

        DisposableImage middleImage=new DisposableImage("main/imgs/ic_tigao.png");
        // Each column's x is the previous column's x plus this image's width plus 111. With
        // 200-wide images and low at 51, middle sits at 362, leaving a 111 gap, assuming the
        // images share a width.
        middleImage.setPosition(
                lowImage.getX()+middleImage.getWidth()+111,
                contentGroup.getHeight() - 102 - middleImage.getHeight());
        middleImage.setName("middle");
        contentGroup.addActor(middleImage);
        Label middleAge=new Label("适合4-5岁",style2);
        middleAge.setPosition(middleImage.getX()+ middleImage.getWidth()/2-middleAge.getWidth()/2,middleImage.getY()-12-middleAge.getHeight());
        contentGroup.addActor(middleAge);
        if (subject==ClassCode.MA) {
        Label middleDesc=new Label("已学会10以内数量关系",style2);
        middleDesc.setAlignment(Align.center | Align.top);
        middleDesc.setFontScale(.8f);
        middleDesc.setPosition(middleImage.getX()+ middleImage.getWidth()/2-middleDesc.getWidth()/2,middleAge.getY()-12-middleDesc.getHeight());
        contentGroup.addActor(middleDesc);
        }else {
            Label middleDesc=new Label("对逻辑的概念有基本理解",style2);
            middleDesc.setAlignment(Align.center | Align.top);
            middleDesc.setFontScale(.8f);
            middleDesc.setPosition(middleImage.getX()+ middleImage.getWidth()/2-middleDesc.getWidth()/2,middleAge.getY()-12-middleDesc.getHeight());
            contentGroup.addActor(middleDesc);
        }

        DisposableImage heightImage=new DisposableImage("main/imgs/ic_jinjie.png");
        heightImage.setPosition(
                middleImage.getX()+heightImage.getWidth()+111,
                contentGroup.getHeight() - 102 - heightImage.getHeight());
        heightImage.setName("height");
        contentGroup.addActor(heightImage);
        Label heightAge=new Label("适合5-6岁",style2);
        heightAge.setPosition(heightImage.getX()+ heightImage.getWidth()/2-heightAge.getWidth()/2,heightImage.getY()-12-heightAge.getHeight());
        contentGroup.addActor(heightAge);
        if (subject==ClassCode.MA) {
        Label heightDesc=new Label("已学会10以内加减法",style2);
        heightDesc.setAlignment(Align.center | Align.top);
        heightDesc.setFontScale(.8f);
        heightDesc.setPosition(heightImage.getX()+ heightImage.getWidth()/2-heightDesc.getWidth()/2,heightAge.getY()-12-heightDesc.getHeight());
        contentGroup.addActor(heightDesc);
        }else {
            Label heightDesc=new Label("空间图形感较强",style2);
            heightDesc.setAlignment(Align.center | Align.top);
            heightDesc.setFontScale(.8f);
            heightDesc.setPosition(heightImage.getX()+ heightImage.getWidth()/2-heightDesc.getWidth()/2,heightAge.getY()-12-heightDesc.getHeight());
            contentGroup.addActor(heightDesc);
        }

        DisposableImage button=new DisposableImage("main/imgs/ic_determine.png");
        button.setPosition( (contentGroup.getWidth() - button.getWidth()) / 2, 12);
        contentGroup.addActor(button);
        // The panel only shrinks when the stage's UI scale is below 0.8. Otherwise it stays at
        // full size.
        if (stage instanceof GameStage) {
            if (((GameStage)stage).getUiScale()<.8f)
                contentGroup.setScale(((GameStage) stage).getUiScale());
        }
        // Centring uses the scaled size. For a 1280x720 dialog at scale 1, x = (1280 - 934) / 2 =
        // 173 and y = (720 - 550) / 2 = 85.
        contentGroup.setPosition(
                (getWidth()-contentGroup.getWidth()*contentGroup.getScaleX())/2,
                (getHeight()-contentGroup.getHeight()*contentGroup.getScaleY())/2);


        button.setName("button");
        button.addListener(clickListener);

        lowImage.addListener(clickListener);
        middleImage.addListener(clickListener);
        heightImage.addListener(clickListener);

        options.add(lowImage);
        options.add(middleImage);
        options.add(heightImage);


        // The marker starts at the low option's top-right corner, inset by 1.3 times its own size.
        // selectOption moves it from there using the same offset.
        DisposableImage selected=new DisposableImage("main/imgs/ic_selected.png");
        selected.setPosition(
                lowImage.getX() + lowImage.getWidth() - selected.getWidth() * 1.3f,
                lowImage.getY() + lowImage.getHeight() - selected.getHeight() * 1.3f);
        selected.setName("select");
        contentGroup.addActor(selected);
        // With no user, nothing is selected and selectedOption stays null, which makes the confirm
        // button ignore taps. Stored flagBit2 maps to middle, flagBit4 to height, and any other
        // value to low.
        if (UserInfo.get()!=null){
            if (PreferenceManager.flagBit2==PreferenceManager.getSettingsPrefs().getInteger(PreferenceManager.levelKey+subject.name()+ UserInfo.get().getUid(),PreferenceManager.baseFlag))
                selectOption(middleImage);
            else if (PreferenceManager.flagBit4==PreferenceManager.getSettingsPrefs().getInteger(PreferenceManager.levelKey+subject.name()+ UserInfo.get().getUid(),PreferenceManager.baseFlag))
                selectOption(heightImage);
            else selectOption(lowImage);
        }
    }

    /**
     * Disables touch at once so nothing behind the fading dialog, or in it, reacts. After the 0.3s
     * fade, removeActor detaches the dialog, which reaches setStage(null).
     */
    void dismiss() {
        if (!dismissed) {
            setTouchable(Touchable.disabled);
            dismissed = true;
            addAction(Actions.sequence(Actions.fadeOut(.3f),
                    Actions.removeActor()
            ));
        }
    }
    /**
     * Despite the parameter names, both movements are vertical. The first group rises until its
     * bottom edge meets the dialog's top edge over 0.5s and is then removed. The second group
     * starts at that spot and, after a 0.48s delay, eases to the centre, so the two panels overlap
     * by only 0.02s.
     */
    public void transitionGroups(Group leftToCenter,Group centerToRight){
        leftToCenter.addAction(Actions.sequence(Actions.moveToAligned(this.getWidth() * .5f, this.getHeight(), Align.bottom, .5f, Interpolation.circleIn), Actions.removeActor()));
        centerToRight.setPosition(this.getWidth() * .5f, this.getHeight(), Align.bottom);
        centerToRight.addAction(Actions.delay(.48f, Actions.moveToAligned(this.getWidth() * .5f, this.getHeight() * .5f, Align.center, .5f, Interpolation.circleOut)));
        this.addActor(centerToRight);
    }
    /**
     * Actors not in options are ignored for selection, yet every option is still re-tinted: the
     * match fades to white and the rest to light grey over 0.3s.
     */
    void selectOption(Actor optionActor){
        for (Actor actor:options){
            if (actor==optionActor) {
                selectedOption=optionActor;
                actor.addAction(Actions.color(Color.WHITE,0.3f));
                // findActor searches descendants, so the marker is found inside contentGroup.
                Actor selectActor=findActor("select");
                if (selectActor!=null) {
                    // Clearing first lets a quick second tap cancel a marker move still in flight.
                    selectActor.clearActions();
                    // The duration is the horizontal distance divided by 1000, about 1000 units
                    // per second. A 400-unit jump takes 0.4s, and a tap on the already-marked
                    // option moves it in zero time.
                    selectActor.addAction(Actions.sequence(
                            Actions.moveTo(optionActor.getX()+ optionActor.getWidth()- selectActor.getWidth() * 1.3f,optionActor.getY()+optionActor.getHeight()-  selectActor.getHeight() * 1.3f, Math.abs(selectActor.getX()-(optionActor.getX()+ optionActor.getWidth()- selectActor.getWidth() * 1.3f))/1000),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                }
                            })
                    ));
                }
            }else actor.addAction(Actions.color(new Color(0xbfbfbfff),.3f));

        }
    }

    /**
     * clear drops all children and actions. Only the overlay texture is disposed here; the other
     * images come from Assets paths or the shared background image.
     */
    @Override
    public void dispose() {
        clear();
        if (background!=null) background.dispose();
    }

    /**
     * Built only once and cached, so the level shown reflects the preference as it was read on the
     * first build. It calls UserInfo.get() without a null check; the button branch has already
     * checked it before calling here.
     */
    Group buildConfirmGroup(){
        if (confirmGroup==null){
            confirmGroup = new Group();
            confirmGroup.setSize(934.f, 550.f);
            confirmGroup.setName("affirm");
            addActor(confirmGroup);

            DisposableImage backgroundImage = new DisposableImage(new NinePatchDrawable(
                    new NinePatch((Texture) Assets.getInstance().load("main/imgs/background.png"), 40, 40, 40, 40)));
            backgroundImage.setSize(confirmGroup.getWidth(),confirmGroup.getHeight());
            confirmGroup.addActor(backgroundImage);

            Label.LabelStyle style= new Label.LabelStyle();
            style.font = (BitmapFont) Assets.getInstance().load("main/imgs/level_title.fnt");
            Label tip=new Label("是否需要修改宝宝的学习阶段",style);
            tip.setPosition(
                    (confirmGroup.getWidth() - tip.getWidth()) / 2,
                    confirmGroup.getHeight() - 20 - tip.getHeight());
            confirmGroup.addActor(tip);

            // The stored stage picks the image and labels. baseFlag and flagBit2 map to the first
            // two stages, and any other value shows the third.
            int flagCode=PreferenceManager.getSettingsPrefs().getInteger(PreferenceManager.levelKey+subject.name()+UserInfo.get().getUid(),
                    PreferenceManager.baseFlag);
            DisposableImage levelImage=new DisposableImage(flagCode==PreferenceManager.baseFlag?"main/imgs/ic_jichu.png":
                    (flagCode==PreferenceManager.flagBit2?"main/imgs/ic_tigao.png":"main/imgs/ic_jinjie.png"));
             levelImage.setPosition(
                    (confirmGroup.getWidth() - levelImage.getWidth()) / 2,
                     (confirmGroup.getHeight() - levelImage.getHeight()) / 2);
             confirmGroup.addActor(levelImage);

            Label.LabelStyle style5= new Label.LabelStyle();
            style5.font = (BitmapFont) Assets.getInstance().load("main/imgs/level_title.fnt");
            Label currentLabel=new Label("当前为",style5);
            // Placed 50 units left of the stage image and vertically centred on the image's
            // midpoint, which is converted into panel coordinates.
            currentLabel.setPosition(
                    levelImage.getX()-50-currentLabel.getWidth(),
                    levelImage.localToParentCoordinates(new Vector2(levelImage.getWidth()/2, levelImage.getHeight()/2)).y-currentLabel.getHeight()/2);
            confirmGroup.addActor(currentLabel);

            Group descGroup=new Group();
            Label.LabelStyle style4= new Label.LabelStyle();
            style4.font = (BitmapFont) Assets.getInstance().load("main/imgs/level_content.fnt");
            Label ageLabel=new Label(flagCode == PreferenceManager.baseFlag ? "适合3-4岁" : flagCode == PreferenceManager.flagBit2 ? "适合4-5岁" : "适合5-6岁", style4);
            descGroup.addActor(ageLabel);
            Label abilityLabel=new Label(subject==ClassCode.MA?(flagCode == PreferenceManager.baseFlag ? "数学知识零基础" : flagCode == PreferenceManager.flagBit2 ? "已学会10以内数量关系" : "已学会10以内加减法"):(flagCode == PreferenceManager.baseFlag ? "未经过逻辑训练" : flagCode == PreferenceManager.flagBit2 ? "对逻辑的概念有基本理解" : "空间图形感较强"),style4);
            abilityLabel.setAlignment(Align.center | Align.top);
            abilityLabel.setFontScale(.8f);
            descGroup.addActor(abilityLabel);

            // Age label stacked over the ability label with an 8-unit gap. The box is as wide as
            // the wider label, and both labels are centred within it.
            descGroup.setSize(Math.max(ageLabel.getWidth(), abilityLabel.getWidth()), ageLabel.getHeight() + abilityLabel.getHeight() + 8);
            ageLabel.setPosition((descGroup.getWidth() - ageLabel.getWidth()) / 2, descGroup.getHeight() - ageLabel.getHeight());
            abilityLabel.setPosition((descGroup.getWidth() - abilityLabel.getWidth()) / 2, 0);

            // Starts 20 units inside the image's right edge and is centred vertically on the same
            // midpoint as the "current" label.
            descGroup.setPosition( levelImage.getX()+ levelImage.getWidth() - 20, levelImage.localToParentCoordinates(new Vector2(levelImage.getWidth()/2, levelImage.getHeight()/2)).y-descGroup.getHeight()/2);
            confirmGroup.addActor(descGroup);


            DisposableImage cancel=new DisposableImage("main/imgs/button_cancel.png");
            cancel.setName("cancelButton");
            DisposableImage ok=new DisposableImage("main/imgs/button_yes.png");
            ok.setName("okButton");
            // Cancel and OK sit 100 units in from the left and right edges and 50 above the
            // bottom. Their names route clicks to the dismiss and save branches of the shared
            // listener.
            cancel.setPosition(100,50);
            ok.setPosition(confirmGroup.getWidth()-100-ok.getWidth(),50);
            confirmGroup.addActor(cancel);
            confirmGroup.addActor(ok);

            ok.addListener(clickListener);
            cancel.addListener(clickListener);

        }
        return confirmGroup;
    }

    /**
     * Has no effect once a close path has cleared onClose on a stage that is not a FlaggedChannel.
     */
    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }
}
