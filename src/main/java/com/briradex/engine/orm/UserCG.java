/*
 * Holds one user's profile, avatar, VIP cosmetics and social lists on the client, filled in from
 * SmartFoxServer ISFSObject payloads. Avatar updates are gated by currentAvatarUpdateTime: each
 * updateAvatarInfo overload applies a payload only when its timestamp is not older than the last
 * one applied. It then derives avType from the avatar path prefix, fetches the image through the
 * controller's initializer and binds it with setImage. Friend, blocked and favourite lists arrive
 * as numbered keys and are read up to the first missing index. Friend and block markers also add
 * this instance to the signed-in user's own lists, so UserCG objects share state through
 * game.initializer.getSelf().
 */
package com.briradex.engine.orm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.ui.element.Avatar;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.ProfBgImage;
import com.briradex.engine.ui.element.RoomGroupFeatureImage;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.briradex.engine.ui.element.VipProfBorderImage;
import com.briradex.engine.ui.element.VipProfBorderImagePop1;
import com.briradex.engine.ui.element.VipProfBorderImagePop2;
import com.briradex.engine.ui.element.VipProfBorderImagePop3;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sfs2x.client.entities.User;

public class UserCG {

    /**
     * Lists owned by this user. The methods here only add entries, skipping any already present;
     * setBlocked replaces the whole blocked list.
     */
    public List<UserCG> blocked;
    public List<UserCG> friends;
    /**
     * Starts as NOT_ONLINE from the constructor and is separate from isOnline, which
     * updateProfileInfo sets.
     */
    private Status status;
    EngineController game;
    public boolean hasImage;
    public boolean statsInitiated;
    public boolean isRecent;
    private User userSFS;
    public int id;
    public int levelGeneral;
    int friendCount;
    int karmaCount;
    int likeCount;
    public String about;
    public String tagline;
    AvatarImage avatarImage;
    public Avatar avatar;
    public boolean shouldShowProfileCharm;
    public int mainCharmId;
    public boolean mainCharmJustUpdatedForProfile;
    public int highlightItemBaseId;
    public StoreManager.ItemBase highlightItemBase;
    public int metricTotalItems;
    public int metricTotalValor;
    public int metricTotalCharms;
    public int metricTotalLevel;
    public int metricGiftsItemsReceived;
    public int metricUniqueItems;
    public StoreManager.ItemBase itemJustGifted;
    public UserCG userWhoJustGiftedItem;
    public String locationPretty;
    private boolean exiting;
    private Color usernameColor;
    private Color usernameProfileColor;
    private Color chatColor;
    public String username;
    /**
     * Derived from username by setTrimmedUsername, which runs on setUsername and after each
     * accepted avatar update.
     */
    String trimmedUsername;
    public boolean isFriend;
    private boolean globalMuted;
    String muteTimeLeft;
    private boolean uploadSuspended;
    public String lastModMuteComment;
    public int muteCount;
    long lastActionTime;
    public boolean shouldAddBorder;
    public String lastMuteModUn;

    public boolean isBlocked;
    VipBadgeImage vipBadgeImage;
    VipProfBorderImage vipProfBorderImage;
    VipProfBorderImagePop1 vipProfPop1;
    VipProfBorderImagePop2 vipProfPop2;
    VipProfBorderImagePop3 vipProfPop3;

    public float itemGiftAnimAlpha;
    public boolean itemGiftAnimScheduled;
    public boolean renderingEventEffect;
    ProfBgImage profBgImage;
    Color boardPostBoxColor;
    public boolean isArtificial;

    public long getLastActionTime() {
        return lastActionTime;
    }

    public void setLastActionTime(long lastActionTime) {
        this.lastActionTime = lastActionTime;
    }

    public enum Status {
        ONLINE, NOT_ONLINE
    }

