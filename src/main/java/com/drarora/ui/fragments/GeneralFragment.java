/*
 * Shows a popup whose buttons and Confirm action depend on a kind read from the fragment manager.
 * open reads the kind and message, then lays out the box, the buttons, the close mark and the
 * message label. render and updateInput both use isInfoOnly, so the dismiss button, or else the
 * confirm and cancel pair, is both drawn and checked. Confirm closes the popup and then runs
 * doConfirm, which acts through the engine managers, often on engine.state.focusUser.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.GeneralFragmentStateType;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * The generic message and confirm popup. Callers set the message and the kind on the fragment
 * manager (setGeneralFramentMessage, setGeneralFragmentType) and then open GENERAL; the kind
 * decides the buttons and what Confirm does.
 */
public class GeneralFragment extends PopupFragmentBase {

    /**
     * All three action buttons are built once in init and placed again on every open; which ones
     * are shown depends on the kind.
     */
    Button confirm, cancel, dismiss;
    Button close;
    Label message;

    /**
     * Set on every open. isInfoOnly and doConfirm both branch on it.
     */
    GeneralFragmentStateType generalType;

    public GeneralFragment(EngineController engine, EngineController.FragmentStateType fragType) {
        super(engine, fragType);
    }

    @Override
    public void init() {
        super.init();

        // Confirm's label given here is set again on every open, since the disclaimer kind changes
        // it.
        confirm = makeButton(engine.languageManager.getLang("POPUP_GENERAL_CONFIRM"));
        cancel = makeButton(engine.languageManager.getLang("GENERAL_CANCEL"));
        dismiss = makeButton(engine.languageManager.getLang("POPUP_DISMISS"));

        close = new Button(engine, 0f, 0f, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // Long texts (the licence list) shrink to fit the box.
        message = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge);
        message.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        message.setColor(Color.WHITE);
        message.setSingleLine(false);
        message.setAlign(Align.center);
        // Holds a single space until open sets the real message; open also uses a space when the
        // message is null.
        message.setContent(" ");
    }

    /**
     * Creates a shaded buttonBlue button with the given label; open gives it its real position and
     * size.
     */
    private Button makeButton(String label) {
        Button button = new Button(engine, 0f, 0f, 1f, 1f, false);
        button.setTexture(engine.game.assetProvider.buttonShaded);
        button.setColor(Colors.get("buttonBlue"));
        button.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        button.setWobbleReact(true);
        button.setTextAlignment(1);
        button.setLabel(label);
        button.setSound(engine.game.assetProvider.buttonSound);
        return button;
    }

    @Override
    public void open(boolean fadeInBg) {
        super.open(fadeInBg);

        // The kind and text are read only here, so a shown popup keeps them until it is opened
        // again.
        generalType = engine.fragmentManager.getGeneralFragmentStateType();
        String text = engine.fragmentManager.getGeneralFragmentMessage();

        // GENERAL_TEXT gets a taller box. In portrait with a height of 1000, a long text's box
        // spans y 200 to 850, a short one's y 400 to 820.
        boolean longText = generalType == GeneralFragmentStateType.GENERAL_TEXT;
        float closeSize = engine.mindim * .078f;

        if (engine.landscape) {
            currentBounds.set(engine.width * .2f, engine.height * (longText ? .1f : .3f), engine.width * .6f, engine.height * (longText ? .85f : .6f));
        } else {
            currentBounds.set(engine.width * .05f, engine.height * (longText ? .2f : .4f), engine.width * .9f, engine.height * (longText ? .65f : .42f));
        }

        // Buttons sit 5% of the box height above its bottom for long texts and 10% otherwise; a
        // box at y 400 with height 420 gives buttonY 442.
        float buttonY = currentBounds.y + currentBounds.height * (longText ? .05f : .1f);
        float buttonH = engine.mindim * .14f;
        // Confirm and cancel take 5–45% and 55–95% of the box width, side by side; dismiss takes
        // the middle 25–75%, where it is shown alone.
        confirm.set(currentBounds.x + currentBounds.width * .05f, buttonY, currentBounds.width * .4f, buttonH, false);
        cancel.set(currentBounds.x + currentBounds.width * .55f, buttonY, currentBounds.width * .4f, buttonH, false);
        dismiss.set(currentBounds.x + currentBounds.width * .25f, buttonY, currentBounds.width * .5f, buttonH, false);

        // The close mark sits in the top right corner of the box.
        close.set(currentBounds.x + currentBounds.width - closeSize,
                currentBounds.y + currentBounds.height - closeSize * .95f,
                closeSize * .9f, closeSize * .9f, true);

        // The upload disclaimer is accepted rather than confirmed.
        if (generalType == GeneralFragmentStateType.UPLOAD_PIC_DISCLAIMER) {
            // The label is set on both branches because the same button serves every kind;
            // otherwise the disclaimer's label would stay on later confirm popups.
            confirm.setLabel(engine.languageManager.getLang("POPUP_CONTINUE"));
        } else {
            confirm.setLabel(engine.languageManager.getLang("POPUP_GENERAL_CONFIRM"));
        }

        // The message fills the box between the buttons and the close mark.
        float textBottom = buttonY + buttonH + engine.mindim * .03f;
        // With mindim 600, buttonY 442 and a box top at 820: buttonH is 84, so textBottom is 544;
        // closeSize is 46.8, so textTop is about 768.5, leaving the label about 224.5 high.
        float textTop = currentBounds.y + currentBounds.height - closeSize * 1.1f;
        message.setContent(text != null ? text : " ");
        message.setSize(currentBounds.width * .84f, textTop - textBottom);
        message.setPosition(currentBounds.x + currentBounds.width * .08f, textBottom);

        confirm.setWobbleReact(true);
        cancel.setWobbleReact(true);
        dismiss.setWobbleReact(true);
        close.setWobbleReact(true);
    }

