/*
 * Builds and holds the app's screen groups and popup fragments, and is the one place where the
 * engine looks them up, opens and closes them, and passes data to them. initLoading creates the
 * wait screen first. init then builds the other screens and fragments, adds them to allScreens and
 * allFragments, and makes the wait screen the base group. getFragment and getScreen turn the
 * engine's state enum values into those instances, and the openFragment overloads add popup
 * handling on top of the fragment manager. Most callbacks pass server results to one fragment only
 * while it is opening or fully open. Otherwise the update is dropped and the fragment loads fresh
 * data when it opens again.
 */
package com.drarora;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.drarora.ui.fragments.AchievementsFragment;
import com.drarora.ui.fragments.AuraSelectorFragment;
import com.drarora.ui.fragments.AvatarPopupFragment;
import com.drarora.ui.fragments.CharmHoverAnimFragment;
import com.drarora.ui.fragments.CharmItemChestFragment;
import com.drarora.ui.fragments.CharmItemFocusFragment;
import com.drarora.ui.fragments.ChatFragment;
import com.drarora.ui.fragments.ColorPickerFragment;
import com.drarora.ui.fragments.ColorSelectorFragmentScrolling;
import com.drarora.ui.fragments.EmailChangerFragment;
import com.drarora.ui.fragments.ExitFragment;
import com.drarora.ui.fragments.FacebookInviteReminderFragment;
import com.drarora.ui.fragments.FeedFragment;
import com.drarora.ui.fragments.FriendsFragment;
import com.drarora.ui.fragments.GeneralFragment;
import com.drarora.ui.fragments.GiftItemReceivedFragment;
import com.drarora.ui.fragments.HideFragment;
import com.drarora.ui.fragments.ImageEditorFragment;
import com.drarora.ui.fragments.ImageFocusFragment;
import com.drarora.ui.fragments.LanguagePickerFragment;
import com.drarora.ui.fragments.LanguagePickerListFragment;
import com.drarora.ui.fragments.LeftFragmentVip;
import com.drarora.ui.fragments.LeftFragmentWall;
import com.drarora.ui.fragments.LineMenuFragment;
import com.drarora.ui.fragments.MessageMenuFragment;
import com.drarora.ui.fragments.ModOverviewFragment;
import com.drarora.ui.fragments.MuteModFragment;
import com.drarora.ui.fragments.NewPostFragment;
import com.drarora.ui.fragments.NewResponseFragment;
import com.drarora.ui.fragments.NewThreadFragment;
import com.drarora.ui.fragments.NoUsersInRoomFragment;
import com.drarora.ui.fragments.PermissionsFragment;
import com.drarora.ui.fragments.PrivateMessageContentAgreementFragment;
import com.drarora.ui.fragments.PrivateMessagesFragment;
import com.drarora.ui.fragments.ProfileContentAgreementFragment;
import com.drarora.ui.fragments.ProfileFragment;
import com.drarora.ui.fragments.ReportFragment;
import com.drarora.ui.fragments.ReportModBoardFragment;
import com.drarora.ui.fragments.ReportModFragment;
import com.drarora.ui.fragments.ReviewFragment;
import com.drarora.ui.fragments.RoomGroupFragment;
import com.drarora.ui.fragments.RoomHeaderFragment;
import com.drarora.ui.fragments.RoomListFragment;
import com.drarora.ui.fragments.RoomListTilesFragment;
import com.drarora.ui.fragments.RulesChatAgreementFragment;
import com.drarora.ui.fragments.SelectCharmAuraColorFragment;
import com.drarora.ui.fragments.SelectCharmBgFragment;
import com.drarora.ui.fragments.SelectCharmFragment;
import com.drarora.ui.fragments.SelectCharmPlatformFragment;
import com.drarora.ui.fragments.SelectItemFragment;
import com.drarora.ui.fragments.SettingsFragment;
import com.drarora.ui.fragments.SharePickerFragment;
import com.drarora.ui.fragments.ShopCapsuleToCharmsFragment;
import com.drarora.ui.fragments.ShopCollectionDrilldownFragment;
import com.drarora.ui.fragments.ShopCollectionFragment;
import com.drarora.ui.fragments.ShopEditCharmFragment;
import com.drarora.ui.fragments.ShopEditCharmProfileFragment;
import com.drarora.ui.fragments.ShopGiftFragmentPos;
import com.drarora.ui.fragments.ShopGiftFriendsFragment;
import com.drarora.ui.fragments.ShopItemFocusFragment;
import com.drarora.ui.fragments.ShopMenuFragment;
import com.drarora.ui.fragments.ShopOpenMachineFragment;
import com.drarora.ui.fragments.ShopOpenTimedCapsuleFragment;
import com.drarora.ui.fragments.ShopOverviewFragment;
import com.drarora.ui.fragments.ShopPreviewMachineFragment;
import com.drarora.ui.fragments.ShopRefillFragment;
import com.drarora.ui.fragments.ShopRewardsFragment;
import com.drarora.ui.fragments.ShopSelectMainCharmFragment;
import com.drarora.ui.fragments.ShopUserCharmFocusFragment;
import com.drarora.ui.fragments.StoreFragment;
import com.drarora.ui.fragments.UploadImageFragment;
import com.drarora.ui.fragments.UploadProfilePickerFragment;
import com.drarora.ui.fragments.VipBadgeSelectorScrollableFragment;
import com.drarora.ui.fragments.VipGiftFragmentPipes;
import com.drarora.ui.fragments.VipGiftFriendsFragmentPipes;
import com.drarora.ui.fragments.VipMenuFragment;
import com.drarora.ui.fragments.VipPopupFragmentPipes;
import com.drarora.ui.fragments.VipProfileBorderSelectorFragment;
import com.drarora.ui.fragments.WallContentAgreementFragment;
import com.drarora.ui.fragments.WallOverviewFragment;
import com.drarora.ui.fragments.WallSettingsFragment;
import com.drarora.ui.screens.AvatarBirthdayGroup;
import com.drarora.ui.screens.FeedGroup;
import com.drarora.ui.screens.HomeGroup;
import com.drarora.ui.screens.LoginExistingGroup;
import com.drarora.ui.screens.LoginMainGroup;
import com.drarora.ui.screens.LoginTypeGroup;
import com.drarora.ui.screens.LoginWaitGroup;
import com.drarora.ui.screens.ResetPasswordNewPasswordGroup;
import com.drarora.ui.screens.ResetPasswordTokenGroup;
import com.drarora.ui.screens.UsernameSelectionGroup;
import com.drarora.ui.screens.WallGroup;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.ScrollingCacheableWrapper;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.interfacing.GameProviderBase;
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
import com.briradex.engine.ui.base.TabbedFragment2Base;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.cards.ThreadCard;
import com.briradex.engine.ui.element.GameStage;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.briradex.engine.ui.slides.SlideProfile;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the engine's provider base. The engine calls the overridden hooks, and the public fields
 * let other code reach a screen or fragment directly without going through getFragment.
 */
public class GameProvider extends GameProviderBase {

    /**
     * Screen groups, one per top-level state that getScreen can return. All of them except the
     * wait screen are created in init, so they are null until init has run.
     */
    public HomeGroup homeGroup;
    public WallGroup wallGroup;
    public FeedGroup feedGroup;
    public LoginMainGroup loginMainGroup;
    public LoginTypeGroup loginTypeGroup;
    public LoginExistingGroup loginExistingGroup;
    public LoginWaitGroup loginWaitGroup;
    public AvatarBirthdayGroup avatarBirthdayGroup;
    public UsernameSelectionGroup usernameSelectionGroup;
    public ResetPasswordTokenGroup resetPasswordTokenGroup;
    public ResetPasswordNewPasswordGroup resetPasswordNewPasswordGroup;

    /**
     * Popup and panel fragments. Each one is created in init with its own FragmentStateType and
     * returned by getFragment for that type. The one exception is REPORT, which can return one of
     * the two moderator report fragments instead.
     */
    public RoomListFragment roomListFragment;
    public RoomListTilesFragment roomListTilesFragment;
    public ChatFragment chatFragment;
    public RoomHeaderFragment roomHeaderFragment;
    public LineMenuFragment lineMenuFragment;
    public MessageMenuFragment messageMenuFragment;
    public ProfileFragment profileFragment;
    public FriendsFragment friendsFragment;
    public SettingsFragment settingsFragment;
    public WallSettingsFragment wallSettingsFragment;
    public PrivateMessagesFragment privateMessagesFragment;
    public AvatarPopupFragment avatarPopupFragment;
    public ExitFragment exitFragment;
    public GeneralFragment generalFragment;
    public ReportFragment reportFragment;
    public HideFragment hideFragment;
    public StoreFragment storeFragment;
    public UploadImageFragment uploadImageFragment;
    public ImageEditorFragment imageEditorFragment;
    public WallOverviewFragment wallOverviewFragment;
    public NewThreadFragment newThreadFragment;
    public NewPostFragment newPostFragment;
    public NewResponseFragment newResposneFragment;
    public NoUsersInRoomFragment noUsersInRoomFragment;
    public ReviewFragment reviewFragment;
    public ReportModFragment reportModFragment;
    public ImageFocusFragment imageFocusFragment;
    public LeftFragmentWall leftMenuBoardFragment;
    public FeedFragment feedFragment;
    public SharePickerFragment sharePickerFragment;
    public WallContentAgreementFragment wallContentAgreementFragment;
    public ProfileContentAgreementFragment profileContentAgreementFragment;
    public RulesChatAgreementFragment rulesChatAgreementFragment;
    public FacebookInviteReminderFragment facebookInviteReminderFragment;
    public ColorPickerFragment colorPickerFragment;
    public ColorSelectorFragmentScrolling colorSelectorFragment;
    public ReportModBoardFragment reportModBoardFragment;
    public ModOverviewFragment modOverviewFragment;
    public MuteModFragment muteModFragment;
    public AuraSelectorFragment auraSelectorFragment;
    public LanguagePickerFragment languagePickerFragment;
    public LanguagePickerListFragment languagePickerListFragment;
    public RoomGroupFragment roomGroupFragment;
    public VipMenuFragment vipMenuFragment;
    public VipPopupFragmentPipes vipPopupFragment;
    public LeftFragmentVip leftFragmentVip;
    public VipGiftFragmentPipes vipGiftFragment;
    public VipGiftFriendsFragmentPipes vipGiftFriendsFragment;
    public VipBadgeSelectorScrollableFragment vipBadgeSelectorFragment;
    public EmailChangerFragment emailChangerFragment;
    public UploadProfilePickerFragment uploadProfilePickerFragment;
    public ShopMenuFragment shopMenuFragment;
    public ShopOverviewFragment shopOverviewFragment;
    public VipProfileBorderSelectorFragment vipProfileBorderSelectorFragment;
    public ShopOpenMachineFragment shopOpenMachineFragment;
    public ShopCapsuleToCharmsFragment shopCapsuleToCharmsFragment;
    public ShopRewardsFragment shopRewardsFragment;
    public ShopRefillFragment shopRefillFragment;
    public ShopCollectionFragment shopCollectionFragment;
    public ShopUserCharmFocusFragment shopUserCharmFocusFragment;
    public PrivateMessageContentAgreementFragment privateMessageContentAgreementFragment;
    public ShopOpenTimedCapsuleFragment shopOpenTimedCapsuleFragment;
    public ShopGiftFriendsFragment shopGiftFriendsFragment;
    public ShopGiftFragmentPos shopGiftFragmentPos;
    public ShopPreviewMachineFragment shopPreviewMachineFragment;
    public ShopItemFocusFragment shopItemFocusFragment;
    public ShopEditCharmFragment shopEditCharmFragment;
    public ShopEditCharmProfileFragment shopEditCharmProfileFragment;
    public ShopSelectMainCharmFragment shopSelectMainCharmFragment;
    public CharmHoverAnimFragment charmHoverAnimFragment;
    public SelectCharmBgFragment selectCharmBgFragment;
    public SelectCharmPlatformFragment selectCharmPlatformFragment;
    public SelectCharmAuraColorFragment selectCharmAuraColorFragment;
    public SelectCharmFragment selectCharmFragment;
    public SelectItemFragment selectItemFragment;
    public CharmItemChestFragment charmItemChestFragment;
    public CharmItemFocusFragment charmItemFocusFragment;
    public GiftItemReceivedFragment giftItemReceivedFragment;
    public AchievementsFragment achievementsFragment;
    public ShopCollectionDrilldownFragment shopCollectionDrilldownFragment;
    public PermissionsFragment permissionsFragment;

    /**
     * Set true by initHomeScreen and reset by doSignoutUi. onResume and isHomeScreenInitialized
     * read it, so bubble checks run only between those two calls.
     */
    boolean homescreenInitialized;

    /**
     * Every fragment and screen built in init, in creation order. onUserResetsLang walks both
     * lists, so anything left out of them keeps its old language text. The wait screen, which is
     * created in initLoading, is not in allScreens.
     */
    public List<FragmentBase> allFragments             = new ArrayList<FragmentBase>();
    public List<ScreenBase>   allScreens               = new ArrayList<ScreenBase>();

    /**
     * Username text held between setPendingSignInUsernameField and
     * retrievePendingSignInUsernameField. It is null until the first set.
     */
    String pendingSignInUsername;

