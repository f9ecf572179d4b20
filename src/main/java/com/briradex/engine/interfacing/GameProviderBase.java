/*
 * Provides one overridable hook for each UI event, screen lookup and drawing step, so that code
 * holding an engine reference can talk to whatever rendering layer extends it. Almost every method
 * body is empty or returns a neutral value (null, 0 or false), so a subclass supplies any real
 * behaviour by overriding only the hooks it needs. The only shared state is the engine reference
 * set in the constructor, the public asset and colour fields, and the screens and store maps. Only
 * getScreen(int) reads any of that state.
 */
package com.briradex.engine.interfacing;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.drarora.AssetProvider;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.ScrollingCacheableWrapper;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.CapsuleCard;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.UserItem;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.GameStage;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.HashMap;
import java.util.List;

/**
 * A base class of no-op access points that are necessary to provide
 * access to the engine for separate providers that need access to the rendering system
 */
public class GameProviderBase {


    /**
     * Public and never assigned in this class, so it stays null until a subclass or outside code
     * sets it.
     */
    public AssetProvider assetProvider;
    /**
     * The only field this class assigns; the constructor sets it once and nothing here reassigns
     * it.
     */
    public EngineController engine;
    /**
     * Not written by the setBackgroundColor hook below, whose base body is empty, so only an
     * override or direct field access changes it.
     */
    public Color backgroundColor;
    /**
     * Kept separately from backgroundColor so a fallback colour can live alongside the current
     * one; neither is read in this class.
     */
    public Color defaultBackgroundColor;

    /**
     * Maps a screen index to its screen and is read only by getScreen(int). The field is
     * package-private, so subclasses in other packages cannot reach it directly. It is not created
     * in this class, so it must be assigned and filled before the first lookup.
     */
    HashMap<Integer, ScreenBase> screens;
    /**
     * Store purchasables keyed by an integer; declared package-private and neither read nor
     * written anywhere in this class.
     */
    HashMap<Integer, StoreManager.StorePurchasable> storeItems;
    /**
     * Stores the engine and does nothing else. Setup work belongs in init and the other init
     * hooks, which start empty.
     */
    public GameProviderBase(EngineController engine){
        this.engine = engine;
    }

    public void init() {

    }

    public void initLoading() {

    };

    public void initUI() {

    }

    public void openProfile(){

    };

    public void onBackPressed(){

    };

    public void reOpenFragmentIfOpen(EngineController.FragmentStateType fragmentStateType) {

    }

    /**
     * Looks up the index with containsKey before get, and otherwise returns null. For example, if
     * only indices 0 and 1 are present, getScreen(3) returns null. A key mapped to a null screen
     * also returns null, so a null result does not show whether the key exists.
     */
    public ScreenBase getScreen(int screenIndex){
        ScreenBase ret = null;
        if(this.screens.containsKey(screenIndex)){
            ret = this.screens.get(screenIndex);
        }
        return ret;
    }

    /**
     * Always returns null in the base class, because the engine-state overload has no lookup here.
     * Only an override maps states to screens.
     */
    public ScreenBase getScreen(EngineController.EngineStateType engineStateType){
        ScreenBase ret = null;
        return ret;
    }

    public void initAssetSystems() {

    }


    /**
     * The two-argument form of openFragment. The three-argument overload further down also takes a
     * tab index, and both are separate no-op hooks with no delegation between them.
     */
    public void openFragment(EngineController.FragmentStateType fragmentState, boolean back) {

    }

    /**
     * Returns null unless overridden, so callers get no wait screen by default.
     */
    public ScreenBase getWaitScreen() {
        return null;
    }

    public void resize() {

    }

    public void reloadFragmentContents(EngineController.FragmentStateType fragmentState) {

    }

    public void goToMainWallTab() {


    }

    public void closeFragment(EngineController.FragmentStateType fragmentState){

    }

