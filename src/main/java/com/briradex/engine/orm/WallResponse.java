package com.briradex.engine.orm;

import com.briradex.engine.ui.element.ResponseFeatureImage;

/**
 * A response (reply) to a post. Created only by WallPost.getResponse, so there is one object per
 * post and response id.
 */
public class WallResponse {

    private int id;
    private WallPost post;
    private String content;
    private UserCG creator;
    private ResponseFeatureImage image;
    private String imagePath;
    private int likeCount;
    private boolean liked;
    private long createTime;
    private boolean hidden;
    private boolean anonymous;

    /**
     * Call WallPost.getResponse instead, so there stays one object per post and response id.
     */
    public WallResponse(WallPost post, int id) {
        this.post = post;
        this.id = id;
        // Starts as "", as imagePath does, rather than null.
        content = "";
        imagePath = "";
    }

    public int getId() {
        return id;
    }

    public WallPost getPost() {
        return post;
    }

    public WallThread getThread() {
        // Goes through the owning post. A response stores no thread of its own.
        return post.getThread();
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

    public ResponseFeatureImage getImage() {
        return image;
    }

    public void setImage(ResponseFeatureImage image) {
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

    /**
     * setLiked does not adjust this count. The server value is kept as set.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Whether the local user has liked this response.
     */
    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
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
