/*
 * Shows a shop reward wheel with a VIP spin button and a free spin button, animates the spin,
 * varies the wheel's slowdown by how far its predicted stop is from a target angle, and snaps to
 * that angle at the end. init builds the buttons and registers the slide with the store manager,
 * and updateUi lays out the bounds and sizes the wheel. Each frame, renderShapes, render and
 * renderText draw the slide while updateInput reacts to touches. A button press goes through
 * startSpinner, which sets spinMomentumLeft from how long the button was held. render then calls
 * updateSpin each frame, which drains that momentum using getResistanceFactor against degreeTarget
 * until finishSpin, after which the parent fragment is told after a short delay.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ShopRewardsFragment;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.ShopRewardWheel;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.ShopRewardWheelImage;

import java.util.ArrayList;

public class SlideRewardWheel extends SlideBase {
    float age;
    float tweenedX;
    float tweenedY;
    /**
     * Entrance fade from 0 to 1, raised in renderShapes; it multiplies the alpha of most drawing
     * in this slide.
     */
    float tweenAlpha;
    Color bgColor;
    Color buttonColor;
    Color fadedButtonColor;
    Label titleLabel;
    Button vipSpinButton;
    Button regSpinButton;
    boolean showDevStuff;

    Button devSpinButton;
    float minHeight;
    GenericCacheableImage wheelBgImage;
    float wheelBgHeight;
    float wheelBgAspectRatio;
    /**
     * Set after the first updateUi so label and button sizes are assigned only once; later layouts
     * move them but keep those sizes.
     */
    boolean labelSizeSet;

    Vector2 spinPos;
    /**
     * Alpha of the spin buttons and their text; it fades to 0 once a spin starts, and at 0 the
     * buttons neither draw nor take input.
     */
    float spinBAlpha;
    boolean spinning;
    boolean spinFinished;
    float spinFinishedAge;
    boolean spinFinishedSoundPlayed;
    float spinAge;
    float spinRad;
    Rectangle spinCircleBounds;
    /**
     * Wheel rotation in degrees passed to batch.draw; it decreases while spinning, and 90 is the
     * start angle.
     */
    float spinRotation;
    float rotDegrees;
    float wedgeRot;
    float rotationFromTop;
    /**
     * Remaining spin speed; each update turns the wheel by 0.2 times this value, and the spin ends
     * when it drops below 0.
     */
    float spinMomentumLeft;

    boolean degreeTargetReceived;
    /**
     * Angle the wheel should come to rest at; set through setDegreeTarget and reset to 0 when a
     * spin starts.
     */
    float degreeTarget;

    ShopRewardWheel rewardWheel;
    ShopRewardWheelImage rewardWheelImage;
    /**
     * Grows by 0.1 times the momentum per update; when it passes soundClickMax the spinning sound
     * starts.
     */
    float soundClicker;
    float soundClickMax;
    boolean wheelClickySoundPlayed;
    boolean wheelClickySoundStopped;

    boolean wheelStopSoundPlayed;
    /**
     * Seconds an available spin button has been held, capped at buttonHelpTimerMax; it drives the
     * charge bar and the starting momentum.
     */
    float buttonHelpTimer;
    float buttonHelpTimerMax;
    /**
     * True from a touch landing inside the wheel circle until the finger lifts; while it is set
     * the slide keeps the input bound.
     */
    boolean wheelGrabbed;

    public SlideRewardWheel(EngineController engine) {
        super(engine);
    }

    /**
     * Runs before any layout. The buttons start at 1x1 at the origin, and their real positions and
     * sizes come from updateUi.
     */
    public void init(Pane parentPane) {
        title = "";
        setParentPane(parentPane);
        // Hold time for a full charge bar; startSpinner turns a full 0.96 s hold into 60 + 0.96 ×
        // 130 = 184.8 momentum.
        buttonHelpTimerMax = 0.96f;
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        wobbleIntensity = 0;

        spinPos = new Vector2(0, 0);
        spinCircleBounds = new Rectangle();
        spinBAlpha = 1f;
        spinRotation = 90f;

        degreeTargetReceived = false;
        degreeTarget = 0;


        // The store manager gets a reference to this slide here, and startSpinner registers it
        // again.
        engine.storeManager.registerWheelSpinSlide(this);

        showDevStuff = false;
        if (engine.storeManager.getCurrentShopSpinType() == StoreManager.SpinType.DEV) {
            if (engine.devManager.devMode) {
            }
        }

        this.bgColor = Color.valueOf("fa7666");

        float parentWidth = parentPane.drawBounds.width;
        // The starting height is derived from the parent width, not its height; updateUi replaces
        // it with the real element height.
        float parentHeight = parentPane.drawBounds.width * 0.16f;
        final float NEXT_Y = parentPane.drawBounds.y;

        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        titleLabel.setSingleLine(false);
        titleLabel.setAlign(Align.left);
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
        titleLabel.setTopPadding(0);
        titleLabel.setBottomPadding(0);
        titleLabel.setColor(Color.BLACK);
        titleLabel.setCenterVertically(true);

        buttonColor = Color.valueOf("f6c644");
        fadedButtonColor = Color.valueOf("ae9f77");

        vipSpinButton = new Button(
                engine,
                0, 0,// x, y
                1, 1,// width, height
                false
        );
        vipSpinButton.setTexture(engine.game.assetProvider.shopButtonInside);
        vipSpinButton.setColor(buttonColor);
        vipSpinButton.setWobbleReact(true);
        vipSpinButton.setLabel("VIP SPIN");
        vipSpinButton.setTextAlignment(Align.center);

        regSpinButton = new Button(
                engine,
                0, 0,// x, y
                1, 1,// width, height
                false
        );
        regSpinButton.setTexture(engine.game.assetProvider.shopButtonInside);
        regSpinButton.setColor(fadedButtonColor);
        regSpinButton.setWobbleReact(true);
        regSpinButton.setLabel("FREE SPIN");
        regSpinButton.setTextAlignment(Align.center);

        devSpinButton = new Button(
                engine,
                0, 0,// x, y
                1, 1,// width, height
                false
        );
        devSpinButton.setTexture(engine.game.assetProvider.shopButtonWide);
        devSpinButton.setColor(new Color(1f, 1f, 1f, 1f));
        devSpinButton.setWobbleReact(true);
        devSpinButton.setLabel("dev");
        devSpinButton.setTextAlignment(Align.center);

        // Colors the buttons from the current VIP status and daily usage before the first frame.
        updateSpinButtons();

        final float WIDTH = parentWidth;
        final float HEIGHT = parentHeight;
        final float DRAW_WIDTH = parentWidth;
        age = 0;
        tweenedX = 0;
        tweenedY = 0;
        tweenAlpha = 0;

        marginBounds.set(
                parentPane.drawBounds.width,
                NEXT_Y,
                WIDTH,
                HEIGHT);

        marginX = WIDTH * 0.02f;
        marginY = engine.mindim * 0.008f;
        depressed = false;
        this.buttons = new ArrayList<Button>();

        // drawBounds is the slide area inset by marginX on the sides and marginY at top and
        // bottom.
        drawBounds.set(
                parentPane.drawBounds.x + marginX,
                NEXT_Y + marginY,
                DRAW_WIDTH - (marginX * 2),
                HEIGHT - (marginY * 2));

        minHeight = engine.mindim * 0.084f;

        sound = engine.game.assetProvider.buttonSound;


        extraTargetHeight = engine.mindim * 0.11f;
        // The extra target strip sits directly below drawBounds and is extraTargetHeight tall,
        // while extraDrawBounds starts at zero height on the same edge.
        extraTargetBounds.set(
                drawBounds.x + marginX,
                drawBounds.y - extraTargetHeight,
                drawBounds.width - (marginX * 2),
                extraTargetHeight);
        extraDrawBounds.set(
                extraTargetBounds.x,
                drawBounds.y,
                extraTargetBounds.width,
                0);


        titleLabel.setContent(title);

        this.initExtra();
    }

    @Override
    public void initExtra() {

    }

    /**
     * Full color means the spin can still be used today; the faded color marks a used spin or, for
     * VIP, a player without VIP. startSpinner calls this again so the used button fades.
     */
    public void updateSpinButtons() {
        if (engine.initializer.getSelf().isHasVip() && !engine.storeManager.spinVipAlreadyUsedToday) {
            vipSpinButton.setColor(buttonColor);
        } else {
            vipSpinButton.setColor(fadedButtonColor);
        }

        if (!engine.storeManager.spinAlreadyUsedToday) {
            regSpinButton.setColor(buttonColor);
        } else {
            regSpinButton.setColor(fadedButtonColor);
        }

        devSpinButton.setColor(Color.WHITE);
    }

    @Override
    public void updateUi(final float BASE_X, final float BASE_Y, final float WIDTH, final float DRAW_WIDTH) {
        super.updateUi(BASE_X, BASE_Y, WIDTH, DRAW_WIDTH);
        // Portrait uses 1.2 times the width and landscape 0.9 times, then both are capped at 95%
        // of the scroller's visible height; for example width 500 with a 550-tall scroller turns
        // 600 into 522.5.
        float elementHeight = WIDTH * 1.2f;

        if (engine.landscape) {
            elementHeight = WIDTH * 0.9f;
        }

        if (elementHeight > parentPane.parentScroller.drawBounds.getHeight() * 0.95f) {
            elementHeight = parentPane.parentScroller.drawBounds.getHeight() * 0.95f;
        }
        float fullHeight = elementHeight + (marginY * 2);

        final float ACTUAL_Y = BASE_Y - elementHeight;

        drawBounds.set(
                BASE_X + marginX,
                ACTUAL_Y + marginY,
                WIDTH - (marginX * 2),
                elementHeight);

        marginBounds.set(
                BASE_X,
                ACTUAL_Y,
                WIDTH,
                fullHeight);

        extraTargetBounds.set(
                marginBounds.x + (drawBounds.width * 0.02f),
                drawBounds.y - extraTargetHeight,
                parentPane.drawBounds.width * 1.1f,
                extraTargetHeight);

        fullBounds.set(
                marginBounds.x,
                marginBounds.y,
                marginBounds.width,
                marginBounds.height);

        // Positions are refreshed on every layout as fractions of drawBounds.
        titleLabel.setPosition(
                drawBounds.x + (drawBounds.width * 0.15f),
                drawBounds.y + (drawBounds.height * 0.1f)
        );

        vipSpinButton.set(
                drawBounds.x + (drawBounds.width * 0.57f),
                drawBounds.y + (drawBounds.height * 0.04f)
        );

        regSpinButton.set(
                drawBounds.x + (drawBounds.width * 0.07f),
                drawBounds.y + (drawBounds.height * 0.04f)
        );


        devSpinButton.set(
                drawBounds.x + (drawBounds.width * 0.02f),
                drawBounds.y + (drawBounds.height * 0.27f)
        );

        // Sizes are applied only on the first layout.
        if(!labelSizeSet) {
            titleLabel.setSize(
                    drawBounds.width * 0.4f,
                    drawBounds.height * 0.8f
            );
            vipSpinButton.set(
                    vipSpinButton.bounds.x,
                    vipSpinButton.bounds.y,
                    drawBounds.width * 0.36f,
                    engine.mindim * 0.12f);

            regSpinButton.set(
                    vipSpinButton.bounds.x,
                    vipSpinButton.bounds.y,
                    drawBounds.width * 0.36f,
                    engine.mindim * 0.12f);

            devSpinButton.set(
                    vipSpinButton.bounds.x,
                    vipSpinButton.bounds.y,
                    drawBounds.width * 0.09f,
                    engine.mindim * 0.04f);
            labelSizeSet = true;
        }

        // Radius is 47% of the width in portrait or 40% in landscape. It switches to 42% or 35% of
        // the height when the area is wider than tall, then is capped so the diameter is at most
        // 70% of the height. For a 400 × 480 portrait area: 188 at first, then 376 > 336, so the
        // radius becomes 168.
        spinRad = drawBounds.width * 0.47f;
        if (engine.landscape) {
            spinRad = drawBounds.width * 0.40f;
        }
        if (drawBounds.height < drawBounds.width) {
            spinRad = drawBounds.height * 0.42f;
            if (engine.landscape) {
                spinRad = drawBounds.height * 0.35f;
            }
        }

        if (spinRad * 2f > drawBounds.height * 0.70f) {
            spinRad = drawBounds.getHeight() * 0.35f;
        }

        // The wheel is centered horizontally with its top 0.1 × radius below the top of
        // drawBounds; spinCircleBounds is its bounding square, used for drawing and touch tests.
        spinPos.set(
                drawBounds.x + (drawBounds.width * 0.5f),
                drawBounds.y + drawBounds.height - (spinRad * 1.1f)
        );

        spinCircleBounds.set(
                spinPos.x - spinRad,
                spinPos.y - spinRad,
                spinRad * 2f,
                spinRad * 2f
        );
    }

    @Override
    public synchronized void renderShapes(final SpriteBatch BATCH, final float DELTA) {
        age += DELTA;
        // The entrance takes about 0.33 s at 3 per second; until it completes, each frame asks the
        // scroller for a new layout.
        tweenAlpha += 3f * DELTA;
        if (tweenAlpha > 1) {
            tweenAlpha = 1;
        } else {
            parentPane.parentScroller.scheduleUiUpdate();
        }

        float tamt = 0;
        if (tweenAlpha < 1 && tweenAlpha > 0.5f) {
            tamt = (float) (Math.cos((tweenAlpha - 0.5f) * 6.285f) - 1) * engine.mindim * 0.3f * (1 - tweenAlpha);
        }
        // The slide offset shrinks to zero as tweenAlpha reaches 1; landscape starts further to
        // the right.
        if (engine.landscape) {
            tweenedX = 0 + ((1 - tweenAlpha) * engine.mindim * 0.29f);
            tweenedY = 0 + ((1 - tweenAlpha) * engine.mindim * 0.08f);
        } else {
            tweenedX = 0 + ((1 - tweenAlpha) * engine.mindim * 0.05f);
            tweenedY = 0 - ((1 - tweenAlpha) * engine.mindim * 0.23f);
        }
        engine.shapeHelper.drawRoundedRectMid(
                BATCH,
                bgColor.r,
                bgColor.g,
                bgColor.b,
                1f,
                tweenedX + drawBounds.x,
                drawBounds.y,
                drawBounds.width,
                drawBounds.height,
                engine.mindim * 0.05f,
                tweenAlpha * modAlpha
        );

        // This is the fraction of a full hold, from 0 to 1. The bar's alpha rises 10 times as
        // fast, reaching full at a tenth of the hold (about 0.1 s), and its width grows with the
        // fraction.
        float tempHelpTimer = buttonHelpTimer / buttonHelpTimerMax;
        float helpAlpha = tempHelpTimer * 10f;
        if (helpAlpha > 1) {
            helpAlpha = 1;
        }

        if (tempHelpTimer > 0) {
            engine.shapeHelper.drawRoundedRect(
                    BATCH,
                    0, 1, 0, 1,
                    spinCircleBounds.x + tweenedX,
                    spinCircleBounds.y - (spinCircleBounds.height * 0.1f),
                    spinCircleBounds.width * (tempHelpTimer),
                    spinCircleBounds.height * (0.08f),
                    engine.mindim * 0.03f,
                    tweenAlpha * modAlpha * (helpAlpha)
            );
        }


    }

    /**
     * Called from render each frame, even when idle, to advance a running spin and refresh
     * rotDegrees, wedgeRot and rotationFromTop from spinRotation.
     */
    public void updateSpin(float DELTA) {
        // Simulate the rest of the spin to estimate where the wheel would stop.
        float simMoment = spinMomentumLeft;
        float simRot = spinRotation;
        float simTampRot = rotDegrees;
        float simWedgeRot = wedgeRot;
        // Simulation steps use the frame time, at least 0.01 s, and a fixed slowdown of 36 per
        // second.
        float simdt = DELTA;
        if (simdt < 0.01f) {
            simdt = 0.01f;
        }

        boolean iterate = true;
        // Caps the loop at 200 steps. Momentum 60 with 0.016 s steps loses 0.576 per step and ends
        // after about 105 steps. Momentum 184.8 with 0.01 s steps would need over 500, so the loop
        // stops at the cap and the estimate uses the angle reached by then.
        int safetyValve = 0;
        while (iterate) {
            simMoment -= simdt * 36f;
            simRot -= simMoment * 0.2f;
            // Java's % keeps the sign, so the remainder lies between -360 and 360 before 360 is
            // added; for example simRot 90 gives 0, then 360.
            simWedgeRot = (simRot - 90f) % 360;
            if (simWedgeRot < 360) {
                simWedgeRot += 360;
            }

            if (simMoment < 0) {
                iterate = false;
            }

            safetyValve += 1;
            if (safetyValve > 200) {
                SmartLog.log("QUITTING SIM " + safetyValve);
                break;
            }

        }

        // The predicted stop, measured as 360 - simWedgeRot, picks a factor scaled on the same
        // 36-per-second base: factor 2.1 drains 75.6 momentum per second, while 0.3 drains only
        // 10.8.
        float decelFactor = getResistanceFactor((360 - simWedgeRot), degreeTarget);
        decelFactor *= 36;

        if (spinning) {
            // When momentum goes below zero, finishSpin zeroes it and clears spinning. The rest of
            // this block still runs, so the same call takes the near-stop branch and plays the
            // finish sound.
            spinMomentumLeft -= (decelFactor * DELTA);
            if (spinMomentumLeft < 0) {
                finishSpin();
            }
            spinRotation -= (spinMomentumLeft * 0.2f);

            // The spinning sound starts once per spin, when soundClicker crosses soundClickMax;
            // from 22.5 toward 90 at momentum 60 that takes about 12 updates.
            soundClicker += (spinMomentumLeft * 0.1f);
            if (!wheelClickySoundPlayed) {
                if (soundClicker > soundClickMax) {
                    soundClicker -= soundClickMax;
                    engine.game.assetProvider.playSound(engine.game.assetProvider.wheelSpinning, 0.6f);
                    wheelClickySoundPlayed = true;

                }
            }

            // Almost stopped: swap the spinning sound for the finish sound.
            if (!wheelClickySoundStopped) {
                if (spinMomentumLeft < 0.14f) {
                    engine.game.assetProvider.stopSound(engine.game.assetProvider.wheelSpinning);
                    wheelClickySoundStopped = true;
                    engine.game.assetProvider.playSound(engine.game.assetProvider.wheelFinish, 0.8f);
                }
            }

        }
        // After the finish, the angles are fixed from degreeTarget instead: target 30 gives
        // rotDegrees 300 and spinRotation -300, and the wheel holds that pose on each later frame.
        if (spinFinished) {
            rotDegrees = (degreeTarget + 270) % 360;
            spinRotation = rotDegrees * -1f;
            wedgeRot = (spinRotation - 90f) % 360f;
            if (wedgeRot < 360) {
                wedgeRot += 360;
            }
            rotationFromTop = 360 - wedgeRot;
        } else {
            // rotDegrees is the current rotation expressed as a positive angle within one turn.
            rotDegrees = ((spinRotation) % 360) * -1f;
            wedgeRot = (spinRotation - 90f) % 360f;
            if (wedgeRot < 360) {
                wedgeRot += 360;
            }
            rotationFromTop = 360 - wedgeRot;
        }
    }

    /**
     * Compares the two ways round the circle between wedgeLoc and degreeTarget. Factors from 2.1
     * down to 1.1 come back when wedgeLoc is greater and the forward gap is shorter, or when
     * wedgeLoc is smaller and the backward gap is shorter; other cases give 0.3 to 0.96. Equal
     * gaps fall to the else branches.
     */
    private float getResistanceFactor(float wedgeLoc, float degreeTarget) {
        // Deceleration multiplier chosen from the shortest angular distance between the wedge and the target.
        float decelFactor = 0.3f;
        // Example: wedgeLoc 200 and target 50 give forward 150 and backward 210; the shorter gap
        // is forward and above 120, so the factor is 2.1.
        if (wedgeLoc > degreeTarget) {
            float forward = wedgeLoc - degreeTarget;
            float backward = (360 - wedgeLoc) + degreeTarget;
            float fastestRoot = backward;
            if (forward < backward) {
                fastestRoot = forward;
            }

            if (forward < backward) {
                if (fastestRoot > 120f) {
                    decelFactor = 2.1f;
                } else if (fastestRoot > 10f) {
                    decelFactor = 1.9f;
                } else if (fastestRoot > 3f) {
                    decelFactor = 1.6f;
                } else {
                    decelFactor = 1.1f;
                }
            } else {
                // Here the backward gap is shorter: more than 120 degrees keeps 0.3, and closer
                // gaps raise the factor toward 0.96.
                if (fastestRoot > 120f) {
                    // keep the default factor
                } else if (fastestRoot > 10f) {
                    decelFactor = 0.6f;
                } else if (fastestRoot > 3f) {
                    decelFactor = 0.9f;
                } else {
                    decelFactor = 0.96f;
                }
            }
        } else {
            // Example: wedgeLoc 20 and target 50 give forward 30 and backward 330; forward is
            // shorter and between 10 and 120, so the factor is 0.6.
            float forward = degreeTarget - wedgeLoc;
            float backward = (360 - degreeTarget) + wedgeLoc;
            float fastestRoot = backward;
            if (forward < backward) {
                fastestRoot = forward;
            }
            if (fastestRoot < backward) {
                if (fastestRoot > 120f) {
                    // keep the default factor
                } else if (fastestRoot > 10f) {
                    decelFactor = 0.6f;
                } else if (fastestRoot > 3f) {
                    decelFactor = 0.9f;
                } else {
                    decelFactor = 0.96f;
                }
            } else {
                if (fastestRoot > 120f) {
                    decelFactor = 2.1f;
                } else if (fastestRoot > 10f) {
                    decelFactor = 1.8f;
                } else if (fastestRoot > 3f) {
                    decelFactor = 1.9f;
                } else {
                    decelFactor = 1.1f;
                }

            }
        }
        return decelFactor;
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        if (wheelBgImage == null) {
            if (engine.storeManager.getCurrentWheel() != null) {
                if (engine.storeManager.getCurrentWheel().shopRewardWheelImageBg != null) {
                    wheelBgImage = engine.storeManager.getCurrentWheel().shopRewardWheelImageBg;
                }
            }
        }

        if (spinning || spinFinished) {
            // The buttons fade out over 0.5 s once a spin starts; only init sets spinBAlpha back
            // to 1.
            spinBAlpha -= 2f * delta;
            if (spinBAlpha < 0) {
                spinBAlpha = 0;
            }
        }


        {
            // Render background image
            if (wheelBgImage != null) {
                batch.setColor(1, 1, 1, 1);
                if (wheelBgImage.isLoaded) {
                    // The background is scaled to the drawBounds width with its own aspect ratio
                    // and pinned to the top edge; it draws only once its texture is loaded.
                    wheelBgAspectRatio = (float) wheelBgImage.texture.getWidth() / (float) wheelBgImage.texture.getHeight();
                    wheelBgHeight = drawBounds.width / wheelBgAspectRatio;
                    wheelBgImage.render(
                            batch,
                            delta,
                            drawBounds.x,
                            drawBounds.y + drawBounds.height - wheelBgHeight,
                            drawBounds.width,
                            wheelBgHeight,
                            1f
                    );
                }
            }
        }


        if (spinBAlpha > 0) {
            vipSpinButton.renderWithAlpha(
                    batch,
                    delta,
                    tweenAlpha * modAlpha * spinBAlpha
            );
            regSpinButton.renderWithAlpha(
                    batch,
                    delta,
                    tweenAlpha * modAlpha * spinBAlpha
            );

            batch.setColor(1, 1, 1, tweenAlpha * modAlpha * spinBAlpha);

            vipSpinButton.renderGildedBorder(batch, delta);
            regSpinButton.renderGildedBorder(batch, delta);
        }

        // updateWheel runs only while rewardWheel is null and a current wheel exists.
        if (rewardWheel == null && engine.storeManager.getCurrentWheel() != null) {
            updateWheel();
        }

        updateSpin(delta);

        if (rewardWheelImage != null) {
            if (rewardWheelImage.getRegion() != null) {
                batch.setColor(1, 1, 1, tweenAlpha * modAlpha);
                // An origin of spinRad, spinRad turns the wheel about its center by spinRotation
                // degrees.
                batch.draw(
                        rewardWheelImage.getRegion(),
                        spinCircleBounds.x,
                        spinCircleBounds.y,
                        spinRad,
                        spinRad,
                        spinCircleBounds.width,
                        spinCircleBounds.height,
                        1,
                        1,
                        spinRotation,
                        true
                );

            }

            // 90 DEGREES = TOP

        }

        // The pointer is 30% of the radius wide and keeps the arrow region's aspect ratio; its top
        // sits 3% of the radius above the wheel's top edge.
        float arrowWidth = spinRad * 0.3f;
        float aspect = (float) engine.assets.wheelArrow.getRegionWidth() / (float) engine.assets.wheelArrow.getRegionHeight();
        float arrowHeight = arrowWidth / aspect;

        batch.setColor(1f, 1f, 1f, 1f);
        batch.draw(
                engine.game.assetProvider.wheelArrow,
                spinPos.x - (arrowWidth * 0.5f),
                spinPos.y + (spinRad * 1.03f) - (arrowHeight),
                arrowWidth,
                arrowHeight
        );


        // Debug marker at the target angle.
        if (showDevStuff) {
            float dotRad = engine.mindim * 0.04f;

            // The angle in radians is 90 - degreeTarget degrees, so target 0 puts the dot at the
            // top of the wheel and larger targets move it clockwise.
            float rotationRadians = ((degreeTarget * -1f) + 90) / (360f) * 6.2831855f;
            TextureRegion dotPic = engine.game.assetProvider.circle;
            float dotX = spinPos.x + (float) Math.cos(rotationRadians) * spinRad - (dotRad * (0.5f));
            float dotY = spinPos.y + (float) Math.sin(rotationRadians) * spinRad - (dotRad * (0.5f));
            batch.draw(
                    dotPic,
                    dotX,
                    dotY,
                    dotRad,
                    dotRad
            );
        }

        // spinFinishedAge counts the time since finishSpin.
        if (spinFinished) {
            spinFinishedAge += delta;

            if (spinFinishedAge > 0.5f) {
                if (!spinFinishedSoundPlayed) {
                    spinFinishedSoundPlayed = true;
                }

            }

            // After 0.9 s the parent fragment is told the spin finished; the cast throws unless it
            // is a ShopRewardsFragment. Nothing in this class clears spinFinished, so this call
            // repeats on each later render.
            if (spinFinishedAge > 0.9f) {
                ShopRewardsFragment shopRewardsFragment = (ShopRewardsFragment) parentPane.parentScroller.getParentFragment();
                shopRewardsFragment.onSpinFinished();
            }
        }
    }

    /**
     * Errors such as a null current wheel are logged rather than thrown; rewardWheel then stays
     * null and render tries again.
     */
    public void updateWheel() {
        try {
            rewardWheel = engine.storeManager.getCurrentWheel();
            SmartLog.log("SlideSpinReward wheel==null: " + (rewardWheel == null));
            rewardWheelImage = rewardWheel.shopRewardWheelImage;
        } catch (Exception e) {
            SmartLog.logError(e);
        }

    }

    /**
     * Informs the store manager, then sets spinFinished, which makes updateSpin snap the wheel to
     * degreeTarget and render start the finish delay.
     */
    private void finishSpin() {
        spinMomentumLeft = 0;
        spinning = false;
        engine.storeManager.finishSpin();

        spinFinished = true;

    }

    @Override
    public void renderCachebles(SpriteBatch batch, float delta) {

    }

    @Override
    public void renderText(SpriteBatch batch, float delta) {
        float primaryButtonFontScale = engine.game.assetProvider.fontScaleMedium;
        // Landscape shrinks the button text to 65% of the medium scale.
        if (engine.landscape) {
            primaryButtonFontScale = engine.game.assetProvider.fontScaleMedium * 0.65f;
        }

        float fontBrightness = 0.1f;

        if (spinBAlpha > 0) {
            engine.game.assetProvider.fontMain.setColor(fontBrightness, fontBrightness, fontBrightness, (tweenAlpha * modAlpha * spinBAlpha));

            if (engine.storeManager.spinVipAlreadyUsedToday || !engine.initializer.getSelf().isHasVip()) {
                fontBrightness = 0.4f;
                engine.game.assetProvider.fontMain.setColor(fontBrightness, fontBrightness, fontBrightness, (tweenAlpha * modAlpha * spinBAlpha));
            }
            vipSpinButton.renderText(
                    batch,
                    engine.game.assetProvider.fontMain,
                    0.62f,
                    primaryButtonFontScale
            );

        }

        fontBrightness = 0.1f;
        if (spinBAlpha > 0) {
            engine.game.assetProvider.fontMain.setColor(fontBrightness, fontBrightness, fontBrightness, (tweenAlpha * modAlpha * spinBAlpha));

            if (engine.storeManager.spinAlreadyUsedToday) {
                fontBrightness = 0.4f;
                engine.game.assetProvider.fontMain.setColor(fontBrightness, fontBrightness, fontBrightness, (tweenAlpha * modAlpha * spinBAlpha));
            }
            regSpinButton.renderText(
                    batch,
                    engine.game.assetProvider.fontMain,
                    0.62f,
                    primaryButtonFontScale
            );

            if (engine.devManager.devMode) {

            }

        }

        // Debug readout of the spin angles and the remaining momentum.
        if (showDevStuff) {
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 0.3f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

            engine.game.assetProvider.fontMain.draw(
                    batch,
                    "rotationFromTop: " + rotationFromTop,
                    drawBounds.x + (drawBounds.width * 0.03f),
                    drawBounds.y + (drawBounds.height * 0.25f)
            );

            engine.game.assetProvider.fontMain.draw(
                    batch,
                    "wedgeRot: " + wedgeRot,
                    drawBounds.x + (drawBounds.width * 0.03f),
                    drawBounds.y + (drawBounds.height * 0.22f)
            );

            engine.game.assetProvider.fontMain.draw(
                    batch,
                    "moment: " + spinMomentumLeft,
                    drawBounds.x + (drawBounds.width * 0.03f),
                    drawBounds.y + (drawBounds.height * 0.19f)
            );
        }

    }

    @Override
    public void onOpenClicked() {
        if (isOpen) {
            close();
        } else {
            open();
        }
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
    }

    @Override
    public void updateInput() {
        if (!probablyScrolling) {

            if (spinBAlpha > 0f) {
                // If the free spin is unused today, this sets the spin type, starts the spin and
                // reports the guide goal; otherwise it shows the check-back alert.
                if (regSpinButton.checkInput()) {
                    if (!engine.storeManager.spinAlreadyUsedToday) {
                        engine.storeManager.setSpinType(StoreManager.SpinType.DAILY_BASIC);
                        startSpinner();
                        engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SHOP_REWARDS_WHEEL_SPUN, -1);
                    } else {
                        engine.alertManager.alert(engine.languageManager.getLang("CHECK_BACK_FOR_SPIN"));
                    }
                    depressed = false;
                }

                // A spin button counts as charging only while it is pressed and still usable
                // today.
                boolean buttonHelping = regSpinButton.depressed;
                buttonHelping = buttonHelping && !engine.storeManager.spinAlreadyUsedToday;

                // Non-VIP players get the VIP alert and the VIP popup instead of a spin.
                if (vipSpinButton.checkInput()) {
                    if (!engine.storeManager.spinVipAlreadyUsedToday && engine.initializer.getSelf().isHasVip()) {
                        engine.storeManager.setSpinType(StoreManager.SpinType.DAILY_VIP);
                        startSpinner();
                    } else {
                        if (engine.initializer.getSelf().isHasVip()) {
                            engine.alertManager.alert(engine.languageManager.getLang("CHECK_BACK_FOR_SPIN"));
                        } else {
                            engine.alertManager.alert(engine.languageManager.getLang("BECOME_VIP_FOR_REWARDS"));
                            engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
                        }
                    }
                    depressed = false;
                }
                if (vipSpinButton.depressed && !engine.storeManager.spinVipAlreadyUsedToday) {
                    buttonHelping = true;
                }

                if (engine.devManager.devMode) {

                }
                // This runs after the checkInput calls, so a spin started this frame reads the
                // timer built up during the hold before it is reset here.
                if (buttonHelping) {
                    buttonHelpTimer += engine.getDt();
                    if (buttonHelpTimer > buttonHelpTimerMax) {
                        buttonHelpTimer = buttonHelpTimerMax;
                    }
                } else {
                    buttonHelpTimer = 0;
                }
            }

            // LibGDX reports touch y from the top of the screen, so it is flipped against
            // engine.height to match drawing coordinates.
            if (Gdx.input.justTouched()) {
                final float x = Gdx.input.getX();
                final float y = engine.height - Gdx.input.getY();

                if (this.spinCircleBounds.contains(x, y)) {
                    wheelGrabbed = true;
                    // While the wheel is held, input is bound each frame so the touch stays with
                    // this slide.
                    engine.bindInput();
                    depressed = true;
                }
            }
            if (wheelGrabbed) {
                engine.bindInput();
                depressed = true;
                if (!Gdx.input.isTouched()) {
                    wheelGrabbed = false;
                } else {
                    final float x = Gdx.input.getX();
                    final float y = engine.height - Gdx.input.getY();
                }
            }

            // Click to open.
            if (checkInput()) {
                this.onOpenClicked();
            }
        } else {
            depressed = false;
        }
    }

    /**
     * Resets the target and sound flags, registers the spin with the store manager and the
     * network, and sets the starting momentum from the hold time: a quick tap gives 60, a full
     * 0.96 s hold gives 184.8, and 200 is the cap.
     */
    private void startSpinner() {
        engine.alertManager.alert("Good luck!");

        // The target stays 0 until setDegreeTarget supplies a new one.
        degreeTarget = 0;
        degreeTargetReceived = false;

        this.spinFinishedSoundPlayed = false;

        wheelClickySoundPlayed = false;
        wheelClickySoundStopped = false;
        wheelStopSoundPlayed = false;

        engine.storeManager.registerSpinHappened();
        engine.storeManager.registerWheelSpinSlide(this);


        engine.netManager.rewardSpinStarted(rewardWheel);

        spinMomentumLeft = 60f + (buttonHelpTimer * 130f);
        if (spinMomentumLeft > 200) {
            spinMomentumLeft = 200;
        }
        // 90 is the start angle, the same value init uses.
        spinRotation = 90f;
        spinAge = 0;
        spinning = true;

        // soundClicker starts at a quarter of soundClickMax, so the spinning sound begins sooner.
        soundClicker = 90f * 0.25f;
        soundClickMax = 90f;
        engine.game.assetProvider.playSound(engine.game.assetProvider.wheelStart, 0.5f);

        updateSpinButtons();
    }

    @Override
    public void open() {
        super.open();
    }

    /**
     * Public entry for the stopping angle; updateSpin uses it both for the slowdown and for the
     * final pose.
     */
    public void setDegreeTarget(float degreeTarget) {
        this.degreeTargetReceived = true;
        this.degreeTarget = degreeTarget;
    }
}
