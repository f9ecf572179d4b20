/*
 * A panel that slides in from the left edge and stacks rows under a title: one header per section,
 * with the boards of the expanded section indented under it. rows, rowGroups and rowSections are
 * parallel lists rebuilt together by buildRows, and a null group marks a header. open sets the
 * resting and off-screen bounds, records the focused board as visited, starts the wobble and
 * builds the rows. render advances the open or close motion, applies any scheduled rebuild, then
 * draws inside a scissor strip. Touches are ignored while the panel moves; a header tap schedules
 * a rebuild, a board tap focuses that board and closes.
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
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Left slide-in board switcher of the wall. Three collapsible sections list boards (room groups):
 * the user's liked ones, the ones visited this session and suggested ones (the busiest groups).
 * Only one section is expanded at a time. Picking a board makes it the wall's focus and sends the
 * overview back to its main tab. Slides and wobbles in and out like LeftFragmentVip.
 */
public class LeftFragmentWall extends FragmentBase {

    /**
     * These values also index sectionNames and the icon array in buildRows, so their order must
     * match those arrays.
     */
    static final int SECTION_LIKED = 0;
    static final int SECTION_LAST = 1;
    static final int SECTION_SUGGESTED = 2;

    EngineController engine;
    /**
     * While false, render draws nothing, updateInput ignores rows and close does nothing.
     */
    public boolean visible;
    /**
     * targetBounds is the resting place at x 0; startBounds is the same size, one panel width to
     * the left, fully off screen.
     */
    Rectangle targetBounds, startBounds;
    float openAge, wobbleIntensity;

    /**
     * Caps both the boards listed per section and the length of lastVisited.
     */
    int maxPerSection;
    /**
     * -1 means every section is collapsed, after the open one's header is tapped.
     */
    int expandedSection;
    /**
     * Consumed by the next render, which clears it and calls buildRows; while hidden, render
     * returns early, and open rebuilds anyway.
     */
    boolean rebuildScheduled;

    String title;
    String[] sectionNames;

    /** Rows from top to bottom: a section header (group null) or a board of the section above it. */
    List<Button> rows;
    List<RoomGroupCG> rowGroups;
    /**
     * The section of every row, headers included, read for the header arrow and the toggle.
     */
    List<Integer> rowSections;

    /** Boards picked or viewed this session, most recent first. */
    List<RoomGroupCG> lastVisited;

    /**
     * Set in open from orientation; titleHeight is 1.6 times bHeight.
     */
    float bHeight, titleHeight;
    Color headerColor, rowLineColor;

    public LeftFragmentWall(EngineController engine, EngineController.FragmentStateType fragType) {
        super(engine, fragType);
        this.engine = engine;
        // Created here rather than in init, so visited boards outlive a re-init of this panel.
        lastVisited = new ArrayList<RoomGroupCG>();
    }

    @Override
    public void init() {
        super.init();
        visible = false;
        opening = false;
        closing = false;

        targetBounds = new Rectangle();
        startBounds = new Rectangle();

        maxPerSection = 8;
        expandedSection = SECTION_LIKED;

        headerColor = Color.valueOf("353535");
        rowLineColor = new Color(0.16f, 0.16f, 0.16f, 1f);

        rows = new ArrayList<Button>();
        rowGroups = new ArrayList<RoomGroupCG>();
        rowSections = new ArrayList<Integer>();

        title = engine.languageManager.getLang("ALERT_BOARD_CHOOSE_SWITCH");
        sectionNames = new String[] {
                engine.languageManager.getLang("MENU_LIKED"),
                engine.languageManager.getLang("MENU_LAST"),
                engine.languageManager.getLang("MENU_SUGGESTED")};
    }

    public void expandFavs() {
        expandSection(SECTION_LIKED);
    }

    public void expandLast() {
        expandSection(SECTION_LAST);
    }

    private void expandSection(int section) {
        // The panel may be expanded before it was ever shown; init builds the lists and names
        // first. init also resets expandedSection, which the next line then overwrites.
        if (!initialized) {
            init();
        }
        expandedSection = section;
        rebuildScheduled = true;
    }

    /** Remembers a board as the most recently visited one. */
    private void addLastVisited(RoomGroupCG group) {
        if (group == null) {
            return;
        }
        // Example: [A, B, C] with B visited becomes [B, A, C]; with the list full at 8, a new
        // board pushes out the last, oldest one.
        lastVisited.remove(group);
        lastVisited.add(0, group);
        while (lastVisited.size() > maxPerSection) {
            lastVisited.remove(lastVisited.size() - 1);
        }
    }

    private List<RoomGroupCG> getSectionGroups(int section) {
        List<RoomGroupCG> groups = new ArrayList<RoomGroupCG>();
        List<RoomGroupCG> source;
        if (section == SECTION_LIKED) {
            source = engine.initializer.getSelf().favorites;
        } else if (section == SECTION_LAST) {
            source = lastVisited;
        } else {
            // Suggested boards keep the order the room manager returns them in.
            source = engine.roomManager.getAndSortAllRoomSetsForRoomList();
        }
        // Walks a copy of the source, keeping only non-null, non-hidden boards with a non-empty
        // name, and stops at maxPerSection.
        for (RoomGroupCG group : new ArrayList<RoomGroupCG>(source)) {
            if (group != null && !group.isHidden() && group.getName() != null && group.getName().length() > 0) {
                groups.add(group);
                if (groups.size() >= maxPerSection) {
                    break;
                }
            }
        }
        return groups;
    }

