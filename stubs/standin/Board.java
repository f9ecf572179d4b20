/*
 * Board store of the game-server stand-in (plain; no game rules): it keeps the tiles, posts and
 * responses clients submit (giving each a new id) and the content they hide, and adds them to the
 * later list replies, after the data file's entries, in the t_* / po_* / re_* form the client
 * reads (WallManager). A kept tile carries the picture name the client uploads for it. Once a
 * client clears its activity feed ($Feed.del with af), later feed replies hold no entries.
 */
package standin;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sfs2x.client.entities.User;

public class Board {

    private final List<SFSObject> threads = new ArrayList<>();
    private final List<SFSObject> posts = new ArrayList<>();
    private final List<SFSObject> responses = new ArrayList<>();
    /** Hidden content as "wall/thread/post/response" (-1 for none). */
    private final Set<String> hidden = new HashSet<>();
    private int nextId = 900;
    private boolean feedCleared;

    /** Forgets what clients submitted and hid (for tests that need the data file's board). */
    public synchronized void reset() {
        threads.clear();
        posts.clear();
        responses.clear();
        hidden.clear();
        feedCleared = false;
    }

    synchronized void answer(User user, String cmd, ISFSObject request, SFSObject reply) {
        int self = user.getVariable("uid") == null ? -1 : user.getVariable("uid").getIntValue();
        int wall = get(request, "rg_id"), thread = get(request, "th_id"), post = get(request, "po_id");
        long now = System.currentTimeMillis();
        if (cmd.equals("$Wall.submitThread")) {
            int id = nextId++;
            int rnd = 1000 + id;
            reply.putInt("new_th_id", id);
            reply.putInt("rnd", rnd);
            SFSObject t = entry("rg", wall, "id", id, "uid", self, "n", request.getUtfString("th_t"), "c", request.getUtfString("t_c"),
                    "anon", request.getBool("i_a"), "cm", now);
            if (request.containsKey("col")) {
                t.putUtfString("col", request.getUtfString("col"));
            }
            if (picture(request, "") != null) {
                t.putUtfString("ip", "threadFeaturePicTn@" + id + "@" + rnd + "@.nqjpg");
            }
            threads.add(t);
        } else if (cmd.equals("$Wall.submitPost")) {
            int id = nextId++;
            reply.putInt("new_po_id", id);
            reply.putInt("rnd", 1000 + id);
            posts.add(entry("rg", wall, "th", thread, "id", id, "uid", self, "c", request.getUtfString("t_c"), "anon", request.getBool("i_a"), "cm", now,
                    "ip", picture(request, "postFeaturePicTn@" + id + "@" + thread + "@" + (1000 + id) + "@.nqjpg")));
        } else if (cmd.equals("$Wall.submitResponse")) {
            int id = nextId++;
            reply.putInt("new_re_id", id);
            reply.putInt("rnd", 1000 + id);
            responses.add(entry("rg", wall, "th", thread, "po", post, "id", id, "uid", self, "c", request.getUtfString("po_c"),
                    "anon", request.getBool("i_a"), "cm", now,
                    "ip", picture(request, "respFeaturePicTn@" + id + "@" + thread + "@" + post + "@" + (1000 + id) + "@.nqjpg")));
        } else if (cmd.equals("$Wall.HidCon")) {
            hidden.add(get(request, "wid") + "/" + get(request, "tid") + "/" + get(request, "pid") + "/" + get(request, "rid"));
        } else if (cmd.equals("$Feed.del") && request.containsKey("af") && request.getBool("af")) {
            feedCleared = true;
        } else if (cmd.equals("$Feed.getFeed") && feedCleared) {
            reply.getKeys().removeIf(key -> key.startsWith("f_") || key.startsWith("rid") || key.startsWith("badge_") || key.startsWith("icon_"));
        } else if (cmd.equals("$Wall.getTopThreads")) {
            add(threads, "t_", "rg", wall, null, 0, null, 0, reply);
        } else if (cmd.equals("$Wall.getTopPosts")) {
            add(posts, "po_", "rg", wall, "th", thread, null, 0, reply);
        } else if (cmd.equals("$Wall.getResponses")) {
            add(responses, "re_", "rg", wall, "th", thread, "po", post, reply);
        }
        markHidden(reply, wall, thread, post);
    }

    /** The kept entries of the asked list, numbered on from the data file's last one. */
    private static void add(List<SFSObject> kept, String prefix, String k1, int v1, String k2, int v2, String k3, int v3, SFSObject reply) {
        int n = 0;
        while (reply.containsKey(prefix + "id_" + n)) {
            n++;
        }
        for (SFSObject e : kept) {
            if (e.getInt(k1) == v1 && (k2 == null || e.getInt(k2) == v2) && (k3 == null || e.getInt(k3) == v3)) {
                for (String key : e.getKeys()) {
                    reply.put(prefix + key + "_" + n, e.get(key));
                }
                n++;
            }
        }
    }

    /** Sets t_hid_N / po_hid_N / re_hid_N of the listed content: whether it was hidden. */
    private void markHidden(SFSObject reply, int wall, int thread, int post) {
        for (int n = 0; reply.containsKey("t_id_" + n); n++) {
            reply.putBool("t_hid_" + n, hidden.contains(or(reply, "t_rg_" + n, wall) + "/" + reply.getInt("t_id_" + n) + "/-1/-1"));
        }
        for (int n = 0; reply.containsKey("po_id_" + n); n++) {
            reply.putBool("po_hid_" + n, hidden.contains(or(reply, "po_rg_" + n, wall) + "/" + or(reply, "po_th_" + n, thread) + "/" + reply.getInt("po_id_" + n) + "/-1"));
        }
        for (int n = 0; reply.containsKey("re_id_" + n); n++) {
            reply.putBool("re_hid_" + n, hidden.contains(or(reply, "re_rg_" + n, wall) + "/" + or(reply, "re_th_" + n, thread) + "/"
                    + or(reply, "re_po_" + n, post) + "/" + reply.getInt("re_id_" + n)));
        }
    }

    private static SFSObject entry(Object... keysAndValues) {
        SFSObject e = new SFSObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                e.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return e;
    }

    /** The name the client uploads the picture of new content under, when it sends one. */
    private static String picture(ISFSObject request, String name) {
        return request.containsKey("i_p") && request.getUtfString("i_p").length() > 0 ? name : null;
    }

    private static int get(ISFSObject params, String key) {
        return params.containsKey(key) ? params.getInt(key) : -1;
    }

    private static int or(SFSObject params, String key, int fallback) {
        return params.containsKey(key) ? params.getInt(key) : fallback;
    }
}
