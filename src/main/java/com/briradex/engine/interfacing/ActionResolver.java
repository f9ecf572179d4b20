/*
 * Declares every call the shared engine makes into platform code, grouped by concern: startup and
 * teardown, device utilities, display, admin moderation, flag-report review, asset checking, ads,
 * in-app purchases, sharing, Facebook login, JPEG writing and platform actions. Most methods
 * return void, so their results cannot come back as return values and must reach the engine some
 * other way, for example through an EngineController or CacheItem argument. The few that return a
 * value (connectivity and permission checks, push-message counts, package name, email and file
 * upload) must produce it before the call returns.
 */
package com.briradex.engine.interfacing;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.UserCGAdmin;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.admin.WallResponseAdmin;
import com.briradex.engine.admin.WallThreadAdmin;
import com.briradex.engine.assets.CacheItem;
import com.briradex.engine.network.PushMessage;
import com.briradex.engine.orm.UserTrackerWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Interface for platforms to derive from
 * Also used to wrap any platform-specific call up to the main engine
 */

public interface ActionResolver {
    /// INIT
    void    onEngineReadyForInventory();
    void    onDestroyPlatform();
    void    releasePreconsumeBlockGP(); // Release GP preconsume block

    /// UTIL
    boolean checkInternetConnection();
    /**
     * Like checkInternetConnection above, this returns a boolean, so the implementation must have
     * its answer before returning.
     */
    boolean checkMainPermissions();
    void    goToDeviceAppPermissions();
    void    goToLink(final String link);
    void 	trackScreen(final String screenName);
    void    trackEvent(final String category, final String action, final String label);
    void    setHomescreenBadgeCount(final int newCount);
    void    getImagePathForPhotoEdit();
    /**
     * calledFrom tells the implementation which caller asked, and gpSkus lists the store product
     * ids to price; nothing is returned, so the prices must reach the engine by another route.
     */
    void    getSkuPrices(final String calledFrom, ArrayList<String> gpSkus);
    /**
     * The engine is passed in because the method returns void, so any clipboard text cannot come
     * back as a return value.
     */
    void    getClipboardContents(EngineController engine);
    /**
     * Sends text and a cursor index from the engine to the platform input, the reverse direction
     * of setCursorPositionFromTouch below.
     */
    void    setInputContentsFromApp(final String newInputContents, final int cursorPosition);
    void    setCursorPositionFromTouch(final int newCursorPosition);
    /**
     * A single flag both requests and releases soft keyboard focus.
     */
    void    requestSoftkeyFocus(final boolean requestFocus);

    /// DISPLAY
    void    checkKeyboardHeight();
    /**
     * Receives the new desktop window width and height as ints to be kept by the platform.
     */
    void    persistDesktopDimens(int newDesktopWidth, int newDesktopHeight);

    /// ADMIN
    void    adminUserAutoPicsLookup(int userId);
    /**
     * The id is a String here, while adminUserAutoPicsLookup above takes an int, so callers must
     * pass the matching form.
     */
    void    adminIdLookup(final String userId);
    void    adminUuidLookup(final String uuid);
    void    adminNameLookup(final String name);
    void    adminLookupUserAvatar(final UserCGAdmin user);
    /**
     * Each ban call takes the identifier to ban wrapped in a UserTrackerWrapper, plus the username
     * it belongs to.
     */
    void    adminBanUserUuid(final UserTrackerWrapper uuid, String username);
    void    adminBanUserFingerprint(final UserTrackerWrapper fingerprint, String username);
    void    adminBanUserImei(final UserTrackerWrapper imei, String username);
    void    adminBanUserSerial(final UserTrackerWrapper serial, String username);
    void    adminBanUserEmail(final UserTrackerWrapper email, String username);
    void    adminBanUserDeviceModel(final UserTrackerWrapper deviceModel, String username);
    /**
     * isPic separates the picture variant of a mute from the plain one, and untilWhen carries the
     * end point as an int.
     */
    void    adminMuteUser(final UserTrackerWrapper user, final int untilWhen, final boolean isPic);
    void    adminScramblePassword(final UserTrackerWrapper user);
    void    adminDeleteUser(final int deleteUserId);
    void    adminNameLookupVIP(String name, int vipTier);
    void    adminIdLookupVIP(String userId, int vipTier);
    void    adminGetVIPCountInfo();
    void    adminModMutedUsersLookup(int userId);
    void    adminModPicRemovedUsersLookup(int userId);
    /**
     * These push calls return an int, so the caller gets a result value back synchronously from
     * each platform-specific sender.
     */
    int     adminPushMessage(PushMessage pushMessage);
    int     pushMessageAndroid(PushMessage pushMessage);
    int     pushMessageKindle(PushMessage pushMessage);
    /**
     * forMobile is the only input; the messages to push are gathered inside the implementation.
     */
    void    populateUserMessagesAndPush(boolean forMobile);
    /**
     * One entry point covers both a buy request and a cake grant, selected by the two flags, with
     * vipTier giving the tier.
     */
    void    adminAttemptGrantVip(String fromUsername, UserCGAdmin user, boolean isBuyRequest, boolean isCake, int vipTier);
    void    adminAttemptVipTierChange(String fromUsername, final UserCGAdmin user);
    void    adminAttemptVipAddonChange(String fromUsername, final UserCGAdmin user);
    /**
     * Takes two user records, the source of the VIP and the one receiving it.
     */
    void    adminAttemptVIPTransfer(final UserCGAdmin transferUser, final UserCGAdmin receivingUser);
    void    adminGetStarterLists();
    void    adminReloadBanCache();
    /**
     * Both lists are inputs with no return value, so any output must go into them or elsewhere.
     */
    void    populateRegInfoUserGroup(List<PushMessage> pushMessages, List<Integer> devicePlatformCount);

