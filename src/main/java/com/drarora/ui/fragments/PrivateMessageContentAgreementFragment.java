/*
 * Shows a popup in which the user must tick five content-rule checkboxes before agreeing to the
 * private-message terms. init builds a title, a warning label, an agree button, a close mark and
 * five checkbox buttons, and loads the rule texts. open places everything in one fixed box used
 * for both orientations. render draws each rule text right-aligned to the left of its checkbox.
 * updateInput lets close win first; agree succeeds only when all five flags are set, and then
 * updates the user preference, notifies wallManager and closes. Every close, including the one
 * after agreeing, clears wallManager's three submit-requested flags.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class PrivateMessageContentAgreementFragment extends PopupFragmentBase {

	/**
	 * open resets this label's content, so any text set through setNewTitle lasts only until the
	 * next open.
	 */
	Label theseAreTheRules;
	Label dontBreakRules;
	Button yep;
	Button close;
	
	Button checkExplicit;
	Button checkRude;
	Button checkUnderage;
	Button checkSpam;
	Button checkIndecent;
	
	/**
	 * These flags start false and neither open nor close resets them, so ticks persist across
	 * openings for as long as this instance lives.
	 */
	boolean explicitChecked;
	boolean rudeChecked;
	boolean underageChecked;
	boolean spamChecked;
	boolean indecentChecked;
	
	/**
	 * The rule texts are drawn directly with fontMain in render, not through Labels.
	 */
	String noSexString;
	String noRudeString;
	String noUnderageString;
	String noSpamString;
	String noIndecentString;
	
	public PrivateMessageContentAgreementFragment(EngineController engine, EngineController.FragmentStateType stateType) {
		super(engine, stateType);
	}

	
	public void init() {
		super.init();
		
		noSexString = engine.languageManager.getLang("POPUP_WARNING_SEX");
		noRudeString = engine.languageManager.getLang("POPUP_WARNING_RUDE");
		noUnderageString = engine.languageManager.getLang("POPUP_WARNING_UNDERAGE");
		noSpamString = engine.languageManager.getLang("POPUP_WARNING_SPAM");
		noIndecentString = engine.languageManager.getLang("POPUP_WARNING_INDECENT");
		
		theseAreTheRules = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.99f);
		theseAreTheRules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		theseAreTheRules.setColor(Color.WHITE);
		theseAreTheRules.setSingleLine(false);
		theseAreTheRules.setAlign(Align.center);
		theseAreTheRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_CONDITIONS_3"));
		
		dontBreakRules = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f);
		dontBreakRules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		dontBreakRules.setColor(Color.WHITE);
		dontBreakRules.setSingleLine(false);
		dontBreakRules.setAlign(Align.center);
		dontBreakRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_WARNING"));
		
		
		yep = new Button(engine, 0, 0, 1, 1, false);
		yep.setTexture(engine.game.assetProvider.buttonShaded);
		yep.setColor(Colors.get("buttonBlue"));
		yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		yep.setWobbleReact(true);
		yep.setTextAlignment(Align.center);
		// Unlike the checkboxes, this button has a text label, drawn by renderTextLabel in render.
		yep.setLabel(engine.languageManager.getLang("POPUP_AGREE"));
		yep.setSound(engine.game.assetProvider.buttonSound);

		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);		
		
		checkExplicit = new Button(engine, 0, 0, 1, 1, false);
		checkExplicit.setTexture(engine.game.assetProvider.checkNo);
		checkExplicit.setColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
		checkExplicit.setWobbleReact(true);
		// An empty label means each checkbox shows only its checkNo/checkYes texture.
		checkExplicit.setLabel("");
		checkExplicit.setSound(engine.game.assetProvider.buttonSound);

		checkRude = new Button(engine, 0, 0, 1, 1, false);
		checkRude.setTexture(engine.game.assetProvider.checkNo);
		checkRude.setColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
		checkRude.setWobbleReact(true);
		checkRude.setLabel("");
		checkRude.setSound(engine.game.assetProvider.buttonSound);

		checkUnderage = new Button(engine, 0, 0, 1, 1, false);
		checkUnderage.setTexture(engine.game.assetProvider.checkNo);
		checkUnderage.setColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
		checkUnderage.setWobbleReact(true);
		checkUnderage.setLabel("");
		checkUnderage.setSound(engine.game.assetProvider.buttonSound);

		checkSpam = new Button(engine, 0, 0, 1, 1, false);
		checkSpam.setTexture(engine.game.assetProvider.checkNo);
		checkSpam.setColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
		checkSpam.setWobbleReact(true);
		checkSpam.setLabel("");
		checkSpam.setSound(engine.game.assetProvider.buttonSound);

		checkIndecent = new Button(engine, 0, 0, 1, 1, false);
		checkIndecent.setTexture(engine.game.assetProvider.checkNo);
		checkIndecent.setColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
		checkIndecent.setWobbleReact(true);
		checkIndecent.setLabel("");
		checkIndecent.setSound(engine.game.assetProvider.buttonSound);

	
	}
	
	/**
	 * If called before open, the title is overwritten there, since open sets the content again.
	 */
	public void setNewTitle(String stringTitle) {
		theseAreTheRules.setContent(stringTitle);
	}
	
	public void open(boolean resuming) {
		super.open(resuming);
		
		float closeSize = engine.mindim * 0.078f;
		// Checkbox side is 5% of the smaller screen dimension; at 1080 wide that is 54.
		float checkSize = engine.mindim * 0.05f;
		
		theseAreTheRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_CONDITIONS_3"));
		
		// Same box for every orientation. Example: at 1080x1920 the popup is x=54, y=422.4, w=972,
		// h=1113.6.
		currentBounds.set(engine.width * 0.05f, engine.height * 0.22f, engine.width * 0.9f, engine.height * 0.58f);
		
		// The button height comes from mindim, not from popup height, so it does not scale with
		// the box.
		yep.set(	currentBounds.x + currentBounds.width * 0.3f, 
					currentBounds.y + currentBounds.height * 0.05f, 
					currentBounds.width * 0.4f, 
					engine.mindim * 0.10f, false);
		
		close.set(	currentBounds.x + currentBounds.width * 1f - closeSize,  
				currentBounds.y + currentBounds.height * 1f - 0.95f*closeSize, 
				closeSize * 0.9f, 
				closeSize* 0.9f, 
				true);
		
		// The checkboxes form a column at 70% of the width, with rows at 79%, 69%, 59%, 49% and
		// 39% of height; with h=1113.6 the rows are about 111.4 apart.
		checkExplicit.set(
				currentBounds.x + currentBounds.width * 0.7f,
				currentBounds.y + currentBounds.height * 0.79f, 
				checkSize, checkSize, true);
		
		checkRude.set(
				currentBounds.x + currentBounds.width * 0.7f,
				currentBounds.y + currentBounds.height * 0.69f, 
				checkSize, checkSize, true);
		
		checkUnderage.set(
				currentBounds.x + currentBounds.width * 0.7f,
				currentBounds.y + currentBounds.height * 0.59f, 
				checkSize, checkSize, true);
		
		checkSpam.set(
				currentBounds.x + currentBounds.width * 0.7f,
				currentBounds.y + currentBounds.height * 0.49f, 
				checkSize, checkSize, true);
		
		checkIndecent.set(
				currentBounds.x + currentBounds.width * 0.7f,
				currentBounds.y + currentBounds.height * 0.39f, 
				checkSize, checkSize, true);
		
		theseAreTheRules.setSize(		currentBounds.width * 0.8f,
				currentBounds.height * 0.08f);

		theseAreTheRules.setPosition(	currentBounds.x + currentBounds.width * 0.1f,
				currentBounds.y + currentBounds.height * 0.86f);
		
		dontBreakRules.setSize(		currentBounds.width * 0.8f,
				currentBounds.height * 0.13f);

		// The warning spans 18% to 31% of the height, below the lowest checkbox row at 39%.
		dontBreakRules.setPosition(	currentBounds.x + currentBounds.width * 0.1f,
				currentBounds.y + currentBounds.height * 0.18f);
		
		close.setWobbleReact(true);
		yep.setWobbleReact(true);
	}
	
	/**
	 * Runs on cancel as well as after agreement, so the three wallManager submit flags are always
	 * cleared when the popup goes away.
	 */
	public void close() {
		super.close();
		
		engine.wallManager.replySubmitRequested = false;
		engine.wallManager.postSubmitRequested = false;
		engine.wallManager.threadSubmitRequested = false;
		
	}

	
	public void preload() {
		super.preload();
		
	}
	
	public void render(SpriteBatch sb, float dt) {
		super.render(sb, dt);
		sb.begin();
		
		sb.setColor(1, 1, 1, 0.7f);
		
		sb.setColor(1, 1, 1, 0.7f);
		
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		
		yep.render(sb, dt);
		// The label is drawn after the button texture at medium scale, so the text sits on top of
		// it.
		yep.renderTextLabel(sb, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium, 1f, dt);

		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		
		checkExplicit.render(sb, dt);
		checkRude.render(sb, dt);
		checkUnderage.render(sb, dt);
		checkSpam.render(sb, dt);
		checkIndecent.render(sb, dt);
		
		theseAreTheRules.render(sb, dt, 1f);
		dontBreakRules.render(sb, dt, 1f);
		
		// Text boxes run from currentBounds.x to 65% of the width, right-aligned, ending 5% of the
		// width before the checkbox column. Example: with w=972, wrapWidth is 631.8 and the
		// checkboxes start at 680.4, leaving a 48.6 gap.
		float wrapWidth = currentBounds.width * 0.65f;
		
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		
		// The y position is taken at 70% of the checkbox height to line each text up with its box;
		// wrapping is enabled, so long texts flow onto more lines.
		engine.game.assetProvider.fontMain.draw(sb, noSexString, currentBounds.x, checkExplicit.bounds.y + checkExplicit.bounds.height * 0.7f, wrapWidth, Align.right, true);
		
		engine.game.assetProvider.fontMain.draw(sb, noRudeString, currentBounds.x, checkRude.bounds.y + checkRude.bounds.height * 0.7f, wrapWidth, Align.right, true);
		
		engine.game.assetProvider.fontMain.draw(sb, noUnderageString, currentBounds.x, checkUnderage.bounds.y + checkUnderage.bounds.height * 0.7f, wrapWidth, Align.right, true);
		
		engine.game.assetProvider.fontMain.draw(sb, noSpamString, currentBounds.x, checkSpam.bounds.y + checkSpam.bounds.height * 0.7f, wrapWidth, Align.right, true);
		
		engine.game.assetProvider.fontMain.draw(sb, noIndecentString, currentBounds.x, checkIndecent.bounds.y + checkIndecent.bounds.height * 0.7f, wrapWidth, Align.right, true);
		
		close.render(sb, dt);

		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		// Leaves fontMain white at XLarge scale when the pass ends.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
		
		sb.end();

	}

	public void updateInput(float dt) {
		super.updateInput(dt);
		
        // Only a close press sets this false, so an agree press in the same pass does not stop the
        // checkbox polling below.
        boolean first = true;

        // close rect
        if(close.checkInputWide()) {
        	close();
        	first = false;
        }
        
        if(first) {
        	
            if(yep.checkInput()) {
	        	// All five must be ticked. Example: with four ticked, an alert is shown and the
	        	// popup stays open with its ticks kept.
	        	if(explicitChecked && rudeChecked && underageChecked && spamChecked && indecentChecked) {
					// toggleSetting flips the stored value rather than setting it outright.
					engine.userPrefs.toggleSetting(PrefType.AGREED_TO_PRIVATE_MESSAGE_TERMS);
					
					// Called before close(), so wallManager still holds its submit-requested flags
					// when notified; close then clears them.
					engine.wallManager.onSubmissionTermsAgreed();
					
					close();
	        	} else {
	        		engine.alertManager.alert(engine.languageManager.getLang("POPUP_WARNING_CONDITIONS_AGREE"));
	        	}
            } else {
            	first = true;
            }
            
            // Each checkbox has its own if, so several can toggle in one pass.
            if(first) {
                if(checkExplicit.checkInputWide()) {
                	if(explicitChecked == false) {
                		// The texture and the flag change together, so the image always mirrors
                		// the stored state.
                		checkExplicit.setTexture(engine.game.assetProvider.checkYes);
                		explicitChecked = true;
                	} else {
                		checkExplicit.setTexture(engine.game.assetProvider.checkNo);
                		explicitChecked = false;
                	}
                } 
                if(checkRude.checkInputWide()) {
                	if(rudeChecked == false) {
                		checkRude.setTexture(engine.game.assetProvider.checkYes);
                		rudeChecked = true;
                	} else {
                		checkRude.setTexture(engine.game.assetProvider.checkNo);
                		rudeChecked = false;
                	}
                } 
                if(checkUnderage.checkInputWide()) {
                	if(underageChecked == false) {
                		checkUnderage.setTexture(engine.game.assetProvider.checkYes);
                		underageChecked = true;
                	} else {
                		checkUnderage.setTexture(engine.game.assetProvider.checkNo);
                		underageChecked = false;
                	}
                } 
                if(checkSpam.checkInputWide()) {
                	if(spamChecked == false) {
                		checkSpam.setTexture(engine.game.assetProvider.checkYes);
                		spamChecked = true;
                	} else {
                		checkSpam.setTexture(engine.game.assetProvider.checkNo);
                		spamChecked = false;
                	}
                } 
                if(checkIndecent.checkInputWide()) {
                	if(indecentChecked == false) {
                		checkIndecent.setTexture(engine.game.assetProvider.checkYes);
                		indecentChecked = true;
                	} else {
                		checkIndecent.setTexture(engine.game.assetProvider.checkNo);
                		indecentChecked = false;
                	}
                } 

            }
        }		
		
	}
}
