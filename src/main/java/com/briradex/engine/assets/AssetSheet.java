/*
 * Packs avatar, item and aura images into one 2048×2048 RGBA framebuffer so each can be drawn from
 * a shared texture. Requests wait in add and remove queues, and update() drives them each frame.
 * It first wipes and rebuilds the sheet when the room changes or the sheet has filled, then checks
 * the room's users for missing entries, then draws a bounded batch of queued work. Free space is
 * tracked as insertion nodes: candidate bottom-left corners kept sorted by x. Each placement uses
 * up one node and adds nodes above it and to its right. Erased entries are painted over but their
 * space is not given back, so only a full wipe recovers it.
 */
package com.briradex.engine.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.element.GenericCacheableImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AssetSheet {
    /**
     * roomCG is the room the sheet was last built for, and checkAndResetRoom compares against it
     * by reference. scheduledRoomCG is the room the next update() evaluates.
     */
    RoomCG roomCG, scheduledRoomCG;
    EngineController engine;

    public boolean hasAuraAssets;

    int sheetWidth, sheetHeight;
    FrameBuffer frameBuffer;
    SpriteBatch fbBatch;
    OrthographicCamera camera;

    /**
     * roomResetScheduled is set by drawOnSheet when nothing fits and causes a wipe on the next
     * update. needsProcessing stays true until all four queues are empty. roomEvaluationScheduled
     * makes update() run evaluateRoom once.
     */
    boolean roomResetScheduled, needsProcessing, roomEvaluationScheduled, itemsCheckedFor, oneAvatarDrawn;

    /**
     * The add and remove queues are filled only after a contains check, so each holds a given user
     * or item at most once.
     */
    List<UserCG> usersInSheet, usersToAdd, usersToRemove;
    List<StoreManager.ItemBase> itemsInSheet, itemsToAdd, itemsToRemove;

    /**
     * The node list is kept sorted by x after every placement or erase, and insertionNodesMaster
     * mirrors it by node key.
     */
    List<SheetNode> insertionNodes;
    ConcurrentHashMap<String, SheetNode> insertionNodesMaster;
    /**
     * Maps each placed entry by key: "u" plus user id, "i" plus item id, or "au" plus the
     * texture's hash code for auras.
     */
    ConcurrentHashMap<String, DynamicAsset> assets;

    public AssetSheet(EngineController engine) {
        this.engine = engine;

        this.sheetWidth = 2048;
        this.sheetHeight = 2048;

        frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, this.sheetWidth, this.sheetHeight, false);

        usersInSheet = new ArrayList<>();
        itemsInSheet = new ArrayList<>();

        usersToAdd = new ArrayList<>();
        itemsToAdd = new ArrayList<>();

        usersToRemove = new ArrayList<>();
        itemsToRemove = new ArrayList<>();

        insertionNodes = new ArrayList<>();
        insertionNodesMaster = new ConcurrentHashMap<>();
        assets = new ConcurrentHashMap<>();

        fbBatch = new SpriteBatch();

        camera = new OrthographicCamera();
        // A y-up orthographic projection over exactly the framebuffer's size, so batch coordinates
        // are pixel positions on the sheet.
        camera.setToOrtho(false, this.sheetWidth, this.sheetHeight);
    }

    public void onDestroy() {
        if (frameBuffer != null) {
            frameBuffer.dispose();
        }
    }

    /**
     * Rebuilds the sheet only when given a different room object or when a reset is pending. It
     * wipes, seeds one node at the origin, draws the auras so they take the first slots, and asks
     * for an evaluation. The same room with no pending reset leaves everything untouched.
     */
    public void checkAndResetRoom(RoomCG roomCG) {
        if (roomCG != this.roomCG || roomResetScheduled) {
            wipe();

            // While this is the only node, drawOnSheet takes it without any bounds search.
            SheetNode sheetNode = new SheetNode(0, 0);
            insertionNodes.add(sheetNode);
            insertionNodesMaster.put(sheetNode.key, sheetNode);

            hasAuraAssets = false;

            this.roomCG = roomCG;
            needsProcessing = true;
            oneAvatarDrawn = false;

            roomResetScheduled = false;
            roomEvaluationScheduled = true;

            addAuraAssets();
        }
    }

    /**
     * Draws five shared aura textures and hands each resulting entry to the asset cacher. If one
     * does not fit, drawOnSheet returns null and that cacher field receives null.
     */
    private void addAuraAssets() {
        DynamicAsset auraA = drawOnSheet("au" + engine.assets.auraSmoke.hashCode(), false, false, true, engine.assets.auraSmoke);
        engine.assetCacher.dynamicAssetAuraSmoke = auraA;
        DynamicAsset auraB = drawOnSheet("au" + engine.assets.auraCircle.hashCode(), false, false, true, engine.assets.auraCircle);
        engine.assetCacher.dynamicAssetAuraCircle = auraB;
        DynamicAsset auraC = drawOnSheet("au" + engine.assets.auraPane.hashCode(), false, false, true, engine.assets.auraPane);
        engine.assetCacher.dynamicAssetAuraPane = auraC;
        DynamicAsset auraD = drawOnSheet("au" + engine.assets.auraFlame2.hashCode(), false, false, true, engine.assets.auraFlame2);
        engine.assetCacher.dynamicAssetAuraFlame2 = auraD;
        DynamicAsset auraE = drawOnSheet("au" + engine.assets.avatarEffect.hashCode(), false, false, true, engine.assets.avatarEffect);
        engine.assetCacher.dynamicAssetAuraBorder = auraE;
        hasAuraAssets = true;
    }

    public void scheduleRoomEvaluation(RoomCG roomCG) {
        roomEvaluationScheduled = true;
        scheduledRoomCG = roomCG;
    }

    /**
     * Queues each room user that has no "u" entry and each highlight item that has no "i" entry.
     * After checkAndResetRoom, this.roomCG equals the argument.
     */
    public void evaluateRoom(RoomCG roomCG) {
        checkAndResetRoom(roomCG);

        for (UserCG user : this.roomCG.getUsers()) {
            if (!assets.containsKey("u" + user.id)) {
                if (!usersToAdd.contains(user)) {
                    usersToAdd.add(user);
                }
                needsProcessing = true;
            }
        }

        // Items are queued only when a store manager exists, and only for users whose
        // highlightItemBaseId is positive.
        for (UserCG user : this.roomCG.getUsers()) {
            if (engine.storeManager != null) {
                itemsCheckedFor = true;
                if (user != null && user.highlightItemBaseId > 0) {
                    StoreManager.ItemBase highlightItemBase = engine.storeManager.getItemBase(user.highlightItemBaseId);
                    if (!assets.containsKey("i" + highlightItemBase.id)) {
                        if (!itemsToAdd.contains(highlightItemBase)) {
                            itemsToAdd.add(highlightItemBase);
                        }
                        needsProcessing = true;
                    }
                }
            }
        }
    }

    /**
     * The order matters. A reset runs before evaluation so the evaluation sees the empty sheet,
     * and evaluation runs before processing so newly queued work can be drawn in the same frame.
     */
    public void update(float delta) {
        if (roomResetScheduled) {
            checkAndResetRoom(engine.roomManager.getCurrentRoom());
        }

        if (roomEvaluationScheduled) {
            evaluateRoom(scheduledRoomCG);
            // Clearing the flag after the call also cancels the flag that checkAndResetRoom sets
            // when it resets during this evaluation.
            roomEvaluationScheduled = false;
        }

        if (needsProcessing) {
            processAssets();
        }
    }

    /**
     * Runs four phases: add users, remove users, add items, remove items. processedCount is
     * shared, and a loop stops once it passes 20. So the first phase draws at most 21, and each
     * later phase then handles at most one more. Entries that are not ready stay queued for a
     * later update.
     */
    private void processAssets() {
        int processedCount = 0;
        if (usersToAdd.size() > 0) {
            List<UserCG> addedUsers = new ArrayList<>();
            for (UserCG user : usersToAdd) {
                // An avatar whose image is not ready stays in usersToAdd and is retried on the
                // next update.
                if (user.avatar != null && user.avatar.getAvatarImage() != null && user.avatar.getAvatarImage().isReadyToRender()) {
                    DynamicAsset dynamicAsset = drawOnSheet("u" + user.id, false, true,false, user.avatar.getAvatarImage().getRegion());
                    user.avatar.getAvatarImage().dynamicAsset = dynamicAsset;
                    addedUsers.add(user);
                    processedCount++;
                    if (processedCount > 20) {
                        break;
                    }
                }
            }

            // The queues are edited after the loop, because removing from an ArrayList while
            // iterating it throws ConcurrentModificationException.
            for (UserCG userCG : addedUsers) {
                usersToAdd.remove(userCG);
                usersInSheet.add(userCG);
            }
        }

        if (usersToRemove.size() > 0) {
            List<UserCG> removedUsers = new ArrayList<>();
            for (UserCG user : usersToRemove) {
                // A user who is still in the room is skipped but stays queued, so it is checked
                // again on each processing pass.
                if (roomCG.getUsers().contains(user)) {
                    continue;
                }
                // A queued user with no "u" entry is neither erased nor taken off the queue.
                DynamicAsset asset = assets.get("u" + user.id);
                if (asset != null) {
                    removeFromSheet(asset);
                    assets.remove("u" + user.id, asset);
                    if (user.avatar.getAvatarImage() != null) {
                        user.avatar.getAvatarImage().dynamicAsset = null;
                    }
                    removedUsers.add(user);
                    processedCount++;
                    if (processedCount > 20) {
                        break;
                    }
                }
            }
            for (UserCG userCG : removedUsers) {
                usersToRemove.remove(userCG);
                usersInSheet.remove(userCG);
            }
        }

        if (itemsToAdd.size() > 0) {
            List<StoreManager.ItemBase> addedItems = new ArrayList<>();
            for (StoreManager.ItemBase item : itemsToAdd) {
                if (item == null) {
                    continue;
                }
                // An item with no tiny-stage image asks the asset cacher to check its download and
                // stays in itemsToAdd.
                if (item.getImageFullTinyStage() != null) {
                    if (item.getImageFullTinyStage().isReadyToRender()) {
                        // If the sheet is full, drawOnSheet returns null and schedules a reset;
                        // the item is still moved to itemsInSheet, and the next update wipes
                        // everything.
                        DynamicAsset dynamicAsset = drawOnSheet("i" + item.id, true, false, false, item.getImageFullTinyStage().getRegion());
                        ((GenericCacheableImage) item.getImageFullTinyStage()).dynamicAsset = dynamicAsset;
                        addedItems.add(item);
                        processedCount++;
                        if (processedCount > 20) {
                            break;
                        }
                    }
                } else {
                    engine.assetCacher.checkItemFullTinyStageDownloaded(item);
                }
            }
            for (StoreManager.ItemBase itemBase : addedItems) {
                itemsToAdd.remove(itemBase);
                itemsInSheet.add(itemBase);
            }
        }

        if (itemsToRemove.size() > 0) {
            List<StoreManager.ItemBase> removedItems = new ArrayList<>();
            for (StoreManager.ItemBase item : itemsToRemove) {
                DynamicAsset asset = assets.get("i" + item.id);
                if (asset != null) {
                    removeFromSheet(asset);
                    assets.remove("i" + item.id, asset);
                    if (item.getImageFullTinyStage() != null) {
                        ((GenericCacheableImage) item.getImageFullTinyStage()).dynamicAsset = null;
                    }
                    removedItems.add(item);
                    processedCount++;
                    if (processedCount > 20) {
                        break;
                    }
                }
            }
            for (StoreManager.ItemBase item : removedItems) {
                itemsToRemove.remove(item);
                itemsInSheet.remove(item);
            }
        }


        // needsProcessing is cleared only when all four queues are empty.
        if (itemsToAdd.size() < 1 && usersToAdd.size() < 1 && itemsToRemove.size() < 1 && usersToRemove.size() < 1) {
            needsProcessing = false;
        } else {
            for (StoreManager.ItemBase itemBase : itemsToAdd) {
            }
        }
    }

    /**
     * Paints a pane and then an x mark over the slot, flipped the same way as drawn content. No
     * insertion node is created, so the area stays unused until a wipe.
     */
    private void removeFromSheet(DynamicAsset dynamicAsset) {
        frameBuffer.begin();
        fbBatch.setProjectionMatrix(camera.combined);
        fbBatch.begin();
        fbBatch.setColor(1, 1, 1, 1);
        // A negative height, with the origin at the slot's top edge, draws the image flipped
        // vertically.
        fbBatch.draw(engine.assets.pane, dynamicAsset.x, dynamicAsset.y + dynamicAsset.height, dynamicAsset.width, dynamicAsset.height * -1);
        fbBatch.draw(engine.assets.xmark, dynamicAsset.x, dynamicAsset.y + dynamicAsset.height, dynamicAsset.width, dynamicAsset.height * -1);
        fbBatch.flush();
        fbBatch.end();
        frameBuffer.end();

        sortInsertionNodes();
    }

    /**
     * Places a region by first fit over the insertion nodes, with 1 pixel of padding on each side.
     * Records the entry under key and returns it. When no node fits, it returns null and schedules
     * a reset.
     */
    private DynamicAsset drawOnSheet(String key, boolean isItem, boolean isAvatar, boolean isAura, TextureRegion textureRegion) {
        // For example, a 100×50 region takes a 102×52 slot.
        int insertHeight = textureRegion.getRegionHeight() + 2; // +2 padding
        int insertWidth = textureRegion.getRegionWidth() + 2;

        DynamicAsset dynamicAsset = new DynamicAsset();
        dynamicAsset.width = insertWidth;
        dynamicAsset.height = insertHeight;

        SheetNode insertSheetNode = null;
        boolean foundInsertionSpot = false;
        if (insertionNodes.size() == 1) {
            // first node (case happens for first element on a sheet)
            insertSheetNode = insertionNodes.get(0);
        } else {
            // Scans at most 500 nodes, left to right. A node fits when the slot stays below the
            // sheet's height and ends at or before the next node's x, or the sheet width for the
            // last node.
            for (int i=0; !foundInsertionSpot && i < insertionNodes.size() && i < 500; i++) {
                try {
                    SheetNode sheetNode = insertionNodes.get(i);

                    int limitX = sheetWidth;
                    if (i < insertionNodes.size() - 1) {
                        SheetNode sheetNodeToRight = insertionNodes.get(i + 1);
                        limitX = sheetNodeToRight.x;
                    }

                    if (sheetNode.y + insertHeight > sheetHeight) {
                        continue;
                    }
                    if (sheetNode.x + insertWidth > limitX) {
                        continue;
                    }

                    insertSheetNode = sheetNode;
                    foundInsertionSpot = true;
                } catch(Exception e) {
                    SmartLog.logError(e);
                }
            }
            if (!foundInsertionSpot) {
                SmartLog.log("ERROR drawAvatarOnSheet no room!");
                roomResetScheduled = true;
                return null;
            }
        }

        // Example: the first 102×52 slot at (0,0) replaces node (0,0) with (0,52) above it and
        // (102,0) to its right.
        dynamicAsset.x = insertSheetNode.x;
        dynamicAsset.y = insertSheetNode.y;
        SheetNode sheetNodeToRight = null;
        int insertNodeIndex = insertionNodes.indexOf(insertSheetNode);
        if (insertNodeIndex < insertionNodes.size() - 1) {
            sheetNodeToRight = insertionNodes.get(insertNodeIndex + 1);
        }

        // destroy and  add new insertion node to upper half
        insertionNodes.remove(insertSheetNode);
        SheetNode newInsertNodeUpper = new SheetNode(dynamicAsset.x, dynamicAsset.y + dynamicAsset.height);
        insertionNodes.add(newInsertNodeUpper);
        insertionNodesMaster.put(newInsertNodeUpper.key, newInsertNodeUpper);

        // add new insertion node to right
        boolean doRightInsertionCreate = !(sheetNodeToRight != null && sheetNodeToRight.x == dynamicAsset.x + dynamicAsset.width && sheetNodeToRight.y > dynamicAsset.y);
        if (doRightInsertionCreate) {
            SheetNode newInsertNodeRight = new SheetNode(dynamicAsset.x + dynamicAsset.width, dynamicAsset.y);
            insertionNodes.add(newInsertNodeRight);
            insertionNodesMaster.put(newInsertNodeRight.key, newInsertNodeRight);
        }

        sortInsertionNodes();

        // cull sub optimal duplicate insertion nodes
        Iterator<SheetNode> sheetNodeIterator = insertionNodes.iterator();
        int q = 0;
        List<SheetNode> deleteList = new ArrayList<>();
        while (sheetNodeIterator.hasNext()) {
            SheetNode sheetNode = sheetNodeIterator.next();
            if (q > 0) {
                SheetNode prevNode = insertionNodes.get(q - 1);
                if (sheetNode.x == prevNode.x) {
                    if (sheetNode.y > prevNode.y) {
                        deleteList.add(sheetNode);
                    } else {
                        deleteList.add(prevNode);
                    }
                }
                if (sheetNode.y == prevNode.y) {
                    if (sheetNode.x > prevNode.x) {
                        deleteList.add(sheetNode);
                    } else {
                        deleteList.add(prevNode);
                    }
                }
            }
            q++;
        }
        for (SheetNode sheetNode : deleteList) {
            insertionNodes.remove(sheetNode);
            insertionNodesMaster.remove(sheetNode.key);
        }

        dynamicAsset.isAvatar = isAvatar;
        dynamicAsset.isItem = isItem;
        dynamicAsset.isAura = isAura;
        assets.put(key, dynamicAsset);

        // actually draw on sheet
        frameBuffer.begin();
        fbBatch.setProjectionMatrix(camera.combined);
        fbBatch.begin();
        fbBatch.enableBlending();
        // Premultiplied-alpha blending: the source is added unscaled and the destination is scaled
        // by one minus the source alpha.
        fbBatch.setBlendFunction(GL30.GL_ONE, GL30.GL_ONE_MINUS_SRC_ALPHA);
        fbBatch.setColor(1, 1, 1, 1);
        // Drawn 1 pixel inside the padding, and flipped vertically by a negative height measured
        // from the slot's top edge.
        fbBatch.draw(textureRegion, dynamicAsset.x + 1, dynamicAsset.y + dynamicAsset.height - 1, dynamicAsset.width - 2, (dynamicAsset.height - 2) * -1);
        fbBatch.disableBlending();
        fbBatch.flush();
        fbBatch.end();
        frameBuffer.end();

        // The region covers only the inner image, without padding, in the framebuffer's color
        // texture, so it shows whatever is later drawn or erased in that area.
        dynamicAsset.textureRegion = new TextureRegion(frameBuffer.getColorBufferTexture(), dynamicAsset.x + 1, dynamicAsset.y + 1, dynamicAsset.width - 2, dynamicAsset.height - 2);

        return dynamicAsset;
    }

    /**
     * Orders nodes by x only. Collections.sort is stable, so nodes with equal x keep their
     * relative order.
     */
    private void sortInsertionNodes() {
        Collections.sort(insertionNodes, new Comparator<SheetNode>(){
            public int compare (SheetNode a, SheetNode b) {
                return a.x < b.x ? -1 : b.x < a.x ? 1 : 0;
            }
        });
    }

    /**
     * Detaches every drawn image from its entry, empties all queues, maps and nodes, and clears
     * the framebuffer. It does not seed a node; checkAndResetRoom does that afterwards.
     */
    public void wipe() {
        for (UserCG userCG : usersInSheet) {
            if (userCG.avatar.getAvatarImage() != null) {
                userCG.avatar.getAvatarImage().dynamicAsset = null;
            }
        }
        for (StoreManager.ItemBase itemBase : itemsInSheet) {
            if (itemBase.getImageFullTinyStage() != null) {
                ((GenericCacheableImage) itemBase.getImageFullTinyStage()).dynamicAsset = null;
            }
        }

        assets.clear();

        usersInSheet.clear();
        itemsInSheet.clear();
        usersToAdd.clear();
        itemsToAdd.clear();
        usersToRemove.clear();
        itemsToRemove.clear();

        insertionNodesMaster.clear();
        insertionNodes.clear();

        itemsCheckedFor = false;

        frameBuffer.begin();
        fbBatch.setProjectionMatrix(camera.combined);
        fbBatch.begin();
        // Clears to white with zero alpha, so the empty sheet is fully transparent.
        Gdx.gl.glClearColor(1, 1, 1,0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        fbBatch.end();
        frameBuffer.end();
    }

    float nodePulseAge, nodePulseAlpha;
    public void render(SpriteBatch batch, float delta) {
    }

    /**
     * Debug view: draws the sheet scaled to the full screen width at 40% of screen height over a
     * black backing, then marks each insertion node with a pulsing yellow dot.
     */
    public void renderSheet(SpriteBatch guiBatch, float delta) {
        guiBatch.begin();

        Texture texture = frameBuffer.getColorBufferTexture();
        float destWidth = engine.width;
        float aspectRatio = texture.getWidth() / (float) texture.getHeight();
        // Keeps the sheet's aspect ratio, so with a square sheet the height equals the width.
        float destHeight = (float) destWidth / aspectRatio;
        guiBatch.setColor(0, 0, 0, 1);
        guiBatch.draw(engine.assets.pane,0, engine.height * 0.4f,destWidth,destHeight);
        guiBatch.setColor(1, 1, 1, 1);
        guiBatch.draw(texture,0, engine.height * 0.4f,destWidth,destHeight);

        nodePulseAge += delta;
        // The cosine term makes the alpha swing between 0.3 and 1.0.
        nodePulseAlpha = (0.65f + (0.35f * (float) Math.cos(nodePulseAge * 19f)));
        guiBatch.setColor(1, 1, 0, nodePulseAlpha);
        float nodePuleSize = engine.mindim * 0.008f;
        for (SheetNode node : insertionNodes) {
            float x = (node.x / (float) sheetWidth) * engine.width;
            // Uses sheetHeight minus node.y, so sheet y=0 maps to the top of the drawn image. This
            // matches the flipped contents.
            float y = engine.height * 0.4f + ((( sheetHeight - node.y) / (float) sheetHeight) * destHeight);
            guiBatch.draw(engine.assets.circle, x, y - nodePuleSize, nodePuleSize, nodePuleSize);
        }

        guiBatch.end();
    }

    /**
     * Resets the sheet if the exited room differs from the current one, then queues the user for
     * erasing. Any exception is dropped.
     */
    public void onUserFullyExitedRoom(RoomCG room, UserCG userCG) {
        try {
            checkAndResetRoom(room);
            if (!usersToRemove.contains(userCG)) {
                usersToRemove.add(userCG);
                needsProcessing = true;
            }
        } catch (Exception e) {
            // exceptions are deliberately ignored here
        }
    }

    /**
     * Queues the user's current highlight item, read from the user rather than the itemBase
     * argument. This happens only when the user is in the sheet's room and the item has no "i"
     * entry yet.
     */
    public void onUserHighlightItemUpdated(UserCG user, StoreManager.ItemBase itemBase) {
        if (roomCG != null && user != null && roomCG.getUsers().contains(user) && user.highlightItemBase != null) {
            if (!assets.containsKey("i" + user.highlightItemBase.id)) {
                if (!itemsToAdd.contains(user.highlightItemBase)) {
                    itemsToAdd.add(user.highlightItemBase);
                }
                needsProcessing = true;
            }
        }
    }

    public void onUserHighlightItemExpired(UserCG userCG) {

    }

    /**
     * x, y, width and height give the padded slot on the sheet, while textureRegion covers only
     * the inner image. The flags record which kind of request created the entry.
     */
    public class DynamicAsset {
        public TextureRegion textureRegion;
        int x, y, width, height;
        boolean isAvatar, isItem;
        boolean isAura;
        String path;
    }

    /**
     * A candidate bottom-left corner for the next placement. Its key, such as "x102y0" for
     * (102,0), indexes it in insertionNodesMaster.
     */
    public class SheetNode {
        public String key;
        public int x, y;

        public SheetNode(int x, int y) {
            this.x = x;
            this.y = y;
            resetKey();
        }

        /**
         * Must be called again after changing x or y, or the map key no longer matches the
         * position.
         */
        public void resetKey() {
            key = "x" + this.x + "y" + this.y;
        }
    }

    /**
     * Holds a copy of a slot's padded bounds without its texture.
     */
    public class DynamicAssetSlot {
        int x, y, width, height;

        public void copyValues(DynamicAsset dynamicAsset) {
            this.x = dynamicAsset.x;
            this.y = dynamicAsset.y;
            this.width = dynamicAsset.width;
            this.height = dynamicAsset.height;
        }
    }
}
