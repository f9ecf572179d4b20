package com.drarora.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Button;
import com.drarora.AssetProvider;
import com.drarora.GameProvider;

/**
 * The wait screen (LOGIN_WAIT): the splash shown while the assets load and the user is still
 * PENDING, and again after a connection loss. It also draws the global waiting overlay.
 *
 * init() runs from initLoading, before the atlas and the font exist, so only the loading logos are
 * touched there; the buttons are built on the first frame after INITIAL_ASSETS_LOADED. The screen
 * is left out of allScreens, so its strings are read when drawn rather than cached.
 */
public class LoginWaitGroup extends ScreenBase {

    /** Seconds on this screen (or under the overlay) before the connection help is offered. */
    static final float STUCK_TIME = 15f;
    static final String SERVER_STATUS_LINK = "https://game-server.example/status";

    EngineController engine;
    GameProvider game;

    Sprite logo;
    Sprite dot;
    Sprite spinner;

    Button forceReconnect;
    Button serverStatus;
    Button overlayReconnect;

    /**
     * Seconds since open(); the force reconnect button sets it back to zero.
     */
    float age;

    public LoginWaitGroup(EngineController engine, GameProvider game) {
        super(engine);
        this.engine = engine;
        this.game = game;
    }

    @Override
    public void init() {
        super.init();

        AssetProvider assets = game.assetProvider;
        // The specialized logo is used when present, otherwise the default one.
        TextureRegion logoRegion = assets.loadingLogoSpecializedRegion != null ? assets.loadingLogoSpecializedRegion : assets.loadingLogoRegion;
        logo = new Sprite(logoRegion);
        dot = new Sprite(assets.loadingLogo2Region);

        age = 0;
        open();
    }

    /** The atlas and font exist only after the initial load, so these elements are made late. */
    private boolean checkAssetElements() {
        // Returns false until both the initial assets and the font exist. Callers then skip all
        // text and buttons.
        if (!game.assetProvider.INITIAL_ASSETS_LOADED || game.assetProvider.fontMain == null) {
            return false;
        }
        // forceReconnect stands for all three buttons and the spinner, which are only ever built
        // together here.
        if (forceReconnect == null) {
            forceReconnect = new Button(engine, 0, 0, 1, 1, false);
            forceReconnect.setTexture(game.assetProvider.buttonShaded);
            forceReconnect.setColor(engine.specializer.getSpecializedColor(1));
            forceReconnect.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
            forceReconnect.setWobbleReact(true);
            forceReconnect.setSound(game.assetProvider.buttonSound);

            serverStatus = new Button(engine, 0, 0, 1, 1, false);
            serverStatus.setTexture(game.assetProvider.buttonShaded);
            serverStatus.setIcon(game.assetProvider.serverStatus);
            serverStatus.setIconShrinker(0.2f);
            serverStatus.setExtraIconSpacer(engine.mindim * 0.02f);
            serverStatus.setColor(engine.specializer.getSpecializedColor(0));
            serverStatus.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
            serverStatus.setWobbleReact(true);
            serverStatus.setSound(game.assetProvider.buttonSound);

            overlayReconnect = new Button(engine, 0, 0, 1, 1, false);
            overlayReconnect.setTexture(game.assetProvider.buttonShaded);
            overlayReconnect.setColor(engine.specializer.getSpecializedColor(1));
            overlayReconnect.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
            overlayReconnect.setWobbleReact(true);
            overlayReconnect.setSound(game.assetProvider.buttonSound);

            spinner = new Sprite(game.assetProvider.glitter);

            layoutButtons();
        }
        return true;
    }

    @Override
    public void open() {
        super.open();
        age = 0;

        // The logo keeps its own aspect inside a square of 45% of the short side.
        float size = engine.mindim * 0.45f;
        // A zero-height region is treated as square, which avoids dividing by zero. With mindim
        // 1000, a 400x200 region gives aspect 2 and a 450x225 logo, and a 200x400 region gives
        // 225x450.
        float aspect = logo.getRegionHeight() > 0 ? (float) logo.getRegionWidth() / logo.getRegionHeight() : 1f;
        float w = aspect >= 1 ? size : size * aspect;
        float h = aspect >= 1 ? size / aspect : size;
        logo.setSize(w, h);
        logo.setOrigin(w * 0.5f, h * 0.5f);

        dot.setSize(engine.mindim * 0.03f, engine.mindim * 0.03f);

        // Before the buttons exist, checkAssetElements lays them out when it builds them.
        if (forceReconnect != null) {
            layoutButtons();
        }
    }