    private Button newRow(String label, TextureRegion icon) {
        Button button = new Button(engine, 0, 0, 1, 1, false);
        button.setColor(new Color(1f, 1f, 1f, 1f));
        button.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        button.setIconColor(Color.WHITE);
        button.setIconShrinker(0.2f);
        button.setExtraIconSpacer(engine.mindim * 0.02f);
        button.setWobbleReact(true);
        button.setLabel(label);
        button.setTextAlignment(Align.left);
        button.setSound(engine.game.assetProvider.buttonSound);
        if (icon != null) {
            button.setIcon(icon);
        }
        return button;
    }

    /** Rebuilds the rows: every section header, and the boards of the expanded section. */
    private void buildRows() {
        rows.clear();
        rowGroups.clear();
        rowSections.clear();
        // Indexed by section, the same as sectionNames.
        TextureRegion[] icons = new TextureRegion[] {
                engine.game.assetProvider.starFull,
                engine.game.assetProvider.boardIcon,
                engine.game.assetProvider.popularIcon};
        for (int section = 0; section < sectionNames.length; section++) {
            rows.add(newRow(sectionNames[section], icons[section]));
            rowGroups.add(null);
            rowSections.add(section);
            // Only the expanded section lists its boards; with expandedSection at -1 only the
            // three headers are built.
            if (section == expandedSection) {
                for (RoomGroupCG group : getSectionGroups(section)) {
                    rows.add(newRow(group.getName(), null));
                    rowGroups.add(group);
                    rowSections.add(section);
                }
            }
        }
        layoutRows();
    }

    /** Stacks the rows under the title, following the panel as it slides. */
    private void layoutRows() {
        // Example in landscape with mindim 1080: bHeight 66.96 and titleHeight 107.14, so the
        // first row's bottom is 174.1 below the panel top.
        float y = currentBounds.y + currentBounds.height - titleHeight;
        for (int i = 0; i < rows.size(); i++) {
            y -= bHeight;
            // Boards are indented by 8% of the panel width and made that much narrower, so their
            // right edges line up with the headers.
            float indent = rowGroups.get(i) == null ? 0 : currentBounds.width * 0.08f;
            rows.get(i).set(currentBounds.x + currentBounds.width * 0.02f + indent, y,
                    currentBounds.width * 0.94f - indent, bHeight * 0.92f, false);
        }
        setInputBounds();
    }

    @Override
    public void open(boolean showImmediately) {
        super.open(showImmediately);

        // The panel takes 42% of the width in landscape and 68% in portrait, always at full
        // height.
        if (engine.landscape) {
            targetBounds.set(0, 0, engine.width * 0.42f, engine.height);
            bHeight = engine.mindim * 0.062f;
        } else {
            targetBounds.set(0, 0, engine.width * 0.68f, engine.height);
            bHeight = engine.mindim * 0.085f;
        }
        titleHeight = bHeight * 1.6f;
        startBounds.set(0 - targetBounds.width, 0, targetBounds.width, targetBounds.height);
        currentBounds.set(startBounds);

        // The board being viewed counts as visited each time the panel opens, so Last always
        // includes it.
        addLastVisited(engine.wallManager.getFocusRoomGroup());

        visible = true;
        opening = true;
        closing = false;
        openAge = 0f;
        wobbleIntensity = 1.0f;

        buildRows();
    }

