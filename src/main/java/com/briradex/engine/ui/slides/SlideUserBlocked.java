/*
 * A list row for one blocked user: it shows the username, the avatar and an X button, and it
 * offers two drop-down buttons while the slide is open. init must run first because it creates the
 * remove button, avatarBounds and, through initExtra, both extra buttons. updateUi recomputes the
 * row and extra-area bounds on each layout pass without advancing time. render steps the open or
 * close animation by dt and then draws. updateInput routes taps: the X opens an unblock
 * confirmation, the extra buttons open the profile or a message, and the row body opens the
 * profile. Every action first makes this user the focus user.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

/**
 * SlideUserBlocked
 */



public class SlideUserBlocked extends SlideBase {

	/**
	 * X-mark button at the right of the row; pressing it only opens the unblock confirmation, it
	 * does not unblock anything itself.
	 */
	public Button remove;
	/**
	 * Square area the avatar is drawn into, sized from the row height; it is created in init and
	 * repositioned by each updateUi pass.
	 */
	public Rectangle avatarBounds;
	/**
	 * Blocked user shown by this row; its username becomes the title, and it is set as the focus
	 * user before every action in updateInput and onOpenClicked.
	 */
	public UserCG user;
	public Rectangle friendButtonBounds;
	boolean isGrayedOut;
	boolean isUserFriend;



	public SlideUserBlocked(EngineController engine) {
		super(engine);
	}


