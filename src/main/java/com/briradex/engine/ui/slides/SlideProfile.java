/*
 * Builds, lays out, draws and handles taps for one user's profile page inside a scrolling pane,
 * with a background picture, avatar, like and friend counters, an optional charm panel and the
 * user's about text. `init` creates every widget at a placeholder size. `updateUi` then places
 * them from the scroller's bounds. `render` draws each frame and refreshes counters, about text
 * and charm labels when the user object changes. `updateInput` routes taps to network, store and
 * fragment calls. The `userIsSelf` flag splits the page in two: the own profile gets an editable
 * about field with a posting overlay, while other users get friend, like, message, report and gift
 * controls. `init` must run before the other methods, because they read the widgets it creates.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.constants.Constants;
import com.briradex.engine.input.InputCallback;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.UserCharmClientLists;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.DoubleLabel;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

/**
 * Content slide for a profile pane; its geometry depends on the owning pane's scroller, which it
 * reads through `parentPane` in every layout and draw pass.
 */
public class SlideProfile extends SlideBase {

    /**
     * Square whose vertical centre sits on the bottom edge of the background picture, so the
     * avatar half overlaps it.
     */
    public Rectangle avatarBounds;
    public Button reportButton, uploadImage, friendButton;
    public Button messageButton, isOnlineButton;
    public Rectangle bgPicBounds;
    public Rectangle charmAreaBounds;
    public Rectangle charmShapeBounds;
    public Rectangle charmPicBounds;
    Rectangle statsArea;
    public Button avtarPlaceholder;
    public Button charmPlaceholder, likeButton;
    public Rectangle friendButtonBounds;
    public Button badgePlaceholder;
    public Rectangle badgebounds;
    public Button bgPic;
    public UserCG user;
    Label aboutLabel;
    InputField textField;
    Label unLabel, likesLabel, friendsLabel;
    /**
     * Widths derived in `updateUi`: the gesture and gift sizes come from the charm area height,
     * and `lilButtonWidth` is shared by the small round buttons.
     */
    float gestureWidth, giftItemWidth, bgPicHeight, lilButtonWidth;
    Color bioColor, unameColor, behindCharmColor;
    Color friendAddColor, friendRemoveColor;
    float fontScaleAbout;
    ParticleEffect behindFriendCountEffect, behindLikeCountEffect;
    String aboutString;
    Rectangle aboutBounds;
    /**
     * `behindUnShadeAlpha` is the cap for the shade strip when there is no background picture, and
     * `currentBehindUnShadeAlpha` is the value that fades up each frame.
     */
    float behindUnShadeAlpha, currentBehindUnShadeAlpha;
    /**
     * `enteringMessage` mirrors text field focus; it drives the keyboard offsets, the dim overlay
     * and the early return in `updateInput`.
     */
    boolean messageSet, enteringMessage;
    Sprite pencilSprite;
    /**
     * True from an about submit until `addingPostDone`; while the editor is also focused, it shows
     * the pencil animation.
     */
    boolean addingPost;
    String likesString, friendsString;
    /**
     * Last counts written into the labels; `render` only rebuilds label text when the user's count
     * differs from these.
     */
    int likesCount, friendsCount;
    Color onlineDotColor;
    float charmAreaHeight, charmPicWidth;
    Color achRingColor;
    /**
     * Vertical offset for the text field, recomputed every frame in `render`.
     */
    float keyboardHeight;
    public Button charmGesture;
    public Button giftItem;
    float textFieldHeight;
    /**
     * Copy of `user.shouldShowProfileCharm`; `render` re-syncs it each frame, but the charm
     * geometry only follows on the next `updateUi`.
     */
    boolean showCharmArea;
    /**
     * Height-to-width ratio of the background picture; the minimized ratio is used in landscape or
     * when the parent fragment is not expanded.
     */
    float bgProfPicRatio;
    boolean userIsSelf;
    float behindUnShadeAlphaBgPic;
    boolean isGrayedOut;
    public Button hiliteItem;
    public Rectangle charmGiftCountBounds, charmValorCountBounds;
    public Label charmGiftCountLabel, charmValorCountLabel;
    public Button charmGiftCountButton, charmValorCountButton, charmGiftValorPlaceholder;
    /**
     * Main charm of the viewed user, or null until the store manager has charm lists with a main
     * charm for that user id.
     */
    UserCharm userCharm;
    Label charmNameLabel, charmLevelLabel;
    DoubleLabel charmValorDoubleLabel;
    Color charmLevelBgColor;
    float charmLabelRightPadding, statRowDropper;
    float usernameAlpha;
    /**
     * One-shot guard so charm label and button sizes are computed only on the first layout pass
     * with the charm area shown.
     */
    boolean charmLabelsSized;
    Button editAbout;
    InputCallback inputCallback;
    AvatarImage avatarImage;
    float avSize;
    /**
     * Posting overlay state: the age counts seconds since the editor gained focus, and the alpha
     * is derived from it in `render`.
     */
    float postingOverlayAlpha;
    float postingAge;
    /**
     * Only hands the engine to `SlideBase`; all widgets are built in `init`, which must be called
     * before layout, drawing or input.
     */
    public SlideProfile(EngineController engine){
        super(engine);
    }