    private void layoutButtons() {
        float buttonW = engine.mindim * 0.7f;
        float buttonH = engine.mindim * 0.12f;

        // Landscape: side by side at the bottom; portrait: stacked at the bottom.
        if (engine.landscape) {
            // The two buttons are centred as a pair with a gap of 0.04 mindim between them.
            forceReconnect.set(engine.width * 0.5f - buttonW - engine.mindim * 0.02f, engine.height * 0.06f, buttonW, buttonH, false);
            serverStatus.set(engine.width * 0.5f + engine.mindim * 0.02f, engine.height * 0.06f, buttonW, buttonH, false);
        } else {
            serverStatus.set(engine.width * 0.5f - buttonW * 0.5f, engine.height * 0.04f, buttonW, buttonH, false);
            // Force reconnect sits above server status, with a quarter of a button height between
            // them.
            forceReconnect.set(engine.width * 0.5f - buttonW * 0.5f, engine.height * 0.04f + buttonH * 1.25f, buttonW, buttonH, false);
        }
        overlayReconnect.set(engine.width * 0.5f - buttonW * 0.5f, engine.height * 0.12f, buttonW, buttonH, false);

        forceReconnect.setWobbleReact(true);
        serverStatus.setWobbleReact(true);
        overlayReconnect.setWobbleReact(true);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        age += delta;
        openAge += delta;

        boolean assetsReady = checkAssetElements();
        // Requires the assets, so the buttons read below always exist once stuck is true.
        boolean stuck = assetsReady && age > STUCK_TIME;

        batch.begin();
        batch.setColor(1, 1, 1, 1);

        // The logo fades in over the first half second and breathes gently while waiting. It moves
        // up to make room once the connection help is shown.
        float fade = Math.min(1f, openAge * 2f);
        float logoCenterY = engine.height * (stuck ? (engine.landscape ? 0.75f : 0.82f) : 0.6f);
        logo.setPosition(engine.width * 0.5f - logo.getWidth() * 0.5f, logoCenterY - logo.getHeight() * 0.5f);
        // Scale swings between 0.97 and 1.03, one cycle about every 2.1 s.
        logo.setScale(1f + 0.03f * (float) Math.sin(age * 3f));
        logo.draw(batch, fade);

        // Loading animation: three dots hopping in turn below the logo.
        float dotsY = logo.getY() - engine.mindim * 0.1f;
        for (int i = 0; i < 3; i++) {
            // Each dot lags the previous one by 0.9 rad. Negative sine is clamped to zero, so each
            // dot rests for half of its cycle and hops at most 0.025 mindim.
            float hop = Math.max(0f, (float) Math.sin(age * 6f - i * 0.9f)) * engine.mindim * 0.025f;
            dot.setPosition(engine.width * 0.5f + (i - 1) * engine.mindim * 0.06f - dot.getWidth() * 0.5f, dotsY + hop);
            dot.draw(batch, fade);
        }

        if (assetsReady) {
            BitmapFont font = game.assetProvider.fontMain;
            float textX = engine.width * 0.08f;
            float textW = engine.width * 0.84f;

            font.setColor(1, 1, 1, fade);
            font.getData().setScale(game.assetProvider.fontScaleMedium);
            font.draw(batch, getStatusText(), textX, dotsY - engine.mindim * 0.04f, textW, Align.center, true);

            if (stuck) {
                float helpY = dotsY - engine.mindim * 0.14f;
                font.getData().setScale(game.assetProvider.fontScaleSmall);
                font.setColor(1, 0.75f, 0.75f, 1);
                font.draw(batch, engine.languageManager.getLang("GENERAL_CONNECTION_ERROR"), textX, helpY, textW, Align.center, true);
                font.setColor(1, 1, 1, 1);
                font.getData().setScale(game.assetProvider.fontScaleXSmall);
                // The long help text is drawn only in portrait; landscape shows just the error
                // line and the buttons.
                if (!engine.landscape) {
                    String help = engine.languageManager.getLang("GENERAL_ERROR_STUCK") + "\n\n"
                            + engine.languageManager.getLang("GENERAL_SERVER_STATUS_EXPLAIN") + "\n\n"
                            + engine.languageManager.getLang("GENERAL_ERROR_NOTHING_WORKS");
                    font.draw(batch, help, textX, helpY - engine.mindim * 0.12f, textW, Align.center, true);
                }

                forceReconnect.render(batch, delta);
                font.setColor(1, 1, 1, 1);
                font.getData().setScale(game.assetProvider.fontScaleMedium);
                forceReconnect.renderText(batch, font, engine.languageManager.getLang("GENERAL_FORCE_RECONNECT"), 0.64f);
                serverStatus.render(batch, delta);
                serverStatus.renderText(batch, font, engine.languageManager.getLang("GENERAL_SERVER_STATUS"), 0.64f);
            }
            font.getData().setScale(game.assetProvider.fontScaleMedium);
        }

        batch.end();

        // This screen is also drawn on the loading path, where EngineController calls no
        // updateInput, so the help buttons are read here; nothing else reads them.
        if (stuck) {
            if (forceReconnect.checkInput()) {
                // Sets the timer back, so the help is hidden for another STUCK_TIME seconds.
                age = 0;
                engine.connectionManager.userRequestsReconnect();
            } else if (serverStatus.checkInput()) {
                engine.actionResolver.goToLink(SERVER_STATUS_LINK);
            }
        }
    }

