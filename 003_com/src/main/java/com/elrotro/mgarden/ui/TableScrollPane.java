package com.elrotro.mgarden.ui;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/** A ScrollPane over a table that scrolls no further left than getMinScrollX(). */
public class TableScrollPane extends ScrollPane {
    public TableScrollPane(Table table) {
        super(table);
    }

    protected float getMinScrollX() {
        return 0;
    }

    public void setScrollAxes(boolean x, boolean y) {
        setScrollingDisabled(!x, !y);
    }

    /** Scrolls smoothly so that x is at the left edge. */
    public void scrollTo(float x) {
        layout();
        setScrollX(Math.max(getMinScrollX(), x));
    }

    /** Jumps to x at once. */
    public void setScrollPosition(float x) {
        layout();
        setScrollX(Math.max(getMinScrollX(), x));
        updateVisualScroll();
    }
}
