/*
 * Shows one short-lived message box (a toast) at a time, fading it in and out while it draws over
 * the current frame. alert() and alertTop() choose the placement and post the message to the
 * render thread. doAlert() then resets the timer and measures the box in size(). Each render()
 * call advances the age, works out the fade alpha and draws the background and the wrapped text.
 * When the age passes maxAge, the alert hides itself. size() caches its layout in drawBounds and
 * paddingTop until the next message arrives.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;

public class AlertManager {

    EngineController game;
    boolean visible;
    /**
     * Seconds since the current message appeared, capped per frame by render().
     */
    float age;
    /**
     * True once drawBounds matches the current message, so size() does its layout work only once
     * per message.
     */
    boolean sized;
    float alpha;
    float maxAge;
    String message;
    Rectangle drawBounds;
    /**
     * Gap between the box's top edge and the first line of text, also added below the text when
     * the box height is set.
     */
    float paddingTop;
    /**
     * Chooses the upper placement in size(); set by the public alert methods before the message is
     * posted.
     */
    boolean onTop;

    public AlertManager(final EngineController game) {
        this.game = game;
    }

    public void init() {
        visible = false;
        age = 0;
        sized = false;
        alpha = 0;
        // A message stays for 3.5 seconds, or for 2.0 seconds when adminPriv is set.
        maxAge = 3.5f;

        if(game.adminPriv)
            maxAge = 2.0f;

        message = "";
        // A 1x1 box is kept until a message is measured; render() reads drawBounds only while an
        // alert is visible.
        drawBounds = new Rectangle(0, 0, 1, 1);
        resize();
    }

    public void resize() {

        if(visible) {
            size();
        }

    }

    public void render(final SpriteBatch batch, float delta) {

        if(visible) {

            // Capping the step at 0.2 seconds keeps one long frame, such as after a pause, from
            // using up most of a message's display time at once.
            if((delta > 0.2f)) {
                delta = 0.2f;
            }

            age += delta;
            if(age > maxAge) {
                visible = false;
            }
            else {

                // Linear fade over the first and last quarter second. With maxAge 3.5, age 0.1
                // gives alpha 0.4, age 1.0 gives 1, and age 3.4 gives (3.5 - 3.4) * 4 = 0.4.
                if(age > (maxAge - 0.25f))
                    alpha = (maxAge - age) * 4.0f;
                else if(age < 0.25f) {
                    alpha = age * 4.0f;

                }
                else
                    alpha = 1f;

                // Does nothing once sized is set; it retries every frame if the font was not yet
                // available when the message arrived.
                size();

                batch.begin();

                batch.setColor(0.3f, 0.3f, 0.3f, alpha);
                batch.draw(game.game.assetProvider.toast, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
                batch.setColor(1f, 1f, 1f, alpha);

                // The font is shared, so its scale is set again here, to the same value size()
                // measured with, before drawing; otherwise the wrapped text would not fit the
                // computed height.
                game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall * 1.1f);
                if(game.adminPriv)
                    game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleXXSmall * 1.1f);

                game.game.assetProvider.fontMain.setColor(1, 1, 1, alpha);
                // Text wraps to 90% of the box width, with a 5% margin on each side, and hangs
                // down from paddingTop below the top edge.
                game.game.assetProvider.fontMain.draw(batch, message,
                        drawBounds.x + (drawBounds.width * 0.05f), drawBounds.y + drawBounds.height - paddingTop, drawBounds.width * 0.9f, Align.center, true);

                batch.end();

            }

        }

    }

    public void alert(final String message) {

        onTop = false;
        // The message is applied on the render thread through postRunnable, so the fields render()
        // reads change between frames. Any exception is logged instead of being thrown.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                try {
                    doAlert(message);
                }
                catch(Exception e) {
                    SmartLog.logError("AlertManager alert catch-all", e);
                }
            }
        });

    }

    public void alertTop(final String message) {

        onTop = true;
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                try {
                    doAlert(message);
                }
                catch(Exception e) {
                    SmartLog.logError("AlertManager alert catch-all", e);
                }
            }
        });

    }

    /**
     * Restarts the display for a new message: age goes back to 0 and sized is cleared so the box
     * is measured again for this text.
     */
    private void doAlert(final String message) {

        this.message = message;
        visible = true;
        sized = false;
        age = 0;
        alpha = 1f;

        size();

    }

    public void size() {

        // For example, in portrait with game.width 1000 the box is placed at x 50 with width 900.
        // The upper placement puts its bottom edge at 76% of the height.
        if(!sized) {

            if(this.onTop) {

                if(game.landscape)
                    drawBounds.set((game.width * 0.25f), game.height * 0.76f, game.width * 0.5f, game.mindim * 0.2f);
                else
                    drawBounds.set((game.width * 0.05f), game.height * 0.76f, game.width * 0.9f, game.mindim * 0.2f);

            }
            else {

                if(game.landscape) {

                    if(game.adminPriv) {
                        drawBounds.set((game.width * 0.1f), game.mindim * 0.03f, game.width * 0.35f, game.mindim * 0.2f);
                    }
                    else
                        drawBounds.set((game.width * 0.25f), game.mindim * 0.2f, game.width * 0.5f, game.mindim * 0.2f);

                }
                else
                    drawBounds.set((game.width * 0.05f), game.mindim * 0.2f, game.width * 0.9f, game.mindim * 0.2f);

            }

            // Without a font, sized stays false and the box keeps its placeholder height until a
            // later call can measure it.
            if(game.game.assetProvider.fontMain != null) {

                game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall * 1.1f);
                if(game.adminPriv)
                    game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleXXSmall * 1.1f);


                GlyphLayout tempGlyphLayout = new GlyphLayout();
                // The wrap width here must match the 0.9 * width used when drawing, so the
                // measured height matches the drawn lines.
                tempGlyphLayout.setText(game.game.assetProvider.fontMain, message, Color.WHITE, drawBounds.width * 0.9f, Align.left, true);
                paddingTop = game.mindim * 0.05f;
                if(game.adminPriv)
                    paddingTop = game.mindim * 0.015f;

                // The box grows upward from the fixed bottom edge chosen above, so its height is
                // the text height plus padding above and below.
                drawBounds.height = tempGlyphLayout.height + (paddingTop * 2);
                sized = true;
            }

        }

    }


}