    /** What the app is waiting for: the asset load, then the connection steps. */
    private String getStatusText() {
        ConnectionManager.Status status = engine.connectionManager.getStatus();
        // No status, or IN_A_ROOM, shows the plain loading text. Any other status is appended in
        // lower case with underscores turned into spaces.
        if (status == null || status == ConnectionManager.Status.IN_A_ROOM) {
            return engine.languageManager.getLang("GENERAL_LOADING") + "...";
        }
        return engine.languageManager.getLang("GENERAL_LOADING") + "... (" + status.name().toLowerCase().replace('_', ' ') + ")";
    }

    /**
     * The waiting overlay over everything (startWaitingOverlay, interstitial): a dimmed screen with
     * the overlay title and message and a spinner. Begins and ends its own batch. When the overlay
     * has been up for STUCK_TIME, a force reconnect button is offered.
     */
    public void renderWaitingOverlay(SpriteBatch batch, float delta, float alpha) {
        // Before the assets exist, the overlay is not drawn at all.
        if (!checkAssetElements()) {
            return;
        }
        BitmapFont font = game.assetProvider.fontMain;

        batch.begin();

        // 75% black at full alpha; the overlay's own alpha scales it down while fading.
        batch.setColor(0, 0, 0, 0.75f * alpha);
        batch.draw(game.assetProvider.pane, 0, 0, engine.width, engine.height);

        float spinSize = engine.mindim * 0.12f;
        spinner.setSize(spinSize, spinSize);
        spinner.setOrigin(spinSize * 0.5f, spinSize * 0.5f);
        spinner.setPosition(engine.width * 0.5f - spinSize * 0.5f, engine.height * 0.5f - spinSize * 0.5f);
        // Turns 300 degrees per second clockwise, scaled by frame time.
        spinner.rotate(-300f * delta);
        spinner.setColor(engine.specializer.getSpecializedColor(0));
        spinner.draw(batch, alpha);

        float textX = engine.width * 0.08f;
        float textW = engine.width * 0.84f;
        font.setColor(1, 1, 1, alpha);
        font.getData().setScale(game.assetProvider.fontScaleXLarge);
        font.draw(batch, engine.getOverlayTitle(), textX, engine.height * 0.5f + spinSize * 1.6f, textW, Align.center, true);

        String message = engine.getOverlayMessage();
        if (message != null && message.length() > 0) {
            font.getData().setScale(game.assetProvider.fontScaleMedium);
            font.draw(batch, message, textX, engine.height * 0.5f - spinSize, textW, Align.center, true);
        }

        // Only shown while the overlay is active and has been up longer than STUCK_TIME.
        boolean stuck = engine.overlayActive && engine.overlayAge > STUCK_TIME;
        if (stuck) {
            font.getData().setScale(game.assetProvider.fontScaleSmall);
            font.draw(batch, engine.languageManager.getLang("GENERAL_ERROR_STUCK"), textX, engine.height * 0.32f, textW, Align.center, true);
            overlayReconnect.renderWithAlpha(batch, delta, alpha);
            font.setColor(1, 1, 1, alpha);
            font.getData().setScale(game.assetProvider.fontScaleMedium);
            overlayReconnect.renderText(batch, font, engine.languageManager.getLang("GENERAL_FORCE_RECONNECT"), 0.64f);
        }

        // The shared font and the batch colour are restored for the next drawer.
        font.setColor(1, 1, 1, 1);
        font.getData().setScale(game.assetProvider.fontScaleMedium);
        batch.setColor(1, 1, 1, 1);
        batch.end();

        // The overlay is stopped before the reconnect is requested.
        if (stuck && overlayReconnect.checkInput()) {
            engine.stopWaitingOverlay();
            engine.connectionManager.userRequestsReconnect();
        }
    }

    /** A palette entry for icon rows: the specialized colours, repeating. */
    public Color getColor(int row) {
        // A null list counts as empty, and the first specialized colour is then used.
        int count = engine.specializer.specializedColors != null ? engine.specializer.specializedColors.size() : 0;
        if (count < 1) {
            return engine.specializer.getSpecializedColor(0);
        }
        // Rows repeat over the palette: with 3 colours, rows 4 and -4 both give colour 1.
        return engine.specializer.getSpecializedColor(Math.abs(row) % count);
    }
}
