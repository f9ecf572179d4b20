package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.UserCGAdmin;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * "User Reports" tab: a grid of reported users, one page of adminTopUserFlagsLookup for the chosen
 * flag type. It also owns the controls of the focused-user area shown by every user tab (ban
 * reason, mute, picture removal, report deletion, bans by identifier, password scramble and user
 * deletion), and the grid drawing the other user tabs reuse through adminController.userModView.
 */
public class UserModView {

    /**
     * At most 12 tiles, 4 columns by 3 rows, are drawn and tappable. Users past that stay in the
     * list but are not shown.
     */
    static final int GRID_COLUMNS = 4;
    static final int GRID_ROWS = 3;
    static final Color TILE = new Color(.2f, .25f, .5f, 1);
    static final Color FOCUSED = new Color(.75f, .6f, .1f, 1);
    static final Color HIDDEN = new Color(.45f, .12f, .12f, 1);

    EngineController engine;
    AdminController admin;

    Button flagButton, prevPage, nextPage, refresh;
    AdminController.FlagType flagType;
    int page;

    List<UserCGAdmin> users;
    List<Button> tiles;
    List<String> captions;
    /**
     * Written by scheduleGridUpdate and taken and cleared on the render thread in applyPending.
     */
    volatile List<UserCGAdmin> pendingUsers;
    long lastInputFrame;

    // focused-user controls
    InputField banReason, muteHours;
    Button mute, removePic, deleteReport, banUuid, banImei, banEmail, banSerial, banFingerprint,
            banDeviceModel, scramblePassword, deleteUser, deleteUserYes, deleteUserNo;
    public boolean deleteUserOpen;
    /** Id of the user the ban reason was last filled for, so a refresh of that user keeps the typed text. */
    String banReasonUserId;

    public UserModView(EngineController engine, AdminController admin) {
        this.engine = engine;
        this.admin = admin;
        flagType = AdminController.FlagType.ALL;
        users = new ArrayList<>();
        tiles = new ArrayList<>();
        captions = new ArrayList<>();
        banReasonUserId = "";
    }

    /** Builds the buttons; the two text fields are made once so their text survives a resize. */
    public void init() {
        flagButton = makeButton(engine, "", new Color(.1f, .5f, 1f, 1));
        prevPage = makeButton(engine, "<", new Color(.1f, .1f, 1f, 1));
        nextPage = makeButton(engine, ">", new Color(.1f, .1f, 1f, 1));
        refresh = makeButton(engine, "refresh", new Color(.1f, 1f, .1f, 1));
        placeControlRow(engine, new Button[]{flagButton, prevPage, nextPage, refresh}, new float[]{0.14f, 0.05f, 0.05f, 0.09f});

        if (banReason == null) {
            banReason = makeField(engine, "ban reason", 200);
            muteHours = makeField(engine, "mute hours", 5);
            // Starts at 24 hours. The value is set only when the fields are first made, so a
            // re-init keeps an edited value.
            muteHours.setContent("24");
        }
        Color red = new Color(1f, .1f, .1f, 1);
        Color orange = new Color(1f, .55f, .1f, 1);
        mute = makeButton(engine, "MUTE", orange);
        removePic = makeButton(engine, "REMOVE PIC", orange);
        deleteReport = makeButton(engine, "DELETE REPORT", new Color(.1f, .6f, .6f, 1));
        banUuid = makeButton(engine, "BAN UUID", red);
        banImei = makeButton(engine, "BAN IMEI", red);
        banEmail = makeButton(engine, "BAN EMAIL", red);
        banSerial = makeButton(engine, "BAN SERIAL", red);
        banFingerprint = makeButton(engine, "BAN FINGERPRINT", red);
        banDeviceModel = makeButton(engine, "BAN DEVICE MODEL", red);
        scramblePassword = makeButton(engine, "SCRAMBLE PW", orange);
        deleteUser = makeButton(engine, "DELETE USER", red);
        deleteUserYes = makeButton(engine, "DELETE", red);
        deleteUserNo = makeButton(engine, "Nah", new Color(.1f, .1f, .9f, 1));
    }

    public void render(SpriteBatch batch, float delta) {
        applyPending();
        // The label is set every frame so it follows flagType after each cycle.
        flagButton.setLabel("flag: " + flagType.name());
        drawButtons(engine, batch, delta, flagButton, prevPage, nextPage, refresh);
        // page is 0-based and shown 1-based.
        drawCaption(engine, batch, "page " + (page + 1) + "  -  " + users.size() + " reported users", refresh);
        renderGrid(batch, delta, users, tiles, captions, "no reported users");
    }

