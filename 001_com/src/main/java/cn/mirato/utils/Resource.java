/*
 * Extends the libGDX AssetManager as one lazily created shared instance that chooses each file's
 * asset type, pixel format or sound handling from its path. Spine skeletons go through
 * SkeletonDataLoader, and the instance registers itself with Texture. get returns an asset that is
 * already loaded; otherwise it queues the asset through add and blocks on finishLoadingAsset,
 * while .mp3 files go to getSound. addDir and removeDir use reflection to collect path strings
 * from a class and its public nested classes, then queue or unload them. dispose clears the shared
 * instance, so the next getResource call builds a new manager.
 */
package cn.mirato.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.esotericsoftware.spine.SkeletonData;
import com.elrotro.R.R;

import java.lang.reflect.Field;
import java.util.Locale;

public class Resource extends AssetManager {
    /**
     * Created on the first getResource call and set back to null in dispose.
     */
    protected static Resource instance;

    protected Resource(FileHandleResolver resolver) {
        super(resolver);

        // override loader, support scale setting for spines
        setLoader(SkeletonData.class, new SkeletonDataLoader(resolver));
        // libGDX uses this manager to reload managed textures after the GL context is lost.
        Texture.setAssetManager(this);
    }

    public static final Resource getResource() {
        if (instance == null) instance = new Resource(new InternalFileHandleResolver());
        return instance;
    }

    /**
     * Example: for an unloaded "bg.png", add queues a Texture, finishLoadingAsset blocks until it
     * is ready, and the recursive call then takes the isLoaded branch and resolves the type with
     * getAssetType; the ".mp3" test is case-sensitive, unlike add.
     */
    public <T> T get(String file) {
        T res;

        if (isLoaded(file)) {
            res = (T) get(file, getAssetType(file));
        } else if (file.endsWith(".mp3")) {
            res = (T) getSound(file);
        } else {
            add(file);
            finishLoadingAsset(file);
            res = get(file);
        }

        return res;
    }

    protected <T> T getSound(String file) {
        T res;
        // Locale.ENGLISH keeps lowercasing independent of the device locale.
        String lower = file.toLowerCase(Locale.ENGLISH);
        if (lower.contains("bgm_") || lower.contains("lvo_")) {
            // The Music object is created outside this manager's bookkeeping, so unload and
            // dispose here do not release it.
            res = (T) Gdx.audio.newMusic(getFile(file));
        } else if (lower.contains("svo_") || lower.contains("sfx_")) {
            load(file, Sound.class);
            finishLoadingAsset(file);
            res = get(file);
        } else {
            // Sound files whose names have none of the four markers yield null.
            res = null;
        }
        return res;
    }

    public ParticleEffect getEffect(String file) {
        ParticleEffect effect;
        if (isLoaded(file)) {
            effect = get(file, ParticleEffect.class);
        } else {
            effect = new ParticleEffect();
            // The effect's images are read from the effect file's own directory, and each call
            // builds a new effect that the manager does not track.
            effect.load(file(file), file(file).parent());
        }
        return effect;
    }

    public SkeletonData getSkeletonData(String file) {
        SkeletonData data;
        if (isLoaded(file)) {
            data = get(file, SkeletonData.class);
        } else {
            load(file, SkeletonData.class);
            finishLoadingAsset(file);
            data = get(file, SkeletonData.class);
        }
        return data;
    }

    public static FileHandle getFile(String file) {
        return getResource().file(file);
    }

    public FileHandle file(String file) {
        return Gdx.files.internal(file);
    }

