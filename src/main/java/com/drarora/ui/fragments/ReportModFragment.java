/*
 * A moderation popup for the user held in engine.state.focusUser. It offers actions to remove the
 * avatar or background picture, suspend or restore uploads, remove the bio, globally mute or
 * unmute, and block or unblock, and the text typed in the input field goes along as the reason.
 * init builds every widget once with placeholder bounds. open requests the user's mod info, lays
 * the widgets out inside currentBounds and resets the block flag. render draws the current state
 * each frame, and updateInput sends clicks to netManager or to confirmation fragments. The mute
 * controls are shown and handled only when moderatorLevel is above 1.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.EngineController.GeneralFragmentStateType;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class ReportModFragment extends PopupFragmentBase {

	/**
	 * The free-text reason field; its content is passed to every moderation call and to the
	 * confirmation or mute fragments.
	 */
	InputField inputField;
	
	/**
	 * Captured in open so the title shows the username of the user that was focused when the popup
	 * opened.
	 */
	String usernameString;
	
	// mod report views
	boolean blockChecked;
	Button removeUpload,  removePic, removeBgPic, removeBio, close, mute, block;
	Label  removeUploadLabel,  removePicLabel, removeBgPicLabel, removeBioLabel, muteLabel, blockLabel;

	/**
	 * buttonColor (red) marks a button that would apply an action; buttonColorUndo (green) marks
	 * one that would reverse an action already in force.
	 */
	Color buttonColor, buttonColorUndo;

	/**
	 * Set only by updateUserModReportView: empty when the user is not muted, otherwise the user's
	 * remaining mute time, drawn at the right edge of the mute button.
	 */
	String muteTimeLeft;
	
	public ReportModFragment(EngineController engine, FragmentStateType type) {
		super(engine, type);
	}
	
	@Override
	public void init() {
		
		// Runs the base setup before this popup creates its own widgets.
		super.init();
		
		inputField = new com.briradex.engine.input.InputField(engine);
		inputField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		// These bounds are only a starting value, because open places the field again relative to
		// the popup on every open.
		inputField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
		inputField.setPlaceholderContent("Additional information");
		// At most 94 characters can be typed as the moderation reason.
		inputField.setMaxChars(94);
		inputField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
		inputField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.4f));
		inputField.setBackgroundColor(new Color(0.45f, 0.45f, 0.45f, 1.0f));
		inputField.setUseShapeBackground(true);

		// Mod Report View
		blockLabel = new Label(engine, engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*0.9f);
		// The minimum scale lets long label text shrink to fit its box instead of overflowing,
		// down to 0.7 of the extra-extra-small scale.
		blockLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
		blockLabel.setColor(Color.WHITE);
		blockLabel.setSingleLine(false);
		blockLabel.setAlign(Align.top | Align.left);
		blockLabel.setCenterVertically(true);
		blockLabel.setContent("Block");
		
		removePicLabel = new Label(engine, engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*0.9f);
		removePicLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
		removePicLabel.setColor(Color.WHITE);
		removePicLabel.setSingleLine(false);
		removePicLabel.setAlign(Align.top | Align.left);
		removePicLabel.setContent("Remove Avatar Pic");
		removePicLabel.setCenterVertically(true);
		
		removeBgPicLabel = new Label(engine, engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*0.9f);
		removeBgPicLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
		removeBgPicLabel.setColor(Color.WHITE);
		removeBgPicLabel.setSingleLine(false);
		removeBgPicLabel.setAlign(Align.top | Align.left);
		removeBgPicLabel.setContent("Remove Background Pic");
		removeBgPicLabel.setCenterVertically(true);
		
		removeUploadLabel = new Label(engine, engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*0.9f);
		removeUploadLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
		removeUploadLabel.setColor(Color.WHITE);
		removeUploadLabel.setSingleLine(false);
		removeUploadLabel.setAlign(Align.top | Align.left);
		removeUploadLabel.setContent("Remove Upload Ability");
		removeUploadLabel.setCenterVertically(true);
		
		removeBioLabel = new Label(engine, engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*0.9f);
		removeBioLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
		removeBioLabel.setColor(Color.WHITE);
		removeBioLabel.setSingleLine(false);
		removeBioLabel.setAlign(Align.top | Align.left);
		removeBioLabel.setContent("Remove Bio");
		removeBioLabel.setCenterVertically(true);
		
		muteLabel = new Label(engine, engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*0.7f);
		muteLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
		muteLabel.setColor(Color.WHITE);
		muteLabel.setSingleLine(false);
		muteLabel.setAlign(Align.top | Align.left);
		muteLabel.setContent("Global Mute");
		muteLabel.setCenterVertically(true);

		
		// Kept as fields so updateUserModReportView can swap a button between the action and undo
		// colours without allocating new Color objects.
		buttonColor = new Color(1.0f, 0.1f, 0.1f, 1.0f);
		buttonColorUndo = new Color(0.0f, 0.7f, 0.0f, 1.0f);
		
		// The 0,0,1,1 bounds are placeholders; open gives each action button its real position and
		// size.
		block = new Button(engine, 0, 0, 1, 1, false);
		
		block.setTexture(engine.game.assetProvider.buttonShaded);
		block.setColor(buttonColor);
		block.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		block.setWobbleReact(true);
		block.setTextAlignment(Align.center);
		block.setLabel("");
		block.setIcon(engine.game.assetProvider.blockFriend);
		block.setIconShrinker(0.12f);
		block.setSound(engine.game.assetProvider.buttonSound);
		
		removePic = new Button(engine, 0, 0, 1, 1, false);
		
		removePic.setTexture(engine.game.assetProvider.buttonShaded);
		removePic.setColor(buttonColor);
		removePic.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		removePic.setWobbleReact(true);
		removePic.setTextAlignment(Align.center);
		removePic.setLabel("");
		removePic.setIcon(engine.game.assetProvider.modPic);
		removePic.setIconShrinker(0.12f);
		removePic.setSound(engine.game.assetProvider.buttonSound);
		
		removeBgPic = new Button(engine, 0, 0, 1, 1, false);
		
		removeBgPic.setTexture(engine.game.assetProvider.buttonShaded);
		removeBgPic.setColor(buttonColor);
		removeBgPic.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		removeBgPic.setWobbleReact(true);
		removeBgPic.setTextAlignment(Align.center);
		removeBgPic.setLabel("");
		removeBgPic.setIcon(engine.game.assetProvider.modPic);
		removeBgPic.setIconShrinker(0.12f);
		removeBgPic.setSound(engine.game.assetProvider.buttonSound);

		removeUpload = new Button(engine, 0, 0, 1, 1, false);
		
		removeUpload.setTexture(engine.game.assetProvider.buttonShaded);
		removeUpload.setColor(buttonColor);
		removeUpload.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		removeUpload.setWobbleReact(true);
		removeUpload.setTextAlignment(Align.center);
		removeUpload.setLabel("");
		removeUpload.setIcon(engine.game.assetProvider.modUpload);
		removeUpload.setIconShrinker(0.12f);
		removeUpload.setSound(engine.game.assetProvider.buttonSound);
		
		removeBio = new Button(engine, 0, 0, 1, 1, false);
		
		removeBio.setTexture(engine.game.assetProvider.buttonShaded);
		removeBio.setColor(buttonColor);
		removeBio.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		removeBio.setWobbleReact(true);
		removeBio.setTextAlignment(Align.center);
		removeBio.setLabel("");
		removeBio.setIcon(engine.game.assetProvider.popupAtoZ);
		// The bio icon gets a larger shrink factor (0.32 rather than 0.12) than the other icons,
		// so it is drawn smaller inside its button.
		removeBio.setIconShrinker(0.32f);
		removeBio.setSound(engine.game.assetProvider.buttonSound);
		
		mute = new Button(engine, 0, 0, 1, 1, false);
		
		mute.setTexture(engine.game.assetProvider.buttonShaded);
		mute.setColor(buttonColor);
		mute.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		mute.setWobbleReact(true);
		mute.setTextAlignment(Align.center);
		mute.setLabel("");
		mute.setIcon(engine.game.assetProvider.modMute);
		mute.setIconShrinker(0.12f);
		mute.setSound(engine.game.assetProvider.buttonSound);
		
		close = new Button(engine, 0, 0, 1, 1, true);

		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		
	}
	
	@Override
	public void open(boolean useOpenSound) {
		// The base open runs first so currentBounds can then be overwritten with this popup's own
		// size.
		super.open(useOpenSound);
		
		// Request mod info from server
		engine.netManager.getUserModInfo(engine.state.focusUser);
		
		usernameString = engine.state.focusUser.username;
		// The close button is sized from the smaller screen dimension, so it stays square in
		// either orientation, e.g. mindim 600 gives 46.8.
		float closeSize = engine.mindim * 0.078f;
		
		inputField.setContent("");
		
		// Example: a landscape 1000x600 screen gives bounds x=200, y=36, w=600, h=552; portrait
		// uses a wider 90% box with a 10% bottom margin.
		if (engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height*0.06f, engine.width * 0.6f, engine.height * 0.92f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height*0.1f, engine.width * 0.9f, engine.height * 0.82f);
		}
		
		// The six rows share x (20% in) and width (60%) and step down by 10% of the height, each
		// 9% tall. In the example, x=320, width=360, height≈49.7, and block's y = 36 + 0.58*552 ≈
		// 356.2.
		block.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.58f, currentBounds.width*0.6f, currentBounds.height*0.09f, false);
		removePic.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.48f, currentBounds.width*0.6f, currentBounds.height*0.09f, false);
		removeBgPic.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.38f, currentBounds.width*0.6f, currentBounds.height*0.09f, false);
		removeUpload.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.28f, currentBounds.width*0.6f, currentBounds.height*0.09f, false);
		removeBio.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.18f, currentBounds.width*0.6f, currentBounds.height*0.09f, false);
		mute.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.08f, currentBounds.width*0.6f, currentBounds.height*0.09f, false);
		
		// Each label fills 70% of its button's width, starting 25% in, which leaves the left
		// quarter for the icon; it is inset by 10% top and bottom.
		blockLabel.setSize(block.bounds.width * 0.7f, block.bounds.height*0.8f);
		blockLabel.setPosition(block.bounds.x + block.bounds.width * 0.25f, block.bounds.y + block.bounds.height*0.1f);
		
		removePicLabel.setSize(removePic.bounds.width * 0.7f, removePic.bounds.height*0.8f);
		removePicLabel.setPosition(removePic.bounds.x + removePic.bounds.width * 0.25f, removePic.bounds.y + removePic.bounds.height*0.1f);
		
		removeBgPicLabel.setSize(removeBgPic.bounds.width * 0.7f, removeBgPic.bounds.height*0.8f);
		removeBgPicLabel.setPosition(removeBgPic.bounds.x + removeBgPic.bounds.width * 0.25f, removeBgPic.bounds.y + removeBgPic.bounds.height*0.1f);
		
		removeUploadLabel.setSize(removeUpload.bounds.width * 0.7f, removeUpload.bounds.height*0.8f);
		removeUploadLabel.setPosition(removeUpload.bounds.x + removeUpload.bounds.width * 0.25f, removeUpload.bounds.y + removeUpload.bounds.height*0.1f);
		
		removeBioLabel.setSize(removeBio.bounds.width * 0.7f, removeBio.bounds.height*0.8f);
		removeBioLabel.setPosition(removeBio.bounds.x + removeBio.bounds.width * 0.25f, removeBio.bounds.y + removeBio.bounds.height*0.1f);
		
		muteLabel.setSize(mute.bounds.width * 0.7f, mute.bounds.height*0.8f);
		muteLabel.setPosition(mute.bounds.x + mute.bounds.width * 0.25f, mute.bounds.y + mute.bounds.height*0.1f);
		
		// Pins the close button to the top-right corner. In the example, x = 800-46.8 = 753.2, y =
		// 588-44.46 ≈ 543.5, side 42.12.
		close.set(currentBounds.x + currentBounds.width * 1.0f - closeSize, currentBounds.y + currentBounds.height*1.0f - closeSize*0.95f, closeSize*0.9f, closeSize*0.9f, true);
		
		
		// Wobble is switched on again on every open for each button except block, which keeps the
		// setting made in init.
		close.setWobbleReact(true);
		removePic.setWobbleReact(true);
		removeBgPic.setWobbleReact(true);
		removeUpload.setWobbleReact(true);
		removeBio.setWobbleReact(true);
		mute.setWobbleReact(true);
		
		// The reason field spans 90% of the width, between 68% and 86% of the height, above the
		// button rows and below the title.
		inputField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.68f, currentBounds.width*0.9f, currentBounds.height*0.18f);
		
		// Makes the next render refresh the block display from the newly focused user's isBlocked
		// state.
		this.blockChecked = false;
	}
	
	@Override
	public void close() {
		super.close();
		
	}
	
	@Override
	public void preload() {
		super.preload();
		
	}
	
	@Override
	public void render(SpriteBatch batch, float delta) {
		// The base popup is drawn first, with its own batch handling, so this method must open and
		// close the batch itself afterwards.
		super.render(batch, delta);
		
		batch.begin();
		batch.setColor(1.0f, 1.0f, 1.0f, 0.7f);
		
		batch.setColor(1.0f, 1.0f, 1.0f, 0.7f);
		
		engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		// The font scale is set before the buttons render and changed again before each kind of
		// text that follows.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		
		// Draw buttons
		block.render(batch, delta);
		
		removePic.render(batch, delta);
		removeBgPic.render(batch, delta);
		removeUpload.render(batch, delta);
		removeBio.render(batch, delta);
		
		engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		close.render(batch, delta);
		
		engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		// The title is drawn centred in the middle 70% of the popup width, at 94% of its height,
		// and wraps if the username is long.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.87f);
		// Title
		engine.game.assetProvider.fontMain.draw(batch, "Report " + usernameString, currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.94f, currentBounds.width*0.7f, Align.center, true);
		
		blockLabel.render(batch, delta, 1.0f);
		removePicLabel.render(batch, delta, 1.0f);
		removeBgPicLabel.render(batch, delta, 1.0f);
		removeUploadLabel.render(batch, delta, 1.0f);
		removeBioLabel.render(batch, delta, 1.0f);
		// The mute button and its label appear only for moderators above level 1; the mute time
		// and count text below is drawn at the mute button's bounds either way.
		if (engine.userPrefs.moderatorLevel > 1) {
			mute.render(batch, delta);
			muteLabel.render(batch, delta, 1.0f);
		}
		
		engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 1.03f);
		// Remaining mute time
		engine.game.assetProvider.fontMain.draw(batch, "" + muteTimeLeft, mute.bounds.x, mute.bounds.y + mute.bounds.getHeight() * 0.3f, mute.bounds.width*0.96f, Align.right, true);
		
		engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 1.03f);
		// Mute count
		engine.game.assetProvider.fontMain.draw(batch, "muted " + engine.state.focusUser.muteCount + " times", mute.bounds.x, mute.bounds.y + mute.bounds.getHeight() * 0.89f, mute.bounds.width*0.96f, Align.right, true);
		
		// Last mute info
		if (engine.state.focusUser.lastMuteModUn != null) {
			if (engine.state.focusUser.lastModMuteComment != null && engine.state.focusUser.getGlobalMuted()) {
				engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 1.03f);
				engine.game.assetProvider.fontMain.draw(batch, "" + engine.state.focusUser.lastMuteModUn + ":  " + engine.state.focusUser.lastModMuteComment, currentBounds.x + currentBounds.width * 0.04f, mute.bounds.y - mute.bounds.getHeight()*0.02f, currentBounds.width*0.92f, Align.left, true);
			} else {
				engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 1.03f);
				engine.game.assetProvider.fontMain.draw(batch, "Last mute by " + engine.state.focusUser.lastMuteModUn, currentBounds.x + currentBounds.width * 0.24f, mute.bounds.y - mute.bounds.getHeight()*0.02f, currentBounds.width*0.92f, Align.left, true);
			}
		} else if (engine.state.focusUser.lastModMuteComment != null  && engine.state.focusUser.getGlobalMuted()){
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 1.03f);
			engine.game.assetProvider.fontMain.draw(batch, "Last mute mod:  " + engine.state.focusUser.lastModMuteComment, currentBounds.x + currentBounds.width * 0.04f, mute.bounds.y - mute.bounds.getHeight()*0.02f, currentBounds.width*0.92f, Align.left, true);
		}
		
		// The field is drawn with the input font, not fontMain, so the scale changes above do not
		// affect it.
		inputField.render(batch, engine.game.assetProvider.fontInput, delta);
		
		batch.end();
		
		// Runs after batch.end and only once per open, because open resets blockChecked to false.
		if (blockChecked == false) {
			blockChecked = true;
			updateBlockButtonDisplay();		
		}
	}

	
	@Override
	public void updateInput(float delta) {
		// The base popup handles its input before any of this popup's widgets are checked.
		super.updateInput(delta);
		
		// The field is updated before the buttons so that getContent returns the text as it stands
		// when a button reads it this frame.
		if (inputField.updateInput(delta, false)) {
			
		}
		
		// While true, the remaining buttons are still checked this frame. Only the close button,
		// either upload path and none of the other handlers set it to false, which skips the
		// buttons checked after them.
		boolean interacted = true;
		
		// Exit button
		if (close.checkInputWide()) {
			close();
			interacted = false;
		}
		
		if (interacted == true) {
			// Remove avatar pic
			if (removePic.checkInput()) {
				// The popup stays open after this call, so more actions can be sent with the same
				// reason.
				engine.netManager.modRemoveAvatarPic(engine.state.focusUser, inputField.getContent());
			}
		}
			
		if (interacted == true) {
			// Remove background pic
			if (removeBgPic.checkInput()) {
				engine.netManager.modRemoveProfileBgPic(engine.state.focusUser, inputField.getContent());
			}
		}
		
		if (interacted == true) {
			// Remove or restore upload ability
			if (removeUpload.checkInput()) {
				// If uploads are already suspended, restoring needs confirmation: a general
				// fragment opens with a message and type, and the reason is stored in initializer
				// for that step. Otherwise suspension is sent at once with true.
				close();
				if (engine.state.focusUser.getUploadSuspended()) {
					engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_RESTORE_UPLOAD_USER"));
					engine.fragmentManager.setGeneralFragmentType(GeneralFragmentStateType.RESTORE_UPLOAD_ARE_YOU_SURE);
					engine.game.openFragment(FragmentStateType.GENERAL, true);
					engine.initializer.setModReason(inputField.getContent());
					interacted = false;
				} else {
					engine.netManager.modSuspendUpload(engine.state.focusUser, true, inputField.getContent());
					interacted = false;
				}

			}	
		}

		if (interacted == true) {
			// Remove  bio
			if (removeBio.checkInput()) {
				// At least three characters of reason are required: "ok" (length 2) only raises an
				// alert, while "spam" closes the popup and sends the removal.
				if (inputField.getContent().length() < 3) {
					engine.alertManager.alert("Comments needed to remove bio");
				} else {
					close();
					engine.netManager.modRemoveBio(engine.state.focusUser, inputField.getContent());
				}
				
			}
		}
		
		// Mute input is ignored for moderators at level 1 or below, matching render, which hides
		// the button for them.
		if (engine.userPrefs.moderatorLevel  > 1) {
			if (interacted == true) {
				// Mute
				if (mute.checkInput()) {
					// Unmuting goes through a confirmation fragment with the reason held in
					// initializer; muting opens the mute fragment and hands it the reason after it
					// opens.
					if (engine.state.focusUser.getGlobalMuted()) {
						close();
						engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UNMUTE_USER"));
						engine.fragmentManager.setGeneralFragmentType(GeneralFragmentStateType.UNMUTE_ARE_YOU_SURE);
						engine.game.openFragment(FragmentStateType.GENERAL, true);
						engine.initializer.setModReason(inputField.getContent());
					} else {
						close();
						engine.game.openFragment(FragmentStateType.MUTE_MOD_FRAGMENT, true);
						engine.game.setMuteReason(inputField.getContent());
					}
					// Recolours the mute and upload buttons and reloads the mute time from
					// focusUser after either path.
					updateUserModReportView();
				}
			}			
		}
		
		if (interacted == true) {
			// Block
			if (block.checkInput()) {
				// Local and server state are updated together: the local blocked list, the server
				// call and the user's isBlocked flag.
				UserCG focusUser = engine.state.focusUser;
				
				if (focusUser.isBlocked == false) {
					// Block user
					engine.netManager.deleteCorrespondenceHistory(focusUser);
					// The contains check keeps the user from being added to the local blocked list
					// twice.
					if (!engine.initializer.getSelf().blocked.contains(focusUser)) {
						engine.initializer.getSelf().blocked.add(focusUser);
					}
					engine.netManager.blockUser(focusUser);
					focusUser.setIsBlocked(true);
					
				} else {
					// Unblock user
					if (engine.initializer.getSelf().blocked.contains(focusUser)) {
						engine.initializer.getSelf().blocked.remove(focusUser);
					}
					engine.netManager.unblockUser(focusUser);
					focusUser.setIsBlocked(false);
					
				}
				// Refreshes the icon and label at once so they match the isBlocked value just set.
				updateBlockButtonDisplay();
			}
	
		}
	}
	
	/**
	 * The icon and label show the action a click would take next: "Block" with blockFriend while
	 * the user is not blocked, "Unblock" with addFriend once blocked.
	 */
	public void updateBlockButtonDisplay() {
		if (engine.state.focusUser.isBlocked == false) {
			// Block user
			block.setIcon(engine.game.assetProvider.blockFriend);
			blockLabel.setContent("Block");
		} else {
			// Unblock user
			
			block.setIcon(engine.game.assetProvider.addFriend);
			blockLabel.setContent("Unblock");
		}
	}
	
	/**
	 * Rebuilds the mute and upload buttons from focusUser. Each turns green with an undo label
	 * while its restriction is active. muteTimeLeft is cleared first so an unmuted user shows no
	 * remaining time.
	 */
	public void updateUserModReportView() {
		muteTimeLeft = "";
		if (engine.state.focusUser.getGlobalMuted()) {
			mute.setColor(buttonColorUndo);
			muteLabel.setContent("Unmute");
			muteTimeLeft = engine.state.focusUser.getMuteTimeLeft();
		} else {
			mute.setColor(buttonColor);
			muteLabel.setContent("Global Mute");
		}
		
		
			
		// The upload button's colour and label follow getUploadSuspended, which the upload handler
		// in updateInput also uses to choose between restoring and suspending.
		if (engine.state.focusUser.getUploadSuspended()) {
			removeUpload.setColor(buttonColorUndo);
			removeUploadLabel.setContent("Restore Upload Ability");
		} else {
			removeUpload.setColor(buttonColor);
			removeUploadLabel.setContent("Remove Upload Ability");
		}
	}
	
	
	
}