    /// ADMIN FLAG REPORTS
    void                                    adminDeletePic(final int picId);
    /**
     * A report is named by its FlagType together with its id, so the same id can appear under
     * different flag types.
     */
    void                                    adminDeleteReport(final AdminController.FlagType flagType, final int reportId);
    void                                    adminDeleteAllAutoPicRemovals();
    void                                    adminHidePostManual(final WallPostAdmin wallPost);
    void                                    adminHideResponseManual(final WallResponseAdmin wallResponse);
    void                                    adminHideThreadManual(final WallThreadAdmin wallThread);
    /**
     * Post, response and thread lookups take the user id and time as Strings; responses also need
     * the parent post id.
     */
    void                                    adminIdPostLookup(final String userId, final String time, final String postId);
    void                                    adminIdResponseLookup(final String userId, final String time, final String postId, final String responseId);
    void                                    adminIdThreadLookup(final String userId, final String time);
    /**
     * These paged queries share one filter set: page number, categories, minimum flags today and
     * in total, whether removed items show, and whether to restrict to images.
     */
    void                                    adminAllPostLookup(final int numPage, final List<Integer> categoryList, final int numTodayFlags, final int numTotalFlags, final boolean showRemoved, final boolean isImages);
    void                                    adminAllResponseLookup(final int numPage, final List<Integer> categoryList, final int numTodayFlags, final int numTotalFlags, final boolean showRemoved, final boolean isImages);
    void                                    adminAllThreadLookup(final int numPage, final List<Integer> categoryList, final int numTodayFlags, final int numTotalFlags, final boolean showRemoved, final boolean isImages);
    /**
     * Auto-hidden lookups are paged by page number only, with no other filters.
     */
    void                                    adminAutoHiddenPostLookup(final int numPage);
    void                                    adminAutoHiddenResponseLookup(final int numPage);
    void                                    adminAutoHiddenThreadLookup(final int numPage);
    /**
     * Top-flag lookups rank items of one FlagType, one page at a time.
     */
    void                                    adminTopPostFlagsLookup(AdminController.FlagType flagType, final int numPage);
    void                                    adminTopResponseFlagsLookup(AdminController.FlagType flagType, final int numPage);
    void                                    adminTopThreadFlagsLookup(AdminController.FlagType flagType, final int numPage);
    void                                    adminTopUserFlagsLookup(AdminController.FlagType flagType, final int numPage);

    void                                    adminDestroyQueryManager();

    /// ASSET CHECKING
    void    sendAssetCheckerPathsToBackgroundThread(final ArrayList<String> assetsList, final int chunkCount);

    /// ADS
    void    loadNextInterstitialAd();
    void    showVideoQuestAd();
    void    loadBannerAd();
    void    showInterstitialAd();
    void    setAdVisibility(final boolean isVisible);

    /// DEV
    void    toggleDevViewVisibiity();

    /// INAPPS
    void                                queryInventoryFromCore();
    /**
     * Purchases go through a StoreManager.StorePurchasable, while consumeProduct below needs only
     * the sku string.
     */
    void                                attemptPurchase(final StoreManager.StorePurchasable storePurchasable);
    void                                consumeProduct(final String sku);
    void                                getAutoSuggestion(final String autoSuggestSearch);
    /**
     * Returns the package name directly as a String instead of through a callback.
     */
    String                              getAndroidPackageName();

    /// EXTERNAL MEDIA
    void sendSms(String message);
    /**
     * Only this share call carries the diffView flag; shareLinkNonFB takes the same first four
     * arguments without it.
     */
    void shareLink(String title, String description, String link, String linkImageUrl, boolean diffView);
    void shareAchievementManual(String title, String description, String link);
    void shareAchievementAutomatic(String imageUrl, String description, String link);
    void shareGame(String title);
    void startShare(String message, String subject);
    void shareLinkNonFB(String title, String description, String link, String linkImageUrl);

    /// FACEBOOK STUFF
    void    checkFacebookLoggedIn();
    void    signUpFacebook();
    void    signOutFacebook();
    void    disconnectFacebook();

    /// PERSISTENCE
    void writeJpeg(FileHandle saveToFile, Pixmap pixmappy);

    /// PLATFORM ACTIONS
    void	goToDownloadLink(final String urlLink);
    void	startRate();
    void	startFollow();
    /**
     * Returns the email synchronously, unlike getPhoneContacts below, which returns nothing.
     */
    String  getEmail();
    void    getPhoneContacts();
    void	checkSnsReg();
    void	doInviteFriend(final String name);
    /**
     * The CacheItem is passed in because the method returns void, so the picture bytes cannot come
     * back as a return value.
     */
    void	getFacebookPicBytes(final String userFacebookIdString, CacheItem cacheItem);
    void 	getFacebookPicUrl(final String userFacebookIdString);
    void	goToPolicyLink(final String urlLink);
    /**
     * The boolean result means the upload has to finish, or fail, before this call returns.
     */
    boolean uploadSfsFile(File sourceFile, final String uploadUrlLink, final String fileNameNoExt);
}
