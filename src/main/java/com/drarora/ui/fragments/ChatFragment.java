package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputCallback;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * The public chat of the current room. Lines (avatar, username in VIP colour, wrapped text with
 * emoji) stack upwards from the newest at the bottom of the list area and can be dragged back
 * through the history; tapping a line opens that user's avatar popup. The text field sits at the
 * bottom, above the ad. In portrait the list fills the band between the room header and the home
 * stage; in landscape the chat takes the left half.
 */
public class ChatFragment extends FragmentBase {
    /**
     * Caps the kept history: loadContents keeps only the newest 100 messages, and addChatMessage
     * drops the oldest line once the list grows past this.
     */
    static final int MAX_LINES = 100;
    static final int MIN_CHAT_CHARS = 1;
    /**
     * Used both as the field's input cap and as the upper bound send checks on the trimmed text.
     */
    static final int MAX_CHAT_CHARS = 200;

    // CHILD OBJECTS
    InputField textField;
    InputCallback inputCallback;
    List<ChatLine> lines;

    // LAYOUT
    Rectangle listBounds, fieldBand;
    float lineWidth, avSize, nameHeight, lineGap, pad;
    float contentHeight;
    // Offset of the whole stack; 0 keeps the newest line at the bottom, negative values pull
    // older lines down into view.
    float contentShift;

    // STYLE
    Color panelColor, textColor, nameColor, drawColor;

    // TOUCH
    boolean listTouched, dragging;
    float touchDownY, lastTouchX, lastTouchY;

    /** One shown chat message with its wrapped text. */
    class ChatLine {
        ChatMessage message;
        Label label;
        String name;
        Color nameColor;
        float height;
        Rectangle bounds = new Rectangle();
    }


