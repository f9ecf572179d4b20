/*
 * Builds and runs an admin panel for looking up users' VIP records. The panel has three exclusive
 * modes: changing a user's tier or addon, transferring VIP from a sender to a recipient, and
 * granting VIP. init creates every button and input field, with positions given as fractions of
 * engine.width and engine.height. After that the owner calls render and updateInput each frame,
 * and drawUserStats for the record panels. Lookups go through the shared AdminController, whose
 * focusUserVipAdmin1 and focusUserVipAdmin2 hold the loaded records; actions go through
 * engine.actionResolver. Keyboard ownership is shared through admin.keyboardFocusGrabbed, which
 * gates every button except the VIP count request.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.element.Button;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * No layout exists until init runs, because the constructor only stores the engine and admin
 * references. render, updateInput and the draw methods therefore must not be called before init.
 */
public class VipView
{
    /**
     * Set by schedulefieldClears and used up at the start of the next render, which empties all
     * twelve input fields and resets the flag.
     */
    boolean fieldClearScheduled;
    Button trash;
    Button tierIdChangeButton;
    Button addonIdChangeButton;
    Button search;
    InputField findByNameInputField;
    InputField findByIdInputField;

    /**
     * Transfer-mode controls. The widgets ending in 1 belong to the sender column on the left and
     * those ending in 2 to the recipient column on the right. The Grant widgets repeat the
     * tier/addon search column for grant mode.
     */
    Button trashTransfer1;
    Button trashGrant;
    Button trashTransfer2;
    Button searchTransfer1;
    Button searchGrant;
    Button searchTransfer2;
    Button transferVipButton;
    Button grantVipButton;
    Button getVipCounts;

    /**
     * Mode selector buttons. The active mode's button keeps depressed false and the other two get
     * depressed true, both in init and on every mode switch in updateInput.
     */
    Button transferModeButton;
    Button grantVipModeButton;
    Button tierAddonModeButton;

    InputField findByNameInputFieldTransfer1;
    InputField findByNameInputFieldTransfer2;
    InputField findByIdInputFieldTransfer1;
    InputField findByIdInputFieldTransfer2;

    InputField findByNameInputFieldGrant;
    InputField findByIdInputFieldGrant;

    /**
     * These are drawn and polled only in tier/addon mode while admin.focusUserVipAdmin1 is set,
     * and each accepts at most six characters.
     */
    InputField tierIdChangeInputField;
    InputField addonIdChangeInputField;

    /**
     * Grant-mode inputs. The tier id text is passed on exactly as typed, while the gift days text
     * is parsed to an int only when a grant is attempted.
     */
    InputField grantVipTierIdInput;
    InputField grantVipGiftDaysInput;

    /**
     * These work as a pair of exclusive checkboxes. Their texture swaps between checkYes and
     * checkNo to mirror grantUserGiftVipChecked and grantAdminVipChecked.
     */
    Button grantVipUserGiftedCheckbox;
    Button grantVipAdminGiftedCheckbox;

    /**
     * Exactly one of these flags is true at any time. init starts in tier/addon mode, and each
     * mode button sets its own flag and clears the other two. render, updateInput, drawUserStats
     * and contentJustPasted all branch on these flags.
     */
    boolean tierAddonMode;
    boolean vipTransferMode;
    boolean vipGrantMode;

    /**
     * At most one of these is true. When both are false, no gift type is selected and a grant
     * attempt is blocked with an alert.
     */
    boolean grantAdminVipChecked;
    boolean grantUserGiftVipChecked;

    EngineController engine;
    AdminController admin;

    /**
     * Each stats draw first moves the current value into lastFrameUiUsername and then stores the
     * username it is drawing. In transfer mode with both users loaded, the recipient's name is
     * stored last.
     */
    String thisFrameUiUsername;
    String lastFrameUiUsername;

    /**
     * Holds every input field of all three modes and is filled at the end of init. It drives the
     * shared styling loop and clearInputFields.
     */
    List<InputField> inputFields;
    NumberFormat formatter;

    public VipView(EngineController engine, AdminController admin) {
        this.engine = engine;
        this.admin = admin;
    }

