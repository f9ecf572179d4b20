/*
 * Private-message store of the game-server stand-in (plain; no game rules): it holds the messages
 * of the data file's "mail" list, keeps the ones clients send, forgets deleted conversations and
 * answers the overview and thread requests from what it holds, in the msg_N form the client reads.
 * A message in the data file's "mail_later" list is delivered (kept and pushed as
 * Messaging.newMsgAlrt) after the client's next sent message, as if someone wrote back.
 */
package standin;

import com.badlogic.gdx.utils.JsonValue;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.entities.User;

public class Mailbox {

    /** One message. */
    public static class Mail {
        public long id, time;
        public int from, to;
        public String text;
        public boolean viewed;
    }

    private final GameServer server;
    private final List<Mail> mail = new ArrayList<>();
    private final List<Mail> later = new ArrayList<>();
    private long nextId = 900000;

    Mailbox(GameServer server) {
        this.server = server;
        reset();
    }

    /** Back to the data file's messages (for tests that need a known mailbox). */
    public synchronized void reset() {
        mail.clear();
        later.clear();
        read(server.data.get("mail"), mail);
        read(server.data.get("mail_later"), later);
    }

    private static void read(JsonValue list, List<Mail> into) {
        for (JsonValue m = list == null ? null : list.child; m != null; m = m.next) {
            Mail one = new Mail();
            one.id = m.getLong("id");
            one.from = m.getInt("from");
            one.to = m.getInt("to");
            one.text = m.getString("text");
            one.time = m.getLong("time", System.currentTimeMillis());
            one.viewed = m.getBoolean("viewed", false);
            into.add(one);
        }
    }

    /**
     * Adds what a messaging request asks for to its reply; returns the alert to push after the reply,
     * if one is due.
     */
    synchronized ISFSObject answer(User user, String cmd, ISFSObject request, SFSObject reply) {
        int self = user.getVariable("uid") == null ? -1 : user.getVariable("uid").getIntValue();
        int other = request.containsKey("other_id") ? request.getInt("other_id") : -1;
        if (cmd.equals("Messaging.getOverview")) {
            Map<Integer, Mail> newest = new LinkedHashMap<>();
            for (Mail m : mail) {
                if (m.from == self || m.to == self) {
                    int with = m.from == self ? m.to : m.from;
                    newest.remove(with);
                    newest.put(with, m);
                }
            }
            put(new ArrayList<>(newest.values()), self, reply);
        } else if (cmd.equals("Messaging.getThread")) {
            List<Mail> thread = new ArrayList<>();
            for (Mail m : mail) {
                if ((m.from == self && m.to == other) || (m.from == other && m.to == self)) {
                    thread.add(m);
                }
            }
            put(thread, self, reply);
        } else if (cmd.equals("Messaging.setThreadViewed")) {
            for (Mail m : mail) {
                if (m.from == other && m.to == self) {
                    m.viewed = true;
                }
            }
        } else if (cmd.equals("$Messaging.deleteCor")) {
            mail.removeIf(m -> (m.from == self || m.to == self) && (other == -9999 || m.from == other || m.to == other));
        } else if (cmd.equals("Messaging.sendMes") && request.containsKey("msg") && reply.getBool("success")) {
            Mail m = new Mail();
            m.id = nextId++;
            m.from = self;
            m.to = other;
            m.text = request.getUtfString("msg");
            m.time = System.currentTimeMillis();
            mail.add(m);
            if (!later.isEmpty()) {
                Mail alert = later.remove(0);
                alert.time = System.currentTimeMillis() + 1;
                mail.add(alert);
                SFSObject push = new SFSObject();
                List<Mail> one = new ArrayList<>();
                one.add(alert);
                put(one, self, push);
                return push;
            }
        }
        return null;
    }

    /** msg_N keys from 0, with the other party's name and picture. */
    private void put(List<Mail> list, int self, SFSObject into) {
        for (int i = 0; i < list.size(); i++) {
            Mail m = list.get(i);
            SFSObject other = server.userInfo(m.from == self ? m.to : m.from);
            into.putUtfString("msg_" + i, m.text);
            into.putInt("msg_tu_" + i, m.to);
            into.putInt("msg_fu_" + i, m.from);
            into.putLong("msg_id_" + i, m.id);
            into.putLong("msg_t_" + i, m.time);
            into.putBool("msg_viewed_" + i, m.viewed || m.from == self);
            if (other.containsKey("un")) {
                into.putUtfString("msg_un_" + i, other.getUtfString("un"));
                into.putUtfString("msg_av_" + i, other.containsKey("avatar_path") ? other.getUtfString("avatar_path") : "");
            }
        }
    }
}