    public void updateInput(float delta) {
        // Coming back to the tab reloads the queue (the starter lists fill the first visit).
        long frame = Gdx.graphics.getFrameId();
        // Unlike the other tabs, the first call never requests anything, because lastInputFrame is
        // still 0.
        boolean entered = lastInputFrame > 0 && frame > lastInputFrame + 1;
        lastInputFrame = frame;
        if (entered) {
            requestList();
        }

        if (admin.keyboardFocusGrabbed) {
            return;
        }
        if (flagButton.checkInput()) {
            // A new flag type restarts at page 0, since page numbers belong to one type's list.
            flagType = nextFlagType(flagType);
            page = 0;
            requestList();
        }
        if (prevPage.checkInput() && page > 0) {
            page--;
            requestList();
        }
        // nextPage has no upper limit, while prevPage stops at 0.
        if (nextPage.checkInput()) {
            page++;
            requestList();
        }
        if (refresh.checkInput()) {
            requestList();
        }
        checkGridInput(users, tiles);
    }

    void requestList() {
        engine.actionResolver.adminTopUserFlagsLookup(flagType, page);
    }

    /** Called with each user report list; it replaces the grid on the next frame. */
    public void scheduleGridUpdate(List<UserCGAdmin> list) {
        pendingUsers = list;
    }

    private void applyPending() {
        List<UserCGAdmin> list = pendingUsers;
        if (list == null) {
            return;
        }
        pendingUsers = null;
        captions.clear();
        for (UserCGAdmin u : list) {
            // The caption reads like "7 rude flags\nby 3 users", with the count for the current
            // flag type and the unique_flags value.
            captions.add(flagCount(u, flagType) + " " + flagType.name().toLowerCase() + " flags\nby " + u.unique_flags + " users");
        }
        setGrid(list, users, tiles);
    }

    // ------------------------------------------------------------------ user grid (shared)

    /** Copies list into users, makes one tile per user and asks for any missing name or avatar. */
    void setGrid(List<UserCGAdmin> list, List<UserCGAdmin> users, List<Button> tiles) {
        // users and tiles stay the same length and order, because renderGrid and checkGridInput
        // index both by position. Every user in the list gets checkModeratorAvatar.
        users.clear();
        tiles.clear();
        for (UserCGAdmin u : list) {
            users.add(u);
            tiles.add(makeButton(engine, "", TILE));
            admin.checkModeratorAvatar(u);
        }
    }

    /** Tiles in GRID_COLUMNS columns over the left half, below the control row. */
    void renderGrid(SpriteBatch batch, float delta, List<UserCGAdmin> users, List<Button> tiles, List<String> captions, String emptyText) {
        BitmapFont font = engine.game.assetProvider.fontMain;
        float areaX = engine.width * 0.02f;
        float areaTop = engine.height * 0.83f;
        // The grid spans 52% of the width and 80% of the height. For example, at 1200x760 a cell
        // is 156 by about 202.7.
        float cellW = engine.width * 0.52f / GRID_COLUMNS;
        float cellH = engine.height * 0.8f / GRID_ROWS;

        if (users.isEmpty()) {
            font.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
            font.setColor(.7f, .7f, .7f, 1);
            font.draw(batch, emptyText, areaX, areaTop - cellH * 0.3f, engine.width * 0.52f, Align.center, true);
            return;
        }

        for (int i = 0; i < users.size() && i < GRID_COLUMNS * GRID_ROWS; i++) {
            UserCGAdmin u = users.get(i);
            Button tile = tiles.get(i);
            float x = areaX + (i % GRID_COLUMNS) * cellW;
            // Rows run downward from areaTop. Tile 5 is column 1 of row 1, so its bottom sits two
            // cell heights below areaTop.
            float y = areaTop - (i / GRID_COLUMNS + 1) * cellH;
            tile.set(x + cellW * 0.03f, y + cellH * 0.03f, cellW * 0.94f, cellH * 0.94f);
            // Focus is matched by id, not by object, so a reloaded list still highlights the
            // focused user.
            tile.setColor(admin.focusUser != null && admin.focusUser.id.equals(u.userTracker.id) ? FOCUSED : TILE);
            tile.render(batch, delta);

            // The avatar is square: half the cell width, but at most 45% of the cell height,
            // centred horizontally.
            float size = Math.min(cellW * 0.5f, cellH * 0.45f);
            batch.setColor(Color.WHITE);
            u.user.avatar.render(batch, delta, x + (cellW - size) * 0.5f, y + cellH * 0.45f, size);

            font.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
            font.setColor(1, 1, 0, 1);
            font.draw(batch, u.user.username + " (" + u.user.id + ")", x + cellW * 0.05f, y + cellH * 0.42f, cellW * 0.9f, Align.center, true);
            font.setColor(1, 1, 1, 1);
            font.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
            // A tile without a caption draws an empty string rather than indexing past the
            // captions list.
            font.draw(batch, i < captions.size() ? captions.get(i) : "", x + cellW * 0.05f, y + cellH * 0.3f, cellW * 0.9f, Align.center, true);
        }
    }

