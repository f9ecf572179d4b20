/*
 * A full-pane image editor shown with a toolbar of Submit, rotate, crop and transparency buttons.
 * init creates the four buttons at one shared starting position, and updateUi resizes the slide to
 * the parent scroller and lays the buttons along a top strip subTabHeight tall. render draws the
 * engine.assetUploader editor first and then the strip and buttons over it. updateInput sends
 * button presses to the uploader and passes other touches to the editor. The transparency toggle
 * is drawn and handled only when the asset cacher's requested photo type is PROFILE_PIC.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideImageUploaded extends SlideBase {

	/**
	 * Set in init from the initializer's self user.
	 */
	public UserCG user;
	Button okay;
	Button rotateLeft;
	Button transparency;
	Button crop;
	Sprite pencilSprite;
	boolean userIsSelf;
	/**
	 * Matches the last value sent to setTransparencyUpload; reset to false on each init.
	 */
	boolean transparencyChecked;
	boolean allowTransparency;
	
	boolean enteringMessage;
	float keyboardHeight;
	InputField textField;
	float textFieldHeight;
	

	public SlideImageUploaded(EngineController engine) {
		super(engine);
	}

	public Rectangle avatarBounds;
	public Rectangle friendButtonBounds;
	Color topColor;
	Color friendAddColor;
	Color friendRemoveColor;
	/**
	 * y is the top edge; subtracting the pane height makes the slide extend downward.
	 */
	public void init(float x, float y, float width, Pane pane) {
		this.user = engine.initializer.getSelf();
		this.title = "";
		setParentPane(pane);
		float height = pane.drawBounds.height;
		y -= height;
		
		marginBounds.set(x, y, width, height);
		// Both margins are zero, so drawBounds equals marginBounds.
		marginX = width * 0;
		marginY = height * 0;
		depressed = false;
		transparencyChecked = false;
		allowTransparency = false;
		if (engine.assetCacher.getRequestingPhotoType() == AssetCacher.PhotoType.PROFILE_PIC) {
			allowTransparency = true;
		}
		
		buttons = new ArrayList<>();

		drawBounds.set(x + marginX, y + marginY, width - marginX * 2, height - marginY * 2);
		
		// Avatar square at 90% of the height; updateUi recomputes it from mindim.
		avatarBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.02f, drawBounds.y + drawBounds.height * 0.05f, drawBounds.height * 0.9f, drawBounds.height * 0.9f);
		// Gap between the top icon and the label on the rotate, crop and transparency buttons.
		float ximDis = engine.mindim * 0.02f;
		
		topColor = Color.valueOf("e6e7e7");
		
		// All four buttons begin with the same bounds; updateUi gives each its own place in the
		// strip.
		okay = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * 0.25f, engine.mindim * 0.1f, false);
		okay.setIcon(engine.game.assetProvider.challengeCompleted);
		okay.setIconShrinker(0.1f);
		okay.setColor(new Color(0.0f, 0.6f, 0.0f, 1));
		okay.setColorDepressed(new Color(0.5f, 0.5f, 0.5f, 1));
		okay.setWobbleReact(true);
		okay.setLabel("Submit");
		okay.setSound(engine.game.assetProvider.buttonSound);
		
		rotateLeft = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * 0.25f, engine.mindim * 0.1f, false);
		rotateLeft.setTopIcon(engine.game.assetProvider.rotate);
		rotateLeft.setExtraIconSpacer(ximDis);
		rotateLeft.setIconShrinker(0.03f);
		rotateLeft.setColor(new Color(0.1f, 0.1f, 0.9f, 1));
		rotateLeft.setColorDepressed(new Color(0.5f, 0.5f, 0.5f, 1));
		rotateLeft.setWobbleReact(true);
		rotateLeft.setLabel("rotate");
		rotateLeft.setSound(engine.game.assetProvider.buttonSound);
		rotateLeft.setTextAlignment(Align.center);
		
		crop = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * 0.25f, engine.mindim * 0.1f, false);
		crop.setTexture(engine.game.assetProvider.pane);
		crop.setTopIcon(engine.game.assetProvider.crop);
		crop.setIconColor(Color.WHITE);
		crop.setExtraIconSpacer(ximDis);
		crop.setIconShrinker(0.03f);
		crop.setColor(Color.valueOf("c7e7f8"));
		crop.setColorDepressed(new Color(0.5f, 0.5f, 0.5f, 1));
		crop.setWobbleReact(true);
		crop.setLabel("crop");
		crop.setSound(engine.game.assetProvider.buttonSound);
		crop.setTextAlignment(Align.center);
		
		transparency = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * 0.25f, engine.mindim * 0.1f, false);
		transparency.setTopIcon(engine.game.assetProvider.checkNo);
		transparency.setIconColor(new Color(0.4f, 0.4f, 0.4f, 1));
		transparency.setExtraIconSpacer(ximDis);
		transparency.setIconShrinker(0f);
		transparency.setColor(new Color(0.1f, 0.1f, 0.9f, 1));
		transparency.setColorDepressed(new Color(0.5f, 0.5f, 0.5f, 1));
		transparency.setWobbleReact(true);
		transparency.setLabel("transparency");
		transparency.setSound(engine.game.assetProvider.buttonSound);
		transparency.setTextAlignment(Align.center);
		// Height of the toolbar strip, 15% of mindim; updateUi and render both read it.
		subTabHeight = engine.mindim * 0.15f;


	}
	
	float subTabHeight;
	@Override
	public void updateUi(float x, float y, float width, float modAlpha) {
		// Only x is kept from the arguments; width, height and y come from the parent scroller, so
		// the slide fills it.
		this.modAlpha = modAlpha;
		
		width = parentPane.parentScroller.drawBounds.width;
		float height = parentPane.parentScroller.drawBounds.height;
		y = parentPane.parentScroller.drawBounds.y;
		
		marginBounds.set(x, y, width, height);
		drawBounds.set(x + marginX, y + marginY, width - marginX * 2, height - marginY * 2);
		
		width = drawBounds.width * 1.013f;
		height = drawBounds.height * 1.117f;
		// Square 0.28 * mindim, with its bottom 0.3 * mindim below the top edge.
		avatarBounds.set(drawBounds.x + engine.mindim * 0.02f, marginBounds.y + marginBounds.height - engine.mindim * 0.3f, engine.mindim * 0.28f, engine.mindim * 0.28f);
		
		// sub nav bar
		fullBounds.set(marginBounds.x, marginBounds.y, marginBounds.width, marginBounds.height);
		// Every button's bottom sits at top minus subTabHeight. With width 1000: crop 10 to 210,
		// rotate 210 to 410, transparency 410 to 610, Submit 660 to 940 at 80% of the strip
		// height.
		okay.set(fullBounds.x + fullBounds.width * 0.66f, fullBounds.y + fullBounds.height * 1.0f - subTabHeight, fullBounds.width * 0.28f, subTabHeight * 0.8f);
		rotateLeft.set(fullBounds.x + fullBounds.width * 0.21f, fullBounds.y + fullBounds.height * 1.0f - subTabHeight, fullBounds.width * 0.2f, subTabHeight);
		crop.set(fullBounds.x + fullBounds.width * 0.01f, fullBounds.y + fullBounds.height * 1.0f - subTabHeight, fullBounds.width * 0.2f, subTabHeight);
		transparency.set(fullBounds.x + fullBounds.width * 0.41f, fullBounds.y + fullBounds.height * 1.0f - subTabHeight, fullBounds.width * 0.2f, subTabHeight);
		
	}
	
	@Override
	public void render(SpriteBatch batch, float delta) {
		// image editor
		engine.assetUploader.renderEditor(batch, marginBounds, delta);
		
		// sub nav bar
		batch.setColor(topColor.r, topColor.g, topColor.b, modAlpha * 1.0f);
		// Drawn after the editor, so the strip covers the editor's top.
		batch.draw(engine.game.assetProvider.pane,fullBounds.x, fullBounds.y + fullBounds.height * 1.0f - subTabHeight, fullBounds.width, subTabHeight);
		batch.setColor(1,1,1,modAlpha * 1.0f);
		
		// The Submit text uses this lighter grey; renderText also passes its own scale.
		engine.game.assetProvider.fontMain.setColor(0.45f, 0.45f, 0.45f, modAlpha * 1.0f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.95f);
		okay.renderWithAlpha(batch, delta, modAlpha);
		okay.renderText(batch, engine.game.assetProvider.fontMain, 0.51f, engine.game.assetProvider.fontScaleMedium * 0.95f);
		
		engine.game.assetProvider.fontMain.setColor(0.25f, 0.25f, 0.25f, modAlpha * 1.0f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.95f);
		rotateLeft.renderWithAlpha(batch, delta, modAlpha);
		crop.renderWithAlpha(batch, delta, modAlpha);
		// When transparency is not allowed, its slot between rotate and Submit stays empty.
		if (allowTransparency) {
			transparency.renderWithAlpha(batch, delta, modAlpha);
		}
		
		// All three small labels use the darker grey set above, at XXSmall scale.
		rotateLeft.renderText(batch, engine.game.assetProvider.fontMain, 0.19f, engine.game.assetProvider.fontScaleXXSmall);
		crop.renderText(batch, engine.game.assetProvider.fontMain, 0.19f, engine.game.assetProvider.fontScaleXXSmall);
		if (allowTransparency) {
			transparency.renderText(batch, engine.game.assetProvider.fontMain, 0.19f, engine.game.assetProvider.fontScaleXXSmall);
		}
		
	}
	
	@Override
	public void onOpenClicked() {
	
	}
	
	@Override
	public void updateInput() {
		// Every button is checked each frame with no early exit, and usedInput records whether any
		// of them took the touch.
		boolean usedInput = false;
		if ((okay.checkInput())) {
			// finish the selection
			engine.assetUploader.onSelectionFinished();
			usedInput = true;
		}
		if ((rotateLeft.checkInput())) {
			// rotate the image
			engine.assetUploader.onRotatePressed(false);
			usedInput = true;
		}
		if ((crop.checkInput())) {
			// only consumes the input
			usedInput = true;
		}
		if (allowTransparency) {
			if ((transparency.checkInput())) {
				// transparent image upload
				if (transparencyChecked) {
					transparencyChecked = false;
					transparency.setTopIcon(engine.game.assetProvider.checkNo);
					engine.assetUploader.setTransparencyUpload(false);
				} else {
					transparencyChecked = true;
					transparency.setTopIcon(engine.game.assetProvider.checkYes);
					engine.assetUploader.setTransparencyUpload(true);
				}
				usedInput = true;
			}
		}
		
		
		// The editor gets the touch only if no button took it and neither Submit nor rotate is
		// held; crop and transparency are not checked here.
		if ((!okay.depressed && !rotateLeft.depressed) && usedInput == false) {
			engine.assetUploader.updateEditorInput();
		}
	}
	
}
