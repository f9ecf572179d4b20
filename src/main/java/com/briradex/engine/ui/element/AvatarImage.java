/*
 * Draws a user's avatar texture, cross-fading it in over a placeholder "mystery avatar" once it
 * has loaded, and can surround it with an animated aura made of small sprites. The aura id decides
 * how many sprites initAuraSprites builds and which texture they use. On each frame the render
 * methods call a per-id update method that positions, sizes and tints those sprites, then draw
 * them: ids 3, 5 and 6 go under the avatar and ids 1, 2 and 4 go over it. All aura styles share
 * auraAge, auraColor and auraSprites, and auraAge moves only when the engine's renderAge has
 * changed. When a load completes, the texture is also handed to an optional listening AvatarImage.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetSheet;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.orm.UserCG;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends Cacheable, from which texture, isLoaded, isFiltered, setFilter and the two-argument
 * setLoaded are inherited.
 */
public class AvatarImage extends Cacheable {
	public String imageName;
	/**
	 * Seconds accumulated since the image counted as loaded; it keeps growing after the fade has
	 * finished.
	 */
	float age;
	/**
	 * The fade-in factor: age times 3 on the room stage and times 2 in the other render paths,
	 * clamped to 1, so the fade lasts 1/3 s or 1/2 s.
	 */
	float ageAlpha;
	/**
	 * Fraction of the avatar size added on each side for the border sprites; a 100 px avatar gets
	 * a border about 114.26 px wide, starting 7.13 px to its left.
	 */
	float effectExtra;
	/**
	 * Selects the aura style, 1 to 6; the constructor defaults it to 1.
	 */
	int auraId;
	public AssetSheet.DynamicAsset dynamicAsset;

	/**
	 * The renderAge value seen on the last update, so auraAge moves only once per engine tick even
	 * if the avatar is drawn more than once in that tick.
	 */
	float auraUpdatedAtGlobalAge;
	/**
	 * A random phase in [0, 6.28) added to auraAge when the sprites are built, so that separate
	 * avatars don't pulse in step.
	 */
	float auraPulseRandomizer;
	float auraAge;
	/**
	 * Scratch values reused for each sprite inside the update loops.
	 */
	float auraScratchX;
	float auraScratchY;
	float auraScratchW;

	/**
	 * Full size of a pulsing id-1 sprite, 8.4% of the avatar width.
	 */
	float baseAuraSpriteSize;

	/**
	 * Starts white; the first aura update replaces it with a copy of the user's aura colour,
	 * lightened toward white for ids 1 and 4.
	 */
	public Color auraColor;

	List<SpriteWrappa> auraSprites;

	/**
	 * Guards that copy so it happens once; initSimpleAvatar and setAuraHasBeenSetByUser clear it
	 * so the colour is read again.
	 */
	boolean auraHasBeenSetFromUser;

	/**
	 * True once an aura has been drawn over the avatar this frame; on the room stage it suppresses
	 * the self border.
	 */
	boolean vipAura;

	boolean imageHasTransparency;

	/**
	 * The batch alpha on entry to a render call; every alpha drawn is multiplied by it, and it is
	 * written back to the batch before returning.
	 */
	float batchAlpha;

	EngineController game;

	//Receives this image's texture once it has finished loading.
	AvatarImage profileAvLoadingListener;

	public AvatarImage(EngineController game) {
		super(game);
		this.game = game;
		effectExtra = 0.0713f;
		age = 0;
		ageAlpha = 0;
		auraId = 1;
		auraColor = Color.WHITE;
	}

