/*
 * Draws and runs the header at the top of the screen. The static height helpers give the top strip
 * (0.095 × mindim) and the tab row (0.075 × mindim), which open uses to lay out the bar, the room
 * plate and three equal tabs. checkRoomLabelChange reads the current room, its user count and the
 * connection status, and rebuilds the plate's text, status colour and count row only when one of
 * them changed. It keeps the shown values in the shownName, shownCount and shownStatus fields, and
 * labelSet forces a rebuild after a layout change or a room join. render highlights the tab
 * matching the engine's current state, and updateInput maps taps to the room list or to state
 * transitions.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * The persistent top bar: a plate with the current room's name, its online count and the
 * connection state (tap it to browse rooms), and the Chat / Board / Feed tabs that move between
 * the HOME, WALL and FEED screens. It sits over a coloured strip that also backs the HUD buttons.
 */
public class RoomHeaderFragment extends FragmentBase {
    // CHILD OBJECTS
    Button plate;
    /**
     * The three tabs split the header width into equal thirds and map to the HOME, WALL and FEED
     * states.
     */
    Button chatTab, boardTab, feedTab;
    Label titleLabel;
    /**
     * Holds the measured size of countText at the extra-small scale; the count row is laid out
     * from it.
     */
    GlyphLayout countGlyphs;

    // STYLE
    Color barColor, tabBarColor, tabColor, tabSelectedColor, fontColor;
    /**
     * Recoloured in place by setStatusColor whenever the connection status shown changes.
     */
    Color statusColor;
    Rectangle bar, tabBar, peopleBounds, statusBounds;
    /**
     * Baseline position of the count text, worked out in layoutCountRow and used by render.
     */
    float countX, countY;

    // LABEL STATE (what the plate currently shows)
    String shownName;
    int shownCount;
    ConnectionManager.Status shownStatus;
    String countText;
    /**
     * While false, the next checkRoomLabelChange rebuilds the plate even if nothing it compares
     * has changed.
     */
    boolean labelSet;


    // CONSTRUCTOR
    public RoomHeaderFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    /** Height of the whole header (button strip plus tab row), for the fragments laid out under it. */
    public static float getHeaderHeight(EngineController engine) {
        // For example, with mindim 1000 this is 95 + 75 = 170 pixels.
        return getTopRowHeight(engine) + getTabRowHeight(engine);
    }

    static float getTopRowHeight(EngineController engine) {
        return engine.mindim * 0.095f;
    }

    static float getTabRowHeight(EngineController engine) {
        return engine.mindim * 0.075f;
    }


    // INIT
    @Override
    public void init() {
        super.init();

        // Copies are taken so the header's colours have their own Color objects, separate from the
        // theme's.
        barColor = new Color(engine.specializer.secondaryThemeColor);
        tabBarColor = new Color(engine.specializer.primaryThemeColor);
        tabColor = new Color(1, 1, 1, 1);
        // Color.lerp changes the copy in place: the selected tab is the secondary theme colour
        // moved 55% of the way toward white.
        tabSelectedColor = new Color(engine.specializer.secondaryThemeColor).lerp(Color.WHITE, 0.55f);
        fontColor = new Color(0.2f, 0.2f, 0.2f, 1);
        statusColor = new Color(0.5f, 0.5f, 0.5f, 1);

        bar = new Rectangle();
        tabBar = new Rectangle();
        peopleBounds = new Rectangle();
        statusBounds = new Rectangle();
        countGlyphs = new GlyphLayout();
        countText = "";

        plate = new Button(engine, 0, 0, 1, 1, false);
        plate.setTexture(engine.game.assetProvider.roomTitleBack);
        plate.setColor(new Color(1, 1, 1, 1));
        plate.setColorDepressed(new Color(0.75f, 0.75f, 0.75f, 1));
        plate.setWobbleReact(true);
        plate.setWobbleReactIntensityX(0.03f);
        plate.setWobbleReactIntensityY(0.03f);
        plate.setSound(engine.game.assetProvider.buttonSound);

        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        titleLabel.setSingleLine(true);
        titleLabel.setAlign(Align.center);
        titleLabel.setCenterVertically(true);
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        titleLabel.setColor(new Color(fontColor));

        chatTab = createTab(engine.game.assetProvider.chatChat, "MENU_TOP_CHAT");
        // The chat and feed tabs are registered for guide bubbles, while the board tab is not.
        chatTab.registerWithBubble(BubbleGuide.BubbleType.CHAT_TAB, -1);
        boardTab = createTab(engine.game.assetProvider.boardIcon, "MENU_TOP_BOARD");
        feedTab = createTab(engine.game.assetProvider.feedBell, "MENU_TOP_FEED");
        feedTab.registerWithBubble(BubbleGuide.BubbleType.FEED_TAB, -1);
    }

