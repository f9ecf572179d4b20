/*
 * Loads the game's images, fonts, sounds, particle effects and emoji glyphs, and exposes them
 * through public fields that UI code reads directly. Loading runs in two phases. initLoading
 * creates the loading-screen textures and particle effects at once, and queues the atlas, font and
 * sound files on the inherited asset manager. finishLoading then pulls those loaded assets out and
 * binds them to fields, and it reserves font glyphs for each emoji string before handing the emoji
 * to the engine's emoji painter. It finishes with the screen-shaped background crop in sizeCutBG,
 * and dispose frees the color picker pixmap, which is built only when first asked for.
 */
package com.drarora;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.interfacing.GameProviderBase;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.emojanimation.EmojiBeatingHeartAnim;
import com.briradex.engine.ui.emojanimation.EmojiBombAnim;
import com.briradex.engine.ui.emojanimation.EmojiCakeAnim;
import com.briradex.engine.ui.emojanimation.EmojiCycloneAnim;
import com.briradex.engine.ui.emojanimation.EmojiLightBulbAnim;
import com.briradex.engine.ui.emojanimation.EmojiRotatingHeartsAnim;
import com.briradex.engine.ui.emojanimation.EmojiScissorsAnim;
import com.briradex.engine.ui.emojanimation.EmojiShootingStar;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends AssetProviderBase and fills or reads fields inherited from it: assetManager, atlas,
 * fontMain, fontInput, engine, the three particle effects and INITIAL_ASSETS_LOADED. Assets are
 * stored in public fields rather than returned from getters, so code that reads them before
 * finishLoading has run sees null.
 */
public class AssetProvider extends AssetProviderBase
{
    /**
     * These logo textures load straight from files in initLoading rather than from the atlas, so
     * they exist before the asset manager finishes. Each Region field wraps the whole of its
     * Texture.
     */
    public Texture loadingLogo;
    public TextureRegion loadingLogoRegion;
    public Texture loadingLogo2;
    public TextureRegion loadingLogo2Region;
    /**
     * Optional logo: this field and its region stay null when the file is absent, because
     * initLoading catches the load failure and only logs it.
     */
    public Texture loadingLogoSpecialized;
    public TextureRegion loadingLogoSpecializedRegion;
    /**
     * Source image for the color picker; prepareColorPickerPixmap reads its pixels, so it must be
     * assigned before that method is first called.
     */
    public Texture colorPicker;
    /**
     * Pixel copy of colorPicker, built on the first request and reused after that; dispose frees
     * it.
     */
    Pixmap colorPickerPixmap;

    /**
     * Has an empty body, so a call changes nothing.
     */
    public void special()
    {
    }

    /**
     * Image resources
     */
    public TextureRegion bgMain;
    /**
     * Looked up as specialized/background1 near the end of finishLoading; sizeCutBG crops it into
     * bgGeneralCut, and registrationBG and tabbedFragmentBG are set to this same region.
     */
    public TextureRegion bgGeneral;
    /**
     * Centered sub-region of bgGeneral whose width-to-height ratio matches the target computed in
     * sizeCutBG; stays null until sizeCutBG has succeeded once.
     */
    public TextureRegion bgGeneralCut;
    /**
     * This field and most regions below are assigned in finishLoading by atlas name.
     * TextureAtlas.findRegion returns null for a name it does not hold, so a renamed or missing
     * atlas entry shows up later as a null field rather than as a load error.
     */
    public TextureRegion button;
    public TextureRegion buttonShaded;
    public TextureRegion buttonRibbon;
    public TextureRegion buttonRibbonTop;
    public TextureRegion buttonRightBubble;
    public TextureRegion buttonSquare;
    public TextureRegion headerTabButton;
    public TextureRegion buttonStore;
    public TextureRegion pane;
    public TextureRegion textFieldBg;
    public TextureRegion backArrowLeft;
    public TextureRegion arrowRight;
    public TextureRegion arrowUp;
    public TextureRegion arrowDown;
    public TextureRegion arrowOutlined;
    public TextureRegion sign;
    public TextureRegion starEmpty;
    public TextureRegion starFull;
    public TextureRegion welcomeBanner;
    public TextureRegion sideBarBg;
    public TextureRegion wheelArrow;
    public TextureRegion charmProfBg;
    public TextureRegion handWave;
    public TextureRegion bannerPurple;
    public TextureRegion bannerWhiteBordered;
    public TextureRegion goldBoxTop;
    public TextureRegion goldBoxSide;
    public TextureRegion behindUnShadow;
    public TextureRegion giftRecRibbon;
    public TextureRegion giftIcon;
    public TextureRegion shopBorderBelowTabs;
    public TextureRegion rayRing;
    public TextureRegion questPendantOut;
    public TextureRegion questRingOut;
    public TextureRegion questSlideIn;
    public TextureRegion questSlideOut;
    public TextureRegion itemStack;
    public TextureRegion itemCountCircle;
    public TextureRegion arrowLeftHires;
    public TextureRegion mainStar;
    public TextureRegion charmEdit;
    public TextureRegion useItemIcon;
    public TextureRegion giftItemButton;
    public TextureRegion postShare;
    public TextureRegion postLikes;
    public TextureRegion postReply;
    public TextureRegion postReport;
    public TextureRegion vipCrown;
    public TextureRegion vipCrownSimple;
    public TextureRegion slideArrowRight;
    public TextureRegion slideArrowDown;
    public TextureRegion slideShadow;
    public TextureRegion mysteryAvatar;
    public TextureRegion crop;
    public TextureRegion boardIcon;
    public TextureRegion feedBell;
    public TextureRegion ray;
    public TextureRegion ring;
    public TextureRegion xmark;
    public TextureRegion paneShadow;
    public TextureRegion tabbedFragShadow;
    public TextureRegion empty;
    public TextureRegion popupClose;
    public TextureRegion popup;
    public TextureRegion modGavel;
    public TextureRegion modMute;
    public TextureRegion modPic;
    public TextureRegion modUpload;
    public TextureRegion onlineUsers;
    public TextureRegion challengeIcon;
    public TextureRegion facebookIcon;
    public TextureRegion cameraIcon;
    public TextureRegion avatarEffect;
    public TextureRegion phoneIcon;
    public TextureRegion friendsIcon;
    public TextureRegion levelUpIcon;
    public TextureRegion crumple;
    /**
     * Four regions from the uiCharms folder, named Back1, Back2, Stripe1 and Stripe2 in that
     * order.
     */
    public TextureRegion glowBack1, glowBack2, glowStripe1, glowStripe2;
    public TextureRegion fuzzyDot;
    public TextureRegion libgdxMask;
    public TextureRegion crescentGlow;
    public TextureRegion eraserDot;
    public TextureRegion swirlGlitter;
    public TextureRegion tinyDot;
    public TextureRegion shopBorder;
    public TextureRegion shopBorderTop;
    public TextureRegion shopSoftGlow;
    public TextureRegion refillIcon;
    public TextureRegion rewardsIcon;
    public TextureRegion giftFriendsBg;
    public TextureRegion giftFinalBg;
    public TextureRegion charmLevelBox;
    public TextureRegion charmLevelUpButton;
    public TextureRegion progBarEmpty;
    public TextureRegion progBarFiller;
    public TextureRegion charmChestClosed;
    public TextureRegion itemsExpired;
    public TextureRegion itemsActive;
    public TextureRegion infoWhite;
    public TextureRegion metricHolder;
    public TextureRegion metricHolderFiller;
    public TextureRegion achItems;
    public TextureRegion achUnqItems;
    public TextureRegion achGift;
    public TextureRegion achCharms;
    public TextureRegion achLevel;
    public TextureRegion achValor;
    public TextureRegion shopPedestal;
    public TextureRegion orbLock;
    public TextureRegion shopPedestalGift;
    public TextureRegion shopButtonWide;
    public TextureRegion shopGemPile;
    public TextureRegion shopCloseFragment;
    public TextureRegion shopButtonBorder;
    public TextureRegion shopCardStack;
    public TextureRegion menuAch;
    public TextureRegion shopButtonInside;
    public TextureRegion shopBorderBottom;
    public TextureRegion shopOpenCapBg;
    public TextureRegion shopTabGoldTop;
    public TextureRegion shopTabBase;
    public TextureRegion ringGem;
    public TextureRegion ringGum;
    public TextureRegion plus;
    public TextureRegion minus;
    public TextureRegion serverStatus;
    public TextureRegion shareIcon;
    public TextureRegion searchIcon;
    public TextureRegion questionMark;
    public TextureRegion checkYes;
    public TextureRegion checkNo;
    public TextureRegion pencil;
    public TextureRegion pencilColored;
    public TextureRegion searchButton;
    public TextureRegion achievementsIcon;
    public TextureRegion popularIcon;
    public TextureRegion blockFriend;
    public TextureRegion filtered;
    public TextureRegion boardEmpty;
    public TextureRegion betSlider;
    public TextureRegion trashcan;
    public TextureRegion home;
    public TextureRegion mail;
    public TextureRegion people;
    public TextureRegion circle;
    public TextureRegion vipBubbleFlagged;
    public TextureRegion shopBubble;
    public TextureRegion underline;
    public TextureRegion personOnline;
    public TextureRegion viewProfile;
    public TextureRegion dividerLine;
    public TextureRegion backArrowLeftSimple;
    public TextureRegion numberBubble;
    public TextureRegion inviteFriendsIcon;
    public TextureRegion upArrow;
    public TextureRegion challengeCompleted;
    public TextureRegion rankingGeo;
    public TextureRegion rankingFriends;
    public TextureRegion rankingWeek;
    public TextureRegion friendsFriends;
    public TextureRegion friendsFacebook;
    public TextureRegion friendsContacts;
    public TextureRegion glitter;
    public TextureRegion crescent;
    public TextureRegion roomTitleBack;
    public TextureRegion flame;
    public TextureRegion auraFlame2;
    public TextureRegion auraSmoke;
    public TextureRegion auraCircle;
    public TextureRegion auraPane;
    public TextureRegion nineDot;
    public TextureRegion chatChat;
    public TextureRegion menuIcon;
    public TextureRegion menuIconPurp;
    public TextureRegion roomHome;
    public TextureRegion mailProf;
    public TextureRegion reportProf;
    public TextureRegion addFriend;
    public TextureRegion removeFriend;
    public TextureRegion removeAds;
    public TextureRegion moreDots;
    public TextureRegion happyFace;
    public TextureRegion camera;
    public TextureRegion contract;
    public TextureRegion expand;
    public TextureRegion pullHandle;
    public TextureRegion editIcon;
    public TextureRegion vipBanner;
    public TextureRegion vipPeople;
    public TextureRegion vipGiftGraphic;
    public TextureRegion vipGift;
    public TextureRegion vipPopupBackground;
    public TextureRegion vipPopupButtonGoldrim;
    public TextureRegion vipPopupItemLabelBanner;
    public TextureRegion vipPopupItemLabelBannerSpecial;
    public TextureRegion vipPopupItemLabelOrb;
    public TextureRegion vipPopupPipeCorner;
    /**
     * Width divided by height of vipPopupPipeCorner, computed once in finishLoading so layout code
     * can size the piece from one dimension; a 40 by 80 pixel region, for example, gives 0.5.
     */
    public float vipPopupPipeCornerWhRatio;
    public TextureRegion vipPopupPipeStraight;
    /**
     * The same width-to-height ratio for vipPopupPipeStraight, also fixed when finishLoading runs.
     */
    public float vipPopupPipeStraightWhRatio;
    public TextureRegion vipPopupTopGift1Mural;
    public TextureRegion vipPopupTopSign;
    public TextureRegion vipBubble;
    public TextureRegion vipBanner1;
    public TextureRegion vipBanner3;
    public TextureRegion vipBanner6;
    public TextureRegion vipBanner12;
    public TextureRegion roomPopupTop;
    public TextureRegion roomPopupMiddle;
    public TextureRegion roomPopupBottom;
    public TextureRegion roomPopupBanner;
    public TextureRegion roomPopupClose;
    public TextureRegion roomPopupFrame;
    public TextureRegion roomPopupBoard;
    public TextureRegion bonusRewardsIcon;
    public TextureRegion popupAds;
    public TextureRegion popupPmBox;
    public TextureRegion popupAtoZ;
    public TextureRegion popupAura;
    public TextureRegion popupAvatar;
    public TextureRegion popupBadge;
    public TextureRegion popupUn;
    public TextureRegion popupSpecialBanner;
    public TextureRegion share;
    public TextureRegion report;
    public TextureRegion replyArrow;
    public TextureRegion happyFaceEmpty;
    public TextureRegion uploadPicture;
    public TextureRegion cardTop;
    public TextureRegion cardBottom;
    public TextureRegion tileFade;
    public TextureRegion handIcon;
    public TextureRegion rotate;
    public TextureRegion xMarkClose;
    public TextureRegion invitePopupBg;
    public TextureRegion reviewPopupBg;
    public TextureRegion softCur;
    public TextureRegion hardCur;
    public TextureRegion shopButtonWideTimed;
    public TextureRegion reviewButton;
    public TextureRegion reviewBanner;
    public TextureRegion inviteFriendsButton;
    public TextureRegion vipGiftButton;
    public TextureRegion vipGiftButtonSide;
    public TextureRegion settings;
    public TextureRegion friends;
    public TextureRegion newMessage;
    public TextureRegion emojiMenuIcon;
    public TextureRegion snowflake;
    public TextureRegion boardMenuIcon;

