/*
 * Displays one scrollable page per tab under a coloured top bar, with a close button, an optional
 * expand button and a multi-line title label. A tab change is requested through scheduleTabChange
 * and applied after drawing by checkTabSwitch. That method toggles the tab buttons, swaps the
 * focused scroller and starts a timed slide. During the slide, render draws the incoming scroller
 * fading in and the outgoing one fading out, offset in opposite directions by tabAlpha and
 * tabDirection. tabs and scrollers are parallel lists: the tab at position i selects the scroller
 * at position i.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Scroller;

import java.util.ArrayList;
import java.util.List;

public class TabbedFragment2Base extends FragmentBase {
	/**
	 * Slide progress from 0 to 1, computed in updateTabSwitch as tabAge divided by tabTime.
	 */
	protected float tabAlpha;
	float tabAlphaPeaking;
	float tabAge;
	/**
	 * Either 1 or -1, set in checkTabSwitch from where the previously pressed tab sits; it signs
	 * the offsets given to both scrollers during a slide.
	 */
	float tabDirection;
	protected boolean tabSwitching;
	protected boolean currentlyExpanded;
	protected boolean topBarVisible;
	/**
	 * True for the single frame after a slide ends, so that frame is still drawn in slide mode
	 * with tabAlpha at 1; render clears it at its end.
	 */
	boolean tabSwitchJustFinished;
	protected boolean expandable;
	/**
	 * Slide duration, in the same units as the delta passed to render; 0.22 by default.
	 */
	public float tabTime;
	public boolean closeVisible;
	public float tabHeight;
	protected float closeHeight;
	protected TextureRegion bgTex;
	public Scroller lastScroller;
	public Button lastTab;
	public Button close;
	protected Button expand;
	public List<Scroller> scrollers;
	public List<Button> tabs;
	public Button focusTab;
	/**
	 * Set by scheduleTabChange and consumed, then nulled, by checkTabSwitch at the end of the next
	 * render.
	 */
	protected Button scheduledFocusButton;
	public Color navColor;
	protected Color underlineColor;
	Label topLabel;
	
	protected boolean topLabelSet;
	/**
	 * Reset on every open so the label is laid out again against the bounds in effect at the next
	 * render.
	 */
	protected boolean topLabelMeasured;
	
	/**
	 * When true, render clips all its drawing to currentBounds with the GL scissor test.
	 */
	boolean scissorStencil;
	
	public TabbedFragment2Base(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}
	
	@Override
	public void init() {
		super.init();

		// Color Defaults
		this.setBgColor(Color.WHITE);
	
		scrollers = new ArrayList<Scroller>();
		tabs = new ArrayList<Button>();
		
		
		tabAlpha = 0;
		tabAlphaPeaking = 0;
		tabAge = 0;
		tabDirection = 1;
		tabSwitching = false;
		tabSwitchJustFinished = false;
		tabTime = 0.22f;
		
		closeVisible = true;
		topBarVisible = true;
		
		navColor = engine.specializer.getSpecializedColor(2);
		underlineColor = engine.specializer.getSpecializedColor(1);
		close = new Button(engine,0,0,1,1,true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1,1,1,1f));
		close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		
		// expand is only created if expandable is already true when init runs; render and
		// updateExpandGraphic use expand, so setExpandable(true) has to come before init.
		if (expandable) {
			expand = new Button(engine,0,0,1,1,true);
			expand.setTexture(engine.game.assetProvider.expand);
			expand.setColor(new Color(1,1,1,1f));
			expand.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
			expand.setWobbleReact(true);
			expand.setSound(engine.game.assetProvider.buttonSound);			
		}
		
		// The title starts at 0.7 of the extra-large font scale and may shrink to 0.7 of the
		// extra-small scale to fit its box.
		topLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleXXLarge*0.7f);
		topLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
		topLabel.setColor(Color.BLACK);
		topLabel.setSingleLine(false);
		topLabel.setAlign(Align.left);
		topLabel.setCenterVertically(true);
		
		bgTex = engine.game.assetProvider.tabbedFragmentBG;
		
		sizeTabs();
	}

	/**
	 * lastTab is replaced by the current tab on every switch, so calling this twice flips between
	 * two tabs rather than walking back through a history; with no previous tab it falls back to
	 * onBackPressed.
	 */
	protected void goBackTab() {
		if (lastTab != null) {
			scheduleTabChange(lastTab);
		}
		else {
			onBackPressed();
		}
	}
	
	public void setCloseVisible(boolean v) {
		closeVisible = v;
	}
	
	/**
	 * Needs expand to exist; it shows the contract icon while expanded and the expand icon
	 * otherwise.
	 */
	public void updateExpandGraphic() {
		if (isCurrentlyExpanded()) {
			expand.setTexture(engine.game.assetProvider.contract);
		}
		else {
			expand.setTexture(engine.game.assetProvider.expand);
		}		
	}
	
	public void setTopLabelContent(String s) {
		topLabelSet = true;
		topLabel.setContent(s);
	}

	/**
	 * tabHeight is 0.136 of engine.mindim; for example, mindim 1000 gives tabHeight 136 and
	 * closeHeight 46.24.
	 */
	public void sizeTabs() {
		tabHeight = engine.mindim*0.085f*1.60f;
		closeHeight = tabHeight*0.34f;
	}


	@Override
	public void load() {
		super.load();
	}
	
	@Override
	public void open(boolean animating) {
		super.open(animating);
		topLabelMeasured = false;
		sizeTabs();
	}
	
	@Override
	public void preload() {
		super.preload();
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		
		// The clip rectangle is currentBounds truncated to ints, in GL window coordinates.
		if (scissorStencil) {
    		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
    		
    		Gdx.gl.glScissor((int) (currentBounds.x),(int) (currentBounds.y),(int)(currentBounds.width), (int)(currentBounds.height));    			
		}
	
		batch.begin();
		
		// Blending is off for the background, so its alpha is ignored and it overwrites whatever
		// lies underneath.
		if (bgVisible) {
			batch.setColor(bgColor);
			batch.disableBlending();
			
  			batch.draw(bgTex, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
			batch.enableBlending();
		}
		
		// At rest the active scroller is drawn with offset 0 and alpha 1. While sliding in with
		// tabDirection 1 and tabAlpha 0.25, it gets offset -0.75 and alpha 0.25.
		if (!tabSwitching && !tabSwitchJustFinished)  {
  			scroller.render(batch,delta,0,1);
		}  			
  		else {
  			scroller.render(batch,delta,(1f-tabAlpha)*tabDirection*-1f , tabAlpha);
  		}
		
		
		
		// The bar is tabHeight tall and its top edge sits one tabHeight below the fragment top,
		// leaving that row for the title. Blending is turned off only when navColor is fully
		// opaque.
		if (topBarVisible) {
			if (navColor.a == 1) {
				batch.disableBlending();
			}
			batch.setColor(navColor);
			batch.draw(engine.game.assetProvider.button, currentBounds.x, currentBounds.y+currentBounds.height*1.0f-tabHeight*2f, currentBounds.width,tabHeight);
			if (navColor.a == 1) {
				batch.enableBlending();
			}
			batch.setColor(1,1,1,0.4f*navColor.a);
			batch.draw(engine.game.assetProvider.tabbedFragShadow,currentBounds.x,currentBounds.y+currentBounds.height-tabHeight*2.3f,currentBounds.width,tabHeight*0.3f);
		}
		
		
		// The outgoing scroller is drawn after the bar, moving the other way: with tabAlpha 0.25
		// and direction 1 it gets offset 0.25 and alpha 0.75.
		if (tabSwitching || tabSwitchJustFinished) {
			if (lastScroller != null)
				lastScroller.render(batch,delta,(tabAlpha)*tabDirection , 1f-tabAlpha);			
		}
			
		
		if (closeVisible) {
			close.renderWithAlpha(batch, delta, 1);
		}
		
		if (expandable && !engine.landscape) {
			expand.render(batch, delta);
		}
		
		// On the first render after open, the label is placed in the top tabHeight row, 60% of the
		// width wide and 3% in from the left.
		if (!topLabelMeasured) {
			measureTopLabel();
		}
		
		topLabel.render(batch, delta, 1);
		
		batch.end();	
    		
		// The batch is flushed before the scissor test is turned off, so the drawn content is
		// clipped and later drawing is not.
		if (scissorStencil) {
    		batch.flush();
    		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);    					
		}
		// The slide is advanced and any pending change applied only after drawing, so a newly
		// scheduled tab first appears on the next frame.
		checkTabSwitch(delta);
		
		tabSwitchJustFinished = false;
	}
	
	private void measureTopLabel() {
		topLabelMeasured = true;
		topLabel.setSize(currentBounds.width*0.6f, tabHeight*0.8f);
		topLabel.setPosition(currentBounds.x+currentBounds.width*0.03f, currentBounds.y+currentBounds.height-tabHeight);
	}
	
	public boolean isScissorStencil() {
		return scissorStencil;
	}

	public void setScissorStencil(boolean scissorStencil) {
		this.scissorStencil = scissorStencil;
	}

	
	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
	}	
	
	@Override
	public void loadContents() {
		super.loadContents();
		if (scroller != null) {
			scroller.updateUi();
		}
	}	
	
	@Override
	public void close() {
		super.close();
	}

	@Override
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Walks tabs with index tracking the matching scroller, releasing every tab except the
	 * scheduled one, which is pressed. If a pressed tab is met before the target, the old tab lay
	 * before it and the direction becomes -1; otherwise it is 1. If the target is already focused,
	 * only the toggling happens and no slide starts.
	 */
	public void checkTabSwitch(float delta) {
		updateTabSwitch(delta);
		
		if (scheduledFocusButton != null) {
			boolean done = false;
			boolean positionWithLastTab = true;
			int index = 0;
			for (Button tab : tabs) {
				if (!tab.equals(scheduledFocusButton)) {
					if (tab.depressed && done == false) {
						positionWithLastTab = false;
					}
					tab.doToggle();
					tab.depressed = false;
				}
				else {
					tab.doToggle();
					tab.depressed = true;
					if (tab == focusTab) {
						done = true;
						continue;
					}
					else {
						lastTab = getFocusTab();
						setFocusTab(tab);
						// With no scroller at this index, the focus tab still changes but the
						// visible scroller stays the same.
						if (scrollers.size() > index) {
							setFocusScroller(scrollers.get(index));
						}
						done = true;
					}
				}
				index++;
			}
			if (positionWithLastTab) {
				tabDirection = 1;
			}
			else {
				tabDirection = -1;
			}
			loadContents();
			scheduledFocusButton = null;
		}
	}


	/**
	 * For example, with tabTime 0.22 and delta 0.05, tabAlpha becomes 0.227, 0.455, 0.682 and
	 * 0.909. The fifth step gives tabAge 0.25, which exceeds 0.22 and ends the slide at alpha 1.
	 */
	private void updateTabSwitch(float delta) {
		if (tabSwitching) {
			tabAge += delta;
			if (tabAge > tabTime) {
				tabSwitching = false;
				tabSwitchJustFinished = true;
				tabAlpha = 1;
				scroller.scheduleUiUpdate();
			}
			else {
				tabAlpha = tabAge/tabTime;
			}
		}
	}
	
	/**
	 * Set focus scroller (used when tabs switch)
	 * @param scroller
	 */
	public void setFocusScroller(Scroller scroller) {
		lastScroller = this.scroller;
		this.scroller = scroller;
		// While the fragment is opening, the scroller is swapped without starting a slide.
		if (!opening) {
			tabAlpha = 0;
			tabAlphaPeaking = 0;
			tabAge = 0;
			tabSwitching = true;
		}
	}
	
	/**
	 * The switch sound plays only once the fragment is fully open, so selections made while it is
	 * still opening are silent.
	 */
	public void scheduleTabChange(Button button) {	
		if (fullyOpen) {
			engine.playSound(engine.assets.switchTabs, 1.0f);
		}
		scheduledFocusButton = button;
	}
	
	/**
	 * An index past the end is ignored, and this overload plays no sound. A negative index makes
	 * get throw, and the error is logged.
	 */
	public void scheduleTabChange(int index) {
		try {
			if (tabs.size() > index) {
				scheduledFocusButton = tabs.get(index);
			}
		} catch (Exception e) {
			SmartLog.logError(e);
		}
	}
	
	public Button getFocusTab() {
		return focusTab;
	}

	/**
	 * Every focus change calls the onTabOpened hook, which is empty here.
	 */
	public void setFocusTab(Button focusTab) {
		this.focusTab = focusTab;
		onTabOpened();
	}
	
	public void onTabOpened() {
		
	}

	public boolean isExpandable() {
		return expandable;
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}
	

	public boolean isCurrentlyExpanded() {
		return currentlyExpanded;
	}

	public void setCurrentlyExpanded(boolean currentlyExpanded) {
		this.currentlyExpanded = currentlyExpanded;
	}	
	

	public boolean isTopBarVisible() {
		return topBarVisible;
	}

	public void setTopBarVisible(boolean topBarVisible) {
		this.topBarVisible = topBarVisible;
	}	

	public void setBgTexture(TextureRegion bgTex) {
		this.bgTex = bgTex;
	}
}