    /**
     * Receives a horizontal offset, a source rectangle and a loop flag, and ignores all of them in
     * the base class; nothing is drawn to the batch.
     */
    public void drawSpecializedBackground(SpriteBatch batch, float xOffset, Rectangle textureRegionRSource, boolean loop) {

    }

    public void drawTexturedBackground(SpriteBatch batch, float xOffset) {

    }

    public void initHomeScreen() {

    }

    public void addChatMessage(ChatMessage cm) {

    }

    public void addPrivateMessage(PrivateMessage pm){

    }

    public void roomJoined() {

    }

    public void setUsernameAvailability(String s, boolean b) {

    }

    /**
     * Receives alpha and frame delta time but draws nothing by default.
     */
    public void renderOverlay(SpriteBatch batch, float alpha, float deltaTime) {

    }

    public void reloadChatFrag() {

    }

    public void userPickedForPrivateMessage(UserCG user) {

    }

    public void updatePrivateMessageOverview() {

    }

    public void onSendUserPrivateMessageClicked(UserCG userCG) {

    }

    public void onSendingPrivateMessageFinished() {

    }

    /**
     * Returns null for every fragment state unless a subclass resolves the state to a fragment.
     */
    public FragmentBase getFragment(EngineController.FragmentStateType state) {
        return null;
    }

    public void emailAccountCreatedCalleback() {

    }

    public void drawRegistrationBackground(SpriteBatch batch, float offsetX) {

    }

    public void addPrivateMessageBubble(int i) {

    }

    public void openPMThread(int i) {

    }

    public void updateRoomHeaderLabel() {

    }

    public void onAdResized() {

    }

    /**
     * Returns 0 whatever the input, so every transformed X coordinate is 0 until this is
     * overridden. The Y variant below behaves the same way.
     */
    public float getXStageTransformed(float toTransform){
        return 0;
    }

    public float getYStageTransformed(float toTransform){
        return 0;
    }

    /**
     * Returns 0, so any size computed from the default avatar width is zero in the base class.
     */
    public float getDefaultAvatarWidth() {
        return 0;
    }

    public void onConnectionStatusChanged(ConnectionManager.Status connected) {


    }

    public void renderLoadingIcon(SpriteBatch batch, float x, float y) {

    }

    public void onInviteFriendsClicked() {

    }

    public void openPMOverview() {

    }

    public GameStage getHomeStage() {
        return null;
    }

    /**
     * Returns 0 as the chat height unless overridden.
     */
    public float getChatHeight() {
        return 0;
    }

    public void setDevLogging() {

    }

    public void doSignoutUi() {

    }

    public void onPrivateMessagesDisabled() {

    }

    public void onScreenTransition(EngineController.EngineStateType endState) {

    }

    public void onNewWallThreads(List<WallThread> threads,boolean success) {

    }

    public void resizeCardTable() {

    }

    public void notifyNewThreadFragmentOfPic() {

    }

    public void onNewThreadPosts(List<WallPost> wallPosts,boolean success) {

    }

    public void viewThread() {

    }

    public void onNewPostResponses(List<WallResponse> wallResponses) {

    }

    public void notifyNewPostFragmentOfPic() {

    }

    public void onNewMessage(PrivateMessage message) {

    }

    public void onResume() {

    }

    public void onFavWallThreads(List<WallThread> threads,boolean success) {

    }

    public void onFavThreadPosts(List<WallPost> wallPosts) {

    }

    public void clearWallCardTable() {

    }

    public void notifyOfLastWallPostRender(WallPost wallPost) {

    }

    public void notifyNewResponseFragmentOfPic() {

    }

    public void setFocusPhotoType(AssetCacher.PhotoType photoType) {

    }

    /**
     * Returns null rather than a default colour, so a caller that uses the result directly would
     * get a null Color.
     */
    public Color getSelfBorderColor() {
        return null;
    }

    public void deliverPopupWarning(String localization) {

    }

    public void onSubmitPostSuccess() {

    }

    /**
     * Takes an icon index but returns null for every index.
     */
    public Color getIconColor(int index) {
        return null;
    }

    public void expandFavBoardsOnLeftMenu() {

    }

