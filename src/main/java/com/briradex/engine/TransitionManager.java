/*
 * Drives screen changes for the engine. transitionTo records a target state and starts a timed
 * fade. update advances the fade each frame, and at its midpoint doTransition closes the old
 * screen, switches engine.state and opens the new one, while render draws the darkening overlay.
 * Deep links are only recorded by the schedule methods and carried out later by checkDeepLink,
 * which update calls every frame. A back stack of EngineState entries is filled by
 * updateStateStack and read by onBackPressed and onStartTransition. init must run before update or
 * back handling, because it creates that stack.
 */
package com.briradex.engine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.drarora.ui.fragments.ReportFragment.ReportTarget;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallThread;

import java.util.ArrayList;
import java.util.List;

public class TransitionManager {

	EngineController engine;

	/**
	 * transitionTime is the whole fade in seconds, transitionAge the seconds since transitionTo,
	 * transitionAlpha their ratio, and transitionAlphaPeaking the overlay opacity, which rises
	 * from 0 to 1 and falls back to 0.
	 */
	float transitionTime;
	float transitionAge;
	float transitionAlpha;
	float transitionAlphaPeaking;
	/**
	 * Set by doTransition so update switches state only once per fade.
	 */
	boolean transitionPeaked;
	protected EngineStateType engineStateNext;

	/**
	 * -1 means no target; checkDeepLink tests these with "> -1" and resets them to -1 after
	 * handling a link.
	 */
	int scheduledPmThreadId;
	int scheduledPostId;
	int scheduledThreadId;
	int scheduledWallId;

	/**
	 * deeplinkTransitionScheduled gates all deep links; the other flags choose the branch, tested
	 * in the order PM thread, wall, shop, self charm.
	 */
	boolean deeplinkTransitionScheduled;
	boolean threadTransitionScheduled;
	boolean deeplinkIsToWall;
	boolean deepLinkIsToShop;

	boolean deepLinkIsToSelfCharm;
	int scheduledSelfCharmId;

	/**
	 * Back stack, oldest first, capped at 100 entries by updateStateStack.
	 */
	public List<EngineState> states;

	public TextureRegion screenTex;

	public boolean showingInterstitialScreen;
	private float interstitialScreenAge;

	public boolean interstitialJustShown;
	public UserCG focusUserNext;
	boolean inStateTransition;
	boolean isBackTransistion;

	float appAge;

	private int guestInterStitialCounter = 0;
	private int normalInterStitialCounter = 0;
	boolean madeInterstitialRequest;

	/**
	 * Only the four wall and PM ids are set to -1 here; the list and timing fields wait for init.
	 */
	public TransitionManager(EngineController engine) {
		super();
		this.engine = engine;
		scheduledPmThreadId = -1;
		scheduledPostId = -1;
		scheduledThreadId = -1;
		scheduledWallId = -1;
	}

	/**
	 * Only records the request; the thread opens later through checkDeepLink.
	 */
	public void schedulePMView(int threadId){
		deeplinkTransitionScheduled = true;
		threadTransitionScheduled = true;
		scheduledPmThreadId = threadId;
	}

	public void scheduleViewShopOverview(){
		SmartLog.log("TransitionManager scheduleViewShopOverview()");
		deeplinkTransitionScheduled = true;
		deepLinkIsToShop = true;
	}

	public void scheduleViewSelfCharm(int charmId){
		SmartLog.log("TransitionManager scheduleViewSelfCharm() charmId: " + charmId);
		deeplinkTransitionScheduled = true;
		deepLinkIsToSelfCharm = true;
		scheduledSelfCharmId = charmId;
	}

	public void scheduleThreadDeeplink(int wallId, int threadId){
		SmartLog.logMethod();
		SmartLog.log("scheduleThreadDeeplink");
		deeplinkTransitionScheduled = true;
		deeplinkIsToWall = true;
		scheduledWallId = wallId;
		scheduledThreadId = threadId;
	}

	/**
	 * checkDeepLink tests scheduledPostId before scheduledThreadId, so the post is opened rather
	 * than the thread.
	 */
	public void schedulePostDeeplink(int wallId, int threadId, int postId){
		SmartLog.logMethod();
		deeplinkTransitionScheduled = true;
		deeplinkIsToWall = true;
		scheduledWallId = wallId;
		scheduledThreadId = threadId;
		scheduledPostId = postId;
	}

