/*
 * Shows the rewards from an opened capsule as a grid of masked cards that the player taps to
 * reveal, then leaves with a done button. open splits currentBounds into three stacked bands
 * (title, card grid, done button), and onCharmsGotten then fills the middle band with one card
 * rectangle, label, button and mask per entry, so it relies on area2 and focusUserCapsule having
 * been set by open first. render and updateInput both wait until waitAgeWhileLoading, which only
 * render advances, reaches waitTimeWhileLoading. A first tap on a card erases its mask and
 * announces the reward; a later tap on a revealed charm or item opens its focus fragment.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.CapsuleCard;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.FallApartMask4;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.MaskSystem;

import java.util.ArrayList;
import java.util.List;

public class ShopCapsuleToCharmsFragment extends FragmentBase {
	Button done;
	Label topLabel;
	float age;
	float ageSinceCharmsForcedOpen;
	StoreManager.UserCapsule focusUserCapsule;
    ShopMachine focusShopMachine;
	Rectangle area1;
	Rectangle area2;
	Rectangle area3;
	/**
	 * Holds area1, area2 and area3 in top-to-bottom order; open relies on this order to stack the
	 * bands downward.
	 */
	List<Rectangle> allAreas;
	/**
	 * charmIds, charmButtons and charmLabels are parallel lists: the same index refers to one card
	 * and to the mask with that index in maskSystem.
	 */
	List<CapsuleCard> charmIds;
	List<Button> charmButtons;
	List<Label> charmLabels;
	MaskSystem maskSystem;
    Button close;
	/**
	 * Seconds rendered since the loading wait ended; render uses it to delay labels when no
	 * thumbnail card exists.
	 */
	float renderAge;


	boolean forceOpenCharmsClicked;
	boolean charmsForceEnacted;
	/**
	 * Number of entries that are charms or items, counted in onCharmsGotten and reported when done
	 * is pressed.
	 */
	int collectionCards;
	
	/**
	 * Elapsed time against the delay in waitTimeWhileLoading; both are reset in open, and input,
	 * opening animation and drawing stay idle until the delay has passed.
	 */
	float waitAgeWhileLoading;
	float waitTimeWhileLoading;
	
	public ShopCapsuleToCharmsFragment(EngineController _engine,
			com.briradex.engine.EngineController.FragmentStateType _type) {
		super(_engine, _type);
		
		isInMainStack= true;
	}
	
	@Override
	public void init () {
		super.init();

		// Placeholder unit rectangles; their real positions and sizes are assigned in open.
		area1 = new Rectangle(0.0f,0.0f,1.0f,1.0f);
		area2 = new Rectangle(0.0f,0.0f,1.0f,1.0f);
		area3 = new Rectangle(0.0f,0.0f,1.0f,1.0f);
		allAreas = new ArrayList<Rectangle>();
		allAreas.add(area1);
		allAreas.add(area2);
		allAreas.add(area3);

		Color doneColor = Color.valueOf("f6c241");
		
        done = new Button(engine, 0, 0, 1, 1, false);
        done.setTexture(engine.game.assetProvider.shopButtonInside);
        done.setColor(doneColor);
        done.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
        done.setWobbleReact(true);
        done.setTextAlignment(1);
        done.setFontColor(new Color(0.15f,0.15f,0.15f,1.0f));
		done.setLabel(engine.languageManager.getLang("DONE"));

        close = new Button(engine,0,0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1f,1f,1f,1f));
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

		Color noshakeLabelColor = new Color(0.8f, 0.8f, 0.8f, 1f);

		// The maximum font scale is replaced per orientation in open.
		topLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge);
		topLabel.setSingleLine(true);
		topLabel.setAlign(Align.center);
		topLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.5f);
		topLabel.setColor(Color.WHITE);
		topLabel.setCenterVertically(true);
		topLabel.setContent(engine.languageManager.getLang("TITLE_TAP_TO_REVEAL"));
		topLabel.setSidePadding(0);

		maskSystem = new MaskSystem(engine);
		
		setBgVisible(false);
	}
	
	@Override
	public void open(boolean animate) {
		super.open(animate);
		
		soundPlayed = true;
		focusUserCapsule = engine.storeManager.getFocusUserCapsule();
		age = 0;
		
		forceOpenCharmsClicked = false;
		charmsForceEnacted = false;
		
		// The 0.8 s wait restarts on every open.
		waitTimeWhileLoading = 0.8f;
		waitAgeWhileLoading = 0;
		
		renderAge = 0;
		
		// Eight percent of the smaller screen dimension, used both to size the close button and to
		// inset it from the corner.
		float crossPadding = engine.mindim * 0.08f;
		
		// Landscape uses only the right half of the screen; portrait uses the full screen.
		if (engine.landscape == true) {
			currentBounds.set(engine.width * 0.5f, engine.height*0.0f, engine.width * 0.5f, engine.height * 1);
		} else {
			currentBounds.set(engine.width * 0.0f, engine.height*0.0f, engine.width * 1.f, engine.height*1);
		}
		
		// Set bounds
		
		area1.setHeight(currentBounds.height * 0.1f);
		// The band shares 0.1 + 0.76 + 0.14 add up to 1, so the three areas exactly fill the
		// bounds height.
		area2.setHeight(currentBounds.height * 0.76f);
		area3.setHeight(currentBounds.height * 0.14f);

		float heightDone = 0;
		// Each band is placed below the previous one, starting at the top. With height 1000 and y
		// 0: area1 gets y 900, area2 (760 high) y 140, area3 (140 high) y 0.
		for (Rectangle r : allAreas) {
			heightDone += r.height;
			r.set(currentBounds.x, currentBounds.y + currentBounds.height - heightDone, currentBounds.width, r.height);
		}
		
		// The title fills the middle 80% of the top band horizontally and 60% of its height,
		// starting 15% above the band's bottom.
		topLabel.setSize(area1.width * 0.8f, area1.height*0.6f);
		topLabel.setPosition(area1.x + area1.width * 0.1f, area1.y + area1.height * 0.15f);
		
		// Area's 2 will take care of itself
		
		done.set(area3.x + area3.width * 0.25f, area3.y + area3.height * 0.22f, area3.width * 0.5f, area3.height * 0.78f, false);
		// The close button is 1.1 × crossPadding square, starting crossPadding left of the right
		// edge and 0.95 × crossPadding below the top, so it overhangs the right edge by 0.1 and
		// the top by 0.15 of crossPadding.
		close.set(currentBounds.x + currentBounds. width * 1.0f - crossPadding, currentBounds.y + currentBounds.height * 1.f - crossPadding*0.95f, crossPadding*1.1f, crossPadding*1.1f, true);
		close.setWobbleReact(true);
		done.setWobbleReact(true);

		if (engine.landscape == true) {
			topLabel.setMaxFontScale(engine.game.assetProvider.fontScaleMedium);
		} else {
			topLabel.setMaxFontScale(engine.game.assetProvider.fontScaleXXLarge);
		}
		
	}
	
	@Override
	public void close () {
		super.close();

		// Leaving the fragment asks the net manager for shop overview info, so the shop screen
		// reflects the opened capsule.
		engine.netManager.getShopOverviewInfo();
		
	}
	
	public void preload() {
		super.preload();
	}
	
	public void updateOpen(float expectedDelta) {
		
		// Holds the opening animation until the loading wait set in open has elapsed; the counter
		// itself is advanced in render.
		if (waitAgeWhileLoading < waitTimeWhileLoading) return;
		
		super.updateOpen(expectedDelta);
	}
	
	public void render(SpriteBatch sb, float expectedDelta) {
		
		// The wait counter advances only here, so without rendering, input and the opening
		// animation stay blocked.
		waitAgeWhileLoading+=expectedDelta;
		
		if (waitAgeWhileLoading < waitTimeWhileLoading) return;
		
		super.render(sb, expectedDelta);
		renderAge += expectedDelta;
		
		sb.begin();
		
		sb.setColor(1f,1f,1f,1f);
		// The focused shop machine's background, when present, is drawn first behind everything
		// else.
		if (engine.storeManager.getFocusShopMachine().shopMachineBg != null) {
			engine.storeManager.getFocusShopMachine().shopMachineBg.render(sb,expectedDelta, currentBounds);
		}
		
		
		// A dark translucent strip covering exactly the title label's rectangle; the 0.0f terms
		// add nothing.
		sb.setColor(0,0,0, 0.8f);
		sb.draw(engine.game.assetProvider.pane, currentBounds.x, topLabel.getY() - currentBounds.height*0.0f, currentBounds.width, topLabel.getHeight() + currentBounds.height*0.0f);
		
		sb.setColor(1f,1f,1f,0.7f);
		age+= expectedDelta;
		
		topLabel.render(sb, expectedDelta, 1f);
		
		// Dark font for the done button's text; the color is set back to white afterwards for the
		// card labels.
		engine.game.assetProvider.fontMain.setColor(0.15f,0.15f,0.15f,1f);
		
		done.render(sb,expectedDelta);
		done.renderGildedBorder(sb, expectedDelta);
		
		if (engine.landscape == true) {
			done.renderText(sb, engine.game.assetProvider.fontMain,0.74f, engine.game.assetProvider.fontScaleLarge);
		} else {
			done.renderText(sb, engine.game.assetProvider.fontMain,0.74f, engine.game.assetProvider.fontScaleXXLarge * 1.1f);
		}
		
		engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
		
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
		
		int index = 0;
		
		boolean atLeastOneVisible = false;

		// index follows the same order as in onCharmsGotten, so it selects each card's mask.
		for (CapsuleCard c : charmIds) {
			if (maskSystem.shouldRenderUnderMask(index) == true) {
				if (c.cacheable != null) {
					// Cards are drawn only once marked ready for their mask.
					if (c.readyAndLoadedForMask == true) {
						c.cacheable.render(sb,expectedDelta, c.bounds.x, c.bounds.y, c.bounds.width);
						// Only thumbnail cards (charms and items) count as visible; currency
						// sprites do not set this flag.
						atLeastOneVisible = true;
					}
				} else if (c.currencySprite != null) {
					if (c.readyAndLoadedForMask == true) {
						c.currencySprite.draw(sb,1);
					}
				}
			}
			
			index++;
		}
		
		// Labels appear once any thumbnail card has been drawn, or, when there are no charms or
		// items at all, after 0.2 s of rendering.
		if (atLeastOneVisible == true || (collectionCards == 0 && renderAge > 0.2f)) {
			sb.setColor(0,0,0,0.5f);
			for (Label l : charmLabels) {
				sb.draw(engine.game.assetProvider.pane, l.getX(), l.getY(), l.getWidth(), l.getHeight());
			}
			
			for (Label l : charmLabels) {
				l.render(sb, expectedDelta, 1f);
			}
		}
		
		// Masks are drawn after the card pass has ended, so they lie on top of the cards and
		// labels.
		sb.end();
		sb.flush();
		
		maskSystem.render(sb, expectedDelta);
		
	}
	
	@Override
	public void updateInput (float expectedDelta) {
		super.updateInput(expectedDelta);
		
		// The base class still handles input during the loading wait; only this fragment's own
		// buttons are ignored.
		if (waitAgeWhileLoading < waitTimeWhileLoading) return;
		
		// While the close button is held down, the done and card buttons are not checked this
		// frame.
		boolean isClosed = (close.depressed == false);
		
		if (isClosed == false) return;
		
		// The count alert only appears when at least one charm or item was received; the fragment
		// closes either way.
		if (done.checkInput() == true) {
			if (collectionCards > 0) {
				engine.alertManager.alert(" You added " + collectionCards + " cards to your collection.");
			}
			close();
		}
		
		int index = 0;
		
		// Each button's position in the list is its mask and card index.
		for (Button b : charmButtons) {
			boolean clicked = b.checkInput();
			
			try {
				if (clicked == true) {
					FallApartMask4 m = maskSystem.getMask(index);

					SmartLog.log("Mask isErasing/isErased: " + m.isErasing() + "/" + m.isErased());
					
					// First tap on a card: its mask is not yet erasing or erased, so erasing
					// starts and the reward is announced.
					if (m.isErasing() == false && m.isErased() == false) {
						m.startErasing();
						CapsuleCard charmId = charmIds.get(index);
						
						// Play different sound
						
						if (charmId.isCharm == true) {
							StoreManager.CharmBase charm = engine.storeManager.getCharmBase(charmId.id);
							// Rarities 1 to 5 each pick a reveal sound; any other value plays
							// none.
							if (charm.getRarity() == 1) {
								engine.game.assetProvider.playSound(engine.game.assetProvider.shopRevealCard,1.0f);	
							} else if (charm.getRarity() == 2) {
								engine.game.assetProvider.playSound(engine.game.assetProvider.shopCardRare,1.0f);	
				    		} else if (charm.getRarity() == 3) {
				    			engine.game.assetProvider.playSound(engine.game.assetProvider.shopCardSuperRare,1.0f);
				    		} else if (charm.getRarity() == 4) {
				    			engine.game.assetProvider.playSound(engine.game.assetProvider.shopCardEpic,1.0f);
				    		} else if (charm.getRarity() == 5) {
				    			engine.game.assetProvider.playSound(engine.game.assetProvider.shopCardLegendary,1.0f);
				    		}
							// Rarity text falls back to "a normal" for every value other than 2 to
							// 5, including 1.
							String rarString = "a normal";
							if (charm.getRarity() == 2) {
								rarString = "a rare";
							} else if (charm.getRarity() == 3) {
								rarString = "a super-rare";
							} else if (charm.getRarity() == 4) {
								rarString = "an epic";
							} else if (charm.getRarity() == 5) {
								rarString = "a legendary";
							}
							
							engine.alertManager.alert("You received " + rarString + " " + charm.name + " charm!");
							
						} else if (charmId.isItem == true) {
							StoreManager.ItemBase item = engine.storeManager.getItemBase(charmId.id);
					
							if (item.getRarity() == 1) {
								engine.game.assetProvider.playSound(engine.game.assetProvider.shopRevealCard,1.0f);	
							} else if (item.getRarity() == 2) {
								engine.game.assetProvider.playSound(engine.game.assetProvider.shopCardRare,1.0f);	
				    		} else if (item.getRarity() == 3) {
				    			engine.game.assetProvider.playSound(engine.game.assetProvider.shopCardSuperRare,1.0f);
				    		} else if (item.getRarity() == 4) {
				    			engine.game.assetProvider.playSound(engine.game.assetProvider.shopCardEpic,1.0f);
				    		} else if (item.getRarity() == 5) {
				    			engine.game.assetProvider.playSound(engine.game.assetProvider.shopCardLegendary,1.0f);
				    		}
							
							String rarString = "a normal";
							
							if (item.getRarity() == 2) {
								rarString = "a rare";
							} else if (item.getRarity() == 3) {
								rarString = "a super-rare";
							} else if (item.getRarity() == 4) {
								rarString = "an epic";
							} else if (item.getRarity() == 5) {
								rarString = "a legendary";
							}
							
							engine.alertManager.alert("You received " + rarString + " " + item.name + " item!");
						} else if (charmId.isSoftCurrency) {
						
							engine.game.assetProvider.playSound(engine.game.assetProvider.shopRevealCard,1.0f);	
							engine.game.assetProvider.playSound(engine.game.assetProvider.wheelGumObtained,1.0f);
							// The currency flock starts from the centre of the card's square
							// bounds, with the card's currencyCount.
							engine.storeManager.flySoftCurrencyFlock(charmId.currencyCount, charmId.bounds.x + charmId.bounds.width * 0.5f, charmId.bounds.y + charmId.bounds.height * 0.5f);
							
						} else if (charmId.isHardCurrency) {
							engine.game.assetProvider.playSound(engine.game.assetProvider.shopRevealCard,1.0f);	
							engine.game.assetProvider.playSound(engine.game.assetProvider.wheelGemsObtained,1.0f);
							engine.storeManager.flyHardCurrencyFlock(charmId.currencyCount, charmId.bounds.x + charmId.bounds.width * 0.5f, charmId.bounds.y + charmId.bounds.height * 0.5f);
						}
						
						
						
					} else {
						// Tap on a mask that is already erasing or erased: charms and items open
						// their focus fragment; currency cards do nothing.
						CapsuleCard charmId = charmIds.get(index);
						
						if (charmId.isCharm == true) {
						
							StoreManager.CharmBase charm = engine.storeManager.getCharmBase(charmId.id);
							// The base charm becomes the focus and any user-charm focus is cleared
							// before the focus fragment opens.
							engine.storeManager.setFocusCharmBase(charm);
							engine.storeManager.forgetUserCharmFocus();
							
							engine.game.openFragment(EngineController.FragmentStateType.USER_CHARM_FOCUS, true);
							
						}
						
						if (charmId.isItem == true) {
							StoreManager.ItemBase item = engine.storeManager.getItemBase(charmId.id);
							// Same order as for charms: set the base item focus, clear user item
							// focus, then open.
							engine.storeManager.setFocusItemBase(item);
							engine.storeManager.forgetUserItemFocus();
							
							engine.game.openFragment(EngineController.FragmentStateType.USER_ITEM_FOCUS, true);
						}
						
					}
				}
			} catch (Exception e) {
				
			}
			
			// index advances outside the try block, so buttons and masks stay aligned even if
			// handling one card throws.
			index++;
		}	
	
	}
	
	public void dispose () {
		super.dispose();
		
		// maskSystem is only created in init, so it can be null here.
		if (maskSystem != null) {
			maskSystem.clear();
		}
	}
	
	public void onCharmsGotten (List<CapsuleCard> _charmIds) {
		// Lists are created on first use and cleared on every call, so a repeated call replaces
		// all earlier cards, labels, buttons and masks.
		if (charmIds == null) charmIds = new ArrayList<CapsuleCard>();
		if (charmButtons == null) charmButtons = new ArrayList<Button>();
		if (charmLabels == null) charmLabels = new ArrayList<Label>();
		
		charmIds.clear();
		charmLabels.clear();
		charmButtons.clear();
		
		maskSystem.clear();
		charmIds.addAll(_charmIds);
		collectionCards = 0;
		
		// Grid shape by count: one card is 1×1, two are one column of two rows, more use two
		// columns with size/2 rows, e.g. 4 gives 2×2 and 5 gives 2, raised to 3 below.
		int numCols = 1;
		int numRows = 1;
		
		if (_charmIds.size() > 2) {
			numCols = 2;
			numRows = _charmIds.size() / (numCols);
		}
		
		if (_charmIds.size() == 2) {
			numCols = 1;
			numRows = 2;
		}
		
		if (_charmIds.size() == 5) {
			numRows = 3;
		}
		
		// Each card takes 90% of a column's width; its height is capped at its width, so general
		// cards are never taller than wide.
		float charmWidth = 0.9f * area2.width / numCols;
		
		float paddingYFactorInner = 0.07f; 
		
		// Horizontal gap is 10% of width/(numCols+1). For a 1000 wide band and two columns:
		// charmWidth 450, gap 33.3, columns start at 33.3 and 516.7.
		float paddingX = 0.1f * (area2.width / (numCols + 1));
		float paddingY = paddingYFactorInner * (area2.height / numRows);
		float charmHeight = 0.93f * area2.height / numRows;
		
		if (charmHeight > charmWidth) charmHeight = charmWidth;
		
		float offsetYCenter = 0.01f;
		offsetYCenter = offsetYCenter * area2.height;
		
		// Layout adjustments depending on the number of cards
		if (_charmIds.size() == 1) {
			// A single card is 60% wide; with gap 0.4 × 1000/2 = 200 on a 1000 band it spans 200
			// to 800, centred.
			charmWidth = 0.6f * area2.width / numCols;
			paddingX = 0.4f * (area2.width / (numCols + 1));
			charmHeight = 0.6f * area2.height / numRows;
			
			if (charmHeight > charmWidth) charmHeight = charmWidth;
			
			paddingY = 0.2f * (area2.height / numRows);
			offsetYCenter = -0.05f * area2.height;
		}
		
		if (_charmIds.size() == 2) {
			charmWidth = 0.6f * area2.width / numCols;
			paddingX = 0.4f * (area2.width / (numCols + 1));
			charmHeight = 0.8f * area2.height / numRows;
			
			// For two cards the width is capped at 1.2 × height instead of capping height by
			// width.
			if ( charmWidth > charmHeight * 1.2f) charmWidth =  charmHeight*1.2f;
			
			paddingY = 0.1f * (area2.height / numRows);
			offsetYCenter = 0.0f * area2.height;
		}
		
		if (_charmIds.size() == 3) {
			paddingY = paddingYFactorInner * (area2.height / numRows);
			// In landscape the three- and four-card layouts shrink cards to 80% height and use a
			// smaller row gap.
			if (engine.landscape == true) {
				paddingY = 0.02f * (area2.height / numRows);
				charmHeight = charmHeight * 0.8f;
			}
			offsetYCenter = -0.03f * area2.height;
		}
		
		if (_charmIds.size() == 4) {
			paddingY = 0.12f * (area2.height / numRows);
			if (engine.landscape == true) {
				paddingY = 0.02f * (area2.height / numRows);
				charmHeight = charmHeight * 0.8f;
			}
			offsetYCenter = -0.10f * area2.height;
		}

		// In landscape every layout below five cards drops the vertical offset set above.
		if (_charmIds.size() < 5 && engine.landscape == true) offsetYCenter = 0.f * area2.height;
		
		float xStacker = 0;
		int onCharm = 0;
		for (CapsuleCard c : charmIds) {
			Rectangle newBound = new Rectangle(0,0,1,1);
			Rectangle realBound = new Rectangle(0,0,1,1);
			
			// Column is onCharm % numCols and row is onCharm / numCols; rows hang downward from
			// area2's top, less 0.8 × paddingY and shifted by offsetYCenter.
			newBound.x = area2.x + paddingX + (onCharm % numCols) * (charmWidth + paddingX);
			newBound.y = area2.y + offsetYCenter + area2.height - 0.8f * paddingY - (onCharm / numCols) * (charmHeight + paddingY) - charmHeight;
			newBound.width = charmWidth;
			newBound.height = charmHeight;
			
			// The odd last card of three or five is centred horizontally instead of sitting in the
			// left column.
			if (_charmIds.size() == 3 && onCharm == 2) {
				newBound.x = area2.x + area2.width * 0.5f - 0.5f * charmWidth;
			}
			
			if (_charmIds.size() == 5 && onCharm == 4) {
				newBound.x = area2.x + area2.width * 0.5f - 0.5f * charmWidth;
			}
			
			// With aspect 1 realBound becomes the largest centred square inside the grid cell; a
			// 450×300 cell gives a 300×300 square starting 75 in from its left.
			fitRectangleInsideAnother(newBound, realBound, 1f);
			c.bounds = realBound;
			c.encompassingBounds = newBound;
			
			// Only charms and items are counted as collection cards and get a thumbnail.
			if (c.isCharm == true) {
				c.cacheable = engine.storeManager.getCharmBase(c.id).getImageThumbnail();
				collectionCards++;
			} else if (c.isItem == true) {
				c.cacheable = engine.storeManager.getItemBase(c.id).getImageThumbnail();
				collectionCards++;
			} else if (c.isHardCurrency == true || c.isSoftCurrency) {
				
				Sprite spriteReplaceable = null;
				
				if (c.isSoftCurrency == true) {
					spriteReplaceable = new Sprite(engine.game.assetProvider.softCur);
				} else if (c.isHardCurrency == true) {
					spriteReplaceable = new Sprite(engine.game.assetProvider.shopGemPile);
				}
				
				Rectangle innerCurrencyBox = new Rectangle(0,0,1,1);
				// The currency sprite box is fitted inside the square using the sprite region's
				// own aspect ratio.
				fitRectangleInsideAnother(realBound, innerCurrencyBox, (float)spriteReplaceable.getRegionWidth() / (float)spriteReplaceable.getRegionHeight());
				
				if (c.isSoftCurrency == true) {
					// Soft currency fills the middle 60% of its box with 20% margins; gems fill
					// 80% with 10% margins.
					spriteReplaceable.setPosition(innerCurrencyBox.x + innerCurrencyBox.width*0.2f,innerCurrencyBox.y + innerCurrencyBox.height*0.2f );
					spriteReplaceable.setSize(innerCurrencyBox.width * 0.6f, innerCurrencyBox.height * 0.6f);
				} else if (c.isHardCurrency == true) {
					spriteReplaceable.setPosition(innerCurrencyBox.x + innerCurrencyBox.width*0.1f,innerCurrencyBox.y + innerCurrencyBox.height *0.1f );
					spriteReplaceable.setSize(innerCurrencyBox.width * 0.8f, innerCurrencyBox.height *0.8f);
				}
				
				c.currencySprite = spriteReplaceable;
			}
			
			Label charmLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
			
			if (engine.landscape == true) {
				charmLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall);
			}
			
			charmLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
			charmLabel.setColor(Color.WHITE);
			charmLabel.setAlign(Align.center);
			charmLabel.setCenterVertically(true);
			charmLabel.setSingleLine(true);
			// The label is a strip across the bottom 18% of the card's square.
			charmLabel.setSize(realBound.width, realBound.height * 0.18f);
			charmLabel.setPosition(realBound.x, realBound.y);
			
			charmLabel.setContent(c.name);
					
			
			// The button covers the card's square, and its bounds define the mask area with the
			// same index.
			Button b = new Button(engine, realBound.x, realBound.y, realBound.width, realBound.height, false);

			// Set the mask area
			maskSystem.initMask(b.bounds, onCharm);
			maskSystem.setMaskColor(onCharm, Color.WHITE);
			
			// The card back comes from the rarity of the capsule stored by open.
			c.cardWrapper = engine.storeManager.getShopCard(focusUserCapsule.rarity, true);
			
			maskSystem.setMaskCard(onCharm, c);
			
			charmLabels.add(charmLabel);
			charmButtons.add(b);
			
			
			
			onCharm++;
			xStacker += 1;
		}
		
		
	}
	
	/**
	 * Sizes rectangle to aspectRatioDesired so it fits inside primaryGuideRectangle and centres it
	 * there. A guide wider than the ratio keeps its height: 400×200 with ratio 1 gives 200×200
	 * placed 100 in from the guide's left. Otherwise the width is kept and the height derived.
	 */
	private static void fitRectangleInsideAnother (Rectangle primaryGuideRectangle, Rectangle rectangle, float aspectRatioDesired) {
		if (primaryGuideRectangle.width/primaryGuideRectangle.height > aspectRatioDesired) {
			// Height bound true
			rectangle.height = primaryGuideRectangle.height;
			rectangle.width = rectangle.height * aspectRatioDesired;
		} else {
			// Width bound true
			rectangle.width = primaryGuideRectangle.width;
			rectangle.height = rectangle.width / aspectRatioDesired;
		}
		
		// Center the rectangle inside the guide rectangle
		
		rectangle.x = primaryGuideRectangle.x + primaryGuideRectangle.width * 0.5f - rectangle.width * 0.5f;
		rectangle.y = primaryGuideRectangle.y + primaryGuideRectangle.height * 0.5f - rectangle.height * 0.5f;
	}
}
