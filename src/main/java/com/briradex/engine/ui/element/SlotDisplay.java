/*
 * Holds the layout and animation state of one capsule slot: its rectangle, an inflated glow
 * rectangle, and the button, lock and pedestal placed inside or below it. initSizing() must run
 * before rendering, and button and pedastal must already be assigned, since it positions them. The
 * ready animation spins and swells a ray ring, then settles it smaller and slower. The open
 * animation adds a second ring and a white screen fade. renderPulsingGlow() advances both
 * animations each frame.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;

public class SlotDisplay {
    
    EngineController engine;
    public StoreManager.UserCapsule capsule;
    public long capsuleId;
    public Rectangle bounds;
    public Rectangle pulseBounds;
    public Button button;
    public Button lock;
    public Button pedastal;
    public Label label;
    public Label timeLeftLabel;
    public String timeLeft;
    public long expirationMillis;
    /**
     * Extra size swung in and out by the glow pulse; initSizing sets it to 40% of the slot width.
     */
    public float pulseSize;
    public float glowAge;
    public boolean readyAnimActive;
    public float glowPulse;
    public boolean openAnimActive;
    public boolean empty;
    float readyAnimAge;
    float readyAnimColorAlpha;
    float readyAnimSpeed;
    float readyAnimRot;
    float readyAnimSizeFactor;
    float lockAlpha;
    /**
     * White screen fade opacity, from 0 to 1, which rises only once the open animation is past 0.5
     * seconds.
     */
    float screenFadeWhiteAlpha;
    float openAnimColorAlpha;
    float openAnimSpeed;
    float openAnimRot;
    float openAnimSizeFactor;
    float openAnimAge;
    
    public SlotDisplay(EngineController engine) {
        this.engine = engine;
    }
    
    public boolean renderPulsingGlow(SpriteBatch batch, float dt, float globalAge, int index) {
        
        // Nothing is advanced or drawn until the ready animation is active, but the return value
        // below still reflects any fade left from earlier frames.
        if(readyAnimActive) {
            updateAnimValues(dt, index);
            // Render soft glow
            batch.setColor(0f,0.7f,1f,0.95f);
            // The glow stays centred and swings by up to pulseSize: for a slot 100 wide,
            // pulseBounds is 180 wide and pulseSize is 40, so the glow spans 140 to 220.
            batch.draw(engine.game.assetProvider.shopSoftGlow, pulseBounds.x - (0.5f * pulseSize * glowPulse), pulseBounds.y - (0.5f * pulseSize * glowPulse), pulseBounds.width + (pulseSize*glowPulse), pulseBounds.height + (pulseSize*glowPulse));
            // Render ray ring figure
            batch.setColor(1,1,1,readyAnimColorAlpha);
            float rrSize = bounds.width * 1.8f * readyAnimSizeFactor;
            // The ring is 1.8 slot widths times the size factor, centred on the slot, with its
            // origin at its own centre so it spins in place; at factor 1.2, a slot 100 wide gets a
            // ring 216 across.
            batch.draw(engine.game.assetProvider.rayRing, bounds.x + (bounds.width * 0.5f) - (0.5f*rrSize), bounds.y + (bounds.height * 0.5f) - (0.5f*rrSize), rrSize*0.5f, rrSize*0.5f, rrSize, rrSize, 1,1, readyAnimRot);
            // Render open ray ring figure
            batch.setColor(1,1,1,openAnimColorAlpha);
            float openRrSize = bounds.width * 1.8f * openAnimSizeFactor;
            batch.draw(engine.game.assetProvider.rayRing, bounds.x + (bounds.width * 0.5f) - (0.5f*openRrSize), bounds.y + (bounds.height * 0.5f) - (0.5f*openRrSize), openRrSize*0.5f, openRrSize*0.5f, openRrSize, openRrSize, 1,1, openAnimRot);
        }
        
        if(screenFadeWhiteAlpha > 0f) {
            return true;
        } else {
            return false;
        }
    }
    
    private void updateAnimValues(float dt, int index) {
        readyAnimAge += dt;
        glowAge += dt;
        // Subtracting the slot index shifts each slot's phase, so neighbouring slots pulse out of
        // step.
        glowPulse = (float)Math.cos(glowAge * 4.3f - index);
            if(openAnimActive) {
                openAnimAge += dt;
                // The white fade waits 0.5 seconds, then rises at 2.3 per second, reaching 1 about
                // 0.93 seconds after opening began.
                if(openAnimAge > 0.5f) {
                    screenFadeWhiteAlpha += dt * 2.3f;
                    if(screenFadeWhiteAlpha > 1f) {
                        screenFadeWhiteAlpha = 1f;
                    }
                }
                // While opening, both rings grow by 7 per second with no cap, and the open ring's
                // spin speeds up by 1600 per second from 500.
                openAnimSpeed += dt * 1600;
                // Open Alpha
                openAnimColorAlpha += dt * 2.6f;
                if(openAnimColorAlpha > 0.6f) {
                    openAnimColorAlpha = 0.6f;
                }
                // Open Size
                openAnimSizeFactor += dt * 7f;
                // Ready Alpha
                readyAnimColorAlpha += dt * 0.6f;
                if(readyAnimColorAlpha > 1f) {
                    readyAnimColorAlpha = 1f;
                }
                // Ready Size
                readyAnimSizeFactor += dt * 7;
                readyAnimSpeed += dt * 5;
                SmartLog.log("readyAnimSpeed: " + readyAnimSpeed);
            } else {
                // Ready
                if(readyAnimAge < 1.1f) {
                    // During the first 1.1 seconds, the ring grows at 1.4 per second to the 1.2
                    // cap (reached near 0.86 seconds), its spin speed climbs to about 220, and its
                    // opacity reaches about 0.22.
                    readyAnimColorAlpha += dt * 0.2f;
                    if(readyAnimColorAlpha > 0.6f) {
                        readyAnimColorAlpha = 0.6f;
                    }

                    readyAnimSizeFactor += dt * 1.4f;
                    if(readyAnimSizeFactor > 1.2f) {
                        readyAnimSizeFactor = 1.2f;
                    }

                    readyAnimSpeed += dt * 200;

                } else {
                    // After 1.1 seconds it settles: opacity keeps rising to 0.65, spin slows by
                    // 100 per second to a floor of 60, and size shrinks by 1 per second to 0.72.
                    readyAnimColorAlpha += dt * 0.2f;
                    if(readyAnimColorAlpha > 0.65f) {
                        readyAnimColorAlpha = 0.65f;
                    }

                    readyAnimSpeed -= dt * 100;
                    if(readyAnimSpeed < 60) {
                        readyAnimSpeed = 60;
                    }

                    readyAnimSizeFactor -= dt;
                    if(readyAnimSizeFactor < 0.72f) {
                        readyAnimSizeFactor = 0.72f;
                    }
                }
            }
            readyAnimRot += readyAnimSpeed * dt;
            openAnimRot += openAnimSpeed * dt;
    }
    
    public void renderBorder(SpriteBatch batch, float alpha, float delta) {
        batch.setColor(Color.WHITE);
    }
    
    public void onCapsuleOpened() {
        
    }
    
    public void initSizing(float x, float y, float width, float height) {
        readyAnimActive = false;
        bounds = new Rectangle(x, y, width, height);
        // Glow extends past the slot by this fraction on each side
        float pulseInflationPercent = 0.4f;
        // With 0.4 inflation, a slot at x 0 and 100 wide gives a glow rectangle starting at -40
        // and 180 wide.
        pulseBounds = new Rectangle(x - (width*pulseInflationPercent), y - (height*pulseInflationPercent), width * (1f + 2f * pulseInflationPercent), height *(1f + 2f * pulseInflationPercent));
        // The button is inset 6% horizontally, raised by 23% of the slot height, and sized at 88%.
        // The pedestal sits below the slot's bottom edge, lower in landscape (-13%) than in
        // portrait (-4%).
        button.set(bounds.x + (bounds.width * 0.06f), bounds.y + (bounds.height * 0.23f), bounds.width * 0.88f, bounds.height * 0.88f, true);
        if(engine.landscape) {
            pedastal.set(bounds.x + (bounds.width * 0.05f), bounds.y + (bounds.height * -0.13f), bounds.width * 0.9f, bounds.height * 0.11f, true);
        } else {
            pedastal.set(bounds.x + (bounds.width * 0.05f), bounds.y + (bounds.height * -0.04f), bounds.width * 0.9f, bounds.height * 0.11f, true);
        }
        // The lock is optional here and is placed relative to button.bounds.
        if(lock!=null) {
            lock.set(button.bounds.x + (button.bounds.width * 0.06f), button.bounds.y + (button.bounds.height * 0.15f), button.bounds.width * 0.88f, button.bounds.height * 0.78f, true);
        }
        pulseSize = bounds.width * 0.4f;
    }

    public void startReadyAndOpenAnimation() {
        resetAnims();
        startReadyAnimation();
        // Runs one 0.1 second ready step for slot index 1 while openAnimActive is still false
        // after the reset, so the ready ring starts at opacity 0.02, size 0.14, speed 20 and
        // rotation 2 before opening begins.
        updateAnimValues(0.1f, 1);
        startOpenAnimation();
    }

    public void startReadyAnimation() {
        // Guarded, so repeated calls while the animation is active do not restart it.
        if(!readyAnimActive) {
            readyAnimActive = true;
            readyAnimAge = 0f;
            readyAnimColorAlpha = 0f;
            readyAnimSizeFactor = 0f;
            readyAnimRot = 0f;
            readyAnimSpeed = 0f;
            screenFadeWhiteAlpha = 0f;
        }
    }

    public void startOpenAnimation() {
        if(!openAnimActive) {
            screenFadeWhiteAlpha = 0f;
            openAnimActive = true; 
            openAnimAge = 0f;
            openAnimColorAlpha = 0f;
            openAnimSizeFactor = 1.1f;
            openAnimRot = 0f;
            openAnimSpeed = 500;
        }
    }
    
    public float getScreenWhiteFadeAlpha() {
        return screenFadeWhiteAlpha;
    }

    /**
     * Gives both animations the same start values their start methods use but leaves them
     * inactive; glowAge is kept.
     */
    public void resetAnims() {
        // Ready
        readyAnimActive = false;
        readyAnimAge = 0f;
        readyAnimColorAlpha = 0f;
        readyAnimSizeFactor = 0f;
        readyAnimRot = 0f;
        readyAnimSpeed = 0f;
        screenFadeWhiteAlpha = 0f;
        // Open
        openAnimActive = false;
        openAnimAge = 0f;
        openAnimColorAlpha = 0f;
        openAnimSizeFactor = 1.1f;
        openAnimRot = 0f;
        openAnimSpeed = 500;
    }

    public void setReadyAnimAge(float readyAnimAge) {
        this.readyAnimAge = readyAnimAge;
    }

    public void renderLock(SpriteBatch batch, float delta) {
        // The lock is hidden while either animation runs; unlike initSizing, this expects lock to
        // be set.
        if(!readyAnimActive && !openAnimActive) {
            lock.render(batch, delta);
        }
    }
}
