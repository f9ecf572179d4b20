/*
 * Shows a VIP side panel that slides in from the left edge, listing VIP features with icons and
 * labels tinted by whether each is unlocked, plus a crown header, a gift button and a remote
 * vertical banner. init prepares strings, colours, buttons and labels; open places the panel off
 * screen, sets the slide target and schedules the menu build, which checkUpdateMenu runs once
 * initial assets are loaded. render advances the open or close animation each frame and then
 * draws, while updateUiPos moves every element to follow currentBounds.x. updateInput maps row
 * taps to colour pickers, selector fragments, alerts or the VIP purchase popup, and then closes
 * the panel.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Drives the currentBounds, scroller, opening and closing state inherited from FragmentBase;
 * visible is kept here as well and is the flag that render, updateInput and toggle check.
 */
public class LeftFragmentVip extends FragmentBase {

    EngineController engine;
    /**
     * True from open until the slide-out finishes or forceClose runs; render and updateInput do
     * nothing while it is false.
     */
    public boolean visible;
    /**
     * targetBounds is the resting position with x at 0; startBounds is the same size shifted left
     * by its own width, so it is fully off screen.
     */
    Rectangle targetBounds, startBounds;
    /**
     * openAge counts seconds since open and feeds the wobble; screenAlpha rises to 0.58 while
     * opening, falls to 0 while closing, and scales the banner width.
     */
    float openAge, wobbleIntensity, screenAlpha;
    TextureRegion background;
    Rectangle avRect;
    Button crownButton, giftButton;

    int maxFavs;

    String title;

    /**
     * Set by open so the row layout is rebuilt on the next checkUpdateMenu call that finds assets
     * ready.
     */
    boolean updateMenuScheduled;
    /**
     * Reset in open so the gift label is sized once per opening, from the gift button's first
     * layout.
     */
    boolean giftLabelSized;

    /**
     * menuList, menuIcons, menuLabels and colorList are parallel: entry i of each belongs to
     * menuNames entry i, and render and updateUiPos index them together.
     */
    List<Button> menuList, menuIcons;
    List<Label> menuLabels;
    List<Color> colorList;
    /**
     * menuNames holds the English keys used for layout decisions and tap matching;
     * menuNamesLocalized holds the shown text in the same order.
     */
    List<String> menuNames, menuNamesLocalized;

    Color enabledColor, disabledColor, vipBarColor;
    Label enabledLabel, giftExpLabel, giftButtonLabel;
    String enabledString, disabledString, vipBenefitsString, giftString, expiresString;
    /**
     * bHeight is the row height, crownHeight the header height, enabledY the status label's y, and
     * listBottomY the bottom of the last row laid out.
     */
    float bHeight, crownHeight, enabledY, listBottomY;

    GenericCacheableImage verticalBanner;

    public LeftFragmentVip(EngineController engine, EngineController.FragmentStateType fragType) {
        super(engine, fragType);
        this.engine = engine;
    }

    @Override
    public void init() {
        super.init();
        vipBenefitsString = engine.languageManager.getLang("MENU_VIP_BENEFITS");
        giftString = engine.languageManager.getLang("MENU_VIP_GIFT");
        enabledString = engine.languageManager.getLang("MENU_VIP_ENABLED");
        disabledString = engine.languageManager.getLang("MENU_VIP_DISABLED");

        // Starts hidden; nothing is drawn until open sets visible.
        visible = false;
        opening = false;
        closing = false;

        screenAlpha = 0.0f;

        targetBounds = new Rectangle();
        startBounds = new Rectangle();

        // The atlas region is copied into a new TextureRegion before flipping, so the horizontal
        // flip changes only this copy.
        background =  new TextureRegion(engine.game.assetProvider.atlas.findRegion("ui/sideBarBg"));
        background.flip(true, false);

        // Parsed from hex: enabledColor tints unlocked items and the enabled status, disabledColor
        // the disabled status, and vipBarColor the band behind the crown.
        enabledColor = Color.valueOf("08dc8a");
        vipBarColor = Color.valueOf("353535");
        disabledColor = Color.valueOf("ff428d");

        buildMenuList();

        // Buttons start as 1x1 placeholders; updateUiPos gives them real bounds once the panel has
        // a size.
        crownButton = new Button(engine, 0, 0, 1, 1, true);
        crownButton.setIcon(engine.game.assetProvider.vipCrownSimple);
        crownButton.setColor(new Color(1f, 1f, 1f, 1f));
        crownButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        crownButton.setWobbleReact(true);
        crownButton.setSound(engine.game.assetProvider.buttonSound);

        giftButton = new Button(engine, 0, 0, 1, 1, true);
        giftButton.setTexture(engine.game.assetProvider.vipGiftButtonSide);
        giftButton.setColor(new Color(1f, 1f, 1f, 1f));
        giftButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        giftButton.setWobbleReact(true);
        giftButton.setExtraIconSpacer(engine.mindim * 0.03f);
        giftButton.setSound(engine.game.assetProvider.buttonSound);

        avRect = new Rectangle(0, 0, 1, 1);
        maxFavs = 8;

        // Status labels are single-line and shrink their font toward the minimum scale to fit;
        // their sizes are set later in updateMenuList from currentBounds and crownHeight.
        enabledLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 1.3f);
        enabledLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        enabledLabel.setAlign(Align.left);
        enabledLabel.setCenterVertically(true);
        enabledLabel.setSingleLine(true);
        enabledLabel.setTopPadding(engine.mindim * 0.01f);
        enabledLabel.setSidePadding(engine.mindim * 0.01f);
        enabledLabel.setBottomPadding(engine.mindim * 0.01f);

        giftExpLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 1.1f);
        giftExpLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        giftExpLabel.setAlign(Align.left);
        giftExpLabel.setCenterVertically(true);
        giftExpLabel.setSingleLine(true);
        giftExpLabel.setTopPadding(engine.mindim * 0.01f);
        giftExpLabel.setSidePadding(engine.mindim * 0.01f);
        giftExpLabel.setBottomPadding(engine.mindim * 0.01f);

        giftButtonLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 1.1f);
        giftButtonLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        giftButtonLabel.setAlign(Align.center);
        giftButtonLabel.setCenterVertically(true);
        giftButtonLabel.setSingleLine(true);
        giftButtonLabel.setTopPadding(engine.mindim * 0.001f);
        giftButtonLabel.setSidePadding(engine.mindim * 0.01f);
        giftButtonLabel.setBottomPadding(engine.mindim * 0.001f);
        // The gift button text never changes, so it is set once here; only its size and position
        // change later.
        giftButtonLabel.setContent(giftString);
    }

    /**
     * Fills the two name lists in matching order, since updateMenuList reads the localized text
     * with the same counter. A new entry must go into both lists and, if it needs an icon, tint or
     * action, into the name checks in updateMenuList and updateInput.
     */
    public void buildMenuList() {
        menuNames = new ArrayList();
        menuNames.add("Bonus Rewards");
        menuNames.add("Larger Avatar");
        menuNames.add("Color Text");
        menuNames.add("Color Username Chat");
        menuNames.add("Color Username Profile");
        menuNames.add("Color Aura");
        menuNames.add("Aura Type");
        menuNames.add("Color PM Box");
        menuNames.add("Color Board Post");
        menuNames.add("VIP Badge");
        menuNames.add("VIP Border");

        menuNamesLocalized = new ArrayList();
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_VIP_BONUS_REWARDS"));
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_VIP_LARGER_AVATAR"));
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_VIP_COLOR_TEXT"));
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_VIP_COLOR_UN_CHAT"));
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_VIP_COLOR_UN_PROFILE"));
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_VIP_COLOR_AURA"));
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_VIP_AURA_TYPE"));
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_VIP_COLOR_PM_BOX"));
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_VIP_COLOR_BOARD_POST"));

        menuNamesLocalized.add(engine.languageManager.getLang("MENU_VIP_BADGE"));
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_VIP_BORDER"));

        // The per-row lists start empty and are filled by updateMenuList.
        menuList = new ArrayList();
        menuIcons = new ArrayList();
        colorList = new ArrayList();
        menuLabels = new ArrayList();
    }

    /**
     * Formats the gift VIP expiry from userPrefs.giftExpirationMillis, in the default time zone,
     * as day-month-year with no zero padding.
     */
    private String calculateExpiresString() {
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(engine.userPrefs.giftExpirationMillis);

        int giftExpirationYear = calendar.get(Calendar.YEAR);
        // Calendar months count from zero, so the +1 turns month index 2 into 3.
        int giftExpirationMonth = calendar.get(Calendar.MONTH) + 1;
        int giftExpirationDay = calendar.get(Calendar.DAY_OF_MONTH);

        return engine.languageManager.getLang("MENU_VIP_EXPIRES") + " " + giftExpirationDay + "-" + giftExpirationMonth + "-" + giftExpirationYear;
    }

    public void updateUi() {

    }

    /**
     * Clears and rebuilds every row, so calling it again never duplicates rows; it needs
     * currentBounds and crownHeight already set, which open does before checkUpdateMenu.
     */
    public void updateMenuList() {
        menuList.clear();
        menuIcons.clear();
        colorList.clear();
        menuLabels.clear();

        // startY is the distance from the list top to the next row's top edge; landscape uses a
        // smaller gap and row height.
        float startY = engine.mindim * 0.03f;
        int index = 0;
        bHeight = engine.mindim * 0.105f;

        if (engine.landscape) {
            startY = engine.mindim * 0.01f;
            bHeight = engine.mindim * 0.057f;
        }

        // All rows together may take at most 60% of the panel height. Example: portrait with
        // mindim 1000 and height 1800 gives bHeight 105, but the cap is 1080 / 11 ≈ 98.2, so rows
        // are 98.2 tall.
        float maxBHeight = (currentBounds.height * 0.6f) / menuNames.size();

        if (bHeight > maxBHeight) {
            bHeight = maxBHeight;
        }

        enabledLabel.setSize(currentBounds.width * 0.28f, crownHeight * 0.4f);
        giftExpLabel.setSize(currentBounds.width * 0.32f, crownHeight * 0.4f);

        // The status label shows the enabled or disabled text, in its colour, from the current
        // user's VIP flag.
        if (engine.initializer.getSelf().isHasVip()) {
            enabledLabel.setContent(enabledString);
            enabledLabel.setColor(enabledColor);
        } else {
            enabledLabel.setContent(disabledString);
            enabledLabel.setColor(disabledColor);
        }

        // The expiry label is filled only when VIP comes from a gift; render uses the same
        // condition to decide whether to draw it.
        if (engine.initializer.getSelf().isHasVip() && engine.userPrefs.usingGiftVip) {
            expiresString = calculateExpiresString();
            giftExpLabel.setContent(expiresString);
            giftExpLabel.setColor(enabledColor);
        }

        for (String name : menuNames) {
            Button button = new Button(engine, 0, 0, 1, 1, false);
            // Rows stack downward from 85% (landscape) or 89% (portrait) of the panel height.
            // Continuing the example, the first row's y is 1602 - 30 - 98.2 = 1473.8; startY then
            // grows by 98.2 + 10, so the second row's y is 1365.6.
            if (engine.landscape) {
                button.set(currentBounds.x + currentBounds.width * 0.02f, currentBounds.y + currentBounds.height * 0.85f - startY - bHeight, currentBounds.width * 0.85f, bHeight, false);
            } else {
                button.set(currentBounds.x + currentBounds.width * 0.02f, currentBounds.y + currentBounds.height * 0.89f - startY - bHeight, currentBounds.width * 0.85f, bHeight, false);
            }

            button.setColor(new Color(1f, 1f, 1f, 1f));
            button.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
            button.setWobbleReact(true);
            // The label is the English name that updateInput matches taps against, while the
            // visible text comes from menuLabels.
            button.setLabel(name);
            button.setSound(engine.game.assetProvider.buttonSound);
            button.setTextAlignment(Align.left);

            // Advances by this row's height plus a fixed gap, so the next row sits below this one.
            startY += button.bounds.height + (engine.mindim * 0.01f);
            
            Button icon = new Button(engine, 0, 0, 1, 1, false);

            // The icon is 60% of the row height, or 30% for Color Text, and yPos centres it: a
            // 100-tall row with a 60-tall icon puts the icon 20 above the row bottom.
            float theSize = button.bounds.height * (0.6f);

            if (name.equals("Color Text")) {
                theSize = button.bounds.height * 0.3f;
            }

            float yPos = button.bounds.y + (button.bounds.height - theSize) * 0.5f;

            // Overwritten on each pass, so after the loop it holds the lowest row's y.
            listBottomY = button.bounds.y;

            icon.set(button.bounds.x, yPos, button.bounds.width * 0.2f, theSize);
            icon.setColor(Color.WHITE);
            icon.setIconColor(Color.WHITE);

            // Names with no branch below, such as Color Username Profile and Aura Type, leave this
            // null; the icon then gets no texture and a log line is written.
            TextureRegion iconTexture = null;

            if (name.equalsIgnoreCase("Bonus Rewards")) {
                iconTexture = engine.game.assetProvider.bonusRewardsIcon;
            } else if (name.equalsIgnoreCase("Larger Avatar")) {
                iconTexture = engine.game.assetProvider.popupAvatar;
            } else if (name.equalsIgnoreCase("Color Text")) {
                iconTexture = engine.game.assetProvider.popupAtoZ;
            } else if (name.equalsIgnoreCase("Color Username Chat")) {
                iconTexture = engine.game.assetProvider.popupUn;
            } else if (name.equalsIgnoreCase("Color Aura")) {
                iconTexture = engine.game.assetProvider.popupAura;
            } else if (name.equalsIgnoreCase("Color PM Box")) {
                iconTexture = engine.game.assetProvider.popupPmBox;
            } else if (name.equalsIgnoreCase("Color Board Post")) {
                iconTexture = engine.game.assetProvider.popupPmBox;
            } else if (name.equalsIgnoreCase("VIP Badge")) {
                iconTexture = engine.game.assetProvider.popupBadge;
            } else if (name.equalsIgnoreCase("VIP Border")) {
                iconTexture = engine.game.assetProvider.avatarEffect;
            }

            if (iconTexture != null) {
                icon.setIcon(iconTexture);
            } else {
                SmartLog.log("null texture! " + name);
            }

            // Each row stays white unless the pref or VIP flag tied to its feature is set; Color
            // PM Box and Color Board Post share hasVipColoredPmBox, and Color Aura and Aura Type
            // share hasVipAvatarBorder.
            Color labetColor = Color.WHITE;

            if (name.equalsIgnoreCase("Color Aura")) {
                icon.setIconShrinker(-0.11f);
                icon.setExtraIconSpacer(engine.mindim * -0.01f);
                if (engine.userPrefs.hasVipAvatarBorder) {
                    labetColor = enabledColor;
                }
            } else if (name.equalsIgnoreCase("Aura Type")) {
                if (engine.userPrefs.hasVipAvatarBorder) {
                    labetColor = enabledColor;
                }
            } else if (name.equalsIgnoreCase("VIP Badge")) {
                icon.setExtraIconSpacer(engine.mindim * 0.007f);
                if (engine.initializer.getSelf().isHasVip()) {
                    labetColor = enabledColor;
                }
            } else if (name.equalsIgnoreCase("VIP Border")) {
                if (engine.initializer.getSelf().isHasVip()) {
                    labetColor = enabledColor;
                }
            } else if (name.equalsIgnoreCase("Bonus Rewards")) {
                icon.setExtraIconSpacer(engine.mindim * -0.008f);
                if (engine.userPrefs.hasVipAdFree) {
                    labetColor = enabledColor;
                }
            } else if (name.equalsIgnoreCase("Color Text")) {
                if (engine.userPrefs.hasVipColoredChat) {
                    labetColor = enabledColor;
                }
            } else if (name.startsWith("Color Username")) {
                if (engine.userPrefs.hasVipColoredUsername) {
                    labetColor = enabledColor;
                }
            } else if (name.equalsIgnoreCase("Larger Avatar")) {
                if (engine.initializer.getSelf().isHasVip()) {
                    labetColor = enabledColor;
                }
            } else if (name.equalsIgnoreCase("Color PM Box")) {
                if (engine.userPrefs.hasVipColoredPmBox) {
                    labetColor = enabledColor;
                }
            } else if (name.equalsIgnoreCase("Color Board Post")) {
                if (engine.userPrefs.hasVipColoredPmBox) {
                    labetColor = enabledColor;
                }
            }

            // In landscape the font is capped at a smaller scale to fit the shorter rows.
            Label menuLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
            if (engine.landscape) {
                menuLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall * 0.9f);
            }
            menuLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
            menuLabel.setAlign(Align.left);
            menuLabel.setCenterVertically(true);
            menuLabel.setSingleLine(true);
            menuLabel.setTopPadding(engine.mindim * 0.01f);
            menuLabel.setSidePadding(engine.mindim * 0.01f);
            menuLabel.setBottomPadding(engine.mindim * 0.01f);
            // The width leaves room for the icon plus a gap of 40% of its width.
            menuLabel.setSize(currentBounds.width - (icon.bounds.width * 1.4f), bHeight);

            // index tracks the loop position and pairs this row with its localized name.
            menuLabel.setContent(menuNamesLocalized.get(index));
            menuLabel.setColor(labetColor);

            // Each of the four lists gets one entry per row in the same order, which keeps them
            // parallel.
            menuLabels.add(menuLabel);
            colorList.add(labetColor);
            menuIcons.add(icon);
            menuList.add(button);
            index++;
        }
    }

    /**
     * Decides by visible, which stays true until the slide-out completes, so a toggle made
     * mid-close calls close again rather than open.
     */
    public void toggle() {
        if (visible) {
            close();
        } else {
            open(false);
        }
    }

    @Override
    public void open(boolean showImmediately) {
        // Cleared so updateUiPos resizes the gift label for this opening.
        giftLabelSized = false;
        engine.assetCacherStore.getAssetsForViewIfNeeded(this, "vipLeft");
        super.open(showImmediately);

        float scrollHeight = engine.height;

        // The header height matches the uncapped portrait or landscape row height.
        crownHeight = engine.mindim * 0.105f;
        if (engine.landscape) {
            crownHeight = engine.mindim * 0.057f;
        }

        if (engine.landscape) {
            // The panel takes 48% of the screen width in landscape and 68% in portrait at full
            // height; it rests at x 0 and starts one width to the left.
            targetBounds.set(0, 0, engine.width * 0.48f, scrollHeight);
            targetBounds.setX(0);

            startBounds.set(0 - targetBounds.width, 0, targetBounds.width, scrollHeight);
            currentBounds.set(startBounds);
        } else {
            targetBounds.set(0, 0, engine.width * 0.68f, scrollHeight);
            targetBounds.setX(0);

            startBounds.set(0 - targetBounds.width, 0, targetBounds.width, scrollHeight);
            currentBounds.set(startBounds);
        }

        // The menu build needs the currentBounds set above; if initial assets are not loaded yet,
        // checkUpdateMenu leaves the flag set and render retries on each frame.
        title = "";
        updateMenuScheduled = true;
        checkUpdateMenu();

        visible = true;
        // Resets the animation state so updateOpen restarts the wobble from openAge 0.
        opening = true;
        closing = false;
        openAge = 0f;
        wobbleIntensity = 1.0f;
        screenAlpha = 0;

        currentBounds.set(startBounds);

        // Re-enables wobble on whatever rows exist, including rows kept from an earlier opening
        // when the rebuild is deferred.
        for (Button b : menuList) {
            b.setWobbleReact(true);
        }

        for (Button b : menuIcons) {
            b.setWobbleReact(true);
        }

        loadContents();
    }

    /**
     * Runs the scheduled rebuild at most once per scheduling, and only after init has created
     * crownButton and initial assets are loaded; updateUiPos follows so new rows get their x from
     * currentBounds.
     */
    public void checkUpdateMenu() {
        if (updateMenuScheduled && (crownButton != null) && engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
            updateMenuScheduled = false;
            updateMenuList();
            updateUiPos();
        }
    }

    @Override
    public void loadContents() {
    }

    @Override
    public void close() {
        // Forwards to the base close only while the panel is visible.
        if (visible) {
            super.close();
        }
    }

    @Override
    public boolean onBackPressed() {
        close();

        return true;
    }

    /**
     * Hides the panel at once, without the slide or setFullyClosed, and resets the main camera to
     * an orthographic view of the full screen.
     */
    public void forceClose() {
        currentBounds.x = startBounds.x;
        closing = false;
        visible = false;
        engine.mainCamera.setToOrtho(false, engine.width, engine.height);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        // The animation advances before drawing, so this frame draws the updated position.
        if (visible) {
            if (opening) {
                updateOpen(delta);
            } else if (closing) {
                updateClose(delta);
            }

            // Retries a deferred menu build on every frame while the panel is visible.
            checkUpdateMenu();

            Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
            // Clips drawing to the panel's vertical span across the whole screen width, so the
            // banner to the right of the panel is still drawn.
            Gdx.gl.glScissor(0, (int) currentBounds.y, (int) engine.width, (int) currentBounds.height);

            batch.begin();
            batch.setColor(0.1f, 0.1f, 0.1f, 1.0f);

            // While the wobble overshoots to the right of x 0, this fills the gap between the left
            // screen edge and the panel.
            if (currentBounds.x > targetBounds.x) {
                batch.draw(engine.game.assetProvider.pane, 0, currentBounds.y, currentBounds.x, currentBounds.height);
            }

            // The pane extends 30% of a width past the panel's left edge, covering the area behind
            // it while it moves.
            batch.draw(engine.game.assetProvider.pane, currentBounds.x - (currentBounds.width * 0.3f), currentBounds.y, currentBounds.width * 1.3f, currentBounds.height);

            batch.setColor(vipBarColor);
            // The band behind the header starts 10% of the crown height below it and is 1.2 crown
            // heights tall.
            batch.draw(engine.game.assetProvider.pane, currentBounds.x, crownButton.bounds.y - (crownButton.bounds.height * 0.1f), currentBounds.width, crownButton.bounds.height * 1.2f);

            batch.setColor(1f, 1f, 1f, 1f);

            batch.setColor(1f, 1f, 1f, 1f);

            int i = 0;
            boolean firstButton = true;

            for (Button b : menuList){
                if (firstButton) {
                    firstButton = false;

                    if ((b.iconBounds.width) > 0) {

                    }
                }

                // Dividers are drawn along each row's bottom edge in dark grey; the row buttons
                // themselves are not drawn here, only their labels.
                batch.setColor(0.16f, 0.16f, 0.16f, 1f);

                // Rows 4 and 6 get an indented divider with a vertical stroke
                if (i == 4) {
                    batch.draw(engine.game.assetProvider.pane, b.bounds.x + b.bounds.width * 0.12f, b.bounds.y, 0.78f * b.bounds.width, 0.0045f * engine.mindim);
                    // The vertical stroke rises 1.1 row heights from the divider's left end, into
                    // the row above; rows 4 and 6 are Color Username Profile and Aura Type, the
                    // second row of each paired feature.
                    batch.draw(engine.game.assetProvider.pane, b.bounds.x + b.bounds.width * 0.12f, b.bounds.y, (0.0045f) * engine.mindim, b.bounds.height * 1.1f);
                }  else if (i == 6) {
                    batch.draw(engine.game.assetProvider.pane, b.bounds.x + b.bounds.width * 0.12f, b.bounds.y, 0.78f * b.bounds.width, 0.0045f * engine.mindim);
                    batch.draw(engine.game.assetProvider.pane, b.bounds.x + b.bounds.width * 0.12f, b.bounds.y, (0.0045f) * engine.mindim, b.bounds.height * 1.1f);
                }  else {
                    batch.draw(engine.game.assetProvider.pane, b.bounds.x + b.bounds.width * 0.2f, b.bounds.y, 0.7f * b.bounds.width, 0.0045f * engine.mindim);
                }

                // menuLabels is read with the same counter, which relies on the lists being
                // parallel.
                menuLabels.get(i).render(batch, delta, 1f);
                i++;
            }

            batch.setColor(1f, 1f, 1f, 1f);

            // Icons are drawn after all labels and dividers, so they sit on top.
            for (Button b : menuIcons){
                b.render(batch, delta);
            }

            batch.setColor(1f, 1f, 1f, 1f);
            crownButton.renderWithAlpha(batch, delta, 1f);
            giftButton.renderWithAlpha(batch, delta, 1f);

            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.95f);
            // The benefits heading is drawn with the shared font at 37% across the header and
            // wraps within 90% of the panel width.
            engine.game.assetProvider.fontMain.draw(batch, vipBenefitsString, crownButton.bounds.x + crownButton.bounds.width * 0.37f, crownButton.bounds.y + (crownButton.bounds.height * 0.90f), currentBounds.width * 0.9f, Align.topLeft, true);
            giftButtonLabel.render(batch, delta, 1);

            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.95f);

            if (engine.landscape) {
                // The status line sits 15% of the header height above its bottom in landscape and
                // 3% in portrait.
                enabledY = crownButton.bounds.y + (crownButton.bounds.height * 0.15f);
            } else {
                enabledY = crownButton.bounds.y + (crownButton.bounds.height * 0.03f);
            }

            enabledLabel.setPosition(crownButton.bounds.x + crownButton.bounds.width * 0.37f, enabledY);
            enabledLabel.render(batch, delta, 1);

            if (engine.initializer.getSelf().isHasVip() && engine.userPrefs.usingGiftVip) {
                // The expiry text follows the status label on the same line, after a small gap.
                giftExpLabel.setPosition(enabledLabel.getX() + enabledLabel.getWidth() + (engine.mindim * 0.005f), enabledY);
                giftExpLabel.render(batch, delta, 1);
            }

            float sizeTrim = 1;

            // Banner width grows with screenAlpha: 0.29 gives sizeTrim 0.5, and 0.58 or more gives
            // full width.
            sizeTrim = (screenAlpha * (1 / 0.58f));

            if (sizeTrim > 1) {
                sizeTrim = 1;
            }

            batch.setColor(1f, 1f, 1f, 1f);

            if (verticalBanner != null) {
                float bannerHeight = currentBounds.height;
                float aspect = verticalBanner.getWidthOverHeight();
                float bannerWidth = bannerHeight * aspect * sizeTrim;
                // The banner keeps its aspect ratio at full panel height and is drawn just past
                // the panel's right edge.
                verticalBanner.render(batch, delta, currentBounds.x + (currentBounds.width * 1f), currentBounds.y, bannerWidth, bannerHeight, 1f);
            }

            batch.end();
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
        }
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        
        if (visible) {
            for (Button b : menuList){
                // Taps are matched against the English label set in updateMenuList, so renaming an
                // entry in menuNames needs the same change here. Locked features open the VIP
                // popup instead of their tool, and each matched tap is reported with the row
                // label.
                if (b.checkInput()) {
                    if (b.label.equals("Color Username Chat")) {
                        if (engine.userPrefs.hasVipColoredUsername) {
                            engine.game.openColorSelector("Pick Chat Username Color", AssetProviderBase.ColorTarget.VIP_USERNAME);
                        } else {
                            engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
                        }

                        engine.actionResolver.trackEvent("VIP Left Menu", "" + b.label, "");
                    } else if (b.label.equals("Color Username Profile")) {
                        if (engine.userPrefs.hasVipColoredUsername) {
                            engine.game.openColorSelector("Pick Profile Username Color", AssetProviderBase.ColorTarget.VIP_USERNAME_PROFILE);
                        } else {
                            engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
                        }

                        engine.actionResolver.trackEvent("VIP Left Menu", "" + b.label, "");
                    } else if (b.label.equals("Color Text")) {
                        if (engine.userPrefs.hasVipColoredChat) {
                            engine.game.openColorSelector("Pick Chat Color", AssetProviderBase.ColorTarget.VIP_CHAT);
                        } else {
                            engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
                        }

                        engine.actionResolver.trackEvent("VIP Left Menu", "" + b.label, "");
                    } else if (b.label.equals("Color PM Box")) {
                        if (engine.userPrefs.hasVipColoredPmBox) {
                            engine.game.openColorSelector("Pick PM Box Color", AssetProviderBase.ColorTarget.VIP_PM_BOX);
                        } else {
                            engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
                        }

                        engine.actionResolver.trackEvent("VIP Left Menu", "" + b.label, "");
                    } else if (b.label.equals("Color Board Post")) {
                        if (engine.userPrefs.hasVipColoredPmBox) {
                            engine.game.openColorSelector("Pick Board Post Box Color", AssetProviderBase.ColorTarget.VIP_BOARD_POST_BOX);
                        } else {
                            engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
                        }

                        engine.actionResolver.trackEvent("VIP Left Menu", "" + b.label, "");
                    } else if (b.label.equals("Color Aura")) {
                        if (engine.userPrefs.hasVipAvatarBorder) {
                            engine.game.openColorSelector("Pick Aura Color", AssetProviderBase.ColorTarget.VIP_AURA);
                        } else {
                            engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
                        }

                        engine.actionResolver.trackEvent("VIP Left Menu", "" + b.label, "");
                    } else if (b.label.equals("Aura Type")) {
                        if (engine.userPrefs.hasVipAvatarBorder) {
                            engine.game.openFragment(EngineController.FragmentStateType.AURA_SELECTOR, true);
                        } else {
                            engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
                        }

                        engine.actionResolver.trackEvent("VIP Left Menu", "" + b.label, "");
                    } else if (b.label.equals("VIP Badge")) {
                        if (engine.initializer.getSelf().isHasVip()) {
                            engine.game.openFragment(EngineController.FragmentStateType.VIP_BADGE_SELECTOR, true);
                        } else {
                            engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
                        }

                        engine.actionResolver.trackEvent("VIP Left Menu", "" + b.label, "");
                    } else if (b.label.equals("Larger Avatar")) {
                        if (engine.initializer.getSelf().isHasVip()) {
                            // Larger Avatar and Bonus Rewards have no tool of their own, so
                            // unlocked users just get an explanatory alert.
                            engine.alertManager.alert(engine.languageManager.getLang("IAP_VIP_LARGER_AVATAR"));
                        } else {
                            engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
                        }

                        engine.actionResolver.trackEvent("VIP Left Menu", "" + b.label, "");
                    } else if (b.label.equals("Bonus Rewards")) {
                        if (engine.initializer.getSelf().isHasVip()) {
                            engine.alertManager.alert(engine.languageManager.getLang("IAP_VIP_BONUS_REWARDS"));
                        } else {
                            engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
                        }

                        engine.actionResolver.trackEvent("VIP Left Menu", "" + b.label, "");
                    } else if (b.label.equals("VIP Border")) {
                        if (engine.initializer.getSelf().isHasVip()) {
                            engine.game.openFragment(EngineController.FragmentStateType.VIP_PROF_BORDER_SELECTOR, false);
                        } else {
                            engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
                        }

                        engine.actionResolver.trackEvent("VIP Left Menu", "" + b.label, "");
                    } else {
                        engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
                    }

                    // Closes after any row tap, whatever was opened.
                    close();
                }
            }

            if (crownButton.checkInput()) {
                engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
                close();
                engine.actionResolver.trackEvent("VIP Left Menu", "Crown Button", "");
            }

            // Unlike the crown, the gift button closes the panel before opening its fragment.
            if (giftButton.checkInput()) {
                close();
                engine.game.openFragment(EngineController.FragmentStateType.VIP_GIFT_FRIENDS, false);
                engine.actionResolver.trackEvent("VIP Left Menu", "Gift Button", "");
            }


        }

    }

    @Override
    protected void onTouchOutsideBounds() {
        // Touches outside the panel close it unless it is still sliding in.
        if (!opening) {
            close();

        }

        // A touch to the right of the panel and below its top hands input back to the engine
        if (((Gdx.input.getX() > currentBounds.getX() + currentBounds.getWidth()) & ((engine.height - Gdx.input.getY()) < currentBounds.y + currentBounds.height))) {
            // Touch y counts from the top while currentBounds counts from the bottom, hence
            // engine.height minus the input y in the check above.
            engine.bindInput();
        }
    }

    @Override
    public void updateOpen(float delta) {
        // screenAlpha climbs by 2 per second and caps at 0.58, reached after 0.29 s.
        openAge += delta;
        screenAlpha += delta * 2;

        if (screenAlpha > 0.58f) {
            screenAlpha = 0.58f;
        }

        // The wobble decays as -0.17 * ln(1.6 * openAge) and stays positive until openAge reaches
        // 0.625 s. At openAge 0.1 it is about 0.31, and cos(1.5) ≈ 0.07 puts x about 0.022 widths
        // left of the target; negative cosines push the panel right of x 0.
        wobbleIntensity = (float) Math.log(openAge * 1.6f) * -0.17f;

        float xStep = currentBounds.x;
        currentBounds.x = targetBounds.x - ((float)Math.cos(openAge * 15) * targetBounds.width * wobbleIntensity);

        // Once the log turns negative, the slide ends by snapping to the target.
        if (wobbleIntensity < 0f) {
            currentBounds.x = targetBounds.x;
            opening = false;
            setFullyOpen();
        }

        // The scroller and every element follow the new x on each frame.
        scroller.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
        scroller.updateUi();
        updateUiPos();

    }

    @Override
    protected void setFullyOpen() {
        // Pins x to the target and stops the opening animation, whichever path calls it.
        super.setFullyOpen();
        currentBounds.x = targetBounds.x;
        opening = false;
    }

    @Override
    public void updateClose(float delta) {
        float xStep = currentBounds.x;

        // screenAlpha falls by 3 per second, so the banner shrinks faster than it grew.
        screenAlpha -= delta * 3;

        if (screenAlpha < 0.0f) {
            screenAlpha = 0.0f;
        }

        if (currentBounds.x > startBounds.x) {
            // The panel moves left 4 widths per second, so a slide from x 0 to minus one width
            // takes 0.25 s.
            currentBounds.x -= (1 * 4 * delta * targetBounds.width);
        }

        // Overshoot past the start is clamped before finishing, which hides the panel.
        if (currentBounds.x < startBounds.x) {
            currentBounds.x = startBounds.x;
            closing = false;
            visible = false;
            setFullyClosed();
        }

        scroller.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
        scroller.updateUi();
        updateUiPos();
    }

    @Override
    public void setFullyClosed() {
        // Clears both animation flags along with visible, so render and input stop.
        super.setFullyClosed();
        currentBounds.x = startBounds.x;
        closing = false;
        opening = false;
        visible = false;

    }

    /**
     * Repositions the header, gift button, rows, icons and labels from currentBounds; called on
     * each animation frame and after a menu rebuild.
     */
    public void updateUiPos() {
        if (engine.landscape) {
            // Gift button height follows the panel width: a 921.6-wide landscape panel gives 921.6
            // * 0.1875 * 0.7 ≈ 121.
            float gButtonHeight = ((currentBounds.width * 0.1875f) * 0.7f);
            float bY = currentBounds.y + bHeight * 0.1f;
            giftButton.set(currentBounds.x + currentBounds.width * 0.15f, bY, currentBounds.width * 0.7f, gButtonHeight, false);
            // In landscape the header is twice crownHeight tall and is placed two row heights
            // below 96.5% of the panel height.
            crownButton.set(currentBounds.x + currentBounds.width * 0.02f, currentBounds.y + currentBounds.height * 0.965f - bHeight * 2f, currentBounds.width * 0.95f, crownHeight * 2, false);
        } else {
            float gButtonHeight = ((currentBounds.width * 0.1875f) * 0.95f);

            float bY = currentBounds.y + bHeight * 0.4f;

            giftButton.set(currentBounds.x + currentBounds.width * 0.02f, bY, currentBounds.width * 0.95f, gButtonHeight, false);
            crownButton.set(currentBounds.x + currentBounds.width * 0.02f, currentBounds.y + currentBounds.height * 0.965f - bHeight, currentBounds.width * 0.95f, crownHeight, false);
        }

        // Sized only on the first call after open, from the gift button's draw bounds at that
        // moment.
        if (!giftLabelSized) {
            giftLabelSized = true;
            giftButtonLabel.setSize(giftButton.drawBounds.width * 0.56f, giftButton.drawBounds.height * 0.33f);
        }

        // The position is refreshed on every call so the label slides with the button.
        giftButtonLabel.setPosition(giftButton.drawBounds.x + (giftButton.drawBounds.width * 0.2f), giftButton.drawBounds.y + (giftButton.drawBounds.height * 0.37f));

        for (Button b : menuList) {
            // Rows only need their x; their y was fixed in updateMenuList.
            b.bounds.x = currentBounds.x;
        }

        int i = 0;
        float textX = 0;

        for (Button b : menuIcons){
            b.bounds.x = currentBounds.x + (engine.mindim * 0.04f);

            if (i == 0) {
                // textX comes from the first icon only, so all labels share one left edge.
                textX = b.bounds.x + (b.bounds.width * 1.01f);
            }

            // Each label sits 5% of its icon's height below its row's draw bottom.
            menuLabels.get(i).setPosition(textX, menuList.get(i).drawBounds.y - (b.bounds.height * 0.05f));
            i++;

        }

        // Called last so it uses the positions just set.
        setInputBounds();
    }

    @Override
    public void dispose() {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onAssetPathsForViewReceived(ISFSObject assetPathsObj) {
        super.onAssetPathsForViewReceived(assetPathsObj);

        // nextInt(2) + 1 chooses which numbered banner key to look for.
        int verticalChoice = engine.generator.nextInt(2) + 1;

        String fullTextureString = "";

        // The plain key is preferred; the xmas key is read only when the plain one is absent.
        if (assetPathsObj.containsKey("vip_menu_vertical_" + verticalChoice)) {
            fullTextureString = assetPathsObj.getUtfString("vip_menu_vertical_" + verticalChoice);
        } else if (assetPathsObj.containsKey("vip_menu_vertical_xmas_" + verticalChoice)) {
            fullTextureString = assetPathsObj.getUtfString("vip_menu_vertical_xmas_" + verticalChoice);
        }

        // Only the first response creates and loads the banner; later responses leave it
        // unchanged.
        if (verticalBanner == null) {
            verticalBanner = new GenericCacheableImage(engine);
            verticalBanner.setImageName(fullTextureString);
            engine.assetCacher.loadCachableAsset(fullTextureString, verticalBanner);
        }
    }
}