    /**
     * Derived from the avatar path prefix by establishImageType and passed to getAvatarImage when
     * the avatar image is fetched.
     */
    public AvatarType avType;
    public String avatarPath;
    public int auraType;
    /**
     * Set true by updateAvatarInfo(ISFSObject) when hvp is true; setImage reads it to decide
     * whether to push the aura id onto the image.
     */
    boolean hasVip;
    public boolean isOnline;
    public String authType;
    /**
     * Set when checkHasAvatarInfo sends a request and cleared only when
     * updateAvatarInfo(ISFSObject) accepts a reply, so checkHasAvatarInfo sends no second request
     * while one is pending.
     */
    boolean currentlyCheckingForAvatarInfo;
    /**
     * Timestamp in milliseconds of the last applied avatar update. Both updateAvatarInfo paths
     * ignore a payload with an older value, and the starting value of 0 lets the first update
     * through.
     */
    long currentAvatarUpdateTime;
    Color auraColor;
    private Color pmBoxColor;
    /**
     * Cleared and rebuilt by updateFavoriteRoomGroups on each call.
     */
    public List<RoomGroupCG> favorites;

    /**
     * Gives a generic avatar type, empty lists and NOT_ONLINE status. The aura colour starts white
     * here, but init sets it to null.
     */
    public UserCG(EngineController engineController) {
        game = engineController;
        avType = AvatarType.GENERIC;
        avatar = new Avatar(game);
        friends = new ArrayList<UserCG>();
        blocked = new ArrayList<UserCG>();
        isFriend = false;
        isBlocked = false;
        hasImage = false;
        statsInitiated = false;
        isRecent = false;
        shouldAddBorder = false;
        setStatus(UserCG.Status.NOT_ONLINE);
        currentlyCheckingForAvatarInfo = false;
        currentAvatarUpdateTime = 0;
        auraColor = Color.WHITE;
        favorites = new ArrayList<>();
    }

    /**
     * Binds the avatar back to this user first, then sets level 1, zero counts and empty texts.
     * avatarPath and avType are left untouched.
     */
    public void init(int _id) {
        avatar.init(this);
        id = _id;
        levelGeneral = 1;
        friendCount = 0;
        likeCount = 0;
        karmaCount = 0;
        about = "";
        tagline = "";
        hasImage = false;
        auraColor = null;
        pmBoxColor = null;
        auraType = 0;
    }

    /**
     * Marks the user as having an image, records the image's name as avatarPath and passes the
     * image to the avatar. The aura id is pushed only for VIP users, so setHasVip must run first
     * when both change, as updateAvatarInfo(ISFSObject) does.
     */
    public void setImage(AvatarImage _image) {
        hasImage = true;
        avatarPath = _image.getImageName();
        avatar.setImage(_image);
        if (isHasVip()) {
            _image.setAuraId(auraType);
        }
    }

    public void setUsername(String _un) {
        username = _un;
        setTrimmedUsername();
    }

    public void setId(int _id) {
        id = _id;
    }

    public void setTagline(String _tag) {
        tagline = _tag;
    }

    public void setIsFriend(boolean b) {
        isFriend = b;
    }

    public void setIsBlocked(boolean b) {
        isBlocked = b;
    }

    public void updateStats(ISFSObject paramsObj, boolean nonOverride) {
    }

    /**
     * Requests avatar info only when username or avatarPath is null or empty and no request is
     * pending. Example: username "x" with avatarPath "" sends a request and sets the flag; a
     * second call before the reply does nothing.
     */
    public void checkHasAvatarInfo() {

        if (currentlyCheckingForAvatarInfo == false) {

            if (username == null || avatarPath == null || username.length() < 1 || avatarPath.length() < 1) {
                currentlyCheckingForAvatarInfo = true;
                game.netManager.getAvatarInfo(this, false);
            }
        }
    }

