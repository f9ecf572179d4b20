/*
 * Shows a board-id field and a tile-id field, a look-up button and a trash button that empties
 * both fields. A tap on the button, or a submit from either field, looks the tile up through the
 * AdminController when both ids are filled. The view shares admin.keyboardFocusGrabbed with the
 * rest of the admin screen. init must run before render or updateInput, since both use the fields
 * it creates.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.element.Button;

/**
 * "Board Mod" view: looks a tile up by board id and tile id (adminIdThreadLookup) and focuses it,
 * so its moderation state shows in the focus area, where it can be hidden. AdminController builds
 * this view but draws no tab for it.
 */
public class WallModeratedView {

    EngineController engine;
    AdminController admin;

    InputField boardId, threadId;
    Button search, trash;

    public WallModeratedView(EngineController engine, AdminController admin) {
        this.engine = engine;
        this.admin = admin;
    }

    public void init() {
        // The fields are made only once, so typed text survives a later init and only their
        // placement is redone; the buttons are rebuilt on every call.
        if (boardId == null) {
            boardId = UserModView.makeField(engine, "board id", 12);
            threadId = UserModView.makeField(engine, "tile id", 12);
        }
        boardId.set(engine.width * 0.08f, engine.height * 0.74f, engine.width * 0.36f, engine.height * 0.08f);
        threadId.set(engine.width * 0.08f, engine.height * 0.64f, engine.width * 0.36f, engine.height * 0.08f);
        search = UserModView.makeButton(engine, "look up tile", new Color(.1f, 1f, .1f, 1));
        search.set(engine.width * 0.2f, engine.height * 0.54f, engine.width * 0.2f, engine.height * 0.08f);
        trash = new Button(engine, engine.width * 0.02f, engine.height * 0.7f, engine.height * 0.07f, engine.height * 0.07f, true);
        trash.setTexture(engine.game.assetProvider.trashcan);
        trash.setColor(Color.WHITE);
        trash.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        trash.setWobbleReact(true);
        trash.setSound(engine.game.assetProvider.buttonSound);
    }

    public void render(SpriteBatch batch, float delta) {
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        boardId.render(batch, engine.game.assetProvider.fontMain, delta);
        threadId.render(batch, engine.game.assetProvider.fontMain, delta);
        UserModView.drawButtons(engine, batch, delta, search);
        trash.render(batch, delta);
    }

    public void updateInput(float delta) {
        // Each field is told whether focus is already taken and marks it when it holds focus, so a
        // focused field also stops the buttons below for this frame.
        if (boardId.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)) {
            admin.keyboardFocusGrabbed = true;
        }
        if (threadId.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)) {
            admin.keyboardFocusGrabbed = true;
        }
        if (admin.keyboardFocusGrabbed) {
            return;
        }
        if (trash.checkInput()) {
            boardId.setContent("");
            threadId.setContent("");
        }
        // The non-short-circuit | runs both wasSubmitFired calls and clears both latches; with ||
        // a latch on threadId would survive into a later frame.
        boolean submitted = boardId.wasSubmitFired() | threadId.wasSubmitFired();
        if (search.checkInput() || submitted) {
            // Both ids must be non-empty before trimming, or an alert is shown and nothing is
            // looked up.
            if (boardId.getContent().length() > 0 && threadId.getContent().length() > 0) {
                admin.setFocusObject(AdminController.ObjectType.THREAD, false);
                admin.idUpdateThread(boardId.getContent().trim(), threadId.getContent().trim());
            } else {
                engine.alertManager.alert("Enter a board id and a tile id first!");
            }
        }
    }
}
