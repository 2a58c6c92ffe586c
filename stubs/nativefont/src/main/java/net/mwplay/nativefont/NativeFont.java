package net.mwplay.nativefont;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeBitmapFontData;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for gdx native-font's NativeFont (no registry serves it): a BitmapFont whose glyphs are
 * drawn on demand by FreeType (gdx-freetype) from a font file of the machine, so any text shows.
 * The file is the system property {@code nativefont.path}, else the first of {@link #FONT_PATHS}
 * that exists. Glyphs are rendered at {@link #BASE_SIZE} pixels; setSize scales them.
 */
public class NativeFont extends BitmapFont {
    public static final int BASE_SIZE = 48;
    public static final String[] FONT_PATHS = {
            "/system/fonts/NotoSansCJK-Regular.ttc",
            "/system/fonts/DroidSansFallback.ttf",
            "/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc",
            "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf",
            "/system/fonts/Roboto-Regular.ttf",
    };

    private final FreeTypeFontGenerator generator;

    public NativeFont() {
        this(new FreeTypeFontGenerator(findFont()));
    }

    private NativeFont(FreeTypeFontGenerator generator) {
        this(generator, generate(generator));
    }

    private NativeFont(FreeTypeFontGenerator generator, FreeTypeBitmapFontData data) {
        super(data, data.regions, false);
        this.generator = generator;
        setUseIntegerPositions(false);
    }

    private static FreeTypeBitmapFontData generate(FreeTypeFontGenerator generator) {
        FreeTypeFontParameter parameter = new FreeTypeFontParameter();
        parameter.size = BASE_SIZE;
        parameter.incremental = true;
        parameter.packer = new PixmapPacker(1024, 1024, Pixmap.Format.RGBA8888, 2, false);
        FreeTypeBitmapFontData data = new FreeTypeBitmapFontData();
        data.regions = new Array<>();
        generator.generateData(parameter, data);
        parameter.packer.updateTextureRegions(data.regions, parameter.minFilter, parameter.magFilter, parameter.genMipMaps);
        return data;
    }

    static FileHandle findFont() {
        String path = System.getProperty("nativefont.path");
        if (path != null) {
            return Gdx.files.absolute(path);
        }
        for (String candidate : FONT_PATHS) {
            FileHandle file = Gdx.files.absolute(candidate);
            if (file.exists()) {
                return file;
            }
        }
        throw new IllegalStateException("no font file found; set -Dnativefont.path");
    }

    /** Text height in pixels. */
    public void setSize(int size) {
        getData().setScale(size / (float) BASE_SIZE);
    }

    public void setTextColor(Color color) {
        setColor(color);
    }

    /** The stand-in draws every font regular. */
    public void setBold(boolean bold) {
    }

    /** The stand-in draws no outline. */
    public void setStrokeWidth(int width) {
    }

    /** Renders the glyphs of the text now, so that the first frame that shows it has them. */
    public void appendText(String text) {
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            getData().getGlyph(text.charAt(i));
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        ((FreeTypeBitmapFontData) getData()).dispose();
        generator.dispose();
    }
}
