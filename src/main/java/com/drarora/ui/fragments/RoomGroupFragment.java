/*
 * Shows a popup for the room group that the room manager currently holds: a banner with the group
 * name, an optional framed featured image, a description pane, one join button and name/user-count
 * label per room, and close and like buttons. init builds the fixed widgets once, open sets
 * provisional bounds and empties the room lists, and onNewRooms receives the room list, stacks
 * banner, image, description and rooms vertically, and rebuilds the per-room buttons and labels.
 * render draws nothing until the room list is non-empty, and on the first frame after a layout
 * change it calls resizeBanner, which runs onNewRooms again with the same rooms. updateInput joins
 * the room whose button was clicked and returns to the home state, while the like button toggles
 * the group's favourite state both locally and through the net manager.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

public class RoomGroupFragment extends PopupFragmentBase {

    Button close, submit, likeButton;
    /**
     * langLabels and roomButtons run in parallel with rooms: entry i of each belongs to room i,
     * and updateInput relies on that index match to find the clicked room.
     */
    List<Label> langLabels;
    Label roomDescriptionLabel, customBanner;
    Rectangle imageBounds;
    /**
     * bHeightTop is the side length of the close and like buttons, set to 7% of the screen's
     * smaller dimension; boardHeight is set in onNewRooms from the top pane width.
     */
    float resizeAge, bHeightTop, imageWidth, bannerHeight, boardHeight;
    /**
     * bannerNeedsRenderResize is set by open and onNewRooms and cleared by the first render that
     * sees it, so each layout change triggers one layout pass in render.
     */
    boolean hasPic, bannerNeedsRenderResize;
    float popupWidth;
    /**
     * Both panes start as 1x1 rectangles and are only given real sizes in onNewRooms, before which
     * render never draws them.
     */
    Rectangle topArea, bottomArea;
    Color joinGreen, middlePaneColor;
    RoomGroupCG roomGroup;
    List<Button> roomButtons;
    List<RoomCG> rooms;

    public RoomGroupFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    /**
     * Builds every fixed widget once with placeholder 1x1 bounds; open and onNewRooms give them
     * their real positions each time the popup is shown.
     */
    public void init(){
        super.init();


        joinGreen = Color.valueOf("2dbd41");
        middlePaneColor = Color.valueOf("d8d8d8");

        langLabels = new ArrayList<Label>();

        roomButtons = new ArrayList<Button>();
        rooms = new ArrayList<RoomCG>();
        topArea = new Rectangle(0,0,1,1);
        bottomArea = new Rectangle(0,0,1,1);
        submit = new Button(engine, 0, 0, 1, 1, false);
        submit.setColor(Color.valueOf("2cbc40"));
        // The pressed colour is the same green blended halfway toward white, so a pressed join
        // button looks lighter.
        submit.setColorDepressed(Color.valueOf("2cbc40").lerp(Color.WHITE,0.5f));
        submit.setTexture(engine.game.assetProvider.buttonShaded);
        submit.setIconShrinker(0.13f);
        submit.setWobbleReact(true);
        submit.setTextAlignment(Align.center);
        submit.setIgnoreIconForText(true);
        submit.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_JOIN"));
        submit.setSound(engine.game.assetProvider.buttonSound);


        likeButton = new Button(engine, 0, 0, 1, 1, true);
        likeButton.setColor(Color.WHITE);
        likeButton.setTexture(engine.game.assetProvider.happyFaceEmpty);
        likeButton.setIconShrinker(0.01f);
        likeButton.setWobbleReact(true);
        likeButton.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.roomPopupClose);
        close.setColor(new Color(1,1,1,1));
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);


        roomDescriptionLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        roomDescriptionLabel.setCenterVertically(false);
        roomDescriptionLabel.setColor(Color.BLACK);
        roomDescriptionLabel.setAlign(Align.topLeft);
        roomDescriptionLabel.setSidePadding(engine.mindim*0.095f);
        roomDescriptionLabel.setTopPadding(engine.mindim*0.05f);
        roomDescriptionLabel.setBottomPadding(engine.mindim*0.02f);
        roomDescriptionLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
        roomDescriptionLabel.setSingleLine(false);

        customBanner = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        customBanner.setColor(Color.BLACK);
        customBanner.setAlign(Align.left);
        customBanner.setSidePadding(engine.mindim*0.03f);
        customBanner.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
        customBanner.setSingleLine(true);
        customBanner.setCenterVertically(true);


        imageBounds = new Rectangle(0,0,1,1);

        // The popup draws its own top, middle and bottom panes in render.
        setBgVisible(false);
    }

    /**
     * Sets provisional bounds that onNewRooms replaces once the room list arrives. Clearing rooms
     * here keeps render blank until then.
     */
    public void open(boolean animate){
        super.open(animate);
        resizeAge = 0;
        bannerNeedsRenderResize = true;
        langLabels.clear();
        roomButtons.clear();
        rooms.clear();
        bannerHeight = engine.mindim*0.14f;
        // Portrait uses 94% of the screen width and landscape 50%; the image takes 70% or 64% of
        // that, e.g. a 1000-wide portrait screen gives popupWidth 940 and imageWidth 658.
        popupWidth = engine.width * 0.94f;
        if(engine.landscape) popupWidth =  engine.width * 0.50f;

        imageWidth = popupWidth*0.7f;
        if(engine.landscape) imageWidth = popupWidth*0.64f;
        bHeightTop = engine.mindim*0.07f;
        // The group is read again from the room manager each time the popup opens, so the popup
        // follows whatever group was last chosen there.
        roomGroup = engine.roomManager.getPopupRoomGroup();
        // resizeBanner later sets the banner to the group name followed by " Rooms".
        customBanner.setContent("");
        // onNewRooms replaces this text with the description it is given.
        roomDescriptionLabel.setContent(roomGroup.getName() + "rooms afdas werkljklwer jklerewr jlkwerjwe fdslfsjdfkl wejrklej lkwer mds,m, jklsdfjsd werkewjr msdfklsdf");
        hasPic = false;
        if(roomGroup.getFeaturedImage() != null) hasPic = true;
        // With a featured image the provisional popup is about twice as tall and sits lower on
        // screen.
        if(engine.landscape){
            if(hasPic) {
                currentBounds.set(engine.width*0.03f, engine.height*0.21f, engine.width * 0.94f, engine.height * 0.73f);
            } else {
                currentBounds.set(engine.width*0.03f, engine.height*0.38f, engine.width * 0.94f, engine.height * 0.37f);
            }

            submit.set(currentBounds.x+currentBounds.width*0.55f, currentBounds.y+currentBounds.height*0.01f, currentBounds.width*0.44f, engine.mindim*0.1f,false);
        } else {
            if(hasPic) {
                currentBounds.set(engine.width*0.03f, engine.height*0.25f, engine.width * 0.94f, engine.height * 0.66f);
            } else {
                currentBounds.set(engine.width*0.03f, engine.height*0.45f, engine.width * 0.94f, engine.height * 0.36f);
            }

            submit.set(currentBounds.x+currentBounds.width*0.62f, currentBounds.y+currentBounds.height*0.01f, currentBounds.width*0.35f, engine.mindim*0.1f,false);
        }

        // Close and like share the top-right corner: close starts 1.25 button widths from the
        // right edge and like 2.65, leaving a gap of 0.4 button widths between them.
        close.set(currentBounds.x + currentBounds.width*1f - bHeightTop * 1.25f, currentBounds.y + currentBounds.height*1f - bHeightTop * 1.3f, bHeightTop, bHeightTop, true);
        likeButton.set(currentBounds.x + currentBounds.width*1f - bHeightTop * 2.65f, currentBounds.y + currentBounds.height*1f - bHeightTop * 1.3f, bHeightTop, bHeightTop, true);
        if(hasPic){
            roomDescriptionLabel.setPosition(currentBounds.x - currentBounds.width * 0.015f, currentBounds.y+currentBounds.height*0.4f);
            roomDescriptionLabel.setSize(currentBounds.width * 1.03f, currentBounds.height*0.1f);
        } else {
            roomDescriptionLabel.setPosition(currentBounds.x - currentBounds.width * 0.015f, currentBounds.y+currentBounds.height*0.64f);
            roomDescriptionLabel.setSize(currentBounds.width * 1.03f, currentBounds.height*0.2f);
        }


        close.setWobbleReact(true);
        submit.setWobbleReact(true);


    }

    public void close(){
        super.close();
    }

    public void preload(){
        super.preload();
    }


    @Override
    public void render(SpriteBatch batch, float delta) {
        // Everything, including the base popup rendering, is skipped while the room list is empty.
        if(rooms.size()>=1) {
            super.render(batch, delta);
            //determine where everything goes this frame
            //layout changes based on landscape vs portrait, # of players, featured image or not, etc.
            if (bannerNeedsRenderResize) {
                // resizeBanner(false) calls onNewRooms again with the current rooms and
                // description, which rebuilds every room button and label; the flag is cleared
                // only afterwards, so this happens once per layout change.
                resizeBanner(false);
            }
            bannerNeedsRenderResize = false;

            batch.begin();

            batch.setColor(1, 1, 1, 0.7f);

            batch.setColor(1, 1, 1, 1);

            // The top pane is stretched 1% of mindim downward so it overlaps whatever lies
            // directly below it.
            batch.draw(engine.game.assetProvider.roomPopupTop, topArea.x, topArea.y-engine.mindim*0.01f, topArea.width, topArea.height+engine.mindim*0.01f);


            // The bottom pane is drawn 20% taller than its area, starting 10% of its height below
            // it, so its texture extends past the room rows.
            batch.draw(engine.game.assetProvider.roomPopupBottom, bottomArea.x, bottomArea.y-bottomArea.height*0.1f, bottomArea.width, bottomArea.height*1.2f);

            // The board strip sits near the top of the top pane, lower when there is no image; its
            // height is 4.5% of the pane width.
            if (hasPic) {
                batch.draw(engine.game.assetProvider.roomPopupBoard, topArea.x, topArea.y + topArea.height - topArea.height * 0.07f, topArea.width, boardHeight);
            } else {
                batch.draw(engine.game.assetProvider.roomPopupBoard, topArea.x, topArea.y + topArea.height - topArea.height * 0.14f, topArea.width, boardHeight);
            }

            // The banner texture covers 70% of the label's height, lifted by 3%.
            batch.draw(engine.game.assetProvider.roomPopupBanner, customBanner.getX(), customBanner.getY() + customBanner.getHeight() * 0.03f, customBanner.getWidth(), customBanner.getHeight() * 0.7f);

            engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);


            // The frame is drawn slightly larger than the image bounds (3% further left, 6% lower,
            // 107% wide, 110% tall) and the image is drawn over it.
            if (roomGroup.getFeaturedImage() != null && hasPic) {
                batch.setColor(1,1,1,1);
                batch.draw(engine.game.assetProvider.roomPopupFrame, imageBounds.getX()-imageBounds.getWidth()*0.03f, imageBounds.getY()-imageBounds.getHeight()*0.06f, imageBounds.getWidth()*1.07f, imageBounds.getHeight()*1.1f);
                roomGroup.getFeaturedImage().render(batch, delta, imageBounds);
            }

            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);


            engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
            batch.setColor(1,1,1,1);
            engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
            engine.game.assetProvider.fontMain.getData().setScale((engine.game.assetProvider.fontScaleMedium)*0.92f );


            // A half-transparent shadow strip is drawn just under the description pane before the
            // pane itself, so the pane covers its upper part.
            batch.setColor(1,1,1,0.5f);
            batch.draw(engine.game.assetProvider.paneShadow, roomDescriptionLabel.getX(), roomDescriptionLabel.getY()-engine.mindim*0.005f, roomDescriptionLabel.getWidth(), engine.mindim*0.012f);
            batch.setColor(middlePaneColor);
            batch.setColor(1,1,1,1);
            batch.draw(engine.game.assetProvider.roomPopupMiddle, roomDescriptionLabel.getX(), roomDescriptionLabel.getY(), roomDescriptionLabel.getWidth(), roomDescriptionLabel.getHeight());

            // Labels are drawn after their background textures so the text lies on top.
            roomDescriptionLabel.render(batch, delta, 1f);


            customBanner.render(batch, delta, 1f);

            // After the labels, the shared main font is left white at the small scale, which is
            // the state the room buttons draw their text in.
            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall  );



            // Room buttons and their text are drawn first, then the name labels beside them.
            if(roomButtons != null && roomButtons.size()> 0){
                for(Button b:roomButtons){
                    b.render(batch, delta);
                    b.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium*0.6f, 1f, delta);
                }

                for(Label l:langLabels){
                    l.render(batch, delta, 1f);
                }
            }




            // Close and like are drawn last so they lie above every pane.
            close.render(batch, delta);
            likeButton.render(batch, delta);


            batch.end();
        }
    }

    /**
     * Room buttons are checked before the close and like buttons.
     */
    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        boolean useInput = true;
        // Index i follows the loop, so button i maps to rooms.get(i); both lists are built in the
        // same loop in onNewRooms.
        if (roomButtons != null && roomButtons.size() > 0) {
            int i = 0;
            for (Button b : roomButtons) {
                if (b.checkInput()) {
                    useInput = false;
                    RoomCG clickedRoom = rooms.get(i);
                    // A click joins the room, closes the room-list fragment and this popup, and
                    // moves to the home state; break stops scanning the other buttons.
                    engine.netManager.joinRoom(clickedRoom, roomGroup);
                    engine.game.closeFragment(EngineController.FragmentStateType.ROOM_LIST_TILES);
                    close();
                    engine.transitionManager.transitionTo(EngineController.EngineStateType.HOME, false);
                    break;
                }
                i++;
            }
        }

        useInput = submit.checkInput();

        if(useInput) {}
        // Close uses the wide hit check. A hit closes the popup and leaves useInput false, which
        // skips the like check below.
        useInput = !close.checkInputWide();
        if (!useInput) {
            close();
        }

        if (useInput) {
            if(likeButton.checkInput()) {
                starPressed();
            };
        }
        if (useInput && !submit.checkInput()) {
            useInput = !useInput;
        }
        if (useInput) {
        }
    }

    /**
     * Toggles the group between favourite and not. Each branch keeps the player's own favourites
     * list in step, tells the net manager, sets the local flag and notifies the game before the
     * icon is refreshed.
     */
    public void starPressed(){
        if(!roomGroup.isFavorite()){
            //add to list if necessary
            if(!engine.initializer.getSelf().favorites.contains(roomGroup)){
                engine.initializer.getSelf().favorites.add(roomGroup);
            }

            engine.netManager.setFavoriteRoomGroup(roomGroup, true);
            roomGroup.setFavorite(true);
            engine.game.roomLikingUpdatedInPopup(roomGroup);
        } else {
            if(engine.initializer.getSelf().favorites.contains(roomGroup)){
                engine.initializer.getSelf().favorites.remove(roomGroup);
            }
            engine.netManager.setFavoriteRoomGroup(roomGroup, false);
            roomGroup.setFavorite(false);
            engine.game.roomLikingUpdatedInPopup(roomGroup);
        }
        updateFavButtonDisplay();
        // The catch swallows any exception from event tracking, so the favourite change already
        // made stands.
        try {
            engine.actionResolver.trackEvent("Room Group Popup", "fav: " + roomGroup.getName(), "like: " + roomGroup.isFavorite());
        } catch (Exception e){}
    }

    /**
     * The null guard covers calls made before open or onNewRooms has read a group. Non-favourites
     * show the empty face and favourites the filled one.
     */
    public void updateFavButtonDisplay(){
        if(roomGroup != null){
            if(!roomGroup.isFavorite()){
                likeButton.setTexture(engine.game.assetProvider.happyFaceEmpty);
            } else {
                likeButton.setTexture(engine.game.assetProvider.happyFace);
            }
        }
    }

    /**
     * The flag ignoreNeedsResize stops the recursion: render passes false so onNewRooms runs, and
     * onNewRooms passes true so only the banner is repositioned. Both paths depend on
     * bannerNeedsRenderResize still being true, which onNewRooms sets.
     */
    private void resizeBanner(boolean ignoreNeedsResize){
        if (bannerNeedsRenderResize && rooms != null &&  customBanner != null) {

            if(!ignoreNeedsResize){
                onNewRooms(rooms,roomDescriptionLabel.getContent(),true);
            }

            customBanner.reset();

            // The banner is half the popup wide and sits at the left of the top pane, its top
            // about 0.17 banner heights above the board line, which lies 7% of the pane height
            // below the pane's top.
            customBanner.setPosition(topArea.x - currentBounds.width * 0.008f, topArea.y + topArea.height - topArea.height * 0.07f-bannerHeight*0.83f);
            customBanner.setSizeForceResize(currentBounds.width * 0.50f, bannerHeight);
            customBanner.setTopPadding(bannerHeight*0.29f);
            customBanner.setBottomPadding(bannerHeight*0.26f);
            customBanner.setContent(roomGroup.getName() + " Rooms");
            customBanner.scheduleRescale();
        }
    }

    //lays out the popup and builds a join button and label for each room
    public void onNewRooms(List<RoomCG> rooms, String description, boolean animate){
        // Setting the flag lets the resizeBanner(true) call below reposition the banner, and makes
        // the next render run the full layout pass again.
        bannerNeedsRenderResize = true;
        this.rooms = rooms;
        boolean massive = false, large = false, medium = false;
        // Four size tiers by room count: more than 10 rooms, 7 to 10, 2 to 6, and 0 or 1. Each
        // tier reserves a fixed share of mindim for the room list, smaller in landscape.
        if(rooms.size() > 10){
            massive = true;
        } else if(rooms.size() > 6){
            large = true;
        } else if(rooms.size() > 1){
            medium = true;
        }
        roomGroup = engine.roomManager.getPopupRoomGroup();

        roomDescriptionLabel.setContent(description);


        hasPic = false;
        if(roomGroup.getFeaturedImage() != null) hasPic = true;
        float gap = engine.mindim*0.07f;
        // In portrait the image is 0.65 of its width tall, e.g. 658 wide gives about 428; in
        // landscape it is a quarter of mindim. It is zero when there is no image.
        float imageHeight = imageWidth*0.65f;
        if(engine.landscape) imageHeight = engine.mindim*0.25f;
        float descHeight = engine.mindim*0.23f;
        if(engine.landscape) descHeight = engine.mindim*0.12f;
        if(!hasPic){ imageHeight = 0; }
        float scaledImageHeight = imageHeight*0.97f;

        // This local imageWidth shadows the field and is 97% of it, so the image is inset slightly
        // from its frame.
        float imageWidth = this.imageWidth*0.97f;
        float roomsHeight = 0;
        if(massive) {
            if(engine.landscape){
                roomsHeight = engine.mindim*0.35f;
            } else {
                roomsHeight = engine.mindim * 0.55f;
            }
       } else if(large) {
            if(engine.landscape){
                roomsHeight = engine.mindim*0.3f;
            } else {
                roomsHeight = engine.mindim * 0.48f;
            }
        } else if(medium) {
            if(engine.landscape){
                roomsHeight = engine.mindim * 0.25f;
            } else {
                roomsHeight = engine.mindim * 0.32f;
            }
        } else {
            if(engine.landscape){
                roomsHeight = engine.mindim * 0.20f;
            } else {
                roomsHeight = engine.mindim * 0.25f;
            }
        }
        // Portrait example with mindim and width 1000, an image and 3 rooms: 140 banner + 427.7
        // image + 230 description + 320 rooms + 70 gap = 1187.7.
        float totalHeight = bannerHeight+imageHeight+descHeight+roomsHeight+gap;

        if(engine.landscape){
            // The vertical position leaves 70% of the free height below the popup and 30% above
            // it. If totalHeight exceeds the screen height, y becomes negative. Both orientations
            // centre the popup horizontally.
            currentBounds.set(engine.width*0.25f, (engine.height - totalHeight)*0.7f, popupWidth, totalHeight);
            submit.set(currentBounds.x+currentBounds.width*0.55f, currentBounds.y+currentBounds.height*0.01f, currentBounds.width*0.44f, engine.mindim*0.1f, false);
        } else {
            currentBounds.set(engine.width*0.03f, (engine.height - totalHeight)*0.7f, popupWidth, totalHeight);
            submit.set(currentBounds.x+currentBounds.width*0.62f, currentBounds.y+currentBounds.height*0.01f, currentBounds.width*0.35f, engine.mindim*0.1f,false);
        }

        if(engine.landscape){
            // The image is centred horizontally and placed just under the banner, 12% of a gap
            // lower.
            imageBounds.set(currentBounds.x+(popupWidth-imageWidth)*0.5f, currentBounds.y+currentBounds.height-bannerHeight-imageHeight-gap*0.12f, imageWidth, scaledImageHeight);
        } else {
            imageBounds.set(currentBounds.x+(popupWidth-imageWidth)*0.5f, currentBounds.y+currentBounds.height-bannerHeight-imageHeight-gap*0.12f, imageWidth, scaledImageHeight);
        }


        if(hasPic){
            // The description pane sits below the image, or directly below the banner when
            // imageHeight is zero, and overhangs the popup by 1.5% of its width on each side.
            roomDescriptionLabel.setPosition(currentBounds.x - currentBounds.width*0.015f, currentBounds.y+currentBounds.height-bannerHeight-imageHeight-descHeight-gap*0.55f);
            roomDescriptionLabel.setSize(currentBounds.width * 1.03f, descHeight);
        } else {
            roomDescriptionLabel.setPosition(currentBounds.x - currentBounds.width*0.015f, currentBounds.y+currentBounds.height-bannerHeight-imageHeight-descHeight-gap*0.55f);
            roomDescriptionLabel.setSize(currentBounds.width * 1.03f, descHeight);
        }

        close.setWobbleReact(true);
        submit.setWobbleReact(true);

        //use two columns when there are more than four rooms
        boolean twoColumns = false;
        if(rooms.size()>4){
            twoColumns=true;
        }
        //top pane holds the banner and image
        topArea.set(currentBounds.x, currentBounds.y+currentBounds.height-bannerHeight-imageHeight-gap*0.5f,currentBounds.width, bannerHeight+imageHeight+gap*0.5f);
        //bottom pane holds the room list
        bottomArea.set(currentBounds.x, currentBounds.y, currentBounds.width,gap*0.45f+roomsHeight);

        boardHeight = topArea.width*0.045f;

        // topArea must already be set here, because the banner position is taken from it.
        resizeBanner(true);

        close.set(currentBounds.x + currentBounds.width*1f - bHeightTop * 1.1f, currentBounds.y + currentBounds.height*1f - bHeightTop * 1.1f, bHeightTop*1.4f, bHeightTop*1.4f, true);
        // The like button is aligned with the banner, so it has to be placed after resizeBanner
        // positions the banner.
        likeButton.set(currentBounds.x + currentBounds.width*1f - bHeightTop * 2.75f, customBanner.getY() + customBanner.getHeight()*0.2f, bHeightTop, bHeightTop, true);

        //one row slot per room, or per pair of rooms in two columns
        float yStart = currentBounds.y+currentBounds.height-bannerHeight-imageHeight-descHeight-gap*0.88f;
        // rooms must be non-empty: rooms.get(0) below would throw otherwise. In two columns an odd
        // count is rounded up to full rows, e.g. 7 rooms give 4 rows, so 480 of room height gives
        // slots 120 tall.
        float slotHeight = roomsHeight/rooms.size();
        if(twoColumns){
            if(rooms.size()%2 == 0) {
                slotHeight = roomsHeight/((float)rooms.size()/(float)2f);
            } else {
                slotHeight = roomsHeight/((float)(rooms.size()+1)/(float)2f);
            }
        }

        //estimate the name length from the first room
        int maxLetters = 18;
        if(rooms.get(0)!= null){
            // The first name's length plus 5 picks the column widths, e.g. a 5-letter name gives
            // 10, which is below 13 and selects the narrowest label layout.
            maxLetters = rooms.get(0).getName().length()+5;
        }

        langLabels.clear();
        roomButtons.clear();
        int i = 0;
        for(RoomCG r:rooms){
            if(twoColumns){
                // In two columns yStart only drops on even indices, so rooms 0 and 1 share a row,
                // then 2 and 3, and so on.
                if(i%2 == 0) yStart-=slotHeight;
            } else {
                yStart-=slotHeight;
            }
            Button b = new Button(engine, 0, 0, 1, 1, false);
            b.setTexture(engine.game.assetProvider.buttonShaded);
            b.setColor(new Color(0.9f, 0.9f, 0.9f, 1f));
            b.setWobbleReact(true);
            b.setSound(engine.game.assetProvider.buttonSound);
            b.setColor(joinGreen);
            Label l = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium*0.99f);
            l.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
            l.setColor(Color.DARK_GRAY);
            l.setSingleLine(true);
            l.setCenterVertically(true);
            // Each label shows the room name followed by the value of getUserCount(true) in
            // parentheses.
            l.setContent(r.getName() + " ("+r.getUserCount(true)+")");

            // By default the button starts at 68% of the popup width with a label 53% wide;
            // shorter names move the button left and narrow the label. Two columns override both,
            // with fixed widths and buttons at 38% and 81%.
            float xPos = currentBounds.x+currentBounds.width*0.68f;
            float labelWidth = currentBounds.width*0.53f;
            float buttonWidth = currentBounds.width*0.25f;
            if(maxLetters < 13){
                labelWidth = currentBounds.width*0.37f;
                xPos = currentBounds.x+currentBounds.width*0.5f;
            } else if(maxLetters < 18){
                labelWidth = currentBounds.width*0.45f;
                xPos = currentBounds.x+currentBounds.width*0.62f;
            }
            if(twoColumns){
                labelWidth = currentBounds.width*0.30f;
                buttonWidth = currentBounds.width*0.11f;
                if(i%2 == 0) {
                    xPos = currentBounds.x + currentBounds.width * 0.38f;
                } else {
                    xPos = currentBounds.x+currentBounds.width*0.81f;
                }
            }
            // The label ends just left of its button: its right edge lies 4% of the label width
            // before xPos.
            float labelX = xPos - labelWidth*1.04f;
            // The row height is 90% of the slot but at most 7% of mindim, so rows in a sparse list
            // do not grow too tall.
            float height = slotHeight*0.9f;
            if(height > engine.mindim*0.07f) {
                height = engine.mindim * 0.07f;
            }
            if(twoColumns && height > engine.mindim*0.09f){
                height = engine.mindim*0.09f;
            }
            // Button and label are both centred vertically on the slot's midline, at yStart plus
            // half the slot height.
            b.set(xPos, yStart+slotHeight*0.5f-height*0.5f, buttonWidth, height , false);
            b.setWobbleReact(true);
            float labelHeight = height*0.95f;
            l.setPosition(labelX, yStart+slotHeight*0.5f-labelHeight*0.5f);
            l.setSize(labelWidth, labelHeight);
            b.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_JOIN"));

            // Label and button are appended together, keeping both lists index-aligned with rooms
            // for updateInput.
            langLabels.add(l);
            roomButtons.add(b);
            i++;
        }
        // Refreshes the like icon for the group that was just re-read from the room manager.
        updateFavButtonDisplay();
    }


}
