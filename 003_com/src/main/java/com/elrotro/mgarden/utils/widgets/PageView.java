package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

/**
 * A horizontal pager: one page per stage width, dragged or flung a page at a time. The pages are
 * made by the factory and laid side by side in the content group. Pages before the first allowed
 * page (setPageCount / setScrollWidth) cannot be reached.
 */
public class PageView extends Group {
    public interface OnPageChangeListener {
        void onPageChanged(int newPage);
    }

    public interface PageFactory {
        Actor createPage(int pageNumber, Group scrollPane);

        int getCount();
    }

    private final Group content = new Group();
    private OnPageChangeListener listener;
    private int count;
    private int currentPage;
    private int firstPage;

    public PageView() {
        addActor(content);
        addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                content.clearActions();
                content.setX(Math.max(-(count - 1) * getWidth(), Math.min(-minScroll(), content.getX() + deltaX)));
            }

            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                if (Math.abs(velocityX) > 300) {
                    scrollToPage(currentPage + (velocityX < 0 ? 1 : -1));
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!isAnimating()) {
                    scrollToPage(Math.round(getScrollOffset() / getWidth()));
                }
            }
        });
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            content.setHeight(stage.getHeight());
        }
    }

    public void attach(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Makes every page now, page n at n stage widths. */
    public void setPageFactory(PageFactory factory) {
        count = factory.getCount();
        for (int i = 0; i < count; i++) {
            Actor page = factory.createPage(i, content);
            page.setX(i * getWidth());
            content.addActor(page);
        }
        content.setWidth(count * getWidth());
    }

    public Group getContent() {
        return content;
    }

    public void scrollToPage(int page) {
        page = Math.max(firstPage, Math.min(count - 1, page));
        content.clearActions();
        content.addAction(Actions.moveTo(-page * getWidth(), content.getY(), 0.3f, Interpolation.circleOut));
        if (page != currentPage) {
            currentPage = page;
            if (listener != null) {
                listener.onPageChanged(page);
            }
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean isAnimating() {
        return content.hasActions();
    }

    /** How far the pages are scrolled, in stage units. */
    public float getScrollOffset() {
        return -content.getX();
    }

    /** The least scroll offset: the pages before it are closed. */
    public void setScrollWidth(float width) {
        firstPage = Math.round(width / Math.max(1, getWidth()));
        if (currentPage < firstPage) {
            scrollToPage(firstPage);
        }
    }

    /** The first page that may be shown. */
    public void setPageCount(int first) {
        firstPage = first;
        if (currentPage < firstPage) {
            scrollToPage(firstPage);
        }
    }

    private float minScroll() {
        return firstPage * getWidth();
    }
}
