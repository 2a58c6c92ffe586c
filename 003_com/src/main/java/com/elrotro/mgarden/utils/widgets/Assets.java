package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.File;
import java.util.Locale;

/**
 * The garden's one asset manager. The file name picks the type: .png/.jpg Texture (rgb888_,
 * rgb4444_, rgb565_ in the name pick the pixel format), .atlas TextureAtlas, .json Spine
 * SkeletonData (with the .atlas of the same name), .fnt BitmapFont, .p ParticleEffect, audio Sound.
 * get() and load() load on demand; unloading a name that is not loaded does nothing. A group is a
 * class of the asset table R.R: every String constant of it and of its nested classes.
 */
public class Assets extends AssetManager {
    private static Assets instance;

    protected Assets() {
        super(new InternalFileHandleResolver());
        setLoader(SkeletonData.class, new SpineSkeletonLoader(getFileHandleResolver()));
        Texture.setAssetManager(this);
    }

    public static Assets getInstance() {
        if (instance == null) {
            instance = new Assets();
        }
        return instance;
    }

    public static Assets instance() {
        return getInstance();
    }

    public static Assets get() {
        return getInstance();
    }

    public static AssetManager getManager() {
        return getInstance();
    }

    /**
     * Returns the asset, loading it first (blocking) when it is not loaded yet. Not synchronized:
     * the wait must leave the manager's lock free, as a font's loader takes its page with get.
     */
    @Override
    public <T> T get(String path) {
        if (!isLoaded(path)) {
            preload(path);
            finishLoadingAsset(path);
        }
        return super.get(path);
    }

    /** Loads (blocking) and returns the asset. */
    public <T> T load(String path) {
        return get(path);
    }

    /** Queues the asset; it loads with update()/finishLoading() or on the first get(). */
    public synchronized void preload(String path) {
        if (contains(path)) {
            return;
        }
        String lower = path.toLowerCase(Locale.ENGLISH);
        // Downloaded images (ads, coupons, menu icons) are saved without an extension.
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || !new File(lower).getName().contains(".")) {
            TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
            if (lower.contains("rgb888_")) {
                param.format = Pixmap.Format.RGB888;
            } else if (lower.contains("rgb4444_")) {
                param.format = Pixmap.Format.RGBA4444;
            } else if (lower.contains("rgb565_")) {
                param.format = Pixmap.Format.RGB565;
            }
            load(path, Texture.class, param);
        } else if (lower.endsWith(".atlas")) {
            load(path, TextureAtlas.class);
        } else if (lower.endsWith(".json")) {
            load(path, SkeletonData.class);
        } else if (lower.endsWith(".fnt")) {
            load(path, BitmapFont.class);
        } else if (lower.endsWith(".p")) {
            load(path, ParticleEffect.class);
        } else if (lower.endsWith(".mp3") || lower.endsWith(".wav") || lower.endsWith(".ogg")) {
            load(path, Sound.class);
        } else {
            throw new IllegalArgumentException("unknown asset type: " + path);
        }
    }

    public void loadSound(String path) {
        preload(path);
    }

    /** Does nothing for a name that is not loaded or queued. */
    @Override
    public synchronized void unload(String path) {
        if (contains(path)) {
            super.unload(path);
        }
    }

    public void unloadSound(String path) {
        unload(path);
    }

    /**
     * Queues every file of the group. A .png that belongs to an .atlas of the group is skipped (the
     * atlas loads it), and so is a .json without its .atlas (it is no skeleton).
     */
    public void loadAll(Class<?> group) {
        Array<String> paths = getPaths(group);
        for (String path : paths) {
            if (path.endsWith(".png") && paths.contains(path.replace(".png", ".atlas"), false)
                    || path.endsWith(".json") && !paths.contains(path.replace(".json", ".atlas"), false)) {
                continue;
            }
            preload(path);
        }
    }

    public void loadBundle(Class<?> group) {
        loadAll(group);
    }

    public void loadGroup(Class<?> group) {
        loadAll(group);
    }

    public void unloadAll(Class<?> group) {
        for (String path : getPaths(group)) {
            unload(path);
        }
    }

    public void unloadBundle(Class<?> group) {
        unloadAll(group);
    }

    public void unloadGroup(Class<?> group) {
        unloadAll(group);
    }

    /** The String constants of the class and of its public nested classes, recursively. */
    static Array<String> getPaths(Class<?> group) {
        Array<String> paths = new Array<>();
        for (Class<?> nested : group.getClasses()) {
            paths.addAll(getPaths(nested));
        }
        for (Field field : group.getFields()) {
            if (field.getType() == String.class && Modifier.isStatic(field.getModifiers())) {
                try {
                    paths.add((String) field.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return paths;
    }

    @Override
    public synchronized void dispose() {
        instance = null;
        super.dispose();
    }
}
