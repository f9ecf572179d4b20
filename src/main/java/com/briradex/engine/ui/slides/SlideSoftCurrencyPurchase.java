/*
 * Draws one store row for a purchasable soft-currency item, with its name, its localized price, a
 * currency icon widget and a green Buy button that passes the item to the store manager. init
 * builds the labels, button and widget and gives the row its starting bounds. updateUi moves them
 * on every layout pass but sizes them only on the first pass. renderShapes advances a fade and
 * slide-in tween and draws the rounded background. renderText fills in the price once the store
 * supplies it, and a tap elsewhere on the row toggles the slide open or closed.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ShapeHelper;
import com.briradex.engine.StoreManager;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CurrencyWidget;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideSoftCurrencyPurchase extends SlideBase
{
  CurrencyWidget softCurWidget;
  /**
   * tweenAlpha rises from 0 to 1 at three units per second, so the entrance takes about a third of
   * a second.
   */
  float tweenedX, tweenedY, tweenAlpha;
  float age;
  float minHeight;
  Label titleLabel;
  Label priceLabel;
  /**
   * One-shot flags: labelSizeSet makes sizing happen on the first layout pass only, and
   * priceLabelSet stops the price from being copied more than once.
   */
  boolean labelSizeSet, priceLabelSet;
  Button collectRewardButton;
  Color bgColor;
  /**
   * Supplies the title at init and the localPrice polled in renderText.
   */
  StoreManager.StorePurchasable storePurchasable;

  public SlideSoftCurrencyPurchase(EngineController w)
  {
    super(w);
  }

  public void init(Pane parentPane, StoreManager.StorePurchasable storePurchasable)
  {
    this.storePurchasable = storePurchasable;
    this.title = storePurchasable.name;
    setParentPane(parentPane);
    isOpen = false;
    opening = false;
    closing = false;
    openAge = 0.0f;
    wobbleIntensity = 0.0f;
    bgColor = Color.WHITE;
    titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
    titleLabel.setSingleLine(false);
    titleLabel.setAlign(8);
    titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
    titleLabel.setTopPadding(0.0f);
    titleLabel.setBottomPadding(0.0f);
    titleLabel.setColor(Color.BLACK);
    titleLabel.setCenterVertically(true);

    priceLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
    priceLabel.setSingleLine(false);
    priceLabel.setAlign(16);
    priceLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
    priceLabel.setTopPadding(0.0f);
    priceLabel.setBottomPadding(0.0f);
    priceLabel.setColor(Color.BLACK);
    priceLabel.setCenterVertically(true);

    collectRewardButton = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
    collectRewardButton.setTexture(engine.game.assetProvider.buttonShaded);
    collectRewardButton.setColor(Color.GREEN);
    collectRewardButton.setWobbleReact(true);
    collectRewardButton.setLabel("Buy");
    collectRewardButton.setTextAlignment(Align.center);

    float totalWidth = parentPane.drawBounds.width;
    // The row height is 16% of the pane width; a 600-wide pane gives 96.
    float totalHeight = parentPane.drawBounds.width * 0.16f;
    float totalTop = parentPane.drawBounds.y;

    age = 0.0f;
    tweenedX = 0.0f;
    tweenedY = 0.0f;
    tweenAlpha = 0.0f;
    marginBounds.set(parentPane.drawBounds.width, totalTop, totalWidth, totalHeight);
    marginX = totalWidth * 0.02f;
    marginY = engine.mindim * 0.008f;
    depressed = false;
    buttons = new ArrayList<Button>();

    drawBounds.set(parentPane.drawBounds.x + marginX,
        totalTop + marginY,
        totalWidth - marginX * 2.0f,
        totalHeight - marginY * 2.0f);

    minHeight = engine.mindim * 0.084f;
    sound = engine.game.assetProvider.buttonSound;
    extraTargetHeight = engine.mindim * 0.11f;
    // The extra area sits just below the row, and its drawn bounds start at zero height at the
    // row's bottom edge.
    extraTargetBounds.set(drawBounds.x + marginX, drawBounds.y - extraTargetHeight, drawBounds.width - marginX * 2.0f, extraTargetHeight);
    extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0.0f);

    titleLabel.setContent(title);
    softCurWidget = new CurrencyWidget(engine, true);

    initExtra();
  }

  @Override
  public void initExtra()
  {
  }

  @Override
  public void updateUi(float x, float y, float width, float alpha)
  {
    // The base layout runs first, then drawBounds and marginBounds are replaced with a fixed
    // height; with mindim 800 the row is 112 tall and the margin box is 124.8.
    super.updateUi(x, y, width, alpha);
    float fullHeight = engine.mindim * 0.14f;
    float modFullHeight = fullHeight + marginY * 2.0f;
    float totalTop = y - fullHeight;
    drawBounds.set(x + marginX, totalTop + marginY, width - marginX * 2.0f, fullHeight);
    marginBounds.set(x, totalTop, width, modFullHeight);

    // The extra area is 110% of the pane width.
    extraTargetBounds.set(marginBounds.x + drawBounds.width * 0.02f, drawBounds.y - extraTargetHeight, parentPane.drawBounds.width * 1.1f, extraTargetHeight);
    fullBounds.set(marginBounds.x,
        extraDrawBounds.y,
        marginBounds.width,
        marginBounds.height + extraDrawBounds.height);

    titleLabel.setPosition(drawBounds.x + drawBounds.width * 0.16f, drawBounds.y + drawBounds.height * 0.5f);
    priceLabel.setPosition(drawBounds.x + drawBounds.width * 0.16f, drawBounds.y + drawBounds.height * 0.0f);
    collectRewardButton.set(drawBounds.x + drawBounds.width * 0.8f, drawBounds.y + drawBounds.height * 0.2f);
    softCurWidget.setPos(drawBounds.x + drawBounds.width * 0.03f, drawBounds.y + drawBounds.height * 0.22f);
    // Sizes are set once, so later width changes move these elements but do not resize them.
    if (labelSizeSet == false)
    {
      titleLabel.setSize(drawBounds.width * 0.6f, drawBounds.height * 0.5f);
      priceLabel.setSize(drawBounds.width * 0.5f, drawBounds.height * 0.5f);
      // Keeps the button's position and gives it 14% of the row width and 70% of its height.
      collectRewardButton.set(collectRewardButton.bounds.x, collectRewardButton.bounds.y, drawBounds.width * 0.14f, drawBounds.height * 0.7f);
      softCurWidget.setSize(drawBounds.height * 0.56f, drawBounds.height * 0.56f);
      labelSizeSet = true;
    }
  }

  @Override
  synchronized public void renderShapes(SpriteBatch batch, float delta)
  {
    age += delta;
    tweenAlpha += delta * 3.0f;
    if (tweenAlpha > 1.0f)
    {
      tweenAlpha = 1.0f;
    }
    else
    {
      // While the tween is running, a UI update is scheduled every frame so the scroller keeps
      // laying the list out again.
      parentPane.parentScroller.scheduleUiUpdate();
    }
    float bounceFactor = 0.0f;
    if (tweenAlpha < 1.0f && tweenAlpha > 0.5f)
    {
      bounceFactor = (((float) Math.cos(((tweenAlpha - 0.5f) * 6.285f /*PI * 2.0f*/)) - 1.0f) * engine.mindim * 0.3f * (1.0f - tweenAlpha));
    }
    if (engine.landscape)
    {
      // The offset shrinks to zero as the tween ends; in landscape with mindim 800 and tweenAlpha
      // 0.5, tweenedX is 116.
      tweenedX = (1.0f - tweenAlpha) * engine.mindim * 0.29f + 0.0f;
      tweenedY = (1.0f - tweenAlpha) * engine.mindim * 0.08f + 0.0f;
    }
    else
    {
      tweenedX = (1.0f - tweenAlpha) * engine.mindim * 0.05f + 0.0f;
      tweenedY = 0.0f - (1.0f - tweenAlpha) * engine.mindim * 0.23f;
    }

    ShapeHelper shapeHelper = engine.shapeHelper;
    // The background is shifted by tweenedX only, faded by both alphas and given corners 2% of
    // mindim.
    shapeHelper.drawRoundedRectMid(batch, bgColor.r, bgColor.g, bgColor.b, 1.0f,
        tweenedX + drawBounds.x,
        drawBounds.y,
        drawBounds.width,
        drawBounds.height,
        0.02f * engine.mindim,
        modAlpha * tweenAlpha);
  }

  @Override
  public void render(SpriteBatch batch, float delta)
  {
    // The button and currency widget are drawn at full alpha, without the tween fade.
    collectRewardButton.render(batch, delta);
    softCurWidget.render(batch, delta, 1.0f);
  }

  @Override
  public void renderCachebles(SpriteBatch batch, float delta)
  {
  }

  @Override
  public void renderText(SpriteBatch batch, float delta)
  {
    // The localized price can be null or empty at first, so it is checked on each text render
    // until a non-empty value arrives.
    if (priceLabelSet == false && storePurchasable.localPrice != null && storePurchasable.localPrice.length() > 0)
    {
      priceLabel.setContent(storePurchasable.localPrice);
      priceLabelSet = true;
    }
    titleLabel.render(batch, delta, tweenAlpha * modAlpha);
    priceLabel.render(batch, delta, tweenAlpha * modAlpha);

    engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, tweenAlpha * modAlpha);
    // The font colour is set just before the button text so that text fades with the tween.
    collectRewardButton.renderText(batch, engine.game.assetProvider.fontMain, 0.62f, engine.game.assetProvider.fontScaleSmall);
  }

  @Override
  public void onOpenClicked()
  {
    if (isOpen)
    {
      close();
    }
    else
    {
      open();
    }
    engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
  }

  @Override
  public void updateInput()
  {
    // While the list is probably scrolling, taps are ignored and the pressed state is cleared.
    if (probablyScrolling)
    {
      depressed = false;
    }
    else
    {
      if (collectRewardButton.checkInput())
      {
        // After a Buy tap the row's pressed state is cleared.
        engine.storeManager.attemptPurchase(storePurchasable);
        depressed = false;
      }
      if (checkInput())
      {
        onOpenClicked();
      }
    }
  }

  /**
   * Only calls the base open.
   */
  @Override
  public void open()
  {
    super.open();
  }
}
