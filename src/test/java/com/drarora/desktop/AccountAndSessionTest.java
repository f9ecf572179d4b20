package com.drarora.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.LanguageManager;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.network.UserPrefs;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.drarora.GameProvider;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import sfs2x.client.requests.ExtensionRequest;
import standin.GameServer;

import static com.drarora.desktop.Game.field;
import static com.drarora.desktop.Game.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Account jobs (sign up, Facebook, log in, reset password, permissions, e-mail, sign out) and
 * session jobs (start, stay connected, exit, settings, language, prompts, dev overlay), driven
 * through the screens' own buttons (a tap is fed to the window's input as a touch would be) and
 * input fields.
 */
public class AccountAndSessionTest {

    // ---- account ----

    /** Join → name, e-mail, password (name checked free) → birthday → home as the new official user. */
    @Test
    public void signUpWithEmailCreatesTheAccountAndEntersTheChat() {
        landing();
        tap(game().loginMainGroup, "register");
        waitForScreen(EngineStateType.LOGIN_TYPE);
        Object form = game().loginTypeGroup;
        // At most five digits, e.g. "newbie42817". That stays within 4 to 28 characters and
        // differs between runs, so an account left by an earlier run does not make the name taken.
        String name = "newbie" + (System.nanoTime() % 100000);
        fill(form, "inputUsernameField", name);
        fill(form, "inputEmailField", "newbie@example.com");
        fill(form, "inputPasswordField", "secret12");
        // Both flags, since the availability is true only once a final reply has settled the
        // current name.
        Game.waitUntil("the name checked free", () -> (Boolean) field(form, "usernameIsAvailable") && !(Boolean) field(form, "usernameCheckInProgress"));
        assertEquals(name, last("$SignUp.checkUsernameOpen").params.getUtfString("un"));
        // a letter typed and taken back again: the name is checked anew, not left waiting
        fill(form, "inputUsernameField", name + "x");
        // Without this wait, both edits could land between two frames and the screen would never
        // see a change.
        Game.waitUntil("the edit seen", () -> field(form, "lastFrameUsername").equals(name + "x"));
        fill(form, "inputUsernameField", name);
        Game.waitUntil("the name checked free again", () -> (Boolean) field(form, "usernameIsAvailable") && !(Boolean) field(form, "usernameCheckInProgress"));

        tap(form, "submit");
        waitForScreen(EngineStateType.AVATAR_BIRTHDAY);
        tap(game().avatarBirthdayGroup, "submit");
        waitForHomeInRoom();

        ConnectionManager cm = Game.engine.connectionManager;
        assertEquals(name, Game.call(cm::getUsername));
        ISFSObject submit = last("$SignUp.Submit").params;
        assertEquals(name, submit.getUtfString("username"));
        assertEquals("email", submit.getUtfString("auth_type"));
        // the password goes out hashed with the salt sent beside it, as the server will check it
        byte[] salt = (byte[]) ((SFSObject) submit).get("salt");
        // The stored hash equals encryptPassword of the typed password with the salt sent beside
        // it.
        assertEquals(Game.call(() -> cm.encryptPassword("secret12", salt)), submit.getUtfString("password"));
        Properties kept = prefs("com.briradex.authPrefs");
        assertEquals(name, kept.getProperty("un"));
        assertEquals(submit.getUtfString("password"), kept.getProperty("pw"));
        Game.guest();
    }

    /** The sign-up form's own checks refuse a short name, a short password and a bad e-mail, each with its message. */
    @Test
    public void signUpRefusesShortNamesPasswordsAndBadEmails() {
        landing();
        tap(game().loginMainGroup, "register");
        waitForScreen(EngineStateType.LOGIN_TYPE);
        Object form = game().loginTypeGroup;
        String and = lang("ALERT_CHAT_RECS_AND");
        String req = lang("ALERT_CHAT_RECS_REQUIREMENTS");

        // Trims to three characters, so it is refused though seven long untrimmed.
        submitForm(form, "  abc  ", "me@example.com", "secret12");
        waitForAlert(lang("SIGNUP_UN_RECS") + " 4 " + and + " 28 " + req);
        // Five characters, below the minimum of six.
        submitForm(form, "goodname", "me@example.com", "12345");
        waitForAlert(lang("SIGNUP_PW_RECS") + " 6 " + and + " 18 " + req);
        submitForm(form, "goodname", "me-at-example", "secret12");
        waitForAlert(lang("SIGNUP_EMAIL_INVALID"));
        // No refusal leaves the form.
        assertEquals(EngineStateType.LOGIN_TYPE, screen());
    }