    private Button createTab(TextureRegion icon, String langKey) {
        Button tab = new Button(engine, 0, 0, 1, 1, false);
        tab.setTexture(engine.game.assetProvider.headerTabButton);
        tab.setColor(tabColor);
        tab.setColorDepressed(tabSelectedColor);
        tab.setIcon(icon);
        tab.setIconShrinker(0.2f);
        tab.setIconColor(fontColor);
        tab.setAutoPlacement(true);
        tab.setLabel(engine.languageManager.getLang(langKey), engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        tab.setFontColor(fontColor);
        tab.setWobbleReact(true);
        tab.setSound(engine.game.assetProvider.buttonSound);
        return tab;
    }


    // CONTROL
    @Override
    public void open(boolean immediate) {
        super.open(immediate);

        float topRow = getTopRowHeight(engine);
        float tabRow = getTabRowHeight(engine);
        float ibs = LineMenuFragment.getButtonSize(engine);
        float headerWidth;
        float plateX, plateRight;

        if (engine.landscape) {
            // The chat takes the left half, so the plate and tabs do too; the HUD buttons sit in
            // the right half of the strip.
            headerWidth = engine.width * 0.5f;
            plateX = engine.width * 0.01f;
            plateRight = engine.width * 0.49f;
        } else {
            // Between the VIP/shop buttons on the left and the message/menu buttons on the right.
            headerWidth = engine.width;
            // The plate is inset by 2.5 HUD button sizes on the left and 2.3 on the right, so it
            // fits between those buttons.
            plateX = engine.width * 0.005f + 2.5f * ibs;
            plateRight = engine.width - 2.3f * ibs;
        }

        bar.set(0, engine.height - topRow, engine.width, topRow);
        tabBar.set(0, engine.height - topRow - tabRow, headerWidth, tabRow);
        // The fragment's bounds cover both rows up to headerWidth. The input bounds are set after
        // this, so they come from the new size.
        currentBounds.set(0, tabBar.y, headerWidth, topRow + tabRow);
        setInputBounds();

        // The plate takes 88% of the strip height with a 6% gap below, which centres it
        // vertically.
        plate.set(plateX, bar.y + topRow * 0.06f, plateRight - plateX, topRow * 0.88f, false);
        titleLabel.setSize(plate.bounds.width * 0.9f, plate.bounds.height * 0.6f);
        // The title fills the upper part of the plate (from 38% to 98% of its height), leaving the
        // lower part for the count row.
        titleLabel.setPosition(plate.bounds.x + plate.bounds.width * 0.05f, plate.bounds.y + plate.bounds.height * 0.38f);

        float tabWidth = headerWidth / 3f;
        // Each tab is inset by 6% of the tab row on every side. For example, headerWidth 900 and
        // tabRow 75 give tabs 291 wide and 66 high, spaced 300 apart.
        float margin = tabRow * 0.06f;
        chatTab.set(tabBar.x + margin, tabBar.y + margin, tabWidth - margin * 2, tabRow - margin * 2, false);
        boardTab.set(tabBar.x + tabWidth + margin, tabBar.y + margin, tabWidth - margin * 2, tabRow - margin * 2, false);
        feedTab.set(tabBar.x + tabWidth * 2 + margin, tabBar.y + margin, tabWidth - margin * 2, tabRow - margin * 2, false);

        // Rebuild the plate for the new size.
        labelSet = false;
        checkRoomLabelChange();
    }

    /** A new room was joined: the plate shows its name and count. */
    public void onRoomJoined() {
        labelSet = false;
        checkRoomLabelChange();
    }

    /**
     * Rebuilds the plate only when the room name, its online count or the connection state differ
     * from what it shows. Runs on the render thread (GameProvider posts it).
     */
    public void checkRoomLabelChange() {
        // Before init the label and the layout objects do not exist yet, so calls that arrive
        // early do nothing.
        if (!initialized) {
            return;
        }

        String name;
        // Stays 0 while there is no valid room, so the plate then shows the loading text with "0
        // online".
        int count = 0;
        RoomCG room = engine.roomManager.getCurrentRoom();
        if (engine.roomManager.inValidRoom()) {
            name = room.getName();
            count = room.getUserCount(false);
        } else {
            name = engine.languageManager.getLang("GENERAL_LOADING");
        }
        ConnectionManager.Status status = engine.connectionManager.getStatus();

        // All three values must match what is shown for the work to be skipped; a change in any
        // one of them rebuilds the plate.
        if (labelSet && name.equals(shownName) && count == shownCount && status == shownStatus) {
            return;
        }

        SmartLog.log("RoomHeaderFragment label: " + name + " / " + count + " / " + status);
        shownName = name;
        shownCount = count;
        shownStatus = status;
        labelSet = true;

        titleLabel.setContent(name);
        countText = count + " " + engine.languageManager.getLang("GENERAL_ONLINE");
        // The colour is set before the layout, and the layout runs last because it measures the
        // new countText.
        setStatusColor(status);
        layoutCountRow();
    }

    private void setStatusColor(ConnectionManager.Status status) {
        // A null status is shown in neutral grey instead of reaching the switch.
        if (status == null) {
            statusColor.set(0.5f, 0.5f, 0.5f, 1);
            return;
        }
        switch (status) {
            case CONNECTED:
            case LOGGED:
            case IN_A_ROOM:
                // Connected, logged in and in a room all show green. Connecting shows amber, and
                // any other status shows red.
                statusColor.set(0.2f, 0.8f, 0.3f, 1);
                break;
            case CONNECTING:
                statusColor.set(1f, 0.8f, 0.1f, 1);
                break;
            default:
                statusColor.set(0.95f, 0.25f, 0.25f, 1);
                break;
        }
    }

    /** Centres people icon, count text and status dot in the lower part of the plate. */
    private void layoutCountRow() {
        BitmapFont font = engine.game.assetProvider.fontMain;
        // The text is measured at the same extra-small scale render uses to draw it, so the
        // measured width matches what appears.
        font.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
        countGlyphs.setText(font, countText);

        float rowH = plate.bounds.height * 0.34f;
        float gap = rowH * 0.3f;
        // The group is the icon, a gap, the text, a gap and the dot (0.6 × rowH). For example,
        // with plate height 100 and text 60 wide: 34 + 10.2 + 60 + 10.2 + 20.4 = 134.8, centred in
        // the plate.
        float groupW = rowH + gap + countGlyphs.width + gap + rowH * 0.6f;
        float x = plate.bounds.x + (plate.bounds.width - groupW) * 0.5f;
        float y = plate.bounds.y + plate.bounds.height * 0.08f;

        peopleBounds.set(x, y, rowH, rowH);
        countX = x + rowH + gap;
        // BitmapFont draws from the top of the text, so adding half of rowH plus the text height
        // centres the text in the row.
        countY = y + (rowH + countGlyphs.height) * 0.5f;
        // The dot is 0.6 × rowH and raised by 0.2 × rowH, which centres it vertically in the row.
        statusBounds.set(countX + countGlyphs.width + gap, y + rowH * 0.2f, rowH * 0.6f, rowH * 0.6f);
    }


    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        // The tab of the screen being shown stays lit.
        chatTab.depressed = engine.state.stateType == EngineController.EngineStateType.HOME;
        boardTab.depressed = engine.state.stateType == EngineController.EngineStateType.WALL;
        feedTab.depressed = engine.state.stateType == EngineController.EngineStateType.FEED;

        batch.begin();

        batch.setColor(barColor);
        batch.draw(engine.game.assetProvider.pane, bar.x, bar.y, bar.width, bar.height);
        batch.setColor(tabBarColor);
        batch.draw(engine.game.assetProvider.pane, tabBar.x, tabBar.y, tabBar.width, tabBar.height);
        // A 25%-black shadow, a fifth of the tab row high, is drawn just below the tab row.
        batch.setColor(0, 0, 0, 0.25f);
        batch.draw(engine.game.assetProvider.tabbedFragShadow, tabBar.x, tabBar.y - tabBar.height * 0.2f, tabBar.width, tabBar.height * 0.2f);

        plate.render(batch, delta);
        titleLabel.render(batch, delta, 1f);

        batch.setColor(fontColor);
        batch.draw(engine.game.assetProvider.people, peopleBounds.x, peopleBounds.y, peopleBounds.width, peopleBounds.height);
        BitmapFont font = engine.game.assetProvider.fontMain;
        // The count is drawn at the same scale layoutCountRow measured it with.
        font.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
        font.setColor(fontColor);
        font.draw(batch, countText, countX, countY);
        batch.setColor(statusColor);
        batch.draw(engine.game.assetProvider.serverStatus, statusBounds.x, statusBounds.y, statusBounds.width, statusBounds.height);

        chatTab.renderAuto(batch, delta, 1f);
        boardTab.renderAuto(batch, delta, 1f);
        feedTab.renderAuto(batch, delta, 1f);

        // Batch and font colours go back to white so later drawing is not tinted.
        batch.setColor(1, 1, 1, 1);
        font.setColor(1, 1, 1, 1);
        batch.end();
    }


    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // Each control is checked on its own, so taps are handled plate first, then chat, board
        // and feed.
        if (plate.checkInput()) {
            engine.game.openFragment(EngineController.FragmentStateType.ROOM_LIST, true);
        }
        if (chatTab.checkInput()) {
            engine.transitionManager.transitionTo(EngineController.EngineStateType.HOME, false);
        }
        if (boardTab.checkInput()) {
            // The board of the room the user is in.
            RoomCG room = engine.roomManager.getCurrentRoom();
            // The board's focus is set to the current room's group before switching, but only when
            // both exist. Otherwise WALL opens with whatever focus it already had.
            if (room != null && room.getRoomGroup() != null) {
                engine.wallManager.setFocusRoomGroup(room.getRoomGroup());
            }
            engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
        }
        if (feedTab.checkInput()) {
            engine.transitionManager.transitionTo(EngineController.EngineStateType.FEED, false);
        }
    }
}
