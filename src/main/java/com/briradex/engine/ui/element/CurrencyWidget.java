/*
 * Draws one animated currency icon. A fixed translucent circle sits behind two counter-rotating,
 * pulsing glitter layers, with the currency texture drawn on top. Its age builds up from the delta
 * values passed to render, so each instance animates on its own clock. Position and size come from
 * setPos and setSize, which hold the lower-left corner and the dimensions.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;

public class CurrencyWidget {

    EngineController engine;
    TextureRegion tex;
    float x, y, w, h;
    float age;
    float rot;
    float wiggler, wiggla;
    Color color;

    public CurrencyWidget(EngineController engine, boolean isSoft) {
        this.engine = engine;
        if (isSoft) {
            tex = engine.game.assetProvider.softCur;
            color = Color.WHITE;
        } else {
            tex = engine.game.assetProvider.hardCur;
            color = Color.WHITE;
        }
    }

    public void setTextureRegion(TextureRegion tex) {
        this.tex = tex;
    }

    public void setSize(float w, float h) {
        this.w = w;
        this.h = h;
    }

    public void setPos(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void render(SpriteBatch spriteBatch, float delta, float alphaFactor) {
        spriteBatch.setColor(0, 0, 0, 0.4f * alphaFactor);
        age += delta;
        // The glitter rotation swings between -900 and +900 degrees over a period of about 42
        // seconds. The two scale factors pulse between about 0.86 to 1.0 and 0.76 to 1.0 at
        // slightly different speeds, so the layers drift out of step.
        rot = 900f * (float) Math.sin(age * 0.15f);
        wiggler = 0.93f + 0.07f * (float) Math.cos(age * 2.0f);
        wiggla = 0.88f + 0.12f * (float) Math.sin(age * 2.1f);

        spriteBatch.setColor(1, 1, 1, 0.85f);
        // The circle is 1.4 times the icon's size and offset by 0.2 of it, so it is centred on the
        // icon. Its alpha is fixed at 0.85 and does not follow alphaFactor.
        spriteBatch.draw(engine.game.assetProvider.circle, x - w * 0.2f, y - h * 0.2f, w * 1.4f, h * 1.4f);

        spriteBatch.setColor(color.r, color.g, color.b, 0.3f * alphaFactor);
        // The two glitter layers use opposite rotations and different stretch factors, drawn at
        // 30% of alphaFactor.
        spriteBatch.draw(engine.game.assetProvider.glitter, x - w * 0.05f * wiggler, y, w * 0.5f, h * 0.5f, (w * wiggler) * 1.1f, (h * wiggler) * 1.1f, 1, 1, rot, true);

        spriteBatch.draw(engine.game.assetProvider.glitter, x - w * 0.12f * wiggla, y - h * 0.04f * wiggla, w * 0.5f, h * 0.5f, (w * wiggla) * 1.26f, (h * wiggla) * 1.12f, 1, 1, -rot, true);

        spriteBatch.setColor(color.r, color.g, color.b, alphaFactor);
        spriteBatch.draw(tex, x, y, w, h);
    }

    public float getCentX() {
        return x + w * 0.5f;
    }

    public float getCentY() {
        return y + h * 0.5f;
    }

    public TextureRegion getTex() {
        return tex;
    }
}
