/*
 * Wraps a UserCG with the moderation and VIP data shown to admins: flag counts per category, VIP
 * tier and gift details, and the last moderator action opened. The constructor stores the user,
 * sets the text fields to empty strings, then calls initAdmin to clear selection and part of the
 * counters. Selecting the entry makes the user's avatar wobble. getActionTracker hands out a fresh
 * tracker and keeps it as lastFocusedAction.
 */
package com.briradex.engine.admin;

import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserTrackerWrapper;

import java.sql.Timestamp;
import java.util.Date;

public class UserCGAdmin {

	public ModUserActionTracker lastFocusedAction;
	public UserTrackerWrapper userTracker;
	public UserCG user;
	boolean isSelected;

	public boolean gifted_vip,
			admin_gifted_vip,
			has_vip,
			subscription_vip;

	public int flags_pic;
	public int flags_expl;
	public int flags_rude;
	public int flags_all;
	public int flags_spam;
	public int flags_copy;
	public int flags_underage;

	public int unique_flags;

	public int vip_days_count;

	public int vip_tier_id;

	public int vip_tier_addon_id;

	public String vip_tier_name;

	public String vip_tier_addon_notes;

	public String gift_expiration;

	public Timestamp latest_vip_acquisition;

	public String gp_purchase_id;

	/**
	 * The empty strings keep the VIP text fields non-null, and initAdmin runs last so selection
	 * and counters start cleared.
	 */
	public UserCGAdmin(UserCG user){
		this.user = user;
		vip_tier_addon_notes = "";
		vip_tier_name = "";
		gift_expiration = "";

		initAdmin();
	}

	/**
	 * Only the picture, explicit, rude and overall flag counts are reset; the spam, copy, underage
	 * and unique counts keep their current values.
	 */
	public void initAdmin()
	{
		isSelected = false;

		flags_pic = 0;
		flags_expl = 0;
		flags_rude = 0;
		flags_all = 0;
	}

	public boolean isSelected(){
		return isSelected;
	}


	public class ModUserActionTracker{

		public int value;
		public int user_id_target;
		public long action_time;
		public int user_id_mod;
		public String action;
		public String pretty_mute_time_left;
		public String pretty_action_time;
		public String mod_comments;

		public void setActionTime(long action_time){
			this.action_time = action_time;
			// The raw epoch-millisecond time and its Date.toString text are set together so the
			// two stay in step.
			pretty_action_time = new Date(action_time).toString();
		}

	}


	public void setSelected(boolean isSelected){
		this.isSelected = isSelected;

		// Only selecting makes the avatar wobble, not deselecting; this needs user and its avatar
		// to be set.
		if(isSelected){

			user.avatar.doWobble();
		}
	}

	public ModUserActionTracker getActionTracker(long trackerId){
		// Each call replaces lastFocusedAction with a new, blank tracker.
		lastFocusedAction = new ModUserActionTracker();
		return lastFocusedAction;
	}



}
