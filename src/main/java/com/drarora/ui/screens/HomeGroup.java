/*
 * Draws the home screen's decorative background, the current room and touch feedback inside a
 * stage rectangle, and turns taps into either avatar selection or avatar movement. open() sets the
 * shared stage bounds for portrait or landscape. The nested animation systems read those same
 * bounds, so open() and updateBgSettings() rebuild or re-lay them out. render() draws the
 * background, the far effects, the room and the near snowflakes in one batch pass. updateInput()
 * first offers a tap to the room's avatars and treats it as a move request only if no avatar took
 * it. init() picks the background animation, and the user preferences read in updateBgSettings()
 * decide whether it is drawn.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GameStage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * render() and open() dereference bgIcon and animSystem, which only init() creates, so init() has
 * to run before either of them.
 */
public class HomeGroup extends ScreenBase {

    /**
     * Stays true until the first open() runs the one-time home setup; setFirstOpen(true) makes the
     * next open() repeat that setup.
     */
    boolean firstOpen;
    EngineController engine;

    Vector2 lastTouch;
    Vector2 touch;
    /**
     * Greater than zero only between a recorded touch-down inside the input flow and the frame
     * that resolves or resets it.
     */
    int touchFrames;
    /**
     * Set on the first frame of a touch and cleared once that touch is resolved, so a single tap
     * is acted on once.
     */
    boolean wasTouched;
    Button bgIcon;
    /**
     * Area handed to the background drawer; in portrait it starts lower than the stage and also
     * covers the chat strip.
     */
    Rectangle stageBgBounds;

    GameStage homeStage;
    Button signUpFacebook;
    Button signUpEmail;

    SnowSystem snowSystem;
    AnimSystem animSystem;
    AnimSystemParticles animSystemParticles;

    /**
     * Both flags are copied from user preferences by updateBgSettings(): effects gates the
     * animations and stage effects, and images is passed to the background drawer.
     */
    boolean settingsRenderBgEffects;
    boolean settingsRenderBgImages;
    /**
     * render() checks only normalAnim and draws snow whenever it is false.
     */
    boolean normalAnim;
    boolean snowAnim;

    public HomeGroup(EngineController _engine) {
        super(_engine);

        engine = _engine;

        lastTouch = new Vector2(0, 0);
        touch = new Vector2(0, 0);
        wasTouched = false;
        stageBgBounds = new Rectangle(0, 0, 1, 1);

        homeStage = new GameStage(engine);

        firstOpen = true;

    }

    public boolean isFirstOpen() {
        return firstOpen;
    }

    public void setFirstOpen(boolean firstOpen) {
        this.firstOpen = firstOpen;
    }

    @Override
    public void init() {
        // The grid animation is the default; snow replaces it only when
        // specializer.shouldRenderChristmas() returns true.
        normalAnim = true;
        snowAnim = false;
        if (engine.specializer.shouldRenderChristmas()) {
            normalAnim = false;
            snowAnim = true;
        }

        initAnim();

        homeStage.init();

        touchFrames = 0;

        // Starts as a 1x1 placeholder; open() gives it its real centred square size.
        bgIcon = new Button(engine, 0, 0, 1, 1, true);
        bgIcon.setTexture(engine.game.assetProvider.loadingLogoSpecializedRegion);

        bgIcon.setWobbleable(true);
        // A half-grey tint darkens the logo texture behind the room.
        bgIcon.setColor(new Color(0.5f, 0.5f, 0.5f, 1));
    }

    /**
     * Replaces any previous AnimSystem; its sprites stay unplaced until onResize() sets the grid
     * spacing.
     */
    private void initAnim() {
        // sprite tint is the background color blended towards white
        animSystem = new AnimSystem(new Color(engine.game.backgroundColor).lerp(Color.WHITE, 0.75f));
    }

    @Override
    public void preload() {
        super.preload();

        SmartLog.logMethod();
        // Fragments are toggled only after the initial assets are loaded; before that, preload()
        // does nothing beyond super.preload() and the log call.
        if (engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
            engine.game.openFragment(EngineController.FragmentStateType.CHAT, false);
            engine.game.getFragment(EngineController.FragmentStateType.WALL_OVERVIEW).close();
            engine.game.getFragment(EngineController.FragmentStateType.FEED_OVERVIEW).close();
        }
    }

