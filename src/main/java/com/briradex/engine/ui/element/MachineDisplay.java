/*
 * Shows one shop machine as its image with a price button overlapping its bottom edge, fading the
 * price button in over time. setMachine must be called before render, since render reads the
 * machine's image and button asset. The price button starts with a generic tinted shop texture and
 * a gilded border, and switches once to the machine's own button texture as soon as that asset
 * reports it is loaded.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.ShopMachine;

public class MachineDisplay {
    EngineController engine;
    public String timeLeft;
    public boolean empty;
    public ShopMachine shopMachine;
    public long machineId;
    public Rectangle bounds;
    public Button button;
    public Label label;
    public Button priceButton;

    float buttonAlpha;
    float priceFontScale;
    boolean usingBasicButton;

    public MachineDisplay(EngineController engine) {
        this.engine = engine;
        bounds = new Rectangle(0, 0, 1, 1);
        button = new Button(engine, 0, 0, 1, 1, false);

        // Landscape layouts use the extra-small font scale for the price text instead of the
        // medium one.
        priceFontScale = engine.game.assetProvider.fontScaleMedium;
        if (this.engine.landscape) {
            priceFontScale = engine.game.assetProvider.fontScaleXXSmall;
        }

        Color priceButtonColor = Color.valueOf("a872a6");

        usingBasicButton = true;

        priceButton = new Button(engine, 0, 0, 1, 1, false);
        priceButton.setTexture(engine.game.assetProvider.shopButtonInside);
        priceButton.setIcon(engine.game.assetProvider.softCur);
        priceButton.setColor(priceButtonColor);
        priceButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        priceButton.setWobbleReact(true);
        priceButton.setLabel("");
        priceButton.setIgnoreIconForText(true);
        priceButton.setLabel("", engine.game.assetProvider.fontMain, priceFontScale);
        priceButton.setTextAlignment(Align.center);
        priceButton.setAutoPlacement(true);
        priceButton.setIconShrinker(-0.13f);
    }

    public void setMachine(final ShopMachine shopMachine) {
        this.shopMachine = shopMachine;
        machineId = shopMachine.id;
        // The price label is the machine's soft-currency cost turned into text, keeping the scale
        // chosen in the constructor.
        priceButton.setLabel(shopMachine.getSoftCurrencyCost() + "", engine.game.assetProvider.fontMain, priceFontScale);
    }

    public void setBounds(float x, float y, float width, float height) {
        bounds.set(x, y, width, height);
        button.set(bounds.x, bounds.y, bounds.width, bounds.height);
        // The price button spans the middle 80% of the width, is 17% of the height tall and starts
        // 4% of the height below the bottom edge.
        priceButton.set(bounds.x + bounds.width * 0.1f, bounds.y + bounds.height * -0.04f, bounds.width * 0.8f, bounds.height * 0.17f, false);
    }

    public void setX(float x) {
        bounds.setX(x);
        // Moves both buttons horizontally only, keeping their current y; the price button keeps
        // its 10% inset.
        button.set(bounds.x, button.bounds.y);
        priceButton.set(bounds.x + bounds.width * 0.1f, priceButton.bounds.y);
    }

    public void render(SpriteBatch batch, float delta) {
        // The switch happens once: after usingBasicButton turns false nothing in this class sets
        // it back, so the machine texture stays.
        if (usingBasicButton && shopMachine.shopMachineButton != null) {
            if (shopMachine.shopMachineButton.isLoaded) {
                usingBasicButton = false;
                priceButton.setTexture(shopMachine.shopMachineButton.getRegion());
                // White tint so the machine's own texture shows in its real colours instead of the
                // generic purple.
                priceButton.setColor(Color.WHITE);
            }
        }
        shopMachine.shopMachineImage.render(batch, delta, bounds.x, bounds.y, bounds.width, bounds.height, 1.0f);
        // At 2 per second the price button reaches full opacity after half a second.
        buttonAlpha += delta * 2.0f;
        if (buttonAlpha > 1) {
            buttonAlpha = 1f;
        }
        priceButton.renderAuto(batch, delta, buttonAlpha);
        // Sets the batch colour to the faded alpha before drawing the gilded border, which is only
        // drawn while the generic button is in use.
        batch.setColor(1, 1, 1, buttonAlpha);
        if (usingBasicButton) {
            priceButton.renderGildedBorder(batch, delta);
        }
    }
}
