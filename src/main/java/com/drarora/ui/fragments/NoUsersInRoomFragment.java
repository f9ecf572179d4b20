/*
 * Shows a message with three choices: close, open the room list, or join another room. open()
 * sizes the box for the orientation and places the buttons. updateInput checks the buttons in a
 * fixed order and always closes this popup before any follow-up. switchToBusiestRoom walks the
 * groups in the order getAndSortAllRoomSetsForRoomList returns them and joins the first room that
 * qualifies. If none does, it tries the default room and then opens the room list.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

/**
 * Shown once when the user sits alone in a room (RoomManager.checkNoUserPopupShow): view the room
 * list, or switch straight to the busiest other room.
 */
public class NoUsersInRoomFragment extends PopupFragmentBase {

    /**
     * Localized message, drawn as the popup's large centred header.
     */
    String emptyString;

    Button view, switchRooms;
    Button close;

    public NoUsersInRoomFragment(EngineController engine, EngineController.FragmentStateType fragType) {
        super(engine, fragType);
    }

    @Override
    public void init() {
        super.init();

        emptyString = engine.languageManager.getLang("POPUP_EMPTY_ROOM");

        view = new Button(engine, 0f, 0f, 1f, 1f, false);
        view.setTexture(engine.game.assetProvider.buttonShaded);
        view.setColor(Colors.get("buttonBlue"));
        view.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        view.setWobbleReact(true);
        view.setTextAlignment(Align.center);
        view.setLabel(engine.languageManager.getLang("POPUP_EMPTY_ROOM_VIEW"));
        view.setSound(engine.game.assetProvider.buttonSound);

        switchRooms = new Button(engine, 0f, 0f, 1f, 1f, false);
        switchRooms.setTexture(engine.game.assetProvider.buttonShaded);
        switchRooms.setColor(Colors.get("buttonBlue"));
        switchRooms.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        switchRooms.setWobbleReact(true);
        switchRooms.setTextAlignment(Align.center);
        switchRooms.setLabel(engine.languageManager.getLang("POPUP_EMPTY_ROOM_SWITCH"));
        switchRooms.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine, 0f, 0f, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean fadeInBg) {
        super.open(fadeInBg);

        float closeSize = engine.mindim * .078f;

        // On a 1000x2000 portrait screen the box is x 50, y 840, w 900, h 800; landscape gives 60%
        // by 60%.
        if (engine.landscape) {
            currentBounds.set(engine.width * .2f, engine.height * .3f, engine.width * .6f, engine.height * .6f);
        } else {
            currentBounds.set(engine.width * .05f, engine.height * .42f, engine.width * .9f, engine.height * .4f);
        }

        // view spans 5%–45% of the width and switchRooms 55%–95%, both 12% up from the bottom,
        // with a height taken from mindim so it matches across orientations.
        view.set(currentBounds.x + currentBounds.width * .05f, currentBounds.y + currentBounds.height * .12f,
                currentBounds.width * .4f, engine.mindim * .14f, false);
        switchRooms.set(currentBounds.x + currentBounds.width * .55f, currentBounds.y + currentBounds.height * .12f,
                currentBounds.width * .4f, engine.mindim * .14f, false);
        // Same top-right anchoring as the other popups: inset closeSize from the right edge and
        // 0.95 × closeSize from the top.
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * .95f,
                closeSize * .9f, closeSize * .9f, true);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        view.render(batch, delta);
        view.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
        switchRooms.render(batch, delta);
        switchRooms.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);

        close.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        // The header uses the XLarge scale, while both button labels use Medium.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
        engine.game.assetProvider.fontMain.draw(batch, emptyString,
                currentBounds.x + currentBounds.width * .1f, currentBounds.y + currentBounds.height * .86f,
                currentBounds.width * .8f, Align.center, true);

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // Close first; a hit keeps the same touch from reaching the other buttons.
        if (close.checkInputWide()) {
            close();
        } else if (view.checkInput()) {
            // This popup is closed before the room list opens, so the room list is not left under
            // it.
            close();
            engine.game.openFragment(EngineController.FragmentStateType.ROOM_LIST, true);
        } else if (switchRooms.checkInput()) {
            close();
            // Runs after close(), so any fragment that switchToBusiestRoom opens is not covered by
            // this popup.
            switchToBusiestRoom();
        }
    }

    /**
     * Joins the busiest room of the busiest group other than the current room; without room data
     * it falls back to the default room, and failing that to the room list.
     */
    private void switchToBusiestRoom() {
        // Rooms are compared to this by reference, so the room the user is in is never picked.
        RoomCG current = engine.roomManager.getCurrentRoom();
        RoomCG target = null;
        RoomGroupCG targetGroup = null;

        for (RoomGroupCG group : engine.roomManager.getAndSortAllRoomSetsForRoomList()) {
            // Hidden groups and groups reporting fewer than 1 user are skipped whole.
            if (group.isHidden() || group.getUserCount(false) < 1) {
                continue;
            }
            for (RoomCG room : group.getRooms()) {
                // Equal counts go to the lower-numbered room (the group lists its rooms highest first).
                if (room != current && (target == null || room.getUserCount(false) > target.getUserCount(false)
                        || (room.getUserCount(false) == target.getUserCount(false) && room.getIndexInGroup() < target.getIndexInGroup()))) {
                    target = room;
                    targetGroup = group;
                }
            }
            // The search stops at the first group that yields any room, so later groups are never
            // compared. A group whose only room is the current one yields none, and the search
            // moves on.
            if (target != null) {
                break;
            }
        }

        // The default room is used only when it exists and is not the current room; otherwise
        // target stays null.
        if (target == null && engine.roomManager.getDefaultRoom() != null && engine.roomManager.getDefaultRoom() != current) {
            target = engine.roomManager.getDefaultRoom();
            targetGroup = engine.roomManager.getDefaultRoomGroup();
        }

        // If no room was found, the room list opens instead of a join request.
        if (target != null) {
            engine.netManager.joinRoom(target, targetGroup);
        } else {
            engine.game.openFragment(EngineController.FragmentStateType.ROOM_LIST, true);
        }
    }
}
