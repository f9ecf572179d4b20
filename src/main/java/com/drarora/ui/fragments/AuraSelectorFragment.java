package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * VIP "Aura Type" popup (LeftFragmentVip): previews the user's own avatar with each aura type
 * (0 = none, 1..6 = the AvatarImage aura sets) and saves the chosen one.
 */
public class AuraSelectorFragment extends PopupFragmentBase {

    static final int AURA_COUNT = 7;

    Button previous, next, set;
    Button close;
    Label title;

    AvatarImage preview;
    Rectangle previewBounds;
    int auraType;
    boolean auraReady;

    public AuraSelectorFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        TextureRegion leftArrow = new TextureRegion(engine.game.assetProvider.arrowRight);
        leftArrow.flip(true, false);
        previous = makeArrow(leftArrow);
        next = makeArrow(engine.game.assetProvider.arrowRight);

        set = new Button(engine, 0f, 0f, 1f, 1f, false);
        set.setTexture(engine.game.assetProvider.buttonShaded);
        set.setIcon(engine.game.assetProvider.checkYes);
        set.setIconShrinker(-0.1f);
        set.setColor(engine.specializer.getSpecializedColor(0));
        set.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        set.setWobbleReact(true);
        set.setTextAlignment(1);
        set.setIgnoreIconForText(true);
        set.setLabel(engine.languageManager.getLang("GENERAL_SAVE"));
        set.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine, 0f, 0f, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
        title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        title.setColor(Color.WHITE);
        title.setSingleLine(false);
        title.setAlign(1);
        title.setContent(engine.languageManager.getLang("POPUP_PICK_AURA_TYPE"));

        preview = new AvatarImage(engine);
        previewBounds = new Rectangle();
    }

    private Button makeArrow(TextureRegion texture) {
        Button arrow = new Button(engine, 0f, 0f, 1f, 1f, true);
        arrow.setTexture(texture);
        arrow.setColor(new Color(1f, 1f, 1f, 1f));
        arrow.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        arrow.setWobbleReact(true);
        arrow.setSound(engine.game.assetProvider.buttonSound);
        return arrow;
    }

    @Override
    public void open(boolean wantFade) {
        super.open(wantFade);

        // The preview shares the avatar texture and starts from the aura the user has now.
        UserCG self = engine.initializer.getSelf();
        preview.initSimpleAvatar(self);
        showAura(Math.max(0, Math.min(AURA_COUNT - 1, self.getAuraType())));

        float closeSize = engine.mindim * 0.078f;
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.2f, engine.height * 0.15f, engine.width * 0.6f, engine.height * 0.8f);
        } else {
            currentBounds.set(engine.width * 0.05f, engine.height * 0.3f, engine.width * 0.9f, engine.height * 0.55f);
        }

        float avatarSize = Math.min(currentBounds.width * 0.4f, currentBounds.height * 0.42f);
        previewBounds.set(currentBounds.x + currentBounds.width * 0.5f - avatarSize * 0.5f, currentBounds.y + currentBounds.height * 0.38f, avatarSize, avatarSize);

        float arrowSize = engine.mindim * 0.1f;
        float arrowY = previewBounds.y + avatarSize * 0.5f - arrowSize * 0.5f;
        previous.set(currentBounds.x + currentBounds.width * 0.08f, arrowY, arrowSize, arrowSize, true);
        next.set(currentBounds.x + currentBounds.width * 0.92f - arrowSize, arrowY, arrowSize, arrowSize, true);

        set.set(currentBounds.x + currentBounds.width * 0.25f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.5f, engine.mindim * 0.13f, false);
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f, closeSize * 0.9f, closeSize * 0.9f, true);

        title.setSize(engine.mindim * 0.5f, engine.mindim * 0.06f);
        title.setPosition(currentBounds.x + currentBounds.width * 0.5f - engine.mindim * 0.25f, currentBounds.y + currentBounds.height * 0.94f - engine.mindim * 0.06f);

        previous.setWobbleReact(true);
        next.setWobbleReact(true);
        set.setWobbleReact(true);
        close.setWobbleReact(true);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();

        batch.setColor(1f, 1f, 1f, 1f);
        // The aura sprites need the room's aura assets; until they are there the bare avatar shows.
        if (!auraReady && hasAuraAssets()) {
            showAura(auraType);
        }
        if (auraReady) {
            preview.renderWithAura(batch, delta, previewBounds, engine.initializer.getSelf(), engine);
        } else {
            preview.render(batch, delta, previewBounds, false);
        }

        batch.setColor(1f, 1f, 1f, 1f);
        previous.render(batch, delta);
        next.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
        engine.game.assetProvider.fontMain.draw(batch, auraType + " / " + (AURA_COUNT - 1), currentBounds.x, previewBounds.y - engine.mindim * 0.04f, currentBounds.width, Align.center, false);

        set.render(batch, delta);
        set.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium * 1.3f);
        close.render(batch, delta);

        title.render(batch, delta, 1f);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        if (close.checkInputWide()) {
            close();
        } else if (previous.checkInput()) {
            showAura((auraType + AURA_COUNT - 1) % AURA_COUNT);
        } else if (next.checkInput()) {
            showAura((auraType + 1) % AURA_COUNT);
        } else if (set.checkInput()) {
            // setUserAuraType also updates the avatar in the room and tells the game.
            if (auraType != engine.initializer.getSelf().getAuraType()) {
                engine.netManager.setUserAuraType(auraType);
            }
            close();
        }
    }

    private void showAura(int type) {
        auraType = type;
        preview.initAuraSprites(auraType);
        auraReady = hasAuraAssets();
    }

    private boolean hasAuraAssets() {
        return engine.game.assetProvider.INITIAL_ASSETS_LOADED && engine.assetCacher.roomAssetSheet != null && engine.assetCacher.roomAssetSheet.hasAuraAssets;
    }
}
