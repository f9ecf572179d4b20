/*
 * Represents one user's avatar on the room stage. It moves the avatar toward a target point that
 * is clamped inside the home stage, squashes and stretches it after a tap, and scales it in on
 * entry and out on exit. It also draws a highlighted item badge and flies a gifted item across
 * from the giver. Each frame, setPos steps pos toward targetPos, and the room render methods build
 * avatarBounds around pos. wobbleReact then derives avatarDrawBounds, which the image is drawn
 * into. checkInput hit-tests whatever avatarBounds was last set to, and init must run before
 * renderInRoom because it supplies userCG and the particle effect.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;

public class Avatar {

    /**
     * Supplies the screen sizes (width, height, mindim), the random generator, the room manager
     * and the shared assets and font.
     */
    EngineController engine;

    private AvatarImage avatarImage;
    private boolean exiting;

    public UserCG userCG;
    /**
     * The rectangle the image is actually drawn into. wobbleReact rebuilds it from avatarBounds,
     * so it differs from that rectangle only while a wobble is active.
     */
    public Rectangle avatarDrawBounds;
    /**
     * Used for tap hit-testing in checkInput, as the base for wobble geometry, and as the start
     * point of a gift flying from this avatar.
     */
    public Rectangle avatarBounds;
    public Rectangle badgeBounds;
    public Rectangle textBounds;
    public Rectangle fullBounds;
    public Rectangle itemBounds;

    public boolean alignLeft = false;

    float textPadding;
    float baseAspectRatio;

    /**
     * The last raw point passed to setPos, before any stage transform. A differing point counts as
     * a new move command, and onResize re-issues it.
     */
    float lastX;
    float lastY;

    /**
     * Set false when pos reaches targetPos. While it is false and the command point is unchanged,
     * setPos does nothing.
     */
    boolean walking;

    /**
     * Kept in y-up screen coordinates to match avatarBounds.
     */
    Vector2 lastTouch;
    boolean screenWasTouched;
    public boolean depressed;

    private String imageName;

    /**
     * wobbleAge is the phase fed to cos and sin. The intensities are the fractions of width and
     * height added or removed at the peak of the wobble.
     */
    float wobbleAge;
    float wobbleIntensityX;
    float wobbleIntensityY;
    boolean wobbleReacter;

    float wobbleReactIntensityX;
    float wobbleReactIntensityY;

    float itemAlpha;

    BitmapFontCache cachedStageName;
    GlyphLayout glyphedStageName;
    float textAreaWidth;

    Color aqua;

    String roomDisplayName;
    ParticleEffect behindNumberEffect;

    float badgeKnownAge = 0;

    Vector2 pos;
    Vector2 lastPos;
    /**
     * The target is in stage coordinates and is clamped by onNewMoveCommand so the avatar stays
     * fully inside the home stage.
     */
    Vector2 targetPos = new Vector2(0,0);

    float halvAtar;
    float vipRatio;
    /**
     * Ramps from 0 to 1 after each move command at 2 per second, and sets how far wobbleWalk bends
     * the path.
     */
    float moveAlpha;

    /**
     * Reused every frame as the step velocity, in units per second.
     */
    Vector2 vec = new Vector2(0, 0);
    float speed = 0;
    float avWidth;

    /**
     * Scale factor for the entry and exit animation, from 0 (invisible) to 1 (full size).
     */
    float sizeAlpha;
    boolean hasHadRandomPosSet;

    /**
     * Per-axis cap on speed. Because x and y are capped separately, a diagonal step can reach
     * about 1.41 times this value.
     */
    float maxSpeed;

    float stageTextRenderAge;

    /**
     * Everything starts at screen centre. For mindim 1000, avWidth starts at 95 and maxSpeed is
     * 250 units per second.
     */
    public Avatar(EngineController engine) {
        this.engine = engine;
        avatarDrawBounds = new Rectangle(0,0,0,0);
        avatarBounds = new Rectangle(0,0,0,0);
        badgeBounds = new Rectangle(0,0,0,0);
        textBounds = new Rectangle(0,0,0,0);
        fullBounds = new Rectangle(0,0,0,0);
        itemBounds = new Rectangle(0,0,0,0);

        textPadding = engine.width * 0.01f;
        baseAspectRatio = 1f;

        lastX = engine.width * 0.5f;
        lastY = engine.height * 0.5f;
        walking = true;
        lastTouch = new Vector2(0,0);
        screenWasTouched = false;
        depressed = false;
        wobbleReacter = true;

        pos = new Vector2(engine.width * 0.5f, engine.height * 0.5f);
        lastPos = new Vector2(engine.width * 0.5f, engine.height * 0.5f);
        avWidth = engine.mindim * 0.095f;
        maxSpeed = engine.mindim * 0.25f;
    }

    public void init(UserCG userCG){
        this.userCG = userCG;
        moveAlpha = 0;
        checkRoomDisplayName();

        wobbleIntensityX = 0.008f;
        wobbleIntensityY = 0.025f;
        wobbleReactIntensityX = 0.29f;
        wobbleReactIntensityY = 0.29f;
        // A random phase in roughly 0 to 2π, so different avatars start their wobble at different
        // points of the cycle.
        wobbleAge = engine.generator.nextFloat() * 6.283f;

        vipRatio = 1.15f;

        behindNumberEffect = new ParticleEffect(engine.game.assetProvider.behindNumberEffect);
        aqua = new Color(Color.valueOf("49de49"));
        // Advances the new effect by one second before it is first drawn.
        behindNumberEffect.update(1f);
    }

    /**
     * Runs only while roomDisplayName is still null and the username is non-empty, so it can be
     * called repeatedly and sets the name once. A 20-character username keeps its first 15
     * characters.
     */
    public void checkRoomDisplayName() {
        if(roomDisplayName == null && userCG != null && userCG.username != null && userCG.username.length() > 0){
            roomDisplayName = userCG.username;
            if(roomDisplayName.length() > 15){
                roomDisplayName = roomDisplayName.substring(0,15);
            }

            initCachedStageName();
        }
    }

    public void setImage(AvatarImage avatarImage){
        this.avatarImage = avatarImage;
    }

    /**
     * Sets only avatarDrawBounds. checkInput needs avatarBounds set separately, for example
     * through setInputBounds.
     */
    public void render(SpriteBatch batch, float delta, float x, float y, float sizeX){
        avatarDrawBounds.set(x, y, sizeX, baseAspectRatio * sizeX);
        if(avatarImage != null){
            avatarImage.render(batch, delta, avatarDrawBounds, userCG.getShouldAddBorder());
        }
    }

    public void renderWithAura(SpriteBatch batch, float delta, float x, float y, float sizeX){
        avatarDrawBounds.set(x, y, sizeX, baseAspectRatio * sizeX);
        if(avatarImage != null){
            avatarImage.renderWithAura(batch, delta, avatarDrawBounds, userCG, engine);
        }
    }

    public void setInputBounds(float x, float y, float sizeX){
        avatarBounds.set(x, y, sizeX, baseAspectRatio * sizeX);
    }

    /**
     * Sets both the hit and draw rectangles, then draws the username wrapped and centred in a box
     * at sideX. The box starts 2% of the avatar height below the avatar's bottom edge.
     */
    public void renderSideRight(SpriteBatch batch, float delta, float x, float y, float sizeX, float sideX, float sizeSide){
        avatarBounds.set(x, y, sizeX, baseAspectRatio * sizeX);
        avatarDrawBounds.set(x, y, sizeX, baseAspectRatio * sizeX);
        if(avatarImage != null){
            avatarImage.render(batch, delta, avatarDrawBounds, userCG.getShouldAddBorder());
        }

        textBounds.set(sideX, avatarDrawBounds.y - avatarDrawBounds.height * 0.02f, sizeSide, avatarDrawBounds.height * 0.16f);

        batch.setColor(1f, 1f, 1f, 1f);
        // The scale and colour are set on the shared font and stay in effect for whatever draws
        // with it next.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 1.1f);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        engine.game.assetProvider.fontMain.draw(batch, userCG.username, textBounds.x, textBounds.y, textBounds.width, Align.center, true);
    }

    /**
     * Tracks one press across frames. A press that starts inside avatarBounds sets depressed, and
     * dragging updates lastTouch. On the first frame with no touch, a release inside the bounds
     * starts a wobble, plays the button sound and returns true. Every other frame returns false.
     */
    public boolean checkInput(){
        boolean returnValue = true;

        if(Gdx.input.justTouched() == true){

            lastTouch.x = Gdx.input.getX();
            // Gdx input y counts down from the top, so it is flipped to the y-up space used by
            // avatarBounds.
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();

            if(avatarBounds.contains(lastTouch.x, lastTouch.y)){
                depressed = true;
            }

            screenWasTouched = true;

        } else if(Gdx.input.isTouched() == true){

            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();

            screenWasTouched = true;

        } else {
            if(screenWasTouched == true){
                // Finished touch
                if(depressed == true && avatarBounds.contains(lastTouch.x, lastTouch.y)){
                    depressed = true;

                    // Moving lastTouch off-screen makes the next idle frame fail the contains
                    // test, so that frame clears depressed and screenWasTouched instead of firing
                    // again.
                    lastTouch.x = -99;
                    lastTouch.y = -99;

                    if(wobbleReacter == true){
                        // The phase is left running, so a tap usually lands in the slow-decay
                        // stage. There 0.29 falls at 0.12 per second, lasting about 2.4 seconds.
                        wobbleIntensityX = wobbleReactIntensityX;
                        wobbleIntensityY = wobbleReactIntensityY;
                    }

                    engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, 0.4f);

                    return returnValue;
                }

                depressed = false;
                screenWasTouched = false;
            }

        }

        return false;
    }

    /**
     * Zeroing both intensities and the phase makes wobbleReact grow the wobble from nothing, then
     * let it settle. This gives a pop on entry.
     */
    public void doWobble(){
        wobbleIntensityX = 0;
        wobbleIntensityY = 0;
        wobbleAge = 0;
    }

    /**
     * The phase advances at 8.7 per second in three stages. Below 1 (about 0.115 s) the
     * intensities grow at 2.75 per second; at 60 fps that reaches about 0.32. From 1 to 3 they
     * fall at 0.4 per second, and after that at 0.12 per second, never going below 0.
     */
    public void wobbleReact(float delta){
        wobbleAge += 8.7f * delta;

        if(wobbleAge < 1){
            wobbleIntensityX += delta * 2.75f;
            wobbleIntensityY += delta * 2.75f;
        } else if(wobbleAge < 3) {
            if(wobbleIntensityX > 0){
                wobbleIntensityX -= delta * 0.4f;
                if(wobbleIntensityX < 0) wobbleIntensityX = 0;
            }
            if(wobbleIntensityY > 0){
                wobbleIntensityY -= delta * 0.4f;
                if(wobbleIntensityY < 0) wobbleIntensityY = 0;
            }
        } else {
            if(wobbleIntensityX > 0){
                wobbleIntensityX -= delta * 0.12f;
                if(wobbleIntensityX < 0) wobbleIntensityX = 0;
            }
            if(wobbleIntensityY > 0){
                wobbleIntensityY -= delta * 0.12f;
                if(wobbleIntensityY < 0) wobbleIntensityY = 0;
            }
        }

        // Only the x intensity decides whether the wobble is applied. Once it reaches 0, the draw
        // rectangle snaps back to avatarBounds.
        if(wobbleIntensityX > 0){
            avatarDrawBounds.width = avatarBounds.width + (float)(Math.cos(-wobbleAge) * avatarBounds.width * wobbleIntensityX);
            avatarDrawBounds.height = avatarBounds.height + (float)(Math.sin(-wobbleAge) * avatarBounds.height * wobbleIntensityY);
            // The width change is spread evenly to both sides while the bottom edge stays fixed.
            // For a width of 100 at intensity 0.29 with cos equal to 1, the drawn width is 129 and
            // x moves left by 14.5.
            avatarDrawBounds.x = avatarBounds.x + (avatarBounds.width - avatarDrawBounds.width) * 0.5f;
            avatarDrawBounds.y = avatarBounds.y;
        } else {
            avatarDrawBounds.set(avatarBounds.x, avatarBounds.y, avatarBounds.width, avatarBounds.height);
        }
    }

    public void onNewMoveCommand(float x, float y) {
        userCG.setLastActionTime(System.currentTimeMillis());
        // The command is stamped as this user's latest action and the current room is re-sorted by
        // action time.
        engine.roomManager.getCurrentRoom().sortByActionTime();
        moveAlpha = 0;
        targetPos.x = (float)(engine.game.getXStageTransformed(x));
        targetPos.y = (float)(engine.game.getYStageTransformed(y));

        // The margin uses the VIP-scaled width for every user. For an avatar width of 100 it is
        // 57.5, so on a stage spanning x 0 to 1000 a target of 10 becomes 57.5 and a target of 990
        // becomes 942.5.
        halvAtar = (vipRatio * engine.roomManager.getAvatarWidth()) * 0.5f;

        if(targetPos.x < engine.game.getHomeStage().getBounds().x + halvAtar){
            targetPos.x = engine.game.getHomeStage().getBounds().x + halvAtar;
        } else if(targetPos.x > engine.game.getHomeStage().getBounds().x + engine.game.getHomeStage().getBounds().width - halvAtar){
            targetPos.x = engine.game.getHomeStage().getBounds().x + engine.game.getHomeStage().getBounds().width - halvAtar;
        }

        if(targetPos.y < engine.game.getHomeStage().getBounds().y + halvAtar){
            targetPos.y = engine.game.getHomeStage().getBounds().y + halvAtar;
        } else if(targetPos.y > engine.game.getHomeStage().getBounds().y + engine.game.getHomeStage().getBounds().height - halvAtar){
            targetPos.y = engine.game.getHomeStage().getBounds().y + engine.game.getHomeStage().getBounds().height - halvAtar;
        }
    }

    /**
     * Each call advances one frame. The point is compared exactly as floats with the last command,
     * so any change re-targets the avatar.
     */
    public void setPos(double x, double y, float delta) {
        if(!(lastX == (float)x && lastY == (float)y)){

            // Send a new move command
            onNewMoveCommand((float) x, (float) y);
        } else if(walking == false){
            return;
        }

        lastX = (float)x;
        lastY = (float)y;

        // Within 0.2% of mindim the avatar snaps onto the target and stops walking, which ends the
        // per-frame updates.
        if(pos.dst(targetPos) < engine.mindim * 0.002f){
            pos.x = targetPos.x;
            pos.y = targetPos.y;
            walking = false;
        } else {

            moveAlpha += 2.0f * delta;
            if(moveAlpha > 1) moveAlpha = 1;

            float vax = (targetPos.x - pos.x);
            float vay = targetPos.y - pos.y;

            walking = true;

            // The velocity equals the full remaining offset per second, so the avatar slows as it
            // nears the target. An offset of (500, 20) with maxSpeed 250 is capped to (250, 20).
            vec.set(vax * 1f, vay * 1f);

            if(Math.abs(vec.x) > maxSpeed){
                if(vec.x < 0){
                    vec.x = -maxSpeed;
                } else {
                    vec.x = maxSpeed;
                }
            }

            if(Math.abs(vec.y) > maxSpeed){
                if(vec.y < 0){
                    vec.y = -maxSpeed;
                } else {
                    vec.y = maxSpeed;
                }
            }

            wobbleWalk(vec, delta);

            pos.x = pos.x + vec.x * delta;
            pos.y = pos.y + vec.y * delta;
        }

        lastPos.set(pos);
    }

    /**
     * Vector2.rotate works in degrees. The path bends by 20° right after a command, easing to
     * about 10.8° once moveAlpha reaches 1 after half a second.
     */
    private void wobbleWalk(Vector2 vec, float delta) {
        float alph = (float)Math.cos(moveAlpha) * 20f;
        vec.rotate(alph);
    }

    /**
     * The stage transform may have changed, so the last raw command is converted and clamped
     * again. walking is forced true so the next setPos moves toward the new target.
     */
    public void onResize() {
        onNewMoveCommand(lastX, lastY);
        walking = true;
    }

    public void renderInRoom(SpriteBatch batch, float delta, UserCG c){

        // Blocked users are neither updated nor drawn here.
        if(c.isBlocked == false){

            if(exiting == true){
                // At 2.8 per second a full-size avatar shrinks to nothing in about 0.36 s. The
                // item badge fades with it, and the room's finishUserExit is called once, when the
                // scale reaches 0.
                sizeAlpha -= 2.8f * delta;
                itemAlpha = sizeAlpha;
                if(sizeAlpha < 0){
                    sizeAlpha = 0;
                    itemAlpha = 0;
                    exiting = false;

                    engine.roomManager.getCurrentRoom().finishUserExit(userCG);
                }
            } else {
                // Entry growth at 2.5 per second takes 0.4 s from 0 to full size.
                sizeAlpha += 2.5f * delta;
                if(sizeAlpha > 1) sizeAlpha = 1;
            }

            avWidth = engine.roomManager.getAvatarWidth() * sizeAlpha;

            if(c.isHasVip()){
                // Add a little extra on our width for VIP users
                avWidth *= 1.15f;
            }

            // The first frame places the avatar at a random point on the home stage. Passed
            // through setPos, that point becomes the first move command.
            if(hasHadRandomPosSet == false){
                setPos(engine.game.getHomeStage().getBounds().x + engine.game.getHomeStage().getBounds().width * engine.generator.nextFloat(),
                        engine.game.getHomeStage().getBounds().y + engine.game.getHomeStage().getBounds().height * engine.generator.nextFloat(),
                        delta);

                hasHadRandomPosSet = true;
            }

            avatarBounds.set(pos.x - (avWidth * 0.5f), pos.y - (avWidth * 0.5f) * baseAspectRatio, avWidth, avWidth * baseAspectRatio);

            wobbleReact(delta);

            // Forces the tint to white while keeping whatever alpha the batch already has.
            batch.setColor(1f, 1f, 1f, batch.getColor().a);

            if(avatarImage != null) avatarImage.renderOnRoomStage(batch, delta, avatarDrawBounds, userCG.getShouldAddBorder(), userCG, engine);

            if(userCG.highlightItemBase != null && userCG.highlightItemBase.getImageFullTinyStage() != null){
                // The badge square is 42% of the drawn width, starting 79% across the drawn width
                // and 21% of the drawn height below the avatar's bottom edge.
                itemBounds.set(avatarDrawBounds.x + avatarDrawBounds.width * 0.79f,
                        avatarBounds.y - avatarDrawBounds.height * 0.21f,
                        avatarDrawBounds.width * 0.42f,
                        avatarDrawBounds.width * 0.42f);

                // The badge fades in at 2 per second, but only after its image has loaded.
                if(userCG.highlightItemBase.getImageFullTinyStage().isLoaded == true){
                    itemAlpha += 2.0f * delta;
                    if(itemAlpha > 1f) itemAlpha = 1f;
                    userCG.highlightItemBase.getImageFullTinyStage().renderInBox(batch, delta, itemBounds, itemAlpha);
                }
            }

            if(userCG.renderingEventEffect == true && userCG.itemGiftAnimScheduled == true
                    && userCG.itemJustGifted.getImageFullTinyStage().isReadyToRender() == true){

                // At 0.2 per second the gift takes 5 seconds to arrive, after which both flags are
                // cleared to end the animation.
                userCG.itemGiftAnimAlpha += delta * 0.2f;
                if(userCG.itemGiftAnimAlpha > 1){
                    userCG.itemGiftAnimScheduled = false;
                    userCG.renderingEventEffect = false;
                } else {
                    // The start point is the giver's centre. The width is used for the y offset as
                    // well because avatar bounds are square. The point then moves by alpha times
                    // the gap between the giver's corner and this avatar's drawn corner.
                    float fromX = (userCG.userWhoJustGiftedItem.avatar.avatarBounds.x + userCG.userWhoJustGiftedItem.avatar.avatarBounds.width * 0.5f);
                    float lerpX = fromX + (avatarDrawBounds.x - userCG.userWhoJustGiftedItem.avatar.avatarBounds.x) * userCG.itemGiftAnimAlpha;
                    float fromY = (userCG.userWhoJustGiftedItem.avatar.avatarBounds.y + userCG.userWhoJustGiftedItem.avatar.avatarBounds.width * 0.5f);
                    float lerpY = fromY + (avatarDrawBounds.y - userCG.userWhoJustGiftedItem.avatar.avatarBounds.y) * userCG.itemGiftAnimAlpha;

                    float sizer = 1.0f;


                    // The size ramps up over the first 20% and down over the last 20%; for
                    // example, alpha 0.1 and alpha 0.9 both give 0.5.
                    if(userCG.itemGiftAnimAlpha < 0.2f){
                        sizer = userCG.itemGiftAnimAlpha * 5f;
                    } else if(userCG.itemGiftAnimAlpha > 0.8f){
                        sizer = (1.0f - userCG.itemGiftAnimAlpha) * 5f;
                    }

                    float wobble = 0.15f * sizer;

                    // Adds a circling offset that scales with the travel distance and the current
                    // size, so it fades out at both ends.
                    lerpX = lerpX + (float)(Math.cos(userCG.itemGiftAnimAlpha * 15f) * wobble * (avatarDrawBounds.x - userCG.userWhoJustGiftedItem.avatar.avatarBounds.x));
                    lerpY = lerpY + (float)(Math.sin(userCG.itemGiftAnimAlpha * 15f) * wobble * (avatarDrawBounds.y - userCG.userWhoJustGiftedItem.avatar.avatarBounds.y));

                    float sz = engine.mindim * 0.17f * sizer;

                    userCG.itemJustGifted.getImageFullTinyStage().render(batch, delta, lerpX - sz * 0.5f, lerpY - sz * 0.5f, sz, sz);
                }
            }
        }
    }

    /**
     * Uses the full avatar width, ignoring the entry and exit scale. It shares the random first
     * placement with renderInRoom.
     */
    public void renderTextInRoom(SpriteBatch batch, float delta, UserCG c) {

        avWidth = engine.roomManager.getAvatarWidth();

        if(c.isHasVip()){
            // Add a little extra on our width for VIP users
            avWidth *= 1.15f;
        }

        if(hasHadRandomPosSet == false){
            setPos(engine.game.getHomeStage().getBounds().x + engine.game.getHomeStage().getBounds().width * engine.generator.nextFloat(),
                    engine.game.getHomeStage().getBounds().y + engine.game.getHomeStage().getBounds().height * engine.generator.nextFloat(),
                    delta);

            hasHadRandomPosSet = true;
        }

        // Avatars off the left or right edge are skipped, leaving their rectangles and wobble
        // untouched that frame.
        if(pos.x < 0 - avWidth || pos.x > engine.width){
            // Cull because offscreen
        } else {

            avatarBounds.set(pos.x - (avWidth * 0.5f), pos.y - (avWidth * 0.5f) * baseAspectRatio, avWidth, avWidth * baseAspectRatio);
            // This draw rectangle is replaced at once by wobbleReact, which rebuilds it from
            // avatarBounds.
            avatarDrawBounds.set(pos.x, pos.y, avWidth, avWidth * baseAspectRatio);

            wobbleReact(delta);
        }
    }

    /**
     * The shared font scale is set before the layout is built, because GlyphLayout measures at the
     * font's current scale. The name wraps and centres within 18% of mindim and is laid out at the
     * origin.
     */
    private void initCachedStageName(){
        textAreaWidth = engine.mindim * 0.18f;
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 1.05f);
        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        glyphedStageName = new GlyphLayout(engine.game.assetProvider.fontMain, roomDisplayName, Color.WHITE, textAreaWidth, Align.center, true);
        cachedStageName = new BitmapFontCache(engine.game.assetProvider.fontMain, true);
        cachedStageName.setColor(Color.WHITE);
        cachedStageName.setText(glyphedStageName, 0, 0);
    }

    public boolean isWalking() {
        return walking;
    }

    public void setWalking(boolean walking) {
        this.walking = walking;
    }

    public AvatarImage getAvatarImage(){
        return avatarImage;
    }

    /**
     * Restarts the entry pop and the scale-in so a returning avatar grows from nothing.
     */
    public void onEnteredRoom(){
        doWobble();
        exiting = false;
        sizeAlpha = 0;
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
    }
}