	/**
	 * The list is created before updateStateStack reads it; with isBack false, the current state
	 * is pushed unless it is LOGIN_WAIT.
	 */
	public void init() {
		states = new ArrayList<EngineState>();
		updateStateStack(false);
		inStateTransition = false;
		transitionPeaked = false;
		isBackTransistion = false;
		showingInterstitialScreen = false;
		madeInterstitialRequest = false;

		interstitialJustShown = false;
		transitionTime = 0.35f;
		transitionAge = 0;
		transitionAlpha = 0;
		transitionAlphaPeaking = 0;
		appAge = 0;
		guestInterStitialCounter = 0;
		normalInterStitialCounter = 0;

		// Starting at 2 with the modulo 6 test, the first interstitial comes on the fifth
		// qualifying call of checkInterstitialShow (2,3,4,5,6), then on every sixth call.
		normalInterStitialCounter = 2;

		interstitialScreenAge = 0;
	}

	/**
	 * render draws this region, so this must run before any transition is rendered.
	 */
	public void initAssets() {
		screenTex = engine.game.assetProvider.atlas.findRegion("backgrounds/crumple");
	}

	public void setState(EngineStateType state) {
		engine.state.setType(state);
	}

	/**
	 * Switches at once through doTransition, with no fade.
	 */
	public void setNoneState() {
		engineStateNext = EngineStateType.NONE;
		doTransition();

	}

	/**
	 * LOGIN_WAIT is never pushed by updateStateStack, so the wait screen never becomes a back
	 * target.
	 */
	public void setWaitState() {
		SmartLog.logMethod();
		engineStateNext = EngineStateType.LOGIN_WAIT;
		doTransition();
		closeFragments();
	}

	public void closeFragments() {
		SmartLog.logMethod();
		engine.fragmentManager.forceRemoveFragsDisconnect();
	}

	public void transitionTo(EngineStateType newState, boolean isBack) {
		SmartLog.logMethod();
		// A request for the current screen is ignored, so the fade and preload never run for it.
		if (newState == engine.state.stateType) {
			SmartLog.log("TransitionManager transitionTo() returning, already on that screen");
			return;
		}

		SmartLog.log("transitionTo:" + newState.name());
		engineStateNext = newState;
		isBackTransistion = isBack;
		inStateTransition = true;

		transitionPeaked = false;
		transitionAge = 0;
		transitionAlpha = 0;
		transitionAlphaPeaking = 0;
		engine.game.onScreenTransition(newState);
		// Preloading starts now, so the target screen can prepare during the first half of the
		// fade, before doTransition switches to it.
		onPreload(newState);
	}

	public void render(SpriteBatch batch, float statetime) {

		if (!inStateTransition)
			return;

		batch.begin();
		// Black tint at the current opacity; nothing is drawn outside a transition.
		batch.setColor(0, 0, 0, transitionAlphaPeaking);
		batch.draw(screenTex, 0, 0, engine.width, engine.height);
		batch.end();

	}

	public void update(float delta) {

		if (showingInterstitialScreen){

			interstitialScreenAge += delta;
			// After 0.11 s the ad is requested once, and after 2.5 s the interstitial ends; the
			// early return freezes state age and the fade meanwhile.
			if (interstitialScreenAge > 2.50f) {
				setInterstitialFinished();
			}

			if (interstitialScreenAge > 0.11f && madeInterstitialRequest == false){
				engine.actionResolver.showInterstitialAd();
				madeInterstitialRequest = true;
			}

			SmartLog.log("TransitionManager update() showingInterstitialScreen = true, returning");

			return;
		}

		// Pending deep links are checked on every frame, whether or not a transition is running.
		checkDeepLink();

		engine.state.age += delta;
		appAge += delta;
		transitionAge += delta;
		// Example: with transitionTime 0.35 and transitionAge 0.2625, transitionAlpha is 0.75.
		transitionAlpha = transitionAge / transitionTime;

		// The rest still runs this frame; the recomputed opacity goes negative and is clamped to
		// 0.
		if (transitionAlpha > 1){
			inStateTransition = false;
			transitionAlphaPeaking = 0;
		}

		if (transitionAlpha > 0.5f){
			if (transitionPeaked == false) {
				// If doTransition returns early because an interstitial is showing,
				// transitionPeaked stays false, so the switch is retried on the first frame after
				// the interstitial ends.
				doTransition();
			}

			// Example: age 0.0875 gives 0.0875/0.175 = 0.5 on the way up; age 0.2625 gives 1 -
			// 0.0875/0.175 = 0.5 on the way down.
			transitionAlphaPeaking = 1 - (transitionAge - (transitionTime * 0.5f)) / (transitionTime * .5f);
		} else{
			transitionAlphaPeaking = transitionAge / (transitionTime * .5f);
		}

		if (transitionAlphaPeaking > 1){
			transitionAlphaPeaking = 1;
		}else if (transitionAlphaPeaking < 0){
			transitionAlphaPeaking = 0;
		}

	}