    public void expandLastBoardsOnLeftMenu() {

    }

    public void onNewFeedSlide(SlideBase slideBase) {

    }

    public void setBackgroundColor(Color background) {

    }

    public void onCardClickedFromBoard(CardBase base) {

    }

    public void onThreadClicked(WallThread wallThread, float startX, float startY, float width, float height) {

    }

    /**
     * Returns false, so by default no sticky picture is requested.
     */
    public boolean getShouldShowStickyPic() {
        return false;
    }

    public void clearAnimThread() {

    }

    public void onFeedSettingsSynced() {

    }

    public void onWallPostClicked(WallPost wallPost) {

    }

    public void notifyOfFirstWallPostRender(WallPost wallPost) {

    }

    public void onWallResponseClicked(SlideBase base, WallResponse wallResponse) {

    }

    public void onSubmitResponseSuccess() {

    }

    public void onSubmitThreadSuccess() {

    }

    /**
     * Drops the username in the base class. A later retrievePendingSignInUsernameField call
     * therefore returns null rather than the value passed here.
     */
    public void setPendingSignInUsernameField(String usernameSignIn) {

    }

    public String retrievePendingSignInUsernameField() {
        return null;
    }

    /**
     * Always reports the home screen as not initialized, even after initHomeScreen has run,
     * because that hook is also empty here.
     */
    public boolean isHomeScreenInitialized() {
        return false;
    }

    /**
     * The parameter is named disabled even though the method sets a pending flag; the base class
     * ignores it either way.
     */
    public void setPostsGetPending(boolean disabled) {

    }

    public void scheduleHideFbButtonLoginExisting() {

    }

    public void onNewUserCreatedWallThreads(List<WallThread> threads,boolean hasMore) {

    }

    public void goToFacebookInviteFriends() {

    }

    public void goToSMSInviteFriends() {

    }

    /**
     * Carries a dialog title and an AssetProviderBase.ColorTarget. Here and in openColorSelector
     * the base body ignores both, so no picker opens.
     */
    public void openColorPicker(String title, AssetProviderBase.ColorTarget colorTarget) {

    }

    public void openColorSelector(String title, AssetProviderBase.ColorTarget colorTarget) {

    }

    public void feedSlidesCallback(int index) {

    }

    /**
     * Receives VIP store items along with the badge image they belong to. Here and in the gift
     * variant below the base class does nothing with either.
     */
    public void onVipPopupItemsReceived(List<StoreManager.StorePurchasable> purchasables,VipBadgeImage vipBadgeImage) {

    }

    public void onVipGiftPopupItemsReceived(List<StoreManager.StorePurchasable> purchasables,VipBadgeImage vipBadgeImage) {

    }

    public void onColorsReceived(List<Color> colors, String iconName) {

    }

    public void onSearchedUsersFound(List<UserCG> users) {

    }

    public void userPickedForVipGift(UserCG userCG) {

    }

    /**
     * Returns false, so VIP is not offered for sale unless a subclass overrides this.
     */
    public boolean getShouldSellVip() {
        return false;
    }

    public void onProfileTermsAgreed() {

    }

    public void updateUserModReportView() {

    }

    /**
     * Takes a page of moderation slides and a hasMore flag, the same paging shape used by the
     * board, room and shop callbacks. The base class ignores both.
     */
    public void onUserModActionsReceived(List<SlideBase> userModActions, boolean hasMore) {

    }

    public void setMuteReason(String reason) {

    }

    public void onBoardModActionsReceived(List<SlideBase> boardModActions, boolean hasMore) {

    }

    public void updateBoardModReportView(boolean load, boolean reset) {

    }

    public void updateProfileColors() {

    }

    public void onUserResetsLang() {

    }

    public void setRulesTitle(String title) {

    }

    public void onNewRoomGroups(List<RoomGroupCG> roomGroupCGs, boolean success) {

    }

    public void onNewSearchedRoomGroups(List<RoomGroupCG> roomGroupCGs) {

    }

