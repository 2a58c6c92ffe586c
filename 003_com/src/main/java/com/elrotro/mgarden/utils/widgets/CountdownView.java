/*
 * Shows a gray circle with a number that counts down once per second while the view is on a stage,
 * then runs an optional callback. Adding the view to a stage restarts the countdown from the
 * current count, and removing it clears the pending actions. The repeating action decrements count
 * in place, so staging the view again starts from wherever the last run stopped. The view owns its
 * circle texture and font and frees them in dispose.
 */
package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Disposable;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * 倒计时
 */
public class CountdownView extends Group implements Disposable {

    NativeLabel label;
    Texture circleTexture;
    int count = 3;
    NativeFont font;

    private Runnable onFinished;

    public CountdownView() {
        Pixmap p = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
        p.setColor(new Color(0xbfbfbfff));
        p.fillCircle(32, 32, 32);
        setSize(64, 64);
        circleTexture = new Texture(p);
        p.dispose();
        Image gray = new Image(circleTexture);
        gray.setSize(getWidth(), getHeight());
        addActor(gray);

        font = new NativeFont();
        font.setTextColor(Color.WHITE);
        font.setSize(32);
        font.setBold(true);
        font.appendText("0123");

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = new Color(0xfffffffe);
        labelStyle.font = font;

        label = new NativeLabel("3", labelStyle);

        // Centers the label and nudges it 5 units down. The same line recurs wherever the text
        // changes, because the label's width depends on the text.
        label.setPosition((getWidth() - label.getWidth()) / 2, (getHeight() - label.getHeight()) / 2 - 5);
        addActor(label);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            label.setText(count + "");
            label.setPosition((getWidth() - label.getWidth()) / 2, (getHeight() - label.getHeight()) / 2 - 5);

            startCountdown();
        } else stopCountdown();
    }

    public void setCount(int c) {
        // Values below 3 are raised to 3; for example, setCount(1) gives 3 and setCount(5) gives
        // 5. The new value takes effect at the next staging.
        if (c < 3) count = 3;
        else count = c;
    }

    void startCountdown() {
        // Clears any countdown already running first, so two repeat actions never decrement count
        // at the same time.
        stopCountdown();
        addAction(
                Actions.repeat(count + 1, Actions.delay(1, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        label.setText((count <= 0 ? 0 : count) + "");
                        label.setPosition((getWidth() - label.getWidth()) / 2, (getHeight() - label.getHeight()) / 2 - 5);
                        if (count <= 0) {
                            //done
                            if (onFinished != null) onFinished.run();
                        } else {
                            count--;
                        }
                    }
                })))
        );
    }

    public void stopCountdown() {
        clearActions();
    }

    @Override
    public void dispose() {
        if (circleTexture != null) try {
            circleTexture.dispose();
        } catch (Exception e) {

        }

        if (font != null) try {
            font.dispose();
        } catch (Exception e) {

        }
    }

    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }
}
