/*
 * Describes every user preference the client knows about: its storage title, whether the user can
 * toggle it, its default value, and, for feed entries, an event type id plus whether it controls a
 * pop-up or a notification. Constants pick one of three constructors. The short ones fill the feed
 * fields with "not feed-related", id -1 and both flags false. UserPrefs stores and reads values
 * under each constant's name(), and falls back to getDefaultSetting() when nothing is stored yet.
 */
package com.briradex.engine.network;

public enum PrefType
{

    /**
     * The two-argument form always defaults to on. Here the boolean only says whether the user may
     * flip the setting.
     */
    MUSIC("PREF_MUSIC",true),
    SOUND_EFFECTS("PREF_SOUND",true),
    ROOM_BG_IMAGES("PREF_BG_IMAGES",true),
    ROOM_BG_EFFECTS("PREF_BG_EFFECTS",true),
    VIBRATION("PREF_VIBRATE_NOTIFS",true),
    PM_NOTIFICATION("PREF_PM_NOTIFS",true),
        /**
         * The three-argument form sets the default explicitly, so PM_DISABLED and
         * PM_FROM_FRIENDS_ONLY start off while VISIBLE_ONLINE starts on.
         */
        PM_DISABLED("PREF_PM_DISABLE",true,false),
        VISIBLE_ONLINE("PREF_VISIBLE_ONLINE",true,true),
    FACEBOOK("PREF_FACEBOOK",false),
        FACEBOOK_WALL_POSTING_ALLOWED("PREF_FACEBOOK_POSTING",true,true),
    SIGN_OUT("PREF_SIGN_OUT",false),
    LICENSES("PREF_LICENSES",false),
    LANGUAGE("PREF_LANGUAGE",false),
    RULES("PREF_RULES",false),
    EMAIL("PREF_EMAIL",false),
        PM_FROM_FRIENDS_ONLY("PREF_PM_FROM_FRIENDS",true,false),
    DOWNLOADABLE_GRAPHICS("PREF_DOWNLOADABLE_GRAPHICS",false),
    BOARD_SETTINGS("BOARD_SETTINGS",false),
    
    /**
     * These constants have an empty title. UserPrefs keys stored values by name(), so they still
     * persist independently of each other.
     */
    AGREED_TO_PROFILE_PIC_TERMS("",true,false),
    AGREED_TO_WALL_CONTENT_TERMS("",true,false),
    AGREED_TO_CHAT_TERMS("",true,false),
    AGREED_TO_PROFILE_CONTENT_TERMS("",true,false),
    AGREED_TO_PRIVATE_MESSAGE_TERMS("",true,false),
    
    WARNED_ABOUT_PM_INFO("",true,false),
    
    AUTO_SHARE_THREADS_FB("",true),
    
    MESSAGE_FRAG_EXPANDED("",true,false),
    PROFILE_FRAG_EXPANDED("",true,false),
    PROFILE_FRAG_EXPAND_SMALLEST("",true,false),
    
    NO_USERS_POPUP("",true),
    
    /**
     * The arguments run title, toggleable, default, feed-related, event id, notif, pop. So
     * (…,1,false,true) gives notif=false and pop=true, making this row the pop-up variant of event
     * 1.
     */
    feed_id_new_thread_liked_room_pop("PREF_FEED_TILE_LIKED_ROOM",true,true,true,1,false,true),
    feed_id_new_thread_current_room_pop("PREF_FEED_TILE_CURRENT_ROOM",true,true,true,2,false,true),
    feed_id_new_thread_from_friend_pop("PREF_FEED_TILE_FRIEND",true,true,true,14,false,true),
    feed_id_post_on_owned_thread_pop("PREF_FEED_POST_YOUR_TILE",true,true,true,3,false,true),
    feed_id_post_on_liked_thread_pop("PREF_FEED_POST_LIKED_TILE",true,true,true,4,false,true),
    feed_id_post_on_thread_with_owned_post_pop("PREF_FEED_POST_AFTER_POST",true,true,true,5,false,true),
    feed_id_response_on_owned_post_pop("PREF_FEED_RESPONSE_YOUR_POST",true,true,true,6,false,true),
    feed_id_response_after_owned_response_pop("PREF_FEED_RESPONSE_AFTER_RESPONSE",true,true,true,7,false,true),
    feed_id_like_on_owned_thread_pop("PREF_FEED_LIKE_YOUR_TILE",true,true,true,8,false,true),
    feed_id_like_on_owned_post_pop("PREF_FEED_LIKE_YOUR_POST",true,true,true,9,false,true),
    feed_id_like_on_owned_response_pop("PREF_FEED_LIKE_YOUR_RESPONSE",true,true,true,10,false,true),
    feed_id_like_on_self_pop("PREF_FEED_LIKE_YOUR_PROFILE",true,true,true,11,false,true),
    feed_id_friended_by_user_pop("PREF_FEED_FRIENDED",true,true,true,15,false,true),
    feed_id_charm_gestured_pop("PREF_FEED_CHARM_GESTURED",true,true,true,18,false,true),
    