    /** The Facebook sign-in stand-in answers cancelled: the overlay goes, the guest stays on the landing screen. */
    @Test
    public void facebookSignInCancelledLeavesTheGuestOnTheLandingScreen() {
        landing();
        tap(game().loginMainGroup, "signUpFacebook");
        Game.waitUntil("the overlay gone", () -> !Game.engine.overlayActive);
        assertEquals(EngineStateType.LOGIN_MAIN, screen());
        assertEquals(ConnectionManager.UserType.GUEST, Game.call(() -> Game.engine.connectionManager.getUserType()));
        assertFalse(Game.call(() -> Game.engine.connectionManager.isFacebookLinked()));
    }

    /**
     * A wrong password is refused with the bad-login message, and the program goes back to the
     * landing screen as a guest; a data-file user then logs in as that user's own account.
     */
    @Test
    public void logInRefusesAWrongPasswordThenEntersAsTheAccountNamed() {
        landing();
        tap(game().loginMainGroup, "loginExisting");
        waitForScreen(EngineStateType.LOGIN_EXISTING);
        Object form = game().loginExistingGroup;
        fill(form, "inputUsernameField", "tester");
        fill(form, "inputPasswordField", "wrongpw1");
        tap(form, "login");
        waitForAlert(lang("ALERT_BAD_UN_PW"));
        Game.waitUntil("the landing screen as a guest", () -> Game.engine.state.stateType == EngineStateType.LOGIN_MAIN
                && Game.engine.connectionManager.getUserType() == ConnectionManager.UserType.GUEST
                && Game.engine.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM && !Game.engine.overlayActive);

        tap(game().loginMainGroup, "loginExisting");
        waitForScreen(EngineStateType.LOGIN_EXISTING);
        fill(form, "inputUsernameField", "alice");
        fill(form, "inputPasswordField", "secret12");
        tap(form, "login");
        waitForHomeInRoom();
        assertEquals("alice", Game.call(() -> Game.engine.connectionManager.getUsername()));
        assertEquals(1002, (int) Game.call(() -> Game.engine.connectionManager.getId()));
        // The log-in request carries the password as typed, unlike the hashed sign-up one.
        assertEquals("secret12", last("$General.loggingInExisting").params.getUtfString("pw"));
        Game.guest(); // the tests that follow log in as tester
    }

    /**
     * Forgot password → token (a wrong one is refused) → new password → logged in as the
     * account named; a later log-in takes the new password.
     */
    @Test
    public void resetPasswordWithTheTokenLogsInAndTheNewPasswordIsKept() {
        landing();
        String name = "forgetful" + (System.nanoTime() % 100000);
        // an account of its own, so that the accounts the other tests log in as keep their passwords
        Game.run(() -> Game.engine.netManager.createAccount(name, "forgetful@example.com", "secret12", ConnectionManager.AuthType.EMAIL, false, ""));
        waitForHomeInRoom();
        int id = Game.call(() -> Game.engine.connectionManager.getId());
        landing();
        tap(game().loginMainGroup, "loginExisting");
        waitForScreen(EngineStateType.LOGIN_EXISTING);
        fill(game().loginExistingGroup, "inputUsernameField", name);
        tap(game().loginExistingGroup, "forgotPassword");
        waitForScreen(EngineStateType.RESET_PASSWORD_TOKEN);
        Game.waitUntil("the token request answered", () -> !Game.engine.overlayActive);
        assertEquals(name, last("$Acct.RqPwRstTk").params.getUtfString("un"));

        Object tokenForm = game().resetPasswordTokenGroup;
        // The token screen's field for the token is named inputUsernameField.
        fill(tokenForm, "inputUsernameField", "wrong");
        tap(tokenForm, "submit");
        // Waits for this token's check request and the overlay's end, so the screen assert sees
        // the settled result.
        Game.waitUntil("the wrong token checked", () -> "wrong".equals(last("$Acct.ChkPwTknMtch").params.getUtfString("token")) && !Game.engine.overlayActive);
        assertEquals(EngineStateType.RESET_PASSWORD_TOKEN, screen());

        // The token the server accepts here.
        fill(tokenForm, "inputUsernameField", "abc123");
        tap(tokenForm, "submit");
        waitForScreen(EngineStateType.RESET_PASSWORD_NEW_PW);
        Object pwForm = game().resetPasswordNewPasswordGroup;
        fill(pwForm, "inputPasswordField", "newpass99");
        fill(pwForm, "inputPasswordAgainField", "newpass99");
        tap(pwForm, "submit");
        waitForHomeInRoom();
        ISFSObject reset = last("$Acct.ResetPwdWthTkn").params;
        assertEquals(name, reset.getUtfString("un"));
        assertEquals("abc123", reset.getUtfString("token"));
        // Same id: the reset logged into the existing account.
        assertEquals(id, (int) Game.call(() -> Game.engine.connectionManager.getId()));

        landing();
        tap(game().loginMainGroup, "loginExisting");
        waitForScreen(EngineStateType.LOGIN_EXISTING);
        fill(game().loginExistingGroup, "inputUsernameField", name);
        fill(game().loginExistingGroup, "inputPasswordField", "newpass99");
        tap(game().loginExistingGroup, "login");
        waitForHomeInRoom();
        assertEquals(id, (int) Game.call(() -> Game.engine.connectionManager.getId()));
        Game.guest(); // the tests that follow log in as tester
    }

