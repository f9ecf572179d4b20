/*
 * open() reads the report target from transitionManager, stores the matching focused tile, post or
 * response in content, builds a title and a snippet of at most 80 characters, and requests the
 * board mod info, showing "checking..." meanwhile. updateBoardModReportView stores the server's
 * hidden and picture-hidden flags and calls updateButtons, which recolours and relabels both
 * action buttons. A tap on an action either hides through hideContent and updates the view at
 * once, or, when that part is already hidden, goes to confirmUnhide. open must run before any
 * action, since it sets content.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.EngineController.GeneralFragmentStateType;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * Moderator popup for the reported tile, post or response (by transitionManager.getReportTarget()):
 * shows whether it or its picture is hidden and hides it, hides only the picture, or unhides it
 * after a confirmation. The text in inputField goes along as the moderator's comment.
 */
public class ReportModBoardFragment extends PopupFragmentBase {

    /**
     * Free-text moderator comment, cleared on every open and read raw (not trimmed) by both the
     * hide and unhide paths.
     */
    InputField inputField;
    Button hide, hidePic, close;
    /**
     * The labels are drawn over the action buttons, whose own labels are empty; open() fits them
     * beside each button's icon.
     */
    Label hideLabel, hidePicLabel;

    /** Red: the action hides. Green: the content is hidden and the action unhides. */
    Color buttonColor, buttonColorUndo;

    /** The WallThread, WallPost or WallResponse being moderated, fixed when the popup opens. */
    Object content;
    /**
     * snippetString is never null after open and is at most 80 characters.
     */
    String titleString, snippetString, statusString;
    /**
     * Both start false on each open and then follow updateBoardModReportView; they decide whether
     * a tap hides or asks to unhide.
     */
    boolean hidden, picHidden;