    @Override
    public void preclose() {
        engine.game.getFragment(EngineController.FragmentStateType.CHAT).close();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        // The whole scene is skipped while the fragment manager uses the stage area.
        if (!engine.fragmentManager.isUsesStageArea()) {
            batch.begin();
            // Resets to opaque white so no tint from earlier draws affects the background.
            batch.setColor(1f, 1f, 1f, 1f);

            engine.game.drawSpecializedBackground(batch, delta, stageBgBounds, settingsRenderBgImages);
            bgIcon.render(batch, delta);

            // Resets again so the effects start from an untinted batch.
            batch.setColor(1f, 1f, 1f, 1f);

            if (settingsRenderBgEffects) {
                if (normalAnim) {
                    animSystem.render(batch, delta);
                }
                else {
                    // Snow is created lazily on the first snow frame, so its flakes are placed
                    // using the stage bounds in effect at that moment.
                    if (snowSystem == null) {
                        snowSystem = new SnowSystem();
                    }
                    snowSystem.render(delta, batch);
                }
                homeStage.renderEffects(batch, delta);
            }

            // Resets before the room so no tint from the effects carries over.
            batch.setColor(1f, 1f, 1f, 1f);

            engine.roomManager.renderCurrentRoom(batch, delta);

            // near snowflakes are drawn over the room
            if (settingsRenderBgEffects && (!normalAnim)) {
                // snowSystem is non-null here, because the same two conditions already sent this
                // frame through the branch that creates it.
                snowSystem.renderNear(delta, batch);
            }

            batch.end();

            // The main font goes back to the small scale after every drawn frame, so later text
            // drawing starts from it.
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        }
    }

    @Override
    public void updateInput(float delta) {
        // No taps are handled while the engine reports inputBound.
        if (!engine.inputBound) {
            // movement input is only handled when no avatar was selected
            if (updateAvatarSelectionInput(delta)) {
                updateMovementInput(delta);
            }
        }
    }

    /**
     * Returns false when a tap landed on an unblocked avatar; it then focuses that user, opens the
     * avatar popup and clears the tap state. Returns true when no avatar took the tap, which lets
     * movement input run in the same frame.
     */
    private boolean updateAvatarSelectionInput(float delta) {
        boolean result = true;

        if (engine.roomManager.inValidRoom()) {
            int i = 0;
            for (UserCG user : engine.roomManager.getCurrentRoom().getUsers()) {
                if (user.avatar != null) {
                    if (!user.isBlocked && user.avatar.checkInput()) {
                        engine.state.setFocusUser(user);//sets selected user
                        engine.game.openFragment(EngineController.FragmentStateType.AVATAR_POPUP, true);

                        // Clearing the tap state keeps the same touch from also being read as a
                        // move on a later frame.
                        wasTouched = false;
                        touchedDownInBounds = false;
                        touchFrames = 0;
                        return false;
                    }
                    i++;
                    // i counts every avatar passed, blocked ones included; once it exceeds
                    // getMaxUsersRender(), the remaining users are not checked and movement may
                    // proceed.
                    if (i > engine.roomManager.getMaxUsersRender())
                        return true;
                }
            }
        }

        return result;
    }

    /**
     * Records whether the current touch began inside the stage; the avatar moves only when both
     * the press and the release fall inside it.
     */
    boolean touchedDownInBounds;

    /**
     * Handles a tap in two phases. The press frame records whether it began inside the stage.
     * Later frames wait until the finger lifts, then convert the release point into stage
     * fractions.
     */
    private void updateMovementInput(float delta) {
        if (Gdx.input.justTouched() && !wasTouched) {
            wasTouched = true;
            touchFrames++;

            float touchX = (float)Gdx.input.getX();
            // Input y is measured from the top of the screen, so it is flipped to match the
            // bottom-up stage bounds.
            float touchY = (float)engine.height - (float)Gdx.input.getY();
            touchedDownInBounds = false;
            if (homeStage.getBounds().contains(touchX, touchY)) {
                touchedDownInBounds = true;
            }
        }
        else {
            // While the finger is still down, nothing happens; only the release frame acts.
            if (wasTouched && touchFrames > 0 && touchedDownInBounds) {
                if (!Gdx.input.isTouched()) {

                    float touchX = (float)Gdx.input.getX();
                    float touchY = (float)engine.height - (float)Gdx.input.getY();
                    // Releasing outside the stage cancels the tap without moving anything.
                    if (!homeStage.getBounds().contains(touchX, touchY)) {
                        wasTouched = false;
                    }
                    else {

                        // Example: with bounds x=0, y=300, w=1080, h=660, a release at (540, 630)
                        // gives xPerc 0.5 and yPerc 0.5.
                        float xPerc = (touchX - homeStage.getBounds().x) / homeStage.getBounds().width;
                        float yPerc = (touchY - homeStage.getBounds().y) / homeStage.getBounds().height;

                        // Clamped to 0..1 so moveAvatar and touchEffect always receive fractions
                        // of the stage.
                        if (xPerc < 0) {
                            xPerc = 0;
                        }
                        else if (xPerc > 1) {
                            xPerc = 1;
                        }
                        if (yPerc < 0) {
                            yPerc = 0;
                        }
                        else if (yPerc > 1) {
                            yPerc = 1;
                        }

                        onStageTouched(xPerc, yPerc);

                        touchFrames = 0;
                        wasTouched = false;
                    }
                }
            }
            else {
                // Any other frame, with no pending touch or a touch that began outside the stage,
                // clears all tap state.
                touchFrames = 0;
                wasTouched = false;
                touchedDownInBounds = false;
            }
        }
    }

