package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;

/**
 * Table card for one room group: its feature image (cropped to the card), the group name and
 * online count on a shaded strip along the bottom, and a favourite star in the top-right corner.
 * A tap opens the group's room popup; the star toggles the favourite.
 */
public class RoomGroupCard extends CardBase {

    public RoomGroupCG roomGroup;
    Button star;
    Rectangle imageBounds;
    Rectangle stripBounds;
    Rectangle onlineIconBounds;
    String countText;

    public RoomGroupCard(EngineController engine, CardTable table) {
        super(engine, table);
        imageBounds = new Rectangle();
        stripBounds = new Rectangle();
        onlineIconBounds = new Rectangle();
        countText = "";
    }

    @Override
    public void init() {
        super.init();
        star = new Button(engine, 0, 0, 1, 1, true);
        star.setTexture(engine.game.assetProvider.starEmpty);
        star.setColor(Color.WHITE);
        star.setColorDepressed(new Color(0.6f, 0.6f, 0.6f, 1));
        star.setWobbleReact(true);
        star.setSound(engine.game.assetProvider.buttonSound);
    }

    /**
     * Must run after the card has its target size, since the title is sized from it. Clearing
     * titleLabelSet makes renderText fill the title for the new group.
     */
    public void activate(RoomGroupCG group) {
        roomGroup = group;
        titleLabelSet = false;
        super.activate(group.getOrderId(), engine.specializer.getRandomColor());

        titleLabel.setSingleLine(true);
        titleLabel.setAlign(Align.left);
        // The title gets 60% of the width, ending before the online icon at 62% of the strip.
        titleLabel.setSizeForceResize(targetWidth * 0.6f, targetHeight * 0.24f);
        updateStarButtonDisplay();
    }

    /** The star follows the group's favourite flag (changed here, in the popup or from the server). */
    public void updateStarButtonDisplay() {
        if (roomGroup != null && roomGroup.isFavorite()) {
            star.setTexture(engine.game.assetProvider.starFull);
        } else {
            star.setTexture(engine.game.assetProvider.starEmpty);
        }
    }

    @Override
    public void deActivate() {
        super.deActivate();
        roomGroup = null;
    }

    @Override
    public void updateUIChange(float delta, float offsetX, float alpha) {
        super.updateUIChange(delta, offsetX, alpha);
        // While inactive, the bounds below are not updated.
        if (!active) {
            return;
        }
        // The image fills the card; the strip with name and count covers its lower quarter.
        float inset = bounds.height * 0.04f;
        imageBounds.set(bounds.x + inset, bounds.y + inset, bounds.width - inset * 2, bounds.height - inset * 2);
        // The strip height comes from the card, not the image. Example: a card 200 tall gives an
        // inset of 8 and a strip 52 tall starting at the image bottom.
        stripBounds.set(imageBounds.x, imageBounds.y, imageBounds.width, bounds.height * 0.26f);
        titleLabel.setPosition(stripBounds.x, stripBounds.y + stripBounds.height * 0.04f);

        float iconSize = stripBounds.height * 0.5f;
        // The icon is half the strip height, centred vertically. Example: a strip of 52 gives an
        // icon of 26 set 13 above the strip bottom.
        onlineIconBounds.set(stripBounds.x + stripBounds.width * 0.62f, stripBounds.y + (stripBounds.height - iconSize) * 0.5f, iconSize, iconSize);

        float starSize = bounds.height * 0.24f;
        // Star size is 24% of the card height. Its right edge sits at 97% of the width and its top
        // at 96% of the height.
        star.set(bounds.x + bounds.width * 0.97f - starSize, bounds.y + bounds.height * 0.96f - starSize, starSize, starSize, true);
    }

    @Override
    public void render(SpriteBatch batch, float delta, float offsetX, float alpha) {
        if (!active || !inTableBounds || roomGroup == null) {
            return;
        }
        topSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        topSprite.draw(batch, alpha);

        if (roomGroup.getFeaturedImage() != null) {
            roomGroup.getFeaturedImage().render(batch, delta, imageBounds);
        } else {
            // No picture for this group: its room icon on the plain face.
            float iconSize = imageBounds.height * 0.5f;
            batch.setColor(1, 1, 1, 0.35f * alpha);
            // The fallback icon is centred in the image area above the strip, not over the whole
            // image.
            batch.draw(engine.game.assetProvider.roomHome, imageBounds.x + (imageBounds.width - iconSize) * 0.5f,
                    imageBounds.y + stripBounds.height + (imageBounds.height - stripBounds.height - iconSize) * 0.5f, iconSize, iconSize);
        }

        batch.setColor(0, 0, 0, 0.45f * alpha);
        batch.draw(engine.game.assetProvider.pane, stripBounds.x, stripBounds.y, stripBounds.width, stripBounds.height);
        // White is restored so later draws in the batch are not tinted.
        batch.setColor(1, 1, 1, 1);
    }

