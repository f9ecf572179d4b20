/*
 * Builds a three-tab friends screen: a friends list with a user search area stacked above it, a
 * blocked-users list, and an invite list that switches between Facebook friends and phone
 * contacts. init creates every button, scroller and pane once. open sizes the fragment, fetches
 * the friend and blocked lists on first open, lays out the areas with updateAreaSizing and fills
 * the active tab with loadContents. Each render calls updateNameCheck, which waits for typing to
 * pause, sends searches and animates the search area toward the height that onSearchedUsersFound
 * sets from the result count. updateInput lets tab buttons claim a touch first, then close, then
 * the active tab's controls, and passes input to the list only when nothing else took it.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.slides.SlideGraphUser;
import com.briradex.engine.ui.slides.SlidePhoneContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab buttons go into the inherited tabs list in the same order as friendsScroller, scroller2
 * and scroller3 go into scrollers. loadContents, render and updateInput tell the tabs apart by
 * comparing the inherited scroller field with those three scrollers.
 */
public class FriendsFragment extends TabbedFragmentBase
{	
	/**
	 * Only sets flags here; all widgets are built later in init.
	 */
	public FriendsFragment(EngineController engine, EngineController.FragmentStateType typeIn)
	{
		super(engine, typeIn);
		
		isInMainStack = true;
		// Makes the invite tab start on the Facebook list rather than phone contacts.
		inviteSubTabFacebook = true;
	}
	
	Button tab1, tab2;
	public Button tab3;
	Button inviteFriendsSms;
	Button inviteFriendsFacebook;
	Button inviteFriendsFacebookTab;
	Button inviteFriendsSmsTab;
	Button checkAll;
	/**
	 * searchedScroller is not in the scrollers list; render and updateInput drive it directly, and
	 * only while the friends tab is active.
	 */
	Scroller scroller1, scroller2, scroller3, friendsScroller, searchedScroller;
	/**
	 * Mirrors the checkAll toggle; loadContents resets it each time it rebuilds the invite tab.
	 */
	boolean allFacebookSelected;
	
	Pane friendsPane, friendsPaneNew, invitePane, blockedPane, searchedPane;
	/**
	 * Stays false until onFriendsGotten runs; before then loadContents leaves the friends scroller
	 * without a pane.
	 */
	boolean initialFriendsGotten;
	
	/**
	 * Set by scheduleFriendListRefresh and cleared by onFriendsGotten. render checks it only while
	 * the friends tab is shown, so a refresh requested from another tab waits until then.
	 */
	boolean friendListRefreshScheduled;
	
	public boolean inviteSubTabFacebook;
	
	Sprite spinner;
	
	/**
	 * Stacked from top to bottom as banner strip, title, search box, search results and friends
	 * list. updateAreaSizing sets all five, and the friends area takes whatever height is left.
	 */
	Rectangle friendsAreaBounds, searchedUsersAreaBounds, titleAreaBounds, bannerAreaBounds,
	searchBoxAreaBounds;
	/**
	 * Height of the two ribbon banners; scrollers leave 1.3 times this free at their top so the
	 * banner sits above the first row.
	 */
	float bannerHeight;
	
	/**
	 * searchAnimAlpha climbs from 0 to 1 at 5.5 per second, so a resize takes about 0.18 s.
	 * lastSearchAnimHeight is the height the current blend starts from.
	 */
	float searchAnimAlpha, lastSearchAnimHeight;
	
	/**
	 * Area shaded over the invite subtab that is not selected; render recomputes it every frame.
	 */
	Rectangle fadedTabRect;
	
	@Override
	public void init()
	{
		// Base setup runs before this fragment adds its tabs and scrollers to the inherited lists.
		super.init();
		
		lastFrameUsername = "";
		lastCheckedUsername = "";
		nameCheckT = 0f;
		// Search check interval in seconds; updateNameCheck adds 0.2 after each search sent, up to
		// 3.
		nameCheckTMax = 1f;
		
		friendString = engine.languageManager.getLang("POPUP_FRIENDS");
		searchResultString = engine.languageManager.getLang("POPUP_SEARCH_RESULTS");
		
		// A small bar that render rotates while a search is pending; the centred origin makes it
		// spin in place.
		usernameCheckSpinner = new Sprite(engine.game.assetProvider.minus);
		usernameCheckSpinner.setSize(engine.mindim * 0.03f, engine.mindim * 0.0095f);
		usernameCheckSpinner.setOriginCenter();
		
			friendsScroller = new Scroller(engine);
			friendsPane = new Pane(engine);
			searchedScroller = new Scroller(engine);
			searchedPane = new Pane(engine);
		
		searchBannerColor = Color.valueOf("077ac1");
		friendsBannerColor = Color.valueOf("06b15a");
		
		// Unit placeholders; updateAreaSizing replaces them once open has set currentBounds.
		friendsAreaBounds = new Rectangle(0f, 0f, 1f, 1f);
		
		bannerAreaBounds = new Rectangle(0f, 0f, 1f, 1f);
		titleAreaBounds = new Rectangle(0f, 0f, 1f, 1f);
		searchBoxAreaBounds = new Rectangle(0f, 0f, 1f, 1f);
		searchedUsersAreaBounds = new Rectangle(0f, 0f, 1f, 1f);
		
		searchBanner = new Button(engine, 0f, 0f, 1f, 1f, false);
		searchBanner.setTexture(engine.game.assetProvider.buttonRibbon);
		searchBanner.setColor(searchBannerColor);
		searchBanner.setWobbleReact(true);
		
		friendsBanner = new Button(engine, 0f, 0f, 1f, 1f, false);
		friendsBanner.setTexture(engine.game.assetProvider.buttonRibbon);
		friendsBanner.setColor(friendsBannerColor);
		friendsBanner.setWobbleReact(true);
		
		inputUsernameField = new InputField(engine);
		inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
		// This position is temporary; updateAreaSizing places the field inside
		// searchBoxAreaBounds.
		inputUsernameField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
		inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("MENU_SEARCH_FOR_FRIEND"));
		inputUsernameField.setMaxChars(44);
		inputUsernameField.setNormalFontColor(new Color(0.9f,0.9f,0.9f,1f));
		inputUsernameField.setPlaceholderFontColor(new Color(0.9f,0.9f,0.9f,0.9f));
		