    @Override
    public void close() {
        // Calling close on a panel that is already hidden does nothing.
        if (visible) {
            super.close();
        }
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        if (!visible) {
            return;
        }
        // The slide is advanced once per frame here, before drawing, and layoutRows moves the rows
        // with it.
        if (opening) {
            updateOpen(delta);
        } else if (closing) {
            updateClose(delta);
        }
        if (rebuildScheduled) {
            rebuildScheduled = false;
            buildRows();
        }

        camera.update();
        batch.setProjectionMatrix(camera.combined);

        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        // The scissor spans the whole screen width so the pull handle, drawn just right of the
        // panel, is not cut off.
        Gdx.gl.glScissor(0, (int) currentBounds.y, (int) engine.width, (int) currentBounds.height);

        batch.begin();
        // The panel, stretched to the left so the wobble never shows a gap at the screen edge.
        batch.setColor(0.1f, 0.1f, 0.1f, 1f);
        batch.draw(engine.game.assetProvider.sideBarBg, currentBounds.x - currentBounds.width * 0.3f, currentBounds.y, currentBounds.width * 1.3f, currentBounds.height);

        // The pull handle on the right edge.
        float handleHeight = bHeight * 1.5f;
        batch.setColor(1f, 1f, 1f, 0.8f);
        // The handle is 1.5 row heights tall and 0.3 of that wide, centred on the right edge.
        batch.draw(engine.game.assetProvider.pullHandle, currentBounds.x + currentBounds.width, currentBounds.y + currentBounds.height * 0.5f - handleHeight * 0.5f, handleHeight * 0.3f, handleHeight);

        for (int i = 0; i < rows.size(); i++) {
            Button b = rows.get(i);
            // Headers get a full-width dark band; board rows get a thin separator line along their
            // bottom, 90% of their width.
            if (rowGroups.get(i) == null) {
                batch.setColor(headerColor);
                batch.draw(engine.game.assetProvider.pane, currentBounds.x, b.bounds.y, currentBounds.width, b.bounds.height);
            } else {
                batch.setColor(rowLineColor);
                batch.draw(engine.game.assetProvider.pane, b.bounds.x, b.bounds.y, b.bounds.width * 0.9f, engine.mindim * 0.0045f);
            }
            b.render(batch, delta);
            // An arrow on each header shows whether its section is open.
            if (rowGroups.get(i) == null) {
                float arrow = b.bounds.height * 0.4f;
                batch.setColor(1f, 1f, 1f, 0.8f);
                batch.draw(rowSections.get(i) == expandedSection ? engine.game.assetProvider.arrowUp : engine.game.assetProvider.arrowDown,
                        b.bounds.x + b.bounds.width - arrow * 1.5f, b.bounds.y + (b.bounds.height - arrow) * 0.5f, arrow, arrow);
            }
        }

        // Labels go in a second pass after every background and button, so no later row draws over
        // an earlier label.
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        for (int i = 0; i < rows.size(); i++) {
            // Headers use the medium font scale and boards the small one.
            float scale = rowGroups.get(i) == null ? engine.game.assetProvider.fontScaleMedium : engine.game.assetProvider.fontScaleSmall;
            rows.get(i).renderText(batch, engine.game.assetProvider.fontMain, 0.66f, scale);
        }

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        engine.game.assetProvider.fontMain.setColor(0.85f, 0.85f, 0.85f, 1f);
        engine.game.assetProvider.fontMain.draw(batch, title, currentBounds.x + currentBounds.width * 0.05f,
                currentBounds.y + currentBounds.height - titleHeight * 0.3f, currentBounds.width * 0.9f, Align.left, true);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        batch.setColor(1f, 1f, 1f, 1f);
        batch.end();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        // Rows ignore touches while the panel is hidden or still sliding.
        if (!visible || opening || closing) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).checkInput()) {
                RoomGroupCG group = rowGroups.get(i);
                if (group == null) {
                    // A header toggles its section; collapsing the open one leaves all closed.
                    expandedSection = rowSections.get(i) == expandedSection ? -1 : rowSections.get(i);
                    rebuildScheduled = true;
                } else {
                    onBoardPicked(group);
                }
                // Only one row acts per frame; a header tap has just scheduled a rebuild that
                // replaces these rows.
                break;
            }
        }
    }

    private void onBoardPicked(RoomGroupCG group) {
        // The focus changes before the main wall tab is shown, so that tab opens on the picked
        // board.
        engine.wallManager.setFocusRoomGroup(group);
        addLastVisited(group);
        engine.game.goToMainWallTab();
        engine.alertManager.alert(engine.languageManager.getLang("ALERT_BOARD_VIEWING") + " " + group.getName() + " "
                + engine.languageManager.getLang("ALERT_BOARD_BOARD"));
        close();
    }

    @Override
    protected void onTouchOutsideBounds() {
        // While the panel is still sliding in, an outside touch does not close it, but the input
        // is still rebound.
        if (!opening) {
            close();
        }
        // The touch that closes the panel must not reach the board underneath.
        engine.bindInput();
    }

    @Override
    public void updateOpen(float delta) {
        openAge += delta;
        // A decaying swing around the target; once the log turns negative the panel rests.
        wobbleIntensity = (float) Math.log(openAge * 1.6f) * -0.17f;
        currentBounds.x = targetBounds.x - ((float) Math.cos(openAge * 15) * targetBounds.width * wobbleIntensity);
        if (wobbleIntensity < 0f) {
            currentBounds.x = targetBounds.x;
            setFullyOpen();
        }
        layoutRows();
    }

    @Override
    protected void setFullyOpen() {
        super.setFullyOpen();
        // Snaps to the resting place, so no wobble offset is left behind.
        currentBounds.x = targetBounds.x;
        opening = false;
    }

    @Override
    public void updateClose(float delta) {
        // Moves 4 panel widths per second, so from x 0 it reaches startBounds after 0.25 s.
        currentBounds.x -= 4 * delta * targetBounds.width;
        if (currentBounds.x <= startBounds.x) {
            currentBounds.x = startBounds.x;
            setFullyClosed();
        }
        layoutRows();
    }

    @Override
    public void setFullyClosed() {
        super.setFullyClosed();
        currentBounds.x = startBounds.x;
        closing = false;
        opening = false;
        // Hidden from here, so render stops drawing until the next open.
        visible = false;
    }
}
