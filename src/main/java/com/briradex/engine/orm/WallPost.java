package com.briradex.engine.orm;

import com.briradex.engine.ui.element.PostFeatureImage;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A post inside a thread. Created only by WallThread.getWallPost, so there is one object per
 * thread and post id; responses are created on first lookup and cached the same way.
 */
public class WallPost {

    private int id;
    private WallThread thread;
    /**
     * Stays 0 until the server sends a position.
     */
    private int orderId;
    private String content;
    /**
     * Set only through setCreator. Nothing here derives it from the thread.
     */
    private UserCG creator;
    private PostFeatureImage image;
    private String imagePath;
    private int likeCount;
    private boolean liked;
    /**
     * Server total, set only through the setter. It is not counted from the responses map, which
     * may hold fewer entries.
     */
    private int responseCount;
    private long createTime;
    private boolean hidden;
    private boolean anonymous;
    /**
     * One WallResponse per id. See getResponse.
     */
    ConcurrentHashMap<Integer, WallResponse> responses;

    /**
     * Call WallThread.getWallPost instead. A post built directly is not cached, so a second object
     * could exist for the same id.
     */
    public WallPost(WallThread thread, int id) {
        this.thread = thread;
        this.id = id;
        // content and imagePath start as "" so views can test for emptiness without null checks.
        content = "";
        imagePath = "";
        responses = new ConcurrentHashMap<Integer, WallResponse>();
    }

    public int getId() {
        return id;
    }

    public WallThread getThread() {
        return thread;
    }

    /**
     * Never returns null; an unknown id creates an empty response that later payloads fill in.
     */
    public WallResponse getResponse(int responseId) {
        WallResponse response = responses.get(responseId);
        if (response == null) {
            response = new WallResponse(this, responseId);
            // Another caller may insert first. Use its object so every holder shares one response.
            WallResponse existing = responses.putIfAbsent(responseId, response);
            if (existing != null) {
                response = existing;
            }
        }
        return response;
    }

    /**
     * Position of the post inside its thread, as sent by the server; used for paging the posts.
     */
    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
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

    public PostFeatureImage getImage() {
        return image;
    }

    public void setImage(PostFeatureImage image) {
        this.image = image;
    }

    /**
     * Server file name of the picture, "" when there is none; views load the large version from it.
     */
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        // setLiked does not adjust this count. The server value is kept as set.
        this.likeCount = likeCount;
    }

    /**
     * Whether the local user has liked this post.
     */
    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getResponseCount() {
        return responseCount;
    }

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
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

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }
}
