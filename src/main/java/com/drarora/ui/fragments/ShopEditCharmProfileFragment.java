/*
 * Shows a square popup of actions for the focused user charm: pick a main charm, view the charm,
 * or remove the main charm. init creates three buttons with their labels, two icon sprites and a
 * close button. open sizes a square box for the orientation and stacks the buttons inside it.
 * render draws a dark box with a gold foil frame, the labels, and icons beside the set and remove
 * labels. updateInput closes this popup and either opens the main-charm selector, opens the charm
 * focus view after asking the net manager for its details, or sends a request that clears the main
 * charm.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class ShopEditCharmProfileFragment extends PopupFragmentBase {
	
	/**
	 * Icons for the set and remove rows; open fixes their size and height, and render places them
	 * horizontally.
	 */
	Sprite setCharmSprite,hideCharmSprite;
	Label setCharmLabel,hideCharmLabel,viewDetailsLabel;
	float topFoilH,sideFoilW;
	/**
	 * Only close has a colour set in init; the three action buttons keep their default tint.
	 */
	Button setCharmButton,hideCharmButton,viewDetailsButton,close;
	
	public ShopEditCharmProfileFragment(EngineController E,FragmentStateType type) {
		super(E,type);
	}

	public void init(){ 
		super.init();
		
		setCharmSprite = new Sprite(engine.assets.mainStar);
		hideCharmSprite = new Sprite(engine.assets.xmark);
		
		setCharmButton = new Button(engine,0f,0f,1f,1f,false);
		setCharmButton.setTexture(engine.game.assetProvider.buttonShaded);
		setCharmButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,0.3f));
		setCharmButton.setWobbleReact(true);
		setCharmButton.setTextAlignment(Align.center);
		setCharmButton.setSound(engine.game.assetProvider.buttonSound);
		
		setCharmLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleXXLarge*1.1f);
		setCharmLabel.setSingleLine(true);;
		setCharmLabel.setAlign(Align.center);
		setCharmLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.5f);
		setCharmLabel.setColor(Color.WHITE);
		setCharmLabel.setCenterVertically(true);
		setCharmLabel.setContent("Select Main");
		setCharmLabel.setSidePadding(0f);
		
		hideCharmButton = new Button(engine,0f,0f,1f,1f,false);
		hideCharmButton.setTexture(engine.game.assetProvider.buttonShaded);
		hideCharmButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,0.3f));
		hideCharmButton.setWobbleReact(true);
		hideCharmButton.setTextAlignment(Align.center);
		hideCharmButton.setSound(engine.game.assetProvider.buttonSound);
		
		hideCharmLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleXXLarge*1.1f);
		hideCharmLabel.setSingleLine(true);;
		hideCharmLabel.setAlign(Align.center);
		hideCharmLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.5f);
		// Pink text marks the removal action apart from the white labels.
		hideCharmLabel.setColor(new Color(1f,0.6f,0.6f,1f));
		hideCharmLabel.setCenterVertically(true);
		hideCharmLabel.setContent("Remove Charm");
		hideCharmLabel.setSidePadding(0f);
		
		viewDetailsButton = new Button(engine,0f,0f,1f,1f,false);
		viewDetailsButton.setTexture(engine.game.assetProvider.buttonShaded);
		viewDetailsButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,0.3f));
		viewDetailsButton.setWobbleReact(true);
		viewDetailsButton.setTextAlignment(Align.center);
		viewDetailsButton.setSound(engine.game.assetProvider.buttonSound);
		
		viewDetailsLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleXXLarge*1.1f);
		viewDetailsLabel.setSingleLine(true);;
		viewDetailsLabel.setAlign(Align.center);
		viewDetailsLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.5f);
		viewDetailsLabel.setColor(Color.WHITE);
		viewDetailsLabel.setCenterVertically(true);
		viewDetailsLabel.setContent("View Charm");
		viewDetailsLabel.setSidePadding(0f);
		
		
		close = new Button(engine,0f,0f,1f,1f,true);
		close.setTexture(engine.game.assetProvider.shopCloseFragment); 
		close.setColor(new Color(1f,1f,1f,1f));
		close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		
		setBgVisible(false);
	}
	
	public void open(boolean fullsize) {
		super.open(fullsize); 
		// Close button side is 9% of the shorter screen side.
		float closeSize = engine.mindim*0.09f;
		
		if(engine.landscape){
			float h = engine.height*0.92f;
			float w = h*1f;
			currentBounds.set(engine.width*0.5f-w*0.5f,(engine.height-h)*0.55f,w,h);
		}else{
			float w = 0.94f*engine.width;
			float h = w/1f;
			// In portrait, a square of 94% width is cut to 82% of the height once it would pass
			// 80%.
			if(h>engine.height*0.8f){
				h = engine.height*0.82f;
				w = h*1f;
			}
			currentBounds.set(engine.width*0.5f-w*0.5f,(engine.height-h)*0.55f,w,h);
		}
		// The three buttons share x and width and sit at 72%, 52% and 12% of the box height, each
		// 14% tall.
		setCharmButton.set(currentBounds.x+currentBounds.width*0.15f,currentBounds.y+currentBounds.height*0.72f,currentBounds.width*0.7f,currentBounds.height*0.14f,false); 
		setCharmLabel.setBoundsInButton(setCharmButton); 
		
		viewDetailsButton.set(currentBounds.x+currentBounds.width*0.15f,currentBounds.y+currentBounds.height*0.52f,currentBounds.width*0.7f,currentBounds.height*0.14f,false); 
		viewDetailsLabel.setBoundsInButton(viewDetailsButton);
		
		hideCharmButton.set(currentBounds.x+currentBounds.width*0.15f,currentBounds.y+currentBounds.height*0.12f,currentBounds.width*0.7f,currentBounds.height*0.14f,false);
		hideCharmLabel.setBoundsInButton(hideCharmButton);

		// The star is 78% of the label height; subtracting 0.57 of its height from the label's
		// middle lowers it slightly below centre.
		setCharmSprite.setSize(setCharmLabel.getHeight()*0.78f,setCharmLabel.getHeight()*0.78f);
		setCharmSprite.setPosition(setCharmLabel.getX(),setCharmLabel.getY()+setCharmLabel.getHeight()*0.5f-setCharmSprite.getHeight()*0.57f);
		
		// The cross is smaller, at 65% of the label height, and is centred with a 0.52 factor.
		hideCharmSprite.setSize(hideCharmLabel.getHeight()*0.65f,hideCharmLabel.getHeight()*0.65f);
		hideCharmSprite.setPosition(hideCharmLabel.getX(),hideCharmLabel.getY()+hideCharmLabel.getHeight()*0.5f-hideCharmSprite.getHeight()*0.52f);
		
		close.set(currentBounds.x+currentBounds.width*1f-closeSize*1.1f,currentBounds.y+currentBounds.height*1f-closeSize*1.1f,closeSize,closeSize,true);
		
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
		batch.setColor(0.2f,0.2f,0.2f,1f);
		batch.draw(engine.assets.shopButtonInside, currentBounds.x, currentBounds.y, currentBounds.width,currentBounds.height);
		batch.setColor(1f,1f,1f,1f);
		
		// bling box
		sideFoilW = currentBounds.width*0.129f;
		topFoilH = currentBounds.height*0.05f;
		// Negative height mirrors the strip so it fills the bottom band up to topFoilH.
		batch.draw(engine.game.assetProvider.goldBoxTop,currentBounds.x+currentBounds.width*0.02f,currentBounds.y+topFoilH,0.96f*currentBounds.width,topFoilH*-1);
		batch.draw(engine.game.assetProvider.goldBoxTop,currentBounds.x+currentBounds.width*0.02f,currentBounds.y+currentBounds.height-topFoilH,0.96f*currentBounds.width,topFoilH);
		batch.draw(engine.game.assetProvider.goldBoxSide,currentBounds.x,currentBounds.y,sideFoilW,currentBounds.height);
		// Negative width mirrors the side strip into the right edge of the box.
		batch.draw(engine.game.assetProvider.goldBoxSide,currentBounds.x+currentBounds.width,currentBounds.y,sideFoilW*-1,currentBounds.height);
		
		batch.setColor(1f,1f,1f,1f);
		// Each button body appears only while pressed; the labels below are drawn every frame.
		if(setCharmButton.depressed)
			setCharmButton.render(batch,delta);
		if(hideCharmButton.depressed)
			hideCharmButton.render(batch,delta);
		if(viewDetailsButton.depressed)
			viewDetailsButton.render(batch,delta);
		
		
		
		setCharmLabel.render(batch,delta,1f);
		hideCharmLabel.render(batch,delta,1f);
		viewDetailsLabel.render(batch,delta,1f);
		
		// icons sit just left of the centred label text
		setCharmSprite.setX(setCharmLabel.getX()+setCharmLabel.getWidth()*0.5f-setCharmLabel.getRenderWidth()*0.5f-engine.mindim*0.029f-setCharmSprite.getWidth());
		setCharmSprite.draw(batch,1f);
		hideCharmSprite.setX(hideCharmLabel.getX()+hideCharmLabel.getWidth()*0.5f-hideCharmLabel.getRenderWidth()*0.5f-engine.mindim*0.029f-hideCharmSprite.getWidth());
		hideCharmSprite.draw(batch,1f);
		
		close.render(batch,delta);
		
		batch.end();
	}

	
	public void updateInput(float delta){
		boolean proceed = true;
		super.updateInput(delta);
        
		// A wide close hit ends the frame's input, so none of the action buttons is checked.
		if(close.checkInputWide()){
			close();
			proceed = false;
		}
		if(proceed){
			if(proceed){
				if(setCharmButton.checkInput()){
					close();
					// The selector is aimed at the signed-in user's own charms, not the focused
					// charm's owner.
					engine.storeManager.setUserCharmItemsTableUserId(engine.initializer.getSelf().id);
                	engine.game.openFragment(FragmentStateType.SHOP_USER_MAIN_CHARM_SELECTOR,false);
                	proceed=false;
				}
			}
			// The view and remove checks do not read the proceed flag set just above.
			if(viewDetailsButton.checkInput()){
				UserCharm focusCharm = engine.storeManager.getFocusUserCharm();
				// The items table is pointed at the charm's owner before the details request and
				// the focus view open.
				engine.storeManager.setUserCharmItemsTableUserId(focusCharm.user_id);
				engine.netManager.getUserFocusCharmInfo(focusCharm);
				engine.game.openFragment(FragmentStateType.USER_CHARM_FOCUS,true);
				close();
			}
			if(hideCharmButton.checkInput()){
				// Clearing uses the same null request as the toggle popup, whichever charm is
				// focused.
				engine.netManager.setMainCharm(null,true);
				close();
			}
		}
	}
}