    /**
     * Creates the asset provider with a reference back to this provider, sets the home and wall
     * background colors, and registers two named colors in libGDX's global Colors table. Text
     * markup and other code can then look those colors up by name. defaultBackgroundColor is given
     * the same Color object as homeBgColor, not a copy, so changing the fields of one changes the
     * other.
     */
    public GameProvider(EngineController engine) {
        super(engine);
        assetProvider = new AssetProvider(engine, this);

        homeBgColor               = new Color(0f, 0f, 0f, 1f);
        wallBgColor               = new Color(Color.valueOf("4e4e4e"));
        defaultBackgroundColor    = homeBgColor;

        Colors.put("buttonBlue", Color.valueOf("0069bd"));
        Colors.put("banner",     Color.valueOf("09f1cd"));
    }

    /**
     * Assigned in the constructor. Their declarations have no initializers, so declaring them
     * after the constructor does not overwrite those values.
     */
    Color homeBgColor;
    Color wallBgColor;

    /**
     * Adds every listed SmartLog focus, including ALL, so development builds log general,
     * network-intent and input output.
     */
    @Override
    public void setDevLogging() {
        SmartLog.addFocus(SmartLog.LogFocus.ALL);
        SmartLog.addFocus(SmartLog.LogFocus.GENERAL);
        SmartLog.addFocus(SmartLog.LogFocus.NET_INTENTS);
        SmartLog.addFocus(SmartLog.LogFocus.INPUT);
    }

    /**
     * Runs before init. It creates and initializes only the wait screen, so something can be shown
     * while the rest loads. init later passes loginWaitGroup to setBaseGroup, so calling init
     * without this step would set a null base group.
     */
    @Override
    public void initLoading() {
        super.initLoading();
        loginWaitGroup = new LoginWaitGroup(engine, this);
        loginWaitGroup.init();
    }

    /**
     * Border color for the signed-in user. It is set to green in init and stays null before that.
     */
    Color selfBorderColor;

    /**
     * After the base init, picks a random background color and builds every screen and fragment,
     * adding each to allScreens or allFragments. Fragments are only constructed here: their init
     * runs later, either in initAssetSystems for a few of them or when they are first used, and
     * onUserResetsLang relies on that initialized flag. The last step makes the wait screen the
     * base group, which needs initLoading to have run first.
     */
    @Override
    public void init() {
        super.init();

        backgroundColor   = engine.specializer.getRandomColor();
        selfBorderColor   = Color.GREEN;

        homeGroup = new HomeGroup(engine);
        allScreens.add(homeGroup);
        wallGroup = new WallGroup(engine);
        allScreens.add(wallGroup);
        feedGroup = new FeedGroup(engine);
        allScreens.add(feedGroup);
        loginMainGroup = new LoginMainGroup(engine);
        allScreens.add(loginMainGroup);
        loginTypeGroup = new LoginTypeGroup(engine);
        allScreens.add(loginTypeGroup);
        loginExistingGroup = new LoginExistingGroup(engine);
        allScreens.add(loginExistingGroup);
        avatarBirthdayGroup = new AvatarBirthdayGroup(engine);
        allScreens.add(avatarBirthdayGroup);
        usernameSelectionGroup = new UsernameSelectionGroup(engine);
        allScreens.add(usernameSelectionGroup);
        resetPasswordTokenGroup = new ResetPasswordTokenGroup(engine);
        allScreens.add(resetPasswordTokenGroup);
        resetPasswordNewPasswordGroup = new ResetPasswordNewPasswordGroup(engine);
        allScreens.add(resetPasswordNewPasswordGroup);

        roomListFragment = new RoomListFragment(engine, EngineController.FragmentStateType.ROOM_LIST);
        allFragments.add(roomListFragment);
        roomListTilesFragment = new RoomListTilesFragment(engine, EngineController.FragmentStateType.ROOM_LIST_TILES);
        allFragments.add(roomListTilesFragment);

        chatFragment      = new ChatFragment(engine, EngineController.FragmentStateType.CHAT);
        allFragments.add(chatFragment);
        lineMenuFragment  = new LineMenuFragment(engine, EngineController.FragmentStateType.TOP_RIGHT_LINE_MENU);
        allFragments.add(lineMenuFragment);
        messageMenuFragment  = new MessageMenuFragment(engine, EngineController.FragmentStateType.MESSAGE_MENU);
        allFragments.add(messageMenuFragment);
        profileFragment   = new ProfileFragment(engine,  EngineController.FragmentStateType.PROFILE);
        allFragments.add(profileFragment);
        friendsFragment   = new FriendsFragment(engine,  EngineController.FragmentStateType.FRIENDS);
        allFragments.add(friendsFragment);
        settingsFragment  = new SettingsFragment(engine, EngineController.FragmentStateType.SETTINGS);
        allFragments.add(settingsFragment);
        wallSettingsFragment  = new WallSettingsFragment(engine, EngineController.FragmentStateType.WALL_SETTINGS);
        allFragments.add(wallSettingsFragment);
        privateMessagesFragment  = new PrivateMessagesFragment(engine, EngineController.FragmentStateType.MESSAGES);
        allFragments.add(privateMessagesFragment);
        roomHeaderFragment = new RoomHeaderFragment(engine, EngineController.FragmentStateType.ROOM_HEADER);
        allFragments.add(roomHeaderFragment);
        avatarPopupFragment = new AvatarPopupFragment(engine, EngineController.FragmentStateType.AVATAR_POPUP);
        allFragments.add(avatarPopupFragment);
        exitFragment = new ExitFragment(engine, EngineController.FragmentStateType.EXIT);
        allFragments.add(exitFragment);
        generalFragment = new GeneralFragment(engine, EngineController.FragmentStateType.GENERAL);
        allFragments.add(generalFragment);
        reportFragment = new ReportFragment(engine, EngineController.FragmentStateType.REPORT);
        allFragments.add(reportFragment);

        reportModFragment = new ReportModFragment(engine, EngineController.FragmentStateType.REPORT_MOD);
        allFragments.add(reportModFragment);
        reportModBoardFragment = new ReportModBoardFragment(engine, EngineController.FragmentStateType.REPORT_MOD_BOARD);
        allFragments.add(reportModBoardFragment);
        muteModFragment = new MuteModFragment(engine, EngineController.FragmentStateType.MUTE_MOD_FRAGMENT);
        allFragments.add(muteModFragment);

        hideFragment = new HideFragment(engine, EngineController.FragmentStateType.HIDE);
        allFragments.add(hideFragment);
        reviewFragment = new ReviewFragment(engine, EngineController.FragmentStateType.REVIEW_REMINDER);
        allFragments.add(reviewFragment);
        storeFragment = new StoreFragment(engine, EngineController.FragmentStateType.STORE);
        allFragments.add(storeFragment);
        uploadImageFragment = new UploadImageFragment(engine, EngineController.FragmentStateType.UPLOAD_IMAGE);
        allFragments.add(uploadImageFragment);
        imageEditorFragment = new ImageEditorFragment(engine, EngineController.FragmentStateType.IMAGE_EDITOR);
        allFragments.add(imageEditorFragment);
        wallOverviewFragment = new WallOverviewFragment(engine, EngineController.FragmentStateType.WALL_OVERVIEW);
        allFragments.add(wallOverviewFragment);
        newThreadFragment = new NewThreadFragment(engine, EngineController.FragmentStateType.NEW_THREAD);
        allFragments.add(newThreadFragment);
        newPostFragment = new NewPostFragment(engine, EngineController.FragmentStateType.NEW_POST);
        allFragments.add(newPostFragment);
        newResposneFragment = new NewResponseFragment(engine, EngineController.FragmentStateType.NEW_RESPONSE);
        allFragments.add(newResposneFragment);
        noUsersInRoomFragment  = new NoUsersInRoomFragment(engine, EngineController.FragmentStateType.NO_USERS_IN_ROOM);
        allFragments.add(noUsersInRoomFragment);
        imageFocusFragment = new ImageFocusFragment(engine, EngineController.FragmentStateType.IMAGE_FOCUS);
        allFragments.add(imageFocusFragment);
        leftMenuBoardFragment = new LeftFragmentWall(engine, EngineController.FragmentStateType.LEFT_MENU_BOARDS);
        allFragments.add(leftMenuBoardFragment);
        feedFragment = new FeedFragment(engine, EngineController.FragmentStateType.FEED_OVERVIEW);
        allFragments.add(feedFragment);
        sharePickerFragment = new SharePickerFragment(engine, EngineController.FragmentStateType.SHARE_PICKER);
        allFragments.add(sharePickerFragment);
        wallContentAgreementFragment = new WallContentAgreementFragment(engine, EngineController.FragmentStateType.WALL_CONTENT_AGREEMENT);
        allFragments.add(wallContentAgreementFragment);
        profileContentAgreementFragment = new ProfileContentAgreementFragment(engine, EngineController.FragmentStateType.PROFILE_CONTENT_AGREEMENT);
        allFragments.add(profileContentAgreementFragment);
        rulesChatAgreementFragment = new RulesChatAgreementFragment(engine, EngineController.FragmentStateType.CHAT_RULES_AGREEMENT);
        allFragments.add(rulesChatAgreementFragment);
        facebookInviteReminderFragment = new FacebookInviteReminderFragment(engine, EngineController.FragmentStateType.FACEBOOK_INVITE);
        allFragments.add(facebookInviteReminderFragment);
        colorPickerFragment = new ColorPickerFragment(engine, EngineController.FragmentStateType.COLOR_PICKER);
        allFragments.add(colorPickerFragment);
        colorSelectorFragment = new ColorSelectorFragmentScrolling(engine, EngineController.FragmentStateType.COLOR_SELECTOR);
        allFragments.add(colorSelectorFragment);
        modOverviewFragment = new ModOverviewFragment(engine, EngineController.FragmentStateType.MOD_OVERVIEW);
        allFragments.add(modOverviewFragment);
        auraSelectorFragment = new AuraSelectorFragment(engine, EngineController.FragmentStateType.AURA_SELECTOR);
        allFragments.add(auraSelectorFragment);
        languagePickerFragment = new LanguagePickerFragment(engine, EngineController.FragmentStateType.LANGUAGE_PICK);
        allFragments.add(languagePickerFragment);
        languagePickerListFragment = new LanguagePickerListFragment(engine, EngineController.FragmentStateType.LANGUAGE_PICK_ALL);
        allFragments.add(languagePickerListFragment);
        roomGroupFragment = new RoomGroupFragment(engine, EngineController.FragmentStateType.ROOM_GROUP_POPOP);
        allFragments.add(roomGroupFragment);
        vipMenuFragment  = new VipMenuFragment(engine, EngineController.FragmentStateType.VIP_MENU);
        allFragments.add(vipMenuFragment);
        shopMenuFragment  = new ShopMenuFragment(engine, EngineController.FragmentStateType.SHOP_MENU);
        allFragments.add(shopMenuFragment);
        leftFragmentVip = new LeftFragmentVip(engine, EngineController.FragmentStateType.LEFT_FRAGMENT_VIP);
        allFragments.add(leftFragmentVip);
        vipPopupFragment = new VipPopupFragmentPipes(engine, EngineController.FragmentStateType.VIP_POPUP);
        allFragments.add(vipPopupFragment);
        vipGiftFragment = new VipGiftFragmentPipes(engine, EngineController.FragmentStateType.VIP_GIFT);
        allFragments.add(vipGiftFragment);
        vipGiftFriendsFragment = new VipGiftFriendsFragmentPipes(engine, EngineController.FragmentStateType.VIP_GIFT_FRIENDS);
        allFragments.add(vipGiftFriendsFragment);
        vipBadgeSelectorFragment = new VipBadgeSelectorScrollableFragment(engine, EngineController.FragmentStateType.VIP_BADGE_SELECTOR);
        allFragments.add(vipBadgeSelectorFragment);
        emailChangerFragment = new EmailChangerFragment(engine, EngineController.FragmentStateType.EMAIL_CHANGER);
        allFragments.add(emailChangerFragment);
        uploadProfilePickerFragment = new UploadProfilePickerFragment(engine, EngineController.FragmentStateType.UPLOAD_PROFILE_PICKER);
        allFragments.add(uploadProfilePickerFragment);
        shopOverviewFragment = new ShopOverviewFragment(engine, EngineController.FragmentStateType.SHOP_OVERVIEW);
        allFragments.add(shopOverviewFragment);
        vipProfileBorderSelectorFragment = new VipProfileBorderSelectorFragment(engine, EngineController.FragmentStateType.VIP_PROF_BORDER_SELECTOR);
        allFragments.add(vipProfileBorderSelectorFragment);
        shopOpenMachineFragment = new ShopOpenMachineFragment(engine, EngineController.FragmentStateType.SHOP_OPEN_MACHINE);
        allFragments.add(shopOpenMachineFragment);
        shopCapsuleToCharmsFragment = new ShopCapsuleToCharmsFragment(engine, EngineController.FragmentStateType.CHARMS_FROM_CAPSULE);
        allFragments.add(shopCapsuleToCharmsFragment);
        shopRewardsFragment = new ShopRewardsFragment(engine, EngineController.FragmentStateType.SHOP_REWARDS);
        allFragments.add(shopRewardsFragment);
        shopRefillFragment = new ShopRefillFragment(engine, EngineController.FragmentStateType.SHOP_BUY_HARD);
        allFragments.add(shopRefillFragment);
        shopCollectionFragment = new ShopCollectionFragment(engine, EngineController.FragmentStateType.SHOP_USER_CHARMS);
        allFragments.add(shopCollectionFragment);
        shopUserCharmFocusFragment = new ShopUserCharmFocusFragment(engine, EngineController.FragmentStateType.USER_CHARM_FOCUS);
        allFragments.add(shopUserCharmFocusFragment);
        privateMessageContentAgreementFragment = new PrivateMessageContentAgreementFragment(engine, EngineController.FragmentStateType.PRIVATE_MESSAGE_CONTENT_AGREEMENT);
        allFragments.add(privateMessageContentAgreementFragment);
        shopOpenTimedCapsuleFragment = new ShopOpenTimedCapsuleFragment(engine, EngineController.FragmentStateType.SHOP_OPEN_TIMED_CAPSULE);
        allFragments.add(shopOpenTimedCapsuleFragment);
        shopGiftFriendsFragment = new ShopGiftFriendsFragment(engine, EngineController.FragmentStateType.SHOP_GIFT_FRIENDS);
        allFragments.add(shopGiftFriendsFragment);
        shopGiftFragmentPos = new ShopGiftFragmentPos(engine, EngineController.FragmentStateType.SHOP_GIFT_POS);
        allFragments.add(shopGiftFragmentPos);
        shopPreviewMachineFragment = new ShopPreviewMachineFragment(engine, EngineController.FragmentStateType.SHOP_PREVIEW_MACHINE);
        allFragments.add(shopPreviewMachineFragment);
        shopItemFocusFragment = new ShopItemFocusFragment(engine, EngineController.FragmentStateType.USER_ITEM_FOCUS);
        allFragments.add(shopItemFocusFragment);
        shopEditCharmFragment = new ShopEditCharmFragment(engine, EngineController.FragmentStateType.CHARM_EDIT_POPUP);
        allFragments.add(shopEditCharmFragment);
        shopEditCharmProfileFragment = new ShopEditCharmProfileFragment(engine, EngineController.FragmentStateType.CHARM_EDIT_PROFILE_POPUP);
        allFragments.add(shopEditCharmProfileFragment);
        shopSelectMainCharmFragment = new ShopSelectMainCharmFragment(engine, EngineController.FragmentStateType.SHOP_USER_MAIN_CHARM_SELECTOR);
        allFragments.add(shopSelectMainCharmFragment);
        charmHoverAnimFragment = new CharmHoverAnimFragment(engine, EngineController.FragmentStateType.CHARM_HOVER_ANIM);
        allFragments.add(charmHoverAnimFragment);
        selectCharmBgFragment = new SelectCharmBgFragment(engine, EngineController.FragmentStateType.SELECT_CHARM_BG);
        allFragments.add(selectCharmBgFragment);
        selectCharmPlatformFragment = new SelectCharmPlatformFragment(engine, EngineController.FragmentStateType.SELECT_CHARM_PLATFORM);
        allFragments.add(selectCharmPlatformFragment);
        selectCharmAuraColorFragment = new SelectCharmAuraColorFragment(engine, EngineController.FragmentStateType.SELECT_CHARM_AURA_COLOR);
        allFragments.add(selectCharmAuraColorFragment);
        selectCharmFragment = new SelectCharmFragment(engine, EngineController.FragmentStateType.SELECT_USER_CHARM);
        allFragments.add(selectCharmFragment);
        selectItemFragment = new SelectItemFragment(engine, EngineController.FragmentStateType.SELECT_USER_ITEM);
        allFragments.add(selectItemFragment);
        charmItemChestFragment = new CharmItemChestFragment(engine, EngineController.FragmentStateType.CHARM_ITEM_CHEST);
        allFragments.add(charmItemChestFragment);
        charmItemFocusFragment = new CharmItemFocusFragment(engine, EngineController.FragmentStateType.CHARM_ITEM_FOCUS);
        allFragments.add(charmItemFocusFragment);
        giftItemReceivedFragment = new GiftItemReceivedFragment(engine, EngineController.FragmentStateType.GIFT_ITEM_RECEIVED);
        allFragments.add(giftItemReceivedFragment);
        achievementsFragment = new AchievementsFragment(engine, EngineController.FragmentStateType.ACHIEVEMENTS);
        allFragments.add(achievementsFragment);
        shopCollectionDrilldownFragment = new ShopCollectionDrilldownFragment(engine, EngineController.FragmentStateType.SHOP_COLLECTION_DRILLDOWN);
        allFragments.add(shopCollectionDrilldownFragment);
        permissionsFragment = new PermissionsFragment(engine, EngineController.FragmentStateType.PERMISSIONS);
        allFragments.add(permissionsFragment);


        engine.state.setBaseGroup(loginWaitGroup);
    }