    /** A tapped tile becomes the focused user. */
    void checkGridInput(List<UserCGAdmin> users, List<Button> tiles) {
        // Only the drawn tiles are checked, matching the limit in renderGrid.
        for (int i = 0; i < users.size() && i < GRID_COLUMNS * GRID_ROWS; i++) {
            if (tiles.get(i).checkInput()) {
                UserCGAdmin u = users.get(i);
                // The previous focus is deselected first, and the new user is selected only after
                // focusUserUpdate.
                if (admin.focusUserAdmin != null) {
                    admin.focusUserAdmin.setSelected(false);
                }
                admin.setFocusObject(AdminController.ObjectType.USER, false);
                admin.focusUserUpdate(u);
                u.setSelected(true);
            }
        }
    }

    // ------------------------------------------------------------------ focused user

    public String getBanReason() {
        return banReason.getContent();
    }

    public void clearBanReason() {
        banReason.setContent("");
        // Remembers the focused user, so updateBanReason does not refill the cleared field for
        // that same user.
        banReasonUserId = admin.focusUser != null ? admin.focusUser.id : "";
    }

    /** Prefills the ban reason with the focused user's report counts when the focus moves to another user. */
    public void updateBanReason() {
        // Nothing changes while the focus stays on the same user, so typed text is kept. For
        // example, 2 picture and 1 spam reports give "reported: picture 2, spam 1".
        if (admin.focusUserAdmin == null || admin.focusUser.id.equals(banReasonUserId)) {
            return;
        }
        banReasonUserId = admin.focusUser.id;
        StringBuilder reason = new StringBuilder();
        // The types are listed in this fixed order and zero counts are left out. If every count is
        // zero, the field ends up empty.
        for (AdminController.FlagType type : new AdminController.FlagType[]{AdminController.FlagType.PICTURE,
                AdminController.FlagType.EXPLICIT, AdminController.FlagType.RUDE, AdminController.FlagType.SPAM,
                AdminController.FlagType.COPYRIGHT, AdminController.FlagType.UNDERAGE}) {
            int count = flagCount(admin.focusUserAdmin, type);
            if (count > 0) {
                reason.append(reason.length() == 0 ? "reported: " : ", ").append(type.name().toLowerCase()).append(' ').append(count);
            }
        }
        banReason.setContent(reason.toString());
    }

    /**
     * Mutes the focused user for the hours in the mute field: chatMute true mutes the chat (F2 and
     * MUTE), false removes the picture and blocks uploads for that time.
     */
    public void onMutePressed(boolean chatMute) {
        if (admin.focusUser == null) {
            engine.alertManager.alert("Focus on a user to mute");
            return;
        }
        // Blank or non-numeric text counts as 0. Anything under 1 hour is refused with an alert.
        int hours;
        try {
            hours = Integer.parseInt(muteHours.getContent().trim());
        } catch (NumberFormatException e) {
            hours = 0;
        }
        if (hours < 1) {
            engine.alertManager.alert("Enter the mute time in hours");
            return;
        }
        // The third argument is the inverse of chatMute, so it is true for the picture mute.
        engine.actionResolver.adminMuteUser(admin.focusUser, hours, !chatMute);
    }

