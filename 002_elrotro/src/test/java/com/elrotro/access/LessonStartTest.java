package com.elrotro.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.elrotro.GdxRig;
import com.elrotro.g023.Stage023;
import com.elrotro.g024.Stage024;
import com.elrotro.videoStage.VideoStage;
import com.elrotro.widget.FinishWindow;
import com.elrotro.widget.ProgressStage;
import com.elrotro.widget.SpineGroup;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The lesson's desktop start on l00rz001, frame by frame, with taps through the stages' input.
 */
public class LessonStartTest {
    private final GdxRig rig = new GdxRig(Application.ApplicationType.Desktop);

    @After
    public void tearDown() {
        if (rig.game != null) rig.game.dispose();
    }

    private List<SpineGroup> buttons(BaseStage stage) {
        List<SpineGroup> res = new ArrayList<>();
        for (Actor a : stage.getActors()) if (a instanceof SpineGroup) res.add((SpineGroup) a);
        return res;
    }

    private void toMenu() {
        rig.start(-1, 0);
        rig.frame(0.1f);
        assertTrue(rig.stage() instanceof LogoStage);
        rig.until(() -> rig.stage() instanceof MainStage, 0.5f);
    }

    private VideoStage playChapter(int n) {
        rig.tap(buttons(rig.stage()).get(n - 1));
        rig.frame(0.1f);
        assertTrue(rig.stage() instanceof ProgressStage);
        rig.until(() -> rig.stage() instanceof VideoStage, 0.2f);
        return (VideoStage) rig.stage();
    }

    @Test
    public void logoIsSkippedAfterFiveSecondsAndTheMenuHasOneButtonPerChapter() {
        rig.start(-1, 0);
        rig.frame(0.1f);
        LogoStage logo = (LogoStage) rig.stage();
        for (int i = 0; i < 11; i++) rig.frame(0.5f);
        assertFalse(logo.isFinish());
        rig.tap(logo, logo.getOffset(Align.right) - 70, logo.getHeight() - 70);
        rig.until(logo::isFinish, 0.1f);
        rig.until(() -> rig.stage() instanceof MainStage, 0.1f);
        assertEquals(5, buttons(rig.stage()).size());
    }

    @Test
    public void aChapterButtonLoadsThatChapterAndItsEndShowsTheFinishWindow() {
        toMenu();
        VideoStage video = playChapter(5);
        assertEquals("ch5", rig.screen().currentChapter().getChapterId());
        assertTrue(video.getVideo().isPlaying());
        rig.until(() -> rig.screen().getFinishWindow().isShow(), 0.5f);
        verify(rig.sounds.get("common/finishWindow/other/sfx_win.mp3")).play(anyFloat());
    }

    @Test
    public void againReplaysTheChapterAndExitReturnsToTheMenu() {
        toMenu();
        VideoStage first = playChapter(5);
        rig.until(() -> rig.screen().getFinishWindow().isShow(), 0.5f);
        for (int i = 0; i < 4; i++) rig.frame(0.5f);
        rig.tap(first, first.getWidth() * 0.55f, 220);
        rig.until(() -> rig.stage() instanceof VideoStage && rig.stage() != first, 0.2f);
        assertFalse(rig.screen().getFinishWindow().isShow());
        BaseStage second = rig.stage();
        rig.until(() -> rig.screen().getFinishWindow().isShow(), 0.5f);
        for (int i = 0; i < 4; i++) rig.frame(0.5f);
        rig.tap(second, second.getWidth() * 0.45f, 220);
        rig.until(() -> rig.stage() instanceof MainStage, 0.1f);
    }

    @Test
    public void theVideoBarPausesReplaysAndSkipsToTheChaptersEnd() {
        toMenu();
        VideoStage video = playChapter(5);
        for (int i = 0; i < 4; i++) rig.frame(0.2f);
        rig.tap(video, video.getWidth() / 2, 60);
        assertFalse(video.getVideo().isPlaying());
        rig.tap(video, video.getWidth() / 2, 60);
        assertTrue(video.getVideo().isPlaying());
        rig.until(() -> !video.getVideo().isPlaying(), 0.5f);
        rig.frame(0.1f);
        rig.tap(video, video.getWidth() / 2, 60);
        assertTrue(video.getVideo().isPlaying());
        assertTrue(video.getVideo().currentPosition() < 1000);
        rig.tap(video, video.getOffset(Align.right) - 60, video.getHeight() - 60);
        assertTrue(rig.screen().getFinishWindow().isShow());
    }

    @Test
    public void escapeOnTheLastVideoEndsTheChapterThenReturnsToTheMenuWhereItExits() {
        toMenu();
        playChapter(5);
        for (int i = 0; i < 4; i++) rig.frame(0.2f);
        when(Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)).thenReturn(true, false);
        rig.frame(0.1f);
        assertTrue(rig.screen().getFinishWindow().isShow());
        for (int i = 0; i < 4; i++) rig.frame(0.5f);
        when(Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)).thenReturn(true, false);
        rig.frame(0.1f);
        rig.until(() -> rig.stage() instanceof MainStage, 0.1f);
        for (int i = 0; i < 4; i++) rig.frame(0.2f);
        verify(rig.app, never()).exit();
        when(Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)).thenReturn(true, false);
        rig.frame(0.1f);
        verify(rig.app, atLeastOnce()).exit();
    }

    @Test
    public void aChapterPlaysTheStagesOfSystemConfigurationInOrder() {
        rig.start(-1, 1);
        rig.until(() -> rig.stage() instanceof VideoStage, 0.2f);
        List<Class<?>> stages = new ArrayList<>();
        for (BaseStage stage : rig.screen().currentChapter().getStages()) stages.add(stage.getClass());
        assertEquals(Arrays.asList(VideoStage.class, Stage023.class, Stage024.class), stages);
        rig.until(() -> rig.stage() instanceof Stage023, 0.5f);
    }

    @Test
    public void finishWindowWinsFromEightyAndLosesBelow() {
        toMenu();
        FinishWindow window = new FinishWindow();
        rig.screen().currentStage().addActor(window);
        window.asyncLoad();
        window.show(79);
        verify(rig.sounds.get("common/finishWindow/other/sfx_lose.mp3")).play(anyFloat());
        verify(rig.sounds.get("common/finishWindow/other/sfx_win.mp3"), never()).play(anyFloat());
        window.hide();
        window.show(80);
        verify(rig.sounds.get("common/finishWindow/other/sfx_win.mp3")).play(anyFloat());
    }

    @Test
    public void aPinyinLevelGoesStraightToTheNextChapter() {
        rig.start(4, 0);
        rig.until(() -> rig.stage() instanceof VideoStage, 0.5f);
        assertEquals("ch5", rig.screen().currentChapter().getChapterId());
    }

    @Test
    public void aSingleChapterStartExitsOnBack() {
        rig.start(-1, 5);
        rig.until(() -> rig.stage() instanceof VideoStage, 0.2f);
        for (int i = 0; i < 4; i++) rig.frame(0.2f);
        when(Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)).thenReturn(true, false);
        rig.frame(0.1f);
        verify(rig.app).exit();
    }
}
