package com.briradex.engine;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.Wall;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.PostFeatureImage;
import com.briradex.engine.ui.element.ResponseFeatureImage;
import com.briradex.engine.ui.element.ThreadFeatureImage;
import com.briradex.engine.ui.slides.SlideModAction;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owns the boards: the Wall -> WallThread -> WallPost -> WallResponse graph (each node cached by
 * id, so repeated payloads update the same objects), the focused board content, and the parsing of
 * every board reply and push.
 *
 * Lists use indexed keys, stopping at the first missing id: threads t_id_N, posts po_id_N,
 * responses re_id_N (see readThreads, readPosts, readResponses). The request params come back in
 * each reply, so rg_id, th_id, po_id and p_s / p_e of the request are the defaults for entries
 * that leave them out.
 */
public class WallManager {

	EngineController engine;

	/**
	 * Concurrent because getWall can run on more than one thread; see putIfAbsent below.
	 */
	ConcurrentHashMap<Integer, Wall> walls;

	RoomGroupCG focusRoomGroup;
	WallThread focusWallThread;
	WallPost focusWallPost;
	WallResponse focusWallResponse;

	int threadIndex;
	int lastPostsRequestStartingIndex;

	Color pendingNewThreadColor;
	String pendingNewThreadImagePath;

	/** Set by the new-content fragments when a submit waits for the content terms. */
	public boolean threadSubmitRequested;
	public boolean postSubmitRequested;
	public boolean replySubmitRequested;

	public WallManager(EngineController engine) {
		this.engine = engine;
		walls = new ConcurrentHashMap<Integer, Wall>();
	}

	public void init() {
		threadIndex = 0;
		lastPostsRequestStartingIndex = 0;
		threadSubmitRequested = false;
		postSubmitRequested = false;
		replySubmitRequested = false;
	}

	public void onDestroy() {
		walls.clear();
		focusWallThread = null;
		focusWallPost = null;
		focusWallResponse = null;
	}

	/**
	 * Never returns null; the board id is the room group id.
	 */
	public Wall getWall(int id) {
		Wall wall = walls.get(id);
		if (wall == null) {
			wall = new Wall(id);
			// When two callers miss at once, both end up with whichever Wall was stored first.
			Wall existing = walls.putIfAbsent(id, wall);
			if (existing != null) {
				wall = existing;
			}
		}
		return wall;
	}

	/**
	 * The board being viewed. Until one is chosen it is the current room's group, or the default
	 * group.
	 */
	public RoomGroupCG getFocusRoomGroup() {
		// Chosen once and then kept. A later room change does not move the focus unless a setter
		// does.
		if (focusRoomGroup == null) {
			if (engine.roomManager.getCurrentRoom() != null && engine.roomManager.getCurrentRoom().getRoomGroup() != null) {
				focusRoomGroup = engine.roomManager.getCurrentRoom().getRoomGroup();
			} else {
				focusRoomGroup = engine.roomManager.getDefaultRoomGroup();
			}
		}
		return focusRoomGroup;
	}

	/**
	 * RoomManager.getRoomGroup(int) returns null for a group it does not know yet; that keeps the
	 * current board.
	 */
	public void setFocusRoomGroup(RoomGroupCG roomGroup) {
		if (roomGroup != null) {
			focusRoomGroup = roomGroup;
		}
	}

	public WallThread getFocusWallThread() {
		return focusWallThread;
	}

	/**
	 * Also moves the board focus to the thread's board when its group is known, and drops a
	 * focused post or response of another thread.
	 */
	public void setFocusWallThread(WallThread thread) {
		focusWallThread = thread;
		// thread.getWall() must not be null. A thread whose group is not known yet leaves the
		// board focus unchanged.
		if (thread != null && thread.getWall().getRoomGroup() != null) {
			focusRoomGroup = thread.getWall().getRoomGroup();
		}
		// The focused response belongs to the focused post, so it is dropped with it. A null
		// thread drops any post whose thread is set.
		if (focusWallPost != null && focusWallPost.getThread() != thread) {
			focusWallPost = null;
			focusWallResponse = null;
		}
	}