    /**
     * After finishLoading this is the same object as bgGeneral, whatever the
     * specialized/registrationBG lookup returned.
     */
    public TextureRegion registrationBG;
    /**
     * Also set to bgGeneral in finishLoading.
     */
    public TextureRegion tabbedFragmentBG;
    /**
     * Set to the very same region object as buttonShaded.
     */
    public TextureRegion toast;
    /**
     * Set to loadingLogo2Region, the logo loaded from its own file, not an atlas region.
     */
    public TextureRegion logoEntry;

    /**
     * Underline tints parsed from six-digit hex strings in initLoading. They are shared mutable
     * Color objects, so changing one in place changes it for every reader.
     */
    public Color orangeForUnderline;
    public Color purpleForUnderline;
    public Color greyForUnderline;

    /**********************************
     emojis
     **********************************/
    public List<TextureRegion> baseEmojiTextureRegions;
    /**
     * The emoji regions below are filled in initEmojis from the emojiBase2 folder of the atlas.
     * Most emojiXXXX fields look up a region named after their own suffix; the e-prefixed fields
     * map to hex-named regions listed there.
     */
    public TextureRegion animHelper1;
    public TextureRegion animHelper2;
    public TextureRegion eCalm;
    public TextureRegion eCat;
    public TextureRegion eCigar;
    public TextureRegion eHappyCry;
    public TextureRegion eHeart;
    public TextureRegion eKissyFace;
    public TextureRegion eSmile;
    public TextureRegion eSunglasses;
    public TextureRegion eThumbsUp;
    public TextureRegion eUnsure;
    public TextureRegion eWink;
    public TextureRegion eWinkTongue;
    public TextureRegion eWow;
    public TextureRegion emoji1f300;
    public TextureRegion emoji1f32d;
    public TextureRegion emoji1f32e;
    public TextureRegion emoji1f339;
    public TextureRegion emoji1f346;
    public TextureRegion emoji1f347;
    public TextureRegion emoji1f34c;
    public TextureRegion emoji1f34d;
    public TextureRegion emoji1f354;
    public TextureRegion emoji1f355;
    public TextureRegion emoji1f357;
    public TextureRegion emoji1f359;
    public TextureRegion emoji1f360;
    public TextureRegion emoji1f361;
    public TextureRegion emoji1f362;
    public TextureRegion emoji1f363;
    public TextureRegion emoji1f364;
    public TextureRegion emoji1f365;
    public TextureRegion emoji1f366;
    public TextureRegion emoji1f367;
    public TextureRegion emoji1f368;
    public TextureRegion emoji1f369;
    public TextureRegion emoji1f36a;
    public TextureRegion emoji1f36c;
    public TextureRegion emoji1f370;
    public TextureRegion emoji1f371;
    public TextureRegion emoji1f372;
    public TextureRegion emoji1f373;
    public TextureRegion emoji1f37f;
    public TextureRegion emoji1f381;
    public TextureRegion emoji1f382;
    public TextureRegion emoji1f388;
    public TextureRegion emoji1f389;
    public TextureRegion emoji1f3f3;
    public TextureRegion emoji1f40a;
    public TextureRegion emoji1f40d;
    public TextureRegion emoji1f414;
    public TextureRegion emoji1f415;
    public TextureRegion emoji1f417;
    public TextureRegion emoji1f418;
    public TextureRegion emoji1f419;
    public TextureRegion emoji1f422;
    public TextureRegion emoji1f423;
    public TextureRegion emoji1f425;
    public TextureRegion emoji1f427;
    public TextureRegion emoji1f429;
    public TextureRegion emoji1f42d;
    public TextureRegion emoji1f42e;
    public TextureRegion emoji1f42f;
    public TextureRegion emoji1f430;
    public TextureRegion emoji1f431;
    public TextureRegion emoji1f432;
    public TextureRegion emoji1f433;
    public TextureRegion emoji1f434;
    public TextureRegion emoji1f435;
    public TextureRegion emoji1f436;
    public TextureRegion emoji1f437;
    public TextureRegion emoji1f438;
    public TextureRegion emoji1f439;
    public TextureRegion emoji1f43b;
    public TextureRegion emoji1f43c;
    public TextureRegion emoji1f440;
    public TextureRegion emoji1f445;
    public TextureRegion emoji1f44a;
    public TextureRegion emoji1f44b;
    public TextureRegion emoji1f44c;
    public TextureRegion emoji1f44e;
    public TextureRegion emoji1f451;
    public TextureRegion emoji1f46b;
    public TextureRegion emoji1f46c;
    public TextureRegion emoji1f46d;
    public TextureRegion emoji1f46f;
    public TextureRegion emoji1f47b;
    public TextureRegion emoji1f480;
    public TextureRegion emoji1f483;
    public TextureRegion emoji1f48b;
    public TextureRegion emoji1f48d;
    public TextureRegion emoji1f491;
    public TextureRegion emoji1f493;
    public TextureRegion emoji1f494;
    public TextureRegion emoji1f495;
    public TextureRegion emoji1f496;
    public TextureRegion emoji1f497;
    public TextureRegion emoji1f498;
    public TextureRegion emoji1f49e;
    public TextureRegion emoji1f4a1;
    public TextureRegion emoji1f4a3;
    public TextureRegion emoji1f4a4;
    public TextureRegion emoji1f4a9;
    public TextureRegion emoji1f4aa;
    public TextureRegion emoji1f4ab;
    public TextureRegion emoji1f4b0;
    public TextureRegion emoji1f525;
    public TextureRegion emoji1f600;
    public TextureRegion emoji1f601;
    public TextureRegion emoji1f605;
    public TextureRegion emoji1f606;
    public TextureRegion emoji1f607;
    public TextureRegion emoji1f608;
    public TextureRegion emoji1f60a;
    public TextureRegion emoji1f60b;
    public TextureRegion emoji1f60c;
    public TextureRegion emoji1f60f;
    public TextureRegion emoji1f610;
    public TextureRegion emoji1f611;
    public TextureRegion emoji1f614;
    public TextureRegion emoji1f615;
    public TextureRegion emoji1f616;
    public TextureRegion emoji1f619;
    public TextureRegion emoji1f61a;
    public TextureRegion emoji1f61d;
    public TextureRegion emoji1f61e;
    public TextureRegion emoji1f61f;
    public TextureRegion emoji1f620;
    public TextureRegion emoji1f621;
    public TextureRegion emoji1f622;
    public TextureRegion emoji1f623;
    public TextureRegion emoji1f624;
    public TextureRegion emoji1f625;
    public TextureRegion emoji1f626;
    public TextureRegion emoji1f628;
    public TextureRegion emoji1f629;
    public TextureRegion emoji1f62a;
    public TextureRegion emoji1f62b;
    public TextureRegion emoji1f62c;
    public TextureRegion emoji1f62d;
    public TextureRegion emoji1f62f;
    public TextureRegion emoji1f631;
    public TextureRegion emoji1f633;
    public TextureRegion emoji1f634;
    public TextureRegion emoji1f635;
    public TextureRegion emoji1f636;
    public TextureRegion emoji1f637;
    public TextureRegion emoji1f63a;
    public TextureRegion emoji1f63b;
    public TextureRegion emoji1f63c;
    public TextureRegion emoji1f63d;
    public TextureRegion emoji1f63e;
    public TextureRegion emoji1f643;
    public TextureRegion emoji1f644;
    public TextureRegion emoji1f647;
    public TextureRegion emoji1f648;
    public TextureRegion emoji1f649;
    public TextureRegion emoji1f64a;
    public TextureRegion emoji1f64c;
    public TextureRegion emoji1f680;
    public TextureRegion emoji1f910;
    public TextureRegion emoji1f914;
    public TextureRegion emoji1f917;
    public TextureRegion emoji1f923;
    public TextureRegion emoji1f926;
    public TextureRegion emoji1f928;
    public TextureRegion emoji1f929;
    public TextureRegion emoji1f92a;
    public TextureRegion emoji1f92b;
    public TextureRegion emoji1f92c;
    public TextureRegion emoji1f92d;
    public TextureRegion emoji1f92e;
    public TextureRegion emoji1f92f;
    public TextureRegion emoji1f937;
    public TextureRegion emoji1f951;
    public TextureRegion emoji1f984;
    public TextureRegion emoji1f986;
    public TextureRegion emoji1f9d0;
    public TextureRegion emoji2614;
    public TextureRegion emoji2615;
    public TextureRegion emoji26a1;
    public TextureRegion emoji2702;
    public TextureRegion emoji270c;
    public TextureRegion emoji2b50;