    /**
     * Draws the focused user's action column right of the stats. AdminController hands the frame
     * delta in as the second argument (BanView calls it panelAlpha).
     */
    public void drawUserDeleteButtons(SpriteBatch batch, float delta, float translateX, float translateY) {
        if (admin.focusUser == null) {
            return;
        }
        // The layout is redone every frame, so the controls follow the translate offsets of the
        // panel.
        layoutFocusControls(translateX, translateY);
        BitmapFont font = engine.game.assetProvider.fontMain;
        font.setColor(1, 1, 1, 1);
        font.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
        banReason.render(batch, font, delta);
        muteHours.render(batch, font, delta);
        drawButtons(engine, batch, delta, mute, removePic, banUuid, banImei, banEmail, banSerial, banFingerprint, banDeviceModel, scramblePassword);
        // DELETE REPORT appears only in MOD_USER mode. Its input check uses the same condition,
        // since reports belong to this tab's flag type.
        if (admin.getMode() == AdminController.AdminViewMode.MOD_USER) {
            drawButtons(engine, batch, delta, deleteReport);
        }
        if (deleteUserOpen) {
            drawButtons(engine, batch, delta, deleteUserNo, deleteUserYes);
        } else {
            drawButtons(engine, batch, delta, deleteUser);
        }
    }

    /** Input for the controls drawUserDeleteButtons shows. */
    public void checkInputUserFocus() {
        if (admin.focusUser == null) {
            return;
        }
        float dt = Gdx.graphics.getDeltaTime();
        // Same pattern as the tabs: while a field holds the keyboard, no button reacts.
        if (banReason.updateInput(dt, admin.keyboardFocusGrabbed)) {
            admin.keyboardFocusGrabbed = true;
        }
        if (muteHours.updateInput(dt, admin.keyboardFocusGrabbed)) {
            admin.keyboardFocusGrabbed = true;
        }
        if (admin.keyboardFocusGrabbed) {
            return;
        }

        if (mute.checkInput()) {
            onMutePressed(true);
        }
        if (removePic.checkInput()) {
            onMutePressed(false);
        }
        if (admin.getMode() == AdminController.AdminViewMode.MOD_USER && deleteReport.checkInput()) {
            // The report is deleted for this tab's current flagType, and the list reloads so the
            // grid reflects it.
            engine.actionResolver.adminDeleteReport(flagType, Integer.parseInt(admin.focusUser.id));
            requestList();
        }
        // Every ban sends the ban reason as it currently stands, including an empty field.
        String reason = getBanReason();
        if (banUuid.checkInput()) {
            engine.actionResolver.adminBanUserUuid(admin.focusUser, reason);
        }
        if (banImei.checkInput()) {
            engine.actionResolver.adminBanUserImei(admin.focusUser, reason);
        }
        if (banEmail.checkInput()) {
            engine.actionResolver.adminBanUserEmail(admin.focusUser, reason);
        }
        if (banSerial.checkInput()) {
            engine.actionResolver.adminBanUserSerial(admin.focusUser, reason);
        }
        if (banFingerprint.checkInput()) {
            engine.actionResolver.adminBanUserFingerprint(admin.focusUser, reason);
        }
        if (banDeviceModel.checkInput()) {
            engine.actionResolver.adminBanUserDeviceModel(admin.focusUser, reason);
        }
        if (scramblePassword.checkInput()) {
            engine.actionResolver.adminScramblePassword(admin.focusUser);
        }

        // Deletion takes two taps. DELETE USER opens the DELETE/Nah pair in its slot, and either
        // choice closes it. Because of the else, the opening tap cannot also confirm in the same
        // frame.
        if (deleteUserOpen) {
            if (deleteUserNo.checkInput()) {
                deleteUserOpen = false;
            }
            if (deleteUserYes.checkInput()) {
                deleteUserOpen = false;
                engine.actionResolver.adminDeleteUser(Integer.parseInt(admin.focusUser.id));
            }
        } else if (deleteUser.checkInput()) {
            deleteUserOpen = true;
        }
    }

    /**
     * One column right of the stats: the two fields, then a button per row. It stands clear of
     * BanView's copy areas, which reach 0.274 of the width (at 1200x760) from the stats' left, and its
     * buttons start under the fingerprint's wider one (down to 0.69 of the height).
     */
    private void layoutFocusControls(float translateX, float translateY) {
        // The column starts 0.28 of the width right of translateX, which clears the copy areas
        // reaching 0.274.
        float x = translateX + engine.width * 0.28f;
        float w = engine.width * 0.15f;
        float h = engine.height * 0.045f;
        float step = engine.height * 0.05f;
        float y = engine.height * 0.88f + translateY;
        banReason.set(x - engine.width * 0.05f, y, w + engine.width * 0.05f, h);
        y -= step;
        muteHours.set(x, y, w * 0.4f, h);
        // Buttons restart from 0.69 of the height. Each loop step moves down first, so the first
        // button sits at 0.64.
        y = engine.height * 0.69f + translateY;
        Button[] column = {mute, removePic, deleteReport, banUuid, banImei, banEmail, banSerial, banFingerprint,
                banDeviceModel, scramblePassword, deleteUser};
        // BanView.drawUserStats writes "Reported By" 20 line steps below its top; no button covers it.
        float reportedByTop = engine.height * (0.84f - 20 * 0.019f) + translateY;
        for (Button b : column) {
            y -= step;
            // A button overlapping the one-line band below reportedByTop is pushed a further step
            // down. At 0.44 the fifth button, BAN IMEI, would overlap, so it moves to 0.39 and
            // every later button shifts with it.
            if (y < reportedByTop && y + h > reportedByTop - engine.height * 0.019f) {
                y -= step;
            }
            b.set(x, y, w, h);
        }
        // The confirm pair takes the slot of the last button, DELETE USER, and splits it into two
        // 45% halves with a gap.
        deleteUserNo.set(x, y, w * 0.45f, h);
        deleteUserYes.set(x + w * 0.55f, y, w * 0.45f, h);
    }

