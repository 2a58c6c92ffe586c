/*
 * Builds the logic class map: a strip of seven background images, looping decorative animations
 * and one lesson button for each entry in buttonPositions, all added to contentRoot. It then
 * points the hint at the first button and plays the intro. The constructor only queues assets and
 * onEnter reads them, so they must be loaded by then. Actors draw in the order they are added, so
 * the later decorations sit above the buttons.
 */
package com.elrotro.mgarden.bookshelf;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.utils.ads.ClassManager.ClassCode;
import com.elrotro.mgarden.utils.widgets.AnimationGroup;

public class LogicScreen extends BaseScreen2 {

	/**
	 * Thirty-six button positions in a layout with y measured down from the top. onEnter scales
	 * them by 0.52 and flips y, so (641, 642) becomes x 333.32 and y height minus 333.84.
	 */
	static Vector2[] buttonPositions = {new Vector2(641, 642), new Vector2(1100, 642),
			new Vector2(1532, 642), new Vector2(1999, 642), new Vector2(2557, 642),
			new Vector2(3247, 728), new Vector2(3675, 728), new Vector2(4139, 471),
			new Vector2(4804, 469), new Vector2(4993, 762), new Vector2(5658, 779),
			new Vector2(5926, 1069), new Vector2(6601, 745), new Vector2(7294, 788),
			new Vector2(7735, 916), new Vector2(8180, 811), new Vector2(8708, 806),
			new Vector2(9171, 712), new Vector2(9720, 714), new Vector2(10143, 714),
			new Vector2(10668, 670), new Vector2(11600, 694), new Vector2(11954, 1334),
			new Vector2(12293, 855), new Vector2(12855.77f, 748.07697f),
			new Vector2(13388.462f, 746.1539f), new Vector2(13794.231f, 1073.0769f),
			new Vector2(14398.077f, 1061.5385f), new Vector2(14748.077f, 782.6923f),
			new Vector2(15400.001f, 782.6923f), new Vector2(15605.77f, 475.00003f),
			new Vector2(16103.847f, 475.00003f), new Vector2(16565.385f, 746.1539f),
			new Vector2(17051.924f, 746.1539f), new Vector2(17765.385f, 650), new Vector2(18319.23f, 650),

	};

	public LogicScreen() {
		super(ClassCode.LO);
		assets.loadAll(R.classes.logic.class);
		assets.load("classes/common/anims/fufei_a.json");
		assets.load("classes/common/anims/fufei_b.json");
		assets.load("classes/common/imgs/ic_close.png");
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// The atlas comes from the logic assets the constructor queued.
		atlas = (TextureAtlas) assets.get("classes/logic/imgs/logic.atlas");
		loadBackgrounds("classes/logic/imgs/rgb888_bg1_1.png", "classes/logic/imgs/rgb888_bg1_2.png",
				"classes/logic/imgs/rgb888_bg1_3.png", "classes/logic/imgs/rgb888_bg1_4.png",
				"classes/logic/imgs/rgb888_bg1_5.png", "classes/logic/imgs/rgb888_bg1_6.png",
				"classes/logic/imgs/rgb888_bg1_7.png");
		final AnimationGroup jiqi_act_02 = new AnimationGroup("classes/logic/anims/jiqi_006_yc.json");
		jiqi_act_02.playAnimation("idle", true);
		// Decorations use raw coordinates, without the 0.52 scale applied to the buttons.
		jiqi_act_02.setPosition(2591, getHeight() - 616);
		contentRoot.addActor(jiqi_act_02);
		for (int i = 0; i < buttonPositions.length; i++) {
			AnimationGroup anim = new AnimationGroup("classes/logic/anims/anniu.json");
			// Each button is numbered from 1, named by buttonName and registered in buttons before
			// it joins the map.
			LessonCard button = new LessonCard(anim, i + 1, "LO", "classes/logic/imgs/logic.atlas", -45, 0, 1f);
			button.setPosition(buttonPositions[i].x * 0.52f, getHeight() - buttonPositions[i].y * 0.52f);
			button.setName(buttonName(i + 1));
			button.onReady(classCode);
			buttons.add(button);
			contentRoot.addActor(button);
		}
		final AnimationGroup an4 = new AnimationGroup("classes/logic/anims/an4.json");
		an4.playAnimation("idle2", true);
		an4.setPosition(791, getHeight() - 504);
		contentRoot.addActor(an4);

		AnimationGroup huangchuan = new AnimationGroup("classes/logic/anims/12huangchuan.json");
		huangchuan.playAnimation("idle", true);
		huangchuan.setPosition(3571, getHeight() - 570);
		contentRoot.addActor(huangchuan);

		final Image oceanShadow = new Image(atlas.findRegion("LO013_water_yellow"));
		// Offset from huangchuan by (2, -1) and added after it, so it draws over it.
		oceanShadow.setPosition(3573, getHeight() - 571);
		contentRoot.addActor(oceanShadow);

		AnimationGroup juli02 = new AnimationGroup("classes/logic/anims/ft.json");
		juli02.playAnimation("idle", true);
		juli02.setPosition(3551, getHeight() - 653);
		contentRoot.addActor(juli02);
		showHint("classes/logic/anims/mao.json", getRoot().findActor("l00lo001"));
		// The back button: once the screen is left, its callback unloads the logic assets and disposes
		// this screen.
		playIntro(atlas, new Runnable() {
			@Override
			public void run() {
				assets.unloadAll(R.classes.logic.class);
				dispose();
			}
		});
		// Called last, once every actor is in place.
		loadComplete();
	}
}