    /**********************************
     sounds
     **********************************/
    public Sound buttonSound;
    /**
     * Sound fields are bound in finishLoading and finishLoadingSounds, and several share one file.
     * buttonSound, findOpponentTick, startQuestion and backSound hold the same Sound object, and
     * so do opponentMatch, startQuiz and getMatch. Sound.stop() called through one of them
     * therefore also stops playback started through the others.
     */
    public Sound findOpponentTick;
    public Sound opponentMatch;
    public Sound startQuiz;
    public Sound correctChoice;
    public Sound startQuestion;
    public Sound backSound;
    public Sound getMatch;
    public Sound levelUp;
    public Sound scrollSound;
    public Sound popupSound;
    public Sound rightMenuOpen;
    public Sound openShop;
    public Sound wheelStart;
    public Sound wheelSpinning;
    public Sound wheelFinish;
    public Sound wheelGumObtained;
    public Sound wheelGemsObtained;
    public Sound shopMachinePopup;
    public Sound shopMachinePlay;
    public Sound shopOrbObtainedCommon;
    public Sound shopOrbObtainedRare;
    public Sound shopOrbObtainedEpic;
    public Sound shopOrbGiftGiven;
    public Sound shopOrbGiftReceived;
    public Sound shopUnlockOrb;
    public Sound shopRevealCard;
    public Sound shopCardRare;
    public Sound shopCardSuperRare;
    public Sound shopCardEpic;
    public Sound shopCardLegendary;
    public Sound shopRefillHard;
    public Sound shopRefillSoft;
    public Sound shopNotEnoughHardCur;
    public Sound shopLevelUp;
    public Sound switchTabs;
    public Sound messageReceived;
    public Sound messageSent;
    public Sound joinedRoom;
    public Sound someoneEntersRoom;
    public Sound someoneExitsRoom;
    public Music currentMusic;

    /**
     * Only forwards to the base constructor; no file is touched until initLoading runs.
     */
    public AssetProvider(EngineController engine, GameProviderBase gameProviderGeneric)
    {
        super(engine, gameProviderGeneric);
    }

    @Override
    public void initLoading()
    {
        // The base setup runs before anything here, and every queue call below goes through the
        // inherited assetManager.
        super.initLoading();
        SmartLog.logMethod();
        // Created synchronously, unlike the queued assets, so the logo can be drawn while
        // everything else is still loading. The Texture constructor throws when the file is
        // missing, and here that exception leaves initLoading.
        loadingLogo = new Texture(Gdx.files.internal("data/loadingLogo.png"));
        // Linear filtering for both minifying and magnifying keeps the logo smooth when it is
        // drawn at a size other than its pixel size.
        loadingLogo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        loadingLogoRegion = new TextureRegion(loadingLogo);

        // Second logo loaded the same way; logoEntry later points at its region.
        loadingLogo2 = new Texture(Gdx.files.internal("data/loadingLogo2.png"));
        loadingLogo2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        loadingLogo2Region = new TextureRegion(loadingLogo2);

        // A missing file makes the Texture constructor throw GdxRuntimeException. It is caught
        // here, so both specialized fields stay null and loading goes on.
        try
        {
            loadingLogoSpecialized = new Texture(Gdx.files.internal("data/loadingLogoSpecialized.png"));
            loadingLogoSpecialized.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            loadingLogoSpecializedRegion = new TextureRegion(loadingLogoSpecialized);
        }
        catch (GdxRuntimeException ex)
        {
            SmartLog.log("AssetProvider no loadingLogoSpecialized");
        }

        // Must be set before the font path is built on the next lines. initEmojis builds the same
        // path again from this field to fetch the loaded font.
        fontFileName = "ArialRoundedMtFullEffects.fnt";
        // load only queues a file. Nothing is available until the manager has finished, and after
        // that finishLoading fetches each asset by exactly the same path string.
        assetManager.load("data/packedImages/game.atlas", TextureAtlas.class);
        assetManager.load("data/font/" + fontFileName, BitmapFont.class);

        /***************************
            sounds
         ***************************/

        assetManager.load("data/sounds/getMatch_2.mp3", Sound.class);
        assetManager.load("data/sounds/CorrectAnswer.mp3", Sound.class);
        assetManager.load("data/sounds/06 - BubblePress.mp3", Sound.class);
        assetManager.load("data/sounds/getMatch_2.mp3", Sound.class);
        assetManager.load("data/sounds/level up_2.mp3", Sound.class);
        assetManager.load("data/sounds/popupSound.mp3", Sound.class);
        assetManager.load("data/sounds/4.mp3", Sound.class);
        assetManager.load("data/sounds/7.mp3", Sound.class);
        assetManager.load("data/sounds/8.mp3", Sound.class);
        assetManager.load("data/sounds/22.mp3", Sound.class);
        assetManager.load("data/sounds/23.mp3", Sound.class);
        assetManager.load("data/sounds/29.mp3", Sound.class);
        assetManager.load("data/sounds/30.mp3", Sound.class);
        assetManager.load("data/sounds/31.mp3", Sound.class);

        // Files in the sounds2 folder, all of them read back by finishLoadingSounds.
        assetManager.load("data/sounds2/1-2.mp3", Sound.class);
        assetManager.load("data/sounds2/3-1.mp3", Sound.class);
        assetManager.load("data/sounds2/5-2.mp3", Sound.class);
        assetManager.load("data/sounds2/10-2.mp3", Sound.class);
        assetManager.load("data/sounds2/11-2.mp3", Sound.class);
        assetManager.load("data/sounds2/13-2.mp3", Sound.class);
        assetManager.load("data/sounds2/13-1.mp3", Sound.class);
        assetManager.load("data/sounds2/13-3.mp3", Sound.class);
        assetManager.load("data/sounds2/19.mp3", Sound.class);
        assetManager.load("data/sounds2/18.mp3", Sound.class);
        assetManager.load("data/sounds2/23-4.mp3", Sound.class);
        assetManager.load("data/sounds2/23-3.mp3", Sound.class);
        assetManager.load("data/sounds2/23-5.mp3", Sound.class);
        assetManager.load("data/sounds2/23-2.mp3", Sound.class);
        assetManager.load("data/sounds2/33-2.mp3", Sound.class);
        assetManager.load("data/sounds2/37.mp3", Sound.class);

        // Chat, room, menu and scroll sounds, read back directly in finishLoading.
        assetManager.load("data/sounds/06 - Message Received - new.mp3", Sound.class);
        assetManager.load("data/sounds/05 - Message sent - new.mp3", Sound.class);
        assetManager.load("data/sounds/02 - Entering a Room.mp3", Sound.class);
        assetManager.load("data/sounds/04 - Someone enters a room.mp3", Sound.class);
        assetManager.load("data/sounds/07 - Someone Leaves a room.mp3", Sound.class);
        assetManager.load("data/sounds/08 - Right Menu.mp3", Sound.class);
        assetManager.load("data/sounds/05 - scrollHeavy.mp3", Sound.class);
        
        // Particle effects load synchronously from their .p definition files, and their images
        // come from the data/effect-images folder instead of the atlas.
        blastEffect = new ParticleEffect();
        blastEffect.load(Gdx.files.internal("data/effects/blastEffect.p"), Gdx.files.internal("data/effect-images"));
        behindWordEffect = new ParticleEffect();
        behindWordEffect.load(Gdx.files.internal("data/effects/behindWordEffect.p"), Gdx.files.internal("data/effect-images"));
        behindNumberEffect = new ParticleEffect();
        behindNumberEffect.load(Gdx.files.internal("data/effects/behindNumberEffect.p"), Gdx.files.internal("data/effect-images"));
        // Effect scale is proportional to the screen width in pixels, so the effects keep the same
        // size relative to the screen. At a width of 1080 the three factors give 1080 × 0.0006 =
        // 0.648, 1080 × 0.0022 = 2.376 and 1080 × 0.0028 = 3.024. One blastScl variable is reused
        // for all three.
        float blastScl = Gdx.graphics.getWidth() * 0.0006f;
        scaleEffect(blastEffect, blastScl);
        blastScl = Gdx.graphics.getWidth() * 0.0022f;
        scaleEffect(behindWordEffect, blastScl);
        blastScl = Gdx.graphics.getWidth() * 0.0028f;
        scaleEffect(behindNumberEffect, blastScl);

        // Color.valueOf reads the six hex digits as red, green and blue bytes; with no alpha
        // digits given, the color comes out fully opaque.
        orangeForUnderline = Color.valueOf("ffac1d");
        purpleForUnderline = Color.valueOf("d05aff");
        greyForUnderline = Color.valueOf("ada7a2");
    }

