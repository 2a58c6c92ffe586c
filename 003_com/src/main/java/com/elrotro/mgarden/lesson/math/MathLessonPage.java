package com.elrotro.mgarden.lesson.math;

import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.bookshelf.LessonCard2;
import com.elrotro.mgarden.bookshelf.LessonPage;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.GameStage;

import net.mwplay.nativefont.NativeFont;

/**
 * A math lesson page: a background and five chapter cards (ch1..ch5) in a row. The screen shuffles
 * both lists once per visit: pageNames picks each page's background and pageIds the card skins.
 */
public class MathLessonPage extends LessonPage {
    static final String CARDS = "classes/math/anims/ma_card.json";
    public static Array<String> pageNames = Array.with("classes/math/imgs/rgb888_bg_1.png", "classes/math/imgs/rgb888_bg_2.png");
    public static Array<String> pageIds = Array.with("card1", "card2", "card3", "card4", "card5");

    public MathLessonPage(GameStage stage, String name, ClassManager.ClassCode code, NativeFont font) {
        super(stage, name, code, font);
    }

    private int number() {
        return Integer.parseInt(getName().substring(getName().length() - 3));
    }

    @Override
    protected void addBackdrop() {
        DisposableImage background = new DisposableImage(pageNames.get(number() % pageNames.size));
        background.setSize(getWidth(), getHeight());
        addActor(background);
    }

    @Override
    protected void buildCards() {
        for (int i = 0; i < 5; i++) {
            LessonCard2 card = new LessonCard2(CARDS, getName());
            card.setUserObject(new MaLessonDataHolder.MaLessonData(CARDS, pageIds.get((number() + i) % pageIds.size)));
            card.setName("ch" + (i + 1));
            card.setPosition(140 + 210 * i, 300 + (i % 2) * 60);
            cardList.add(card);
            addActor(card);
        }
        layoutCards();
        for (LessonCard2 card : cardList) {
            card.setDownloadState(downloadCallback);
            card.addListener(cardListener);
        }
    }
}
