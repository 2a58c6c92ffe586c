/*
 * Asset manager loader that turns a Spine JSON file into SkeletonData, using the texture atlas at
 * the same path with .json replaced by .atlas. The atlas is declared as a dependency, so the
 * manager loads it first. loadAsync then parses the skeleton into a field, and loadSync hands that
 * result over and clears the field. The pending result lives in that single field between the two
 * calls.
 */
package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SerializationException;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class SpineSkeletonLoader
        extends AsynchronousAssetLoader<SkeletonData, SpineSkeletonLoader.SpineLoaderParameters> {

    /**
     * Holds the parsed result until loadSync takes it; loadData sets it and takeSkeleton clears
     * it.
     */
    private SkeletonData skeletonData;
    private TextureAtlas atlas;

    public SpineSkeletonLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file,
                          SpineLoaderParameters parameter) {
        loadData(manager, fileName, file, parameter);
    }

    public void loadData(AssetManager manager, String fileName, FileHandle file,
                         SpineLoaderParameters parameter) {
        // Every ".json" in the name is replaced; for example, "anim/win.json" becomes
        // "anim/win.atlas". The result must match the path declared in collectDependencies.
        String atlasFile = fileName.replace(".json", ".atlas");
        atlas = manager.get(atlasFile, TextureAtlas.class);

        SkeletonJson skeletonJson;
        try {
            skeletonJson = new SkeletonJson(atlas);
        } catch (SerializationException e) {
            skeletonJson = new SkeletonJson(atlas);
        }

        // Without parameters, the reader's default scale applies.
        if (parameter != null) {
            skeletonJson.setScale(parameter.scale);
        }

        skeletonData = skeletonJson.readSkeletonData(file);
    }

    @Override
    public SkeletonData loadSync(AssetManager manager, String fileName, FileHandle file,
                                 SpineLoaderParameters parameter) {
        return takeSkeleton(manager, fileName, file, parameter);
    }

    public SkeletonData takeSkeleton(AssetManager manager, String fileName, FileHandle file,
                                     SpineLoaderParameters parameter) {
        // Hands over the pending result and clears the field, so the loader keeps no reference to
        // it.
        SkeletonData skeletonData = this.skeletonData;
        this.skeletonData = null;

        return skeletonData;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file,
                                                  SpineLoaderParameters parameter) {
        return collectDependencies(fileName, file, parameter);
    }

    public Array<AssetDescriptor> collectDependencies(String fileName, FileHandle file,
                                                      SpineLoaderParameters parameter) {
        Array<AssetDescriptor> descriptors = new Array<>();
        String atlasFile = fileName.replace(".json", ".atlas");
        // The atlas is the only declared dependency.
        descriptors.add(new AssetDescriptor<>(atlasFile, TextureAtlas.class));
        return descriptors;
    }

    static public class SpineLoaderParameters
            extends AssetLoaderParameters<SkeletonData> {
        /**
         * Multiplier passed to SkeletonJson.setScale, with a default of 1.
         */
        float scale = 1.0f;
    }
}
