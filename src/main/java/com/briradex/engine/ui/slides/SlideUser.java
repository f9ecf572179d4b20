/*
 * Draws one user as a list row: a blue bar with avatar, username label and add/remove-friend icon.
 * A tap expands a panel below it with buttons for profile and private message, plus add/remove
 * friend when isInFriendsList. init stores the user, derives friend status from the own friends
 * collection, sets starting bounds and calls initExtra to build the action buttons. updateUi
 * recomputes every bounds rectangle per layout pass, and render advances the open or close
 * animation before drawing. A tap first checks the engine's input intent: while a message, VIP,
 * capsule or item-gift pick is in progress, the user is handed to that flow instead of toggling
 * the row.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideUser extends SlideBase {

    public UserCG user;

    public Rectangle avatarBounds;

    public Button removeFriendButton;

    /**
     * Read once in init from the own friends collection; updateUi reapplies friendButton's texture
     * from it on each pass.
     */
    boolean isUserFriend;
    /**
     * Decides in initExtra whether removeFriendButton is created; otherwise it stays null.
     */
    boolean isInFriendsList;

    public Button friendButton;
    public Rectangle friendButtonBounds;

    public SlideUser(EngineController engine){
        super(engine);
    }

    public void init(UserCG user, float x, float y, float width, Pane parentPane, boolean isInFriendsList){
        this.user = user;
        title = user.username;
        this.isInFriendsList = isInFriendsList;

        setParentPane(parentPane);

        if(engine.initializer.getSelf().friends.contains(user)){
            isUserFriend = true;
        }
        else{
            isUserFriend = false;
        }

        // Names over 18 characters keep their first 17, e.g. a 20-character name becomes 17. Only
        // title is cut; unLabel shows the full username.
        if(title.length() > 18){
            title = title.substring(0, 18 - 1) + "";
        }
        color = new Color(0.03f, 0.8f, 1.0f, 1.0f);

        isOpen = false;
        opening = false;
        closing = false;

        openAge = 0;
        wobbleIntensity = 0;

        // Starting bar height is 16% of width. For example, width 600 gives a 96-tall bar with
        // marginX 24; updateUi later switches to a height based on mindim.
        marginBounds.set(x, y - width * 0.16f, width, width * 0.16f);
        marginX = width * 0.04f;
        marginY = engine.mindim * 0.005f;
        depressed = false;
        buttons = new ArrayList<Button>();

        drawBounds.set(
                x + marginX,
                y - width * 0.16f + marginY,
                width - marginX * 2,
                width * 0.16f - marginY * 2
        );

        avatarBounds = new Rectangle(
                drawBounds.x + drawBounds.width * 0.02f,
                drawBounds.y + drawBounds.height * 0.05f,
                drawBounds.height * 0.9f,
                drawBounds.height * 0.9f
        );

        // The panel target is as tall as the bar's draw area, sits directly below it, and is
        // shifted right by marginX plus 14% of the width. extraDrawBounds starts at zero height at
        // the bar's bottom edge.
        extraTargetHeight = drawBounds.height * 1.0f;

        extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * 0.14f, drawBounds.y - extraTargetHeight, drawBounds.width * 0.86f - (marginX * 2), extraTargetHeight);
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);

        friendButtonBounds = new Rectangle(0, 0, engine.width * 0.07f, engine.height);

        friendButton = new Button(
                engine,
                drawBounds.x + drawBounds.width * 0.84f,
                drawBounds.y + drawBounds.height * 0.05f,
                drawBounds.width * 0.12f,
                drawBounds.height,
                true
        );


        if(!isUserFriend){
            friendButton.setTexture(engine.game.assetProvider.addFriend);
        }
        else{
            friendButton.setTexture(engine.game.assetProvider.removeFriend);
        }
        friendButton.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        friendButton.setColorDepressed(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        friendButton.setWobbleReact(true);
        friendButton.setLabel(" ");
        friendButton.setSound(engine.game.assetProvider.buttonSound);

        sound = engine.game.assetProvider.buttonSound;
        unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        unLabel.setSingleLine(false);
        unLabel.setAlign(Align.left);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        unLabel.setTopPadding(0);
        unLabel.setBottomPadding(0);
        unLabel.setColor(Color.WHITE);
        unLabel.setCenterVertically(true);
        unLabel.setContent(user.username + "");

        initExtra();
    }

    @Override
    public void initExtra() {

        TextureRegion shadedTex = engine.game.assetProvider.buttonShaded;

        float iconMargin = engine.mindim * 0.009f;

        extraButtonTL = new Button(
                engine,
                extraDrawBounds.x + extraDrawBounds.width * 0.02f,
                extraDrawBounds.y + extraDrawBounds.height * 0.52f,
                extraDrawBounds.width * 0.31f,
                extraDrawBounds.height * 0.30f,
                false
        );
        extraButtonTL.setTopIcon(engine.game.assetProvider.viewProfile);
        if(shadedTex != null){
            extraButtonTL.setTexture(shadedTex);
        }
        extraButtonTL.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        extraButtonTL.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTL.setWobbleReact(true);
        extraButtonTL.setLabel(engine.languageManager.getLang("PROFILE_TAB"));
        extraButtonTL.setTextAlignment(Align.center);
        extraButtonTL.setIconShrinker(0.21f);

        extraButtonTL.setIgnoreIconForText(true);
        extraButtonTL.setExtraIconSpacer(iconMargin);

        extraButtonTL.setSound(engine.game.assetProvider.buttonSound);

        TextureRegion msgTex = engine.game.assetProvider.mailProf;
        shadedTex = engine.game.assetProvider.buttonShaded;

        extraButtonTR = new Button(
                engine,
                extraDrawBounds.x + extraDrawBounds.width * 0.02f,
                extraDrawBounds.y + extraDrawBounds.height * 0.52f,
                extraDrawBounds.width * 0.31f,
                extraDrawBounds.height * 0.30f,
                false
        );
        extraButtonTR.setTopIcon(msgTex);
        extraButtonTR.setExtraIconSpacer(engine.mindim * 0.015f);
        if(shadedTex != null){
            extraButtonTR.setTexture(shadedTex);
        }
        extraButtonTR.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel(engine.languageManager.getLang("POPUP_AVATAR_SEND_MESSAGE"));
        extraButtonTR.setTextAlignment(Align.center);
        extraButtonTR.setIconShrinker(0.21f);

        extraButtonTR.setIgnoreIconForText(true);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);
        extraButtonTR.setExtraIconSpacer(iconMargin);

        // Three buttons sharing the row get a smaller font scale, set in the branch below.
        extraButtonFontSize = engine.game.assetProvider.fontScaleXSmall;

        if(isInFriendsList){

            removeFriendButton = new Button(
                    engine,
                    extraDrawBounds.x + extraDrawBounds.width * 0.02f,
                    extraDrawBounds.y + extraDrawBounds.height * 0.52f,
                    extraDrawBounds.width * 0.31f,
                    extraDrawBounds.height * 0.30f,
                    false
            );

            removeFriendButton.setTexture(engine.game.assetProvider.buttonShaded);
            removeFriendButton.setTopIcon(engine.game.assetProvider.removeFriend);

            removeFriendButton.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
            removeFriendButton.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
            removeFriendButton.setWobbleReact(true);
            removeFriendButton.setTextAlignment(Align.center);
            removeFriendButton.setIconShrinker(0.21f);

            removeFriendButton.setSound(engine.game.assetProvider.buttonSound);

            removeFriendButton.setIgnoreIconForText(true);
            removeFriendButton.setExtraIconSpacer(iconMargin);

            // Chooses the icon and label from user.isFriend, since the button has no label until
            // then.
            updateRemoveDisplay();

            extraButtonFontSize = engine.game.assetProvider.fontScaleXXSmall * 1.05f;
        }

        buttons.add(extraButtonTL);
        buttons.add(extraButtonTR);
        buttons.add(removeFriendButton);
    }

    boolean labelSizeSet;

    @Override
    public void lockOpen() {

    }

    float fontScale;
    @Override
    public void updateUi(float x, float y, float width, float openProgress) {

        // Without a parent pane there is no overscroll fade, so alpha is held at full.
        if(parentPane != null){
            updateOverscrollAlpha(openProgress);
        }
        else{
            modAlpha = 1.0f;
        }

        fontScale = engine.game.assetProvider.fontScaleMedium * 0.95f;

        // Slides narrower than 55% of the smaller screen side switch to the smaller font scale.
        if(width < engine.mindim * 0.55f){
            fontScale = engine.game.assetProvider.fontScaleXSmall * 0.95f;
        }

        marginX = width * 0.04f;
        marginY = engine.mindim * 0.01f;
        // Bar height here depends only on the screen, not the width. For example, mindim 1000
        // gives a bar of 120, marginY 10, and a draw area 100 tall.
        float barHeight = engine.mindim * 0.12f;
        float closedY = y - barHeight;

        marginBounds.set(x, closedY, width, barHeight);

        drawBounds.set(
                x + marginX,
                closedY + marginY,
                width - marginX * 2,
                barHeight - marginY * 2
        );

        extraTargetHeight = engine.mindim * 0.1f;

        extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * 0.14f, drawBounds.y - extraTargetHeight, drawBounds.width * 0.86f - (marginX * 2), extraTargetHeight);

        // During an animation, extraDrawBounds.y is left alone. At rest it snaps to the target
        // below the bar when openAlpha is exactly 1, and back to the bar's bottom otherwise.
        if(opening || closing){

        }
        else{
            if(openAlpha == 1.0f){
                extraDrawBounds.y = extraTargetBounds.y;
            }
            else{
                extraDrawBounds.y = marginBounds.y;
            }
        }

        // Buttons are 81% of the revealed height and start 6% up, so they shrink and grow with the
        // panel.
        float buttonHeight = 0.81f * extraDrawBounds.height;

        // Three columns, each 32% wide, start at 1%, 34% and 67% of drawBounds width, leaving 1%
        // gaps.
        extraButtonTL.set(
                drawBounds.x + drawBounds.width * 0.01f,
                extraDrawBounds.y + extraDrawBounds.height * 0.06f,
                drawBounds.width * 0.32f,
                buttonHeight
        );

        extraButtonTR.set(
                drawBounds.x + drawBounds.width * 0.34f,
                extraDrawBounds.y + extraDrawBounds.height * 0.06f,
                drawBounds.width * 0.32f,
                buttonHeight
        );

        if(removeFriendButton != null){
            removeFriendButton.set(
                    drawBounds.x + drawBounds.width * 0.67f,
                    extraDrawBounds.y + extraDrawBounds.height * 0.06f,
                    drawBounds.width * 0.32f,
                    buttonHeight
            );
        }

        avatarBounds.set(
                drawBounds.x + drawBounds.width * 0.02f,
                drawBounds.y + drawBounds.height * 0.05f,
                drawBounds.height * 0.9f,
                drawBounds.height * 0.9f
        );

        // Sized once, leaving room for the avatar; the position is updated every pass, starting
        // 1.25 avatar widths to the right.
        if(!labelSizeSet){
            labelSizeSet = true;
            unLabel.setSize(drawBounds.width - avatarBounds.width * 1.4f, drawBounds.height * 0.8f);
        }
        unLabel.setPosition(drawBounds.getX() + avatarBounds.width * 1.25f, drawBounds.getY() + drawBounds.height * 0.1f);

        // Only moves the button; its size stays as it was at construction.
        friendButton.set(drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.1f);

        // Spans from the panel's bottom edge up to the bar's top, so its height grows with the
        // revealed panel.
        fullBounds.set(
                marginBounds.x,
                extraDrawBounds.y,
                marginBounds .width,
                marginBounds.height + extraDrawBounds.height
        );

        if(!isUserFriend){
            friendButton.setTexture(engine.game.assetProvider.addFriend);
        }
        else{
            friendButton.setTexture(engine.game.assetProvider.removeFriend);
        }
    }

    float extraButtonFontSize;

    @Override
    public void render(SpriteBatch batch, float delta) {

        // The open and close animations advance only here, by frame delta, so they progress only
        // while the row is rendered.
        if(opening){
            updateOpen(delta, true);
        }
        else if(closing){
            updateClose(delta, true);
        }

        if(isOpen){
            batch.setColor(0,0,0,0.45f * modAlpha);
            // Text alpha follows how far the panel is revealed, clamped at 1. For example, 50 of
            // 100 gives 0.5 times modAlpha.
            float alphaProg = extraDrawBounds.height / extraTargetBounds.height;
            if(alphaProg > 1.0f) alphaProg = 1.0f;
            engine.game.assetProvider.fontMain.setColor(0,0,0, alphaProg * modAlpha);

            extraButtonTL.render(batch, delta);
            extraButtonTL.renderText(batch, engine.game.assetProvider.fontMain, 0.33f, extraButtonFontSize);

            extraButtonTR.render(batch, delta);
            extraButtonTR.renderText(batch, engine.game.assetProvider.fontMain, 0.33f, extraButtonFontSize);

            if(removeFriendButton != null){
                removeFriendButton.render(batch, delta);
                removeFriendButton.renderText(batch, engine.game.assetProvider.fontMain, 0.33f, extraButtonFontSize);
            }

        }

        batch.setColor(color);
        if(depressed) batch.setColor(depressedColor);

        // The bar is drawn in a fixed blue, faded by modAlpha.
        batch.setColor(0,0.5f,0.9f,modAlpha * 1.0f);
        batch.draw(engine.game.assetProvider.slideShadow, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);

        engine.game.assetProvider.fontMain.setColor(1,1,1, modAlpha * 1.0f);
        // The shared font is rescaled before the username label draws, to the value updateUi
        // chose.
        engine.game.assetProvider.fontMain.getData().setScale(fontScale);
        unLabel.render(batch, delta, modAlpha * 1.0f);

        batch.setColor(1, 1, 1, modAlpha * 1.0f);
        // The avatar is drawn square, with its size taken from the bounds width.
        user.avatar.render(batch, delta, avatarBounds.x, avatarBounds.y, avatarBounds.width);

    }

    @Override
    public void open() {
        super.open();
    }

    @Override
    public void onOpenClicked() {

        // Pick intents take priority over opening. The item-gift case also requests the user's
        // profile info before passing the user on. The button sound plays in every branch.
        if(engine.state.getInputIntentType() == EngineState.InputIntentType.PICKING_USER_FOR_PRIVATE_MESSAGE){
            engine.game.userPickedForPrivateMessage(user);
        }
        else if(engine.state.getInputIntentType() == EngineState.InputIntentType.PICKING_USER_FOR_VIP_INVITE){
            engine.game.userPickedForVipGift(user);
        }
        else if(engine.state.getInputIntentType() == EngineState.InputIntentType.PICKING_USER_FOR_SHOP_CAPSULE_GIFT){
            engine.storeManager.userPickedForCapsuleGift(user);
        }
        else if(engine.state.getInputIntentType() == EngineState.InputIntentType.PICKING_USER_FOR_ITEM_GIFT){
            engine.netManager.getProfileInfo(user, false);

            engine.itemManager.userPickedForItemGift(user);
        }
        else if(isOpen){
            close();
        }
        else {
            open();
        }

        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
    }

    @Override
    public void updateInput() {
        // Action buttons are polled only while open. The else-if chain acts on at most one per
        // call, and each action closes the row.
        if(isOpen){
            if(extraButtonTL.checkInput()){
                engine.state.setFocusUser(user);
                engine.game.openProfile();
                close();
            }
            else if(extraButtonTR.checkInput()){
                engine.state.setFocusUser(user);
                engine.game.onSendUserPrivateMessageClicked(user);
                close();
            }
            else if(removeFriendButton != null && removeFriendButton.checkInput()){

                // Toggles on user.isFriend rather than isUserFriend, then updates the local
                // friends collection, the network state, the flag, the alert and the button label
                // together.
                if(user.isFriend){
                    engine.initializer.getSelf().friends.remove(user);
                    engine.netManager.removeFriend(user, false);
                    user.setIsFriend(false);

                    engine.alertManager.alert("User removed from friends list");
                    updateRemoveDisplay();
                }
                else{
                    engine.initializer.getSelf().friends.add(user);
                    engine.netManager.addFriend(user, false);
                    user.setIsFriend(true);

                    engine.alertManager.alert("User added to friends list");
                    updateRemoveDisplay();
                }

                // A friend-list refresh is scheduled after either an add or a remove.
                engine.game.scheduleFriendListRefresh();
                close();
            }

        }

        // The row's own hit test still runs after an action button fired in the same call.
        if(checkInput()){
            onOpenClicked();
        }
    }

    /**
     * Called only where removeFriendButton exists: inside the isInFriendsList branch of initExtra,
     * and after the null check in updateInput.
     */
    private void updateRemoveDisplay(){
        if(user.isFriend){
            removeFriendButton.setTopIcon(engine.game.assetProvider.removeFriend);
            removeFriendButton.setLabel(engine.languageManager.getLang("PROFILE_REMOVE_FRIEND"));
        }
        else{
            removeFriendButton.setTopIcon(engine.game.assetProvider.addFriend);
            removeFriendButton.setLabel(engine.languageManager.getLang("PROFILE_ADD_FRIEND"));
        }
    }

    boolean isGrayedOut;

    boolean useSmallerFont;
    Label unLabel;

    /**
     * Needs init first, since unLabel is created there. It caps the label's font scale and narrows
     * its side padding.
     */
    public void setUseSmallerFont(boolean useSmallerFont) {
        this.useSmallerFont = useSmallerFont;

        unLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall * 0.6f);
        unLabel.setSidePadding(engine.mindim * 0.002f);

    }
}
