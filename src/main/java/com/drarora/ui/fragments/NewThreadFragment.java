/*
 * Builds the tile popup from two input fields made by makeField, COLORS swatch buttons, a picture
 * button, and submit and close buttons. open() places them inside currentBounds, and render draws
 * a ring behind the selected swatch. updateInput feeds the title field first and passes its result
 * to the message field, then handles close, swatch, picture and submit taps. attemptSubmission
 * checks title and message, hands off to the terms popup if needed, and sends the tile to the
 * focused board with the selected swatch's colour and, if a thread picture is scheduled, PIC_PATH.
 * addingThreadDone resets the fields, colour and flag; cancel clears only the flag.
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
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup to create a tile on the focused board: title, message, a colour and an optional picture.
 * The picture goes through the upload-rights check, the gallery and the image editor; AssetUploader
 * then flags it as scheduled and calls onPicSelected, and it is uploaded under the new tile's id
 * once the submission succeeds. The first submission waits for the content terms.
 */
public class NewThreadFragment extends PopupFragmentBase {

    /**
     * MAX_TITLE and MAX_MESSAGE each cap their input field and the matching trimmed-length check
     * in attemptSubmission.
     */
    static final int MAX_TITLE = 60;
    static final int MAX_MESSAGE = 1000;
    /**
     * Sets both the number of swatches and the layout step; swatch i takes its colour from
     * specializer.getOrderedColor(i).
     */
    static final int COLORS = 6;
    // Only a marker for the server: the picture itself is uploaded after the tile exists.
    static final String PIC_PATH = "Drarora/scratch/uploadThreadFeature_Tn.nqjpg";

    String headerString;
    InputField titleField, messageField;
    Button submit, picture, close;
    List<Button> colorButtons;
    /**
     * Index into colorButtons, from 0 to COLORS - 1. It starts at 0 in init and again after a tile
     * is added, but cancelling keeps it.
     */
    int selectedColor;

    public NewThreadFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        headerString = engine.languageManager.getLang("POPUP_NEW_CONTENT_ADD_TILE");

        titleField = makeField(engine.languageManager.getLang("POPUP_NEW_CONTENT_TITLE"), MAX_TITLE);
        messageField = makeField(engine.languageManager.getLang("POPUP_NEW_CONTENT_MESSAGE"), MAX_MESSAGE);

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

