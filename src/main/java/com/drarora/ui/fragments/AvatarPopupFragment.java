/*
 * Shows a popup card for the user in engine.state.focusUser, with avatar, username, VIP badge,
 * charm thumbnail, a close button and a column of action buttons. init builds the widgets once
 * with placeholder bounds, and open must follow it each time the popup is shown: it snapshots the
 * focus user, resets per-user state and lays everything out relative to currentBounds. render
 * draws the card each frame and recomputes the badge and charm layout lazily through
 * setBadgeAndCharmBounds when badgeBoundsSet or charmBoundsSet is cleared. updateInput routes a
 * tap to one action per frame, guarded by a local flag.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.UserCharmClientLists;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class AvatarPopupFragment extends PopupFragmentBase {


    /**
     * The block button opens the report screen and the report button starts a VIP gift, as their
     * labels and handlers in updateInput show.
     */
    Button close, avatarButton, charmPlaceholder, viewProfile, addAsFriend, message, block, report;
    Button banner;
    Label unLabel;

    /**
     * Snapshot of engine.state.focusUser taken in open; checkUpdateUserCharm and
     * setBadgeAndCharmBounds read it, while render and updateInput read engine.state.focusUser
     * directly.
     */
    UserCG user;

    AvatarImage avatarImage;
    Rectangle avatarDrawBounds;

    Rectangle badgeBounds;
    float badgeWidth;
    /**
     * Aspect ratio the current badgeBounds were computed from; render compares it with the live
     * badge image so a changed image triggers a relayout.
     */
    float badgeWidthOverHeightCurrent;
    Rectangle charmPicBounds;

    /**
     * Cleared in open so render copies the username into unLabel once, the first frame it is
     * non-empty.
     */
    boolean unLabelSet;

    Color unColor;

    /**
     * Null until checkUpdateUserCharm finds a main charm in the store's lists for this user.
     */
    UserCharm userCharm;
    /**
     * Both flags are cleared whenever the charm appears or disappears, because the badge and charm
     * sizes and positions depend on each other.
     */
    boolean badgeBoundsSet;
    boolean charmBoundsSet;
    boolean showCharmArea;

    public AvatarPopupFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        // Every widget starts at a 1x1 placeholder; open gives them their real bounds.
        avatarButton = new Button(engine, 0, 0, 1, 1, false);
        avatarButton.setColor(new Color(1,1,1,1));
        avatarButton.setSound(engine.game.assetProvider.buttonSound);

        charmPlaceholder = new Button(engine, 0, 0, 1, 1, false);
        charmPlaceholder.setColor(new Color(1,1,1,1));
        charmPlaceholder.setSound(engine.game.assetProvider.buttonSound);

        viewProfile = new Button(engine, 0, 0, 1, 1, false);
        viewProfile.setColor(new Color(1f, 1f, 1f, 1f));
        viewProfile.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        viewProfile.setIcon(engine.game.assetProvider.personOnline);
        viewProfile.setIconShrinker(0.16f);
        viewProfile.setWobbleReact(true);
        viewProfile.setTextAlignment(Align.left);
        viewProfile.setLabel(engine.languageManager.getLang("POPUP_AVATAR_VIEW_PROFILE"));
        viewProfile.setSound(engine.game.assetProvider.buttonSound);

        addAsFriend = new Button(engine, 0, 0, 1, 1, false);
        addAsFriend.setColor(new Color(1f, 1f, 1f, 1f));
        addAsFriend.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        addAsFriend.setIcon(engine.game.assetProvider.addFriend);
        addAsFriend.setIconShrinker(0.15f);
        addAsFriend.setWobbleReact(true);
        addAsFriend.setTextAlignment(Align.left);
        addAsFriend.setLabel(engine.languageManager.getLang("POPUP_AVATAR_ADD_FRIEND"));
        addAsFriend.setSound(engine.game.assetProvider.buttonSound);

        message = new Button(engine, 0, 0, 1, 1, false);
        message.setColor(new Color(1f, 1f, 1f, 1f));
        message.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        message.setIcon(engine.game.assetProvider.mailProf);
        message.setIconShrinker(0.21f);
        message.setWobbleReact(true);
        message.setTextAlignment(Align.left);
        message.setLabel(engine.languageManager.getLang("POPUP_AVATAR_SEND_MESSAGE"));
        message.setSound(engine.game.assetProvider.buttonSound);

        block = new Button(engine, 0, 0, 1, 1, false);
        block.setColor(new Color(1f, 1f, 1f, 1f));
        block.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        block.setIcon(engine.game.assetProvider.reportProf);
        block.setIconShrinker(0.15f);
        block.setWobbleReact(true);
        block.setTextAlignment(Align.left);
        block.setLabel(engine.languageManager.getLang("POPUP_AVATAR_REPORT_BLOCK"));
        block.setSound(engine.game.assetProvider.buttonSound);


        report = new Button(engine, 0, 0, 1, 1, false);
        report.setColor(new Color(1f, 1f, 1f, 1f));
        report.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        report.setIcon(engine.game.assetProvider.vipGift);
        report.setIconShrinker(0.13f);
        report.setExtraIconSpacer(engine.mindim * 0.003f);
        report.setWobbleReact(true);
        report.setTextAlignment(Align.left);
        report.setLabel(engine.languageManager.getLang("POPUP_AVATAR_GIFT"));
        report.setSound(engine.game.assetProvider.buttonSound);

        // The same paddings are applied again in open, so the two places must be kept in step.
        viewProfile.setTextIconPadding(engine.mindim * 0.04f);
        addAsFriend.setTextIconPadding(engine.mindim * 0.037f);
        message.setTextIconPadding(engine.mindim * 0.039f);
        block.setTextIconPadding(engine.mindim * 0.048f);
        report.setTextIconPadding(engine.mindim * 0.048f);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1.0f, 0f, 0f, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        unLabel.setColor(Color.WHITE);
        unLabel.setBackgroundColor(Color.YELLOW);
        unLabel.setAlign(Align.center);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);

        // Placeholder rectangles, overwritten by open and setBadgeAndCharmBounds before they are
        // drawn.
        avatarDrawBounds = new Rectangle(0, 0, 1, 1);
        badgeBounds = new Rectangle(0, 0, 1, 1);
        charmPicBounds = new Rectangle(0, 0, 1, 1);

        avatarImage = new AvatarImage(engine);
        setBgColor(new Color(0.1f, 0.1f, 0.1f, 1f));
    }

    @Override
    public void open(boolean animate)
    {
        super.open(animate);


        // Inset and size unit for the close button; with mindim 1000 the offset is 78, so close is
        // 50.7 square, its corner 84.24 in from the right edge and 81.12 down from the top.
        float offset = engine.mindim * 0.078f;
        user = engine.state.focusUser;

        // Cleared so checkUpdateUserCharm looks the charm up again for the user now in focus.
        userCharm = null;


        // Labels and paddings are re-applied on every open so they pick up whatever getLang
        // returns now, and updateLabelPosition then repositions the new text.
        viewProfile.setTextIconPadding(engine.mindim * 0.04f);
        addAsFriend.setTextIconPadding(engine.mindim * 0.037f);
        message.setTextIconPadding(engine.mindim * 0.039f);
        block.setTextIconPadding(engine.mindim * 0.048f);
        report.setTextIconPadding(engine.mindim * 0.048f);

        viewProfile.setLabel(engine.languageManager.getLang("POPUP_AVATAR_VIEW_PROFILE"));
        addAsFriend.setLabel(engine.languageManager.getLang("POPUP_AVATAR_ADD_FRIEND"));
        message.setLabel(engine.languageManager.getLang("POPUP_AVATAR_SEND_MESSAGE"));
        block.setLabel(engine.languageManager.getLang("POPUP_AVATAR_REPORT_BLOCK"));
        report.setLabel(engine.languageManager.getLang("POPUP_AVATAR_GIFT"));

        viewProfile.updateLabelPosition();
        addAsFriend.updateLabelPosition();
        message.updateLabelPosition();
        block.updateLabelPosition();
        report.updateLabelPosition();

        unLabelSet = false;
        // Network request for the popup data of the focus user; render fills in the username
        // whenever it is available rather than at this point.
        engine.netManager.getAvatarPopupInfo(engine.state.focusUser, false);


        // A fresh AvatarImage each open, so no avatar state from the previous user carries over.
        avatarImage = new AvatarImage(engine);
        avatarImage.initSimpleAvatar(engine.state.focusUser);

        // The card is 0.73 by 0.51 of mindim in both orientations; only its origin moves.
        // Landscape at width 1920, height 1080 puts it at x 1017.6, y 280.8.
        if (engine.landscape)
        {
            currentBounds.set(engine.width * 0.53f, engine.height * 0.26f, engine.mindim * 0.73f, engine.mindim * 0.51f);
        }
        else
        {
            currentBounds.set(engine.width * 0.12f, engine.height * 0.12f, engine.mindim * 0.73f, engine.mindim * 0.51f);
        }


        close.set(currentBounds.x + currentBounds.width * 1f - 1.08f * offset, currentBounds.y + currentBounds.height * 1f - 1.04f * offset, offset * 0.65f, offset * 0.65f, true);
        // Action buttons share one column starting 45% across and half the card wide, stepping
        // down from 65% to 1% of its height; the last two rows are slightly shorter (15% instead
        // of 17%).
        viewProfile.set(currentBounds.x + currentBounds.width * 0.45f, currentBounds.y + currentBounds.height * 0.65f, currentBounds.width * 0.5f, currentBounds.height * 0.17f, false);
        addAsFriend.set(currentBounds.x + currentBounds.width * 0.45f, currentBounds.y + currentBounds.height * 0.50f, currentBounds.width * 0.5f, currentBounds.height * 0.17f, false);
        message.set(currentBounds.x + currentBounds.width * 0.45f, currentBounds.y + currentBounds.height * 0.35f, currentBounds.width * 0.5f, currentBounds.height * 0.17f, false);
        report.set(currentBounds.x + currentBounds.width * 0.45f, currentBounds.y + currentBounds.height * 0.20f, currentBounds.width * 0.5f, currentBounds.height * 0.15f, false);
        block.set(currentBounds.x + currentBounds.width * 0.45f, currentBounds.y + currentBounds.height * 0.01f, currentBounds.width * 0.5f, currentBounds.height * 0.15f, false);

        // Square avatar 39% of card width with its top edge at 92% of the card height; for a 730
        // by 510 card the side is 284.7 and its bottom sits 184.5 above the card bottom.
        float aviSize = currentBounds.width * 0.39f;
        avatarDrawBounds.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.92f - aviSize, aviSize, aviSize);
        // The avatar button sits exactly over the drawn avatar so tapping the picture hits it.
        avatarButton.set(avatarDrawBounds.x, avatarDrawBounds.y, avatarDrawBounds.width, avatarDrawBounds.height);

        unLabel.setSize(currentBounds.width * 0.4f, currentBounds.height * 0.12f);
        unLabel.setPosition(currentBounds.x + currentBounds.width * 0.46f, currentBounds.y + currentBounds.height * 0.83f);

        close.setWobbleReact(true);
        viewProfile.setWobbleReact(true);
        message.setWobbleReact(true);
        block.setWobbleReact(true);
        report.setWobbleReact(true);
        addAsFriend.setWobbleReact(true);

        // Puts the add or remove icon and label in line with the new user's friend state.
        updateFriendButtonDisplay();

        // Username colour is white unless the user has VIP and a non-null custom colour.
        unColor = Color.WHITE;

        if (engine.state.focusUser.isHasVip())
        {
            if (engine.state.focusUser.getUsernameColor() != null)
            {
                this.unColor = engine.state.focusUser.getUsernameColor();
            }
        }

        unLabel.setColor(unColor);

        // Cleared before recomputing so render can tell whether the layout below actually placed a
        // badge or charm.
        badgeBoundsSet = false;
        charmBoundsSet = false;

        setBadgeAndCharmBounds();
    }

    private void setBadgeAndCharmBounds()
    {
        // Refreshes userCharm first, because the badge size and position depend on whether a charm
        // is present.
        checkUpdateUserCharm();

        boolean usingCharm = userCharm != null;

        float spacer = currentBounds.y + currentBounds.height * 0.07f;
        // Common bottom edge of the badge and charm, 3% up from the card bottom.
        float two = currentBounds.y + currentBounds.height * 0.03f;

        boolean usingVip = false;
        // A badge is laid out only for a VIP user whose badge image exists and has finished
        // loading; otherwise badgeBoundsSet stays false and render retries.
        if (engine.state.focusUser.isHasVip() && engine.state.focusUser.getBadgeImage() != null && engine.state.focusUser.getBadgeImage().isLoaded)
        {
            usingVip = true;
            badgeBoundsSet = true;
            this.badgeWidthOverHeightCurrent = engine.state.focusUser.getBadgeImage().getWidthOverHeight();

            // The badge shrinks to 0.14 of mindim when it must share the row with a charm, and is
            // 0.16 alone.
            float smallBadgeSize = engine.mindim * 0.14f;
            if (!usingCharm)
            {
                smallBadgeSize = engine.mindim * 0.16f;
            }


            float badgeHeightResult;

            // Fits the badge inside a square of that size by aspect ratio: size 160 with ratio 2
            // gives 160 by 80, ratio 0.5 gives 80 by 160.
            if (this.badgeWidthOverHeightCurrent > 1.0f)
            {
                badgeWidth = smallBadgeSize;
                badgeHeightResult = smallBadgeSize / badgeWidthOverHeightCurrent;
            }
            else
            {
                badgeWidth = smallBadgeSize * badgeWidthOverHeightCurrent;
                badgeHeightResult = smallBadgeSize;
            }

            if (usingCharm)
            {
                badgeBounds.set(currentBounds.x + currentBounds.width * 0.23f - badgeWidth * 1.05f, two, badgeWidth, badgeHeightResult);
            }
            else
            {
                badgeBounds.set(currentBounds.x + currentBounds.width * 0.23f - badgeWidth * 0.50f, two, badgeWidth, badgeHeightResult);
            }
        }

        // The charm area follows the user's flag, even if userCharm is still null because the
        // charm lists have not arrived.
        showCharmArea = user.shouldShowProfileCharm;

        if (showCharmArea)
        {
            this.charmBoundsSet = true;
            // Charm size follows whether a badge was placed, mirroring the badge's own rule: 0.14
            // beside a badge, 0.16 alone.
            float smallBadgeSize = engine.mindim * 0.14f;
            if (!usingVip)
            {
                smallBadgeSize = engine.mindim * 0.16f;
            }

            if (usingVip)
            {
                // Beside a badge the charm starts just right of the centre line, with a gap of 5%
                // of its size; alone it is centred on the line.
                charmPicBounds.set(currentBounds.x + currentBounds.width * 0.23f + smallBadgeSize * 0.05f, two, smallBadgeSize, smallBadgeSize);
            }
            else
            {
                charmPicBounds.set(currentBounds.x + currentBounds.width * 0.23f - smallBadgeSize * 0.5f, two, smallBadgeSize, smallBadgeSize);
            }

            // The tap target matches the charm picture exactly.
            charmPlaceholder.set(charmPicBounds.x, charmPicBounds.y, charmPicBounds.width, charmPicBounds.height);
        }
    }

    @Override
    public void close()
    {
        super.close();
    }

    @Override
    public void preload()
    {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch, delta);

        batch.begin();
        {
            batch.setColor(1,1,1,1);

            // Decorative border pieces are drawn only when the second border image is present: the
            // first image as top and bottom strips pushed 0.61 × d outward, the third as side
            // strips, and the second at the four corners, where d is 14% of the card width.
            if (engine.state.focusUser.getProfBorderPop2() != null)
            {
                float d = currentBounds.width * 0.14f;

                if (engine.state.focusUser.getProfBorderPop1() != null)
                {
                    engine.state.focusUser.getProfBorderPop1().render(batch, delta, currentBounds.x,currentBounds.y - d * 0.61f,currentBounds.width,1f,false);
                    engine.state.focusUser.getProfBorderPop1().render(batch, delta, currentBounds.x,currentBounds.y + currentBounds.height + d * 0.61f,currentBounds.width,1f,true);
                }

                if (engine.state.focusUser.getProfBorderPop3() != null)
                {
                    float h = currentBounds.height * engine.state.focusUser.getProfBorderPop3().getWidthOverHeight();
                    engine.state.focusUser.getProfBorderPop3().render(batch, delta, currentBounds.x + d * 0.20f,currentBounds.y,h,1f,true);
                    engine.state.focusUser.getProfBorderPop3().render(batch, delta, currentBounds.x + currentBounds.width - d * 0.20f,currentBounds.y,h,1f,false);
                }

                engine.state.focusUser.getProfBorderPop2().render(batch, delta, currentBounds.x - d * 0.50f,currentBounds.y - d * 0.70f,d,1f,false);
                engine.state.focusUser.getProfBorderPop2().render(batch, delta, currentBounds.x - d * 0.50f,currentBounds.y + currentBounds.height - d * 0.30f,d,1f,false);
                engine.state.focusUser.getProfBorderPop2().render(batch, delta, currentBounds.x + currentBounds.width - d * 0.50f,currentBounds.y - d * 0.70f,d,1f,true);
                engine.state.focusUser.getProfBorderPop2().render(batch, delta, currentBounds.x + currentBounds.width - d * 0.50f,currentBounds.y + currentBounds.height - d * 0.30f,d,1f,true);
            }

            batch.setColor(1,1,1,0.7f);
            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

            viewProfile.render(batch, delta);
            viewProfile.renderTextLabelCustomIconSpace(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXSmall, 1, delta, 0.22f);

            // Reference comparison with the local user's own object; viewing yourself shows only
            // the view profile button.
            if (engine.state.focusUser != engine.initializer.getSelf())
            {
                addAsFriend.render(batch, delta);
                addAsFriend.renderTextLabelCustomIconSpace(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXSmall, 1, delta, 0.22f);
                message.render(batch, delta);
                message.renderTextLabelCustomIconSpace(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXSmall, 1, delta, 0.22f);

                // A thin grey rule, 0.4% of mindim thick, drawn along the top edge of the block
                // button to separate it from the buttons above.
                batch.setColor(0.5f,0.5f,0.5f,0.6f);

                batch.draw(engine.game.assetProvider.underline, block.bounds.x, block.bounds.y + block.bounds.height * 1.0f, block.bounds.width, engine.mindim* 0.004f);

                batch.setColor(1,1,1,1);


                block.render(batch, delta);
                block.renderTextLabelCustomIconSpace(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXSmall, 1, delta, 0.22f);

                // The gift button is shown only when getShouldSellVip is true; updateInput checks
                // the same condition, so a hidden button cannot be tapped.
                if (engine.game.getShouldSellVip())
                {
                    report.render(batch, delta);
                    report.renderTextLabelCustomIconSpace(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXSmall, 1, delta, 0.22f);
                }
            }


            engine.game.assetProvider.fontMain.setColor(1,1,1,1);
            engine.game.assetProvider.fontMain.setColor(1,1,1,1);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);


            batch.setColor(1,1,1,1);


            if (engine.state.focusUser != null)
            {
                // The username is set only once per open, on the first frame it is non-empty.
                if (!unLabelSet)
                {
                    if (engine.state.focusUser.username != null && engine.state.focusUser.username.length() > 0)
                    {
                        unLabel.setContent(engine.state.focusUser.username);
                        unLabelSet = true;
                    }
                }

                unLabel.render(batch, delta, 1);

                // The avatar is drawn only once avatar data exists for the user.
                if (engine.state.focusUser.avatar != null)
                {
                    avatarImage.renderWithAura(batch, delta, avatarDrawBounds, engine.state.focusUser, engine);
                }
            }

            if (engine.state.focusUser.isHasVip() && engine.state.focusUser.getBadgeImage() != null && engine.state.focusUser.getBadgeImage().isLoaded)
            {
                // A badge image whose aspect ratio changed, for example one that was swapped,
                // forces the badge and charm layout to be rebuilt before drawing.
                if (badgeWidthOverHeightCurrent != engine.state.focusUser.getBadgeImage().getWidthOverHeight())
                {
                    badgeBoundsSet = false;
                }

                if (!badgeBoundsSet)
                {
                    setBadgeAndCharmBounds();
                }

                badgeWidth = engine.mindim * 0.13f * engine.state.focusUser.getBadgeImage().getWidthOverHeight();

                batch.setColor(1,1,1,1);

                engine.state.focusUser.getBadgeImage().render(batch, delta, badgeBounds.x, badgeBounds.y, badgeBounds.width, badgeBounds.height, 1);
            }

            // Runs every frame so the charm appears as soon as the store's charm lists arrive, and
            // disappears when the user's show-charm flag is turned off.
            checkUpdateUserCharm();

            if (userCharm != null && userCharm.getCharmBase().getImageThumbnail() != null)
            {
                if (userCharm.getCharmBase().getImageThumbnail().isLoaded)
                {
                    // The first loaded frame rebuilds the layout, which can also resize and move
                    // the badge now that a charm shares its row.
                    if (!charmBoundsSet)
                    {
                        setBadgeAndCharmBounds();
                    }

                    // Only the width is passed; the charm is laid out in a square and drawn from
                    // its corner.
                    userCharm.getCharmBase().getImageThumbnail().render(batch, delta, charmPicBounds.x, charmPicBounds.y, charmPicBounds.width);
                }
            }

            close.render(batch, delta);
        }
        batch.end();
    }

    private void checkUpdateUserCharm()
    {
        // With no charm held, a lookup happens only when the user shows a charm and has a positive
        // mainCharmId; if the lists are not ready yet userCharm stays null and the lookup repeats
        // on the next call.
        if (userCharm == null)
        {
            if (user.shouldShowProfileCharm && user.mainCharmId > 0)
            {
                showCharmArea = user.shouldShowProfileCharm;

                userCharm = null;

                // Clearing both flags makes render rebuild the badge and charm layout once the
                // charm is loaded.
                this.charmBoundsSet = false;
                this.badgeBoundsSet = false;

                UserCharmClientLists charmLists = engine.storeManager.getUserCharmClientLists(user.id);
                if(charmLists != null && charmLists.mainCharm != null)
                {
                    userCharm = charmLists.mainCharm;
                }
            }
        }
        else
        {
            // A held charm is dropped as soon as the user's show-charm flag goes false, and the
            // layout is rebuilt without it.
            if (!user.shouldShowProfileCharm)
            {
                userCharm = null;

                showCharmArea = user.shouldShowProfileCharm;

                this.charmBoundsSet = false;
                this.badgeBoundsSet = false;
            }
        }
    }

    @Override
    public void updateInput(float delta)
    {
        super.updateInput(delta);

        // Stays true until one button handles the tap, so at most one action from the chained
        // checks runs per frame; tapping close skips all the others.
        boolean checkLuxury = true;

        if (close.checkInputWide())
        {
            close();

            checkLuxury = false;
        }

        if (checkLuxury)
        {
            if (checkLuxury)
            {
                if (viewProfile.checkInput())
                {
                    engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
                    close();

                    engine.actionResolver.trackEvent("Main-Avatar", "View Profile", "");

                    checkLuxury = false;
                }

                // The avatar tap opens the profile picture viewer but leaves this popup open and
                // does not clear the flag.
                if (avatarButton.checkInput())
                {
                    engine.game.setFocusPhotoType(AssetCacher.PhotoType.PROFILE_PIC);
                    engine.game.openFragment(EngineController.FragmentStateType.IMAGE_FOCUS, true);
                }

                if (checkLuxury)
                {
                    // The charm is tappable only when a charm is both shown and actually held,
                    // matching when it can be drawn.
                    if (showCharmArea && userCharm != null)
                    {
                        if (charmPlaceholder.checkInput())
                        {
                            engine.game.shopUpgradePopupCharms();
                            checkLuxury = false;
                        }
                    }

                    if (engine.state.focusUser != engine.initializer.getSelf())
                    {
                        if (addAsFriend.checkInput())
                        {
                            UserCG friend = engine.state.focusUser;

                            // Toggles friendship: the local friends list, the user's isFriend flag
                            // and the network call are all updated at once, and the contains
                            // checks keep the list free of duplicates or missing entries.
                            if (!friend.isFriend)
                            {
                                if (!engine.initializer.getSelf().friends.contains(friend))
                                {
                                    engine.initializer.getSelf().friends.add(friend);
                                }

                                engine.netManager.addFriend(friend, false);
                                friend.setIsFriend(true);
                                engine.alertManager.alert(friend.username + engine.languageManager.getLang("ALERT_ADDED_FRIEND"));

                                engine.actionResolver.trackEvent("Main-Avatar", "Add Friend", "");
                            }
                            else
                            {
                                if (engine.initializer.getSelf().friends.contains(friend))
                                {
                                    engine.initializer.getSelf().friends.remove(friend);
                                }

                                engine.netManager.removeFriend(friend, false);
                                friend.setIsFriend(false);
                                engine.alertManager.alert(friend.username + engine.languageManager.getLang("ALERT_REMOVED_FRIEND"));

                                engine.actionResolver.trackEvent("Main-Avatar", "Remove Friend", "");
                            }

                            // Refreshes the friend button so its icon and label reflect the new
                            // state straight away.
                            updateFriendButtonDisplay();
                            checkLuxury = false;
                        }

                        if (checkLuxury)
                        {
                            if (message.checkInput())
                            {
                                UserCG croco = engine.state.focusUser;
                                engine.state.setFocusUser(croco);

                                engine.game.onSendUserPrivateMessageClicked(croco);
                                close();

                                engine.actionResolver.trackEvent("Main-Avatar", "Message", "");

                                checkLuxury = false;
                            }

                            if (checkLuxury)
                            {
                                if (block.checkInput())
                                {
                                    // Sets the report target to a user before opening the report
                                    // screen for the user in focus.
                                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                                    engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                                    close();

                                    checkLuxury = false;
                                }

                                if (checkLuxury)
                                {
                                    if (engine.game.getShouldSellVip())
                                    {
                                        if (report.checkInput())
                                        {
                                            UserCG croco = engine.state.focusUser;

                                            engine.game.userPickedForVipGift(croco);
                                            close();

                                            checkLuxury = false;
                                        }
                                    }
                                }
                                
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from open and after each friend toggle; the icon and label are chosen from the focus
     * user's isFriend flag.
     */
    public void updateFriendButtonDisplay()
    {
        if (!engine.state.focusUser.isFriend)
        {
            addAsFriend.setIcon(engine.game.assetProvider.addFriend);
            addAsFriend.setLabel(engine.languageManager.getLang("POPUP_AVATAR_ADD_FRIEND"));
        }
        else
        {
            addAsFriend.setIcon(engine.game.assetProvider.removeFriend);
            addAsFriend.setLabel(engine.languageManager.getLang("POPUP_AVATAR_REMOVE_FRIEND"));
        }
    }
}
