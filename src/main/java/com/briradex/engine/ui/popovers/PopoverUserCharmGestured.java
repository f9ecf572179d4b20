/*
 * Shows another user's activity as an animated feed card: an avatar square on the left, the
 * username in a darker title strip, a message split into main and sub text, a right-aligned time
 * string, and a tappable charm thumbnail. The init method must run first, because it creates the
 * Report and Settings buttons and the charm hit button that updateUi, the render methods and
 * updateInput all use. Each frame, render advances an age counter that drives a fade-in, an
 * optional fade-out with a folding effect, and a final hand-off to the popover manager. The
 * xTweener and yTweener offsets that render computes are then reused by renderCachebles and
 * renderText, so all parts move together. updateInput toggles the extra buttons, routes taps to
 * the report, settings, charm focus or base handlers, and resets age to extend or end the card's
 * life.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CharmImageThumbnail;
import com.briradex.engine.ui.element.Pane;

public class PopoverUserCharmGestured extends PopoverBase
{
    public UserCG otherUser;

    Button charmPlaceholder;
    CharmImageThumbnail charmImageThumbnail;
    boolean charmHasBeenSized;
    Rectangle charmBounds;
    int userCharmId;

    Sprite reportSprite;
    Sprite settingsSprite;

    public PopoverUserCharmGestured(EngineController engine)
    {
        super(engine);
        // Starts as an empty string so renderText always has a non-null string to pass to the font
        // draw call.
        timeAgoMessage = "";
    }

    @Override
    public void init(Object object, boolean flip, float messageWidth, float messageHeight, float yTweener, Pane pane, Color paneColor, String label)
    {
        super.init(object, flip, messageWidth, messageHeight, yTweener, pane, paneColor, label);
        // The init object must be a UserCG; any other type throws ClassCastException here.
        otherUser = (UserCG) object;
        // The label is kept raw here; renderText later splits it at the "<subl>" marker into
        // message and sub-message.
        super.message = label;

        // Creates the two extra buttons and their icon sprites, which updateUi and render use
        // without null checks.
        initExtra();
        subMessageLabel.setColor(Color.WHITE);
        messageLabel.setColor(Color.WHITE);
        titleLabel.setColor(Color.WHITE);
        // A 1x1 placeholder that only becomes a real hit area once renderCachebles moves it over
        // the drawn charm each frame.
        charmPlaceholder = new Button(engine, 0, 0, 1, 1, false);
        charmBounds = new Rectangle(0, 0, 1, 1);
    }

    public void initExtra()
    {

        // Scales the text-to-icon padding with engine.mindim, so it stays proportional across
        // screen sizes.
        float fontScale = engine.mindim*0.028f;

        // The starting geometry is the same for both buttons; updateUi repositions them every
        // layout pass.
        extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * (0.0200f),extraDrawBounds.y + extraDrawBounds.height * (0.52f), extraDrawBounds.width * (0.4700f),extraDrawBounds.height * (0.3000f), false);
        extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonBR.setColor(new Color(1,1,1,1));
        extraButtonBR.setColorDepressed(new Color(0.8f,0.8f,0.8f,0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Report");
        extraButtonBR.setTextIconPadding(fontScale);
        extraButtonBR.setTextAlignment(Align.topLeft);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * (0.0200f),extraDrawBounds.y + extraDrawBounds.height * (0.52f), extraDrawBounds.width * (0.4700f),extraDrawBounds.height * (0.3000f), false);
        extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonTR.setColor(new Color(1,1,1,1));
        extraButtonTR.setColorDepressed(new Color(0.8f,0.8f,0.8f,0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Settings");
        extraButtonTR.setTextIconPadding(fontScale);
        extraButtonTR.setTextAlignment(Align.topLeft);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        // These icons are drawn beside the button labels; updateUi sizes and places them from the
        // buttons' drawBounds.
        settingsSprite = new Sprite(engine.game.assetProvider.settings);
        reportSprite = new Sprite(engine.game.assetProvider.report);

        // Adding the buttons to the buttons list is what lets render's loop draw them and their
        // labels.
        buttons.add(extraButtonBR);
        buttons.add(extraButtonTR);
    }

    public void updateUi(float x, float y, float w, float h)
    {
        super.updateUi(x, y, w, h);
        // The title strip takes the top quarter of the card. Example with drawBounds 400x100:
        // paddingTop 25, picture 100x100, background x+100 and width 300, padding 8, message
        // height 100-25-50 = 25, sub-message height 50, messageWidth (300-16)*0.84 = 238.56.
        paddingTop = drawBounds.height*0.25f;


        // The avatar is a square whose side equals the card height, pinned to the left edge; the
        // background fills the remaining width.
        float picWidth = drawBounds.height*1f;
        float messageBoxPadding = drawBounds.width*0.02f;

        picBounds.set(
                drawBounds.x,
                drawBounds.y,
                picWidth,
                picWidth);

        bgBounds.set(
                drawBounds.x + picBounds.width,
                drawBounds.y,
                drawBounds.width - picBounds.width,
                drawBounds.height);

        // The message band sits between the sub-message (bottom half) and the title strip (top
        // quarter).
        float messageHeight = drawBounds.height - paddingTop - drawBounds.height*0.5f;
        float subMessageHeight = drawBounds.height*0.5f;
        float titleHeight = paddingTop;
        float messageWidth = (bgBounds.width - messageBoxPadding-messageBoxPadding)*0.84f;
        // Inset by twice the padding and raised by the sub-message height, so the message sits
        // directly above the sub-message.
        messageBounds.set(
                bgBounds.x + messageBoxPadding + messageBoxPadding,
                drawBounds.y + drawBounds.height*0.01f + subMessageHeight,
                messageWidth - drawBounds.width*0.08f,
                messageHeight);

        subMessageBounds.set(
                bgBounds.x + messageBoxPadding + messageBoxPadding,
                drawBounds.y + drawBounds.height*0.01f,
                messageWidth*0.87f,
                subMessageHeight);

        titleBounds.set(bgBounds.x + messageBoxPadding + messageBoxPadding,
                drawBounds.y + drawBounds.height - titleHeight, messageWidth, titleHeight);

        // Uses only a single padding inset and 22% of the sub-message height; renderText draws it
        // right-aligned in this box.
        timeBounds.set(bgBounds.x + messageBoxPadding, drawBounds.y + drawBounds.height*0.01f, messageWidth*0.90f, subMessageHeight*0.22f);

        // Heights scale with openAlpha, so the buttons grow from zero height as the popover opens;
        // TR sits half the extra area higher than BR.
        extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight*openAlpha);

        extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + extraDrawBounds.height * 0.5f, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);

        // Must follow the button set calls because it reads their new drawBounds. Half-height
        // icons at a 0.25 vertical offset come out vertically centred, 76% across each button.
        settingsSprite.setSize(extraButtonTR.drawBounds.height*0.5f, extraButtonTR.drawBounds.height*0.5f);
        settingsSprite.setPosition(extraButtonTR.drawBounds.x + extraButtonTR.drawBounds.width*0.76f, extraButtonTR.drawBounds.y + extraButtonTR.drawBounds.height*0.25f);

        reportSprite.setSize(extraButtonBR.drawBounds.height*0.5f, extraButtonBR.drawBounds.height*0.5f);
        reportSprite.setPosition(extraButtonBR.drawBounds.x + extraButtonBR.drawBounds.width*0.76f, extraButtonBR.drawBounds.y + extraButtonBR.drawBounds.height*0.25f);
    }

    @Override
    public void render(SpriteBatch batch, float deltaTime)
    {
        // The base class render runs first, before this card's tween and drawing.
        super.render(batch, deltaTime);
        if(visible)
        {
            // Outside a scroller the card fades in, holds, fades out and expires; inside a
            // scroller it only fades in and never expires.
            if(!isInScroller)
            {
                age += deltaTime;
                // Once past maxAge the card hides and is handed to the popover manager's
                // sendSlideToFeed; the return skips all drawing this frame.
                if(age > maxAge)
                {
                    visible = false;
                    engine.popoverManager.sendSlideToFeed(this);
                    return;
                }
                else if(age > maxAge - tweenTime)
                {
                    // In the last tweenTime before maxAge, alpha falls linearly toward 0, scaled
                    // by tweenTimeRatio.
                    alpha = (maxAge - age) * tweenTimeRatio;
                }
                else if(age < tweenTime)
                {
                    alpha = (age) * tweenTimeRatio;
                }
                else
                {
                    alpha = 1f;
                }

                float t = (1 - (alpha));
                // Slide offset shrinks as alpha rises: alpha 0 gives 0.17*mindim, 0.5 gives
                // 0.085*mindim, and 1 gives 0.
                yTweener = t * engine.mindim*0.17f;
            }
            else
            {
                age += deltaTime;
                if(age < tweenTime)
                {
                    alpha = (age) * tweenTimeRatio;
                }
                else
                {
                    alpha = 1f;
                }

                float t = (1 - (alpha));
                yTweener = t * engine.mindim*0.17f;
            }
            // Exact comparison is reliable because every fully visible branch assigns the literal
            // 1f. Intensity decays by 2.7 per second, so a starting intensity of 1 stops wobbling
            // after about 0.37 s.
            if(alpha == 1)
            {
                wobbleTweenAge = wobbleTweenAge + deltaTime;
                wobbleTweenIntensity = wobbleTweenIntensity - deltaTime*2.7f;
                if(wobbleTweenIntensity < 0)
                    wobbleTweenIntensity = 0;

                yTweener = (float) Math.sin(wobbleTweenAge*9f)*engine.mindim*-0.05f*wobbleTweenIntensity;
            }
            // The horizontal offset mirrors the vertical one only during the fade-out window;
            // before that the card stays fixed horizontally.
            xTweener = yTweener*-1f;
            if(age < maxAge - tweenTime)
            {
                xTweener = 0;
            }

            // Folding runs only in the fade-out window once alpha is at or below foldThreshold.
            // foldAlpha goes from 0 at the threshold to 1 at alpha 0; for example, threshold 0.5
            // and alpha 0.25 give foldAlpha 0.5, which halves the size and slides the card left by
            // 0.4 (landscape) or 0.2 (portrait) of its width.
            if(!(age < maxAge - tweenTime) && !(alpha > foldThreshold))
            {
                float foldAlpha = 1f - alpha/foldThreshold;
                if(engine.landscape)
                {
                    xTweener = xTweener - drawBounds.width*foldAlpha*0.8f;
                }
                else
                {
                    xTweener = xTweener - drawBounds.width*foldAlpha*0.4f;
                }
                // While folding, the manager's folding sprite replaces all of the normal card
                // drawing below.
                engine.popoverManager.renderFoldingSprite(
                        batch,
                        deltaTime,
                        alpha,
                        xTweener,
                        drawBounds.x + xTweener,
                        drawBounds.y + yTweener,
                        drawBounds.width*(1f-foldAlpha),
                        drawBounds.height*(1f-foldAlpha),
                        foldAlpha);

            }
            else
            {
                //shadow
                batch.setColor(0,0,0, alpha * 0.5f);
                TextureRegion shadow = engine.game.assetProvider.tabbedFragShadow;
                batch.draw(shadow,
                        drawBounds.x + xTweener,
                        drawBounds.y + yTweener - engine.mindim *0.02f,
                        drawBounds.width,
                        engine.mindim *0.02f);

                //底色
                batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
                // The background stops below the title strip, which is then drawn separately at
                // 70% of the background colour.
                batch.draw(engine.game.assetProvider.pane,
                        bgBounds.x + xTweener,
                        bgBounds.y + yTweener,
                        bgBounds.width,
                        bgBounds.height - paddingTop);

                //darker title strip
                batch.setColor(bgColor.r*0.7f, bgColor.g*0.7f, bgColor.b*0.7f, alpha);
                batch.draw(engine.game.assetProvider.pane,
                        bgBounds.x + xTweener,
                        bgBounds.y + bgBounds.height - paddingTop + yTweener,
                        bgBounds.width,
                        paddingTop);

                //top highlight
                batch.setColor(1f, 1f, 1f, alpha*0.15f);
                // The translucent highlight covers only the upper half of the title strip.
                batch.draw(engine.game.assetProvider.crescent,
                        bgBounds.x + xTweener,
                        bgBounds.y + bgBounds.height - paddingTop*0.5f + yTweener,
                        bgBounds.width,
                        paddingTop*0.5f);

                // Buttons stay visible during the open and close animations; the font colour is
                // set before the loop so labels fade with openAlpha.
                if (isOpen || opening || closing)
                {
                    engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);
                    for (Button btn : buttons)
                    {
                        btn.render(batch, deltaTime);
                        btn.renderText(batch,
                                engine.game.assetProvider.fontMain,
                                0.65f,
                                engine.game.assetProvider.fontScaleXSmall);
                    }



                    reportSprite.draw(batch, openAlpha);
                    settingsSprite.draw(batch, openAlpha);

                }

                // Resets the batch tint after the coloured panes, so close and settings are drawn
                // untinted apart from alpha.
                batch.setColor(1f, 1f, 1f, alpha);
                if (close != null)
                {
                    // Pins the close button to the top-right corner, inset by 10% of its own size.
                    close.set(
                            drawBounds.x + drawBounds.width - close.bounds.width * (1.1f) + xTweener,
                            drawBounds.y + drawBounds.height - close.bounds.height * (1.1f) + yTweener);
                    close.render(batch, deltaTime);
                }

                if (settings != null)
                {
                    // Places settings 2.8 of its own widths in from the right edge, near the
                    // bottom.
                    settings.set(drawBounds.x + drawBounds.width - settings.drawBounds.getWidth() * (2.8f) + xTweener,
                            drawBounds.y + drawBounds.height * 0.08f + yTweener);
                    settings.renderWithAlpha(batch, deltaTime, alpha);
                }

                // Leaves the batch white at the card's alpha for whatever draws after this method.
                batch.setColor(1f, 1f, 1f, alpha);



            }
        }
    }

    public void renderCachebles(SpriteBatch batch, float deltaTime)
    {
        // Skipped while folding, because the folding sprite already stands in for the whole card.
        if (!folding)
        {
            if (otherUser.avatar != null)
            {
                otherUser.avatar.render(batch, deltaTime, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width);
            }
            if (charmImageThumbnail != null)
            {
                // Charm sits 79% across and 11% up, 0.7 of the card height wide, with its height
                // derived from the aspect ratio; card height 100 and width/height 2 give 70x35.
                charmBounds.set(drawBounds.x + drawBounds.width*0.79f + xTweener, drawBounds.y + drawBounds.height*0.11f + yTweener, drawBounds.height*0.7f, (drawBounds.height*0.7f)/charmImageThumbnail.getWidthOverHeight());
                // Keeps the hit area on the drawn charm; until a thumbnail is set, the placeholder
                // stays 1x1 at the origin.
                charmPlaceholder.set(charmBounds.x, charmBounds.y, charmBounds.width, charmBounds.height);
                charmImageThumbnail.render(batch, deltaTime, charmBounds.x, charmBounds.y, charmBounds.width, charmBounds.height, modAlpha);
            }
        }
    }

    public void renderText(SpriteBatch batch, float deltaTime)
    {
        if (!folding)
        {
            // Sub-message text is 85% of the message font size.
            subMessageFontSize = messageFontSize * 0.85f;

            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, alpha);
            if (otherUser.username != null)
            {
                // Content is assigned once, and only after the label reports being sized; later
                // frames only reposition and render it.
                if (!titleLabelSet && titleLabelSized)
                {
                    titleLabel.setContent(otherUser.username + "");
                    titleLabelSet = true;
                }
                titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);
                titleLabel.render(batch, deltaTime, alpha);
            }

            if (message != null)
            {
                if (!subMessageLabelSet && subMessageLabelSized)
                {
                    String subMessage = "";
                    String message = this.message;
                    // Splits at the marker, for example "Hi<subl>there" gives message "Hi" and sub
                    // "there"; 6 is the marker length. A marker at index 0 or a missing marker
                    // leaves the whole text in the message and the sub-message empty.
                    int indexInjection = this.message.indexOf("<subl>");
                    if(indexInjection > 0 )
                    {
                        message = this.message.substring(0, indexInjection);
                        subMessage = this.message.substring(indexInjection + 6, this.message.length());
                    }

                    subMessageLabel.setContent(subMessage);
                    // The single subMessageLabelSet flag also guards the message label's content.
                    subMessageLabelSet = true;
                    messageLabel.setContent(message);
                }
                subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);
                subMessageLabel.render(batch, deltaTime, alpha);
                messageLabel.setPosition(messageBounds.x + xTweener, messageBounds.y + yTweener);
                messageLabel.render(batch, deltaTime, alpha);

            }


            // This changes the shared font's scale and colour, which stay in effect for later
            // users of fontMain.
            engine.game.assetProvider.fontMain.getData().setScale(subMessageFontSize*0.65f);
            engine.game.assetProvider.fontMain.setColor(0.8f, 0.8f, 0.8f, alpha);
            // In libGDX the y position is the top of the text, so 0.98 of the box height puts the
            // time near the top of its box, wrapped to the box width.
            engine.game.assetProvider.fontMain.draw(batch, timeAgoMessage, timeBounds.x + xTweener, timeBounds.y + yTweener+timeBounds.height*0.98f, timeBounds.width, Align.right, true);
        }

    }

    public void updateInput()
    {

        boolean isCharmInputHandled = false;
        // Panel controls react only before fade-out, or while alpha is still above the fold
        // threshold, so a folding card ignores them.
        if(age < maxAge - tweenTime || alpha > foldThreshold)
        {
            //settings
            if (settings.checkInputWide(4.6f, 1.7f))
            {
                if (isOpen)
                    close();
                else
                    open();
                // Resetting age to tweenTime restarts the fully visible hold, so a card being
                // interacted with does not expire.
                age = tweenTime;
            }
            if (isOpen)
            {
                // Report focuses this user, targets a user report and opens the report fragment.
                // Moving age to the start of fade-out makes the card leave afterwards.
                if (extraButtonBR.checkInput())
                {
                    engine.state.setFocusUser(otherUser);
                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                    age = maxAge - tweenTime;
                    close();
                }
                if (extraButtonTR.checkInput())
                {
                    engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS, true);
                    age = maxAge - tweenTime;
                    close();
                }
            }

        }




        // The charm tap is checked whatever the lifecycle stage.
        if(charmPlaceholder.checkInput())
        {
            isCharmInputHandled = true;
            try
            {

                // Looks up the charm base and the current user's charm by userCharmId, requests
                // its details, sets both as focus, then opens the charm focus fragment; any
                // exception along the way is logged and the tap still counts as handled.
                StoreManager.CharmBase charmBase = engine.storeManager.getCharmBase(userCharmId);
                UserCharm userCharm = engine.storeManager.getUserCharmClientLists(engine.initializer.getSelf().id).getCharm(userCharmId);
                engine.netManager.getUserFocusCharmInfo(userCharm);
                engine.storeManager.setFocusCharmBase(charmBase);
                engine.storeManager.setFocusUserCharm(userCharm);
                engine.game.openFragment(EngineController.FragmentStateType.USER_CHARM_FOCUS, false);
            }
            catch (Exception e)
            {
                SmartLog.logError(e);
            }

        }


        // base input only when the charm is neither pressed nor tapped
        if (!(charmPlaceholder.depressed || isCharmInputHandled))
        {
            super.updateInput();
        }

    }

    public void onOpenClicked()
    {
        // Besides the base behaviour, plays the button sound and opens the other user's profile.
        super.onOpenClicked();
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
        engine.state.setFocusUser(otherUser);
        engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
    }



    public void setCharmImageThumbnail(CharmImageThumbnail charmImageThumbnail)
    {
        // Until this is called, renderCachebles draws no charm, and the placeholder stays too
        // small to tap.
        this.charmImageThumbnail = charmImageThumbnail;
    }

    public void setUserCharmId(int userCharmId)
    {
        // This id is the key used for both charm lookups in updateInput; if it is never set, it
        // stays 0.
        this.userCharmId = userCharmId;
    }
}