		scroller1 = new Scroller(engine);
		friendsScroller = new Scroller(engine);
		searchedScroller = new Scroller(engine);
		scroller2 = new Scroller(engine);
		scroller3 = new Scroller(engine);
		
		fadedTabRect = new Rectangle(0f, 0f, 1f, 1f);
		
		spinner = new Sprite(engine.game.assetProvider.glitter);
		// Height follows the texture region's aspect ratio, so the sprite keeps its proportions at
		// 8% of screen width.
		spinner.setSize(engine.width * 0.08f, engine.width * 0.08f * ((float)engine.game.assetProvider.glitter.getRegionHeight() / engine.game.assetProvider.glitter.getRegionWidth()));
		spinner.setPosition(engine.width * 0.8f - spinner.getWidth() * 0.5f, engine.height * 0.72f - spinner.getHeight() * 0.5f);
		spinner.setOrigin(spinner.getWidth() * 0.5f, spinner.getHeight() * 0.5f);
		
		// Its position is reset in loadContents, and render moves its y each frame to sit above
		// the invite search field.
		checkAll = new Button(engine, engine.width * 0.8f, engine.height * 0.72f, engine.width * 0.11f, engine.height * 0.07f, true);
		checkAll.setTexture(engine.game.assetProvider.buttonShaded);
		checkAll.setColor(new Color(0f, 0f, 1f, 1f));
		checkAll.setColorDepressed(new Color(0.5f, 0.5f, 0.5f, 1f));
		checkAll.setWobbleReact(true);
		checkAll.setLabel(engine.languageManager.getLang("MENU_CHECK_ALL"));
		checkAll.setTextAlignment(Align.center);
		checkAll.setSound(engine.game.assetProvider.buttonSound);
		
		// Shown on the Facebook subtab in place of inviteFriendsFacebook while no Facebook auth or
		// link exists.
		signUpFacebook = new Button(engine, engine.width * 0.1f, engine.height * 0.6f, engine.width * 0.8f, engine.mindim * 0.14f, false);
		signUpFacebook.setTexture(engine.game.assetProvider.buttonShaded);
		signUpFacebook.setIcon(engine.game.assetProvider.facebookIcon);
		signUpFacebook.setIconShrinker(0.2f);
		signUpFacebook.setColor(Colors.get("buttonBlue"));
		signUpFacebook.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		signUpFacebook.setWobbleReact(true);
		signUpFacebook.setLabel(engine.languageManager.getLang("MENU_INVITE_FRIENDS_FACEBOOK"));
		signUpFacebook.setSound(engine.game.assetProvider.buttonSound);
		signUpFacebook.setTextAlignment(Align.center);
		
		inviteFriendsFacebook = new Button(engine, engine.width * 0.1f, engine.height * 0.7f, engine.width * 0.8f, engine.mindim * 0.14f, false);
		inviteFriendsFacebook.setTexture(engine.game.assetProvider.buttonShaded);
		inviteFriendsFacebook.setIcon(engine.game.assetProvider.facebookIcon);
		inviteFriendsFacebook.setIconShrinker(0.2f);
		inviteFriendsFacebook.setColor(Colors.get("buttonBlue"));
		inviteFriendsFacebook.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		inviteFriendsFacebook.setWobbleReact(true);
		inviteFriendsFacebook.setLabel(engine.languageManager.getLang("MENU_INVITE_FRIENDS_FACEBOOK"));
		inviteFriendsFacebook.setSound(engine.game.assetProvider.buttonSound);
		inviteFriendsFacebook.setTextAlignment(Align.center);
		
		// The Facebook and phone subtab selectors; render dims whichever one is not active.
		inviteFriendsFacebookTab = new Button(engine, engine.width * 0.1f, engine.height * 0.7f, engine.width * 0.8f, engine.mindim * 0.12f, true);
		inviteFriendsFacebookTab.setIcon(engine.game.assetProvider.facebookIcon);
		inviteFriendsFacebookTab.setIconColor(new Color(0f, 0f, 1f, 1f));
		inviteFriendsFacebookTab.setIconShrinker(0.2f);
		inviteFriendsFacebookTab.setColor(new Color(0f, 0f, 1f, 1f));
		inviteFriendsFacebookTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		inviteFriendsFacebookTab.setWobbleReact(true);
		inviteFriendsFacebookTab.setLabel("Facebook");
		inviteFriendsFacebookTab.setSound(engine.game.assetProvider.buttonSound);
		inviteFriendsFacebookTab.setTextAlignment(Align.topLeft);
		inviteFriendsFacebookTab.setFontColor(Color.BLACK);
		
		inviteFriendsSms = new Button(engine, engine.width * 0.1f, engine.height * 0.7f, engine.width * 0.8f, engine.mindim * 0.14f, true);
		inviteFriendsSms.setTexture(engine.game.assetProvider.inviteFriendsButton);
		inviteFriendsSms.setIconShrinker(0.2f);
		inviteFriendsSms.setColor(Color.WHITE);
		inviteFriendsSms.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		inviteFriendsSms.setWobbleReact(true);
		inviteFriendsSms.setLabel(engine.languageManager.getLang("MENU_INVITE_FRIENDS"));
		inviteFriendsSms.setSound(engine.game.assetProvider.buttonSound);
		inviteFriendsSms.setTextAlignment(Align.center);
		
		inviteFriendsSmsTab = new Button(engine, engine.width * 0.1f, engine.height * 0.7f, engine.width * 0.8f, engine.mindim * 0.12f, false);
		inviteFriendsSmsTab.setIcon(engine.game.assetProvider.phoneIcon);
		inviteFriendsSmsTab.setIconColor(new Color(1f, 0.5f, 0f, 1f));
		inviteFriendsSmsTab.setIconShrinker(0.2f);
		inviteFriendsSmsTab.setColor(new Color(0f, 0f, 1f, 1f));
		inviteFriendsSmsTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		inviteFriendsSmsTab.setWobbleReact(true);
		inviteFriendsSmsTab.setLabel(engine.languageManager.getLang("MENU_PHONE"));
		inviteFriendsSmsTab.setSound(engine.game.assetProvider.buttonSound);
		inviteFriendsSmsTab.setTextAlignment(Align.topLeft);
		inviteFriendsSmsTab.setFontColor(Color.BLACK);
		
