/*
 * Shows a square popup with one toggle button that either makes the focused user charm its owner's
 * main charm or, when it already is the main charm, clears it. init builds the button, its label
 * and a close button once. open sizes the box for the screen orientation, places the controls
 * inside it and looks up the charm's owner, which sets the label to Select Main or Remove Main.
 * render draws a dark box inside a gold foil frame. updateInput reads the owner cached by open, so
 * open must run before input is handled.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class ShopEditCharmFragment extends PopupFragmentBase {

	/**
	 * Text of the toggle; open rewrites it each time to match the charm's current state.
	 */
	Label setCharmLabel;
	/**
	 * Foil thickness, recomputed in every render from the current box size.
	 */
	float topFoilH,sideFoilW;

	Button setCharmButton,close;
	/**
	 * Owner of the focused charm, fetched in open and compared again when the button is pressed.
	 */
	UserCG userWithCharm;
	
	public ShopEditCharmFragment(EngineController E,FragmentStateType type) {
		super(E,type);
	}

	public void init(){ 
		super.init();
		
		setCharmButton = new Button(engine,0f,0f,1f,1f,false);
		setCharmButton.setTexture(engine.game.assetProvider.buttonShaded);
		setCharmButton.setColor(Colors.get("buttonBlue"));
		// The pressed tint is mostly transparent, so the button reads as a faint overlay under the
		// label.
		setCharmButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,0.3f));
		setCharmButton.setWobbleReact(true);
		setCharmButton.setTextAlignment(Align.center);
		setCharmButton.setSound(engine.game.assetProvider.buttonSound);
		
		// Starts slightly larger than the XXLarge scale; with single-line text, the minimum scale
		// is the floor for long strings.
		setCharmLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleXXLarge*1.1f);
		setCharmLabel.setSingleLine(true);;
		setCharmLabel.setAlign(Align.left);
		setCharmLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.5f);
		setCharmLabel.setColor(Color.WHITE);
		setCharmLabel.setCenterVertically(true);
		setCharmLabel.setContent("Select Main");
		setCharmLabel.setSidePadding(0f);
		
		
		close = new Button(engine,0f,0f,1f,1f,true);
		close.setTexture(engine.game.assetProvider.shopCloseFragment); 
		close.setColor(new Color(1f,1f,1f,1f));
		close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		// The frame draws its own box in render, so the base background is turned off.
		setBgVisible(false);
	}
	
	public void open(boolean fullsize) {
		super.open(fullsize); 
		// Close button side is 9% of the shorter screen side, e.g. 1080 × 1920 gives 97.2.
		float closeSize = engine.mindim*0.09f;
		if(engine.landscape){
			float h = engine.height*0.92f;
			float w = h*1f;
			// The box is square at 92% of screen height, centred horizontally; 55% of the spare
			// height lies below it.
			currentBounds.set(engine.width*0.5f-w*0.5f,(engine.height-h)*0.55f,w,h);
		}else{
			float w = 0.94f*engine.width;
			float h = w/1f;
			// A square of 94% screen width is shrunk when taller than 80% of the height, e.g. 1000
			// × 1100: w=940 > 880, so h=w=902.
			if(h>engine.height*0.8f){
				h = engine.height*0.82f;
				w = h*1f;
			}
			currentBounds.set(engine.width*0.5f-w*0.5f,(engine.height-h)*0.55f,w,h);
		}
		// The button spans the middle 70% of the width, 52% to 68% up the box.
		setCharmButton.set(currentBounds.x+currentBounds.width*0.15f,currentBounds.y+currentBounds.height*0.52f,currentBounds.width*0.7f,currentBounds.height*0.16f,false); 
		setCharmLabel.setBoundsInButton(setCharmButton);
		// Sits in the top-right corner, inset by a tenth of its own size from each edge.
		close.set(currentBounds.x+currentBounds.width*1f-closeSize*1.1f,currentBounds.y+currentBounds.height*1f-closeSize*1.1f,closeSize,closeSize,true);
		
		userWithCharm = engine.initializer.getUser(engine.storeManager.getFocusUserCharm().user_id);
		// The label offers removal when the focused charm is already the owner's main charm.
		if(engine.storeManager.getFocusUserCharm().charm_id==userWithCharm.mainCharmId)
			setCharmLabel.setContent("Remove Main");
		else
			setCharmLabel.setContent("Select Main");
		

		// wobble react
		close.setWobbleReact(true);
		setCharmButton.setWobbleReact(true);
	}
	
	public void close(){
		super.close();
	}

	public void preload(){
		super.preload();
	}

	public void render(SpriteBatch batch,float delta) {
		super.render(batch,delta);
		batch.begin();
		// A grey tint darkens the inner texture; the reset to white after it keeps the foil
		// untinted.
		batch.setColor(0.2f,0.2f,0.2f,1f);
		batch.draw(engine.assets.shopButtonInside, currentBounds.x, currentBounds.y, currentBounds.width,currentBounds.height);
		batch.setColor(1f,1f,1f,1f);
		
		// bling box
		sideFoilW = currentBounds.width*0.129f;
		topFoilH = currentBounds.height*0.05f;
		// The negative height mirrors the top strip, so it fills the band from the box bottom up
		// to topFoilH.
		batch.draw(engine.game.assetProvider.goldBoxTop,currentBounds.x+currentBounds.width*0.02f,currentBounds.y+topFoilH,currentBounds.width*0.96f,topFoilH*-1);
		batch.draw(engine.game.assetProvider.goldBoxTop,currentBounds.x+currentBounds.width*0.02f,currentBounds.y+currentBounds.height-topFoilH,currentBounds.width*0.96f,topFoilH);
		batch.draw(engine.game.assetProvider.goldBoxSide,currentBounds.x,currentBounds.y,sideFoilW,currentBounds.height);
		// The negative width mirrors the side strip, so it fills the last sideFoilW of the box's
		// right edge.
		batch.draw(engine.game.assetProvider.goldBoxSide,currentBounds.x+currentBounds.width,currentBounds.y,sideFoilW*-1,currentBounds.height);
		
		batch.setColor(1f,1f,1f,1f);
		// The button body is drawn only while pressed; otherwise only its label shows over the
		// box.
		if(setCharmButton.depressed)
			setCharmButton.render(batch,delta);
		
		setCharmLabel.render(batch,delta,1f);

		close.render(batch,delta);
		
		batch.end();
	}

	
	public void updateInput(float delta){
		boolean proceed = true;
		super.updateInput(delta);
        
		// Close is checked first with the wider hit area, and a press here blocks the charm button
		// for this frame.
		if(close.checkInputWide()){
			close();
			proceed = false;
		}
		if(proceed){
			if(proceed){
				if(setCharmButton.checkInput()){
					close();
					// The same test as in open decides the request: a main charm is cleared with
					// null, anything else is sent as the new main.
					if(engine.storeManager.getFocusUserCharm().charm_id==userWithCharm.mainCharmId)
						engine.netManager.setMainCharm(null,true);
					else
						engine.netManager.setMainCharm(engine.storeManager.getFocusUserCharm(),false);
				}
			}
		}
	}
}