	/**
	 * Builds the list only after the initial assets are loaded and the room sheet has aura assets;
	 * otherwise the list is left as it was, which starts as null, and callers try again on a later
	 * frame. Ids 1 to 6 build 4 circles, 9 panes, 7 circles, 4 panes, 11 flames and 10 smoke
	 * sprites. Any other id gives an empty list, so nothing is drawn. Each call replaces the list
	 * and adds another random phase to auraAge. The 1% size is only a start value; the update
	 * methods set the real size.
	 */
	public void initAuraSprites(int auraId) {

		this.auraId = auraId;

		if(game.game.assetProvider.INITIAL_ASSETS_LOADED && game.assetCacher.roomAssetSheet.hasAuraAssets) {
			auraSprites = new ArrayList<SpriteWrappa>();
			if(auraId == 1) {
				for (int i = 0; i < 4; i++) {
					com.badlogic.gdx.graphics.g2d.Sprite aspr = new Sprite(game.assetCacher.dynamicAssetAuraCircle.textureRegion);
					aspr.setSize(game.mindim * 0.01f, game.mindim * 0.01f);
					SpriteWrappa sw = new SpriteWrappa(aspr);
					auraSprites.add(sw);
				}
				auraPulseRandomizer = game.generator.nextFloat() * 6.28f;
				auraAge += auraPulseRandomizer;
			} else if(auraId ==2) {
				for (int i = 0; i < 9; i++) {
					com.badlogic.gdx.graphics.g2d.Sprite aspr = new Sprite(game.assetCacher.dynamicAssetAuraPane.textureRegion);
					aspr.setSize(game.mindim * 0.01f, game.mindim * 0.01f);
					SpriteWrappa sw = new SpriteWrappa(aspr);
					auraSprites.add(sw);
				}
				auraPulseRandomizer = game.generator.nextFloat() * 6.28f;
				auraAge += auraPulseRandomizer;
			} else if(auraId ==3) {
				for (int i = 0; i < 7; i++) {
					com.badlogic.gdx.graphics.g2d.Sprite aspr = new Sprite(game.assetCacher.dynamicAssetAuraCircle.textureRegion);
					aspr.setSize(game.mindim * 0.01f, game.mindim * 0.01f);
					SpriteWrappa sw = new SpriteWrappa(aspr);
					auraSprites.add(sw);
				}
				auraPulseRandomizer = game.generator.nextFloat() * 6.28f;
				auraAge += auraPulseRandomizer;
			} else if(auraId ==4) {
				for (int i = 0; i < 4; i++) {
					com.badlogic.gdx.graphics.g2d.Sprite aspr = new Sprite(game.assetCacher.dynamicAssetAuraPane.textureRegion);
					aspr.setSize(game.mindim * 0.01f, game.mindim * 0.01f);
					SpriteWrappa sw = new SpriteWrappa(aspr);
					auraSprites.add(sw);

					// For id 4, baseWidth and baseHeight mark which axis of the bar spans the
					// whole avatar: sprites 0 and 3 are horizontal, sprites 1 and 2 are vertical.
					if(i==0) {
						sw.baseWidth = 1;
						sw.baseHeight = 0;
					} else if(i==1) {
						sw.baseWidth = 0;
						sw.baseHeight = 1;
					} else if(i==2) {
						sw.baseWidth = 0;
						sw.baseHeight = 1;
					} else if(i==3) {
						sw.baseWidth = 1;
						sw.baseHeight = 0;
					}
				}
				auraPulseRandomizer = game.generator.nextFloat() * 6.28f;
				auraAge += auraPulseRandomizer;
			} else if(auraId ==5) {
				for (int i = 0; i < 11; i++) {
					com.badlogic.gdx.graphics.g2d.Sprite aspr = new Sprite(game.assetCacher.dynamicAssetAuraFlame2.textureRegion);
					aspr.setSize(game.mindim * 0.01f, game.mindim * 0.01f);
					SpriteWrappa sw = new SpriteWrappa(aspr);
					auraSprites.add(sw);
				}
				auraPulseRandomizer = game.generator.nextFloat() * 6.28f;
				auraAge += auraPulseRandomizer;
			} else if(auraId ==6) {
				for (int i = 0; i < 10; i++) {
					com.badlogic.gdx.graphics.g2d.Sprite aspr = new Sprite(game.assetCacher.dynamicAssetAuraSmoke.textureRegion);
					aspr.setSize(game.mindim * 0.01f, game.mindim * 0.01f);
					SpriteWrappa sw = new SpriteWrappa(aspr);
					auraSprites.add(sw);
				}
				auraPulseRandomizer = game.generator.nextFloat() * 6.28f;
				auraAge += auraPulseRandomizer;
			}
		}
	}

	public void setImageName(String imageName) {
		SmartLog.log("AvatarImage setImageName: "+imageName);
		this.imageName = imageName;
	}