	public void checkDeepLink(){

		// A scheduled link stays pending until the home screen exists and the user is official.
		if (!engine.game.isHomeScreenInitialized())
			return;


		try {
			if (deeplinkTransitionScheduled) {
				if (engine.connectionManager.isOFFICIAL_USER() == false)
					return;

				// Cleared before dispatch, so a failing handler is not retried every frame.
				deeplinkTransitionScheduled = false;

				if (threadTransitionScheduled) {
					threadTransitionScheduled = false;
					engine.privateMessageManager.setFocusPrivateMessageThread(scheduledPmThreadId);
					engine.game.openPMOverview();
					if (engine.state.stateType == EngineStateType.LOGIN_WAIT && inStateTransition) {

					}
				} else if (deeplinkIsToWall) {
					deeplinkIsToWall = false;
					if (scheduledPostId > -1) {
						// An exception in this chain reaches the outer catch, which also skips the
						// id reset below.
						WallPost wp = engine.wallManager.getWall(scheduledWallId).getWallThread(scheduledThreadId).getWallPost(scheduledPostId);
						engine.game.clearAnimThread();
						engine.game.onWallPostClicked(wp);
					} else if (scheduledThreadId > -1) {
						WallThread wt = engine.wallManager.getWall(scheduledWallId).getWallThread(scheduledThreadId);
						engine.game.onThreadClicked(wt, 0f, 0f, 1f, 1f);
						// Focus room group and thread are set before transitioning to WALL, so the
						// wall screen opens on that thread.
						engine.wallManager.setFocusRoomGroup(engine.roomManager.getRoomGroup(wt.getWall().getId()));
						engine.wallManager.setFocusWallThread(wt);
						engine.transitionManager.transitionTo(EngineStateType.WALL, false);
						engine.game.viewThread();
					}
				}else if (deepLinkIsToShop){
					deepLinkIsToShop = false;
					engine.game.openFragment(FragmentStateType.SHOP_OVERVIEW, false);
				}else if (deepLinkIsToSelfCharm){
					deepLinkIsToSelfCharm = false;
					// open charm;
					int scid = scheduledSelfCharmId;
					try{
						StoreManager.CharmBase charmBase = engine.storeManager.getCharmBase(scid);
						UserCharm uc = engine.storeManager.getUserCharmClientLists(engine.initializer.getSelf().id).getCharm(scid);
						engine.netManager.getUserFocusCharmInfo(uc);
						engine.storeManager.setFocusCharmBase(charmBase);
						engine.storeManager.setFocusUserCharm(uc);
						engine.game.openFragment(FragmentStateType.USER_CHARM_FOCUS,false);
					}catch (Exception e){
						SmartLog.logError(e);
					}
				}

				// All ids return to -1 whichever branch ran.
				scheduledSelfCharmId = -1;
				scheduledPmThreadId = -1;
				scheduledPostId = -1;
				scheduledThreadId = -1;
				scheduledWallId = -1;
			}
		}catch (Exception e){
			SmartLog.logError("TransitionManager checkDeepLink ERROR", e);
		}
	}

	public void doTransition() {
		SmartLog.log("transitionManager doTransition:" + engineStateNext.name());
		logStateStack();
		// The old screen is closed before the interstitial check.
		doGroupCloseEvents();

		if (this.showingInterstitialScreen){
			return;
		}

		transitionPeaked = true;
		// With checkRedirect returning false, engineStateNext is applied.
		if (checkRedirect() == false) {
			setEngineState(engineStateNext);
		}

		SmartLog.log("transitionManager doTransition for real:" + engine.state.stateType);
		// focusUserNext, set by onBackPressed, restores the user stored with the stack entry; it
		// is not cleared here.
		if (focusUserNext != null) {
			setFocusUser(focusUserNext);
		}

		engine.specializer.setColorsBasedOnStateSeed();

		doGroupOpenEvents();
		// Runs after the switch because updateStateStack compares against engine.state.stateType.
		updateStateStack(isBackTransistion);
	}

	public void setEngineState(EngineStateType stateType) {
		engine.state.stateType = stateType;
		engine.state.setBaseGroup(engine.game.getScreen(stateType));
	}

