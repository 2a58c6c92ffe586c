/*
 * Makes a Spine lotus leaf that the player can drag, with a word image that follows the
 * animation's "word" bone every frame. The stage keeps two of these leaves in a list. Dropping a
 * leaf onto a free target slot snaps it into place. Once both slots hold a leaf, the stage's
 * dragSuccess is told whether this leaf's index matches the slot it landed in. The point passed to
 * setPosition(Vector2) is the home spot that reset glides back to.
 */
package com.elrotro.g028;

import cn.mirato.utils.BaseImage;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Bone;
import com.elrotro.widget.SpineGroup;

public class LotusLeafSpineGroup extends SpineGroup {

	/**荷叶放置的目标位置*/
	public static  Vector2[] vector2s={new Vector2(374, 207), new Vector2(765, 365)};
	
	/**荷叶宽*/
	private static final float dragX=400;
	/**荷叶高*/
	private static final float dragY=200;
	
	/**该荷叶上面绑定的骨骼*/
	private Bone wordBone;
	/**骨骼上面绑定的图片*/
	private BaseImage wordImage;
	
	/**荷叶初始位置*/
	private Vector2 position;
	/**荷叶在荷叶数组中的位置*/
	private int index;
	
	private boolean wordFllow=true;
	
	/**图片对应的声音*/
	private String soundName;
	
	public LotusLeafSpineGroup() {
		super("ch4/g028/anim/l00rz001_lotus_leaf.atlas");
		// Touch stays off until the stage enables it.
		setTouchable(Touchable.disabled);
		wordImage=new BaseImage();
		addActor(wordImage);
		wordBone=getSpine().getSkeleton().findBone("word");
		setSizeToSpine();
		playAnim("idle", true);
		addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Only the first pointer starts a drag; returning false ignores other fingers.
				if (pointer>0) {
					return false;
				}
				Vector2 vector2=new Vector2(x, y);
				vector2=localToStageCoordinates(vector2);
				setPosition(vector2.x, vector2.y, Align.center);
				playAnim("move", true);
				((Stage028)(getStage())).sounds.play("pickup", false);
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				Vector2 vector2=new Vector2(x, y);
				vector2=localToStageCoordinates(vector2);
				setPosition(vector2.x, vector2.y, Align.center);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				playAnim("idle", true);
				Vector2 vector2=new Vector2(x, y);
				vector2=localToStageCoordinates(vector2);
				for (int i = 0; i < vector2s.length; i++) {
					Vector2 point=vector2s[i];
					// The other leaf is looked up by list position, which matches index because
					// the stage assigns index from that order.
					LotusLeafSpineGroup group=((Stage028)(getStage())).getLeafSpineGroups().get(index==1?0:1);
					// The drop point must lie strictly inside the 400 by 200 box that starts at
					// the slot corner; e.g. slot (374, 207) accepts x in (374, 774) and y in (207,
					// 407).
					int isInLeaf=(vector2.x>point.x?1:0)&(vector2.x<(point.x+dragX)?1:0)&(vector2.y<(point.y+dragY)?1:0);
					
					// 落点在目标区域内,且另一片荷叶没有占据该位置
					if (((vector2.y>point.y?1:0)&isInLeaf&((group.getX())!=(point.x)|(group.getY()!=point.y)?1:0))!=0) {
						((Stage028)getStage()).sounds.play("implant", false);
						setPosition(point.x, point.y, Align.bottomLeft);
						
						// True only when the other leaf sits exactly on the other slot, so the
						// answer is judged only once both slots are filled.
						boolean jump=(group.getX()==vector2s[(i+1)%2].x)&(group.getY()==vector2s[(i+1)%2].y);
						if (jump) {
							((Stage028)getStage()).dragSuccess(index==i);
						}
					}
				}
			}
		});
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if (wordBone!=null) {
			if (wordFllow) {
				// Bone coordinates are relative to the skeleton, so the spine actor's offset is
				// added to place the image in this group's space.
				wordImage.setPosition(wordBone.getWorldX()+getSpine().getX(), wordBone.getWorldY()+getSpine().getY(), Align.center);
			}
		}
	}
	
	public void setWordFllow(boolean wordFllow) {
		this.wordFllow = wordFllow;
	}
	
	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}
	
	public void setWordImage(String path,int index){
		wordImage.setDrawable(path);
		this.index=index;
	}
	
	public BaseImage getWordImage() {
		return wordImage;
	}
	
	public void setPosition(Vector2 position) {
		this.position = position;
		super.setPosition(position.x, position.y);
	}
	
	public void reset() {
		// Glides home over one second, then turns touch back on for every leaf.
		addAction(Actions.sequence(Actions.moveTo(position.x, position.y,1),Actions.run(new Runnable() {		
			@Override
			public void run() {
				((Stage028)getStage()).setLotusLeafTouchable(Touchable.enabled);
			}
		})));
	}
}