    /**
     * Applies an avatar-info reply: name, path, friend and block markers, tagline, VIP cosmetics,
     * badge, auth type and highlight item, then rebinds the avatar image last.
     */
    public void updateAvatarInfo(ISFSObject paramsObj) {
        long serverTimeMs = getNowTime();

        // The time compared is the local clock plus two days from getNowTime, not a server value.
        // The check therefore passes unless an earlier update stored a timestamp more than two
        // days ahead of now.
        if (currentAvatarUpdateTime <= serverTimeMs) {
            currentAvatarUpdateTime = serverTimeMs;
            currentlyCheckingForAvatarInfo = false;

            setUsername(paramsObj.getUtfString("un"));
            avatarPath = paramsObj.getUtfString("avatar_path");

            // Friend and block markers are read by presence only, and their values are ignored.
            // They add this user to the signed-in user's lists, and this method only ever sets the
            // flags to true.
            if (paramsObj.containsKey("uifr")) {
                if (game.initializer.getSelf().friends.contains(this) == false) {
                    game.initializer.getSelf().friends.add(this);
                }
                isFriend = true;
            }

            if (paramsObj.containsKey("uibl")) {
                if (game.initializer.getSelf().blocked.contains(this) == false) {
                    game.initializer.getSelf().blocked.add(this);
                }
                isBlocked = true;
            }

           // Must run before getAvatarImage at the end of this method, because the image lookup
           // uses the avType it derives.
           establishImageType(avatarPath);

            setTrimmedUsername();

            String tagTemp = paramsObj.getUtfString("tag");

            // A null tag keeps the existing tagline.
            if (tagTemp != null) {
                tagline = tagTemp;
            }

            // VIP cosmetics are applied only when hvp is present and true; an hvp of false leaves
            // hasVip and all colours as they were. Each colour is skipped when its string is
            // empty. libGDX Color.valueOf parses hex, so "FF0000" gives opaque red.
            if (paramsObj.containsKey("hvp")) {
                if (paramsObj.getBool("hvp") ) {
                    setHasVip(true);

                    if (paramsObj.containsKey("unC")) {
                        final String ccode = paramsObj.getUtfString("unC");
                        if ( ccode.length() > 0 ) {
                            setUsernameColor(Color.valueOf(ccode));
                        }
                    }

                    if (paramsObj.containsKey("chatC")) {

                        final String ccode =paramsObj.getUtfString("chatC");
                        if ( ccode.length() > 0 ) {
                            setChatColor(Color.valueOf(ccode));
                        }

                    }


                    if (paramsObj.containsKey("auraC")) {

                        final String ccode = paramsObj.getUtfString("auraC");
                        if ( ccode.length() > 0 ) {
                            setAuraColor(Color.valueOf(ccode));
                        }
                    }

                    // Only positive aura types are applied; 0 or a negative value keeps the
                    // previous auraType.
                    if ( paramsObj.containsKey("auraT")) {
                        int temp = paramsObj.getInt("auraT");
                        if (temp > 0) {
                            setAuraType(temp);
                        }
                    }


                    if (paramsObj.containsKey("unProfC")) {
                        final String ccode = paramsObj.getUtfString("unProfC");
                        if ( ccode.length() > 0 ) {
                            setUsernameProfileColor(Color.valueOf(ccode));
                        }
                    }

                    if (paramsObj.containsKey("poBoC")) {
                        final String ccode = paramsObj.getUtfString("poBoC");
                        if ( ccode.length() > 0 ) {
                            setBoardPostBoxColor(Color.valueOf(ccode));
                        }
                    }
                }


                // The badge step runs whenever hvp is present, even when it is false. A new
                // VipBadgeImage is created and loaded only when there is no badge yet or the path
                // differs, so repeated replies with the same path reuse the loaded image.
                String badgePath = "";

                if (paramsObj.containsKey("vip_badge_path")) {
                    badgePath = paramsObj.getUtfString("vip_badge_path");

                    boolean update = false;
                    if ( getBadgeImage() ==null || badgePath.equals(getBadgeImage().getImageName()) == false ) {
                        update = true;
                    }


                    if (update) {
                        VipBadgeImage badgeImage = new VipBadgeImage(game);
                        badgeImage.setImageName(badgePath);
                        game.assetCacher.loadVipBadgeImage(badgePath, badgeImage);
                        setBadgeImage(badgeImage);
                    }
                }

                SmartLog.log("vip_badge_path: " + badgePath);
            }

            authType = paramsObj.getUtfString("auth_type");


            // The item base is looked up and checked for download only when the id changes, so
            // repeating the same id does no work. An id of 0 or less clears both fields. Example:
            // old 12 and new 12 keeps everything; old 12 and new 0 gives id 0 and a null item.
            if (paramsObj.containsKey("avHilItm")) {
                int oldItemId = highlightItemBaseId;
                highlightItemBaseId = paramsObj.getInt("avHilItm");

                if (highlightItemBaseId > 0) {

                    if (oldItemId != highlightItemBaseId) {
                        highlightItemBase = game.storeManager.getItemBase(highlightItemBaseId);
                        game.assetCacher.checkItemFullDownloaded(highlightItemBase);
                        game.assetCacher.roomAssetSheet.onUserHighlightItemUpdated(this,highlightItemBase);
                    }

                } else {
                    highlightItemBaseId = 0;
                    highlightItemBase = null;
                }
            }

            // Fetched for the path and type set above and bound last, after hasVip and auraType
            // are final, so setImage can apply the aura id.
            avatarImage = game.initializer.getAvatarImage(avatarPath, avType);
            setImage(avatarImage);
        }
    }

