package com.briradex.engine.orm;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.ui.element.ThreadFeatureImage;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread ("tile") on a board. Created only by Wall.getWallThread, so there is one object per
 * wall and thread id; WallManager and FeedManager fill in the fields as payloads arrive. Posts are
 * created on first lookup and cached the same way.
 */
public class WallThread {

    private int id;
    private Wall wall;
    private int orderId;
    private String name;
    private String content;
    private UserCG creator;
    private ThreadFeatureImage threadFeatureImage;
    private String imagePath;
    /**
     * Stays null until a colour is set, and views then use their default.
     */
    private Color color;
    private int likeCount;
    private boolean liked;
    private int postCount;
    private long createTime;
    private boolean hidden;
    private boolean anonymous;
    /**
     * Only ever goes from false to true. Nothing in this class clears it.
     */
    private boolean basicLookupRequested;
    /**
     * One WallPost per id. See getWallPost.
     */
    ConcurrentHashMap<Integer, WallPost> posts;

    /**
     * Call Wall.getWallThread instead, so there stays one object per wall and thread id.
     */
    public WallThread(Wall wall, int id) {
        this.wall = wall;
        this.id = id;
        name = "";
        content = "";
        // name, content and imagePath start as "" rather than null.
        imagePath = "";
        posts = new ConcurrentHashMap<Integer, WallPost>();
    }

    public int getId() {
        return id;
    }

    public Wall getWall() {
        return wall;
    }

    /**
     * Never returns null; an unknown id creates an empty post that later payloads fill in.
     */
    public WallPost getWallPost(int postId) {
        WallPost post = posts.get(postId);
        if (post == null) {
            post = new WallPost(this, postId);
            // Another caller may insert first. Use its object so every holder shares one post.
            WallPost existing = posts.putIfAbsent(postId, post);
            if (existing != null) {
                post = existing;
            }
        }
        return post;
    }

    /**
     * Position of the thread in the board listing it was last received in; CardTable orders and
     * pages its cards by it.
     */
    public int getOrderId() {
        return orderId;
    }

    /**
     * Overwritten whenever the thread arrives in a listing, so it reflects only the latest
     * listing.
     */
    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Null while unknown. Compared by reference with Initializer.getSelf().
     */
    public UserCG getCreator() {
        return creator;
    }

    public void setCreator(UserCG creator) {
        // Pass the shared UserCG instance. An equal copy would fail the reference comparison with
        // getSelf().
        this.creator = creator;
    }

    public ThreadFeatureImage getThreadFeatureImage() {
        return threadFeatureImage;
    }

    public void setThreadFeatureImage(ThreadFeatureImage threadFeatureImage) {
        this.threadFeatureImage = threadFeatureImage;
    }

    /**
     * Server file name of the feature picture, "" when there is none; views load the large version
     * from it.
     */
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The tile colour chosen by the creator; null means the view's default.
     */
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        // setLiked does not adjust this count. The server value is kept as set.
        this.likeCount = likeCount;
    }

    /**
     * Whether the local user has liked (favourited) this thread.
     */
    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        // Server total. The posts map may hold fewer entries.
        this.postCount = postCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * An anonymous thread still has its creator (for ownership checks); views hide the name.
     */
    public boolean isAnonymous() {
        return anonymous;
    }

    /**
     * Leaves creator as it is, because ownership checks still need it.
     */
    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    /**
     * Set when WallManager asks the server for the thread's basic info, so it is asked only once.
     */
    public void setBasicLookupRequested() {
        // One-way: nothing in this class clears the flag again.
        basicLookupRequested = true;
    }

    public boolean hasBasicLookupBeenRequested() {
        return basicLookupRequested;
    }
}