	public WallPost getFocusWallPost() {
		return focusWallPost;
	}

	public void setFocusWallPost(WallPost post) {
		focusWallPost = post;
		// A response of another post is dropped; setting a null post drops any response whose post
		// is set.
		if (focusWallResponse != null && focusWallResponse.getPost() != post) {
			focusWallResponse = null;
		}
	}

	public WallResponse getFocusWallResponse() {
		return focusWallResponse;
	}

	public void setFocusWallResponse(WallResponse response) {
		focusWallResponse = response;
	}

	/**
	 * Page start (p_s) of the last thread list received; 0 or less means the first page.
	 */
	public int getThreadIndex() {
		return threadIndex;
	}

	public void setLastPostsRequestStartingIndex(int index) {
		lastPostsRequestStartingIndex = index;
	}

	public void setPendingNewThreadColor(Color color) {
		pendingNewThreadColor = color;
	}

	public Color getPendingNewThreadColor() {
		return pendingNewThreadColor;
	}

	public void setPendingNewThreadImagePath(String imagePath) {
		pendingNewThreadImagePath = imagePath;
	}

	public String getPendingNewThreadImagePath() {
		return pendingNewThreadImagePath;
	}

	/**
	 * Asks for the thread's basic info (name, content, creator, picture) once, if the name or the
	 * content is still empty.
	 */
	public void lookupThreadIfEmpty(WallThread thread) {
		if (isEmpty(thread.getName()) || isEmpty(thread.getContent())) {
			// The flag is set before asking, so a reply that leaves the fields empty does not
			// start a second request.
			if (!thread.hasBasicLookupBeenRequested()) {
				thread.setBasicLookupRequested();
				engine.netManager.getBasicThread(thread.getWall().getId(), thread.getId());
			}
		}
	}

	/**
	 * A post is looked up through its thread; the basic-thread reply may carry the post too.
	 */
	public void lookupPostIfEmpty(WallPost post) {
		if (isEmpty(post.getContent())) {
			lookupThreadIfEmpty(post.getThread());
		}
	}

	public void lookupResponseIfEmpty(WallResponse response) {
		if (isEmpty(response.getContent())) {
			lookupThreadIfEmpty(response.getThread());
		}
	}

	/**
	 * First page of a card table, built the way CardTable pages forward: the profile's own tiles,
	 * the focused board's tiles, the favourite rooms (held on self) or the top room groups.
	 */
	public void loadInitialRoomGroups(CardTable table) {
		if (table.tableType == CardTable.CardTableType.THREADS) {
			if (table.isUserTileCreatedList()) {
				engine.netManager.getUserCreatedThreads(0);
			} else {
				engine.netManager.getTopThreads(getFocusRoomGroup(), 0, table.getCurrentPageCards());
			}
		} else if (table.tableType == CardTable.CardTableType.ROOMS) {
			if (table.isUserFavedRoomList()) {
				// A copy, so the table never shares or changes self's favourites list.
				table.onNewRoomGroups(new ArrayList<RoomGroupCG>(engine.initializer.getSelf().favorites), true);
			} else {
				engine.netManager.getTopRoomGroupsCG(0, table.getCurrentPageCards());
			}
		} else {
			table.loadInitialObjects();
		}
	}

	/**
	 * Called by the content agreement popups right after the terms are agreed: the new-content
	 * popup whose submit was waiting is brought up (it stays as it is if already open, so the user
	 * can send again), and the request flags are cleared.
	 */
	public void onSubmissionTermsAgreed() {
		// Only one popup opens, and the thread request goes before the post and reply requests.
		// All three flags are cleared in every case.
		if (threadSubmitRequested) {
			openIfClosed(EngineController.FragmentStateType.NEW_THREAD);
		} else if (postSubmitRequested) {
			openIfClosed(EngineController.FragmentStateType.NEW_POST);
		} else if (replySubmitRequested) {
			openIfClosed(EngineController.FragmentStateType.NEW_RESPONSE);
		}
		threadSubmitRequested = false;
		postSubmitRequested = false;
		replySubmitRequested = false;
	}