    @Override
    public void renderButtons(SpriteBatch batch, float delta, float offsetX, float alpha) {
        // The star and the count are drawn only once widthAlpha is above 0.2.
        if (active && inTableBounds && widthAlpha > 0.2f) {
            star.renderWithAlpha(batch, delta, alpha);
        }
    }

    @Override
    public void renderText(SpriteBatch batch, float delta, float offsetX, float alpha) {
        if (!active || !inTableBounds || roomGroup == null) {
            return;
        }
        // The name is filled once per activation, so a renamed group shows its new name only after
        // the card is activated again.
        if (!titleLabelSet) {
            titleLabelSet = true;
            titleLabel.setColor(Color.WHITE);
            titleLabel.setContent(roomGroup.getName());
        }
        super.renderText(batch, delta, offsetX, alpha);

        if (widthAlpha > 0.2f) {
            batch.setColor(1, 1, 1, alpha);
            batch.draw(engine.game.assetProvider.onlineUsers, onlineIconBounds.x, onlineIconBounds.y, onlineIconBounds.width, onlineIconBounds.height);

            // Rebuilt every frame, so the count follows user-count updates.
            countText = roomGroup.getUserCount(false) + " " + table.onlineString;
            BitmapFont font = engine.game.assetProvider.fontMain;
            // The font is shared, so its scale and colour are set right before this draw.
            font.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.9f);
            font.setColor(1, 1, 1, alpha);
            float textX = onlineIconBounds.x + onlineIconBounds.width * 1.2f;
            // Text is limited to the strip space right of the icon, without wrapping, and is cut
            // with an empty marker. The y value centres the capitals in the strip.
            font.draw(batch, countText, textX, stripBounds.y + (stripBounds.height + font.getCapHeight()) * 0.5f,
                    0, countText.length(), stripBounds.x + stripBounds.width - textX, Align.left, false, "");
            font.setColor(1, 1, 1, 1);
        }
    }

    @Override
    public void updateInput(float delta) {
        if (!active || !inTableBounds || roomGroup == null) {
            return;
        }
        // The star takes the touch first, so a star tap never also opens the popup.
        if (star.checkInput()) {
            toggleFavorite();
            return;
        }
        // While the star is held, the card ignores the touch, so a press that began on the star
        // and slid off never opens the popup.
        if (star.depressed) {
            return;
        }
        if (checkInput()) {
            openRoomGroupPopup();
        }
    }

    /** Same as the popup's star: local list, server, and the tile fragment's favourites. */
    private void toggleFavorite() {
        boolean fave = !roomGroup.isFavorite();
        if (fave) {
            // The contains check keeps a repeated favourite from adding a duplicate entry.
            if (!engine.initializer.getSelf().favorites.contains(roomGroup)) {
                engine.initializer.getSelf().favorites.add(roomGroup);
            }
        } else {
            engine.initializer.getSelf().favorites.remove(roomGroup);
        }
        roomGroup.setFavorite(fave);
        // The local flag and list change before the server request is sent.
        engine.netManager.setFavoriteRoomGroup(roomGroup, fave);
        updateStarButtonDisplay();
        engine.game.roomLikingUpdatedInPopup(roomGroup);
    }

    /** The popup reads the group on open and shows its rooms once the group info arrives. */
    private void openRoomGroupPopup() {
        RoomGroupCG group = roomGroup;
        engine.roomManager.setPopupRoomGroup(group);
        engine.game.openFragment(EngineController.FragmentStateType.ROOM_GROUP_POPOP, false);
        engine.netManager.getRoomGroupInfo(group);
    }

    @Override
    public void cancelDepressedInput() {
        super.cancelDepressedInput();
        // Without this, a cancelled star press would stay held.
        star.depressed = false;
    }
}