    /**
     * Maps a fragment state type to the instance built in init by a switch with no default. Any
     * type without a case, such as ROOM_HEADER, gives null, and so does every type if init has not
     * run. Callers that use the result directly, such as closeFragment and reloadFragmentContents,
     * therefore need a type listed here.
     */
    @Override
    public FragmentBase getFragment(EngineController.FragmentStateType type) {
        SmartLog.log("GameProvider getFragment " + type.name());
        FragmentBase fragment = null;

        switch (type) {
            case PROFILE:
                fragment = profileFragment;
                break;
            case ROOM_LIST:
                fragment = roomListFragment;
                break;
            case ROOM_LIST_TILES:
                fragment = roomListTilesFragment;
                break;
            case FRIENDS:
                fragment = friendsFragment;
                break;
            case NO_USERS_IN_ROOM:
                fragment = noUsersInRoomFragment;
                break;
            case CHAT:
                fragment = chatFragment;
                break;
            case SETTINGS:
                fragment = settingsFragment;
                break;
            case WALL_SETTINGS:
                fragment = wallSettingsFragment;
                break;
            case STORE:
                fragment = storeFragment;
                break;
            case UPLOAD_IMAGE:
                fragment = uploadImageFragment;
                break;
            case IMAGE_EDITOR:
                fragment = imageEditorFragment;
                break;
            case WALL_OVERVIEW:
                fragment = wallOverviewFragment;
                break;
            case REPORT:
                fragment = reportFragment;

                // Moderators get a moderator report view instead of the plain report fragment. A
                // USER report target picks reportModFragment and any other target picks
                // reportModBoardFragment. For example, moderatorLevel 2 with a board target
                // returns reportModBoardFragment, while moderatorLevel 0 always returns
                // reportFragment.
                if (engine.userPrefs.moderatorLevel > 0) {
                    if (engine.transitionManager.getReportTarget() == ReportFragment.ReportTarget.USER) {
                        fragment = reportModFragment;
                    } else {
                        fragment = reportModBoardFragment;
                    }
                }

                break;
            case MUTE_MOD_FRAGMENT:
                fragment = muteModFragment;
                break;
            case HIDE:
                fragment = hideFragment;
                break;
            case REVIEW_REMINDER:
                fragment = reviewFragment;
                break;
            case MESSAGES:
                fragment = privateMessagesFragment;
                break;
            case AVATAR_POPUP:
                fragment = avatarPopupFragment;
                break;
            case EXIT:
                fragment = exitFragment;
                break;
            case GENERAL:
                fragment = generalFragment;
                break;
            case TOP_RIGHT_LINE_MENU:
                fragment = lineMenuFragment;
                break;
            case MESSAGE_MENU:
                fragment = messageMenuFragment;
                break;
            case NEW_THREAD:
                fragment = newThreadFragment;
                break;
            case NEW_POST:
                fragment = newPostFragment;
                break;
            case NEW_RESPONSE:
                fragment = newResposneFragment;
                break;
            case IMAGE_FOCUS:
                fragment = imageFocusFragment;
                break;
            case LEFT_MENU_BOARDS:
                fragment = leftMenuBoardFragment;
                break;
            case FEED_OVERVIEW:
                fragment = feedFragment;
                break;
            case SHARE_PICKER:
                fragment = sharePickerFragment;
                break;
            case WALL_CONTENT_AGREEMENT:
                fragment = wallContentAgreementFragment;
                break;
            case PROFILE_CONTENT_AGREEMENT:
                fragment = profileContentAgreementFragment;
                break;
            case CHAT_RULES_AGREEMENT:
                fragment = rulesChatAgreementFragment;
                break;
            case FACEBOOK_INVITE:
                fragment = facebookInviteReminderFragment;
                break;
            case COLOR_PICKER:
                fragment = colorPickerFragment;
                break;
            case COLOR_SELECTOR:
                fragment = colorSelectorFragment;
                break;
            case EMAIL_CHANGER:
                fragment = emailChangerFragment;
                break;
            case UPLOAD_PROFILE_PICKER:
                fragment = uploadProfilePickerFragment;
                break;
            case VIP_MENU:
                fragment = vipMenuFragment;
                break;
            case LEFT_FRAGMENT_VIP:
                fragment = leftFragmentVip;
                break;
            case VIP_POPUP:
                fragment = vipPopupFragment;
                break;
            case VIP_GIFT_FRIENDS:
                fragment = vipGiftFriendsFragment;
                break;
            case VIP_BADGE_SELECTOR:
                fragment = vipBadgeSelectorFragment;
                break;
            case VIP_GIFT:
                fragment = vipGiftFragment;
                break;
            case MOD_OVERVIEW:
                fragment = modOverviewFragment;
                break;
            case AURA_SELECTOR:
                fragment = auraSelectorFragment;
                break;
            case LANGUAGE_PICK:
                fragment = languagePickerFragment;
                break;
            case LANGUAGE_PICK_ALL:
                fragment = languagePickerListFragment;
                break;
            case ROOM_GROUP_POPOP:
                fragment = roomGroupFragment;
                break;
            case SHOP_MENU:
                fragment = shopMenuFragment;
                break;
            case SHOP_OVERVIEW:
                fragment = shopOverviewFragment;
                break;
            case SHOP_OPEN_MACHINE:
                fragment = shopOpenMachineFragment;
                break;
            case VIP_PROF_BORDER_SELECTOR:
                fragment = vipProfileBorderSelectorFragment;
                break;
            case SHOP_REWARDS:
                fragment = shopRewardsFragment;
                break;
            case SHOP_BUY_HARD:
                fragment = shopRefillFragment;
                break;
            case CHARMS_FROM_CAPSULE:
                fragment = shopCapsuleToCharmsFragment;
                break;
            case SHOP_USER_CHARMS:
                fragment = shopCollectionFragment;
                break;
            case USER_CHARM_FOCUS:
                fragment = shopUserCharmFocusFragment;
                break;
            case PRIVATE_MESSAGE_CONTENT_AGREEMENT:
                fragment = privateMessageContentAgreementFragment;
                break;
            case SHOP_OPEN_TIMED_CAPSULE:
                fragment = shopOpenTimedCapsuleFragment;
                break;
            case SHOP_GIFT_FRIENDS:
                fragment = shopGiftFriendsFragment;
                break;
            case SHOP_GIFT_POS:
                fragment = shopGiftFragmentPos;
                break;
            case SHOP_PREVIEW_MACHINE:
                fragment = shopPreviewMachineFragment;
                break;
            case USER_ITEM_FOCUS:
                fragment = shopItemFocusFragment;
                break;
            case CHARM_EDIT_POPUP:
                fragment = shopEditCharmFragment;
                break;
            case CHARM_EDIT_PROFILE_POPUP:
                fragment = shopEditCharmProfileFragment;
                break;
            case SHOP_USER_MAIN_CHARM_SELECTOR:
                fragment = shopSelectMainCharmFragment;
                break;
            case CHARM_HOVER_ANIM:
                fragment = charmHoverAnimFragment;
                break;
            case SELECT_CHARM_BG:
                fragment = selectCharmBgFragment;
                break;
            case SELECT_CHARM_PLATFORM:
                fragment = selectCharmPlatformFragment;
                break;
            case SELECT_CHARM_AURA_COLOR:
                fragment = selectCharmAuraColorFragment;
                break;
            case SELECT_USER_CHARM:
                fragment = selectCharmFragment;
                break;
            case SELECT_USER_ITEM:
                fragment = selectItemFragment;
                break;
            case CHARM_ITEM_CHEST:
                fragment = charmItemChestFragment;
                break;
            case CHARM_ITEM_FOCUS:
                fragment = charmItemFocusFragment;
                break;
            case GIFT_ITEM_RECEIVED:
                fragment = giftItemReceivedFragment;
                break;
            case ACHIEVEMENTS:
                fragment = achievementsFragment;
                break;
            case SHOP_COLLECTION_DRILLDOWN:
                fragment = shopCollectionDrilldownFragment;
                break;
            case PERMISSIONS:
                fragment = permissionsFragment;
                break;
        }

        return fragment;
    }

