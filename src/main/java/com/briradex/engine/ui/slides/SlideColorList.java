/*
 * Shows a grid of round color buttons from which the player picks a color for one target, such as
 * the VIP chat or username color. onColorsReceived stores the target, puts a white "no color"
 * entry first and builds a centered grid of 4 or 6 columns from the scroller's bounds. updateUi
 * later repositions the same buttons from the slide's bottom edge, and render draws them clipped
 * to the scroller, with a red diagonal dash over the first button. A press in updateInput maps the
 * button to its color, or to null for the first one, applies it and closes the color selector
 * fragment when something was applied.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;

import java.util.ArrayList;
import java.util.List;

public class SlideColorList extends SlideBase {

    float baseWidth;
    float paddedWidth;
    float padding;
    float firstRowY;
    float firstRowX;
    float lastRowX;
    /**
     * Zero-based index of the last row rather than a row count; the grid has rowsN + 1 rows.
     */
    int rowsN;
    int columnsN;
    int maxColumns;
    /**
     * Number of buttons in the last row, from 1 to maxColumns.
     */
    int lastRowCount;
    /**
     * The received colors with the white placeholder at index 0; colorButtons holds one button per
     * entry in the same order, which updateInput relies on for index 0.
     */
    List<Color> availColors;
    AssetProviderBase.ColorTarget target;
    List<Button> colorButtons;
    /**
     * Starts as the scroller's bounds when colors arrive; its height is then replaced with the
     * grid height, which updateUi uses as the slide height.
     */
    Rectangle colorButtonArea;
    boolean firstColorEmpty;
    Sprite dashSprite;

    public SlideColorList(EngineController engine) {
        super(engine);
    }

    public void init(float x, float y, float width, Pane parentPane) {

        this.title = "";
        this.setParentPane(parentPane);

        isOpen = false;
        opening = false;
        closing = false;

        openAge = 0f;
        wobbleIntensity = 0f;

        // Takes the parent pane's height and treats y as the top, shifting it down to the bottom
        // edge; the margins are zero, so both bounds match.
        float height = parentPane.drawBounds.height;
        y -= height;

        colorButtonArea = new Rectangle(0f, 0f, 1f, 1f);

        marginBounds.set(x, y, width, height);

        marginX = width * 0.0f;
        marginY = height * 0f;
        depressed = false;
        buttons = new ArrayList<>();

        drawBounds.set(
                x + marginX,
                y + marginY,
                width - marginX * 2f,
                height - marginY * 2f
        );

        // A red-tinted sprite of the pane texture, later sized and rotated into the strike-through
        // over the "no color" button.
        dashSprite = new Sprite(engine.game.assetProvider.pane);
        dashSprite.setColor(Color.RED);

        availColors = new ArrayList<>();
        colorButtons = new ArrayList<>();

    }

    @Override
    public void updateUi(float x, float y, float width, float modAlpha) {

        this.modAlpha = modAlpha;

        float height = colorButtonArea.height;
        // The slide height is the grid height but never less than half the scroller's height.
        if(height < parentPane.parentScroller.drawBounds.height * 0.5f) {
            height = parentPane.parentScroller.drawBounds.height * 0.5f;
        }
        y -= height;

        marginBounds.set(x, y, width, height);

        drawBounds.set(
                x + marginX,
                y + marginY,
                width - marginX * 2f,
                height - marginY * 2f
        );

        fullBounds.set(marginBounds.x, marginBounds.y, marginBounds.width, marginBounds.height);

        // Unlike onColorsReceived, which centers the grid vertically in the scroller, this starts
        // the grid at the slide's bottom edge.
        firstRowY = y;

        int i = 0;

        // update grid of buttons
        for(Button btn : colorButtons) {

            int rowN = (i / maxColumns);
            int colN = (i % maxColumns);
            // Only the row whose index equals rowsN uses the centered lastRowX; every other row
            // starts at firstRowX, and each higher row index raises y by one cell.
            float btnX = (rowN == rowsN) ? lastRowX + colN * paddedWidth : firstRowX + colN * paddedWidth;
            float btnY = firstRowY + rowN * paddedWidth;
            btn.set(btnX + padding, btnY + padding);

            i++;
        }

        // red dash over first button if active
        if(colorButtons.size() > 0) {
            Button btn = colorButtons.get(0);

            if(btn != null) {
                // Uses the same offsets as onColorsReceived, so the dash stays over button 0 after
                // a relayout.
                dashSprite.setPosition(btn.bounds.x - paddedWidth * 0.1f, btn.bounds.y + paddedWidth * 0.34f);
            }
        }
    }

    public void updateFriendButtonDisplay() {
        SmartLog.logStackTrace("updateFriendButtonDisplay()");
        SmartLog.logMethod();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {

        if(colorButtons.size() < 1) {
            return;
        }

        // Scissoring to the scroller's bounds clips any button scrolled outside the list.
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glScissor((int) parentPane.parentScroller.drawBounds.x, (int) parentPane.parentScroller.drawBounds.y, (int) parentPane.parentScroller.drawBounds.width, (int) parentPane.parentScroller.drawBounds.height);

        batch.setColor(1f, 1f, 1f, 1f * modAlpha);

        engine.game.assetProvider.fontMain.setColor(1f, 0.7f, 0.7f, 1f);
        // The font color and scale are set before the buttons render, for any label text they
        // draw.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        int i = 0;

        // render grid of buttons
        for(Button btn : colorButtons) {

            btn.render(batch, delta);

            i++;
        }

        if(firstColorEmpty) {
            // Drawn after the buttons so the dash lies on top of the first one.
            dashSprite.draw(batch);
        }

        // Flushing first sends the pending batched draws while the scissor is still on; otherwise
        // they could be drawn unclipped.
        batch.flush();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

    @Override
    public void onOpenClicked() {

    }

    @Override
    public void updateInput() {

        int i = 0;

        boolean changed = false;

        for(Button btn : colorButtons) {

            if(btn.checkInput()) {

                this.close();

                // picking one of these buttons is selecting the respective color... the first one stands for no color
                Color color = btn.color;
                // The first button is the white placeholder, so picking it sends null, meaning no
                // color.
                if(i == 0 && firstColorEmpty) {
                    color = null;
                }

                // set the picked color for the current target

                if(target == AssetProviderBase.ColorTarget.VIP_CHAT) {
                    // Each VIP target is applied only when the player has VIP: the local user is
                    // updated, then the same color is sent through netManager. Without VIP nothing
                    // changes and the selector stays open.
                    if (engine.initializer.getSelf().isHasVip()) {
                        engine.initializer.getSelf().setChatColor(color);
                        engine.netManager.setUserColor(color, AssetProviderBase.ColorTarget.VIP_CHAT);
                        changed = true;
                    }
                }
                else if(target == AssetProviderBase.ColorTarget.VIP_USERNAME) {
                    if (engine.initializer.getSelf().isHasVip()) {
                        engine.initializer.getSelf().setUsernameColor(color);
                        engine.netManager.setUserColor(color, AssetProviderBase.ColorTarget.VIP_USERNAME);
                        changed = true;
                    }
                }
                else if(target == AssetProviderBase.ColorTarget.VIP_USERNAME_PROFILE) {
                    if (engine.initializer.getSelf().isHasVip()) {
                        engine.initializer.getSelf().setUsernameProfileColor(color);
                        engine.netManager.setUserColor(color, AssetProviderBase.ColorTarget.VIP_USERNAME_PROFILE);
                        changed = true;
                    }
                }
                else if(target == AssetProviderBase.ColorTarget.VIP_AURA) {
                    if (engine.initializer.getSelf().isHasVip()) {
                        engine.initializer.getSelf().setAuraColor(color);
                        engine.netManager.setUserColor(color, AssetProviderBase.ColorTarget.VIP_AURA);
                        changed = true;
                    }
                }
                else if(target == AssetProviderBase.ColorTarget.VIP_PM_BOX) {
                    if (engine.initializer.getSelf().isHasVip()) {
                        engine.initializer.getSelf().setPmBoxColor(color);
                        engine.netManager.setUserColor(color, AssetProviderBase.ColorTarget.VIP_PM_BOX);
                        changed = true;
                    }
                }
                else if(target == AssetProviderBase.ColorTarget.VIP_BOARD_POST_BOX) {
                    if (engine.initializer.getSelf().isHasVip()) {
                        engine.initializer.getSelf().setBoardPostBoxColor(color);
                        engine.netManager.setUserColor(color, AssetProviderBase.ColorTarget.VIP_BOARD_POST_BOX);
                        changed = true;
                    }
                }
                else if(target == AssetProviderBase.ColorTarget.CHARM_FX_COLOR) {
                    // The charm effect color is sent without a VIP check and without updating the
                    // local user.
                    engine.netManager.setUserColor(color, AssetProviderBase.ColorTarget.CHARM_FX_COLOR);
                    changed = true;
                }

            }

            i++;
        }

        // close the selector once a color was applied
        if(changed) {
            engine.game.closeFragment(EngineController.FragmentStateType.COLOR_SELECTOR);
        }

    }

    @Override
    public void open() {

    }

    /**
     * Empty, so the close() called on each pick does nothing here; the selector is closed through
     * closeFragment instead.
     */
    @Override
    public void close() {

    }

    public void onColorsReceived(List<Color> cList, AssetProviderBase.ColorTarget target) {

        this.target = target;

        Scroller scroller = parentPane.parentScroller;

        // The grid is sized from the scroller's current bounds, and only the height is replaced
        // later.
        this.colorButtonArea.set(scroller.drawBounds.x, scroller.drawBounds.y, scroller.drawBounds.width, scroller.drawBounds.height);

        SmartLog.logMethod();

        // Always true here, so the placeholder is always inserted.
        firstColorEmpty = true;

        availColors.clear();
        availColors.addAll(cList);

        colorButtons.clear();

        if(firstColorEmpty) {
            availColors.add(0, Color.WHITE);
        }

        int colorCount = availColors.size();

        SmartLog.log("color list size: " + colorCount);

        rowsN = 1;
        columnsN = 1;
        maxColumns = 4;
        lastRowCount = 1;

        // 12 or more entries, placeholder included, switch the grid to 6 columns; fewer entries
        // use 4.
        if(colorCount >= 6 * 2) {
            maxColumns = 6;
        }

        paddedWidth = 0;
        baseWidth = 0;
        padding = 0;

        firstRowY = 0;
        firstRowX = 0;
        lastRowX = 0;

        // Worked example: 9 received colors give 10 entries and 4 columns, so rowsN = 9 / 4 = 2
        // (three rows), columnsN = 4 and lastRowCount = 10 % 4 = 2.
        rowsN = (colorCount - 1) / maxColumns;
        if(colorCount >= maxColumns) {
            columnsN = maxColumns;
        }

        // A full last row leaves a remainder of 0, which is turned into maxColumns.
        lastRowCount = colorCount % maxColumns;
        if(lastRowCount == 0) {
            lastRowCount = maxColumns;
        }

        // Each cell is a square of area width / maxColumns; a 400-wide area with 4 columns gives a
        // paddedWidth of 100.
        paddedWidth = colorButtonArea.width / maxColumns;
        // Centers the rows vertically: three rows of 100 make the grid start 150 below the area's
        // middle.
        firstRowY = colorButtonArea.y + colorButtonArea.height * 0.5f - (rowsN + 1) * paddedWidth * 0.5f;
        // Centers the last row: two buttons in a 400-wide area start 100 from its left edge.
        lastRowX = colorButtonArea.x + colorButtonArea.width * 0.5f - lastRowCount * 0.5f * paddedWidth;
        // With fewer colors than maxColumns, columnsN stays 1 and the single row is also the last
        // row, so it is centered too.
        if(columnsN == maxColumns) {
            firstRowX = colorButtonArea.x;
        }
        else {
            firstRowX = lastRowX;
        }

        // Each button keeps 5% padding on each side, so its width is 90% of the cell, e.g. 90 for
        // a cell of 100.
        padding = paddedWidth * 0.05f;
        baseWidth = paddedWidth - 2f * padding;

        int i = 0;

        // create grid of buttons
        for(Color color : availColors) {

            SmartLog.log("ColorSelector onColorsReceived Color found!: " + color);

            // calculate placement
            int rowN = (i / maxColumns);
            int colN = (i % maxColumns);
            float btnX = (rowN == rowsN) ? lastRowX + colN * paddedWidth : firstRowX + colN * paddedWidth;
            float btnY = firstRowY + rowN * paddedWidth;

            Button btn = new Button(engine, btnX + padding, btnY + padding, baseWidth, baseWidth, false);
            btn.setTexture(engine.game.assetProvider.circle);

            btn.setColor(color);
            btn.setWobbleReact(true);

            btn.setSound(engine.game.assetProvider.buttonSound);

            btn.setLabel(colN + "," + rowN);

            btn.setWobbleReactIntensityX(0.22f);
            btn.setWobbleReactIntensityY(0.22f);
            btn.setWobbleReact(true);

            colorButtons.add(btn);

            i++;

        }

        // The area height becomes the full grid height of rowsN + 1 cells, e.g. 300 for three rows
        // of 100.
        colorButtonArea.setHeight(rowsN * paddedWidth + paddedWidth);

        // red dash over the empty first color
        if(firstColorEmpty) {
            Button btn = colorButtons.get(0);

            // The dash is 1.2 cells long and 0.18 cells thick, rotated 45 degrees about its center
            // so it crosses the first button diagonally.
            dashSprite.setSize(1.2f * paddedWidth, paddedWidth * 0.18f);
            dashSprite.setOriginCenter();
            dashSprite.setPosition(btn.bounds.x - paddedWidth * 0.1f, btn.bounds.y + paddedWidth * 0.34f);
            dashSprite.setRotation(45);
        }

        // Requests a scroller relayout so that updateUi repositions the new buttons and sets the
        // slide height.
        scroller.scheduleUiUpdate();

    }


}