    /**
     * Must run once before the first frame, because all widget bounds are fixed here from
     * engine.width and engine.height. For example, on a 1000 by 600 screen leftColX is 60 and
     * leftRowY is 240. The tier/addon search button then sits at y 240 + 30 = 270.
     */
    public void init() {
        formatter = new DecimalFormat("######0.00");
        inputFields = new ArrayList<>();

        thisFrameUiUsername = "";
        lastFrameUiUsername = "";

        // Tier/addon is the starting mode, and the depressed flags set further down must agree
        // with this choice.
        tierAddonMode = true;
        vipTransferMode = false;
        vipGrantMode = false;

        // The count button sits at 38% of width, 1% to the right of the Grant mode button's right
        // edge at 37%.
        getVipCounts = new Button(engine,engine.width * 0.38f,engine.height * 0.85f, engine.width * 0.08f, engine.height * 0.05f, false);
        getVipCounts.setTexture(engine.game.assetProvider.buttonShaded);
        getVipCounts.setColor(new Color(0.5f,0.7f,0.5f,1f));
        getVipCounts.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        getVipCounts.setWobbleReact(true);
        getVipCounts.setLabel("Get Vip Counts");
        getVipCounts.setSound(engine.game.assetProvider.buttonSound);
        getVipCounts.setTextAlignment(Align.center);

        // The three mode buttons share one row at 85% of height. They sit at x 5%, 16% and 27% of
        // width and are each 10% wide, which leaves a 1% gap between neighbours.
        transferModeButton = new Button(engine,engine.width * 0.16f,engine.height * 0.85f, engine.width * 0.10f, engine.height * 0.06f, false);
        transferModeButton.setTexture(engine.game.assetProvider.buttonShaded);
        transferModeButton.setColor(new Color(0.7f,0.7f,0.7f,1f));
        transferModeButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        transferModeButton.setWobbleReact(true);
        transferModeButton.setLabel("Transfer");
        transferModeButton.setSound(engine.game.assetProvider.buttonSound);
        transferModeButton.setTextAlignment(Align.center);
        transferModeButton.setTogglable(true);

        grantVipModeButton = new Button(engine,engine.width * 0.27f,engine.height * 0.85f, engine.width * 0.10f, engine.height * 0.06f, false);
        grantVipModeButton.setTexture(engine.game.assetProvider.buttonShaded);
        grantVipModeButton.setColor(new Color(0.7f,0.7f,0.7f,1f));
        grantVipModeButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        grantVipModeButton.setWobbleReact(true);
        grantVipModeButton.setLabel("Grant");
        grantVipModeButton.setSound(engine.game.assetProvider.buttonSound);
        grantVipModeButton.setTextAlignment(Align.center);
        grantVipModeButton.setTogglable(true);

        tierAddonModeButton = new Button(engine,engine.width * 0.05f,engine.height * 0.85f, engine.width * 0.10f, engine.height * 0.06f, false);
        tierAddonModeButton.setTexture(engine.game.assetProvider.buttonShaded);
        tierAddonModeButton.setColor(new Color(0.7f,0.7f,0.7f,1f));
        tierAddonModeButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        tierAddonModeButton.setWobbleReact(true);
        tierAddonModeButton.setLabel("Tier/Addon");
        tierAddonModeButton.setSound(engine.game.assetProvider.buttonSound);
        tierAddonModeButton.setTextAlignment(Align.center);
        tierAddonModeButton.setTogglable(true);

        // These values match tierAddonMode being true: only the Tier/Addon button is left
        // undepressed.
        transferModeButton.depressed = true;
        tierAddonModeButton.depressed = false;
        grantVipModeButton.depressed = true;

        float leftColX = engine.width * 0.06f;
        float leftRowY = engine.height * 0.4f;
        float fontXSmall = engine.game.assetProvider.fontScaleXSmall;

        search = new Button(engine,leftColX ,leftRowY + (engine.height * 0.05f), engine.width * 0.14f, engine.height * 0.06f, false);
        search.setTexture(engine.game.assetProvider.buttonShaded);
        search.setIconShrinker(0.2f);
        search.setColor(new Color(0.1f,1f,0.1f,1f));
        search.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        search.setWobbleReact(true);
        search.setLabel("search");
        search.setSound(engine.game.assetProvider.buttonSound);
        search.setTextAlignment(Align.center);

        findByNameInputField = new InputField(engine);
        findByNameInputField.set(leftColX, leftRowY + (engine.height * 0.23f), engine.width * 0.36f, engine.height * 0.08f);
        findByNameInputField.setPlaceholderContent("find by name");
        // Name searches allow up to 333 characters, while the id field below is capped at 28.
        findByNameInputField.setMaxChars(333);

        findByIdInputField = new InputField(engine);
        findByIdInputField.set(leftColX, leftRowY + (engine.height * 0.14f), engine.width * 0.36f, engine.height * 0.08f);
        findByIdInputField.setPlaceholderContent("find by id");
        findByIdInputField.setMaxChars(28);


        float rightColX = engine.width * 0.5f;
        float rightRowY = engine.height * 0.1f;

        // The tier and addon id fields stack at 24% and 15% of height in the right column. Each
        // change button starts 10% of width to the right of its field. The fields are 8% wide, so
        // this leaves a 2% gap.
        tierIdChangeInputField = new InputField(engine);
        tierIdChangeInputField.set(rightColX, rightRowY + (engine.height * 0.14f), engine.width * 0.08f, engine.height * 0.08f);
        tierIdChangeInputField.setPlaceholderContent("id");
        tierIdChangeInputField.setMaxChars(6);
        tierIdChangeInputField.setTopPadding(engine.height * 0.01f);

        addonIdChangeInputField = new InputField(engine);
        addonIdChangeInputField.set(rightColX, rightRowY + (engine.height * 0.05f), engine.width * 0.08f, engine.height * 0.08f);
        addonIdChangeInputField.setPlaceholderContent("id");
        addonIdChangeInputField.setMaxChars(6);
        addonIdChangeInputField.setTopPadding(engine.height * 0.01f);

        tierIdChangeButton = new Button(engine,rightColX + (engine.width * 0.10f), rightRowY + (engine.height * 0.14f), engine.width * 0.13f, engine.height * 0.08f, false);
        tierIdChangeButton.setTexture(engine.game.assetProvider.buttonShaded);
        tierIdChangeButton.setIconShrinker(0.2f);
        tierIdChangeButton.setColor(new Color(0.1f,1f,0.1f,1f));
        tierIdChangeButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        tierIdChangeButton.setWobbleReact(true);
        tierIdChangeButton.setLabel("Tier Change");
        tierIdChangeButton.setSound(engine.game.assetProvider.buttonSound);
        tierIdChangeButton.setTextAlignment(Align.center);

        addonIdChangeButton = new Button(engine,rightColX + (engine.width * 0.10f), rightRowY + (engine.height * 0.05f), engine.width * 0.13f, engine.height * 0.08f, false);
        addonIdChangeButton.setTexture(engine.game.assetProvider.buttonShaded);
        addonIdChangeButton.setIconShrinker(0.2f);
        addonIdChangeButton.setColor(new Color(0.1f,1f,0.1f,1f));
        addonIdChangeButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        addonIdChangeButton.setWobbleReact(true);
        addonIdChangeButton.setLabel("Addon Change");
        addonIdChangeButton.setSound(engine.game.assetProvider.buttonSound);
        addonIdChangeButton.setTextAlignment(Align.center);

        // The trash icon is a square sized from engine.height. It sits to the left of the search
        // column by 8% of the screen height.
        trash = new Button(engine,leftColX - (engine.height * 0.08f), leftRowY + (engine.height * 0.16f), engine.height * 0.07f, engine.height * 0.07f, true);
        trash.setTexture(engine.game.assetProvider.trashcan);
        trash.setColor(Color.WHITE);
        trash.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        trash.setWobbleReact(true);
        trash.setSound(engine.game.assetProvider.buttonSound);

        // Transfer layout: sender widgets start at 10% of width and recipient widgets at 60%. Rows
        // are measured upward from 52% of the height.
        float lefterColX = engine.width * 0.1f;
        float righterColX = engine.width * 0.6f;
        float positionRowY = engine.height * 0.52f;

        findByNameInputFieldTransfer1 = new InputField(engine);
        findByNameInputFieldTransfer1.set(lefterColX, positionRowY + (engine.height * 0.221f), engine.width * 0.36f, engine.height * 0.06f);
        findByNameInputFieldTransfer1.setPlaceholderContent("find by name");
        findByNameInputFieldTransfer1.setMaxChars(333);
        findByNameInputFieldTransfer1.setTopPadding(engine.height * 0.01f);

        findByIdInputFieldTransfer1 = new InputField(engine);
        findByIdInputFieldTransfer1.set(lefterColX, positionRowY + (engine.height * 0.14f), engine.width * 0.36f, engine.height * 0.06f);
        findByIdInputFieldTransfer1.setPlaceholderContent("find by id");
        findByIdInputFieldTransfer1.setMaxChars(333);
        findByIdInputFieldTransfer1.setTopPadding(engine.height * 0.01f);

        findByNameInputFieldTransfer2 = new InputField(engine);
        findByNameInputFieldTransfer2.set(righterColX, positionRowY + (engine.height * 0.21f), engine.width * 0.36f, engine.height * 0.06f);
        findByNameInputFieldTransfer2.setPlaceholderContent("find by name");
        findByNameInputFieldTransfer2.setMaxChars(333);
        findByNameInputFieldTransfer2.setTopPadding(engine.height * 0.01f);

        findByIdInputFieldTransfer2 = new InputField(engine);
        findByIdInputFieldTransfer2.set(righterColX, positionRowY + (engine.height * 0.14f), engine.width * 0.36f, engine.height * 0.06f);
        findByIdInputFieldTransfer2.setPlaceholderContent("find by id");
        findByIdInputFieldTransfer2.setMaxChars(333);
        findByIdInputFieldTransfer2.setTopPadding(engine.height * 0.01f);

        searchTransfer1 = new Button(engine,lefterColX ,positionRowY + (engine.height * 0.06f), engine.width * 0.14f, engine.height * 0.06f, false);
        searchTransfer1.setTexture(engine.game.assetProvider.buttonShaded);
        searchTransfer1.setColor(new Color(0.1f,1f,0.1f,1f));
        searchTransfer1.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        searchTransfer1.setWobbleReact(true);
        searchTransfer1.setLabel("search");
        searchTransfer1.setSound(engine.game.assetProvider.buttonSound);
        searchTransfer1.setTextAlignment(Align.center);

        searchTransfer2 = new Button(engine,righterColX ,positionRowY + (engine.height * 0.05f), engine.width * 0.14f, engine.height * 0.06f, false);
        searchTransfer2.setTexture(engine.game.assetProvider.buttonShaded);
        searchTransfer2.setColor(new Color(0.1f,1f,0.1f,1f));
        searchTransfer2.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        searchTransfer2.setWobbleReact(true);
        searchTransfer2.setLabel("search");
        searchTransfer2.setSound(engine.game.assetProvider.buttonSound);
        searchTransfer2.setTextAlignment(Align.center);

        // The transfer button is centred horizontally: 41.5% plus half of its 17% width gives
        // exactly 50%.
        transferVipButton = new Button(engine,engine.width * 0.415f,engine.height * 0.02f, engine.width * 0.17f, engine.height * 0.08f, false);
        transferVipButton.setTexture(engine.game.assetProvider.buttonShaded);
        transferVipButton.setColor(new Color(0.1f,1f,0.1f,1f));
        transferVipButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        transferVipButton.setWobbleReact(true);
        transferVipButton.setLabel("Transfer ->");
        transferVipButton.setSound(engine.game.assetProvider.buttonSound);
        transferVipButton.setTextAlignment(Align.center);

        // The transfer trash icons are sized from engine.width, 3% wide by 4% tall of the width.
        // The tier/addon trash icon is instead a height-based square.
        trashTransfer1 = new Button(engine,lefterColX-(engine.width * 0.04f), positionRowY + (engine.height * 0.16f), engine.width * 0.03f, engine.width * 0.04f, true);
        trashTransfer1.setTexture(engine.game.assetProvider.trashcan);
        trashTransfer1.setColor(Color.WHITE);
        trashTransfer1.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        trashTransfer1.setWobbleReact(true);
        trashTransfer1.setSound(engine.game.assetProvider.buttonSound);

        trashTransfer2 = new Button(engine,righterColX-(engine.width * 0.04f), positionRowY + (engine.height * 0.16f), engine.width * 0.03f, engine.width * 0.04f, true);
        trashTransfer2.setTexture(engine.game.assetProvider.trashcan);
        trashTransfer2.setColor(Color.WHITE);
        trashTransfer2.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        trashTransfer2.setWobbleReact(true);
        trashTransfer2.setSound(engine.game.assetProvider.buttonSound);

        // The grant search column reuses the tier/addon search column's coordinates. The two never
        // overlap on screen because only the active mode's widgets are drawn or polled.
        findByNameInputFieldGrant = new InputField(engine);
        findByNameInputFieldGrant.set(leftColX, leftRowY + (engine.height * 0.23f), engine.width * 0.36f, engine.height * 0.08f);
        findByNameInputFieldGrant.setPlaceholderContent("find by name");
        findByNameInputFieldGrant.setMaxChars(333);
        findByNameInputFieldGrant.setTopPadding(engine.height * 0.01f);

        findByIdInputFieldGrant = new InputField(engine);
        findByIdInputFieldGrant.set(leftColX, leftRowY + (engine.height * 0.14f), engine.width * 0.36f, engine.height * 0.08f);
        findByIdInputFieldGrant.setPlaceholderContent("find by id");
        findByIdInputFieldGrant.setMaxChars(333);
        findByIdInputFieldGrant.setTopPadding(engine.height * 0.01f);

        searchGrant = new Button(engine,leftColX ,leftRowY + (engine.height * 0.05f), engine.width * 0.14f, engine.height * 0.06f, false);
        searchGrant.setTexture(engine.game.assetProvider.buttonShaded);
        searchGrant.setIconShrinker(0.2f);
        searchGrant.setColor(new Color(0.1f,1f,0.1f,1f));
        searchGrant.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        searchGrant.setWobbleReact(true);
        searchGrant.setLabel("search");
        searchGrant.setSound(engine.game.assetProvider.buttonSound);
        searchGrant.setTextAlignment(Align.center);

        trashGrant = new Button(engine,leftColX - (engine.height * 0.08f), leftRowY + (engine.height * 0.16f), engine.height * 0.07f, engine.height * 0.07f, true);
        trashGrant.setTexture(engine.game.assetProvider.trashcan);
        trashGrant.setColor(Color.WHITE);
        trashGrant.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        trashGrant.setWobbleReact(true);
        trashGrant.setSound(engine.game.assetProvider.buttonSound);

        // The grant inputs sit in the right column, with tier id at rightColX and gift days 17% of
        // width further right. Each is 16% wide, which leaves a 1% gap between them.
        grantVipTierIdInput = new InputField(engine);
        grantVipTierIdInput.set(rightColX, rightRowY + (engine.height * 0.16f), engine.width * 0.16f, engine.height * 0.08f);
        grantVipTierIdInput.setPlaceholderContent("tier id");
        grantVipTierIdInput.setMaxChars(333);
        grantVipTierIdInput.setTopPadding(engine.height * 0.01f);

        grantVipGiftDaysInput = new InputField(engine);
        grantVipGiftDaysInput.set(rightColX + (engine.width * 0.17f), rightRowY + (engine.height * 0.16f), engine.width * 0.16f, engine.height * 0.08f);
        grantVipGiftDaysInput.setPlaceholderContent("user gift days");
        grantVipGiftDaysInput.setMaxChars(333);
        grantVipGiftDaysInput.setTopPadding(engine.height * 0.01f);

        // Both checkboxes start with the checkNo texture, matching both gift flags being false by
        // default.
        grantVipUserGiftedCheckbox = new Button(engine,rightColX, rightRowY + (engine.height * 0.06f), engine.width * 0.04f, engine.width * 0.04f, true);
        grantVipUserGiftedCheckbox.setTexture(engine.game.assetProvider.checkNo);
        grantVipUserGiftedCheckbox.setColor(Color.WHITE);
        grantVipUserGiftedCheckbox.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        grantVipUserGiftedCheckbox.setWobbleReact(true);
        grantVipUserGiftedCheckbox.setSound(engine.game.assetProvider.buttonSound);

        grantVipAdminGiftedCheckbox = new Button(engine,rightColX + (engine.width * 0.15f), rightRowY + (engine.height * 0.06f), engine.width * 0.04f, engine.width * 0.04f, true);
        grantVipAdminGiftedCheckbox.setTexture(engine.game.assetProvider.checkNo);
        grantVipAdminGiftedCheckbox.setColor(Color.WHITE);
        grantVipAdminGiftedCheckbox.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        grantVipAdminGiftedCheckbox.setWobbleReact(true);
        grantVipAdminGiftedCheckbox.setSound(engine.game.assetProvider.buttonSound);

        // Shares its bounds with transferVipButton. The two never show together because each
        // belongs to a different mode.
        grantVipButton = new Button(engine,engine.width * 0.415f,engine.height * 0.02f, engine.width * 0.17f, engine.height * 0.08f, false);
        grantVipButton.setTexture(engine.game.assetProvider.buttonShaded);
        grantVipButton.setColor(new Color(0.1f,1f,0.1f,1f));
        grantVipButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        grantVipButton.setWobbleReact(true);
        grantVipButton.setLabel("Grant VIP");
        grantVipButton.setSound(engine.game.assetProvider.buttonSound);
        grantVipButton.setTextAlignment(Align.center);


        // This list order is the order in which the styling loop and clearInputFields visit the
        // fields. A new field must be added here to get the shared styling and to be cleared.
        inputFields.add(grantVipGiftDaysInput);
        inputFields.add(grantVipTierIdInput);
        inputFields.add(findByIdInputFieldGrant);
        inputFields.add(findByNameInputFieldGrant);

        inputFields.add(findByNameInputFieldTransfer1);
        inputFields.add(findByIdInputFieldTransfer1);
        inputFields.add(findByNameInputFieldTransfer2);
        inputFields.add(findByIdInputFieldTransfer2);

        inputFields.add(findByIdInputField);
        inputFields.add(findByNameInputField);
        inputFields.add(tierIdChangeInputField);
        inputFields.add(addonIdChangeInputField);

        // Gives every field one top padding, font scale and background texture. This padding
        // replaces whatever each field was given earlier in init.
        for(InputField field:inputFields)
        {
            field.setTopPadding(engine.height * 0.01f);
            field.setFontScale(fontXSmall);
            field.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        }
    }