    @Override
    public void finishLoading()
    {
        // The base finishing step runs first. Everything after it assumes the queued assets have
        // finished loading, because assetManager.get throws for any asset that is not yet loaded.
        super.finishLoading();
        SmartLog.logMethod();

        // Each get must use the exact path string queued in initLoading, spaces and dashes
        // included.
        buttonSound = (Sound) assetManager.get("data/sounds/06 - BubblePress.mp3");
        findOpponentTick = (Sound) assetManager.get("data/sounds/06 - BubblePress.mp3");
        opponentMatch = (Sound) assetManager.get("data/sounds/getMatch_2.mp3");
        startQuiz = (Sound) assetManager.get("data/sounds/getMatch_2.mp3");
        correctChoice = (Sound) assetManager.get("data/sounds/CorrectAnswer.mp3");
        startQuestion = (Sound) assetManager.get("data/sounds/06 - BubblePress.mp3");
        backSound = (Sound) assetManager.get("data/sounds/06 - BubblePress.mp3");
        getMatch = (Sound) assetManager.get("data/sounds/getMatch_2.mp3");
        levelUp = (Sound) assetManager.get("data/sounds/level up_2.mp3");
        scrollSound = (Sound)assetManager.get("data/sounds/05 - scrollHeavy.mp3");
        popupSound = (Sound) assetManager.get("data/sounds/popupSound.mp3");
        rightMenuOpen = (Sound) assetManager.get("data/sounds/08 - Right Menu.mp3");
        // finishLoadingSounds only assigns fields from assets that are already loaded, so its
        // position among these reads does not change the result.
        finishLoadingSounds();
        messageReceived = (Sound) assetManager.get("data/sounds/06 - Message Received - new.mp3");
        messageSent = (Sound) assetManager.get("data/sounds/05 - Message sent - new.mp3");
        joinedRoom = (Sound) assetManager.get("data/sounds/02 - Entering a Room.mp3");
        someoneEntersRoom = (Sound) assetManager.get("data/sounds/04 - Someone enters a room.mp3");
        someoneExitsRoom = (Sound) assetManager.get("data/sounds/07 - Someone Leaves a room.mp3");

        // The atlas must be fetched before any findRegion call below, and before initEmojis, which
        // reads regions from it too.
        atlas = assetManager.get("data/packedImages/game.atlas");

        button = atlas.findRegion("ui/button");
        buttonShaded = atlas.findRegion("ui/buttonCleanEdges");
        // slideShadow becomes the same region object as buttonShaded, so flipping or re-bounding
        // one affects both.
        slideShadow = buttonShaded;
        buttonStore = atlas.findRegion("ui/buttonStore");
        buttonRibbon = atlas.findRegion("ui/buttonRibbon");
        buttonRibbonTop = atlas.findRegion("ui/buttonRibbonTop");
        buttonRightBubble = atlas.findRegion("ui/buttonRightBubble");
        headerTabButton = atlas.findRegion("ui/headerTabButton");
        textFieldBg = atlas.findRegion("ui/textInputBg");
        backArrowLeft = atlas.findRegion("ui/backArrowLeft");
        arrowRight = atlas.findRegion("ui/arrowRight");
        arrowUp = atlas.findRegion("ui/arrowUp");
        arrowDown = atlas.findRegion("ui/arrowDown");
        menuIcon = atlas.findRegion("ui/menuIcon");
        arrowOutlined = atlas.findRegion("ui/arrowOutlined");
        starEmpty = atlas.findRegion("ui/starEmpty");
        starFull = atlas.findRegion("ui/starFull");
        behindUnShadow = atlas.findRegion("ui/behindUnShadow");
        // Folder prefixes such as ui, uiNoRepeat and uiShopCommon are part of each region name and
        // must match the packed atlas exactly; a wrong folder yields null just as a wrong file
        // name would.
        welcomeBanner = atlas.findRegion("uiNoRepeat/welcomeBanner");
        buttonSquare = atlas.findRegion("ui/buttonSquare");
        rayRing = atlas.findRegion("uiShopCommon/rayRing");
        giftRecRibbon = atlas.findRegion("uiShopCommon/giftRecRibbon");
        giftIcon = atlas.findRegion("uiShopCommon/giftIcon");
        shopBorderBelowTabs = atlas.findRegion("uiShopCommon/shopBorderBelowTabs");
        wheelArrow = atlas.findRegion("uiNoRepeat/wheelArrow");
        charmProfBg = atlas.findRegion("uiNoRepeat/charmProfBg");
        handWave = atlas.findRegion("uiNoRepeat/handWave");
        bannerPurple = atlas.findRegion("uiNoRepeat/bannerPurple");
        bannerWhiteBordered = atlas.findRegion("uiNoRepeat/bannerWhiteBordered");
        goldBoxTop = atlas.findRegion("uiShopCommon/goldBoxTop");
        goldBoxSide = atlas.findRegion("uiShopCommon/goldBoxSide");
        questPendantOut = atlas.findRegion("uiShopCommon/questPendantOut");
        questRingOut = atlas.findRegion("uiShopCommon/questRingOut");
        questSlideIn = atlas.findRegion("uiShopCommon/questSlideIn");
        questSlideOut = atlas.findRegion("uiShopCommon/questSlideOut");
        itemStack = atlas.findRegion("uiCharms/itemStack");
        itemCountCircle = atlas.findRegion("uiCharms/itemCountCircle");
        arrowLeftHires = atlas.findRegion("uiCharms/arrowLeftHires");
        mainStar = atlas.findRegion("uiCharms/mainStar");
        charmEdit = atlas.findRegion("uiCharms/charmEdit");
        useItemIcon = atlas.findRegion("uiCharms/useItemButton");
        giftItemButton = atlas.findRegion("uiCharms/giftItemButton");
        postShare = atlas.findRegion("ui/postShare");
        postLikes = atlas.findRegion("ui/postLikes");
        postReply = atlas.findRegion("ui/postReply");
        postReport = atlas.findRegion("ui/postReport");
        vipCrown = atlas.findRegion("uiVipPopup/vipCrown");
        vipCrownSimple = atlas.findRegion("uiVipPopup/vipCrownSimple");
        slideArrowRight = atlas.findRegion("ui/slideArrowRight");
        slideArrowDown = atlas.findRegion("ui/slideArrowDown");
        mysteryAvatar = atlas.findRegion("ui/mysteryAvatar");
        pane = atlas.findRegion("ui/pane");
        boardIcon = atlas.findRegion("ui/boardIcon");
        feedBell = atlas.findRegion("ui/feedBell");
        ray = atlas.findRegion("ui/ray");
        ring = atlas.findRegion("ui/ring");
        xmark = atlas.findRegion("ui/xmark");
        paneShadow = atlas.findRegion("ui/paneShadow");
        tabbedFragShadow = atlas.findRegion("ui/tabbedFragShadow");
        empty = atlas.findRegion("ui/empty");
        popupClose = atlas.findRegion("ui/popupClose");
        popup = atlas.findRegion("uiNoRepeat/popup");
        modGavel = atlas.findRegion("uiNoRepeat/modGavel");
        modMute = atlas.findRegion("uiNoRepeat/modMute");
        modPic = atlas.findRegion("uiNoRepeat/modPic");
        modUpload = atlas.findRegion("uiNoRepeat/modUpload");
        onlineUsers = atlas.findRegion("ui/onlineUsers");
        challengeIcon = atlas.findRegion("menuIcons/challenge");
        facebookIcon = atlas.findRegion("ui/facebookIcon");
        // cameraIcon and camera, assigned further down, look up the same ui/camera name.
        cameraIcon = atlas.findRegion("ui/camera");
        avatarEffect = atlas.findRegion("ui/avatarEffect");
        phoneIcon = atlas.findRegion("ui/phoneIcon");
        friendsIcon = atlas.findRegion("menuIcons/friends");
        levelUpIcon = atlas.findRegion("ui/levelUpIcon");
        crumple = atlas.findRegion("backgrounds/crumple");
        glowBack1 = atlas.findRegion("uiCharms/Back1");
        glowBack2 = atlas.findRegion("uiCharms/Back2");
        glowStripe1 = atlas.findRegion("uiCharms/Stripe1");
        glowStripe2 = atlas.findRegion("uiCharms/Stripe2");
        fuzzyDot = atlas.findRegion("uiSwirly/fuzzyDot");
        libgdxMask = atlas.findRegion("uiSwirly/gdxMask");
        crescentGlow = atlas.findRegion("uiSwirly/crescentGlow");
        swirlGlitter = atlas.findRegion("uiSwirly/swirlGlitter");
        eraserDot = atlas.findRegion("uiSwirly/eraserDot");
        tinyDot = atlas.findRegion("uiSwirly/tinyDot");
        shopBorder = atlas.findRegion("uiShopCommon/shopBorder");
        shopBorderTop = atlas.findRegion("uiShopCommon/shopBorderTop");
        shopSoftGlow = atlas.findRegion("uiShopOverview/shopSoftGlow");
        refillIcon = atlas.findRegion("uiShopOverview/refillIcon");
        rewardsIcon = atlas.findRegion("uiShopOverview/rewardsIcon");
        giftFriendsBg = atlas.findRegion("uiCapGft/giftFriendsBg");
        giftFinalBg = atlas.findRegion("uiCapGft/giftFinalBg");
        charmLevelBox = atlas.findRegion("uiCharms/charmLevelBox");
        charmLevelUpButton = atlas.findRegion("uiCharms/charmLevelUpButton");
        progBarEmpty = atlas.findRegion("uiCharms/progBarEmpty");
        progBarFiller = atlas.findRegion("uiCharms/progBarFiller");
        charmChestClosed = atlas.findRegion("uiCharms/charmChestClosed");
        itemsExpired = atlas.findRegion("uiCharms/itemsExpired");
        itemsActive = atlas.findRegion("uiCharms/itemsActive");
        infoWhite = atlas.findRegion("uiCharms/infoWhite");
        metricHolder = atlas.findRegion("uiShopCommon/metricHolder");
        metricHolderFiller = atlas.findRegion("uiShopCommon/metricHolderFill");
        achItems = atlas.findRegion("uiAchMetrics/acheItems");
        achUnqItems = atlas.findRegion("uiAchMetrics/achUnqItems");
        achGift = atlas.findRegion("uiAchMetrics/achGift");
        achCharms = atlas.findRegion("uiAchMetrics/achCharms");
        achLevel = atlas.findRegion("uiAchMetrics/achLevel");
        achValor = atlas.findRegion("uiAchMetrics/achValor");
        shopPedestal = atlas.findRegion("uiShopOverview/pedestal1");
        orbLock = atlas.findRegion("uiShopOverview/orbLock");
        shopPedestalGift = atlas.findRegion("uiShopOverview/pedestalGift1");
        shopButtonWide = atlas.findRegion("uiCharms/shopButtonWide");
        shopGemPile = atlas.findRegion("uiShopOverview/shopGemPile");
        shopCloseFragment = atlas.findRegion("uiShopCommon/shopCloseFragment");
        shopButtonBorder = atlas.findRegion("uiShopCommon/shopButtonBorder");
        shopCardStack = atlas.findRegion("uiShopCommon/shopCardStack");
        menuAch = atlas.findRegion("uiShopCommon/menuAch");
        shopButtonInside = atlas.findRegion("uiShopCommon/shopButtonInside");
        shopBorderBottom = atlas.findRegion("uiShopCommon/shopBorderBottom");
        shopOpenCapBg = atlas.findRegion("uiNoRepeat/shopOpenCapBg");
        shopTabGoldTop = atlas.findRegion("uiShopCommon/shopTabGoldTop");
        shopTabBase = atlas.findRegion("uiShopCommon/shopTabBase");
        plus = atlas.findRegion("ui/plus");
        minus = atlas.findRegion("ui/minus");
        serverStatus = atlas.findRegion("ui/serverStatus");
        shareIcon = atlas.findRegion("ui/shareIcon");
        searchIcon = atlas.findRegion("ui/searchIcon");
        questionMark = atlas.findRegion("ui/questionMark");
        checkYes = atlas.findRegion("ui/checkYes");
        checkNo = atlas.findRegion("ui/checkNo");
        pencil = atlas.findRegion("ui/pencil");
        pencilColored = atlas.findRegion("ui/pencilColored");
        searchButton = atlas.findRegion("ui/searchButton");
        achievementsIcon = atlas.findRegion("ui/achievementsIcon");
        popularIcon = atlas.findRegion("ui/popularIcon");
        blockFriend = atlas.findRegion("ui/blockFriend");
        filtered = atlas.findRegion("ui/filtered");
        boardEmpty = atlas.findRegion("uiNoRepeat/boardEmpty");
        trashcan = atlas.findRegion("ui/trashcan");
        home = atlas.findRegion("ui/home");
        mail = atlas.findRegion("ui/mail");
        people = atlas.findRegion("ui/people");
        circle = atlas.findRegion("ui/circle");
        ringGem = atlas.findRegion("uiShopCommon/ringGem");
        ringGum = atlas.findRegion("uiShopCommon/ringGum");
        vipBubbleFlagged = atlas.findRegion("ui/vipBubbleFlagged");
        shopBubble = atlas.findRegion("ui/shopBubble");
        dividerLine = atlas.findRegion("ui/dividerLine");
        backArrowLeftSimple = atlas.findRegion("ui/backArrowLeftSimple");
        numberBubble = atlas.findRegion("ui/numberBubble");
        challengeCompleted = atlas.findRegion("ui/challengeCompleted");
        rankingGeo = atlas.findRegion("ui/rankingGeo");
        rankingFriends = atlas.findRegion("ui/rankingFriends");
        rankingWeek = atlas.findRegion("ui/rankingWeek");
        friendsFriends = atlas.findRegion("ui/friendsFriends");
        friendsFacebook = atlas.findRegion("ui/friendsFacebook");
        friendsContacts = atlas.findRegion("ui/friendsContacts");
        glitter = atlas.findRegion("ui/glitter");
        crescent = atlas.findRegion("ui/crescent");
        roomTitleBack = atlas.findRegion("ui/roomTitleBack");
        inviteFriendsIcon = atlas.findRegion("ui/inviteFriendsIcon");
        upArrow = atlas.findRegion("ui/upArrow");
        flame = atlas.findRegion("uiAura/flame");
        auraFlame2 = atlas.findRegion("uiAura/flame2");
        auraSmoke = atlas.findRegion("uiAura/smoke");
        auraCircle = atlas.findRegion("uiAura/circle");
        auraPane = atlas.findRegion("uiAura/pane");
        betSlider = atlas.findRegion("ui/betSlider");
        sideBarBg = atlas.findRegion("ui/sideBarBg");
        nineDot = atlas.findRegion("ui/nineDot");
        chatChat = atlas.findRegion("ui/chatChat");
        // Looks up the same ui/menuIcon name as menuIcon above.
        menuIconPurp = atlas.findRegion("ui/menuIcon");
        roomHome = atlas.findRegion("ui/roomHome");
        mailProf = atlas.findRegion("ui/mailProf");
        reportProf = atlas.findRegion("ui/reportProf");
        addFriend = atlas.findRegion("ui/addFriend");
        removeFriend = atlas.findRegion("ui/removeFriend");
        removeAds = atlas.findRegion("ui/removeAds");
        underline = atlas.findRegion("ui/underline");
        personOnline = atlas.findRegion("ui/personOnline");
        // viewProfile becomes the very same region object as personOnline.
        viewProfile = personOnline;
        pullHandle = atlas.findRegion("ui/pullHandle");
        happyFace = atlas.findRegion("ui/happyFace");
        moreDots = atlas.findRegion("ui/moreDots");
        camera = atlas.findRegion("ui/camera");
        contract = atlas.findRegion("ui/contract");
        expand = atlas.findRegion("ui/expand");
        editIcon = atlas.findRegion("ui/editIcon");
        vipBubble = atlas.findRegion("uiVipPopup/vipBubble");
        vipBanner = atlas.findRegion("uiVipPopup/vipBannerBig");
        vipPeople = atlas.findRegion("uiVipPopup/vipPeople");
        vipGiftGraphic = atlas.findRegion("uiVipPopup/giftGraphic");
        vipGift = atlas.findRegion("uiVipPopup/vipGift");
        vipPopupBackground = atlas.findRegion("uiVipPopup/vipPopupBackground");
        vipPopupButtonGoldrim = atlas.findRegion("uiVipPopup/vipPopupButtonGoldrim");
        vipPopupItemLabelBanner = atlas.findRegion("uiVipPopup/vipPopupItemLabelBanner");
        vipPopupItemLabelBannerSpecial = atlas.findRegion("uiVipPopup/vipPopupItemLabelBannerSpecial");
        vipPopupItemLabelOrb = atlas.findRegion("uiVipPopup/vipPopupItemLabelOrb");
        vipPopupPipeCorner = atlas.findRegion("uiVipPopup/vipPopupPipeCorner");
        // The division is done in floats, since integer division of the two pixel sizes would drop
        // the fraction and turn 40/80 into 0. If the atlas lacks vipPopupPipeCorner, the call on a
        // null region throws here and the rest of finishLoading does not run.
        vipPopupPipeCornerWhRatio = (float)vipPopupPipeCorner.getRegionWidth() / (float)vipPopupPipeCorner.getRegionHeight();
        vipPopupPipeStraight = atlas.findRegion("uiVipPopup/vipPopupPipeStraight");
        // The same float ratio for the straight pipe piece, which likewise needs its region to
        // exist.
        vipPopupPipeStraightWhRatio = (float)vipPopupPipeStraight.getRegionWidth() / (float)vipPopupPipeStraight.getRegionHeight();
        vipPopupTopGift1Mural = atlas.findRegion("uiVipPopup/vipPopupTopGift1Mural");
        vipPopupTopSign = atlas.findRegion("uiVipPopup/vipPopupTopSign");
        vipBanner1 = atlas.findRegion("uiVipPopup/vipBanner1");
        vipBanner3 = atlas.findRegion("uiVipPopup/vipBanner3");
        vipBanner6 = atlas.findRegion("uiVipPopup/vipBanner6");
        vipBanner12 = atlas.findRegion("uiVipPopup/vipBanner12");
        roomPopupTop = atlas.findRegion("roomFrag/roomPopupTop");
        roomPopupMiddle = atlas.findRegion("roomFrag/roomPopupMiddle");
        roomPopupBottom = atlas.findRegion("roomFrag/roomPopupBottom");
        roomPopupBanner = atlas.findRegion("roomFrag/roomPopupBanner");
        roomPopupClose = atlas.findRegion("roomFrag/roomPopupClose");
        roomPopupFrame = atlas.findRegion("roomFrag/roomPopupFrame");
        roomPopupBoard = atlas.findRegion("roomFrag/roomPopupBoard");
        bonusRewardsIcon = atlas.findRegion("uiVipPopup/bonusRewardsIcon");
        popupAds = atlas.findRegion("uiVipPopup/popupAds");
        popupPmBox = atlas.findRegion("uiVipPopup/popupPmBox");
        popupAtoZ = atlas.findRegion("uiVipPopup/popupAtoZ");
        popupAura = atlas.findRegion("uiVipPopup/popupAura");
        popupAvatar = atlas.findRegion("uiVipPopup/popupAvatar");
        popupBadge = atlas.findRegion("uiVipPopup/popupBadge");
        popupUn = atlas.findRegion("uiVipPopup/popupUn");
        popupSpecialBanner = atlas.findRegion("uiVipPopup/popupSpecialBanner");
        share = atlas.findRegion("ui/share");
        report = atlas.findRegion("ui/report");
        replyArrow = atlas.findRegion("ui/replyArrow");
        happyFaceEmpty = atlas.findRegion("ui/happyFaceEmpty");
        uploadPicture = atlas.findRegion("ui/uploadPicture");
        cardTop = atlas.findRegion("ui/cardTop");
        cardBottom = atlas.findRegion("ui/cardBottom");
        tileFade = atlas.findRegion("ui/tileFade");
        handIcon = atlas.findRegion("ui/handIcon");
        rotate = atlas.findRegion("ui/rotate");
        crop = atlas.findRegion("ui/crop");
        xMarkClose = atlas.findRegion("ui/xMarkClose");
        reviewPopupBg = atlas.findRegion("uiNoRepeat/reviewPopupBg");
        invitePopupBg = atlas.findRegion("uiNoRepeat/invitePopupBg");
        softCur = atlas.findRegion("uiShopCommon/curSoft");
        hardCur = atlas.findRegion("uiShopCommon/hardCur");
        shopButtonWideTimed = atlas.findRegion("uiShopCommon/shopButtonWideTimed");
        reviewButton = atlas.findRegion("uiNoRepeat/reviewButton");
        reviewBanner = atlas.findRegion("uiNoRepeat/reviewBanner");
        inviteFriendsButton = atlas.findRegion("uiNoRepeat/inviteFriendsButton");
        vipGiftButton = atlas.findRegion("uiNoRepeat/vipGiftButton");
        vipGiftButtonSide = atlas.findRegion("uiNoRepeat/vipGiftButtonSide");
        settings = atlas.findRegion("ui/settings");
        friends = atlas.findRegion("ui/friends");
        newMessage = atlas.findRegion("ui/newMessage");
        snowflake = atlas.findRegion("uiNoRepeat/snowflake");
        boardMenuIcon = atlas.findRegion("ui/boardMenuIcon");

        // Needs atlas and fontFileName from the earlier steps. It also binds fontMain and
        // fontInput, so text rendering depends on this call having run.
        initEmojis();

        // toast and logoEntry are aliases rather than new lookups: toast shares buttonShaded, and
        // logoEntry shares the file-loaded loadingLogo2Region.
        toast = buttonShaded;
        logoEntry = loadingLogo2Region;
        // bgGeneral has to be set before sizeCutBG, which crops it. If the atlas lacks this name
        // the field is null, and the guarded block in sizeCutBG logs the resulting exception
        // instead of building a crop.
        bgGeneral = atlas.findRegion("specialized/background1");
        registrationBG = atlas.findRegion("specialized/registrationBG");
        if (registrationBG != null)
        {
        }
        // Overwrites the lookup result from just above, so registrationBG and tabbedFragmentBG
        // both end up as the same region object as bgGeneral.
        registrationBG = bgGeneral;
        tabbedFragmentBG = bgGeneral;

        // Runs last because it reads bgGeneral; the base version runs first inside it.
        sizeCutBG();
    }