    /**
     * Takes stage-relative fractions in 0..1, sends them to netManager.moveAvatar and shows the
     * local touch effect at the same point.
     */
    private void onStageTouched(float x, float y) {
        SmartLog.logMethod();

        engine.netManager.moveAvatar(x, y);

        homeStage.touchEffect(x, y);
    }

    @Override
    public void open() {
        SmartLog.logMethod();

        engine.game.setBackgroundColor(Color.BLACK);

        // first open initializes the home screen and drops the login states
        if (firstOpen) {
            engine.game.initHomeScreen();
            engine.transitionManager.removeLoginStates();
            firstOpen = false;
        }

        // Runs on every open, after the first-open setup, so chat is reopened and the overview
        // fragments are closed each time.
        preload();

        // home screen
        if (engine.landscape) {
            // In landscape, the stage and its background both take the right half of the screen at
            // full height.
            homeStage.getBounds().set(engine.width * 0.5f, 0, engine.width * 0.5f, engine.height);
            stageBgBounds.set(engine.width * 0.5f, 0, engine.width * 0.5f, engine.height);
        }
        else {
            // Portrait example: with width 1080, height 1920, ad 100 and chat 200, the stage is
            // y=300 and h=660, while the background is y=100 and h=860; both end at 960.
            homeStage.getBounds().set(engine.width * 0, engine.getAdHeight() + 0 + engine.game.getChatHeight(),
                    engine.width * 1f, (engine.height * 0.5f - engine.getAdHeight() - engine.game.getChatHeight()));
            stageBgBounds.set(engine.width * 0, engine.getAdHeight() + 0,
                    engine.width * 1f,
                    (engine.height * 0.5f - engine.getAdHeight()));
        }

        // The icon is a square 60% of the stage width, centred in the stage; with the portrait
        // example, iw=648 and its corner is at (216, 306).
        float iw = homeStage.getBounds().width * 0.6f;

        bgIcon.set(homeStage.getBounds().x + homeStage.getBounds().width * 0.5f - iw * 0.5f,
                homeStage.getBounds().y + homeStage.getBounds().height * 0.5f - iw * 0.5f,
                iw, iw, true);

        // Rebuilds animSystem against the bounds just set, so it must come after them.
        updateBgSettings();

        engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.CHAT_GENERAL, -1);

