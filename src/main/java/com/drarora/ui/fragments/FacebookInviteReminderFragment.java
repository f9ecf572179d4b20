/*
 * Shows a popup with a stored invite reminder text, an invite button and a close button. init
 * builds the label and both buttons with placeholder geometry. open lays them out inside the popup
 * bounds, but only when user prefs hold a non-empty invite string. render draws them between
 * batch.begin and batch.end, and updateInput checks the close button before the invite button,
 * logging an analytics event for whichever is hit. close also clears the wall manager's three
 * submit-request flags.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Glitterer;
import com.briradex.engine.ui.element.Label;

public class FacebookInviteReminderFragment extends PopupFragmentBase
{
	/**
	 * Both buttons get their real position and size only in open; init gives them placeholder
	 * bounds.
	 */
	Button close, yep;
	Label theseAreTheRules;
	
	public FacebookInviteReminderFragment(EngineController engine, EngineController.FragmentStateType name)
	{
		super(engine, name);
	}
	
	public void init()
	{
		super.init();
		
		// The label starts near the XXLarge scale and has a minimum of 0.7 times XXSmall, leaving
		// it room to scale down so long multi-line reminder text fits the box set in open.
		theseAreTheRules = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge * 0.99f);
		theseAreTheRules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		theseAreTheRules.setColor(Color.WHITE);
		theseAreTheRules.setSingleLine(false);
		theseAreTheRules.setAlign(Align.center);
		theseAreTheRules.setContent(" ");
		
		// Sizes are based on the smaller screen dimension, so the button keeps its proportions in
		// either orientation; open sets the same height again.
		float h = engine.mindim * 0.12f;
		float w = engine.mindim * 0.6f;
		yep = new Button(engine, 0f, 0f, w, h, false);
		yep.setTexture(engine.game.assetProvider.buttonShaded);
		yep.setIcon(engine.game.assetProvider.friends);
		yep.setExtraIconSpacer(engine.mindim * 0.02f);
		yep.setIconShrinker(0.12f);
		yep.setIgnoreIconForText(true);
		yep.setColor(Colors.get("buttonBlue"));
		yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		yep.setTextAlignment(Align.center);
		yep.setLabel(engine.languageManager.getLang("POPUP_REVIEW_OKAY"));
		yep.setWobbleReact(true);
		yep.setSound(engine.game.assetProvider.buttonSound);
		yep.setGlitterer(new Glitterer(engine, yep));
		
		// The 1x1 size is a placeholder; open passes the same trailing true flag when it sizes
		// this button.
		close = new Button(engine, 0f, 0f, 1f, 1f, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1f, 1f, 1f, 1f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
	}
	
	/**
	 * If the string is null or empty, super.open is never called, so the popup stays closed and no
	 * layout is done.
	 */
	public void open(boolean animate)
	{
		// only show reminder if it exists
		if(engine.userPrefs.getFacebookInviteString() != null && engine.userPrefs.getFacebookInviteString().length() >= 1)
		{
			super.open(animate);

			float edgeX = 0.05f;
			float edgeY = 0.22f;
			float closeMax = engine.mindim * 0.078f;
			float thumbMax = engine.mindim * 0.05f;
			// For example, the box spans 5% to 95% of the screen width and 22% to 80% of the
			// height, since 0.22 + 0.58 = 0.80.
			currentBounds.set(engine.width * edgeX, engine.height * edgeY, engine.width * (1f - edgeX * 2f), engine.height * 0.58f);
			
			// position the invite button near the bottom and the close button in the top corner
			yep.set(currentBounds.x + currentBounds.width * 0.20f, currentBounds.y + currentBounds.height * 0.09f, currentBounds.width * 0.6f, engine.mindim * 0.12f, false);
			// The close button is a square of 0.9 times closeMax, with its left edge closeMax in
			// from the box's right edge.
			close.set(currentBounds.x + currentBounds.width - closeMax, currentBounds.y + currentBounds.height - closeMax * 0.95f, closeMax * 0.9f, closeMax * 0.9f, true);
	
			float textRight = currentBounds.x + currentBounds.width * 0.7f;
			theseAreTheRules.setContent(engine.userPrefs.getFacebookInviteString());
			// With the 10% x offset below, the label is centred horizontally and covers 41% to 74%
			// of the box height.
			theseAreTheRules.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.33f);
			theseAreTheRules.setPosition(currentBounds.x + currentBounds.width * 0.10f, currentBounds.y + currentBounds.height * 0.41f);
			
			close.setWobbleReact(true);
			yep.setWobbleReact(true);
		}
	}
	
	public void close()
	{
		super.close();
		
		// reset post/reply/thread state
		engine.wallManager.replySubmitRequested = false;
		engine.wallManager.postSubmitRequested = false;
		engine.wallManager.threadSubmitRequested = false;
	}
	
	public void preload()
	{
		super.preload();
	}
	
	public void render(SpriteBatch batch, float delta)
	{
		super.render(batch, delta);
		
		batch.begin();
		
			batch.setColor(1f, 1f, 1f, 0.7f * 1f);
			
			batch.setColor(1f, 1f, 1f, 0.7f * 1f);
		
			// reset fonts
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
			// fontMain is a shared asset, so its colour and scale are set here and set again to
			// the XLarge scale after drawing.
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
			
			// reset the batch color
			batch.setColor(1f, 1f, 1f, 1f);
			
			// render the invite button
			yep.render(batch, delta);
			yep.renderText(batch, engine.game.assetProvider.fontMain, 0.69f, engine.game.assetProvider.fontScaleLarge);
	
			// reset the font color
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
	
			// render the rules
			theseAreTheRules.render(batch, delta, 1f);
			
			// render the close button
			close.render(batch, delta);
	
			// reset the font colors
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
	
		batch.end();
	}
	
	public void updateInput(float delta)
	{
		super.updateInput(delta);
		
		// only one button is handled per update
		boolean canClick = true;
		
		// and lets see if they hit the close button
		if(close.checkInputWide()) // use a wide hitbox
		{
			// canClick is cleared after closing, so a single update can't both dismiss the popup
			// and start the invite.
			close();
			engine.actionResolver.trackEvent("Facebook", "Invite Popup Dismissed", "Lang: " + engine.userPrefs.getFacebookInviteStringRaw() );
			canClick = false;
		}
		
		if(canClick && canClick && yep.checkInput())
		{
			engine.actionResolver.trackEvent("Facebook", "Invite Popup Clicked", "Lang: " + engine.userPrefs.getFacebookInviteStringRaw() );
			// The event is logged before navigating, and the popup is closed afterwards.
			engine.game.goToFacebookInviteFriends();
			close();
		}
	}
	
}