    /**
     * Stores the aura type and, if an image is already bound, pushes the id to it and builds its
     * aura sprites. In updateAvatarInfo(ISFSObject) this runs before the new image is fetched, so
     * it acts on the image already bound; the new image gets only the aura id, through setImage.
     */
    public void setAuraType(int _t) {
        auraType = _t;

        if (avatarImage != null) {
            avatarImage.setAuraId(auraType);
            avatarImage.initAuraSprites(_t);
        }
    }

    public boolean isHasVip() {
        return hasVip;
    }

    public void setHasVip(boolean hasVip) {
        this.hasVip = hasVip;
    }

    /**
     * Returns the current time plus two days: 2*24*60*60*1000 = 172,800,000 ms. List-driven
     * updates use it as their timestamp, so they pass the age check against any stored time up to
     * two days ahead.
     */
    private static long getNowTime() {
        return System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000;
    }

    /**
     * Keeps the current authType and defers to the three-argument overload, including its
     * timestamp check.
     */
    public void updateAvatarInfo(String _avatar_path, long lastavatarupdate) {

        updateAvatarInfo(_avatar_path, authType, lastavatarupdate);


    }


    /**
     * Picks avType by path prefix: "fb" gives FACEBOOK, "generic" and "npc" give GENERIC, and "up"
     * gives UPLOAD. Any other prefix leaves avType and shouldAddBorder as they were. The signed-in
     * user always ends with a border.
     */
    private void establishImageType(String _avatar_path){
        avatarPath = _avatar_path;
        if (avatarPath.startsWith("fb")) {
            avType = AvatarType.FACEBOOK;
            setShouldAddBorder(false);
        } else if (avatarPath.startsWith("generic")) {
            avType = AvatarType.GENERIC;
            setShouldAddBorder(false);
        } else if (avatarPath.startsWith("npc")) {
            avType = AvatarType.GENERIC;
            setShouldAddBorder(false);
        } else if (avatarPath.startsWith("up")) {
            avType = AvatarType.UPLOAD;
            setShouldAddBorder(false);
        }

        // Compares references, so this holds only for the exact instance the initializer returns
        // as self.
        if (this == game.initializer.getSelf()){
            setShouldAddBorder(true);
        }

    }

    /**
     * Applies only when lastavatarupdate is not older than the stored time, and equal values pass.
     * Example: with 1000 stored, 900 is ignored, while 1000 or 1200 is applied and becomes the
     * stored time.
     */
    public void updateAvatarInfo(String _avatar_path, String _authType, long lastavatarupdate) {

        if (currentAvatarUpdateTime <= lastavatarupdate) {

            currentAvatarUpdateTime = lastavatarupdate;

            avatarPath = _avatar_path;

            establishImageType(avatarPath);

            authType = _authType;
            avatarImage = game.initializer.getAvatarImage(avatarPath, avType);
            setImage(avatarImage);
            setTrimmedUsername();
        }

    }

