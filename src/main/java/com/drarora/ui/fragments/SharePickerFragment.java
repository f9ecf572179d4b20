/*
 * Shows a popup of three share buttons and a close button for the thread that the wall manager has
 * in focus. init builds the buttons once; each open sizes the popup to the screen and stacks the
 * buttons inside it. The popup is a wider centred box in landscape and a shorter full-width band
 * in portrait. updateInput reads the focused thread on every call and passes its name, content and
 * the sharing link to the chosen action-resolver call, closing the popup first.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

/**
 * "Share with..." popup for the focused tile (wallManager.getFocusWallThread()), opened from the
 * tile's drawer: Facebook (actionResolver.shareLink), SMS (sendSms) or another app (startShare),
 * each with the app's sharing link. Every choice closes the popup.
 */
public class SharePickerFragment extends PopupFragmentBase {

    Button facebook, sms, other, close;
    String titleString;

    public SharePickerFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        titleString = engine.languageManager.getLang("POPUP_SHARE_WITH");
        facebook = makeButton(Colors.get("buttonBlue"), engine.game.assetProvider.facebookIcon, engine.languageManager.getLang("PREF_FACEBOOK"));
        // SMS has no translated label; its button shows this literal text.
        sms = makeButton(new Color(0.3f, 0.3f, 0.3f, 1f), engine.game.assetProvider.shareIcon, "SMS");
        other = makeButton(new Color(0.3f, 0.3f, 0.3f, 1f), engine.game.assetProvider.postShare, engine.languageManager.getLang("MENU_SETTINGS_OTHER"));

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1, 1, 1, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
    }

    /**
     * Gives the three share buttons a shared look; a null icon leaves the button with a label
     * only.
     */
    private Button makeButton(Color color, TextureRegion icon, String label) {
        Button button = new Button(engine, 0, 0, 1, 1, false);
        button.setTexture(engine.game.assetProvider.buttonShaded);
        button.setColor(color);
        button.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        if (icon != null) {
            button.setIcon(icon);
            button.setIconShrinker(0.12f);
        }
        button.setWobbleReact(true);
        button.setTextAlignment(Align.center);
        button.setLabel(label);
        button.setSound(engine.game.assetProvider.buttonSound);
        return button;
    }

    @Override
    public void open(boolean fromFullscreen) {
        super.open(fromFullscreen);

        // In landscape the popup is 60% by 70% of the screen, 20% in from the left and bottom. In
        // portrait it is 90% by 45%, starting 5% in and 30% up.
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.2f, engine.height * 0.2f, engine.width * 0.6f, engine.height * 0.7f);
        } else {
            currentBounds.set(engine.width * 0.05f, engine.height * 0.3f, engine.width * 0.9f, engine.height * 0.45f);
        }
        float closeSize = engine.mindim * 0.078f;
        float bh = engine.mindim * 0.12f;
        float bx = currentBounds.x + currentBounds.width * 0.15f;
        float bw = currentBounds.width * 0.7f;
        // The rows sit 24% of the popup height apart. For example, a 900 px tall portrait popup
        // with a mindim of 1000 px puts them 216 px apart with 120 px tall buttons.
        facebook.set(bx, currentBounds.y + currentBounds.height * 0.56f, bw, bh, false);
        sms.set(bx, currentBounds.y + currentBounds.height * 0.32f, bw, bh, false);
        other.set(bx, currentBounds.y + currentBounds.height * 0.08f, bw, bh, false);
        // The X button is 0.9 of closeSize and sits in the top right corner, 0.95 of closeSize
        // below the top edge.
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - 0.95f * closeSize, closeSize * 0.9f, closeSize * 0.9f, true);
        for (Button b : new Button[] {facebook, sms, other, close}) {
            b.setWobbleReact(true);
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        for (Button b : new Button[] {facebook, sms, other}) {
            b.render(batch, delta);
            b.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
        }
        close.render(batch, delta);
        // The title uses the large scale and a dark colour; the colour is set back to white
        // afterwards for later text.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
        engine.game.assetProvider.fontMain.setColor(0.2f, 0.2f, 0.2f, 1);
        engine.game.assetProvider.fontMain.draw(batch, titleString, currentBounds.x + currentBounds.width * 0.08f,
                currentBounds.y + currentBounds.height * 0.93f, currentBounds.width * 0.84f, Align.center, true);
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        // A close tap returns at once, so no share button is checked in the same call.
        if (close.checkInputWide()) {
            close();
            return;
        }
        // A missing thread or a null name or content becomes an empty string, so the share still
        // goes out with the link.
        WallThread thread = engine.wallManager.getFocusWallThread();
        String name = thread != null && thread.getName() != null ? thread.getName() : "";
        String text = thread != null && thread.getContent() != null ? thread.getContent() : "";
        String link = engine.specializer.linkForSharing;
        if (facebook.checkInput()) {
            close();
            engine.actionResolver.shareLink(name, text, link, "", false);
        } else if (sms.checkInput()) {
            close();
            // The SMS carries only the translated lead text followed by the link, not the thread's
            // name or content.
            engine.actionResolver.sendSms(engine.languageManager.getLang("SHARE_SMS_LANGUAGE") + link);
        } else if (other.checkInput()) {
            close();
            // Other apps get the text "name - content link", with the name passed as a separate
            // argument.
            engine.actionResolver.startShare(name + " - " + text + " " + link, name);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back always closes the popup and reports the press as handled.
        close();
        return true;
    }
}
