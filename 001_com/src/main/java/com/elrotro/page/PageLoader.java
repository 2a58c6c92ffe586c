package com.elrotro.page;

import cn.mirato.utils.Resource;

/**
 * For a chapter made of pages: each page's assets are the lesson table class of that page, and
 * the chapter loads the page it starts on instead of its whole folder.
 */
public class PageLoader {
    private final String[] pageClasses;
    private final int startIndex;

    public PageLoader(String[] pageClasses, int startIndex) {
        this.pageClasses = pageClasses;
        this.startIndex = startIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void load(int index) {
        Resource.getResource().addDir(pageClasses[index]);
    }
}