    /**
     * Draws the mode selector, the VIP count text and the widgets of the active mode only. Some
     * widgets also need admin.focusUserVipAdmin1, or both focus records, to be set. updateInput
     * applies the same conditions to the tier/addon change buttons and the transfer button, so
     * those are never polled while hidden.
     */
    public void render(SpriteBatch batch, float delta) {

        // The deferred clear runs before anything is drawn, so no frame shows old text after
        // schedulefieldClears has been called.
        if(fieldClearScheduled)
            clearInputFields();


        // fontMain is shared by every draw in this class. Its colour and scale are therefore set
        // again before each group instead of relying on what the previous draw left.
        engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
        engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
        getVipCounts.render(batch, delta);
        getVipCounts.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall * 0.8f);

        transferModeButton.render(batch, delta);
        transferModeButton.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
        tierAddonModeButton.render(batch, delta);
        tierAddonModeButton.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
        grantVipModeButton.render(batch, delta);
        grantVipModeButton.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

        engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.6f);
        // Draws admin.vipCountString to the right of the count button. The text starts 1.1 button
        // widths from the button's left edge and 3% of screen height above its top, and wraps at
        // 10% of the screen width.
        engine.game.assetProvider.fontMain.draw(batch,
                admin.vipCountString,
                getVipCounts.bounds.x + (getVipCounts.bounds.width * 1.1f),
                getVipCounts.bounds.getY() + getVipCounts.bounds.getHeight() + (engine.height * 0.03f),
                engine.width * 0.1f,
                Align.left,
                true);

        if(tierAddonMode)
        {
            engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
            findByNameInputField.render(batch, engine.game.assetProvider.fontMain, delta);
            findByIdInputField.render(batch, engine.game.assetProvider.fontMain, delta);

            // The tier and addon change controls appear only once a user record is loaded into
            // focusUserVipAdmin1.
            if(admin.focusUserVipAdmin1 != null) {
                tierIdChangeInputField.render(batch, engine.game.assetProvider.fontMain, delta);
                addonIdChangeInputField.render(batch, engine.game.assetProvider.fontMain, delta);

                engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
                tierIdChangeButton.render(batch, delta);
                tierIdChangeButton.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
                addonIdChangeButton.render(batch, delta);
                addonIdChangeButton.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
            }
            search.render(batch, delta);
            search.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
            trash.render(batch, delta);
        }
        else if(vipTransferMode)
        {
            findByNameInputFieldTransfer1.render(batch, engine.game.assetProvider.fontMain, delta);
            findByNameInputFieldTransfer2.render(batch, engine.game.assetProvider.fontMain, delta);
            findByIdInputFieldTransfer1.render(batch, engine.game.assetProvider.fontMain, delta);
            findByIdInputFieldTransfer2.render(batch, engine.game.assetProvider.fontMain, delta);

            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
            // The Sender and Recipient headings are centred over each column's name field, 3% of
            // screen height above its top edge, in a box 35% of the width wide.
            engine.game.assetProvider.fontMain.draw(batch,
                    "Sender",
                    findByNameInputFieldTransfer1.getX(),
                    findByNameInputFieldTransfer1.getY() + findByNameInputFieldTransfer1.getHeight() + (engine.height * 0.03f),
                    engine.width * 0.35f,
                    Align.center,
                    true);
            engine.game.assetProvider.fontMain.draw(batch,
                    "Recipient",
                    findByNameInputFieldTransfer2.getX(),
                    findByNameInputFieldTransfer2.getY() + findByNameInputFieldTransfer2.getHeight() + (engine.height * 0.03f),
                    engine.width * 0.35f,
                    Align.center,
                    true);

            searchTransfer1.render(batch, delta);
            searchTransfer1.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
            searchTransfer2.render(batch, delta);
            searchTransfer2.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
            trashTransfer1.render(batch, delta);
            trashTransfer2.render(batch, delta);

            engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
            // The transfer button appears only when both the sender and recipient records are
            // loaded.
            if(admin.focusUserVipAdmin1 != null && admin.focusUserVipAdmin2 != null) {
                transferVipButton.render(batch, delta);
                transferVipButton.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
            }
        }
        else if(vipGrantMode)
        {
            engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
            findByNameInputFieldGrant.render(batch, engine.game.assetProvider.fontMain, delta);
            findByIdInputFieldGrant.render(batch, engine.game.assetProvider.fontMain, delta);

            engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
            searchGrant.render(batch, delta);
            searchGrant.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
            trashGrant.render(batch, delta);

            // The grant inputs, checkboxes and Grant button appear only after a user has been
            // looked up.
            if(admin.focusUserVipAdmin1 != null) {
                engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
                grantVipTierIdInput.render(batch, engine.game.assetProvider.fontMain, delta);
                grantVipGiftDaysInput.render(batch, engine.game.assetProvider.fontMain, delta);

                engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.9f);
                // Each checkbox label starts 1.1 box widths to the right of its box, at 60% of the
                // box's height, and is centred in a box 8% of the width wide.
                engine.game.assetProvider.fontMain.draw(batch,
                        "user_gifted",
                        grantVipUserGiftedCheckbox.bounds.getX() + (grantVipUserGiftedCheckbox.bounds.getWidth() * 1.1f),
                        grantVipUserGiftedCheckbox.bounds.getY() + (grantVipUserGiftedCheckbox.bounds.height * 0.6f),
                        engine.width * 0.08f,
                        Align.center,
                        true);

                engine.game.assetProvider.fontMain.draw(batch,
                        "admin_gifted",
                        grantVipAdminGiftedCheckbox.bounds.getX() + (grantVipAdminGiftedCheckbox.bounds.getWidth() * 1.1f),
                        grantVipAdminGiftedCheckbox.bounds.getY() + (grantVipAdminGiftedCheckbox.bounds.height * 0.6f),
                        engine.width * 0.08f,
                        Align.center,
                        true);

                grantVipUserGiftedCheckbox.render(batch, delta);
                grantVipAdminGiftedCheckbox.render(batch, delta);

                engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
                grantVipButton.render(batch, delta);
                grantVipButton.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
            }
        }
    }

    /**
     * Resets the flag first, then empties every field in inputFields regardless of mode, including
     * the fields of inactive modes.
     */
    private void clearInputFields() {
        fieldClearScheduled = false;

        for(InputField f : inputFields)
            f.setContent("");
    }


    /**
     * Runs in two phases each frame. First, the text fields of the active mode take keyboard
     * input, and any field that reports it holds focus sets admin.keyboardFocusGrabbed. Second,
     * only if no field has grabbed the keyboard, the mode and action buttons are polled. This
     * method only ever sets the flag to true, never back to false.
     */
    public void updateInput(float delta) {

        if(tierAddonMode)
        {
            // The current flag is passed to each field, so a field later in this order can see
            // that an earlier one already took the keyboard this frame.
            if(findByNameInputField.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
                admin.keyboardFocusGrabbed = true;

            if(findByIdInputField.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
                admin.keyboardFocusGrabbed = true;

            if(tierIdChangeInputField.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
                admin.keyboardFocusGrabbed = true;

            if(addonIdChangeInputField.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
                admin.keyboardFocusGrabbed = true;
        }
        else if(vipTransferMode)
        {
            if(findByNameInputFieldTransfer1.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
                admin.keyboardFocusGrabbed = true;

            if(findByNameInputFieldTransfer2.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
                admin.keyboardFocusGrabbed = true;

            if(findByIdInputFieldTransfer1.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
                admin.keyboardFocusGrabbed = true;

            if(findByIdInputFieldTransfer2.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
                admin.keyboardFocusGrabbed = true;
        }
        else if(vipGrantMode)
        {
            if(findByNameInputFieldGrant.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
                admin.keyboardFocusGrabbed = true;

            if(findByIdInputFieldGrant.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
                admin.keyboardFocusGrabbed = true;

            if(grantVipTierIdInput.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
                admin.keyboardFocusGrabbed = true;

            if(grantVipGiftDaysInput.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
                admin.keyboardFocusGrabbed = true;
        }

        // The VIP count request is polled before the keyboard check, so it responds even while a
        // text field holds focus.
        if (getVipCounts.checkInput()) {
            engine.actionResolver.adminGetVIPCountInfo();
        }

        if (!admin.keyboardFocusGrabbed)
        {
            // The mode buttons are checked one after another, and each one rewrites all three mode
            // flags and all three depressed states. If more than one fired in the same frame, the
            // last one checked would win.
            if(transferModeButton.checkInput())
            {
                tierAddonMode = false;
                vipTransferMode = true;
                vipGrantMode = false;
                transferModeButton.depressed = false;
                tierAddonModeButton.depressed = true;
                grantVipModeButton.depressed = true;
            }

            if(tierAddonModeButton.checkInput())
            {
                tierAddonMode = true;
                vipTransferMode = false;
                vipGrantMode = false;
                transferModeButton.depressed = true;
                tierAddonModeButton.depressed = false;
                grantVipModeButton.depressed = true;
            }

            if(grantVipModeButton.checkInput())
            {
                tierAddonMode = false;
                vipTransferMode = false;
                vipGrantMode = true;
                transferModeButton.depressed = true;
                tierAddonModeButton.depressed = true;
                grantVipModeButton.depressed = false;
            }

            if(tierAddonMode)
            {
                // Clears only this mode's two search fields; the tier and addon id fields keep
                // their text.
                if (trash.checkInput()) {
                    findByNameInputField.setContent("");
                    findByIdInputField.setContent("");
                }

                // The search button submits the name field. That submit is read back a few steps
                // below in this same call, so a click triggers the search in the same frame.
                if (search.checkInput()) {
                    findByNameInputField.submit();
                }

                // Clicking a change button submits its field, and the wasSubmitFired checks that
                // follow pick this up in the same pass. A click and a submit raised by the field
                // itself therefore share one path. These buttons are inside the focus check, so
                // they are polled only while they are shown.
                if(admin.focusUserVipAdmin1 != null) {
                    if (tierIdChangeButton.checkInput()) {
                        tierIdChangeInputField.submit();
                    }

                    if (addonIdChangeButton.checkInput()) {
                        addonIdChangeInputField.submit();
                    }

                    if(tierIdChangeInputField.wasSubmitFired()) {
                        attemptVipTierChange();
                    }

                    if(addonIdChangeInputField.wasSubmitFired()) {
                        attemptVipAddonChange();
                    }
                }

                // A submit from either search field runs the same attemptSearch, which uses the
                // name text when present and otherwise the id text.
                if(findByNameInputField.wasSubmitFired()) {
                    attemptSearch();
                }

                if(findByIdInputField.wasSubmitFired()) {
                    attemptSearch();
                }
            }
            else if(vipTransferMode)
            {
                // Each side's trash button clears only that side's name and id fields.
                if (trashTransfer1.checkInput()) {
                    findByNameInputFieldTransfer1.setContent("");
                    findByIdInputFieldTransfer1.setContent("");
                }

                if (trashTransfer2.checkInput()) {
                    findByNameInputFieldTransfer2.setContent("");
                    findByIdInputFieldTransfer2.setContent("");
                }

                if (searchTransfer1.checkInput()) {
                    findByNameInputFieldTransfer1.submit();
                }

                if (searchTransfer2.checkInput()) {
                    findByNameInputFieldTransfer2.submit();
                }

                // Sender fields feed attemptSearchTransfer1 and recipient fields feed
                // attemptSearchTransfer2. These pass slot 1 and slot 2 respectively to the admin
                // lookup.
                if(findByNameInputFieldTransfer1.wasSubmitFired())
                    attemptSearchTransfer1();

                if(findByNameInputFieldTransfer2.wasSubmitFired())
                    attemptSearchTransfer2();

                if(findByIdInputFieldTransfer1.wasSubmitFired())
                    attemptSearchTransfer1();

                if(findByIdInputFieldTransfer2.wasSubmitFired())
                    attemptSearchTransfer2();


                // checkInput is evaluated last in this condition, so the transfer button is not
                // polled unless both records are present. Before the transfer is requested, the
                // sender must have has_vip true and the recipient has_vip false. Each failed check
                // shows one alert and no request is made.
                if (admin.focusUserVipAdmin1 != null && admin.focusUserVipAdmin2 != null && transferVipButton.checkInput()) {

                    if (!admin.focusUserVipAdmin1.has_vip) {
                        engine.alertManager.alert("Sender doesn't have VIP!");
                    }
                    else if(admin.focusUserVipAdmin2.has_vip) {
                        engine.alertManager.alert("Recipient already has VIP!");
                    }
                    else {
                        engine.actionResolver.adminAttemptVIPTransfer(admin.focusUserVipAdmin1,admin.focusUserVipAdmin2);
                    }
                }
            }
            else if(vipGrantMode)
            {
                if (trashGrant.checkInput()) {
                    findByNameInputFieldGrant.setContent("");
                    findByIdInputFieldGrant.setContent("");
                }

                if (searchGrant.checkInput()) {
                    findByNameInputFieldGrant.submit();
                }

                if(findByNameInputFieldGrant.wasSubmitFired()) {
                    attemptSearchGrant();
                }

                if(findByIdInputFieldGrant.wasSubmitFired()) {
                    attemptSearchGrant();
                }

                // The two checkboxes act as an exclusive pair. Clicking an unchecked box checks it
                // and unchecks the other; clicking the checked box clears both. For example, with
                // admin_gifted checked, a click on user_gifted leaves user true and admin false. A
                // second click on user_gifted then leaves both false.
                if(grantVipAdminGiftedCheckbox.checkInput())
                {
                    if(!grantAdminVipChecked)
                    {
                        grantVipAdminGiftedCheckbox.setTexture(engine.assets.checkYes);
                        grantVipUserGiftedCheckbox.setTexture(engine.assets.checkNo);
                        grantUserGiftVipChecked = false;
                        grantAdminVipChecked = true;
                    }
                    else
                    {
                        grantVipAdminGiftedCheckbox.setTexture(engine.assets.checkNo);
                        grantVipUserGiftedCheckbox.setTexture(engine.assets.checkNo);
                        grantUserGiftVipChecked = false;
                        grantAdminVipChecked = false;
                    }
                }

                if(grantVipUserGiftedCheckbox.checkInput())
                {
                    if(!grantUserGiftVipChecked)
                    {
                        grantVipAdminGiftedCheckbox.setTexture(engine.assets.checkNo);
                        grantVipUserGiftedCheckbox.setTexture(engine.assets.checkYes);
                        grantUserGiftVipChecked = true;
                        grantAdminVipChecked = false;
                    }
                    else
                    {
                        grantVipAdminGiftedCheckbox.setTexture(engine.assets.checkNo);
                        grantVipUserGiftedCheckbox.setTexture(engine.assets.checkNo);
                        grantUserGiftVipChecked = false;
                        grantAdminVipChecked = false;
                    }
                }

                // The Grant button only submits the tier id field. The grant itself runs in the
                // wasSubmitFired branch below, which also picks up a submit raised by the field
                // directly.
                if(grantVipButton.checkInput()) {
                    grantVipTierIdInput.submit();
                }

                // Reset on every call; it stays 0 unless the days text parses as an int.
                int days = 0;

                // Checks run in order and stop at the first alert: user already has VIP, no gift
                // type chosen, user_gifted with empty days, user_gifted with days below 1 after
                // parsing, then an empty tier id. Admin-gifted grants skip the days checks, so
                // empty or unparsable days go through as 0. For example, admin_gifted with empty
                // days and tier id 5 calls adminAttemptGrantVip("5", user, true, false, 0).
                if(admin.focusUserVipAdmin1 != null && grantVipTierIdInput.wasSubmitFired()) {

                    if (admin.focusUserVipAdmin1.has_vip) {
                        engine.alertManager.alert("User already has VIP!");
                    } else if (!grantAdminVipChecked && !grantUserGiftVipChecked) {
                        engine.alertManager.alert("Must select user_gifted or admin_gifted!");
                    } else if (grantVipGiftDaysInput.getContent().length() == 0 && grantUserGiftVipChecked) {
                        engine.alertManager.alert("Must input days to grant user_gifted VIP!");
                    } else {
                        // Integer.valueOf throws NumberFormatException for empty text, for text
                        // with spaces and for numbers outside the int range. The catch leaves days
                        // at 0 in each of these cases, while a negative number parses as negative.
                        try {
                            days = Integer.valueOf(grantVipGiftDaysInput.getContent());
                        } catch (Exception e) {
                            // unparsable input leaves days at 0
                        }

                        // Any days value below 1 blocks a user_gifted grant. This includes 0 from
                        // a failed parse and any negative value; for example, days "abc" becomes 0
                        // and is refused here.
                        if(grantUserGiftVipChecked && (days < 1)){
                            engine.alertManager.alert("Must input more than one days to grant user_gifted VIP!");
                        }
                        else if(grantVipTierIdInput.getContent().length() > 0) {
                            engine.actionResolver.adminAttemptGrantVip(grantVipTierIdInput.getContent(), admin.focusUserVipAdmin1, grantAdminVipChecked, grantUserGiftVipChecked, days);
                        }
                        else {
                            engine.alertManager.alert("Must input a vip tier ID");
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws one record in a single column, top to bottom, only when focusUserVipAdmin1 is set.
     * Rows step down by modifier, which is 1.9% of the screen height. On a 600-pixel-high screen
     * with uiOffsetY 0, modifier is 11.4, so the username row is at 504, user id at 492.6, and
     * has_vip two steps lower at 469.8.
     */
    public void drawUserStatsTierAddonMode(SpriteBatch batch, float delta, float uiOffsetX, float uiOffsetY) {

        if(admin.focusUserVipAdmin1 != null)
        {
            // Most rows use 73% of the extra-extra-small font scale. gp_purchase_id alone is drawn
            // at the smaller 63% scale, which is switched in for that row and switched back right
            // after it.
            float specialScale = engine.game.assetProvider.fontScaleXXSmall * 0.73f;
            engine.game.assetProvider.fontMain.getData().setScale(specialScale);
            float specialScale2 = engine.game.assetProvider.fontScaleXXSmall * 0.63f;

            float colWidth = (engine.width * 0.55f);
            float rawScale = engine.height;
            float modifier = rawScale * 0.019f;
            float modifier20 = modifier * 20f;

            engine.game.assetProvider.fontMain.setColor(0.8f,0.8f,1f,1f);

            float col1X = engine.width * 0.05f + uiOffsetX;
            float rowY1 = (engine.height * 0.84f) + uiOffsetY;

            lastFrameUiUsername = thisFrameUiUsername;
            thisFrameUiUsername = admin.focusUserVipAdmin1.user.username;
            // The batch tint is reset to white before the avatar, so the avatar is not drawn with
            // a tint left by earlier draws.
            batch.setColor(Color.WHITE);
            admin.focusUserVipAdmin1.user.avatar.render(batch, delta, col1X + (engine.mindim * 0.04f), rowY1 + (engine.mindim * 0.015f), engine.mindim * 0.15f);
            engine.game.assetProvider.fontMain.draw(batch, "Username: " + admin.focusUserVipAdmin1.user.username, col1X,rowY1, colWidth,10,true);
            float rowY2 = rowY1 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"User ID: " + admin.focusUserVipAdmin1.user.id, col1X,rowY2,colWidth,10,true);
            float rowY4 = rowY2 - modifier - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"has_vip: " + admin.focusUserVipAdmin1.has_vip,col1X,rowY4,colWidth,10,true);
            float rowY5 = rowY4 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"latest_vip_aquisition: " + admin.focusUserVipAdmin1.latest_vip_acquisition,col1X,rowY5,colWidth,10,true);
            float rowY6 = rowY5 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"user_gifted: " + admin.focusUserVipAdmin1.gifted_vip,col1X,rowY6,colWidth,10,true);
            float rowY7 = rowY6 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"subscription: " + admin.focusUserVipAdmin1.subscription_vip,col1X,rowY7,colWidth,10,true);
            float rowY8 = rowY7 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"admin_gifted: " + admin.focusUserVipAdmin1.admin_gifted_vip,col1X,rowY8,colWidth,10,true);
            float rowY9 = rowY8 - modifier;
            engine.game.assetProvider.fontMain.getData().setScale(specialScale2);
            engine.game.assetProvider.fontMain.draw(batch,"gp_purchase_id: " + admin.focusUserVipAdmin1.gp_purchase_id,col1X,rowY9, engine.width * 0.47f,10,true);

            // vip_tier_id sits five steps below gp_purchase_id. With modifier 11.4 that gap is 57
            // pixels, while the tier, addon and days groups below are separated by two-step gaps.
            float rowY10 = rowY9 - modifier - modifier - modifier - modifier - modifier;
            engine.game.assetProvider.fontMain.getData().setScale(specialScale);
            engine.game.assetProvider.fontMain.draw(batch,"vip_tier_id: " + admin.focusUserVipAdmin1.vip_tier_id,col1X,rowY10, colWidth,10,true);
            float rowY11 = rowY10 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"vip_tier name: " + admin.focusUserVipAdmin1.vip_tier_name,col1X,rowY11, colWidth,10,true);
            float rowY12 = rowY11 - modifier - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"vip_tier_addon_id: " + admin.focusUserVipAdmin1.vip_tier_addon_id,col1X,rowY12, colWidth,10,true);
            float rowY13 = rowY12 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"vip_tier_addon notes: " + admin.focusUserVipAdmin1.vip_tier_addon_notes,col1X,rowY13, colWidth,10,true);
            float rowY14 = rowY13 - modifier - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"vip_days_count: " + admin.focusUserVipAdmin1.vip_days_count,col1X,rowY14, colWidth,10,true);
            float rowY15 = rowY14 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"gift_expiration: " + admin.focusUserVipAdmin1.gift_expiration,col1X,rowY15, colWidth,10,true);
        }
    }

    /**
     * Draws the sender record (focusUserVipAdmin1) in a left column and the recipient record
     * (focusUserVipAdmin2) in a right column. Each column is drawn whether or not the other record
     * is present. Both columns use the same vertical layout, starting at 61% of screen height plus
     * uiOffsetY, with the same 1.9% row step as the single-column layout.
     */
    public void drawUserStatsTransferMode(SpriteBatch batch, float delta, float uiOffsetX, float uiOffsetY) {

        float specialScale = engine.game.assetProvider.fontScaleXXSmall * 0.73f;
        engine.game.assetProvider.fontMain.getData().setScale(specialScale);
        float specialScale2 = engine.game.assetProvider.fontScaleXXSmall * 0.57f;
        float colWidth = engine.width * 0.35f;

        float rawScale = engine.height;
        float modifier = rawScale * 0.019f;
        float modifier20 = modifier * 20f;

        engine.game.assetProvider.fontMain.setColor(0.8f,0.8f,1f,1f);

        if(admin.focusUserVipAdmin1 != null)
        {
            float col1X = (engine.width * 0.13f);
            float rowY1 = (engine.height * 0.61f) + uiOffsetY;

            lastFrameUiUsername = thisFrameUiUsername;
            thisFrameUiUsername = admin.focusUserVipAdmin1.user.username;
            batch.setColor(Color.WHITE);
            admin.focusUserVipAdmin1.user.avatar.render(batch, delta, col1X - (engine.width * 0.10f), rowY1 - (engine.width * 0.12f), engine.width * 0.08f);
            engine.game.assetProvider.fontMain.draw(batch, "Username: " + admin.focusUserVipAdmin1.user.username, col1X - (engine.width * 0.10f),rowY1, engine.width * 0.14f,10,true);
            float rowY2 = rowY1 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"User ID: " + admin.focusUserVipAdmin1.user.id, col1X - (engine.width * 0.10f),rowY2, 0.14f * engine.width,10,true);
            // rowY3 adds back the step taken for rowY2, so has_vip lines up with the username row
            // but starts at col1X. Username and id are drawn 10% of width further left in a box
            // 14% of the width wide, with the avatar 12% of width below that row. On a 1000-wide
            // screen, col1X is 130 and the username starts at 30.
            float rowY3 = rowY2 + modifier;
            engine.game.assetProvider.fontMain.draw(batch,"has_vip: " + admin.focusUserVipAdmin1.has_vip,col1X,rowY3,colWidth,10,true);
            float rowY4 = rowY3 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"latest_vip_aquisition: " + admin.focusUserVipAdmin1.latest_vip_acquisition,col1X,rowY4,colWidth,10,true);
            float rowY5 = rowY4 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"user_gifted: " + admin.focusUserVipAdmin1.gifted_vip,col1X,rowY5,colWidth,10,true);
            float rowY6 = rowY5 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"subscription: " + admin.focusUserVipAdmin1.subscription_vip,col1X,rowY6,colWidth,10,true);
            float rowY7 = rowY6 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"admin_gifted: " + admin.focusUserVipAdmin1.admin_gifted_vip,col1X,rowY7,colWidth,10,true);
            float rowY8 = rowY7 - modifier;
            engine.game.assetProvider.fontMain.getData().setScale(specialScale2);
            engine.game.assetProvider.fontMain.draw(batch,"gp_purchase_id: " + admin.focusUserVipAdmin1.gp_purchase_id,col1X,rowY8, colWidth,10,true);

            // As in the single-column layout, a five-step gap separates gp_purchase_id, drawn at
            // the smaller scale, from the tier rows. The scale is restored on the next line.
            float rowY9 = rowY8 - modifier - modifier - modifier - modifier - modifier;
            engine.game.assetProvider.fontMain.getData().setScale(specialScale);
            engine.game.assetProvider.fontMain.draw(batch,"vip_tier_id: " + admin.focusUserVipAdmin1.vip_tier_id,col1X,rowY9, colWidth,10,true);
            float rowY10 = rowY9 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"vip_tier name: " + admin.focusUserVipAdmin1.vip_tier_name,col1X,rowY10, colWidth,10,true);
            float rowY11 = rowY10 - modifier - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"vip_tier_addon_id: " + admin.focusUserVipAdmin1.vip_tier_addon_id,col1X,rowY11, colWidth,10,true);
            float rowY12 = rowY11 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"vip_tier_addon notes: " + admin.focusUserVipAdmin1.vip_tier_addon_notes,col1X,rowY12, colWidth,10,true);
            float rowY13 = rowY12 - modifier - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"vip_days_count: " + admin.focusUserVipAdmin1.vip_days_count,col1X,rowY13, colWidth,10,true);
            float rowY14 = rowY13 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"gift_expiration: " + admin.focusUserVipAdmin1.gift_expiration,col1X,rowY14, 0.55f * engine.width,10,true);
        }

        // The recipient column repeats the sender layout shifted to 63% of width. On a 1000-wide
        // screen, its stats start at 630 and its username at 530.
        if(admin.focusUserVipAdmin2 != null)
        {
            float col2X = (engine.width * 0.63f);
            float rowY1 = (engine.height * 0.61f) + uiOffsetY;

            lastFrameUiUsername = thisFrameUiUsername;
            thisFrameUiUsername = admin.focusUserVipAdmin2.user.username;
            batch.setColor(Color.WHITE);
            admin.focusUserVipAdmin2.user.avatar.render(batch, delta, col2X - (engine.width * 0.10f), rowY1 - (engine.width * 0.12f), engine.width * 0.08f);
            engine.game.assetProvider.fontMain.draw(batch, "Username: " + admin.focusUserVipAdmin2.user.username, col2X  - (engine.width * 0.10f),rowY1, engine.width * 0.14f,10,true);
            float rowY2 = rowY1 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"User ID: " + admin.focusUserVipAdmin2.user.id, col2X  - (engine.width * 0.10f),rowY2, 0.14f * engine.width,10,true);
            float rowY3 = rowY2 + modifier;
            engine.game.assetProvider.fontMain.draw(batch,"has_vip: " + admin.focusUserVipAdmin2.has_vip,col2X,rowY3,colWidth,10,true);
            float rowY4 = rowY3 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"latest_vip_aquisition: " + admin.focusUserVipAdmin2.latest_vip_acquisition,col2X,rowY4,colWidth,10,true);
            float rowY5 = rowY4 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"user_gifted: " + admin.focusUserVipAdmin2.gifted_vip,col2X,rowY5,colWidth,10,true);
            float rowY6 = rowY5 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"subscription: " + admin.focusUserVipAdmin2.subscription_vip,col2X,rowY6,colWidth,10,true);
            float rowY7 = rowY6 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"admin_gifted: " + admin.focusUserVipAdmin2.admin_gifted_vip,col2X,rowY7,colWidth,10,true);
            float rowY8 = rowY7 - modifier;
            engine.game.assetProvider.fontMain.getData().setScale(specialScale2);
            engine.game.assetProvider.fontMain.draw(batch,"gp_purchase_id: " + admin.focusUserVipAdmin2.gp_purchase_id,col2X,rowY8, colWidth,10,true);
            float rowY9 = rowY8 - modifier - modifier - modifier - modifier - modifier;
            engine.game.assetProvider.fontMain.getData().setScale(specialScale);
            engine.game.assetProvider.fontMain.draw(batch,"vip_tier_id: " + admin.focusUserVipAdmin2.vip_tier_id,col2X,rowY9, colWidth,10,true);
            float rowY10 = rowY9 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"vip_tier name: " + admin.focusUserVipAdmin2.vip_tier_name,col2X,rowY10, colWidth,10,true);
            float rowY11 = rowY10 - modifier - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"vip_tier_addon_id: " + admin.focusUserVipAdmin2.vip_tier_addon_id,col2X,rowY11, colWidth,10,true);
            float rowY12 = rowY11 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"vip_tier_addon notes: " + admin.focusUserVipAdmin2.vip_tier_addon_notes,col2X,rowY12, colWidth,10,true);
            float rowY13 = rowY12 - modifier - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"vip_days_count: " + admin.focusUserVipAdmin2.vip_days_count,col2X,rowY13, colWidth,10,true);
            float rowY14 = rowY13 - modifier;
            engine.game.assetProvider.fontMain.draw(batch,"gift_expiration: " + admin.focusUserVipAdmin2.gift_expiration,col2X,rowY14, 0.55f * engine.width,10,true);
        }
    }

    /**
     * Grant mode reuses the tier/addon single-column layout, so its panel shows focusUserVipAdmin1
     * in the same way as tier/addon mode.
     */
    public void drawUserStats(SpriteBatch batch, float delta, float uiOffsetX, float uiOffsetY) {

        if(tierAddonMode)
        {
            drawUserStatsTierAddonMode(batch, delta, uiOffsetX, uiOffsetY);
        }
        else if(vipTransferMode)
        {
            drawUserStatsTransferMode(batch, delta, uiOffsetX, uiOffsetY);
        }
        else if(vipGrantMode)
        {
            drawUserStatsTierAddonMode(batch, delta, uiOffsetX, uiOffsetY);
        }
    }

    /**
     * Shows an alert when no user is loaded. With a user loaded but an empty id field, it does
     * nothing and shows no alert. Otherwise it passes the id text, unparsed, together with the
     * loaded record to actionResolver.
     */
    public void attemptVipTierChange() {

        SmartLog.logMethod();
        if(admin.focusUserVipAdmin1 == null) {
            engine.alertManager.alert("no user selected");
        }
        else if(tierIdChangeInputField.getContent().length() > 0) {
            engine.actionResolver.adminAttemptVipTierChange(tierIdChangeInputField.getContent(), admin.focusUserVipAdmin1 );
        }
    }

    /**
     * Follows the same rules as attemptVipTierChange but reads the addon id field, and empty input
     * is again ignored without an alert.
     */
    public void attemptVipAddonChange() {

        if(admin.focusUserVipAdmin1 == null) {
            engine.alertManager.alert("no user selected");
        }
        else if(addonIdChangeInputField.getContent().length() > 0) {
            engine.actionResolver.adminAttemptVipAddonChange(addonIdChangeInputField.getContent(), admin.focusUserVipAdmin1 );
        }
    }


    /**
     * Sets the admin focus to the USER_VIP type before looking anything up. It then searches by
     * the name text if present, otherwise by the id text, using slot 1 either way. For example,
     * name "abc" with id "42" searches by name only. When both fields are empty, it shows an alert
     * and clears the focus it just set.
     */
    public void attemptSearch() {

        admin.setFocusObject(AdminController.ObjectType.USER_VIP, false);

        if(findByNameInputField.getContent().length() > 0)
            admin.nameUpdateVIP(findByNameInputField.getContent(), 1);
        else if(findByIdInputField.getContent().length() > 0)
            admin.idUpdateVIP(findByIdInputField.getContent(), 1);
        else
        {

            engine.alertManager.alert("Enter some data first!");
            admin.clearFocus();
        }
    }

    /**
     * Same lookup as attemptSearch, but it reads the grant-mode fields and also passes slot 1.
     */
    public void attemptSearchGrant() {

        admin.setFocusObject(AdminController.ObjectType.USER_VIP, false);

        if(findByNameInputFieldGrant.getContent().length() > 0)
            admin.nameUpdateVIP(findByNameInputFieldGrant.getContent(), 1);
        else if(findByIdInputFieldGrant.getContent().length() > 0)
            admin.idUpdateVIP(findByIdInputFieldGrant.getContent(), 1);
        else
        {

            engine.alertManager.alert("Enter some data first!");
            admin.clearFocus();
        }
    }

    /**
     * Sender lookup: it reads the left transfer fields, prefers the name over the id, and passes
     * slot 1.
     */
    private void attemptSearchTransfer1() {
        admin.setFocusObject(AdminController.ObjectType.USER_VIP, false);

        if(findByNameInputFieldTransfer1.getContent().length() > 0)
            admin.nameUpdateVIP(findByNameInputFieldTransfer1.getContent(), 1);
        else if(findByIdInputFieldTransfer1.getContent().length() > 0)
            admin.idUpdateVIP(findByIdInputFieldTransfer1.getContent(), 1);
        else
        {

            engine.alertManager.alert("Enter some data first!");
            admin.clearFocus();
        }
    }

    /**
     * Recipient lookup: it passes slot 2 instead of 1. When both fields are empty, it clears the
     * admin focus just as the other searches do.
     */
    private void attemptSearchTransfer2() {
        admin.setFocusObject(AdminController.ObjectType.USER_VIP, false);

        if(findByNameInputFieldTransfer2.getContent().length() > 0)
            admin.nameUpdateVIP(findByNameInputFieldTransfer2.getContent(), 2);
        else if(findByIdInputFieldTransfer2.getContent().length() > 0)
            admin.idUpdateVIP(findByIdInputFieldTransfer2.getContent(), 2);
        else
        {

            engine.alertManager.alert("Enter some data first!");
            admin.clearFocus();
        }
    }

    /**
     * Only raises the flag. The fields are emptied at the start of the next render, not
     * immediately.
     */
    public void schedulefieldClears() {
        fieldClearScheduled = true;
    }

    /**
     * Copies the clipboard text into the tier/addon name field and searches with it, whatever the
     * current mode is. Any exception thrown while reading the clipboard, setting the field or
     * searching is caught and logged rather than passed to the caller.
     */
    public void autoSearchUsername() {

        try {
            String contents = Gdx.app.getClipboard().getContents();
            SmartLog.log("clipboard:" + contents);
            findByNameInputField.setContent(contents);
            attemptSearch();
        }
        catch (Exception e)
        {
            SmartLog.logError(e);
        }
    }

    /**
     * Runs the active mode's search after a paste. In transfer mode the side is chosen by which
     * field has focus, with the sender checked first; if no transfer field has focus, nothing is
     * searched. In the other two modes, the search reads both fields of that mode regardless of
     * which field received the paste.
     */
    public void contentJustPasted() {
        if(tierAddonMode)
        {
            attemptSearch();
        }
        else if(vipGrantMode)
        {
            attemptSearchGrant();
        }
        else if(vipTransferMode)
        {
            if(findByNameInputFieldTransfer1.isHasFocus() || findByIdInputFieldTransfer1.isHasFocus())
                attemptSearchTransfer1();
            else if(findByNameInputFieldTransfer2.isHasFocus() || findByIdInputFieldTransfer2.isHasFocus())
                attemptSearchTransfer2();
        }
    }
}
