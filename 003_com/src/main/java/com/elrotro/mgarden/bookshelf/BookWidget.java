package com.elrotro.mgarden.bookshelf;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.bookshelf.LessonCard.DownloadState;
import com.elrotro.mgarden.ui.TableScrollPane;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;

public class BookWidget extends Group implements Disposable {

    private TextureAtlas atlas;
    private String pageRegionPrefix, backRegionName;

    private DisposableImage cover;

    private Group bookGroup;
    private float bookWidth, bookHeight;
    private DisposableImage bottomImage;
    private TableScrollPane pageScroll;
    private Array<PageItem> pages = new Array<>();

    public interface OnPageSelectListener {
        void onPageSelected(String name);
    }

    private OnPageSelectListener listener;

    public BookWidget(TextureAtlas atlas, String pageRegionPrefix, String backRegionName) {
        this.atlas = atlas;
        this.backRegionName = backRegionName;
        this.pageRegionPrefix = pageRegionPrefix;

        cover = new DisposableImage("classes/common/imgs/pic_book_open_cover.png");
        bookGroup = new Group() {
            @Override
            protected void sizeChanged() {
                for (Actor actor : getChildren()) {
                    if (actor instanceof TableScrollPane)
                        actor.setWidth(getWidth() - 130);
                    else
                        actor.setWidth(getWidth());
                }
            }
        };
        DisposableImage show = new DisposableImage("classes/common/imgs/pic_book_open_show.png");
        bookGroup.setSize(show.getWidth(), show.getHeight());
        bookGroup.addActor(show);
        bookGroup.setX(cover.getWidth() * 0.1f);

        bookWidth = bookGroup.getWidth();
        bookHeight = bookGroup.getHeight();

        bottomImage = new DisposableImage("classes/common/imgs/pic_book_open_bottom.png");

        addActor(bottomImage);
        addActor(bookGroup);
        addActor(cover);
        cover.addListener(openBookListener);

        setSize(show.getWidth() + cover.getWidth() * 0.1f, Math.max(cover.getHeight(), show.getHeight()));
    }

    public void setListener(OnPageSelectListener listener) {
        this.listener = listener;
    }

    public void setPageStatus(String name, DownloadState status) {
        for (PageItem item : pages) {
            if (item.getName().equalsIgnoreCase(name)) {
                item.setStatus(status);
                return;
            }
        }
    }

    public void selectPage(int index) {
        for (int i = 0; i < pages.size; i++) {
            if (i == index) {
                Vector2 vector = new Vector2();
                pages.get(i).localToParentCoordinates(vector);
                pageScroll.scrollTo(vector.x);
                pages.get(i).background.setVisible(true);
            } else {
                pages.get(i).background.setVisible(false);
            }
        }
    }

    protected void addPages(Table pageTable) {
        for (int i = 1; i <= 36; i++) {
            PageItem page = new PageItem(atlas.findRegion(pageRegionPrefix, i), atlas.findRegion(backRegionName));
            String name = i < 10 ? "00" : "0";
            page.setName(getName() + name + String.valueOf(i));
            pageTable.add(page);
            pages.add(page);
            page.addListener(pageClickListener);
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            return;
        }

        Table pageTable = new Table();
        pageTable.defaults().expandX();

        DisposableImage background = new DisposableImage(atlas.findRegion(backRegionName));

        addPages(pageTable);

        pageScroll = new TableScrollPane(pageTable) {
            @Override
            protected float getMinScrollX() {
                return 0;
            }
        };
        pageScroll.setSize(bookWidth - 130, background.getHeight());
        pageScroll.setScrollAxes(true, false);
        pageScroll.setX(100);
        pageScroll.setY((bookGroup.getHeight() - pageScroll.getHeight()) / 2.0f + 5);

        bookGroup.addActor(pageScroll);
    }

    static class PageItem extends Group {
        private DownloadState status;
        private DisposableImage cover, background, lockIcon, cartIcon;
        private final static Color lockedColor = new Color(0x9c9c9cFF);

