/*
 * Holds the app's user-facing strings as two key-to-text tables: a built-in English table and a
 * table for the current language, read from a text file. Lookups try the current table first and
 * fall back to English. The constructor registers the supported languages and the country hints,
 * fills the English table and selects English; init switches the language. At startup,
 * checkLangPopup either applies the language code saved by persistCurrentLang or uses the device
 * language and country to store a suggested language and open the language-pick fragment. When
 * English is current, localeLanguageMap and englishLanguageMap are the same map object.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LanguageManager {

    /**
     * Used to read the device language and country codes and to reach the game's fragment and
     * language-reset calls; init and getLang never touch it.
     */
    EngineController engine;
    /**
     * Filled only by initEnglish, and the last fallback for every getLang lookup, so any key the
     * UI asks for should be put there.
     */
    Map<String, String> englishLanguageMap = new ConcurrentHashMap<>();
    /**
     * Replaced with a fresh map on every init call; for English it is set to englishLanguageMap
     * itself, otherwise readLanguageFile fills it from the language's text file.
     */
    Map<String, String> localeLanguageMap = new ConcurrentHashMap<>();
    /**
     * Only the keys matter, since the code tests it with containsKey and every value is true; a
     * device set to English in one of these countries never gets the language popup.
     */
    public Map<String, Boolean> englishCountryIsoMap = new ConcurrentHashMap<>();
    /**
     * Keyed by each Language's three-letter isoCode; this map decides which languages
     * getSupportedLanguages returns, and which saved or device codes checkLangPopup accepts.
     */
    Map<String, Language> supportedLangIsos = new ConcurrentHashMap<>();
    /**
     * Keyed by three-letter country codes, and used to suggest a language when the device language
     * alone gives no supported choice.
     */
    Map<String, Language> countryDominantLangIsoMap = new ConcurrentHashMap<>();
    /**
     * Set by checkLangPopup just before it opens the LANGUAGE_PICK fragment, and exposed through
     * getOverlayAlternativeLanguage; it stays null until a suggestion is made.
     */
    private Language overlayAlternativeLanguage;
    /**
     * Never null once the constructor has run, because init falls back to ENGLISH when it is given
     * null.
     */
    Language currentLanguage;

    public LanguageManager(EngineController engine) {

        // Twelve languages are registered here; DUTCH exists in the enum but is not added, so a
        // saved or device code "nld" is treated as unsupported and DUTCH is left out of
        // getSupportedLanguages.
        supportedLangIsos.put(Language.ENGLISH.isoCode, Language.ENGLISH);
        supportedLangIsos.put(Language.SPANISH.isoCode, Language.SPANISH);
        supportedLangIsos.put(Language.GERMAN.isoCode, Language.GERMAN);
        supportedLangIsos.put(Language.ARABIC.isoCode, Language.ARABIC);
        supportedLangIsos.put(Language.HINDI.isoCode, Language.HINDI);
        supportedLangIsos.put(Language.TAGALOG.isoCode, Language.TAGALOG);
        supportedLangIsos.put(Language.INDONESIAN.isoCode, Language.INDONESIAN);
        supportedLangIsos.put(Language.PORTUGUESE.isoCode, Language.PORTUGUESE);
        supportedLangIsos.put(Language.URDU.isoCode, Language.URDU);
        supportedLangIsos.put(Language.FRENCH.isoCode, Language.FRENCH);
        supportedLangIsos.put(Language.ITALIAN.isoCode, Language.ITALIAN);
        supportedLangIsos.put(Language.FINNISH.isoCode, Language.FINNISH);

        //Add English Iso Map, so we won't ever show popup for these countries
        englishCountryIsoMap.put("usa", true);
        englishCountryIsoMap.put("gbr", true);
        englishCountryIsoMap.put("zaf", true);
        englishCountryIsoMap.put("aus", true);
        englishCountryIsoMap.put("nzl", true);
        englishCountryIsoMap.put("can", true);

        //Fill country dominant lang iso map
        countryDominantLangIsoMap.put("usa", Language.ENGLISH);

        //Spanish countries
        countryDominantLangIsoMap.put("esp", Language.SPANISH);
        // Several countries can point to the same Language; checkLangPopup only ever reads one
        // entry, for the device's own country.
        countryDominantLangIsoMap.put("mex", Language.SPANISH);
        countryDominantLangIsoMap.put("col", Language.SPANISH);
        countryDominantLangIsoMap.put("arg", Language.SPANISH);
        countryDominantLangIsoMap.put("chl", Language.SPANISH);

        //Germany
        countryDominantLangIsoMap.put("deu", Language.GERMAN);

        //Arab countries
        countryDominantLangIsoMap.put("dza", Language.ARABIC);
        countryDominantLangIsoMap.put("bhr", Language.ARABIC);
        countryDominantLangIsoMap.put("com", Language.ARABIC);
        countryDominantLangIsoMap.put("dji", Language.ARABIC);
        countryDominantLangIsoMap.put("egy", Language.ARABIC);
        countryDominantLangIsoMap.put("irq", Language.ARABIC);
        countryDominantLangIsoMap.put("jor", Language.ARABIC);
        countryDominantLangIsoMap.put("kwt", Language.ARABIC);
        countryDominantLangIsoMap.put("lbn", Language.ARABIC);
        countryDominantLangIsoMap.put("lby", Language.ARABIC);
        countryDominantLangIsoMap.put("mar", Language.ARABIC);
        countryDominantLangIsoMap.put("mrt", Language.ARABIC);
        countryDominantLangIsoMap.put("omn", Language.ARABIC);
        countryDominantLangIsoMap.put("pse", Language.ARABIC);
        countryDominantLangIsoMap.put("qat", Language.ARABIC);
        countryDominantLangIsoMap.put("sau", Language.ARABIC);
        countryDominantLangIsoMap.put("som", Language.ARABIC);
        countryDominantLangIsoMap.put("sdn", Language.ARABIC);
        countryDominantLangIsoMap.put("syr", Language.ARABIC);
        countryDominantLangIsoMap.put("tun", Language.ARABIC);
        countryDominantLangIsoMap.put("are", Language.ARABIC);
        countryDominantLangIsoMap.put("yem", Language.ARABIC);

        //Hindi countries
        countryDominantLangIsoMap.put("ind", Language.HINDI);

        //Other countries
        countryDominantLangIsoMap.put("phl", Language.TAGALOG);
        // Country codes and language codes are separate key spaces: the country "ind" maps to
        // HINDI above, while "ind" is also INDONESIAN's language isoCode, so the two maps must not
        // be mixed up.
        countryDominantLangIsoMap.put("idn", Language.INDONESIAN);
        countryDominantLangIsoMap.put("prt", Language.PORTUGUESE);
        countryDominantLangIsoMap.put("fra", Language.FRENCH);
        countryDominantLangIsoMap.put("ita", Language.ITALIAN);

        // Every language used as a value in this map is also registered in supportedLangIsos, so
        // the supportedLangIsos check in checkLangPopup passes for every country listed here.
        countryDominantLangIsoMap.put("pak", Language.URDU);
        countryDominantLangIsoMap.put("fin", Language.FINNISH);

        this.engine = engine;

        //Allways initialize with English
        initEnglish(englishLanguageMap);
        // Must come after initEnglish: for ENGLISH, init points localeLanguageMap at
        // englishLanguageMap, so that map has to be filled already for getLang to find anything.
        init(Language.ENGLISH);
    }

    /**
     * Selects the active language and rebuilds localeLanguageMap. A null argument means English. A
     * non-English language whose file load throws out of readLanguageFile also ends on the English
     * table, but currentLanguage still names the requested language.
     */
    public void init(Language language) {
        // A fresh map per call keeps strings from an earlier language from lingering, and means
        // the clear inside readLanguageFile empties this new map rather than the shared English
        // one.
        localeLanguageMap = new ConcurrentHashMap<>();

        currentLanguage = Language.ENGLISH;
        if (language != null) {
            currentLanguage = language;
        }

        // Sharing the English map avoids a copy; getLang then checks the same map twice, which
        // gives the same answer.
        if (currentLanguage == Language.ENGLISH)
            localeLanguageMap = englishLanguageMap;
        else {
            try {
                // The file name comes from the enum constant's name, not its isoCode; for example,
                // SPANISH reads "spanish.txt" and FINNISH reads "finnish.txt".
                readLanguageFile(currentLanguage.name().toLowerCase() + ".txt", currentLanguage);
            } catch (Exception e) {
                // Only exceptions that escape readLanguageFile land here, such as a failure while
                // building the file handle, which sits outside that method's own try; read errors
                // inside its loop are logged there and keep whatever pairs were read.
                SmartLog.logError(e);
                localeLanguageMap = englishLanguageMap;
            }
        }
    }

    /**
     * Never returns null. For example, if the Spanish table maps "DONE" to "" or lacks it, the
     * result is the English "Done"; a key missing from both tables gives "".
     */
    public String getLang(String key) {

        String val = localeLanguageMap.get(key);

        //Missing or empty locale value falls back to English
        if (val == null) {
            val = englishLanguageMap.get(key);
        } else if (val.length() < 1) {
            val = englishLanguageMap.get(key);
        }

        //If it is null here at least we return an empty string
        if (val == null) {
            // An empty string lets callers concatenate or display the result without null checks,
            // even for unknown keys.
            val = "";
        }

        return val;
    }

    /**
     * Compares against the selected language, so it still reports false after a failed non-English
     * load has fallen back to the English strings.
     */
    public boolean isEnglish() {
        return currentLanguage == Language.ENGLISH;
    }

    /**
     * Applies the language at once but does not save it; persistCurrentLang must be called
     * separately for the choice to survive a restart.
     */
    public void onUserSetsLang(Language language) {
        init(language);
        // Runs after init so that the game's reset reads strings that are already in the new
        // language.
        engine.game.onUserResetsLang();
    }

    /**
     * Writes the current language's isoCode under the same preferences file and key that
     * getPrefferedLangIso reads, so checkLangPopup on the next launch applies it instead of
     * prompting.
     */
    public void persistCurrentLang() {

        Preferences preferences = Gdx.app.getPreferences("UsLaPrefs.prefs");
        preferences.putString("prefLangIso", currentLanguage.isoCode);
        // libGDX preferences are not guaranteed to reach storage until flush is called.
        preferences.flush();
    }

    /**
     * Returns whatever code was last saved; with the libGDX default this is an empty string when
     * nothing was saved, which checkLangPopup treats as unknown.
     */
    public String getPrefferedLangIso() {
        Preferences preferences = Gdx.app.getPreferences("UsLaPrefs.prefs");
        return preferences.getString("prefLangIso");
    }

    /**
     * Decides once, from saved and device settings, whether to ask the user for a language. A
     * saved code wins and is applied silently. Otherwise the suggestion comes from the device
     * language, then from the country. For example, device "eng" in "mex" suggests SPANISH, device
     * "spa" anywhere suggests SPANISH, device "eng" in "gbr" gets nothing, and an unsupported
     * device language in "fra" suggests FRENCH.
     */
    public void checkLangPopup() {

        //Check shared prefs, what language has user persisted
        String savedPrefLangIso = getPrefferedLangIso();

        // The flag records only that some code was saved, not that it is supported; an
        // unrecognized code such as "nld" leaves savedPrefLang null, init(null) then picks
        // English, and no popup is shown.
        boolean isSavedPrefLangSet = false;
        Language savedPrefLang = null;
        if (savedPrefLangIso != null && savedPrefLangIso.length() > 0) {
            savedPrefLang = supportedLangIsos.get(savedPrefLangIso);
            isSavedPrefLangSet = true;
        }

        //Show the popup whenever we do not know exactly the language preference
        if (!isSavedPrefLangSet) {

            //Simple - if device language is english, and country is english, do nothing!
            if (engine.deviceLangIso.equals("eng")) {

                //If they are in some country where we don't know the language (and it isn't main countries like USA)
                //then go with the dominant language
                //If they are in any other english country (UK, Oz, Africa), do not prompt them!  We know the languages
                if (!englishCountryIsoMap.containsKey(engine.deviceCountryIso)) {
                    // Reached only for English devices outside the English-country set; for
                    // example, device "eng" in "deu" suggests GERMAN, while a country missing from
                    // the map, such as "jpn", opens nothing.
                    Language embeddedCountryLang = countryDominantLangIsoMap.get(engine.deviceCountryIso);

                    // The null check covers countries missing from the map; the supportedLangIsos
                    // test guards against a hint pointing to a language that has not been
                    // registered.
                    if (embeddedCountryLang != null && supportedLangIsos.containsKey(embeddedCountryLang.isoCode)) {
                        setOverlayAlternativeLanguage(embeddedCountryLang);
                        engine.game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK, false);
                    }
                }
            }
            else if (supportedLangIsos.containsKey(engine.deviceLangIso)) {

            //Device language iso is supported language, pick it as their alt language!
                setOverlayAlternativeLanguage(supportedLangIsos.get(engine.deviceLangIso));
                // The popup opens without changing currentLanguage; the app stays in whatever
                // language init last selected until the user picks one.
                engine.game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK, false);

            //Otherwise if it is an unsupported language, and country is supported, open the fragment
            } else {
                // Last resort for an unsupported device language: a known country can still
                // produce a suggestion, and an unknown country shows no popup at all.
                Language embeddedCountryLang = countryDominantLangIsoMap.get(engine.deviceCountryIso);

                if (embeddedCountryLang != null && supportedLangIsos.containsKey(embeddedCountryLang.isoCode)) {
                    setOverlayAlternativeLanguage(embeddedCountryLang);
                    engine.game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK, false);
                }
            }
        }
        //If we do know the language that the user has set, then set it
        else {
            // Applies the saved language without opening any popup.
            init(savedPrefLang);
        }
    }

    /**
     * Plain setter; checkLangPopup calls it before opening LANGUAGE_PICK, so a reader of
     * getOverlayAlternativeLanguage sees the suggestion for that popup.
     */
    public void setOverlayAlternativeLanguage(Language language) {
        overlayAlternativeLanguage = language;
    }

    public Language getOverlayAlternativeLanguage() {
        return overlayAlternativeLanguage;
    }

    /**
     * Each constant pairs a display label with a three-letter code; the code is the key for
     * supportedLangIsos, for saved preferences and for comparison with the device language, while
     * name() picks the translation file.
     */
    public enum Language {
        ENGLISH("English", "eng"),
        SPANISH("Español", "spa"),
        GERMAN("Deutsche", "deu"),
        FRENCH("Français", "fra"),
        PORTUGUESE("Português", "por"),
        ITALIAN("Italiano", "ita"),
        ARABIC("Arabish", "ara"),
        HINDI("Hindee", "hin"),
        TAGALOG("Tagalog", "tgl"),
        INDONESIAN("Indonesian", "ind"),
        DUTCH("Nederlands", "nld"),
        URDU("Urdu", "urd"),
        FINNISH("Suomi", "fin");

        /**
         * Returned by getSelfName; it is stored exactly as given and has no role in any lookup.
         */
        private final String selfName;
        /**
         * Private, but reachable from the enclosing LanguageManager because nested members share
         * access, which is how the maps above read it directly.
         */
        private final String isoCode;

        Language(String selfName, String isoCode) {
            this.selfName = selfName;
            this.isoCode = isoCode;
        }

        public String getSelfName() {
            return selfName;
        }

        public String getIsoCode() {
            return isoCode;
        }
    }

    /**
     * Returns a new list on every call, so callers can change it without affecting
     * supportedLangIsos; the order is that of ConcurrentHashMap iteration, not the order of
     * registration.
     */
    public List<Language> getSupportedLanguages() {
        return new ArrayList<>(supportedLangIsos.values());
    }

    /**
     * May name a language whose file failed to load, in which case getLang is serving English
     * strings.
     */
    public Language getCurrentLanguage() {
        return currentLanguage;
    }

    //Read our text file, make it a map
    public void readLanguageFile(String fileName, Language language) {
        // Loads from the app's internal assets under data/lang/, so translation files ship inside
        // the app package.
        FileHandle df = Gdx.files.internal("data/lang/" + fileName);

        // Empties whatever map localeLanguageMap currently points to; init has already given it a
        // fresh map before calling, so the English table is untouched on that path.
        localeLanguageMap.clear();

        // Holds the most recent key until its value line arrives; it starts empty, but the first
        // counted line is always a key, so no value is ever stored under this initial empty
        // string.
        String previousLine = "";
        // Counts only non-blank lines, so blank lines between entries do not shift the key and
        // value pairing.
        int line = 0;
        try {
            BufferedReader b = new BufferedReader(df.reader());
            String s;
            // Expected format: non-blank lines alternate key, value, key, value. For example,
            // "DONE", blank, "Listo" stores DONE as Listo, because the blank line is skipped
            // before counting.
            while ((s = b.readLine()) != null) {
                // Trimming means translated values can never start or end with spaces, unlike
                // English values such as " added as a friend.".
                s = s.trim();
                if (s.length() > 0 && !s.equals("\n")) {

                    // A trailing key with no following value line is counted but never stored, so
                    // getLang falls back to English for it.
                    line++;
                    if (!s.equals(s.toUpperCase())) {
                    }
                    //Odd non-empty lines are keys, even ones are the values for the preceding key
                    if (line % 2 == 1) {
                        SmartLog.log("key:" + s);
                    } else {
                        SmartLog.log("lang:" + s);
                        // A later pair with the same key replaces the earlier value, since this is
                        // a plain map put.
                        localeLanguageMap.put(previousLine, s);
                        // Resetting s to the key keeps previousLine pointing at the key after this
                        // value, so the next odd line simply replaces it.
                        s = previousLine;
                    }

                    previousLine = s;
                }
            }
        } catch (Exception e) {
            // Swallowing the error leaves the pairs read before the failure in place; missing keys
            // then fall back to English through getLang.
            SmartLog.logError("lang file read error", e);
        }

        // Logs one sample lookup; because getLang falls back to English, this shows English text
        // when the file lacked the key or failed to load.
        SmartLog.log("LanguageManger finished, ALERT_ROOM_FULL_AUTO: " + getLang("ALERT_ROOM_FULL_AUTO"));
    }

    /**
     * Static and taking any Map, so it can refill any table. It clears the map first, so the
     * result holds exactly the built-in English entries; keys put twice keep the last value.
     */
    public static void initEnglish(Map map) {
        map.clear();

        // Keys are matched exactly by getLang, so every key read from a translation file must be
        // spelled the same as here to override it.
        map.put("ALERT_ROOM_FULL_AUTO", "Room full, attempting to join another room in group...");
        map.put("ALERT_ROOM_FULL_MANUAL", "Room is full, can't join right now.");
        map.put("ALERT_JOINED_ROOM", "Joined room");

        map.put("ALERT_ROOM_DOESNT_EXIST", "Room doesn't exist anymore, sorry!");
        map.put("ALERT_SELECT_MORE_CONTACTS", "You must select at least one contact to invite!");

        map.put("ALERT_ROOM_DOESNT_EXIST", "Room doesn't exist anymore, sorry!");
        map.put("ALERT_SELECT_MORE_CONTACTS", "You must select at least one contact to invite!");
        map.put("ALERT_SELECT_MORE_FACEBOOK_FRIENDS", "You must select at least one facebook friend to invite!");
        map.put("ALERT_MUST_WAIT_MORE_TO_CHAT", "You must wait longer between chat message posts");
        map.put("ALERT_MUST_WAIT_MORE_TO_PM", "You must wait longer between sending private messages");
        map.put("ALERT_MUST_WAIT_MORE_TO_REPORT", "Report failed, you must wait 1 hour between requests");
        map.put("ALERT_PIC_UPLOADED", "Picture uploaded");
        map.put("ALERT_PIC_UPLOAD_FAILED", "Upload failed");
        map.put("ALERT_TOO_YOUNG", "You must be 13 years of age to use this app.");
        // The leading space is stored as written, since these values are not trimmed, so this text
        // can be appended directly after a preceding word.
        map.put("ALERT_ADDED_FRIEND", " added as a friend.");
        map.put("ALERT_REMOVED_FRIEND", " removed from friends list.");
        map.put("ALERT_CHAT_RECS", "Chats must be between");
        map.put("ALERT_CHAT_RECS_AND", "and");
        map.put("ALERT_CHAT_RECS_REQUIREMENTS", "characters.");
        map.put("ALERT_PMS_DISABLED", "Private messaging has been disabled.");
        map.put("ALERT_PMS_ENABLED", "Private messaging has been enabled.");
        map.put("ALERT_PMS_NOT_JUST_FRIENDS_ANYMORE", "Private message friend filter removed");
        map.put("ALERT_PMS_NOW_JUST_FROM_FRIENDS", "You now only receive private messages from friends");
        map.put("ALERT_MANUAL_RESET_ATTEMPTING", "Attempting manual connection reset...");
        map.put("ALERT_NO_UPLOAD_RIGHTS", "Oops, your account is still under review, please check back tomorrow. For an instant review, please login using Facebook");
        map.put("ALERT_MUST_AGREE_TO_TERMS", "You must agree to upload terms first!");
        map.put("ALERT_FACEBOOK_ERROR", "Facebook error, please try again.");
        map.put("ALERT_GIFT_SENT", "Gift sent!");
        map.put("ALERT_GUEST_USERNAME", "The username guest is already taken");
        map.put("ALERT_POST_SUBMITTED", "Post submitted.");

        map.put("POPUP_DELETE_CORRESPONDENCE", "Delete messages with");
        map.put("POPUP_UNBLOCK_USER", "Are you sure you want to unblock this user?");
        map.put("POPUP_SIGN_OUT", "Are you sure you want to sign out?");
        map.put("POPUP_DISABLE_PMS", "Disable all private messaging? You will not receive any private messages, even from friends.");
        map.put("POPUP_ONLY_ACCEPT_PM_FROM_FRIENDS", "This setting makes it so that you only get messages from people on your friends list.  Are you sure?");
        map.put("POPUP_DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD", "Upgrade your chat in order to upload a profile picture.");
        map.put("POPUP_UPGRADE_1", "Upgrade your chat to upload a profile picture!");
        map.put("POPUP_UPGRADE_2", "Upgrade your chat to remove banner ads - 100% Free");
        // English values may contain embedded newline characters, whereas a value read by
        // readLanguageFile is always a single trimmed line.
        map.put("POPUP_UPLOAD_PIC_DISCLAIMER", "Warning!\nAll picture uploads are monitored. Inappropriate pictures will cause your account to be permanently banned.");
        map.put("POPUP_UNMUTE_USER", "Are you sure you want to un-mute this user?");
        map.put("POPUP_RESTORE_UPLOAD_USER", "Are you sure you want to let this user upload again?");
        map.put("POPUP_UNHIDE_CONTENT", "Are you sure you want to un-hide this content?");

        map.put("POPUP_AGREE", "I Agree");
        map.put("POPUP_CONTINUE", "Continue");
        map.put("POPUP_DISMISS", "Dismiss");
        map.put("POPUP_DELETE_MESSAGES", "Delete All Messages");
        map.put("POPUP_OR", "Or");
        map.put("POPUP_EXIT", "Are you sure you want to exit?");
        map.put("POPUP_FRIENDS", "Friends");
        map.put("POPUP_SEARCH_RESULTS", "Search Results");
        // The trailing space is stored as written; a translated value for this key loses it,
        // because readLanguageFile trims each line.
        map.put("POPUP_REMOVE_CONTENT", "Do you want to remove this ");
        map.put("POPUP_REMOVE_CONTENT_REMOVE", "Remove");
        map.put("POPUP_NEW_CONTENT_SUBMIT", "Submit");
        map.put("POPUP_NEW_CONTENT_MESSAGE", "Message");
        map.put("POPUP_NEW_CONTENT_ADD_POST", "Add Post");
        map.put("POPUP_NEW_CONTENT_ADD_TILE", "Create New Tile");
        map.put("POPUP_NEW_CONTENT_ADD_RESPONSE", "Respond to Post");
        map.put("POPUP_NEW_CONTENT_TITLE", "Title");
        map.put("POPUP_NEW_CONTENT_SHARE", "Share to Facebook");
        map.put("POPUP_EMPTY_ROOM_VIEW", "View Rooms");
        map.put("POPUP_EMPTY_ROOM", "This room is currently empty -- would you like to join another?");
        map.put("POPUP_CONTENT_WARNING", "If you break the rules you will be banned permanently.");
        map.put("POPUP_CONTENT_CONDITIONS", "In order to edit your profile you must agree to:");
        map.put("POPUP_CONTENT_CONDITIONS_2", "In order to submit content you must agree to:");
        map.put("POPUP_WARNING_SEX", "No sexual content");
        map.put("POPUP_WARNING_RUDE", "No rude behavior");
        map.put("POPUP_WARNING_UNDERAGE", "No users under 13");
        map.put("POPUP_WARNING_SPAM", "No Spamming");
        map.put("POPUP_WARNING_CONDITIONS_AGREE", "You must agree to conditions to submit content!");
        map.put("POPUP_REPORT_PIC", "Inappropriate Pic?");
        map.put("POPUP_REPORT_SEX", "Sexually Explicit?");
        map.put("POPUP_REPORT_RUDE", "Rude?");
        map.put("POPUP_REPORT_COPY", "Copyrighted?");
        map.put("POPUP_REPORT_SPAM", "Spam?");
        map.put("POPUP_REPORT_UNDERAGE", "Under 13?");
        map.put("POPUP_REPORT_USER_TITLE", "Do you want to report this user for bad behavior?");
        map.put("POPUP_REPORT_TILE_TITLE", "Do you want to report this tile?");
        map.put("POPUP_REPORT_POST_TITLE", "Do you want to report this post?");
        map.put("POPUP_REPORT_RESPONSE_TITLE", "Do you want to report this response?");
        map.put("POPUP_REPORT_BLOCK_QUESTION", "Do you want to block this user from messaging you?");
        map.put("POPUP_REVIEW_OKAY", "Okay!");
        map.put("POPUP_UPLOAD_IMAGE", "Upload Image");
        map.put("POPUP_UPLOAD_VERIFY", "Verify your account using FB to change your profile picture.");


        map.put("MENU_SUGGESTED", "Suggested");
        map.put("MENU_LIKED", "Liked");
        map.put("MENU_LAST", "Last Visited");

        map.put("MENU_VIP_REMOVE_ADS", "Remove Ads");
        map.put("MENU_VIP_LARGER_AVATAR", "Larger Avatar");
        map.put("MENU_VIP_COLOR_TEXT", "Color Text");
        map.put("MENU_VIP_COLOR_UN", "Colored Username");
        map.put("MENU_VIP_COLOR_UN_CHAT", "Color Username Chat");
        map.put("MENU_VIP_COLOR_UN_PROFILE", "Color Username Profile");
        map.put("MENU_VIP_COLOR_AURA", "Color Aura");
        map.put("MENU_VIP_COLOR_PM_BOX", "Color PM Box");
        map.put("MENU_VIP_BADGE", "VIP Badge");
        map.put("MENU_VIP_BENEFITS", "VIP benefits");
        map.put("MENU_VIP_SHOP", "Shop");
        map.put("MENU_VIP_GIFT", "Gift VIP");
        map.put("MENU_VIP_GIFT_2", "VIP Gift");
        map.put("MENU_VIP_GIFT_BUTTON", "Gift a VIP");
        map.put("MENU_VIP_ENABLED", "enabled");
        map.put("MENU_VIP_DISABLED", "disabled");
        map.put("MENU_VIP_MOST_POPULAR", "Most Popular");
        map.put("MENU_VIP_CHOOSE_PACKAGE", "Choose your VIP package");
        map.put("MENU_VIP_MESSAGE_OPTIONAL", "Message (optional)");
        map.put("MENU_VIP_SEARCH", "search for friend");

        map.put("MENU_TOP_FEED", "Feed");
        map.put("MENU_TOP_CHAT", "Chat");
        map.put("MENU_TOP_BOARD", "Board");

        map.put("MENU_BOARD_LIKED", "Liked");
        map.put("MENU_SETTINGS", "Settings");

        map.put("MENU_ROOMS_FILTERED", "Filtered");
        map.put("MENU_ROOMS_ALL", "All");
        map.put("MENU_ROOMS_FAVORITES", "Favorites");

        map.put("MENU_SETTINGS_GENERAL", "General");
        map.put("MENU_SETTINGS_SOCIAL", "Social");
        map.put("MENU_SETTINGS_OTHER", "Other");

        map.put("REVIEW_REQUEST_1", "We need your help, please review this app now!");
        map.put("REVIEW_REQUEST_2", "We would appreciate your review!");
        map.put("REVIEW_REQUEST_3", "Reviewing us would make our day!");
        map.put("REVIEW_REQUEST_4", "Your opinion matters, please review us!");
        map.put("REVIEW_REQUEST_5", "We need your review now!");
        map.put("REVIEW_REQUEST_6", "Your review matters to us!");
        map.put("REVIEW_REQUEST_7", "Take 4 seconds to give us a 5 star review!");
        map.put("REVIEW_REQUEST_8", "We need your help, please give us a 5 star review!");
        map.put("REVIEW_REQUEST_9", "Please give us a review!");
        map.put("REVIEW_REQUEST_10", "Your review would help us!");
        map.put("REVIEW_REQUEST_11", "Take 5 seconds to give us a review!");
        map.put("REVIEW_REQUEST_12", "It only takes 5 seconds, we need your review!");
        map.put("REVIEW_REQUEST_13", "If you give us a review, we will be grateful!");
        map.put("REVIEW_REQUEST_14", "Enjoy chatting? Please give us a 5 star review!");
        map.put("REVIEW_REQUEST_15", "Having fun? Please give us a 5 star review!");
        map.put("REVIEW_REQUEST_16", "New features will be added for every 5 star review!");
        map.put("REVIEW_REQUEST_17", "This app survives off reviews, please take 3 seconds to give us one!");

        //Prefereence Screen
        map.put("PREF_MUSIC", "Music");
        map.put("PREF_SOUND", "Sound Effects");
        map.put("PREF_VIBRATE_NOTIFS", "Vibrate Notifications");
        map.put("PREF_PM_NOTIFS", "Private Message Notification");
        map.put("PREF_PM_DISABLE", "Disable Private Messaging");
        map.put("PREF_FACEBOOK", "Facebook");
        map.put("PREF_FACEBOOK_POSTING", "Allow facebook wall posts");
        map.put("PREF_SIGN_OUT", "Sign Out");
        map.put("PREF_LICENSES", "Licenses");

        //Feed Preferences
        map.put("PREF_FEED_TILE_LIKED_ROOM", "New Tile in Liked Room");
        map.put("PREF_FEED_TILE_CURRENT_ROOM", "New Tile in Current Room");
        map.put("PREF_FEED_TILE_FRIEND", "New Tile by Friend");
        map.put("PREF_FEED_POST_YOUR_TILE", "New Post on Your Tile");
        map.put("PREF_FEED_POST_LIKED_TILE", "New Post on Liked Tile");
        map.put("PREF_FEED_POST_AFTER_POST", "New Post on Tile You've Posted on");
        map.put("PREF_FEED_RESPONSE_YOUR_POST", "New Response on Your Post");
        map.put("PREF_FEED_RESPONSE_AFTER_RESPONSE", "New Response after Your Response");
        map.put("PREF_FEED_LIKE_YOUR_TILE", "Likes on Your Tile");
        map.put("PREF_FEED_LIKE_YOUR_POST", "Likes on Your Post");
        map.put("PREF_FEED_LIKE_YOUR_RESPONSE", "Likes on Your Response");
        map.put("PREF_FEED_LIKE_YOUR_PROFILE", "Likes on Your Profile");
        map.put("PREF_FEED_FRIENDED", "Added as a Friend");

        //SMS
        map.put("SHARE_SMS_LANGUAGE", "Chat with me! Get it here: ");

        map.put("BUTTON_USE_YOUR_FB_PIC", "Use your Picture");

        map.put("WAITING_INTERSTITIAL_AD_TITLE", "loading Ad...");
        map.put("WAITING_INTERSTITIAL_AD_MESSAGE_SPECIALIZED", "Click on Ad Free on the right menu to remove ads!");
        map.put("WAITING_INTERSTITIAL_AD_MESSAGE_MAIN", "Want to get rid of the Ads?\nUpgrade to Ad-free in the store menu");

        map.put("OVERLAY_CHECKING_UPLOAD_RIGHTS", "Opening photo editor...");

        // IAPs
        map.put("IAP_PER_MONTH", "per month");
        map.put("IAP_VIP_BADGE_PROFILE", "Special icon for VIPs displayed in profiles");
        map.put("IAP_VIP_LARGER_AVATAR", "VIPs get larger avatars in chat rooms");
        map.put("IAP_VIP_REMOVE_ADS", "VIPs get an ad-free experience!");

        // General
        map.put("GENERAL_THREADS", "Tiles");
        map.put("GENERAL_POSTS", "Posts");
        map.put("GENERAL_THREAD", "thread");
        map.put("GENERAL_TILE", "tile");
        map.put("GENERAL_POST", "post");
        map.put("GENERAL_RESPONSE", "response");

        map.put("GENERAL_BOARD", "Board");


        //Message Thread
        map.put("PM_INPUT_MESSAGE", "Write your message here");
        map.put("PM_INVITE_FRIENDS", "Invite Friends");
        map.put("PM_MESSAGES", "Messages");
        // Ends with a space, like POPUP_REMOVE_CONTENT; translated values for it lose that space
        // when trimmed.
        map.put("PM_MESSAGES_WITH", "Messages with ");
        map.put("PM_PICK_FRIEND", "Pick a friend");
        map.put("PM_POSTING", "posting...");
        map.put("PM_CHARACTER_RECS", "Posts must be between ");

        // Generic words
        map.put("PROFILE_TAB", "Profile");
        map.put("GENERAL_REPORT", "Report");
        map.put("GENERAL_BLOCK", "Block");
        map.put("GENERAL_MORE", "More");

        //Tiles
        map.put("ALERT_TILE_RECS", "Title must be between");
        map.put("ALERT_TILE_MESSAGE_RECS", "Message must be between");

        //Signup
        map.put("GENERAL_SIGNUP_LOGIN", "Login");
        map.put("GENERAL_SIGNUP_JOIN", "Join");
        map.put("GENERAL_SIGNUP_CHOOSE_AVATAR", "Choose Avatar");
        map.put("GENERAL_SIGNUP_AGE_MIN", "You must be 13+ to register!");
        map.put("GENERAL_SIGNUP_FACEBOOK_SIGNIN", "Facebook Sign-in");
        map.put("GENERAL_SIGNUP_USERNAME", "username");
        map.put("GENERAL_SIGNUP_PASSWORD", "password");
        map.put("GENERAL_SIGNUP_EMAIL", "email");
        map.put("GENERAL_SIGNUP_NEXT", "Next");

        //Signup Continued
        map.put("SIGNUP_UN_RECS", "Username must be between");
        map.put("SIGNUP_PW_RECS", "Password must be between");
        map.put("SIGNUP_EMAIL_INVALID", "Please enter a valid email address -- this is necessary in case you forget your password.");
        map.put("SIGNUP_UN_TAKEN", "Username is already taken");
        //Generic loading
        map.put("GENERAL_LOADING", "Loading");
        map.put("GENERAL_CONNECTION_ERROR", "connection error - please check your options below or restart the app");
        map.put("GENERAL_SERVER_STATUS", "server status");
        map.put("GENERAL_FORCE_RECONNECT", "force reconnect");
        map.put("GENERAL_ERROR_STUCK", "If you are stuck on this screen please check your internet connection. If you have a stable internet connection please try using the force reconnect button.");
        map.put("GENERAL_SERVER_STATUS_EXPLAIN", "Use the server status button to see if there are any server outages.");
        map.put("GENERAL_ERROR_NOTHING_WORKS", "If nothing works then clear the app cache in your task manager, and re-login.");
        map.put("GENERAL_SAVE", "Save");
        map.put("GENERAL_SIGNUP_PICK_UN", "Please pick a Username:");
        map.put("GENERAL_SIGNUP_CHECK_AVAIL", "checking availability...");
        map.put("GENERAL_SIGNUP_UN_LONG", "Username Too Long");
        map.put("GENERAL_SIGNUP_UN_SHORT", "Username Too Short");
        map.put("GENERAL_SIGNUP_GOOD", "Looking Good!");
        map.put("GENERAL_SIGNUP_UN_TAKEN", "Username Already Taken");

        map.put("SIGNUP_POLICY_TAPPING", "By tapping");
        map.put("SIGNUP_POLICY_AGREE", "you agree to");
        map.put("SIGNUP_POLICY_TERMS", "Terms of Service, Private Policy, and you are at least 13 years of age.");


        //Menu screen
        map.put("MENU_ROOMS", "Rooms");
        map.put("MENU_FRIENDS", "Friends");
        map.put("MENU_BLOCKED", "Blocked");
        map.put("MENU_AD_FREE", "Ad Free");

        map.put("MENU_SEARCH_FOR_FRIEND", "search for friend");
        map.put("MENU_CHECK_ALL", "Check All");

        map.put("MENU_INVITE_FRIENDS", "Invite Friends!");
        map.put("MENU_INVITE", "Invite");
        map.put("MENU_PHONE", "Phone");

        //Chat screen UI
        map.put("CHAT_WRITE_MESSAGE_HERE", "Write your message here");

        //Profile Screen
        map.put("PROFILE_LIKES_COUNTER", "Likes");
        map.put("PROFILE_LIKE_ACTION", "Like");
        map.put("PROFILE_REMOVE_FRIEND", "Remove");
        map.put("PROFILE_ADD_FRIEND", "Add");

        map.put("PROFILE_EDIT", "edit profile");
        map.put("PROFILE_MESSAGE_ME", "Msg Me");

        //Avatar Profile Popup
        map.put("POPUP_AVATAR_VIEW_PROFILE", "View Profile");
        map.put("POPUP_AVATAR_ADD_FRIEND", "Add as Friend");
        map.put("POPUP_AVATAR_REMOVE_FRIEND", "Remove Friend");
        map.put("POPUP_AVATAR_SEND_MESSAGE", "Message");
        map.put("POPUP_AVATAR_REPORT_BLOCK", "Report|Block");
        map.put("POPUP_AVATAR_GIFT", "Gift");

        //Empty room popup
        map.put("POPUP_EMPTY_ROOM_SWITCH", "Switch Rooms");

        map.put("MENU_VIP_AURA_TYPE", "Aura Type");
        map.put("POPUP_PICK_AURA_TYPE", "Pick Aura Type");


        //Popup Confirmation
        map.put("POPUP_DELETE_CORRESPONDENCE_CONFIRMATION", "Are you sure you want to delete all messages?");
        map.put("POPUP_GENERAL_CONFIRM", "Confirm");

        //Popup exit
        map.put("POPUP_EXIT_EXIT", "exit");
        map.put("POPUP_EXIT_STAY", "stay");

        //Menu screen stuff
        map.put("MESSAGE_THREAD_DELETE", "Delete");

        map.put("MESSAGE_THREAD_VIEW_MESSAGE", "View Message");
        map.put("BOARD_POST_REPLIES", "replies");

        //Language stuff
        map.put("POPUP_PICK_LANGUAGE", "Choose your language");
        map.put("POPUP_PICK_LANGUAGE_CONFIG", "You can also change the language in Settings");
        map.put("POPUP_PICK_LANGUAGE_CONTINUE", "Continue");
        map.put("PREF_LANGUAGE", "Language");


        map.put("ALERT_LANGUAGE_UPDATED", "Language updated!");
        map.put("ALERT_BOARD_CHOOSE_SWITCH", "Choose a board to switch to");
        map.put("ALERT_BOARD_VIEWING_LIKED_TILES", "Viewing Liked Tiles");
        map.put("ALERT_BOARD_VIEWING_LIKED_POSTS", "Viewing Liked Posts");
        map.put("ALERT_BOARD_VIEWING_LIKED_TILES_POSTS", "Viewing Liked Tiles/Posts");
        map.put("ALERT_BOARD_VIEWING", "Viewing");
        map.put("ALERT_BOARD_BOARD", "board");

        map.put("POPUP_SHARE_WITH", "Share with...");
        map.put("PREF_RULES", "Rules");

        map.put("ALERT_ROOM_LIST_VIEWING_ALL", "Viewing all rooms.");
        map.put("ALERT_ROOM_LIST_VIEWING_FAVORITES", "Viewing your favorite rooms.");

        map.put("GENERAL_ONLINE", "online");

        map.put("MENU_VIP_COLOR_BOARD_POST", "Color Board Posts");

        map.put("POPUP_CONTENT_CONDITIONS_CHAT", "In order to chat you must agree to:");

        map.put("ALERT_YOU_HAVE_VIP", "You have VIP!");

        map.put("MENU_SEARCH", "Search");
        map.put("POPUP_PICK_BADGE", "Pick Badge");

        map.put("MENU_VIP_EXPIRES", "expires");

        map.put("ALERT_TOKEN_NOT_MATCH", "Problem validating password token");

        map.put("ALERT_CHECK_EMAIL_TOKEN", "We sent a token to your email.  Please check your email.  Then enter the token below");
        map.put("TITLE_RESET_PASSWORD", "Reset Password");
        map.put("INPUT_ENTER_TOKEN", "Enter your Token");
        map.put("ENTER_NEW_PASSWORD", "Enter your new password below");
        map.put("ENTER_INPUT_PASSWORD", "Enter your New Password");
        map.put("ENTER_INPUT_PASSWORD_AGAIN", "Repeat New Password");
        map.put("ALERT_NEED_USERNAME", "Please enter the username you would like to reset!");
        map.put("BUTTON_NEXT", "Next");
        map.put("ALERT_PW_NO_MATCH", "Passwords do not match");
        map.put("ALERT_PW_TOO_MANY_REQUESTS", "Too many password requests, wait a while");
        map.put("ALERT_TOKEN_ERROR", "Problem validating password token. Please check your email again.");

        map.put("PREF_EMAIL", "Update Email");
        map.put("GENERAL_CANCEL", "Cancel");
        map.put("INPUT_NEW_EMAIL", "Enter your new email");
        map.put("YOUR_EMAIL_IS", "Current Account Email");
        map.put("ALERT_EMAIL_UPDATED", "Email updated!");

        map.put("ALERT_TOO_MANY_TOKENS", "Too many token attempts, please try again later");
        map.put("OVERLAY_CHANGING_PASSWORD", "Changing password...");
        map.put("OVERLAY_SENDING_RESET_TOKEN", "Sending reset token...");

        map.put("MENU_INVITE_FRIENDS_FACEBOOK", "Invite Friends on Facebook");

        map.put("ALERT_BIG_PIC_UNAVAILABLE", "Big Pic Unavailable");
        map.put("POPUP_PROFILE_PIC_SELECT", "Which photo type would you like to update?");
        map.put("POPUP_PROFILE_AVATAR_PIC", "Avatar Pic");
        map.put("POPUP_PROFILE_BACKGROUND_PIC", "Background Pic");

        map.put("PREF_DOWNLOADABLE_GRAPHICS", "Check download links correct");

        map.put("BOARD_SETTINGS", "Feed and notifications");

        map.put("MENU_VIP_BORDER", "VIP Profile Theme");
        map.put("POPUP_PICK_PROFILE_BORDER", "Pick Profile Border Theme");
        map.put("ALERT_VIP_PROFILE_BORDER_SET", "VIP border updated");

        map.put("ALERT_BAD_UN_PW", "Bad username/password. Please reset your password");

        map.put("POPUP_WARNING_INDECENT", "No Indecent Content");

        map.put("POPUP_PM_INFO_WARNING", "Warning, never give personal information to anyone, and always report inappropriate users!");
        map.put("POPUP_CONTENT_CONDITIONS_3", "In order to send private messages you must agree to:");

        map.put("MENU_SETTINGS_GRAPHICS", "Graphics");
        map.put("PREF_BG_IMAGES", "Room Background Images");
        map.put("PREF_BG_EFFECTS", "Room Background Effects");

        // Online status
        map.put("PREF_VISIBLE_ONLINE", "Show Online Visibility");
        map.put("PREF_PM_FROM_FRIENDS", "Private Messages Only From Friends");

        // Gift Orb popups
        map.put("ALERT_NOT_ENOUGH_GEMS", "Not enough gems!");
        map.put("ALERT_PLAY_MACHINES_FOR_ORBS", "Please play the machines to receive orbs!");
        map.put("ALERT_RECEIVE_GIFT_ORBS_OPEN", "Receive Gift Orbs and open them instantly!");

        map.put("MENU_COLLECTION", "Collection");

        // Collection popups
        map.put("TITLE_PREVIEW", "Preview");
        map.put("TITLE_TAP_TO_REVEAL", "Tap to Reveal Card");
        map.put("DONE", "Done");

        map.put("TITLE_ORB_GIFT", "Gift Orb");
        map.put("SELECT_USER_TO_GIFT", "Select user to gift");
        map.put("SEARCH_RESULTS", "Search Results");

        map.put("GEMS", "Gems");
        map.put("GUM", "Gum");

        map.put("OPEN_NOW", "Open Now");
        map.put("CHECK_BACK_FOR_SPIN", "Check back soon for another free bonus!");
        map.put("BECOME_VIP_FOR_REWARDS", "Become a VIP to receive more free rewards!");

        // Game overview alerts
        map.put("ALERT_SPEND_GUM_TO_RECEIVE_CHARMS", "Spend Gum to receive Charm and Item cards!");
        map.put("ALERT_VIEW_YOUR_COLLECTION", "View your collection of Charms and Items.");
        map.put("ALERT_EARN_REWARDS", "Earn Gum and Gem rewards!");
        map.put("ALERT_SPEND_GEM_RECEIVE_GUM", "Spend Gem to receive Gum!");
        map.put("ALERT_GET_MORE_GEMS", "Get more Gems today!");
        map.put("ALERT_COLLECT_DAILY_REWARD", "Collect your daily reward!");
        map.put("ALERT_QUESTS_COMING_SOON", "Reward quests coming soon!");
        map.put("ALERT_VIEWING_CHARMS", "Viewing your Charms.");
        map.put("ALERT_VIEWING_ITEMS", "Viewing your Items.");

        map.put("ALERT_REFILL_GEMS_GUM", "Refill your Gum and Gems!");

        // Charm keys
        map.put("SELECT_MAIN_CHARM", "Select Main Charm");

        // Other charm stuff
        map.put("PREF_FEED_CHARM_GESTURED", "Gestures on Your Charm");
        map.put("MENU_VIP_BONUS_REWARDS", "Bonus Rewards");
        map.put("IAP_VIP_BONUS_REWARDS", "VIPs get extra bonus wheels and more!");

        map.put("CHARM_AURA_USE_ARROWS", "Use arrows to change aura type");

        // Item popups
        map.put("TITLE_ITEM_GIFT", "Gift Item");
        map.put("ALERT_NOT_ENOUGH_GUM", "Not enough gum!");

        // Menu Popups
        map.put("MENU_ACHIEVEMENTS", "Achievements");

        // Other Alert messages
        map.put("POPUP_UPGRADE_CHARMS", "Upgrade your chat to use charms!");
        map.put("GENERAL_SIGNUP_AUTOFILL", "device");

        //Permission popup notice
        map.put("POPUP_GO_TO_SETTINGS", "Go To Settings");
        // Keys added here become available for every language at once, because getLang falls back
        // to this table whenever a translation lacks the key.
        map.put("POPUP_PERMISSION_NAH", "Keep Being Stubborn");
    }
}