	/**
	 * Returns whether the interstitial screen is now showing; on desktop or with VIP ad-free it
	 * returns false and the counter does not move.
	 */
	public boolean checkInterstitialShow() {

		if (Gdx.app.getType() != Application.ApplicationType.Desktop) { // not for desktop
			if (engine.userPrefs.hasVipAdFree == false) {
				if (engine.connectionManager.isOFFICIAL_USER()) {
					if (normalInterStitialCounter % 6 == 0) {
						showInterstitialAd();
					}
					normalInterStitialCounter++;
				}
				return showingInterstitialScreen;
			}
		}

		return false;

	}

	/**
	 * madeInterstitialRequest is reset so the next interstitial requests its ad again.
	 */
	public void setInterstitialFinished() {
		showingInterstitialScreen = false;
		interstitialJustShown = true;
		madeInterstitialRequest = false;
	}

	/**
	 * Clears madeInterstitialRequest, so update makes the ad request once for this screen.
	 */
	public void showInterstitialAd() {

		if (engine.userPrefs.wasUserMutedAtLogon()) {

		}

		if (!engine.userPrefs.getShouldBeAdFree()) {
			Gdx.app.log("GUM", "transitionManager showing interstitial");
			showingInterstitialScreen = true;
			madeInterstitialRequest = false;
			interstitialScreenAge = 0;
			engine.setOverlayTitle(engine.languageManager.getLang("WAITING_INTERSTITIAL_AD_TITLE"));
			engine.setOverlayMessage(engine.languageManager.getLang("WAITING_INTERSTITIAL_AD_MESSAGE_SPECIALIZED"));
		}
	}

	/**
	 * When the user should be ad-free, the banner is hidden whatever visible says.
	 */
	public void setAdVisibility(boolean visible) {
		if (!engine.userPrefs.getShouldBeAdFree()) {
			engine.actionResolver.setAdVisibility(visible);
		} else {
			engine.actionResolver.setAdVisibility(false);
		}
	}

	public boolean checkRedirect() {

		return false;
	}

	public void doGroupCloseEvents() {

		trackScreenClose();
		engine.state.getScreen().close();

	}

	private void trackScreenClose() {
	}

	public void onPreClose(EngineStateType stateType) {
		engine.game.getScreen(stateType).preclose();
	}

	public void onPreload(EngineStateType stateType){
		engine.game.getScreen(stateType).preload();
	}

	public String getTopTitle(EngineStateType stateType) {
		return " ";
	}

	public void doGroupOpenEvents() {
		Gdx.app.log("GUM","TransitionManager doGroupOpenEvents()");
		// Banner ads show only on HOME, WALL and FEED.
		if (engine.state.stateType == EngineStateType.HOME
				|| engine.state.stateType == EngineStateType.WALL
				|| engine.state.stateType == EngineStateType.FEED) {
			setAdVisibility(true);
		} else {
			setAdVisibility(false);
		}

		engine.state.getScreen().open();

	}

	/**
	 * Pushes nothing on back navigation or for LOGIN_WAIT.
	 */
	public void updateStateStack(boolean isBack) {
		boolean update = true;
		if (!isBack) {
		} else {
			update = false;
		}

		if (engine.state.stateType == EngineStateType.LOGIN_WAIT)
			update = false;

		if (states.size() > 0) {
			EngineState tail = states.get(states.size() - 1);

			if (engine.state.stateType == tail.stateType) {
				update = false;
				if (states.size() > 1) {
					tail = states.get(states.size() - 2);
					if (engine.state.stateType == tail.stateType) {
						update = true;
					}
				}
			}
		}

		if (states.size() > 0) {
			// This scan settles the tail checks above: a type already anywhere on the stack is not
			// pushed again. Example: [HOME, WALL] then FEED gives [HOME, WALL, FEED]; a later HOME
			// adds nothing.
			for (EngineState badState : states) {
				if (badState.stateType == engine.state.stateType) {
					update = false;
				}
			}
		}

		if (states.size() > 1) {
			if (engine.state.stateType == states.get(states.size() - 2).stateType) {
				update = false;
			}
		}

		if (update)
			states.add(new EngineState(engine.state.stateType, engine.state.focusUser));
		// Only one entry is added per call, so dropping the oldest keeps the size at 100.
		if (states.size() > 100)
			states.remove(0);
	}