    /** Without permissions the log-in tap opens the permissions popup; agreeing replays the tap. */
    @Test
    public void permissionsPopupOpensWhenDeniedAndReplaysTheTap() {
        landing();
        Game.resolver.permissionsGranted = false;
        tap(game().loginMainGroup, "loginExisting");
        FragmentBase popup = waitForFragment(FragmentStateType.PERMISSIONS);
        // The denied tap only opens the popup; the screen does not change.
        assertEquals(EngineStateType.LOGIN_MAIN, screen());
        tap(popup, "yep");
        waitForScreen(EngineStateType.LOGIN_EXISTING);
        assertTrue(Game.resolver.permissionsGranted);
    }

    /** Settings → E-mail shows the current address and sends the new one. */
    @Test
    public void changeEmailShowsTheCurrentAddressAndSendsTheNewOne() {
        home();
        // what the settings row "E-mail" does when tapped
        Game.run(() -> Game.engine.game.openFragment(FragmentStateType.EMAIL_CHANGER, true));
        FragmentBase changer = waitForFragment(FragmentStateType.EMAIL_CHANGER);
        Game.waitUntil("the current address shown", () -> ((com.briradex.engine.ui.element.Label) field(changer, "currentEmailLabel")).getContent().contains("tester@example.com"));
        fill(changer, "inputEmailField", "me@example.org");
        tap(changer, "yep");
        Game.waitUntil("the new address sent", () -> last("$Acct.UpdtAcctEml") != null && "me@example.org".equals(last("$Acct.UpdtAcctEml").params.getUtfString("email")));
        waitForAlert(lang("ALERT_EMAIL_UPDATED"));
    }

