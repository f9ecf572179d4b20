/*
 * Builds a four-tab private-message panel on top of TabbedFragmentBase. init creates the tabs and
 * scrollers in matching order, open lays them out for the screen shape and picks a tab, and
 * loadContents rebuilds only the scroller that is current. Network replies come back through the
 * public callbacks, which refill panes or schedule tab changes. The focused conversation is held
 * by privateMessageManager rather than here, so loadConversation, sendMessage and render each read
 * it from there. Each frame updateInput hands a tap to the controls in a fixed order, and render
 * draws the header and input rows for the current scroller.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.input.InputCallback;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.network.PrivateMessageThread;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.slides.SlidePrivateMessage;
import com.briradex.engine.ui.slides.SlidePrivateMessageThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Private messages: tab1 is the inbox (one SlidePrivateMessageThread per conversation), tab2 picks a
 * friend to write to, tab3 is the conversation of the focused thread and tab5 a new conversation
 * with a picked user. tab3 and tab5 only show in the tab strip while focused. The conversation is
 * filled from the thread when it opens; later messages arrive one by one through addPrivateMessage.
 * When the focused thread's messages arrive while tab5 shows, the conversation (tab3) shows them.
 */
public class PrivateMessagesFragment extends TabbedFragmentBase {

    /** Longest message the field takes. */
    static final int MAX_MESSAGE_CHARS = 500;

    /**
     * tab3 and tab5 get the same slot in the strip in open, and isTabVisible draws at most one of
     * them, the focused one.
     */
    public Button tab1, tab2, tab3, tab5;
    /**
     * Which of these is the base class's current scroller decides what loadContents builds, what
     * render draws in the header and input rows, and which buttons updateInput checks.
     */
    Scroller overviewScroller, friendsScroller, threadScroller, composeScroller;
    /**
     * Each pane is reused across reloads: the loaders re-init it as blank through its scroller and
     * add it back.
     */
    Pane overviewPane, friendsPane, threadPane, composePane;

    /**
     * Shared by both conversation tabs, and loadContents leaves its content alone, so text typed
     * in tab5 is still there in tab3; only addingPostDone clears it.
     */
    InputField inputField;
    /**
     * Only one of these is drawn and checked at a time: deleteAll on the inbox, inviteFriends on
     * the friends tab, send on a conversation tab.
     */
    Button send, deleteAll, inviteFriends;

    /** The row under the tab strip (buttons or the conversation title) and the input row at the bottom. */
    Rectangle headerBounds, inputAreaBounds;

    /**
     * Set by the first tap on deleteAll and cleared by the second tap or by any loadContents, so
     * leaving the inbox cancels a pending delete.
     */
    boolean deleteAllConfirming;
    /**
     * Lets the friends list be requested from the server once per fragment object; later visits to
     * tab2 rebuild from the list already held.
     */
    boolean friendsRequested;
    /**
     * Conversation title drawn in the header row; loadConversation builds it from the other user's
     * full username, while the tab label gets the trimmed one.
     */
    String headerString;

    /** Frames left in which the conversation is pinned to its newest message while bubbles settle. */
    int scrollToEndFrames;

