package com.elrotro.mgarden.try_.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.bookshelf.LogicScreen;
import com.elrotro.mgarden.lesson.chinese.ChineseBaseScene;
import com.elrotro.mgarden.lesson.english.EnglishLessonScreen;
import com.elrotro.mgarden.lesson.math.MathLessonScreen;
import com.elrotro.mgarden.utils.ads.PresetLoader;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.GameStage;
import com.elrotro.mgarden.utils.widgets.ScreenTransition;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * The main screen: one entry card per subject, its icon and name placed by SceneLayout. A tap
 * switches to the subject's screen with the fade; Back on this screen leaves the app.
 */
public class MainChannel extends GameStage implements FlaggedChannel {
    static final SceneLayout[] ENTRIES = {SceneLayout.RZ, SceneLayout.MA, SceneLayout.EN, SceneLayout.LO};
    static final String[] NAMES = {"Hanzi", "Math", "English", "Logic"};
    static final Color[] COLORS = {
            new Color(0xE8574CFF), new Color(0x3D8FD9FF), new Color(0x47A85AFF), new Color(0x8A5CC7FF)
    };
    static final float CARD_SCALE = 0.6f;

    private final NativeFont font;

    public MainChannel() {
        // the lessons bundled with the app are unpacked on the first start
        PresetLoader.startPresetSync();
        DisposableImage background = new DisposableImage(R.main.imgs.BG_MAIN_PNG);
        background.setSize(getWidth(), getHeight());
        addActor(background);

        font = new NativeFont();
        font.setSize(72);
        font.setTextColor(Color.WHITE);

        for (int i = 0; i < ENTRIES.length; i++) {
            Group entry = createEntry(ENTRIES[i], NAMES[i], COLORS[i]);
            entry.setScale(CARD_SCALE);
            float cardWidth = entry.getWidth() * CARD_SCALE, cardHeight = entry.getHeight() * CARD_SCALE;
            float gap = (DESIGN_WIDTH - 2 * cardWidth) / 3;
            entry.setPosition(getSidePadding() + gap + (i % 2) * (cardWidth + gap),
                    getHeight() / 2 + (i < 2 ? gap / 2 : -gap / 2 - cardHeight));
            addActor(entry);
        }
    }

    private Group createEntry(final SceneLayout layout, String name, Color color) {
        Group entry = new Group();
        entry.setName(layout.name());
        DisposableImage card = new DisposableImage(R.main.imgs.ENTRY_CARD_PNG);
        card.setSize(880, 300);
        card.setColor(color);
        entry.setSize(card.getWidth(), card.getHeight());
        entry.addActor(card);

        DisposableImage icon = new DisposableImage(R.main.imgs.IC_ENTRY_PNG);
        icon.setColor(color.cpy().mul(0.6f, 0.6f, 0.6f, 1));
        icon.setPosition(layout.iconPos.x - icon.getWidth() / 2, layout.iconPos.y - icon.getHeight() / 2);
        entry.addActor(icon);

        NativeLabel label = new NativeLabel(name, font);
        label.setPosition(layout.labelPos.x - label.getWidth() / 2, layout.labelPos.y - label.getHeight() / 2);
        label.setTouchable(Touchable.disabled);
        entry.addActor(label);

        entry.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                openEntry(layout);
            }
        });
        return entry;
    }

    /** Switches to the screen of the entry; an entry without a screen does nothing. */
    public boolean openEntry(SceneLayout layout) {
        return ScreenTransition.switchScreen(this, createScreen(layout), null);
    }

    /** The screen of the subject that an entry opens. */
    protected GameStage createScreen(SceneLayout layout) {
        switch (layout) {
            case RZ:
                return new ChineseBaseScene();
            case MA:
                return new MathLessonScreen();
            case EN:
                return new EnglishLessonScreen();
            case LO:
                return new LogicScreen();
            default:
                return null;
        }
    }

    @Override
    public void onBack() {
        Gdx.app.exit();
    }

    @Override
    public void dispose() {
        super.dispose();
        font.dispose();
    }
}
