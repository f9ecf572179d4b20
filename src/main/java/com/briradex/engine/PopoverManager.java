/*
 * Shows at most one popover notification at a time at a screen position derived from the engine's
 * size, and hands a finished popover on to the feed. resize computes defaultTargetBounds. Each
 * new* method replaces currentPopover, lazily builds the shared folding sprite from the mail
 * asset, and initialises the popover at the top edge of those bounds with a type-specific colour
 * and text. render and updateInput act only on the current popover, while sendSlideToFeed adds it
 * to the feed manager, clears it and triggers a bubble-guide hint. init must run before any new*
 * call because those calls read defaultTargetBounds.
 */
package com.briradex.engine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.popovers.PopoverNewPost;
import com.briradex.engine.ui.popovers.PopoverNewResponse;
import com.briradex.engine.ui.popovers.PopoverNewThread;
import com.briradex.engine.ui.popovers.PopoverPM;
import com.briradex.engine.ui.popovers.PopoverPostLiked;
import com.briradex.engine.ui.popovers.PopoverThreadLiked;
import com.briradex.engine.ui.popovers.PopoverUserFriended;
import com.briradex.engine.ui.popovers.PopoverUserGiftedShopCapsule;
import com.briradex.engine.ui.popovers.PopoverUserLiked;

public class PopoverManager 
{	
	EngineController engine;
	
	/**
	 * Replacing this field drops the previous popover without sending it to the feed.
	 */
	PopoverBase currentPopover;
	
	/**
	 * Created by the first new* call; renderFoldingSprite assumes it already exists.
	 */
	Sprite foldingSprite;
	
	Rectangle defaultTargetBounds;
	
	public PopoverManager(EngineController engine)
	{
		this.engine = engine;
	}
	
	public void init()
	{
		resize();
	}
	
	/**
	 * Bounds are created once and then updated in place. Portrait example with width 1000, height
	 * 2000 and mindim 1000 gives (150, 1880, 700, 200); landscape uses 20% and 60% of width and
	 * 84% of mindim for y. Height is 20% of mindim in both cases.
	 */
	public void resize()
	{
		if (this.defaultTargetBounds == null)
			this.defaultTargetBounds = new Rectangle(0, 0, 1, 1);
		
		if (engine.landscape)
		{
			this.defaultTargetBounds.set(
					engine.width * 0.2f,
					engine.mindim * 0.84f,
					engine.width * 0.6f,
					engine.mindim * 0.2f);
		}else
		{
			this.defaultTargetBounds.set(
					engine.width * 0.15f,
					engine.height * 0.94f,
					engine.width * 0.7f,
					engine.mindim * 0.2f);
		}
	}
	
	/**
	 * Opens and closes the batch itself, so it must be called while the batch is not already
	 * drawing.
	 */
	public void render(SpriteBatch batch, float time)
	{
		batch.begin();
		
		if (currentPopover != null)
		{
			// Height is passed as 1f rather than the bounds height.
			currentPopover.updateUi(defaultTargetBounds.x, defaultTargetBounds.y, defaultTargetBounds.width, 1f);
			currentPopover.render(batch, time);
			// Re-checked in case rendering cleared currentPopover before the remaining passes.
			if (currentPopover != null)
			{
				currentPopover.renderCachebles(batch, time);
				currentPopover.renderText(batch, time);
			}
		}

		batch.end();
	}
	
	public void newMessage(PrivateMessage pm)
	{
		currentPopover = new PopoverPM(engine);
		
		if (foldingSprite == null)
		{
			foldingSprite = new Sprite(engine.game.assetProvider.mail);
			foldingSprite.setColor(Color.WHITE);
		}
		
		// Unlike the other popovers, the private-message popover takes specialised colour 2 rather
		// than a named popover colour field.
		currentPopover.init(pm, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.getSpecializedColor(2), pm.getMessage());
	}
	
	public void newThread(WallThread thread)
	{
		currentPopover = new PopoverNewThread(engine);
		
		if (foldingSprite == null)
		{
			foldingSprite = new Sprite(engine.game.assetProvider.mail);
			foldingSprite.setColor(Color.WHITE);
		}
		
		currentPopover.init(thread, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverTileColor, thread.getContent());
	}
	
	public void newPost(WallPost post)
	{
		currentPopover = new PopoverNewPost(engine);
		
		if (foldingSprite == null)
		{
			foldingSprite = new Sprite(engine.game.assetProvider.mail);
			foldingSprite.setColor(Color.WHITE);
		}
		
		currentPopover.init(post, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverPostColor, post.getContent());
	}
	
	public void newResponse(WallResponse response)
	{
		currentPopover = new PopoverNewResponse(engine);
		
		if (foldingSprite == null)
		{
			foldingSprite = new Sprite(engine.game.assetProvider.mail);
			foldingSprite.setColor(Color.WHITE);
		}
		
		currentPopover.init(response, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverResponseColor, response.getContent());
	}
	
	public void updateInput()
	{
		if (currentPopover != null)
		{
			currentPopover.updateInput();
		}
	}
	
