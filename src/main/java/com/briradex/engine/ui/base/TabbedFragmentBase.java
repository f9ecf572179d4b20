/*
 * Displays one scroller per tab below a coloured top bar with a close button and an optional
 * expand button. scheduleTabChange only queues a tab; checkTabSwitch applies it at the end of each
 * render by updating the tab button states, swapping the focused scroller and starting a timed
 * slide. During the slide, the incoming and outgoing scrollers are drawn with opposite offsets and
 * complementary alpha. tabs and scrollers are parallel lists matched by index. The expansion flags
 * are only stored here and read back through their accessors.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Scroller;

import java.util.ArrayList;
import java.util.List;

public class TabbedFragmentBase extends FragmentBase {
	protected float tabAlpha;
	float tabAlphaPeaking;
	/**
	 * Elapsed slide time, accumulated from render's delta and compared against tabTime.
	 */
	float tabAge;
	/**
	 * Either 1 or -1, chosen in checkTabSwitch; it signs the offsets of both scrollers while
	 * sliding.
	 */
	float tabDirection;
	protected boolean tabSwitching;
	protected boolean currentlyExpanded;
	protected boolean topBarVisible;
	/**
	 * Keeps slide-mode drawing for exactly one frame after the slide ends, with tabAlpha at 1;
	 * cleared at the end of render.
	 */
	boolean tabSwitchJustFinished;
	protected boolean currentlyExpandSmallest;
	protected boolean expandable;
	/**
	 * Also causes init to create the expand button, but render draws expand only when expandable
	 * is true.
	 */
	protected boolean tripleExpandable;
	public float tabTime;
	public boolean closeVisible;
	public float tabHeight;
	public float closeHeight;
	protected TextureRegion bgTex;
	public Scroller lastScroller;
	public Button lastTab;
	public Button close;
	public Button expand;
	public List<Scroller> scrollers;
	public List<Button> tabs;
	public Button focusTab;
	/**
	 * Pending tab, applied and then nulled by checkTabSwitch after the next render's drawing.
	 */
	public Button scheduledFocusButton;
	public Color navColor;
	public Color underlineColor;
	
	/**
	 * When true, drawing in render is clipped to currentBounds through the GL scissor test.
	 */
	boolean scissorStencil;
	
	public TabbedFragmentBase(EngineController engine, EngineController.FragmentStateType type) {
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
		
		// Either flag has to be set before init; otherwise expand stays unset while render and
		// updateExpandGraphic use it.
		if (expandable || tripleExpandable) {
			expand = new Button(engine,0,0,1,1,true);
			expand.setTexture(engine.game.assetProvider.expand);
			expand.setColor(new Color(1,1,1,1f));
			expand.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
			expand.setWobbleReact(true);
			expand.setSound(engine.game.assetProvider.buttonSound);			
		}
		
		bgTex = engine.game.assetProvider.tabbedFragmentBG;
		
		sizeTabs();
	}

	/**
	 * Each switch stores the tab being left in lastTab, so going back twice returns to where it
	 * started; with no previous tab, onBackPressed runs instead.
	 */
	protected void goBackTab() {
		if (lastTab != null) {
			scheduleTabChange(lastTab);
		}
		else {
			onBackPressed();
		}
	}
	
	
	public void updateExpandGraphic() {
		if (isCurrentlyExpanded()) {
			expand.setTexture(engine.game.assetProvider.contract);
		}
		else {
			expand.setTexture(engine.game.assetProvider.expand);
		}		
	}

	
	/**
	 * For example, mindim 1000 gives tabHeight 85 and closeHeight 59.5.
	 */
	public void sizeTabs() {
		tabHeight = engine.mindim*0.085f;
		closeHeight = tabHeight*0.7f;
	}


	@Override
	public void load() {
		super.load();
	}
	
	@Override
	public void open(boolean animating) {
		super.open(animating);
		sizeTabs();
	}
	
	@Override
	public void preload() {
		super.preload();
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		
		if (scissorStencil) {
    		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
    		
    		// currentBounds is truncated to ints and used as the GL window-space clip rectangle.
    		Gdx.gl.glScissor((int) (currentBounds.x),(int) (currentBounds.y),(int)(currentBounds.width), (int)(currentBounds.height));    			
		}
	
		batch.begin();
		
		if (bgVisible) {
			batch.setColor(bgColor);
			// With blending off, the background's alpha has no effect and the area is fully
			// overwritten.
			batch.disableBlending();
			
  			batch.draw(bgTex, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
			batch.enableBlending();
		}
		
		// At rest the active scroller uses offset 0 and alpha 1. Mid-slide, with tabAlpha 0.5 and
		// direction -1, it gets offset 0.5 and alpha 0.5.
		if (!tabSwitching && !tabSwitchJustFinished)  {
  			scroller.render(batch,delta,0,1);
		}  			
  		else {
  			scroller.render(batch,delta,(1f-tabAlpha)*tabDirection*-1f , tabAlpha);
  		}
		
		
		
		// The bar fills the top tabHeight strip. The crescent covers its top 30% at 0.16 of the
		// bar's alpha, and the shadow hangs 0.3 tabHeight below it at 0.4 alpha.
		if (topBarVisible) {
			if (navColor.a == 1) {
				batch.disableBlending();
			}
			batch.setColor(navColor);
			batch.draw(engine.game.assetProvider.button, currentBounds.x, currentBounds.y+currentBounds.height*1.0f-tabHeight, currentBounds.width,tabHeight);
			if (navColor.a == 1) {
				batch.enableBlending();
			}
			batch.setColor(1,1,1,0.16f*navColor.a);
			batch.draw(engine.game.assetProvider.crescent,currentBounds.x,currentBounds.y+currentBounds.height*1.0f-tabHeight*0.3f,currentBounds.width,tabHeight*0.3f);
			batch.setColor(1,1,1,0.4f*navColor.a);
			batch.draw(engine.game.assetProvider.tabbedFragShadow,currentBounds.x,currentBounds.y+currentBounds.height-tabHeight*1.3f,currentBounds.width,tabHeight*0.3f);
		}
		
		
		// The outgoing scroller moves opposite to the incoming one and fades as 1 minus tabAlpha.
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
		
		batch.end();	
    		
		// Flushing before disabling the scissor keeps clipping on everything drawn above and off
		// for later drawing.
		if (scissorStencil) {
    		batch.flush();
    		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);    					
		}
		// Running after batch.end means a newly scheduled tab is first drawn on the next frame.
		checkTabSwitch(delta);
		
		tabSwitchJustFinished = false;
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
	 * Every tab other than the target is released and the target is pressed. Meeting a pressed tab
	 * before the target means the old tab came first, giving direction -1; otherwise it is 1. A
	 * target that is already focused changes nothing but the button states, and a button not in
	 * tabs just releases every tab.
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
						// If no scroller exists for this index, the focus tab changes while the
						// shown scroller stays.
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
	 * tabAlpha grows linearly, for example 0.11 divided by 0.22 gives 0.5. Once tabAge passes
	 * tabTime, alpha locks at 1 and the new scroller is asked for a UI update.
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
		// Scrollers set while the fragment is still opening take effect without a slide animation.
		if (!opening) {
			tabAlpha = 0;
			tabAlphaPeaking = 0;
			tabAge = 0;
			tabSwitching = true;
		}
	}
	
	public void scheduleTabChange(Button button) {
		this.scheduledFocusButton = button;
	}
	
	/**
	 * Indices past the end are ignored. A negative index throws from get, and the error is logged.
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
	 * Each focus change also calls the onTabOpened hook, which does nothing here.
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
	
	public void setTripleExpandable(boolean tripleExpandable) {
		this.tripleExpandable = tripleExpandable;
	}
	
	public boolean isCurrentlyExpanded() {
		return currentlyExpanded;
	}

	public void setCurrentlyExpanded(boolean currentlyExpanded) {
		this.currentlyExpanded = currentlyExpanded;
	}	
	
	public boolean isCurrentlyExpandSmallest() {
		return currentlyExpandSmallest;
	}

	public void setCurrentlyExpandSmallest(boolean currentlyExpandSmallest) {
		this.currentlyExpandSmallest = currentlyExpandSmallest;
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