    /**
     * Binds the shop, wheel and tab sounds. The sounds and sounds2 folders both use numbered file
     * names, so the folder is part of each key and must match the path queued in initLoading.
     */
    private void finishLoadingSounds()
    {
        openShop = (Sound) assetManager.get("data/sounds2/1-2.mp3");
        wheelStart = (Sound) assetManager.get("data/sounds2/3-1.mp3");
        wheelSpinning = (Sound) assetManager.get("data/sounds/4.mp3");
        wheelFinish = (Sound) assetManager.get("data/sounds2/5-2.mp3");
        wheelGumObtained = (Sound) assetManager.get("data/sounds/7.mp3");
        wheelGemsObtained = (Sound) assetManager.get("data/sounds/8.mp3");
        shopMachinePopup = (Sound) assetManager.get("data/sounds2/10-2.mp3");
        shopMachinePlay = (Sound) assetManager.get("data/sounds2/11-2.mp3");
        shopOrbObtainedCommon = (Sound) assetManager.get("data/sounds2/13-2.mp3");
        shopOrbObtainedRare = (Sound) assetManager.get("data/sounds2/13-1.mp3");
        shopOrbObtainedEpic = (Sound) assetManager.get("data/sounds2/13-3.mp3");
        shopOrbGiftGiven = (Sound) assetManager.get("data/sounds2/19.mp3");
        shopOrbGiftReceived = (Sound) assetManager.get("data/sounds2/18.mp3");
        shopUnlockOrb = (Sound) assetManager.get("data/sounds/22.mp3");
        shopRevealCard = (Sound) assetManager.get("data/sounds/23.mp3");
        shopCardRare = (Sound) assetManager.get("data/sounds2/23-4.mp3");
        shopCardSuperRare = (Sound) assetManager.get("data/sounds2/23-3.mp3");
        shopCardEpic = (Sound) assetManager.get("data/sounds2/23-5.mp3");
        shopCardLegendary = (Sound) assetManager.get("data/sounds2/23-2.mp3");
        shopRefillHard = (Sound) assetManager.get("data/sounds/29.mp3");
        shopRefillSoft = (Sound) assetManager.get("data/sounds/30.mp3");
        shopNotEnoughHardCur = (Sound) assetManager.get("data/sounds/31.mp3");
        shopLevelUp = (Sound) assetManager.get("data/sounds2/33-2.mp3");
        switchTabs = (Sound) assetManager.get("data/sounds2/37.mp3");
    }

    /**
     * Receives one entry per register call, in call order, with no check for repeats.
     */
    List<TextureRegion> emojiList = new ArrayList<TextureRegion>();
    /**
     * Advance and width, in font pixels, given to placeholder glyphs whose char value is at most
     * 56000. The field is static so the static reserveGlyph can read it.
     */
    static int defaultGlyphW = 98;
    /**
     * Font file name, set in initLoading and reused here to rebuild the same asset path.
     */
    String fontFileName;