    /**
     * Records the profile charm when prof_charm_id is present and lets the store manager parse the
     * charm data under the given author. Errors from the charm lookup or download check are logged
     * and swallowed, so mainCharmId and the just-updated flag are still set. Without the key, the
     * profile charm is only hidden and mainCharmId keeps its old value.
     */
    public void updateMainCharm(ISFSObject paramsObj, int author) {
        if ((paramsObj.containsKey("prof_charm_id"))) {
            int charmId = paramsObj.getInt("prof_charm_id");
            shouldShowProfileCharm = true;
            game.storeManager.extractUserMainCharm(paramsObj,author);
            game.storeManager.extractCharmData(paramsObj);
            mainCharmId = charmId;

            try {
                StoreManager.CharmBase cb = game.storeManager.getCharmBase(mainCharmId);
                game.assetCacher.checkCharmFullTinyDowloaded(cb);

            } catch (Exception receivedCharmEx) {
                SmartLog.logError(receivedCharmEx);
            }
            mainCharmJustUpdatedForProfile = true;
        } else {
            shouldShowProfileCharm = false;
        }
    }

    /**
     * Counts and the about text change only for keys that are present. isOnline depends on whether
     * the isOnline key is present, so a missing key means offline whatever was known before.
     */
    public void updateProfileInfo(ISFSObject paramsObj) {


        if (paramsObj.containsKey("friended_count")) {
            friendCount = paramsObj.getInt("friended_count");
        }
        if (paramsObj.containsKey("likes_count")) {
            likeCount = paramsObj.getInt("likes_count");
        }
        if (paramsObj.containsKey("about")) {
            about = paramsObj.getUtfString("about");
        }

        String badgePath = "";

        // Same badge reuse rule as in updateAvatarInfo(ISFSObject), but with no VIP condition
        // around it.
        if (paramsObj.containsKey("vip_badge_path")) {
            badgePath = paramsObj.getUtfString("vip_badge_path");

            boolean update = false;
            if ( getBadgeImage() ==null || badgePath.equals(getBadgeImage().getImageName()) == false ) {
                update = true;
            }


                if (update) {
                        VipBadgeImage badgeImage = new VipBadgeImage(game);
                        badgeImage.setImageName(badgePath);
                        game.assetCacher.loadVipBadgeImage(badgePath, badgeImage);
                        setBadgeImage(badgeImage);

                    }


        }



        if (paramsObj.containsKey("isOnline")) {
            isOnline = true;
        } else {

            isOnline = false;
        }

        if (paramsObj.containsKey("uifr")) {
            if (game.initializer.getSelf().friends.contains(this) == false) {
                game.initializer.getSelf().friends.add(this);
            }
            isFriend = true;
        }

        if (paramsObj.containsKey("uibl")) {
            if (game.initializer.getSelf().blocked.contains(this) == false) {
                game.initializer.getSelf().blocked.add(this);
            }
            isBlocked = true;
        }

        // An empty background path clears the background, while an empty border path below leaves
        // the old border in place.
        if (paramsObj.containsKey("profBgPth")) {
            String profBgPth = paramsObj.getUtfString("profBgPth");
            if ( profBgPth.length() > 0 ) {
                SmartLog.log("updateProfileInfo profBgPth: " + profBgPth);
                ProfBgImage profBgImage = new ProfBgImage(game);
                profBgImage.setImageName(profBgPth);
                game.assetCacher.loadProfileBgImage(profBgPth, profBgImage);
                setBgImage(profBgImage);
            } else {
                setBgImage(null);
            }
        }


        if (paramsObj.containsKey("prof_bor_ap")) {
            String profBorderPath = paramsObj.getUtfString("prof_bor_ap");
            if ( profBorderPath.length() > 0 ) {

                VipProfBorderImage profBgImage = new VipProfBorderImage(game);
                profBgImage.setImageName(profBorderPath);
                game.assetCacher.loadProfileBorderImage(profBorderPath, profBgImage);
                setProfBorderImage(profBgImage);
            }
        }


        // The three popup borders are set together. Only the first path is checked for emptiness;
        // the second and third are read and loaded as given.
        if (paramsObj.containsKey("pop_bor_ap1")) {

            String pop1name = paramsObj.getUtfString("pop_bor_ap1");
            if ( pop1name.length() > 0 ) {
                String pop2name = paramsObj.getUtfString("pop_bor_ap2");
                String pop3name = paramsObj.getUtfString("pop_bor_ap3");

                VipProfBorderImagePop1 pop1Img = new VipProfBorderImagePop1(game);
                pop1Img.setImageName(pop1name);
                game.assetCacher.loadProfileBorderImagePop1(pop1name, pop1Img);
                setProfBorderPop1(pop1Img);

                VipProfBorderImagePop2 pop2Img = new VipProfBorderImagePop2(game);
                pop2Img.setImageName(pop2name);
                game.assetCacher.loadProfileBorderImagePop2(pop2name, pop2Img);
                setProfBorderPop2(pop2Img);

                VipProfBorderImagePop3 pop3Img = new VipProfBorderImagePop3(game);
                pop3Img.setImageName(pop3name);
                game.assetCacher.loadProfileBorderImagePop3(pop3name, pop3Img);
                setProfBorderPop3(pop3Img);
            }
        }

    }