    /**
     * Resets per-profile state and builds every widget with 1x1 placeholder bounds. Real geometry
     * is assigned later in `updateUi`. The text field, its callback and the edit button are
     * created only when the user is the logged-in self.
     */
    public void init(UserCG user, float x, float y, float width, Pane pane){
        // A sentinel of -1 makes the first `render` see a mismatch with any real count and fill
        // the counter labels.
        likesCount=-1;
        friendsCount=-1;
         this.user = user;
        this.title = user.username;
        setParentPane(pane);
        this.showCharmArea = user.shouldShowProfileCharm;
        userCharm = null;
        // If the main charm is already known, keep it and raise the user's flag, so the first
        // `render` fills the charm labels from it.
        UserCharmClientLists charmLists = engine.storeManager.getUserCharmClientLists(user.id);
        if(charmLists!=null){
            if(charmLists.mainCharm!=null){
                userCharm = charmLists.mainCharm;
                user.mainCharmJustUpdatedForProfile = true;
            }
        }


        bgProfPicRatio = Constants.bgProfPicRatio;
        // Casts the scroller's parent fragment to `TabbedFragmentBase`; a collapsed fragment, like
        // landscape below, gets the shorter background picture.
        if(!((TabbedFragmentBase)pane.parentScroller.getParentFragment()).isCurrentlyExpanded()){
            bgProfPicRatio = Constants.bgProfPicRatioMinimized;
        }
        if(this.engine.landscape)
            bgProfPicRatio = Constants.bgProfPicRatioMinimized;
        likesString = engine.languageManager.getLang("PROFILE_LIKES_COUNTER");
        friendsString = engine.languageManager.getLang("MENU_FRIENDS");
        // Reference comparison with the self user object, not an id comparison; only the very same
        // instance counts as self.
        if(this.user==engine.initializer.getSelf())
            userIsSelf = true;
        // Each effect is its own copy of the shared template, stepped once by a tiny delta before
        // its first draw.
        behindFriendCountEffect = new ParticleEffect(engine.game.assetProvider.behindNumberEffect);
        behindFriendCountEffect.update(0.01f);

        behindLikeCountEffect = new ParticleEffect(engine.game.assetProvider.behindNumberEffect);
        behindLikeCountEffect.update(0.01f);

        // Resets the open-state fields inherited from `SlideBase`; the empty open and close
        // overrides below leave them alone.
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        wobbleIntensity = 0;
        achRingColor = Color.valueOf("18f5b6");

        fontScaleAbout =  engine.game.assetProvider.fontScaleSmall*0.95f;


        behindUnShadeAlpha = 0.4f;
        behindUnShadeAlphaBgPic = 0.6f;
        currentBehindUnShadeAlpha = 0;
        enteringMessage = false;
        pencilSprite = new Sprite(engine.game.assetProvider.pencil);
        pencilSprite.setSize(engine.mindim*0.13f, engine.mindim*0.13f);
        pencilSprite.setColor(.6f, .6f, .6f, 1f);
        postingAge = 0;
        postingOverlayAlpha = 0;
        addingPost = false;
        behindCharmColor = new Color(0.04f,0.02f,0.29f,1f);
        // `y` is the top edge and the pane's height is reused, so the bottom is `y - height`; for
        // example, `y` 1000 and height 800 give a bottom of 200.
        float height = pane.drawBounds.height;
        float bottomY = y - height;

        this.marginBounds.set(x, bottomY, width, height);
        // Margins are zero, so `drawBounds` starts out identical to `marginBounds`.
        marginX = width*0.0f;
        marginY = height*0.0f;

        depressed = false;
        buttons = new ArrayList<Button>();
        drawBounds.set(x+marginX, bottomY+marginY, width-marginX*2, height-marginY*2);

        // Placeholder rectangles; `updateUi` overwrites every one before anything is drawn.
        avatarBounds = new Rectangle(0, 0, 1, 1);
        badgebounds = new Rectangle(0, 0, 1, 1);
        bgPicBounds = new Rectangle(0, 0, 1, 1);
        charmAreaBounds = new Rectangle(0, 0, 1, 1);
        charmPicBounds = new Rectangle(0, 0, 1, 1);
        charmShapeBounds = new Rectangle(0, 0, 1, 1);
        statsArea = new Rectangle(0, 0, 1, 1);

        friendAddColor = new Color(0, 0.7f, 0, 1f);
        friendRemoveColor = Color.valueOf("ffa800");
        friendButtonBounds = new Rectangle(0, 0, engine.width*0.07f, engine.height);
        friendButton = new Button(engine, 0, 0, 1, 1, true);
        friendButton.setTexture(engine.game.assetProvider.circle);
        // The icon is chosen here and again by `updateFriendButtonDisplay` at the end of `init`,
        // which also replaces the green colour set just below with the add or remove colour.
        if(!user.isFriend)
            friendButton.setIcon(engine.game.assetProvider.addFriend);
        else
            friendButton.setIcon(engine.game.assetProvider.removeFriend);
        friendButton.setIconShrinker(0.12f);
        friendButton.setExtraIconSpacer(engine.mindim * 0.007f);
        friendButton.setColor(new Color(0, .7f,  0, 1f));
        friendButton.setColorDepressed(new Color( 0,  .5f,  0, 1f));
        friendButton.setWobbleReact(true);
        friendButton.setSound(engine.game.assetProvider.buttonSound);

        likeButton = new Button(engine, 0, 0, 1, 1, true);
        likeButton.setTexture(engine.game.assetProvider.circle);
        likeButton.setIcon(engine.game.assetProvider.happyFace);
        likeButton.setIconShrinker(0.12f);
        likeButton.setExtraIconSpacer(engine.mindim * 0.007f);
        likeButton.setColor(new Color(0.7f, 0.7f,  0, 1f));
        likeButton.setColorDepressed(new Color( 0.5f,  .5f,  0, 1f));
        likeButton.setWobbleReact(true);
        likeButton.setSound(engine.game.assetProvider.buttonSound);

        // Size for the report, message, online and upload buttons at construction, and for the
        // friend and like buttons in `updateUi`: 7.2% of the smaller screen dimension.
        lilButtonWidth = engine.mindim * 0.072f;



        messageButton = new Button(engine, 0, 0, lilButtonWidth, lilButtonWidth, true);
        messageButton.setTexture(engine.game.assetProvider.circle);
        messageButton.setColor(new Color(0.0f, 0.7f,  0.7f, 1f));
        messageButton.setColorDepressed(new Color( 0.0f,  .5f,  0.5f, 1f));
        messageButton.setWobbleReact(true);
        messageButton.setSound(engine.game.assetProvider.buttonSound);
        messageButton.setIcon(engine.game.assetProvider.mailProf);
        messageButton.setIconShrinker(0.18f);
        messageButton.setExtraIconSpacer(engine.mindim * 0.007f);
        messageButton.setWobbleReactIntensityX(0.25f);
        messageButton.setWobbleReactIntensityY(0.25f);

        reportButton = new Button(engine, 0, 0, lilButtonWidth, lilButtonWidth, true);
        reportButton.setTexture(engine.game.assetProvider.reportProf);
        reportButton.setColor(new Color(1.0f, 1.0f,  1.0f, 1f));
        reportButton.setColorDepressed(new Color( 1.0f,  1.0f,  1.0f, 1f));
        reportButton.setWobbleReact(true);
        reportButton.setSound(engine.game.assetProvider.buttonSound);


        onlineDotColor = Color.valueOf("00a600");
        isOnlineButton = new Button(engine, 0, 0, lilButtonWidth, lilButtonWidth, true);
        isOnlineButton.setTexture(engine.game.assetProvider.circle);
        isOnlineButton.setColor(onlineDotColor);
        isOnlineButton.setColorDepressed(new Color( 1.0f,  1.0f,  1.0f, 1f));
        isOnlineButton.setWobbleReact(true);
        isOnlineButton.setSound(engine.game.assetProvider.buttonSound);


        uploadImage = new Button(engine, 0, 0, lilButtonWidth, lilButtonWidth, true);
        uploadImage.setTexture(engine.game.assetProvider.circle);
        uploadImage.setColor(Color.valueOf("f340aa"));
        uploadImage.setWobbleReact(true);
        uploadImage.setSound(engine.game.assetProvider.buttonSound);
        uploadImage.setColorDepressed(new Color( 0.35f,  .35f,  .35f, 1f));
        uploadImage.setIcon(engine.game.assetProvider.cameraIcon);
        uploadImage.setIconShrinker(0.18f);
        uploadImage.setExtraIconSpacer(engine.mindim * 0.007f);
        uploadImage.setWobbleReactIntensityX(0.25f);
        uploadImage.setWobbleReactIntensityY(0.25f);


        // Self-only widgets; every later use of `textField` or `editAbout` sits behind a
        // `userIsSelf` check or a path reachable only for self.
        if(userIsSelf) {

            textField = new InputField(engine);
            textField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
            textField.set(engine.width*.1f, engine.height*.56f, engine.width*.5f, engine.mindim*.14f);;
            textField.setPlaceholderContent(engine.languageManager.getLang("PROFILE_EDIT"));
            // The same 2100-character limit is enforced again in `validateAndSubmit`.
            textField.setMaxChars(2100);
            textField.setNormalFontColor(new Color(1,1,1,1));
            textField.setPlaceholderFontColor(new Color(1, 1, 1, 0.4f));
            textField.setContent(user.about);

            // Lets the field grow up to 45% of the screen height as text is added.
            textField.setExpandable(engine.height*0.45f);
            textField.setUseShapeBackground(true);
            textField.setHasMenu(true);
            textField.setTakesEmojis(true);
            textField.setTakesPaste(true);
            // Submitting from the field's own callback goes through the same validation as the
            // submit check in `updateInput`.
            inputCallback = new InputCallback() {
                @Override
                public void onSubmit() {
                    validateAndSubmit();
                }
            };
            textField.registerCallback(inputCallback);


            editAbout = new Button(engine, 0, 0, 1, 1, true);
            editAbout.setTexture(engine.game.assetProvider.circle);
            editAbout.setColor(Color.valueOf("c4f5ff"));
            editAbout.setWobbleReact(true);
            editAbout.setSound(engine.game.assetProvider.buttonSound);
            editAbout.setColorDepressed(new Color( 0.35f,  .35f,  .35f, 1f));
            editAbout.setIcon(engine.game.assetProvider.editIcon);
            editAbout.setIconShrinker(0.17f);
            editAbout.setExtraIconSpacer(engine.mindim * 0.027f);
            editAbout.setWobbleReactIntensityX(0.25f);
            editAbout.setWobbleReactIntensityY(0.25f);

        }

        // The placeholders get no texture or colour; they serve as tap regions over the avatar,
        // charm picture, badge and background picture via `checkInput`.
        avtarPlaceholder = new Button(engine, 0, 0, 1, 1, false);
        avtarPlaceholder.setSound(engine.game.assetProvider.buttonSound);

        charmPlaceholder = new Button(engine, 0, 0, 1, 1, false);
        charmPlaceholder.setSound(engine.game.assetProvider.buttonSound);

        badgePlaceholder = new Button(engine, 0, 0, 1, 1, false);
        badgePlaceholder.setSound(engine.game.assetProvider.buttonSound);

        bgPic = new Button(engine, 0, 0, 1, 1, false);
        bgPic.setSound(engine.game.assetProvider.buttonSound);


        likesLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        likesLabel.setSingleLine(true);
        likesLabel.setAlign(Align.center);
        likesLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*.5f);
        likesLabel.setColor(Color.YELLOW);
        likesLabel.setCenterVertically(true);

