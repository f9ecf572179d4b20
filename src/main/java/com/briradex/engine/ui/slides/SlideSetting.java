/*
 * Draws one row of the settings list and carries out what a tap on it does. The row shows a
 * localized preference title with a checkbox when the preference is togglable, or an arrow icon
 * when it is not. init builds the two buttons and sets the starting geometry, and updateUi lays
 * them out again from the scroller's position. render and renderText draw the row. updateInput
 * handles checkbox toggles, some of which go through confirmation popups, and hands other row taps
 * to onOpenClicked. checkSettingsGraphics copies the stored toggle value into the checkbox texture
 * and isChecked after init and after every checkbox click.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideSetting extends SlideBase
{
  /**
   * Sets the title and the checkable flag, and chooses which branch onOpenClicked and updateInput
   * take.
   */
  PrefType type;
  Button itemIcon;
  Button checkButton;
  /**
   * Holds the stored toggle value as of the last checkSettingsGraphics call, so during updateInput
   * it is the value before the click and !isChecked is the value the click asks for.
   */
  boolean isChecked;
  /**
   * Chooses whether render draws checkButton or itemIcon.
   */
  boolean isCheckable;
  boolean isGrayedOut;
  public int rank;
  public int exp;
  public Rectangle checkBounds;
  Rectangle textBounds;

  public SlideSetting(EngineController w)
  {
    super(w);
  }

  /**
   * bottom is used as the row's left x and height as its width, while the row height is 16% of
   * height; top is the row's upper edge.
   */
  public void init(PrefType p_type, int rank, float top, float bottom, float height, Pane parentPane)
  {
    this.type = p_type;
    this.title = engine.languageManager.getLang(p_type.getTitle());
    this.isCheckable = p_type.getTogglable();
    setParentPane(parentPane);
    isOpen = false;
    opening = false;
    closing = false;
    openAge = 0.0f;
    wobbleIntensity = 0.0f;
    // Example: height 1000 gives fullHeight 160, marginX 40 and marginY 12.8, so drawBounds is 920
    // wide and 134.4 tall.
    float fullHeight = height * 0.16f;
    float offsetY = top - fullHeight;
    marginBounds.set(bottom, offsetY, height, fullHeight);
    marginX = height * .04f;
    marginY = fullHeight * .08f;
    depressed = false;
    buttons = new ArrayList<Button>();
    drawBounds.set(marginX + bottom,
                   marginY + offsetY,
                   height - marginX * 2.0f,
                   fullHeight - marginY * 2.0f);
    checkBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.02f,
                                drawBounds.y + drawBounds.height * 0.05f,
                                drawBounds.height * 0.9f,
                                drawBounds.height * 0.9f);
    // The y and height start at zero; updateUi sets the x, y and width each layout pass.
    textBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.16f, 0.0f, height * 0.88f, 0.0f);

    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
    sound = engine.game.assetProvider.buttonSound;
    TextureRegion buttonTex = engine.game.assetProvider.slideArrowRight;
    float buttonHeight = drawBounds.height * 0.3f;
    // Keeps the arrow texture's aspect ratio; a 32x64 region with buttonHeight 30 gets width 15.
    float buttonWidth = buttonHeight * ((float) buttonTex.getRegionWidth() / (float) buttonTex.getRegionHeight());
    itemIcon = new Button(engine,
                                drawBounds.x + drawBounds.width * 0.87f,
                                drawBounds.y + drawBounds.height * 0.2f,
                                   buttonWidth,
                                   buttonHeight,
                                   false);
    itemIcon.setTexture(buttonTex);
    itemIcon.setColor(new Color(0.9f, 0.9f, 0.9f, 1.f));
    itemIcon.setWobbleReact(true);
    itemIcon.setLabel(" ");
    itemIcon.setSound(engine.game.assetProvider.buttonSound);

    // The checkbox is a square whose side is 12% of engine.mindim, whatever the row size.
    checkButton = new Button(engine,
                             drawBounds.x + drawBounds.width * 0.87f,
                             drawBounds.y + drawBounds.height * 0.1f,
                             engine.mindim * 0.12f,
                             engine.mindim * 0.12f,
                             false);
    checkButton.setTexture(engine.game.assetProvider.checkNo);
    checkButton.setColor(new Color(0.9f, 0.9f, 0.9f, 1.f));
    checkButton.setWobbleReact(true);
    checkButton.setLabel(" ");
    checkButton.setSound(engine.game.assetProvider.buttonSound);

    color = engine.specializer.settingsSlideColor;
    // Needs checkButton to exist already, because it may swap that button's texture.
    checkSettingsGraphics();
  }

  /**
   * Empty override, so requests to lock this row open have no effect.
   */
  @Override
  public void lockOpen()
  {
  }

  /**
   * The row height here is fixed at 14% of engine.mindim, unlike init's height-based value, while
   * marginX and marginY keep their init values; with mindim 700 the row spans y-98 to y.
   */
  @Override
  public void updateUi(float x, float y, float width, float alpha)
  {
    modAlpha = alpha;
    float fullHeight = engine.mindim * 0.14f;
    float offsetY = y - fullHeight;
    marginBounds.set(x, offsetY, width, fullHeight);
    drawBounds.set(x + marginX,
                   offsetY + marginY,
                   width - marginX * 2.0f,
                   fullHeight - marginY * 2.0f);
    // A square whose side is 12% of the row width.
    checkBounds.set(drawBounds.x + drawBounds.width * 0.03f,
                    drawBounds.y + drawBounds.height * 0.03f,
                    drawBounds.width * 0.12f,
                    drawBounds.width * 0.12f);
    textBounds.setY(drawBounds.y + drawBounds.height * 0.62f);
    textBounds.setX(drawBounds.x + drawBounds.width * 0.05f);

    textBounds.setWidth(drawBounds.width * 0.87f);
    itemIcon.set(drawBounds.x + drawBounds.width * 0.93f,
                 drawBounds.y + drawBounds.height * 0.3f);
    // Right-aligns the checkbox with a 1% inset and centres it vertically, whatever its size.
    checkButton.set(drawBounds.x + drawBounds.width * 0.99f - checkButton.bounds.width,
                    drawBounds.y + drawBounds.height * 0.5f - checkButton.bounds.height * 0.5f);
    // The layout height is the margin box plus whatever height the extra area currently has.
    fullBounds.set(marginBounds.x,
                   marginBounds.y,
                   marginBounds.width,
                   marginBounds.height + extraDrawBounds.height);
  }

  @Override
  public void render(SpriteBatch batch, float delta)
  {
    batch.setColor(color);
    if (depressed)
    {
      batch.setColor(depressedColor);
    }
    // The final tint uses the slide colour at the scroller-supplied alpha, so the shadow fades
    // with the list.
    batch.setColor(color.r, color.g, color.b, 1.0f * modAlpha);

    batch.draw(engine.game.assetProvider.slideShadow,
               drawBounds.x,
               drawBounds.y,
               drawBounds.width,
               drawBounds.height);

    // A checkable row shows only the checkbox and any other row shows only the arrow.
    if (isCheckable)
    {
      checkButton.renderWithAlpha(batch, delta, modAlpha);
    }
    else itemIcon.renderWithAlpha(batch, delta, modAlpha);
  }

  @Override
  public void renderText(SpriteBatch batch, float delta)
  {
    engine.game.assetProvider.fontMain.setColor(1.f, 1.f, 1.f, modAlpha * 1.0f);
    // The shared font's scale is set again on every draw because other code changes it.
    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.8f);
    // Wraps the title at 80% of the text width and places it at 59% of the row height.
    engine.game.assetProvider.fontMain.draw(batch, title, textBounds.x, drawBounds.y + drawBounds.height * 0.59f, textBounds.width * 0.8f, 10, true);
  }

  /**
   * Chooses the action from type; types with no branch only play the button sound.
   */
  @Override
  public void onOpenClicked()
  {
    if (type == PrefType.SIGN_OUT)
    {
      engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_SIGN_OUT"));
      engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.SIGN_OUT);
      engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
    }
    else if (type == PrefType.LICENSES)
    {
      // Attribution text is built in the code here and is not localized.
      String licenseText = "Attributions" + ":\n\n" +
          "LIBGDX" + "\n" +
          "https://libgdx.badlogicgames.com/" + "\n\n" +
          "Twitter Emojis for Everyone" + "\n" +
          "https://github.com/twitter/twemoji" + "\n\n" +
          "SAMPLEAUDIO Sound Effects" + "\n" +
          "https://freesound.org/people/sampleaudio/";
      engine.fragmentManager.setGeneralFramentMessage(licenseText);
      engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.GENERAL_TEXT);
      engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
    }
    else if (type == PrefType.LANGUAGE)
    {
      engine.game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK_ALL, true);
    }
    else if (type == PrefType.RULES)
    {
      engine.game.openFragment(EngineController.FragmentStateType.WALL_CONTENT_AGREEMENT, true);
      engine.game.setRulesTitle(engine.languageManager.getLang("PREF_RULES"));
    }
    else if (type == PrefType.EMAIL)
    {
      engine.game.openFragment(EngineController.FragmentStateType.EMAIL_CHANGER, true);
    }
    else if (type == PrefType.BOARD_SETTINGS)
    {
      // Closes the settings fragment before opening the wall settings fragment.
      engine.game.closeFragment(EngineController.FragmentStateType.SETTINGS);
      engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS, true);
    }
    else if (type == PrefType.DOWNLOADABLE_GRAPHICS)
    {
      engine.assetCacher.onUserRequestsCheckAssetPrefix();
    }
    // Runs for every type, including those with no branch above.
    engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
  }

  /**
   * Non-togglable types leave the checkbox texture and isChecked unchanged.
   */
  public void checkSettingsGraphics()
  {
    if (type.getTogglable())
    {
      boolean state = engine.userPrefs.getTogglableSetting(type);
      if (state)
      {
        checkButton.setTexture(engine.game.assetProvider.checkYes);
        isChecked = true;
      } else
      {
        checkButton.setTexture(engine.game.assetProvider.checkNo);
        isChecked = false;
      }
    }
  }

  /**
   * A checkbox click is handled first; a row tap then opens the row only if the checkbox is not
   * held down.
   */
  @Override
  public void updateInput()
  {
    if (checkButton.checkInput())
    {
      if (type.getTogglable())
      {
        // Switching PM_DISABLED on only opens an "are you sure" popup and does not toggle here,
        // while switching it off toggles at once and shows an alert; PM_FROM_FRIENDS_ONLY below
        // follows the same pattern.
        if (type == PrefType.PM_DISABLED)
        {
          if (isChecked == false)
          {
            engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_DISABLE_PMS"));
            engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DISABLE_PMS_ARE_YOU_SURE);
            engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
          } else
          {
            engine.userPrefs.toggleSetting(type);
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_PMS_ENABLED"));
          }
          engine.actionResolver.trackEvent("Settings", "" + type.name(), "checked: " + !isChecked);
        } else if (type == PrefType.PM_FROM_FRIENDS_ONLY)
        {
          if (isChecked == false)
          {
            engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_ONLY_ACCEPT_PM_FROM_FRIENDS"));
            engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.PMS_FROM_FRIENDS_ONLY_ARE_YOU_SURE);
            engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
          } else
          {
            engine.userPrefs.toggleSetting(type);
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_PMS_NOT_JUST_FRIENDS_ANYMORE"));
          }
          engine.actionResolver.trackEvent("Settings", "" + type.name(), "checked: " + !isChecked);
        } else if (type == PrefType.ROOM_BG_IMAGES || type == PrefType.ROOM_BG_EFFECTS)
        {
          engine.userPrefs.toggleSetting(type);
          engine.game.updateRoomRendering();
          // isChecked still holds the value before the click, so false means background images
          // were just switched on.
          if (type == PrefType.ROOM_BG_IMAGES && isChecked == false)
          {
            engine.roomManager.onUserSwitchedBgImagesOn();
          }
          engine.actionResolver.trackEvent("Settings", "" + type.name(), "checked: " + !isChecked);
        } else
        {
          engine.userPrefs.toggleSetting(type);
          // Feed-related toggles send the newly stored value to the network manager and are
          // tracked under a separate event category.
          if (type.isFeedRelated())
          {
            engine.netManager.updateFeedListenSetting(type, engine.userPrefs.getTogglableSetting(type));
            engine.actionResolver.trackEvent("Feed/Wall Settings", "" + type.name(), "checked: " + !isChecked);
          } else
          {
            engine.actionResolver.trackEvent("Settings", "" + type.name(), "checked: " + !isChecked);
          }
        }
      }
      // Refreshes after every checkbox click, including the popup paths where nothing was stored,
      // so the texture matches the stored prefs.
      checkSettingsGraphics();
    }
    // Stops a press on the checkbox from also opening the row.
    if (checkInput() && checkButton.depressed == false)
    {
      onOpenClicked();
    }
  }
}