    private void setProfBorderPop1(VipProfBorderImagePop1 profBgImage) {
        vipProfPop1 = profBgImage;
    }

    public VipProfBorderImagePop1 getProfBorderPop1() {
        return vipProfPop1;
    }

    private void setProfBorderPop2(VipProfBorderImagePop2 profBgImage) {
        vipProfPop2 = profBgImage;
    }

    public VipProfBorderImagePop2 getProfBorderPop2() {
        return vipProfPop2;
    }

    private void setProfBorderPop3(VipProfBorderImagePop3 profBgImage) {
        vipProfPop3 = profBgImage;
    }

    public VipProfBorderImagePop3 getProfBorderPop3() {
        return vipProfPop3;
    }

    private void setBadgeImage(VipBadgeImage profBgImage) {
        vipBadgeImage = profBgImage;
    }
    private void setBgImage(ProfBgImage profBgImage) {
        this.profBgImage = profBgImage;
    }

    public VipBadgeImage getBadgeImage() {
        return vipBadgeImage;
    }

    private void setProfBorderImage(VipProfBorderImage profBgImage) {
        vipProfBorderImage = profBgImage;
    }

    public VipProfBorderImage getVipProfBorderImage() {
        return vipProfBorderImage;
    }
    public ProfBgImage getProfBgImage() {
        return profBgImage;
    }


    /**
     * UserCG does not override equals, so contains compares references, and a user is skipped only
     * if this same object is already listed.
     */
    public void updateFacebookFriendsWithApp(List<UserCG> friendsList) {
        Iterator itr = friendsList.iterator();
        while (itr.hasNext()) {
            UserCG user = (UserCG)itr.next();
            if (friends.contains(user) == false) {
                friends.add(user);
            }
        }
    }

    /**
     * Reads username_0, username_1 and so on, stopping at the first index with no username or
     * after 1000 entries. Each friend is fetched by id, given its name, avatar and auth type,
     * marked as a friend, added once and submitted to the initializer. Example: a payload with
     * username_0 and username_1 processes two friends and stops at index 2.
     */
    public void updateFacebookFriendsWithApp(ISFSObject paramsObj) {
        boolean found = true;
        int i = 0;
        for (i = 0; i < 1000; i++) {
            String un = paramsObj.getUtfString("username_" + i);
            if (un == null) {
                found = false;
            } else {
                Gdx.app.log("GUM", "Friend found: " + un);
                int userId = paramsObj.getInt("user_id_" + i);
                String avatar = paramsObj.getUtfString("avatar_path_" + i);
                String auth_type = paramsObj.getUtfString("auth_type_" + i);
                UserCG friendCG = game.initializer.getUser(userId);
                friendCG.setUsername(un);
                // Passing the clock plus two days as the timestamp means this avatar data replaces
                // any update stored with a smaller timestamp.
                friendCG.updateAvatarInfo(avatar, auth_type,UserCG.getNowTime());
                friendCG.setIsFriend(true);
                if (friends.contains(friendCG) == false) {
                    friends.add(friendCG);
                }

                game.initializer.submitFacebookFriendWithApp(friendCG);
            }
            if (found == false) {
                break;
            }

        }
    }

