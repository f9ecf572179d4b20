/*
 * Keeps client-side user state in one libGDX Preferences store: toggleable settings, prompt gating
 * counters, a subscription note and VIP permissions received from the server. The constructor
 * opens the store, and init() must then run before the gating checks, because it seeds the
 * reminder counters, bumps the persisted app-open count and calls open() to load stored flags.
 * Toggleable settings are cached in a map and loaded lazily from the store. Changes to a few of
 * them are also forwarded to the server through netManager. onSignedOut clears VIP flags and runs
 * init() again.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.HashMap;

public class UserPrefs
{
	
	/**
	 * The VIP fields are filled by setVipPermissions. shouldShowGooglePlusRequest mirrors the
	 * stored flag loaded in open().
	 */
	public boolean shouldShowGooglePlusRequest;
	public boolean usingGiftVip;
	public boolean hasVipAdFree;
	public boolean hasVipAvatarBorder;
	public boolean hasVipColoredChat;
	public boolean hasVipColoredPmBox;
	public boolean hasVipColoredUsername;
	public int moderatorLevel;
	public long giftExpirationMillis;
	
	
	
	int googlePlusCounter;
	
	boolean userMutedAtLogon;
	
	/**
	 * facebookInviteCtr is the persisted number of invite showings. Any value above
	 * maxFacebookInviteCtr (9) stops further invites.
	 */
	int facebookInviteCtr,maxFacebookInviteCtr;
	int guestRegisterCounter;
	int reviewCounter;
	private String facebookInviteString;
	private String facebookInviteIndividualString;
	private String facebookInviteStringRaw;
	boolean shouldShowReviewRequest;
	boolean needsNewFacebookInviteString;
	boolean needsNewFacebookInviteIndividualString;
	boolean shouldShowHomeInviteFriends;
	boolean shouldBeAdFree;
	int shouldShowHomeInviteFriendsCounter;
	int appOpenDays;
	int appOpenCtr;
	/**
	 * Counts qualifying shouldShowFacebookInvite calls that were skipped. The invite appears only
	 * after three skips.
	 */
	int facebookInviteFragmentWaitCtr;
	boolean hasShowedFacebookInvite;
	/**
	 * Set once in init from the store. Later writes of the note do not update it.
	 */
	boolean subNoteExists;
	EngineController game;
	Preferences prefsGeneral;
	/**
	 * An in-memory cache in front of prefsGeneral, holding the last state set or loaded for each
	 * type.
	 */
	HashMap<PrefType,Boolean> togglableSettings;
	
	
	/**
	 * Review reminder: the counter starts at 4 and fires once it exceeds 5.
	 */
	int reviewReminderCtr;
	int reviewReminderStart;
	int reviewReminderFreq;
	
	/**
	 * Upgrade reminder: the counter starts at 6, or 18 on some opens, and fires once it exceeds
	 * 18. upgradeSwitcher alternates between 0 and 1.
	 */
	int upgradeReminderCtr;
	int upgradeReminderStart;
	int upgradeReminderFreq;
	int upgradeSwitcher;
	
    public UserPrefs(EngineController game)
    {
    	this.game = game;
    	
    	togglableSettings = new HashMap<PrefType, Boolean>();
    	// Every key this class reads or writes lives in this single store.
    	prefsGeneral = Gdx.app.getPreferences("com.drarora.chat.rooms.test.prefsGeneral");
    	
    	
    }
    
    
    
    public void init()
    {

    	
    	reviewReminderStart = 4;
        reviewReminderCtr = reviewReminderStart;
        reviewReminderFreq = 5;
    	maxFacebookInviteCtr = 9;
        guestRegisterCounter = 0;
        // The counter starts at 0 or 1, so the first home invite comes on the third or the second
        // call respectively.
        shouldShowHomeInviteFriendsCounter = game.generator.nextInt(2);
        
        facebookInviteCtr = prefsGeneral.getInteger("facebookInviteCtr", 0);
        
        // The invite text is prefetched only while the counter is at most 9. After
        // onFriendsInvited it is 10 and no fetch happens.
        if(facebookInviteCtr < maxFacebookInviteCtr + 1)
        {
        	game.netManager.getFacebookInviteString();
        }
        
        
        
        appOpenCtr = prefsGeneral.getInteger("appOpenCtr", 0);
        // This runs on every init, including the one started by onSignedOut, so each sign-out also
        // counts as an open.
        appOpenCtr++;
        prefsGeneral.putInteger("appOpenCtr", appOpenCtr);
        
        
        
        
        upgradeReminderFreq = 18;
        upgradeReminderStart = 6;
        
        // On opens 3, 8, 13 and so on, the counter starts at 18. The first
        // checkShouldShowUpgradeReminder call then makes it 19 > 18 and fires at once, instead of
        // after 13 calls.
        if(appOpenCtr % 5 == 3)
        {
            upgradeReminderStart = upgradeReminderFreq;
        }
        
        upgradeReminderCtr = upgradeReminderStart;
        upgradeSwitcher = game.generator.nextInt(2);
        subNoteExists = false;
        if(prefsGeneral.contains("vpsubgp")) 
        {
            subNoteExists = true;
        }
        
        // A single flush covers the appOpenCtr write made above.
        prefsGeneral.flush();
        
        open();
    }
    
		public void setFacebookInviteString(String qfacebookInviteString)
		{
			facebookInviteString = qfacebookInviteString;
			
			// The placeholder is replaced only in the displayed copy. The raw field keeps the
			// unchanged server text.
			facebookInviteString=facebookInviteString.replace("*AppName*", "Teen Chat Room");
			
			facebookInviteStringRaw = qfacebookInviteString;
			
			// Clears the flag that makes shouldShowFacebookInvite request a new string instead of
			// showing the invite.
			needsNewFacebookInviteString = false;
		}
		
		public void setFacebookInviteIndividualString(
				String qfacebookInviteIndividualString)
		{
			facebookInviteIndividualString = qfacebookInviteIndividualString;
			
			
			needsNewFacebookInviteIndividualString = false;
		}
		
		public String getFacebookInviteIndividualString()
		{
			// Falls back to a fixed message when no text has been fetched yet.
			return facebookInviteIndividualString==null?("Come chat with me on Drarora!"):facebookInviteIndividualString;
		}
		
		public String getFacebookInviteString()
		{
			
			return facebookInviteString;
		}
		
		public String getFacebookInviteStringRaw()
		{
			return facebookInviteStringRaw;
		}



		public void onFriendsInvited()
		{
			
			
			// Setting the counter to 10 makes the counter check in shouldShowFacebookInvite fail
			// on every later launch, until onFacebookLinked resets it to 0.
			facebookInviteCtr = maxFacebookInviteCtr+1;
			prefsGeneral.putInteger("facebookInviteCtr", facebookInviteCtr);
			prefsGeneral.flush();
			
			hasShowedFacebookInvite = true;
		}



		public void onFacebookLinked()
		{
			// Resetting to 0 makes the user eligible for invites again and re-enables the prefetch
			// in init.
			facebookInviteCtr = 0;
			
			prefsGeneral.putInteger("facebookInviteCtr", facebookInviteCtr);
			prefsGeneral.flush();
			
			hasShowedFacebookInvite = false;
			
		}



		public void checkFacebookIndiInviteString()
		{
			
			// Fetches only when no text is held, so repeated calls make no extra requests.
			if(facebookInviteIndividualString == null)
			{
			
				game.netManager.getFacebookInviteIndividualString();
			}
			
		}


		public boolean shouldShowFacebookInvite()
		{
			boolean shouldShow = false;
			
			// The invite needs: not yet shown this session, at least three app opens, fewer than
			// 10 prior showings, and invite text of at least two characters.
			if(!hasShowedFacebookInvite && appOpenCtr >= 3 && facebookInviteCtr <= maxFacebookInviteCtr && getFacebookInviteString() != null && getFacebookInviteString().length() >= 2)
			{



				// For example, with the wait counter at 0, three qualifying calls raise it to 3
				// and return false. The fourth call reaches the branches below.
				if(facebookInviteFragmentWaitCtr < 3)
				{
					facebookInviteFragmentWaitCtr++;
				}
				else if(needsNewFacebookInviteString)
				{
					// Requests fresh text and still returns false, so the invite waits for a later
					// call.
					game.netManager.getFacebookInviteString();
				}
				else
				{
					// The showing is persisted, and hasShowedFacebookInvite blocks any repeat in
					// this session.
					facebookInviteCtr++;
					prefsGeneral.putInteger("facebookInviteCtr", facebookInviteCtr);
					prefsGeneral.flush();
					
					hasShowedFacebookInvite = true;
					
					shouldShow = true;
				}

			}

			return shouldShow;
		}

	public int getWhichUpgradeToShow(){

		// The field starts as a random 0 or 1 in init. Each call flips it and returns the new
		// value, so the results alternate.
		if(upgradeSwitcher == 0)
			upgradeSwitcher = 1;
		else
		if(upgradeSwitcher == 1)
			upgradeSwitcher = 0;

		return upgradeSwitcher;
	}



	public void open()
	{
	
		// On the first run the defaults ask for the review and Google+ prompts and leave ads on.
		shouldShowReviewRequest = prefsGeneral.getBoolean("shouldShowReviewRequest",true);
		shouldShowGooglePlusRequest = prefsGeneral.getBoolean("shouldShowGooglePlusRequest",true);
		shouldBeAdFree = prefsGeneral.getBoolean("shouldBeAdFree",false);
	}
	     
	public void close()
	{
		
		
	}
    
    public void setShouldShowReviewRequest(boolean _shouldShowReviewRequest)
    {
    	shouldShowReviewRequest = _shouldShowReviewRequest;
    	// Each setter writes through and flushes at once, so the value survives a restart.
    	prefsGeneral.putBoolean("shouldShowReviewRequest",_shouldShowReviewRequest);
		prefsGeneral.flush();
    }

	public boolean getShouldShowReviewRequest()
	{
    	return shouldShowReviewRequest;
    }
	
	public void setShouldBeAdFree(boolean _shouldBeAdFree)
    {
		shouldBeAdFree = _shouldBeAdFree;
    	prefsGeneral.putBoolean("shouldBeAdFree",_shouldBeAdFree);
		prefsGeneral.flush();
    }
	

	public boolean getShouldBeAdFree()
	{
    	return shouldBeAdFree;
    }

	public void setShouldShowGooglePlusRequest(boolean _shouldShowGooglePlusRequest)
	{
		this.shouldShowGooglePlusRequest = _shouldShowGooglePlusRequest;
		prefsGeneral.putBoolean("shouldShowGooglePlusRequest",_shouldShowGooglePlusRequest);
		prefsGeneral.flush();
	}

	public boolean getShouldShowGooglePlusRequest(boolean _shouldShowGooglePlusRequest)
	{
		return shouldShowGooglePlusRequest;
	}

	
	public void persistNewInstallVars()
	{
		
	}
	
	public boolean checkShouldShowReviewReminder()
	{
		boolean shouldShow = false;
		
		// Reminders never count up on a first install.
		if(!game.initializer.isFirstInstall())
		{
			reviewReminderCtr++;
			// Starting from 4, the first call reaches 5, which is not above 5. The second call
			// reaches 6, fires and resets to 0, after which it fires every sixth call. A fire is
			// reported only while the review request is still enabled.
			if(reviewReminderCtr > reviewReminderFreq)
			{
				reviewReminderCtr = 0;
				if(getShouldShowReviewRequest())
				{
					shouldShow = true;
				}
			}
		}
		
		return shouldShow;
	}
	
	public boolean checkShouldShowUpgradeReminder()
        {

		boolean shouldShow = false;

                SmartLog.log("UserPrefs checkShouldShowUpgradeReminder() appOpenCtr:" + appOpenCtr);
                SmartLog.log("UserPrefs checkShouldShowUpgradeReminder() upgradeReminderCtr:" + upgradeReminderCtr);

		// Counting only starts once the app has been opened at least three times.
		if(shouldShowUpgradeRequest())
		{
			upgradeReminderCtr++;

			// From 0, the counter must reach 19, so after a reset the reminder fires every
			// nineteenth call.
			if(upgradeReminderCtr > upgradeReminderFreq)
			{
				upgradeReminderCtr = 0;
				shouldShow = true;
			}
		}

		return shouldShow;
	}
        
        public void resetUpgradeCtr()
        {
            SmartLog.log("UserPrefs resetUpgradeCtr() upgradeReminderCtr:" + upgradeReminderCtr);
            // Restarts the full nineteen-call wait before the next upgrade reminder.
            upgradeReminderCtr = 0;
        }
	
	
	public void checkForResultsNotification()
	{
		if(!game.connectionManager.isOFFICIAL_USER()) 
		{
			if(guestRegisterCounter % 3==0)
			{
			}
			
			// Counts only for users who are not official. reviewCounter below counts every call.
			guestRegisterCounter++;
		}
		
		if(reviewCounter > 0 && shouldShowReviewRequest)
		{
		}
		
		reviewCounter++;
	}
	
	 	public void checkForHomeScreenNotification()
		{
			
			if(googlePlusCounter >= 0 && shouldShowGooglePlusRequest && game.specializer.marketBuild.equals("google_play"))
			{
			}
				
			// Increments on every call, whether or not the condition held.
			googlePlusCounter++;
		}
	
        
        public void setToggleableSetting(PrefType type, boolean state)
        {
        	
        	
			// Both branches leave the map holding state for this type.
			if(!togglableSettings.containsKey(type))	
        	{
				  togglableSettings.put(type, state);
			}
			else
			{
				togglableSettings.remove(type);
				 togglableSettings.put(type, state);
			}
			
			// Stored under the enum name, not the title, because several titles are empty or
			// shared.
			prefsGeneral.putBoolean(type.name(), state);
			prefsGeneral.flush();
			
			// Only these three types are forwarded to the server. Every other type stays local.
			switch(type)
			{
			
				case PM_DISABLED:
					
					game.netManager.updatePreference(type, state);
					
					break;
				case PM_FROM_FRIENDS_ONLY:
					game.netManager.updatePreference(type, state);
					
					break;
				case VISIBLE_ONLINE:
					game.netManager.updatePreference(type, state);
					
					break;
			
			}
			
    	}
        
        /**Stores a setting locally without notifying the server.
         */
        public void setPrefLocallyBatched(PrefType type, Boolean state)
        {
        	
        	// Performs the same cache and store update as setToggleableSetting but skips the
        	// server forwarding switch.
        	SmartLog.log("UserPrefs setPrefLocally " + type.name() + " " + state);
        	if(!togglableSettings.containsKey(type))	
        	{
        		  togglableSettings.put(type, state);
        	}
        	else
        	{
        		 togglableSettings.remove(type);
        		  togglableSettings.put(type, state);
        	}
        	
        	prefsGeneral.putBoolean(type.name(), state);
        	prefsGeneral.flush();
        	
    	}
        
        public void flushSettings()
        {
        	 // Writes any pending store changes to disk.
        	 prefsGeneral.flush();
        }

	public boolean getTogglableSetting(PrefType type)
    {
    	boolean state = true;
    	
    	if(togglableSettings.containsKey(type))
    	{
    		state = togglableSettings.get(type);
    	}
    	else
    	{
		// On a cache miss, reads the stored value under the enum name and falls back to the
		// constant's default.
		state = prefsGeneral.getBoolean(type.name(), type.getDefaultSetting());
		 // Caches the loaded value through the full setter. For PM_DISABLED, PM_FROM_FRIENDS_ONLY
		 // and VISIBLE_ONLINE, even a first read therefore sends updatePreference to the server.
		 setToggleableSetting(type, state);
		
    	}
    	
    	return state;
    }
    
    public boolean getShouldShowHomeInviteFriends()
    {
    	// Each call bumps the counter. It returns true when the counter reaches 3 and then
    	// restarts from 0, giving true on every third call after that.
    	shouldShowHomeInviteFriendsCounter++;
    	
    	if(shouldShowHomeInviteFriendsCounter >= 3)
    	{
    		shouldShowHomeInviteFriends = true;
    		shouldShowHomeInviteFriendsCounter = 0;
    	}
		else
		{
			shouldShowHomeInviteFriends = false;
		}

    	return shouldShowHomeInviteFriends;
    }
   
    
    public void toggleSetting(PrefType type)
    {
    	// Goes through setToggleableSetting, so flipping a server-synced type also notifies the
    	// server.
    	if(getTogglableSetting(type))
    	{
    		setToggleableSetting(type, false);
	    }
    	else
    	{
    		setToggleableSetting(type, true);
    	}
    }
    
    public boolean isSoundOn()
    {
		return getTogglableSetting(PrefType.SOUND_EFFECTS);
    }
    
    public boolean isMusicOn()
    {
		return getTogglableSetting(PrefType.MUSIC);
    }
    
    public boolean getAllowFacebookWallPosts()
    {
		return getTogglableSetting(PrefType.FACEBOOK_WALL_POSTING_ALLOWED);
    }
    
    public boolean getHasAgreedToProfilePhotoTerms()
    {
		return getTogglableSetting(PrefType.AGREED_TO_PROFILE_PIC_TERMS);
    }

	public boolean getShouldShowNoUsersPopup()
	{
		return getTogglableSetting(PrefType.NO_USERS_POPUP);
	}
    
    public boolean shouldShowUpgradeRequest()
    {
        // True from the third app open onward, as counted in init.
        boolean shouldShow = appOpenCtr > 2;

            return shouldShow;
    }
    
    public boolean shouldRenderBgImages()
    {
        return getTogglableSetting(PrefType.ROOM_BG_IMAGES);
    }
    
    public boolean shouldRenderBgEffects()
    {
        return getTogglableSetting(PrefType.ROOM_BG_EFFECTS);
    }
 
    public void setVipPermissions(ISFSObject so) 
    {
                     
           // Only keys present in the object overwrite a field. Absent keys leave earlier values
           // in place.
           if(so.containsKey("hvp"))
           {
        	   game.initializer.getSelf().setHasVip(so.getBool("hvp"));
           }
           // The presence of the gift key alone sets usingGiftVip. Its expiry is read only when
           // the gift key is present too.
           if(so.containsKey("vp_usr_gft"))
           {
                    usingGiftVip = true;
                    
                    if(so.containsKey("vp_gftexpi"))
                    {
                    	giftExpirationMillis = so.getLong("vp_gftexpi");
                    }
           }
           if(so.containsKey("vp_perm_af"))
           {
                    hasVipAdFree = so.getBool("vp_perm_af");
           }
           if(so.containsKey("vp_perm_cou"))
           {
                    hasVipColoredUsername = so.getBool("vp_perm_cou");
           }
           if(so.containsKey("vp_perm_coc"))
           {
                    hasVipColoredChat = so.getBool("vp_perm_coc");
           }
           
           if(so.containsKey("vp_perm_ab"))
           {
                    hasVipAvatarBorder = so.getBool("vp_perm_ab");
           }
           
           if(so.containsKey("vp_perm_copmb"))
           {
                    hasVipColoredPmBox = so.getBool("vp_perm_copmb");
           }
           
           if(so.containsKey("vp_perm_md_lvl"))
           {
                    moderatorLevel = so.getInt("vp_perm_md_lvl");
           }
           
    }
	
    public void onSignedOut()
    {
             hasVipAdFree = false;
             hasVipColoredUsername = false;
             hasVipColoredChat = false;
             hasVipAvatarBorder = false;
             hasVipColoredPmBox = false;
             moderatorLevel = 0;
             
             // Re-running init reloads the counters and stored flags, increments the open count
             // and may fetch the invite text again.
             init();
             
             
    }
    
    public boolean makeSubscriptionNote(String newPurchaseID, Integer newPurchaseTime)
    {
            //returns TRUE if it's a renewal note, FALSE if it's new

            boolean isRenewal = false;
            // The note is stored as id_time, for example "abc_5" for id "abc" and time 5. Only an
            // exact match of both parts counts as a renewal.
            if(prefsGeneral.getString("vpsubgp", "").equals(newPurchaseID + "_" + newPurchaseTime))
            {
                    //Same ID/Time found, it's a renewal
                    isRenewal = true;
            }
            
            // Always overwrites the note with the latest purchase, whether it is a renewal or new.
            prefsGeneral.putString("vpsubgp", newPurchaseID + "_" + newPurchaseTime);
            prefsGeneral.flush();
            
            return isRenewal;
    }
    
    public boolean checkHasSubscriptionNote(String purchaseID, Integer purchaseTime)
    {
            // Depends on the subNoteExists snapshot taken in init, so a note written later in this
            // session is not seen until the next init.
            return (subNoteExists) && prefsGeneral.getString("vpsubgp").equals(purchaseID + "_" + purchaseTime);
    }
    
    public void wipeSubscriptionNoteIfExists()
    {
            // Removes the note only if it existed at init time. The flush below runs in either
            // case.
            if(subNoteExists)
            {
             	prefsGeneral.remove("vpsubgp");
            }
        
            prefsGeneral.flush();
    }

	public boolean wasUserMutedAtLogon()
	{
		return userMutedAtLogon;
	}

	public void muteUserFromLogon()
	{
		userMutedAtLogon = true;
	}
}