		// Togglable buttons with an underline; positions are set in loadContents, here only unit
		// size.
		tab1 = new Button(engine, 0f, 0f, 1f, 1f, true);
		tab1.setUnderline(engine.game.assetProvider.underline);
		tab1.setUnderlineColor(underlineColor);
		tab1.setColor(new Color(1f, 1f, 1f, 1f));
		tab1.setWobbleReact(true);
		tab1.setLabel(engine.languageManager.getLang("MENU_FRIENDS"));
		tab1.setSound(engine.game.assetProvider.buttonSound);
		tab1.setTogglable(true);
		
		tab2 = new Button(engine, 0f, 0f, 1f, 1f, true);
		tab2.setUnderline(engine.game.assetProvider.underline);
		tab2.setUnderlineColor(underlineColor);
		tab2.setColor(new Color(1f, 1f, 1f, 1f));
		tab2.setWobbleReact(true);
		tab2.setLabel(engine.languageManager.getLang("MENU_BLOCKED"));
		tab2.setSound(engine.game.assetProvider.buttonSound);
		tab2.setTogglable(true);
		
		tab3 = new Button(engine, 0f, 0f, 1f, 1f, true);
		tab3.setUnderline(engine.game.assetProvider.underline);
		tab3.setUnderlineColor(underlineColor);
		tab3.setColor(new Color(1f, 1f, 1f, 1f));
		tab3.setWobbleReact(true);
		tab3.setLabel(engine.languageManager.getLang("MENU_INVITE"));
		tab3.setSound(engine.game.assetProvider.buttonSound);
		tab3.setTogglable(true);
		
		// The order here fixes the swipe order in onSwipeLeft and onSwipeRight: friends, blocked,
		// invite.
		tabs.add(tab1);
		tabs.add(tab2);
		tabs.add(tab3);
		
		scrollers.add(friendsScroller);
		scrollers.add(scroller2);
		scrollers.add(scroller3);
		
		friendsPane = new Pane(engine);
		friendsPaneNew = new Pane(engine);
		blockedPane = new Pane(engine);
		invitePane = new Pane(engine);
		
		// Example: with mindim 1000 the banners are 60 tall and each scroller gives up 78 at its
		// top.
		bannerHeight = engine.mindim * 0.06f;
		