    /**
     * Clears the favourites, then walks rg_n_0, rg_n_1 and so on until the first missing key or
     * 1000 entries. Each group is looked up by name and flagged as a favourite. A featured image
     * is loaded only when img_i is present and non-empty and the group has none yet, so an
     * existing image is never replaced here.
     */
    public void updateFavoriteRoomGroups(ISFSObject paramsObj) {
        favorites.clear();
        boolean found = true;
        int i = 0;
        for ( i = 0; i < 1000; i ++ ) {
            String favString = "rg_n_" + i;
            if ( paramsObj.containsKey(favString) == false ) {
                found = false;
            } else {
                Gdx.app.log("GUM", "Friend found: " + username);
                int roomGroupid = paramsObj.getInt("rg_id_" + i);
                String name = paramsObj.getUtfString(favString);

                RoomGroupCG rgcg = game.roomManager.getRoomGroup(name);
                rgcg.setFavorite(true);


                String featuredImageName="";

                String favImgString = "img_" + i;
                if ( paramsObj.containsKey(favImgString) == true ) {
                    featuredImageName = paramsObj.getUtfString(favImgString);
                }

                if ( featuredImageName.length() > 0 ) {
                    if ( rgcg.getFeaturedImage() == null ) {
                        SmartLog.log("RoomManager loading room image " + featuredImageName);
                        RoomGroupFeatureImage roomGroupImage = new RoomGroupFeatureImage(game);
                        roomGroupImage.setImageName(featuredImageName);
                        game.assetCacher.loadRoomGroupFeatureImage(featuredImageName, roomGroupImage);
                        rgcg.setFeaturedImage(roomGroupImage);
                    }
                }


                if (favorites.contains(rgcg) == false) {
                    favorites.add(rgcg);
                }


            }
            if ( found == false ) {
                break;
            }
        }
    }



    /**
     * Same walk as the Facebook variant, with ids under friend_id_i and a cap of 3000 entries, and
     * no submission of each friend to the initializer.
     */
    public void updateFriends(ISFSObject paramsObj) {



        boolean found = true;
        int i = 0;
        for ( i = 0; i < 3000; i ++ ) {

            String un = paramsObj.getUtfString("username_" + i);
            if ( un == null ) {
                found = false;
            } else {

                int userId = paramsObj.getInt("friend_id_" + i);
                String avatar = paramsObj.getUtfString("avatar_path_" + i);
                String auth_type = paramsObj.getUtfString("auth_type_" + i);

                UserCG friendCG = game.initializer.getUser(userId);

                friendCG.setUsername(un);
                friendCG.updateAvatarInfo(avatar, auth_type,getNowTime());
                friendCG.setIsFriend(true);
                if ( friends.contains(friendCG) == false ) {
                    friends.add(friendCG);
                }
            }

            if ( found == false ) {
                break;
            }
        }
    }
    /**
     * Same walk with ids under blocked_id_i and a cap of 4000 entries, marking each user blocked
     * and adding it once to this user's blocked list.
     */
    public void updateBlocked(ISFSObject paramsObj) {
        boolean found = true;
        int i = 0;
        for ( i = 0; i < 4000; i ++ ) {

            String un = paramsObj.getUtfString("username_" + i);
            if ( un == null ) {
                found = false;
            } else {

                int userId = paramsObj.getInt("blocked_id_" + i);
                String avatar = paramsObj.getUtfString("avatar_path_" + i);
                String auth_type = paramsObj.getUtfString("auth_type_" + i);

                UserCG blockedCG = game.initializer.getUser(userId);

                blockedCG.setUsername(un);
                blockedCG.updateAvatarInfo(avatar, auth_type,getNowTime());
                blockedCG.setIsBlocked(true);
                if ( blocked.contains(blockedCG) == false ) {
                    blocked.add(blockedCG);
                }
            }

            if ( found == false ) {
                break;
            }
        }
    }

