/*
 * A shop row offering a reward video, drawn as a tinted banner with a title, a reward label, a
 * circle emblem and a "Do It!" button. init builds the labels and the button and sets a first
 * layout; updateUi lays the row out on each pass, fixing label and button sizes only the first
 * time. render fades the row in over about a third of a second, asking the parent scroller to
 * relayout until the fade is done. renderText polls the store manager for the next reward and
 * rebuilds the label when it changes. updateInput accepts at most one ad request per second and
 * shows an alert otherwise.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.DoubleLabel;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideVideoAdQuest extends SlideBase {

	float age;
	float tweenedX;
	float tweenedY;
	/**
	 * Fade-in progress from 0 to 1, raised by 3 per second in render and used to scale every alpha
	 * this row draws.
	 */
	float tweenAlpha;
	Label titleLabel;
	Button doQuestButton;
	
	Rectangle bigCircleBounds;
	Rectangle lilCircleBounds;
	
	Color bgColor;
	/**
	 * Time in milliseconds of the last accepted ad request; because it starts at 0, the first
	 * press passes the throttle.
	 */
	long lastVideoClick;
	
	/**
	 * Together with labelSizeSet, lets updateUi apply sizes once, so later passes only move the
	 * labels and the button.
	 */
	boolean rewardLabelSet;
	/**
	 * Amount the reward label currently shows; compared each text frame with the store manager's
	 * value, and a value of 0 grays the row and hides the label.
	 */
	int rewardAmountRendering;
	DoubleLabel rewardLabel;
	
	boolean labelSizeSet;
	float minHeight;


	public SlideVideoAdQuest(EngineController engine) {
		super(engine);
	}


	/**
	 * Builds the labels and the button, then an initial layout from the pane's drawBounds, which
	 * updateUi overwrites on its next pass.
	 */
	public void init(Pane pane) {
		
		SmartLog.log("SlideVideoAdQuest init()");
		
		// assign title
		title = "Video Quest";
		setParentPane(pane);

		// set dim
		isOpen = false;
		opening = false;
		closing = false;
		openAge = 0f;
		wobbleIntensity = 0f;
		bgColor = Color.WHITE;
		
		titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * .9f);
		titleLabel.setSingleLine(false);
		titleLabel.setAlign(Align.center);
		titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
		titleLabel.setTopPadding(0f);
		titleLabel.setBottomPadding(0f);
		titleLabel.setColor(Color.WHITE);
		titleLabel.setCenterVertically(true);
		
		rewardLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * .8f);
		rewardLabel.setColor(Color.WHITE, Color.RED);
		rewardLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .99f);
		rewardLabel.setAlign(Align.right);
		
		Color dotgum_off = Color.valueOf("f6c844");
		
		doQuestButton = new Button(engine, 0f, 0f, 1f, 1f, false);
		
		doQuestButton.setTexture(engine.game.assetProvider.shopButtonInside);
		doQuestButton.setColor(dotgum_off);
		doQuestButton.setColorDepressed(new Color(.35f,.35f,.35f,1f));
		doQuestButton.setWobbleReact(true);
		doQuestButton.setTextAlignment(Align.center);
		doQuestButton.setFontColor(Color.BLACK);
		doQuestButton.setLabel("Do It!");
		
		// Ties the button to the SHOP_VIDEO_QUEST_DO_IT guide entry, with offsets of 2% of the
		// smaller screen dimension passed to the guide.
		doQuestButton.registerWithBubble(BubbleGuide.BubbleType.SHOP_VIDEO_QUEST_DO_IT, -1);
		engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.SHOP_VIDEO_QUEST_DO_IT, -1, engine.mindim * .02f, engine.mindim * .02f, 0, 0);
		
		float width = pane.drawBounds.width;
		float height = pane.drawBounds.width * .16f;
		float y = pane.drawBounds.y;
		// set life 
		age = 0f;
		tweenedX = 0f;
		tweenedY = 0f;
		tweenAlpha = 0f;

		// set bounds
		marginBounds.set(pane.drawBounds.width, y, width, height);
		// Horizontal margin is 8% of the pane width and vertical margin 0.8% of the smaller screen
		// dimension; updateUi reuses both.
		marginX = width * .08f;
		marginY = engine.mindim * .008f;

		// event
		depressed = false;

		buttons = new ArrayList<Button>();

		// set pos
		drawBounds.set(pane.drawBounds.x + marginX, y + marginY, width - marginX * 2f, height - marginY * 2f);
		minHeight = engine.mindim * .084f;

		// slide sound
		sound = engine.game.assetProvider.buttonSound;

		// init extra thing
		extraTargetHeight = engine.mindim * .11f;
		extraTargetBounds.set(drawBounds.x + marginX, drawBounds.y - extraTargetHeight, drawBounds.width - marginX * 2f, extraTargetHeight);
		extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0f);
		
		bigCircleBounds = new Rectangle(0,0,1,1); 
		lilCircleBounds = new Rectangle(0,0,1,1); 
		
		titleLabel.setContent(title);
		
		rewardAmountRendering = 0;
		// The label shows 0 until renderText first reads the store manager's value.
		updateRewardLabel();
		
		bgColor = Color.valueOf("2ea2b3");
		
		initExtra();
	}
	/**
	 * Builds a two-part label; an amount of 25 gives "Receive " and "25 Gum!".
	 */
	private void updateRewardLabel() {
		rewardLabel.setContent("Receive ", rewardAmountRendering + " Gum!");
	}
	
	/**
	 * Empty, so nothing is added to the buttons list by this row.
	 */
	@Override
	public void initExtra() {
	}


	/**
	 * The base layout runs first, and its drawBounds, marginBounds, extraTargetBounds and
	 * fullBounds are then overwritten here.
	 */
	@Override
	public void updateUi(float x, float y, float width, float overscrollAmount) {
		
		// base layout
		super.updateUi(x, y, width, overscrollAmount);
		
		// set height
		float sizeHeight = width * .18f + (marginY * 2f);
		// The banner is 18% of the width tall and marginBounds adds both vertical margins; width
		// 400 with marginY 6 gives 72 and 84.
		float height = width * .18f;

		float newY = y - height;

		// set pos
		drawBounds.set(x + marginX, newY + marginY, width - marginX * 2f, height);

		// set bounds
		marginBounds.set(x, newY, width, sizeHeight);

		// set extra target
		extraTargetBounds.set(marginBounds.x + drawBounds.width * .02f, drawBounds.y - extraTargetHeight, parentPane.drawBounds.width * 1.1f, extraTargetHeight);
		
		// regular 
		fullBounds.set(marginBounds.x, marginBounds.y, marginBounds.width, marginBounds.height);
	
		// set zone stuff pos
		titleLabel.setPosition(drawBounds.x + drawBounds.width * .22f, drawBounds.y + drawBounds.height * .5f);
		doQuestButton.set(drawBounds.x + drawBounds.width * .8f, drawBounds.y + drawBounds.height * .15f);
		bigCircleBounds.set(drawBounds.x - drawBounds.width * .06f, drawBounds.y - drawBounds.height * .12f, drawBounds.height * 1.24f, drawBounds.height * 1.24f);
		lilCircleBounds.set(bigCircleBounds.x + bigCircleBounds.width * .2f, bigCircleBounds.y + bigCircleBounds.height * .2f, bigCircleBounds.width * .6f, bigCircleBounds.height * .6f);
		
		// Sizes come from the first layout only; later width changes move the title and button but
		// do not resize them.
		if (!labelSizeSet) {
			titleLabel.setSize(drawBounds.width * .54f, drawBounds.height * .35f);
			doQuestButton.set(doQuestButton.bounds.x, doQuestButton.bounds.y, drawBounds.width * .23f, drawBounds.height * .7f);
			
			labelSizeSet = true;
		}
		
		if (!rewardLabelSet) {
			rewardLabel.setSize(drawBounds.width * .35f, drawBounds.height * .2f);
			rewardLabelSet = true;
		}
		// The reward label sits at 20% across and 25% up the banner, below the title, which is
		// centered at half height.
		rewardLabel.setPosition(drawBounds.x + drawBounds.width * .2f, drawBounds.y + drawBounds.height * .25f);
		
	}


	/**
	 * Draw order is inner banner, outer banner, button, gilded border, circle, soft center and
	 * ring, so each later item covers the earlier ones.
	 */
	@Override
	public void render(SpriteBatch sb, float dt) {

		// update anim age
		age += dt;
		// At 3 per second the fade takes about 0.33 s; two frames at 60 fps add 0.1.
		tweenAlpha += 3f * dt;
		// A relayout is requested every frame while the fade runs; once tweenAlpha is clamped to
		// 1, no more requests are made.
		if (tweenAlpha > 1f) {
			tweenAlpha = 1f;
		} else {

			// keep relayouting while fading in
			parentPane.parentScroller.scheduleUiUpdate();
		}

		if (tweenAlpha < 1 && tweenAlpha > .5f) {
			float bump = ((float) (Math.cos((tweenAlpha - .5f) * 6.285f) - 1) * engine.mindim * .3f) * (1f - tweenAlpha);
		}

		// tween offsets by orientation
		if (engine.landscape) {
			// Offsets shrink to zero as tweenAlpha reaches 1, starting at 29% and 8% of the
			// smaller dimension in landscape, or 5% and -23% in portrait.
			tweenedX =  0f + ((engine.mindim * .29f) * (1f - tweenAlpha));
			tweenedY =  0f + ((engine.mindim * .08f) * (1f - tweenAlpha));
		} else {
			tweenedX =  0f + ((engine.mindim * .05f) * (1f - tweenAlpha));
			tweenedY =  0f - ((engine.mindim * .23f) * (1f - tweenAlpha));
		}

		
		// gray out the slide when there is no reward
		if (rewardAmountRendering > 0) {
			// The inner banner layer uses bgColor only when a reward is available; an amount of 0
			// draws it gray.
			sb.setColor(bgColor.r,bgColor.g,bgColor.b, tweenAlpha * modAlpha);
		} else {
			sb.setColor(0.6f,0.6f,0.6f, tweenAlpha * modAlpha);
		}
		sb.draw(engine.assets.questSlideIn, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
		sb.setColor(1f,1f,1f,tweenAlpha * modAlpha);
		sb.draw(engine.assets.questSlideOut, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
		
		// button renderable separately
		doQuestButton.renderWithAlpha(sb, dt, tweenAlpha * modAlpha);
		// make sure to render the gilded border
		// set color 
		sb.setColor(1f, 1f, 1f, tweenAlpha * modAlpha);
		// The border is drawn after the button so it lies on top, using the white tint set just
		// before.
		doQuestButton.renderGildedBorder2(sb,  dt);
		
		if (rewardAmountRendering > 0) {
			sb.setColor(.45f,1f,.5f,tweenAlpha * modAlpha);
		} else {
			sb.setColor(0.6f,0.6f,0.6f, tweenAlpha * modAlpha);
		}
		// The big circle takes the same green-or-gray choice as the banner.
		sb.draw(engine.assets.circle, bigCircleBounds.x, bigCircleBounds.y, bigCircleBounds.width, bigCircleBounds.height);
		
		sb.setColor(1,1,1,tweenAlpha * modAlpha);
		sb.draw(engine.assets.softCur, lilCircleBounds.x, lilCircleBounds.y, lilCircleBounds.width, lilCircleBounds.height);
		sb.draw(engine.assets.questRingOut, bigCircleBounds.x, bigCircleBounds.y, bigCircleBounds.width, bigCircleBounds.height);
	}

	@Override 
	public void renderCachebles(SpriteBatch sb, float dt) {
	}
	
	/**
	 * Reads the store manager's reward every frame but rebuilds the label only when the amount
	 * differs from the one shown.
	 */
	@Override
	public void renderText(SpriteBatch sb, float dt) {
		
		/**
		 * Check for value update
		 */
		if (rewardAmountRendering !=engine.storeManager.nextVideoQuestReward) {
			rewardAmountRendering = engine.storeManager.nextVideoQuestReward;
			updateRewardLabel();
		}
		
		// draw label
		titleLabel.render(sb, dt, tweenAlpha * modAlpha);
		
		// render quest label
		if (rewardAmountRendering > 0) {
			// Hidden while the amount is 0.
			rewardLabel.render(sb, dt, tweenAlpha * modAlpha);
		}
		
		// render button text
		engine.game.assetProvider.fontMain.setColor(.1f, .1f, .1f, tweenAlpha * modAlpha);
		doQuestButton.renderText(sb, engine.game.assetProvider.fontMain, .68f, engine.game.assetProvider.fontScaleMedium);		
	}
	

	/**
	 * Each tap toggles the slide between open and closed and plays the button sound.
	 */
	@Override
	public void onOpenClicked() {
		
		if (isOpen) {
			close();
		} else {
			open();
		}
		
		// sounds!
		engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
	}

	/**
	 * Input is ignored while the list is probably scrolling, and the pressed look is cleared so a
	 * drag does not leave the row depressed.
	 */
	@Override
	public void updateInput() {

		// checking
		if (probablyScrolling) {
			depressed = false;
		} else {
			
			if (doQuestButton.checkInput()) {
				// throttle clicks to one per second
				if (!engine.storeManager.earnedTooMuchVideoGumToday && lastVideoClick < System.currentTimeMillis() - 1000) {
					// A press passes only if the daily video gum limit is not reached and over
					// 1000 ms have passed since the last accepted one; with a last press at 5000
					// and a new one at 5600, 5000 is not below 4600, so the alert is shown.
					lastVideoClick = System.currentTimeMillis();
					engine.actionResolver.showVideoQuestAd();
				} else {
					engine.alertManager.alert("No available video quests. Please check back later!");
				}
			    
			    // Cleared after a button press so the row itself does not stay pressed.
			    depressed = false;
			}
			// The row body is still checked after a button press in the same update.
			if (checkInput()) {
				onOpenClicked();
			}
		}
	}
	
	
	/**
	 * Adds nothing to the base open.
	 */
	@Override
	public void open() {
		super.open();
	}
}