    public void updateRoomPopupRooms(List<RoomCG> rooms,String prefab) {

    }

    public void roomLikingUpdatedInPopup(RoomGroupCG active) {

    }

    public void onUserAgreedToChatTerms() {

    }

    public void onAvatarUpdated(UserCG updatedAvi) {

    }

    public void onPurchaseSuccessful() {

    }

    public void onAvatarInfoGottenSelf() {

    }

    public void refreshVipUiPrices() {

    }

    /**
     * Receives a raw SmartFoxServer ISFSObject. The parameter is named rooms here and in
     * onProfileBordersReceived, although the methods are about badges and borders; no parsing
     * happens in the base class.
     */
    public void onBadgesReceived(ISFSObject rooms) {

    }

    public void onProfileBordersReceived(ISFSObject rooms) {

    }

    public void onPwResetTokenReceived(String token) {

    }

    public void onPasswordTokenChecked() {

    }

    public void onAccountEmailReceived(String s) {

    }

    public void onCurrencyCountUpdated() {

    }

    public void onFeaturedShopMachinesUpdated() {

    }

    public void onSlotCapsulesUpdated() {

    }

    public void reloadShopOverviewStats() {

    }

    public void transitionToDailyShopRewardSpinner() {

    }

    public void onCapsuleOpened(List<CapsuleCard> cards) {

    }

    public void onUserCharmsGot(List<UserCharm> charmCGs, boolean success) {

    }

    public void onUserItemsGot(List<UserItem> userItems, boolean success) {

    }

    public void onShopCurrencyProductsReceived(List<StoreManager.StorePurchasable> purchasbles) {

    }

    public void onFriendsListGotten() {

    }

    public void onBlockedListGotten() {

    }

    public void scheduleFriendListRefresh() {

    }

    public void updateRoomRendering() {

    }

    /**
     * Called with a page of machine previews and a hasMore flag; the empty body ignores the page
     * and does no further loading.
     */
    public void onMachinePreviewGot(List<ScrollingCacheableWrapper> machines, boolean hasMore) {

    }

    public void animateCapsuleOnShopeOverview(long capsuleId) {

    }

    public void refreshFocusCharm() {

    }

    public void refreshFocusItem() {

    }

    public void onShopInternalProductsReceived(List<StoreManager.InternalCurrencyPurchasableWrapper> purchasables) {

    }

    public void onDefaultCharmItemBgPfPathsReceived() {

    }

    /**
     * Takes a user capsule and the ShopMachine it came from; no animation is run by default.
     */
    public void animateMachineToCapsule(StoreManager.UserCapsule capsule,ShopMachine md) {

    }

    /**
     * Separate from the two-argument openFragment above. It adds a tab index and a reverse flag,
     * and neither overload calls the other.
     */
    public void openFragment(EngineController.FragmentStateType fragmentStateType, int tabIndex, boolean reverse) {

    }

    public void onShopBgAssetsGot(List<ScrollingCacheableWrapper> assets, boolean hasMore) {

    }

    public void onShopPlatformAssetsGot(List<ScrollingCacheableWrapper> assets, boolean hasMore) {

    }

    public void onShopCharmAuraColorsGot(List<ScrollingCacheableWrapper> auraColors, boolean hasMore) {

    }

    public void doLevelUpCharmEffect() {

    }

    public void swirlHilightItemAroundCharm() {

    }

    public void refreshFocusCharmItem() {

    }

    public void refreshOpenProfile() {

    }

    public void onAchievementsRefreshed() {

    }

    public void onSearchedCharmsFound(List<UserCharm> userCharms) {

    }

    public void onSearchedItemsFound(List<UserItem> userItems) {

    }

    public void onRequiredPermissionsAgreed() {

    }

    public void shopUpgradePopupCharms() {

    }

    public void showUpgradePopupRegular() {

    }

    /**
     * The final hook, which does nothing by default; handling denied permissions is left entirely
     * to overrides.
     */
    public void onMainPermissionsDenied() {

    }
}
