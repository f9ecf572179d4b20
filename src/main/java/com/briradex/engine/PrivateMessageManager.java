/*
 * Turns private-message payloads from the server into cached PrivateMessage and
 * PrivateMessageThread objects, and passes the results to the game layer. getMessages reads the
 * numbered msg_ keys of a payload and reuses one object per message id through getMessage. Along
 * the way it updates the names, avatars and to/from links of the users involved. Each dispatch
 * handler then sends that list to a different place: the first message goes to the game as a
 * new-message alert, a thread payload fills the thread of the other participant, and an overview
 * payload refills overviewMessages and marks threads and bubbles. init must run before the focus
 * thread is read, because it creates the placeholder thread under key -1.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.network.PrivateMessageThread;
import com.briradex.engine.orm.UserCG;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateMessageManager {

	/**
	 * Supplies the network manager, user lookup through initializer, the game callbacks and
	 * bubbleGuide.
	 */
	EngineController engine;
	
	/**
	 * Keyed by message id, so a message that arrives in several payloads updates the same object;
	 * nothing here removes entries.
	 */
	Map<Long, PrivateMessage> allMessages;
	/**
	 * Keyed by the id of the other participant; key -1 holds the placeholder thread made by init.
	 */
	Map<Integer, PrivateMessageThread> allMessageThreads;
	PrivateMessageThread emptyPrivateMessageThread;
	PrivateMessageThread focusPrivateMessageThread;
	List<PrivateMessage> overviewMessages;
	
	public PrivateMessageManager(EngineController engine) {
		this.engine = engine;
		allMessages = new HashMap<Long, PrivateMessage>();
		allMessageThreads = new HashMap<Integer, PrivateMessageThread>();
		overviewMessages = new ArrayList<PrivateMessage>();
	}
	
	public void init() {
		// Until init runs, the focus field is null; afterwards it starts as the placeholder
		// thread.
		emptyPrivateMessageThread = getMessageThread(-1);
		focusPrivateMessageThread = emptyPrivateMessageThread;
	}
	
	public List<PrivateMessage> getOverviewMessages() {
		return overviewMessages;
	}

	/**
	 * dispatchedOverviewMessage clears and refills whatever list is held, so a list passed in here
	 * gets changed in place.
	 */
	public void setOverviewMessages(List<PrivateMessage> overviewMessages) {
		this.overviewMessages = overviewMessages;
	}

	public void dispatchedSentMessage(ISFSObject msgOb) {
		// The sent payload is ignored; the overview is requested again from the server instead of
		// adding the message locally.
		engine.netManager.getPrivateMessagesOverview();
	}
	
	public void onNewMessageAlert(ISFSObject msgOb) {
		
		try {
			SmartLog.log("PMManager onNewMessageAlert()", SmartLog.LogFocus.PM);
			// With false the list keeps payload order, so index 0 below is the message read from
			// msg_0.
			List<PrivateMessage> messages = getMessages(msgOb, false);
			SmartLog.log("PMManager onNewMessageAlert size(): " + messages.size(), SmartLog.LogFocus.PM);
			
			if (messages.size() > 0) {
				final PrivateMessage pm = messages.get(0); 

				engine.game.onNewMessage(pm);
			}
		} catch (Exception e) {
			SmartLog.logError("PMManager onNewMessageAlert ERROR", e);
		}		
	}
	
	public void dispatchedMessageThread(ISFSObject msgOb) {

		try {
			SmartLog.log("PMManager dispatchedMessageThread()", SmartLog.LogFocus.PM);
			final List<PrivateMessage> messages = getMessages(msgOb, false);
			SmartLog.log("PMManager messages.size(): " + messages.size(), SmartLog.LogFocus.PM);
			
			if (messages.size() > 0) {
				int otherUserId = -1;
				
				// The pair is compared to getSelf() by reference, and the other participant is
				// whichever user is not self; only the first message is checked, and every message
				// is put into that one thread.
				if (messages.get(0).getFromUser() == engine.initializer.getSelf()) {
					// Self is FROM user so get TO user id
					otherUserId = messages.get(0).getToUser().id;
				} else {
					// Self is TO user so get FROM user id
					otherUserId = messages.get(0).getFromUser().id;
				}
				SmartLog.log("PMManager otherUserId: " + otherUserId, SmartLog.LogFocus.PM);
				
				final PrivateMessageThread messageThread = getMessageThread(otherUserId);
				// setMessages is posted to the libGDX application thread, so the thread's list
				// only changes there; the final captured list is handed over as is.
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						messageThread.setMessages(messages);				
					}
				});
			}
				
			// Each optional colour pair sets the box colour of the user with the given id; an
			// empty string leaves the colour unchanged, and other strings are parsed by
			// Color.valueOf as hex.
			if (msgOb.containsKey("pmBoxC_othId")) {
				String pmBoxColor = msgOb.getUtfString("pmBoxC_oth");
				int otherUserId = msgOb.getInt("pmBoxC_othId");
				if (pmBoxColor.length() > 0) {
					engine.initializer.getUser(otherUserId).setPmBoxColor(Color.valueOf(pmBoxColor));
				}
			}
			if (msgOb.containsKey("pmBoxC_sfId")) {
				String pmBoxColor = msgOb.getUtfString("pmBoxC_sf");
				int otherUserId = msgOb.getInt("pmBoxC_sfId");
				if (pmBoxColor.length() > 0) {
					engine.initializer.getUser(otherUserId).setPmBoxColor(Color.valueOf(pmBoxColor));
				}
			}
		} catch (Exception e) {
			SmartLog.logError("PMManager dispatchedMessageThread ERROR", e);
		}		
	}

	/**
	 * Unlike the other handlers there is no try/catch here, so parsing exceptions reach the
	 * caller.
	 */
	public void dispatchedOverviewMessage(ISFSObject msgOb) {
		SmartLog.log("PrivateMessageManager dispatchedOverviewMessage(ISFSObject)");
		// With true each message is inserted at the front, so payload order msg_0, msg_1, msg_2
		// becomes the list [2, 1, 0].
		List<PrivateMessage> messages = getMessages(msgOb, true);
		// Clear then addAll keeps the same list instance that getOverviewMessages handed out.
		overviewMessages.clear();
		overviewMessages.addAll(messages);
		
		SmartLog.log("PrivateMessageManager dispatchedOverviewMessage overviewMessages size: " + overviewMessages.size());
		
		for (PrivateMessage message : messages) {
			PrivateMessageThread thread;
			
			if (message.getFromUser() == engine.initializer.getSelf()) {
				// Self is FROM user so get TO user id
				thread = getMessageThread(message.getToUser().id);
			} else {
				// Self is TO user so get FROM user id
				thread = getMessageThread(message.getFromUser().id);
			}
			thread.setHasMessages(true);
			
			// An unviewed thread gets a bubble for its other user, but only once
			// engine.bubbleGuide exists.
			if (!message.hasThreadBeenViewed()) {
				// add a bubble to the box, if initialized
				if (engine.bubbleGuide != null) {
					engine.game.addPrivateMessageBubble(thread.getOtherUser().id);
				}
			}
		}
		
		engine.game.updatePrivateMessageOverview();
	}
	public void onOverviewMessageViewOpened() {
		overviewMessages.clear();
	}

	
	/**
	 * Reads indices 0 to 1499 and stops at the first missing msg_ key, so indices must run
	 * contiguously from 0. Each present index must also carry msg_tu_, msg_fu_, msg_id_ and
	 * msg_t_. The flag only chooses whether messages are appended or put at the front.
	 */
	private List<PrivateMessage> getMessages(ISFSObject msgOb, boolean longest) {

		List<PrivateMessage> messages = new ArrayList<PrivateMessage>();
		
		SmartLog.log("PMManager getMessages(): ", SmartLog.LogFocus.PM);
		for (int i = 0; i < 1500; i++) {
			if (msgOb.containsKey("msg_" + i)) {
				String messageString = msgOb.getUtfString("msg_" + i);
				int userTo = msgOb.getInt("msg_tu_" + i);
				int userFrom = msgOb.getInt("msg_fu_" + i);
				long message_id = msgOb.getLong("msg_id_" + i);
				long create_time = msgOb.getLong("msg_t_" + i);

				// Updates the party that is not self; for example, with self id 7, to 7 and from
				// 12, user 12 gets the msg_un_ name and the msg_av_ avatar stamped with the
				// message time.
				if (msgOb.containsKey("msg_av_" + i)) {
					int updateId = userFrom;
					if (userTo == engine.initializer.getSelf().id) {
						updateId = userFrom;
					} else {
						updateId = userTo;
					}
					UserCG userUpdate = engine.initializer.getUser(updateId);
					userUpdate.setUsername(msgOb.getUtfString("msg_un_" + i));
					userUpdate.updateAvatarInfo(msgOb.getUtfString("msg_av_" + i), create_time);
				}
				
				// A missing viewed flag counts as viewed, so no bubble is added for it.
				boolean viewed = true;
				if (msgOb.containsKey("msg_viewed_" + i)) {
					viewed = msgOb.getBool("msg_viewed_" + i);
				}
				
				PrivateMessage message = getMessage(message_id);

				boolean updateMsg = false;
				// A tie also overwrites: a cached "abc" is replaced by an incoming "abd", while a
				// cached "hello wor" stays when "hello" arrives.
				if (message.getMessage().length() <= messageString.length()) {
					updateMsg = true;
				}
				// this makes sure that if we get two received notifications
				// for the same message that the correct (longest) version
				// is used
				if (updateMsg) {
					message.setMessage(messageString);
				}
				
				message.setToUser(engine.initializer.getUser(userTo));
				message.setFromUser(engine.initializer.getUser(userFrom));
				message.setCreateTime(create_time);
				SmartLog.log("PM DISPATCHED message_id: " + message_id);
				SmartLog.log("PM DISPATCHED Setting msg create_time: " + create_time);
				message.setHasThreadBeenViewed(viewed);
				
				// A repeated id in the same payload maps to the same cached object, so it stays in
				// the position of its first occurrence but carries the fields of the later one.
				if (!messages.contains(message)) {
					if (longest) {
						messages.add(0, message);
					} else {
						messages.add(message);
					}
				}
			} else {
				break;
			}
		}
		return messages;
	}

	/**
	 * Get-or-create: never returns null, and a new message is stored with only its id set.
	 */
	public PrivateMessage getMessage (long id) {
		PrivateMessage message;
		if (allMessages.containsKey(id)) {
			message = allMessages.get(id);
		} else {
			message = new PrivateMessage(engine);
			message.setId(id);
			allMessages.put(id, message);
		}
		return message;
	}


	/**
	 * Get-or-create, in the same way as getMessage; the thread remembers its other user id.
	 */
	public PrivateMessageThread getMessageThread (int otherUserId) {
		PrivateMessageThread messageThread;
		if (allMessageThreads.containsKey(otherUserId)) {
			messageThread = allMessageThreads.get(otherUserId);
		} else {
			messageThread = new PrivateMessageThread(engine);
			messageThread.setOtherUserId(otherUserId);
			allMessageThreads.put(otherUserId, messageThread);
		}
		return messageThread;
	}


	/**
	 * Returns a new, independent list on each call.
	 */
	public List<PrivateMessage> getEmptyMessageList() {
		return new ArrayList<PrivateMessage>();
	}

	public PrivateMessageThread getFocusPrivateMessageThread() {
		return focusPrivateMessageThread;
	}

	public void setFocusPrivateMessageThread(PrivateMessageThread focusPrivateMessageThread) {
		this.focusPrivateMessageThread = focusPrivateMessageThread;
	}
	
	/**
	 * Creates the thread if it does not exist yet, so any id can be focused.
	 */
	public void setFocusPrivateMessageThread (int otherUserId) {
		PrivateMessageThread thread = getMessageThread(otherUserId);
		this.setFocusPrivateMessageThread(thread);
	}


	/**
	 * Walks fuid_0 to fuid_99 until the first gap and reports each sender id to bubbleGuide; there
	 * is no null check on bubbleGuide here, unlike dispatchedOverviewMessage.
	 */
	public void bubbleUpdate(ISFSObject msgOb) {
		for (int i = 0; i < 100; i++) {
			if (msgOb.containsKey("fuid_" + i)) {
				engine.bubbleGuide.privateMessageAdded(msgOb.getInt("fuid_" + i));
			} else {
				break;
			}
		}
	}
	
}
