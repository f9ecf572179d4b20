/*
 * Keeps count badges ("bubbles") on UI elements along the navigation path to each piece of new
 * content. Each event helper builds a BubblePath, an ordered list of BubbleTypes that ends at a
 * goal, and registers it. updateBubbles() then recounts every bubble from scratch: each step of
 * each open path adds one. view() drops the paths for a goal the user has reached and recounts.
 * The FEED_TAB bubble for ID -1 is sent to the homescreen badge whenever its count changes. init()
 * must run before any path is registered, because it creates the map and the path list.
 */
package com.briradex.engine;

import com.briradex.engine.ui.element.Bubble;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BubbleGuide {

    /**
     * Bubbles keyed by type name followed by the related ID, for example "MENU-1" for ID -1 or
     * "SPECIFIC_BADGE7" for ID 7.
     */
    Map<String,Bubble> bubbles;

    List<BubblePath> paths;
    EngineController engine;
    /**
     * Last count sent to setHomescreenBadgeCount. It starts at 0, so the first push happens only
     * when the count becomes non-zero.
     */
    int bubbleBadgeCount;

    public BubbleGuide(final EngineController engine) {
        this.engine = engine;
    }

    public void init() {

        bubbles = new HashMap<String,Bubble>();
        // Creates one bubble per type under the key that getBubble(type, -1) builds, since
        // appending -1 to a name yields the "-1" suffix.
        for(int i = 0; i < BubbleType.values().length; i++) {
            Bubble b = new Bubble(engine, BubbleType.values()[i]);
            bubbles.put(BubbleType.values()[i].name() + "-1", b);
        }

        paths = new ArrayList<BubblePath>();

    }

    public void update(float delta) {

    }

    public void registerPath(final List<BubbleType> types, final BubbleGoalType goal) {
        BubblePath path = new BubblePath(types, goal);
        paths.add(path);
        updateBubbles();
    }

    /**
     * Unlike the two-argument version, this ties the path's last step to goalID rather than -1.
     */
    public void registerPath(final List<BubbleType> types, final BubbleGoalType goal, final int goalID) {
        BubblePath path = new BubblePath(types, goal, goalID);
        paths.add(path);
        updateBubbles();
    }

    /**
     * Links a UI button to the bubble for this type and ID, creating that bubble if it does not
     * exist yet, so registration can happen before or after paths are added.
     */
    public void registerButton(final BubbleType type, final Button button, final int relatedID) {
        getBubble(type, relatedID).setReferentButton(button);
    }

    public void adjustButton(final BubbleType type, final int relatedID, float xAdjust, float yAdjust, float wAdjust, float hAdjust) {
        getBubble(type, relatedID).setAdjustments(xAdjust, yAdjust, wAdjust, hAdjust);
    }

    /**
     * Removes every path whose goal and ID both match, then recounts. Two paths registered for the
     * same goal, as from shopCapsuleReady and giftOrbReceived, are both cleared by one view call.
     */
    public void view(final BubbleGoalType goal, final int goalID) {
        boolean shouldUpdateBubbles = false;
        for(BubblePath path : paths) {
            if(path.bubbleGoalID == goalID && path.goal == goal)
                shouldUpdateBubbles = true;
        }
        if(shouldUpdateBubbles) {
            // Matches are collected first and removed in a second loop, because removing from the
            // list while iterating over it would throw ConcurrentModificationException.
            List<BubblePath> toRemove = new ArrayList<BubblePath>();
            for(BubblePath bp : paths) {
                if(bp.bubbleGoalID == goalID && bp.goal == goal) {
                    toRemove.add(bp);
                }
            }
            for(BubblePath bp : toRemove) {
                paths.remove(bp);
            }
            updateBubbles();
        }
    }

    public void updateBubbles() {

        // Counts are rebuilt from the remaining paths rather than adjusted, so a removed path
        // simply stops contributing.
        for(Map.Entry<String,Bubble> entry : bubbles.entrySet()) {
            entry.getValue().setCount(0);
        }

        for(BubblePath path : paths) {

            for(BubbleType bt : path.types) {
                // Only the final step is counted under the path's goal ID; every earlier step goes
                // to the shared -1 bubble. For example, badgeAdded(7) adds one to MENU,
                // ACHIEVEMENTS, ACH_EARNED and ACH_BADGES under -1, and one to SPECIFIC_BADGE
                // under 7. Two new badges therefore show 2 on MENU.
                if(bt == path.types.get(path.types.size() - 1))
                    getBubble(bt, path.bubbleGoalID).addCount();
                else
                    getBubble(bt, -1).addCount();
            }

        }

        // Only the FEED_TAB bubble stored under ID -1 drives the homescreen badge.
        int newBubbleBadgeCount = getBubble(BubbleType.FEED_TAB, -1).getCount();
        if(newBubbleBadgeCount != bubbleBadgeCount) {
            bubbleBadgeCount = newBubbleBadgeCount;
            engine.actionResolver.setHomescreenBadgeCount(bubbleBadgeCount);
        }

    }

    /**
     * Each helper builds a new list, and BubblePath keeps that list object rather than copying it.
     */
    public void badgeAdded(int badgeID) {
        List<BubbleType> types = new ArrayList<BubbleType>();
        types.add(BubbleType.MENU);
        types.add(BubbleType.ACHIEVEMENTS);
        types.add(BubbleType.ACH_EARNED);
        types.add(BubbleType.ACH_BADGES);
        types.add(BubbleType.SPECIFIC_BADGE);
        registerPath(types, BubbleGoalType.SPECIFIC_BADGE, badgeID);
    }

    public void titleAdded(int titleID) {
        List<BubbleType> types = new ArrayList<BubbleType>();
        types.add(BubbleType.MENU);
        types.add(BubbleType.ACHIEVEMENTS);
        types.add(BubbleType.ACH_EARNED);
        types.add(BubbleType.ACH_TITLES);
        types.add(BubbleType.SPECIFIC_TITLE);
        registerPath(types, BubbleGoalType.SPECIFIC_TITLE, titleID);
    }

    public void challengeAdded(int challengeID) {
        List<BubbleType> types = new ArrayList<BubbleType>();
        types.add(BubbleType.MENU);
        types.add(BubbleType.CHALLENGES);
        types.add(BubbleType.CH_PENDING);
        types.add(BubbleType.SPECIFIC_CHALLENGE);
        registerPath(types, BubbleGoalType.SPECIFIC_CHALLENGE, challengeID);
    }

    public void newCharmInCollection() {
        List<BubbleType> types = new ArrayList<BubbleType>();
        types.add(BubbleType.MENU);
        types.add(BubbleType.RIGHT_MENU_COLLECTION);
        registerPath(types, BubbleGoalType.SHOP_COLLECTION, -1);
    }

    public void privateMessageAdded(int threadID) {
        List<BubbleType> types = new ArrayList<BubbleType>();
        types.add(BubbleType.MESSAGE_MENU);
        types.add(BubbleType.MESSAGE_TAB_OVERVIEW);
        types.add(BubbleType.SPECIFIC_MESSAGE_THREAD);
        registerPath(types, BubbleGoalType.SPECIFIC_MESSAGE_THREAD, threadID);
    }

    /**
     * A single-step path, so its only step is also its last and is counted under threadID.
     */
    public void feedThreadAdded(int threadID) {
        List<BubbleType> types = new ArrayList<BubbleType>();
        types.add(BubbleType.FEED_TAB);
        registerPath(types, BubbleGoalType.GENERAL_FEED_VIEW, threadID);
    }

    public void newPublicChat() {
        List<BubbleType> types = new ArrayList<BubbleType>();
        types.add(BubbleType.CHAT_TAB);
        registerPath(types, BubbleGoalType.CHAT_GENERAL, -1);
    }

    public void shopCapsuleReady() {
        List<BubbleType> types = new ArrayList<BubbleType>();
        types.add(BubbleType.SHOP_MENU);
        registerPath(types, BubbleGoalType.SHOP_OVERVIEW, -1);
    }

    public void rewardWheelReady() {
        List<BubbleType> types = new ArrayList<BubbleType>();
        types.add(BubbleType.SHOP_MENU);
        types.add(BubbleType.SHOP_OVERVIEW_REWARDS);
        types.add(BubbleType.SHOP_REWARDS_WHEEL_TAB);
        registerPath(types, BubbleGoalType.SHOP_REWARDS_WHEEL_SPUN, -1);
    }

    public void videoQuestsAvailable() {
        List<BubbleType> types = new ArrayList<BubbleType>();
        types.add(BubbleType.SHOP_MENU);
        types.add(BubbleType.SHOP_OVERVIEW_REWARDS);
        types.add(BubbleType.SHOP_REWARDS_QUEST_TAB);
        types.add(BubbleType.SHOP_VIDEO_QUEST_DO_IT);
        registerPath(types, BubbleGoalType.SHOP_REWARDS_VID_QUESTS_ALL_WATCHED, -1);
    }

    public void giftOrbReceived() {
        List<BubbleType> types = new ArrayList<BubbleType>();
        types.add(BubbleType.SHOP_MENU);
        registerPath(types, BubbleGoalType.SHOP_OVERVIEW, -1);
    }

    public void levelAdded() {

    }

    /**
     * Creates bubbles on demand, so any type and ID pair is valid. Repeated calls return the same
     * Bubble instance, which keeps its count and referent button.
     */
    public Bubble getBubble(final BubbleType type, final int relatedID) {

        if(!bubbles.containsKey(type.name() + relatedID)) {
            Bubble b = new Bubble(engine, type);
            bubbles.put(type.name() + relatedID, b);
        }
        return bubbles.get(type.name() + relatedID);

    }

    public enum BubbleGoalType {
        TITLES, BADGES, USER, SPECIFIC_TITLE, SPECIFIC_BADGE, SPECIFIC_CHALLENGE,
        GENERAL_FEED_VIEW, SPECIFIC_MESSAGE_THREAD, CHAT_GENERAL, SHOP_OVERVIEW,
        SHOP_COLLECTION, SHOP_REWARDS, SHOP_REWARDS_WHEEL_SPUN, SHOP_REWARDS_VID_QUESTS_ALL_WATCHED,
    }


    public enum BubbleType {

        MENU,
        MENU_AVATAR,
        CHALLENGES,
        CH_PENDING,
        CH_COMPLETE,
        ACHIEVEMENTS,
        ACH_EARNED,
        ACH_TITLES,
        ACH_BADGES,
        SPECIFIC_BADGE,
        SPECIFIC_TITLE,
        SPECIFIC_CHALLENGE,
        PRIVATE_MESSAGES,
        SPECIFIC_MESSAGE_THREAD,
        MESSAGE_MENU,
        FEED_TAB,
        MESSAGE_TAB_OVERVIEW,
        CHAT_TAB,
        SHOP_MENU,
        RIGHT_MENU_COLLECTION,
        SHOP_OVERVIEW_REWARDS,
        SHOP_REWARDS_WHEEL_TAB,
        SHOP_VIDEO_QUEST_DO_IT,
        SHOP_REWARDS_QUEST_TAB

    }

    /**
     * One outstanding route to a goal: types in navigation order, the goal it leads to, and the
     * goal ID, which view() matches together with the goal.
     */
    class BubblePath {

        List<BubbleType> types;
        BubbleGoalType goal;
        int bubbleGoalID;

        public BubblePath(final List<BubbleType> types, final BubbleGoalType goal) {

            this.types = types;
            this.goal = goal;
            // -1 is the shared ID used for bubbles that do not belong to a specific item.
            this.bubbleGoalID = -1;

        }

        public BubblePath(final List<BubbleType> types, final BubbleGoalType goal, final int bubbleGoalID) {

            this.types = types;
            this.goal = goal;
            this.bubbleGoalID = bubbleGoalID;

        }

    }

}