    public void setAuraColor(Color _auraColor) {
        auraColor = _auraColor;
    }

    public Color getAuraColor() {
        return auraColor;
    }

    public void setPmBoxColor(Color pmBoxColor) {
        this.pmBoxColor = pmBoxColor;
    }
    public Color getPmBoxColor() {
        return pmBoxColor;
    }
    public void setBoardPostBoxColor(Color boardPostBoxColor) {
        this.boardPostBoxColor = boardPostBoxColor;
    }
    public Color getBoardPostBoxColor() {
        return boardPostBoxColor;
    }

    public void setChatColor(Color color) {
        chatColor = color;
    }
    public void setUsernameColor(Color color) {
        usernameColor = color;
    }
    public void setUsernameProfileColor(Color color){
        usernameProfileColor = color;
    }
    public Color getUsernameProfileColor() {
        return usernameProfileColor;
    }
    public Color getChatColor() { return chatColor; }
    public Color getUsernameColor() { return usernameColor; }
    public void setGlobalMuted(boolean _b) { globalMuted=_b; }
    public void setMuteTimeLeft(String _s) { muteTimeLeft = _s; }
    public void setUploadSuspended(boolean _b) { uploadSuspended = _b;}
    public boolean getGlobalMuted() { return globalMuted; }

    public boolean getUploadSuspended() {
        return uploadSuspended;
    }

    public String getMuteTimeLeft() {
        return muteTimeLeft;
    }

    public void setLastModMuteComment(String s) {
        lastModMuteComment = s;
    }

    public void setMuteCount(int _c) {
        muteCount = _c;
    }

    public int getAuraType() {
        return auraType;
    }
    /**
     * Adds the signed amount with no bounds, so a negative amount lowers the count and can take it
     * below zero.
     */
    public void changeFriendCount(int amount) {
        friendCount+= amount;
    }

    public void setLastMuteModUn(String ss) {
        lastMuteModUn = ss;
    }



    /**
     * Stores the gifted item and the giver, sets the scheduling and effect flags, and starts alpha
     * at 0. It only records state in public fields.
     */
    public void scheduleItemGiftedAnim(StoreManager.ItemBase _ib, UserCG _user) {
        renderingEventEffect = true;
        itemGiftAnimScheduled = true;
        itemJustGifted = _ib;
        userWhoJustGiftedItem = _user;
        itemGiftAnimAlpha = 0;
    }

    public int getFriendCount() {
        return friendCount;
    }
    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public User getUserSFS() {
        return userSFS;
    }

    public void setUserSFS(User userSFS) {
        this.userSFS = userSFS;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Keeps names of up to 24 characters whole and cuts longer ones to their first 23. Example: a
     * 30-character name becomes 23 characters, and a 24-character name is unchanged. A null
     * username gives "".
     */
    public void setTrimmedUsername() {
        trimmedUsername = "";
        if ( username != null) {
            if (username.length() > 24) {
                trimmedUsername = username.substring(0, 23);
            } else {
                trimmedUsername = username;
            }
        }
    }

    /**
     * Returns "" instead of null when no trimmed name has been computed yet.
     */
    public String getTrimmedUsername() {
        return trimmedUsername !=null ? trimmedUsername:"";
    }

    public List<UserCG> getBlocked() {
        return blocked;
    }

    /**
     * Stores the given list reference itself, so later entries added by updateBlocked go into that
     * same list.
     */
    public void setBlocked(List<UserCG> blocked) {
        this.blocked = blocked;
    }

    public int getKarmaCount() {
        return karmaCount;
    }

    public void setShouldAddBorder(boolean b) {
        shouldAddBorder = b;
    }

    public boolean getShouldAddBorder() {
        return shouldAddBorder;
    }
}