	private void openIfClosed(EngineController.FragmentStateType type) {
		FragmentBase fragment = engine.game.getFragment(type);
		// Opens the fragment only when it is neither opening nor fully open.
		if (fragment == null || !(fragment.opening || fragment.fullyOpen)) {
			engine.game.openFragment(type, false);
		}
	}

	/*
	 * Replies and pushes, called from DispatchHandler.
	 */

	public void onTopThreadsRequestReceived(ISFSObject params) {
		List<WallThread> threads = readThreads(params);
		// A reply without p_s resets the index to the first page.
		threadIndex = getInt(params, "p_s", 0);
		SmartLog.log("WallManager onTopThreadsRequestReceived threads: " + threads.size());
		engine.game.onNewWallThreads(threads, isMaxReached(params, threads.size()));
	}

	/**
	 * The request's uid_th names the profile user, the creator of every listed thread.
	 */
	public void onUserCreatedThreadsRequestReceived(ISFSObject params) {
		List<WallThread> threads = readThreads(params);
		threadIndex = getInt(params, "p_s", 0);
		if (params.containsKey("uid_th")) {
			UserCG creator = engine.initializer.getUser(params.getInt("uid_th"));
			for (WallThread thread : threads) {
				// Only threads whose creator is still unknown get the profile user.
				if (thread.getCreator() == null) {
					thread.setCreator(creator);
				}
			}
		}
		engine.game.onNewUserCreatedWallThreads(threads, isMaxReached(params, threads.size()));
	}

	/**
	 * Fills in the graph only (views read the objects); the reply may also carry posts and
	 * responses of the thread.
	 */
	public void onBasicThreadReceived(ISFSObject params) {
		// The returned lists are dropped; the cached objects are updated in place, and views read
		// from them.
		readThreads(params);
		readPosts(params);
		readResponses(params);
	}

	public void onFavThreadsRequestReceived(ISFSObject params) {
		List<WallThread> threads = readThreads(params);
		for (WallThread thread : threads) {
			// Every thread in this list counts as liked by self, overriding any t_lkd_N it
			// carried.
			thread.setLiked(true);
		}
		engine.game.onFavWallThreads(threads, isMaxReached(params, threads.size()));
	}

	/**
	 * The list replaces the shown posts when it is the first page or the jump to the end
	 * (p_s 9999999).
	 */
	public void onTopPostsRequestReceived(ISFSObject params) {
		List<WallPost> posts = readPosts(params);
		// Without p_s, the start saved by setLastPostsRequestStartingIndex when the request went
		// out is used.
		int start = getInt(params, "p_s", lastPostsRequestStartingIndex);
		boolean clear = start <= 0 || start == 9999999;
		SmartLog.log("WallManager onTopPostsRequestReceived posts: " + posts.size() + " clear: " + clear);
		engine.game.onNewThreadPosts(posts, clear);
		// Cleared after the posts are handed over, so another page can be asked for.
		engine.game.setPostsGetPending(false);
	}

	public void onLikedPostsRequestReceived(ISFSObject params) {
		List<WallPost> posts = readPosts(params);
		for (WallPost post : posts) {
			post.setLiked(true);
		}
		engine.game.onFavThreadPosts(posts);
	}

	/**
	 * The request asks for all responses of one post, so the list size is its response count.
	 */
	public void onResponsesRequestReceived(ISFSObject params) {
		List<WallResponse> responses = readResponses(params);
		// The count is set only when all three ids are echoed. It equals the number read, which
		// stops at 1000.
		if (params.containsKey("rg_id") && params.containsKey("th_id") && params.containsKey("po_id")) {
			getWall(params.getInt("rg_id")).getWallThread(params.getInt("th_id")).getWallPost(params.getInt("po_id"))
					.setResponseCount(responses.size());
		}
		engine.game.onNewPostResponses(responses);
	}