    /**
     * Only queues work; the asset is ready after update or finishLoading. Example:
     * "ui/rgb565_bg.png" becomes an RGB565 texture, any ".jpg" uses the default format, and
     * unknown extensions are ignored.
     */
    public void add(String file) {
        if (!isLoaded(file)) {
            String lower = file.toLowerCase(Locale.ENGLISH);
            if (lower.endsWith(".png") || lower.endsWith(".jpg")) {
                if (lower.endsWith(".png")) {
                    // Markers are tested in this order, so a name with several markers takes the
                    // first that matches.
                    if (lower.contains("rgb888_")) {
                        TextureLoader.TextureParameter pam = new TextureLoader.TextureParameter();
                        pam.format = Pixmap.Format.RGB888;
                        load(file, Texture.class, pam);
                    } else if (lower.contains("rgb4444_")) {
                        TextureLoader.TextureParameter pam = new TextureLoader.TextureParameter();
                        pam.format = Pixmap.Format.RGBA4444;
                        load(file, Texture.class, pam);
                    } else if (lower.contains("rgb565_")) {
                        TextureLoader.TextureParameter pam = new TextureLoader.TextureParameter();
                        pam.format = Pixmap.Format.RGB565;
                        load(file, Texture.class, pam);
                    } else {
                        load(file, Texture.class);
                    }
                } else {
                    load(file, Texture.class);
                }
            } else if (lower.endsWith(".p")) {
                load(file, ParticleEffect.class);
            } else if (lower.endsWith(".mp3") || lower.endsWith(".wav")) {
                // Only svo_/sfx_ names are queued; other sounds, such as bgm_ files, are streamed
                // later through getSound.
                loadSound(file);
            } else if (lower.endsWith(".json")) {
                // A .json file is treated as a Spine skeleton and needs an .atlas file with the
                // same base name.
                load(file, SkeletonData.class);
            } else if (lower.endsWith(".atlas")) {
                load(file, TextureAtlas.class);
            }
        }
    }

    public void addAll(String... files) {
        for (String s : files) add(s);
    }

    synchronized public void addDir(Class<?> cls) {
        Array<String> files = getPaths(cls);
        for (String f : files) {
            // Example: for {"a.png","a.atlas","b.json"}, a.png is skipped because the atlas loads
            // its images as dependencies, a.atlas is queued, and b.json is skipped because
            // "b.atlas" is absent.
            if ((f.endsWith(".png") && (files.contains(f.replace(".png", ".atlas"), false) || files.contains(f.replace(".png", ".p"), false))) || (f.endsWith(".json") && !files.contains(f.replace(".json", ".atlas"), false))) {
                continue;
            }
            // Extension checks here are case-sensitive, and sound files bypass add.
            if (f.endsWith(".mp3") || f.endsWith(".wav")) loadSound(f);
            else add(f);
        }
    }

    synchronized public void addDir(String className) {
        try {
            // The class is resolved by name through BaseGame.getLessonLoader(); if it is not
            // found, a stack trace is printed and nothing is queued.
            addDir(BaseGame.getLessonLoader().loadClass(className));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void loadSound(String f) {
        String lower = f.toLowerCase(Locale.ENGLISH);
        if (lower.contains("svo_") || lower.contains("sfx_")) load(f, Sound.class);
    }

    /**
     * Collects paths depth-first: the public member classes come first, then this class's public
     * String fields, read as statics with get(null); an exception during reading stops collection
     * of that class's remaining fields.
     */
    protected Array<String> getPaths(Class<?> cls) {
        Array<String> res = new Array<String>();

        Class<?>[] classes = cls.getClasses();
        if (classes != null) {
            for (Class<?> c : classes) res.addAll(getPaths(c));
        }
        Field[] fields = cls.getFields();
        if (fields != null) {
            try {
                for (Field f : fields) {
                    if (f.getType() == String.class) res.add((String) f.get(null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    synchronized public void removeDir(Class<?> cls) {
        Array<String> files = getPaths(cls);
        for (String f : files) {
            try {
                // unload throws for a path that is not loaded; the error is logged at debug level
                // and the loop goes on.
                unload(f);
            } catch (GdxRuntimeException e) {
                Gdx.app.debug("unload", e.getMessage());
            }
        }
    }

    synchronized public void removeDir(String className) {
        try {
            removeDir(BaseGame.getLessonLoader().loadClass(className));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    synchronized public void dispose() {
        // The instance is cleared first, then the paths from R.common are unloaded before
        // super.dispose releases everything else.
        instance = null;
        removeDir(R.common.class);
        super.dispose();
    }
}