	/**
	 * Layers the avatar as follows: the under-aura, the fading avatar (dynamicAsset's region if
	 * set, otherwise the inherited texture), the over-aura, then the self border, which is drawn
	 * only when no aura was drawn.
	 */
	public void renderOnRoomStage(SpriteBatch batch, float delta, Rectangle position, boolean showSelfBorder, UserCG userCG, EngineController gameController) {
		batchAlpha = batch.getColor().a;

		if(isLoaded) {
			age += delta;
			ageAlpha = age * 3.0f;
			if (ageAlpha > 1.0f) ageAlpha = 1.0f;

			// An aura needs a VIP user, a non-null aura colour and aura assets in the room sheet.
			if(userCG.isHasVip() && userCG.getAuraColor()!=null && gameController.assetCacher.roomAssetSheet.hasAuraAssets) {
				renderAuraUnderEffects(batch, delta, position, userCG, gameController);
				vipAura = true;
			}

			// While the fade runs, both images are drawn; for example, at age 0.1 ageAlpha is 0.3,
			// so the placeholder is drawn at 0.7 and the avatar at 0.3, each times batchAlpha.
			if(ageAlpha >= 1.0f) {
				batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, ageAlpha * batchAlpha);
				if(dynamicAsset!=null){
					batch.draw(dynamicAsset.textureRegion, position.x, position.y, position.width, position.height);
				} else {
					batch.draw(this.texture, position.x, position.y, position.width, position.height);
				}
			} else {
				batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, (1.0f - ageAlpha) * batchAlpha);
				batch.draw(game.game.assetProvider.mysteryAvatar, position.x, position.y, position.width, position.height);
				batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, ageAlpha * batchAlpha);
				if(dynamicAsset!=null){
					batch.draw(dynamicAsset.textureRegion, position.x, position.y, position.width, position.height);
				} else {
					batch.draw(this.texture, position.x, position.y, position.width, position.height);
				}
			}

			// Reset after the under pass so that only the over pass decides. For ids 3, 5 and 6
			// that pass draws nothing, yet the flag is still set and the border stays hidden.
			vipAura = false;

			if(userCG.isHasVip() && userCG.getAuraColor()!=null && gameController.assetCacher.roomAssetSheet.hasAuraAssets ) {
				renderAuraEffects(batch, delta, position, userCG, gameController);
				vipAura = true;
			}

			if (showSelfBorder  && !vipAura){
				// The self border is tinted with the engine's self-border colour, follows the
				// fade, and is enlarged by effectExtra on every side.
				batch.setColor(game.game.getSelfBorderColor().r, game.game.getSelfBorderColor().g, game.game.getSelfBorderColor().b, ageAlpha * batchAlpha);
				batch.draw(game.game.assetProvider.avatarEffect, position.x - (effectExtra * position.width), position.y - (effectExtra * position.height), position.width + (effectExtra * 2.0f * position.width), position.height + (effectExtra * 2.0f * position.height));
			}

		} else {
			batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, batchAlpha);
			batch.draw(game.game.assetProvider.mysteryAvatar, position.x, position.y, position.width, position.height);
		}
		// Puts back the alpha the batch had on entry.
		batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, batchAlpha);
	}

	/**
	 * Id-1 aura. A call that finds no list only builds it and positions nothing until the next
	 * frame. The four sprites are a quarter turn (1.57 rad) apart. They sit on an ellipse at 0.7
	 * of the size, clamped to half the size, so they run along the avatar's edges. For example,
	 * angle 0 gives x = 0.7w, clamped to 0.5w, with y = 0, which is the middle of one side. Sizes
	 * pulse between 0 and baseAuraSpriteSize through (1 + sin) / 2.
	 */
	private void updateAuraEffects(SpriteBatch batch, float delta, Rectangle position, UserCG userCG, EngineController game) {

		if(auraSprites==null) {
			initAuraSprites(auraId);
		} else {
			float hw = position.width * 0.5f;
			float hh = position.height * 0.5f;
			baseAuraSpriteSize = position.width * 0.084f;

			// auraAge falls by 4 per second, so the orbit angle decreases over time.
			if(auraUpdatedAtGlobalAge != game.renderAge) auraAge -= 4.0f * delta;

			auraUpdatedAtGlobalAge = game.renderAge;

			if(!auraHasBeenSetFromUser) {
				this.auraHasBeenSetFromUser = true;
				this.auraColor = new Color(userCG.getAuraColor());
				// Lightens the colour 90% toward white; pure red (1, 0, 0) becomes (1, 0.9, 0.9).
				this.auraColor.lerp(Color.WHITE, 0.9f);
			}

			int count = 0;
			for (SpriteWrappa sw : auraSprites) {
				// auraAge is wrapped with % 6.285 before the per-sprite offset is added.
				float angleFactor = (float) (auraAge % 6.285f + count * 1.57f);

				auraScratchX = (float) Math.cos(angleFactor) * position.width * 0.7f;
				auraScratchY = (float) Math.sin(angleFactor) * position.height * 0.7f;
				auraScratchW = (1.0f + (float) Math.sin(auraAge + count * 28.9f)) * 0.5f;

				if(auraScratchX > hw) auraScratchX = hw;
				else if(auraScratchX < -1.0f * hw) auraScratchX = -1.0f * hw;

				if(auraScratchY > hh) auraScratchY = hh;
				else if(auraScratchY < -1.0f * hh) auraScratchY = -1.0f * hh;

				sw.sprite.setCenter(position.getX() + hw + auraScratchX, position.getY() + hh + auraScratchY);
				sw.sprite.setSize(auraScratchW * baseAuraSpriteSize, auraScratchW * baseAuraSpriteSize);
				sw.sprite.setColor(this.auraColor);

				count++;
			}
		}
	}

	/**
	 * Draws the auras that sit under the avatar, ids 3, 5 and 6, building the sprites first when
	 * needed. It returns without drawing when the assets still aren't ready.
	 */
	private void renderAuraUnderEffects(SpriteBatch batch, float delta, Rectangle position, UserCG userCG, EngineController game) {
		if(auraSprites==null) {
			initAuraSprites(auraId);
			if(auraSprites==null) return;
		}
		switch (auraId) {
			case 3:
				updateAuraEffects3(batch, delta, position, userCG, game);
				for (SpriteWrappa spriteWrappa : auraSprites) {
					// Passing 1.0 keeps each sprite's own colour alpha, which ids 5 and 6 use for
					// their fades.
					spriteWrappa.draw(batch, 1.0f);
				}
				break;
			case 5:
				updateAuraEffects5(batch, delta, position, userCG, game);
				for (SpriteWrappa spriteWrappa : auraSprites) {
					spriteWrappa.draw(batch, 1.0f);
				}
				break;
			case 6:
				updateAuraEffects6(batch, delta, position, userCG, game);
				for (SpriteWrappa spriteWrappa : auraSprites) {
					spriteWrappa.draw(batch, 1.0f);
				}
				break;
		}
	}

	/**
	 * Draws the auras for ids 1, 2 and 4 on top of the avatar. A frame that has to build the list
	 * draws nothing.
	 */
	private void renderAuraEffects(SpriteBatch batch, float delta, Rectangle position, UserCG userCG, EngineController game) {

		if(auraSprites==null) {
			initAuraSprites(auraId);
		} else {
			switch (auraId) {
				case 1:
					updateAuraEffects(batch, delta, position, userCG, game);
					for (SpriteWrappa spriteWrappa : auraSprites) {
						spriteWrappa.draw(batch, 1.0f);
					}

					// The id-1 border uses the user's unlightened aura colour, at the fade alpha.
					batch.setColor(userCG.getAuraColor().r, userCG.getAuraColor().g, userCG.getAuraColor().b, ageAlpha * batchAlpha);
					batch.draw(this.game.assetCacher.dynamicAssetAuraBorder.textureRegion, position.x - (effectExtra * position.width), position.y - (effectExtra * position.height), position.width + (effectExtra * 2.0f * position.width), position.height + (effectExtra * 2.0f * position.height));
					break;
				case 2:
					updateAuraEffects2(batch, delta, position, userCG, game);
					for (SpriteWrappa spriteWrappa : auraSprites) {
						spriteWrappa.draw(batch, 1.0f);
					}
					break;
				case 4:
					updateAuraEffects4(batch, delta, position, userCG, game);
					for (SpriteWrappa spriteWrappa : auraSprites) {
						spriteWrappa.draw(batch, 1.0f);
					}
					break;
			}
		}
	}


	/**
	 * Id-2 aura. Sprite offsets differ by only 0.05 rad inside the cosine, so the nine panes trail
	 * closely. The nudge of 5·cos(auraAge) swings the cluster back and forth along the edges.
	 * auraAge falls by 2 per second, and each pane is a fixed 7% by 4% of the avatar.
	 */
	private void updateAuraEffects2(SpriteBatch batch, float delta, Rectangle position, UserCG userCG, EngineController game) {

		if(auraSprites==null) {
			initAuraSprites(auraId);
		}

		float hw = position.width * 0.5f;
		float hh = position.height * 0.5f;
		baseAuraSpriteSize = position.width * 0.084f;

		if(auraUpdatedAtGlobalAge != game.renderAge) auraAge -= 2.0f * delta;

		auraUpdatedAtGlobalAge = game.renderAge;
		if(!auraHasBeenSetFromUser) {
			this.auraHasBeenSetFromUser = true;
			this.auraColor = new Color(userCG.getAuraColor());
		}

		int count = 0;
		for (SpriteWrappa sw : auraSprites) {
			float angleNudge =  5.0f * (float)Math.cos(this.auraAge + count * 0.05f);
			float angleFactor = (float) (auraAge + angleNudge);

			auraScratchX = (float) Math.cos(angleFactor) * position.width * 0.7f;
			auraScratchY = (float) Math.sin(angleFactor) * position.height * 0.7f;

			if(auraScratchX > hw) auraScratchX = hw;
			else if(auraScratchX < -1.0f * hw) auraScratchX = -1.0f * hw;

			if(auraScratchY > hh) auraScratchY = hh;
			else if(auraScratchY < -1.0f * hh) auraScratchY = -1.0f * hh;

			sw.sprite.setSize(position.width * 0.07f, position.height * 0.04f);
			sw.sprite.setCenter(position.getX() + hw + auraScratchX, position.getY() + hh + auraScratchY);
			sw.sprite.setColor(this.auraColor);
			count++;
		}
	}

	/**
	 * Id-3 aura. auraAge falls slowly (0.15/s), but the angle uses 5·auraAge, which turns at 0.75
	 * rad per second. The seven circles are 0.77 rad apart. Each also jitters fast on a 0.17-width
	 * wobble, which comes from width on both axes, before being clamped to the edges.
	 */
	private void updateAuraEffects3(SpriteBatch batch, float delta, Rectangle position, UserCG userCG, EngineController game) {

		if(auraSprites==null) {
			initAuraSprites(auraId);
		}

		float hw = position.width * 0.5f;
		float hh = position.height * 0.5f;
		baseAuraSpriteSize = position.width * 0.084f;

		if(auraUpdatedAtGlobalAge != game.renderAge) auraAge -= 0.15f * delta;

		auraUpdatedAtGlobalAge = game.renderAge;
		if(!auraHasBeenSetFromUser) {
			this.auraHasBeenSetFromUser = true;
			this.auraColor = new Color(userCG.getAuraColor());
		}

		int count = 0;
		for (SpriteWrappa sw : auraSprites) {
			float randomAngle = count * 0.77f;
			float randomDistort = count * 0.07f;

			float angleFactor = (5.0f * auraAge + randomAngle);

			auraScratchX = (float) Math.cos(angleFactor) * position.width * 0.7f  + (float) Math.cos(auraAge*35.0f + randomDistort) * position.width * 0.17f;
			auraScratchY = (float) Math.sin(angleFactor) * position.height * 0.7f + (float) Math.sin(auraAge*25.0f + randomDistort) * position.width * 0.17f;

			if(auraScratchX > hw) auraScratchX = hw;
			else if(auraScratchX < -1.0f * hw) auraScratchX = -1.0f * hw;

			if(auraScratchY > hh) auraScratchY = hh;
			else if(auraScratchY < -1.0f * hh) auraScratchY = -1.0f * hh;

			sw.sprite.setSize(position.width * 0.07f, position.height * 0.07f);
			sw.sprite.setCenter(position.getX() + hw + auraScratchX, position.getY() + hh + auraScratchY);
			sw.sprite.setColor(this.auraColor);
			count++;
		}
	}

	/**
	 * Id-4 aura: four full-length bars form a frame that wobbles ±4° around each bar's centre at
	 * the rate cos(14·auraAge). The count starts at 1, so the offsets are (hw, 0), (0, hw), (w,
	 * hw) and (hw, w). That puts the bars at the bottom, left, right and top. The y offsets use
	 * hw, so the top bar meets the top edge only when width equals height.
	 */
	private void updateAuraEffects4(SpriteBatch batch, float delta, Rectangle position, UserCG userCG, EngineController game) {

		if(auraSprites==null) {
			initAuraSprites(auraId);
		}

		float hw = position.width * 0.5f;
		float hh = position.height * 0.5f;
		if(auraUpdatedAtGlobalAge != game.renderAge) auraAge -= 0.1f * delta;
		auraUpdatedAtGlobalAge = game.renderAge;
		if(!auraHasBeenSetFromUser) {
			this.auraHasBeenSetFromUser = true;
			this.auraColor = new Color(userCG.getAuraColor());
			// Lightens the colour 30% toward white.
			this.auraColor.lerp(Color.WHITE, 0.3f);
		}

		int count = 1;
		for (SpriteWrappa sw : auraSprites) {
			float randomAngle = count * 0.27f;
			float angleFactor = (5.0f * auraAge + randomAngle);

			auraScratchX = ((5-count)%3) * hw;
			auraScratchY = (count/2) * hw;

			sw.sprite.setSize(position.width * 0.06f + sw.baseWidth * position.width, position.height * 0.06f + sw.baseHeight * position.height);
			sw.sprite.setCenter(position.getX() + auraScratchX, position.getY() + auraScratchY);
			// The origin is set after the size so that the rotation turns each bar around its own
			// centre.
			sw.sprite.setOrigin(sw.sprite.getWidth()*0.5f, sw.sprite.getHeight()*0.5f);
			sw.sprite.setRotation(4.0f * (float) Math.cos(auraAge * 14.0f));
			sw.sprite.setColor(auraColor);
			count++;
		}
	}

	/**
	 * Id-5 flames, where each sprite is a short-lived particle. At the start age and maxAge are 0,
	 * so any positive delta respawns a sprite on its first frame. On respawn a sprite is placed at
	 * 46–78% across the width and 87–92% up the height. It gets a life of 0.11–1.21 s and a size
	 * factor of 0.2–1.0, and may be mirrored horizontally.
	 */
	private void updateAuraEffects5(SpriteBatch batch, float delta, Rectangle position, UserCG userCG, EngineController game) {

		if(auraSprites==null) {
			initAuraSprites(auraId);
		}

		float hw = position.width * 0.5f;
		float hh = position.height * 0.5f;
		baseAuraSpriteSize = position.width * 0.084f;

		if(auraUpdatedAtGlobalAge != game.renderAge) auraAge -= 2.0f * delta;

		auraUpdatedAtGlobalAge = game.renderAge;
		if(!auraHasBeenSetFromUser) {
			this.auraHasBeenSetFromUser = true;
			this.auraColor = new Color(userCG.getAuraColor());
		}

		int count = 0;
		for (SpriteWrappa sw : auraSprites) {

			sw.age += delta;
			if(sw.age > sw.maxAge) {
				sw.baseX = position.getX() + position.width * 0.46f + game.generator.nextFloat() * position.getWidth() * 0.32f;
				sw.baseY = position.getY() + position.getHeight() * 0.87f + game.generator.nextFloat() * position.getHeight() * 0.05f;
				sw.age = 0;
				sw.maxAge = game.generator.nextFloat() * 1.1f + 0.11f;
				sw.sizeFactor = game.generator.nextFloat() * 0.8f + 0.2f;

				sw.sprite.setFlip(game.generator.nextBoolean(), false);
			}

			// The width shrinks linearly over the life and, for the first 15%, is also scaled by
			// progress / 0.15 so it grows in. At progress 0.075 that is 0.925 × 0.5 = 0.4625 of
			// 0.52w·sizeFactor.
			float progress = sw.age / sw.maxAge;
			float tweenSize = (1.0f - progress);
			auraScratchW = position.width * 0.52f * tweenSize * sw.sizeFactor;

			if(progress < 0.15f)
				auraScratchW -= auraScratchW * (1.0f - (progress/0.15f));

			sw.sprite.setRotation((float)Math.cos(sw.age * 22.0f) * 9.0f);
			sw.sprite.setSize(auraScratchW, auraScratchW * 0.6f);
			// The flame rises by progress² times 38% of the height, and its alpha stays at 0.42.
			sw.sprite.setCenter(sw.baseX - auraScratchW * 0.5f, sw.baseY + auraScratchW * 0.5f + progress*progress * position.height * 0.38f);

			sw.sprite.setColor(auraColor.r, auraColor.g, auraColor.b, 0.42f);
			count++;
		}
	}

	/**
	 * Id-6 smoke. A respawn angle falls in [0.471, 2.669] rad, where sin is positive, so spawn
	 * points lie on the greater-y half of an ellipse at 0.55 of the size. Each puff lives
	 * 0.91–3.01 s, has a size factor of 0.5–0.8, and is flipped at random on both axes.
	 */
	private void updateAuraEffects6(SpriteBatch batch, float delta, Rectangle position, UserCG userCG, EngineController game) {

		if(auraSprites==null) {
			initAuraSprites(auraId);
		}

		float hw = position.width * 0.5f;
		float hh = position.height * 0.5f;
		baseAuraSpriteSize = position.width * 0.084f;

		if(auraUpdatedAtGlobalAge != game.renderAge) auraAge -= 2.0f * delta;

		auraUpdatedAtGlobalAge = game.renderAge;
		if(!auraHasBeenSetFromUser) {
			this.auraHasBeenSetFromUser = true;
			this.auraColor = new Color(userCG.getAuraColor());
		}

		int count = 0;
		for (SpriteWrappa sw : auraSprites) {

			sw.age += delta;
			if(sw.age > sw.maxAge) {
				float randomAngle = game.generator.nextFloat() * 2.198f + 0.47100005f;

				sw.baseX = position.getX() + position.width * 0.5f + position.getWidth() * 0.55f * (float)Math.cos(randomAngle);
				sw.baseY = position.getY() + position.height * 0.5f + position.getHeight() * 0.55f * (float)Math.sin(randomAngle);
				// Sets the horizontal drift from the spawn angle and resets the vertical drift to
				// 0 on every respawn.
				sw.vec.set(position.getWidth() * 0.35f * (float)Math.cos(randomAngle), 0);

				sw.age = 0;
				sw.maxAge = game.generator.nextFloat() * 2.1f + 0.91f;
				sw.sizeFactor = game.generator.nextFloat() * 0.3f + 0.5f;

				sw.sprite.setFlip(game.generator.nextBoolean(), game.generator.nextBoolean());
			}

			float progress = sw.age / sw.maxAge;
			float fadeProgress = (1.0f - (progress / 0.45f));
			auraScratchW = position.width * 0.57f * progress * sw.sizeFactor;

			// The vertical drift grows by 15% of the height per second until it reaches half the
			// height. The horizontal drift shrinks by 3% on each call, so the fall-off depends on
			// frame rate.
			if(sw.vec.y < hh) sw.vec.y += position.height * 0.15f * delta;
			sw.vec.x = sw.vec.x * 0.97f;

			sw.sprite.setSize(auraScratchW, auraScratchW);
			// The drift is scaled by progress, while the size grows from 0 and the alpha falls
			// from 0.75 to 0.
			sw.sprite.setPosition(sw.baseX - auraScratchW * 0.5f + sw.vec.x * progress, sw.baseY - auraScratchW * 0.5f + sw.vec.y * progress);
			sw.sprite.setColor(auraColor.r, auraColor.g, auraColor.b, (1.0f-progress)*0.75f);
			count++;
		}
	}


	/**
	 * Draws the avatar with an aura outside the room stage. It fades at twice the rate of age and
	 * always draws the inherited texture, which must be non-null. It has no self border, and it
	 * leaves the aura-asset check to initAuraSprites.
	 */
	public void renderWithAura(SpriteBatch batch, float delta, Rectangle position, UserCG userCG, EngineController gameController) {
		super.setFilter();
		batchAlpha = batch.getColor().a;

		if(isLoaded && texture != null) {
			age += delta;
			ageAlpha = age * 2.0f;
			if (ageAlpha > 1.0f) ageAlpha = 1.0f;

			if(userCG.isHasVip() && userCG.getAuraColor()!=null) {
				renderAuraUnderEffects(batch, delta, position, userCG, gameController);
			}

			if(ageAlpha >= 1.0f) {
				batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, ageAlpha * batchAlpha);
				batch.draw(this.texture, position.x, position.y, position.width, position.height);
			} else {
				batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, (1.0f - ageAlpha) * batchAlpha);
				batch.draw(game.game.assetProvider.mysteryAvatar, position.x, position.y, position.width, position.height);
				batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, ageAlpha * batchAlpha);
				batch.draw(this.texture, position.x, position.y, position.width, position.height);
			}

			if(userCG.isHasVip() && userCG.getAuraColor()!=null) {
				renderAuraEffects(batch, delta, position, userCG, gameController);
			}
		} else {
			batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, batchAlpha);
			batch.draw(game.game.assetProvider.mysteryAvatar, position.x, position.y, position.width, position.height);
		}
		batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, batchAlpha);
	}


	/**
	 * Draws the plain avatar with its fade-in and no aura, then restores the batch alpha it found
	 * on entry.
	 */
	public void render(SpriteBatch batch, float delta, Rectangle position, boolean showSelfBorder) {

		super.setFilter();
		float previousBatchAlpha = batch.getColor().a;

		if(isLoaded && texture != null) {
			age += delta;
			ageAlpha = age * 2.0f;
			if (ageAlpha > 1.0f) ageAlpha = 1.0f;

			if(ageAlpha >= 1.0f) {
				batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, ageAlpha * previousBatchAlpha);
				batch.draw(this.texture, position.x, position.y, position.width, position.height);
			} else {
				batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, (1.0f - ageAlpha) * previousBatchAlpha);
				batch.draw(game.game.assetProvider.mysteryAvatar, position.x, position.y, position.width, position.height);
				batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, ageAlpha * previousBatchAlpha);
				batch.draw(this.texture, position.x, position.y, position.width, position.height);
			}
		} else {
			batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, previousBatchAlpha);
			batch.draw(game.game.assetProvider.mysteryAvatar, position.x, position.y, position.width, position.height);
		}
		batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, previousBatchAlpha);
	}

	public String getImageName() {
		return imageName;
	}

	/**
	 * Sets only the flag; unlike the two-argument form, it doesn't notify the listener.
	 */
	public void setLoaded(boolean loaded) {
		this.isLoaded = loaded;
	}

	/**
	 * Runs the inherited load handling, then gives the listener this texture and marks it loaded
	 * and filtered, so the listener never loads the image itself.
	 */
	@Override
	public synchronized void setLoaded(boolean loaded, String responseString) {
		super.setLoaded(loaded, responseString);
		if(this.profileAvLoadingListener!=null){
			profileAvLoadingListener.texture = this.texture;
			profileAvLoadingListener.isLoaded = true;
			profileAvLoadingListener.isFiltered = true;
		}
	}

	/**
	 * Rebuilds the sprites only when the id actually changes.
	 */
	public void setAuraId(int auraSet) {
		float auraId = this.auraId;
		this.auraId = auraSet;
		if(auraId != auraSet) {
			initAuraSprites(this.auraId);
		}
	}

	/**
	 * Shares the texture of the user's own avatar image instead of loading one. For VIP users the
	 * aura is restarted from white, and the guard is cleared so the next update reads the user's
	 * colour. initAuraSprites runs here whether or not setAuraId has already rebuilt the list.
	 */
	public void initSimpleAvatar(UserCG userCG) {
		this.texture = userCG.avatar.getAvatarImage().texture;
		isLoaded = true;
		isFiltered = true;

		auraHasBeenSetFromUser = false;
		if(userCG.isHasVip()) {
			auraColor = Color.WHITE;
			setAuraId(userCG.auraType);
			initAuraSprites(userCG.auraType);
		}
	}

	/**
	 * Per-sprite state. baseWidth and baseHeight are used by id 4, age, maxAge, baseX, baseY and
	 * sizeFactor by ids 5 and 6, and vec only by id 6. All start at 0.
	 */
	public class SpriteWrappa {
		Sprite sprite;

		float baseWidth;
		float baseHeight;
		Vector2 vec;
		float age;
		float baseX;
		float baseY;
		float maxAge;
		float sizeFactor;

		public SpriteWrappa(Sprite sprite) {
			this.sprite = sprite;
			vec = new Vector2(0, 0);
		}
		public void draw(SpriteBatch batch, float alpha) {
			sprite.draw(batch, alpha);
		}
	}

	/**
	 * Clearing this flag makes the next aura update copy the user's colour again.
	 */
	public void setAuraHasBeenSetByUser(boolean auraHasBeenSetByUser) {
		this.auraHasBeenSetFromUser = auraHasBeenSetByUser;
	}

	/**
	 * The given avatar receives this image's texture when setLoaded(boolean, String) runs.
	 */
	public void setSimpleListeningAvatar(AvatarImage profileAvatar) {
		this.profileAvLoadingListener = profileAvatar;
	}
}
