/*
 * Builds its two text fields once and its buttons on each init, then draws every frame and reads
 * input once per frame. The audience list and the per-platform counts are filled through
 * engine.actionResolver, and render only reads them. updateInput reloads them on tab entry and on
 * the reload button. keyboardFocusGrabbed on the AdminController is shared with the other views:
 * while a field holds it, this tab's buttons are ignored. The send and user-push actions leave
 * their outcome in lastResult, which render shows under the fields.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.PushMessage;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * "Push" tab: composes a title and message and sends them as a mass push to every registered
 * device (adminPushMessage returns how many were sent). The audience (populateRegInfoUserGroup:
 * one PushMessage per registered device plus the device count per platform, android then kindle)
 * loads when the tab opens. The per-user pushes the platform builds itself go out with
 * populateUserMessagesAndPush, for the mobile or the other users.
 */
public class MassPushView {

    EngineController engine;
    AdminController admin;

    InputField title, message;
    Button send, reloadAudience, userPush, mobileCheckbox;
    /**
     * Chooses which users populateUserMessagesAndPush serves; it starts true, and the checkbox
     * texture mirrors it.
     */
    boolean forMobile;

    /** Filled by the platform on the render thread. */
    final List<PushMessage> audience;
    /**
     * render treats a missing entry as 0, so the view draws before the platform has filled it.
     */
    final List<Integer> devicePlatformCount;
    /**
     * Status line written by the send and user-push actions; it starts empty, so nothing shows
     * until one of them runs.
     */
    String lastResult;
    /**
     * Frame id of the last updateInput call. A gap of more than one frame means the tab was not
     * updated in between, which counts as entering it.
     */
    long lastInputFrame;

    public MassPushView(EngineController engine, AdminController admin) {
        this.engine = engine;
        this.admin = admin;
        audience = new ArrayList<>();
        devicePlatformCount = new ArrayList<>();
        lastResult = "";
        forMobile = true;
    }

    public void init() {
        // The fields are made only once so typed text survives a later init, while set re-places
        // them for the current screen size on every call.
        if (title == null) {
            title = UserModView.makeField(engine, "push title", 60);
            message = UserModView.makeField(engine, "push message", 240);
        }
        title.set(engine.width * 0.04f, engine.height * 0.76f, engine.width * 0.4f, engine.height * 0.07f);
        message.set(engine.width * 0.04f, engine.height * 0.56f, engine.width * 0.4f, engine.height * 0.07f);
        message.setExpandable(engine.height * 0.18f);

        send = UserModView.makeButton(engine, "SEND TO ALL", new Color(1f, .1f, .1f, 1));
        send.set(engine.width * 0.24f, engine.height * 0.46f, engine.width * 0.2f, engine.height * 0.07f);
        reloadAudience = UserModView.makeButton(engine, "reload audience", new Color(.1f, 1f, .1f, 1));
        reloadAudience.set(engine.width * 0.5f, engine.height * 0.76f, engine.width * 0.14f, engine.height * 0.06f);
        userPush = UserModView.makeButton(engine, "PUSH USER MESSAGES", new Color(1f, .55f, .1f, 1));
        userPush.set(engine.width * 0.04f, engine.height * 0.2f, engine.width * 0.2f, engine.height * 0.07f);
        mobileCheckbox = new Button(engine, engine.width * 0.26f, engine.height * 0.21f, engine.height * 0.05f, engine.height * 0.05f, true);
        mobileCheckbox.setColor(Color.WHITE);
        mobileCheckbox.setColorDepressed(new Color(.8f, .8f, .8f, 1));
        mobileCheckbox.setSound(engine.game.assetProvider.buttonSound);
        // The texture follows forMobile, so a re-init keeps the checkbox showing the chosen state.
        mobileCheckbox.setTexture(forMobile ? engine.game.assetProvider.checkYes : engine.game.assetProvider.checkNo);
    }