        // Swatch order matches getOrderedColor's index, so selectedColor names both the button and
        // its colour.
        colorButtons = new ArrayList<>();
        for (int i = 0; i < COLORS; i++) {
            Button swatch = new Button(engine, 0, 0, 1, 1, true);
            swatch.setTexture(engine.game.assetProvider.circle);
            swatch.setColor(new Color(engine.specializer.getOrderedColor(i)));
            swatch.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
            swatch.setWobbleReact(true);
            swatch.setSound(engine.game.assetProvider.buttonSound);
            colorButtons.add(swatch);
        }
        selectedColor = 0;
    }

    /**
     * Shared setup for the title and message fields; only the placeholder and the character limit
     * differ.
     */
    private InputField makeField(String placeholder, int maxChars) {
        InputField field = new InputField(engine);
        field.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        field.setPlaceholderContent(placeholder);
        field.setMaxChars(maxChars);
        field.setNormalFontColor(new Color(0, 0, 0, 1));
        field.setPlaceholderFontColor(new Color(0, 0, 0, .4f));
        field.setTakesPaste(true);
        field.setTakesEmojis(true);
        return field;
    }

    @Override
    public void open(boolean fadeInBg) {
        super.open(fadeInBg);

        // On a 1000x2000 portrait screen the box is x 50, y 200, w 900, h 1600; landscape gives a
        // taller box (92% of the height) to fit the extra rows.
        if (engine.landscape) {
            currentBounds.set(engine.width * .2f, engine.height * .04f, engine.width * .6f, engine.height * .92f);
        } else {
            currentBounds.set(engine.width * .05f, engine.height * .1f, engine.width * .9f, engine.height * .8f);
        }
        float x = currentBounds.x, y = currentBounds.y, w = currentBounds.width, h = currentBounds.height;
        float closeSize = engine.mindim * .078f;

        close.set(x + w - closeSize, y + h - closeSize * .95f, closeSize * .9f, closeSize * .9f, true);

        titleField.set(x + w * .06f, y + h * .72f, w * .88f, engine.mindim * .11f);
        titleField.setTopPadding(engine.mindim * .035f);
        messageField.set(x + w * .06f, y + h * .42f, w * .88f, engine.mindim * .11f);
        // The message field starts at 42% of the height, so a growth of 27% reaches 69%, just
        // under the title field at 72%.
        messageField.setExpandable(h * .27f);

        // Each swatch gets an equal slot (step) and fills at most 80% of it, capped at 9% of
        // mindim. With w 900 and mindim 1000: step = 792 / 6 = 132, 80% is 105.6, the cap is 90,
        // so the swatch is 90 and the leftover 42 splits into 21 on each side.
        float swatch = Math.min(engine.mindim * .09f, w * .88f / COLORS * .8f);
        float step = w * .88f / COLORS;
        for (int i = 0; i < COLORS; i++) {
            // Continuing the example, swatch 0 starts at x + 54 + 21 = x + 75 and each following
            // one is 132 further right.
            colorButtons.get(i).set(x + w * .06f + step * i + (step - swatch) * .5f, y + h * .29f, swatch, swatch, true);
            colorButtons.get(i).setWobbleReact(true);
        }

        picture.set(x + w * .06f, y + h * .05f, w * .42f, engine.mindim * .13f, false);
        submit.set(x + w * .52f, y + h * .05f, w * .42f, engine.mindim * .13f, false);

        close.setWobbleReact(true);
        picture.setWobbleReact(true);
        submit.setWobbleReact(true);
        updatePictureIcon();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        submit.render(batch, delta);
        submit.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
        picture.render(batch, delta);
        picture.renderText(batch, engine.game.assetProvider.fontMain, 0.5f, engine.game.assetProvider.fontScaleMedium);

        for (int i = 0; i < COLORS; i++) {
            Button swatch = colorButtons.get(i);
            // The ring is drawn before the swatch so the swatch sits on top of it; the pad is 18%
            // per side, so a 90 swatch gets a 122.4 ring starting 16.2 outside it.
            if (i == selectedColor) {
                float pad = swatch.bounds.width * .18f;
                // The batch colour is reset to white so the ring is not tinted by whatever was
                // drawn before it.
                batch.setColor(1f, 1f, 1f, 1f);
                batch.draw(engine.game.assetProvider.ring, swatch.bounds.x - pad, swatch.bounds.y - pad, swatch.bounds.width + pad * 2, swatch.bounds.height + pad * 2);
            }
            swatch.render(batch, delta);
        }

        titleField.render(batch, engine.game.assetProvider.fontMain, delta);
        messageField.render(batch, engine.game.assetProvider.fontMain, delta);

        close.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
        engine.game.assetProvider.fontMain.draw(batch, headerString,
                currentBounds.x + currentBounds.width * .1f, currentBounds.y + currentBounds.height * .93f,
                currentBounds.width * .8f, Align.center, true);

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // The title field updates first, and its return value is passed to the message field's
        // update, where the response popup passes false.
        boolean grabbed = titleField.updateInput(Gdx.graphics.getDeltaTime(), false);
        messageField.updateInput(Gdx.graphics.getDeltaTime(), grabbed);

        // Close returns at once, so the same tap cannot also pick a colour, a picture or submit.
        if (close.checkInputWide()) {
            cancel();
            return;
        }
        // Every swatch is checked; if several reported a hit in one frame, the last index checked
        // would win.
        for (int i = 0; i < COLORS; i++) {
            if (colorButtons.get(i).checkInput()) {
                selectedColor = i;
            }
        }
        if (picture.checkInput()) {
            engine.netManager.checkUploadRights(AssetCacher.PhotoType.THREAD_FEATURE);
        }
        if (submit.checkInput()) {
            attemptSubmission();
        }
    }

    /**
     * The checks run in this order: title, message, terms, then focused board. Any failure returns
     * before the waiting overlay starts.
     */
    private void attemptSubmission() {
        String title = titleField.getContent().trim();
        String text = messageField.getContent().trim();

        // Trimmed title: "   " becomes length 0 and shows the alert with the range "1 - 60".
        if (title.length() < 1 || title.length() > MAX_TITLE) {
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_TILE_RECS") + " 1 - " + MAX_TITLE);
            return;
        }
        if (text.length() < 1 || text.length() > MAX_MESSAGE) {
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_TILE_MESSAGE_RECS") + " 1 - " + MAX_MESSAGE);
            return;
        }
        // The agreement popup calls wallManager.onSubmissionTermsAgreed, which leaves this open.
        if (!engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS)) {
            // threadSubmitRequested is the tile counterpart of the response popup's
            // replySubmitRequested; both fields keep their text.
            engine.wallManager.threadSubmitRequested = true;
            engine.game.openFragment(EngineController.FragmentStateType.WALL_CONTENT_AGREEMENT, true);
            return;
        }
        RoomGroupCG roomGroup = engine.wallManager.getFocusRoomGroup();
        // With no focused board it returns quietly, with no alert and no overlay.
        if (roomGroup == null) {
            return;
        }

        String imagePath = engine.assetUploader.isThreadFeaturePicUploadScheduled() ? PIC_PATH : "";
        engine.startWaitingOverlay(engine.languageManager.getLang("PM_POSTING"));
        // new Color(...) passes a copy of the selected swatch's colour rather than the button's
        // own Color object.
        engine.netManager.submitNewWallThread(title, text, roomGroup, false, imagePath, new Color(colorButtons.get(selectedColor).color));
    }

    /** The image editor finished: the picture waits to be uploaded with the tile. */
    public void onPicSelected() {
        if (initialized) {
            updatePictureIcon();
        }
    }

    private void updatePictureIcon() {
        picture.setIcon(engine.assetUploader.isThreadFeaturePicUploadScheduled() ? engine.game.assetProvider.checkYes : engine.game.assetProvider.camera);
    }

    /** The tile was created (DispatchHandler has already closed this popup). */
    public void addingThreadDone() {
        // Stopped before the initialized check, so the overlay is cleared even if init never ran.
        engine.stopWaitingOverlay();
        if (initialized) {
            // open() does not reset the fields or the colour, so the next tile starts clean only
            // because of this reset.
            titleField.setContent("");
            messageField.setContent("");
            selectedColor = 0;
            engine.assetUploader.setThreadFeaturePicUploadScheduled(false);
            updatePictureIcon();
        }
    }

    /** Closing by hand drops a chosen picture, so it is not uploaded with a later tile. */
    private void cancel() {
        // Title, message and selected colour are kept, so reopening shows them as they were left.
        engine.assetUploader.setThreadFeaturePicUploadScheduled(false);
        close();
    }

    @Override
    public boolean onBackPressed() {
        // Back behaves like the close button, including clearing the scheduled picture.
        cancel();
        return true;
    }
}