	/**
	 * Size shrinks by (1 - shrinkPercent) around the centre. Alpha runs from 0.1 at opacity 0 to
	 * 0.7 at opacity 1. Rotation is set after drawing, so it shows on the next call; at
	 * shrinkPercent 0.5 it is 140 degrees. r and not_used are ignored.
	 */
	public void renderFoldingSprite(SpriteBatch batch, float r, float opacity, float not_used, float x, float y,
			float width, float height, float shrinkPercent)
	{
		foldingSprite.setBounds(x, y, width * (1f - shrinkPercent), height * (1f - shrinkPercent));
		foldingSprite.setOrigin(foldingSprite.getWidth() * 0.5f, foldingSprite.getHeight() * 0.5f);
		foldingSprite.draw(batch, 0.1f + 0.6f * opacity);
		foldingSprite.setRotation(280 * shrinkPercent);
	}
	
	public void sendSlideToFeed(SlideBase s)
	{
		engine.feedManager.addSlide(s);
		currentPopover = null;
		
		// s must be a PopoverBase or the cast throws.
		boolean unusedAlert = ((PopoverBase)s).isUserHasActedUpon();
		
		boolean bubbleAlert = !unusedAlert;
		
		// The gift-capsule popover always triggers the gift hint. Other popovers trigger
		// feedThreadAdded(-1) only when isUserHasActedUpon returns false.
		if (s instanceof PopoverUserGiftedShopCapsule)
			engine.bubbleGuide.giftOrbReceived();
		else if (bubbleAlert)
			engine.bubbleGuide.feedThreadAdded(-1);
		
		engine.game.onNewFeedSlide(s);
	}
	
	/**
	 * The absolute value of comparingMS is subtracted from cmp. Example: a difference of 7,200,000
	 * ms gives 2 hours, so "2 hours ago". A negative difference yields nonpositive units and falls
	 * through to "just now".
	 */
	public static String getTimeAgoString(long cmp, long comparingMS)
	{
		
		long difference = cmp - (comparingMS < 0 ? (comparingMS * -1) : comparingMS);
		String ret = "";
		
		long minutes = difference/(60L * 1000L);
		long hours = difference/(60L * 60L * 1000L);
		long days = difference/(60L * 60L * 1000L * 24L);

		if(days > 1)
			ret += days + " days ago";
		else if (days > 0)
			ret += days + " day ago";
		else if (hours > 1)
			ret += hours + " hours ago";
		else if (hours > 0)
			ret += hours + " hour ago";
		else if (minutes > 1)
			ret += minutes + " minutes ago";
		else if (minutes > 0)
			ret += minutes + " minute ago";
		else
			ret += "just now";

		return ret;
	}
	
	/**
	 * Takes an already-built popover and re-initialises it from its own stored subject and message
	 * with the colour for its type; the three liked variants share popoverLikedColor. Types not
	 * listed are stored as current without being initialised here.
	 */
	public void newPopover(PopoverBase p) 
	{
		currentPopover = p;
		
		if (foldingSprite == null)
		{
			foldingSprite = new Sprite(engine.game.assetProvider.mail);
			foldingSprite.setColor(Color.WHITE);
		}
		
		if (currentPopover instanceof PopoverNewThread)
			((PopoverNewThread)currentPopover).init(((PopoverNewThread)currentPopover).thread, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverTileColor, ((PopoverNewThread)currentPopover).message);
		else if (currentPopover instanceof PopoverNewPost)
			((PopoverNewPost)currentPopover).init(((PopoverNewPost)currentPopover).post, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverPostColor, ((PopoverNewPost)currentPopover).message);
		else if (currentPopover instanceof PopoverNewResponse)			
			((PopoverNewResponse)currentPopover).init(((PopoverNewResponse)currentPopover).response, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverResponseColor, ((PopoverNewResponse)currentPopover).message);
		else if (currentPopover instanceof PopoverUserLiked)
			((PopoverUserLiked)currentPopover).init(((PopoverUserLiked)currentPopover).otherUser, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverLikedColor, ((PopoverUserLiked)currentPopover).message);
		else if (currentPopover instanceof PopoverThreadLiked)
			((PopoverThreadLiked)currentPopover).init(((PopoverThreadLiked)currentPopover).otherUser, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverLikedColor, ((PopoverThreadLiked)currentPopover).message);
		else if (currentPopover instanceof PopoverPostLiked)
			((PopoverPostLiked)currentPopover).init(((PopoverPostLiked)currentPopover).otherUser, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverLikedColor, ((PopoverPostLiked)currentPopover).message);
		else if (currentPopover instanceof PopoverUserFriended)
			((PopoverUserFriended)currentPopover).init(((PopoverUserFriended)currentPopover).otherUser, false, defaultTargetBounds.x, defaultTargetBounds.y + defaultTargetBounds.height, defaultTargetBounds.width, null, engine.specializer.popoverFriendedColor, ((PopoverUserFriended)currentPopover).message);
	}
}
