/*
 * Shows the room groups in two scroller tabs, All and Favorites. loadContents fills allGroups or
 * favGroups for the shown scroller and gives a blank pane the rows' total height. This fragment
 * then draws the rows in the scroller's onScrollerRenderCall callback. While drawing the shown
 * scroller, it saves the group order in drawnGroups and each row's rectangle in rowBounds and
 * starBounds. updateInput lets the close, tiles and tab buttons act first, then passes the touch
 * to the scroller and to updateRowTaps. updateRowTaps turns a press-and-release that stayed in
 * place into a tap, which matches the saved rectangles and either opens the group popup or toggles
 * the favourite. Each frame render also closes the list if the current room changed and reloads
 * Favorites if the favourites list changed.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The room group list with live user counts: All (busiest first) and Favorites. Each row shows
 * the group name, its online count and a favourite star; tapping a row opens the group's room
 * popup. A button in the tab strip switches to the tile browser.
 */
public class RoomListFragment extends TabbedFragmentBase implements ScrollerListener {

    Button tab1, tab2, tiles;
    Scroller scroller1, scroller2;
    Pane paneAll, paneFav;

    /**
     * Each list is refilled by loadContents for its own tab, and render compares favGroups to the
     * user's favourites to spot changes.
     */
    List<RoomGroupCG> allGroups, favGroups;
    /**
     * Indexed like drawnGroups: entry i is the whole row of group i, and starBounds entry i is
     * that row's star tap area.
     */
    List<Rectangle> rowBounds;
    List<Rectangle> starBounds;
    // The list the rows were last drawn from, so taps match what is on screen.
    List<RoomGroupCG> drawnGroups;

    float rowHeight;
    Color rowColor, rowAltColor, nameColor;

    /**
     * touching is true while a press that began inside the list is held; moved records that it
     * travelled too far to count as a tap.
     */
    boolean touching, moved;
    // The room the user was in when the list opened; joining another one closes the list.
    RoomCG openedInRoom;
    float touchDownX, touchDownY, lastTouchX, lastTouchY;