    /**
     * Rebuilds the UI after a language change. Every screen in allScreens is re-initialized. Among
     * fragments, only those already initialized are touched, so fragments never opened stay lazy.
     * The language picker is skipped and keeps its state. The wall overview gets resetLang instead
     * of a full init. Every other fragment is re-initialized and, if it was opening or fully open,
     * opened again so it stays visible. The right-side menu is rebuilt last.
     */
    @Override
    public void onUserResetsLang() {
        for (ScreenBase screen : allScreens) {
            screen.init();
        }

        for (FragmentBase fragment : allFragments) {
            if (fragment.initialized == true) {
                if (!(fragment instanceof LanguagePickerFragment)) {
                    if (fragment instanceof WallOverviewFragment) {
                        ((WallOverviewFragment)fragment).resetLang();
                    } else {
                        fragment.init();
                        if (fragment.opening || fragment.fullyOpen) {
                            fragment.open(false);
                        }
                    }
                }
            }
        }

        engine.rightFragment.buildMenuList();
        engine.rightFragment.updateMenuList();
    }

    /**
     * After the base asset systems are ready, initializes the screens and the few heavy fragments
     * (chat, wall overview, image editor) up front, so they are built before first use. The
     * reset-password screens and the wait screen are not initialized here.
     */
    @Override
    public void initAssetSystems() {
        super.initAssetSystems();

        homeGroup.init();
        chatFragment.init();
        wallGroup.init();
        feedGroup.init();
        loginMainGroup.init();
        loginTypeGroup.init();
        loginExistingGroup.init();
        avatarBirthdayGroup.init();
        usernameSelectionGroup.init();
        wallOverviewFragment.init();
        imageEditorFragment.init();
    }

    /**
     * Re-opens the current screen so it lays itself out for the new size. Errors there are logged
     * and do not stop the rest. The login main screen is re-opened whether or not it is current,
     * and the cut background is resized if the asset provider exists.
     */
    @Override
    public void resize() {

        try {
            if (engine.state.getScreen() != null) {
                engine.state.getScreen().open();
            }
        } catch (Exception e) {
            SmartLog.logError("resize error", e);
        }
        if (loginMainGroup != null) {
            loginMainGroup.open();
        }
        if (assetProvider != null) {
            assetProvider.sizeCutBG();
        }
    }

    /**
     * Runs once the user reaches home. It sets the flag that onResume and isHomeScreenInitialized
     * read, opens the home screen, and then opens the persistent fragments in a fixed order, with
     * the VIP and shop menus only when getShouldSellVip is true. After that it checks update
     * bubbles, loads the banner ad, clears any pending thread-posts request, tells the action
     * resolver the engine is ready for inventory, and logs info if the network manager exists.
     */
    @Override
    public void initHomeScreen() {
        SmartLog.log("GameProvider initHomeScreen()");
        homescreenInitialized = true;

        engine.roomManager.openHomeScreen();

        engine.fragmentManager.openFragment(lineMenuFragment);

        if (engine.game.getShouldSellVip()) {
            engine.fragmentManager.openFragment(vipMenuFragment);
        }

        if (engine.game.getShouldSellVip()) {
            engine.fragmentManager.openFragment(shopMenuFragment);
        }


        engine.fragmentManager.openFragment(messageMenuFragment);
        engine.fragmentManager.openFragment(roomHeaderFragment);
        engine.fragmentManager.openFragment(chatFragment);

        engine.netManager.checkForUpdateBubbles();
        engine.actionResolver.loadBannerAd();

        if (wallOverviewFragment != null) {
            wallOverviewFragment.setThreadPostsPending(false);
        }

        engine.actionResolver.onEngineReadyForInventory();

        if (engine.netManager != null) {
            engine.netManager.logInfo(false);
        }
    }

    /**
     * True from initHomeScreen until doSignoutUi.
     */
    @Override
    public boolean isHomeScreenInitialized() {
        return homescreenInitialized;
    }

    /**
     * Checks update bubbles on resume only after the home screen is set up, so there are no
     * network calls during login.
     */
    @Override
    public void onResume() {
        if (homescreenInitialized) {
            engine.netManager.checkForUpdateBubbles();
        }
    }

    /**
     * Only logs the transition. Each of the HOME, WALL and FEED branches is empty.
     */
    @Override
    public void onScreenTransition(EngineController.EngineStateType type) {
        SmartLog.log("GameProvider onScreenTransitionStarted(): " + type.name());
        if (type == EngineController.EngineStateType.HOME) {
        } else if (type == EngineController.EngineStateType.WALL) {
        } else if (type == EngineController.EngineStateType.FEED) {
        }
    }

    /**
     * Writes only defaultBackgroundColor, not the inherited backgroundColor that init randomizes.
     */
    @Override
    public void setBackgroundColor(Color backgroundColor) {
        this.defaultBackgroundColor = backgroundColor;
    }

    /**
     * Clears home state on sign-out. onResume stops checking bubbles, the home screen is marked
     * for first-open handling next time, and the login-type screen is rebuilt only if it was built
     * before, so a screen never shown stays lazy.
     */
    @Override
    public void doSignoutUi() {
        homescreenInitialized = false;
        if (homeGroup != null) {
            homeGroup.setFirstOpen(true);
        }
        if (loginTypeGroup != null) {
            if (loginTypeGroup.hasBeenInitialized()) {
                loginTypeGroup.init();
            }
        }
    }

    /**
     * Maps an engine state to its screen. Any state without a case falls back to the home screen,
     * so this never returns null once init has run.
     */
    @Override
    public ScreenBase getScreen(EngineController.EngineStateType type) {
        ScreenBase screen = null;

        switch (type) {
            case LOGIN_WAIT:
                screen = loginWaitGroup;
                break;
            case LOGIN_MAIN:
                screen = loginMainGroup;
                break;
            case LOGIN_TYPE:
                screen = loginTypeGroup;
                break;
            case LOGIN_EXISTING:
                screen = loginExistingGroup;
                break;
            case HOME:
                screen = homeGroup;
                break;
            case WALL:
                screen = wallGroup;
                break;
            case FEED:
                screen = feedGroup;
                break;
            case AVATAR_BIRTHDAY:
                screen = avatarBirthdayGroup;
                break;
            case USERNAME_SELECTION:
                screen = usernameSelectionGroup;
                break;
            case RESET_PASSWORD_TOKEN:
                screen = resetPasswordTokenGroup;
                break;
            case RESET_PASSWORD_NEW_PW:
                screen = resetPasswordNewPasswordGroup;
                break;
            default:
                screen = homeGroup;
        }

        return screen;
    }

    /**
     * The wait screen created in initLoading. It is null if initLoading has not run.
     */
    @Override
    public ScreenBase getWaitScreen() {
        return loginWaitGroup;
    }

    /**
     * Once a registered response exists, the current room's background image is tried first. The
     * login main screen's background is drawn if there is no response, or if
     * drawRoomBackgroundImage returns false.
     */
    @Override
    public void drawSpecializedBackground(SpriteBatch batch, float delta, Rectangle bounds, boolean hasRegisteredResponse) {
        if (hasRegisteredResponse) {
            if (!engine.roomManager.drawRoomBackgroundImage(batch, delta, bounds)) {
                loginMainGroup.drawSpecializedBackground(batch, delta);
            }
        } else {
            loginMainGroup.drawSpecializedBackground(batch, delta);
        }
    }

    /**
     * Asks the home screen to re-read its background settings. Does nothing before init.
     */
    @Override
    public void updateRoomRendering() {
        if (homeGroup != null) {
            homeGroup.updateBgSettings();
        }
    }

    /**
     * Draws the base textured background and then the login main screen's layer on top.
     * loginMainGroup must exist, so this is for use after init.
     */
    @Override
    public void drawTexturedBackground(SpriteBatch batch, float delta) {
        super.drawTexturedBackground(batch, delta);
        loginMainGroup.drawTexturedBackground(batch, delta);
    }

    /**
     * Same layering as drawTexturedBackground, for the registration background.
     */
    @Override
    public void drawRegistrationBackground(SpriteBatch batch, float delta) {
        super.drawRegistrationBackground(batch, delta);
        loginMainGroup.drawRegistrationBackground(batch, delta);
    }

    /**
     * Opens the profile fragment directly through the fragment manager, without the popup checks
     * in openFragment.
     */
    @Override
    public void openProfile() {
        engine.fragmentManager.openFragment(profileFragment);
    }

    /**
     * Opens the fragment for a type and then may show at most one follow-up popup. The choice is
     * made in priority order: review reminder, then invite reminder, then upgrade popup, then an
     * interstitial check. Follow-up fragments are opened with showPopups false, so the nested call
     * ends after opening them and popups cannot chain.
     */
    @Override
    public void openFragment(EngineController.FragmentStateType type, boolean showPopups) {
        SmartLog.log("GameProvider openFragment: " + type.name());

        // Cleared only for MESSAGES and CHAT. That lets those two types show reminders while
        // skipping the interstitial check at the end.
        boolean showEngagementPopups = true;
        try {
            // SHOP_OVERVIEW returns here without opening anything, so this overload cannot show
            // the shop overview.
            if (type == EngineController.FragmentStateType.SHOP_OVERVIEW) {
                return;
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }

        // getFragment may return null, for example for ROOM_HEADER. That null goes straight to the
        // fragment manager.
        FragmentBase fragment = getFragment(type);
        engine.fragmentManager.openFragment(fragment);

        // popups never follow these fragments; messages and chat always check them, but without interstitials
        if (type == EngineController.FragmentStateType.AVATAR_POPUP ||
                type == EngineController.FragmentStateType.LEFT_MENU_BOARDS ||
                type == EngineController.FragmentStateType.IMAGE_FOCUS) {
            // The avatar popup, left board menu and image focus never get follow-up popups, even
            // when the caller asks for them.
            showPopups = false;
        } else if (type == EngineController.FragmentStateType.MESSAGES || type == EngineController.FragmentStateType.CHAT) {
            // Messages and chat always run the reminder checks, whatever the caller passed.
            showPopups = true;
            showEngagementPopups = false;
        } else if (showPopups) {
            // On the desktop backend, the other fragment types get no follow-up popups. For
            // example, opening FRIENDS with showPopups true on desktop shows nothing extra, while
            // on a phone it can show the review reminder.
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                showPopups = false;
            }
        }

        // Worked case: opening SETTINGS with popups on a phone, where no review reminder is due
        // but an invite reminder is, opens FACEBOOK_INVITE with showPopups false. The upgrade and
        // interstitial checks are skipped because this is an else-if chain.
        if (showPopups) {
            if (engine.userPrefs.checkShouldShowReviewReminder()) {
                openFragment(EngineController.FragmentStateType.REVIEW_REMINDER, false);
            } else if (engine.userPrefs.shouldShowFacebookInvite()) {
                openFragment(EngineController.FragmentStateType.FACEBOOK_INVITE, false);
            }
            else if (engine.userPrefs.checkShouldShowUpgradeReminder()) {
                engine.game.showUpgradePopupRegular();
            }
           else if (showEngagementPopups) {
                engine.transitionManager.checkInterstitialShow();
            }
        }
    }