	public void onNewThreadAlert(ISFSObject params) {
		List<WallThread> threads = readThreads(params);
		// Only the first entry of an alert gets a popover.
		if (threads.size() > 0) {
			engine.popoverManager.newThread(threads.get(0));
		}
	}

	public void onNewPostAlert(ISFSObject params) {
		List<WallPost> posts = readPosts(params);
		if (posts.size() > 0) {
			engine.popoverManager.newPost(posts.get(0));
		}
	}

	public void onNewResponseAlert(ISFSObject params) {
		List<WallResponse> responses = readResponses(params);
		if (responses.size() > 0) {
			engine.popoverManager.newResponse(responses.get(0));
		}
	}

	/**
	 * new_th_id is the created thread (or the thread entry t_id_0 when sent; otherwise the echoed
	 * rg_id, th_t, t_c and i_a fill it in); rnd is the number the picture upload names its files
	 * with. The chosen colour is applied locally and a scheduled picture is uploaded under the new
	 * id.
	 */
	public void onSubmitThreadSuccess(ISFSObject params) {
		// Cleared first, so a reply without a usable id still ends the pending submit.
		threadSubmitRequested = false;
		List<WallThread> threads = readThreads(params);

		// Without rg_id the focused board is used, or -1 when there is none.
		int wallId = getInt(params, "rg_id", getFocusRoomGroup() == null ? -1 : getFocusRoomGroup().getId());
		// new_th_id wins over t_id_0 when both are sent. -1 when neither is present skips the
		// thread update.
		int threadId = getInt(params, "new_th_id", threads.size() > 0 ? threads.get(0).getId() : -1);
		if (threadId > -1) {
			WallThread thread = threads.size() > 0 ? threads.get(0) : getWall(wallId).getWallThread(threadId);
			// The echoed fields are used only when no thread entry came back. The create time is
			// then the local clock.
			if (threads.size() == 0) {
				if (params.containsKey("th_t")) {
					thread.setName(params.getUtfString("th_t"));
				}
				if (params.containsKey("t_c")) {
					thread.setContent(params.getUtfString("t_c"));
				}
				thread.setAnonymous(getBool(params, "i_a", false));
				thread.setCreateTime(System.currentTimeMillis());
			}
			if (thread.getCreator() == null) {
				thread.setCreator(engine.initializer.getSelf());
			}
			// The chosen colour only fills in when the reply sent none.
			if (thread.getColor() == null && pendingNewThreadColor != null) {
				thread.setColor(pendingNewThreadColor);
			}
			// getUploadRandom falls back to a fresh random number when rnd is absent.
			if (engine.assetUploader.checkThreadFeaturePickUpload(getUploadRandom(params), threadId)) {
				engine.assetUploader.setThreadFeaturePicUploadScheduled(false);
			}
		}
		// The pending colour and picture path are cleared even when no thread id came back.
		pendingNewThreadColor = null;
		pendingNewThreadImagePath = null;

		engine.game.onSubmitThreadSuccess();
		// The board is loaded again, so the new tile shows among the others.
		engine.game.clearWallCardTable();
		engine.game.goToMainWallTab();
	}