    public RoomListFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
        isInMainStack = true;
    }

    @Override
    public void init() {
        super.init();

        allGroups = new ArrayList<RoomGroupCG>();
        favGroups = new ArrayList<RoomGroupCG>();
        drawnGroups = new ArrayList<RoomGroupCG>();
        rowBounds = new ArrayList<Rectangle>();
        starBounds = new ArrayList<Rectangle>();

        rowColor = new Color(1, 1, 1, 1);
        rowAltColor = new Color(0.94f, 0.94f, 0.94f, 1);
        nameColor = new Color(0.12f, 0.12f, 0.12f, 1);

        scroller1 = new Scroller(engine);
        scroller2 = new Scroller(engine);
        // Both scrollers call back into this fragment, which draws the rows itself.
        scroller1.setRenderListener(this);
        scroller2.setRenderListener(this);
        paneAll = new Pane(engine);
        paneFav = new Pane(engine);

        tab1 = createTab("MENU_ROOMS_ALL");
        tab2 = createTab("MENU_ROOMS_FAVORITES");
        // Tabs and scrollers are added in the same order: tab1 with scroller1 (All), tab2 with
        // scroller2 (Favorites).
        tabs.add(tab1);
        tabs.add(tab2);
        scrollers.add(scroller1);
        scrollers.add(scroller2);

        tiles = new Button(engine, 0, 0, 1, 1, true);
        tiles.setIcon(engine.game.assetProvider.nineDot);
        tiles.setColor(new Color(1, 1, 1, 1));
        tiles.setWobbleReact(true);
        tiles.setSound(engine.game.assetProvider.buttonSound);
    }

    private Button createTab(String langKey) {
        Button tab = new Button(engine, 0, 0, 1, 1, true);
        tab.setUnderline(engine.game.assetProvider.underline);
        tab.setUnderlineColor(underlineColor);
        tab.setColor(new Color(1f, 1f, 1f, 1f));
        tab.setWobbleReact(true);
        tab.setLabel(engine.languageManager.getLang(langKey));
        tab.setSound(engine.game.assetProvider.buttonSound);
        tab.setTextAlignment(Align.topLeft);
        tab.setTogglable(true);
        return tab;
    }

    @Override
    public void open(boolean finishOpening) {
        super.open(finishOpening);
        // Saved so that render can notice when a room joined from this list takes the user
        // elsewhere.
        openedInRoom = engine.roomManager.getCurrentRoom();

        // Same placement as the settings: the right half in landscape, the lower half in portrait.
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.5f, 0, engine.width * 0.5f, engine.height);
        } else {
            currentBounds.set(0, 0, engine.width, engine.height * 0.5f);
        }
        float top = currentBounds.y + currentBounds.height;
        // The close button is vertically centred in the tab strip at its right end, and the tiles
        // button sits further left at the same height.
        close.set(currentBounds.x + currentBounds.width - tabHeight, top - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
        tiles.set(currentBounds.x + currentBounds.width - tabHeight * 2.1f, top - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
        tab1.set(currentBounds.x + currentBounds.width * 0.02f, top - tabHeight, currentBounds.width * 0.2f, engine.mindim * 0.1f, false);
        tab2.set(currentBounds.x + currentBounds.width * 0.3f, top - tabHeight, currentBounds.width * 0.3f, engine.mindim * 0.1f, false);

        // For example, mindim 1000 gives rows 110 pixels high.
        rowHeight = engine.mindim * 0.11f;

        for (Scroller s : scrollers) {
            // Both scrollers fill the fragment below the tab strip.
            s.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - tabHeight);
        }
        // Loads the tab on the next frame.
        scheduleTabChange(focusTab != null ? focusTab : tab1);
    }

    /**
     * Refreshes the shown tab's groups. RoomManager calls it whenever group user counts change,
     * so an open list keeps its scroll position; it does nothing while closed.
     */
    @Override
    public void loadContents() {
        // Updates that arrive while the list is closed or closing are ignored.
        if (!initialized || !(opening || fullyOpen)) {
            return;
        }
        Pane pane;
        List<RoomGroupCG> groups;
        if (scroller == scroller1) {
            pane = paneAll;
            groups = allGroups;
            groups.clear();
            // Groups keep the order the room manager returns. Hidden groups and groups with a null
            // or empty name are left out.
            for (RoomGroupCG group : engine.roomManager.getAndSortAllRoomSetsForRoomList()) {
                if (!group.isHidden() && group.getName() != null && group.getName().length() > 0) {
                    groups.add(group);
                }
            }
        } else if (scroller == scroller2) {
            pane = paneFav;
            groups = favGroups;
            groups.clear();
            // A copy of the user's favourites, so render can detect later changes with equals.
            groups.addAll(engine.initializer.getSelf().favorites);
        } else {
            return;
        }

        // The scroller is reset and the pane added only when it is not already there. Later
        // refreshes just resize the pane.
        if (!scroller.getPanes().contains(pane)) {
            scroller.clear();
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - tabHeight);
            scroller.initBlankPane(pane, "", null);
            scroller.addPane(pane);
            pane.setBackgroundVisibility(false);
        }
        // The rows are drawn by this fragment; the pane only gives the scroller their height.
        pane.setPaddingYTop(rowHeight * groups.size() + engine.mindim * 0.02f);
        super.loadContents();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        // Turned on before the base class draws the scrollers.
        setScissorStencil(true);
        super.render(batch, delta);

        if (fullyOpen) {
            engine.fragmentManager.setUsesStageArea(true);
            // A room joined from the group popup is shown at once.
            if (engine.roomManager.getCurrentRoom() != openedInRoom) {
                close();
            }
            // Favourites changed in the group popup or by the server's list: the tab follows.
            if (scroller == scroller2 && !favGroups.equals(engine.initializer.getSelf().favorites)) {
                loadContents();
            }
        }

        batch.begin();
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        for (Button button : tabs) {
            button.render(batch, delta);
            button.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
        }
        tiles.render(batch, delta);
        batch.end();
    }

    @Override
    public void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float offsetX, float alpha) {
    }

    @Override
    public void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float offsetX, float alpha) {
        // Any scroller other than scroller2 is drawn from the All list.
        Pane pane = scroller == scroller2 ? paneFav : paneAll;
        List<RoomGroupCG> groups = scroller == scroller2 ? favGroups : allGroups;
        BitmapFont font = engine.game.assetProvider.fontMain;

        // Only the scroller now in front records hit areas. Another scroller drawn in the same
        // frame cannot overwrite them.
        boolean shown = scroller == this.scroller;
        if (shown) {
            drawnGroups.clear();
            drawnGroups.addAll(groups);
            // Rectangles are added when needed but never removed. Extra entries are harmless
            // because taps stop at drawnGroups.size().
            while (rowBounds.size() < groups.size()) {
                rowBounds.add(new Rectangle());
                starBounds.add(new Rectangle());
            }
        }

        float x = pane.drawBounds.x;
        float width = pane.drawBounds.width;
        // The first row starts below the same 2% margin that loadContents added. For example, pane
        // top 1000, margin 20 and rowHeight 110 put row 0 at 870–980 and row 1 at 760–870.
        float y = pane.drawBounds.y + pane.drawBounds.height - engine.mindim * 0.02f;
        float iconSize = rowHeight * 0.42f;

        for (int i = 0; i < groups.size(); i++) {
            RoomGroupCG group = groups.get(i);
            // y is moved down before drawing, so it is the bottom edge of row i.
            y -= rowHeight;
            if (shown) {
                rowBounds.get(i).set(x, y, width, rowHeight);
                // The star's tap area is the rightmost 1.1 row heights, larger than the star drawn
                // at 0.55 row heights.
                starBounds.get(i).set(x + width - rowHeight * 1.1f, y, rowHeight * 1.1f, rowHeight);
            }
            // Rows outside the scroller are not drawn.
            if (y > scroller.drawBounds.y + scroller.drawBounds.height || y + rowHeight < scroller.drawBounds.y) {
                continue;
            }

            Color bg = i % 2 == 0 ? rowColor : rowAltColor;
            batch.setColor(bg.r, bg.g, bg.b, alpha);
            batch.draw(engine.game.assetProvider.pane, x, y, width, rowHeight);

            font.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.85f);
            font.setColor(nameColor.r, nameColor.g, nameColor.b, alpha);
            // The name is limited to half the row width and ends in "..." when it is too long.
            font.draw(batch, group.getName(), x + width * 0.04f, y + (rowHeight + font.getCapHeight()) * 0.5f,
                    0, group.getName().length(), width * 0.5f, Align.left, false, "...");

            float countX = x + width * 0.58f;
            batch.setColor(nameColor.r, nameColor.g, nameColor.b, alpha);
            batch.draw(engine.game.assetProvider.people, countX, y + (rowHeight - iconSize) * 0.5f, iconSize, iconSize);
            font.getData().setScale(engine.game.assetProvider.fontScaleSmall);
            font.draw(batch, group.getUserCount(false) + " " + engine.languageManager.getLang("GENERAL_ONLINE"),
                    countX + iconSize * 1.3f, y + (rowHeight + font.getCapHeight()) * 0.5f);

            batch.setColor(1, 1, 1, alpha);
            // The star is 0.55 row heights and centred vertically, with (1 − 0.55) / 2 of the row
            // above and below it.
            batch.draw(group.isFavorite() ? engine.game.assetProvider.starFull : engine.game.assetProvider.starEmpty,
                    x + width - rowHeight * 0.85f, y + (rowHeight - rowHeight * 0.55f) * 0.5f, rowHeight * 0.55f, rowHeight * 0.55f);
        }

        // An empty Favorites tab shows its own title followed by ": 0" instead of rows.
        if (groups.isEmpty() && scroller == scroller2) {
            font.getData().setScale(engine.game.assetProvider.fontScaleMedium);
            font.setColor(0.35f, 0.35f, 0.35f, alpha);
            font.draw(batch, engine.languageManager.getLang("MENU_ROOMS_FAVORITES") + ": 0", x,
                    scroller.drawBounds.y + scroller.drawBounds.height * 0.6f, width, Align.center, true);
        }
        // Colours go back to white so later drawing is not tinted.
        font.setColor(1, 1, 1, 1);
        batch.setColor(1, 1, 1, 1);
    }

    @Override
    public void onScrollerUpdateInput(Scroller scroller, float delta) {
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // The first control that reacts clears check, so one press triggers at most one of close,
        // tiles, a tab or the list.
        boolean check = true;
        if (close.checkInputWide()) {
            check = false;
            close();
        }
        // While close is held down, nothing else reacts, so a press meant for close does not reach
        // the list.
        if (close.depressed) {
            check = false;
        }
        if (check && tiles.checkInput()) {
            check = false;
            engine.game.openFragment(EngineController.FragmentStateType.ROOM_LIST_TILES, true);
        }
        if (check) {
            for (Button button : tabs) {
                if (button.checkInput()) {
                    check = false;
                    scheduleTabChange(button);
                    // Tapping a tab shows an alert naming the list now being viewed.
                    engine.alertManager.alert(engine.languageManager.getLang(button == tab1 ? "ALERT_ROOM_LIST_VIEWING_ALL" : "ALERT_ROOM_LIST_VIEWING_FAVORITES"));
                }
            }
        }
        if (check) {
            // Scrolling and row taps are handled only when no button took the press.
            scroller.updateInput(delta);
            updateRowTaps();
        }
    }

    /** A press and release that stayed put inside the list is a tap on a row (or its star). */
    private void updateRowTaps() {
        float touchX = Gdx.input.getX();
        // Gdx input measures y from the top, so it is flipped to match the bottom-up drawing
        // coordinates.
        float touchY = engine.height - Gdx.input.getY();
        if (Gdx.input.justTouched()) {
            // Only a press that starts inside the list can become a tap.
            touching = scroller.drawBounds.contains(touchX, touchY);
            moved = false;
            touchDownX = touchX;
            touchDownY = touchY;
        } else if (Gdx.input.isTouched() && touching) {
            // Moving more than 1.5% of mindim on either axis, 15 pixels when mindim is 1000, turns
            // the press into a drag.
            if (Math.abs(touchY - touchDownY) > engine.mindim * 0.015f || Math.abs(touchX - touchDownX) > engine.mindim * 0.015f) {
                moved = true;
            }
        } else if (touching) {
            touching = false;
            // On release the position from the previous frame is used, and taps during a tab
            // switch are ignored.
            if (!moved && !tabSwitching) {
                onRowTapped(lastTouchX, lastTouchY);
            }
        }
        lastTouchX = touchX;
        lastTouchY = touchY;
    }

    private void onRowTapped(float x, float y) {
        // The first row containing the point wins, and its star area is checked before the rest of
        // the row.
        for (int i = 0; i < drawnGroups.size() && i < rowBounds.size(); i++) {
            if (!rowBounds.get(i).contains(x, y)) {
                continue;
            }
            RoomGroupCG group = drawnGroups.get(i);
            if (starBounds.get(i).contains(x, y)) {
                toggleFavorite(group);
            } else {
                // The popup reads the group on open and lists its rooms once the info arrives.
                engine.roomManager.setPopupRoomGroup(group);
                engine.game.openFragment(EngineController.FragmentStateType.ROOM_GROUP_POPOP, false);
                engine.netManager.getRoomGroupInfo(group);
            }
            return;
        }
    }

    private void toggleFavorite(RoomGroupCG group) {
        // The user's favourites list, the group's flag, the server and the game are all updated.
        // The add is skipped if the group is already listed.
        boolean fave = !group.isFavorite();
        if (fave) {
            if (!engine.initializer.getSelf().favorites.contains(group)) {
                engine.initializer.getSelf().favorites.add(group);
            }
        } else {
            engine.initializer.getSelf().favorites.remove(group);
        }
        group.setFavorite(fave);
        engine.netManager.setFavoriteRoomGroup(group, fave);
        engine.game.roomLikingUpdatedInPopup(group);
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
        // Reloading the shown tab redraws the star; in Favorites an unfavourited group drops out
        // of the list.
        loadContents();
    }

    @Override
    protected void onSwipeRight() {
        super.onSwipeRight();
        // With only two tabs, a right swipe leads back from Favorites to All, and a left swipe
        // from All to Favorites.
        if (focusTab == tab2) {
            scheduleTabChange(tab1);
        }
    }

    @Override
    protected void onSwipeLeft() {
        super.onSwipeLeft();
        if (focusTab == tab1) {
            scheduleTabChange(tab2);
        }
    }
}
