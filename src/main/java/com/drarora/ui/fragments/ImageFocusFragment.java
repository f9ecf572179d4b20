/*
 * Shows one picture scaled into a box inset 3% from each screen edge, over a black backdrop at 90%
 * opacity, with both fading in and out with the popup. open notes whether the popup was already
 * shown before calling the base open, and only a fresh open runs loadImage. loadImage picks the
 * Cacheable for photoType from the engine's focus user or the wall manager's focused thread, post
 * or response, starting a large-image load where needed. render draws that picture once it reports
 * ready; otherwise it draws a mystery-avatar square for the profile-picture kinds, otherwise a
 * loading text.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.PostFeatureImageLarge;
import com.briradex.engine.ui.element.ProfPicImageLarge;
import com.briradex.engine.ui.element.ResponseFeatureImageLarge;

/**
 * A picture shown full-screen over a dark backdrop: the focus user's large profile picture or
 * profile background, or the large picture of the focused tile, post or response. The caller
 * sets the kind with setFocusPhotoType before opening; a tap anywhere or back closes it.
 */
public class ImageFocusFragment extends PopupFragmentBase {

    /**
     * Set to PROFILE_PIC in the constructor, so a caller that never calls setFocusPhotoType gets
     * the profile picture.
     */
    AssetCacher.PhotoType photoType;
    /**
     * Null when the focused item has nothing to show; render then falls back to the placeholder or
     * the loading text.
     */
    Cacheable image;
    /**
     * Set for both profile-picture kinds even when a picture is loading, so the silhouette, not
     * the loading text, fills the wait until it is ready.
     */
    boolean showAvatarPlaceholder;
    /**
     * Recomputed on every open, so a resize rescales the picture without reloading it.
     */
    Rectangle imageBox;
    String loadingString;

    public ImageFocusFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
        photoType = AssetCacher.PhotoType.PROFILE_PIC;
        imageBox = new Rectangle();
    }

    @Override
    public void init() {
        super.init();
        setBgVisible(false);
        showCrescent = false;
        loadingString = engine.languageManager.getLang("GENERAL_LOADING");
    }

    /**
     * Read only by loadImage at a fresh open; a change while the popup is shown has no effect
     * until it is opened again.
     */
    public void setFocusPhotoType(AssetCacher.PhotoType type) {
        photoType = type;
    }

    @Override
    public void open(boolean loadContents) {
        // A resize reopens a shown fragment; the picture is only looked up on a real open.
        boolean wasShown = (opening || fullyOpen) && !closing;

        super.open(loadContents);

        currentBounds.set(0, 0, engine.width, engine.height);
        // Worked example on a 1080x1920 screen: x 32.4, y 57.6, width 1015.2, height 1804.8.
        imageBox.set(engine.width * 0.03f, engine.height * 0.03f, engine.width * 0.94f, engine.height * 0.94f);

        if (!wasShown) {
            loadImage();
        }
    }

    /** Picks (and starts loading) the picture for the current photo type. */
    private void loadImage() {
        // Cleared first so the previous open's picture never shows for a focus item that has none.
        image = null;
        showAvatarPlaceholder = false;
        UserCG user = engine.state.focusUser;

        switch (photoType) {
            case PROFILE_PIC:
            case PROFILE_PIC_LG:
                // A user without an avatar leaves image null, so only the placeholder is drawn.
                if (user != null && user.avatar != null) {
                    ProfPicImageLarge profPic = new ProfPicImageLarge(engine);
                    engine.assetCacher.loadProfPicImageLarge(user, profPic);
                    image = profPic;
                }
                showAvatarPlaceholder = true;
                break;
            case PROFILE_BG_PIC:
                if (user != null) {
                    // Used as the user returns it; no load is started here, so readiness depends
                    // on that object.
                    image = user.getProfBgImage();
                }
                break;
            case THREAD_FEATURE:
            case THREAD_FEATURE_LG: {
                WallThread thread = engine.wallManager.getFocusWallThread();
                if (thread != null) {
                    image = thread.getThreadFeatureImage();
                }
                break;
            }
            case POST_FEATURE:
            case POST_FEATURE_LG: {
                WallPost post = engine.wallManager.getFocusWallPost();
                // A null or empty path leaves image null and the placeholder off, so render shows
                // the loading text.
                if (post != null && post.getImagePath() != null && post.getImagePath().length() > 0) {
                    String name = largeName(post.getImagePath());
                    PostFeatureImageLarge postPic = new PostFeatureImageLarge(engine);
                    postPic.setImageName(name);
                    engine.assetCacher.loadPostFeatureImageLarge(name, postPic);
                    image = postPic;
                }
                break;
            }
            case RESPONSE_FEATURE:
            case RESPONSE_FEATURE_LG: {
                WallResponse response = engine.wallManager.getFocusWallResponse();
                if (response != null && response.getImagePath() != null && response.getImagePath().length() > 0) {
                    String name = largeName(response.getImagePath());
                    ResponseFeatureImageLarge responsePic = new ResponseFeatureImageLarge(engine);
                    responsePic.setImageName(name);
                    engine.assetCacher.loadResponseFeatureImageLarge(name, responsePic);
                    image = responsePic;
                }
                break;
            }
        }
    }

    /**
     * The large copy of a board picture: uploads are named ...Tn@... for the thumbnail and
     * ...Lg@... for the large file, so the last "Tn" is swapped; other names are used as they are.
     */
    private String largeName(String name) {
        // lastIndexOf swaps only the final occurrence: "aTn@b" becomes "aLg@b", and "TnxTny"
        // becomes "TnxLgy".
        int index = name.lastIndexOf("Tn");
        if (index < 0) {
            return name;
        }
        return name.substring(0, index) + "Lg" + name.substring(index + 2);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        // While opening, openAge/openTime ramps from 0 to 1, e.g. 0.1/0.4 gives 0.25; once fully
        // open the extra 1 pushes it past 1 and min clamps it to 1. While closing it falls from 1
        // to 0, with max keeping it from going negative.
        float alpha = closing ? Math.max(0, 1 - closeAge / closeTime) : Math.min(1, openAge / openTime + (fullyOpen ? 1 : 0));

        batch.begin();
        batch.setColor(0, 0, 0, 0.9f * alpha);
        batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);

        // The picture is drawn only once it is ready; until then the placeholder or text below
        // stands in.
        if (image != null && image.isReadyToRender()) {
            image.renderInBox(batch, delta, imageBox, alpha);
        }
        else if (showAvatarPlaceholder) {
            float side = Math.min(imageBox.width, imageBox.height);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(engine.game.assetProvider.mysteryAvatar, imageBox.x + imageBox.width * 0.5f - side * 0.5f, imageBox.y + imageBox.height * 0.5f - side * 0.5f, side, side);
        }
        else {
            engine.game.assetProvider.fontMain.setColor(1, 1, 1, alpha);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
            engine.game.assetProvider.fontMain.draw(batch, loadingString, 0, engine.height * 0.5f, engine.width, Align.center, false);
            // The shared font goes back to opaque white so later draws with it are not left faded.
            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        }

        // The batch tint goes back to opaque white for whoever draws with this batch next.
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // The tap that opened this was handled before it opened, so any new tap closes it.
        if (Gdx.input.justTouched() && !closing) {
            close();
        }
    }
}
