/*
 * Lets a moderator mute the focused user for one of four fixed durations. open captures the
 * username, clears the reason, sizes the popup and lays out the reason field and the stacked
 * duration buttons. Each frame updateInput gives the reason field its input first, then checks
 * close, then the duration buttons. A duration tap sends modMuteUser with that duration's hours
 * and the current reason text, then closes the popup.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

/**
 * Moderator popup that mutes the focused user: the reason (prefilled by setMuteReason from the
 * report popup) goes along with the picked duration.
 */
public class MuteModFragment extends PopupFragmentBase {

    /**
     * Parallel to MUTE_LABELS and durationButtons: entry i gives the hours sent for button i, for
     * example 24 * 7 = 168 and 24 * 30 = 720. The button array is sized from this array, so
     * MUTE_LABELS needs at least as many entries.
     */
    static final int[] MUTE_HOURS = {1, 24, 24 * 7, 24 * 30};
    static final String[] MUTE_LABELS = {"1 hour", "24 hours", "7 days", "30 days"};

    InputField reasonField;
    Button close;
    Button[] durationButtons;
    /**
     * Taken once at open; it is empty when no user is focused, so the header then reads just "Mute
     * ".
     */
    String usernameString;

    public MuteModFragment(EngineController engine, FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        reasonField = new InputField(engine);
        reasonField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        reasonField.setPlaceholderContent("Mute reason");
        reasonField.setMaxChars(94);
        reasonField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
        reasonField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.4f));
        reasonField.setBackgroundColor(new Color(0.45f, 0.45f, 0.45f, 1.0f));
        reasonField.setUseShapeBackground(true);

        // One button per duration, each with the mute icon and its label; their bounds are set in
        // open.
        durationButtons = new Button[MUTE_HOURS.length];
        for (int i = 0; i < MUTE_HOURS.length; i++) {
            Button button = new Button(engine, 0, 0, 1, 1, false);
            button.setTexture(engine.game.assetProvider.buttonShaded);
            button.setColor(new Color(1.0f, 0.1f, 0.1f, 1.0f));
            button.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
            button.setWobbleReact(true);
            button.setTextAlignment(Align.center);
            button.setIcon(engine.game.assetProvider.modMute);
            button.setIconShrinker(0.12f);
            button.setLabel(MUTE_LABELS[i]);
            button.setSound(engine.game.assetProvider.buttonSound);
            durationButtons[i] = button;
        }

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean useOpenSound) {
        super.open(useOpenSound);

        usernameString = engine.state.focusUser != null ? engine.state.focusUser.username : "";
        // Cleared here; the report popup fills it through setMuteReason right after opening.
        reasonField.setContent("");

        // The popup is centred: half the width in landscape, 90% of the width in portrait.
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.25f, engine.height * 0.1f, engine.width * 0.5f, engine.height * 0.8f);
        } else {
            currentBounds.set(engine.width * 0.05f, engine.height * 0.15f, engine.width * 0.9f, engine.height * 0.7f);
        }

        float closeSize = engine.mindim * 0.078f;
        // The close button sits in the top-right corner at 0.9 of closeSize, inset from both
        // edges.
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f, closeSize * 0.9f, closeSize * 0.9f, true);

        reasonField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.6f, currentBounds.width * 0.9f, currentBounds.height * 0.16f);

        // Four rows below the reason field, 0.12 of the height apart.
        for (int i = 0; i < durationButtons.length; i++) {
            // Row i sits at 0.44 - 0.12i of the height, so the rows start at 0.44, 0.32, 0.20 and
            // 0.08. Each is 0.1 tall, leaving 0.02 gaps, and the top row ends at 0.54, below the
            // reason field at 0.6.
            durationButtons[i].set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * (0.44f - 0.12f * i), currentBounds.width * 0.6f, currentBounds.height * 0.1f, false);
            durationButtons[i].setWobbleReact(true);
        }
        close.setWobbleReact(true);
    }

    /**
     * Must be called after open, because open clears the field.
     */
    public void setMuteReason(String reason) {
        reasonField.setContent(reason);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        batch.begin();
        // The batch tint is reset to white so no leftover colour tints the buttons.
        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        close.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        for (Button button : durationButtons) {
            button.render(batch, delta);
            button.renderText(batch, engine.game.assetProvider.fontMain, 0.5f, engine.game.assetProvider.fontScaleSmall);
        }

        // The header and the subtitle each set fontMain's scale before drawing, so neither depends
        // on the scale renderText left behind.
        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.87f);
        engine.game.assetProvider.fontMain.draw(batch, "Mute " + usernameString, currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.94f, currentBounds.width * 0.7f, Align.center, true);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
        engine.game.assetProvider.fontMain.draw(batch, "Pick how long the mute lasts", currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.82f, currentBounds.width * 0.8f, Align.center, true);

        reasonField.render(batch, engine.game.assetProvider.fontInput, delta);

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // The reason field gets its input before the buttons are checked, so its text is current
        // when a duration is tapped.
        reasonField.updateInput(delta, false);

        // Close is checked before the duration buttons and returns at once, so one tap cannot both
        // close the popup and mute.
        if (close.checkInputWide()) {
            close();
            return;
        }

        for (int i = 0; i < durationButtons.length; i++) {
            if (durationButtons[i].checkInput()) {
                // The reason is sent exactly as typed, even when empty; the hours come from the
                // same index as the tapped button.
                engine.netManager.modMuteUser(engine.state.focusUser, MUTE_HOURS[i], reasonField.getContent());
                close();
                return;
            }
        }
    }
}