	/**
	 * new_po_id is the created post; rg_id, th_id, t_c and i_a are the echoed request.
	 */
	public void onSubmitPostSuccess(ISFSObject params) {
		postSubmitRequested = false;
		int postId = getInt(params, "new_po_id", -1);
		if (postId > -1 && params.containsKey("rg_id") && params.containsKey("th_id")) {
			WallThread thread = getWall(params.getInt("rg_id")).getWallThread(params.getInt("th_id"));
			WallPost post = thread.getWallPost(postId);
			if (params.containsKey("t_c")) {
				post.setContent(params.getUtfString("t_c"));
			}
			post.setAnonymous(getBool(params, "i_a", false));
			// Always self, overriding any creator the post already had.
			post.setCreator(engine.initializer.getSelf());
			post.setCreateTime(System.currentTimeMillis());
			// A local count. The next po list or t_pc_N for the thread overwrites it.
			thread.setPostCount(thread.getPostCount() + 1);

			if (engine.assetUploader.checkPostFeaturePickUpload(getUploadRandom(params), thread.getId(), postId)) {
				engine.assetUploader.setPostFeaturePicUploadScheduled(false);
			}
		}
		engine.game.onSubmitPostSuccess();
	}

	/**
	 * new_re_id is the created response; rg_id, th_id, po_id, po_c and i_a are the echoed request.
	 */
	public void onSubmitResponseSuccess(ISFSObject params) {
		replySubmitRequested = false;
		int responseId = getInt(params, "new_re_id", -1);
		if (responseId > -1 && params.containsKey("rg_id") && params.containsKey("th_id") && params.containsKey("po_id")) {
			WallThread thread = getWall(params.getInt("rg_id")).getWallThread(params.getInt("th_id"));
			WallPost post = thread.getWallPost(params.getInt("po_id"));
			WallResponse response = post.getResponse(responseId);
			if (params.containsKey("po_c")) {
				response.setContent(params.getUtfString("po_c"));
			}
			response.setAnonymous(getBool(params, "i_a", false));
			response.setCreator(engine.initializer.getSelf());
			response.setCreateTime(System.currentTimeMillis());
			// A local count. The next po_rc_N for the post overwrites it.
			post.setResponseCount(post.getResponseCount() + 1);

			if (engine.assetUploader.checkResponseFeaturePickUpload(getUploadRandom(params), post.getId(), thread.getId(), responseId)) {
				engine.assetUploader.setResponseFeaturePicUploadScheduled(false);
			}
		}
		engine.game.onSubmitResponseSuccess();
	}

	/**
	 * Reply to getBoardModerationActions: the user-history keys (ma_id_N, ma_act_N, ma_uid_N as
	 * the content's creator, ma_un_N, ma_uav_N, ma_mid_N, ma_mun_N, ma_t_N, ma_cmt_N, "now") plus
	 * the content ma_wid_N, ma_tid_N and the optional ma_pid_N, ma_rid_N (-1 or absent for a
	 * thread or post) and ma_c_N (its text). A reply for page_start 0 replaces the list.
	 */
	public void onBoardModActionsReceived(ISFSObject params) {
		long now = params.containsKey("now") ? params.getLong("now") : System.currentTimeMillis();
		// A missing page_start counts as the first page and replaces the list.
		boolean clear = getInt(params, "page_start", 0) <= 0;

		List<SlideBase> slides = new ArrayList<SlideBase>();
		for (int i = 0; i < 1000; i++) {
			if (!params.containsKey("ma_id_" + i)) {
				break;
			}
			UserCG creator = engine.initializer.readIndexedUser(params, "ma_uid_", "ma_un_", "ma_uav_", i);
			UserCG mod = engine.initializer.readIndexedUser(params, "ma_mid_", "ma_mun_", null, i);
			long time = params.containsKey("ma_t_" + i) ? params.getLong("ma_t_" + i) : now;
			String text = params.getUtfString("ma_c_" + i);

			Object content = null;
			if (params.containsKey("ma_wid_" + i) && params.containsKey("ma_tid_" + i)) {
				WallThread thread = getWall(params.getInt("ma_wid_" + i)).getWallThread(params.getInt("ma_tid_" + i));
				int postId = getInt(params, "ma_pid_" + i, -1);
				int responseId = getInt(params, "ma_rid_" + i, -1);
				// A response needs both ids. A response id without a post id falls through to the
				// thread.
				if (postId > -1 && responseId > -1) {
					WallResponse response = thread.getWallPost(postId).getResponse(responseId);
					fillModActionContent(response.getContent(), text, response, creator);
					content = response;
				} else if (postId > -1) {
					WallPost post = thread.getWallPost(postId);
					fillModActionContent(post.getContent(), text, post, creator);
					content = post;
				} else {
					// For a thread, the history text fills the name, not the content.
					fillModActionContent(thread.getName(), text, thread, creator);
					content = thread;
				}
			}

			SlideModAction slide = new SlideModAction(engine);
			slide.init(creator, mod, content, params.getUtfString("ma_act_" + i), params.getUtfString("ma_cmt_" + i),
					PopoverManager.getTimeAgoString(now, time), params.getInt("ma_id_" + i), 0, 0, engine.mindim, null);
			slides.add(slide);
		}

		engine.game.onBoardModActionsReceived(slides, clear);
	}