    /**
     * Besides the emojis, this sets up the main font. fontMain must be fetched before any register
     * call, because each call reserves glyphs in that font.
     */
    private void initEmojis()
    {
        // Same path as the one queued in initLoading, built from fontFileName.
        fontMain = (BitmapFont)assetManager.get("data/font/" + fontFileName);
        // The font's page texture gets linear filtering so scaled text stays smooth.
        fontMain.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Integer positions snap glyphs to whole pixels, which avoids blurring when text is drawn
        // at a fractional offset.
        fontMain.setUseIntegerPositions(true);
        // fontInput is the same BitmapFont object, so the glyph reservations below apply to both.
        fontInput = fontMain;
        emojiMenuIcon = atlas.findRegion("ui/emojiMenuIcon");
        animHelper1 = atlas.findRegion("emojiBase2/animHelper1");
        animHelper2 = atlas.findRegion("emojiBase2/animHelper2");
        // Each e-prefixed field maps to a hex-named region; the registration calls further down
        // pair each region with its string.
        eSmile = atlas.findRegion("emojiBase2/1f604");
        eThumbsUp = atlas.findRegion("emojiBase2/1f44d");
        eHeart = atlas.findRegion("emojiBase2/2665");
        eWinkTongue = atlas.findRegion("emojiBase2/1f61c");
        eKissyFace = atlas.findRegion("emojiBase2/1f618");
        eSunglasses = atlas.findRegion("emojiBase2/1f60e");
        eHappyCry = atlas.findRegion("emojiBase2/1f602");
        eUnsure = atlas.findRegion("emojiBase2/1f612");
        eWink = atlas.findRegion("emojiBase2/1f609");
        eWow = atlas.findRegion("emojiBase2/1f60d");
        emoji1f60b = atlas.findRegion("emojiBase2/1f60b");
        emoji1f61f = atlas.findRegion("emojiBase2/1f61f");
        emoji1f63c = atlas.findRegion("emojiBase2/1f63c");
        emoji1f633 = atlas.findRegion("emojiBase2/1f633");
        emoji1f63a = atlas.findRegion("emojiBase2/1f63a");
        emoji1f615 = atlas.findRegion("emojiBase2/1f615");
        emoji1f60f = atlas.findRegion("emojiBase2/1f60f");
        emoji1f44c = atlas.findRegion("emojiBase2/1f44c");
        emoji1f62c = atlas.findRegion("emojiBase2/1f62c");
        emoji1f60c = atlas.findRegion("emojiBase2/1f60c");
        emoji1f4a9 = atlas.findRegion("emojiBase2/1f4a9");
        emoji1f44a = atlas.findRegion("emojiBase2/1f44a");
        emoji1f44b = atlas.findRegion("emojiBase2/1f44b");
        emoji1f62a = atlas.findRegion("emojiBase2/1f62a");
        emoji1f62d = atlas.findRegion("emojiBase2/1f62d");
        emoji1f64a = atlas.findRegion("emojiBase2/1f64a");
        emoji1f339 = atlas.findRegion("emojiBase2/1f339");
        emoji1f494 = atlas.findRegion("emojiBase2/1f494");
        emoji1f600 = atlas.findRegion("emojiBase2/1f600");
        emoji1f601 = atlas.findRegion("emojiBase2/1f601");
        emoji1f607 = atlas.findRegion("emojiBase2/1f607");
        emoji1f608 = atlas.findRegion("emojiBase2/1f608");
        emoji1f610 = atlas.findRegion("emojiBase2/1f610");
        emoji1f611 = atlas.findRegion("emojiBase2/1f611");
        emoji1f621 = atlas.findRegion("emojiBase2/1f621");
        emoji1f624 = atlas.findRegion("emojiBase2/1f624");
        emoji1f634 = atlas.findRegion("emojiBase2/1f634");
        emoji1f635 = atlas.findRegion("emojiBase2/1f635");
        emoji1f649 = atlas.findRegion("emojiBase2/1f649");
        emoji270c = atlas.findRegion("emojiBase2/270c");
        emoji1f4aa = atlas.findRegion("emojiBase2/1f4aa");
        emoji1f4b0 = atlas.findRegion("emojiBase2/1f4b0");
        emoji1f47b = atlas.findRegion("emojiBase2/1f47b");
        emoji1f60a = atlas.findRegion("emojiBase2/1f60a");
        emoji1f61a = atlas.findRegion("emojiBase2/1f61a");
        emoji1f61d = atlas.findRegion("emojiBase2/1f61d");
        emoji1f62f = atlas.findRegion("emojiBase2/1f62f");
        emoji1f63e = atlas.findRegion("emojiBase2/1f63e");
        emoji1f429 = atlas.findRegion("emojiBase2/1f429");
        emoji1f432 = atlas.findRegion("emojiBase2/1f432");
        emoji1f483 = atlas.findRegion("emojiBase2/1f483");
        emoji1f498 = atlas.findRegion("emojiBase2/1f498");
        emoji1f616 = atlas.findRegion("emojiBase2/1f616");
        emoji1f625 = atlas.findRegion("emojiBase2/1f625");
        emoji1f629 = atlas.findRegion("emojiBase2/1f629");
        emoji1f631 = atlas.findRegion("emojiBase2/1f631");
        emoji1f636 = atlas.findRegion("emojiBase2/1f636");
        emoji1f680 = atlas.findRegion("emojiBase2/1f680");
        emoji1f480 = atlas.findRegion("emojiBase2/1f480");
        emoji1f525 = atlas.findRegion("emojiBase2/1f525");
        emoji1f44e = atlas.findRegion("emojiBase2/1f44e");
        emoji1f46b = atlas.findRegion("emojiBase2/1f46b");
        emoji1f46c = atlas.findRegion("emojiBase2/1f46c");
        emoji1f46d = atlas.findRegion("emojiBase2/1f46d");
        emoji1f46f = atlas.findRegion("emojiBase2/1f46f");
        emoji1f48b = atlas.findRegion("emojiBase2/1f48b");
        emoji1f64c = atlas.findRegion("emojiBase2/1f64c");
        emoji1f381 = atlas.findRegion("emojiBase2/1f381");
        emoji1f382 = atlas.findRegion("emojiBase2/1f382");
        emoji1f433 = atlas.findRegion("emojiBase2/1f433");
        emoji1f491 = atlas.findRegion("emojiBase2/1f491");
        emoji1f495 = atlas.findRegion("emojiBase2/1f495");
        emoji1f496 = atlas.findRegion("emojiBase2/1f496");
        emoji1f497 = atlas.findRegion("emojiBase2/1f497");
        emoji1f637 = atlas.findRegion("emojiBase2/1f637");
        emoji1f647 = atlas.findRegion("emojiBase2/1f647");
        emoji1f648 = atlas.findRegion("emojiBase2/1f648");
        emoji2b50 = atlas.findRegion("emojiBase2/2b50");
        emoji26a1 = atlas.findRegion("emojiBase2/26a1");
        emoji1f354 = atlas.findRegion("emojiBase2/1f354");
        emoji1f355 = atlas.findRegion("emojiBase2/1f355");
        emoji1f357 = atlas.findRegion("emojiBase2/1f357");
        emoji1f359 = atlas.findRegion("emojiBase2/1f359");
        emoji1f360 = atlas.findRegion("emojiBase2/1f360");
        emoji1f361 = atlas.findRegion("emojiBase2/1f361");
        emoji1f362 = atlas.findRegion("emojiBase2/1f362");
        emoji1f363 = atlas.findRegion("emojiBase2/1f363");
        emoji1f364 = atlas.findRegion("emojiBase2/1f364");
        emoji1f365 = atlas.findRegion("emojiBase2/1f365");
        emoji1f366 = atlas.findRegion("emojiBase2/1f366");
        emoji1f367 = atlas.findRegion("emojiBase2/1f367");
        emoji1f368 = atlas.findRegion("emojiBase2/1f368");
        emoji1f369 = atlas.findRegion("emojiBase2/1f369");
        emoji1f370 = atlas.findRegion("emojiBase2/1f370");
        emoji1f371 = atlas.findRegion("emojiBase2/1f371");
        emoji1f372 = atlas.findRegion("emojiBase2/1f372");
        emoji1f373 = atlas.findRegion("emojiBase2/1f373");
        emoji1f347 = atlas.findRegion("emojiBase2/1f347");
        emoji1f36c = atlas.findRegion("emojiBase2/1f36c");
        emoji1f389 = atlas.findRegion("emojiBase2/1f389");
        emoji1f414 = atlas.findRegion("emojiBase2/1f414");
        emoji1f417 = atlas.findRegion("emojiBase2/1f417");
        emoji1f419 = atlas.findRegion("emojiBase2/1f419");
        emoji1f423 = atlas.findRegion("emojiBase2/1f423");
        emoji1f425 = atlas.findRegion("emojiBase2/1f425");
        emoji1f427 = atlas.findRegion("emojiBase2/1f427");
        emoji1f430 = atlas.findRegion("emojiBase2/1f430");
        emoji1f431 = atlas.findRegion("emojiBase2/1f431");
        emoji1f434 = atlas.findRegion("emojiBase2/1f434");
        emoji1f435 = atlas.findRegion("emojiBase2/1f435");
        emoji1f436 = atlas.findRegion("emojiBase2/1f436");
        emoji1f437 = atlas.findRegion("emojiBase2/1f437");
        emoji1f438 = atlas.findRegion("emojiBase2/1f438");
        emoji1f439 = atlas.findRegion("emojiBase2/1f439");
        emoji1f445 = atlas.findRegion("emojiBase2/1f445");
        emoji1f451 = atlas.findRegion("emojiBase2/1f451");
        emoji2614 = atlas.findRegion("emojiBase2/2614");
        emoji1f4a1 = atlas.findRegion("emojiBase2/1f4a1");
        emoji1f4a3 = atlas.findRegion("emojiBase2/1f4a3");
        emoji1f4a4 = atlas.findRegion("emojiBase2/1f4a4");
        emoji1f4ab = atlas.findRegion("emojiBase2/1f4ab");
        // Looks up region 2665, the same name used for eHeart. This field and eHeart therefore
        // show the same picture, though they are registered below under different strings and only
        // this one gets an animation class.
        emoji1f49e = atlas.findRegion("emojiBase2/2665");
        emoji1f300 = atlas.findRegion("emojiBase2/1f300");
        emoji2702 = atlas.findRegion("emojiBase2/2702");
        emoji1f40a = atlas.findRegion("emojiBase2/1f40a");
        emoji1f40d = atlas.findRegion("emojiBase2/1f40d");
        emoji1f42d = atlas.findRegion("emojiBase2/1f42d");
        emoji1f42e = atlas.findRegion("emojiBase2/1f42e");
        emoji1f42f = atlas.findRegion("emojiBase2/1f42f");
        emoji1f43b = atlas.findRegion("emojiBase2/1f43b");
        emoji1f43c = atlas.findRegion("emojiBase2/1f43c");
        emoji1f48d = atlas.findRegion("emojiBase2/1f48d");
        emoji1f415 = atlas.findRegion("emojiBase2/1f415");
        emoji1f418 = atlas.findRegion("emojiBase2/1f418");
        emoji1f422 = atlas.findRegion("emojiBase2/1f422");
        emoji1f493 = atlas.findRegion("emojiBase2/1f493");
        emoji1f644 = atlas.findRegion("emojiBase2/1f644");
        emoji1f914 = atlas.findRegion("emojiBase2/1f914");
        emoji1f926 = atlas.findRegion("emojiBase2/1f926");
        emoji1f937 = atlas.findRegion("emojiBase2/1f937");
        emoji1f36a = atlas.findRegion("emojiBase2/1f36a");
        emoji1f61e = atlas.findRegion("emojiBase2/1f61e");
        emoji1f62b = atlas.findRegion("emojiBase2/1f62b");
        emoji1f63b = atlas.findRegion("emojiBase2/1f63b");
        emoji1f63d = atlas.findRegion("emojiBase2/1f63d");
        emoji1f605 = atlas.findRegion("emojiBase2/1f605");
        emoji1f606 = atlas.findRegion("emojiBase2/1f606");
        emoji1f619 = atlas.findRegion("emojiBase2/1f619");
        emoji1f620 = atlas.findRegion("emojiBase2/1f620");
        emoji1f622 = atlas.findRegion("emojiBase2/1f622");
        emoji1f623 = atlas.findRegion("emojiBase2/1f623");
        emoji1f626 = atlas.findRegion("emojiBase2/1f626");
        emoji1f628 = atlas.findRegion("emojiBase2/1f628");
        emoji1f984 = atlas.findRegion("emojiBase2/1f984");
        emoji1f986 = atlas.findRegion("emojiBase2/1f986");
        emoji1f3f3 = atlas.findRegion("emojiBase2/1f3f3");
        emoji1f34c = atlas.findRegion("emojiBase2/1f34c");
        emoji1f346 = atlas.findRegion("emojiBase2/1f346");
        emoji1f388 = atlas.findRegion("emojiBase2/1f388");
        emoji1f440 = atlas.findRegion("emojiBase2/1f440");
        emoji1f92e = atlas.findRegion("emojiBase2/1f92e");
        emoji1f917 = atlas.findRegion("emojiBase2/1f917");
        emoji1f923 = atlas.findRegion("emojiBase2/1f923");
        emoji1f929 = atlas.findRegion("emojiBase2/1f929");
        emoji2615 = atlas.findRegion("emojiBase2/2615");
        emoji1f92d = atlas.findRegion("emojiBase2/1f92d");
        emoji1f910 = atlas.findRegion("emojiBase2/1f910");
        emoji1f928 = atlas.findRegion("emojiBase2/1f928");
        emoji1f9d0 = atlas.findRegion("emojiBase2/1f9d0");
        emoji1f32d = atlas.findRegion("emojiBase2/1f32d");
        emoji1f32e = atlas.findRegion("emojiBase2/1f32e");
        emoji1f34d = atlas.findRegion("emojiBase2/1f34d");
        emoji1f37f = atlas.findRegion("emojiBase2/1f37f");
        emoji1f92a = atlas.findRegion("emojiBase2/1f92a");
        emoji1f92b = atlas.findRegion("emojiBase2/1f92b");
        emoji1f92c = atlas.findRegion("emojiBase2/1f92c");
        emoji1f92f = atlas.findRegion("emojiBase2/1f92f");
        emoji1f614 = atlas.findRegion("emojiBase2/1f614");
        emoji1f643 = atlas.findRegion("emojiBase2/1f643");
        emoji1f951 = atlas.findRegion("emojiBase2/1f951");

        // Registration order sets the order of emojiList. Each call reserves a glyph in fontMain
        // for every char of the string, then submits the region and the string to
        // engine.emojiPainter. The WithAnim calls also pass an animation class; the others pass
        // null.
        registerEmojiWithAnim(emoji1f4a1, "\uD83D\uDCA1", EmojiLightBulbAnim.class);
        registerEmojiWithAnim(emoji1f4a3, "\uD83D\uDCA3", EmojiBombAnim.class);
        // Registered with no animation; as with every call in this list, the returned Emoji is not
        // kept.
        registerEmoji(emoji1f4a4, "\uD83D\uDCA4");
        registerEmojiWithAnim(emoji1f4ab, "\uD83D\uDCAB", EmojiShootingStar.class);
        registerEmojiWithAnim(emoji1f49e, "\uD83D\uDC9E", EmojiRotatingHeartsAnim.class);
        registerEmojiWithAnim(emoji1f300, "\uD83C\uDF00", EmojiCycloneAnim.class);
        // A single-char string such as U+2702 reserves only one glyph, unlike the two-char escaped
        // pairs around it.
        registerEmojiWithAnim(emoji2702, "\u2702", EmojiScissorsAnim.class);
        registerEmoji(emoji1f40a, "\uD83D\uDC0A");
        registerEmojiWithAnim(emoji1f493, "\uD83D\uDC93", EmojiBeatingHeartAnim.class);
        registerEmoji(emoji1f429, "\uD83D\uDC29");
        registerEmoji(emoji1f42d, "\uD83D\uDC2D");
        registerEmoji(emoji1f42e, "\uD83D\uDC2E");
        registerEmoji(emoji1f42f, "\uD83D\uDC2F");
        registerEmoji(emoji1f43b, "\uD83D\uDC3B");
        registerEmoji(emoji1f43c, "\uD83D\uDC3C");
        registerEmoji(emoji1f48d, "\uD83D\uDC8D");
        registerEmoji(emoji1f415, "\uD83D\uDC15");
        registerEmoji(emoji1f418, "\uD83D\uDC18");
        registerEmoji(emoji1f422, "\uD83D\uDC22");
        registerEmoji(emoji1f40d, "\uD83D\uDC0D");
        registerEmoji(emoji1f354, "\uD83C\uDF54");
        registerEmoji(emoji1f355, "\uD83C\uDF55");
        registerEmojiWithAnim(emoji1f382, "\uD83C\uDF82", EmojiCakeAnim.class);
        registerEmoji(emoji1f357, "\uD83C\uDF57");
        registerEmoji(emoji1f347, "\uD83C\uDF47");
        registerEmoji(emoji1f359, "\uD83C\uDF59");
        registerEmoji(emoji1f360, "\uD83C\uDF60");
        registerEmoji(emoji1f361, "\uD83C\uDF61");
        registerEmoji(emoji1f362, "\uD83C\uDF62");
        registerEmoji(emoji1f363, "\uD83C\uDF63");
        registerEmoji(emoji1f364, "\uD83C\uDF64");
        registerEmoji(emoji1f365, "\uD83C\uDF65");
        registerEmoji(emoji1f366, "\uD83C\uDF66");
        registerEmoji(emoji1f367, "\uD83C\uDF67");
        registerEmoji(emoji1f368, "\uD83C\uDF68");
        registerEmoji(emoji1f369, "\uD83C\uDF69");
        registerEmoji(emoji1f370, "\uD83C\uDF70");
        registerEmoji(emoji1f371, "\uD83C\uDF71");
        registerEmoji(emoji1f372, "\uD83C\uDF72");
        registerEmoji(emoji1f373, "\uD83C\uDF73");
        registerEmoji(emoji1f4a9, "\uD83D\uDCA9");
        registerEmoji(emoji1f44a, "\uD83D\uDC4A");
        registerEmoji(emoji1f44b, "\uD83D\uDC4B");
        registerEmoji(emoji1f62a, "\uD83D\uDE2A");
        registerEmoji(emoji1f62d, "\uD83D\uDE2D");
        registerEmoji(emoji1f64a, "\uD83D\uDE4A");
        registerEmoji(emoji1f339, "\uD83C\uDF39");
        registerEmoji(emoji1f494, "\uD83D\uDC94");
        registerEmoji(emoji1f600, "\uD83D\uDE00");
        registerEmoji(emoji1f601, "\uD83D\uDE01");
        registerEmoji(emoji1f607, "\uD83D\uDE07");
        registerEmoji(emoji1f608, "\uD83D\uDE08");
        registerEmoji(emoji1f610, "\uD83D\uDE10");
        registerEmoji(emoji1f611, "\uD83D\uDE11");
        registerEmoji(emoji1f621, "\uD83D\uDE21");
        registerEmoji(emoji1f624, "\uD83D\uDE24");
        registerEmoji(emoji1f634, "\uD83D\uDE34");
        registerEmoji(emoji1f635, "\uD83D\uDE35");
        registerEmoji(emoji1f649, "\uD83D\uDE49");
        registerEmoji(emoji270c, "\u270C");
        // The only default registration: besides submitting the emoji, it stores the result as the
        // emoji painter's defaultEmoji.
        registerDefaultEmoji(eSmile, "\uD83D\uDE04");
        registerEmoji(eThumbsUp, "\uD83D\uDC4D");
        registerEmoji(eHeart, "\u2665");
        registerEmoji(eSunglasses, "\uD83D\uDE0E");
        registerEmoji(eWinkTongue, "\uD83D\uDE1C");
        registerEmoji(eKissyFace, "\uD83D\uDE18");
        registerEmoji(emoji1f60b, "\uD83D\uDE0B");
        registerEmoji(emoji1f61f, "\uD83D\uDE1F");
        registerEmoji(emoji1f63c, "\uD83D\uDE3C");
        registerEmoji(emoji1f633, "\uD83D\uDE33");
        registerEmoji(emoji1f63a, "\uD83D\uDE3A");
        registerEmoji(emoji1f615, "\uD83D\uDE15");
        registerEmoji(emoji1f60f, "\uD83D\uDE0F");
        registerEmoji(emoji1f44c, "\uD83D\uDC4C");
        registerEmoji(emoji1f62c, "\uD83D\uDE2C");
        registerEmoji(emoji1f60c, "\uD83D\uDE0C");
        registerEmoji(eHappyCry, "\uD83D\uDE02");
        registerEmoji(eUnsure, "\uD83D\uDE12");
        registerEmoji(eWink, "\uD83D\uDE09");
        registerEmoji(eWow, "\uD83D\uDE0D");
        registerEmoji(emoji1f4aa, "\uD83D\uDCAA");
        registerEmoji(emoji1f4b0, "\uD83D\uDCB0");
        registerEmoji(emoji1f47b, "\uD83D\uDC7B");
        registerEmoji(emoji1f60a, "\uD83D\uDE0A");
        registerEmoji(emoji1f61a, "\uD83D\uDE1A");
        registerEmoji(emoji1f61d, "\uD83D\uDE1D");
        registerEmoji(emoji1f62f, "\uD83D\uDE2F");
        registerEmoji(emoji1f63e, "\uD83D\uDE3E");
        registerEmoji(emoji1f644, "\uD83D\uDE44");
        registerEmoji(emoji1f914, "\uD83E\uDD14");
        registerEmoji(emoji1f926, "\uD83E\uDD26");
        registerEmoji(emoji1f937, "\uD83E\uDD37");
        registerEmoji(emoji1f616, "\uD83D\uDE16");
        registerEmoji(emoji1f625, "\uD83D\uDE25");
        registerEmoji(emoji1f629, "\uD83D\uDE29");
        registerEmoji(emoji1f631, "\uD83D\uDE31");
        registerEmoji(emoji1f636, "\uD83D\uDE36");
        registerEmoji(emoji1f680, "\uD83D\uDE80");
        registerEmoji(emoji1f480, "\uD83D\uDC80");
        registerEmoji(emoji1f525, "\uD83D\uDD25");
        registerEmoji(emoji1f44e, "\uD83D\uDC4E");
        registerEmoji(emoji1f46b, "\uD83D\uDC6B");
        registerEmoji(emoji1f46c, "\uD83D\uDC6C");
        registerEmoji(emoji1f46d, "\uD83D\uDC6D");
        registerEmoji(emoji1f46f, "\uD83D\uDC6F");
        registerEmoji(emoji1f48b, "\uD83D\uDC8B");
        registerEmoji(emoji1f64c, "\uD83D\uDE4C");
        registerEmoji(emoji1f381, "\uD83C\uDF81");
        registerEmoji(emoji1f483, "\uD83D\uDC83");
        registerEmoji(emoji1f498, "\uD83D\uDC98");
        registerEmoji(emoji1f36c, "\uD83C\uDF6C");
        registerEmoji(emoji1f491, "\uD83D\uDC91");
        registerEmoji(emoji1f495, "\uD83D\uDC95");
        registerEmoji(emoji1f496, "\uD83D\uDC96");
        registerEmoji(emoji1f497, "\uD83D\uDC97");
        registerEmoji(emoji1f637, "\uD83D\uDE37");
        registerEmoji(emoji1f647, "\uD83D\uDE47");
        registerEmoji(emoji1f389, "\uD83C\uDF89");
        registerEmoji(emoji2b50, "\u2B50");
        registerEmoji(emoji26a1, "\u26A1");
        registerEmoji(emoji1f432, "\uD83D\uDC32");
        registerEmoji(emoji1f433, "\uD83D\uDC33");
        registerEmoji(emoji1f648, "\uD83D\uDE48");
        registerEmoji(emoji1f414, "\uD83D\uDC14");
        registerEmoji(emoji1f417, "\uD83D\uDC17");
        registerEmoji(emoji1f419, "\uD83D\uDC19");
        registerEmoji(emoji1f423, "\uD83D\uDC23");
        registerEmoji(emoji1f425, "\uD83D\uDC25");
        registerEmoji(emoji1f427, "\uD83D\uDC27");
        registerEmoji(emoji1f430, "\uD83D\uDC30");
        registerEmoji(emoji1f431, "\uD83D\uDC31");
        registerEmoji(emoji1f434, "\uD83D\uDC34");
        registerEmoji(emoji1f435, "\uD83D\uDC35");
        registerEmoji(emoji1f436, "\uD83D\uDC36");
        registerEmoji(emoji1f437, "\uD83D\uDC37");
        registerEmoji(emoji1f438, "\uD83D\uDC38");
        registerEmoji(emoji1f439, "\uD83D\uDC39");
        registerEmoji(emoji1f445, "\uD83D\uDC45");
        registerEmoji(emoji1f451, "\uD83D\uDC51");
        registerEmoji(emoji2614, "\u2614");
        registerEmoji(emoji1f36a, "\uD83C\uDF6A");
        registerEmoji(emoji1f61e, "\uD83D\uDE1E");
        registerEmoji(emoji1f62b, "\uD83D\uDE2B");
        registerEmoji(emoji1f63b, "\uD83D\uDE3B");
        registerEmoji(emoji1f63d, "\uD83D\uDE3D");
        registerEmoji(emoji1f605, "\uD83D\uDE05");
        registerEmoji(emoji1f606, "\uD83D\uDE06");
        registerEmoji(emoji1f619, "\uD83D\uDE19");
        registerEmoji(emoji1f620, "\uD83D\uDE20");
        registerEmoji(emoji1f622, "\uD83D\uDE22");
        registerEmoji(emoji1f623, "\uD83D\uDE23");
        registerEmoji(emoji1f626, "\uD83D\uDE26");
        registerEmoji(emoji1f628, "\uD83D\uDE28");
        registerEmoji(emoji1f984, "\uD83E\uDD84");
        registerEmoji(emoji1f986, "\uD83E\uDD86");
        registerEmoji(emoji1f3f3, "\uD83C\uDFF3");
        registerEmoji(emoji1f34c, "\uD83C\uDF4C");
        registerEmoji(emoji1f346, "\uD83C\uDF46");
        registerEmoji(emoji1f388, "\uD83C\uDF88");
        registerEmoji(emoji1f440, "\uD83D\uDC40");
        registerEmoji(emoji1f92e, "\uD83E\uDD2E");
        registerEmoji(emoji1f917, "\uD83E\uDD17");
        registerEmoji(emoji1f923, "\uD83E\uDD23");
        registerEmoji(emoji1f929, "\uD83E\uDD29");
        registerEmoji(emoji2615, "\u2615");
        registerEmoji(emoji1f92d, "\uD83E\uDD2D");
        registerEmoji(emoji1f910, "\uD83E\uDD10");
        registerEmoji(emoji1f928, "\uD83E\uDD28");
        registerEmoji(emoji1f9d0, "\uD83E\uDDD0");
        registerEmoji(emoji1f32d, "\uD83C\uDF2D");
        registerEmoji(emoji1f32e, "\uD83C\uDF2E");
        registerEmoji(emoji1f34d, "\uD83C\uDF4D");
        registerEmoji(emoji1f37f, "\uD83C\uDF7F");
        registerEmoji(emoji1f92a, "\uD83E\uDD2A");
        registerEmoji(emoji1f92b, "\uD83E\uDD2B");
        registerEmoji(emoji1f92c, "\uD83E\uDD2C");
        registerEmoji(emoji1f92f, "\uD83E\uDD2F");
        registerEmoji(emoji1f614, "\uD83D\uDE14");
        registerEmoji(emoji1f643, "\uD83D\uDE43");
        registerEmoji(emoji1f951, "\uD83E\uDD51");
    }

