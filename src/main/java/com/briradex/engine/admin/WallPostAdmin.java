package com.briradex.engine.admin;

import com.briradex.engine.orm.WallPost;

/**
 * Moderation record of one board post: the post itself plus the flag counts and states the admin
 * backend fills in for the admin tool's wall views.
 */
public class WallPostAdmin {

	public WallPost wallPost;
	boolean isSelected;

	public int flags_pic;
	public int flags_expl;
	public int flags_rude;
	public int flags_general;
	public int flags_all;
	public int flags_spam;
	public int flags_copy;
	public int flags_underage;

	public int unique_flags;

	/** id of the report row, for adminDeleteReport */
	public int report_id;

	public boolean hidden;
	public boolean hidden_pic;
	public boolean auto_hidden;

	public String create_time;
	public String last_flag_time;
	public String mod_comment;

	/**
	 * Strings start empty, not null. initAdmin then clears the selection and the pic, expl, rude,
	 * general and all counts.
	 */
	public WallPostAdmin(WallPost wallPost){
		this.wallPost = wallPost;
		create_time = "";
		last_flag_time = "";
		mod_comment = "";

		initAdmin();
	}

	public void initAdmin()
	{
		isSelected = false;

		flags_pic = 0;
		flags_expl = 0;
		flags_rude = 0;
		flags_general = 0;
		flags_all = 0;
	}

	public boolean isSelected(){
		return isSelected;
	}

	/**
	 * Selecting wobbles the creator's avatar, and a post without a creator is selected without it.
	 * Deselecting never wobbles.
	 */
	public void setSelected(boolean isSelected){
		this.isSelected = isSelected;

		if(isSelected && wallPost.getCreator() != null){
			wallPost.getCreator().avatar.doWobble();
		}
	}
}