		setBgColor(Color.WHITE);
		setBgVisible(true);
	}
	
	@Override
	public void updateOpen(float deltaTime)
	{
		super.updateOpen(deltaTime);
	}
	
	@Override
	public void updateClose(float deltaTime)
	{
		super.updateClose(deltaTime);
	}
	
	@Override
	public void open(boolean animateIn)
	{	
		super.open(animateIn);
		
		// firstOpen is inherited; the first open selects the friends tab and, unless friends
		// already arrived, requests both lists for the current user.
		if(firstOpen)
		{
			scheduleTabChange(tab1);
			if(!initialFriendsGotten)
			{
				engine.netManager.getFriends(engine.initializer.getSelf(), false);
				engine.netManager.getBlocked(engine.initializer.getSelf(), false);
			}
			
			firstOpen = false;
		}
		
		// Landscape uses the right half of the screen, e.g. width 1920 gives x 960 and width 960;
		// portrait uses the whole screen. The close button sits one tabHeight in from the right
		// and is centred vertically in the tab row. With tabHeight 100 and closeHeight 60, its
		// bottom is 80 below the top, so it spans 20 to 80 below the top edge.
		if(engine.landscape)
		{
			currentBounds.set(engine.width * 0.5f, engine.height * 0f, engine.width * 0.5f, engine.height * 1f);
			close.set(currentBounds.x + currentBounds.width * 1f - tabHeight, currentBounds.y + currentBounds.height * 1f - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
		}
		else
		{
			currentBounds.set(engine.width * 0f, engine.height * 0f, engine.width * 1f, engine.height * 1f);
			close.set(currentBounds.x + currentBounds.width * 1f - tabHeight, currentBounds.y + currentBounds.height * 1f - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
		}
		
		engine.state.setInputIntentType(EngineState.InputIntentType.WHATEVS);
		
		// Must run before loadContents, which sizes the friends scroller from friendsAreaBounds.
		updateAreaSizing();
		
		loadContents();
		
		scroller.scheduleUiUpdate(2);
	}
	
	/**
	 * Flips the invite source and rebuilds the invite list. updateInput calls it only when the
	 * other subtab is tapped, so tapping the active subtab does nothing.
	 */
	public void switchSubTab()
	{
		if(inviteSubTabFacebook)
			inviteSubTabFacebook = false;
		else
			inviteSubTabFacebook = true;
		
		loadContents();
	}
	
	/**
	 * Lays the friends tab out from the top of currentBounds downward. Example, with height 1600,
	 * mindim 1000 and one result row (target 150, bannerHeight 60): banner 10, title 128, search
	 * box 128 and results 60×2.1+150 = 276. That leaves the friends area 1600−10−128−128−276 =
	 * 1058.
	 */
	public void updateAreaSizing()
	{
		float ribbonHeight;
		float searchAreaTargetHeight2;
		bannerAreaBounds.set(	currentBounds.x,
								currentBounds.y + currentBounds.height - engine.mindim * 0.01f,
								currentBounds.width,
								engine.mindim * 0.01f);
		
		// Title and search box each take 8% of the fragment height; ribbonHeight is reused for the
		// friends area below.
		ribbonHeight = currentBounds.height * 0.08f;
		titleAreaBounds.set(	currentBounds.x,
								bannerAreaBounds.y - ribbonHeight,
								currentBounds.width,
								ribbonHeight);
		
		ribbonHeight = currentBounds.height * 0.08f;
		searchBoxAreaBounds.set(currentBounds.x,
								titleAreaBounds.y - ribbonHeight,
								currentBounds.width,
								ribbonHeight);
		
		searchAreaTargetHeight2 = bannerHeight * 2.1f + searchAreaTargetHeight;
		// With no results the area shrinks to half a banner height (30 for bannerHeight 60) rather
		// than disappearing, and no search banner is drawn.
		if(searchAreaTargetHeight <= 0f)
			searchAreaTargetHeight2 = bannerHeight * 0.5f;
		
		// Once alpha reaches 1 the height snaps to the target and is recorded as the start of the
		// next blend. Otherwise it is a linear mix: going from 30 to 276 at alpha 0.5 gives
		// 276×0.5 + 30×0.5 = 153.
		if(searchAnimAlpha == 1f)
		{
			searchAreaAnimHeight = searchAreaTargetHeight2;
			lastSearchAnimHeight = searchAreaAnimHeight;
		}
		else
		{
			// blend from the previous height towards the target while the animation runs
			float prevHeight = lastSearchAnimHeight * (1f - searchAnimAlpha);
			searchAreaAnimHeight = searchAreaTargetHeight2 * searchAnimAlpha + prevHeight;
		}
		
		searchedUsersAreaBounds.set(currentBounds.x,
									searchBoxAreaBounds.y - searchAreaAnimHeight,
									currentBounds.width,
									searchAreaAnimHeight);
		
		ribbonHeight = currentBounds.height
						- bannerAreaBounds.height
						- titleAreaBounds.height
						- searchBoxAreaBounds.height
						- searchedUsersAreaBounds.height;
		friendsAreaBounds.set(	currentBounds.x,
								currentBounds.y,
								currentBounds.width,
								ribbonHeight);
		
		// Both banners cover the left 41% of their area, with their top 0.2 banner heights below
		// the area's top edge.
		searchBanner.set(searchedUsersAreaBounds.x + searchedUsersAreaBounds.width * 0f,
						searchedUsersAreaBounds.y + searchedUsersAreaBounds.height-bannerHeight * 1.2f,
						searchedUsersAreaBounds.width * 0.41f,
						bannerHeight);
		
		friendsBanner.set(	friendsAreaBounds.x + friendsAreaBounds.width * 0f,
							friendsAreaBounds.y + friendsAreaBounds.height - bannerHeight * 1.2f,
							friendsAreaBounds.width * 0.41f,
							bannerHeight);
		
		// Each scroller fills its area minus 1.3 banner heights at the top, leaving the banner
		// uncovered.
		friendsScroller.set(friendsAreaBounds.x, friendsAreaBounds.y, friendsAreaBounds.width * 1f, friendsAreaBounds.height - bannerHeight * 1.3f);
		searchedScroller.set(searchedUsersAreaBounds.x, searchedUsersAreaBounds.y, searchedUsersAreaBounds.width * 1f, searchedUsersAreaBounds.height - bannerHeight * 1.3f);
		
		inputUsernameField.set(	searchBoxAreaBounds.x + searchBoxAreaBounds.width * 0.1f,
								searchBoxAreaBounds.y + searchBoxAreaBounds.height * 0.1f,
								searchBoxAreaBounds.width * 0.8f,
								searchBoxAreaBounds.height * 0.8f			);
		// The search field fills the middle 80% of the search box, and its text is padded down by
		// 20% of the box height.
		inputUsernameField.setTopPadding(searchBoxAreaBounds.height * 0.2f);
		inputUsernameField.setFontScale(engine.game.assetProvider.fontScaleMedium * 0.9f);
		
		friendsScroller.scheduleUiUpdate(2);
		searchedScroller.scheduleUiUpdate(2);
	}
	
	@Override
	public void loadContents()
	{
		// Tabs start at 2%, 32% and 62% of the width, each 25% wide, in the top tabHeight row.
		tab1.set(currentBounds.x + currentBounds.width * 0.02f, currentBounds.y + currentBounds.height * 1f - tabHeight, currentBounds.width * 0.25f, tabHeight, false);
		tab2.set(currentBounds.x + currentBounds.width * 0.32f, currentBounds.y + currentBounds.height * 1f - tabHeight, currentBounds.width * 0.25f, tabHeight, false);
		tab3.set(currentBounds.x + currentBounds.width * 0.62f, currentBounds.y + currentBounds.height * 1f - tabHeight, currentBounds.width * 0.25f, tabHeight, false);
		
		close.setWobbleReact(true);
		

		
		// Only the active tab's scroller is rebuilt; the others keep their previous contents until
		// they become active.
		if(scroller == friendsScroller)
		{
			friendsScroller.clear();
			friendsScroller.init(friendsAreaBounds.x, friendsAreaBounds.y, friendsAreaBounds.width * 1f, friendsAreaBounds.height - bannerHeight * 1.3f);
			
			if(initialFriendsGotten)
			{
				// Friends are laid out two per row, the same layout as search results.
				friendsScroller.initColumnFriendsPane(friendsPane, "", engine.initializer.getSpecialFriendsList(), 2);
				friendsScroller.addPane(friendsPane);
			}
			
			friendsPane.setBackgroundVisibility(false);
			friendsPane.setPaddingYTop(engine.mindim * 0.15f);
			
			friendsScroller.setScrollable(true);
		}
		else if(scroller == scroller2)
		{
			scroller2.clear();
			// The blocked list has no search area, so its scroller fills the whole fragment.
			scroller2.init(currentBounds.x, currentBounds.y, currentBounds.width * 1f, currentBounds.height);
			
			scroller2.initBlockedPane(blockedPane, "", engine.initializer.getSelf().getBlocked(), engine.specializer.getRandomColor());
			
			scroller2.addPane(blockedPane);
			blockedPane.setBackgroundVisibility(false);
			blockedPane.setPaddingYTop(engine.mindim * 0.14f);
		}
		
		
		if(scroller == scroller3)
		{
			scroller3.clear();
			SmartLog.log("FriendsFragment loadContents invite");
			
			engine.userPrefs.checkFacebookIndiInviteString();
			// The invite list leaves room at its top for two tab heights plus the subtab selector
			// row and the action button row. Example: height 1600, tabHeight 100 and mindim 1000
			// give 1600−200−110−100 = 1190.
			float padFriendRowHeight = engine.mindim * 0.11f;
			float padHeight = engine.mindim * 0.10f;
			
			if(!inviteSubTabFacebook)
			{
				SmartLog.log("FriendsFragment loadContents phoneContacts: " + engine.initializer.phoneContacts.size());
				scroller3.init(currentBounds.x, currentBounds.y,
						currentBounds.width * 1f,
						currentBounds.height - tabHeight * 2f - padFriendRowHeight - padHeight);
				// The phone subtab lists phone contacts with a 77% wide search box and the SMS
				// invite button above it.
				scroller3.initPane(invitePane, "", engine.initializer.phoneContacts, engine.specializer.getRandomColor(), 0, 0L);
				scroller3.addPane(invitePane);
				invitePane.initSearchbox();
				invitePane.setSearchWidth(currentBounds.width * 0.77f);
				
				inviteFriendsSms.set(currentBounds.x + currentBounds.width * 0.1f,
						currentBounds.y + currentBounds.height * 0.98f - tabHeight * 2.3f - padFriendRowHeight - padHeight,
						currentBounds.width * 0.8f,
						padFriendRowHeight, true);
				inviteFriendsSms.setWobbleReact(true);
			}
			else
			{
				scroller3.init(currentBounds.x, currentBounds.y,
													currentBounds.width * 1f,
													currentBounds.height - tabHeight * 2f - padFriendRowHeight - padHeight);
				// The Facebook subtab lists Facebook friends with a 52% wide search box.
				scroller3.initPane(invitePane, "", engine.initializer.facebookFriends, engine.specializer.getRandomColor(), 0, 0f);
				scroller3.addPane(invitePane);
				invitePane.initSearchbox();
				invitePane.setSearchWidth(currentBounds.width * 0.52f);
				
				// Without Facebook auth or link, the sign-up button is placed mid-screen; with it,
				// the invite button sits in the action row.
				if(!engine.connectionManager.hasFbAuthOrLink())
				{
					signUpFacebook.set(currentBounds.x + currentBounds.width * 0.1f,
										currentBounds.y + currentBounds.height * 0.5f - tabHeight,
										currentBounds.width * 0.8f, engine.mindim * 0.12f, false);
				}
				else
				{
					inviteFriendsFacebook.set(currentBounds.x + currentBounds.width * 0.15f,
							currentBounds.y + currentBounds.height * 0.98f - tabHeight - padFriendRowHeight - padHeight,
							currentBounds.width * 0.7f,
							padFriendRowHeight, false
						);
					inviteFriendsFacebook.setWobbleReact(true);
				}
			}
			
			invitePane.searchField.setTopPadding(engine.mindim * 0.015f);
			// Puts the search field just below the action row, whichever subtab is active.
			invitePane.searchField.setY(currentBounds.y + currentBounds.height * 0.97f - tabHeight - padFriendRowHeight - padHeight - invitePane.searchHeight);
			
			checkAll.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.5f - tabHeight, currentBounds.width * 0.24f, engine.mindim * 0.07f, false);
			
			invitePane.setBackgroundVisibility(false);
			invitePane.setPaddingYTop(currentBounds.height * 0.04f);
			
			// The two selectors split the row under the tabs, Facebook at 10% and phone at 57% of
			// the width, each 33% wide.
			inviteFriendsFacebookTab.set(currentBounds.x + currentBounds.width * 0.1f,
													currentBounds.y + currentBounds.height - 1.1f*padHeight - tabHeight,
													currentBounds.width * 0.33f, padHeight, false);
			inviteFriendsSmsTab.set(currentBounds.x + currentBounds.width * 0.57f,
					currentBounds.y + currentBounds.height - 1.1f*padHeight - tabHeight,
					currentBounds.width * 0.33f, padHeight, false);
			
			inviteFriendsFacebookTab.setWobbleReact(true);
			inviteFriendsSmsTab.setWobbleReact(true);

			// Because the flag is reset just before the check, every rebuild of the Facebook
			// subtab starts with up to 45 friends selected and checkAll labelled for unchecking.
			allFacebookSelected = false;
			if(!allFacebookSelected && inviteSubTabFacebook)toggleSelectAllFacebook();
		}
	}

	// **************************************      CLOSE        ******************************************
	@Override
	public void close()
	{
		super.close();
	}
	
	@Override
	public void preload()
	{
		super.preload();
	}
	
	Sprite usernameCheckSpinner;
	InputField  inputUsernameField;
	String lastFrameUsername;
	String lastCheckedUsername;
	Button signUpFacebook;
	String friendString;
	String searchResultString;
	boolean usernameCheckInProgress;
	float nameCheckT, nameCheckTMax;
	
	/**
	 * Called each frame from render, on every tab. searchAnimStable is read before alpha is
	 * advanced, so updateAreaSizing also runs on the frame where alpha is clamped to 1. That gives
	 * the layout its final snapped height.
	 */
	private void updateNameCheck(float deltaTime)
	{
		searchAnimStable = false;
		if(searchAnimAlpha == 1f)searchAnimStable = true;
		
		searchAnimAlpha += deltaTime * 5.5f;
		if(searchAnimAlpha > 1f)searchAnimAlpha = 1f;
		
		if(!searchAnimStable)
			updateAreaSizing();
		
		// A search fires only when the text has stayed unchanged for nameCheckTMax seconds,
		// because any edit resets nameCheckT below.
		nameCheckT += deltaTime;
		if(nameCheckT >= nameCheckTMax)
		{
			nameCheckT -= nameCheckTMax;
			
			if(!inputUsernameField.getContent().equals(lastCheckedUsername))
			{
				// Only text longer than 3 characters is sent. Shorter or emptied text clears the
				// results through an empty list, which also collapses the search area.
				if(inputUsernameField.getContent().length() > 3)
				{
					engine.netManager.searchUsers(inputUsernameField.getContent());
					lastCheckedUsername = inputUsernameField.getContent();
					usernameCheckInProgress = true;
					
					// The interval grows 1.0, 1.2, 1.4 and so on, reaching the 3-second cap after
					// ten searches. Nothing but init lowers it again.
					nameCheckTMax += 0.2f;
					if(nameCheckTMax > 3f)
						nameCheckTMax = 3f;
				}
				else
				{
					lastCheckedUsername = inputUsernameField.getContent();
					usernameCheckInProgress = false;
					onSearchedUsersFound(new ArrayList<>());
				}
			}
		}
		
		// An edit shows the spinner and restarts the wait; onSearchedUsersFound or the short-text
		// branch turns the spinner off.
		if(!lastFrameUsername.equals(inputUsernameField.getContent()))
		{
			usernameCheckInProgress = true;
			nameCheckT = 0f;
		}
		
		lastFrameUsername = inputUsernameField.getContent();
	}
	
	@Override
	public void render(SpriteBatch batch, float deltaTime)
	{
		super.render(batch, deltaTime);
		
		// Runs before the tab check, so search timing and the area animation keep going while
		// another tab is shown.
		updateNameCheck(deltaTime);
		
		if(fullyOpen)
		{
			engine.fragmentManager.setUsesStageArea(true);
		}
		
		// Everything below draws inside one batch; fonts and batch colour are set as needed by
		// each block.
		batch.begin();
		
		batch.setColor(1f, 1f, 1f, 1f);

		if(scroller == friendsScroller)
		{
			// A refresh from scheduleFriendListRefresh is applied here, before drawing the friends
			// tab.
			if(friendListRefreshScheduled)
			{
				onFriendsGotten();
			}
			
			inputUsernameField.render(batch, engine.game.assetProvider.fontMain, deltaTime);
			
			// The search banner and its label appear only while the last search returned at least
			// one user.
			if(searchAreaTargetHeight > 0f)
				searchBanner.render(batch, deltaTime);
			
			friendsBanner.render(batch, deltaTime);
			
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
			
			if(searchAreaTargetHeight > 0f)
			engine.game.assetProvider.fontMain.draw(batch, searchResultString, searchBanner.bounds.x + searchBanner.bounds.width * 0.1f, searchBanner.bounds.y + searchBanner.bounds.height * 0.82f, searchBanner.bounds.width * 0.95f, Align.left, true);
			
			engine.game.assetProvider.fontMain.draw(batch, friendString, friendsBanner.bounds.x + friendsBanner.bounds.width * 0.1f, friendsBanner.bounds.y + friendsBanner.bounds.height * 0.82f, friendsBanner.bounds.width * 0.95f, Align.left, true);
			
			// The spinner sits just right of the input field and is drawn only while a check is
			// pending.
			usernameCheckSpinner.setPosition(inputUsernameField.getBounds().x+inputUsernameField.getBounds().width + engine.mindim * 0.02f,
											searchBoxAreaBounds.y + engine.mindim * 0.05f);	
			
			if(usernameCheckInProgress)
				usernameCheckSpinner.rotate(-170f * deltaTime);
			
			if(usernameCheckInProgress)
				usernameCheckSpinner.draw(batch);
			
			// The results list is drawn with the friends scroller's alpha values, so both lists
			// fade together.
			searchedScroller.render(batch, deltaTime, friendsScroller.modAlphaDirectional, friendsScroller.getModAlpha());
		}

		if(scroller == scroller3)
		{
			engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 1f);
			
			inviteFriendsFacebookTab.render(batch, deltaTime);
			inviteFriendsFacebookTab.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall, scroller.getModAlpha(), 1f);
			
			inviteFriendsSmsTab.render(batch, deltaTime);
			inviteFriendsSmsTab.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall, scroller.getModAlpha(), 1f);
			
			// The shaded area covers the half of the selector row opposite the active subtab, from
			// the selector's bottom up to the tab row. A line along its bottom and a vertical
			// divider at the centre are drawn before the 19% black overlay.
			if(inviteSubTabFacebook)
			{
				fadedTabRect.set(	currentBounds.x + currentBounds.width * 0.5f,
									inviteFriendsSmsTab.bounds.y,
									currentBounds.width * 0.5f,
									currentBounds.height - tabHeight - inviteFriendsSmsTab.bounds.y);
			}
			else
			{
				fadedTabRect.set(	currentBounds.x + currentBounds.width * 0f,
									inviteFriendsFacebookTab.bounds.y,
									currentBounds.width * 0.5f,
									currentBounds.height - tabHeight - inviteFriendsFacebookTab.bounds.y);
			}
			
			batch.setColor(0.3f, 0.3f, 0.3f, 1f);
			batch.draw(engine.game.assetProvider.pane, fadedTabRect.x, fadedTabRect.y, fadedTabRect.width, 0.004f * engine.mindim);
			batch.draw(engine.game.assetProvider.pane, currentBounds.x + currentBounds.width * 0.5f - engine.mindim * 0.002f, fadedTabRect.y, 0.004f * engine.mindim, fadedTabRect.height);
			
			batch.setColor(0f, 0f, 0f, 0.19f);
			batch.draw(engine.game.assetProvider.underline, fadedTabRect.x, fadedTabRect.y, fadedTabRect.width, fadedTabRect.height);
			
			// Exactly one action button is drawn: sign-up (Facebook, no auth), Facebook invite
			// (Facebook, authed) or SMS invite (phone).
			if(!engine.connectionManager.hasFbAuthOrLink() && inviteSubTabFacebook)
			{
				engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
				signUpFacebook.render(batch, deltaTime);
				signUpFacebook.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.78f, scroller.getModAlpha(), 1f);
			}
			
			if(engine.connectionManager.hasFbAuthOrLink() && inviteSubTabFacebook)
			{
				engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
				inviteFriendsFacebook.render(batch, deltaTime);
				inviteFriendsFacebook.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.68f, scroller.getModAlpha(), 1f);
			}
			
			if(!inviteSubTabFacebook)
			{
				engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
				inviteFriendsSms.render(batch, deltaTime);
				inviteFriendsSms.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium, scroller.getModAlpha(), 1f);
			}
			
			// checkAll only appears with Facebook auth on the Facebook subtab, and follows the
			// search field at 1.2 of its height above its bottom.
			if(inviteSubTabFacebook && engine.connectionManager.hasFbAuthOrLink())
			{
				checkAll.setY(invitePane.searchField.getBounds().getY() + invitePane.searchField.getBounds().getHeight() * 1.2f);
				engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
				checkAll.render(batch, deltaTime);
				checkAll.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleXSmall);
			}
		}
		
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		
		// Tabs are drawn last, on top of the tab content.
		for(Button tab: tabs)
		{
			tab.render(batch, deltaTime);
			tab.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
		}
		
		batch.end();
	}

	/**
	 * doUpdate records whether any control consumed the touch; the active scroller gets input only
	 * if none did.
	 */
	@Override
	public void updateInput(float deltaTime)
	{
		boolean doUpdate;
		
		super.updateInput(deltaTime);
		
		doUpdate = true;
		
		for(Button tab: tabs)
		{
			if(tab.checkInput())
			{
				// Tab presses are logged with the tab's label as the event action.
				scheduleTabChange(tab);
				doUpdate = false;
				
				//eventCategory		eventAction		eventLabel
				engine.actionResolver.trackEvent("Main-Friends", "" + tab.label, "");
			}
		}
		
		if(doUpdate)
		{
			// Close is checked only when no tab was pressed this frame.
			if(close.checkInputWide())
			{
				close();
				doUpdate = false;
			}
			
			// On the friends tab the search field and results list take input, and the friends
			// scroller still gets it afterwards when doUpdate is true.
			if(scroller == friendsScroller)
			{
				if(inputUsernameField.updateInput(deltaTime, false))
				{
				}
				
				searchedScroller.updateInput(deltaTime);
			}
			
			if(doUpdate)
			if(scroller == scroller3)
			{
				if(inviteFriendsFacebookTab.checkInput())
				{
					engine.actionResolver.trackEvent("Main-Friends", "Invite Subtab Facebook", "");
					
					if(!inviteSubTabFacebook)
						switchSubTab();
					
					doUpdate = false;
				}
				
				if(inviteFriendsSmsTab.checkInput())
				{
					engine.actionResolver.trackEvent("Main-Friends", "Invite Subtab SMS", "");
					
					if(inviteSubTabFacebook)
						switchSubTab();
					
					doUpdate = false;
				}
				
				// The toggle needs both Facebook auth and the Facebook subtab, matching the
				// conditions under which render draws checkAll.
				if(checkAll.checkInput() && engine.connectionManager.hasFbAuthOrLink() && inviteSubTabFacebook)
				{
					toggleSelectAllFacebook();
					
					engine.actionResolver.trackEvent("Main-Friends", "Check/uncheck all FB", ("all:" + allFacebookSelected));
				}

				if(inviteSubTabFacebook)
					{
					if(engine.connectionManager.hasFbAuthOrLink() && inviteFriendsFacebook.checkInput())
					{
						inviteFriendsFacebookClicked();
						engine.actionResolver.trackEvent("Main-Friends", "Send Invites FB", "");
						
						// Facebook Invite
						engine.userPrefs.onFriendsInvited();
						
						doUpdate = false;
					}
					
					// A held button blocks scrolling for as long as it stays pressed, not only on
					// the release frame.
					if(inviteFriendsFacebook.depressed)doUpdate = false;
					
					// Starts the Facebook link request and covers the screen with a waiting
					// overlay.
					if(!engine.connectionManager.hasFbAuthOrLink() && signUpFacebook.checkInput())
					{
						engine.netManager.userRequestsFacebookLink();
						engine.startWaitingOverlay("connecting to facebook...");
						doUpdate = false;
					}
					
					if(signUpFacebook.depressed)doUpdate = false;
				}
				else
				{
					// The SMS path logs and records the invite before sending, the reverse of the
					// Facebook path's order.
					if(inviteFriendsSms.checkInput())
					{
							engine.actionResolver.trackEvent("Main-Friends", "Send Invites SMS", "");
							engine.userPrefs.onFriendsInvited();
							
							// SMS Invite
							inviteFriendsSmsClicked();
						doUpdate = false;
					}
					
					if(inviteFriendsSms.depressed)
					{
						doUpdate = false;
					}
				}
				
				if(invitePane != null && invitePane.searchField != null)
				{
				}
			}
			
			if(doUpdate)
				scroller.updateInput(deltaTime);
		}
	}
	
	/**
	 * Sends one SMS invite to the selected phone contacts, or alerts when none are selected. Each
	 * slide is cast to SlidePhoneContact, which fits because updateInput calls this only on the
	 * phone subtab, where invitePane was filled from phoneContacts. After sending, every slide is
	 * unselected.
	 */
	private void inviteFriendsSmsClicked()
	{
		SmartLog.log("FriendsFragment inviteFriendsSmsClicked()");
		
		String totalSmsInviteString = engine.initializer.getSelectedPhoneContacts();
		
		if(totalSmsInviteString.length() < 1)
		{
			engine.alertManager.alert(engine.languageManager.getLang("ALERT_SELECT_MORE_CONTACTS"));
		}
		else
		{
			engine.actionResolver.sendSms(totalSmsInviteString);
			
			for(SlideBase slide : invitePane.getSlides())
			{
				SlidePhoneContact slideFriend = (SlidePhoneContact)slide;
				slideFriend.user.isSelected = false;
				slideFriend.deSelect();
			}
		}
	}
	
	
	/**
	 * The Facebook counterpart of inviteFriendsSmsClicked: sends one invite request for the
	 * selected Facebook friends, or alerts when none are selected, then unselects every slide as
	 * SlideGraphUser. Called only on the Facebook subtab with auth.
	 */
	private void inviteFriendsFacebookClicked()
	{
		SmartLog.log("FriendsFragment inviteFriendsFacebookClicked()");
		
		String totalFacebookInviteString = engine.initializer.getSelectedFacebookFriends();
		
		if(totalFacebookInviteString.length() < 1)
		{
			engine.alertManager.alert(engine.languageManager.getLang("ALERT_SELECT_MORE_FACEBOOK_FRIENDS"));
		}
		else
		{
			engine.actionResolver.doInviteFriend(totalFacebookInviteString);
			
			for(SlideBase slide : invitePane.getSlides())
			{
				SlideGraphUser slideFriend = (SlideGraphUser)slide;
				slideFriend.user.isSelected = false;
				slideFriend.deSelect();
			}
		}
	}
	
	
	/**
	 * Works on the active scroller's first pane, which is invitePane after loadContents builds the
	 * Facebook subtab; both callers run only there, so each slide casts to SlideGraphUser.
	 * Selecting stops after 45 slides, so 100 friends leaves the first 45 selected. Unselecting
	 * clears every slide. The labels set here are fixed English text, while the first label came
	 * from languageManager.
	 */
	public void toggleSelectAllFacebook()
	{
		int total = 0;
		
		if(!allFacebookSelected)
		{
			allFacebookSelected = true;
			
			for(SlideBase slide : ((Pane)scroller.getPanes().get(0)).getSlides())
			{
				SlideGraphUser slideFriend = (SlideGraphUser)slide;
				slideFriend.user.isSelected = true;
				slideFriend.select();
				total++;
				
				if(total >= 45)break;
			}
			
			checkAll.setLabel("Uncheck all");
		}
		else
		{
			allFacebookSelected = false;

			for(SlideBase slide : ((Pane)scroller.getPanes().get(0)).getSlides())
			{
				SlideGraphUser slideFriend = (SlideGraphUser)slide;
				slideFriend.user.isSelected = false;
				slideFriend.deSelect();
			}
			
			checkAll.setLabel("Check all");
		}
	}
	
	/**
	 * Rebuilds the results list and sets the target height of the search area from the number of
	 * results, at two users per row. 0 results give 0, 1–2 give one row, 3–4 give two, and 5–6
	 * give three, as do 7 or more.
	 */
	public void onSearchedUsersFound(List<UserCG> users)
	{
		// Results arriving end the pending check, so the spinner stops.
		usernameCheckInProgress = false;
		searchedScroller.clear();
		searchedScroller.init(searchedUsersAreaBounds.x, searchedUsersAreaBounds.y, searchedUsersAreaBounds.width * 1f, searchedUsersAreaBounds.height * 0.9f);
		searchedScroller.initColumnFriendsPane(searchedPane, "", users, 2);
		
		searchedScroller.addPane(searchedPane);
		
		searchedPane.setBackgroundVisibility(false);
		searchedPane.setPaddingYTop(engine.mindim * 0.15f);
		
		searchedScroller.scheduleUiUpdate(2);
		// The results list does not scroll, so at most three rows fit the area sized below.
		searchedScroller.setScrollable(false);
		
		float numHeight = engine.mindim * 0.15f;
		
		if(users.size() < 1)
		{
			searchAreaTargetHeight = 0f;
		}
		else if(users.size() < 3)
		{
			searchAreaTargetHeight = numHeight;
		}
		else if(users.size() < 5)
		{
			searchAreaTargetHeight = numHeight * 2f;
		}
		else
		{
			searchAreaTargetHeight = numHeight * 3f;
		}
		
		// The blend starts from the current animated height, so results that arrive mid-animation
		// continue smoothly from where the area is.
		lastSearchAnimHeight = searchAreaAnimHeight;
		searchAnimAlpha = 0f;
		
		updateAreaSizing();
	}
	
	/**
	 * searchAreaAnimHeight is the height drawn this frame; searchAreaTargetHeight is the result
	 * rows' height set by onSearchedUsersFound.
	 */
	float searchAreaAnimHeight;
	float searchAreaTargetHeight;
	Button searchBanner;
	Color searchBannerColor, friendsBannerColor;
	Button friendsBanner;
	boolean searchAnimStable;
	/**
	 * Each tab opening clears the search results, which collapses the search area before the base
	 * class handles the tab.
	 */
	@Override
	public void onTabOpened()
	{
		List<UserCG> users = new ArrayList<UserCG>();
		onSearchedUsersFound(users);
		
		super.onTabOpened();
	}
	/**
	 * A right swipe moves one tab back and a left swipe one tab forward; the first and last tabs
	 * do not wrap.
	 */
	@Override
	protected void onSwipeRight()
	{
		super.onSwipeRight();
		if(focusTab == tab3)
			scheduleTabChange(tab2);
		else if(focusTab == tab2)
			scheduleTabChange(tab1);
	}
	
	@Override
	protected void onSwipeLeft()
	{
		super.onSwipeLeft();
		if(focusTab == tab1)
			scheduleTabChange(tab2);
		else if(focusTab == tab2)
			scheduleTabChange(tab3);
	}
	/**
	 * Marks friends as received so later loadContents calls fill the list, and cancels any pending
	 * refresh. The list is rebuilt now only when the friends tab has focus; otherwise only the
	 * flags change.
	 */
	public void onFriendsGotten()
	{
		initialFriendsGotten = true;
		friendListRefreshScheduled = false;
		
		if(focusTab == tab1)
		{
			friendsScroller.clear();
			friendsScroller.init(friendsAreaBounds.x, friendsAreaBounds.y, friendsAreaBounds.width * 1f, friendsAreaBounds.height - bannerHeight * 1.3f);
			friendsScroller.initColumnFriendsPane(friendsPane, "", engine.initializer.getSpecialFriendsList(), 2);
			
			friendsScroller.addPane(friendsPane);
			friendsPane.setBackgroundVisibility(false);
			friendsPane.setPaddingYTop(engine.mindim * 0.15f);
			
			friendsScroller.scheduleUiUpdate(2);
			friendsScroller.setScrollable(true);
		}
	}
	
	/**
	 * Rebuilds the blocked list from the current user's blocked users, but only while the blocked
	 * tab has focus.
	 */
	public void onBlockedListGotten()
	{
		if(focusTab == tab2)
		{
			scroller2.clear();
			scroller2.init(currentBounds.x, currentBounds.y, currentBounds.width * 1f, currentBounds.height);
			scroller2.initBlockedPane(blockedPane, "", engine.initializer.getSelf().getBlocked(), engine.specializer.getRandomColor());
			
			scroller2.addPane(blockedPane);
			blockedPane.setBackgroundVisibility(false);
			blockedPane.setPaddingYTop(engine.mindim * 0.14f);
		}
	}
	
	/**
	 * Defers the rebuild to the next render of the friends tab, where onFriendsGotten runs and
	 * clears this flag.
	 */
	public void scheduleFriendListRefresh()
	{
		friendListRefreshScheduled = true;
	}
}