    /**
     * Each notif row shares its title and event id with a pop row above and differs only in the
     * last two flags. A lookup by title or by id therefore matches two constants.
     */
    feed_id_new_thread_liked_room_notif("PREF_FEED_TILE_LIKED_ROOM",true,true,true,1,true,false),
    feed_id_new_thread_current_room_notif("PREF_FEED_TILE_CURRENT_ROOM",true,true,true,2,true,false),
    feed_id_new_thread_from_friend_notif("PREF_FEED_TILE_FRIEND",true,true,true,14,true,false),
    feed_id_post_on_owned_thread_notif("PREF_FEED_POST_YOUR_TILE",true,true,true,3,true,false),
    feed_id_post_on_liked_thread_notif("PREF_FEED_POST_LIKED_TILE",true,true,true,4,true,false),
    feed_id_post_on_thread_with_owned_post_notif("PREF_FEED_POST_AFTER_POST",true,true,true,5,true,false),
    feed_id_response_on_owned_post_notif("PREF_FEED_RESPONSE_YOUR_POST",true,true,true,6,true,false),
    feed_id_response_after_owned_response_notif("PREF_FEED_RESPONSE_AFTER_RESPONSE",true,true,true,7,true,false),
    feed_id_like_on_owned_thread_notif("PREF_FEED_LIKE_YOUR_TILE",true,true,true,8,true,false),
    feed_id_like_on_owned_post_notif("PREF_FEED_LIKE_YOUR_POST",true,true,true,9,true,false),
    feed_id_like_on_owned_response_notif("PREF_FEED_LIKE_YOUR_RESPONSE",true,true,true,10,true,false),
    feed_id_like_on_self_notif("PREF_FEED_LIKE_YOUR_PROFILE",true,true,true,11,true,false),
    feed_id_friended_by_user_notif("PREF_FEED_FRIENDED",true,true,true,15,true,false),
    feed_id_charm_gestured_notif("PREF_FEED_CHARM_GESTURED",true,true,true,18,true,false)

    ;

    /**
     * Returns -1 for every constant built with one of the shorter constructors.
     */
    public int getFeed_event_type_id()
    {
        return feed_event_type_id;
    }

    public boolean isPop()
    {
        return pop;
    }

    public boolean isNotif()
    {
        return notif;
    }

    /**
     * The title is sent along as a label and is not the storage key. Several constants share the
     * same title.
     */
    private final String title;
        private final boolean toggleable;	
        private final boolean defaultSetting;
        private final boolean isFeedRelated;
        private final int feed_event_type_id;
        private final boolean pop;
        private final boolean notif;

        public boolean isFeedRelated()
        {
                return isFeedRelated;
        }

    PrefType(String title, boolean toggleable)
    {	
        this.title = title;
        this.toggleable = toggleable;
        this.defaultSetting = true;
                this.isFeedRelated = false;
                this.feed_event_type_id = -1;
                this.pop = false;
                this.notif = false;

    }
        PrefType(String title, boolean toggleable, boolean defaultSetting)
        {	
            this.title = title;
            this.toggleable = toggleable;
            this.defaultSetting = defaultSetting;
                    this.isFeedRelated = false;
                    this.feed_event_type_id = -1;
                    this.pop = false;
                    this.notif = false;

        }
        /**
         * notif comes before pop in this parameter list, which is the reverse of the field order
         * below. Keep that in mind when adding feed rows.
         */
        PrefType(String title, boolean toggleable, boolean defaultSetting, boolean isFeedRelated, int feed_event_type_id, boolean notif, boolean pop)
        {
            this.title = title;
            this.toggleable = toggleable;
            this.defaultSetting = defaultSetting;
                    this.isFeedRelated = isFeedRelated;
                    this.feed_event_type_id = feed_event_type_id;
                    this.notif = notif;
                    this.pop = pop;

        }
    public String getTitle()
    {
        return title;
    }
    
    /**
     * This is false for entries such as SIGN_OUT or LICENSES, which are declared with false.
     */
    public boolean getTogglable()
    {
        return toggleable;
    }
    
    /**
     * UserPrefs uses this when the store has no value under the constant's name.
     */
    public boolean getDefaultSetting()
    {
        return defaultSetting;
    }
}
