package com.elrotro.mgarden.utils.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The asset rules: load on demand, unload whatever was never loaded, load and free a group. */
public class AssetsTest {
    static final String PNG = "src/main/assets/main/imgs/entry_card.png";

    /** A folder of the asset table: an atlas with its page, a skeleton without atlas, a sound. */
    public static class group {
        public static final String ATLAS = "g/ui.atlas";
        public static final String ATLAS_PAGE = "g/ui.png";
        public static class anims {
            public static final String NO_ATLAS = "g/anims/dog.json";
            public static final String SOUND = "g/anims/svo_dog.mp3";
        }
    }

    @Before
    public void gdx() {
        HeadlessGdx.start();
    }

    static void onGdx(Runnable job) throws Exception {
        FutureTask<Void> task = new FutureTask<>(job, null);
        Gdx.app.postRunnable(task);
        task.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void getLoadsOnDemandAndUnloadToleratesWhatIsNotLoaded() throws Exception {
        onGdx(() -> {
            Assets assets = Assets.getInstance();
            assets.unload("never/loaded.png");
            assets.unloadAll(group.class);

            Object texture = assets.get(PNG);
            assertTrue(texture instanceof Texture);
            assertTrue(assets.isLoaded(PNG));
            assets.unload(PNG);
            assertFalse(assets.isLoaded(PNG));
            assets.unload(PNG);
        });
    }

    @Test
    public void loadAllQueuesTheGroupAndUnloadAllDropsIt() throws Exception {
        onGdx(() -> {
            Assets assets = Assets.getInstance();
            assets.loadAll(group.class);
            assertTrue(assets.contains(group.ATLAS));
            assertTrue(assets.contains(group.anims.SOUND));
            assertFalse("the atlas loads its page", assets.contains(group.ATLAS_PAGE));
            assertFalse("a skeleton needs its atlas", assets.contains(group.anims.NO_ATLAS));
            assertEquals(2, assets.getQueuedAssets());

            assets.unloadAll(group.class);
            assertEquals(0, assets.getQueuedAssets());
        });
    }
}
