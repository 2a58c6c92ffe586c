/*
 * Loads Spine SkeletonData from a .json file together with the TextureAtlas that has the same base
 * name. getDependencies declares that atlas, so AssetManager loads it before this loader runs.
 * loadAsync reads the skeleton off the render thread and keeps the result in a field, and loadSync
 * hands it over and clears the field. An optional parameter sets the read scale.
 */
package cn.mirato.utils;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class SkeletonDataLoader extends AsynchronousAssetLoader<SkeletonData, SkeletonDataLoader.SkeletonDataParam> {
	private TextureAtlas atlas;
	/**
	 * Holds the result from loadAsync until the matching loadSync call takes it.
	 */
	private SkeletonData skeletonData;;

	public SkeletonDataLoader (FileHandleResolver resolver) {
		super(resolver);
	}

	public void loadAsync (AssetManager manager, String fileName, FileHandle file, SkeletonDataParam parameter) {
		// The atlas is already loaded because getDependencies declared it; "hero.json" maps to
		// "hero.atlas".
		atlas = manager.get(fileName.replace(".json", ".atlas"), TextureAtlas.class);
		// loader state is kept in fields; not thread-safe if multiple AssetManagers share this loader!
		SkeletonJson sJson = new SkeletonJson(atlas);
		// With no parameter, SkeletonJson keeps its default scale.
		if(parameter != null) sJson.setScale(parameter.scale);
		skeletonData = sJson.readSkeletonData(file);
	}

	public SkeletonData loadSync (AssetManager manager, String fileName, FileHandle file, SkeletonDataParam parameter) {
		// AssetManager calls loadSync after loadAsync for the same file.
		SkeletonData sData = skeletonData;
		// reset the skeleton data now that it has been handed over
		skeletonData = null;
		return sData;
	}

	@Override
	public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file, SkeletonDataParam parameter) {
		Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>();
		dependencies.add(new AssetDescriptor(fileName.replace(".json", ".atlas"), TextureAtlas.class));
		return dependencies;
	}

	/**
	 * scale is package-private, so only code in cn.mirato.utils can change it; the default of 1
	 * leaves the skeleton size unchanged.
	 */
	public static class SkeletonDataParam extends AssetLoaderParameters<SkeletonData> {
		// Scale applied when reading the skeleton JSON.
		float scale = 1;
	}
}
