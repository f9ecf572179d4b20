/*
 * Shows a popup asking the user to enable app permissions. It has a go-to-settings button, a
 * dismiss button, a close mark and a how-to image whose path comes from the server. init builds
 * the widgets once. open sizes the popup by orientation, lays every element out relative to
 * currentBounds, and requests the asset paths for view "permissionHowToPopup".
 * onAssetPathsForViewReceived then creates the image and starts loading it, and render draws the
 * image once it exists. updateInput checks close, then the settings button, then the dismiss
 * button, so a single pass triggers at most one of them.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.smartfoxserver.v2.entities.data.ISFSObject;

public class PermissionsFragment extends PopupFragmentBase {

	Label mainLabel;
	/**
	 * Body text for mainLabel, assigned once in init.
	 */
	String exitString;
	/**
	 * Stays null until onAssetPathsForViewReceived runs; render skips the image while it is null.
	 */
	GenericCacheableImage graphicHowTo;
	float graphicWOH;
	/**
	 * Box reserved for the how-to image, recomputed in open.
	 */
	Rectangle graphicBounds;
	boolean graphicMeasured;
	
	Label yesLabel;
	Label noLabel;
	
	Button yep;
	Button naw;
	Button close;
	
	public PermissionsFragment(EngineController engine, EngineController.FragmentStateType stateType) {
		super(engine, stateType);
	}

	
	public void init() {
		super.init();
		
		exitString = "To protect our community through account management, you need to "
	+ "enable permissions for this app.  Please go to Settings > Permissions and allow"
	+ " permissions.";
		
		mainLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.4f);
		mainLabel.setSingleLine(false);
		mainLabel.setAlign(Align.left);
		mainLabel.setMinFontScale(0.3f * engine.game.assetProvider.fontScaleXXSmall);
		
		mainLabel.setColor(Color.WHITE);
		mainLabel.setCenterVertically(false);
		mainLabel.setContent(exitString);
		
		yesLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.4f);
		yesLabel.setSingleLine(true);
		yesLabel.setAlign(Align.center);
		yesLabel.setMinFontScale(0.3f * engine.game.assetProvider.fontScaleXXSmall);
		
		yesLabel.setColor(Color.WHITE);
		yesLabel.setCenterVertically(true);
		// yep gets no label of its own; this label is drawn on top of it, inset inside its bounds
		// by open.
		yesLabel.setContent(engine.languageManager.getLang("POPUP_GO_TO_SETTINGS"));
		
		yesLabel.setTopPadding(0);
		yesLabel.setBottomPadding(0);
		yesLabel.setSidePadding(0);
		
		
		noLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.4f);
		noLabel.setSingleLine(true);
		noLabel.setAlign(Align.center);
		noLabel.setMinFontScale(0.3f * engine.game.assetProvider.fontScaleXXSmall);
		
		noLabel.setColor(Color.WHITE);
		noLabel.setCenterVertically(true);
		noLabel.setContent(engine.languageManager.getLang("POPUP_PERMISSION_NAH"));
		
		noLabel.setTopPadding(0);
		noLabel.setBottomPadding(0);
		noLabel.setSidePadding(0);
		
		
		// The 0,0,1,1 bounds are placeholders; open replaces them through set(...).
		yep = new Button(engine, 0, 0, 1, 1, false);
		yep.setTexture(engine.game.assetProvider.buttonShaded);
		yep.setColor(Colors.get("buttonBlue"));
		yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		yep.setWobbleReact(true);
		yep.setTextAlignment(Align.center);
		yep.setSound(engine.game.assetProvider.buttonSound);
		
		naw = new Button(engine, 0, 0, 1, 1, false);
		naw.setTexture(engine.game.assetProvider.buttonShaded);
		naw.setColor(Colors.get("buttonBlue"));
		naw.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		naw.setWobbleReact(true);
		naw.setTextAlignment(Align.center);
		naw.setSound(engine.game.assetProvider.buttonSound);
		

		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);		

		// Placeholder so graphicBounds is non-null before open overwrites it.
		graphicBounds = new Rectangle(0,0,1,1);
		
		
	}
	
	public void open(boolean resuming) {
		super.open(resuming);
		
		// Derived from the smaller screen dimension so the close mark keeps the same size in both
		// orientations.
		float closeSize = engine.mindim * 0.078f;
		// The reply arrives later through onAssetPathsForViewReceived.
		engine.assetCacherStore.getAssetsForViewIfNeeded(this, "permissionHowToPopup");
		
		if(engine.landscape) {
			// Example: at 1920x1080 landscape the popup is x=384, y=86.4, w=1152, h=864; at
			// 1080x1920 portrait it is x=32.4, y=288, w=1015.2, h=1209.6.
			currentBounds.set(0.2f * engine.width, 0.08f * engine.height, 0.6f * engine.width, 0.80f * engine.height);
		} else {
			currentBounds.set(0.03f * engine.width, 0.15f * engine.height, 0.94f * engine.width, 0.63f * engine.height);
		}
		
		// Both buttons are 43% wide at the same height; yep starts at 52% and naw at 5%, leaving a
		// 4% gap between them (48% to 52%).
		yep.set(	currentBounds.x + currentBounds.width * 0.52f, 
				currentBounds.y + currentBounds.height * 0.06f, 
				currentBounds.width * 0.43f, 
				currentBounds.height * 0.10f, false);
		
		naw.set(currentBounds.x + currentBounds.width * 0.05f, 
				currentBounds.y + currentBounds.height * 0.06f, 
				currentBounds.width * 0.43f, 
				currentBounds.height * 0.10f, false);		
		
		// The mark is 0.9*closeSize square and sits at the (x + width, y + height) corner, leaving
		// 0.1*closeSize on the x side and 0.05*closeSize on the y side.
		close.set(	currentBounds.x + currentBounds.width * 1f - closeSize,  
				currentBounds.y + currentBounds.height * 1f - 0.95f*closeSize, 
				closeSize * 0.90f, 
				closeSize* 0.90f, true);
		
		
		mainLabel.setSize(		currentBounds.width * 0.8f,
								currentBounds.height * 0.2f);
		
		mainLabel.setPosition(	currentBounds.x + currentBounds.width * 0.1f,
								currentBounds.y + currentBounds.height * 0.75f);

		// Width 0.8 plus offset 0.1 leaves a 10% margin on each side of the button.
		yesLabel.setSize(		yep.bounds.width * 0.8f,
								yep.bounds.height * 0.8f);
		
		yesLabel.setPosition(	yep.bounds.x + yep.bounds.width * 0.1f,
								yep.bounds.y + yep.bounds.height * 0.1f);	

		noLabel.setSize(		naw.bounds.width * 0.8f,
				naw.bounds.height * 0.8f);

		noLabel.setPosition(	naw.bounds.x + naw.bounds.width * 0.1f,
				naw.bounds.y + naw.bounds.height * 0.1f);
		
		// Spans 24% to 67% of popup height, between the buttons (which end at 16%) and mainLabel
		// (which starts at 75%).
		graphicBounds.set(currentBounds.x + currentBounds.width * 0.2f,
							currentBounds.y + currentBounds.height * 0.24f,
							currentBounds.width * 0.6f,
							currentBounds.height * 0.43f);
		
		close.setWobbleReact(true);
		yep.setWobbleReact(true);
		naw.setWobbleReact(true);
	}
	
	public void close() {
		super.close();
	}
	
	public void preload() {
		super.preload();
	}
	
	public void render(SpriteBatch sb, float dt) {
		super.render(sb, dt);
		// super.render has already returned, so this method opens its own batch pass; every draw
		// below must stay before sb.end().
		sb.begin();
		sb.setColor(1, 1, 1, 1);
		
		if(graphicHowTo != null) {
			if(graphicHowTo.isReadyToRender()) {
				// Width comes from the box height times the image aspect, centred horizontally.
				// Example: height 400 and ratio 1.5 give width 600; a box at x=100 with width 690
				// draws from 100+345-300 = 145. The width is not clamped, so a wide image can
				// extend past graphicBounds.
				float graphicWidthCorrected = graphicBounds.height * graphicHowTo.getWidthOverHeight();
				graphicHowTo.render(sb, dt, 
						graphicBounds.x + graphicBounds.width * 0.5f - graphicWidthCorrected * 0.5f, 
						graphicBounds.y, 
						graphicWidthCorrected, 
						graphicBounds.height, 1f);
			} else {
				// Before the image is ready, it is stretched to fill the whole box.
				graphicHowTo.render(sb, dt, graphicBounds.x, graphicBounds.y, graphicBounds.width, graphicBounds.height, 1f);
			}
		}
		
		// fontMain is shared, so its colour and scale are set again before each group of draws.
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

		yep.render(sb, dt);
		naw.render(sb, dt);

		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		close.render(sb, dt);
		
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
		mainLabel.render(sb, dt, 1f);
		
		yesLabel.render(sb, dt, 1f);
		noLabel.render(sb, dt, 1f);
		
		sb.end();
	}

	public void updateInput(float dt) {
		super.updateInput(dt);
		
        // Gate that stops a later check from also firing once close has acted in this pass.
        boolean first = true;

        // close rect
        if(close.checkInputWide()) {
        	close();
        	first = false;
        }
        
        if(first) {
        	
            if(yep.checkInput()) {
            	
            	// The popup closes before leaving for the device permission settings.
            	close();
            	engine.actionResolver.goToDeviceAppPermissions();
            	first = false;
            	
            } else {
            	first = true;
            }
            
            if(first) {
                // Reached only when neither close nor yep fired in this pass.
                if(naw.checkInput()) {
                	// canceled, do nothing
                	close();
                }
            }
        }
 
	}
	
	public void onAssetPathsForViewReceived(ISFSObject response) {
		super.onAssetPathsForViewReceived(response);
		
		SmartLog.log("PermissionsFrag onAssetPaths resobj dump: " + response.getDump());
		
		// The same string serves as both the image name and the load path.
		String howToUrl = response.getUtfString("permission_how_to");
		
		// The image is created only on the first reply; later replies neither replace it nor
		// reload it, even with a different path.
		if(graphicHowTo == null) {
			graphicHowTo = new GenericCacheableImage(engine);
			// The pane is shown while loading, stretched by render to the full graphicBounds.
			graphicHowTo.setLoadingPlaceholder(engine.assets.pane);
			graphicHowTo.setImageName(howToUrl);
			
			engine.assetCacher.loadCachableAsset(howToUrl, graphicHowTo);
			
		}
	}


}
