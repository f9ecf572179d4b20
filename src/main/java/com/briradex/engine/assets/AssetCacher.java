/*
 * Queues image requests from the UI and moves each one through finding a cached copy on disk,
 * downloading it, and loading it as a texture through a libGDX AssetManager. Load methods build a
 * CacheItem with a save path under the "Drarora" folder and pass it to addCacheItem, which
 * alternates items between two queues. update, called with a frame delta, pumps the AssetManager
 * and starts a thread for each non-empty queue that runs updateCacheQueue on that queue's head
 * item. initLoading must run before anything that reads prefs, and it decides whether a stored
 * download-link prefix is fresh enough or a new one must be fetched. The class also holds lazily
 * created store images, default charm and item backgrounds, cache-size checks and the photo-upload
 * request flag.
 */
package com.briradex.engine.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineTools;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.AvatarType;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.CharmImageFull;
import com.briradex.engine.ui.element.CharmImageFullTiny;
import com.briradex.engine.ui.element.CharmImageThumbnail;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.ItemImageFull;
import com.briradex.engine.ui.element.ItemImageThumbnail;
import com.briradex.engine.ui.element.PostFeatureImage;
import com.briradex.engine.ui.element.PostFeatureImageLarge;
import com.briradex.engine.ui.element.ProfBgImage;
import com.briradex.engine.ui.element.ProfPicImageLarge;
import com.briradex.engine.ui.element.ResponseFeatureImage;
import com.briradex.engine.ui.element.ResponseFeatureImageLarge;
import com.briradex.engine.ui.element.RoomGroupFeatureImage;
import com.briradex.engine.ui.element.ThreadFeatureImage;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.briradex.engine.ui.element.VipProfBorderImage;
import com.briradex.engine.ui.element.VipProfBorderImagePop1;
import com.briradex.engine.ui.element.VipProfBorderImagePop2;
import com.briradex.engine.ui.element.VipProfBorderImagePop3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AssetCacher {

    /**
     * Stages a CacheItem passes through in updateCacheQueue: FINDING chooses the next stage,
     * DOWNLOADING waits on the downloader, and LOADING waits on the AssetManager.
     */
    public enum LoadState
    {
        FINDING,
        LOADING,
        DOWNLOADING,
        LOADED
    }
    public AssetSheet.DynamicAsset dynamicAssetAuraBorder;
    public AssetSheet.DynamicAsset dynamicAssetAuraCircle;
    public AssetSheet.DynamicAsset dynamicAssetAuraFlame2;
    public AssetSheet.DynamicAsset dynamicAssetAuraPane;
    public AssetSheet.DynamicAsset dynamicAssetAuraSmoke;


    /**
     * Kinds of photo a caller can register with registerRequestingPhotoType, so the value can be
     * read back later.
     */
    public enum PhotoType
    {
        PROFILE_PIC,
        PROFILE_PIC_LG,
        THREAD_FEATURE,
        POST_FEATURE_LG,
        RESPONSE_FEATURE,
        POST_FEATURE,
        THREAD_FEATURE_LG,
        PROFILE_BG_PIC,
        RESPONSE_FEATURE_LG
    }

    /**
     * Root folder for every save path built here; update also uses it to find where a file path
     * starts inside an exception message.
     */
    String appPathPrefixLocal = "Drarora";

    /**
     * Set by update on each call: either empty, or the tail of the last AssetManager error message
     * starting at the root folder name.
     */
    String pathFromError;
    Preferences prefs;
    /**
     * Read from prefs before initLoading writes false, so it stays true for the whole first
     * session; while it is true, FINDING skips the on-disk check and downloads every item not
     * already loaded.
     */
    boolean firstInstall;

    /**
     * The stored link prefix is reused for this many days; 15 days is 15 * 86400000 =
     * 1,296,000,000 ms, which still fits in the int product computed in initLoading.
     */
    int assetLinkUpdateDays = 15;
    /**
     * Preference keys for the time the link prefix was last saved and for the prefix itself;
     * updateAssetLinkPrefix writes both together.
     */
    String assetLastLinkMillisStorageKey = "lastAssetLk";
    String assetLinkStorageKey = "asetLkPfx";



    /**
     * True while AssetManager.update reports unfinished work; reset at the start of every update
     * call.
     */
    public boolean isLoading;

    public AssetSheet roomAssetSheet;

    /**
     * Chooses external over local storage in resolveFile, in the FINDING disk check and for the
     * .nomedia file; the constructor sets it only on Desktop.
     */
    public boolean external;

    AssetManager assetManager;
    public AssetDownloader assetDownloader;

    /**
     * Starts true; initLoading or updateAssetLinkPrefix clears it once a link prefix is known.
     */
    boolean cachingBlocked;
    boolean clearingAssets;
    EngineController engine;

    /**
     * Set by scheduleGetLocalImageUrlRequest and consumed by the next update call, which asks
     * actionResolver for the photo-edit image path.
     */
    boolean getLocalImageUrlRequest;
    PhotoType requestingPhotoType;

    String defaultAssetBucketPrefix;
    String defaultCharmAssetPrefix;
    String defaultItemAssetPrefix;
    String defaultShopBgAssetPrefix;
    String defaultShopPlatformAssetPrefix;

    /**
     * Guards checkDefaultCharmItemBgDownloaded so the default-path request goes out once per
     * AssetCacher.
     */
    boolean defaultCharmItemBgDownloaded;
    /**
     * Null until onDefaultBgPfPathsReceived runs; the downloadBase methods return null while their
     * path is null.
     */
    String defaultCharmBgPath;
    String defaultCharmPfPath;
    String defaultItemBgPath;
    String defaultItemPfPath;

    /**
     * True when the last update call started at least one queue thread.
     */
    public boolean isProcessing;
    /**
     * The two queues filled alternately by addCacheItem. Only the head of each is processed per
     * updateCacheQueue call, and every access to them goes through synchronized methods.
     */
    List<CacheItem> cacheItems;
    List<CacheItem> cacheItems2;
    /**
     * Either 0 or 1: the queue that receives the next item.
     */
    int nextCacherSlot;

    /**
     * True after update finds both queues empty.
     */
    boolean noItemsLoading;


    /**
     * Created once by checkBaseColorHolderExists and kept for reuse.
     */
    public GenericCacheableImage baseColorHolder;

    /**
     * Created once by checkLockedAssetLoaded and kept for reuse.
     */
    public GenericCacheableImage defaultLockedAssetCacheable;
    /**
     * Download-link prefix; empty until initLoading reads it from prefs or updateAssetLinkPrefix
     * sets it.
     */
    String assetLinkPrefix;
    /**
     * Set by onUserRequestsCheckAssetPrefix so the next updateAssetLinkPrefix shows an alert;
     * cleared there either way.
     */
    boolean userRequestedAssetCheck;

    /**
     * Sets up the bucket prefixes and empty queues. For example, "ar/chat-live/" + "charm/" gives
     * "ar/chat-live/charm/". Caching starts blocked.
     */
    public AssetCacher(EngineController engine)
    {
        this.engine = engine;

        cachingBlocked = true;

        defaultCharmItemBgDownloaded = false;

        defaultAssetBucketPrefix = "ar/chat-live/";
        defaultCharmAssetPrefix = defaultAssetBucketPrefix + "charm/";
        defaultItemAssetPrefix = defaultAssetBucketPrefix + "shopItem/";
        defaultShopBgAssetPrefix = defaultAssetBucketPrefix + "shopBg/";
        defaultShopPlatformAssetPrefix = defaultAssetBucketPrefix + "shopPlatform/";

        cacheItems = new ArrayList<CacheItem>();
        cacheItems2 = new ArrayList<CacheItem>();

        nextCacherSlot = 0;

        assetLinkPrefix = "";

        external = false;

        if (Gdx.files.isExternalStorageAvailable())
        {

        }

        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            external = true;
        }

        // Every texture load and unload in this class goes through this manager, whose file
        // handles come from CustomFileHandleResolver.
        assetManager = new com.badlogic.gdx.assets.AssetManager( new CustomFileHandleResolver());

        assetDownloader = new AssetDownloader(engine);

        roomAssetSheet = new AssetSheet(engine);

    }

    /**
     * Must run before updateAssetLinkPrefix, checkOldBrokenCacheSize or anything else that reads
     * prefs, because prefs is assigned only here.
     */
    public void initLoading()
    {
        boolean needsAssetLinkCheck;
        needsAssetLinkCheck = false;

        String assetLinkFromPrefs = "";
        prefs = Gdx.app.getPreferences("com.briradex.assetCachePrefs");
        firstInstall = prefs.getBoolean("firstInstall", true);

        long lastAssetLinkMillis =  prefs.getLong(assetLastLinkMillisStorageKey, 0);

        SmartLog.log("AssetCacher asset link last updated, seconds ago: " + (System.currentTimeMillis() - lastAssetLinkMillis) / 1000 );

        // The prefix counts as fresh when saved less than 15 days ago. A save 10 days back is
        // above now minus 1,296,000,000 ms, so the stored prefix is reused if it is non-empty; a
        // stamp of 0 (never saved) always fails and forces a fetch.
        if (lastAssetLinkMillis >  System.currentTimeMillis() - (assetLinkUpdateDays * 86400000))
        {
            // we've already updated it not that long back
            assetLinkFromPrefs = prefs.getString(assetLinkStorageKey, "");
            if (assetLinkFromPrefs.length() > 0)
            {
               assetLinkPrefix = assetLinkFromPrefs;
            }
            else
            {
                needsAssetLinkCheck = true;
            }
        }
        else
        {
            needsAssetLinkCheck = true;
        }

        // Written after firstInstall was read, so the field keeps this session's value and only
        // the next launch sees false.
        prefs.putBoolean("firstInstall", false);

        SmartLog.log("AssetCacher needsAssetLink: " + needsAssetLinkCheck);
        SmartLog.log("AssetCacher assetLinkFromPrefs: " + assetLinkFromPrefs);
        SmartLog.log("AssetCacher assetLinkPrefix: " + assetLinkPrefix);

        // When a fetch is needed, caching stays blocked here; updateAssetLinkPrefix unblocks it
        // once the new prefix is stored.
        if (needsAssetLinkCheck)
        {
            assetDownloader.getHttpAssetLink(engine);
        }
        else
        {
            cachingBlocked = false;
        }

        prefs.flush();

        SmartLog.log("Initiating asset loading, external storage availible: " + external);

        if (external)
        {
            SmartLog.log("external storage location: " + Gdx.files.getExternalStoragePath());

            // force android to ignore assets
            FileHandle nomediaHandleExternal = Gdx.files.external(".nomedia");
            nomediaHandleExternal.write(false);
            // writeString with append false leaves an empty .nomedia file at the root of the
            // chosen storage, replacing any content it had.
            nomediaHandleExternal.writeString("", false);

        }
        else
        {
            FileHandle nomediaHandleLocal = Gdx.files.local(".nomedia");
            nomediaHandleLocal.write(false);
            nomediaHandleLocal.writeString("", false);
        }

    }

    /**
     * Stores a newly fetched prefix, unblocks caching and saves both the prefix and the current
     * time, which restarts the 15-day window checked in initLoading. When the user asked for the
     * check, the alert compares the old and new prefixes before the old one is overwritten; for
     * example, an old "" and a new "x" gives the new-links message.
     */
    public void updateAssetLinkPrefix(String prefix) {

        SmartLog.logMethod();

        if (userRequestedAssetCheck)
        {
            boolean loudNotice = !assetLinkPrefix.equals(prefix);

            if (loudNotice)
            {
                engine.alertManager.alert("New links detected! Download link updated! Good job!");
            }
            else
            {
                engine.alertManager.alert("Everything looks okay!");
            }

        }

        userRequestedAssetCheck = false;

        assetLinkPrefix = prefix;
        cachingBlocked = false;

        prefs.putLong(assetLastLinkMillisStorageKey, System.currentTimeMillis());

        prefs.putString(assetLinkStorageKey, prefix);

        prefs.flush();

    }

    /**
     * Maps a relative path to external or local storage according to the external flag.
     */
    public FileHandle resolveFile(String path)
    {
        return external ? Gdx.files.external(path) : Gdx.files.local(path);
    }

    /**
     * Chooses by platform type rather than by the external flag, so scratch files go to external
     * storage on Desktop and to local storage elsewhere.
     */
    public FileHandle resolveFileScratch(String path)
    {
        return Gdx.app.getType() == Application.ApplicationType.Desktop ? Gdx.files.external(path) : Gdx.files.local(path);
    }

    public boolean usingExternalStorage() {


        return external;
    }

    /**
     * Collects the canonical paths of eight cache subfolders under the root and passes them to
     * actionResolver with 100; it is skipped entirely when external is true. If any
     * getCanonicalPath call throws, nothing is sent and the exception is only logged.
     */
    public synchronized void checkCacheSize(boolean showAlertUpon)
    {
        SmartLog.log("AssetCacher checkCacheSize()");

        if (external)
        {
            return;
        }

        ArrayList<String> paths = new ArrayList<String>();

        try {

            File file;

            file = resolveFile(appPathPrefixLocal + "/avatar/").file();

            SmartLog.log("AssetCacher checkCacheSize() Drarora/avatar/ file.getCanonicalPath(): " + file.getCanonicalPath());

            paths.add(file.getCanonicalPath());

            file = resolveFile(appPathPrefixLocal + "/sbs1/").file();
            paths.add(file.getCanonicalPath());

            file = resolveFile(appPathPrefixLocal + "/badges/").file();
            paths.add(file.getCanonicalPath());

            file = resolveFile(appPathPrefixLocal + "/roomGroup/").file();
            paths.add(file.getCanonicalPath());

            file = resolveFile( appPathPrefixLocal + "/scratch/").file();
            paths.add(file.getCanonicalPath());

            file = resolveFile(appPathPrefixLocal + "/ar/").file();

            paths.add(file.getCanonicalPath());

            file = resolveFile(appPathPrefixLocal + "/chat-beta/").file();

            paths.add(file.getCanonicalPath());

            file = resolveFile(appPathPrefixLocal + "/chat-live/").file();

            paths.add(file.getCanonicalPath());

            engine.actionResolver.sendAssetCheckerPathsToBackgroundThread(paths, 100);

        }
        catch (Exception e)
        {
            SmartLog.logError("AssetCacher exception", e);
        }

    }

    /**
     * This runs at most once per install, because the pref is set and flushed before the work
     * starts. If the path lookup later throws, the check is still marked as done. It always scans
     * the external "Drarora/" root, whatever the external flag says.
     */
    public synchronized void checkOldBrokenCacheSize()
    {
        SmartLog.log("AssetCacher checkOldBrokenCacheSize()");

        if (external)
        {
            return;
        }

        boolean proceed = false;

        // Depends on prefs, which only initLoading assigns.
        if (!prefs.getBoolean("brokenOldAssetCheck", false))
        {
            prefs.putBoolean("brokenOldAssetCheck", true);
            prefs.flush();
            proceed = true;
        }
        else
        {
            SmartLog.log("AssetCacher checkOldBrokenCacheSize() already performed, skipping");
        }

        if (proceed)
        {

            ArrayList<String> paths = new ArrayList<String>();
            try {

                File file;



                file = Gdx.files.external(appPathPrefixLocal + "/").file();

                SmartLog.log("AssetCacher checkOldBrokenCacheSize() Drarora/ file.getCanonicalPath(): " + file.getCanonicalPath());

                paths.add(file.getCanonicalPath());

                // Passes 0 where checkCacheSize passes 100, along with the single root path.
                engine.actionResolver.sendAssetCheckerPathsToBackgroundThread(paths, 0);


            }
            catch (Exception e)
            {
                SmartLog.logError("AssetCacher exception", e);
            }
        }

    }

    /**
     * Sums file sizes under dir recursively, adding each subdirectory's own length as well. For
     * example, files of 100 and 50 bytes plus a subfolder of length 4096 holding a 10-byte file
     * gives 4256. Returns 0 for null or for a non-directory.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        if (dir != null && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    size += file.length();
                } else if (file.isDirectory()) {
                    size += file.length() + getFolderSize(file);
                }
            }
        }
        return size;
    }


    public void init() {

    }

    /**
     * Any dot anywhere in the name stops the ".jpg" suffix from being added. For example, "b12" is
     * queued as "b12.jpg" with save path "Drarora/b12.jpg", while "v1.2/b" is left as it is.
     */
    public void loadProfileBorderImage(String fileName, VipProfBorderImage image)
    {
        SmartLog.log("AssetCacher loadProfileBorderImage() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains("."))
        {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        // An empty subfolder and false for serverHosted means the item is saved directly under
        // "Drarora/".
        CacheItem item = new CacheItem(fileName, savePath, "", image, false);
        item.setState(LoadState.FINDING);
        addCacheItem(item);
    }

    /**
     * Generic entry used by the store and default-image helpers. Their "ar/..." names keep their
     * extension here and are rewritten to the object-storage form during FINDING; for example,
     * "ar/chat-live/general/assetLocked.png" ends with save path
     * "Drarora//chat-live/general/assetLocked.nqpng".
     */
    public void loadCachableAsset(String fileName, Cacheable image)
    {
        SmartLog.log("AssetCacher loadCachableAsset() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains("."))
        {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem item = new CacheItem(fileName, savePath, "", image, false);
        item.setState(LoadState.FINDING);
        addCacheItem(item);
    }

    /**
     * Same naming and queuing as loadProfileBorderImage, with the first pop border image as the
     * cacheable.
     */
    public void loadProfileBorderImagePop1(String fileName, VipProfBorderImagePop1 image)
    {
        SmartLog.log("AssetCacher loadProfileBorderImagePop1() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains("."))
        {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem item = new CacheItem(fileName, savePath, "", image, false);
        item.setState(LoadState.FINDING);
        addCacheItem(item);
    }

    public void loadProfileBorderImagePop2(String fileName, VipProfBorderImagePop2 image)
    {
        SmartLog.log("AssetCacher loadProfileBorderImagePop2() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains("."))
        {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem item = new CacheItem(fileName, savePath, "", image, false);
        item.setState(LoadState.FINDING);
        addCacheItem(item);
    }

    public void loadProfileBorderImagePop3(String fileName, VipProfBorderImagePop3 image)
    {
        SmartLog.log("AssetCacher loadProfileBorderImagePop3() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains("."))
        {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem item = new CacheItem(fileName, savePath, "", image, false);
        item.setState(LoadState.FINDING);
        addCacheItem(item);
    }

    /**
     * Profile backgrounds use the same flat "Drarora/" save path and ".jpg" default as the border
     * images.
     */
    public void loadProfileBgImage(String fileName, ProfBgImage image)
    {
        SmartLog.log("AssetCacher loadProfileBgImage() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains("."))
        {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem item = new CacheItem(fileName, savePath, "", image, false);
        item.setState(LoadState.FINDING);
        addCacheItem(item);
    }

    public void loadVipBadgeImage(String fileName, VipBadgeImage image)
    {
        SmartLog.log("AssetCacher loadVipBadgeImage() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains("."))
        {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem item = new CacheItem(fileName, savePath, "", image, false);
        item.setState(LoadState.FINDING);
        addCacheItem(item);
    }

    /**
     * Post, response, thread and room-group feature images all follow this pattern: a ".jpg"
     * default when the name has no dot, and a save path directly under the root.
     */
    public void loadPostFeatureImage(String fileName, PostFeatureImage image)
    {
        SmartLog.log("AssetCacher loadPostFeatureImage() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains("."))
        {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem item = new CacheItem(fileName, savePath, "", image, false);
        item.setState(LoadState.FINDING);
        addCacheItem(item);
    }

    public void loadPostFeatureImageLarge(String fileName, PostFeatureImageLarge image)
    {
        SmartLog.log("AssetCacher loadPostFeatureImageLarge() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains("."))
        {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem item = new CacheItem(fileName, savePath, "", image, false);
        item.setState(LoadState.FINDING);
        addCacheItem(item);
    }

    public void loadResponseFeatureImage(String fileName, ResponseFeatureImage image)
    {
        SmartLog.log("AssetCacher loadResponseFeatureImage() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains("."))
        {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem item = new CacheItem(fileName, savePath, "", image, false);
        item.setState(LoadState.FINDING);
        addCacheItem(item);
    }

    public void loadResponseFeatureImageLarge(String fileName, ResponseFeatureImageLarge image)
    {
        SmartLog.log("AssetCacher loadResponseFeatureImage() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains("."))
        {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem item = new CacheItem(fileName, savePath, "", image, false);
        item.setState(LoadState.FINDING);
        addCacheItem(item);
    }

    /**
     * Facebook avatars are marked server hosted and never get ".jpg", and neither do names
     * starting with "fb". The suffix is added before the query is cut, so "pic?s=1" becomes
     * "pic?s=1.jpg" and then "pic", while "pic.jpg?s=1" becomes "pic.jpg". Items are saved under
     * "Drarora/avatar//" with subfolder "avatar/", and the item is returned so the caller keeps a
     * handle on it.
     */
    public synchronized CacheItem loadAvatarImage(String fileName, AvatarImage image, AvatarType avType)
    {
        SmartLog.log("AssetCacher loadAvatarImage() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);
        SmartLog.log("AssetCacher loadAvatarImage() avType: " + avType.name(), SmartLog.LogFocus.NET_INTENTS);

        boolean serverHosted;

        serverHosted = false;

        if (avType == AvatarType.FACEBOOK)
        {
            serverHosted = true;
        }

        if (!fileName.contains(".") && !fileName.startsWith("fb") && !serverHosted)
        {
            fileName += ".jpg";
        }

        if (fileName.contains("?"))
        {
            // strip the query part of the url
            fileName = fileName.substring(0, fileName.indexOf("?"));
        }

        String savePath = appPathPrefixLocal + "/avatar//" + fileName;

        CacheItem item = new CacheItem(fileName, savePath, "avatar/", image, serverHosted);
        item.setState(LoadState.FINDING);
        addCacheItem(item);
        return item;
    }

    /**
     * Derives the large variant's name from the user's current avatar image name, so user.avatar
     * and its image must be set. For example, "a1.jpg" becomes "a1_Lg.jpg"; a name starting with
     * "gen" gets a second suffix, so "gen3.jpg" becomes "gen3_Lg.jpg_Lg.jpg"; a Facebook name such
     * as "9876" takes the PNG branch and becomes "9876_Lg".
     */
    public void loadProfPicImageLarge(UserCG user, ProfPicImageLarge image)
    {
        SmartLog.log("AssetCacher loadProfPicImageLarge() user: " + user.username);

        String newName  = "";
        String newSavePath = "";

        String partialName = user.avatar.getAvatarImage().getImageName();

        boolean serverHosted = false;

        if (user.avType == AvatarType.FACEBOOK)
        {
            serverHosted = true;
        }

        // Tests for "jpg" without the dot; every other name, including one with no extension,
        // takes the PNG branch.
        if (user.avatar.getAvatarImage().getImageName().endsWith("jpg"))
        {
            newName = user.avatar.getAvatarImage().getImageName().replace(".jpg", "_Lg.jpg");

            if (serverHosted)
            {
                newName += "_Lg";
            }

            if (partialName.startsWith("gen"))
            {
                newName += "_Lg.jpg";
            }

            newSavePath = appPathPrefixLocal + "/avatar//" +newName;
        }
        else
        {
            newName = user.avatar.getAvatarImage().getImageName().replace(".png", "_Lg.png");

            if (serverHosted)
            {
                newName += "_Lg";
            }

            if (partialName.startsWith("gen"))
            {
                newName += "_Lg.png";
            }

            newSavePath = appPathPrefixLocal + "/avatar//" +newName;
        }

        SmartLog.log("AssetCacher loadProfPicImageLarge() oldPath: " + user.avatar.getAvatarImage().savePath);
        SmartLog.log("AssetCacher loadProfPicImageLarge() newPath: " + newSavePath);
        SmartLog.log("AssetCacher loadProfPicImageLarge() oldName: " + partialName);
        SmartLog.log("AssetCacher loadProfPicImageLarge() newName: " + newName);

        CacheItem item = new CacheItem(newName, newSavePath, "avatar/", image, serverHosted);
        item.setState(LoadState.FINDING);
        addCacheItem(item);
    }

    public void loadThreadFeatureImage(String fileName, ThreadFeatureImage image)
    {
        SmartLog.log("AssetCacher loadThreadFeatureImage() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains("."))
        {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem item = new CacheItem(fileName, savePath, "", image, false);
        item.setState(LoadState.FINDING);
        addCacheItem(item);
    }

    public void loadRoomGroupFeatureImage(String fileName, RoomGroupFeatureImage image)
    {
        SmartLog.log("AssetCacher loadRoomGroupFeatureImage() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains("."))
        {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem item = new CacheItem(fileName, savePath, "", image, false);
        item.setState(LoadState.FINDING);
        addCacheItem(item);
    }



    /**
     * Clears the stored copy of a user's uploaded avatar so a new one is fetched. It deletes the
     * ".nqjpg" file, drops the image from the initializer, unloads it from the AssetManager, then
     * asks netManager for the avatar info again. The delete and the unload sit in separate try
     * blocks, so an exception from either is logged rather than stopping the steps after it.
     */
    public synchronized void downloadAvatarForcefully(UserCG user)
    {
        SmartLog.log("AssetCacher downloadAvatarForcefully() user: " + user.username, SmartLog.LogFocus.NET_INTENTS);

        String avatarPath = getUploadPath(user.id);

        // delete old asset
        FileHandle fileHandle = null;

        try {
            fileHandle = resolveFile(appPathPrefixLocal + "/avatar/" + avatarPath + ".nqjpg");
            SmartLog.log("AssetCacher downloadAvatarForcefully fileHandle path: " + fileHandle.path(), SmartLog.LogFocus.NET_INTENTS);
            SmartLog.log("AssetCacher downloadAvatarForcefully fileHandle exists: " + fileHandle.exists(), SmartLog.LogFocus.NET_INTENTS);
            fileHandle.delete();
        }
        catch (Exception e)
        {
            SmartLog.log("AssetCacher downloadAvatarForcefully asset not loaded: " + fileHandle.path(), SmartLog.LogFocus.NET_INTENTS);
        }

        engine.initializer.removeAvatarImage(avatarPath);

        // unload old asset

        try {
            assetManager.unload(appPathPrefixLocal + "/avatar/" + avatarPath + ".nqjpg");
        }
        catch (Exception e)
        {
            SmartLog.log("AssetCacher downloadAvatarForcefully asset not loaded: " + fileHandle.path(), SmartLog.LogFocus.NET_INTENTS);
        }



        engine.netManager.getAvatarInfo(user, false);
    }

    /**
     * Builds the upload path from the user id: "up/", then the subfolders from
     * EngineTools.getProfPicSubDirs, then the id itself.
     */
    private String getUploadPath(int id) {

        return "up/" + EngineTools.getProfPicSubDirs(id) + id;

    }

    /**
     * Alternates new items between the two queues and records the chosen slot on the item.
     * Starting with the slot at 0, items A, B and C land in queues 0, 1 and 0, and the slot ends
     * at 1.
     */
    public synchronized void addCacheItem(CacheItem cacheItem) {

        // alternate between the two queues
        cacheItem.setWhichList(nextCacherSlot);

        if (nextCacherSlot == 0)
        {
            cacheItems.add(cacheItem);
            nextCacherSlot = 1;
        }
        else
        {
            cacheItems2.add(cacheItem);
            nextCacherSlot = 0;
        }


    }

    /**
     * Consumes a pending photo-path request, pumps the AssetManager, starts one thread per
     * non-empty queue to advance its head item, then updates the room asset sheet. Because this
     * method and updateCacheQueue are both synchronized on the instance, the new threads wait
     * until this call returns.
     */
    public synchronized void update(float delta)
    {
        isLoading = false;
        isProcessing = false;

        if (getLocalImageUrlRequest)
        {
            engine.actionResolver.getImagePathForPhotoEdit();
            getLocalImageUrlRequest = false;
        }

        boolean remove;

        remove = false;

        pathFromError = "";

        try {
            // AssetManager.update returns true once all queued loads are done, so isLoading is its
            // negation.
            isLoading = !assetManager.update();

        }
        catch (Exception e)
        {
            SmartLog.logError("ASSET CACHER ERROR!", e);
            SmartLog.log("msg: " + e.getMessage());

            String msg = e.getMessage();
            // Takes the failing path from the message, starting where the root folder name
            // appears. For example, "failed: Drarora/x.jpg" gives "Drarora/x.jpg", and a null
            // message or one without the name gives "".
            int i = msg == null ? -1 : msg.indexOf(appPathPrefixLocal);

            pathFromError = i >= 0 ? msg.substring(i) : "";

            SmartLog.log("extracted path: " + pathFromError);

            // The error flag goes to both queue threads, so each head item gets onErrorLoading,
            // whichever asset actually failed.
            remove = true;
        }


        engine.game.assetProvider.updateFontCheck();

        noItemsLoading = false;

        if (cacheItems.size() <= 0)
        {
            if (cacheItems2.size() <= 0)
            {
                noItemsLoading = true;
            }
        }
        else
        {
            isProcessing = true;

            final boolean removeItem = remove;

            // A new thread is started on every call while the queue has items; remove is copied
            // into a final local because the Runnable can only capture effectively final
            // variables.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateCacheQueue(removeItem, 0, AssetCacher.this.pathFromError) ;
                }
            }).start();

        }

        if (noItemsLoading)
        {
            // nothing queued in either list
        }
        else if (cacheItems2.size() <= 0) {

            // Only queue 0 has work on this path, so the room sheet is updated and the method
            // returns before the queue 1 branch.
            roomAssetSheet.update(delta);
            return;
        }
        else {

            isProcessing = true;

            final boolean removeItem = remove;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateCacheQueue(removeItem, 1, AssetCacher.this.pathFromError);
                }
            }).start();
        }

        roomAssetSheet.update(delta);
     }

    // advances the head item of the chosen queue one step through finding, downloading and loading
    public synchronized void updateCacheQueue(boolean remove, int cacherSlot, String pathFromError)
    {
        // Chooses the queue by slot: 0 selects cacheItems and any other value selects cacheItems2.
        List<CacheItem> scanCacherItems;

        if (cacherSlot == 0)
        {
            scanCacherItems = cacheItems;
        }
        else
        {
            scanCacherItems = cacheItems2;
        }


        if (scanCacherItems.size() > 0)
        {
            CacheItem item = scanCacherItems.get(0);

            if (item != null)
            {
                // An error passed in from update is reported to the head item whatever its state.
                // It also removes the item, but only on the LOADING wait path below, where remove
                // is not reassigned; every other path overwrites it.
                if (remove)
                {
                    item.cacheable.onErrorLoading();
                }
                if (item.state == LoadState.LOADING)
                {
                    if (!item.startedLoading)
                    {
                        // Set before the load call so the load is queued once; later passes check
                        // the result instead.
                        item.startedLoading = true;

                        try {

                            // The load is only queued here; the AssetManager finishes it during
                            // update calls, and later passes poll isLoaded.
                            assetManager.load(item.savePath, Texture.class);


                            remove = false;
                        } catch (Exception e) {

                            // The next pass takes the errorLoading branch below, which removes the
                            // item.
                            item.errorLoading = true;

                            item.cacheable.onErrorLoading();

                            remove = false;
                            SmartLog.logError("error loading asset", e);
                        }


                    }
                    else
                    if (assetManager.isLoaded(item.savePath, Texture.class) || item.errorLoading)
                    {
                        // A loaded item hands its save path to the cacheable and an errored one is
                        // reported; either way the item leaves the queue.
                        if (!item.errorLoading)
                        {
                            item.cacheable.setLoaded(true, item.savePath);
                        }
                        else
                        {
                            item.cacheable.onErrorLoading();
                        }

                        remove = true;
                    }
                }
                else if (item.state == LoadState.DOWNLOADING)
                {
                    if (!item.startedDownLoading)
                    {
                        // Marked before the downloader starts so a later pass does not start the
                        // download twice.
                        item.startedDownLoading = true;
                        assetDownloader.load(item);
                    }

                    // Once the download has finished the item moves to LOADING, but a false
                    // existsOnWeb below still removes it in the same pass.
                    if (item.finishedDownLoading)
                    {
                        item.state = LoadState.LOADING;
                    }

                    if (!item.existsOnWeb)
                    {
                        item.cacheable.onErrorLoading();
                        remove = true;
                    }
                    else
                    {
                        // do nothing, we are downloading the file
                        remove = false;
                    }
                }
                else if (item.state == LoadState.FINDING)
                {
                    // Object-storage names lose only their first two characters. For example,
                    // "ar/chat-live/charm/7.png" becomes "/chat-live/charm/7.png", with the
                    // leading slash kept. The local copy is stored as ".nqpng" or ".nqjpg", and
                    // savePath becomes "Drarora" + "/" + that name, which gives a double slash.
                    if (item.fileName.startsWith("ar/"))
                    {
                        item.setUsesObjectStorage( true );
                        item.fileName = item.fileName.substring(2);
                        item.fileNameLocal = item.fileName;

                        item.fileNameLocal = item.fileNameLocal.replace(".png", ".nqpng");
                        item.fileNameLocal = item.fileNameLocal.replace(".jpg", ".nqjpg");

                        item.savePath = appPathPrefixLocal + "/" + item.fileNameLocal;
                    }

                    // An image that already holds a texture is removed once the AssetManager
                    // contains that texture; otherwise it stays at the head in FINDING and is
                    // checked again on the next pass.
                    if (item.cacheable.texture != null)
                    {
                        if (assetManager.containsAsset( item.cacheable.texture ) )
                        {
                            remove = true;
                        }
                        else
                        {
                            remove = false;
                        }
                    }
                    else
                    {
                        // The checks run in this order: already loaded under fileNameLocal
                        // (remove), first install (download), a copy on disk in the storage chosen
                        // by external (load it), otherwise download.
                        if (assetManager.isLoaded(item.fileNameLocal, Texture.class))
                        {
                            remove = true;
                        }
                        else if (firstInstall)
                        {
                            item.setState(LoadState.DOWNLOADING);
                            remove = false;
                        }
                        else if (external ? Gdx.files.external(item.savePath).exists() : Gdx.files.local(item.savePath).exists())
                        {
                            item.setState(LoadState.LOADING);
                            remove = false;
                        }
                        else
                        {
                            SmartLog.log("AssetCacher No item on disk: " + item.savePath );
                            item.setState(LoadState.DOWNLOADING);
                            remove = false;
                        }
                    }
                }
                else
                {
                    remove = false;
                }

                // Removes at most the head item per call, so each queue moves forward by one stage
                // or one item per update.
                if (remove)
                {
                    scanCacherItems.remove(item);
                }
            }
        }
    }

    /**
     * Clears and disposes the AssetManager, which releases its loaded assets, then destroys the
     * room asset sheet.
     */
    public void dispose() {
        if (assetManager != null) assetManager.clear();
        if (assetManager != null) assetManager.dispose();
        if (roomAssetSheet != null) roomAssetSheet.onDestroy();
    }

    /**
     * Unloads by the cacheable's save path; a null cacheable or a null path is ignored.
     */
    public void unload(Cacheable cacheable)
    {
        if (cacheable != null && cacheable.savePath != null) {
            assetManager.unload(cacheable.savePath);
        }
    }

    /**
     * Marks the check as user-requested so updateAssetLinkPrefix shows its alert, then fetches the
     * link again.
     */
    public void onUserRequestsCheckAssetPrefix()
    {
        userRequestedAssetCheck = true;

        assetDownloader.getHttpAssetLink(engine);
    }


    /**
     * Creates and queues the locked-asset image once; later calls do nothing while the field is
     * set.
     */
    public void checkLockedAssetLoaded()
    {
        if (defaultLockedAssetCacheable == null)
        {
            String fullPath;

            fullPath = defaultAssetBucketPrefix + "general/assetLocked.png";

            GenericCacheableImage image = new GenericCacheableImage(engine);
            image.setImageName(fullPath);
            loadCachableAsset(fullPath, image);

            defaultLockedAssetCacheable = image;

        }
    }

    /**
     * Thumbnail names use the "-1" suffix and full images use none. For id 7 the thumbnail is
     * "ar/chat-live/shopBg/7-1.jpg" and the full image is "ar/chat-live/shopBg/7.jpg"; each is
     * queued only while the wrapper's field is null.
     */
    public void checkBgThumbnailDowloaded(StoreManager.ShopBgAssetWrapper shopBgAssetWrapper) {

        if (shopBgAssetWrapper.thumbnailImage == null)
        {
            String fullPath;

            fullPath = defaultShopBgAssetPrefix + shopBgAssetWrapper.id + "-1.jpg";

            GenericCacheableImage image = new GenericCacheableImage(engine);
            image.setImageName(fullPath);
            loadCachableAsset(fullPath, image);

            shopBgAssetWrapper.thumbnailImage = image;

        }

    }

    public void checkBgFullDowloaded(StoreManager.ShopBgAssetWrapper shopBgAssetWrapper) {

        if (shopBgAssetWrapper.image == null)
        {
            String fullPath;

            fullPath = defaultShopBgAssetPrefix + shopBgAssetWrapper.id + ".jpg";

            GenericCacheableImage image = new GenericCacheableImage(engine);
            image.setImageName(fullPath);
            loadCachableAsset(fullPath, image);

            shopBgAssetWrapper.image = image;

        }

    }


    /**
     * resName is used as it is, so a name with no dot gets ".jpg" added in loadCachableAsset; only
     * the first call's name is ever loaded.
     */
    public void checkBaseColorHolderExists(String resName) {

        if (baseColorHolder == null)
        {
            GenericCacheableImage image = new GenericCacheableImage(engine);
            image.setImageName(resName);
            loadCachableAsset(resName, image);
            baseColorHolder = image;
        }
    }


    /**
     * Platform assets are PNG; for id 3 the thumbnail is "ar/chat-live/shopPlatform/3-1.png" and
     * the full image is "3.png" in the same folder.
     */
    public void checkPlatformThumbnailDowloaded(StoreManager.ShopPlatformAssetWrapper shopPlatformAssetWrapper) {

        if (shopPlatformAssetWrapper.thumbnailImage == null)
        {
            String fullPath;

            fullPath = defaultShopPlatformAssetPrefix + shopPlatformAssetWrapper.id + "-1.png";

            GenericCacheableImage image = new GenericCacheableImage(engine);
            image.setImageName(fullPath);
            loadCachableAsset(fullPath, image);

            shopPlatformAssetWrapper.thumbnailImage = image;

        }
    }

    public void checkPlatformFullDowloaded(StoreManager.ShopPlatformAssetWrapper shopPlatformAssetWrapper) {

        if (shopPlatformAssetWrapper.image == null)
        {
            String fullPath;

            fullPath = defaultShopPlatformAssetPrefix + shopPlatformAssetWrapper.id + ".png";

            GenericCacheableImage image = new GenericCacheableImage(engine);
            image.setImageName(fullPath);
            loadCachableAsset(fullPath, image);

            shopPlatformAssetWrapper.image = image;

        }
    }

    /**
     * Item images follow the same naming under "ar/chat-live/shopItem/": "-1" for the thumbnail,
     * "-2" for the tiny stage and no suffix for the full image, all PNG.
     */
    public void checkItemThumbnailDownloaded(StoreManager.ItemBase item) {

        if (item.getImageThumbnail() == null)
        {
            String fullPath;

            fullPath = defaultItemAssetPrefix + item.id + "-1.png";

            ItemImageThumbnail image = new ItemImageThumbnail(engine);
            image.setImageName(fullPath);
            engine.assetCacher.loadCachableAsset(fullPath, image);

            item.setImageThumbnail(image);

        }
    }

    public void checkItemFullDownloaded(StoreManager.ItemBase item) {

        if (item.getImageFull() == null)
        {
            String fullPath;

            fullPath = defaultItemAssetPrefix + item.id + ".png";

            ItemImageFull image = new ItemImageFull(engine);
            image.setImageName(fullPath);
            engine.assetCacher.loadCachableAsset(fullPath, image);

            item.setImageFull(image);

        }
    }

    public void checkItemFullTinyStageDownloaded(StoreManager.ItemBase item) {

        if (item.getImageFullTinyStage() == null)
        {
            String fullPath;

            fullPath = defaultItemAssetPrefix + item.id + "-2.png";

            GenericCacheableImage image = new GenericCacheableImage(engine);
            image.setImageName(fullPath);
            engine.assetCacher.loadCachableAsset(fullPath, image);

            item.setImageFullTinyStage(image);

        }
    }

    /**
     * Charm images use "ar/chat-live/charm/" with the same suffixes: "-1" thumbnail, "-2" full
     * tiny, none for full.
     */
    public void checkCharmThumbnailDowloaded(StoreManager.CharmBase charm) {

        if (charm.getImageThumbnail() == null)
        {
            String fullPath;

            fullPath = defaultCharmAssetPrefix + charm.id + "-1.png";

            CharmImageThumbnail image = new CharmImageThumbnail(engine);
            image.setImageName(fullPath);
            loadCachableAsset(fullPath, image);

            charm.setImageThumbnail(image);

        }
    }

    public void checkCharmFullTinyDowloaded(StoreManager.CharmBase charm) {

        if (charm.getImageFullTiny() == null)
        {
            String fullPath;

            fullPath = defaultCharmAssetPrefix + charm.id + "-2.png";

            CharmImageFullTiny image = new CharmImageFullTiny(engine);
            image.setImageName(fullPath);
            loadCachableAsset(fullPath, image);

            charm.setImageFullTiny(image);

        }
    }

    public void checkCharmFullDowloaded(StoreManager.CharmBase charm) {

        if (charm.getImageFull() == null)
        {
            String fullPath;

            fullPath = defaultCharmAssetPrefix + charm.id + ".png";

            CharmImageFull image = new CharmImageFull(engine);
            image.setImageName(fullPath);
            loadCachableAsset(fullPath, image);

            charm.setImageFull(image);

        }

    }

    /**
     * The flag is set before the request, so only one request is made per AssetCacher, even if the
     * paths never arrive.
     */
    public void checkDefaultCharmItemBgDownloaded() {

        if (defaultCharmItemBgDownloaded == false)
        {
            defaultCharmItemBgDownloaded = true;
            engine.netManager.getDefaultCharmItemBgPlatformPath();
        }
    }

    /**
     * Returns null until onDefaultBgPfPathsReceived has set the path. After that, each call
     * creates and queues a new image that shows the pane placeholder while it loads; nothing is
     * reused between calls.
     */
    public GenericCacheableImage downloadBaseCharmDefaultBg()
    {
        GenericCacheableImage image = null;

        if (defaultCharmBgPath == null)
        {

        }
        else
        {
            SmartLog.log("AssetCacher downloadBaseCharmDefaultBg");

            image = new GenericCacheableImage(engine);
            image.setLoadingPlaceholder( engine.assets.pane );
            image.setImageName(defaultCharmBgPath);
            loadCachableAsset(defaultCharmBgPath, image);
        }

        return image;
    }

    /**
     * Works like downloadBaseCharmDefaultBg but sets no loading placeholder; the item variants
     * below follow the same split.
     */
    public GenericCacheableImage downloadBaseCharmDefaultPf()
    {
        GenericCacheableImage image = null;

        if (defaultCharmPfPath == null)
        {

        }
        else
        {
            SmartLog.log("AssetCacher downloadBaseCharmDefaultPf");

            image = new GenericCacheableImage(engine);
            image.setImageName(defaultCharmPfPath);
            loadCachableAsset(defaultCharmPfPath, image);
        }

        return image;
    }

    public GenericCacheableImage downloadBaseItemDefaultBg()
    {
        GenericCacheableImage image = null;

        if (defaultItemBgPath == null)
        {

        }
        else
        {
            SmartLog.log("AssetCacher downloadBaseItemDefaultBg");

            image = new GenericCacheableImage(engine);
            image.setLoadingPlaceholder( engine.assets.pane );
            image.setImageName(defaultItemBgPath);
            loadCachableAsset(defaultItemBgPath, image);
        }

        return image;
    }

    public GenericCacheableImage downloadBaseItemDefaultPf()
    {
        GenericCacheableImage image = null;

        if (defaultItemPfPath == null)
        {

        }
        else
        {
            SmartLog.log("AssetCacher downloadBaseItemDefaultPf");

            image = new GenericCacheableImage(engine);
            image.setImageName(defaultItemPfPath);
            loadCachableAsset(defaultItemPfPath, image);
        }

        return image;


    }

    /**
     * Stores all four paths before notifying the game, so the downloadBase methods return images
     * from that callback onward.
     */
    public void onDefaultBgPfPathsReceived(String charmBgPath, String charmPfPath, String itemBgPath, String itemPfPath) {

        defaultCharmBgPath = charmBgPath;
        defaultCharmPfPath = charmPfPath;
        defaultItemBgPath = itemBgPath;
        defaultItemPfPath = itemPfPath;

        engine.game.onDefaultCharmItemBgPfPathsReceived();
    }

    /**
     * Passes room membership changes to the room asset sheet, which schedules its own evaluation.
     */
    public void onRoomUsersChanged(RoomCG roomCG) {
        roomAssetSheet.scheduleRoomEvaluation(roomCG);
    }

    /**
     * The request is flagged for the next update only after the user has agreed to the photo
     * terms; otherwise the disclaimer fragment opens and nothing is flagged.
     */
    public void scheduleGetLocalImageUrlRequest()
    {
        if (engine.userPrefs.getHasAgreedToProfilePhotoTerms())
        {
            getLocalImageUrlRequest = true;
        }
        else
        {
            engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UPLOAD_PIC_DISCLAIMER"));
            engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.UPLOAD_PIC_DISCLAIMER);
            engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
        }


    }

    /**
     * Stores which photo the pending request is for, so getRequestingPhotoType can return it
     * later.
     */
    public void registerRequestingPhotoType(PhotoType photoType) {

        requestingPhotoType = photoType;
    }

    public PhotoType getRequestingPhotoType() {
        return requestingPhotoType;
    }
}