    /**
     * Reserves one glyph per UTF-16 char, not per code point. A string written as two escaped
     * chars yields two glyph entries, while a one-char string yields one.
     */
    private void reserveGlyph(String unicodeStr)
    {
        char[] chars = unicodeStr.toCharArray();

        for (char c: chars)
        {
            // The char is widened to int, so a char of U+DCA1 arrives as 56481 and one of U+D83D
            // as 55357.
            reserveGlyph((int)c, fontMain);
        }
    }

    /**
     * Registers an extra string for an existing emoji with the painter and reserves glyphs for it,
     * as the register methods do, but without adding anything to emojiList.
     */
    private void registerEmojiExtraAcceptor(EmojiPainter.Emoji emoji, String unicodeStr)
    {
        engine.emojiPainter.registerEmojiExtraAcceptor(emoji, unicodeStr);
        reserveGlyph(unicodeStr);
    }

    /**
     * Appends the region to emojiList, reserves glyphs for the string, then returns the painter's
     * Emoji for that region and string, with no animation class.
     */
    private EmojiPainter.Emoji registerEmoji(TextureRegion tr, String unicodeStr)
    {
        emojiList.add(tr);
        reserveGlyph(unicodeStr);
        return engine.emojiPainter.submitAsset(tr, unicodeStr, null);
    }