    /** Settings → Sign out → confirm: credentials wiped, back on the landing screen as a guest in the entry room. */
    @Test
    public void signOutWipesTheCredentialsAndReturnsAsGuest() {
        home();
        assertEquals("tester", prefs("com.briradex.authPrefs").getProperty("un"));
        // what the settings row "Sign out" does when tapped
        Game.run(() -> {
            Game.engine.fragmentManager.setGeneralFramentMessage(lang("POPUP_SIGN_OUT"));
            Game.engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.SIGN_OUT);
            Game.engine.game.openFragment(FragmentStateType.GENERAL, true);
        });
        tap(waitForFragment(FragmentStateType.GENERAL), "confirm");
        Game.waitUntil("the landing screen as a guest in the entry room", () -> Game.engine.state.stateType == EngineStateType.LOGIN_MAIN
                && Game.engine.connectionManager.getUserType() == ConnectionManager.UserType.GUEST
                && Game.engine.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM
                && Game.engine.roomManager.getCurrentRoom() == Game.engine.roomManager.getHoldingRoom());
        Properties kept = prefs("com.briradex.authPrefs");
        assertNull(kept.getProperty("un"));
        assertNull(kept.getProperty("pw"));
        assertFalse(Game.call(() -> Game.engine.connectionManager.isCREDENTIALS_EXIST()));
    }

    // ---- session, settings, prompts ----

    /**
     * After a sign-up the next start, which has a new server stand-in as a new process does,
     * goes straight into the room as the new account, with its own picture and no log-in typed.
     */
    @Test
    public void nextStartAfterSignUpLandsInTheRoomAsTheNewAccount() throws Exception {
        landing();
        String name = "later" + (System.nanoTime() % 100000);
        // what the birthday screen's Next does with the details typed on the sign-up form
        Game.run(() -> Game.engine.netManager.createAccount(name, "later@example.com", "secret12", ConnectionManager.AuthType.EMAIL, false, ""));
        waitForHomeInRoom();
        int id = Game.call(() -> Game.engine.connectionManager.getId());
        String picture = Game.call(() -> Game.engine.connectionManager.getAvatarPath());
        Game.stop();
        // Clearing the server instance makes the next start build a new one. finally puts the old
        // one back for the tests that follow.
        Field instance = GameServer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object running = instance.get(null);
        instance.set(null, null);
        try {
            Game.start(false);
            waitForHomeInRoom();
            assertEquals(name, Game.call(() -> Game.engine.connectionManager.getUsername()));
            assertEquals(id, (int) Game.call(() -> Game.engine.connectionManager.getId()));
            Game.waitUntil("its own picture", () -> picture.equals(Game.engine.initializer.getSelf().avatarPath));
            // This start sent no log-in request; the stored credentials were used.
            assertEquals(0, count("$General.loggingInExisting"));
        } finally {
            Game.stop();
            instance.set(null, running);
        }
        Game.guest(); // the tests that follow log in as tester
    }

    /** After a dropped connection the wait screen shows the connection error while the server is out of reach, then "force reconnect" reconnects and rejoins the room. */
    @Test
    public void droppedConnectionShowsTheWaitScreenThenRejoinsTheRoom() {
        home();
        String room = Game.call(() -> Game.engine.roomManager.getCurrentRoom().getName());
        // Reset in finally, so a failed assert does not leave the server unreachable for later
        // tests.
        GameServer.get().unreachable = true;
        try {
            Game.run(() -> GameServer.get().dropAll());
            Game.waitUntil("the wait screen with the connection error", () -> Game.engine.state.stateType == EngineStateType.LOGIN_WAIT
                    && Game.engine.connectionManager.getStatus() == ConnectionManager.Status.CONNECTION_ERROR);
            // After a second it is still waiting, so it does not reconnect on its own while the
            // server is out of reach.
            Game.sleep(1000);
            assertEquals(EngineStateType.LOGIN_WAIT, screen());
        } finally {
            GameServer.get().unreachable = false;
        }
        // what the wait screen's "force reconnect" button does
        Game.run(() -> Game.engine.connectionManager.userRequestsReconnect());
        waitForHomeInRoom();
        assertEquals(room, Game.call(() -> Game.engine.roomManager.getCurrentRoom().getName()));
    }

    /** The currency counts follow the $Bub.chk reply and an idle connection is kept alive with a ping. */
    @Test
    public void bubbleCheckSetsTheCountsAndIdleTimeSendsThePing() {
        home();
        Game.waitUntil("the bubble check answered", () -> Game.engine.storeManager.getUserHardCurrencyCount() == 5);
        assertEquals(100, (int) Game.call(() -> Game.engine.storeManager.getUserSoftCurrencyCount()));
        int pings = count("$General.pingHello");
        // Pushes the idle time past the point where the ping is due, so the test need not wait for
        // it.
        Game.run(() -> Game.engine.netManager.ageSinceLastIntent = 75.5f);
        Game.waitUntil("the keep-alive ping", () -> count("$General.pingHello") > pings);
    }

    /** Resend rule: a request left unanswered is sent again, with its parameters, until three sends in all. */
    @Test
    public void unansweredRequestIsSentThreeTimesWithItsParameters() {
        home();
        String cmd = "$Acct.UpdtAcctEml";
        // This command gets no reply until removed in finally.
        GameServer.get().unanswered.add(cmd);
        try {
            int before = count(cmd);
            Game.run(() -> Game.engine.netManager.updateAccountEmail("retry@example.com"));
            for (int sends = 1; sends <= 3; sends++) {
                final int expected = before + sends;
                Game.waitUntil("send " + sends, () -> count(cmd) == expected);
                assertEquals("retry@example.com", last(cmd).params.getUtfString("email"));
                // the 8 seconds without an answer pass at once
                Game.run(() -> Game.engine.netManager.getNetItems().forEach(item -> {
                    if (item.intent.getCmd().equals(cmd)) {
                        // Set only after the send is counted, so each pass causes exactly one
                        // resend.
                        item.age = 8.5f;
                    }
                }));
            }
            // After the third send the request leaves the queue, and the count below proves no
            // fourth send.
            Game.waitUntil("the request given up", () -> Game.engine.netManager.getNetItems().stream().noneMatch(item -> item.intent.getCmd().equals(cmd)));
            assertEquals(before + 3, count(cmd));
        } finally {
            GameServer.get().unanswered.remove(cmd);
        }
    }

    /** Back at the root asks "exit?"; stay closes the prompt, exit ends the program. */
    @Test
    public void backAtTheRootAsksAndExitEndsTheProgram() throws Exception {
        home();
        FragmentBase exit = Game.call(() -> Game.engine.game.getFragment(FragmentStateType.EXIT));
        // Up to four presses, 500 ms apart, stopping once the exit prompt is opening or open.
        for (int i = 0; i < 4 && !Game.call(() -> exit.opening || exit.fullyOpen); i++) {
            Game.run(() -> Game.engine.onBackPressed()); // back closes what is open first
            Game.sleep(500);
        }
        tap(waitForFragment(FragmentStateType.EXIT), "naw");
        Game.waitUntil("the prompt closed", () -> !Game.engine.fragmentManager.getOpenFragments().contains(Game.engine.game.getFragment(FragmentStateType.EXIT)));
        assertEquals(EngineStateType.HOME, screen());

        Game.run(() -> Game.engine.onBackPressed());
        tap(waitForFragment(FragmentStateType.EXIT), "yep");
        // Waits up to 20 s for the program thread to end.
        Game.thread.join(20000);
        assertFalse("the program ended", Game.thread.isAlive());
        Game.engine = null;
        Game.start(false); // started again for the tests that follow, straight into the room
        waitForHomeInRoom();
    }

    /** Settings has three tabs; tapping each General and Social toggle (confirming where asked) flips it; the server ones are sent. */
    @Test
    public void settingsTogglesChangeTheirPreferencesAndSendTheServerOnes() {
        home();
        UserPrefs userPrefs = Game.engine.userPrefs;
        PrefType[] toggles = {PrefType.VIBRATION, PrefType.SOUND_EFFECTS, PrefType.ROOM_BG_IMAGES, PrefType.ROOM_BG_EFFECTS,
                PrefType.PM_NOTIFICATION, PrefType.PM_DISABLED, PrefType.PM_FROM_FRIENDS_ONLY, PrefType.VISIBLE_ONLINE};
        Map<PrefType, Boolean> before = new EnumMap<>(PrefType.class);
        for (PrefType type : toggles) {
            before.put(type, Game.call(() -> userPrefs.getTogglableSetting(type)));
        }
        int sent = count("$General.updateUserPref");
        try {
            Game.run(() -> Game.engine.game.openFragment(FragmentStateType.SETTINGS, true));
            FragmentBase settings = waitForFragment(FragmentStateType.SETTINGS);
            assertEquals(3, ((List<?>) field(settings, "tabs")).size());
            FragmentBase sure = Game.call(() -> Game.engine.game.getFragment(FragmentStateType.GENERAL));
            for (String[] tab : new String[][]{{"tab1", "general"}, {"tab2", "social"}}) {
                boolean onTab = false;
                // The first four slides of each tab are the toggles: two tabs times four gives the
                // eight in the list.
                for (int i = 0; i < 4; i++) {
                    if (!onTab) {
                        tap(settings, tab[0]);
                        Game.sleep(300);
                        onTab = true;
                    }
                    Game.tap((Button) field(((Pane) field(settings, tab[1])).getSlides().get(i), "checkButton"));
                    Game.sleep(100);
                    if (Game.call(() -> Game.engine.fragmentManager.getOpenFragments().contains(sure))) {
                        // the "are you sure" of PM_DISABLED and PM_FROM_FRIENDS_ONLY; confirming reopens Settings on its first tab
                        tap(waitForFragment(FragmentStateType.GENERAL), "confirm");
                        Game.waitUntil("the confirmation closed", () -> !Game.engine.fragmentManager.getOpenFragments().contains(sure));
                        // Confirming reopens Settings on its first tab, so the tab is tapped again
                        // before the next toggle.
                        onTab = false;
                    }
                }
            }
            Properties stored = prefs("com.drarora.chat.rooms.test.prefsGeneral");
            List<ExtensionRequest> updates = Game.requests(0, "$General.updateUserPref");
            // Only the requests sent during this test.
            updates = updates.subList(sent, updates.size());
            for (PrefType type : toggles) {
                assertEquals(type.name(), String.valueOf(!before.get(type)), stored.getProperty(type.name()));
                ExtensionRequest update = null;
                // The last request for a type wins.
                for (ExtensionRequest request : updates) {
                    if (type.name().equals(request.params.getUtfString("type"))) {
                        update = request;
                    }
                }
                // Only these three go to the server; the others are kept locally.
                boolean serverSide = type == PrefType.PM_DISABLED || type == PrefType.PM_FROM_FRIENDS_ONLY || type == PrefType.VISIBLE_ONLINE;
                if (serverSide) {
                    assertNotNull(type.name() + " sent", update);
                    assertEquals(!before.get(type), update.params.getBool("state"));
                } else {
                    assertNull(type.name() + " not sent", update);
                }
            }
        } finally {
            Game.run(() -> {
                // Restores every toggle even when an assert failed.
                before.forEach(userPrefs::setToggleableSetting);
                Game.engine.game.getFragment(FragmentStateType.SETTINGS).close();
            });
        }
    }

    /** Preference keeping: a stored setting is what a fresh read finds (not the default), and a server-side one is sent again on that read. */
    @Test
    public void storedPreferencesAreReadBackAndServerOnesResent() {
        home();
        try {
            Game.run(() -> {
                Game.engine.userPrefs.setToggleableSetting(PrefType.SOUND_EFFECTS, false);
                Game.engine.userPrefs.setToggleableSetting(PrefType.VISIBLE_ONLINE, false);
            });
            Properties stored = prefs("com.drarora.chat.rooms.test.prefsGeneral");
            assertEquals("false", stored.getProperty("SOUND_EFFECTS"));
            int sent = count("$General.updateUserPref");
            // A new UserPrefs reads the stored values and sends the server-side ones. Exactly one
            // request is expected, for VISIBLE_ONLINE.
            UserPrefs fresh = Game.call(() -> new UserPrefs(Game.engine));
            assertFalse(Game.call(() -> fresh.getTogglableSetting(PrefType.SOUND_EFFECTS)));
            assertFalse(Game.call(() -> fresh.getTogglableSetting(PrefType.VISIBLE_ONLINE)));
            Game.waitUntil("the server-side setting sent again", () -> count("$General.updateUserPref") == sent + 1);
            ExtensionRequest update = last("$General.updateUserPref");
            assertEquals("VISIBLE_ONLINE", update.params.getUtfString("type"));
            assertFalse(update.params.getBool("state"));
        } finally {
            Game.run(() -> {
                Game.engine.userPrefs.setToggleableSetting(PrefType.SOUND_EFFECTS, true);
                Game.engine.userPrefs.setToggleableSetting(PrefType.VISIBLE_ONLINE, true);
            });
        }
    }

    /**
     * Settings → Language lists the twelve languages and choosing one re-inits the UI in it
     * (the text of its file, English for a key the file leaves out; the chat keeps its lines) and keeps it; on a first run with another device
     * language the suggestion popup offers that language.
     */
    @Test
    public void languageChoicesReloadTheUiAndAreKept() {
        home();
        List<?> chatLines = field(game().chatFragment, "lines");
        Game.waitUntil("the room's lines in the chat", () -> chatLines.size() > 0);
        int shown = chatLines.size();
        LanguageManager languages = Game.engine.languageManager;
        try {
            Game.run(() -> Game.engine.game.openFragment(FragmentStateType.LANGUAGE_PICK_ALL, true));
            FragmentBase list = waitForFragment(FragmentStateType.LANGUAGE_PICK_ALL);
            List<LanguageManager.Language> offered = field(list, "languages");
            assertEquals(12, offered.size());
            // Kept to compare: a different button afterwards shows the screens were rebuilt.
            Button registerBefore = field(game().loginMainGroup, "register");
            Game.tap(((List<Button>) field(list, "languageButtons")).get(offered.indexOf(LanguageManager.Language.SPANISH)));
            Game.waitUntil("Spanish chosen", () -> languages.getCurrentLanguage() == LanguageManager.Language.SPANISH);
            assertNotEquals("the screens were rebuilt", registerBefore, field(game().loginMainGroup, "register"));
            assertEquals("¿Seguro que quieres salir?", lang("POPUP_EXIT"));
            assertEquals("Facebook", lang("PREF_FACEBOOK")); // not in the file: English
            assertEquals("spa", prefs("UsLaPrefs.prefs").getProperty("prefLangIso"));
            assertEquals("the chat keeps its lines", shown, ((List<?>) field(game().chatFragment, "lines")).size());

            Game.run(() -> {
                Preferences saved = Gdx.app.getPreferences("UsLaPrefs.prefs");
                // With no saved language and a device language other than the current one,
                // checkLangPopup offers the suggestion.
                saved.remove("prefLangIso");
                saved.flush();
                languages.onUserSetsLang(LanguageManager.Language.ENGLISH);
                Game.engine.deviceLangIso = "deu";
                languages.checkLangPopup();
            });
            FragmentBase suggestion = waitForFragment(FragmentStateType.LANGUAGE_PICK);
            tap(suggestion, "alternative");
            tap(suggestion, "proceed");
            Game.waitUntil("German chosen", () -> languages.getCurrentLanguage() == LanguageManager.Language.GERMAN);
            assertEquals("deu", prefs("UsLaPrefs.prefs").getProperty("prefLangIso"));
        } finally {
            Game.run(() -> {
                Game.engine.deviceLangIso = "eng";
                languages.onUserSetsLang(LanguageManager.Language.ENGLISH);
                languages.persistCurrentLang();
            });
        }
    }

    /** On a third start the upgrade prompt comes at the next counted open, then the review prompt; Okay stops the review prompts. */
    @Test
    public void upgradeAndReviewPromptsOpenWhenTheCountersSaySo() {
        home();
        if (Game.call(() -> Game.engine.initializer.isFirstInstall())) {
            // the review prompt never comes on the first run: start again, as a returning user
            Game.stop();
            home();
        }
        closePrompts();
        // on a desktop the prompts follow the opening of the chat or the messages
        Game.run(() -> {
            Gdx.app.getPreferences("com.drarora.chat.rooms.test.prefsGeneral").putInteger("appOpenCtr", 2);
            Game.engine.userPrefs.setShouldShowReviewRequest(true);
            Game.engine.userPrefs.init(); // as a third start does
            Game.engine.game.openFragment(FragmentStateType.CHAT, true);
        });
        FragmentBase upgrade = waitForFragment(FragmentStateType.GENERAL);
        assertEquals(EngineController.GeneralFragmentStateType.UPGRADE_APP, Game.call(() -> Game.engine.fragmentManager.getGeneralFragmentStateType()));
        tap(upgrade, "confirm");
        Game.waitUntil("the upgrade prompt closed", () -> !Game.engine.fragmentManager.getOpenFragments().contains(upgrade));

        Game.run(() -> Game.engine.game.openFragment(FragmentStateType.CHAT, true));
        tap(waitForFragment(FragmentStateType.REVIEW_REMINDER), "okay");
        Game.waitUntil("the review prompt closed", () -> !Game.engine.fragmentManager.getOpenFragments().contains(Game.engine.game.getFragment(FragmentStateType.REVIEW_REMINDER)));
        assertEquals("false", prefs("com.drarora.chat.rooms.test.prefsGeneral").getProperty("shouldShowReviewRequest"));
    }

    /** On a desktop the dev button opens the dev panel and closes it again. */
    @Test
    public void devButtonTogglesTheDevPanel() {
        Game.started();
        Object dev = Game.engine.devManager;
        assertTrue(Game.engine.devManager.devMode);
        tap(dev, "devButton");
        Game.waitUntil("the dev panel shown", () -> (Boolean) field(dev, "visible"));
        Game.sleep(900); // a second tap within 800 ms would open the sprite sheet instead
        tap(dev, "devButton");
        Game.waitUntil("the dev panel hidden", () -> !(Boolean) field(dev, "visible"));
    }

    /**
     * Restores permissions. A user left neither official nor on the landing screen is sent back to
     * it.
     */
    @After
    public void backToAStartingState() {
        if (Game.resolver != null) {
            Game.resolver.permissionsGranted = true;
        }
        if (Game.engine != null && Game.engine.state != null && !Game.call(() -> Game.engine.connectionManager.isOFFICIAL_USER())
                && Game.engine.state.stateType != EngineStateType.LOGIN_MAIN) {
            Game.run(() -> Game.engine.transitionManager.transitionTo(EngineStateType.LOGIN_MAIN, false));
        }
    }

    // ---- helpers ----

    static GameProvider game() {
        return (GameProvider) Game.engine.game;
    }

    static String lang(String key) {
        return Game.engine.languageManager.getLang(key);
    }

    static EngineStateType screen() {
        return Game.call(() -> Game.engine.state.stateType);
    }

    /** The official user "tester" at home in a room, with no prompt a start may have opened. */
    static void home() {
        Game.loggedIn();
        closePrompts();
    }

    /** The guest on the landing screen, whatever screen a test left. */
    static void landing() {
        Game.start(false);
        // Waits until the start has left the wait screen.
        Game.waitUntil("a screen", () -> Game.engine.state != null && Game.engine.state.stateType != EngineStateType.LOGIN_WAIT);
        if (!Game.call(() -> Game.engine.connectionManager.isOFFICIAL_USER()) && screen() != EngineStateType.LOGIN_MAIN) {
            Game.run(() -> Game.engine.transitionManager.transitionTo(EngineStateType.LOGIN_MAIN, false));
        }
        Game.guest();
        Game.sleep(400); // the screen's fade
    }

    /** Closes the upgrade or review prompt a start may have left open. */
    static void closePrompts() {
        Game.run(() -> {
            for (FragmentBase open : Game.engine.fragmentManager.getOpenFragments()) {
                if (open.getType() == FragmentStateType.GENERAL || open.getType() == FragmentStateType.REVIEW_REMINDER) {
                    open.close();
                }
            }
        });
        Game.waitUntil("the prompts closed", () -> Game.engine.fragmentManager.getOpenFragments().stream()
                .noneMatch(open -> open.getType() == FragmentStateType.GENERAL || open.getType() == FragmentStateType.REVIEW_REMINDER));
    }

    static void waitForScreen(EngineStateType type) {
        Game.waitUntil(type.name(), () -> Game.engine.state.stateType == type);
        Game.sleep(400); // the screen's fade
    }

    static void waitForHomeInRoom() {
        // Not the holding room: a real room was joined.
        Game.waitUntil("the home screen in a room", () -> Game.engine.connectionManager.isOFFICIAL_USER()
                && Game.engine.state.stateType == EngineStateType.HOME
                && Game.engine.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM
                && Game.engine.roomManager.getCurrentRoom() != Game.engine.roomManager.getHoldingRoom());
    }

    static FragmentBase waitForFragment(FragmentStateType type) {
        FragmentBase fragment = Game.call(() -> Game.engine.game.getFragment(type));
        // Fully open and listed, so taps reach its buttons.
        Game.waitUntil(type.name() + " open", () -> fragment.fullyOpen && Game.engine.fragmentManager.getOpenFragments().contains(fragment));
        return fragment;
    }

    static void waitForAlert(String message) {
        Game.waitUntil("the alert \"" + message + "\"", () -> message.equals(field(Game.engine.alertManager, "message")));
    }

    /** Types into a screen's input field by setting its content, as the keyboard would leave it. */
    static void fill(Object owner, String field, String text) {
        Game.run(() -> ((InputField) field(owner, field)).setContent(text));
    }

    static void submitForm(Object form, String name, String email, String password) {
        fill(form, "inputUsernameField", name);
        fill(form, "inputEmailField", email);
        fill(form, "inputPasswordField", password);
        // what the form's Next button calls (the button itself stays hidden while a field is wrong)
        Game.run(() -> game().loginTypeGroup.validateAndSubmit());
    }

    static void tap(Object owner, String button) {
        Game.tap((Button) field(owner, button));
    }

    static int count(String cmd) {
        return Game.requests(0, cmd).size();
    }

    static ExtensionRequest last(String cmd) {
        List<ExtensionRequest> found = Game.requests(0, cmd);
        // null when none was sent, which callers check.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** A preferences file as stored on disk. */
    static Properties prefs(String name) {
        Properties properties = new Properties();
        // A missing file leaves the Properties empty, so getProperty returns null.
        File file = new File(System.getProperty("user.home"), ".prefs/" + name);
        // read on the render thread, which is the one writing it
        Game.run(() -> {
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    properties.loadFromXML(in);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        return properties;
    }
}
