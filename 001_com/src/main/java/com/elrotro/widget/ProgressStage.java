package com.elrotro.widget;

import cn.mirato.utils.Base;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseStage;
import cn.mirato.utils.Resource;

import com.badlogic.gdx.utils.Align;
import com.elrotro.R.R;

/**
 * The loading screen shown while a screen or chapter loads: a bar filled by the asset manager's
 * progress.
 */
public class ProgressStage extends BaseStage {
    private final BaseImage barFg;

    public ProgressStage() {
        super("progressStage");
        BaseImage bg = new BaseImage(R.common.ui.progress.BG_PNG);
        bg.setSize(getWidth(), getHeight());
        BaseImage barBg = new BaseImage(R.common.ui.progress.BAR_BG_PNG);
        Base.setPosInt(barBg, getWidth() / 2, getHeight() / 3, Align.center);
        barFg = new BaseImage(R.common.ui.progress.BAR_FG_PNG);
        Base.setPosInt(barFg, barBg.getX(Align.center), barBg.getY(Align.center), Align.center);
        addActors(bg, barBg, barFg);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        Resource resource = Resource.getResource();
        barFg.setScaleX(resource.getQueuedAssets() == 0 ? 1 : resource.getProgress());
    }
}
