/*
 * Builds a popup with a message field, a picture button and a submit button, places them inside
 * currentBounds each time open() runs, and in updateInput sends taps to cancel, the upload-rights
 * check or attemptSubmission. Submission trims the message and checks its length. It hands off to
 * the content-terms popup while the terms are not yet agreed. Otherwise it sends the text for the
 * focused post, adding PIC_PATH only while assetUploader has a response picture scheduled. That
 * scheduled flag is the shared state: open and onPicSelected read it for the button icon, and
 * addingResponseDone and cancel clear it. init must run before open, render or updateInput,
 * because those use the fields it creates.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

/**
 * Popup to respond to the focused post: a message and an optional picture, which is uploaded
 * under the new response's id once the submission succeeds (see NewThreadFragment). The first
 * submission waits for the content terms.
 */
public class NewResponseFragment extends PopupFragmentBase {

    /**
     * Caps both the input field and the trimmed length checked in attemptSubmission; the alert
     * prints the allowed range as "1 - 500".
     */
    static final int MAX_MESSAGE = 500;
    // Only a marker for the server: the picture itself is uploaded after the response exists.
    static final String PIC_PATH = "Drarora/scratch/uploadRespFeature_Tn.nqjpg";

    /**
     * Localized header, read once in init and drawn centred near the top of the popup.
     */
    String headerString;
    InputField messageField;
    Button submit, picture, close;

    public NewResponseFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        headerString = engine.languageManager.getLang("POPUP_NEW_CONTENT_ADD_RESPONSE");

        messageField = new InputField(engine);
        messageField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        messageField.setPlaceholderContent(engine.languageManager.getLang("POPUP_NEW_CONTENT_MESSAGE"));
        messageField.setMaxChars(MAX_MESSAGE);
        messageField.setNormalFontColor(new Color(0, 0, 0, 1));
        messageField.setPlaceholderFontColor(new Color(0, 0, 0, .4f));
        messageField.setTakesPaste(true);
        messageField.setTakesEmojis(true);

        // Created with 1x1 bounds at the origin; open() gives every button its real position and
        // size each time the popup opens.
        submit = new Button(engine, 0, 0, 1, 1, false);
        submit.setTexture(engine.game.assetProvider.buttonShaded);
        submit.setColor(Colors.get("buttonBlue"));
        submit.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        submit.setWobbleReact(true);
        submit.setTextAlignment(1);
        submit.setLabel(engine.languageManager.getLang("POPUP_NEW_CONTENT_SUBMIT"));
        submit.setSound(engine.game.assetProvider.buttonSound);

