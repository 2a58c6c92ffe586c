package cn.mirato.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.elrotro.GdxRig;
import com.elrotro.R.R;
import com.esotericsoftware.spine.SkeletonData;

import org.junit.After;
import org.junit.Test;

/**
 * What Resource queues for a folder of an asset table, and that the placeholders then load.
 */
public class ResourceTest {
    private final GdxRig rig = new GdxRig(Application.ApplicationType.HeadlessDesktop);
    private final Resource mng = Resource.getResource();

    @After
    public void tearDown() {
        mng.dispose();
    }

    @Test
    public void aFolderQueuesSkeletonsAndShortSoundsButNotAtlasPagesOrLongVoices() {
        mng.addDir(R.common.finishWindow.rz.class);
        mng.addDir(R.common.sound.class);
        assertTrue(mng.contains(R.common.finishWindow.rz.RZ_BG_JSON));
        assertFalse(mng.contains(R.common.finishWindow.rz.RZ_BG_PNG));
        assertTrue(mng.contains(R.common.finishWindow.rz.SVO_RZ_RABBIT_WIN_MP3));
        assertFalse(mng.contains(R.common.sound.LVO_PRAISE1_MP3));
        mng.finishLoading();
        assertEquals(SkeletonData.class, mng.getAssetType(R.common.finishWindow.rz.RZ_BG_JSON));
        assertEquals(Sound.class, mng.getAssetType(R.common.sound.SFX_MIC_MP3));
        assertNotNull(mng.getSkeletonData(R.common.finishWindow.rz.RZ_BG_JSON).findAnimation("in"));
        assertTrue(mng.<Object>get(R.common.sound.LVO_PRAISE1_MP3) instanceof Music);
    }

    @Test
    public void aLessonChapterByClassNameSkipsSkeletonlessJsonAndFonts() {
        mng.addDir("com.elrotro.R.Rl00rz001$ch5");
        assertFalse(mng.contains("ch5/l00rz001_ch5.json"));
        assertFalse(mng.contains("ch5/l00rz001_ch5.fnt"));
        assertTrue(mng.contains("ch5/l00rz001_ch5.png"));
        mng.finishLoading();
        assertEquals(Texture.class, mng.getAssetType("ch5/l00rz001_ch5.png"));
        assertTrue(mng.isLoaded("ch5/splash/youshengyuedu.json"));
    }
}