	/**
	 * The history's text and creator only fill in what the content does not know yet (the text is
	 * the name for a thread).
	 */
	private void fillModActionContent(String known, String text, Object content, UserCG creator) {
		// A known text is never replaced, and a null text changes nothing.
		if (isEmpty(known) && text != null) {
			if (content instanceof WallThread) {
				((WallThread)content).setName(text);
			} else if (content instanceof WallPost) {
				((WallPost)content).setContent(text);
			} else if (content instanceof WallResponse) {
				((WallResponse)content).setContent(text);
			}
		}
		// The creator only fills a content whose creator is still unknown.
		if (creator != null) {
			if (content instanceof WallThread && ((WallThread)content).getCreator() == null) {
				((WallThread)content).setCreator(creator);
			} else if (content instanceof WallPost && ((WallPost)content).getCreator() == null) {
				((WallPost)content).setCreator(creator);
			} else if (content instanceof WallResponse && ((WallResponse)content).getCreator() == null) {
				((WallResponse)content).setCreator(creator);
			}
		}
	}

	/*
	 * Payload parsing. Every field key is optional apart from the id; a missing field leaves what
	 * the object already holds.
	 */

	/**
	 * Thread entries: t_id_N, t_rg_N (board; default rg_id), t_ord_N (default p_s + N), t_n_N
	 * (name), t_c_N (content), t_uid_N / t_un_N / t_uav_N (creator), t_ip_N (picture, "" for none),
	 * t_col_N (hex colour), t_lc_N (likes), t_lkd_N (liked by self), t_pc_N (posts), t_cm_N (create
	 * millis), t_hid_N (hidden), t_anon_N (anonymous).
	 */
	List<WallThread> readThreads(ISFSObject params) {
		List<WallThread> threads = new ArrayList<WallThread>();
		int wallId = getInt(params, "rg_id", -1);
		int pageStart = getInt(params, "p_s", 0);
		for (int i = 0; i < 1000; i++) {
			if (!params.containsKey("t_id_" + i)) {
				break;
			}
			// Without t_rg_N or rg_id, the thread goes under board -1.
			WallThread thread = getWall(getInt(params, "t_rg_" + i, wallId)).getWallThread(params.getInt("t_id_" + i));
			// The default order follows the page: p_s 20 makes entry 3 order 23.
			thread.setOrderId(getInt(params, "t_ord_" + i, pageStart + i));
			if (params.containsKey("t_n_" + i)) {
				thread.setName(params.getUtfString("t_n_" + i));
			}
			if (params.containsKey("t_c_" + i)) {
				thread.setContent(params.getUtfString("t_c_" + i));
			}
			UserCG creator = engine.initializer.readIndexedUser(params, "t_uid_", "t_un_", "t_uav_", i);
			if (creator != null) {
				thread.setCreator(creator);
			}
			if (params.containsKey("t_ip_" + i)) {
				String path = params.getUtfString("t_ip_" + i);
				// The image is rebuilt when the path changed, or when a non-empty path has no
				// image. The same path with an image is not loaded again; "" sets the image to
				// null.
				if (!path.equals(thread.getImagePath()) || (path.length() > 0 && thread.getThreadFeatureImage() == null)) {
					thread.setImagePath(path);
					ThreadFeatureImage image = null;
					if (path.length() > 0) {
						image = new ThreadFeatureImage(engine);
						image.setImageName(path);
						engine.assetCacher.loadThreadFeatureImage(path, image);
					}
					thread.setThreadFeatureImage(image);
				}
			}
			// An empty colour string keeps the colour the thread already has.
			if (params.containsKey("t_col_" + i) && params.getUtfString("t_col_" + i).length() > 0) {
				thread.setColor(Color.valueOf(params.getUtfString("t_col_" + i)));
			}
			// Each fallback is the current value, so an absent key leaves the field as it is.
			thread.setLikeCount(getInt(params, "t_lc_" + i, thread.getLikeCount()));
			thread.setLiked(getBool(params, "t_lkd_" + i, thread.isLiked()));
			thread.setPostCount(getInt(params, "t_pc_" + i, thread.getPostCount()));
			thread.setCreateTime(getLong(params, "t_cm_" + i, thread.getCreateTime()));
			thread.setHidden(getBool(params, "t_hid_" + i, thread.isHidden()));
			thread.setAnonymous(getBool(params, "t_anon_" + i, thread.isAnonymous()));
			threads.add(thread);
		}
		return threads;
	}