        if (animSystem != null) {
            animSystem.onResize();
        }
        if (animSystemParticles != null) {
            animSystemParticles.onResize();
        }
        // An existing snow system is recreated so its flakes are respread across the new stage
        // size.
        if (snowSystem != null) {
            snowSystem = new SnowSystem();
        }
    }

    /**
     * Reads both background preferences, then builds a fresh AnimSystem and lays it out
     * immediately, because a new AnimSystem has no grid spacing yet.
     */
    public void updateBgSettings() {
        settingsRenderBgImages = engine.userPrefs.shouldRenderBgImages();
        settingsRenderBgEffects = engine.userPrefs.shouldRenderBgEffects();

        initAnim();
        if (animSystem != null) {
            animSystem.onResize();
        }
    }

    @Override
    public void close() {
        // Detaches any input processor so events stop being routed to one after the screen closes.
        Gdx.input.setInputProcessor(null);
        engine.game.getFragment(EngineController.FragmentStateType.CHAT).close();
    }

    @Override
    public void dispose() {
    }

    public GameStage getHomeStage() {
        return homeStage;
    }

    /**
     * Every layout read goes through homeStage, so a replaced stage is used from the next open()
     * or onResize() on; only init() calls homeStage.init().
     */
    public void setHomeStage(GameStage homeStage) {
        this.homeStage = homeStage;
    }

    /**
     * Holds two layers of falling flakes: a far layer drawn before the room and a near layer drawn
     * after it.
     */
    public class SnowSystem {
        List<SnowSprite> sprites;
        List<SnowSprite> frontSprites;

        public SnowSystem() {
            // flying particles
            sprites = new ArrayList<>();
            frontSprites = new ArrayList<>();

            // 26 far flakes go to render() and 5 near flakes go to renderNear(); each list is
            // updated only by its own method, so each flake advances once per frame.
            for (int i = 0; i < 26; i++) {
                SnowSprite slowParticle = new SnowSprite(false);
                sprites.add(slowParticle);
            }

            for (int i = 0; i < 5; i++) {
                SnowSprite closeParticle = new SnowSprite(true);
                frontSprites.add(closeParticle);
            }
        }

        public void render(float delta, SpriteBatch batch) {
            for (SnowSprite particle : sprites) {
                particle.update(delta);
                particle.render(batch);
            }
        }

        public void renderNear(float delta, SpriteBatch batch) {
            for (SnowSprite particle : frontSprites) {
                particle.update(delta);
                particle.render(batch);
            }
        }

        /**
         * A single flake. It falls, drifts sideways on a cosine, squashes its width and rotates
         * with its drift; isClose picks its depth range.
         */
        class SnowSprite {
            Vector2 center;
            Rectangle bounds;

            TextureRegion textureRegion;
            float w;
            float xOffset;
            float age;
            float zFactor;
            float rotation;

            boolean isClose;

            public SnowSprite(boolean isClose) {
                this.isClose = isClose;
                center = new Vector2(0f, 0f);
                bounds = new Rectangle(0f, 0f, 1f, 1f);

                textureRegion = engine.game.assetProvider.snowflake;

                initRandom();
            }

            public void initRandom() {
                float sx = engine.generator.nextFloat();
                float sy = engine.generator.nextFloat() * 1.3f;

                // The starting phase is tied to the starting height, up to about 16.1 radians, so
                // flakes at different heights drift out of step.
                age = sy * 12.4f + engine.generator.nextFloat() * 0.1f;

                // The vertical start is sy times the stage height, up to 1.3 heights, measured
                // from zero without adding the stage's y.
                center.set(sx * homeStage.getBounds().width + homeStage.getBounds().getX(), sy * homeStage.getBounds().height);

                // particle in the distance or near front
                w = homeStage.getBounds().width * 0.04f;

                // Far flakes get zFactor 0.2 to 0.9 and near ones 1.0 to 1.2; zFactor scales size,
                // speed and drift.
                if (!isClose) {
                    zFactor = 0.2f + engine.generator.nextFloat() * 0.7f;
                }
                else {
                    zFactor = 1.0f + engine.generator.nextFloat() * 0.2f;
                }
            }

            /**
             * Fall speed per second is 0.1 stage heights times (1 + 1.9 zFactor); zFactor 0.5
             * gives 0.195 heights per second, about 5.1 seconds per stage height.
             */
            public void update(float delta) {
                center.y -= homeStage.getBounds().height * delta * 0.1f * (1f + zFactor * 1.9f);
                // wrap around to the top once below the stage
                if (center.y < 0) {
                    // Wrapping adds 1.3 stage heights and rolls a new depth, so a recycled flake
                    // falls at a different speed and size.
                    center.y += homeStage.getBounds().height * 1.3f;

                    if (!isClose) {
                        zFactor = 0.2f + engine.generator.nextFloat() * 0.7f;
                    }
                    else {
                        zFactor = 1.0f + engine.generator.nextFloat() * 0.2f;
                    }
                }

                age += delta;

                // The previous offset is kept so the rotation can follow the change in drift; a
                // shift of 1% of the stage width adds 8.9 degrees.
                float deltaX = xOffset;
                // The sideways swing spans a quarter of the stage width times zFactor on each side
                // of the centre.
                xOffset = (float)Math.cos(age) * homeStage.getBounds().width * 0.25f * zFactor;

                // Swings between -1 and 1, so the drawn width shrinks, passes zero and turns
                // negative as the flake tumbles.
                float widthFactor = (float)Math.cos(age * 1.4f);
                bounds.x = center.x - w * 0.5f + xOffset;
                bounds.y = center.y - w * 0.5f;

                bounds.width = widthFactor * (w * zFactor);
                bounds.height = w * zFactor;

                // rotate along with the sideways drift
                rotation = rotation + (deltaX - xOffset) / homeStage.getBounds().width * 890f;
            }

            public void render(SpriteBatch batch) {
                // Origin 0,0 means the rotation turns the flake about the lower-left corner of its
                // bounds.
                batch.draw(textureRegion, bounds.x, bounds.y, 0, 0, bounds.width, bounds.height, 1f, 1f, rotation);
            }

        }
    }

    /**
     * Updates and then draws each firework in list order.
     */
    public class FireworkSystem {
        List<Firework> fireworks;

        public void render(float delta, SpriteBatch batch) {
            for (Firework firework : fireworks) {
                firework.update(delta);
                firework.render(batch);
            }
        }
    }

    public class Firework {
        Vector2 center;
        Rectangle bounds;
        float tiltFactor;

        List<FireworkSpark> fireworkSparks;

        TextureRegion textureRegion;
        float w;
        float xOffset;
        float age;
        float zFactor;
        float rotation;

        public Firework() {
            center = new Vector2(0f, 0f);
            bounds = new Rectangle(0f, 0f, 1f, 1f);

            textureRegion = engine.game.assetProvider.fuzzyDot;

            initRandom();
        }

        public void initRandom() {
            // sx in 0.2..0.8 keeps the launch point away from the stage edges; sy starts the
            // firework at or up to 5% of a stage height below y=0; tilt is in -1..1.
            float sx = 0.2f + engine.generator.nextFloat() * 0.6f;
            float sy = engine.generator.nextFloat() * -0.05f;

            tiltFactor = -1.0f + 2.0f * engine.generator.nextFloat();

            age = 0f;

            center.set(sx * homeStage.getBounds().width + homeStage.getBounds().getX(), sy * homeStage.getBounds().height);

            zFactor = 0.2f + engine.generator.nextFloat() * 0.7f;
        }

        /**
         * Does not move center; it rebuilds a square of side w times zFactor around center,
         * shifted by xOffset, and keeps the rotation at 0.
         */
        public void update(float delta) {
            age += delta;

            bounds.x = center.x - w * 0.5f + xOffset;
            bounds.y = center.y - w * 0.5f;

            bounds.width = w * zFactor;
            bounds.height = w * zFactor;


            rotation = 0f;


        }

        public void render(SpriteBatch batch) {
            batch.draw(textureRegion, bounds.x, bounds.y, 0, 0, bounds.width, bounds.height, 1f, 1f, rotation);
        }
    }

    /**
     * Pairs a soft dot sprite with a glitter sprite, both built from engine.assets regions.
     */
    public class FireworkSpark {
        Sprite sprite;
        Sprite sparkleSprite;


        public FireworkSpark() {
            sprite = new Sprite(engine.assets.fuzzyDot);
            sparkleSprite = new Sprite(engine.assets.glitter);
        }
    }

    /**
     * Holds a field of small rising dots inside its own copy of the stage bounds.
     */
    public class AnimSystemParticles {

        List<AnimParticle> animParticles;
        List<AnimParticle> animParticlesSortedY;
        List<AnimParticle> animParticlesSortedX;

        int particlesN;
        Random random;
        Rectangle bounds;

        public AnimSystemParticles() {
            init();
        }

        /**
         * Rebuilds everything: new lists, a new Random and 70 freshly randomized particles.
         */
        public void init() {
            animParticles = new ArrayList<>();

            animParticlesSortedX = new ArrayList<>();
            animParticlesSortedY = new ArrayList<>();

            random = new Random();

            // Copies the stage bounds as they are now; later stage changes reach the particles
            // only through onResize().
            bounds = new Rectangle(homeStage.getBounds().x, homeStage.getBounds().y, homeStage.getBounds().width, homeStage.getBounds().height);

            particlesN = 70;

            for (int i = 0; i < particlesN; i++) {
                AnimParticle animParticle = new AnimParticle(this);
                animParticle.init();

                animParticles.add(animParticle);
            }
        }

        /**
         * Re-runs init(), so resizing replaces every particle with a new random one instead of
         * moving the old ones.
         */
        public void onResize() {
            init();
        }

        public void render(SpriteBatch batch, float delta) {
            for (AnimParticle particle : animParticles) {
                particle.render(batch, delta);
            }
        }
    }

    /**
     * Position is stored as fractions of the system's bounds and converted to pixels each frame,
     * so only the bounds decide the pixel layout.
     */
    public class AnimParticle {

        AnimSystemParticles animSystem;
        Vector2 posPct;
        Vector2 posPix;

        float baseSize;
        float renderSize;

        TextureRegion region;

        float randAge;

        public AnimParticle(AnimSystemParticles _animSystem) {
            animSystem = _animSystem;
            region = engine.game.assetProvider.circle;

            posPct = new Vector2(0, 0);
            posPix = new Vector2(0, 0);
        }

        /**
         * Size is 0.6% of the bounds width, 6.48 px for a width of 1080; randAge is a random phase
         * in 0..2π.
         */
        public void init() {
            posPct.x = animSystem.random.nextFloat();
            posPct.y = animSystem.random.nextFloat();

            updatePixelCoords();

            baseSize = animSystem.bounds.getWidth() * (0.006f);

            renderSize = baseSize;

            randAge = animSystem.random.nextFloat() * 6.28f;
        }

        /**
         * Sends the particle to a random x with y 0.1 to 0.2 bounds-heights below bounds.y; its
         * size and phase are kept.
         */
        public void initRecycle() {
            posPct.x = animSystem.random.nextFloat();
            posPct.y = -0.1f - animSystem.random.nextFloat() * 0.1f;
        }

        /**
         * Moves 0.1 bounds-heights per second, about 10 seconds to cross; the cosine drift adds a
         * sideways sway of at most 0.015 of the width either way.
         */
        public void render(SpriteBatch batch, float delta) {
            randAge += delta;

            float deltaY = 0.1f * delta;

            posPct.y += deltaY;


            double deltaX = delta * Math.cos(randAge) * 0.015f;

            posPct.x += deltaX;

            // restart above the area once it leaves the top
            if (posPct.y > 1) {
                initRecycle();
            }

            updatePixelCoords();

            // Leaves the batch colour black, so whatever draws next has to reset it.
            batch.setColor(Color.BLACK);
            batch.draw(region, posPix.x, posPix.y, renderSize, renderSize);
        }

        private void updatePixelCoords() {
            posPix.x = (posPct.x * animSystem.bounds.getWidth()) + animSystem.bounds.getX();
            posPix.y = (posPct.y * animSystem.bounds.getHeight()) + animSystem.bounds.getY();
        }
    }

    /**
     * A grid of looping sprites, each circling its own cell centre while it rotates and changes
     * size; animType picks one preset of sizes, speeds and texture.
     */
    public class AnimSystem {

        TextureRegion region;
        TextureRegion secondRegion;

        int animGridColumns;
        int animGridRows;
        int animGridItemsN;

        float xSpacing;
        float ySpacing;

        /**
         * Fixed at 6; any value without a case in generateField() keeps the defaults set before
         * the switch.
         */
        int animType = 6;

        float width;
        float widthRange;
        float yGrower;

        float xRandomness;
        float yRandomness;

        float roationRange;
        float baseRotation;

        /**
         * Added to the cosine in the height: 1 keeps the height in 0..2 yGrower, while 0 (case 1)
         * lets it go negative for half of each cycle.
         */
        private float yGrowerAlphaCompensator;

        Color spriteColor;

        float generalSpeed;
        float modAlpha;

        float direction;


        List<AnimSprite> animSprites;

        public AnimSystem(Color _spriteColor) {
            baseRotation = 45f;
            spriteColor = _spriteColor;

            animSprites = new ArrayList<>();

            generateField();

            // Index i maps to column i % columns and row i / columns; with 4 columns, i=5 gives
            // column 1, row 1.
            for (int i = 0; i < animGridItemsN; i++) {
                AnimSprite animSprite = new AnimSprite(spriteColor);
                animSprite.init(i % animGridColumns, i / animGridColumns);

                animSprites.add(animSprite);
            }
        }

        public void generateField() {
            // Defaults give a 4x3 grid; a case that sets no columnsN or rowsN keeps them.
            int columnsN = 4;
            int rowsN = 3;
            baseRotation = 45f;
            direction = 1f;
            width = engine.mindim * (0.007f);
            widthRange = engine.mindim * (0f);

            yGrower = engine.mindim * (0.05f);

            region = engine.game.assetProvider.glitter;

            roationRange = 15f;

            modAlpha = 1f;
            generalSpeed = 1f;

            yGrowerAlphaCompensator = 1f;

            xRandomness = engine.mindim * (0.1f);
            yRandomness = engine.mindim * (0.1f);

            switch (animType) {

                case 1: {
                    baseRotation = 15f;
                    direction = 1f;
                    width = engine.mindim * (0f);
                    widthRange = engine.mindim * (0.057f);

                    yGrower = engine.mindim * (0.014f);
                    region = engine.game.assetProvider.ring;
                    // Only this case sets secondRegion, which makes each sprite pick randomly
                    // between two textures.
                    secondRegion = engine.game.assetProvider.glitter;
                    roationRange = 269f;

                    modAlpha = 1f;

                    generalSpeed = 0.19f;

                    xRandomness = engine.mindim * (0.15f);
                    yRandomness = engine.mindim * (0.15f);
                    yGrowerAlphaCompensator = 0f;

                    columnsN = 5;
                    rowsN = 7;
                    break;
                }

                case 2: {
                    baseRotation = 5f;
                    direction = -1f;
                    width = engine.mindim * (0.003f);
                    yGrower = engine.mindim * (0.09f);
                    region = engine.game.assetProvider.ray;
                    roationRange = 75f;
                    modAlpha = 0.8f;
                    generalSpeed = 1.2f;

                    xRandomness = engine.mindim * (0.25f);
                    yRandomness = engine.mindim * (0.25f);

                    rowsN = 3;

                    break;
                }

                case 3: {
                    baseRotation = 95f;
                    direction = -1f;
                    width = engine.mindim * (0.019f);
                    yGrower = engine.mindim * (0.02f);
                    region = engine.game.assetProvider.underline;
                    roationRange = 15f;
                    modAlpha = 0.4f;
                    generalSpeed = 0.6f;

                    xRandomness = engine.mindim * (0.1f);
                    yRandomness = engine.mindim * (0.1f);

                    rowsN = 3;

                    break;
                }

                case 4: {
                    baseRotation = 185f;
                    direction = -1f;
                    width = engine.mindim * (0.005f);
                    yGrower = engine.mindim * (0.01f);
                    region = engine.game.assetProvider.crescent;
                    roationRange = 15f;
                    modAlpha = 0.5f;
                    generalSpeed = 2.4f;

                    xRandomness = engine.mindim * (0.1f);
                    yRandomness = engine.mindim * (0.1f);

                    columnsN = 5;
                    rowsN = 4;
                    break;
                }

                case 5: {
                    baseRotation = -105f;
                    direction = -1f;
                    width = engine.mindim * (0.015f);
                    yGrower = engine.mindim * (0.01f);
                    region = engine.game.assetProvider.circle;
                    roationRange = 8f;
                    modAlpha = 0.55f;
                    generalSpeed = 0.4f;

                    xRandomness = engine.mindim * (0.06f);
                    yRandomness = engine.mindim * (0.06f);

                    columnsN = 6;
                    rowsN = 5;
                    break;
                }

                // The active preset has 4 columns and 4 rows, 16 sprites; with mindim 1000,
                // sprites are 22 px wide and at most 44 px tall.
                case 6: {
                    baseRotation = -105f;
                    direction = 1f;
                    width = engine.mindim * (0.022f);
                    yGrower = engine.mindim * (0.022f);
                    region = engine.game.assetProvider.checkNo;
                    roationRange = 128f;
                    modAlpha = 1f;
                    generalSpeed = 0.25f;

                    xRandomness = engine.mindim * (0.17f);
                    yRandomness = engine.mindim * (0.17f);

                    rowsN = 4;
                    break;
                }

                case 7: {
                    baseRotation = -105f;
                    direction = 1f;
                    width = engine.mindim * (0.012f);
                    yGrower = engine.mindim * (0.022f);
                    region = engine.game.assetProvider.circle;
                    roationRange = 128f;
                    modAlpha = 1f;
                    generalSpeed = 0.25f;

                    xRandomness = engine.mindim * (0.11f);
                    yRandomness = engine.mindim * (0.11f);

                    rowsN = 5;
                    break;
                }

                case 8: {
                    baseRotation = -105f;
                    direction = 1f;
                    width = engine.mindim * (0.006f);
                    yGrower = engine.mindim * (0.006f);
                    region = engine.game.assetProvider.crescent;
                    roationRange = 128f;
                    modAlpha = 1f;
                    generalSpeed = 0.25f;

                    xRandomness = engine.mindim * (0.08f);
                    yRandomness = engine.mindim * (0.03f);

                    columnsN = 7;
                    rowsN = 7;
                    break;
                }
                case 9: {
                    baseRotation = -105f;
                    direction = 1f;
                    width = engine.mindim * (0.004f);
                    yGrower = engine.mindim * (0.004f);
                    region = engine.game.assetProvider.circle;
                    roationRange = 128f;
                    modAlpha = 1f;
                    generalSpeed = 0.15f;

                    xRandomness = engine.mindim * (0.18f);
                    yRandomness = engine.mindim * (0.19f);

                    columnsN = 8;
                    rowsN = 8;
                    break;
                }
                case 10: {
                    baseRotation = -105f;
                    direction = 1f;
                    width = engine.mindim * (0.006f);
                    yGrower = engine.mindim * (0.003f);
                    region = engine.game.assetProvider.ring;
                    roationRange = 128f;
                    modAlpha = 1f;
                    generalSpeed = 0.13f;

                    xRandomness = engine.mindim * (0.18f);
                    yRandomness = engine.mindim * (0.19f);

                    columnsN = 8;
                    rowsN = 8;
                    break;
                }
            }

            // the grid is transposed in landscape
            if (!engine.landscape) {
                animGridRows = rowsN;
                animGridColumns = columnsN;
            }
            else {
                animGridRows = columnsN;
                animGridColumns = rowsN;
            }

            // Swapping rows and columns for landscape leaves the item count unchanged.
            animGridItemsN = animGridRows * animGridColumns;
        }

        /**
         * Resets the shared stage bounds with the same formulas open() uses, because spacing and
         * sprite bases are derived from them.
         */
        public void onResize() {
            SmartLog.log("HomeGroup.onResize()");
            if (engine.landscape) {
                homeStage.getBounds().set(engine.width * 0.5f, 0, engine.width * 0.5f, engine.height);
            }
            else {
                homeStage.getBounds().set(engine.width * 0f, engine.getAdHeight() + 0 + engine.game.getChatHeight(), engine.width * 1f, (engine.height * 0.5f - engine.getAdHeight() - engine.game.getChatHeight()));
            }

            generateField();

            // Example: a 1080-wide stage with 4 columns gives an xSpacing of 270.
            xSpacing = homeStage.getBounds().width / animGridColumns;
            ySpacing = homeStage.getBounds().height / animGridRows;
            int i = 0;

            // Existing sprites and their textures are kept; only their cells, bases and phases are
            // re-rolled.
            for (AnimSprite seg : animSprites) {
                seg.init(i % animGridColumns, i / animGridColumns);
                i++;
            }
        }

        public void render(SpriteBatch batch, float delta) {
            for (AnimSprite segment : animSprites) {
                segment.render(batch, delta);
            }
        }

        /**
         * One grid item, anchored at its cell centre and animated from a phase that only grows.
         */
        public class AnimSprite {
            Sprite sprite;

            int column;
            int row;

            float baseX;
            float baseY;

            float timeRandomizer;
            float age;

            float rotation;

            float posX;
            float posY;

            public AnimSprite(Color color) {
                if(secondRegion==null) {
                    sprite = new Sprite(region);
                }
                else {
                    if (engine.generator.nextBoolean()) {
                        sprite = new Sprite(region);
                    }
                    else {
                        sprite = new Sprite(secondRegion);
                    }
                }

                sprite.setColor(color);
            }

            public void init(int _column, int _row) {
                column = _column;
                row = _row;

                // Speed varies by ±2% per sprite so sprites that start together drift out of sync.
                timeRandomizer = 0.98f + 0.04f * engine.generator.nextFloat();

                // Cell centre: with spacing 270, column 1 sits at the stage x plus 405.
                baseX = homeStage.getBounds().x + xSpacing * 0.5f + xSpacing * column;
                baseY = homeStage.getBounds().y + ySpacing * 0.5f + ySpacing * row;

                // The origin is centred so later rotations spin the sprite about its middle.
                sprite.setSize(width, engine.mindim * 0.2f);
                sprite.setPosition(baseX - sprite.getWidth() * 0.5f, baseY - sprite.getHeight() * 0.5f);
                sprite.setOrigin(sprite.getWidth() * 0.5f, sprite.getHeight() * 0.5f);

                age = engine.generator.nextFloat() * 6.282f;// 2 pi
            }

            /**
             * Advances the phase and derives position, rotation and size from it; nothing
             * accumulates apart from age.
             */
            public void render(SpriteBatch batch, float delta) {
                age = age + timeRandomizer * delta * generalSpeed;

                // Each sprite orbits its cell centre within xRandomness and yRandomness; direction
                // mirrors the horizontal swing.
                posX = baseX + (float)Math.cos(age * 1.2f) * xRandomness * direction;
                posY = baseY + (float)Math.sin(age * -1.1f) * yRandomness;

                rotation = baseRotation + (float)Math.cos(age * 1.4f) * roationRange;

                sprite.setRotation(rotation);

                // Height follows yGrower times (cos + compensator); for the active preset it
                // pulses between 0 and 2 yGrower.
                sprite.setSize(width + widthRange * (float)Math.sin(age * 2.44543f),
                        yGrower * (float)(Math.cos(age * 1.2f) + yGrowerAlphaCompensator));
                // Positioned after resizing so the sprite stays centred on posX, posY.
                sprite.setPosition(posX - sprite.getWidth() * 0.5f, posY - sprite.getHeight() * 0.5f);

                // modAlpha scales the sprite's alpha for the whole preset.
                sprite.draw(batch, modAlpha);
            }
        }
    }

}