    // CONSTRUCTOR
    public ChatFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }


    // INIT
    @Override
    public void init() {
        super.init();

        // A re-init (a language change) keeps the lines; a room join reloads them.
        if (lines == null) {
            lines = new ArrayList<ChatLine>();
        }
        listBounds = new Rectangle(0, 0, 1, 1);
        fieldBand = new Rectangle(0, 0, 1, 1);
        drawColor = new Color();

        // Colours are copied, so changing them here never touches the shared theme colours.
        panelColor = new Color(engine.specializer.primaryThemeColor);
        textColor = new Color(0.15f, 0.15f, 0.15f, 1);
        nameColor = new Color(engine.specializer.secondaryThemeColor).lerp(Color.BLACK, 0.25f);

        textField = new InputField(engine);
        textField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        textField.setPlaceholderContent(engine.languageManager.getLang("CHAT_WRITE_MESSAGE_HERE"));
        textField.setMaxChars(MAX_CHAT_CHARS);
        textField.setFontScale(engine.game.assetProvider.fontScaleMedium * 0.9f);
        textField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1));
        textField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.6f));
        textField.setHasMenu(true);
        textField.setTakesEmojis(true);
        textField.setTakesPaste(true);
        inputCallback = new InputCallback() {
            @Override
            public void onSubmit() {
                onFieldSubmitted();
            }
        };
        textField.registerCallback(inputCallback);
    }


    // CONTROL
    @Override
    public void open(boolean loadContents) {
        super.open(loadContents);

        float fieldHeight = getTextFieldHeight();
        float headerHeight = RoomHeaderFragment.getHeaderHeight(engine);
        float ad = engine.getAdHeight();

        if (engine.landscape) {
            fieldBand.set(0, ad, engine.width * 0.5f, fieldHeight);
            listBounds.set(0, ad + fieldHeight, engine.width * 0.5f, engine.height - headerHeight - ad - fieldHeight);
        } else {
            // HomeGroup puts the stage between the field and the middle of the screen.
            fieldBand.set(0, ad, engine.width, fieldHeight);
            listBounds.set(0, engine.height * 0.5f, engine.width, engine.height * 0.5f - headerHeight);
        }
        // The field is inset by 2% on each side and 10% top and bottom within its band.
        textField.set(fieldBand.x + fieldBand.width * 0.02f, fieldBand.y + fieldHeight * 0.1f, fieldBand.width * 0.96f, fieldHeight * 0.8f);

        // Only the list counts as the fragment's area, so the fragment manager never takes it for
        // a full-screen fragment.
        currentBounds.set(listBounds);
        setInputBounds();

        avSize = engine.mindim * 0.075f;
        nameHeight = engine.mindim * 0.032f;
        lineGap = engine.mindim * 0.012f;
        pad = engine.mindim * 0.02f;

        // With width 1000 and mindim 800: pad 16 and avatar 60, so the text wraps at 1000 - 48 -
        // 60 = 892.
        float newWidth = listBounds.width - pad * 3 - avSize;
        // Every line is re-wrapped only when the width changes; an open at the same width keeps
        // the stored heights.
        if (newWidth != lineWidth) {
            lineWidth = newWidth;
            for (ChatLine line : lines) {
                layoutLine(line);
            }
        }
        updateContentHeight();
    }

    /** Height of the text field band, which HomeGroup keeps free below the stage. */
    public float getTextFieldHeight() {
        return engine.mindim * 0.11f;
    }

    /** Rebuilds the lines from the current room's messages. */
    @Override
    public void loadContents() {
        super.loadContents();
        if (!initialized) {
            return;
        }

        lines.clear();
        contentShift = 0;
        try {
            // The loop walks a copy, so later changes to the room's list do not affect it. On an
            // error the lines built so far stay and the heights are still summed.
            List<ChatMessage> chats = new ArrayList<ChatMessage>(engine.roomManager.getCurrentChats());
            // With 130 messages the loop starts at 30 and keeps the newest 100; with fewer than
            // 100 it starts at 0.
            for (int i = Math.max(0, chats.size() - MAX_LINES); i < chats.size(); i++) {
                lines.add(createLine(chats.get(i)));
            }
        } catch (Exception e) {
            SmartLog.logError("ChatFragment loadContents", e);
        }
        updateContentHeight();
    }

    /** A new room: the old room's lines go, the new room's (usually none yet) come in. */
    public void joinRoom() {
        if (!initialized) {
            return;
        }
        if (textField.isHasFocus()) {
            textField.removeFocus(false);
        }
        loadContents();
    }

    /** Appends one live message at the bottom. */
    public void addChatMessage(ChatMessage message) {
        if (!initialized || message == null) {
            return;
        }
        // Duplicates are matched by identity: the same object delivered twice is skipped, but an
        // equal copy is added.
        for (ChatLine line : lines) {
            if (line.message == message) {
                return;
            }
        }

        ChatLine line = createLine(message);
        lines.add(line);
        // While the user reads older lines the view stays where it is.
        if (contentShift < 0) {
            // The stack grows upward from the bottom, so moving it down by the new line's height
            // keeps the lines being read in place.
            contentShift -= line.height;
        }
        // Dropping from the front removes the oldest, topmost lines; the newest stay anchored at
        // the bottom. updateContentHeight then re-clamps the shift.
        while (lines.size() > MAX_LINES) {
            lines.remove(0);
        }
        updateContentHeight();
    }

    private ChatLine createLine(ChatMessage message) {
        ChatLine line = new ChatLine();
        line.message = message;

        UserCG user = message.getUser();
        line.name = message.getUsername();
        if ((line.name == null || line.name.length() == 0) && user != null && user.username != null) {
            line.name = user.username;
        }
        if (line.name == null) {
            line.name = "";
        }

        // VIP users may have their own username and chat colours.
        line.nameColor = nameColor;
        Color lineTextColor = textColor;
        if (user != null && user.isHasVip()) {
            if (user.getUsernameColor() != null) {
                line.nameColor = user.getUsernameColor();
            }
            if (user.getChatColor() != null) {
                lineTextColor = user.getChatColor();
            }
        }

        line.label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        line.label.setSingleLine(false);
        line.label.setAlign(Align.left);
        line.label.setSidePadding(0);
        line.label.setTopPadding(0);
        line.label.setBottomPadding(0);
        line.label.setShowEmoticons(true);
        line.label.setColor(new Color(lineTextColor));

        layoutLine(line);
        return line;
    }

    /** Wraps the text to the current width and sets the line height. */
    private void layoutLine(ChatLine line) {
        // Before the first open lineWidth is still 0, so a line gets a placeholder height. That
        // open sees a new width and wraps every line.
        if (lineWidth <= 0) {
            line.height = avSize + lineGap;
            return;
        }
        line.label.setContent(line.message.getMessage(), lineWidth);
        // A line is at least one avatar tall. With avatar 60, name 25.6, text 50 and gap 9.6, the
        // height is max(60, 75.6) + 9.6 = 85.2.
        line.height = Math.max(avSize, nameHeight + line.label.getRenderHeight()) + lineGap;
    }

    private void updateContentHeight() {
        contentHeight = 0;
        for (ChatLine line : lines) {
            contentHeight += line.height;
        }
        clampShift();
    }

    private void clampShift() {
        // The lowest shift shows the oldest line at the top. For a 400-high list, pad 16 and 1000
        // of content it is 400 - 32 - 1000 = -632. Content that fits gives 0, so nothing scrolls.
        float min = Math.min(0, listBounds.height - pad * 2 - contentHeight);
        if (contentShift < min) {
            contentShift = min;
        }
        if (contentShift > 0) {
            contentShift = 0;
        }
    }


    // SUBMIT
    /** Enter or the keyboard's done key: the chat rules must be agreed to once before the first message. */
    private void onFieldSubmitted() {
        // Blank input is ignored without the length alert send would show.
        if (textField.getContent().trim().length() == 0) {
            return;
        }
        if (!engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_CHAT_TERMS)) {
            // RulesChatAgreementFragment calls validateAndSubmit once agreed.
            engine.game.openFragment(EngineController.FragmentStateType.CHAT_RULES_AGREEMENT, true);
            return;
        }
        if (send()) {
            // Keep typing without tapping the field again.
            textField.giveFocus();
        }
    }

    /** Checks the length and sends the field's text to the room. */
    public void validateAndSubmit() {
        if (initialized) {
            send();
        }
    }

    private boolean send() {
        // The trimmed text is both what is length-checked and what is sent.
        String text = textField.getContent().trim();
        if (text.length() < MIN_CHAT_CHARS || text.length() > MAX_CHAT_CHARS) {
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_CHAT_RECS") + " " + MIN_CHAT_CHARS + " "
                    + engine.languageManager.getLang("ALERT_CHAT_RECS_AND") + " " + MAX_CHAT_CHARS + " "
                    + engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS"));
            return false;
        }
        // addChat refuses (and alerts) when the last message was less than 2 s ago.
        if (engine.netManager.addChat(text, false)) {
            // The field is emptied only when addChat accepts the message; a refused message stays
            // in the field for another try.
            textField.setContent("");
            return true;
        }
        return false;
    }

    /** Back first drops the keyboard focus; otherwise the press is not consumed. */
    @Override
    public boolean onBackPressed() {
        if (initialized && textField.isHasFocus()) {
            textField.removeFocus(false);
            return true;
        }
        return false;
    }


    // RENDER
    private float getAlpha() {
        float alpha;
        if (closing) {
            alpha = 1f - closeAge / closeTime;
        } else if (opening) {
            alpha = openAge / openTime;
        } else {
            alpha = fullyOpen ? 1f : 0f;
        }
        // The clamp keeps the alpha in 0..1 when an age runs past its time.
        return Math.max(0f, Math.min(1f, alpha));
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        float alpha = getAlpha();

        batch.begin();
        batch.setColor(panelColor.r, panelColor.g, panelColor.b, 0.94f * alpha);
        batch.draw(engine.game.assetProvider.pane, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
        batch.draw(engine.game.assetProvider.pane, fieldBand.x, fieldBand.y, fieldBand.width, fieldBand.height);

        // Lines are clipped to the list area.
        batch.flush();
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        // HdpiUtils maps these logical coordinates to back-buffer pixels on HiDPI screens.
        HdpiUtils.glScissor((int) listBounds.x, (int) listBounds.y, (int) listBounds.width, (int) listBounds.height);
        renderLines(batch, delta, alpha);
        batch.flush();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

        textField.render(batch, engine.game.assetProvider.fontMain, delta, alpha, false);

        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    private void renderLines(SpriteBatch batch, float delta, float alpha) {
        BitmapFont font = engine.game.assetProvider.fontMain;
        float listTop = listBounds.y + listBounds.height;
        float x = listBounds.x + pad;
        float textX = x + avSize + pad;
        float y = listBounds.y + pad + contentShift;

        // Newest at the bottom, each older line above the previous one.
        for (int i = lines.size() - 1; i >= 0; i--) {
            ChatLine line = lines.get(i);
            // Bounds are kept for every line, so a tap never matches a stale position.
            line.bounds.set(listBounds.x, y, listBounds.width, line.height);
            // Lines wholly outside the list are skipped; the scissor clips lines that are only
            // partly visible.
            if (y + line.height >= listBounds.y && y <= listTop) {
                // Half the gap goes above the content and half below it.
                float contentTop = y + line.height - lineGap * 0.5f;

                UserCG user = line.message.getUser();
                if (user != null && user.avatar != null) {
                    batch.setColor(1, 1, 1, alpha);
                    user.avatar.render(batch, delta, x, contentTop - avSize, avSize);
                }

                font.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
                font.setColor(line.nameColor.r, line.nameColor.g, line.nameColor.b, alpha);
                // The name is drawn on one line, cut to lineWidth with "..." when too long.
                font.draw(batch, line.name, textX, contentTop, 0, line.name.length(), lineWidth, Align.left, false, "...");

                line.label.setPosition(textX, contentTop - nameHeight - line.label.getRenderHeight());
                line.label.render(batch, delta, alpha);
            }
            y += line.height;
        }
        font.setColor(1, 1, 1, 1);
    }


    // INPUT
    @Override
    public void updateInput(float delta) {
        if (!(opening || fullyOpen)) {
            return;
        }

        float touchX = Gdx.input.getX();
        // Gdx reports y from the top; it is flipped to match the bottom-up bounds.
        float touchY = engine.height - Gdx.input.getY();

        // Touches on the list or the field stay with the chat and never reach the stage.
        if ((Gdx.input.isTouched() || Gdx.input.justTouched())
                && (listBounds.contains(touchX, touchY) || fieldBand.contains(touchX, touchY))) {
            engine.bindInput();
        }

        textField.updateInput(delta, false);

        // A press starts on justTouched. It becomes a drag once it moves more than 1.5% of mindim,
        // 12 units at mindim 800. A release without a drag counts as a tap at the last position.
        if (Gdx.input.justTouched()) {
            listTouched = listBounds.contains(touchX, touchY);
            dragging = false;
            touchDownY = touchY;
            lastTouchX = touchX;
            lastTouchY = touchY;
        } else if (Gdx.input.isTouched() && listTouched) {
            if (!dragging && Math.abs(touchY - touchDownY) > engine.mindim * 0.015f) {
                dragging = true;
            }
            if (dragging) {
                // The shift follows the finger, and the clamp stops it at either end.
                contentShift += touchY - lastTouchY;
                clampShift();
            }
            lastTouchX = touchX;
            lastTouchY = touchY;
        } else if (listTouched) {
            listTouched = false;
            if (!dragging) {
                onListTapped(lastTouchX, lastTouchY);
            }
        }
    }

    /** A tap on a line opens the avatar popup of its user. */
    private void onListTapped(float x, float y) {
        for (ChatLine line : lines) {
            if (line.bounds.contains(x, y)) {
                UserCG user = line.message.getUser();
                // Users with an id of 0 or less and blocked users open nothing, but the tap still
                // ends the search.
                if (user != null && user.id > 0 && !user.isBlocked) {
                    engine.state.setFocusUser(user);
                    engine.game.openFragment(EngineController.FragmentStateType.AVATAR_POPUP, true);
                }
                return;
            }
        }
    }
}