	/**
	 * Post entries: po_id_N, po_rg_N / po_th_N (board and thread; default rg_id / th_id), po_ord_N
	 * (default p_s + N), po_c_N, po_uid_N / po_un_N / po_uav_N, po_ip_N, po_lc_N, po_lkd_N,
	 * po_rc_N (responses), po_cm_N, po_hid_N, po_anon_N.
	 */
	List<WallPost> readPosts(ISFSObject params) {
		List<WallPost> posts = new ArrayList<WallPost>();
		int wallId = getInt(params, "rg_id", -1);
		int threadId = getInt(params, "th_id", -1);
		int pageStart = getInt(params, "p_s", 0);
		for (int i = 0; i < 1000; i++) {
			if (!params.containsKey("po_id_" + i)) {
				break;
			}
			// Without po_rg_N / po_th_N, the echoed rg_id / th_id place the post, or -1 when those
			// are absent too.
			WallThread thread = getWall(getInt(params, "po_rg_" + i, wallId)).getWallThread(getInt(params, "po_th_" + i, threadId));
			WallPost post = thread.getWallPost(params.getInt("po_id_" + i));
			post.setOrderId(getInt(params, "po_ord_" + i, pageStart + i));
			if (params.containsKey("po_c_" + i)) {
				post.setContent(params.getUtfString("po_c_" + i));
			}
			UserCG creator = engine.initializer.readIndexedUser(params, "po_uid_", "po_un_", "po_uav_", i);
			if (creator != null) {
				post.setCreator(creator);
			}
			if (params.containsKey("po_ip_" + i)) {
				String path = params.getUtfString("po_ip_" + i);
				if (!path.equals(post.getImagePath()) || (path.length() > 0 && post.getImage() == null)) {
					post.setImagePath(path);
					PostFeatureImage image = null;
					if (path.length() > 0) {
						image = new PostFeatureImage(engine);
						image.setImageName(path);
						engine.assetCacher.loadPostFeatureImage(path, image);
					}
					post.setImage(image);
				}
			}
			post.setLikeCount(getInt(params, "po_lc_" + i, post.getLikeCount()));
			post.setLiked(getBool(params, "po_lkd_" + i, post.isLiked()));
			post.setResponseCount(getInt(params, "po_rc_" + i, post.getResponseCount()));
			post.setCreateTime(getLong(params, "po_cm_" + i, post.getCreateTime()));
			post.setHidden(getBool(params, "po_hid_" + i, post.isHidden()));
			post.setAnonymous(getBool(params, "po_anon_" + i, post.isAnonymous()));
			posts.add(post);
		}
		return posts;
	}