    // ------------------------------------------------------------------ shared helpers

    /** The number of reports of the given type; ALL sums them, BLOCKED counts blocking users. */
    static int flagCount(UserCGAdmin u, AdminController.FlagType type) {
        switch (type) {
            case PICTURE: return u.flags_pic;
            case EXPLICIT: return u.flags_expl;
            case RUDE: return u.flags_rude;
            case SPAM: return u.flags_spam;
            case COPYRIGHT: return u.flags_copy;
            case UNDERAGE: return u.flags_underage;
            case BLOCKED: return u.userTracker != null ? u.userTracker.blockedByCount : 0;
            // GENERAL always counts 0. ALL, and any type not listed, falls to flags_all.
            case GENERAL: return 0;
            default: return u.flags_all;
        }
    }

    /** Cycles through the flag types, skipping the placeholder at index 0. */
    static AdminController.FlagType nextFlagType(AdminController.FlagType type) {
        AdminController.FlagType[] all = AdminController.FlagType.values();
        // The placeholder at index 0 never comes back. For example, with 10 types, ordinal 3 goes
        // to 4 and ordinal 9 wraps to 1.
        return all[type.ordinal() % (all.length - 1) + 1];
    }

    static Button makeButton(EngineController engine, String label, Color color) {
        // The position and size are only defaults, since every caller places the button with set.
        Button b = new Button(engine, 0, 0, engine.width * 0.1f, engine.height * 0.05f, false);
        b.setTexture(engine.game.assetProvider.buttonShaded);
        b.setIconShrinker(0.2f);
        b.setColor(color);
        b.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        b.setWobbleReact(true);
        b.setLabel(label);
        b.setSound(engine.game.assetProvider.buttonSound);
        b.setTextAlignment(Align.center);
        return b;
    }

    static InputField makeField(EngineController engine, String placeholder, int maxChars) {
        InputField f = new InputField(engine);
        f.set(0, 0, engine.width * 0.2f, engine.height * 0.06f);
        f.setPlaceholderContent(placeholder);
        f.setMaxChars(maxChars);
        f.setFontScale(engine.game.assetProvider.fontScaleXXSmall);
        f.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        return f;
    }

    static void drawButtons(EngineController engine, SpriteBatch batch, float delta, Button... buttons) {
        for (Button b : buttons) {
            b.render(batch, delta);
            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
            b.renderText(batch, engine.game.assetProvider.fontMain, 0.7f, engine.game.assetProvider.fontScaleXXSmall * 0.75f);
        }
    }

    /** Lays buttons out left to right in the control row under the tabs; widths are fractions of the screen width. */
    static void placeControlRow(EngineController engine, Button[] buttons, float[] widths) {
        float x = engine.width * 0.02f;
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].set(x, engine.height * 0.855f, engine.width * widths[i], engine.height * 0.06f);
            // Each button is followed by a gap of 1% of the width. For example, widths 0.14 and
            // 0.05 start at 0.02 and 0.17.
            x += engine.width * (widths[i] + 0.01f);
        }
    }

    /** A status line right of the given button in the control row. */
    static void drawCaption(EngineController engine, SpriteBatch batch, String text, Button after) {
        BitmapFont font = engine.game.assetProvider.fontMain;
        font.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
        font.setColor(.8f, .8f, 1, 1);
        float x = after.bounds.x + after.bounds.width + engine.width * 0.01f;
        // The text wraps within what is left of the left 54% of the width after the button.
        font.draw(batch, text, x, after.bounds.y + after.bounds.height * 0.7f, engine.width * 0.54f - x, Align.left, true);
    }
}