        unameColor = Color.WHITE;
        // Username label, left-aligned and single-line, allowed to shrink down to 99% of the
        // smallest font scale to fit its width.
        unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge*0.85f);
        unLabel.setSingleLine(true);
        unLabel.setAlign(Align.left);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*.99f);
        unLabel.setColor(Color.WHITE);
        unLabel.setCenterVertically(true);
        unLabel.setContent(title);
        // The username label is 60% of the slide width wide and placed to the right of the avatar
        // in `updateUi`.
        unLabel.setSize(width * 0.6f, engine.mindim * 0.08f);

        friendsLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        friendsLabel.setSingleLine(true);
        friendsLabel.setAlign(Align.center);
        friendsLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*.5f);
        friendsLabel.setColor(Color.GREEN);
        friendsLabel.setCenterVertically(true);




         // Right padding shared by the charm name and level labels; it is subtracted again when
         // positioning the valor label so their text edges line up.
         charmLabelRightPadding = engine.mindim * 0.04f;
        charmNameLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall*0.95f);
        charmNameLabel.setSingleLine(true);
        charmNameLabel.setAlign(Align.right);
        charmNameLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*.99f);
        charmNameLabel.setColor(Color.WHITE);
        charmNameLabel.setCenterVertically(true);
        charmNameLabel.setSidePadding(charmLabelRightPadding);

        charmLevelBgColor = new Color(0.8f,.8f,.8f, .4f);
        charmLevelLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall*0.95f);
        charmLevelLabel.setSingleLine(true);
        charmLevelLabel.setAlign(Align.right);
        charmLevelLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*.99f);
        charmLevelLabel.setColor(Color.WHITE);
        charmLevelLabel.setCenterVertically(true);
        charmLevelLabel.setBackgroundColor(charmLevelBgColor);
        charmLevelLabel.setSidePadding(charmLabelRightPadding);

        // Two-part label: `render` fills it with the valor number in green followed by the word in
        // white.
        charmValorDoubleLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall*0.95f);
        charmValorDoubleLabel.setColor(Color.GREEN, Color.WHITE);
        charmValorDoubleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*.99f);

        hiliteItem = new Button(engine, 0, 0, 1, 1, true);
        hiliteItem.setTexture(engine.game.assetProvider.buttonStore);
        hiliteItem.setIcon(engine.assets.plus);
        hiliteItem.setColor(Color.TEAL);
        hiliteItem.setIconColor(Color.WHITE);
        hiliteItem.setColorDepressed(new Color( 1,  1,  1, 1f));
        hiliteItem.setWobbleReact(true);
        hiliteItem.setSound(engine.game.assetProvider.buttonSound);
        hiliteItem.setIconShrinker(0.12f);

        charmGiftValorPlaceholder = new Button(engine, 0, 0, 1, 1, true);
        charmGiftValorPlaceholder.setSound(engine.game.assetProvider.buttonSound);

        charmGiftCountBounds = new Rectangle(0, 0, 1, 1);
        charmValorCountBounds = new Rectangle(0, 0, 1, 1);


        // Side buffer of 1.7% of the slide width, used by both charm count labels.
        float charmStatSideBuffer = width*0.017f;
        charmGiftCountLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        charmGiftCountLabel.setSingleLine(true);
        charmGiftCountLabel.setAlign(Align.center);
        charmGiftCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*.2f);
        charmGiftCountLabel.setColor(Color.GREEN);
        charmGiftCountLabel.setCenterVertically(true);
        charmGiftCountLabel.setContent("0");
        charmGiftCountLabel.setSidePadding(charmStatSideBuffer);

        charmGiftCountButton = new Button(engine, 0, 0, 1, 1, true);
        charmGiftCountButton.setTexture(engine.game.assetProvider.circle);
        charmGiftCountButton.setIcon(engine.assets.achGift);
        charmGiftCountButton.setColor(new Color(1,1,1, 0));
        charmGiftCountButton.setIconColor(Color.WHITE);
        charmGiftCountButton.setColorDepressed(new Color( 1,  1,  1, 1f));
        charmGiftCountButton.setWobbleReact(true);
        charmGiftCountButton.setSound(engine.game.assetProvider.buttonSound);
        charmGiftCountButton.setIconShrinker(-0.26f);

        charmValorCountLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        charmValorCountLabel.setSingleLine(true);
        charmValorCountLabel.setAlign(Align.center);
        charmValorCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*.2f);
        charmValorCountLabel.setColor(Color.GREEN);
        charmValorCountLabel.setCenterVertically(true);
        charmValorCountLabel.setContent("0");
        charmValorCountLabel.setSidePadding(charmStatSideBuffer);

        charmValorCountButton = new Button(engine, 0, 0, 1, 1, true);
        charmValorCountButton.setTexture(engine.game.assetProvider.circle);
        charmValorCountButton.setIcon(engine.assets.achValor);
        charmValorCountButton.setColor(new Color(1,1,1, 0));
        charmValorCountButton.setIconColor(Color.WHITE);
        charmValorCountButton.setColorDepressed(new Color( 1,  1,  1, 1f));
        charmValorCountButton.setWobbleReact(true);
        charmValorCountButton.setSound(engine.game.assetProvider.buttonSound);
        charmValorCountButton.setIconShrinker(-0.26f);

        // Both charm buttons are created for everyone. Self gets a use-item texture on the gesture
        // button, while other users get a hand-wave icon and a styled gift button. The gift button
        // is only drawn and tested for other users.
        charmGesture = new Button(engine, 0, 0, 1, 1, true);
        giftItem = new Button(engine, 0, 0, 1, 1, true);
        if(userIsSelf) {
            charmGesture.setTexture(engine.game.assetProvider.useItemIcon);
            charmGesture.setColor(Color.WHITE);
            charmGesture.setColorDepressed(new Color( 1,  1,  1, 1f));
            charmGesture.setWobbleReact(true);
            charmGesture.setSound(engine.game.assetProvider.buttonSound);

        }
        else{
            charmGesture.setTexture(engine.game.assetProvider.circle);
            charmGesture.setIcon(engine.assets.handWave);
            charmGesture.setColor(engine.specializer.gestureIconColor);
            charmGesture.setIconColor(Color.WHITE);
            charmGesture.setColorDepressed(new Color( 1,  1,  1, 1f));
            charmGesture.setWobbleReact(true);
            charmGesture.setSound(engine.game.assetProvider.buttonSound);
            charmGesture.setIconShrinker(0.12f);

            giftItem.setTexture(engine.game.assetProvider.giftItemButton);
            giftItem.setColor(Color.WHITE);
            giftItem.setWobbleReact(true);
            giftItem.setSound(engine.game.assetProvider.buttonSound);
        }

        likesLabel.setSize(engine.mindim * 0.16f, engine.mindim * 0.09f);
        friendsLabel.setSize(engine.mindim * 0.16f, engine.mindim * 0.09f);

        // Starts empty so the first `render` sees a difference from any non-empty about text and
        // calls `updateAbout`.
        aboutString = "";
        // Only the width matters at first: `updateAbout` wraps text to it and replaces the height
        // with the label's measured height.
        aboutBounds = new Rectangle(x, y, width, height);
        aboutLabel = new Label(engine, engine.game.assetProvider.fontMain, fontScaleAbout);
        aboutLabel.setSingleLine(false);
        aboutLabel.setAlign(Align.center);
        aboutLabel.setMinFontScale(fontScaleAbout);
        aboutLabel.setShowEmoticons(true);
        aboutLabel.setTopPadding(0);
        aboutLabel.setBottomPadding(0);
        aboutLabel.setColor(Color.WHITE);
        aboutLabel.setSidePadding(width*0.05f);

        bioColor = Color.WHITE;



        avatarImage = new AvatarImage(engine);
        // The avatar is built from `engine.state.focusUser`, not from the `user` argument.
        avatarImage.initSimpleAvatar(engine.state.focusUser);
        // Applies the VIP colour overrides, then sets the friend button icon and colour to match
        // `isFriend`.
        updateColors();
        updateFriendButtonDisplay();

    }

    /**
     * Overrides the white defaults with the focus user's chat and profile-username colours, but
     * only for a VIP and only where each colour is non-null. The resulting colours are then pushed
     * to the about and username labels.
     */
    public void updateColors(){
        if(engine.state.focusUser.isHasVip()){
            if(engine.state.focusUser.getChatColor()!=null)
                bioColor = engine.state.focusUser.getChatColor();
            if(engine.state.focusUser.getUsernameProfileColor()!=null)
                unameColor = engine.state.focusUser.getUsernameProfileColor();
        }
        aboutLabel.setColor(bioColor);
        unLabel.setColor(unameColor);
    }