	/**
	 * Response entries: re_id_N, re_rg_N / re_th_N / re_po_N (default rg_id / th_id / po_id),
	 * re_c_N, re_uid_N / re_un_N / re_uav_N, re_ip_N, re_lc_N, re_lkd_N, re_cm_N, re_hid_N,
	 * re_anon_N.
	 */
	List<WallResponse> readResponses(ISFSObject params) {
		List<WallResponse> responses = new ArrayList<WallResponse>();
		int wallId = getInt(params, "rg_id", -1);
		int threadId = getInt(params, "th_id", -1);
		int postId = getInt(params, "po_id", -1);
		for (int i = 0; i < 1000; i++) {
			if (!params.containsKey("re_id_" + i)) {
				break;
			}
			WallThread thread = getWall(getInt(params, "re_rg_" + i, wallId)).getWallThread(getInt(params, "re_th_" + i, threadId));
			// Each id falls back to the echoed request, or -1, so a bare reply places responses
			// under -1 nodes.
			WallResponse response = thread.getWallPost(getInt(params, "re_po_" + i, postId)).getResponse(params.getInt("re_id_" + i));
			if (params.containsKey("re_c_" + i)) {
				response.setContent(params.getUtfString("re_c_" + i));
			}
			UserCG creator = engine.initializer.readIndexedUser(params, "re_uid_", "re_un_", "re_uav_", i);
			if (creator != null) {
				response.setCreator(creator);
			}
			if (params.containsKey("re_ip_" + i)) {
				String path = params.getUtfString("re_ip_" + i);
				if (!path.equals(response.getImagePath()) || (path.length() > 0 && response.getImage() == null)) {
					response.setImagePath(path);
					ResponseFeatureImage image = null;
					if (path.length() > 0) {
						image = new ResponseFeatureImage(engine);
						image.setImageName(path);
						engine.assetCacher.loadResponseFeatureImage(path, image);
					}
					response.setImage(image);
				}
			}
			response.setLikeCount(getInt(params, "re_lc_" + i, response.getLikeCount()));
			response.setLiked(getBool(params, "re_lkd_" + i, response.isLiked()));
			response.setCreateTime(getLong(params, "re_cm_" + i, response.getCreateTime()));
			response.setHidden(getBool(params, "re_hid_" + i, response.isHidden()));
			response.setAnonymous(getBool(params, "re_anon_" + i, response.isAnonymous()));
			responses.add(response);
		}
		return responses;
	}

	/**
	 * "max" when sent; otherwise a page shorter than the requested p_s..p_e range is the last one.
	 */
	private boolean isMaxReached(ISFSObject params, int received) {
		if (params.containsKey("max")) {
			// An explicit "max" overrides the size check.
			return params.getBool("max");
		}
		if (params.containsKey("p_s") && params.containsKey("p_e")) {
			// For p_s 20 and p_e 40, fewer than 20 entries means the last page.
			return received < params.getInt("p_e") - params.getInt("p_s");
		}
		// Without a range, only an empty page ends the list.
		return received == 0;
	}

	private int getUploadRandom(ISFSObject params) {
		// Java evaluates the fallback first, so a number is drawn from the generator even when rnd
		// is present. The fallback is in 0..999999.
		return getInt(params, "rnd", engine.generator.nextInt(1000000));
	}

	private static boolean isEmpty(String s) {
		// null and "" both count as empty.
		return s == null || s.length() < 1;
	}

	private static int getInt(ISFSObject params, String key, int fallback) {
		return params.containsKey(key) ? params.getInt(key) : fallback;
	}

	private static long getLong(ISFSObject params, String key, long fallback) {
		return params.containsKey(key) ? params.getLong(key) : fallback;
	}

	private static boolean getBool(ISFSObject params, String key, boolean fallback) {
		return params.containsKey(key) ? params.getBool(key) : fallback;
	}
}
