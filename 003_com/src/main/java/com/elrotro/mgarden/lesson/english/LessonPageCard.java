/*
 * Builds one English lesson page: a backdrop and road image, a set of character cards, and a title
 * and content panel that slide into view with sound. The page number comes from the last three
 * characters of the page name (l00en013 gives 13), and it decides which card layout, atlas regions
 * and voice clips the page uses. loadPageAudio queues the title clip and, from page 13 on, a
 * letter clip. startPage unloads both again after the base start, and makes the cards fully opaque
 * after 0.2 seconds.
 */
package com.elrotro.mgarden.lesson.english;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.bookshelf.LessonCard2;
import com.elrotro.mgarden.bookshelf.LessonPage;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.GameStage;

import net.mwplay.nativefont.NativeFont;

public class LessonPageCard extends LessonPage implements Disposable {
    public LessonPageCard(GameStage gameStage, String name, ClassManager.ClassCode classCode, NativeFont font) {
        super(gameStage, name, classCode, font);
    }

    @Override
    public void addBackground() {
        addActor(new DisposableImage("classes/enlish/imgs/rgb4444_bg_prospect.png"));
        DisposableImage roadImage = new DisposableImage("classes/enlish/imgs/rgb888_bg_road.png");
        // The road is placed so its top edge lies 370 units below the page's top.
        roadImage.setY(getHeight() - 370 - roadImage.getHeight());
        addActor(roadImage);
    }

    @Override
    protected void addCharacters() {
        // Pages 1 to 12 take one card per entry of cardPositions, with images from cardImages;
        // later pages get exactly four cards from fallbackCardImages in one row.
        int i = Integer.parseInt(getName().substring(getName().length() - 3));
        if (i < 13) {
            for (int j = 0; j < cardPositions.size; j++) {
                LessonCard2 card = new LessonCard2(cardImages.get(j), getName());
                card.setName("ch" + (j + 1));
                // Stored positions are measured from the top, so y is flipped: a stored y of 100
                // puts the card's top 100 units below the page top.
                card.setPosition(cardPositions.get(j).x, getHeight() - cardPositions.get(j).y - card.getHeight());
                cardList.add(card);
                addActor(card);
            }
        } else {
            for (int j = 0; j < 4; j++) {
                LessonCard2 card = new LessonCard2(fallbackCardImages.get(j), getName());
                card.setName("ch" + (j + 1));
                // Cards start at x 244 and step by card width plus 52; each card's top is 371
                // units below the page top.
                card.setPosition(244 + (card.getWidth() + 52) * j, getHeight() - 371 - card.getHeight());
                cardList.add(card);
                addActor(card);
            }
        }
        // After layout, every card in cardList gets the download callback and the shared card
        // listener.
        layoutCards();
        for (LessonCard2 card : cardList) {
            card.setDownloadState(downloadCallback);
            card.addListener(cardListener);
        }
    }

    @Override
    protected void showTitle() {
        // The title image is built once per page from region title, indexed by the page number,
        // and reused on each later showing.
        if (titleImage == null) {
            int i = Integer.parseInt(getName().substring(getName().length() - 3));
            TextureAtlas atlas = (TextureAtlas) Assets.getInstance().get("classes/enlish/imgs/title.atlas");
            titleImage = new DisposableImage(atlas.findRegion("title", i));
            addActor(titleImage);
        }
        titleImage.setVisible(true);
        titleImage.getColor().a = 1;
        titleImage.clearActions();
        // Starts one title height above the top edge. After 0.7 seconds the drop sound plays, then
        // the title slides down over 0.4 seconds to rest against the top, and only then the title
        // voice plays.
        titleImage.setPosition(266, getHeight() + titleImage.getHeight());
        titleImage.addAction(Actions.sequence
                (
                        Actions.delay(0.7f, Actions.run(new
                                                                Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Sound sound = (Sound) Assets.getInstance().get("classes/common/sound/sfx_paizidiaoxialai.mp3");
                                                                        if (sound != null) {
                                                                            sound.play();
                                                                        }
                                                                    }
                                                                }
                        )),
                        Actions.moveTo(titleImage.getX(), getHeight() - titleImage.getHeight(), 0.4f),
                        Actions.run(new
                                            Runnable() {
                                                @Override
                                                public void run() {
                                                    // The clip key uses only the last two digits of the
                                                    // name, so page 13 fetches svo_title_13.mp3; a null
                                                    // result from Assets is skipped.
                                                    titleSound = (Sound) Assets.getInstance().get("music/en/svo_title_" + getName().substring(getName().length() - 2) + ".mp3");
                                                    if (null != titleSound) {
                                                        titleSound.play();
                                                    }
                                                }
                                            }

                        )
                )
        );
    }

    @Override
    protected void showContent() {
        // The content panel is created once, hidden, and sent behind the page's other actors.
        if (contentImage == null) {
            int i = Integer.parseInt(getName().substring(getName().length() - 3));
            TextureAtlas atlas = (TextureAtlas) Assets.getInstance().get("classes/enlish/imgs/content.atlas");
            contentImage = new DisposableImage(atlas.findRegion("content", i));
            contentImage.setVisible(false);
            addActor(contentImage);
            contentImage.toBack();
        }
        contentImage.getColor().a = 1;
        contentImage.clearActions();
        // Each showing restarts off the right edge, becomes visible after 1 second and slides to x
        // 754 over 0.4 seconds, keeping its top 4 units below the page top.
        contentImage.setPosition(getWidth() + contentImage.getWidth(), getHeight() - 4 - contentImage.getHeight());
        contentImage.addAction(Actions.sequence
                (
                        Actions.delay(1.f, Actions.run(new
                                                               Runnable() {
                                                                   @Override
                                                                   public void run() {
                                                                       contentImage.setVisible(true);
                                                                   }
                                                               }
                        )),
                        Actions.moveTo(754, contentImage.getY(), 0.4f)
                )
        );

    }

    @Override
    public void loadPageAudio() {
        // Uses the same two-digit key as showTitle, so the clip queued here is the one the title
        // animation fetches.
        Assets.getInstance().load("music/en/svo_title_" + getName().substring(getName().length() - 2) + ".mp3");

        int i = Integer.parseInt(getName().substring(getName().length() - 3));
        // Letter clips count from page 13: page 13 loads svo_letter_1.mp3 and page 14 loads
        // svo_letter_2.mp3.
        if (i > 12) {
            Assets.getInstance().load("music/en/svo_letter_" + (i - 12) + ".mp3");
        }
        super.loadPageAudio();
    }

    @Override
    public void startPage() {
        super.startPage();
        // Cards are made fully opaque 0.2 seconds after the base start, through an action on this
        // page.
        this.addAction(Actions.delay(0.2f, Actions.run(new Runnable() {
            @Override
            public void run() {
                for (LessonCard2 card : cardList) {
                    card.getColor().a = 1;
                }
            }
        })));
        // Unloads the title and letter clips under the same names loadPageAudio used to queue
        // them.
        Assets.getInstance().unload("music/en/svo_title_" + getName().substring(getName().length() - 2) + ".mp3");
        int i = Integer.parseInt(getName().substring(getName().length() - 3));
        if (i > 12) {
            Assets.getInstance().unload("music/en/svo_letter_" + (i - 12) + ".mp3");
        }
    }

}