        picture = new Button(engine, 0, 0, 1, 1, false);
        picture.setTexture(engine.game.assetProvider.buttonShaded);
        picture.setColor(new Color(.3f, .3f, .3f, 1f));
        picture.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        picture.setIcon(engine.game.assetProvider.camera);
        picture.setIconShrinker(.13f);
        picture.setIgnoreIconForText(true);
        picture.setWobbleReact(true);
        picture.setTextAlignment(1);
        picture.setLabel(engine.languageManager.getLang("POPUP_UPLOAD_IMAGE"));
        picture.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean fadeInBg) {
        super.open(fadeInBg);

        // Landscape uses a box 60% wide and 84% tall; portrait uses 90% by 66%. On a 1000x2000
        // portrait screen the bounds are x 50, y 320, w 900, h 1320.
        if (engine.landscape) {
            currentBounds.set(engine.width * .2f, engine.height * .08f, engine.width * .6f, engine.height * .84f);
        } else {
            currentBounds.set(engine.width * .05f, engine.height * .16f, engine.width * .9f, engine.height * .66f);
        }
        float x = currentBounds.x, y = currentBounds.y, w = currentBounds.width, h = currentBounds.height;
        // Scaled from engine.mindim rather than from the box, so the close button keeps one size
        // in both orientations.
        float closeSize = engine.mindim * .078f;

        // Anchored to the top-right corner: with mindim 1000, closeSize is 78, so the button is
        // 70.2 square, its left edge 78 in from the box's right side and its bottom 74.1 below the
        // top.
        close.set(x + w - closeSize, y + h - closeSize * .95f, closeSize * .9f, closeSize * .9f, true);

        messageField.set(x + w * .06f, y + h * .36f, w * .88f, engine.mindim * .11f);
        // The expansion limit is 44% of the popup height; the field's bottom sits at 36%, so a
        // field of that height stays within 80% of the box, under the header drawn at 91%.
        messageField.setExpandable(h * .44f);

        // The picture and submit buttons share one row: picture spans 6%–48% of the width and
        // submit 52%–94%, which matches the message field's margins and leaves a 4% gap.
        picture.set(x + w * .06f, y + h * .08f, w * .42f, engine.mindim * .13f, false);
        submit.set(x + w * .52f, y + h * .08f, w * .42f, engine.mindim * .13f, false);

        close.setWobbleReact(true);
        picture.setWobbleReact(true);
        submit.setWobbleReact(true);
        // Syncs the icon with the upload flag on assetUploader, which is shared state and can
        // change while this popup is closed.
        updatePictureIcon();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();

        // fontMain is shared, so its colour is set before the button labels are drawn with it.
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        submit.render(batch, delta);
        submit.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
        picture.render(batch, delta);
        picture.renderText(batch, engine.game.assetProvider.fontMain, 0.5f, engine.game.assetProvider.fontScaleMedium);

        messageField.render(batch, engine.game.assetProvider.fontMain, delta);

        close.render(batch, delta);

        // Colour and scale are set again because the button labels and the input field drew with
        // the same shared font just before.
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
        engine.game.assetProvider.fontMain.draw(batch, headerString,
                currentBounds.x + currentBounds.width * .1f, currentBounds.y + currentBounds.height * .91f,
                currentBounds.width * .8f, Align.center, true);

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // Uses the frame time from Gdx rather than the delta argument; passes false because no
        // other field runs before this one, unlike the title/message pair in NewThreadFragment.
        messageField.updateInput(Gdx.graphics.getDeltaTime(), false);

        // Close is checked first and returns, so a tap there cannot also trigger picture or submit
        // in the same frame.
        if (close.checkInputWide()) {
            cancel();
            return;
        }
        // Only starts the rights check; a chosen picture comes back later through onPicSelected,
        // not here.
        if (picture.checkInput()) {
            engine.netManager.checkUploadRights(AssetCacher.PhotoType.RESPONSE_FEATURE);
        }
        if (submit.checkInput()) {
            attemptSubmission();
        }
    }

    /**
     * The checks run in this order: length, then terms, then focused post. Each failure returns
     * before the waiting overlay starts, so no overlay is left open without a request.
     */
    private void attemptSubmission() {
        // Trimmed first, so a message made only of spaces has length 0 and gets the range alert.
        String text = messageField.getContent().trim();

        if (text.length() < 1 || text.length() > MAX_MESSAGE) {
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_TILE_MESSAGE_RECS") + " 1 - " + MAX_MESSAGE);
            return;
        }
        // The agreement popup calls wallManager.onSubmissionTermsAgreed, which leaves this open.
        if (!engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS)) {
            // replySubmitRequested tells which kind of submission the terms popup was opened for;
            // the typed text stays in the field.
            engine.wallManager.replySubmitRequested = true;
            engine.game.openFragment(EngineController.FragmentStateType.WALL_CONTENT_AGREEMENT, true);
            return;
        }
        WallPost post = engine.wallManager.getFocusWallPost();
        // With no focused post it returns quietly: no alert, no overlay and no request.
        if (post == null) {
            return;
        }

        // The path is an empty string when no picture is scheduled.
        String imagePath = engine.assetUploader.isResponseFeaturePicUploadScheduled() ? PIC_PATH : "";
        // The overlay stays up until addingResponseDone stops it.
        engine.startWaitingOverlay(engine.languageManager.getLang("PM_POSTING"));
        engine.netManager.submitNewWallResponse(text, post, false, imagePath);
    }

    /** The image editor finished: the picture waits to be uploaded with the response. */
    public void onPicSelected() {
        if (initialized) {
            updatePictureIcon();
        }
    }

    /**
     * Shows the check mark while a picture is scheduled, and the camera otherwise.
     */
    private void updatePictureIcon() {
        picture.setIcon(engine.assetUploader.isResponseFeaturePicUploadScheduled() ? engine.game.assetProvider.checkYes : engine.game.assetProvider.camera);
    }

    /** The response was added (DispatchHandler has already closed this popup). */
    public void addingResponseDone() {
        // Stopped before the initialized check, so the overlay is cleared even when the fields
        // were never created.
        engine.stopWaitingOverlay();
        if (initialized) {
            // open() never resets the field, so this clearing is what makes the next response
            // start empty.
            messageField.setContent("");
            engine.assetUploader.setResponseFeaturePicUploadScheduled(false);
            updatePictureIcon();
        }
    }

    /** Closing by hand drops a chosen picture, so it is not uploaded with a later response. */
    private void cancel() {
        // The typed message is not cleared, so reopening the popup shows it again.
        engine.assetUploader.setResponseFeaturePicUploadScheduled(false);
        close();
    }

    @Override
    public boolean onBackPressed() {
        // Back behaves like the close button, including clearing the scheduled picture.
        cancel();
        return true;
    }
}