    /**
     * Resets the upgrade counter and fills the general fragment with one of two upgrade messages.
     * A getWhichUpgradeToShow value of 0 picks the first message and any other value picks the
     * second. The message and the UPGRADE_APP type are set before the GENERAL fragment is opened
     * with popups off.
     */
    @Override
    public void showUpgradePopupRegular() {
        engine.userPrefs.resetUpgradeCtr();
        if (engine.userPrefs.getWhichUpgradeToShow() == 0) {
            engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UPGRADE_1"));
        } else {
            engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UPGRADE_2"));
        }
        engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.UPGRADE_APP);
        engine.game.openFragment(EngineController.FragmentStateType.GENERAL, false);
    }

    /**
     * Same flow as showUpgradePopupRegular, but with one fixed charms upgrade message.
     */
    @Override
    public void shopUpgradePopupCharms() {
        engine.userPrefs.resetUpgradeCtr();
        engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UPGRADE_CHARMS"));
        engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.UPGRADE_APP);
        engine.game.openFragment(EngineController.FragmentStateType.GENERAL, false);
    }

    /**
     * Opens the fragment through the popup-aware overload, then asks it to switch tab if it is one
     * of the two tabbed base types. Other fragments ignore tabIndex. Any exception, including one
     * from the open itself, is logged and not thrown, so a failed open gives no tab change.
     */
    @Override
    public void openFragment(EngineController.FragmentStateType type, int tabIndex, boolean showPopups) {

        try {
            openFragment(type, showPopups);
            FragmentBase fragment = getFragment(type);
            // The tab change is scheduled after the open request, so the fragment applies it once
            // it has been opened.
            if (fragment instanceof TabbedFragmentBase) {
                ((TabbedFragmentBase)fragment).scheduleTabChange(tabIndex);
            } else if (fragment instanceof TabbedFragment2Base) {
                ((TabbedFragment2Base)fragment).scheduleTabChange(tabIndex);
            }

        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * Passes the message to the chat fragment whether or not it is open.
     */
    @Override
    public void addChatMessage(ChatMessage message) {
        chatFragment.addChatMessage(message);
    }

    @Override
    public void reloadChatFrag() {
        chatFragment.loadContents();
    }

    /**
     * Reloads the private-message overview only while the fragment's focus tab is tab1. On any
     * other tab the overview update is ignored.
     */
    @Override
    public void updatePrivateMessageOverview() {
        Gdx.app.log("GUM", "cg GameProvider updatePrivateMessageOverview(messages)");
        if (privateMessagesFragment.getFocusTab() == privateMessagesFragment.tab1) {
            privateMessagesFragment.loadOverviewContents();
        }
    }

    /**
     * Adds a live private message to the open conversation view. Nothing happens unless the
     * messages fragment is opening or fully open, is on tab3, and shows the thread with the same
     * other user. Other messages are left for later loading.
     */
    @Override
    public void addPrivateMessage(PrivateMessage message) {
        SmartLog.log("GameProvider addPrivateMessage() " + message.getFromUser().username, SmartLog.LogFocus.PM);
        UserCG otherUser;
        if (privateMessagesFragment.fullyOpen || privateMessagesFragment.opening) {
            SmartLog.log("GameProvider addPrivateMessage() messagesFragment is open(ing)");
            if (privateMessagesFragment.getFocusTab() == privateMessagesFragment.tab3) {
                SmartLog.log("GameProvider addPrivateMessage() messagesFragment is on tab 3, message tab");
                // The other party is the recipient when the sender is the signed-in user, and the
                // sender otherwise. Users are compared by reference, so this depends on the
                // initializer handing out the same UserCG instance for the same user.
                if (message.getFromUser() == engine.initializer.getSelf()) {
                    otherUser = message.getToUser();
                } else {
                    otherUser = message.getFromUser();
                }
                // This call needs a focused thread. If getFocusPrivateMessageThread returns null,
                // nothing here catches the exception.
                if (engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser() == otherUser) {
                    privateMessagesFragment.addPrivateMessage(message, otherUser);
                }
            }
        }
    }

    /**
     * Sets the focused thread to the clicked user and requests that thread from the server. It
     * then opens the messages fragment if it is not already opening or fully open. An existing
     * conversation goes to the thread tab, tab3. An empty one first passes the user to the
     * new-message flow and then goes to tab5.
     */
    @Override
    public void onSendUserPrivateMessageClicked(UserCG user) {
        engine.privateMessageManager.setFocusPrivateMessageThread(user.id);
        engine.netManager.getPrivateMessageThread(user);

        // Both the fragment manager open and the fragment's own open(false) are called here,
        // unlike openPMThread, which goes through openFragment.
        if (!privateMessagesFragment.fullyOpen && !privateMessagesFragment.opening) {
            engine.fragmentManager.openFragment(privateMessagesFragment);
            privateMessagesFragment.open(false);
        }

        // getMessageThread must return a thread for this id. The focus was set just above, but
        // whether that creates the thread depends on the private-message manager.
        if (engine.privateMessageManager.getMessageThread(user.id).hasMessages()) {
            privateMessagesFragment.scheduleTabChange(privateMessagesFragment.tab3);
        } else {
            userPickedForPrivateMessage(user);
            privateMessagesFragment.scheduleTabChange(privateMessagesFragment.tab5);
        }
    }

    /**
     * Reloads whatever getFragment returns, with no null check, so the type needs a case in
     * getFragment.
     */
    @Override
    public void reloadFragmentContents(EngineController.FragmentStateType type) {
        FragmentBase fragment = getFragment(type);
        fragment.loadContents();
    }

    /**
     * Asks the fragment manager to open the fragment again only if it is already opening or fully
     * open. Closed fragments and unmapped types are left alone.
     */
    @Override
    public void reOpenFragmentIfOpen(EngineController.FragmentStateType type) {
        FragmentBase fragment = getFragment(type);
        if (fragment != null) {

            if (fragment.fullyOpen || fragment.opening) {
                engine.fragmentManager.openFragment(fragment);
            }
        }
    }

    /**
     * Sends the same result to both screens that can ask for a username, whichever one asked.
     */
    @Override
    public void setUsernameAvailability(String username, boolean available) {
        usernameSelectionGroup.setUsernameAvailability(username, available, true);
        loginTypeGroup.setUsernameAvailability(username, available, true);
    }

    /**
     * Closes the mapped fragment. As with reloadFragmentContents, the type needs a case in
     * getFragment.
     */
    @Override
    public void closeFragment(EngineController.FragmentStateType type) {
        SmartLog.log("GameProvider closeFragment: " + type.name());
        FragmentBase fragment = getFragment(type);
        fragment.close();
    }

    /**
     * Chat joins the room first, then the header updates its room display.
     */
    @Override
    public void roomJoined() {
        chatFragment.joinRoom();
        roomHeaderFragment.onRoomJoined();
    }

    /**
     * Passes the back press to chat only after chat has been initialized.
     */
    @Override
    public void onBackPressed() {
        if (chatFragment.initialized) {
            chatFragment.onBackPressed();
        }
    }

    /**
     * The waiting overlay is drawn by the wait screen, so initLoading must have run.
     */
    @Override
    public void renderOverlay(SpriteBatch batch, float delta, float parentAlpha) {
        loginWaitGroup.renderWaitingOverlay(batch, delta, parentAlpha);
    }

    @Override
    public void renderLoadingIcon(SpriteBatch batch, float delta, float parentAlpha) {
        loginMainGroup.renderLoadingIcon(batch, delta, parentAlpha);
    }

    /**
     * Ignored unless the messages fragment is opening or fully open. When it runs, the picked user
     * becomes the engine's focus user before the fragment is told about them.
     */
    @Override
    public void userPickedForPrivateMessage(UserCG user) {

        if (privateMessagesFragment.fullyOpen || privateMessagesFragment.opening) {
            engine.state.setFocusUser(user);
            privateMessagesFragment.userPickedForPrivateMessage(user);
        }
    }

    /**
     * This and the next five shop hooks share one guard. The shop overview gets the update only if
     * it exists and is opening or fully open. Otherwise the update is dropped, and a later open
     * has to load current values itself.
     */
    @Override
    public void onCurrencyCountUpdated() {
        if (shopOverviewFragment != null && (shopOverviewFragment.fullyOpen || shopOverviewFragment.opening)) {
            shopOverviewFragment.updateCurrencyCounts();
        }
    }

    @Override
    public void onSlotCapsulesUpdated() {
        if (shopOverviewFragment != null && (shopOverviewFragment.fullyOpen || shopOverviewFragment.opening)) {
            shopOverviewFragment.onSlotCapsulesUpdated();
        }
    }

    @Override
    public void reloadShopOverviewStats() {
        if (shopOverviewFragment != null && (shopOverviewFragment.fullyOpen || shopOverviewFragment.opening)) {
            shopOverviewFragment.reloadShopOverviewStats();
        }
    }

    @Override
    public void onFeaturedShopMachinesUpdated() {
        if (shopOverviewFragment != null && (shopOverviewFragment.fullyOpen || shopOverviewFragment.opening)) {
            shopOverviewFragment.updateShopMachines();
        }
    }

    @Override
    public void animateCapsuleOnShopeOverview(long id) {
        if (shopOverviewFragment != null && (shopOverviewFragment.fullyOpen || shopOverviewFragment.opening)) {
            shopOverviewFragment.animateCapsuleOpening(id);
        }
    }

    /**
     * Starts the animation from a shop machine to a capsule, only while the shop overview is
     * showing.
     */
    @Override
    public void animateMachineToCapsule(StoreManager.UserCapsule userCapsule, ShopMachine machine) {
        if (shopOverviewFragment != null && (shopOverviewFragment.fullyOpen || shopOverviewFragment.opening)) {
            shopOverviewFragment.animateMachineToCapsule(userCapsule, machine);
        }
    }

    /**
     * Sets the color target on the picker before opening it, so it opens already bound to that key
     * and target. Does nothing before init.
     */
    @Override
    public void openColorPicker(String key, AssetProviderBase.ColorTarget target) {
        if (colorPickerFragment != null) {
            colorPickerFragment.setTarget(key, target);
            openFragment(EngineController.FragmentStateType.COLOR_PICKER, false);
        }
    }

    /**
     * Same order as openColorPicker: the selector gets its header and target before it opens.
     */
    @Override
    public void openColorSelector(String header, AssetProviderBase.ColorTarget target) {
        if (colorSelectorFragment != null) {
            colorSelectorFragment.setTarget(header, target);
            openFragment(EngineController.FragmentStateType.COLOR_SELECTOR, false);
        }
    }

    /**
     * Passes the account-created callback to the birthday screen whatever the current state.
     */
    @Override
    public void emailAccountCreatedCalleback() {
        avatarBirthdayGroup.emailAccountCreatedCalleback();
    }

    /**
     * Tells the messages fragment a send has finished, only while it is opening or fully open.
     */
    @Override
    public void onSendingPrivateMessageFinished() {
        if (privateMessagesFragment.fullyOpen || privateMessagesFragment.opening) {
            privateMessagesFragment.addingPostDone();
        }
    }

    /**
     * Opens one conversation from a notification. It records the bubble-guide view, focuses the
     * thread, asks for both the overview and the thread from the server, opens the messages
     * fragment if needed, and then schedules the thread tab. The tab change is scheduled even when
     * the fragment was already open.
     */
    @Override
    public void openPMThread(int originalSenderId) {
        engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SPECIFIC_MESSAGE_THREAD, originalSenderId);
        Gdx.app.log("GUM", "GameProvider openPMThread 0... ");

        engine.privateMessageManager.setFocusPrivateMessageThread(originalSenderId);
        SmartLog.log("GameProvider openPMThread 1... ");
        engine.netManager.getPrivateMessagesOverview();
        SmartLog.log("GameProvider openPMThread 2... ");

        // getUser resolves the id to a user. If the sender is unknown, whatever it returns goes
        // straight to the thread request.
        engine.netManager.getPrivateMessageThread(engine.initializer.getUser(originalSenderId));

        SmartLog.log("GameProvider openPMThread 3... ");

        SmartLog.log("GameProvider openPMThread opening... ");

        // openFragment is called with popups off, so opening from a notification never triggers
        // reminders or interstitials.
        if (!privateMessagesFragment.fullyOpen && !privateMessagesFragment.opening) {
            openFragment(EngineController.FragmentStateType.MESSAGES, false);
        }
        SmartLog.log("GameProvider openPMThread messageFrament null? " + ((privateMessagesFragment == null)));
        privateMessagesFragment.scheduleTabChange(privateMessagesFragment.tab3);
    }

    /**
     * Opens the messages fragment if needed and moves it to the overview tab, tab1.
     */
    @Override
    public void openPMOverview() {
        if (!privateMessagesFragment.fullyOpen && !privateMessagesFragment.opening) {
            openFragment(EngineController.FragmentStateType.MESSAGES, false);
        }
        privateMessagesFragment.scheduleTabChange(privateMessagesFragment.tab1);
    }

    /**
     * Decides whether a new message needs a floating popover. It is suppressed only when the user
     * is already looking at that exact conversation: the fragment is opening or open, on tab3, and
     * focused on the same other user. Any exception during the check falls back to showing the
     * bubble. Each message is floated at most once, tracked by its hasBeenFloated flag.
     */
    @Override
    public void onNewMessage(PrivateMessage message) {

        UserCG otherUser = null;
        boolean floatBubble = true;

        try {
            if (privateMessagesFragment.fullyOpen || privateMessagesFragment.opening) {
                if (privateMessagesFragment.getFocusTab() == privateMessagesFragment.tab3) {
                    if (message.getFromUser() == engine.initializer.getSelf()) {
                        otherUser = message.getToUser();
                    } else {
                        otherUser = message.getFromUser();
                    }

                    // Reference comparison, as in addPrivateMessage. A null focused thread throws
                    // here, and the catch below handles it.
                    if (engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser() == otherUser) {
                        floatBubble = false;
                    }
                }
            }

        } catch (Exception e) {
            SmartLog.logError("GameProvider onNewMessage", e);
            // Treat a failed check as "not viewing", so a message is not silently hidden.
            floatBubble = true;
        }

        if (floatBubble) {
            if (engine.popoverManager != null) {
                // Marking after a successful newMessage keeps a repeated call for the same message
                // from floating it twice. No popover is shown if popoverManager is null.
                if (!message.hasBeenFloated()) {
                    engine.popoverManager.newMessage(message);
                    message.setHasBeenFloated(true);
                }
            }
        }
    }

    /**
     * Decides between a bubble and a viewed mark for a sender, by comparing sender ids rather than
     * user objects. If the conversation with that sender is on screen, the correspondence is
     * marked viewed instead of adding a bubble. The catch ignores exceptions, so a failure before
     * showBubble is cleared leaves the bubble on.
     */
    @Override
    public void addPrivateMessageBubble(int originalSender) {
        boolean showBubble = true;
        try {
            if (privateMessagesFragment.fullyOpen || privateMessagesFragment.opening) {
                if (privateMessagesFragment.getFocusTab() == privateMessagesFragment.tab3) {
                    int checkId = engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUserId();
                    if (checkId == originalSender) {
                        showBubble = false;
                    }
                }
            }
        } catch (Exception e) {}

        if (showBubble) {
            engine.bubbleGuide.privateMessageAdded(originalSender);
        } else {
            // The conversation is already on screen, so the server is told it was viewed. The user
            // is resolved from the id through the initializer.
            engine.netManager.setUserCorrespondenceViewed(engine.initializer.getUser(originalSender));
        }
    }

    /**
     * Queues the label check to run on the libGDX render thread through postRunnable instead of
     * running it now. Callers such as onConnectionStatusChanged can then call this from any
     * thread.
     */
    @Override
    public void updateRoomHeaderLabel() {
        // Takes the fragment reference at the time of the call, for use in the anonymous Runnable.
        // If the field is null then, the runnable throws and the catch below logs it.
        final RoomHeaderFragment fragement = roomHeaderFragment;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    fragement.checkRoomLabelChange();
                } catch (Exception e) {
                    SmartLog.logError("GameProvider updateRoomHeaderLabel catch-all", e);
                }
            }
        });
    }

    /**
     * Intentionally left empty: ad resizing needs no layout change here.
     */
    @Override
    public void onAdResized() {

    }

    /**
     * Turns a fraction of the home stage width into an absolute x by scaling the width and adding
     * the stage's left edge. For example, bounds x 10 and width 200 with percent 0.5 give 110. The
     * home screen must exist.
     */
    @Override
    public float getXStageTransformed(float percent) {
        return homeGroup.getHomeStage().getBounds().width * percent + homeGroup.getHomeStage().getBounds().x;
    }

    /**
     * The vertical counterpart of getXStageTransformed. For example, bounds y 40 and height 600
     * with percent 0.25 give 190.
     */
    @Override
    public float getYStageTransformed(float percent) {
        return homeGroup.getHomeStage().getBounds().height * percent + homeGroup.getHomeStage().getBounds().y;
    }

    @Override
    public GameStage getHomeStage() {
        return homeGroup.getHomeStage();
    }

    /**
     * Returns 0 before init, because homeGroup is still null then.
     */
    @Override
    public float getDefaultAvatarWidth() {
        return homeGroup == null ? 0 : homeGroup.getHomeStage().getAvSize();
    }

    /**
     * The status value is not used. Any change only refreshes the room header label, and only once
     * the header fragment exists.
     */
    @Override
    public void onConnectionStatusChanged(ConnectionManager.Status status) {
        if (roomHeaderFragment != null) {
            updateRoomHeaderLabel();
        }
    }

    /**
     * Uses the chat text field height once chat exists, and 11% of the engine's smaller screen
     * dimension before that. For example, mindim 720 gives 79.2.
     */
    @Override
    public float getChatHeight() {
        return chatFragment != null ? chatFragment.getTextFieldHeight() : engine.mindim * 0.11f;
    }

    /**
     * Opens friends with popups allowed and moves to the invite tab, tab3.
     * goToFacebookInviteFriends instead opens with popups off.
     */
    @Override
    public void onInviteFriendsClicked() {
        openFragment(EngineController.FragmentStateType.FRIENDS, true);
        friendsFragment.scheduleTabChange(friendsFragment.tab3);
    }

    /**
     * Re-opens settings and messages with open(true) if either is showing, so they pick up the
     * disabled state.
     */
    @Override
    public void onPrivateMessagesDisabled() {
        if (settingsFragment.opening || settingsFragment.fullyOpen) {
            settingsFragment.open(true);
        }
        if (privateMessagesFragment.opening || privateMessagesFragment.fullyOpen) {
            privateMessagesFragment.open(true);
        }
    }

    /**
     * Forwards a new slide only while the feed fragment is opening or fully open. Only then is the
     * feed view recorded in the bubble guide, with -1 as the id.
     */
    @Override
    public void onNewFeedSlide(SlideBase slide) {
        if (feedFragment.opening || feedFragment.fullyOpen) {
            feedFragment.onNewFeedSlide(slide);
            engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.GENERAL_FEED_VIEW, -1);
        }
    }

    /**
     * Marks the feed as fetched whether or not the feed fragment is open. noTiles is true when
     * tilesGotten is 0 or negative, and false for any positive count, for example 3.
     */
    @Override
    public void feedSlidesCallback(int tilesGotten) {
        feedFragment.feedGotten = true;
        if (tilesGotten > 0) {
            feedFragment.noTiles = false;
        } else {
            feedFragment.noTiles = true;
        }
    }

    /**
     * This and the wall hooks that follow pass data straight to the wall overview without checking
     * whether it is open, so the wall overview keeps its lists up to date even while hidden.
     */
    @Override
    public void onNewWallThreads(List<WallThread> wallThreads, boolean clear) {
        wallOverviewFragment.onNewWallThreads(wallThreads, clear);
    }

    @Override
    public void onNewRoomGroups(List<RoomGroupCG> roomGroups, boolean clear) {
        roomListTilesFragment.onNewRoomGroups(roomGroups, clear);
    }

    /**
     * Search results always replace the current tiles: clear is passed as true.
     */
    @Override
    public void onNewSearchedRoomGroups(List<RoomGroupCG> roomGroupCGs) {
        roomListTilesFragment.onNewSearchedRoomGroups(roomGroupCGs, true);
    }

    @Override
    public void onFavWallThreads(List<WallThread> wallThreads, boolean clear) {
        wallOverviewFragment.onFavWallThreads(wallThreads, clear);
    }

    @Override
    public void onNewThreadPosts(List<WallPost> posts, boolean clear) {
        wallOverviewFragment.onNewThreadPosts(posts, clear);
    }

    /**
     * The wall refreshes first, then the new-post popup is told its submit finished.
     */
    @Override
    public void onSubmitPostSuccess() {
        wallOverviewFragment.onSubmitPostSuccess();
        newPostFragment.addingPostDone();
    }

    /**
     * Same order as onSubmitPostSuccess, for responses.
     */
    @Override
    public void onSubmitResponseSuccess() {
        wallOverviewFragment.onSubmitResponseSuccess();
        newResposneFragment.addingResponseDone();
    }

    /**
     * Only the new-thread popup is told. The wall overview is not refreshed here.
     */
    @Override
    public void onSubmitThreadSuccess() {
        newThreadFragment.addingThreadDone();
    }

    @Override
    public void notifyOfLastWallPostRender(WallPost lastRenderedPost) {
        wallOverviewFragment.notifyOfLastPostRender(lastRenderedPost);
    }

    /**
     * Reloads the profile only while it is opening or fully open.
     */
    @Override
    public void refreshOpenProfile() {
        if (profileFragment != null && (profileFragment.opening || profileFragment.fullyOpen)) {
            profileFragment.loadContents();
        }
    }

    @Override
    public void notifyOfFirstWallPostRender(WallPost firstRenderedPost) {
        wallOverviewFragment.notifyOfFirstPostRender(firstRenderedPost);
    }

    @Override
    public void onFavThreadPosts(List<WallPost> posts) {
        wallOverviewFragment.onFavThreadPosts(posts);
    }

    @Override
    public void onNewPostResponses(List<WallResponse> responses) {
        wallOverviewFragment.onNewPostResponses(responses);
    }

    @Override
    public void resizeCardTable() {
        wallOverviewFragment.resizeCardTable();
    }

    /**
     * Clears the wall card table even when the wall overview is not showing.
     */
    @Override
    public void clearWallCardTable() {
        wallOverviewFragment.clearWallCardTable();
    }

    /**
     * This and the next two hooks tell the matching composer that a picture was picked, whatever
     * its open state.
     */
    @Override
    public void notifyNewThreadFragmentOfPic() {
        newThreadFragment.onPicSelected();
    }

    @Override
    public void notifyNewPostFragmentOfPic() {
        newPostFragment.onPicSelected();
    }

    @Override
    public void notifyNewResponseFragmentOfPic() {
        newResposneFragment.onPicSelected();
    }

    /**
     * Sets the photo type on the image focus fragment, which exists after init.
     */
    @Override
    public void setFocusPhotoType(AssetCacher.PhotoType type) {
        imageFocusFragment.setFocusPhotoType(type);
    }

    /**
     * Green after init and null before it.
     */
    @Override
    public Color getSelfBorderColor() {
        return selfBorderColor;
    }

    /**
     * Puts the content into the general fragment as a GENERAL_WARNING and opens it with popups
     * off, so no reminder can stack on top of a warning.
     */
    @Override
    public void deliverPopupWarning(String content) {
        engine.fragmentManager.setGeneralFramentMessage(content);
        engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.GENERAL_WARNING);
        engine.game.openFragment(EngineController.FragmentStateType.GENERAL, false);
    }

    /**
     * Points the wall overview at its main tab and schedules a glare effect, whether or not it is
     * showing. If it is showing and already on tab1, it reloads its contents so the user sees
     * fresh data. Errors are logged.
     */
    @Override
    public void goToMainWallTab() {
        try {
            wallOverviewFragment.scheduleTabChange(wallOverviewFragment.tab1);
            wallOverviewFragment.scheduleTabGlare();

            // The first scheduleTabChange runs in every case. When the wall is showing on another
            // tab, tab1 is scheduled a second time here.
            if (wallOverviewFragment.fullyOpen || wallOverviewFragment.opening) {
                if (wallOverviewFragment.getFocusTab() != wallOverviewFragment.tab1) {
                    wallOverviewFragment.scheduleTabChange(wallOverviewFragment.tab1);
                } else {
                    wallOverviewFragment.loadContents();
                }
            }
        } catch (Exception e) {
            SmartLog.logError("GameProvider goToMainWallTab()", e);
        }
    }

    /**
     * Opens friends with popups off if it is not already opening or fully open, then moves to the
     * invite tab, tab3. Setting inviteSubTabFacebook to true picks that invite sub-tab. Errors are
     * logged.
     */
    @Override
    public void goToFacebookInviteFriends() {
        try {
            if (!friendsFragment.opening && !friendsFragment.fullyOpen) {
                openFragment(EngineController.FragmentStateType.FRIENDS, false);
            }
            friendsFragment.scheduleTabChange(friendsFragment.tab3);
            friendsFragment.inviteSubTabFacebook = true;
        } catch (Exception e) {
            SmartLog.logError("GameProvider goToFacebookInviteFriends()", e);
        }


    }

    /**
     * Same as goToFacebookInviteFriends, except inviteSubTabFacebook is set to false, which picks
     * the other invite sub-tab.
     */
    @Override
    public void goToSMSInviteFriends() {
        try {
            if (!friendsFragment.opening && !friendsFragment.fullyOpen) {
                openFragment(EngineController.FragmentStateType.FRIENDS, false);
            }
            friendsFragment.scheduleTabChange(friendsFragment.tab3);
            friendsFragment.inviteSubTabFacebook = false;
        } catch (Exception e) {
            SmartLog.logError("GameProvider goToSMSInviteFriends()", e);
        }
    }

    /**
     * Search results go to the first of these that is opening or fully open, checked in order: VIP
     * gift friends, friends, then shop gift friends. If none is showing, the results are dropped.
     */
    @Override
    public void onSearchedUsersFound(List<UserCG> users) {
        try {
            if (vipGiftFriendsFragment.opening || vipGiftFriendsFragment.fullyOpen) {
                vipGiftFriendsFragment.onSearchedUsersFound(users);
            } else if (friendsFragment.opening || friendsFragment.fullyOpen) {
                friendsFragment.onSearchedUsersFound(users);
            } else if (shopGiftFriendsFragment.opening || shopGiftFriendsFragment.fullyOpen) {
                shopGiftFriendsFragment.onSearchedUsersFound(users);
            }
        } catch (Exception e) {
            SmartLog.logError("GameProvider onSearchedUsersFound()", e);
        }
    }

    /**
     * Stores the text, null included, for retrievePendingSignInUsernameField.
     */
    @Override
    public void setPendingSignInUsernameField(String text) {
        try {
            pendingSignInUsername = text;
        } catch (Exception e) {}
    }

    /**
     * Returns the stored username, or an empty string when nothing has been stored.
     */
    @Override
    public String retrievePendingSignInUsernameField() {
        try {
            if (pendingSignInUsername != null) {
                return pendingSignInUsername;
            }
        } catch (Exception e) {}
        return "";
    }

    /**
     * Handles a card tapped on a board shown inside the friends fragment. The card must be a
     * ThreadCard. Any other card type throws ClassCastException, which is logged. The thread
     * becomes the focused wall thread and the wall overview opens it using the card's bounds.
     */
    @Override
    public void onCardClickedFromBoard(CardBase card) {
        try {
            ThreadCard threadCard = (ThreadCard)card;
            engine.wallManager.setFocusWallThread(threadCard.thread);
            wallOverviewFragment.onThreadClicked(threadCard.thread, threadCard.getBounds().x, threadCard.getBounds().y,
                    threadCard.getBounds().width, threadCard.getBounds().height);
        } catch (Exception e) {
            SmartLog.logError("GameProvider onCardClickedFromBoard()", e);
        }
        // Outside the try, so the friends fragment is closed even when the card could not be
        // handled.
        engine.game.closeFragment(EngineController.FragmentStateType.FRIENDS);
    }

    /**
     * Sets the focused wall thread before the wall overview handles the click. Errors are logged.
     */
    @Override
    public void onThreadClicked(WallThread wallThread, float x, float y, float w, float h) {
        try {
            engine.wallManager.setFocusWallThread(wallThread);
            wallOverviewFragment.onThreadClicked(wallThread, x, y, w, h);
        } catch (Exception e) {
            SmartLog.logError("GameProvider onThreadClicked()", e);
        }
    }

    /**
     * Goes from a post in the feed to its thread on the wall. It stops the running thread
     * animation and loads the thread by post id. It then sets the focused board, post and thread,
     * and only then transitions to the WALL state, so the wall can read the focus when it opens.
     */
    @Override
    public void onWallPostClicked(WallPost post) {
        clearAnimThread();
        wallOverviewFragment.viewThread(post.getId());
        // The board is found from the thread's wall id. The post must have a thread and the thread
        // a wall, or this throws.
        engine.wallManager.setFocusRoomGroup(engine.roomManager.getRoomGroup(post.getThread().getWall().getId()));
        engine.wallManager.setFocusWallPost(post);
        engine.wallManager.setFocusWallThread(post.getThread());
        engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
    }

    /**
     * Same path as onWallPostClicked, starting from a response's parent post.
     */
    @Override
    public void onWallResponseClicked(SlideBase slide, WallResponse wallResponse) {
        clearAnimThread();
        wallOverviewFragment.viewThread(wallResponse.getPost().getId());
        // Schedules opening of the first post in the next result, so the parent post opens once
        // the thread data comes back.
        wallOverviewFragment.scheduleOpeningOfFirstPostInNextGet();
        engine.wallManager.setFocusRoomGroup(engine.roomManager.getRoomGroup(wallResponse.getPost().getThread().getWall().getId()));
        engine.wallManager.setFocusWallPost(wallResponse.getPost());
        engine.wallManager.setFocusWallThread(wallResponse.getPost().getThread());
        engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
    }

    /**
     * Sets the pending flag on the wall overview once it exists. Does nothing before init.
     */
    @Override
    public void setPostsGetPending(boolean posts) {
        if (wallOverviewFragment != null) {
            wallOverviewFragment.setThreadPostsPending(posts);
        }
    }

    /**
     * Asks the wall overview to view thread id 0.
     */
    @Override
    public void viewThread() {
        wallOverviewFragment.viewThread(0);
    }

    /**
     * This and scheduleHideFbButtonLoginExisting forward without an open check and log any
     * exception.
     */
    @Override
    public void onFeedSettingsSynced() {
        try {
            wallSettingsFragment.onFeedSettingsSynced();
        } catch (Exception e) {
            SmartLog.logError("GameProvider onFeedSettingsSynced()", e);
        }
    }

    @Override
    public void scheduleHideFbButtonLoginExisting() {
        try {
            loginExistingGroup.hideFbButton();
        } catch (Exception e) {
            SmartLog.logError("GameProvider scheduleHideFbButtonLoginExisting()", e);
        }
    }

    /**
     * Passes user-created threads to the profile only while it is opening or fully open. Otherwise
     * they are dropped.
     */
    @Override
    public void onNewUserCreatedWallThreads(List<WallThread> wallThreads, boolean clear) {
        if (profileFragment != null) {
            if (profileFragment.opening || profileFragment.fullyOpen) {
                profileFragment.onUserCreatedWallThreadsReceived(wallThreads, clear);
            }
        }
    }

    /**
     * This and the next three hooks share one guard. Store items or products are delivered only if
     * the target fragment exists and is opening or fully open.
     */
    @Override
    public void onVipPopupItemsReceived(List<StoreManager.StorePurchasable> purchasables, VipBadgeImage badg) {
        if (vipPopupFragment != null) {
            if (vipPopupFragment.opening || vipPopupFragment.fullyOpen) {
                vipPopupFragment.onVipPopupItemsReceived(purchasables, badg);
            }
        }
    }

    @Override
    public void onVipGiftPopupItemsReceived(List<StoreManager.StorePurchasable> purchasables, VipBadgeImage badg) {
        if (vipGiftFragment != null) {
            if (vipGiftFragment.opening || vipGiftFragment.fullyOpen) {
                vipGiftFragment.onVipPopupItemsReceived(purchasables, badg);
            }
        }
    }

    /**
     * Real-money currency products and internal-currency products (see
     * onShopInternalProductsReceived) go to the same refill fragment through different methods.
     */
    @Override
    public void onShopCurrencyProductsReceived(List<StoreManager.StorePurchasable> products) {
        if (shopRefillFragment != null) {
            if (shopRefillFragment.opening || shopRefillFragment.fullyOpen) {
                shopRefillFragment.onProductsReceived(products);
            }
        }
    }

    @Override
    public void onShopInternalProductsReceived(List<StoreManager.InternalCurrencyPurchasableWrapper> products) {
        if (shopRefillFragment != null) {
            if (shopRefillFragment.opening || shopRefillFragment.fullyOpen) {
                shopRefillFragment.onInternalProductsReceived(products);
            }
        }
    }

    /**
     * This and setRulesTitle follow the same rule: update only while the fragment is opening or
     * fully open.
     */
    @Override
    public void onProfileTermsAgreed() {
        if (profileFragment != null) {
            if (profileFragment.opening || profileFragment.fullyOpen) {
                profileFragment.onProfileTermsAgreed();
            }
        }
    }

    @Override
    public void setRulesTitle(String tilte) {
        if (wallContentAgreementFragment != null) {
            if (wallContentAgreementFragment.opening || wallContentAgreementFragment.fullyOpen) {
                wallContentAgreementFragment.setNewTitle(tilte);
            }
        }
    }

    /**
     * Passes a color list to the selector only for the seven targets listed, matched by enum name.
     * For example, "VIP_CHAT" is forwarded while the selector is showing, and any other target is
     * ignored. colorTarget must not be null, since equals is called on it.
     */
    @Override
    public void onColorsReceived(List<Color> colors, String colorTarget) {
        SmartLog.logMethod();
        if (colorTarget.equals(AssetProviderBase.ColorTarget.VIP_USERNAME.name())
            || colorTarget.equals(AssetProviderBase.ColorTarget.VIP_USERNAME_PROFILE.name())
            || colorTarget.equals(AssetProviderBase.ColorTarget.VIP_CHAT.name())
            || colorTarget.equals(AssetProviderBase.ColorTarget.VIP_PM_BOX.name())
            || colorTarget.equals(AssetProviderBase.ColorTarget.VIP_AURA.name())
            || colorTarget.equals(AssetProviderBase.ColorTarget.VIP_BOARD_POST_BOX.name())
            || colorTarget.equals(AssetProviderBase.ColorTarget.CHARM_FX_COLOR.name())) {
            if (colorSelectorFragment != null) {
                if (colorSelectorFragment.opening || colorSelectorFragment.fullyOpen) {
                    colorSelectorFragment.onColorsReceived(colors, colorTarget);
                }
            }
        }
    }

    /**
     * Passes the raw SFS packet to the badge selector only while it is opening or fully open.
     */
    @Override
    public void onBadgesReceived(ISFSObject packet) {
        SmartLog.logMethod();
        if (vipBadgeSelectorFragment != null) {
            if (vipBadgeSelectorFragment.opening || vipBadgeSelectorFragment.fullyOpen) {
                vipBadgeSelectorFragment.onPacketReceived(packet);
            }
        }
    }

    /**
     * This and the next two hooks pass cacheable asset lists to the matching charm selector only
     * while it is showing. clear is passed through unchanged.
     */
    @Override
    public void onShopBgAssetsGot(List<ScrollingCacheableWrapper> wrappers, boolean clear) {
        if (selectCharmBgFragment != null) {
            if (selectCharmBgFragment.opening || selectCharmBgFragment.fullyOpen) {
                selectCharmBgFragment.onNewCacheables(wrappers, clear);
            }
        }
    }

    @Override
    public void onShopPlatformAssetsGot(List<ScrollingCacheableWrapper> wrappers, boolean clear) {
        if (selectCharmPlatformFragment != null) {
            if (selectCharmPlatformFragment.opening || selectCharmPlatformFragment.fullyOpen) {
                selectCharmPlatformFragment.onNewCacheables(wrappers, clear);
            }
        }
    }

    @Override
    public void onShopCharmAuraColorsGot(List<ScrollingCacheableWrapper> wrappers, boolean clear) {
        if (selectCharmAuraColorFragment != null) {
            if (selectCharmAuraColorFragment.opening || selectCharmAuraColorFragment.fullyOpen) {
                selectCharmAuraColorFragment.onNewCacheables(wrappers, clear);
            }
        }
    }

    /**
     * Same rule as onBadgesReceived, for profile borders.
     */
    @Override
    public void onProfileBordersReceived(ISFSObject packet) {
        SmartLog.logMethod();
        if (vipProfileBorderSelectorFragment != null) {
            if (vipProfileBorderSelectorFragment.opening || vipProfileBorderSelectorFragment.fullyOpen) {
                vipProfileBorderSelectorFragment.onPacketReceived(packet);
            }
        }

    }

    /**
     * Runs when a gift recipient is picked. The friends picker closes if it is showing, the
     * recipient is set on the gift fragment, and the gift fragment opens with popups off. The
     * whole step is skipped before init, when the picker is null.
     */
    @Override
	public void userPickedForVipGift(UserCG user) {
		if (vipGiftFriendsFragment != null) {
			if (vipGiftFriendsFragment.opening || vipGiftFriendsFragment.fullyOpen) {
				vipGiftFriendsFragment.close();
			}
			// The recipient is set before the open call, so the gift fragment opens with the
			// recipient already set.
			vipGiftFragment.setGiftUser(user);
			openFragment(EngineController.FragmentStateType.VIP_GIFT, false);
		}
	}

    /**
     * Recolors the profile while it is showing and then schedules a UI update on its scroller.
     */
    @Override
    public void updateProfileColors() {
        if (profileFragment != null) {
            if (profileFragment.opening || profileFragment.fullyOpen) {
                try {
                    // The profile slide is expected as the first slide of the first pane. A
                    // different layout throws a cast or index exception, which is logged, and the
                    // colors stay as they were.
                    SlideProfile profile = (SlideProfile) ((Pane) profileFragment.getScroller().getPanes().get(0)).getSlides().get(0);
                    profile.updateColors();
                    profileFragment.getScroller().scheduleUiUpdate();
                } catch (Exception e) {
                    SmartLog.logError("error", e);
                }
            }
        }
    }

    /**
     * This and the next three methods pass straight to the wall overview or left board menu, which
     * must exist.
     */
    @Override
    public void clearAnimThread() {
        wallOverviewFragment.clearAnimThread();
    }

    @Override
    public boolean getShouldShowStickyPic() {
        return wallOverviewFragment.getShouldSlideShowStickyPic();
    }

    @Override
    public void expandFavBoardsOnLeftMenu() {
        leftMenuBoardFragment.expandFavs();
    }

    @Override
    public void expandLastBoardsOnLeftMenu() {
        leftMenuBoardFragment.expandLast();
    }

    /**
     * Row colors come from the wait screen.
     */
    @Override
    public Color getIconColor(int row) {
        return loginWaitGroup.getColor(row);
    }

    /**
     * Fixed at false for this app.
     */
    @Override
    public boolean getShouldSellVip() {
        return false;
    }

    /**
     * This and the next four moderator hooks pass updates only to a moderator fragment that is
     * opening or fully open. The two action lists share modOverviewFragment but use separate
     * methods.
     */
    @Override
    public void updateUserModReportView() {
        if (reportModFragment != null) {
            if (reportModFragment.fullyOpen || reportModFragment.opening) {
                reportModFragment.updateUserModReportView();
            }
        }
    }

    @Override
    public void updateBoardModReportView(boolean updateIpView, boolean updateBoardView) {
        if (reportModBoardFragment != null) {
            if (reportModBoardFragment.fullyOpen || reportModBoardFragment.opening) {
                reportModBoardFragment.updateBoardModReportView(updateIpView, updateBoardView);
            }
        }
    }

    @Override
    public void onUserModActionsReceived(List<SlideBase> slideItems, boolean clear) {
        if (modOverviewFragment != null) {
            if (modOverviewFragment.fullyOpen || modOverviewFragment.opening) {
                modOverviewFragment.onUserModActions(slideItems, clear);
            }
        }
    }

    @Override
    public void onBoardModActionsReceived(List<SlideBase> slideItems, boolean clear) {
        if (modOverviewFragment != null) {
            if (modOverviewFragment.fullyOpen || modOverviewFragment.opening) {
                modOverviewFragment.onBoardModActions(slideItems, clear);
            }
        }
    }

    /**
     * Fills in the mute reason only while the mute fragment is opening or fully open.
     */
    @Override
    public void setMuteReason(String reason) {
        if (muteModFragment != null) {
            if (muteModFragment.fullyOpen || muteModFragment.opening) {
                muteModFragment.setMuteReason(reason);
            }
        }
    }

    /**
     * Rooms for the group popup are passed with false for the last argument, and only while the
     * popup is showing.
     */
    @Override
    public void updateRoomPopupRooms(List<RoomCG> roomList, String groupName) {
        if (roomGroupFragment != null) {
            if (roomGroupFragment.fullyOpen || roomGroupFragment.opening) {
                roomGroupFragment.onNewRooms(roomList, groupName, false);
            }
        }
    }

    /**
     * A like made in the popup is shown on the tile list only if that list is showing.
     */
    @Override
    public void roomLikingUpdatedInPopup(RoomGroupCG roomGroup) {
        if (roomListTilesFragment != null) {
            if (roomListTilesFragment.fullyOpen || roomListTilesFragment.opening) {
                roomListTilesFragment.onRoomLiked(roomGroup);
            }
        }
    }

    /**
     * Any avatar update reloads an open profile. The user argument is not checked.
     */
    @Override
    public void onAvatarUpdated(UserCG user) {
        if (profileFragment != null) {
            if (profileFragment.fullyOpen || profileFragment.opening) {
                profileFragment.loadContents();
            }
        }
    }

    /**
     * Closes the gift, gift-friends and VIP popups after a purchase. Unlike most hooks here, only
     * fully open fragments are closed. One still opening is left as it is.
     */
    @Override
    public void onPurchaseSuccessful() {
        if (vipGiftFragment != null) {
            if (vipGiftFragment.fullyOpen) {
                vipGiftFragment.close();
            }
        }

        if (vipGiftFriendsFragment != null) {
            if (vipGiftFriendsFragment.fullyOpen) {
                vipGiftFriendsFragment.close();
            }
        }

        if (vipPopupFragment != null) {
            if (vipPopupFragment.fullyOpen) {
                vipPopupFragment.close();
            }
        }
    }

    /**
     * The received string, named reason, goes to the token screen as the token. Does nothing
     * before init.
     */
    @Override
    public void onPwResetTokenReceived(String reason) {
        if (resetPasswordTokenGroup != null) {
            resetPasswordTokenGroup.updateToken(reason);
        }
    }

    /**
     * Rebuilds the price labels on the gift and VIP popups that are showing.
     */
    @Override
    public void refreshVipUiPrices() {
        if (vipGiftFragment != null) {
            if (vipGiftFragment.fullyOpen || vipGiftFragment.opening) {
                vipGiftFragment.initPriceLabels();
            }
        }

        if (vipPopupFragment != null) {
            if (vipPopupFragment.fullyOpen || vipPopupFragment.opening) {
                vipPopupFragment.initPriceLabels();
            }
        }
    }

    /**
     * Moves to the new-password screen only if the user is still on the token screen. A late
     * callback after navigating away is ignored.
     */
    @Override
    public void onPasswordTokenChecked() {
        if (engine.state.stateType == EngineController.EngineStateType.RESET_PASSWORD_TOKEN) {
            engine.transitionManager.transitionTo(EngineController.EngineStateType.RESET_PASSWORD_NEW_PW, false);
        }
    }

    /**
     * Reloads the avatar only if the profile is showing and its focus user is the signed-in user,
     * compared by reference.
     */
    @Override
    public void onAvatarInfoGottenSelf() {
        SmartLog.logMethod();
        if (profileFragment != null) {
            if (profileFragment.fullyOpen || profileFragment.opening) {
                if (engine.state.focusUser == engine.initializer.getSelf()) {
                    profileFragment.reloadAvatar();
                }
            }
        }
    }

    /**
     * Passes the email only while the email changer is opening or fully open.
     */
    @Override
    public void onAccountEmailReceived(String email) {
        if (emailChangerFragment != null) {
            if (emailChangerFragment.fullyOpen || emailChangerFragment.opening) {
                emailChangerFragment.onEmailReceived(email);
            }
        }
    }

    /**
     * Starts the daily reward spinner only while the rewards fragment is showing.
     */
    @Override
    public void transitionToDailyShopRewardSpinner() {
        if (shopRewardsFragment != null) {
            if (shopRewardsFragment.fullyOpen || shopRewardsFragment.opening) {
                shopRewardsFragment.transitionToDailyShopRewardSpinner();
            }
        }
    }

    /**
     * The friends list goes to each of the four fragments that use it and is showing at that
     * moment. Several can receive it in the same call.
     */
    @Override
    public void onFriendsListGotten() {
        if (friendsFragment != null) {
            if (friendsFragment.fullyOpen || friendsFragment.opening) {
                friendsFragment.onFriendsGotten();
            }
        }
        if (privateMessagesFragment != null) {
            if (privateMessagesFragment.fullyOpen || privateMessagesFragment.opening) {
                privateMessagesFragment.onFriendsGotten();
            }
        }
        if (vipGiftFriendsFragment != null) {
            if (vipGiftFriendsFragment.fullyOpen || vipGiftFriendsFragment.opening) {
                vipGiftFriendsFragment.onFriendsGotten();
            }
        }
        if (shopGiftFriendsFragment != null) {
            if (shopGiftFriendsFragment.fullyOpen || shopGiftFriendsFragment.opening) {
                shopGiftFriendsFragment.onFriendsGotten();
            }
        }
    }

    /**
     * This and onBlockedListGotten touch only the friends fragment, and only while it is showing.
     */
    @Override
    public void scheduleFriendListRefresh() {
        if (friendsFragment != null) {
            if (friendsFragment.fullyOpen || friendsFragment.opening) {
                friendsFragment.scheduleFriendListRefresh();
            }
        }
    }

    @Override
    public void onBlockedListGotten() {
        if (friendsFragment != null) {
            if (friendsFragment.fullyOpen || friendsFragment.opening) {
                friendsFragment.onBlockedListGotten();
            }
        }
    }

    /**
     * The capsule view is opened first and then given the cards. It receives them whether or not
     * the open took effect.
     */
    @Override
    public void onCapsuleOpened(List<CapsuleCard> cards) {
        openFragment(EngineController.FragmentStateType.CHARMS_FROM_CAPSULE, false);
        shopCapsuleToCharmsFragment.onCharmsGotten(cards);
    }

    /**
     * The permissions fragment opens with popups off once it exists.
     */
    @Override
    public void onMainPermissionsDenied() {
        if (permissionsFragment != null) {
            openFragment(EngineController.FragmentStateType.PERMISSIONS, false);
        }
    }

    /**
     * This and onSearchedItemsFound act only while the store manager's collection-listening flag
     * is set and the collection fragment is showing. Search results always replace the list (clear
     * is true).
     */
    @Override
    public void onSearchedCharmsFound(List<UserCharm> charms) {
        if (engine.storeManager.charmTableCollectionListening) {
            if (shopCollectionFragment != null) {
                if (shopCollectionFragment.fullyOpen || shopCollectionFragment.opening) {
                    shopCollectionFragment.onNewSearchedCharms(charms, true);
                }
            }
        }
    }

    @Override
    public void onSearchedItemsFound(List<UserItem> items) {
        if (engine.storeManager.charmTableCollectionListening) {
            if (shopCollectionFragment != null) {
                if (shopCollectionFragment.fullyOpen || shopCollectionFragment.opening) {
                    shopCollectionFragment.onNewSearchedItems(items, true);
                }
            }
        }
    }

    /**
     * Two independent listeners. With collection listening on, the collection and drill-down
     * fragments that are showing get the charms. With main-selector listening on, the main-charm
     * selector gets them too. Both can receive the same batch.
     */
    @Override
    public void onUserCharmsGot(List<UserCharm> charms, boolean clear) {
        if (engine.storeManager.charmTableCollectionListening) {
            if (shopCollectionFragment != null) {
                if (shopCollectionFragment.fullyOpen || shopCollectionFragment.opening) {
                    shopCollectionFragment.onNewUserCharms(charms, clear);
                }
            }
            if (shopCollectionDrilldownFragment != null) {
                if (shopCollectionDrilldownFragment.fullyOpen || shopCollectionDrilldownFragment.opening) {
                    shopCollectionDrilldownFragment.onNewUserCharms(charms, clear);
                }
            }
        }
        if (engine.storeManager.charmTableSelectorMainListening) {
            if (shopSelectMainCharmFragment != null) {
                if (shopSelectMainCharmFragment.fullyOpen || shopSelectMainCharmFragment.opening) {
                    shopSelectMainCharmFragment.onNewUserCharms(charms, clear);
                }
            }
        }
    }

    /**
     * Unlike user charms, item batches are not gated by the collection-listening flag. Only the
     * open state of each fragment matters.
     */
    @Override
    public void onUserItemsGot(List<UserItem> items, boolean clear) {
        if (shopCollectionFragment != null) {
            if (shopCollectionFragment.fullyOpen || shopCollectionFragment.opening) {
                shopCollectionFragment.onNewUserItems(items, clear);
            }
        }
        if (shopCollectionDrilldownFragment != null) {
            if (shopCollectionDrilldownFragment.fullyOpen || shopCollectionDrilldownFragment.opening) {
                shopCollectionDrilldownFragment.onNewUserItems(items, clear);
            }
        }
    }

    /**
     * Preview assets go to the machine preview only while it is showing.
     */
    @Override
    public void onMachinePreviewGot(List<ScrollingCacheableWrapper> cacheableWrappers, boolean clear) {
        if (shopPreviewMachineFragment != null) {
            if (shopPreviewMachineFragment.fullyOpen || shopPreviewMachineFragment.opening) {
                shopPreviewMachineFragment.onNewPreviewCacheables(cacheableWrappers, clear);
            }
        }
    }

    /**
     * Schedules a charm refresh on both the charm focus and achievements views, each only if it is
     * showing.
     */
    @Override
    public void refreshFocusCharm() {
        if (shopUserCharmFocusFragment != null) {
            if (shopUserCharmFocusFragment.fullyOpen || shopUserCharmFocusFragment.opening) {
                shopUserCharmFocusFragment.scheduleFocusCharmRefresh();
            }
        }

        if (achievementsFragment != null) {
            if (achievementsFragment.fullyOpen || achievementsFragment.opening) {
                achievementsFragment.scheduleFocusCharmRefresh();
            }
        }
    }

    /**
     * This and the next four hooks follow the same rule: each fragment that is opening or fully
     * open gets the call, and closed ones skip it.
     */
    @Override
    public void onAchievementsRefreshed() {
        if (achievementsFragment != null) {
            if (achievementsFragment.fullyOpen || achievementsFragment.opening) {
                achievementsFragment.refreshMetrics();
            }
        }
    }

    /**
     * The item focus fragment's refresh method is named refreshFocusCharm, but it is called here
     * for items.
     */
    @Override
    public void refreshFocusItem() {
        if (shopItemFocusFragment != null) {
            if (shopItemFocusFragment.fullyOpen || shopItemFocusFragment.opening) {
                shopItemFocusFragment.refreshFocusCharm();
            }
        }
    }

    @Override
    public void refreshFocusCharmItem() {
        if (charmItemFocusFragment != null) {
            if (charmItemFocusFragment.fullyOpen || charmItemFocusFragment.opening) {
                charmItemFocusFragment.refreshItemInfo();
            }
        }
    }

    /**
     * Default background and platform paths can affect any of the three focus views, so each one
     * that is showing is told.
     */
    @Override
    public void onDefaultCharmItemBgPfPathsReceived() {
        if (shopUserCharmFocusFragment != null) {
            if (shopUserCharmFocusFragment.fullyOpen || shopUserCharmFocusFragment.opening) {
                shopUserCharmFocusFragment.onDefaultCharmItemBgPfPathsReceived();
            }
        }
        if (shopItemFocusFragment != null) {
            if (shopItemFocusFragment.fullyOpen || shopItemFocusFragment.opening) {
                shopItemFocusFragment.onDefaultCharmItemBgPfPathsReceived();
            }
        }
        if (charmItemFocusFragment != null) {
            if (charmItemFocusFragment.fullyOpen || charmItemFocusFragment.opening) {
                charmItemFocusFragment.onDefaultCharmItemBgPfPathsReceived();
            }
        }
    }

    @Override
    public void doLevelUpCharmEffect() {
        if (shopUserCharmFocusFragment != null) {
            if (shopUserCharmFocusFragment.fullyOpen || shopUserCharmFocusFragment.opening) {
                shopUserCharmFocusFragment.doLevelUpCharmEffect();
            }
        }
    }

    /**
     * The swirl is scheduled on the hover fragment whenever it exists, even if it is closed. The
     * collection reloads its items only while it is showing.
     */
    @Override
    public void swirlHilightItemAroundCharm() {
        if (charmHoverAnimFragment != null) {
            // Scheduled without an open check, so the effect can be queued before the hover view
            // appears.
            charmHoverAnimFragment.scheduleHighlightItemSwirl();
        }
        if (shopCollectionFragment != null) {
            if (shopCollectionFragment.opening || shopCollectionFragment.fullyOpen) {
                shopCollectionFragment.reloadItems();
            }
        }
    }

    /**
     * Tells only the login screen for the current state that permissions were granted. Every other
     * state skips those screens. The connection manager is told in every case.
     */
    @Override
    public void onRequiredPermissionsAgreed() {
        if (engine.state.stateType == EngineController.EngineStateType.LOGIN_MAIN) {
            loginMainGroup.onPermissionsAgreed();
        }
        if (engine.state.stateType == EngineController.EngineStateType.LOGIN_TYPE) {
            loginTypeGroup.onPermissionsAgreed();
        }
        if (engine.state.stateType == EngineController.EngineStateType.AVATAR_BIRTHDAY) {
            avatarBirthdayGroup.onPermissionsAgreed();
        }

        // Runs for every state, after any screen has been notified.
        engine.connectionManager.onPermissionsAgreed();
    }

    /**
     * After the user accepts the chat terms, chat validates and submits its pending input.
     */
    @Override
    public void onUserAgreedToChatTerms() {
        chatFragment.validateAndSubmit();
    }
}
