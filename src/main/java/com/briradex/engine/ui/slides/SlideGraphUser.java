package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.AvatarType;
import com.briradex.engine.orm.GraphUser;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

/**
 * A selectable row on the Facebook invite tab: the friend's picture, name and a check box. A tap
 * on the row or the box toggles user.isSelected; Initializer.getSelectedFacebookFriends later
 * collects the selected ids.
 */
public class SlideGraphUser extends SlideBase {

    public GraphUser user;

    Rectangle avatarBounds;
    Button checkButton;
    Label nameLabel;
    // Requested on the first draw, so a long friends list only loads the pictures shown.
    AvatarImage picture;
    /**
     * The name label is sized only once, on the first layout; later layouts only move it.
     */
    boolean labelSizeSet;

    public SlideGraphUser(EngineController engine) {
        super(engine);
    }

    public void init(GraphUser user, float x, float y, float width, Pane parentPane) {
        this.user = user;
        // A missing name becomes "", so the title and the label never hold null.
        title = user.name != null ? user.name : "";
        setParentPane(parentPane);

        // init resets all slide state, so calling it again on the same instance starts closed and
        // unpressed, with a fresh button list.
        color = new Color(0.03f, 0.8f, 1.0f, 1.0f);
        depressedColor = new Color(0.02f, 0.55f, 0.7f, 1.0f);
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        wobbleIntensity = 0;
        depressed = false;
        buttons = new ArrayList<Button>();
        sound = engine.game.assetProvider.buttonSound;

        avatarBounds = new Rectangle();
        // Cleared so the picture for this user is requested on the next draw rather than reused
        // from an earlier one.
        picture = null;
        labelSizeSet = false;

        float checkSize = engine.mindim * 0.08f;
        // Only the size matters here; layoutRow moves the box to the row's right edge.
        checkButton = new Button(engine, x, y - checkSize, checkSize, checkSize, true);
        checkButton.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        checkButton.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 1.0f));
        checkButton.setWobbleReact(true);
        checkButton.setLabel(" ");
        buttons.add(checkButton);

        nameLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        nameLabel.setSingleLine(true);
        nameLabel.setAlign(Align.left);
        nameLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        nameLabel.setTopPadding(0);
        nameLabel.setBottomPadding(0);
        nameLabel.setColor(Color.WHITE);
        nameLabel.setCenterVertically(true);
        nameLabel.setContent(title);

        // Runs after checkButton and nameLabel exist, because it positions both.
        layoutRow(x, y, width);

        // The box follows the stored flag, so a friend chosen earlier shows ticked when the row is
        // built again.
        if (user.isSelected) {
            select();
        } else {
            deSelect();
        }
    }

    /** The bar is 12% of mindim tall and hangs below y; the row has no drawer. */
    private void layoutRow(float x, float y, float width) {
        // Example with mindim 1000 and width 800: bar 120, marginX 32, marginY 10, and drawBounds
        // 736 by 100. The avatar is 90 square and the box 80 square. The label starts 112.5 in and
        // is 514.06 wide.
        marginX = width * 0.04f;
        marginY = engine.mindim * 0.01f;
        float barHeight = engine.mindim * 0.12f;
        float closedY = y - barHeight;

        marginBounds.set(x, closedY, width, barHeight);
        drawBounds.set(x + marginX, closedY + marginY, width - marginX * 2, barHeight - marginY * 2);
        // A zero-height drawer at the bar's bottom edge; this row never opens one.
        extraDrawBounds.set(drawBounds.x, marginBounds.y, drawBounds.width, 0);
        avatarBounds.set(drawBounds.x + drawBounds.width * 0.02f, drawBounds.y + drawBounds.height * 0.05f,
                drawBounds.height * 0.9f, drawBounds.height * 0.9f);
        checkButton.set(drawBounds.x + drawBounds.width * 0.98f - checkButton.bounds.width,
                drawBounds.y + drawBounds.height * 0.5f - checkButton.bounds.height * 0.5f);

        float textX = drawBounds.x + avatarBounds.width * 1.25f;
        float textWidth = checkButton.bounds.x - textX - drawBounds.width * 0.02f;
        // A later change of width moves the label but keeps its first size.
        if (!labelSizeSet) {
            labelSizeSet = true;
            nameLabel.setSize(textWidth, drawBounds.height * 0.8f);
        }
        nameLabel.setPosition(textX, drawBounds.y + drawBounds.height * 0.1f);

        // With no drawer, the touch and draw extent is just the bar.
        fullBounds.set(marginBounds.x, marginBounds.y, marginBounds.width, marginBounds.height);
    }

    @Override
    public void updateUi(float x, float y, float width, float alpha) {
        // Overscroll fading applies only inside a pane; a standalone row is fully opaque.
        if (parentPane != null) {
            updateOverscrollAlpha(alpha);
        } else {
            modAlpha = 1.0f;
        }
        // The row is laid out again each update, following the scroller position.
        layoutRow(x, y, width);
    }

    /** Marks the friend for the Facebook invite and shows the ticked box. */
    public void select() {
        user.isSelected = true;
        checkButton.setTexture(engine.game.assetProvider.checkYes);
    }

    public void deSelect() {
        user.isSelected = false;
        checkButton.setTexture(engine.game.assetProvider.checkNo);
    }

    /**
     * Left empty, so the row never locks into an open drawer.
     */
    @Override
    public void lockOpen() {
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        Color c = depressed ? depressedColor : color;
        // Selected rows are drawn fully saturated, unselected ones a little dimmer.
        float shade = user.isSelected ? 1.0f : 0.75f;
        batch.setColor(c.r * shade, c.g * shade, c.b * shade, modAlpha);
        batch.draw(engine.game.assetProvider.slideShadow, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);

        // Facebook pictures go through the avatar cache under "fb/<id>", which AssetDownloader
        // fetches from the Graph picture url. Until it loads, the mystery avatar is drawn.
        if (picture == null && user.id != null) {
            // A friend with no id is never requested and keeps the mystery avatar.
            picture = engine.initializer.getAvatarImage("fb/" + user.id, AvatarType.FACEBOOK);
        }
        batch.setColor(1, 1, 1, modAlpha);
        if (picture != null) {
            picture.render(batch, delta, avatarBounds, false);
        } else {
            batch.draw(engine.game.assetProvider.mysteryAvatar, avatarBounds.x, avatarBounds.y, avatarBounds.width, avatarBounds.height);
        }

        // The box is drawn after the bar and avatar so it sits on top.
        checkButton.renderWithAlpha(batch, delta, modAlpha);
    }

    @Override
    public void renderText(SpriteBatch batch, float delta) {
        nameLabel.render(batch, delta, modAlpha);
    }

    @Override
    public void onOpenClicked() {
        if (user.isSelected) {
            deSelect();
        } else {
            select();
        }
        // The sound plays on every toggle, both select and deselect.
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
    }

    /**
     * The box and the row are both checked every frame so their press states stay in step; a tap
     * on the box also counts as a row tap on the release frame, so it toggles only once.
     */
    @Override
    public void updateInput() {
        // While a drag is under way, the press is cleared and no tap is taken, so scrolling over a
        // row does not toggle it.
        if (probablyScrolling) {
            depressed = false;
            return;
        }
        // The box is checked first, so its depressed flag is current when the row tap is judged.
        boolean boxTapped = checkButton.checkInput();
        boolean rowTapped = checkInput();
        if (boxTapped || (rowTapped && !checkButton.depressed)) {
            onOpenClicked();
        }
    }
}