    /** Plain texts and warnings only need to be dismissed. */
    private boolean isInfoOnly() {
        // A null kind falls back to the single dismiss button.
        return generalType == null
                || generalType == GeneralFragmentStateType.GENERAL_TEXT
                || generalType == GeneralFragmentStateType.GENERAL_WARNING;
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();

        batch.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        // This split must match the one in updateInput so that only the drawn buttons react.
        if (isInfoOnly()) {
            dismiss.render(batch, delta);
            dismiss.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
        } else {
            confirm.render(batch, delta);
            confirm.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
            cancel.render(batch, delta);
            cancel.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
        }

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        close.render(batch, delta);

        message.render(batch, delta, 1f);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // Close first; a hit stops the same touch from reaching the other buttons.
        if (close.checkInputWide()) {
            close();
            return;
        }

        // Dismiss only closes; nothing else runs for info popups.
        if (isInfoOnly()) {
            if (dismiss.checkInput()) {
                close();
            }
        } else if (confirm.checkInput()) {
            // close comes before doConfirm, so the action runs with this popup already closing.
            close();
            doConfirm();
        } else if (cancel.checkInput()) {
            close();
        }
    }

    /** The action each kind asks the user to confirm. */
    private void doConfirm() {
        SmartLog.log("GeneralFragment confirm: " + generalType);
        // Only the unblock, unmute and restore kinds use the focus user.
        UserCG focusUser = engine.state.focusUser;

        switch (generalType) {
            case UNBLOCK_ARE_YOU_SURE:
                engine.netManager.unblockUser(focusUser);
                // The local block list and the user's flag are updated right after the server
                // call, so the client shows the unblock without waiting for a reply.
                engine.initializer.getSelf().blocked.remove(focusUser);
                focusUser.setIsBlocked(false);
                // The open blocked tab drops the row.
                engine.game.onBlockedListGotten();
                break;
            case DOWNLOAD_MAIN_APP_FOR_IAPS:
            case DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD:
            case UPGRADE_APP:
                // The argument tags where the download was asked for, as RightFragment does.
                engine.actionResolver.goToDownloadLink(generalType.name());
                break;
            case DELETE_CORRESPONDENCE:
                // This kind uses the other user of the focused private message thread, not the
                // focus user.
                engine.netManager.deleteCorrespondenceHistory(engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser());
                break;
            case SIGN_OUT:
                engine.connectionManager.signOut(false);
                break;
            case DISABLE_PMS_ARE_YOU_SURE:
                // Both message settings use toggleSetting, while the disclaimer below sets its
                // preference to a fixed true.
                engine.userPrefs.toggleSetting(PrefType.PM_DISABLED);
                engine.alertManager.alert(engine.languageManager.getLang("ALERT_PMS_DISABLED"));
                engine.game.onPrivateMessagesDisabled();
                break;
            case PMS_FROM_FRIENDS_ONLY_ARE_YOU_SURE:
                engine.userPrefs.toggleSetting(PrefType.PM_FROM_FRIENDS_ONLY);
                engine.alertManager.alert(engine.languageManager.getLang("ALERT_PMS_NOW_JUST_FROM_FRIENDS"));
                // Reopens the settings list so its check marks show the new value.
                engine.game.onPrivateMessagesDisabled();
                break;
            case UNMUTE_ARE_YOU_SURE:
                engine.netManager.unmuteUser(focusUser);
                break;
            case RESTORE_UPLOAD_ARE_YOU_SURE:
                // The stored mod reason goes with the restore request.
                engine.netManager.modSuspendUpload(focusUser, false, engine.initializer.getModReason());
                break;
            case UNHIDE_CONTENT_ARE_YOU_SURE:
                engine.netManager.modUnhideContent();
                break;
            case UPLOAD_PIC_DISCLAIMER:
                // Once the disclaimer is accepted, the local image request is scheduled straight
                // away, so the upload continues without a second tap.
                engine.userPrefs.setToggleableSetting(PrefType.AGREED_TO_PROFILE_PIC_TERMS, true);
                engine.assetCacher.scheduleGetLocalImageUrlRequest();
                break;
            // Kinds without an action of their own, such as the info kinds, do nothing on confirm.
            default:
                break;
        }
    }
}