	/**
	 * Must be called before updateUi, render or updateInput, since those dereference the remove
	 * button, avatarBounds and the extra buttons that are only created here.
	 */
	public void init(UserCG user, float x, float y, float width, Pane parentPane) {
		this.user = user;
		title = user.username;
		setParentPane(parentPane);
		if (engine.initializer.getSelf().friends.contains(user)) {
			isUserFriend = true;
		} else {
			isUserFriend = false;
		}

		// shorten title if needed
		if (title.length() > 18) {
			// Names longer than 18 characters are cut to their first 17: a 20-character name
			// becomes 17, while one of exactly 18 is kept whole.
			title = "" + title.substring(0, 17);
		}
		
		color = new Color(.03f, .8f, 1f, 1f);

		// set dim
		isOpen = false;
		// Every row starts closed with no animation running, so render draws no extra buttons
		// until the slide is opened.
		opening = false;
		closing = false;
		openAge = 0f;
		wobbleIntensity = 0f;

		// mod open anim
		float newHeight = width * .16f;
		// Row height is 16% of the width and the row hangs below y; for width 500 it is 80 high,
		// spanning y-80 to y.
		float newY = y - newHeight;
		
		// set bounds
		marginBounds.set(x, newY, width, newHeight);
		// Margins are 4% of the width and 8% of the height; with width 500 that gives 20 and 6.4,
		// so drawBounds becomes 460 by 67.2.
		marginX = width * .04f;
		marginY = newHeight * .08f;
		
		// event
		depressed = false;
		
		// Must exist before initExtra runs, because initExtra adds both extra buttons to it.
		buttons = new ArrayList<Button>();
		
		// set pos
		drawBounds.set(x + marginX, newY + marginY, width - marginX * 2f, newHeight - marginY * 2);
		avatarBounds = new Rectangle(drawBounds.x + drawBounds.width * .02f, drawBounds.y + drawBounds.height * .05f, drawBounds.height* .9f, drawBounds.height* .9f);
		
		// init extra thing
		extraTargetHeight = drawBounds.height * 1f;
		// The extra area's target sits directly under drawBounds, indented past the avatar column;
		// extraDrawBounds starts collapsed at zero height on the bottom edge of drawBounds.
		extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * .14f, drawBounds.y - extraTargetHeight, drawBounds.width * .86f - marginX * 2f, extraTargetHeight);
		extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0f);
		
		// build friend button into slideoutBounds
		friendButtonBounds = new Rectangle(0,0, engine.width * .07f, engine.height);
		
		// build remove button
		remove = new Button(engine, drawBounds.x + drawBounds.width * .84f, drawBounds.y + drawBounds.height * .05f, drawBounds.height* .6f, drawBounds.height, true);
		// The bounds passed above are only initial; updateUi later passes just a new position for
		// this button.
		remove.setTexture(engine.game.assetProvider.xmark);
		remove.setColor(new Color(1,1,1,1));
		remove.setColorDepressed(new Color(1,1,1,1));
		remove.setWobbleReact(true);
		remove.setLabel(" ");
		remove.setSound(engine.game.assetProvider.buttonSound);
		sound = engine.game.assetProvider.buttonSound;
		
		
		// Runs last because the extra buttons are placed from extraDrawBounds, which is set just
		// above.
		initExtra();
	}
	
	/**
	 * Both extra buttons are built with the same bounds, and updateUi later places them side by
	 * side at 1% and 51% of the extra width; the shaded texture and the mail icon are applied only
	 * when non-null.
	 */
	@Override
	public void initExtra() {

		// get sick textures
		TextureRegion buttonShaded = engine.game.assetProvider.buttonShaded;

		// view account button
		extraButtonTL = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * .02f, extraDrawBounds.y + extraDrawBounds.height * .52f, extraDrawBounds.width * .47f, extraDrawBounds.height * .3f, false);

		extraButtonTL.setIcon(engine.game.assetProvider.personOnline);

		if (buttonShaded !=null) {
			extraButtonTL.setTexture(buttonShaded);
		}
		extraButtonTL.setColor(new Color(1,1,1,1));

		extraButtonTL.setColorDepressed(new Color(.8f,.8f,.8f, .8f));
		extraButtonTL.setWobbleReact(true);
		extraButtonTL.setLabel("View Profile");
		extraButtonTL.setTextAlignment(Align.left | Align.top);
		extraButtonTL.setSound(engine.game.assetProvider.buttonSound);

		// message button
		TextureRegion mailProf = engine.game.assetProvider.mailProf;
		TextureRegion buttonShader = engine.game.assetProvider.buttonShaded;
		
		extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * .02f, extraDrawBounds.y + extraDrawBounds.height * .52f, extraDrawBounds.width * .47f, extraDrawBounds.height * .3f, false);
		
		if (mailProf !=null) {
			extraButtonTR.setIcon(mailProf);
		}
		if (buttonShader !=null) {
			extraButtonTR.setTexture(buttonShader);
		}
		extraButtonTR.setColor(new Color(1,1,1,1));

		extraButtonTR.setColorDepressed(new Color(.8f,.8f,.8f, .8f));
		extraButtonTR.setWobbleReact(true);
		extraButtonTR.setLabel("Message");
		extraButtonTR.setTextAlignment(Align.left | Align.top);
		extraButtonTR.setSound(engine.game.assetProvider.buttonSound);
		
		// add 2 buttons and they are set up~
		buttons.add(extraButtonTL);
		buttons.add(extraButtonTR);
	}


	/**
	 * Left empty and without a call to super, so lockOpen has no effect of its own on this row.
	 */
	@Override
	public void lockOpen() {
	}


	/**
	 * Relays the row from the scroller's current x, y and width; marginX and marginY keep the
	 * values computed in init.
	 */
	@Override
	public void updateUi(float x, float y, float width, float overscrollAmount) {
		
		// update overscroll alpha
		updateOverscrollAlpha(overscrollAmount);
		
		// A normal row is 15% of the width tall and a locked one 2%; width 500 gives 75 or 10.
		float newHeight = (width * .15f);
		if (locked) {
			newHeight = width * .02f;
		}
		float newY = y - newHeight;

		// set bounds
		marginBounds.set(x, newY, width, newHeight);

		// set pos
		drawBounds.set(x + marginX, newY + marginY, width - marginX * 2f, newHeight - marginY * 2f);
		
		// Extra height here follows the smaller screen dimension, replacing the row-height value
		// used in init.
		extraTargetHeight = engine.mindim * .1f;
		extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * .14f, drawBounds.y - extraTargetHeight, drawBounds.width * .86f - marginX * 2f, extraTargetHeight);
		
		// During an animation the open or close step is rerun with zero elapsed time so the extra
		// area follows the new layout; when idle its y snaps to the target.
		if (opening) {
			updateOpen(0f, false);
		} else if (closing) {
			updateClose(0f, false);
		} else {
			extraDrawBounds.y = extraTargetBounds.y;
		}
		
		// set buttons
		float width2 = extraDrawBounds.height * .81f;
		// Button height is 81% of the current extra height, so both buttons shrink and grow with
		// the extra area as it animates.
		extraButtonTL.set(extraDrawBounds.x + extraDrawBounds.width * .01f, extraDrawBounds.y + extraDrawBounds.height * .06f, extraDrawBounds.width * .48f, width2);
		extraButtonTR.set(extraDrawBounds.x + extraDrawBounds.width * .51f, extraDrawBounds.y + extraDrawBounds.height * .06f, extraDrawBounds.width * .48f, width2);


		// set other pos
		avatarBounds.set(drawBounds.x + drawBounds.width * .03f, drawBounds.y + drawBounds.height * .15f, drawBounds.height* .7f, drawBounds.height* .7f);
		remove.set(drawBounds.x + drawBounds.width * .84f, drawBounds.y + drawBounds.height * .1f);
		
		// set full bounds
		fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);
	}


	/**
	 * Advances any open or close animation by dt, then draws the extra buttons (only while open),
	 * and then the panel, title, avatar and remove button.
	 */
	@Override
	public void render(SpriteBatch sb, float dt) {

		if (opening) {
			updateOpen(dt, true);
		} else if (closing) {
			updateClose(dt, true);
		}

		// if slide is open, draw extra things
		if (isOpen) {

			sb.setColor(0,0,0,.45f * modAlpha);
			
			// render view button
			float fontColor = extraDrawBounds.height / extraTargetBounds.height;
			// Text fades in with the extra area as the ratio of current to target height, capped
			// at 1; a height of 20 against a target of 40 gives an alpha of 0.5 times modAlpha.
			fontColor = fontColor > 1f ? 1f : fontColor;
			engine.game.assetProvider.fontMain.setColor(0, 0, 0, fontColor * modAlpha);

			extraButtonTL.render(sb, dt);
			extraButtonTL.renderText(sb, engine.game.assetProvider.fontMain, .55f, engine.game.assetProvider.fontScaleXSmall);
			
			extraButtonTR.render(sb, dt);
			extraButtonTR.renderText(sb, engine.game.assetProvider.fontMain, .55f, engine.game.assetProvider.fontScaleXSmall);
		}

		sb.setColor(color);
		if (depressed) {
			sb.setColor(depressedColor);
		}

		
		// draw panel
		sb.setColor(.0f,.5f, .9f, 1f * modAlpha);
		// The panel is drawn with the fixed blue tint set on the line above.
		sb.draw(engine.game.assetProvider.slideShadow, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
		
		engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f * modAlpha);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * .95f);
		// The title starts at 22% of the row width, clear of the avatar, and wraps within 75% of
		// it.
		engine.game.assetProvider.fontMain.draw(sb, title, drawBounds.x + drawBounds.width * .22f, drawBounds.y + getTextY(engine.game.assetProvider.fontMain), drawBounds.width * .75f, Align.topLeft, true);
		
		if (user.getStatus() == UserCG.Status.ONLINE) {
			engine.game.assetProvider.fontMain.setColor(0,1,0,1f * modAlpha);
		} else {
			engine.game.assetProvider.fontMain.setColor(0,0,0,1f * modAlpha);
		}
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * .95f);

		
		// draw misc extra things
		sb.setColor(1,1,1, 1f * modAlpha);
		
		// The avatar is drawn as a square from one width value, matching avatarBounds.
		user.avatar.render(sb, dt, avatarBounds.x,avatarBounds.y, avatarBounds.width);
		// draw button
		remove.renderWithAlpha(sb,dt,1f * modAlpha);
	}

	
	
	/**
	 * Tapping the row body opens this user's profile fragment rather than toggling the extra area.
	 */
	@Override
	public void onOpenClicked() {

		engine.state.setFocusUser(user);
		engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);

		// sounds!
		engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
	}

	/**
	 * The remove button is checked first; while it is held down, the extra buttons and the row
	 * body ignore input.
	 */
	@Override
	public void updateInput() {
		
		if (remove.checkInput()) {
			
			engine.actionResolver.trackEvent("button press", "friends fragment", "blocked user slide: unblock");

			engine.state.setFocusUser(user);
			
			// ask for confirmation before unblocking
			engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UNBLOCK_USER"));
			// Type and message are set before openFragment is called, which happens last.
			engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.UNBLOCK_ARE_YOU_SURE);
			engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
		}
		if (!remove.depressed) {
			if (isOpen) {
				// Extra buttons respond only while the slide is open; within one update, view
				// profile takes precedence over message.
				if (extraButtonTL.checkInput()) {
					
					engine.state.setFocusUser(user);
					engine.game.openProfile();
					// Closing after the action collapses the extra area.
					close();
					
					engine.actionResolver.trackEvent("button press", "friends fragment", "blocked user slide: view profile");
					
				} else if (extraButtonTR.checkInput()) {

					engine.state.setFocusUser(user);
					engine.game.onSendUserPrivateMessageClicked(user);
					
					// close the slide
					close();
					
					engine.actionResolver.trackEvent("button press", "friends fragment", "blocked user slide: send message");
					
				}
			}
			// The row body is still checked after an extra-button press in the same update.
			if (checkInput()) {

				onOpenClicked();
			}
		}
	}


}
