/*
 * Runs the lifecycle of a UI panel: open() arms an opening animation, and each render() call
 * advances it by delta through updateOpen or updateClose. It also applies the camera projection to
 * the batch. When an animation finishes, setFullyOpen or setFullyClosed settles the flags; closing
 * also removes the fragment from engine.fragmentManager and calls the onFullyClosed hook.
 * updateInput hit-tests touches against padded input bounds and detects horizontal swipes,
 * reporting them through hooks that subclasses override. init() runs lazily on the first call to
 * load, open, preload, render or onAssetPathsForViewReceived.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.ui.element.CustomOrthographicCamera;
import com.briradex.engine.ui.element.Scroller;
import com.smartfoxserver.v2.entities.data.ISFSObject;

public class FragmentBase {
    public EngineController engine;
    EngineController.FragmentStateType type;
	public Scroller scroller;
    protected Rectangle targetBounds;
    public Rectangle currentBounds;
    /**
     * Always derived from currentBounds by setInputBounds; it is the hit area that decides whether
     * a touch binds input or counts as outside.
     */
    protected Rectangle inputBounds;
    public float wobbleIntensity;
    public float tweenerX;
    public float openTime, closeTime;
    public float openAge, closeAge;
    /**
     * Multiplies delta in updateClose; open() sets it to 1 and startQuickClose sets it to 2.
     */
    protected float closeSpeed;
    /**
     * Counts up only while uiUpdateScheduled is true; once it passes 0.12 the flag is cleared.
     */
    protected float uiUpdateTimer;
	protected float soundTime;

    public boolean initialized;
    public boolean firstOpen;
    
    public boolean opening;
    public boolean closing;
    public boolean uiUpdateScheduled;
	public boolean soundPlayed;
    public boolean isInMainStack;

    public boolean fullyOpen;
    public boolean fullyClosed;

    /**
     * Opening progress, openAge / openTime, forced to 1 by setFullyOpen.
     */
    float openAlpha;
    
    public String generalTitle;

	public CustomOrthographicCamera camera;

	public Color bgColor;
	public boolean bgVisible;

    /**
     * Swipe tracking state used only by checkInputSwipe; touch coordinates are raw screen pixels,
     * with y measured from the top.
     */
    boolean isBeingTouched;
    float touchAge;
    float totalTouchTime;
    float touchUpX, touchUpY;
    float touchDownX, touchDownY;
    float touchTimeFactor;
    float touchDistPixels, touchDistPixelsY;
    
    public FragmentBase(EngineController engineController, EngineController.FragmentStateType type)
    {
        engine = engineController;
        this.type = type;
        scroller = new Scroller(engine);
        
        targetBounds = new Rectangle(0, 0, 2, 2);
        currentBounds = new Rectangle(0, 0, 2, 2);
        inputBounds = new Rectangle(0, 0, 2, 2);

        firstOpen = true;

        openTime = 0.5f;
        closeTime = 0.35f;
        openAge = 0;
        closeAge = 0;

	    uiUpdateTimer = 0;

	    soundTime = 0.15f;

        opening = false;
        closing = false;
        isInMainStack = false;
        fullyOpen = false;
        // A new fragment starts fully closed and uninitialized; init is deferred until first use.
        fullyClosed = true;

        generalTitle = "";
        
        camera = new CustomOrthographicCamera(engine);

	    bgColor = new Color();

        bgVisible = true;
    }
    
    public void init() {
        // The theme colour replaces the placeholder Color created in the constructor.
        bgColor = engine.specializer.primaryThemeColor;
        initialized = true;
    }
    
    public void load() {
        if (!initialized)
        {
            init();
        }
    }
    
    public void open(boolean loadContents)
    {
        if (!initialized)
        {
            init();
        }
        
        // Ignored while already opening unless a content load is requested.
        if (!opening || loadContents) {
            // If already open, only a pending close is cancelled, so the open animation does not
            // replay.
            if (fullyOpen && !loadContents) {
            	closing = false;
            	fullyClosed = false;
            	closeAge = 0;
            } else {
            	camera.setToOrtho(false, engine.width, engine.height);
            	openAge = 0;
            	closeAge = 0;
                wobbleIntensity = 0;
                soundPlayed = false;
	            // The horizontal tween starts one screen width to the right.
	            tweenerX = engine.width;
       
	            closeSpeed = 1f;

                // A forced reload during an opening leaves fullyOpen as it was.
                if (!opening) {
                    fullyOpen = false;
                }

                fullyClosed = false;
                opening = true;
                closing = false;
            }
        }
    }
    
    public void close() {
        // Repeated calls while closing, or once closed, do nothing, so the close animation is
        // never restarted.
        if (!closing && !fullyClosed)
        {
	        engine.state.setInputIntentType(EngineState.InputIntentType.WHATEVS);

            if (!closing)
            {
                engine.state.setInputIntentType(EngineState.InputIntentType.WHATEVS);
                closing = true;
                opening = false;
                closeAge = 0;
	            openAge = 0;
            }

        }
    }

	public void startQuickClose() {
		// Doubling the speed makes closeAge pass closeTime (0.35) after about 0.175 s instead of
		// 0.35 s; open() restores it to 1.
		closeSpeed = 2f;
		close();
	}
    
    public void updateOpen(float delta) {
        openAge += delta;
	    camera.updateCameraZoomIn(openAge);
	    
	    // The popup sound plays once per opening, 0.15 s in, at volume 0.13.
	    if (openAge > soundTime && !soundPlayed) {
		    soundPlayed = true;
		    engine.game.assetProvider.playSound(engine.game.assetProvider.popupSound, 0.13f);
	    }

        setInputBounds();

        openAlpha = openAge / openTime;

        // With openTime 0.5 and delta 0.016, this fires on about the 32nd frame.
        if (openAge > openTime) {
            setFullyOpen();
        }
    }
    
    public void updateClose(float delta) {
	    closeAge += closeSpeed * delta;
	    camera.updateCameraZoomOut(closeAge);

	    // Cleared every close frame because close() itself leaves fullyOpen set.
	    fullyOpen = false;

	    setInputBounds();

        if (closeAge > closeTime) {
            setFullyClosed();
        }
    }
    
    protected void setFullyOpen() {
        opening = false;
        fullyOpen = true;
        fullyClosed = false;
        closing = false;
        openAge = 0;
	    openAlpha = 1;
        closeAge = 0;

        // Resetting the camera to a plain ortho view ends any zoom left by the animation.
        camera.setToOrtho(false, engine.width, engine.height);

	    setInputBounds();
    
    }

    public void setInputBounds() {
        // The rectangle is padded by 0.5% of engine.mindim on every side; with mindim 1000, bounds
        // (10,10,100,50) become (5,5,110,60).
        float factor = 0.005f;
        float dim = engine.mindim;

        inputBounds.set(currentBounds.x - factor * dim, currentBounds.y - factor * dim, currentBounds.width + 2 * factor * dim, currentBounds.height + 2 * factor * dim);
    }
    
    public void setFullyClosed() {
        opening = false;
        fullyOpen = false;
        fullyClosed = true;
        closing = false;
        closeAge = 0;
        openAge = 0;
	    // The fragment is removed from the manager before the subclass hook runs.
	    engine.fragmentManager.removeFragment(this);
        onFullyClosed();
    }

    protected void onFullyClosed() {

    }

    public void preload() {
        if (!initialized)
        {
            init();
        }
        
    }

    public void render(SpriteBatch batch, float delta)
    {
        if (!initialized)
        {
            init();
        }

        if (uiUpdateScheduled) {
            uiUpdateTimer += delta;
        }

        // Keeps uiUpdateScheduled true for just over 0.12 s after loadContents; the timer itself
        // is reset only when the flag is next set.
        if (uiUpdateTimer > 0.12f) {
            setUiUpdateScheduled(false);
        }

        if (opening) {
            updateOpen(delta);
        } else if (closing) {
            updateClose(delta);
        }

	    // Subclasses call this first, so their drawing uses the animated camera projection; the
	    // batch is not begun here.
	    camera.update();
	    batch.setProjectionMatrix(camera.combined);
    }
    
    public void updateInput(float delta) {

	    if (Gdx.input.isTouched() || Gdx.input.justTouched()) {
		    // Screen y is flipped because Gdx input measures y from the top while the bounds are
		    // bottom-up.
		    if (inputBounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY())) {
                if (closing) {
                    // While closing, a touch inside still binds input only during the first 0.02
                    // of closeAge.
                    if (closeAge < 0.02f) {
                        engine.bindInput();
                    }
                } else {
                    engine.bindInput();
                }

            } else {
                onTouchOutsideBounds();
            }
        }

	    // Swipes are only tracked on fragments taller than 30% of engine.mindim.
	    if (currentBounds.height > engine.mindim * 0.3f) {
		    checkInputSwipe(delta);
	    }
    }

	private void checkInputSwipe(float delta) {
		if (!isBeingTouched) {
            // A press starts tracking only if it lands strictly inside the unpadded currentBounds.
            if ((Gdx.input.isTouched() || Gdx.input.justTouched()) && Gdx.input.getX() > currentBounds.getX() && engine.height - Gdx.input.getY() > currentBounds.getY() && Gdx.input.getX() < currentBounds.getX() + currentBounds.getWidth() && engine.height - Gdx.input.getY() < currentBounds.getY() + currentBounds.getHeight()) {
                isBeingTouched = true;
                touchDownX = Gdx.input.getX();
                touchDownY = Gdx.input.getY();
            }
        } else {
            touchAge += delta;

            if(!Gdx.input.isTouched()) {
                isBeingTouched = false;
                totalTouchTime = touchAge;

                // Only releases held between 0.1 and 0.6 s count as swipes.
                if (totalTouchTime < 0.6f && totalTouchTime > 0.1f)
                {
                    touchUpX = Gdx.input.getX();
                    touchUpY = Gdx.input.getY();
                    // The required horizontal travel grows with hold time. With centimeterInPixels
                    // 100 and a 0.3 s hold, the factor is 1.6, so dx must exceed 160. A move of dx
                    // 200, dy 50 passes, since 50 < 165 and 50 < 140; a down point right of the up
                    // point means a left swipe.
                    touchTimeFactor = (1 + totalTouchTime * 2);

                    touchDistPixels = Math.abs(touchDownX - touchUpX);
                    touchDistPixelsY = Math.abs(touchDownY - touchUpY);

                    if (touchDistPixels > engine.centimeterInPixels * touchTimeFactor && touchDistPixelsY < (engine.centimeterInPixels * 1.65f) && touchDistPixelsY < touchDistPixels * 0.7f) {
                        if (touchDownX > touchUpX) {
                            onSwipeLeft();
                        } else {
                            onSwipeRight();
                        }
                    }
                }

                // Reset on every release, swipe or not, so the next press times from zero.
                touchAge = 0;
            }
        }
	}

	protected void onSwipeRight() {
	}
	protected void onSwipeLeft() {
	}

	protected void onTouchOutsideBounds() {
    }

    public void loadContents() {
        setUiUpdateScheduled(true);
    }
    
    public void dispose() {
    
    }

    public void setUiUpdateScheduled(boolean scheduled) {
        uiUpdateScheduled = scheduled;
        if (scheduled) {
            uiUpdateTimer = 0;
        }
    }
    
    public boolean onBackPressed()
    {
        boolean consumed = false;
        
        if (isInMainStack)
        {
            close();
            consumed = true;
        }
        
        return consumed;
    }
    
    public Color getBgColor()
    {
        return bgColor;
    }

    public void setBgColor(Color bgColor)
    {
        this.bgColor = bgColor;
    }

    public Scroller getScroller() {
        return scroller;
    }

    public void setScroller(Scroller scroller) {
        this.scroller = scroller;
    }

    public Rectangle getCurrentBounds()
    {
        return currentBounds;
    }

    public void setCurrentBounds(Rectangle currentBounds)
    {
        this.currentBounds = currentBounds;
    }
    
    public String getGeneralTitle()
    {
        return generalTitle;
    }
    
    public void setGeneralTitle(String generalTitle)
    {
        this.generalTitle = generalTitle;
    }

	public void setRequestFinished() {
	}

	public boolean isBgVisible() {
		return bgVisible;
	}

	public void setBgVisible(boolean bgVisible) {
		this.bgVisible = bgVisible;
	}

	public EngineController.FragmentStateType getType() {
		return type;
	}

	public void setType(EngineController.FragmentStateType type) {
		this.type = type;
	}

	public void onAssetPathsForViewReceived(ISFSObject assets) {

		if (!initialized) {
		    init();
        }
	}
}