        public PageItem(TextureRegion front, TextureRegion backTex) {
            cover = new DisposableImage(front);
            background = new DisposableImage(backTex);
            setSize(background.getWidth(), background.getHeight());
            background.setPosition((getWidth() - background.getWidth()) / 2.0f, 0);
            cover.setPosition((getWidth() - cover.getWidth()) / 2.0f, (getHeight() - cover.getHeight()) / 2.0f);
            addActor(background);
            addActor(cover);

            lockIcon = new DisposableImage("classes/common/imgs/ic_lock_small.png");
            lockIcon.setPosition((getWidth() - lockIcon.getWidth()) / 2.0f, (getHeight() - lockIcon.getHeight()) / 2.0f);
            addActor(lockIcon);
            lockIcon.setVisible(false);

            cartIcon = new DisposableImage("classes/common/imgs/ic_shopping_cart_small.png");
            cartIcon.setPosition((getWidth() - cartIcon.getWidth()) / 2.0f, (getHeight() - cartIcon.getHeight()) / 2.0f);
            addActor(cartIcon);
            cartIcon.setVisible(false);

            setStatus(DownloadState.NOT_CAN_DOWNLOAD);
        }

        public void setStatus(DownloadState status) {
            if (this.status == status)
                return;
            this.status = status;
            cover.setColor(Color.WHITE);
            cartIcon.setVisible(false);
            lockIcon.setVisible(false);
            switch (status) {
                case UNBUY:
                    cover.setColor(lockedColor);
                    cartIcon.setVisible(true);
                    break;

                case NOT_CAN_DOWNLOAD:
                    cover.setColor(lockedColor);
                    break;

                case BUY_UNDOWNLOAD_UNLOCK:
                    cover.setColor(lockedColor);
                    break;

                case BUY_UNDOWNLOAD_LOCK:
                    cover.setColor(lockedColor);
                    lockIcon.setVisible(true);
                    break;

                case BUY_DOWNLOAD_UNLOCK_NOLATEST:
                    cover.setColor(lockedColor);
                    break;

                default:
                    break;
            }
        }
    }


    public TableScrollPane getPageScroll() {
        return pageScroll;
    }

    protected ClickListener pageClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Sound sound = (Sound) Assets.getInstance().get("music/voice/sfx_button_in.mp3");
            if (sound != null) {
                sound.play();
            }
            if (listener != null)
                listener.onPageSelected(event.getListenerActor().getName());
        }
    };

    ClickListener openBookListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            cover.clearListeners();
            Sound sound = (Sound) Assets.getInstance().get("classes/common/sound/sfx_diaji_ui.mp3");
            if (sound != null) {
                sound.play();
            }
            bookGroup.addAction(Actions.sequence(Actions.sizeTo(cover.getWidth(), cover.getHeight(), 0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    bookGroup.setVisible(false);
                    cover.setDrawable(new TextureRegionDrawable(new TextureRegion((Texture) Assets.getInstance().get("classes/common/imgs/pic_book_close_cover.png"))));
                    bottomImage.setDrawable(new TextureRegionDrawable(new TextureRegion((Texture) Assets.getInstance().get("classes/common/imgs/pic_book_close_bottom.png"))));
                    cover.clearListeners();
                    cover.addListener(closeBookListener);
                }
            })));
        }
    };


    ClickListener closeBookListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            cover.clearListeners();
            Sound sound = (Sound) Assets.getInstance().get("classes/common/sound/sfx_diaji_ui.mp3");
            if (sound != null) {
                sound.play();
            }
            bookGroup.setVisible(true);
            bookGroup.addAction(Actions.sequence(Actions.run(new Runnable() {
                @Override
                public void run() {
                    cover.setDrawable(new TextureRegionDrawable(new TextureRegion((Texture) Assets.getInstance().get("classes/common/imgs/pic_book_open_cover.png"))));
                    bottomImage.setDrawable(new TextureRegionDrawable(new TextureRegion((Texture) Assets.getInstance().get("classes/common/imgs/pic_book_open_bottom.png"))));
                }
            }), Actions.sizeTo(bookWidth, bookHeight, 0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    cover.clearListeners();
                    cover.addListener(openBookListener);
                }
            })));
        }
    };

    @Override
    public void dispose() {
        pages.clear();
    }
}