	public void onBackPressed() {
		logStateStack();
		engine.game.assetProvider.playSound(engine.game.assetProvider.backSound, 0.25f);
		if (engine.connectionManager.isOFFICIAL_USER()) {
			removeLoginStates();
		}

		// Back is consumed by the first handler that applies: transaction overlay, right fragment,
		// fragment manager, then the stack.
		if (engine.connectionManager.attemptingExternalUITransaction) {
			engine.connectionManager.removeTransactionOverlay();
			return;
		}

		if (engine.rightFragment.visible) {
			engine.rightFragment.close();
			return;
		}

		if (engine.fragmentManager.onBackPressed()) {

		} else {
			if (states.size() > 0) {
				engine.game.onBackPressed();
				EngineState tail = states.get(states.size() - 1);
				// If the current screen is the tail, the entry below it is the target. Example:
				// [HOME, WALL] on WALL goes to HOME and pops WALL, leaving [HOME].
				if (engine.state.stateType == tail.stateType && states.size() > 1) {
					tail = states.get(states.size() - 2);
				}
				transitionTo(tail.stateType, true);
				setFocusUserNext(tail.focusUser);
				if (states.size() > 1){
					states.remove(states.size() - 1);
				}else{
					// With one entry left, transitionTo to the current screen returns early and
					// the EXIT fragment opens instead.
					engine.game.openFragment(FragmentStateType.EXIT, false);
				}

			} else {
				engine.game.openFragment(FragmentStateType.EXIT, false);
			}
		}
	}

	public void clearStates(){
		states.clear();
	}

	public void removeLoginStates() {
		// Matches are collected first and removed afterwards, since removing from states while
		// iterating it would throw ConcurrentModificationException.
		List<EngineState> statesToRemove = new ArrayList<EngineState>();
		for (EngineState state : states) {
			if (state.stateType == EngineStateType.LOGIN_MAIN
					|| state.stateType == EngineStateType.LOGIN_TYPE
					|| state.stateType == EngineStateType.LOGIN_EXISTING
					|| state.stateType == EngineStateType.AVATAR_BIRTHDAY
					|| state.stateType == EngineStateType.USERNAME_SELECTION
					|| state.stateType == EngineStateType.RESET_PASSWORD_TOKEN
					|| state.stateType == EngineStateType.RESET_PASSWORD_NEW_PW
					) {
				statesToRemove.add(state);
			}
		}

		for (EngineState state : statesToRemove) {
			if (states.contains(state)) {
				states.remove(state);
			}
		}
	}

	public void pause() {
		engine.game.assetProvider.stopAllMusic();
		// appAge restarts from 0 after a pause.
		appAge = 0;
	}

	public void logStateStack() {
		Gdx.app.log("GUM", "****STATES*******");
		int i = 0;
		for (EngineState state : states) {
			Gdx.app.log("GUM", "-----_________" + i);
			Gdx.app.log("GUM", "State " + i + ": " + state.stateType.name());
			// Reads focusUser.username of each entry, so entries need a focusUser.
			Gdx.app.log("GUM", "User " + i + ": " + state.focusUser.username);

			i++;
		}
		Gdx.app.log("GUM", "****END*******");
	}

	/**
	 * Applied by the next doTransition.
	 */
	public void setFocusUserNext(UserCG focusUser){
		this.focusUserNext = focusUser;
	}

	private void setFocusUser(UserCG focusUser) {
		engine.state.focusUser = focusUser;
	}

	/**
	 * Targets stored for other code to read and write.
	 */
	ReportTarget reportTarget;
	ReportTarget hideTarget;

	public void setReportTarget(ReportTarget target){
		reportTarget = target;
	}

	public ReportTarget getReportTarget(){
		return this.reportTarget;
	}

	public void setHideTarget(ReportTarget target){
		hideTarget = target;
	}

	public ReportTarget getHideTarget(){
		return hideTarget;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<EngineState> getStateStack(){
		return states;
	}

	public void onStartTransition() {
		SmartLog.logMethod();
		int i = 0;
		for(EngineState s : states){
			SmartLog.log("TransitionManager onStartTransition() state " + i + ": " + s.stateType.name());
			i++;
		}

		// Resumes at the top of the stack, skipping LOGIN_WAIT; if the stack is empty or holds
		// only LOGIN_WAIT, goes to HOME.
		if (states.size() > 0) {
			EngineState tail = states.get(states.size() - 1);
			if (tail.stateType == EngineStateType.LOGIN_WAIT && states.size() > 1){
				tail = states.get(states.size() - 2);
			}

			if (tail.stateType == EngineStateType.LOGIN_WAIT){
				this.transitionTo(EngineStateType.HOME, false);
			}else {
				this.transitionTo(tail.stateType, false);
			}
		} else {
			this.transitionTo(EngineStateType.HOME, false);
		}
	}
}