    public ReportModBoardFragment(EngineController engine, FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        inputField = new InputField(engine);
        inputField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputField.setPlaceholderContent("Additional information");
        inputField.setMaxChars(94);
        inputField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
        inputField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.4f));
        inputField.setBackgroundColor(new Color(0.45f, 0.45f, 0.45f, 1.0f));
        inputField.setUseShapeBackground(true);

        // Must be set before createButton runs below, because each new button takes buttonColor as
        // its starting colour.
        buttonColor = new Color(1.0f, 0.1f, 0.1f, 1.0f);
        buttonColorUndo = new Color(0.0f, 0.7f, 0.0f, 1.0f);

        hide = createButton(engine.game.assetProvider.modUpload);
        hidePic = createButton(engine.game.assetProvider.modPic);
        hideLabel = createLabel();
        hidePicLabel = createLabel();

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
    }

    /**
     * Action buttons get an empty label and an icon; their text comes from the separate Label
     * objects.
     */
    private Button createButton(TextureRegion icon) {
        Button button = new Button(engine, 0, 0, 1, 1, false);
        button.setTexture(engine.game.assetProvider.buttonShaded);
        button.setColor(buttonColor);
        button.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        button.setWobbleReact(true);
        button.setTextAlignment(Align.center);
        button.setLabel("");
        button.setIcon(icon);
        button.setIconShrinker(0.12f);
        button.setSound(engine.game.assetProvider.buttonSound);
        return button;
    }

    /**
     * Multi-line labels, centred vertically, so a longer action name can wrap inside the button.
     */
    private Label createLabel() {
        Label label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
        label.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        label.setColor(Color.WHITE);
        label.setSingleLine(false);
        label.setAlign(Align.top | Align.left);
        label.setCenterVertically(true);
        return label;
    }

    @Override
    public void open(boolean useOpenSound) {
        super.open(useOpenSound);

        // Reset on every open so a previous target does not linger. If the target matches no case,
        // content stays null and both actions do nothing.
        content = null;
        UserCG creator = null;
        String kind = "";
        snippetString = "";

        ReportFragment.ReportTarget target = engine.transitionManager.getReportTarget();
        if (target == ReportFragment.ReportTarget.THREAD) {
            WallThread thread = engine.wallManager.getFocusWallThread();
            content = thread;
            kind = "tile";
            if (thread != null) {
                creator = thread.getCreator();
                snippetString = thread.getName();
                // Mod info is requested only for a non-null item; a missing focus leaves the
                // status at "checking...".
                engine.netManager.getBoardModInfo(thread);
            }
        } else if (target == ReportFragment.ReportTarget.POST) {
            WallPost post = engine.wallManager.getFocusWallPost();
            content = post;
            kind = "post";
            if (post != null) {
                creator = post.getCreator();
                snippetString = post.getContent();
                engine.netManager.getBoardModInfo(post);
            }
        } else if (target == ReportFragment.ReportTarget.RESPONSE) {
            WallResponse response = engine.wallManager.getFocusWallResponse();
            content = response;
            kind = "response";
            if (response != null) {
                creator = response.getCreator();
                snippetString = response.getContent();
                engine.netManager.getBoardModInfo(response);
            }
        }

        // Gives "Moderate post by " plus the username, or just "Moderate post" with no creator, or
        // "Moderate " when the target matched none of the three cases.
        titleString = "Moderate " + kind + (creator != null ? " by " + creator.username : "");
        // getName or getContent may return null, so the snippet falls back to an empty string
        // before the length check.
        if (snippetString == null) {
            snippetString = "";
        }
        // Example: a 100-character text becomes its first 77 characters plus "...", exactly 80; an
        // 80-character text is kept whole.
        if (snippetString.length() > 80) {
            snippetString = snippetString.substring(0, 77) + "...";
        }

        inputField.setContent("");

        // Until GETTING_BOARD_MOD_INFO answers, the content counts as shown.
        statusString = "checking...";
        hidden = false;
        picHidden = false;
        // With both flags false this shows red "Hide Content" and "Hide Picture Only".
        updateButtons();

        if (engine.landscape) {
            // On a 1000x2000 portrait screen the box is x 50, y 300, w 900, h 1400.
            currentBounds.set(engine.width * 0.2f, engine.height * 0.06f, engine.width * 0.6f, engine.height * 0.88f);
        } else {
            currentBounds.set(engine.width * 0.05f, engine.height * 0.15f, engine.width * 0.9f, engine.height * 0.7f);
        }

        float closeSize = engine.mindim * 0.078f;
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f, closeSize * 0.9f, closeSize * 0.9f, true);

        // Top to bottom: the comment field at 50% of the height, hide at 30% and hidePic at 15%,
        // the two buttons each 12% tall.
        inputField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.5f, currentBounds.width * 0.9f, currentBounds.height * 0.16f);

        hide.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.3f, currentBounds.width * 0.6f, currentBounds.height * 0.12f, false);
        hidePic.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.15f, currentBounds.width * 0.6f, currentBounds.height * 0.12f, false);

        // The left quarter of each button is left for its icon.
        hideLabel.setSize(hide.bounds.width * 0.7f, hide.bounds.height * 0.8f);
        // Each label spans 25%–95% of its button's width and 10%–90% of its height.
        hideLabel.setPosition(hide.bounds.x + hide.bounds.width * 0.25f, hide.bounds.y + hide.bounds.height * 0.1f);
        hidePicLabel.setSize(hidePic.bounds.width * 0.7f, hidePic.bounds.height * 0.8f);
        hidePicLabel.setPosition(hidePic.bounds.x + hidePic.bounds.width * 0.25f, hidePic.bounds.y + hidePic.bounds.height * 0.1f);

        close.setWobbleReact(true);
        hide.setWobbleReact(true);
        hidePic.setWobbleReact(true);
    }

    /** The server's current state of the content (GETTING_BOARD_MOD_INFO: hid, pic_hid). */
    public void updateBoardModReportView(boolean hidden, boolean picHidden) {
        this.hidden = hidden;
        this.picHidden = picHidden;
        // Full hiding takes priority: with both flags true the status reads "Hidden".
        if (hidden) {
            statusString = "Hidden";
        } else if (picHidden) {
            statusString = "Picture hidden";
        } else {
            statusString = "Visible";
        }
        updateButtons();
    }

    /**
     * Each button follows its own flag, so one can be green while the other is red.
     */
    void updateButtons() {
        if (hidden) {
            hide.setColor(buttonColorUndo);
            hideLabel.setContent("Unhide Content");
        } else {
            hide.setColor(buttonColor);
            hideLabel.setContent("Hide Content");
        }

        if (picHidden) {
            hidePic.setColor(buttonColorUndo);
            hidePicLabel.setContent("Unhide Picture");
        } else {
            hidePic.setColor(buttonColor);
            hidePicLabel.setContent("Hide Picture Only");
        }
    }

    /**
     * Sends the hide request for the item's runtime type, then updates the view without waiting
     * for a server reply.
     */
    void hideContent(boolean onlyPic) {
        String comment = inputField.getContent();
        if (content instanceof WallThread) {
            engine.netManager.modHideThread((WallThread) content, comment, onlyPic, true);
        } else if (content instanceof WallPost) {
            engine.netManager.modHidePost((WallPost) content, comment, onlyPic, true);
        } else if (content instanceof WallResponse) {
            engine.netManager.modHideResponse((WallResponse) content, comment, onlyPic, true);
        } else {
            // A null or unknown content returns before the view is touched.
            return;
        }

        // Only one flag is set and the other is kept. Example: Visible, then hide the picture,
        // gives "Picture hidden"; hiding the content next gives "Hidden".
        if (onlyPic) {
            updateBoardModReportView(hidden, true);
        } else {
            updateBoardModReportView(true, picHidden);
        }
    }

    /** Unhiding goes through the GENERAL confirmation, which calls netManager.modUnhideContent(). */
    void confirmUnhide() {
        // With no content it returns without closing, so the tap does nothing.
        if (content == null) {
            return;
        }
        // This popup closes first; then the pending content, message and type are set before the
        // GENERAL popup opens.
        close();
        engine.netManager.setPendingWallContent(content);
        engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UNHIDE_CONTENT"));
        engine.fragmentManager.setGeneralFragmentType(GeneralFragmentStateType.UNHIDE_CONTENT_ARE_YOU_SURE);
        engine.game.openFragment(FragmentStateType.GENERAL, true);
        // The comment goes to initializer as the mod reason for the unhide, just as hideContent
        // passes it with a hide.
        engine.initializer.setModReason(inputField.getContent());
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        batch.begin();
        // The batch colour is reset so the buttons are not tinted by earlier drawing.
        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        hide.render(batch, delta);
        hidePic.render(batch, delta);
        close.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.87f);
        engine.game.assetProvider.fontMain.draw(batch, titleString, currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.94f, currentBounds.width * 0.8f, Align.center, true);

        // The snippet and status lines both use the XSmall scale, below the Medium-scaled title.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
        engine.game.assetProvider.fontMain.draw(batch, snippetString, currentBounds.x + currentBounds.width * 0.08f, currentBounds.y + currentBounds.height * 0.83f, currentBounds.width * 0.84f, Align.center, true);
        engine.game.assetProvider.fontMain.draw(batch, "Status: " + statusString, currentBounds.x + currentBounds.width * 0.08f, currentBounds.y + currentBounds.height * 0.72f, currentBounds.width * 0.84f, Align.center, true);

        // Drawn after the buttons so the text sits on top of them.
        hideLabel.render(batch, delta, 1.0f);
        hidePicLabel.render(batch, delta, 1.0f);

        // Drawn with fontInput, unlike the two create popups, which use fontMain for their fields.
        inputField.render(batch, engine.game.assetProvider.fontInput, delta);

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // Uses the delta argument, unlike the create popups, which read Gdx's frame time.
        inputField.updateInput(delta, false);

        // Close returns at once, so the same tap cannot also trigger an action.
        if (close.checkInputWide()) {
            close();
            return;
        }

        // else-if: only one action runs per frame, and hide is checked before hidePic.
        if (hide.checkInput()) {
            if (hidden) {
                confirmUnhide();
            } else {
                hideContent(false);
            }
        } else if (hidePic.checkInput()) {
            // When the picture is hidden, the tap goes to the same confirmUnhide as the content
            // button.
            if (picHidden) {
                confirmUnhide();
            } else {
                hideContent(true);
            }
        }
    }
}
