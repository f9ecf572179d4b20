/*
 * Draws a popup panel: a tinted background texture or rounded rectangle, an optional faint
 * crescent band along the top, and an optional ribbon banner with a label. It also replaces the
 * close animation, pushing the camera right and down with cubic acceleration while a rotation
 * counter advances. render() begins and ends its own sprite batch after the base render has set
 * the projection. setBanner creates the banner sprite, so it must be called before sizeBanner or
 * setBannerTextureRegion.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Label;

public class PopupFragmentBase extends FragmentBase {

    public TextureRegion background;
    protected boolean shapeBackground;

    protected Sprite banner;
    Label bannerLabel;
    String bannerTitle;
    boolean hasBanner;
    float rotationTracker;
    float translateTrackerX;
	boolean rotating;
	public boolean showCrescent;

	public PopupFragmentBase(EngineController engineController, EngineController.FragmentStateType type) {
	    super(engineController, type);
    }

	@Override
	public void init() {
		super.init();

		showCrescent = true;
		translateTrackerX = 0;
		rotationTracker = 0;

		background = engine.game.assetProvider.popup;
	}

	@Override
	public void close() {
		// Close state is reset after the base close, so each close starts rotating from zero.
		super.close();
	    translateTrackerX = 0;
	    rotationTracker = 0;
		rotating = true;
	}

	@Override
	public void open(boolean loadContents)
	{
		super.open(loadContents);
		translateTrackerX = 0;
		rotationTracker = 0;
		rotating = false;
	}

	@Override
	public void updateOpen(float delta) {
		super.updateOpen(delta);
	}

	@Override
	public void updateClose(float delta) {
		// closeSpeed is not applied here, so startQuickClose does not shorten this close
		// animation.
		closeAge += delta;
		camera.updateCameraZoomOut(closeAge * 1);

		fullyOpen = false;

		float angle = 155;

        if (rotating) {
            // Advances at 155 per second, so it passes 120 after about 0.77 s of closing.
            rotationTracker += angle * delta;
        }

		// The horizontal step grows with the cube of closeAge. With mindim 1000, delta 0.016 and
		// closeAge 0.2, the camera moves about 386 right and 16 down that frame.
		camera.translate(engine.mindim * delta * 3015 * closeAge * closeAge * closeAge, engine.mindim * delta * -1);

        if (rotationTracker > 120) {
            float diff = 120 - rotationTracker;
            rotationTracker -= diff;
            rotating = false;
        }

		if (closeAge > closeTime) {
			setFullyClosed();
		}
    }
    
    @Override
	public void preload()
	{
	    super.preload();
	}
	
    public void sizeBanner() {
	    // With mindim 1000 the banner is 100 high and its top sits 10 below the panel top. Its
	    // left edge is 2.7% of the panel width outside the panel, and it spans 60% of that width.
	    float bannerHeight = engine.mindim * 0.1f;
	    float xAdj = currentBounds.width * 0.027f;

	    float yAdj = bannerHeight * 1.1f;

	    banner.setBounds(currentBounds.x - xAdj, currentBounds.y + currentBounds.height - yAdj, currentBounds.width * 0.6f, bannerHeight);
    }

	public void setBanner(String title, Color color) {
        hasBanner = true;
        bannerTitle = title;
        banner = new Sprite(engine.game.assetProvider.buttonRibbon);
        banner.setColor(color);
	    // The label is single-line, near-black and vertically centred, with padding scaled by
	    // engine.mindim.
	    bannerLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
	    bannerLabel.setAlign(8);
	    bannerLabel.setCenterVertically(true);
	    bannerLabel.setColor(new Color(0.1f, 0.1f, 0.1f, 1));
	    bannerLabel.setSingleLine(true);
	    bannerLabel.setSidePadding(engine.mindim * 0.04f);
	    bannerLabel.setContent(bannerTitle);
		bannerLabel.setTopPadding(engine.mindim * 0.01f);
    }

	public void setBannerTextureRegion(TextureRegion region) {
		// Requires a prior setBanner, which creates the sprite.
		banner.setRegion(region);
	}
	
	@Override
	public void render(SpriteBatch batch, float delta)
	{
		super.render(batch, delta);
		
	    batch.begin();
		
		// Background
		if (bgVisible) {

            if (shapeBackground) {
                // Shapes are drawn outside the sprite batch, so it is ended and then restarted for
                // the banner.
                batch.end();

                engine.shapeHelper.startShapeBatch(batch.getProjectionMatrix());
                engine.shapeHelper.drawRoundedRect(batch, 1, 1, 1, 1, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height, engine.mindim * 0.025f, 1);
                engine.shapeHelper.stopShapeBatch();

                batch.begin();
            } else {
                batch.setColor(bgColor);
                batch.draw(background, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);

                if (showCrescent) {
                    batch.setColor(1, 1, 1, 0.12f);
                    // The crescent is a strip 0.3 mindim tall along the panel top, drawn at 12%
                    // opacity.
                    batch.draw(engine.game.assetProvider.crescent, currentBounds.x, currentBounds.y + 1 * currentBounds.height - engine.mindim * 0.3f, currentBounds.width, engine.mindim * 0.3f);
                }
            }
        }
		
		// Banner
		if (hasBanner) {
			// The banner tilts 5 degrees at the start of opening and straightens as openAlpha
			// reaches 1; at openAlpha 0.5 it is 2.5 degrees.
			banner.setRotation(5 * (1 - openAlpha));
			banner.draw(batch);
			
			// The label is resized only when both its width and height differ from the banner's.
			if (bannerLabel.getWidth() != banner.getWidth() && bannerLabel.getHeight() != banner.getHeight()) {
				bannerLabel.setSize(banner.getWidth(), banner.getHeight() * 0.9f);
			}
			bannerLabel.setPosition(banner.getX(), banner.getY() + banner.getHeight() * 0.1f);
			bannerLabel.render(batch, delta, 1);
		}

	    batch.end();
    }
    
    @Override
	public void updateInput(float delta) {
        super.updateInput(delta);
    }
    
    @Override
	public void loadContents() {
        super.loadContents();
    }
    
    @Override
	public boolean onBackPressed() {
	    // Unlike the base class, a popup always closes and consumes back, whatever isInMainStack
	    // is.
	    close();
        return true;
    }

	public boolean isShapeBackground() {
		return shapeBackground;
	}

	public void setShapeBackground(boolean shapeBackground) {
		this.shapeBackground = shapeBackground;
	}
}