/**
 * Copies the user's about text into `aboutString`, so `render` stops calling this until the text
 * changes again. It wraps the label to the about width and stores the wrapped height. It then asks
 * the scroller for a UI update, so `updateUi` can regrow the pane and move the about block.
 */
public void updateAbout(){
    aboutString ="" + user.about;
    aboutLabel.setContent(aboutString, aboutBounds.width);
    aboutBounds.height = aboutLabel.getHeight();

    parentPane.parentScroller.scheduleUiUpdate();
    messageSet = true;

    parentPane.parentScroller.scheduleUiUpdate();

}

    /**
     * Recomputes all geometry from the scroller's bounds. `x` and `y` give the top-left corner,
     * and `width` drives the avatar and charm sizes. The order matters: the background picture,
     * then the avatar, then the stats row, then the charm area, then the about text, each placed
     * relative to the one above.
     */
    @Override
    public void updateUi(float x, float y, float width, float modAlpha) {
        this.modAlpha = modAlpha;
        // Fix pane size to fill up the parent
        float paneWidth = parentPane.parentScroller.drawBounds.width;
        // Pane height is 90% of the scroller height plus the about and charm heights, floored at
        // the full scroller height. For example, a scroller of 1000 with about 150 and no charm
        // gives 1050. With both zero it gives 900, which is raised to 1000. `charmAreaHeight` here
        // is the value from the previous pass.
        float height = parentPane.parentScroller.drawBounds.height*0.9f+aboutBounds.height+charmAreaHeight;
        if(height<parentPane.parentScroller.drawBounds.height)
            height = parentPane.parentScroller.drawBounds.height;
        // Converts the incoming top edge into the bottom edge used by the libGDX rectangles.
        y-=height;
        this.marginBounds.set(x, y, paneWidth, height);
        this.drawBounds.set(x+marginX, y+marginY, paneWidth-marginX*2, height-marginY*2);
        this.fullBounds.set(this.marginBounds.x, this.marginBounds.y, this.marginBounds.width, this.marginBounds.height);

        float bgPad = engine.mindim*0.03f;
        // Background picture height follows the width, and the picture is pinned to the top edge
        // of the pane.
        bgPicHeight = drawBounds.width * bgProfPicRatio;
        bgPicBounds.set(drawBounds.x, marginBounds.y + marginBounds.height - bgPicHeight, drawBounds.width, bgPicHeight);
        this.bgPic.set(bgPicBounds.x, bgPicBounds.y, bgPicBounds.width, bgPicBounds.height);

        // Avatar side is 24% of the given width; subtracting half of it puts the avatar's centre
        // on the background picture's bottom edge.
        avSize  = width*0.24f;
        avatarBounds.set(drawBounds.x +bgPad, marginBounds.y + marginBounds.height - bgPicHeight-avSize*0.5f, avSize, avSize);
        avtarPlaceholder.set(avatarBounds.x, avatarBounds.y, avatarBounds.width, avatarBounds.height);

        // Username sits one pad right of the avatar, at 60% of the avatar height.
        unLabel.setPosition(avatarBounds.x + avatarBounds.width + bgPad * 1f, avatarBounds.getY()+avatarBounds.getHeight()*0.6f);

        // Small buttons hang just under the avatar at 13%, 51.5% and 88% of its width. The upload
        // button shares the middle slot but is drawn only for self, while message is drawn only
        // for others.
        reportButton.set(avatarBounds.x + avatarBounds.getWidth() *(0.13f) - lilButtonWidth * 0.5f, avatarBounds.y - lilButtonWidth * 0.9f);
        messageButton.set(avatarBounds.x + avatarBounds.getWidth() *(0.515f) - lilButtonWidth * 0.5f, avatarBounds.y - lilButtonWidth * 0.9f);
        isOnlineButton.set(avatarBounds.x + avatarBounds.getWidth() *(0.88f) - lilButtonWidth * 0.5f, avatarBounds.y - lilButtonWidth * 0.9f);

        uploadImage.set(avatarBounds.x + avatarBounds.getWidth() *(.5f) - lilButtonWidth * 0.5f, avatarBounds.y - lilButtonWidth * 0.9f);


        // Stats row starts right of the avatar, half an avatar below the avatar's bottom edge. It
        // is 0.9 avatar heights tall and spans the remaining width minus three pads.
        statsArea.set(avatarBounds.getX()+avatarBounds.getWidth() +bgPad, avatarBounds.getY()-avatarBounds.getHeight()*0.5f, drawBounds.width-avatarBounds.width-3*bgPad, avatarBounds.height*0.9f);

        // Columns at 16.5%, 50% and 83.5% are the centres of three equal thirds of the stats row:
        // likes, friends and badge.
        float likesCol = statsArea.x+statsArea.width*0.165f;

        float friendsCol = statsArea.x+statsArea.width*0.500f;

        float badgesCol = statsArea.x+statsArea.width*0.835f;

        // Friend and like buttons are centred on their columns at the bottom of the stats row; the
        // counter labels are placed above them.
        friendButton.set(friendsCol-lilButtonWidth*0.5f, statsArea.y, lilButtonWidth, lilButtonWidth);
        friendButton.updateLabelPosition();

        likeButton.set(likesCol-lilButtonWidth*0.5f, statsArea.y, lilButtonWidth, lilButtonWidth);
        likeButton.updateLabelPosition();



        // The badge box is 80% of the row height, widened by the image's aspect ratio and centred
        // in the third column. For example, a row 100 high and an aspect of 2 give 160 by 80.
        // While the image is not loaded, another UI pass is scheduled so the box can be recomputed
        // once it is.
        if (user.isHasVip()) {
            if (user.getBadgeImage() != null) {
                float barWidth = statsArea.height * 0.80f;
                float barHeight = statsArea.height * 0.80f;
                barWidth = barWidth * user.getBadgeImage().getWidthOverHeight();
                badgebounds.set(badgesCol-barWidth*0.5f, statsArea.y + statsArea.height * 0.5f - barHeight * 0.5f, barWidth, barHeight);
                // Only the own profile gets a badge tap region; other users' badges are drawn but
                // not tappable.
                if(userIsSelf)
                    badgePlaceholder.set(badgebounds.x, badgebounds.y, badgebounds.width, badgebounds.height);
                if (user.getBadgeImage().isLoaded == false) {
                    parentPane.parentScroller.scheduleUiUpdate();
                }
            }
        }


        // Counter labels are centred on their columns and lifted half a button plus 20% of the row
        // height, so they sit above the round buttons.
        likesLabel.setPosition(likesCol-likesLabel.getWidth()*0.5f, statsArea.y+lilButtonWidth*.5f+statsArea.height*.2f);
        friendsLabel.setPosition(friendsCol-friendsLabel.getWidth()*0.5f, lilButtonWidth*.5f+statsArea.y+statsArea.height*.2f);

        // Room between the friend button's bottom and the pane bottom, less 1% of the pane height.
        // For self it is capped at 28% of `mindim`, and `render` reuses it for the landscape field
        // offset.
        textFieldHeight = friendButton.bounds.y - marginBounds.y - marginBounds.height*0.01f;
        if(userIsSelf) {
            if (textFieldHeight > engine.mindim * 0.28f)
                textFieldHeight = engine.mindim * 0.28f;
            // Field spans 99% of the pane width with a 0.5% left inset; its Y is overridden every
            // frame in `render` via `setY`.
            textField.set(marginBounds.x + marginBounds.width * 0.005f, friendButton.bounds.y - textFieldHeight + marginBounds.height * 0.02f, marginBounds.width * 0.99f, textFieldHeight);

            textField.setTopPadding(engine.mindim * 0.04f);
            float textFieldScale = engine.game.assetProvider.fontScaleSmall*1.2f;
            textField.setFontScale(textFieldScale);

            // Initial edit-button spot at 80% across; `render` then moves it every frame with
            // `setHovering`.
            editAbout.set(drawBounds.x + drawBounds.width * 0.8f, drawBounds.y + engine.mindim * 0.185f, engine.mindim * .165f, engine.mindim * .165f, true);
        }

        if(showCharmArea){

            // Charm area height is 25% of the width; the pane height formula above only picks this
            // up on the next `updateUi` call.
            charmAreaHeight = width*0.25f;

            // Charm band starts 16% in from the left and is 84% wide. It is stacked below the
            // background picture and stats row, measured down from the pane top (`y` plus
            // `drawBounds` height).
            charmAreaBounds.set(x + width*0.16f, y+drawBounds.height-bgPicBounds.height-statsArea.height-bgPad*0.7f-charmAreaHeight, width*0.84f, charmAreaHeight);

            // Square charm picture of 90% of the band height, right-aligned with a gap of one
            // tenth of its width and centred vertically.
            charmPicWidth = charmAreaHeight*0.90f;
            charmPicBounds.set(charmAreaBounds.x+charmAreaBounds.width - charmPicWidth*1.1f, charmAreaBounds.y + (charmAreaHeight-charmPicWidth)*0.5f, charmPicWidth, charmPicWidth);

            // Background shape covers the middle 70% of the band height.
            charmShapeBounds.set(charmAreaBounds.x, charmAreaBounds.y+charmAreaBounds.height*0.15f, charmAreaBounds.width, charmAreaBounds.height*0.7f);

            charmPlaceholder.set(charmPicBounds.x, charmPicBounds.y, charmPicBounds.width, charmPicBounds.height);

            // The gesture button is 55% and the gift button 37% of the band height.
            gestureWidth = charmAreaHeight*0.55f;
            giftItemWidth = charmAreaHeight*0.37f;

            // Count boxes for gifts and valor each take 12% of the band width and 37% of its
            // height.
            float charmLabelSidePadWidthPercent = 0.12f;
            float charmLabelYPaddingPercent = 0.37f;

            // First pass with the charm area only: sets sizes and paddings. Later passes just move
            // the widgets, keeping the sizes from that first pass.
            if(charmLabelsSized==false) {
                charmLabelsSized = true;
                // Label widths shrink by the picture width so the right-aligned labels end at the
                // picture's left edge when positioned below.
                charmLevelLabel.setSize(charmAreaBounds.width * 0.82f - charmPicWidth, charmAreaBounds.height * 0.18f);
                charmValorDoubleLabel.setSize(charmAreaBounds.width * 0.61f - charmPicWidth-charmLabelRightPadding, charmAreaBounds.height * 0.18f);
                charmNameLabel.setSize(charmAreaBounds.width * 0.9f - charmPicWidth, charmAreaBounds.height * 0.18f);

                charmGesture.setExtraIconSpacer(gestureWidth * 0.1f);
                charmGesture.set(0, 0, gestureWidth, gestureWidth, true);

                giftItem.set(0, 0, giftItemWidth, giftItemWidth, true);
                hiliteItem.setExtraIconSpacer(gestureWidth * 0.14f);
                hiliteItem.set(0, 0, gestureWidth, gestureWidth, false);

                // Count labels get 1% of the box height as top padding and 20% as bottom padding.
                charmGiftCountLabel.setTopPadding(0.01f*(charmAreaBounds.height*charmLabelYPaddingPercent));
                charmValorCountLabel.setTopPadding(0.01f*(charmAreaBounds.height*charmLabelYPaddingPercent));
                charmGiftCountLabel.setBottomPadding(0.2f*(charmAreaBounds.height*charmLabelYPaddingPercent));
                charmValorCountLabel.setBottomPadding(0.2f*(charmAreaBounds.height*charmLabelYPaddingPercent));

                // Count labels are forced to 90% of their box in both dimensions.
                charmGiftCountLabel.setSizeForceResize((charmAreaBounds.width * charmLabelSidePadWidthPercent)*0.9f, (charmAreaBounds.height * charmLabelYPaddingPercent)*0.9f);
                charmValorCountLabel.setSizeForceResize((charmAreaBounds.width * charmLabelSidePadWidthPercent)*0.9f, (charmAreaBounds.height * charmLabelYPaddingPercent)*0.9f);

                charmGiftCountButton.set(0, 0, (charmAreaBounds.width * charmLabelSidePadWidthPercent) * 0.5f, (charmAreaBounds.height * charmLabelYPaddingPercent) * 0.34f, false);
                charmValorCountButton.set(0, 0, (charmAreaBounds.width * charmLabelSidePadWidthPercent) * .3f, (charmAreaBounds.height * charmLabelYPaddingPercent)*0.36f, false);
            }

            // The two-argument `set` moves an already sized button; sizes come from the one-shot
            // block above.
            charmGesture.set(charmAreaBounds.x+charmAreaBounds.width * (0f), charmAreaBounds.y + charmAreaBounds.height * 0.22f);

            hiliteItem.set(charmAreaBounds.x + charmAreaBounds.width * (0.01f)+gestureWidth*1.15f, charmAreaBounds.y + charmAreaBounds.height * .01f);

            giftItem.set(charmAreaBounds.x+charmAreaBounds.width * (0f) + gestureWidth*1f, charmAreaBounds.y + charmAreaBounds.height * .59f);

            // Name and level labels end exactly at the charm picture's left edge. The valor
            // label's right edge is aligned with the name label's right edge minus the shared
            // padding.
            charmNameLabel.setPosition(charmPicBounds.x-charmNameLabel.getWidth(), charmAreaBounds.y+charmAreaBounds.height*0.59f);
            charmLevelLabel.setPosition(charmPicBounds.x-charmLevelLabel.getWidth(), charmAreaBounds.y+charmAreaBounds.height*0.4f);
            charmValorDoubleLabel.setPosition(charmNameLabel.getX() + charmNameLabel.getWidth() - charmValorDoubleLabel.getWidth() - charmLabelRightPadding, charmAreaBounds.y+charmAreaBounds.height*0.21f);

            // The gift box starts 43% across, dipping 1% below the band. The valor box follows it
            // after 1.05 gift-box widths.
            charmGiftCountBounds.set(charmAreaBounds.x + charmAreaBounds.width * (0.43f), charmAreaBounds.y + charmAreaBounds.height * -.01f, charmAreaBounds.width * charmLabelSidePadWidthPercent, charmAreaBounds.height * charmLabelYPaddingPercent);

            charmValorCountBounds.set(charmAreaBounds.x + charmAreaBounds.width * (0.43f)+charmGiftCountBounds.width*1.05f, charmAreaBounds.y + charmAreaBounds.height * -.01f, charmAreaBounds.width * charmLabelSidePadWidthPercent, charmAreaBounds.height * charmLabelYPaddingPercent);
            charmGiftCountLabel.setPosition(charmGiftCountBounds.x + charmGiftCountBounds.width * (0.05f), charmGiftCountBounds.y + charmGiftCountBounds.height * 0.1f);
            charmValorCountLabel.setPosition(charmValorCountBounds.x + charmValorCountBounds.width * (0.15f), charmValorCountBounds.y + charmValorCountBounds.height * 0.1f);
            charmGiftCountButton.set(charmGiftCountBounds.x + charmGiftCountBounds.width * (0.25f), charmGiftCountBounds.y - charmGiftCountBounds.height * 0.08f);
            charmValorCountButton.set(charmValorCountBounds.x + charmValorCountBounds.width * (0.43f), charmValorCountBounds.y - charmValorCountBounds.height * 0.1f);

            // Because both boxes are equally wide, a width of gift plus 1.05 valor reaches the
            // valor box's right edge. For example, two 60-wide boxes give a 123-wide tap region
            // covering both.
            charmGiftValorPlaceholder.set(charmGiftCountBounds.x, charmGiftCountBounds.y,
                    charmGiftCountBounds.width+charmValorCountBounds.width*1.05f, charmGiftCountBounds.height);

        }
        else{
            // A hidden charm area contributes no height, so the about block moves up and the next
            // pass shrinks the pane.
            charmAreaHeight = 0;

        }
        usernameAlpha = 1f;


        // About block goes below everything else: the pane top minus the background picture, stats
        // row, 1.8 pads, its own height and the charm height.
        aboutBounds.set(x, drawBounds.height + y - bgPicBounds.height-statsArea.height-bgPad*1.8f-aboutLabel.getHeight() - charmAreaHeight, width, aboutLabel.getHeight());
        aboutLabel.setPosition(aboutBounds.x, aboutBounds.y);


    }

    /**
     * Logs the call, then picks the add or remove icon and colour from `user.isFriend`. It is
     * called after `init` and after each friend toggle in `updateInput`.
     */
    public void updateFriendButtonDisplay(){
        SmartLog.logStackTrace("updateFriendButtonDisplay()");
        SmartLog.logMethod();
        if(!user.isFriend) {
            friendButton.setIcon(engine.game.assetProvider.addFriend);
            friendButton.setColor(friendAddColor);
        }
        else {
            friendButton.setIcon(engine.game.assetProvider.removeFriend);
            friendButton.setColor(friendRemoveColor);
        }
    }

    /**
     * Draws the whole profile, clipped to the scroller with the OpenGL scissor test. It lazily
     * refreshes the about text, counters and charm labels when the user data changes. Both
     * branches at the end flush the batch before disabling the scissor.
     */
    @Override
    public void render(SpriteBatch batch, float delta) {

        // Scissor clipping to the scroller's draw bounds cuts off any part of the pane scrolled
        // outside it.
        Gdx.gl.glEnable(Gdx.gl.GL_SCISSOR_TEST);
        Gdx.gl.glScissor((int) parentPane.parentScroller.drawBounds.x, (int) parentPane.parentScroller.drawBounds.y, (int) parentPane.parentScroller.drawBounds.width, (int) parentPane.parentScroller.drawBounds.height);

        // Compares against `user.about` each frame, so text changed elsewhere reaches the label
        // without an explicit call.
        if(aboutString.equals(user.about)==false)
            updateAbout();

        if(userIsSelf) {
            if (textField.isHasFocus())
                enteringMessage = true;
            else
                enteringMessage = false;
        }
        // The shade fades in at 3 per second, capped at 0.6 when there is a background picture and
        // 0.4 otherwise. For example, after 0.1 s it is 0.3, and after 0.2 s it is at the 0.6 cap.
        currentBehindUnShadeAlpha+=delta*3;
        if(user.getProfBgImage()!=null) {
            if (currentBehindUnShadeAlpha > behindUnShadeAlphaBgPic)
                currentBehindUnShadeAlpha = behindUnShadeAlphaBgPic;
        }
        else {
            if (currentBehindUnShadeAlpha > behindUnShadeAlpha)
                currentBehindUnShadeAlpha = behindUnShadeAlpha;
        }



        // Dark strip 4% of `mindim` tall just below the pane bottom.
        batch.setColor(0, 0, 0, modAlpha*0.8f);
        batch.draw(engine.game.assetProvider.tabbedFragShadow, marginBounds.x, marginBounds.y-engine.mindim*0.04f, marginBounds.width, engine.mindim*0.04f);


        // Grey body panel from the pane bottom up to the avatar centre, which is the background
        // picture's lower edge, widened 1% on each side.
        batch.setColor(0.2f, 0.2f, 0.2f, 1f*modAlpha);
        batch.draw(engine.game.assetProvider.pane, marginBounds.x-marginBounds.width*0.01f,
                marginBounds.y, marginBounds.width*(1.02f),
                avatarBounds.y + avatarBounds.height*0.5f-marginBounds.y);

        if(user.getProfBgImage()!=null){
            // Same condition as the ratio choice in `init`. The minimized render gets a scroll
            // ratio of `scrollY` over 65% of `mindim`; for example, `scrollY` 130 with `mindim`
            // 400 gives 0.5.
            if(engine.landscape || !((TabbedFragmentBase)parentPane.parentScroller.getParentFragment()).isCurrentlyExpanded()) {
                batch.setColor(1, 1, 1, 1f * modAlpha);
                float parH = engine.mindim*0.65f;
                float scrollRatio =  parentPane.parentScroller.scrollY/parH;
                user.getProfBgImage().renderMinimized(batch, delta, bgPicBounds.x, bgPicBounds.y, bgPicBounds.width, bgPicBounds.height, scrollRatio, modAlpha);
            }
            else {
                batch.setColor(1, 1, 1, 1f * modAlpha);
                user.getProfBgImage().render(batch, delta, bgPicBounds, modAlpha);
            }
        }


        // Shade strip rising 16% of `mindim` from the avatar centre, 6% of `mindim` wider on each
        // side.
        batch.setColor(0, 0, 0, currentBehindUnShadeAlpha*modAlpha);
        batch.draw(engine.game.assetProvider.behindUnShadow, marginBounds.x-engine.mindim*0.06f,
                avatarBounds.y + avatarBounds.height*0.5f, marginBounds.width+engine.mindim*0.12f,
                engine.mindim*0.16f);

        if(user.isHasVip()){
            if(user.getVipProfBorderImage()!=null) {
                batch.setColor(1, 1, 1, 1f * modAlpha);
                user.getVipProfBorderImage().render(batch, delta, bgPicBounds.x, bgPicBounds.y, bgPicBounds.width, modAlpha);
            }
        }

        batch.setColor(1, 1, 1, 1f * modAlpha);
        unLabel.render(batch, delta, modAlpha);

        batch.setColor(1, 1, 1, 1f * modAlpha);
        // Draws only once the focus user's avatar is present; like `init`, this uses
        // `engine.state.focusUser` rather than `user`.
        if(engine.state.focusUser.avatar!=null) {
            avatarImage.renderWithAura(batch, delta, avatarBounds, engine.state.focusUser, engine);
        }
        if(user.isHasVip()) {
            if (user.getBadgeImage() != null) {
                batch.setColor(1, 1, 1, 1f * modAlpha);
                user.getBadgeImage().render(batch, delta, badgebounds.x, badgebounds.y, badgebounds.width, badgebounds.height,modAlpha);
            }
        }


            // Each particle effect is centred under its counter label and advanced by `delta` as
            // it draws.
            behindFriendCountEffect.setPosition(friendsLabel.getX() + friendsLabel.getWidth() * 0.5f, friendsLabel.getY() - friendsLabel.getHeight() * 0.05f);
            behindFriendCountEffect.draw(batch, delta);

            behindLikeCountEffect.setPosition(likesLabel.getX() + likesLabel.getWidth() * 0.5f, likesLabel.getY() - likesLabel.getHeight() * 0.05f);
            behindLikeCountEffect.draw(batch, delta);

            // Label text is rebuilt only when the count changes, not every frame.
            if(likesCount!=user.getLikeCount()) {
                likesCount = user.getLikeCount();
                likesLabel.setContent("" +likesCount);
            }
            likesLabel.render(batch, delta, modAlpha);
            likesLabel.renderBgRing(batch, delta, likesLabel.getColor(), modAlpha);


        if(friendsCount!=user.getFriendCount()) {
            friendsCount= user.getFriendCount();
            friendsLabel.setContent("" + friendsCount);
        }
        friendsLabel.render(batch, delta, modAlpha);
        friendsLabel.renderBgRing(batch, delta, friendsLabel.getColor(), modAlpha);



        // Self sees only the upload button. Other users get the friend, like, message and report
        // buttons.
        if(userIsSelf) {
            uploadImage.renderWithAlpha(batch, delta, modAlpha);
        }
        else {
            friendButton.renderWithAlpha(batch, delta, modAlpha);
            likeButton.renderWithAlpha(batch, delta, modAlpha);

            messageButton.renderWithAlpha(batch, delta, modAlpha);
            reportButton.renderWithAlpha(batch, delta, modAlpha);
        }

        // The online dot appears for any viewed user, self included, whenever `isOnline` is set.
        if(user.isOnline){
            isOnlineButton.renderWithAlpha(batch, delta, modAlpha);
        }

        // Follows the user's flag at once for drawing; positions catch up on the next `updateUi`.
        if(showCharmArea!=user.shouldShowProfileCharm) {
            showCharmArea = user.shouldShowProfileCharm;
        }
        if(showCharmArea){
            batch.setColor(behindCharmColor);
            batch.draw(engine.assets.charmProfBg, charmShapeBounds.x, charmShapeBounds.y, charmShapeBounds.width, charmShapeBounds.height);
            batch.setColor(1, 1, 1, 1);

            // Refreshes the charm texts once per raised flag: name, level with a "Lvl " prefix,
            // valor in both the double label and count label, and the gift count from the user
            // metric. The flag is cleared even when no charm lists or main charm are found.
            if(user.mainCharmJustUpdatedForProfile){
                UserCharmClientLists charmLists = engine.storeManager.getUserCharmClientLists(user.id);
                if(charmLists!=null){
                    if(charmLists.mainCharm!=null){
                        userCharm = charmLists.mainCharm;
                        charmNameLabel.setContent(userCharm.getCharmBase().name);
                        charmLevelLabel.setContent("Lvl "+userCharm.level);
                        charmValorDoubleLabel.setContent(""+userCharm.valor, " Valor");
                        charmValorCountLabel.setContent(""+userCharm.valor);
                        charmValorCountLabel.scheduleRescale();

                        charmGiftCountLabel.setContent(""+user.metricGiftsItemsReceived);
                        charmGiftCountLabel.scheduleRescale();
                    }
                }
                user.mainCharmJustUpdatedForProfile = false;
            }
            if(userCharm!=null) {

                // The tiny charm image is drawn only when it exists and has finished loading.
                if(userCharm.getCharmBase().getImageFullTiny() != null) {
                    if (userCharm.getCharmBase().getImageFullTiny().isLoaded) {
                        userCharm.getCharmBase().getImageFullTiny().renderInBox(batch, delta, charmPicBounds, modAlpha);
                    }

                }
                // Translucent plate behind the level label, drawn before the label text.
                batch.setColor(charmLevelBgColor);
                batch.draw(engine.assets.button, charmLevelLabel.getX(), charmLevelLabel.getY(), charmLevelLabel.getWidth(), charmLevelLabel.getHeight());
                batch.setColor(1,1,1, 1);


                batch.setColor(1, 1, 1, 1f);
                charmNameLabel.render(batch, delta, modAlpha);
                charmLevelLabel.render(batch, delta, modAlpha);

                charmGiftCountLabel.render(batch, delta, modAlpha);
                charmValorCountLabel.render(batch, delta, modAlpha);
                charmGiftCountLabel.renderBgRing(batch, delta, achRingColor, modAlpha);
                charmValorCountLabel.renderBgRing(batch, delta, achRingColor, modAlpha);


                // A chosen highlight item is drawn inside the `hiliteItem` bounds once its image
                // loads. Without one, only self sees the plus button for picking one.
                if(userCharm.highlightItemBase!=null){
                    batch.setColor(1, 1, 1, 1f);
                    if(userCharm.highlightItemBase.getImageFull().isLoaded)
                        userCharm.highlightItemBase.getImageFull().renderInBox(batch, delta, hiliteItem.bounds, modAlpha);


                }
                else if(userIsSelf) {
                    hiliteItem.renderWithAlpha(batch, delta, modAlpha);
                }
                charmGesture.renderWithAlpha(batch, delta, modAlpha);
                if(!userIsSelf){
                    giftItem.renderWithAlpha(batch, delta, modAlpha);
                }

                charmGiftCountButton.renderWithAlpha(batch, delta, modAlpha);
                charmValorCountButton.renderWithAlpha(batch, delta, modAlpha);



            }
        }

        // Own profile only: positions the editor for the keyboard, animates the posting overlay
        // and draws the about text and edit button.
        if(userIsSelf) {

            // The cast applies to `engine.height` alone, so integer division truncates to
            // twentieths. For example, height 1920 gives 96, times 10 is 960 in landscape and
            // times 12 is 1152 in portrait. Without focus, landscape uses the free space under the
            // friend button and portrait uses the ad height.
            if (engine.landscape) {
                if (enteringMessage) {
                    keyboardHeight = (int) engine.height / 20 * 10;
                } else
                    keyboardHeight = friendButton.bounds.y-textFieldHeight;
            } else {
                if (enteringMessage) {
                    keyboardHeight = (int) engine.height / 20 * 12;
                } else
                    keyboardHeight = 0 + engine.getAdHeight();
            }
            // The landscape offset is relative to the pane bottom; the portrait offset is from the
            // screen bottom.
            if (engine.landscape) {
                textField.setY(marginBounds.y+keyboardHeight);
            } else
                textField.setY(0 + keyboardHeight);



            // While editing, the edit button hovers just above the text field, clamped so it stays
            // inside the screen. Otherwise it rests near the bottom above the ad.
            if(enteringMessage) {
                float hoverHeight = textField.getY()+textField.getHeight()+editAbout.bounds.getHeight()*0.2f;
                if(hoverHeight>engine.height-editAbout.bounds.getHeight())
                    hoverHeight = engine.height-editAbout.bounds.getHeight();
                editAbout.setHovering(drawBounds.x + drawBounds.width * 0.8f, hoverHeight, delta);
            }
            else
                editAbout.setHovering(drawBounds.x + drawBounds.width * 0.8f, engine.mindim*0.03f+engine.getAdHeight(), delta);


            // Overlay alpha grows at 3 per second from when editing began; once past 0.84 it is
            // held at 0.80. For example, 0.2 s gives 0.6. Leaving the editor resets both values.
            if(enteringMessage) {
                postingAge+=delta;
                postingOverlayAlpha = postingAge*3f;
                if(postingOverlayAlpha>0.84f)
                    postingOverlayAlpha = .80f;
            }
            else{
                postingAge = 0;
                postingOverlayAlpha = 0;
            }

            // Pencil sways across ±40% of the screen width via sin(age·3) and tilts ±15° via
            // cos(age·15), with a "posting..." caption above it.
            if(enteringMessage) {
                if (addingPost) {
                    pencilSprite.setPosition(engine.width * 0.5f - pencilSprite.getWidth() * 0.5f + (float) Math.sin(postingAge * 3) * engine.width * 0.4f, engine.height * 0.7f);
                    pencilSprite.setRotation((float) Math.cos(postingAge * 15) * 15f);
                    pencilSprite.draw(batch, postingOverlayAlpha * 1.2f);

                    engine.game.assetProvider.fontMain.setColor(0.6f,0.6f,0.6f, postingOverlayAlpha*1.3f);
                    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
                    engine.game.assetProvider.fontMain.draw(batch, "posting...", engine.width*0.10f, engine.height*0.87f, engine.width*0.80f, Align.center, true);
                }

            }

            batch.setColor(1, 1, 1, 1f);
            aboutLabel.render(batch, delta, modAlpha);

            // The edit button is hidden while editing, since the hovering position above the field
            // is only used for layout.
            if(!enteringMessage)
                editAbout.renderWithAlpha(batch, delta, modAlpha);


            // Flushing first makes the queued sprites draw while the scissor is still on, so they
            // are clipped; drawing after this point is not.
            batch.flush();

            Gdx.gl.glDisable(Gdx.gl.GL_SCISSOR_TEST);

            // The dim overlay and the text field draw after clipping is off, so they cover the
            // full screen rather than just the scroller.
            if(enteringMessage) {
                batch.setColor(0.3f, 0.3f, 0.3f, postingOverlayAlpha);
                batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
                textField.render(batch, engine.game.assetProvider.fontMain, delta);

            }

        }
        else{
            // Other users: sets the shared font's colour and scale, draws the about text, then
            // flushes and disables clipping as in the self branch.
            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1f*modAlpha);
            engine.game.assetProvider.fontMain.getData().setScale(fontScaleAbout);

            aboutLabel.render(batch, delta, modAlpha);
            batch.flush();
            Gdx.gl.glDisable(Gdx.gl.GL_SCISSOR_TEST);

        }

    }

    /**
     * Ends the posting animation and drops keyboard focus; it depends on `textField`, so it
     * applies to the own profile only.
     */
    public void addingPostDone(){
        addingPost = false;
        removeKeyboardFocus();
    }

    /**
     * Clears field focus and `enteringMessage` and hides the on-screen keyboard; like its callers,
     * it needs the self-only `textField`.
     */
    public void removeKeyboardFocus(){
        textField.removeFocus(false);
        enteringMessage  = false;
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    /**
     * Reads the editor content. Text over 2100 characters raises an alert and keeps editing.
     * Otherwise it marks a post in progress, sends the text through the network manager and closes
     * the keyboard.
     */
    public void validateAndSubmit(){

        String aboutText= textField.getContent();
        if(aboutText.length()<0 || aboutText.length()>2100)
            engine.alertManager.alert("About must be between 0 and 2100 characters.");
        else{
            // set the about
            addingPost = true;
            engine.netManager.setAboutUser(aboutText);
            Gdx.input.setOnscreenKeyboardVisible(false);
            removeKeyboardFocus();
        }
    }

    /**
     * Handles taps for one frame. For self, the editor takes priority and returns early while
     * active. For other users, the friend, like and message buttons form an else-if chain, so at
     * most one of them acts per call. Charm, avatar, report, upload and background taps are
     * checked afterwards for both.
     */
    @Override
    public void updateInput() {

        boolean takingInput = false;

        if(userIsSelf) {
            if(textField.isHasFocus())
                enteringMessage = true;

            // The edit tap opens the editor only once the profile-content terms are agreed;
            // otherwise the agreement fragment opens, and `onTermsAgreed` performs the same three
            // steps later.
            if (editAbout.checkInput()) {
                if(enteringMessage==false) {
                    if(engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_PROFILE_CONTENT_TERMS)) {
                        textField.giveFocus();
                        enteringMessage = true;
                        textField.setContent(user.about);
                    }
                    else
                        engine.game.openFragment(EngineController.FragmentStateType.PROFILE_CONTENT_AGREEMENT, true);
                }
            }
            if (enteringMessage && Gdx.input.justTouched() && editAbout.depressed == false) {
                if (engine.height-Gdx.input.getY() > textField.getHeight()+textField.getY()) {

                }
            }

            // Only a focused editor consumes input; the result decides whether the rest of this
            // method runs.
            takingInput = false;
            if(enteringMessage) {
                takingInput = textField.updateInput(Gdx.graphics.getDeltaTime(), false);
            }

            // A submit from the field drops focus before validation, so the keyboard is closed
            // whether or not the text passes.
            if (textField.wasSubmitFired()) {
                removeKeyboardFocus();
                validateAndSubmit();
            }

            if(textField.isHasFocus())
                enteringMessage = true;

            // While editing, input is bound and the method returns, so taps behind the overlay
            // never reach the profile buttons below.
            if(enteringMessage || takingInput)
                engine.bindInput();

            if(takingInput || enteringMessage)
                return;


            // Only a VIP self with a badge image can open the badge selector.
            if (user.isHasVip()) {
                if (user.getBadgeImage() != null) {
                    if (badgePlaceholder.checkInput()) {
                        engine.game.openFragment(EngineController.FragmentStateType.VIP_BADGE_SELECTOR, true);
                    }

                }
            }

        }
        else if (friendButton.checkInput()) {

            // Adding updates the self's friend list (skipping duplicates), informs the server,
            // sets the flag, raises the displayed count by one and alerts. Removing mirrors each
            // step with a decrement.
            if (!user.isFriend) {
                if (!engine.initializer.getSelf().friends.contains(user))
                    engine.initializer.getSelf().friends.add(user);
                engine.netManager.addFriend(user, false);
                user.setIsFriend(true);
                user.changeFriendCount(1);
                engine.alertManager.alert(user.username+engine.languageManager.getLang("ALERT_ADDED_FRIEND"));
            } else {
                if (engine.initializer.getSelf().friends.contains(user))
                    engine.initializer.getSelf().friends.remove(user);
                engine.netManager.removeFriend(user, false);
                user.setIsFriend(false);
                user.changeFriendCount(-1);
                engine.alertManager.alert(user.username+engine.languageManager.getLang("ALERT_REMOVED_FRIEND"));
            }
            // Refreshes the friend icon and colour and re-lays out the scroller so the counters
            // reflect the change.
            updateFriendButtonDisplay();
            parentPane.parentScroller.updateUi();
        }

        else if (likeButton.checkInput()) {

            // A like is sent to the network manager only; the counter updates when
            // `user.getLikeCount()` changes and `render` picks it up.
            engine.netManager.updateLikingUser(user, true);
        }

        else if (messageButton.checkInput()) {
            // The viewed user becomes the focus user before the message screen opens, and the
            // profile fragment then closes.
            engine.state.setFocusUser(user);
            engine.game.onSendUserPrivateMessageClicked(user);
            engine.game.closeFragment(EngineController.FragmentStateType.PROFILE);
        }
        // Every charm control opens the same charm shop popup. Others can tap the gesture and gift
        // buttons, while self can tap the gesture and highlight buttons.
        if(showCharmArea){
            if(charmGiftValorPlaceholder.checkInput()) {
                engine.game.shopUpgradePopupCharms();
            }
            if(charmPlaceholder.checkInput()) {
                engine.game.shopUpgradePopupCharms();
            }
            if(!userIsSelf) {
                if (charmGesture.checkInput()) {
                    engine.game.shopUpgradePopupCharms();
                }
                if (giftItem.checkInput()) {
                    engine.game.shopUpgradePopupCharms();
                }
            }
            else{
                if (charmGesture.checkInput()) {
                    engine.game.shopUpgradePopupCharms();
                }
                if (hiliteItem.checkInput()) {
                    engine.game.shopUpgradePopupCharms();
                }
            }

        }

        // An avatar tap opens the image viewer for the profile picture of the viewed user, set as
        // focus user first.
        if (avtarPlaceholder.checkInput()) {
            engine.state.setFocusUser(user);
            engine.game.setFocusPhotoType(AssetCacher.PhotoType.PROFILE_PIC);
            engine.game.openFragment(EngineController.FragmentStateType.IMAGE_FOCUS, true);
        }
        else {
            // Report and upload are checked only when the avatar is not pressed, so one touch
            // cannot trigger both the avatar and a button under it.
            if(avtarPlaceholder.depressed==false && userIsSelf==false && reportButton.checkInputWide(0.8f, 0.8f)) {
                engine.state.setFocusUser(user);
                engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
            }
            else if(userIsSelf==true && avtarPlaceholder.depressed == false && uploadImage.checkInput()){
                // prompt to download the main app for picture uploads
                engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD"));
                engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD);
                engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
            }
            // Background taps count only when no overlapping button is pressed. A press whose
            // current point (flipped to bottom-origin by `engine.height - getY`) is above the
            // scroller's top edge is cancelled.
            if(!avtarPlaceholder.depressed && !reportButton.depressed && !uploadImage.depressed && !messageButton.depressed){

                if(bgPic.depressed==true && engine.height-Gdx.input.getY() > (parentPane.parentScroller.drawBounds.y + parentPane.parentScroller.drawBounds.height - engine.mindim * 0.085f*0))
                    bgPic.depressed = false;
                if (bgPic.checkInput()) {
                    // The image viewer opens only when the user actually has a background picture.
                    if(user.getProfBgImage()!=null) {
                        engine.state.setFocusUser(user);
                        engine.game.setFocusPhotoType(AssetCacher.PhotoType.PROFILE_BG_PIC);
                        engine.game.openFragment(EngineController.FragmentStateType.IMAGE_FOCUS, true);
                    }
                }
            }
        }
    }

    /**
     * Intentionally empty, like `open` and `close` below; the open-state fields are reset in
     * `init` instead.
     */
    @Override
    public void onOpenClicked() {

    }

    @Override
    public void open(){

    }
    @Override
    public void close(){
    }

    /**
     * Called after the terms are accepted: focuses the self-only editor and loads the current
     * about text, as the edit tap does.
     */
    public void onTermsAgreed(){
        textField.giveFocus();
        enteringMessage = true;
        textField.setContent(user.about);
    }

    /**
     * Replaces the avatar with a new one built from the current focus user, for when that user's
     * avatar data has changed.
     */
    public void reloadSimpleAvatar(){
        avatarImage = new AvatarImage(engine);
        avatarImage.initSimpleAvatar(engine.state.focusUser);
    }

    public AvatarImage getAvatarImage(){
        return avatarImage;
    }

}
