/*
 * Draws a header row: a tinted ribbon strip with a single-line title label and an optional icon
 * just left of the title. init builds the label, measures the title with a GlyphLayout to record
 * titleWidth, and sets starting bounds. updateUi then recomputes marginBounds, drawBounds,
 * iconBounds and fullBounds on each layout pass from the given x, y and width, and render draws
 * only from those bounds, so updateUi must run before render. open, close and lockOpen are empty
 * here, and updateInput only polls the inviteFriends button, whose hit calls the empty
 * onOpenClicked.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;
import java.util.Iterator;

public class SlideTitle extends SlideBase {

    /**
     * Created in init, so setTextAlign and any other use of the label need init to have run first.
     */
    Label textLabel;

    /**
     * Set to 0.85 by init and reachable only through its getter and setter in this class.
     */
    float textScalar;
    int textAlign;

    public int getTextAlign() {
        return textAlign;
    }

    /**
     * Keeps the stored value and the label's alignment in step; textLabel is null until init.
     */
    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;

        textLabel.setAlign(textAlign);
    }

    TextureRegion iconRegion;
    /**
     * Region width divided by height, used to derive iconBounds width from its height in updateUi.
     */
    float iconAspectRatio;

    Button inviteFriends;

    Rectangle iconBounds;

    public SlideTitle(EngineController engine){
        super(engine);
    }

    boolean labelSizeSet;

    public void init(String title, float x, float y, float width, Pane parentPane, Color color){
        textAlign = Align.center;
        this.title = title;
        this.color = color;

        titleTextBounds = new GlyphLayout();
        titleHeight = 0;

        // The label is 22% of the slide width tall. For example, width 500 gives 110, and 1% of
        // that, 1.1, is used as the top and bottom padding.
        float textHeightActual = width * 0.22f;

        textLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 1.04f);
        textLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.6f);
        textLabel.setCenterVertically(true);
        textLabel.setSingleLine(true);
        textLabel.setTopPadding(textHeightActual * 0.01f);
        textLabel.setSidePadding(engine.mindim * 0.015f);
        textLabel.setBottomPadding(textHeightActual * 0.01f);
        textLabel.setAlign(Align.center);
        textLabel.setColor(new Color(0.15f, 0.15f, 0.15f, 1.0f));
        textLabel.setPosition(0, 0);
        textLabel.setSize(width, textHeightActual);
        textLabel.setContent(this.title);

        // An empty title skips measuring, so titleWidth keeps its earlier value (0 on a first
        // init).
        if(this.title.length() < 1){
            titleHeight = 0;
        }
        else{
            // GlyphLayout measures at the font's current scale, so the shared font is rescaled
            // first; the scale stays changed for other users of fontMain.
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);

            // Wraps at drawBounds.width as it stands here, before drawBounds is recomputed further
            // down.
            titleTextBounds.setText(engine.game.assetProvider.fontMain, this.title, Color.WHITE, drawBounds.width, Align.left, true);
            titleHeight = titleTextBounds.height;
            titleWidth = titleTextBounds.width;
        }

        setParentPane(parentPane);
        isOpen = false;
        opening = false;
        closing = false;

        openAge = 0;
        wobbleIntensity = 0;

        // The bar hangs down from y and is 16% of width tall. For example, width 500 and y 800
        // give y 720 and height 80, with marginX 20 and marginY 6.4.
        marginBounds.set(x, y - width * 0.16f, width, width * 0.16f);
        marginX = width * 0.04f;
        marginY = marginBounds.height * 0.08f;
        depressed = false;
        buttons = new ArrayList<Button>();

        drawBounds.set(
                x + marginX,
                marginBounds.y + marginY,
                marginBounds.width - marginX * 2,
                marginBounds.height - marginY * 2
        );

        sound = engine.game.assetProvider.buttonSound;

        // Starts full width; updateUi resizes and moves it only when an icon has been set.
        iconBounds = new Rectangle(0, marginBounds.y, width, marginBounds.height);

        inviteFriends = new Button(
                engine,
                engine.width * 0.1f,
                engine.height * 0.15f,
                width * 0.8f,
                engine.height * 0.12f,
                false
        );
        inviteFriends.setTexture(engine.game.assetProvider.buttonShaded);
        inviteFriends.setIconShrinker(0.2f);
        inviteFriends.setColor(new Color(0.0f, 0.0f, 1.0f, 1.0f));
        inviteFriends.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        inviteFriends.setWobbleReact(true);
        inviteFriends.setLabel("Invite Friends");
        inviteFriends.setSound(engine.game.assetProvider.buttonSound);
        inviteFriends.setTextAlignment(Align.center);

        hasIcon = false;
        textScalar = 0.85f;
    }

    boolean hasIcon;
    /**
     * Needs init first, since the log reads titleTextBounds; a region with zero height makes the
     * ratio infinite or NaN.
     */
    public void setIcon(TextureRegion icon){
        hasIcon = true;
        iconRegion = icon;
        iconAspectRatio = ((float)iconRegion.getRegionWidth()) / ((float)iconRegion.getRegionHeight());
        Gdx.app.log("GUM", "setting icon ratio: " + iconAspectRatio);

        Gdx.app.log("GUM", "setting icon, text width: " + titleTextBounds.width);
    }

    @Override
    public void lockOpen() {

    }

    float titleHeight;
    float titleWidth;
    GlyphLayout titleTextBounds;

    @Override
    public void updateUi(float x, float y, float width, float openProgress) {
        updateOverscrollAlpha(openProgress);

        // Replaces the height measured in init with 5.5% of the smaller screen side; the bar is
        // 1.8 times that, e.g. mindim 1000 gives 55 and a 99-tall bar.
        titleHeight = engine.mindim * 0.055f;

        // Only 60% of the given width is used, starting at x rather than centred.
        width = width * 0.6f;
        float height = 1.8f * titleHeight;

        // When locked, the bar shrinks to 2% of the reduced width.
        if(locked){
            height = width * 0.02f;
        }

        float closedY = y - height;

        marginBounds.set(
                x,
                closedY,
                width,
                height
        );

        // marginX and marginY come from init. Raising the bottom by 1.5 marginY while shrinking by
        // 2 marginY leaves 1.5 marginY below the strip and 0.5 above.
        drawBounds.set(
                x + marginX,
                closedY + marginY * 1.5f,
                marginBounds.width - marginX * 2,
                marginBounds.height - marginY * 2
        );

        // The icon is 80% of the bar tall, and its width follows the ratio. For example, bar 99
        // and ratio 2 give 79.2 by 158.4. Half the free width, (drawBounds.width - titleWidth) /
        // 2, is where centred text starts, and the icon ends 0.3 icon widths before it.
        if(hasIcon){
            iconBounds.setSize(
                    marginBounds.height * 0.8f * iconAspectRatio,
                    marginBounds.height * 0.8f
            );

            // place the icon just left of the centered title text
            float iconX = drawBounds.x + (drawBounds.width - titleWidth) * 0.5f - iconBounds.width * 1.3f;
            // 10% of the bar is left below the icon and 10% above.
            iconBounds.setPosition(iconX, closedY + marginBounds.height * 0.1f);
        }

        fullBounds.set(
                marginBounds.x,
                marginBounds.y,
                marginBounds .width,
                marginBounds.height
        );

        // The label sits 30% up the strip and is sized to 40% of its height, so it fills the
        // middle band.
        textLabel.setPosition(drawBounds.x, drawBounds.y + drawBounds.height * 0.3f);

        // The size is forced only on the first layout pass; later width changes move the label but
        // do not resize it.
        if(!labelSizeSet){
            labelSizeSet = true;
            textLabel.setSizeForceResize(drawBounds.width, drawBounds.height * 0.4f);
        }

    }

    @Override
    public void render(SpriteBatch batch, float delta) {

        batch.setColor(color);
        batch.setColor(color);

        // Spans the full bar width but only the drawBounds height.
        batch.draw(engine.game.assetProvider.buttonRibbon, fullBounds.x, drawBounds.y, fullBounds.width, drawBounds.height);

        // Resets the tint to white so the label and icon are not coloured by the ribbon tint.
        batch.setColor(1,1, 1, 1);
        textLabel.render(batch, delta, 1.0f);

        if(hasIcon){
            batch.setColor(1,1, 1, 1);
            batch.draw(iconRegion, iconBounds.x, iconBounds.y,
                    iconBounds.width,
                    iconBounds.height
                    );
        }

    }

    @Override
    public void onOpenClicked() {

    }

    @Override
    public void updateInput() {
        if(inviteFriends.checkInput()){
            onOpenClicked();
        }
    }

    @Override
    public void cancelTouch(){
        // Clears the pressed state on the slide and on each entry of buttons, which init leaves
        // empty.
        close();
        depressed = false;
        Iterator<Button> buttonIterator = buttons.iterator();
        while(buttonIterator.hasNext()){
            buttonIterator.next().depressed = false;
        }
    }

    @Override
    public void open() {

    }

    @Override
    public void close() {

    }

    /**
     * Always false for this slide.
     */
    @Override
    public boolean checkButtonsDepressed() {
        return false;
    }

    public float getTextScalar() {
        return textScalar;
    }

    public void setTextScalar(float textScalar) {
        this.textScalar = textScalar;
    }
}