    /**
     * Same steps as registerEmoji, but forwards an animation class. The raw Class parameter
     * accepts any class at compile time.
     */
    private EmojiPainter.Emoji registerEmojiWithAnim(TextureRegion tr, String unicodeStr, Class emojiAnimationClass)
    {
        emojiList.add(tr);
        reserveGlyph(unicodeStr);
        return engine.emojiPainter.submitAsset(tr, unicodeStr, emojiAnimationClass);
    }

    /**
     * The chained assignment both stores the submitted Emoji as engine.emojiPainter.defaultEmoji
     * and returns it; a second call would replace the default.
     */
    private EmojiPainter.Emoji registerDefaultEmoji(TextureRegion tr, String unicodeStr)
    {
        emojiList.add(tr);
        reserveGlyph(unicodeStr);
        return engine.emojiPainter.defaultEmoji = engine.emojiPainter.submitAsset(tr, unicodeStr, null);
    }

    /**
     * Writes a glyph into the font's data under the given id, so text layout advances by its
     * xadvance whenever that char appears. Height 0 and source position 0,0 on page 0 give it no
     * visible area of its own.
     */
    private static void reserveGlyph(int code_point, BitmapFont font)
    {
        BitmapFont.Glyph glyph = new BitmapFont.Glyph();
        glyph.id = code_point;
        glyph.height = 0;
        // For a two-char pair of U+D83D then U+DCA1, the first value, 55357, takes the else branch
        // and gets 98, and the second, 56481, takes this branch and gets 1, so the pair advances
        // 99 pixels. U+2702, value 9986, advances 98.
        if (code_point > 56000) // chars above this value get a 1px-wide placeholder glyph
        {
            glyph.xadvance = 1;
            glyph.width = 1;
        }
        else
        {
            glyph.xadvance = defaultGlyphW;
            glyph.width = defaultGlyphW;
        }
        glyph.srcX = 0;
        glyph.srcY = 0;
        glyph.page = 0;

        // setGlyph replaces any glyph the font file already had for this id, so a real glyph for
        // that char is replaced by the placeholder.
        font.getData().setGlyph(code_point, glyph);
    }

    /**
     * Builds the pixmap once and returns the cached one on later calls. Callers share that single
     * Pixmap and should leave disposing it to this provider's dispose.
     */
    @Override
    public Pixmap prepareColorPickerPixmap()
    {
        if (colorPickerPixmap == null)
        {
            // consumePixmap needs prepared texture data, so data that is not yet prepared is
            // prepared first.
            if (!colorPicker.getTextureData().isPrepared())
            {
                colorPicker.getTextureData().prepare();
            }
            colorPickerPixmap = colorPicker.getTextureData().consumePixmap();
        }
        return colorPickerPixmap;
    }

    /**
     * Returns the constant 0.33 whatever the state.
     */
    public float getDefaultSlideVolume()
    {
        return .33f;
    }

    /**
     * Float division of region width by height, so a 300 by 100 region gives 3.0. A zero-height
     * region gives Infinity, or NaN when the width is also zero, and a null region throws.
     */
    public static float getWidthHeightRatio(TextureRegion tr)
    {
        return tr.getRegionWidth() / (float)tr.getRegionHeight();
    }

    /**
     * Reads shopBorderBelowTabs, so it throws if called before finishLoading has assigned that
     * region, or if the atlas lacks it.
     */
    public float getTabGildingWoH()
    {
        return getWidthHeightRatio(shopBorderBelowTabs);
    }

    /**
     * Crops bgGeneral around its center to the target ratio computed from the screen and stores
     * the crop in bgGeneralCut.
     */
    @Override
    public void sizeCutBG()
    {
        super.sizeCutBG();
        // Returns early while INITIAL_ASSETS_LOADED is false, leaving bgGeneralCut as it was.
        if (!INITIAL_ASSETS_LOADED) return;

        // Any exception in this block, including the one from a null bgGeneral when the atlas
        // lacks that region, is logged and swallowed, leaving bgGeneralCut unchanged.
        try
        {
            Rectangle rect = new Rectangle(0, 0, 0, 0);

            float screenWoH;

            // The target ratio uses half of one screen dimension: half the width in landscape,
            // half the height in portrait. For a 1920 by 1080 landscape screen that is 960 / 1080
            // ≈ 0.889; for a 1080 by 1920 portrait screen it is 1080 / 960 = 1.125.
            if (engine.landscape)
                screenWoH = (engine.width * 0.5f) / engine.height;
            else
                screenWoH = engine.width / (engine.height * 0.5f);

            // The background is wider than the target, so it keeps its full height and trims equal
            // amounts from the left and right. A 2048 by 1024 background against 0.889 keeps
            // height 1024 and gets width ≈ 910.2 at x ≈ 568.9, which truncates to (568, 0, 910,
            // 1024).
            if ((bgGeneral.getRegionWidth() / (float) bgGeneral.getRegionHeight()) > screenWoH)
            {
                rect.height = bgGeneral.getRegionHeight();
                rect.width = rect.height * screenWoH;
                rect.x = (bgGeneral.getRegionWidth() - rect.width) / 2;
                rect.y = 0;
            }
            else
            {
                // The background is narrower than the target, or equal to it, so it keeps its full
                // width and trims the top and bottom. A 1024 by 2048 background against 1.125
                // keeps width 1024 and gets height ≈ 910.2 at y ≈ 568.9, which truncates to (0,
                // 568, 1024, 910).
                rect.width = bgGeneral.getRegionWidth();
                rect.height = rect.width / screenWoH;
                rect.y = (bgGeneral.getRegionHeight() - rect.height) / 2;
                rect.x = 0;
            }

            // The rect is applied within bgGeneral, with offsets measured from the region's own
            // origin. The float rect values are truncated to int.
            bgGeneralCut = new TextureRegion(bgGeneral, (int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(), (int) rect.getHeight());
        }
        catch (Exception e)
        {
            SmartLog.logError("error", e);
        }
    }

    @Override
    public void dispose()
    {
        // Releases the base resources first, then the cached pixmap if one was ever built.
        super.dispose();
        if (colorPickerPixmap != null)
            colorPickerPixmap.dispose();
    }

}