    public void render(SpriteBatch batch, float delta) {
        BitmapFont font = engine.game.assetProvider.fontMain;
        font.setColor(1, 1, 1, 1);
        title.render(batch, font, delta);
        message.render(batch, font, delta);
        UserModView.drawButtons(engine, batch, delta, send, reloadAudience, userPush);
        mobileCheckbox.render(batch, delta);

        font.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
        font.setColor(.8f, .8f, 1, 1);
        font.draw(batch, "mobile users", mobileCheckbox.bounds.x + mobileCheckbox.bounds.width * 1.2f,
                mobileCheckbox.bounds.y + mobileCheckbox.bounds.height * 0.7f, engine.width * 0.1f, Align.left, false);
        font.setColor(1, 1, 0, 1);
        font.draw(batch, lastResult, engine.width * 0.04f, engine.height * 0.4f, engine.width * 0.4f, Align.left, true);

        // audience
        int android = devicePlatformCount.size() > 0 ? devicePlatformCount.get(0) : 0;
        int kindle = devicePlatformCount.size() > 1 ? devicePlatformCount.get(1) : 0;
        StringBuilder text = new StringBuilder("Registered devices: " + audience.size()
                + "\nandroid " + android + ", kindle " + kindle + "\n");
        // Lists at most 20 devices, while the heading keeps the full count; 35 registered devices
        // show a count of 35 and the first 20 rows.
        for (int i = 0; i < audience.size() && i < 20; i++) {
            PushMessage pm = audience.get(i);
            text.append("\nuser ").append(pm.userId).append("  ").append(pm.platform).append("  ").append(pm.endpointArn);
        }
        font.setColor(.8f, .8f, 1, 1);
        font.draw(batch, text.toString(), engine.width * 0.5f, engine.height * 0.7f, engine.width * 0.45f, Align.topLeft, true);
    }

    public void updateInput() {
        long frame = Gdx.graphics.getFrameId();
        // E.g. last call on frame 100 and now frame 101 is no entry; now frame 150 is an entry and
        // reloads the audience.
        boolean entered = frame > lastInputFrame + 1;
        lastInputFrame = frame;
        if (entered) {
            engine.actionResolver.populateRegInfoUserGroup(audience, devicePlatformCount);
        }

        float dt = Gdx.graphics.getDeltaTime();
        // Either field may take keyboard focus; the second one is told when the first already has
        // it.
        if (title.updateInput(dt, admin.keyboardFocusGrabbed)) {
            admin.keyboardFocusGrabbed = true;
        }
        if (message.updateInput(dt, admin.keyboardFocusGrabbed)) {
            admin.keyboardFocusGrabbed = true;
        }
        // While a field is typing, no button is checked, so keys or taps meant for the text cannot
        // send a push.
        if (admin.keyboardFocusGrabbed) {
            return;
        }

        if (reloadAudience.checkInput()) {
            engine.actionResolver.populateRegInfoUserGroup(audience, devicePlatformCount);
        }
        if (send.checkInput()) {
            // Both the title and the message must be non-empty before the mass push goes out.
            if (title.getContent().length() == 0 || message.getContent().length() == 0) {
                engine.alertManager.alert("Enter a title and a message first!");
            } else {
                int sent = engine.actionResolver.adminPushMessage(new PushMessage(title.getContent(), message.getContent()));
                // The "of" count is the audience as last loaded, not as it was at send time.
                lastResult = "\"" + title.getContent() + "\" sent to " + sent + " of " + audience.size() + " devices";
            }
        }
        if (mobileCheckbox.checkInput()) {
            forMobile = !forMobile;
            mobileCheckbox.setTexture(forMobile ? engine.game.assetProvider.checkYes : engine.game.assetProvider.checkNo);
        }
        if (userPush.checkInput()) {
            engine.actionResolver.populateUserMessagesAndPush(forMobile);
            lastResult = "user messages pushed for the " + (forMobile ? "mobile" : "other") + " users";
        }
    }
}
