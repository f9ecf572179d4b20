/*
 * Keeps the client's view of the shop, the player's inventory and their currency, and turns server
 * replies into shared objects. Each extract or on method reads indexed keys ("..._0", "..._1", …)
 * from an ISFSObject until the first missing index. It merges those values into long-lived objects
 * kept in ConcurrentHashMaps by id, then calls back into engine.game so the UI refreshes. The
 * get-or-create lookups return one shared instance per id, so objects the UI already holds see
 * later updates. The UI stores its current selections in the focus fields. The coin-flight overlay
 * is driven by the fly*CurrencyFlock methods, renderOverlayEffects and onFlockDone. init must run
 * before any extract method, and initAssetStuff must run before anything touches the currency
 * rings.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.assets.ScrollingCacheableWrapper;
import com.briradex.engine.orm.CapsuleCard;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.PriceGpSkuWrapper;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.orm.ShopRewardWheel;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.UserCharmClientLists;
import com.briradex.engine.orm.UserItem;
import com.briradex.engine.orm.UserItemClientLists;
import com.briradex.engine.ui.element.CacheableSpritesheet;
import com.briradex.engine.ui.element.CharmImageFull;
import com.briradex.engine.ui.element.CharmImageFullTiny;
import com.briradex.engine.ui.element.CharmImageThumbnail;
import com.briradex.engine.ui.element.CoinFlock;
import com.briradex.engine.ui.element.CurrencyRingPair;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.ItemImageFull;
import com.briradex.engine.ui.element.ItemImageThumbnail;
import com.briradex.engine.ui.element.ShopCapsuleImage;
import com.briradex.engine.ui.element.ShopMachineImage;
import com.briradex.engine.ui.element.ShopRewardWheelImage;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.briradex.engine.ui.slides.SlideRewardWheel;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class StoreManager{
    /**
     * Set once by the constructor. Every network request, asset load, alert and UI callback in
     * this class goes through this reference.
     */
    EngineController engine;

    /**
     * Holds only capsules with a positive id; getUserCapsule hands out fresh, uncached objects for
     * ids below 1, so empty slots are never stored here.
     */
    private ConcurrentHashMap<Long,UserCapsule> userCapsulesMaster;
    /**
     * Filled by onPurchasablesReceieved with the same objects held in storeItems, so onPricesFound
     * can match store price results by sku and write localPrice onto the object the dialogs
     * display.
     */
    private ConcurrentHashMap<String,StorePurchasable> storeItemsByGpSku;
    private ConcurrentHashMap<Integer,StorePurchasable> storeItems;
    private ConcurrentHashMap<Integer,ShopMachine> shopMachines;
    private ConcurrentHashMap<Integer,ShopRewardWheel> shopRewardWheels;
    /**
     * One CharmBase per charm id, shared by user charms, preview lists and capsule cards;
     * extractCharmData only overwrites the fields whose incoming value is present.
     */
    private ConcurrentHashMap<Integer,CharmBase> charmBaseMaster;
    /**
     * One ItemBase per item id; extractItemData only overwrites fields with positive incoming
     * values, so a partial reply never blanks a known name or rarity.
     */
    private ConcurrentHashMap<Integer,ItemBase> itemBaseMaster;
    List<StorePurchasable> storeItemsList;
    /**
     * Only grows: extractShopMachines appends machines not already present, in the order first
     * seen, and nothing in this class removes entries.
     */
    List<ShopMachine> featuredShopMachines;
    List<ShopRewardWheel> featuredShopRewardWheels;
    /**
     * The pattern groups thousands and keeps at most two fraction digits without trailing zeros,
     * using the default locale's symbols; onPricesFound may swap the separators afterwards.
     */
    DecimalFormat decimalFormatter;
    /**
     * Rebuilt from scratch on every extractCapsules call; it holds the regular slot capsules in
     * reply order and never the stacked gift capsule.
     */
    private List<UserCapsule> userCapsuleSlotList;
    /**
     * Local mirrors of the server totals; extractCurrencyCount replaces them, and
     * addSoftCurrencyFromSpecificAction adds to the soft one.
     */
    int userSoftCurrencyCount;
    int userHardCurrencyCount;

    /**
     * Flocks currently flying. They are rendered each frame while overlayEffectsActive is set and
     * are removed only through coinFlocksToRemove.
     */
    List<CoinFlock> coinFlocks;
    CurrencyRingPair currencyRingPair;
    /**
     * Slide progress of the ring panel, kept between 0 (pushed off by one panel height) and 1
     * (fully shown). It is changed only in renderFlyingCoins.
     */
    float currencyRingsAlpha;
    /**
     * Starts true, so the first renderOverlayEffects calls draw the panel and then slide it out
     * after the 0.6 s wait; initAssetStuff must therefore have created currencyRingPair before the
     * first frame.
     */
    boolean currencyRingsActive = true;
    /**
     * True while at least one flock is flying; renderFlyingCoins clears it once coinFlocks
     * empties, which starts the rings' leave countdown.
     */
    boolean overlayEffectsActive;
    boolean currencyRingsSized;
    /**
     * Seconds spent with no flock in flight while the rings are still up; it is reset to 0 each
     * frame a flock is active.
     */
    float currencyRingsWaitBeforeLeaving;
    /**
     * Per-user charm lists, created lazily by getUserCharmClientLists and never removed, so one
     * user's lists persist across screens.
     */
    private ConcurrentHashMap<Integer, UserCharmClientLists> userCharmClientlists;
    private ConcurrentHashMap<Integer, UserItemClientLists> userItemClientlists;
    private UserCharm focusUserCharm;
    private CharmBase focusCharmBase;
    ItemBase focusItemBase;
    UserItem focusUserItem;
    public CharmItem focusCharmItem;
    private int userCharmItemsTableUserId;
    private UserCapsule focusUserCapsule;
    private boolean collectionDrilldownCharmValor;
    int collectionDrilldownUserId;
    private UserCG focusUserAchievements;
    /**
     * giftOrbMode and giftItemMode are only changed together by setGiftOrbMode and
     * setGiftItemMode, which keeps at most one of them true.
     */
    boolean giftOrbMode;
    boolean giftItemMode;
    /**
     * Finished flocks queued by onFlockDone; renderFlyingCoins drains it after iterating
     * coinFlocks, so the list being iterated is never modified inside that loop.
     */
    List<CoinFlock> coinFlocksToRemove;
    public enum AchDrilldownType{ACH_CHARMS,ACH_LEVEL,ACH_ITEMS,ACH_VALOR}
    public AchDrilldownType achDrilldownType;
    float latestSoftCurScreenTargetX;
    float latestSoftCurScreenTargetY;
    float latestHardCurScreenTargetX;
    float latestHardCurScreenTargetY;
    /**
     * Stored by setIntendedPurchase and sent by onGiftIntentRegisterred once the server confirms
     * the gift intent; it must be set before that callback arrives.
     */
    StorePurchasable intendedPurchase;
    private UserCG focusGiftCapsuleUser;
    private ShopMachine focusShopMachine;
    private boolean giftCapsuleQueueExists;
    /**
     * Rarity icon placeholders by rarity id; getRarityIcon creates them on demand and
     * extractRarityIconPaths later fills their images in place.
     */
    private ConcurrentHashMap<Integer,RarityIconWrapper> rarityIconWrappers;
    private ConcurrentHashMap<Integer,ShopCardWrapper> shopCardWrappers;
    private ConcurrentHashMap<Integer,ShopBgAssetWrapper> shopBgAssetWrappers;
    private ConcurrentHashMap<Integer,ShopPlatformAssetWrapper> shopPlatformAssetWrappers;
    /**
     * Created at most once by loadRaritySpriteSheet; hasAttemptedRarityDownload is set before the
     * load starts, so a failed download is not retried.
     */
    CacheableSpritesheet raritySpriteSheet;
    public List<CharmItem> lastItemsUsedAchievements;
    public boolean charmHoverFragGestureMode;
    public boolean charmHoverFragItemMode;
    public boolean charmHoverFragGiftMode;
    /**
     * These four values feed the charm hover animation and are written by onGestureResult,
     * onItemUsedResult and onItemGiftedResult just before that fragment opens.
     */
    public int gainedExpForAnim;
    public int gainedValorForAnim;
    public int totalExpForAnim;
    public int totalValorForAnim;
    public GenericCacheableImage shopBannerTopImage;
    public GenericCacheableImage shopBannerCollectionImage;
    /**
     * The reward the next video quest pays; setNextVideoQuestReward derives
     * earnedTooMuchVideoGumToday from it.
     */
    public int nextVideoQuestReward;
    public boolean earnedTooMuchVideoGumToday;
    public GenericCacheableImage shopBannerAchievementsImage;
    public boolean charmTableCollectionListening;
    public boolean charmTableSelectorMainListening;
    /**
     * Cleared by onDailyRewardsGotten once the daily reply arrives; it is not set anywhere in this
     * class.
     */
    public boolean dailyRewardsBeingCheckedFor;
    /**
     * Chosen by extractRewardWheels from the wheel type string: "DAILY_BASIC" goes here and
     * "DAILY_VIP" goes to vipRewardWheel. Both stay null until such a wheel arrives.
     */
    public ShopRewardWheel regularRewardWheel;
    public ShopRewardWheel vipRewardWheel;
    boolean hasAttemptedRarityDownload;
    public GenericCacheableImage shopBannerAchLevel;
    public GenericCacheableImage shopBannerAchCharms;
    public GenericCacheableImage shopBannerAchValor;
    /**
     * Set by onWheelSpinResponse and read by finishSpin to pick the reward alert and the flock.
     * Soft currency takes precedence when both are positive.
     */
    private int hardCurJustRewarded;
    private int softCurJustRewarded;
    /**
     * Registered by registerWheelSpinSlide. onDailyRewardsGotten, updateWheel, setSpinType and
     * onWheelSpinResponse dereference it, so it must be registered before any of them runs.
     */
    private SlideRewardWheel slideRewardWheel;
    ShopRewardWheel currentWheel;
    /**
     * Wobble state for the ring panel: the age drives the sine phase and the intensity decays from
     * 1 to 0 while the panel rests fully shown.
     */
    float wobbleTweenAge;
    float wobbleTweenIntensity;
    float yTweener;
    /**
     * Chooses both the wheel shown and which daily flag a finished spin sets; finishSpin resets it
     * to DAILY_BASIC after every spin.
     */
    SpinType currentShopSpinType;
    public boolean spinAlreadyUsedToday;
    public boolean spinVipAlreadyUsedToday;
    /**
     * The capsule that arrived at slot position -5. It is kept apart from userCapsuleSlotList and
     * cleared at the start of every extractCapsules call.
     */
    UserCapsule stackedGiftCapsule;
    /**
     * Created from the first icon path received and then reused for both the "vip_pop" and
     * "vip_gift" views; later paths are ignored.
     */
    VipBadgeImage vipPopupBadge;
    public enum SpinType{DAILY_BASIC,DAILY_VIP,DEV}
    public enum MarketType{GOOGLE_PLAY,AMAZON}

    private ConcurrentHashMap<Integer,InternalCurrencyPurchasableWrapper> internalPurchasables;
    /**
     * Only grows: items with a positive featured order are appended once and never removed here.
     */
    List<InternalCurrencyPurchasableWrapper> featuredInternalPurchasables;

    /**
     * Turning one gift mode on always turns the other off.
     */
    public void setGiftItemMode(){
        giftItemMode = true;
        giftOrbMode = false;
    }

    public void setGiftOrbMode(){
        giftOrbMode = true;
        giftItemMode = false;
    }

    public boolean isGiftOrbMode() {
        return giftOrbMode;
    }

    public boolean isGiftItemMode() {
        return giftItemMode;
    }

    public ShopMachine getFocusShopMachine() {
        return focusShopMachine;
    }

    public SpinType getCurrentShopSpinType(){
        return currentShopSpinType;
    }

    public void setFocusShopMachine(ShopMachine shopMachine) {
        focusShopMachine = shopMachine;
    }

    /**
     * Stores the engine only; every collection stays null until init runs.
     */
    public StoreManager(EngineController engine) {
        this.engine = engine;
    }

    /**
     * Replaces every cache with an empty one. Calling it again drops all cached objects, so bases,
     * machines or lists still held by the UI will no longer receive updates from later replies.
     */
    public void init(){
        // init money
        userSoftCurrencyCount = 0;
        userHardCurrencyCount = 0;
        currentShopSpinType = SpinType.DAILY_BASIC;
        userCapsulesMaster = new ConcurrentHashMap<>();
        storeItemsByGpSku = new ConcurrentHashMap<>();
        storeItems = new ConcurrentHashMap<>();
        shopMachines = new ConcurrentHashMap<>();
        shopRewardWheels = new ConcurrentHashMap<>();
        charmBaseMaster = new ConcurrentHashMap<>();
        itemBaseMaster = new ConcurrentHashMap<>();
        storeItemsList = new ArrayList<>();
        featuredShopMachines = new ArrayList<>();
        featuredShopRewardWheels = new ArrayList<>();
        userCapsuleSlotList = new ArrayList<>();
        coinFlocks = new ArrayList<>();
        coinFlocksToRemove = new ArrayList<>();
        userCharmClientlists = new ConcurrentHashMap<>();
        userItemClientlists = new ConcurrentHashMap<>();
        rarityIconWrappers = new ConcurrentHashMap<>();
        shopCardWrappers = new ConcurrentHashMap<>();
        wobbleTweenAge = 0f;
        // Full wobble amplitude for the first time the rings come to rest.
        wobbleTweenIntensity = 1;
        shopBgAssetWrappers = new ConcurrentHashMap<>();
        shopPlatformAssetWrappers = new ConcurrentHashMap<>();
        internalPurchasables = new ConcurrentHashMap<>();
        featuredInternalPurchasables = new ArrayList<>();
        decimalFormatter = new DecimalFormat("###,###,###.##");
    }

    /**
     * Kept apart from init because it builds a UI element. The ring pair it creates is used by the
     * flock methods, sizeCurrencyRings, the overlay render and extractCurrencyCount.
     */
    public void initAssetStuff(){
        // init ui items
        currencyRingPair = new CurrencyRingPair(engine);
        currencyRingPair.setFontWhite();
    }

    /**
     * Get-or-create: the first request for a user builds their lists, and later calls return that
     * same stored object, so the result is never null.
     */
    public UserCharmClientLists getUserCharmClientLists(int userId){
        if (!userCharmClientlists.containsKey(userId)){
            UserCharmClientLists userCharmClientLists = new UserCharmClientLists(engine,userId);
            this.userCharmClientlists.put(userId,userCharmClientLists);
        }
        return userCharmClientlists.get(userId);
    }

    public UserItemClientLists getUserItemClientLists(int userId){
        if (!userItemClientlists.containsKey(userId)){
            UserItemClientLists itemClientLists = new UserItemClientLists(engine,userId);
            this.userItemClientlists.put(userId,itemClientLists);
        }
        return userItemClientlists.get(userId);
    }

    // user initializes purchase for store item
    public void attemptPurchase(StorePurchasable purchasable){
        engine.actionResolver.attemptPurchase(purchasable);
    }

    // just the top shop - includes summery and some cards
    public void onShopOverviewInfoReceived(ISFSObject resObj){
        // extract money
        extractCurrencyCount(resObj);
        extractShopMachines(resObj);
        // extract capsules if they exist
        extractCapsules(resObj);

        if (resObj.containsKey("shpBnrTp")){
            String topBannerPath = resObj.getUtfString("shpBnrTp");
            String collectionBannerPath = resObj.getUtfString("shpBnrCllcn");
            if (shopBannerTopImage == null){
                shopBannerTopImage = new GenericCacheableImage(engine);
                shopBannerTopImage.setImageName(topBannerPath);
                engine.assetCacher.loadCachableAsset(topBannerPath,shopBannerTopImage);
            }
            if (shopBannerCollectionImage == null){
                shopBannerCollectionImage = new GenericCacheableImage(engine);
                shopBannerCollectionImage.setImageName(collectionBannerPath);
                engine.assetCacher.loadCachableAsset(collectionBannerPath,shopBannerCollectionImage);
            }
        }
    }

    /**
     * Each section is wrapped in its own try, so a failure in the charm focus data does not block
     * the metric update. onAchievementsRefreshed always fires, even when both sections fail.
     */
    public void onShopAchievementsReceived(ISFSObject resObj){
        // load charm focus stuff
        try{
            engine.storeManager.extractFromUserCharmFocusInfo(resObj);
        }catch (Exception e){SmartLog.logError(e);}

        // load user achievement stats
        try{
            // If getUser returns null for this id, the first assignment throws and the catch logs
            // it, so the metrics stay unchanged.
            int uidMetrics = resObj.getInt("uidMtrcs");
            UserCG user = engine.initializer.getUser(uidMetrics);
            user.metricTotalCharms = resObj.getInt("ttlChrms");
            user.metricTotalLevel = resObj.getInt("ttlLvl");
            user.metricTotalValor = resObj.getInt("ttlVlr");
            user.metricGiftsItemsReceived = resObj.getInt("ttlGfts");
            user.metricTotalItems = resObj.getInt("ttlItmsAll");
            user.metricUniqueItems = resObj.getInt("ttlItmsUnq");
        }catch (Exception e){SmartLog.logError(e);}

        if (resObj.containsKey("shpBnrAch")){
            String achievementsPath = resObj.getUtfString("shpBnrAch");
            if (shopBannerAchievementsImage == null){
                shopBannerAchievementsImage = new GenericCacheableImage(engine);
                shopBannerAchievementsImage.setImageName(achievementsPath);
                engine.assetCacher.loadCachableAsset(achievementsPath,shopBannerAchievementsImage);
            }
        }

        // The list is replaced on every call and becomes empty when the reply has no "uid_chrm".
        // Each listed item's tiny stage image is checked for download so the achievements view can
        // draw it.
        if (resObj.containsKey("uid_chrm")){
            lastItemsUsedAchievements = extractCharmItemList(resObj);
            for (CharmItem charmItem:lastItemsUsedAchievements){
                engine.assetCacher.checkItemFullTinyStageDownloaded(charmItem.getItemBase());
            }
        }else{lastItemsUsedAchievements = new ArrayList<>();}

        engine.game.onAchievementsRefreshed();
    }

    /**
     * Builds the rarity spritesheet from a fixed image path and atlas path under the shopRarity
     * folder; only the image path is passed to the asset cacher.
     */
    private void loadRaritySpriteSheet(){
        if (!hasAttemptedRarityDownload){
            hasAttemptedRarityDownload = true;
            raritySpriteSheet = new CacheableSpritesheet(engine);
            String imgPath = "ar/"+"chat-live"+"/shopRarity/"+"rarity.png";
            raritySpriteSheet.setImageName(imgPath);
            String atlasPath = "ar/"+"chat-live"+"/shopRarity/"+"rarAtlas.atlas";
            raritySpriteSheet.setAtlasImageName(atlasPath);
            engine.assetCacher.loadCachableAsset(imgPath,raritySpriteSheet);
        }
    }

    /**
     * putIfAbsent followed by get means that if another thread stored a machine for this id first,
     * that stored instance is returned rather than the one just built.
     */
    public ShopMachine getShopMachine(int machineId){
        if (!shopMachines.containsKey(machineId)){
            ShopMachine shopMachine = new ShopMachine(engine,machineId);
            shopMachines.putIfAbsent(machineId,shopMachine);
        }
        return shopMachines.get(machineId);
    }

    public ShopRewardWheel getShopRewardWheel(int wheelId){
        if (!shopRewardWheels.containsKey(wheelId)){
            ShopRewardWheel shopRewardWheel = new ShopRewardWheel(engine,wheelId);
            shopRewardWheels.putIfAbsent(wheelId,shopRewardWheel);
        }
        return shopRewardWheels.get(wheelId);
    }

    /**
     * Clears the slot list and stacked capsule first, so any slot missing from this reply
     * disappears. At most 100 slots are read, stopping at the first missing index.
     */
    private void extractCapsules(ISFSObject resObj) {
        userCapsuleSlotList.clear();
        stackedGiftCapsule = null;
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("slot_cpsl_pos_"+i)) {
                long capsuleId = resObj.getLong("slot_cpsl_capid_"+i);
                int slotPosition = resObj.getInt("slot_cpsl_pos_"+i);
                // Ids below 1 yield a fresh placeholder that only gets its slot position; the
                // detail block below runs only for positive ids.
                UserCapsule userCapsule = getUserCapsule(capsuleId);
                userCapsule.slotPosition = slotPosition;
                // Slot position -5 marks the stacked gift capsule, which is kept in
                // stackedGiftCapsule instead of the slot list.
                boolean isStackedGiftCapsule = slotPosition == -5;
                if (capsuleId > 0){
                    // The empty catch means a missing detail key stops reading that capsule's
                    // remaining fields, but the capsule is still placed in its slot below.
                    try {
                        userCapsule.expirationMillis = resObj.getLong("slot_cpsl_expm_" + i);
                        userCapsule.rarity = resObj.getInt("slot_cpsl_rar_" + i);
                        userCapsule.machineId = resObj.getInt("slot_cpsl_machid_"+i);
                        userCapsule.assetPath = resObj.getUtfString("slot_cpsl_asstpth_" + i);
                        if (userCapsule.shopCapsuleImage == null) {
                            ShopCapsuleImage shopCapsuleImage = new ShopCapsuleImage(engine);
                            shopCapsuleImage.setImageName(userCapsule.assetPath);
                            engine.assetCacher.loadCachableAsset(userCapsule.assetPath, shopCapsuleImage);
                            userCapsule.shopCapsuleImage = shopCapsuleImage;
                        }
                        ShopMachine shopMachine = getShopMachine(userCapsule.machineId);
                        // Asks the server for gift cost and assets, which
                        // onCapsuleGiftCostAndAssetReceived stores. Until a non-empty background
                        // path arrives, every extraction asks again.
                        if (shopMachine.shopMachineBg == null) {
                            engine.netManager.getShopMachineGiftAndAssetInfo(shopMachine);
                        }
                        if (resObj.containsKey("slot_cpsl_anim_"+i)){
                            engine.game.animateMachineToCapsule(userCapsule,shopMachine);
                            // Rarity 2 gives "a rare", 3 gives "an epic", and any other value
                            // keeps "an", so the alert reads "You received an orb!".
                            String rar = "an";
                            if (userCapsule.rarity == 2){ rar = "a rare";}
                            else if (userCapsule.rarity == 3){ rar = "an epic";}
                            engine.alertManager.alert("You received "+rar+" orb!");
                        }
                    }catch (Exception e){}
                }
                if (!isStackedGiftCapsule){userCapsuleSlotList.add(userCapsule); }
                else{ stackedGiftCapsule = userCapsule; }
            }else{ break; }
        }
        // Fires after the list is rebuilt, including when no slots were present.
        engine.game.onSlotCapsulesUpdated();
    }

    public UserCapsule getStackedGiftCapsule() {
        return stackedGiftCapsule;
    }

    /**
     * Real capsules (id 1 and above) are shared through userCapsulesMaster. An id of 0 or below
     * builds a new, uncached object on every call, so two calls for id 0 return different objects.
     */
    public UserCapsule getUserCapsule(long capsuleId) {
        UserCapsule userCapsule;
        if (capsuleId < 1){
            userCapsule = new UserCapsule(capsuleId);
        }else {
            if (!userCapsulesMaster.containsKey(capsuleId)){
                UserCapsule capsule = new UserCapsule(capsuleId);
                userCapsulesMaster.put(capsuleId,capsule);
            }
            userCapsule = userCapsulesMaster.get(capsuleId);
        }
        return userCapsule;
    }

    /**
     * Machines are matched by id and updated in place. Each image is created only the first time a
     * machine is seen, so later path changes update assetPathShopOverview but not the loaded
     * image.
     */
    private void extractShopMachines(ISFSObject resObj){
        boolean foundNew = false;
        List<ShopMachine> internalShopMachines = new ArrayList<>();
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("shp_machn_id_"+i)){
                String name = resObj.getUtfString("shp_machn_name_"+i);
                int id = resObj.getInt("shp_machn_id_"+i);
                String assetPathShopOverview = resObj.getUtfString("shp_machn_asset_pth_ovvw_"+i);
                String assetPathShopButton = "";
                // The button path is optional: a failed read or null leaves "", and only a path
                // longer than one character creates the button image, once.
                try{assetPathShopButton = resObj.getUtfString("shp_machn_asset_pth_bttn_"+i);}
                catch (Exception e){}
                if (assetPathShopButton == null){assetPathShopButton = "";}
                int softCurCost = resObj.getInt("shp_machn_sft_cst_"+i);
                ShopMachine shopMachine = getShopMachine(id);
                shopMachine.name = name;
                if (shopMachine.shopMachineImage == null){
                    ShopMachineImage shopMachineImage = new ShopMachineImage(engine);
                    shopMachineImage.setImageName(assetPathShopOverview);
                    engine.assetCacher.loadCachableAsset(assetPathShopOverview,shopMachineImage);
                    shopMachine.shopMachineImage = shopMachineImage;
                }
                if (assetPathShopButton.length() > 1 && shopMachine.shopMachineButton == null){
                    GenericCacheableImage shopMachineButton = new GenericCacheableImage(engine);
                    shopMachineButton.setImageName(assetPathShopButton);
                    engine.assetCacher.loadCachableAsset(assetPathShopButton,shopMachineButton);
                    shopMachine.shopMachineButton = shopMachineButton;
                }
                shopMachine.assetPathShopOverview = assetPathShopOverview;
                shopMachine.softCurrencyCost = softCurCost;
                internalShopMachines.add(shopMachine);
            }else{ break; }
        }
        // Merges without removing: machines missing from this reply stay featured. The UI callback
        // fires only when at least one machine not seen before was added.
        for (ShopMachine shopMachine:internalShopMachines){
            if (!featuredShopMachines.contains(shopMachine)){
                featuredShopMachines.add(shopMachine);
                foundNew = true;
            }
        }
        // the engine's machine stuff should refresh
        if (foundNew){ engine.game.onFeaturedShopMachinesUpdated(); }
    }

    public List<ShopMachine> getFeaturedShopMachines() {
        return featuredShopMachines;
    }

    // use this instead of currency amount if reward was returned from request
    public void addSoftCurrencyFromSpecificAction(int addedAmount){
        setUserSoftCurrencyCount(userSoftCurrencyCount + addedAmount);
        engine.game.onCurrencyCountUpdated();
    }

    /**
     * Both keys are optional and handled independently. The UI callback fires only when "hard_cur"
     * is present.
     */
    public void extractCurrencyCount(ISFSObject resObj){
        try {
            // extract money
            if (resObj.containsKey("soft_cur")) {
                setUserSoftCurrencyCount(resObj.getInt("soft_cur"));
            }
            if (resObj.containsKey("hard_cur")) {
                setUserHardCurrencyCount(resObj.getInt("hard_cur"));
                engine.game.onCurrencyCountUpdated();
                // update currency ring
                if (!currencyRingsActive && coinFlocks.size() < 1) {
                    currencyRingPair.setCurrencyCounts(userSoftCurrencyCount, userHardCurrencyCount);
                }
            }
        }catch (Exception e){
            SmartLog.logError(e);
        }
    }

    // intent purchase, purchasables are returned by server to populate the purchase dialogs
    // second array will be google play ids for google play response
    public void onPurchasablesReceieved(ISFSObject resObj) {
        SmartLog.log("StoreManager onPurchasablesReceieved: " + resObj.getDump());
        List<StorePurchasable> outgoingStoreList = new ArrayList<>();
        ArrayList<String> availableIdArray = new ArrayList<>();
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("st_pchsbl_id_"+i)){
                String name = resObj.getUtfString("st_pchsbl_name_"+i);
                int id = resObj.getInt("st_pchsbl_id_"+i);
                String gp_sku = resObj.getUtfString("st_pchsbl_gp_sku_"+i);
                String billingPeriod = resObj.getUtfString("st_pchsbl_bil_prd_"+i);
                String description = resObj.getUtfString("st_pchsbl_desc_"+i);
                // The subscription and currency flags default to false when their keys are absent,
                // while the product flag key must be present.
                boolean is_subscription = false;
                if (resObj.containsKey("st_pchsbl_is_sub_"+i)){
                    is_subscription = resObj.getBool("st_pchsbl_is_sub_"+i);
                }
                boolean is_product = resObj.getBool("st_pchsbl_is_prod_"+i);
                boolean is_hard_currency = false;
                if (resObj.containsKey("st_pchsbl_hardcur_"+i)){
                    is_hard_currency = resObj.getBool("st_pchsbl_hardcur_"+i);
                }
                boolean is_soft_currency = false;
                if (resObj.containsKey("st_pchsbl_softcur_"+i)){
                    is_soft_currency = resObj.getBool("st_pchsbl_softcur_"+i);
                }
                StorePurchasable purchasable = getStorePurchasable(id);
                // init resets localPrice, billingPeriod and description to "", so the price shows
                // empty until onPricesFound runs. The next two lines then restore the billing
                // period and description from this reply.
                purchasable.init(name,is_product,is_subscription,gp_sku);
                purchasable.billingPeriod = billingPeriod;
                purchasable.description = description;
                purchasable.is_hard_currency = is_hard_currency;
                purchasable.is_soft_currency = is_soft_currency;

                String assetPath = resObj.getUtfString("st_pchsbl_asset_path_"+i);
                if (assetPath == null){assetPath = "";}
                if (purchasable.image == null && assetPath.length() > 0){
                    GenericCacheableImage genericCacheableImage = new GenericCacheableImage(engine);
                    genericCacheableImage.setImageName(assetPath);
                    engine.assetCacher.loadCachableAsset(assetPath,genericCacheableImage);
                    purchasable.image = genericCacheableImage;
                }

                // The reply index becomes the display order, so the first purchasable gets orderId
                // 0.
                purchasable.orderId = i;
                storeItemsByGpSku.put(gp_sku,purchasable);
                availableIdArray.add(gp_sku);
                outgoingStoreList.add(purchasable);
            }else{ break;}
        }

        // "view" picks the dialog and the store sku type. "vip_pop" asks for subscription prices;
        // "vip_gift", "shop_hard" and "shop_soft" ask for in-app prices. Any other view builds the
        // objects but triggers neither a dialog nor a price lookup.
        String viewInfo = resObj.getUtfString("view");

        if (viewInfo.equals("vip_pop")){
            if (resObj.containsKey("icon_path")){
                String iconPath = resObj.getUtfString("icon_path");
                if (vipPopupBadge == null){
                    vipPopupBadge = new VipBadgeImage(engine);
                    vipPopupBadge.setImageName(iconPath);
                    engine.assetCacher.loadVipBadgeImage(iconPath,vipPopupBadge);
                }
            }
            engine.game.onVipPopupItemsReceived(outgoingStoreList,vipPopupBadge);
            engine.actionResolver.getSkuPrices("subs",availableIdArray);
        }else if(viewInfo.equals("vip_gift")){
            if (resObj.containsKey("icon_path")){
                String iconPath = resObj.getUtfString("icon_path");
                if (vipPopupBadge == null){
                    vipPopupBadge = new VipBadgeImage(engine);
                    vipPopupBadge.setImageName(iconPath);
                    engine.assetCacher.loadVipBadgeImage(iconPath,vipPopupBadge);
                }
            }
            engine.game.onVipGiftPopupItemsReceived(outgoingStoreList,vipPopupBadge);
            engine.actionResolver.getSkuPrices("inapp",availableIdArray);
        }else if (viewInfo.equals("shop_hard") || viewInfo.equals("shop_soft")){
            engine.game.onShopCurrencyProductsReceived(outgoingStoreList);
            engine.actionResolver.getSkuPrices("inapp",availableIdArray);
        }
    }

    // no in-app purchase, purchasables are returned by server to populate the currency exchanges
    public void onInternalPurchasablesReceieved(ISFSObject resObj) {
        SmartLog.log("StoreManager onInternalPurchasablesReceieved: " + resObj.getDump());
        List<InternalCurrencyPurchasableWrapper> outgoingInternalStoreList = new ArrayList<>();
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("int_pchsbl_id_"+i)){
                String name = resObj.getUtfString("int_pchsbl_name_"+i);
                int id = resObj.getInt("int_pchsbl_id_"+i);
                String assetPath = resObj.getUtfString("int_pchsbl_pth_"+i);
                String description = resObj.getUtfString("int_pchsbl_desc_"+i);
                int hard_cur_cost = resObj.getInt("int_pchsbl_hcc_"+i);
                int soft_cur_cost = resObj.getInt("int_pchsbl_scc_"+i);
                int hard_cur_reward = resObj.getInt("int_pchsbl_hcr_"+i);
                int soft_cur_reward = resObj.getInt("int_pchsbl_scr_"+i);
                int featured_order = resObj.getInt("int_pchsbl_ordid_"+i);
                InternalCurrencyPurchasableWrapper internalCurrencyPurchasableWrapper = getInternalPurchasable(id);
                internalCurrencyPurchasableWrapper.assetPath = assetPath;
                internalCurrencyPurchasableWrapper.description = description;
                internalCurrencyPurchasableWrapper.name = name;
                internalCurrencyPurchasableWrapper.hard_cur_cost = hard_cur_cost;
                internalCurrencyPurchasableWrapper.soft_cur_cost = soft_cur_cost;
                internalCurrencyPurchasableWrapper.hard_cur_reward = hard_cur_reward;
                internalCurrencyPurchasableWrapper.soft_cur_reward = soft_cur_reward;
                // The server order is one-based. It is stored zero-based, so 1 becomes 0 and an
                // unfeatured 0 becomes -1.
                internalCurrencyPurchasableWrapper.featured_order = featured_order - 1;

                if (internalCurrencyPurchasableWrapper.image == null && assetPath.length() > 0){
                    GenericCacheableImage genericCacheableImage = new GenericCacheableImage(engine);
                    genericCacheableImage.setImageName(assetPath);
                    engine.assetCacher.loadCachableAsset(assetPath,genericCacheableImage);
                    internalCurrencyPurchasableWrapper.image = genericCacheableImage;
                }

                // Only a positive server order features an item, and the featured list only grows,
                // so an item later unfeatured stays in it.
                if (featured_order > 0 && !featuredInternalPurchasables.contains(internalCurrencyPurchasableWrapper)){
                    featuredInternalPurchasables.add(internalCurrencyPurchasableWrapper);
                }

                outgoingInternalStoreList.add(internalCurrencyPurchasableWrapper);
            }else{ break;}
        }
        String viewInfo = resObj.getUtfString("view");
        // The UI callback fires only for the "shop_soft" view; other views just refresh the cached
        // wrappers.
        if (viewInfo.equals("shop_soft")){
            engine.game.onShopInternalProductsReceived(outgoingInternalStoreList);
        }
    }

    /**
     * Get-or-create by server id, which keeps one StorePurchasable per id for the whole session.
     */
    private StorePurchasable getStorePurchasable(int id) {
        StorePurchasable storePurchasable;
        if (storeItems.containsKey(id)){
            storePurchasable = storeItems.get(id);
        }else{
            storePurchasable = new StorePurchasable(id);
            storeItems.put(id,storePurchasable);
        }
        return storePurchasable;
    }

    private InternalCurrencyPurchasableWrapper getInternalPurchasable(int id) {
        InternalCurrencyPurchasableWrapper internalCurrencyPurchasableWrapper;
        if (internalPurchasables.containsKey(id)){
            internalCurrencyPurchasableWrapper = internalPurchasables.get(id);
        }else{
            internalCurrencyPurchasableWrapper = new InternalCurrencyPurchasableWrapper(id);
            internalPurchasables.put(id,internalCurrencyPurchasableWrapper);
        }
        return internalCurrencyPurchasableWrapper;
    }


    // fires in order to connect subscriptions or supply inapp purchase results
    // if inapp, this should immediately run net manager for consume request
    public void onFoundInventoryItemGooglePlay(String gpSku, String devPayload, String gpOrderId, boolean isSub, boolean is_prod, String token) {
        SmartLog.logMethod();
        SmartLog.log("sku: "+ gpSku);
        SmartLog.log("devPayload: "+ devPayload);
        SmartLog.log("orderId: "+ gpOrderId);
        SmartLog.log("isSub: "+ isSub);
        SmartLog.log("is_prod: "+ is_prod);
        SmartLog.log("token: "+ (token == null ? "null" : "***"));
        if (isSub){
            // found regular subscription product for shop
            onFoundSubscriptionGooglePlay(gpSku,devPayload,gpOrderId,token);
        }else{
            SmartLog.log("StoreManager onFoundInventoryItemGooglePlay product found! need to consume!!");
            engine.netManager.preConsumeGpProduct(gpSku,devPayload,gpOrderId,token);
        }
    }

    private void onFoundSubscriptionGooglePlay(String sku, String devPayload, String orderId, String token){
        engine.netManager.checkSubscriptionGooglePlay(sku,devPayload,orderId,token);
    }

    /**
     * Builds the local price label for every result whose sku was registered by
     * onPurchasablesReceieved; unknown skus are skipped. A null list returns without refreshing
     * the UI, and any exception is logged and also skips the refresh.
     */
    public void onPricesFound(ArrayList<PriceGpSkuWrapper> priceWrappers) {
        try {
            if (priceWrappers == null) return;
            int arrayIndex = 0;
            boolean hasCommaDecimal = false;
            for (PriceGpSkuWrapper wrapper : priceWrappers) {
                StorePurchasable purchasable = storeItemsByGpSku.get(wrapper.sku);
                if (purchasable == null) continue;

                // Subscriptions are shown as a monthly figure: 35,970,000 micros is 35.97, and a
                // "3 month" period divides that to 11.99, giving "11.99 EUR". "year" and "12
                // month" divide by 12, and any other period is left whole.
                float price = wrapper.microPrice / 1000000f; // calc the div separately for each
                if (purchasable.billingPeriod != null && purchasable.billingPeriod.length() > 0) {
                    if (purchasable.billingPeriod.equals("3 month")) {
                        price = price / 3;
                    }else if (purchasable.billingPeriod.equals("6 month")) {
                        price = price / 6;
                    }else if (purchasable.billingPeriod.equals("year") || purchasable.billingPeriod.equals("12 month")) {
                        price = price / 12;
                    }
                }
                String finalPrice = decimalFormatter.format(price) + " "+ wrapper.currencyCode;
                // The separator style is decided once, from the first result that matched a known
                // sku, and then applied to every later one. arrayIndex counts only matched
                // entries.
                if(arrayIndex == 0){
                    // decide the decimal separator from the first already formatted price
                    if (wrapper.price.contains(",") && !wrapper.price.contains(".")) {
                        hasCommaDecimal = true; // format 1
                    }else if (wrapper.price.contains(",") && wrapper.price.contains(".")
                            && wrapper.price.lastIndexOf(",") > wrapper.price.lastIndexOf(".")){
                        hasCommaDecimal = true; // format 2
                    }else {hasCommaDecimal = false;} // format 3
                }
                // for broadcasting to buttons, this string probably has wrong separators
                // if this device/language is showing comma for decimal then we must swap these separators
                if (hasCommaDecimal) {finalPrice = finalPrice.replace(",","&").replace(".",",").replace("&",".");}
                purchasable.localPrice = finalPrice;
                arrayIndex++;
            }
            engine.game.refreshVipUiPrices();
        }catch (Exception e){
            SmartLog.logError(e);
        }
    }

    /**
     * Turns an absolute expiry time into a short countdown label. Anything under 500 ms, including
     * times already past, reads "ready". Waits over a minute get 2 s added before the units are
     * worked out by integer division.
     */
    public static String getCapsuleTimeString(long millis) {
        long millisUntilFinished = millis - System.currentTimeMillis();
        if (millisUntilFinished > 60000L){ millisUntilFinished += 2000; } // adjust for long wait times
        String ret;
        if (millisUntilFinished < 500) {ret = "ready" ;}
        else{
            long seconds = millisUntilFinished / 1000;
            long minutes = millisUntilFinished / 60000;
            long hours = millisUntilFinished / 3600000;
            long days = millisUntilFinished / 86400000;
            // Over 48 whole hours shows days, so 50 hours gives "2D". Between 1 and 48 hours,
            // readings close to the next hour round up: 2 h 55 m (175 minutes) gives "3H", and 1 h
            // 52 m gives "2H".
            if (hours > 48){
                ret = days + "D";
            }else if (hours > 0){
                if (hours < 3 && minutes > 170){ ret = "3H"; }
                else if (hours < 2 && minutes > 110){ ret = "2H"; }
                else if (hours < 1 && minutes > 55){ ret = "1H"; }
                else { ret = hours + "H"; }
            } else if  (minutes > 0){ ret = minutes + "M" ;}
            else {ret = seconds + "S" ;}
        }
        return ret;
    }

    /**
     * Sends the purchase stored by setIntendedPurchase. Any failure, including a purchase never
     * stored, is logged instead of being thrown to the network layer.
     */
    public void onGiftIntentRegisterred(){
        try {
            attemptPurchase(intendedPurchase);
        }catch (Exception e){
            SmartLog.logError("StoreManager error",e);
        }
    }

    public void setIntendedPurchase(StorePurchasable intendedPurchase) {
        this.intendedPurchase = intendedPurchase;
    }

    public List<UserCapsule> getUserSlotCapsules() {
        return userCapsuleSlotList;
    }

    /**
     * Plays the machine sound and reloads the overview. The new slot state comes from that reload,
     * not from resObj.
     */
    public void onSuccessfulCapsulePlaying(ISFSObject resObj){
        // the engine's capsule stuff should refresh
        engine.game.assetProvider.playSound(engine.game.assetProvider.shopMachinePlay,1f);
        engine.game.reloadShopOverviewStats();
    }

    /**
     * Reads item definitions, at most 100. Absent optional values use -1 or "" as markers, and
     * only positive values or non-empty names overwrite the cached ItemBase. A partial reply keeps
     * known data, but it cannot set a field to 0.
     */
    public void extractItemData(ISFSObject resObj) {
        SmartLog.logMethod();
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("itm_data_"+i)) {
                // fetch data from obj
                int itemId = resObj.getInt("itm_data_"+i);
                String name = resObj.getUtfString("itm_data_name_"+i);
                if (name == null) name = "";
                int rarity = -1;
                if (resObj.containsKey("itm_data_rar_"+i)){
                    rarity = resObj.getInt("itm_data_rar_"+i);
                }
                float scale = -1f;
                if (resObj.containsKey("itm_data_scl_"+i)){
                    scale = resObj.getFloat("itm_data_scl_"+i);
                }
                float yPos = -1f;
                if (resObj.containsKey("itm_data_ypos_"+i)){
                    yPos = resObj.getFloat("itm_data_ypos_"+i);
                }
                int minutes = -1;
                if (resObj.containsKey("itm_data_mins_"+i)){
                    minutes = resObj.getInt("itm_data_mins_"+i);
                }
                int softCurGiftCost = -1;
                if (resObj.containsKey("itm_data_scur_gft_"+i)){
                    softCurGiftCost = resObj.getInt("itm_data_scur_gft_"+i);
                }
                // get cached base for item
                ItemBase itemBase = getItemBase(itemId);
                if (name.length() > 0){ itemBase.name = name; }
                if (rarity > 0){ itemBase.setRarity(rarity); }
                if (scale > 0){ itemBase.setScale(scale); }
                if (yPos > 0){ itemBase.setYPosAboveGround(yPos); }
                // setMinutes also derives hours, so 90 minutes stores hours = 1.
                if (minutes > 0){ itemBase.setMinutes(minutes); }
                if (softCurGiftCost > 0){ itemBase.softCurGiftCost = softCurGiftCost; }
                // read in cacheables
                engine.assetCacher.checkItemThumbnailDownloaded(itemBase);

            } else {break;}
        }
    }

    /**
     * Same merge rule as extractItemData with two differences. The y position has an explicit
     * presence flag, so 0 or a negative height can be set. The fx seed uses -1 as its absent
     * marker.
     */
    public void extractCharmData(ISFSObject resObj) {
        SmartLog.logMethod();
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("charm_data_"+i)) {
                // fetch data from obj
                int charmId = resObj.getInt("charm_data_"+i);
                String name = "";
                // The name read is wrapped so that an unreadable value leaves the name empty
                // instead of aborting the whole list.
                try{
                    name = resObj.getUtfString("charm_data_name_"+i);
                }catch (Exception e){}
                if (name == null) name = "";
                int rarity = -1;
                if (resObj.containsKey("charm_data_rar_"+i)){
                    rarity = resObj.getInt("charm_data_rar_"+i);
                }
                float scale = -1f;
                if (resObj.containsKey("charm_data_scl_"+i)){
                    scale = resObj.getFloat("charm_data_scl_"+i);
                }
                float yPos = 0f;
                boolean yPosExists = false; // if charm set properly there will be a value here
                if (resObj.containsKey("charm_data_ypos_"+i)){
                    yPos = resObj.getFloat("charm_data_ypos_"+i);
                    yPosExists = true;
                }
                String fxColor = "";
                if (resObj.containsKey("charm_data_fxclr_"+i)){
                    fxColor = resObj.getUtfString("charm_data_fxclr_"+i);
                }
                long fxSeed = -1l;
                if (resObj.containsKey("charm_data_fxsd_"+i)){
                    fxSeed = resObj.getLong("charm_data_fxsd_"+i);
                }
                // get cached base for charm
                CharmBase charmBase = getCharmBase(charmId);
                if (name.length() > 0){ charmBase.name = name; }
                if (rarity > 0){ charmBase.setRarity(rarity); }
                if (scale > 0){ charmBase.setScale(scale); }
                if (yPosExists){ charmBase.setYPosAboveGround(yPos); }
                if (fxSeed != -1) {charmBase.setFxSeed(fxSeed); }
                if (fxColor.length() > 0) {charmBase.setFxColor(fxColor);}
                // read in cacheables
                engine.assetCacher.checkCharmThumbnailDowloaded(charmBase);

            }  else {break;}
        }
    }

    /**
     * Get-or-create by id. A new base starts with an empty name, scale 1, rarity 0 and a white fx
     * colour until extractCharmData fills it in.
     */
    public CharmBase getCharmBase(int charmId) {
        CharmBase charmBase;
        if (charmBaseMaster.containsKey(charmId)){
            charmBase = charmBaseMaster.get(charmId);
        }else{
            charmBase = new CharmBase();
            charmBase.id = charmId;
            charmBaseMaster.put(charmId,charmBase);
        }
        return charmBase;
    }

    public ItemBase getItemBase(int itemId) {
        ItemBase itemBase;
        if (itemBaseMaster.containsKey(itemId)){
            itemBase = itemBaseMaster.get(itemId);
        }else{
            itemBase = new ItemBase();
            itemBase.id = itemId;
            itemBaseMaster.put(itemId,itemBase);
        }
        return itemBase;
    }

    /**
     * Builds reveal cards in a fixed sequence: charms, items, soft currency, then hard currency.
     * The shuffle in extractFromOpenedCapsule reorders them. Card names come from the cached
     * bases, so the bases must be extracted first.
     */
    private List<CapsuleCard> extractCapsuleCharmList(ISFSObject resObj) {
        List<CapsuleCard> outgoingList = new ArrayList<>();
        // charms
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("cpsl_shp_chrm_id_"+i)) {
                int id = resObj.getInt("cpsl_shp_chrm_id_"+i);
                CapsuleCard card = new CapsuleCard();
                card.isCharm = true;
                card.id = id;
                CharmBase charmBase = getCharmBase(id);
                card.name = charmBase.name;
                outgoingList.add(card);
            } else {break;}
        }
        // items
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("cpsl_shp_itm_id_"+i)) {
                int id = resObj.getInt("cpsl_shp_itm_id_"+i);
                CapsuleCard card = new CapsuleCard();
                card.isItem = true;
                card.id = id;
                ItemBase itemBase = getItemBase(id);
                card.name = itemBase.name;
                outgoingList.add(card);
            } else {break;}
        }
        // money soft
        for (int i=0; i < 10; i++) {
            if (resObj.containsKey("card_cur_sft_"+i)) {
                int currencyCount = resObj.getInt("card_cur_sft_"+i);
                CapsuleCard card = new CapsuleCard();
                card.isSoftCurrency = true;
                card.currencyCount = currencyCount;
                card.name = card.currencyCount+ " gum";
                outgoingList.add(card);
            } else {break;}
        }
        // money hard
        for (int i=0; i < 10; i++) {
            if (resObj.containsKey("card_cur_hrd_"+i)) {
                int currencyCount = resObj.getInt("card_cur_hrd_"+i);
                CapsuleCard card = new CapsuleCard();
                card.isHardCurrency = true;
                card.currencyCount = currencyCount;
                card.name = card.currencyCount+ " gem";
                outgoingList.add(card);
            } else {break;}
        }
        return outgoingList;
    }

    /**
     * Every listed charm is made the main charm in turn, so when several are present the last one
     * wins.
     */
    public void extractUserMainCharm(ISFSObject resObj,int userId) {
        UserCharmClientLists userCharmClientLists = getUserCharmClientLists(userId);
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("usr_inven_chrm_id_"+i)) {
                int charmId = resObj.getInt("usr_inven_chrm_id_"+i);
                int charmLevel = resObj.getInt("usr_inven_chrm_lvl_" + i);
                // get cached charm
                UserCharm userCharm = userCharmClientLists.getCharm(charmId);
                userCharm.setLevel(charmLevel);
                if (resObj.containsKey("usr_inven_chrm_valor_"+i)){
                    userCharm.valor = resObj.getInt("usr_inven_chrm_valor_"+i);
                }
                if (resObj.containsKey("usr_inven_chrm_hi_itmid_"+i)){
                    userCharm.highlightItemId = resObj.getInt("usr_inven_chrm_hi_itmid_"+i);
                    ItemBase highlightItemBase = getItemBase(userCharm.highlightItemId);
                    engine.assetCacher.checkItemFullDownloaded(highlightItemBase);
                    userCharm.highlightItemBase = highlightItemBase;
                }else{
                    userCharm.highlightItemId = -1;
                    userCharm.highlightItemBase = null;
                }
                userCharmClientLists.submitCharmToMainList(userCharm);
                userCharmClientLists.setMainCharm(userCharm);
            }else{ break;}
        }
    }

    /**
     * Requires "uid_chrm" and "max". Each charm's count, level and position are updated on the
     * cached UserCharm. order_id_reg is the index that getNextUserCharm and getPreviousUserCharm
     * later use into the top-charms list.
     */
    public List<UserCharm> extractUserCharmList(ISFSObject resObj, boolean allowCallback) {
        List<UserCharm> outgoingList = new ArrayList<>();
        int userId = resObj.getInt("uid_chrm");
        boolean sortByValor = false;
        if (resObj.containsKey("chrm_sort_val")){
            sortByValor = resObj.getBool("chrm_sort_val");
        }
        boolean isMaxRetreive = resObj.getBool("max");
        UserCharmClientLists userCharmClientLists = getUserCharmClientLists(userId);
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("usr_inven_chrm_id_"+i)) {
                int charmId = resObj.getInt("usr_inven_chrm_id_" + i);
                int dataCount = resObj.getInt("usr_inven_chrm_cnt_" + i);
                int charmLevel = resObj.getInt("usr_inven_chrm_lvl_" + i);
                int order_id = resObj.getInt("usr_inven_chrm_ord_" + i);
                SmartLog.log("charm exists: orderId: "+order_id);
                SmartLog.log("charm exists: id: "+charmId);
                SmartLog.log("charm exists: id: "+charmId);
                // get cached charm
                UserCharm userCharm = userCharmClientLists.getCharm(charmId);
                userCharm.order_id_reg= order_id;
                userCharm.setCharmCount(dataCount);
                userCharm.setLevel(charmLevel);
                // Valor is read only for valor-sorted replies; a missing value is logged and the
                // previous valor kept.
                if (sortByValor){
                    try {
                        userCharm.valor = resObj.getInt("usr_inven_chrm_val_" + i);
                    }catch (Exception e){
                        SmartLog.logError(e);
                    }
                }
                outgoingList.add(userCharm);
                userCharmClientLists.submitCharmToMainList(userCharm); // adds to master
            }else{ break;}
        }
        // Sorted after all entries are submitted. allowCallback is false for searches, so results
        // go back to the caller without reaching the collection UI.
        userCharmClientLists.sortTopCharmsById();
        if (allowCallback) engine.game.onUserCharmsGot(outgoingList,isMaxRetreive);
        return outgoingList;
    }

    // bulk focus method
    private void extractUserCharmFocusInfo(ISFSObject resObj) {
        int userId = resObj.getInt("uid_chrm");
        // upgrade cost only applies to self
        boolean isSelf = false;
        if (userId == engine.initializer.getSelf().id) isSelf = true;
        UserCharmClientLists userCharmClientLists = getUserCharmClientLists(userId);
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("usr_inven_chrm_id_"+i)) {
                int charmId = resObj.getInt("usr_inven_chrm_id_" + i);
                int dataCount = resObj.getInt("usr_inven_chrm_cnt_" + i);
                int charmLevel = resObj.getInt("usr_inven_chrm_lvl_" + i);
                int totalExp = resObj.getInt("usr_inven_chrm_exp_" + i);
                int platformAssetId = resObj.getInt("usr_inven_chrm_pfid_" + i);
                int bgAssetId = resObj.getInt("usr_inven_chrm_bgid_" + i);
                String fxColorString = resObj.getUtfString("usr_inven_chrm_fxc_" + i);
                long fxSeed = resObj.getLong("usr_inven_chrm_fxs_" + i);
                // This checks the whole reply, not the entry. When "is_main" is present every
                // entry is set as main in turn, and the last one wins.
                boolean isMain = resObj.containsKey("is_main");
                SmartLog.log("StoreManager extractCharm pf/bg: "+platformAssetId+"/"+bgAssetId);
                ShopPlatformAssetWrapper platformAsset = getShopPlatformAsset(platformAssetId);
                engine.assetCacher.checkPlatformFullDowloaded(platformAsset);
                ShopBgAssetWrapper bgAsset = getShopBgAsset(bgAssetId);
                engine.assetCacher.checkBgFullDowloaded(bgAsset);
                // derived
                float progress = 0;
                int upgradeCost = 0;
                if (resObj.containsKey("usr_inven_chrm_prgr_"+i)){
                    progress = resObj.getFloat("usr_inven_chrm_prgr_" + i);
                }

                // The upgrade cost only counts for the player's own charms and is applied only
                // when positive, so a 0 keeps any cost set earlier.
                if (isSelf && resObj.containsKey("usr_inven_chrm_lvlcst_"+i)){
                    upgradeCost = resObj.getInt("usr_inven_chrm_lvlcst_" + i);
                }
                // get cached charm
                UserCharm userCharm = userCharmClientLists.getCharm(charmId);
                userCharm.setCharmCount(dataCount);
                userCharm.setLevel(charmLevel);
                if (resObj.containsKey("usr_inven_chrm_valor_"+i)){
                    userCharm.valor = resObj.getInt("usr_inven_chrm_valor_"+i);
                }
                if (resObj.containsKey("usr_inven_chrm_hi_itmid_"+i)){
                    userCharm.highlightItemId = resObj.getInt("usr_inven_chrm_hi_itmid_"+i);
                    ItemBase highlightItemBase = getItemBase(userCharm.highlightItemId);
                    engine.assetCacher.checkItemFullDownloaded(highlightItemBase);
                    userCharm.highlightItemBase = highlightItemBase;
                }else{
                    userCharm.highlightItemId = -1;
                    userCharm.highlightItemBase = null;
                }
                userCharm.totalExp = totalExp;
                userCharm.setProgress(progress);
                if (isSelf && upgradeCost > 0) { userCharm.setUpgradeCost(upgradeCost); }
                userCharm.bgAsset = bgAsset;
                userCharm.platformAsset = platformAsset;
                userCharm.fxColorString = fxColorString;
                userCharm.fxSeed = fxSeed;
                userCharmClientLists.submitCharmToMainList(userCharm); // a single object stored in multiple lists: main, availables, and this one keyed by id
                if( isMain) {
                    userCharmClientLists.setMainCharm(userCharm);
                    UserCG user = engine.initializer.getUser(userId);
                    if (user != null){
                        user.mainCharmId = charmId;
                    }
                }
            } else { break;}
        }
    }
    // bulk focus method
    private void extractUserItemFocusInfo(ISFSObject resObj) {
        int userId = resObj.getInt("uid_itm");
        boolean isSelf = false;
        if (userId == engine.initializer.getSelf().id) isSelf = true;
        UserItemClientLists userItemClientLists = getUserItemClientLists(userId);
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("usr_inven_itm_id_"+i)) {
                int itemId = resObj.getInt("usr_inven_itm_id_" + i);
                int dataCount = resObj.getInt("usr_inven_itm_cnt_" + i);
                int platformAssetId = resObj.getInt("usr_inven_itm_pfid_" + i);
                int bgAssetId = resObj.getInt("usr_inven_itm_bgid_" + i);
                SmartLog.log("StoreManager extractItem pf/bg: "+platformAssetId+"/"+bgAssetId);
                ShopPlatformAssetWrapper platformAsset = getShopPlatformAsset(platformAssetId);
                ShopBgAssetWrapper bgAsset = getShopBgAsset(bgAssetId);
                engine.assetCacher.checkPlatformFullDowloaded(platformAsset);
                engine.assetCacher.checkBgFullDowloaded(bgAsset);

                // get cached item
                UserItem userItem = userItemClientLists.getItem(itemId);
                userItem.setCharmCount(dataCount);
                userItem.bgAsset = bgAsset;
                userItem.platformAsset = platformAsset;
                userItemClientLists.submitItemToMainList(userItem); // a single object stored in multiple lists: main, availables, and this one keyed by id
                userItemClientLists.setDisplayItem(userItem);
            }else{ break;}
        }
    }

    /**
     * An entry is a charm when its charm key is present; otherwise the item key must be present.
     * Names, thumbnails and rarity come from the cached bases, so extractFromMachinePreviewlist
     * reads definitions first.
     */
    private void extractPreviewCharmList(ISFSObject resObj) {
        List<ScrollingCacheableWrapper> outgoingList = new ArrayList<>();
        boolean isMaxRetreive = resObj.getBool("max");
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("machine_prevw_ord_id_"+i)) {
                ScrollingCacheableWrapper wrapper = new ScrollingCacheableWrapper();
                wrapper.orderId = resObj.getInt("machine_prevw_ord_id_"+i);
                if (resObj.containsKey("machine_prevw_chrm_id_" + i)) {
                    int chrmId = resObj.getInt("machine_prevw_chrm_id_" + i);
                    // asset goes to wrapper
                    CharmBase charmBase = getCharmBase(chrmId);
                    wrapper.name = charmBase.name;
                    wrapper.cacheable = charmBase.getImageThumbnail();
                    wrapper.is_charm = true;
                    wrapper.id = chrmId;
                    wrapper.rarity = charmBase.rarity;
                } else {
                    // get cached base for item
                    int itmId = resObj.getInt("machine_prevw_itm_id_" + i);
                    ItemBase itemBase = getItemBase(itmId);
                    wrapper.name = itemBase.name;
                    wrapper.cacheable = itemBase.getImageThumbnail();
                    wrapper.is_item = true;
                    wrapper.id = itmId;
                    wrapper.rarity = itemBase.rarity;
                }
                outgoingList.add(wrapper);
            }else{ break;}
        }
        engine.game.onMachinePreviewGot(outgoingList,isMaxRetreive);
    }

    /**
     * Unlock state depends on the focused charm's level. With no focus charm the exception is
     * logged and the level stays 0, so only colours needing level 0 or less show as unlocked.
     */
    public void extractAuraColorList(ISFSObject resObj) {
        List<ScrollingCacheableWrapper> outgoingList = new ArrayList<>();
        int userLevel = 0;
        try{
            userLevel = getFocusUserCharm().level;
        }catch (Exception e){
            SmartLog.logError(e);
        }

        boolean isMaxRetreive = resObj.getBool("max");
        String baseAssetPath = resObj.getUtfString("assetPath");

        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("color_"+i)) {
                ScrollingCacheableWrapper wrapper = new ScrollingCacheableWrapper();
                int orderId = resObj.getInt("ord_id_"+i);
                int level = resObj.getInt("lev_"+i);
                String hexColor = resObj.getUtfString("color_"+i);
                Color color = Color.valueOf(hexColor);
                SmartLog.log("StoreManger ExtractAuraColors COLOR/level: "+hexColor+"/"+level);
                engine.assetCacher.checkBaseColorHolderExists(baseAssetPath);
                wrapper.orderId = orderId;
                wrapper.name = "Level "+ level;
                // At level 5, a colour that needs level 5 shows its colour on the shared base
                // holder. One that needs level 10 keeps its colour in lockedColor and shows the
                // default locked asset.
                if (userLevel >= level){
                    wrapper.color = color;
                    wrapper.cacheable = engine.assetCacher.baseColorHolder;
                }else{
                    // set color as locked color and engine cacher
                    wrapper.lockedColor = color;
                    engine.assetCacher.checkLockedAssetLoaded();
                    wrapper.cacheable = engine.assetCacher.defaultLockedAssetCacheable;
                }
                wrapper.required_int = level;
                wrapper.is_charm_aura_color = true;
                wrapper.id = i;
                outgoingList.add(wrapper);
            }else{ break;}
        }
        engine.game.onShopCharmAuraColorsGot(outgoingList,isMaxRetreive);
    }

    /**
     * Requires "max" and, per entry, the order, valor and id keys. The order and required valor
     * are also stored on the cached platform wrapper. The focused charm's valor decides the
     * unlock, or 0 with no focus.
     */
    public void extractPlatformAssetList(ISFSObject resObj) {
        List<ScrollingCacheableWrapper> outgoingList = new ArrayList<>();
        int userValor = 0;
        try{
            userValor = getFocusUserCharm().valor;
        }catch (Exception e){
            SmartLog.logError(e);
        }

        boolean isMaxRetreive = resObj.getBool("max");
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("pf_asset_id_"+i)) {
                ScrollingCacheableWrapper wrapper = new ScrollingCacheableWrapper();
                int orderId = resObj.getInt("ord_id_"+i);
                int requiredValor = resObj.getInt("pf_asset_val_"+i);
                int itemId = resObj.getInt("pf_asset_id_"+i);

                ShopPlatformAssetWrapper platformWrapper = getShopPlatformAsset(itemId);
                platformWrapper.order_id = orderId;
                platformWrapper.valor_required = requiredValor;
                engine.assetCacher.checkPlatformThumbnailDowloaded(platformWrapper);
                wrapper.orderId = orderId;
                wrapper.name = "Valor "+requiredValor;
                // With 120 valor, a platform needing 100 shows its thumbnail, while one needing
                // 150 shows the shared locked placeholder.
                if (userValor >= requiredValor){
                    wrapper.cacheable = platformWrapper.thumbnailImage;
                }else{
                    engine.assetCacher.checkLockedAssetLoaded();
                    wrapper.cacheable = engine.assetCacher.defaultLockedAssetCacheable;
                }
                wrapper.is_shop_platform_asset = true;
                wrapper.id = itemId;
                outgoingList.add(wrapper);
            }else{ break;}
        }
        engine.game.onShopPlatformAssetsGot(outgoingList,isMaxRetreive);
    }

    /**
     * Same flow as extractPlatformAssetList, applied to background assets and their cached
     * wrappers.
     */
    public void extractBgAssetList(ISFSObject resObj) {
        List<ScrollingCacheableWrapper> outgoingList = new ArrayList<>();
        int userValor = 0;
        try{
            userValor = getFocusUserCharm().valor;
        }catch (Exception e){
            SmartLog.logError(e);
        }

        boolean isMaxRetreive = resObj.getBool("max");
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("bg_asset_id_"+i)) {
                ScrollingCacheableWrapper wrapper = new ScrollingCacheableWrapper();
                int orderId = resObj.getInt("ord_id_"+i);
                int requiredValor = resObj.getInt("bg_asset_val_"+i);
                int itemId = resObj.getInt("bg_asset_id_"+i);

                ShopBgAssetWrapper bgAssetWrapper = getShopBgAsset(itemId);
                bgAssetWrapper.order_id = orderId;
                bgAssetWrapper.valor_required = requiredValor;
                engine.assetCacher.checkBgThumbnailDowloaded(bgAssetWrapper);
                wrapper.orderId = orderId;
                wrapper.name = "Valor "+requiredValor;
                if (userValor >= requiredValor){
                    wrapper.cacheable = bgAssetWrapper.thumbnailImage;
                }else{
                    engine.assetCacher.checkLockedAssetLoaded();
                    wrapper.cacheable = engine.assetCacher.defaultLockedAssetCacheable;
                }
                wrapper.is_shop_bg_asset = true;
                wrapper.id = itemId;
                outgoingList.add(wrapper);
            }else{ break;}
        }
        engine.game.onShopBgAssetsGot(outgoingList,isMaxRetreive);
    }

    /**
     * Item counterpart of extractUserCharmList: it needs "uid_itm" and "max", updates cached
     * UserItems in place, sorts by id, and calls back only when allowCallback is set.
     */
    public List<UserItem> extractUserItemList(ISFSObject resObj, boolean allowCallback) {
        List<UserItem> outgoingList = new ArrayList<>();
        int userId = resObj.getInt("uid_itm");
        boolean isMaxRetreive = resObj.getBool("max");
        UserItemClientLists userItemClientLists = getUserItemClientLists(userId);
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("usr_inven_itm_id_"+i)) {
                int itemId = resObj.getInt("usr_inven_itm_id_" + i);
                int dataCount = resObj.getInt("usr_inven_itm_cnt_" + i);
                int order_id = resObj.getInt("usr_inven_itm_ord_" + i);
                // get cached item
                UserItem userItem = userItemClientLists.getItem(itemId);
                userItem.order_id_reg = order_id;
                userItem.setCharmCount(dataCount);
                outgoingList.add(userItem);
                userItemClientLists.submitItemToMainList(userItem); // adds to master
            }else{ break;}
        }
        userItemClientLists.sortTopItemsById();
        if (allowCallback) engine.game.onUserItemsGot(outgoingList,isMaxRetreive);
        return outgoingList;
    }

    /**
     * Requires "uid_chrm" and "chrm_id". Each item is obtained from the charm by its unique id, so
     * the items belong to that user's cached charm.
     */
    public List<CharmItem> extractCharmItemList(ISFSObject resObj) {
        List<CharmItem> outgoingList = new ArrayList<>();
        SmartLog.log("StoreManager extractCharmItemList resObj: " + resObj.getDump());
        // get user id to check lists
        int userId = resObj.getInt("uid_chrm");
        // get charm id to check
        int charmId = resObj.getInt("chrm_id");
        // get user charm object
        UserCharmClientLists userCharmClientLists = getUserCharmClientLists(userId);
        UserCharm userCharm = userCharmClientLists.getCharm(charmId);
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("usr_chrm_itm_unqid_"+i)) {
                int uniqueId = resObj.getInt("usr_chrm_itm_unqid_" + i);
                int itemId = resObj.getInt("usr_chrm_itm_id_" + i);
                long itemHighlightExpires = resObj.getLong("usr_chrm_itm_exp_" + i);
                int order_id = resObj.getInt("usr_chrm_itm_ord_" + i);
                boolean isGift = resObj.getBool("usr_chrm_itm_gft_"+i);

                ItemBase itemBase = getItemBase(itemId);
                CharmItem charmItem = userCharm.getChestItem(uniqueId,itemId,itemBase);
                charmItem.order_id = order_id;
                charmItem.user_id = userId;
                charmItem.expires_millis = itemHighlightExpires;
                charmItem.isGift = isGift;
                // The gift message and sender are read only for gifts that carry a message key;
                // when it is present, the sender id key must also be present.
                if (isGift && resObj.containsKey("usr_chrm_itm_gft_msg_" + i)){
                    charmItem.giftMessage = resObj.getUtfString("usr_chrm_itm_gft_msg_"+i);
                    SmartLog.log("gft msg: "+charmItem.giftMessage);
                    charmItem.giftFromUser_id = resObj.getInt("usr_chrm_itm_gft_uid_"+i);
                }
                SmartLog.log("StoreManager extractCharmItemList unique_id/item_id/order: "+uniqueId+"/"+itemId+"/"+order_id);
                outgoingList.add(charmItem);
            }else{ break;}
        }
        return outgoingList;
    }

    /**
     * Both daily flags must be in the reply. The slide must already be registered, because its
     * spin buttons are updated at once.
     */
    public void onDailyRewardsGotten(ISFSObject resObj) {
        extractRewardWheels(resObj);
        spinAlreadyUsedToday = resObj.getBool("basicShopSpinTakenAlreadyToday");
        spinVipAlreadyUsedToday = resObj.getBool("vipShopSpinTakenAlreadyToday");
        dailyRewardsBeingCheckedFor = false;
        slideRewardWheel.updateSpinButtons();
    }

    /**
     * Wheels are reused by id and their images are created once. Types other than the two daily
     * ones only join featuredShopRewardWheels, which only grows.
     */
    private void extractRewardWheels(ISFSObject resObj){
        boolean foundNew = false;
        List<ShopRewardWheel> internalRewardWheels = new ArrayList<>();
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("shp_rwd_whl_id_"+i)){
                String name = resObj.getUtfString("shp_rwd_whl_name_"+i);
                int id = resObj.getInt("shp_rwd_whl_id_"+i);
                String assetPath = resObj.getUtfString("shp_rwd_whl_asset_pth_"+i);
                String assetPathBg = resObj.getUtfString("shp_rwd_whl_asset_bg_"+i);
                String type = resObj.getUtfString("shp_rwd_whl_typ_"+i);
                if (type == null){type = "";}
                ShopRewardWheel shopRewardWheel = getShopRewardWheel(id);
                shopRewardWheel.name = name;
                if (shopRewardWheel.shopRewardWheelImage == null){
                    ShopRewardWheelImage shopRewardWheelImage = new ShopRewardWheelImage(engine);
                    shopRewardWheelImage.setImageName(assetPath);
                    engine.assetCacher.loadCachableAsset(assetPath,shopRewardWheelImage);
                    shopRewardWheel.shopRewardWheelImage = shopRewardWheelImage;
                }
                if (shopRewardWheel.shopRewardWheelImageBg == null){
                    GenericCacheableImage shopRewardWheelImageBg = new GenericCacheableImage(engine);
                    shopRewardWheelImageBg.setImageName(assetPathBg);
                    engine.assetCacher.loadCachableAsset(assetPathBg,shopRewardWheelImageBg);
                    shopRewardWheel.shopRewardWheelImageBg = shopRewardWheelImageBg;
                }
                shopRewardWheel.assetPath = assetPath;
                shopRewardWheel.assetPathBg = assetPathBg;
                shopRewardWheel.type = type;

                if (type.equals("DAILY_BASIC")){regularRewardWheel = shopRewardWheel;}
                else if (type.equals("DAILY_VIP")){vipRewardWheel = shopRewardWheel;}
                SmartLog.log("Extracted wheel, id/name: "+id+"/"+name);
                internalRewardWheels.add(shopRewardWheel);
            }else{ break; }
        }
        for (ShopRewardWheel shopRewardWheel:internalRewardWheels){
            if (!featuredShopRewardWheels.contains(shopRewardWheel))
            {
                featuredShopRewardWheels.add(shopRewardWheel);
                foundNew = true;
            }
        }
    }

    /**
     * Only one reward is animated and announced, soft before hard. The daily flag for the current
     * type is set, while DEV spins set neither. The type is then reset to DAILY_BASIC, so a VIP
     * spin must call setSpinType again.
     */
    public void finishSpin() {
        // animate the cur
        if (softCurJustRewarded > 0){
            flySoftCurrencyFlock(softCurJustRewarded,engine.width*0.5f,engine.height*0.5f);
            engine.alertManager.alert("You won "+softCurJustRewarded+" Gum!");
            engine.game.assetProvider.playSound(engine.game.assetProvider.wheelGumObtained);
        }else if (hardCurJustRewarded > 0){
            flyHardCurrencyFlock(hardCurJustRewarded,engine.width*0.5f,engine.height*0.5f);
            engine.alertManager.alert("You won "+hardCurJustRewarded+" Gem!");
            engine.game.assetProvider.playSound(engine.game.assetProvider.wheelGemsObtained);
        }
        switch (currentShopSpinType){
            case DAILY_BASIC: spinAlreadyUsedToday = true; break;
            case DAILY_VIP: spinVipAlreadyUsedToday = true;break;
            default: break;
        }
        currentShopSpinType = SpinType.DAILY_BASIC;
        engine.netManager.getShopOverviewInfo();
    }

    /**
     * DEV spins use the regular wheel. The result is null until extractRewardWheels has supplied a
     * wheel of the matching type.
     */
    public ShopRewardWheel getCurrentWheel(){
        switch (currentShopSpinType){
            case DAILY_BASIC: currentWheel = regularRewardWheel; break;
            case DAILY_VIP: currentWheel = vipRewardWheel;break;
            case DEV: currentWheel = regularRewardWheel;break;
        }
        return currentWheel;
    }
    /**
     * Same type-to-wheel mapping as getCurrentWheel, followed by a redraw request to the
     * registered slide.
     */
    public void updateWheel(){
        switch (currentShopSpinType){
            case DAILY_BASIC: currentWheel = regularRewardWheel; break;
            case DAILY_VIP: currentWheel = vipRewardWheel;break;
            case DEV: currentWheel = regularRewardWheel;break;
        }
        slideRewardWheel.updateWheel();
    }

    /**
     * Sizes the rings on the first flight. The coins fly from (x, y) to the soft ring's centre
     * near the top edge. Setting both flags makes the rings slide in and the coins render, and the
     * trailing flag is false here but true in flyHardCurrencyFlock.
     */
    public void flySoftCurrencyFlock(int currencyCount, float x, float y){
        CoinFlock flock = new CoinFlock(engine);
        if (!currencyRingsSized){sizeCurrencyRings();}
        flock.init(engine.game.assetProvider.softCur, Color.WHITE, currencyCount,x,y,currencyRingPair.getSoftCentX(),engine.height - (currencyRingPair.bounds.height*0.5f),false);
        overlayEffectsActive = true;
        currencyRingsActive = true;
        coinFlocks.add(flock);
    }

    public void flyHardCurrencyFlock(int currencyCount, float x, float y){
        CoinFlock flock = new CoinFlock(engine);
        if (!currencyRingsSized){sizeCurrencyRings();}
        flock.init(engine.game.assetProvider.hardCur, Color.WHITE, currencyCount,x,y,currencyRingPair.getHardCentX(),engine.height - (currencyRingPair.bounds.height*0.5f),true);
        overlayEffectsActive = true;
        currencyRingsActive = true;
        coinFlocks.add(flock);
    }

    /**
     * Anchors the panel at the top of the screen, with a mindim of 800 giving x 200, y height-200,
     * width 400 and height 200. It runs once, so a later change to mindim is not picked up.
     */
    public void sizeCurrencyRings() {
        currencyRingsSized = true;
        currencyRingPair.set(engine.mindim*0.25f,engine.height - (engine.mindim*0.25f),engine.mindim*0.5f,engine.mindim*0.25f);
    }

    /**
     * Skips begin and end when nothing is visible. The method opens its own batch pass, so the
     * caller must not have the batch already begun.
     */
    public void renderOverlayEffects(SpriteBatch spriteBatch, float delta) {
        if (!overlayEffectsActive && !currencyRingsActive){ return;}
        spriteBatch.begin();
        renderFlyingCoins(spriteBatch,delta);
        spriteBatch.end();
    }

    private void renderFlyingCoins(SpriteBatch spriteBatch,float delta) {
        if (currencyRingsActive){
            // wobble ring when resting
            if (currencyRingsAlpha == 1){
                wobbleTweenAge += delta;
                wobbleTweenIntensity -= 2 * delta;
                if (wobbleTweenIntensity < 0){wobbleTweenIntensity = 0;}
                yTweener = (float) Math.sin(wobbleTweenAge*9) * engine.mindim * -0.07f * wobbleTweenIntensity;
            }else{
                yTweener = 0;
            }
            // slide in and out
            if (!overlayEffectsActive){
                currencyRingsWaitBeforeLeaving += delta;
                if (currencyRingsWaitBeforeLeaving > 0.6f){
                    currencyRingsAlpha -= 3 * delta;
                    if (currencyRingsAlpha < 0){
                        currencyRingsAlpha = 0;
                        wobbleTweenAge = 0;
                        wobbleTweenIntensity = 1;
                        currencyRingsActive = false;
                        currencyRingPair.setCurrencyCounts(userSoftCurrencyCount,userHardCurrencyCount);
                    }
                }
            }else{
                // While coins fly the countdown resets and alpha rises 3.5 per second, so the
                // panel is fully in after about 0.29 s.
                currencyRingsWaitBeforeLeaving = 0;
                currencyRingsAlpha += 3.5f * delta;
                if (currencyRingsAlpha > 1){currencyRingsAlpha = 1;}
            }
            // A 70% black backing is drawn under the rings and moved by the same offset: at alpha
            // 0 it sits one full panel height above its resting place.
            spriteBatch.setColor(0,0,0,0.7f);
            spriteBatch.draw(engine.assets.button,currencyRingPair.bounds.x,
                    currencyRingPair.bounds.y + (currencyRingPair.bounds.height * (1-currencyRingsAlpha)) + yTweener,
                    currencyRingPair.bounds.width,
                    currencyRingPair.bounds.height);

            // The tint is set back to opaque white so later draws in this batch are not darkened.
            spriteBatch.setColor(1,1,1,1);

            // The same slide and wobble offset is passed in panel-height units, so the rings move
            // together with their backing.
            currencyRingPair.renderOffsetY(spriteBatch,delta,1,(1-currencyRingsAlpha)+ (yTweener / currencyRingPair.getHeight()));
        }

        if (overlayEffectsActive){
            // fly coins from origin to target
            for (CoinFlock flock:coinFlocks){
                flock.render(spriteBatch,delta);
            }
            // Landed flocks add their amount to the displayed ring value, so a display of 500 plus
            // a landed flock of 25 shows 525.
            if (coinFlocksToRemove.size() > 0){
                for (CoinFlock flock:coinFlocksToRemove){
                    coinFlocks.remove(flock);
                    if (flock.isHardCur){
                        currencyRingPair.setHardCurrencyCounts(currencyRingPair.hardCurDisplay + flock.currencyCount);
                    }else{
                        currencyRingPair.setSoftCurrencyCounts(currencyRingPair.softCurDisplay + flock.currencyCount);
                    }
                }
                coinFlocksToRemove.clear();
            }
            // An empty flock list turns the overlay off, which starts the rings' leave countdown
            // on the next frame.
            if (coinFlocks.size() < 1){overlayEffectsActive = false;}
        }
    }

    /**
     * Skips a flock already queued, so each flock's amount is added to the ring display only once.
     */
    public void onFlockDone(CoinFlock flock) {
        if (!coinFlocksToRemove.contains(flock)){
            coinFlocksToRemove.add(flock);
        }
    }

    /**
     * Also redraws the wheel, so the slide must already be registered.
     */
    public void setSpinType(SpinType spinType) {
        currentShopSpinType = spinType;
        updateWheel();
    }

    /**
     * Definitions are read first so the card names resolve. The shuffle randomises the reveal
     * order, and "capRarity" is required: 0 announces a gift orb and 1–3 rising rarities, while
     * other values raise no alert.
     */
    public void extractFromOpenedCapsule(ISFSObject resObj) {
        extractCharmData(resObj);
        extractItemData(resObj);
        // outgoing list shuffle
        List<CapsuleCard> capsuleCardList = extractCapsuleCharmList(resObj);
        Collections.shuffle(capsuleCardList);

        if (resObj.containsKey("new_charm_bub")){
            engine.bubbleGuide.newCharmInCollection();
        }

        int capRarity = resObj.getInt("capRarity");
        if (capRarity == 1){
            engine.alertManager.alert("Orb opened!");
        }else if (capRarity == 2){
            engine.alertManager.alert("Rare orb opened!");
        }else if (capRarity == 3){
            engine.alertManager.alert("Epic orb opened!");
        }else if (capRarity == 0){
            engine.alertManager.alert("Gift orb opened!");
        }
        engine.game.onCapsuleOpened(capsuleCardList);
    }

    /**
     * These two listening flags are always set as opposites.
     */
    public void setCharmTableListeningCollection() {
        charmTableCollectionListening = true;
        charmTableSelectorMainListening = false;
    }

    public void setCharmTableListeningMainSelector() {
        charmTableCollectionListening = false;
        charmTableSelectorMainListening = true;
    }

    /**
     * Definitions come before the list so each UserCharm's base already has its name and rarity
     * when the UI callback fires.
     */
    public void extractFromUserCharmlist(ISFSObject resObj) {
        // bulk charm properties
        extractCharmData(resObj);
        // bulk charm list and join to above known id seq
        extractUserCharmList(resObj,true);
    }

    public void extractFromMachinePreviewlist(ISFSObject resObj) {
        extractCharmData(resObj);
        extractItemData(resObj);
        extractPreviewCharmList(resObj);
    }

    public void extractFromUserItemlist(ISFSObject resObj) {
        extractItemData(resObj);
        extractUserItemList(resObj,true);
    }

    /**
     * Charm definitions come before focus details. The focus refresh fires even when the reply has
     * no "uid_chrm".
     */
    public void extractFromUserCharmFocusInfo(ISFSObject resObj) {
        // bulk charm properties
        extractCharmData(resObj);
        // focus details for the user's charms
        if (resObj.containsKey("uid_chrm")) {
            extractUserCharmFocusInfo(resObj);
        }
        engine.game.refreshFocusCharm();

    }

    public void extractFromUserItemFocusInfo(ISFSObject resObj) {
        // bulk item properties
        extractItemData(resObj);
        // focus details for the user's items
        if (resObj.containsKey("uid_itm")) {
            extractUserItemFocusInfo(resObj);
        }
        engine.game.refreshFocusItem();

    }

    /**
     * Reads item definitions, then the charm's item list when "uid_chrm" is present. The list
     * itself is not returned; the UI reads the updated charm items after its refresh.
     */
    public void extractFromCharmItemFocusInfo(ISFSObject resObj) {
        extractItemData(resObj);
        if (resObj.containsKey("uid_chrm")) {
            extractCharmItemList(resObj);
        }
        engine.game.refreshFocusCharmItem();
    }

    public void setUserCharmItemsTableUserId(int userId) {
        userCharmItemsTableUserId = userId;
    }

    public int getUserCharmItemsTableUserId() {
        return userCharmItemsTableUserId;
    }

    public void setFocusUserCharm(UserCharm userCharm) {
        focusUserCharm = userCharm;
    }

    public void setFocusCharmBase(CharmBase charmBase) {
        focusCharmBase = charmBase;
    }

    public UserCharm getFocusUserCharm() {
        return focusUserCharm;
    }

    /**
     * Works only on the player's own lists and needs a non-null focusUserCharm. If the focus has
     * order 3 and there are five top charms, index 4 is returned; at order 4 the result is null.
     */
    public UserCharm getNextUserCharm() {
        UserCharm outgoingUserCharm = null;
        UserCharmClientLists userCharmClientLists = userCharmClientlists.get(engine.initializer.getSelf().id);
        if (userCharmClientLists != null && focusUserCharm.order_id_reg < userCharmClientLists.getTopCharms().size()-1){
            outgoingUserCharm = (UserCharm) userCharmClientLists.getTopCharms().get(focusUserCharm.order_id_reg+1);
            if (outgoingUserCharm == null) outgoingUserCharm = null;
        }
        return outgoingUserCharm;
    }

    /**
     * Needs a non-null focusUserCharm; a focus at order 0 has no previous charm and returns null.
     */
    public UserCharm getPreviousUserCharm() {
        UserCharm outgoingUserCharm = null;
        UserCharmClientLists userCharmClientLists = userCharmClientlists.get(engine.initializer.getSelf().id);
        if (userCharmClientLists != null && focusUserCharm.order_id_reg > 0){
            outgoingUserCharm = (UserCharm) userCharmClientLists.getTopCharms().get(focusUserCharm.order_id_reg-1);
            if (outgoingUserCharm == null) outgoingUserCharm = null;
        }
        return outgoingUserCharm;
    }

    /**
     * Item counterpart of getNextUserCharm, indexed by the focused item's order_id_reg in the
     * player's own top items.
     */
    public UserItem getNextUserItem() {
        UserItem outgoingUserItem = null;
        UserItemClientLists userItemClientLists = userItemClientlists.get(engine.initializer.getSelf().id);
        if (userItemClientLists != null && focusUserItem.order_id_reg < userItemClientLists.getTopItems().size()-1){
            outgoingUserItem = (UserItem) userItemClientLists.getTopItems().get(focusUserItem.order_id_reg+1);
            if (outgoingUserItem == null) outgoingUserItem = null;
        }
        return outgoingUserItem;
    }

    public UserItem getPreviousUserItem() {
        UserItem outgoingUserItem = null;
        UserItemClientLists userItemClientLists = userItemClientlists.get(engine.initializer.getSelf().id);
        if (userItemClientLists != null && focusUserItem.order_id_reg > 0){
            outgoingUserItem = (UserItem) userItemClientLists.getTopItems().get(focusUserItem.order_id_reg-1);
            if (outgoingUserItem == null) outgoingUserItem = null;
        }
        return outgoingUserItem;
    }

    public CharmBase getFocusCharmBase() {
        return focusCharmBase;
    }

    public ItemBase getFocusItemBase() {
        return focusItemBase;
    }

    public void setFocusItemBase(ItemBase focusItemBase) {
        this.focusItemBase = focusItemBase;
    }

    public UserItem getFocusUserItem() {
        return focusUserItem;
    }

    public void setFocusUserItem(UserItem focusUserItem) {
        this.focusUserItem = focusUserItem;
    }

    public void forgetUserCharmFocus() {
        focusUserCharm = null;
    }

    public void forgetUserItemFocus() {
        focusUserItem = null;
    }

    public void setLatestSoftCurrencyScreenDestination(float x, float y) {
        latestSoftCurScreenTargetX = x;
        latestSoftCurScreenTargetY = y;
    }

    public void setLatestHardCurrencyScreenDestination(float x, float y) {
        latestHardCurScreenTargetX = x;
        latestHardCurScreenTargetY = y;
    }

    public UserCapsule getFocusUserCapsule() {
        return focusUserCapsule;
    }

    public void setFocusUserCapsule(UserCapsule userCapsule) {
        focusUserCapsule = userCapsule;
    }

    /**
     * Goes through getUserCapsule, so an id below 1 focuses a fresh, uncached capsule.
     */
    public void setFocusUserCapsule(long capsuleId) {
        focusUserCapsule = getUserCapsule(capsuleId);
    }

    /**
     * Switches to orb gifting, remembers the recipient, and then replaces the friend picker with
     * the gift position fragment.
     */
    public void userPickedForCapsuleGift(UserCG focusGiftCapsuleUser) {
        this.setGiftOrbMode();
        this.focusGiftCapsuleUser = focusGiftCapsuleUser;
        engine.game.closeFragment(EngineController.FragmentStateType.SHOP_GIFT_FRIENDS);
        engine.game.openFragment(EngineController.FragmentStateType.SHOP_GIFT_POS,false);
    }

    public UserCG getFocusGiftCapsuleUser() {
        return focusGiftCapsuleUser;
    }

    /**
     * Saves the rewards for finishSpin and hands the target angle to the slide. All three keys
     * must be present.
     */
    public void onWheelSpinResponse(ISFSObject resObj) {
        float degrees = resObj.getFloat("degrees");
        int softCurReward = resObj.getInt("softCurReward");
        int hardCurReward = resObj.getInt("hardCurReward");
        softCurJustRewarded = softCurReward;
        hardCurJustRewarded = hardCurReward;
        slideRewardWheel.setDegreeTarget(degrees);
    }

    public void registerWheelSpinSlide(SlideRewardWheel slideRewardWheel) {
        this.slideRewardWheel = slideRewardWheel;
    }

    /**
     * Needs a focused capsule whenever "hardCurCost" is present; otherwise the reply is ignored.
     */
    public void onCapsuleOpenCostReceived(ISFSObject resObj) {
        if (resObj.containsKey("hardCurCost")){
            int costCur = resObj.getInt("hardCurCost");
            int cardMin = resObj.getInt("cardCountMin");
            int cardMax = resObj.getInt("cardCountMax");
            getFocusUserCapsule().setTimedOpenCost(costCur);
            getFocusUserCapsule().setCardCountMin(cardMin);
            getFocusUserCapsule().setCardCountMax(cardMax);
        }
    }

    /**
     * The gift cost is overwritten every time. The orb, background and popup images are created
     * only once per machine, and empty paths are skipped. Once the background is set,
     * extractCapsules stops requesting this reply.
     */
    public void onCapsuleGiftCostAndAssetReceived(ISFSObject resObj) {
        if (resObj.containsKey("hardCurCost")){
            int costCur = resObj.getInt("hardCurCost");
            String orbAssetPath = resObj.getUtfString("gftOrbAsst");
            int machId = resObj.getInt("machId");
            ShopMachine shopMachine = getShopMachine(machId);
            shopMachine.giftHardCurCost = costCur;
            if (shopMachine.shopCapsuleImage == null){
                ShopCapsuleImage shopCapsuleImage = new ShopCapsuleImage(engine);
                shopCapsuleImage.setImageName(orbAssetPath);
                engine.assetCacher.loadCachableAsset(orbAssetPath,shopCapsuleImage);
                shopMachine.shopCapsuleImage = shopCapsuleImage;
            }
            String assetPathMachineBg = resObj.getUtfString("bgAsset");
            if (assetPathMachineBg == null) assetPathMachineBg = "";
            if (shopMachine.shopMachineBg == null && assetPathMachineBg.length() > 0){
                GenericCacheableImage shopMachineBg = new GenericCacheableImage(engine);
                shopMachineBg.setImageName(assetPathMachineBg);
                engine.assetCacher.loadCachableAsset(assetPathMachineBg,shopMachineBg);
                shopMachine.shopMachineBg = shopMachineBg;
            }
            String assetPathMachinePopup = resObj.getUtfString("popAsset");
            if (assetPathMachinePopup == null) assetPathMachinePopup = "";
            if (shopMachine.shopMachinePopup == null && assetPathMachinePopup.length() > 0){
                GenericCacheableImage shopMachinePopup = new GenericCacheableImage(engine);
                shopMachinePopup.setImageName(assetPathMachinePopup);
                engine.assetCacher.loadCachableAsset(assetPathMachinePopup,shopMachinePopup);
                shopMachine.shopMachinePopup = shopMachinePopup;
            }
        }
    }

    public void setGiftCapsuleQueueExists(boolean val) {
        giftCapsuleQueueExists = val;
    }

    public boolean getGiftCapsuleQueueExists() {
        return giftCapsuleQueueExists;
    }

    /**
     * Applies the same daily-flag rule as finishSpin, but without a reward, alert or type reset.
     */
    public void registerSpinHappened() {
        if (currentShopSpinType == SpinType.DAILY_BASIC){
            spinAlreadyUsedToday = true;
        }else if (currentShopSpinType == SpinType.DAILY_VIP) {
            spinVipAlreadyUsedToday = true;
        }
    }

    /**
     * "bg" is checked before "pf", so a reply carrying both only updates the background. Each
     * wrapper's full image is created once per id.
     */
    public void extractCustomizableAsset(ISFSObject resObj) {
        if (resObj.containsKey("bg")) {
            int id = resObj.getInt("id");
            String assetPath = resObj.getUtfString("ap");
            ShopBgAssetWrapper shopBgAssetWrapper = getShopBgAsset(id);
            if (shopBgAssetWrapper.image == null) {
                SmartLog.log("StoreManager extractCustomizableAsset bg LOADING CACHEABLE id/assetPath: "+id+"/"+assetPath);
                GenericCacheableImage genericCacheableImage = new GenericCacheableImage(engine);
                genericCacheableImage.setImageName(assetPath);
                engine.assetCacher.loadCachableAsset(assetPath, genericCacheableImage);
                shopBgAssetWrapper.image = genericCacheableImage;
            }
        } else if (resObj.containsKey("pf") ) {
            int id = resObj.getInt("id");
            String assetPath = resObj.getUtfString("ap");
            ShopPlatformAssetWrapper shopPlatformAssetWrapper = getShopPlatformAsset(id);
            if (shopPlatformAssetWrapper.image == null) {
                SmartLog.log("StoreManager extractCustomizableAsset pf LOADING CACHEABLE id/assetPath: "+id+"/"+assetPath);
                GenericCacheableImage genericCacheableImage = new GenericCacheableImage(engine);
                genericCacheableImage.setImageName(assetPath);
                engine.assetCacher.loadCachableAsset(assetPath,genericCacheableImage);
                shopPlatformAssetWrapper.image = genericCacheableImage;
            }
        }
    }

    /**
     * Indexing starts at 1, so rarity icons are keyed 1, 2, …. fetchPaths is false so a missing
     * icon does not request the paths again.
     */
    public void extractRarityIconPaths(ISFSObject resObj) {
        for (int i=1; i < 100; i++) {
            if (resObj.containsKey("rar_pth_"+i)) {
                String assetPath = resObj.getUtfString("rar_pth_"+i);
                RarityIconWrapper rarityIcon = getRarityIcon(i,false);
                if (rarityIcon.image == null){
                    GenericCacheableImage genericCacheableImage = new GenericCacheableImage(engine);
                    genericCacheableImage.setImageName(assetPath);
                    engine.assetCacher.loadCachableAsset(assetPath,genericCacheableImage);
                    rarityIcon.image = genericCacheableImage;
                }
            }else{break;}
        }
    }

    /**
     * Reads the same "rar_pth_" keys but from index 0, storing the images in the shop card cache.
     */
    public void extractCardAssetPaths(ISFSObject resObj) {
        for (int i=0; i < 100; i++) {
            if (resObj.containsKey("rar_pth_"+i)) {
                String assetPath = resObj.getUtfString("rar_pth_"+i);
                ShopCardWrapper shopCard = getShopCard(i,false);
                if (shopCard.image == null){
                    GenericCacheableImage genericCacheableImage = new GenericCacheableImage(engine);
                    genericCacheableImage.setImageName(assetPath);
                    engine.assetCacher.loadCachableAsset(assetPath,genericCacheableImage);
                    shopCard.image = genericCacheableImage;
                }
            }else{break;}
        }
    }

    /**
     * All four default paths are read once "chBg" is present and passed to the asset cacher
     * together.
     */
    public void extractDefaultBgPfPaths(ISFSObject resObj) {
        if(resObj.containsKey("chBg")){
            String chBg = resObj.getUtfString("chBg");
            String chPf = resObj.getUtfString("chPf");
            String itBg = resObj.getUtfString("itBg");
            String itPf = resObj.getUtfString("itPf");
            engine.assetCacher.onDefaultBgPfPathsReceived(chBg,chPf,itBg,itPf);
        }
    }

    /**
     * Marks the hover animation as a gesture and applies the new valor to the target charm. The
     * hover fragment opens even if reading the reply fails, using whatever animation values were
     * stored before.
     */
    public void onGestureResult(ISFSObject resObj) {
        try {
            charmHoverFragGestureMode = true;
            charmHoverFragItemMode = false;
            charmHoverFragGiftMode = false;
            int newValor = resObj.getInt("newValor");
            int valorGained = resObj.getInt("valorGained");
            engine.storeManager.gainedValorForAnim = valorGained;
            engine.storeManager.totalValorForAnim = newValor;
            int charmId = resObj.getInt("charmGestId");
            int userId = resObj.getInt("charmGestUid");
            UserCharmClientLists userCharmClientLists = engine.storeManager.getUserCharmClientLists(userId);
            UserCharm userCharm = userCharmClientLists.getCharm(charmId);
            userCharm.valor = newValor;

            engine.game.reOpenFragmentIfOpen(EngineController.FragmentStateType.PROFILE);
            engine.game.reOpenFragmentIfOpen(EngineController.FragmentStateType.USER_CHARM_FOCUS);
            extractCharmData(resObj);

        } catch (Exception e){SmartLog.logError(e);}
        engine.game.openFragment(EngineController.FragmentStateType.CHARM_HOVER_ANIM, false);
    }
    /**
     * Forwards every field to itemManager. A missing key aborts the forward, and the error is
     * logged.
     */
    public void onItemGiftedRecievedResule(ISFSObject resObj) {
        try {
            int charmId = resObj.getInt("chrmId");
            int itemId = resObj.getInt("itmId");
            int item_unique_id = resObj.getInt("chrmItmId");
            int uidGifter = resObj.getInt("uidGft");
            String gifterMsg = resObj.getUtfString("gftMsg");
            String itemName = resObj.getUtfString("itmNm");
            String charmName = resObj.getUtfString("chrmName");
            int valorGained = resObj.getInt("valGained");
            int expGained = resObj.getInt("expGained");
            engine.itemManager.onCharmItemGiftReceived(charmId,itemId,item_unique_id,uidGifter,itemName,gifterMsg,valorGained,expGained,charmName);
        } catch (Exception e){SmartLog.logError(e);}
    }
    /**
     * Only acts when "chrmId" is present. It updates the recipient's charm valor, stores the
     * animation values, and passes the item to itemManager as just gifted. The recipient charm's
     * highlight is left unchanged.
     */
    public void onItemGiftedResult(ISFSObject resObj) {
        engine.game.assetProvider.playSound(engine.game.assetProvider.correctChoice,1f);
        if (resObj.containsKey("msg")) {
            String msg = resObj.getUtfString("msg");
            engine.alertManager.alert(msg);
        }
        if (resObj.containsKey("chrmId")) {
            charmHoverFragGestureMode = false;
            charmHoverFragItemMode = false;
            charmHoverFragGiftMode = true;
            int newValor = resObj.getInt("newValor");
            int valorGained = resObj.getInt("valorGained");
            engine.storeManager.gainedValorForAnim = valorGained;
            engine.storeManager.totalValorForAnim = newValor;
            int newExp = resObj.getInt("newExp");
            int expGained = resObj.getInt("expGained");
            engine.storeManager.gainedExpForAnim = expGained;
            engine.storeManager.totalExpForAnim = newExp;
            SmartLog.log("StoreManager onItemGiftedResult valorGained: "+valorGained);
            int charmId = resObj.getInt("chrmId");
            int itemId = resObj.getInt("itmId");
            int recieverUserId = resObj.getInt("rcptUsrId");
            UserCharmClientLists userCharmClientLists = engine.storeManager.getUserCharmClientLists(recieverUserId);
            UserCharm userCharm = userCharmClientLists.getCharm(charmId);
            userCharm.valor = newValor;
            ItemBase highlightItemBase = getItemBase(itemId);
            engine.assetCacher.checkItemFullDownloaded(highlightItemBase);
            // close current focus item and set up animation condition for itemUse and valorGain
            engine.game.closeFragment(EngineController.FragmentStateType.USER_ITEM_FOCUS);

            engine.storeManager.setFocusCharmBase(userCharm.getCharmBase());
            engine.storeManager.setFocusUserCharm(userCharm);
            engine.itemManager.setItemJustGifted(highlightItemBase);
            engine.game.openFragment(EngineController.FragmentStateType.CHARM_HOVER_ANIM, false);
            engine.game.swirlHilightItemAroundCharm();
        }
    }

    /**
     * Like the gift result but for the player's own charm: the used item becomes its highlight and
     * the charm items table is pointed at the player before the hover animation opens.
     */
    public void onItemUsedResult(ISFSObject resObj) {
        engine.game.assetProvider.playSound(engine.game.assetProvider.correctChoice,1f);
        if (resObj.containsKey("msg")) {
            String msg = resObj.getUtfString("msg");
            engine.alertManager.alert(msg);
        }
        if (resObj.containsKey("chrmId")) {
            charmHoverFragGestureMode = false;
            charmHoverFragItemMode = true;
            charmHoverFragGiftMode = false;
            int newValor = resObj.getInt("newValor");
            int valorGained = resObj.getInt("valorGained");
            engine.storeManager.gainedValorForAnim = valorGained;
            engine.storeManager.totalValorForAnim = newValor;

            int newExp = resObj.getInt("newExp");
            int expGained = resObj.getInt("expGained");
            engine.storeManager.gainedExpForAnim = expGained;
            engine.storeManager.totalExpForAnim = newExp;

            SmartLog.log("StoreManager onItemUsedResult valorGained: "+valorGained);
            int charmId = resObj.getInt("chrmId");
            int itemId = resObj.getInt("itmId");
            UserCharmClientLists userCharmClientLists = engine.storeManager.getUserCharmClientLists(engine.initializer.getSelf().id);
            UserCharm userCharm = userCharmClientLists.getCharm(charmId);
            userCharm.valor = newValor;
            userCharm.highlightItemId = itemId;
            ItemBase highlightItemBase = getItemBase(itemId);
            userCharm.highlightItemBase = highlightItemBase;
            engine.assetCacher.checkItemFullDownloaded(highlightItemBase);
            // close current focus item and set up animation condition for itemUse and valorGain
            engine.game.closeFragment(EngineController.FragmentStateType.USER_ITEM_FOCUS);

            engine.storeManager.setUserCharmItemsTableUserId(engine.initializer.getSelf().id);
            engine.storeManager.setFocusCharmBase(userCharm.getCharmBase());
            engine.storeManager.setFocusUserCharm(userCharm);
            engine.game.openFragment(EngineController.FragmentStateType.CHARM_HOVER_ANIM, false);
            engine.game.swirlHilightItemAroundCharm();
        }
    }

    /**
     * Sets the highlight locally and then asks for fresh focus info. The hint appears only if the
     * charm isn't the main charm and a gift highlight happened in the last 2 minutes (120,000 ms).
     */
    public void onItemHilightedResult(ISFSObject resObj) {
        if (resObj.containsKey("msg")) {
            String msg = resObj.getUtfString("msg");
            engine.alertManager.alert(msg);
        }
        if (resObj.containsKey("chrmId")) {
            int charmId = resObj.getInt("chrmId");
            int itemId = resObj.getInt("itmId");
            UserCharmClientLists userCharmClientLists = engine.storeManager.getUserCharmClientLists(engine.initializer.getSelf().id);
            UserCharm userCharm = userCharmClientLists.getCharm(charmId);
            userCharm.highlightItemId = itemId;
            ItemBase highlightItemBase = getItemBase(itemId);
            userCharm.highlightItemBase = highlightItemBase;
            engine.assetCacher.checkItemFullDownloaded(highlightItemBase);
            // refresh focus
            engine.netManager.getUserFocusCharmInfo(userCharm);
            // hint to set as main charm when highlighting right after a gift
            try {
                if (engine.initializer.getSelf().mainCharmId != charmId &&
                        engine.itemManager.lastHighlightFromGiftTime > System.currentTimeMillis() - 2 * 60000){
                    engine.alertManager.alert("Item highlighted, set "+ userCharm.getName()+ " as main charm to show in room!");
                }
            }catch (Exception e){
                SmartLog.logError(e);
            }
        }
    }

    /**
     * The report is posted with Gdx.app.postRunnable, so it runs on the libGDX render thread at
     * the next frame. Errors are logged and also tracked as an event.
     */
    public void onVideoAdRewarded(String val, int amount) {
        final String bonusVideoGumRewarded = val;
        final int videoReward = amount;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    engine.netManager.reportVideoAdFinished(bonusVideoGumRewarded, videoReward);
                }catch (Exception e){
                    SmartLog.logError("onVideoAdRewarded",e);
                    engine.actionResolver.trackEvent("error","onVideoAdRewarded catch-all",e.toString());
                }
            }});
    }

    /**
     * A reward of 0 or less means the daily video limit is reached.
     */
    public void setNextVideoQuestReward(int videoReward) {
        nextVideoQuestReward = videoReward;
        if (videoReward > 0) {
            earnedTooMuchVideoGumToday = false;
        }else {
            earnedTooMuchVideoGumToday = true;
        }
    }

    /**
     * Adds the reward locally, flies coins from the screen centre, and rechecks quest
     * availability. A missing "softCurVidReward" aborts all of this, and the error is logged.
     */
    public void onVideoAdRewardSuccess(ISFSObject resObj) {
        try {
            int videoReward = resObj.getInt("softCurVidReward");
            engine.alertManager.alert("You earned "+videoReward+" Gum!");
            flySoftCurrencyFlock(videoReward,engine.width * 0.5f,engine.height * 0.5f);
            addSoftCurrencyFromSpecificAction(videoReward);
            engine.game.assetProvider.playSound(engine.game.assetProvider.wheelGumObtained);
            engine.netManager.checkQuestAvailability();
        }catch (Exception e){SmartLog.logError(e);}
    }

    public void setFocusCharmItem(CharmItem charmItem) {
        focusCharmItem = charmItem;
    }

    /**
     * Looks at the user's main charm. Calling it creates empty lists for an unseen user, which
     * have no main charm, so the result is false.
     */
    public boolean hasHighlightItem(UserCG user) {
        boolean hasItem = false;
        UserCharmClientLists userCharmClientLists = engine.storeManager.getUserCharmClientLists(user.id);
        if (userCharmClientLists != null && userCharmClientLists.mainCharm != null && userCharmClientLists.mainCharm.highlightItemBase != null){
            hasItem = true;
        }
        return hasItem;
    }

    public ItemBase getHighlightItem(UserCG user){
        ItemBase outgoing = null;
        UserCharmClientLists userCharmClientLists = engine.storeManager.getUserCharmClientLists(user.id);
        if (userCharmClientLists != null && userCharmClientLists.mainCharm != null && userCharmClientLists.mainCharm.highlightItemBase != null){
            outgoing = userCharmClientLists.mainCharm.highlightItemBase;
        }
        return outgoing;
    }

    /**
     * Ignored outside a room, for non-positive ids, or for unknown users. Otherwise both users'
     * last action times are refreshed and the animation is scheduled on the recipient.
     */
    public void onItemGiftedInRoom(ISFSObject resObj) {
        if (engine.roomManager.getCurrentRoom() == null) return;
        SmartLog.log("*****ITEM GIFTED IN ROOM EFFECT******");
        int itemRecipientId = resObj.getInt("uidItm");
        int senderId = resObj.getInt("uidFrm");
        int itemId = resObj.getInt("itmId");
        if (itemRecipientId < 1 || senderId < 1 || itemId < 1) return;
        UserCG recipientUser = engine.initializer.getUser(itemRecipientId);
        UserCG sender = engine.initializer.getUser(senderId);
        ItemBase itemBase = engine.storeManager.getItemBase(itemId);
        if (recipientUser == null || sender == null || itemBase == null) return;
        // update last action time for both parties
        recipientUser.setLastActionTime(System.currentTimeMillis());
        sender.setLastActionTime(System.currentTimeMillis());
        // download assets
        engine.assetCacher.checkItemFullTinyStageDownloaded(itemBase);
        recipientUser.scheduleItemGiftedAnim(itemBase,sender);
    }

    public void setFocusUserAchievements(UserCG userAchievements) {
        focusUserAchievements = userAchievements;
    }

    public UserCG getFocusUserAchievements() {
        return focusUserAchievements;
    }

    /**
     * Reads a charm or item search result with list callbacks turned off, so results go to the
     * search handlers and not to the collection UI. Charms take precedence when both ids are
     * present.
     */
    public void onSearchedCharmsResult(ISFSObject resObj) {
        if (resObj.containsKey("uid_chrm")) {
            // basics stored in cached base charms
            extractCharmData(resObj);
            List<UserCharm> userCharms = extractUserCharmList(resObj, false);
            engine.game.onSearchedCharmsFound(userCharms);
        }else if (resObj.containsKey("uid_itm")) {
            extractItemData(resObj);
            List<UserItem> userItems = extractUserItemList(resObj, false);
            engine.game.onSearchedItemsFound(userItems);
        }
    }

    public void setCollectionDrilldownCharmValor(boolean val) {
        collectionDrilldownCharmValor = val;
    }

    public boolean getCollectionDrilldownCharmValor() {
        return collectionDrilldownCharmValor;
    }

    public int getCollectionDrilldownUserId() {
        return collectionDrilldownUserId;
    }

    public void setCollectionDrilldownUserId(int collectionDrilldownUserId) {
        this.collectionDrilldownUserId = collectionDrilldownUserId;
    }

    public void setAchDrilldownType(AchDrilldownType achievementsRequestType) {
        achDrilldownType = achievementsRequestType;
    }

    public int getUserHardCurrencyCount() {
        return userHardCurrencyCount;
    }
    public void setUserHardCurrencyCount(int userHardCurrencyCount) {
        this.userHardCurrencyCount = userHardCurrencyCount;
    }

    public int getUserSoftCurrencyCount() {
        return userSoftCurrencyCount;
    }

    public void setUserSoftCurrencyCount(int userSoftCurrencyCount) {
        this.userSoftCurrencyCount = userSoftCurrencyCount;
    }

    /**
     * A miss creates and caches a placeholder whose image extractRarityIconPaths fills in later.
     * Paths are requested only when fetchPaths is set and the cache is still empty.
     */
    public RarityIconWrapper getRarityIcon(int id, boolean fetchPaths) {
        RarityIconWrapper wrapper;
        if (rarityIconWrappers.containsKey(id)){
            wrapper = rarityIconWrappers.get(id);
        }else{
            if (rarityIconWrappers.size() < 1 && fetchPaths) {
                engine.netManager.getRarityIconPaths();
            }
            wrapper = new RarityIconWrapper(id);
            rarityIconWrappers.put(id,wrapper);
        }
        return wrapper;
    }

    /**
     * Same placeholder and single-request rule as getRarityIcon, for the shop card images.
     */
    public ShopCardWrapper getShopCard(int id, boolean fetchPaths) {
        ShopCardWrapper wrapper;
        if (shopCardWrappers.containsKey(id)){
            wrapper = shopCardWrappers.get(id);
        }else{
            if (shopCardWrappers.size() < 1 && fetchPaths) {
                engine.netManager.getShopCardPaths();
            }
            wrapper = new ShopCardWrapper(id);
            shopCardWrappers.put(id,wrapper);
        }
        return wrapper;
    }

    /**
     * Get-or-create by asset id. The wrapper's thumbnail is filled by the asset cacher checks, and
     * its full image by extractCustomizableAsset.
     */
    public ShopBgAssetWrapper getShopBgAsset(int assetId) {
        ShopBgAssetWrapper wrapper;
        if (shopBgAssetWrappers.containsKey(assetId)){
            wrapper = shopBgAssetWrappers.get(assetId);
        }else{
            wrapper = new ShopBgAssetWrapper(assetId);
            shopBgAssetWrappers.put(assetId,wrapper);
        }
        return wrapper;
    }

    public ShopPlatformAssetWrapper getShopPlatformAsset(int assetId) {
        ShopPlatformAssetWrapper wrapper;
        if (shopPlatformAssetWrappers.containsKey(assetId)){
            wrapper = shopPlatformAssetWrappers.get(assetId);
        }else{
            wrapper = new ShopPlatformAssetWrapper(assetId);
            shopPlatformAssetWrappers.put(assetId,wrapper);
        }
        return wrapper;
    }

    /**
     * A purchasable, identified by its server id and matched to store results through gp_sku.
     */
    public class StorePurchasable{
        public final int id;
        public GenericCacheableImage image;
        public String name;
        public boolean is_product;
        public boolean is_subscription;
        public String gp_sku;
        public String localPrice;
        public String billingPeriod;
        public String description;
        public boolean is_hard_currency;
        public boolean is_soft_currency;
        public int orderId;

        public StorePurchasable(int id) {
            this.id = id;
        }

        /**
         * Clears the price, billing period and description, so a reused object never shows values
         * left over from a previous reply.
         */
        public void init(String name, boolean is_product, boolean is_subscription, String gp_sku) {
            this.name = name;
            this.is_product = is_product;
            this.is_subscription = is_subscription;
            this.gp_sku = gp_sku;
            localPrice = "";
            billingPeriod = "";
            description = "";
        }

        public GenericCacheableImage getImage() {
            return image;
        }

        public int getOrderId() {
            return orderId;
        }
    }

    /**
     * Shared definition of a charm. Until a reply supplies values it has a white fx colour, seed
     * 1, scale 1 and an empty name.
     */
    public class CharmBase{
        public int id;
        public String assetPathFull;
        public String assetPathTn;
        CharmImageThumbnail imgThumbnail;
        CharmImageFull charmImageFull;
        CharmImageFullTiny charmImageFullTiny;
        private int rarity;
        Color fxColor = Color.WHITE;
        long fxSeed = 1l;
        public float scale = 1;
        public float YPosAboveGround = 0;
        public String name = "";

        public CharmBase(){
        }

        public void setImageThumbnail(CharmImageThumbnail imgThumbnail) {
            this.imgThumbnail = imgThumbnail;
        }

        public CharmImageThumbnail getImageThumbnail() {
            return imgThumbnail;
        }

        public void setImageFull(CharmImageFull imageFull) {charmImageFull = imageFull; }

        public CharmImageFull getImageFull() { return charmImageFull; }

        public void setImageFullTiny(CharmImageFullTiny imageFullTiny) {charmImageFullTiny = imageFullTiny; }

        public CharmImageFullTiny getImageFullTiny() { return charmImageFullTiny; }

        public void setFxSeed(long fxSeed) {
            this.fxSeed = fxSeed;
        }

        /**
         * Parses a hex colour string with libGDX Color.valueOf.
         */
        public void setFxColor(String fxColor) {
            this.fxColor = Color.valueOf(fxColor);
        }

        public Color getFxColor() { return fxColor; }

        public long getFxSeed() { return fxSeed; }

        public void setRarity(int rarity) {
            this.rarity = rarity;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setYPosAboveGround(float yPosAboveGround) {
            this.YPosAboveGround = yPosAboveGround;
        }

        public int getRarity() {
            return rarity;
        }
    }

    /**
     * Shared definition of an item. extractItemData fills it only with positive values, so unset
     * numbers stay at their defaults.
     */
    public class ItemBase{
        public int id;
        public String assetPathFull;
        public String assetPathTn;
        ItemImageFull imageFull;
        ItemImageThumbnail imgThumbnail;
        GenericCacheableImage imageFullTinyStage;
        private int rarity;
        public float scale = 1;
        public float YPosAboveGround = 0;
        public String name = "";
        public int minutes;
        public int hours;
        public int softCurGiftCost;

        public ItemBase(){
        }

        public void setImageFullTinyStage(GenericCacheableImage image) {imageFullTinyStage = image; }

        public GenericCacheableImage getImageFullTinyStage() { return imageFullTinyStage; }

        public void setImageFull(ItemImageFull imageFull) {this.imageFull = imageFull; }

        public ItemImageFull getImageFull() { return imageFull; }

        public void setImageThumbnail(ItemImageThumbnail imgThumbnail) {
            this.imgThumbnail = imgThumbnail;
        }

        public ItemImageThumbnail getImageThumbnail() {
            return imgThumbnail;
        }

        public void setRarity(int rarity) {
            this.rarity = rarity;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setYPosAboveGround(float yPosAboveGround) {
            this.YPosAboveGround = yPosAboveGround;
        }

        public int getRarity() {
            return rarity;
        }
        /**
         * Whole hours come from integer division, so 150 minutes gives 2 hours.
         */
        public void setMinutes(int minutes) {
            this.minutes = minutes;
            this.hours = minutes/60;
        }
    }

    /**
     * A capsule held by the player. slotPosition -5 marks the stacked gift capsule, and
     * expirationMillis is an absolute time meant for getCapsuleTimeString.
     */
    public class UserCapsule {
        public long capsuleId;
        public int hardCurTimedOpenCost;
        public int cardCountMin;
        public int cardCountMax;
        String expirationPretty;
        public String assetPath;
        public ShopCapsuleImage shopCapsuleImage;
        public int machineId;
        public int rarity;
        int slotPosition;
        long expirationMillis;

        public UserCapsule(long capsuleId) {
            this.capsuleId = capsuleId;
        }

        public int getSlotPosition() {
            return slotPosition;
        }

        public long getExpirationMillis() {
            return expirationMillis;
        }

        public void setTimedOpenCost(int hardCurTimedOpenCost) {
            this.hardCurTimedOpenCost = hardCurTimedOpenCost;
        }

        public void setCardCountMin(int cardCountMin) {
            this.cardCountMin = cardCountMin;
        }

        public void setCardCountMax(int cardCountMax) {
            this.cardCountMax = cardCountMax;
        }
    }

    public class RarityIconWrapper{
        int rarity; // may match index
        public GenericCacheableImage image;

        public RarityIconWrapper(int id) {
            this.rarity = id;
        }
    }

    public class ShopCardWrapper{
        int rarity; // may match index
        public GenericCacheableImage image;

        public ShopCardWrapper(int id) {
            this.rarity = id;
        }
    }

    /**
     * A currency exchange offer. featured_order is zero-based, and -1 means the item is not
     * featured.
     */
    public class InternalCurrencyPurchasableWrapper{
        public int id;
        public int featured_order;
        public GenericCacheableImage image;
        public String assetPath;
        public String description;
        public String name;
        public int hard_cur_cost;
        public int soft_cur_cost;
        public int hard_cur_reward;
        public int soft_cur_reward;

        public InternalCurrencyPurchasableWrapper(int id) {
            this.id = id;
        }
    }

    public class ShopBgAssetWrapper{
        public int order_id;
        public int valor_required;
        public int id;
        public GenericCacheableImage thumbnailImage;
        public GenericCacheableImage image;

        public ShopBgAssetWrapper(int id) {
            this.id = id;
        }
    }

    public class ShopPlatformAssetWrapper{
        public int order_id;
        public int valor_required;
        public int id;
        public GenericCacheableImage thumbnailImage;
        public GenericCacheableImage image;

        public ShopPlatformAssetWrapper(int id) {
            this.id = id;
        }
    }
}
