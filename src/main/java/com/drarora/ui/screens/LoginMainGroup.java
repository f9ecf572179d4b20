/*
 * Shows the entry screen for signing up or logging in, with a join button, a social sign-up
 * button, a button for existing accounts, a glittering logo and a full-screen tinted background.
 * init() builds every element and then calls open(), which lays them out for landscape or portrait
 * and applies the specialized colours. Each frame, render() advances the slide-in or slide-out
 * offset and draws in one batch, while updateInput() turns button presses into screen transitions.
 * If the permission check fails, a press is stored as a pending flag, and onPermissionsAgreed()
 * replays it later.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Glitterer;

public class LoginMainGroup extends ScreenBase {
	
	/**
	 * Pending presses held while permissions are refused; onPermissionsAgreed() consumes them and
	 * then clears all three.
	 */
	boolean loginClickPending, facebookClickPending, signupClickPending;
	
	/**
	 * Seconds-based counter advanced by drawSpecializedBackground() at 0.4 per second.
	 */
	float age;
	Sprite bgRegistration;
	Glitterer logoGlitter;
	TextureRegion background;
	Button register,signUpFacebook,loadingIcon,loginExisting,logo;
	
	EngineController engine; 
	Color bgColor,specialColor1,specialColor2;
	
	public LoginMainGroup(EngineController engine) {
		super(engine);
		this.engine = engine;
		this.age = 0;
	}
	
	@Override
	public void open()
	{
		// init() creates the elements and calls open() last, so an earlier call from the base
		// class finds them null and returns before super.open() runs.
		if(loginExisting == null)
		{
			SmartLog.log("LoginMainGroup open() null elements, returning");
			return;
		}
		
		super.open();
		
		if(engine.landscape)
		{
			// Bounds are fractions of the screen, with heights taken from the smaller dimension,
			// so buttons keep their proportions on either orientation; these overwrite the bounds
			// given in init().
			loginExisting.set(engine.width*0.76f, engine.height*0.02f, engine.width*0.21f, engine.mindim*0.10f, false);
			
			register.set(engine.width*0.55f, engine.height*0.42f, engine.width*0.4f, engine.mindim*0.15f, false);
			signUpFacebook.set(engine.width*0.55f, engine.height*0.62f, engine.width*0.4f, engine.mindim*0.15f, false);
			logo.set(engine.width*0.11f, engine.height*0.34f, engine.width*0.31f, 0.15f*engine.mindim, true);
			
			// Portrait background rotated around its centre to fill the landscape screen
			bgRegistration.setPosition((engine.width*0.5f) - (engine.height*0.5f), (engine.height*0.5f)-(engine.width*0.5f));
			bgRegistration.setSize(engine.height, engine.width);
			bgRegistration.setOrigin(bgRegistration.getWidth()*0.5f, bgRegistration.getHeight()*0.5f);
			bgRegistration.setRotation(-90);
			
			
			loadingIcon.set(engine.width*0.35f, engine.height*0.7f, engine.width*0.3f, engine.mindim*0.12f, false);
		}
		else
		{
			loginExisting.set(engine.width*0.76f, engine.height*0.02f, engine.width*0.21f, engine.mindim*0.10f, false);
			
			register.set(engine.width*0.15f, engine.height*0.26f, engine.width*0.7f, engine.mindim*0.15f, false);
			signUpFacebook.set(engine.width*0.15f, engine.height*0.4f, engine.width*0.7f, engine.mindim*0.15f, false);
			logo.set(engine.width*0.25f, engine.height*0.61f, engine.width*0.5f, 0.15f*engine.mindim, true);
			
			// Rotation and origin are reset so that reopening in portrait after landscape does not
			// keep the turned layout.
			bgRegistration.setRotation(0);
			bgRegistration.setPosition(0, 0);
			bgRegistration.setSize(engine.width, engine.height);
			bgRegistration.setOrigin(bgRegistration.getWidth()*0.5f, bgRegistration.getHeight()*0.5f);
			
			loadingIcon.set(engine.width*0.20f, engine.height*0.7f, engine.width*0.6f, engine.mindim*0.12f, false);
		}
		
		// The glitterer is resized and re-initialised after the logo gets its new bounds, so the
		// effect follows the logo's current size.
		logo.setGlitterer(logoGlitter);
		logoGlitter.resize();
		logoGlitter.init();
		
		signUpFacebook.setWobbleReact(true);
		register.setWobbleReact(true);
		loginExisting.setWobbleReact(true);
		logo.setWobbleReact(true);
		
		// These colours replace the ones set in init(), and render() later uses specialColor2 as
		// the batch tint.
		specialColor1 = engine.specializer.specializedColors.get(0);
		specialColor2 = engine.specializer.specializedColors.get(1);
		register.setColor(specialColor2);
		loginExisting.setColor(specialColor2);
		
		
	}
	
	@Override
	public void close()
	{
		super.close();
		
	}
	
	@Override
	public void init()
	{
		super.init();
		
		bgColor = engine.game.backgroundColor;
		
		// Provisional bounds only; open() repositions this element and the others.
		loginExisting = new Button(engine,engine.width*0.72f,engine.height*0.04f,engine.width*0.24f,engine.height*0.10f,false);
		loginExisting.setTexture(engine.game.assetProvider.buttonShaded);
		loginExisting.setColor(new Color(1,1,1,1));
		loginExisting.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		loginExisting.setWobbleReact(true);
		loginExisting.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_LOGIN"));
		loginExisting.setSound(engine.game.assetProvider.buttonSound);
		
		logo = new Button(engine,0,0,engine.mindim*0.28f,engine.mindim*0.26f,true);
		logo.setTexture(engine.game.assetProvider.logoEntry);
		logo.setColor(new Color(1,1,1,1));
		logo.setColorDepressed(new Color(1, 1, 1, 1));
		logo.setWobbleReact(true);
		
		// The glitterer is tied to the logo button; open() calls resize() and init() on it once
		// the logo has been placed.
		logoGlitter = new Glitterer(engine,logo,100,engine.mindim*0.01f,engine.mindim*0.4f);
		logo.setGlitterer(logoGlitter);
		
		register = new Button(engine,engine.width*0.55f, engine.height*0.42f, engine.width*0.4f, engine.height*0.15f,false);
		register.setTexture(engine.game.assetProvider.buttonShaded);
		register.setIcon(engine.game.assetProvider.mailProf);
		register.setIconShrinker(0.17f);
		register.setExtraIconSpacer(engine.mindim*0.02f);
		register.setColor(engine.specializer.getSpecializedColor(1));
		register.setColorDepressed(new Color(0.50f, 0.50f, 0.50f, 1));
		register.setWobbleReact(true);
		register.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_JOIN"));
		register.setSound(engine.game.assetProvider.buttonSound);
		register.setTextAlignment(1);
		register.setIgnoreIconForText(true);
		
		background = engine.game.assetProvider.bgGeneralCut;
		
		signUpFacebook = new Button(engine,engine.width*0.55f, engine.height*0.62f, engine.width*0.4f, engine.height*0.12f, false);
		signUpFacebook.setTexture(engine.game.assetProvider.buttonShaded);
		signUpFacebook.setIcon(engine.game.assetProvider.friendsFacebook);
		signUpFacebook.setIconShrinker(0.19f);
		signUpFacebook.setExtraIconSpacer(engine.mindim*0.04f);
		signUpFacebook.setColor(engine.specializer.getSpecializedColor(0));
		signUpFacebook.setColorDepressed(new Color(0.00f, 0.00f, 0.35f, 1));
		signUpFacebook.setWobbleReact(true);
		signUpFacebook.setLabel("Facebook");
		signUpFacebook.setSound(engine.game.assetProvider.buttonSound);
		signUpFacebook.setTextAlignment(1);
		signUpFacebook.setIgnoreIconForText(true);
		
		// The sprite tint comes from specialized colour 3; in landscape, open() also rotates it.
		bgRegistration = new Sprite(engine.game.assetProvider.registrationBG);
		bgRegistration.setPosition(0, 0);
		bgRegistration.setSize(engine.width, engine.height);
		
		loadingIcon = new Button(engine,0,0,engine.mindim*0.35f, engine.mindim*0.12f,false);
		loadingIcon.setTexture(engine.game.assetProvider.buttonShaded);
		loadingIcon.setColor(engine.specializer.getSpecializedColor(2));
		loadingIcon.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		loadingIcon.setWobbleAttract(true);
		loadingIcon.setWobbleAttractCycles(2);
		loadingIcon.setIcon(engine.game.assetProvider.phoneIcon);
		loadingIcon.setIconShrinker(0.06f);
		loadingIcon.setTextAlignment(1);
		loadingIcon.setLabel("Syncing...");
		
		bgRegistration.setColor(engine.specializer.getSpecializedColor(3));
		
		// Lays out the freshly built elements; without this the screen would keep the provisional
		// bounds until the next open().
		open();
	}
	
	public void drawSpecializedBackground(SpriteBatch batch,float delta)
	{
		// Only advances the counter and sets the game background colour; nothing is drawn with the
		// batch.
		age +=0.4f*delta;
		engine.game.setBackgroundColor(bgColor);
	}
	
	public void renderLoadingIcon(SpriteBatch batch,float delta,float alpha)
	{
		// Runs its own begin/end pair, so it must be called outside another open batch, or
		// SpriteBatch throws an IllegalStateException.
		batch.begin();
		
		loadingIcon.renderWithAlpha(batch, delta, alpha);
		loadingIcon.renderText(batch, engine.game.assetProvider.fontMain, 0.62f,engine.game.assetProvider.fontScaleSmall);
		
		batch.end();
	}
	
	public void drawTexturedBackground(SpriteBatch batch,float delta)
	{
		// The texture is drawn opaque with a fixed pink tint across the whole screen, and blending
		// is switched back on afterwards.
		batch.disableBlending();
		batch.setColor(1f, 0.5f, 0.95f, 1.00f);
		batch.draw(engine.game.assetProvider.tabbedFragmentBG,0,0,engine.width,engine.height);
		batch.enableBlending();
	}
	
	public void drawRegistrationBackground(SpriteBatch batch,float delta)
	{
		// The background fully covers the screen, so blending is off for this draw; it must be
		// turned back on before the translucent buttons are drawn.
		batch.disableBlending();
		bgRegistration.draw(batch);
		batch.enableBlending();  // Restore
	}
	
	@Override
	public void render(SpriteBatch batch,float delta)
	{
		// The transition offsets are updated before drawing so this frame uses the current
		// tweenerX.
		if(opening)
		{
			updateOpen(delta);
		}
		else if(closing)
		{
			updateClose(delta);
		}
		
    	batch.begin();
    	
    	engine.game.assetProvider.fontMain.setColor(1,1,1,1);
    	
    	drawRegistrationBackground(batch,delta);
    	
    	engine.game.assetProvider.fontMain.setColor(1,1,1,1);
    	
    	batch.setColor(1, 1, 1,1);
    	
    	batch.setColor(specialColor2);
		
		
		// When engine.isReviewerMode() is true, the join and login-existing buttons are neither
		// drawn nor acted on in updateInput(); only the social button and logo remain.
		if(!engine.isReviewerMode()) register.render(batch, delta);
		if(!engine.isReviewerMode()) register.renderText(batch, engine.game.assetProvider.fontMain, 0.71f,engine.game.assetProvider.fontScaleMedium*1.3f);
		
		if(!engine.isReviewerMode()) loginExisting.render(batch, delta);
		if(!engine.isReviewerMode()) loginExisting.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium, 1.00f, delta);
		
		
		signUpFacebook.render(batch,delta);
		signUpFacebook.renderText(batch, engine.game.assetProvider.fontMain, 0.64f,engine.game.assetProvider.fontScaleMedium*1.3f);
		
		batch.setColor(1, 1, 1, 1);
		
		// The logo is drawn on every application type except desktop, but updateInput() still
		// checks it there.
		if(Gdx.app.getType() != Application.ApplicationType.Desktop) logo.renderWithAlpha(batch,delta,1.00f);
		
		// Resets the shared font scale after the buttons have drawn their text with their own
		// scales.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
		
    	batch.end();
	}
	
	public void updateOpen(float delta)
	{
		openAge+=delta;
		// Decaying horizontal wobble; ends once the intensity drops below zero
		wobbleIntensity = -0.19f*((float)Math.log(openAge*1.6f));
		tweenerX = (0-((float)Math.cos(openAge*15)*engine.width*0.5f)*wobbleIntensity);
		// Once the logarithm turns positive, the offset snaps to zero and the opening phase ends.
		if(wobbleIntensity < 0)
		{
			tweenerX = 0;
			opening = false;
		}
	}
	
	public void updateClose(float delta)
	{
		// Slides right by three screen widths per second, so leaving takes about a third of a
		// second, and the offset is clamped at one width.
		tweenerX+=(engine.width*delta*3f);
		if(tweenerX > engine.width)
		{
			tweenerX = engine.width;
			closing = false;
		}
	}
	
	@Override
    public void updateInput(float delta)
    {
		
    	// The buttons are checked in a fixed order; a permission refusal returns early, so later
    	// buttons are not checked in that frame.
    	if(register.checkInput())
    	{
    		if(!engine.isReviewerMode())
    		{
    			doSignupClick();
    		}
    	}
    	
    	if(signUpFacebook.checkInput())
    	{
    		if(!engine.isReviewerMode())
    		{
	    		// When checkMainPermissions() reports false, the press is remembered rather than
	    		// acted on, so it can run after the user agrees.
	    		if(!checkPermissionsContinue())
	    		{
	    			facebookClickPending = true;
	    			return;
	    		}
				doFacebookClick();
    		}
    	}
    	
    	if(loginExisting.checkInput())
    	{
    		if(!engine.isReviewerMode())
    		{
	    		if(!checkPermissionsContinue())
	    		{
	    			loginClickPending = true;
	    			return;
	    		}
				doLoginClick();
    		}
    	}
    	
    	if(logo.checkInput())
    	{
    	
    	}
    }
	
	private void doSignupClick()
	{
		// A user already authorised through the social login goes straight home; everyone else
		// goes to the login-type choice.
		if(engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK)
		{
			engine.transitionManager.transitionTo(EngineController.EngineStateType.HOME, false);
		}
		else
		{
			engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_TYPE, false);
		}
		engine.actionResolver.trackEvent("Registration", "(spec app) Email Reg", "");
	}
	
	private void doFacebookClick()
	{
		// Starts the platform sign-up and shows a waiting overlay; whatever ends the overlay lies
		// outside this class.
		engine.actionResolver.signUpFacebook();
		engine.startWaitingOverlay("connecting to facebook...");
		engine.actionResolver.trackEvent("Registration", "(spec app) Facebook Reg", "");
	}
	
	private void doLoginClick()
	{
		// The current user is de-authorised before the transition, so the existing-account screen
		// opens without a signed-in user.
		engine.connectionManager.deAuthorizeUser();
		engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_EXISTING, false);
		engine.actionResolver.trackEvent("Registration", "(spec app) Login Existing", "");
	}
	
	public void onPermissionsAgreed()
	{
		// At most one action runs, with priority login, then social, then join; the flags are
		// cleared afterwards even when none was set.
		if(loginClickPending) doLoginClick();
		else if(facebookClickPending) doFacebookClick();
		else if(signupClickPending) doSignupClick();
		
		loginClickPending = false;
		facebookClickPending = false;
		signupClickPending = false;
	}
	
	/**
	 * Delegates to the platform resolver; a false result makes updateInput() defer the press.
	 */
	private boolean checkPermissionsContinue()
	{
		return engine.actionResolver.checkMainPermissions();
	}
}