    /**
     * Restores the expanded state saved in user prefs, so the panel opens at the size last chosen;
     * the expand toggle in updateInput writes that pref back.
     */
    public PrivateMessagesFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);

        isInMainStack = true;
        setExpandable(true);
        setCurrentlyExpanded(engine.userPrefs.getTogglableSetting(PrefType.MESSAGE_FRAG_EXPANDED));
    }

    @Override
    public void init() {
        super.init();

        overviewScroller = new Scroller(engine);
        friendsScroller = new Scroller(engine);
        threadScroller = new Scroller(engine);
        composeScroller = new Scroller(engine);

        overviewPane = new Pane(engine);
        friendsPane = new Pane(engine);
        threadPane = new Pane(engine);
        composePane = new Pane(engine);

        tab1 = createTab(engine.languageManager.getLang("PM_MESSAGES"));
        tab1.registerWithBubble(BubbleGuide.BubbleType.MESSAGE_TAB_OVERVIEW, -1);
        tab2 = createTab(engine.languageManager.getLang("PM_PICK_FRIEND"));
        // The two conversation tabs start unlabelled; loadConversation labels them with the other
        // user's name.
        tab3 = createTab("");
        tab5 = createTab("");

        // Tabs and scrollers share indexes.
        tabs.add(tab1);
        tabs.add(tab2);
        tabs.add(tab3);
        tabs.add(tab5);

        scrollers.add(overviewScroller);
        scrollers.add(friendsScroller);
        scrollers.add(threadScroller);
        scrollers.add(composeScroller);

        // Given real sizes by sizeAreas on every open; until then they are 1 by 1.
        headerBounds = new Rectangle(0, 0, 1, 1);
        inputAreaBounds = new Rectangle(0, 0, 1, 1);
        headerString = "";

        inputField = new InputField(engine);
        inputField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        inputField.setPlaceholderContent(engine.languageManager.getLang("PM_INPUT_MESSAGE"));
        // The same limit bounds the trimmed text that sendMessage checks.
        inputField.setMaxChars(MAX_MESSAGE_CHARS);
        inputField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1f));
        inputField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.6f));
        // Submitting from the keyboard takes the same path as tapping send.
        inputField.registerCallback(new InputCallback() {
            public void onSubmit() {
                sendMessage();
            }
        });

        // The send button carries only an icon; the other two also carry a label.
        send = createButton(engine.game.assetProvider.mail, new Color(0.1f, 0.6f, 0.2f, 1f), "");
        deleteAll = createButton(engine.game.assetProvider.trashcan, new Color(0.8f, 0.2f, 0.2f, 1f), engine.languageManager.getLang("POPUP_DELETE_MESSAGES"));
        inviteFriends = createButton(engine.game.assetProvider.inviteFriendsIcon, new Color(0f, 0.45f, 0.8f, 1f), engine.languageManager.getLang("PM_INVITE_FRIENDS"));

        updateExpandGraphic();
    }

    /**
     * Tabs are togglable and underlined; open gives them their real bounds.
     */
    private Button createTab(String label) {
        Button tab = new Button(engine, 0, 0, 1, 1, true);
        tab.setUnderline(engine.game.assetProvider.underline);
        tab.setUnderlineColor(underlineColor);
        tab.setColor(new Color(1, 1, 1, 1));
        tab.setWobbleReact(true);
        tab.setLabel(label);
        tab.setSound(engine.game.assetProvider.buttonSound);
        tab.setTogglable(true);
        return tab;
    }

    /**
     * Shaded action buttons for the header and input rows; they are created at 1 by 1 and placed
     * by sizeAreas, and dim to grey while pressed.
     */
    private Button createButton(TextureRegion icon, Color color, String label) {
        Button button = new Button(engine, 0, 0, 1, 1, false);
        button.setTexture(engine.game.assetProvider.buttonShaded);
        button.setIcon(icon);
        button.setIconShrinker(0.2f);
        button.setColor(color);
        button.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        button.setWobbleReact(true);
        button.setTextAlignment(Align.center);
        button.setLabel(label);
        button.setSound(engine.game.assetProvider.buttonSound);
        return button;
    }

    @Override
    public void open(boolean animate) {
        // A repeat open (GameProvider opens and then opens again, expand, PMs disabled) keeps the
        // current tab; a fresh open starts at the inbox unless a caller schedules another tab.
        boolean wasOpen = opening || fullyOpen;

        super.open(animate);

        // Landscape takes the right half of the screen at full height and ignores the expanded
        // state; portrait is full screen when expanded, otherwise the bottom 60%. At 480 by 760
        // collapsed, the panel is 480 by 456, starting at y 0.
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.5f, 0, engine.width * 0.5f, engine.height);
        } else if (isCurrentlyExpanded()) {
            currentBounds.set(0, 0, engine.width, engine.height);
        } else {
            currentBounds.set(0, 0, engine.width, engine.height * 0.6f);
        }

        // close sits one tab height in from the right edge, centred vertically in the tab strip;
        // expand sits 2.3 tab heights in.
        close.set(currentBounds.x + currentBounds.width - tabHeight, currentBounds.y + currentBounds.height - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
        expand.set(currentBounds.x + currentBounds.width - tabHeight * 2.3f, currentBounds.y + currentBounds.height - tabHeight * 0.95f, tabHeight * 0.9f, tabHeight * 0.9f, true);
        close.setWobbleReact(true);

        // The tab strip is the top tabHeight of the panel. tab3 and tab5 take the same slot at 53%
        // of the width, since only the focused one is drawn.
        float tabY = currentBounds.y + currentBounds.height - tabHeight;
        tab1.set(currentBounds.x + currentBounds.width * 0.02f, tabY, currentBounds.width * 0.22f, tabHeight, false);
        tab2.set(currentBounds.x + currentBounds.width * 0.26f, tabY, currentBounds.width * 0.24f, tabHeight, false);
        tab3.set(currentBounds.x + currentBounds.width * 0.53f, tabY, currentBounds.width * 0.22f, tabHeight, false);
        tab5.set(currentBounds.x + currentBounds.width * 0.53f, tabY, currentBounds.width * 0.22f, tabHeight, false);

        // Rows and scrollers are laid out before any loader runs, because each loader copies its
        // scroller's drawBounds as the area to fill.
        sizeAreas();

        // After a re-init (language change) the old focus tab is gone, so the inbox is shown again.
        if (!wasOpen || !tabs.contains(focusTab)) {
            scheduleTabChange(tab1);
        } else {
            // The same tab is kept, and its contents are rebuilt into the new layout.
            loadContents();
        }
    }

    /**
     * Below the tab strip sits a header row; the conversation tabs also keep an input row at the
     * bottom, and their scroller fills the space between.
     */
    void sizeAreas() {
        // Header and input heights scale with the shorter screen side: with mindim 480 the header
        // is 38.4 high and the input row 57.6.
        float top = currentBounds.y + currentBounds.height - tabHeight;
        float headerHeight = engine.mindim * 0.08f;
        float inputHeight = engine.mindim * 0.12f;

        headerBounds.set(currentBounds.x, top - headerHeight, currentBounds.width, headerHeight);
        inputAreaBounds.set(currentBounds.x, currentBounds.y, currentBounds.width, inputHeight);

        // The inbox and friends scrollers reach from the panel bottom up to the header. The
        // conversation scrollers start above the input row instead, so bubbles are not drawn under
        // the field.
        overviewScroller.init(currentBounds.x, currentBounds.y, currentBounds.width, headerBounds.y - currentBounds.y);
        friendsScroller.init(currentBounds.x, currentBounds.y, currentBounds.width, headerBounds.y - currentBounds.y);
        threadScroller.init(currentBounds.x, inputAreaBounds.y + inputHeight, currentBounds.width, headerBounds.y - inputAreaBounds.y - inputHeight);
        composeScroller.init(currentBounds.x, inputAreaBounds.y + inputHeight, currentBounds.width, headerBounds.y - inputAreaBounds.y - inputHeight);

        // The field takes 74% of the width and send 17%, both inset by 12% of the row height.
        inputField.set(currentBounds.x + currentBounds.width * 0.03f, inputAreaBounds.y + inputHeight * 0.12f, currentBounds.width * 0.74f, inputHeight * 0.76f);
        inputField.setTopPadding(inputHeight * 0.2f);
        inputField.setFontScale(engine.game.assetProvider.fontScaleMedium * 0.85f);
        send.set(currentBounds.x + currentBounds.width * 0.8f, inputAreaBounds.y + inputHeight * 0.12f, currentBounds.width * 0.17f, inputHeight * 0.76f, false);

        // deleteAll and inviteFriends share one slot on the right of the header; render and
        // updateInput use only the one that matches the current scroller.
        deleteAll.set(currentBounds.x + currentBounds.width * 0.55f, headerBounds.y + headerHeight * 0.1f, currentBounds.width * 0.42f, headerHeight * 0.8f, false);
        inviteFriends.set(currentBounds.x + currentBounds.width * 0.55f, headerBounds.y + headerHeight * 0.1f, currentBounds.width * 0.42f, headerHeight * 0.8f, false);
    }

    /** Rebuilds the focused tab only. */
    @Override
    public void loadContents() {
        // Skips calls made before init, when the scrollers and buttons are still null.
        if (!initialized) {
            return;
        }

        // Every rebuild resets the two-tap delete and the input intent; only the friends branch
        // sets a picking intent again.
        deleteAllConfirming = false;
        deleteAll.setLabel(engine.languageManager.getLang("POPUP_DELETE_MESSAGES"));
        engine.state.setInputIntentType(EngineState.InputIntentType.WHATEVS);

        if (scroller == overviewScroller) {
            // Shows what is held now, then asks for a fresh overview; its reply comes back through
            // loadOverviewContents.
            loadOverviewContents();
            engine.privateMessageManager.onOverviewMessageViewOpened();
            engine.netManager.getPrivateMessagesOverview();
        } else if (scroller == friendsScroller) {
            // A tapped SlideUser then comes back through userPickedForPrivateMessage.
            engine.state.setInputIntentType(EngineState.InputIntentType.PICKING_USER_FOR_PRIVATE_MESSAGE);
            loadFriends();
            if (!friendsRequested) {
                friendsRequested = true;
                engine.netManager.getFriends(engine.initializer.getSelf(), false);
            }
        } else if (scroller == threadScroller) {
            loadConversation(threadScroller, threadPane, tab3, true);
        } else if (scroller == composeScroller) {
            loadConversation(composeScroller, composePane, tab5, false);
        }

        super.loadContents();
    }

    /** Refills the inbox from privateMessageManager.getOverviewMessages(). */
    public void loadOverviewContents() {
        if (!initialized) {
            return;
        }

        // The loop runs over a copy of the manager's list.
        List<PrivateMessage> messages = new ArrayList<PrivateMessage>(engine.privateMessageManager.getOverviewMessages());

        // The draw area is copied before clear, and the scroller is re-initialised with it, so a
        // refill keeps the bounds that sizeAreas gave.
        Rectangle area = new Rectangle(overviewScroller.drawBounds);
        overviewScroller.clear();
        overviewScroller.init(area.x, area.y, area.width, area.height);
        overviewScroller.initBlankPane(overviewPane, "", null);

        float top = area.y + area.height;
        // Every slide is given the same top y, the pane and its own index i, in the order the
        // manager lists the messages.
        for (int i = 0; i < messages.size(); i++) {
            SlidePrivateMessageThread slide = new SlidePrivateMessageThread(engine);
            slide.init(messages.get(i), i, area.x, top, area.width, overviewPane);
            overviewPane.addSlide(slide);
        }

        overviewScroller.addPane(overviewPane);
        overviewPane.setBackgroundVisibility(false);
        overviewPane.setRenderShapes(true);
        overviewPane.setPaddingYTop(engine.mindim * 0.01f);
        overviewScroller.updateUi();
    }

    void loadFriends() {
        Rectangle area = new Rectangle(friendsScroller.drawBounds);
        friendsScroller.clear();
        friendsScroller.init(area.x, area.y, area.width, area.height);
        // Lays out the special friends list as it is held now, in two columns; onFriendsGotten
        // runs this again once the server's reply lands.
        friendsScroller.initColumnFriendsPane(friendsPane, "", engine.initializer.getSpecialFriendsList(), 2);
        friendsScroller.addPane(friendsPane);
        friendsPane.setBackgroundVisibility(false);
        friendsPane.setPaddingYTop(engine.mindim * 0.02f);
        friendsScroller.setScrollable(true);
        friendsScroller.scheduleUiUpdate(2);
    }

    /**
     * Shows the focused thread: every message it holds as a bubble (tab3), or none for a new
     * conversation (tab5), and marks it as read.
     */
    void loadConversation(Scroller conversationScroller, Pane pane, Button tab, boolean withMessages) {
        // Reads the thread that userPickedForPrivateMessage or another caller focused in the
        // manager; its other user names both the tab and the header.
        PrivateMessageThread thread = engine.privateMessageManager.getFocusPrivateMessageThread();
        UserCG other = thread.getOtherUser();

        tab.setLabel(other.getTrimmedUsername());
        // The full username is appended straight after the language string, with no separator
        // added here.
        headerString = engine.languageManager.getLang("PM_MESSAGES_WITH") + other.username;

        Rectangle area = new Rectangle(conversationScroller.drawBounds);
        conversationScroller.clear();
        conversationScroller.init(area.x, area.y, area.width, area.height);
        conversationScroller.initBlankPane(pane, "", null);

        // tab5 is built empty; messages fetched for it show only after render moves the focus to
        // tab3.
        if (withMessages) {
            List<PrivateMessage> messages = new ArrayList<PrivateMessage>(thread.getMessages());
            float top = area.y + area.height;
            for (int i = 0; i < messages.size(); i++) {
                SlidePrivateMessage slide = new SlidePrivateMessage(engine);
                slide.init(messages.get(i), i, area.x, top, area.width, pane);
                pane.addSlide(slide);
            }
        }

        conversationScroller.addPane(pane);
        pane.setBackgroundVisibility(false);
        pane.setRenderShapes(true);
        pane.setPaddingYTop(engine.mindim * 0.01f);
        conversationScroller.updateUi();
        // Twelve frames of pinning in render keep the view on the newest bubble while the slide
        // heights settle.
        scrollToEndFrames = 12;

        // A negative other-user id skips this step; otherwise the bubble guide and the server both
        // record the thread as viewed.
        if (thread.getOtherUserId() > -1) {
            engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SPECIFIC_MESSAGE_THREAD, other.id);
            engine.netManager.setUserCorrespondenceViewed(other);
        }
    }

    /** Appends one bubble to the open conversation (GameProvider checks it is this thread). */
    public void addPrivateMessage(PrivateMessage message, UserCG otherUser) {
        if (!initialized) {
            return;
        }
        // The index is the current slide count, so the new bubble follows the last one: with 5
        // bubbles shown it gets index 5.
        SlidePrivateMessage slide = new SlidePrivateMessage(engine);
        // The bubble always goes into the tab3 pane, placed from the thread scroller's bounds, and
        // re-arms the end pinning.
        slide.init(message, threadPane.getSlides().size(), threadScroller.drawBounds.x, threadScroller.drawBounds.y + threadScroller.drawBounds.height, threadScroller.drawBounds.width, threadPane);
        threadPane.addSlide(slide);
        threadScroller.updateUi();
        scrollToEndFrames = 12;
    }

    /**
     * A user picked from the friends tab (or from "Message" elsewhere): the thread is requested, and
     * a conversation known here opens in tab3, otherwise an empty one in tab5 until its messages arrive.
     */
    public void userPickedForPrivateMessage(UserCG user) {
        // The focus is set before the request and the tab change, because loadConversation and
        // sendMessage read the focused thread from the manager.
        engine.privateMessageManager.setFocusPrivateMessageThread(user.id);
        engine.state.setInputIntentType(EngineState.InputIntentType.WHATEVS);
        engine.netManager.getPrivateMessageThread(user);

        // The tab is chosen from what the local thread holds now. A user with no cached messages
        // goes to tab5, which render switches to tab3 once the fetched messages arrive.
        if (engine.privateMessageManager.getMessageThread(user.id).hasMessages()) {
            scheduleTabChange(tab3);
        } else {
            scheduleTabChange(tab5);
        }
    }

    /**
     * The send finished (either way): the field is cleared, and a new conversation continues in
     * tab3, where the re-requested thread shows up.
     */
    public void addingPostDone() {
        if (!initialized) {
            return;
        }
        inputField.setContent("");
        // Only a new conversation moves on; an open tab3 stays put and receives new bubbles
        // through addPrivateMessage.
        if (focusTab == tab5) {
            scheduleTabChange(tab3);
        }
    }

    public void onFriendsGotten() {
        // The list is refreshed only while tab2 shows; otherwise the next visit to tab2 builds it
        // in loadContents.
        if (initialized && focusTab == tab2) {
            loadFriends();
        }
    }

    /**
     * Sends the field's text to the other user of the focused thread. The first send needs the PM
     * content agreement; the first successful check also shows the personal-info warning once.
     */
    void sendMessage() {
        // The checks run in order: PMs disabled, length, then agreement. Each failure alerts or
        // opens a fragment and returns with the text left in the field.
        if (engine.userPrefs.getTogglableSetting(PrefType.PM_DISABLED)) {
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_PMS_DISABLED"));
            return;
        }

        // Length is counted on trimmed text, so an input of only spaces counts as 0 and is
        // refused; the alert names the range 1 to 500.
        String text = inputField.getContent().trim();
        if (text.length() < 1 || text.length() > MAX_MESSAGE_CHARS) {
            engine.alertManager.alert(engine.languageManager.getLang("PM_CHARACTER_RECS") + "1 " + engine.languageManager.getLang("ALERT_CHAT_RECS_AND") + " " + MAX_MESSAGE_CHARS + " " + engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS"));
            return;
        }

        if (!engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_PRIVATE_MESSAGE_TERMS)) {
            // The text stays in the field; the user sends again after agreeing.
            engine.game.openFragment(EngineController.FragmentStateType.PRIVATE_MESSAGE_CONTENT_AGREEMENT, true);
            return;
        }

        // The flag is set before the send, so the warning shows once even if this send then fails.
        if (!engine.userPrefs.getTogglableSetting(PrefType.WARNED_ABOUT_PM_INFO)) {
            engine.userPrefs.setToggleableSetting(PrefType.WARNED_ABOUT_PM_INFO, true);
            engine.alertManager.alert(engine.languageManager.getLang("POPUP_PM_INFO_WARNING"));
        }

        UserCG other = engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser();
        // The waiting overlay starts only when sendPrivateMessage returns true.
        if (engine.netManager.sendPrivateMessage(text, other)) {
            // DispatchHandler stops the overlay when the send finishes.
            engine.startWaitingOverlay(engine.languageManager.getLang("PM_POSTING"));
        }
    }

    /** Two taps: the first asks, the second erases every conversation here and on the server. */
    void onDeleteAllPressed() {
        // The first tap only relabels the button; while this flag holds, render shows the
        // confirmation text in the header.
        if (!deleteAllConfirming) {
            deleteAllConfirming = true;
            deleteAll.setLabel(engine.languageManager.getLang("POPUP_GENERAL_CONFIRM"));
            return;
        }

        deleteAllConfirming = false;
        deleteAll.setLabel(engine.languageManager.getLang("POPUP_DELETE_MESSAGES"));

        UserCG self = engine.initializer.getSelf();
        // For each inbox entry, the other party is whichever of sender and recipient is not this
        // user, and that thread is cleared locally before the server-side delete is sent.
        for (PrivateMessage message : new ArrayList<PrivateMessage>(engine.privateMessageManager.getOverviewMessages())) {
            UserCG other = message.getFromUser() == self ? message.getToUser() : message.getFromUser();
            engine.privateMessageManager.getMessageThread(other.id).eraseMessagesLocally();
        }
        engine.netManager.deleteAllCorrespondenceHistory();

        // The inbox is then redrawn from the manager's overview list.
        engine.privateMessageManager.onOverviewMessageViewOpened();
        loadOverviewContents();
    }

    boolean isConversationTab() {
        // Both conversation scrollers share the header title, the input row and the end pinning.
        return scroller == threadScroller || scroller == composeScroller;
    }

    /** tab3 and tab5 show only while they are the focused tab. */
    boolean isTabVisible(Button tab) {
        return (tab != tab3 && tab != tab5) || tab == focusTab;
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        // A new conversation whose thread turned out to hold messages opens as the conversation.
        if (focusTab == tab5 && scheduledFocusButton == null && engine.privateMessageManager.getFocusPrivateMessageThread().hasMessages()) {
            scheduleTabChange(tab3);
        }
        setScissorStencil(true);

        // Pins the conversation to its end while new bubbles settle their heights.
        if (scrollToEndFrames > 0 && isConversationTab()) {
            scrollToEndFrames--;
            Pane pane = scroller == threadScroller ? threadPane : composePane;
            // This is how much taller the pane is than the visible area: a 900-high pane in a
            // 400-high scroller gives scrollY -500, and a pane that fits gives 0.
            float overflow = pane.drawBounds.height - scroller.drawBounds.height;
            scroller.scrollY = overflow > 0 ? -overflow : 0;
            scroller.scheduleUiUpdate();
        }

        super.render(batch, delta);

        if (fullyOpen) {
            engine.fragmentManager.setUsesStageArea(true);
        }

        batch.begin();

        // The header row is darkened with the pane texture at 15% black.
        batch.setColor(0, 0, 0, 0.15f);
        batch.draw(engine.game.assetProvider.pane, headerBounds.x, headerBounds.y, headerBounds.width, headerBounds.height);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        // Font colour and scale are set before the branches because each of them draws text; the
        // tab loop resets the colour again.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        if (scroller == overviewScroller) {
            // While deleteAll waits for its second tap, the confirmation text fills the left half
            // of the header.
            if (deleteAllConfirming) {
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
                engine.game.assetProvider.fontMain.draw(batch, engine.languageManager.getLang("POPUP_DELETE_CORRESPONDENCE_CONFIRMATION"), headerBounds.x + headerBounds.width * 0.03f, headerBounds.y + headerBounds.height * 0.8f, headerBounds.width * 0.5f, Align.left, true);
            }
            deleteAll.render(batch, delta);
            deleteAll.renderText(batch, engine.game.assetProvider.fontMain, 0.5f, engine.game.assetProvider.fontScaleXSmall);
        } else if (scroller == friendsScroller) {
            inviteFriends.render(batch, delta);
            inviteFriends.renderText(batch, engine.game.assetProvider.fontMain, 0.5f, engine.game.assetProvider.fontScaleXSmall);
        } else if (isConversationTab()) {
            engine.game.assetProvider.fontMain.draw(batch, headerString, headerBounds.x + headerBounds.width * 0.03f, headerBounds.y + headerBounds.height * 0.7f, headerBounds.width * 0.94f, Align.left, false);

            batch.setColor(0, 0, 0, 0.2f);
            batch.draw(engine.game.assetProvider.pane, inputAreaBounds.x, inputAreaBounds.y, inputAreaBounds.width, inputAreaBounds.height);

            // With PMs disabled, the input row shows the notice in place of the field and send
            // button, and updateInput stops feeding them input.
            if (engine.userPrefs.getTogglableSetting(PrefType.PM_DISABLED)) {
                engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
                engine.game.assetProvider.fontMain.draw(batch, engine.languageManager.getLang("ALERT_PMS_DISABLED"), inputAreaBounds.x + inputAreaBounds.width * 0.05f, inputAreaBounds.y + inputAreaBounds.height * 0.6f, inputAreaBounds.width * 0.9f, Align.center, true);
            } else {
                batch.setColor(1, 1, 1, 1);
                inputField.render(batch, engine.game.assetProvider.fontMain, delta);
                send.render(batch, delta);
            }
        }

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        // Tabs are drawn last, over the rows, and the conversation tab that is not focused is
        // skipped.
        for (Button tab : tabs) {
            if (isTabVisible(tab)) {
                tab.render(batch, delta);
                tab.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
            }
        }

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // go records whether a control has taken this frame's input; once it is false, the later
        // checks and the scroller are skipped.
        boolean go = true;

        for (Button tab : tabs) {
            if (isTabVisible(tab) && tab.checkInput()) {
                scheduleTabChange(tab);
                go = false;
            }
        }

        if (go && close.checkInputWide()) {
            close();
            go = false;
        }

        // Expand is ignored in landscape, where open sizes the panel the same either way.
        if (go && !engine.landscape && expand.checkInput()) {
            // The pref is written first and then read back, so the fragment and the saved setting
            // agree.
            engine.userPrefs.setToggleableSetting(PrefType.MESSAGE_FRAG_EXPANDED, !isCurrentlyExpanded());
            setCurrentlyExpanded(engine.userPrefs.getTogglableSetting(PrefType.MESSAGE_FRAG_EXPANDED));
            updateExpandGraphic();
            // Reopening lays the tabs, rows and scrollers out for the new size.
            open(true);
            go = false;
        }

        if (go) {
            if (scroller == overviewScroller) {
                if (deleteAll.checkInput()) {
                    onDeleteAllPressed();
                    go = false;
                }
            } else if (scroller == friendsScroller) {
                if (inviteFriends.checkInput()) {
                    engine.game.onInviteFriendsClicked();
                    go = false;
                }
            } else if (isConversationTab() && !engine.userPrefs.getTogglableSetting(PrefType.PM_DISABLED)) {
                inputField.updateInput(delta, false);
                if (send.checkInput()) {
                    sendMessage();
                    go = false;
                }
            }
        }

        if (go) {
            // The scroller scrolls only when no control above took the input.
            scroller.updateInput(delta);
        }
    }

    @Override
    protected void onSwipeRight() {
        super.onSwipeRight();
        // Swipes move only between the inbox and the friends tab; a conversation tab is left by
        // tapping tab1 or tab2.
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
