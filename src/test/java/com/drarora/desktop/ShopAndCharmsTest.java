/*
 * Drives the running desktop client through its charm, item, gift, VIP and shop screens, and
 * checks both the requests it sends to the GameServer test server and how it applies that server's
 * replies. Each test gets a logged-in engine from one of the two login helpers at the bottom. It
 * reaches a screen either by tapping buttons and cards through tap(), or by calling engine methods
 * directly where a screen is gated. tapAndGetRequest() then captures the first request of a named
 * command sent after the tap, and waitUntil conditions wait for the reply to reach storeManager,
 * itemManager, initializer or the alert message. Most tests call closeAll() at the end to close
 * popups and shop fragments, so the next test starts from the bare home screen; the VIP tests also
 * call Game.guest() in a finally block. Engine fields are read by their string names through
 * field(), so renaming a private field breaks these tests at run time, not at compile time.
 */
package com.drarora.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.ScrollingCacheableWrapper;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.cards.CacheableWrapperCard;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.popovers.PopoverUserCharmGestured;
import com.briradex.engine.ui.slides.SlideProfile;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;
import org.lwjgl.glfw.GLFW;

import java.util.List;
import java.util.function.Predicate;

import standin.GameServer;

import static com.drarora.desktop.Game.field;
import static com.drarora.desktop.Game.requests;
import static com.drarora.desktop.Game.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Charms, items and VIP. The stand-in's data: tester's charm 7 "Moon Cat" (level 2, valor
 * 30, level-up cost 50) whose chest holds item 31 "Star Pin" (unique 501, gifted by alice); "vicky"
 * (1011) is a VIP with a badge. The shop home and VIP menus stay gated; billing answers unpaid.
 */
public class ShopAndCharmsTest {

    /** A charm-gesture popover's charm opens the charm focus screen with the charm's info from the reply. */
    @Test
    public void gesturePopoverCharmOpensTheCharmFocus() {
        // A one-entry $Feed.gen push: every key ends in _0, the entry is from user 1002 about user
        // 1001, and rid0_0 carries charm 7, the charm the popover shows and the focus request
        // later names.
        EngineController engine = tester();
        SFSObject feed = new SFSObject();
        feed.putLong("now", 1765500000000L);
        feed.putInt("f_oid_0", 1001);
        feed.putInt("f_eid_0", 18);
        feed.putInt("f_uido_0", 1002);
        feed.putLong("f_cm_0", 1765499990000L);
        feed.putUtfString("f_m_0", "alice waved at your charm!");
        feed.putUtfString("f_uavo_0", "generic/generic3");
        feed.putUtfString("f_uno_0", "alice");
        feed.putInt("rid0_0", 7);
        GameServer.get().push("$Feed.gen", feed);
        // The popover must be fully faded in (alpha 1), its wobble finished (intensity 0) and its
        // charm button laid out (width above 1) before the tap, because tap() clicks the centre of
        // the button's current bounds.
        Game.waitUntil("the gesture popover settled with its charm drawn", () -> field(engine.popoverManager, "currentPopover") instanceof PopoverUserCharmGestured
                && ((PopoverBase) field(engine.popoverManager, "currentPopover")).alpha == 1
                && ((PopoverBase) field(engine.popoverManager, "currentPopover")).wobbleTweenIntensity == 0
                && ((Button) field(field(engine.popoverManager, "currentPopover"), "charmPlaceholder")).bounds.width > 1);
        // The popover is read again through Game.call so the instance tapped is the one that
        // settled.
        PopoverBase popover = Game.call(() -> (PopoverBase) field(engine.popoverManager, "currentPopover"));
        // The focus-info request carries the charm (7) and its owner 1001 (f_oid_0), not the
        // sender 1002.
        ISFSObject info = tapAndGetRequest((Button) field(popover, "charmPlaceholder"), "$Chrm.GtUsrChrmFcsInf");
        assertEquals(7, (int) info.getInt("charmId"));
        assertEquals(1001, (int) info.getInt("ch_uid"));
        // The focus screen can open before the reply lands, so the wait also requires the reply's
        // valor (30) on the focus charm; only then are the name and level checked.
        Game.waitUntil("the charm focus with the reply's charm", () -> engine.game.getFragment(FragmentStateType.USER_CHARM_FOCUS).fullyOpen
                && engine.storeManager.getFocusUserCharm().valor == 30);
        assertEquals("Moon Cat", Game.call(() -> engine.storeManager.getFocusCharmBase().name));
        assertEquals(2, (int) Game.call(() -> engine.storeManager.getFocusUserCharm().level));
        closeAll(engine);
    }

    /** Level up, save a new aura and set the main charm, each sending its request and showing the reply. */
    @Test
    public void charmFocusLevelsUpSavesAuraAndSetsMainCharm() {
        EngineController engine = tester();
        // charmFocus() opens charm 7 directly and waits for its info, so each step below starts on
        // a filled focus screen.
        FragmentBase focus = charmFocus(engine);

        // The level-up request carries the charm id and its level-up cost from the server's data
        // (50).
        ISFSObject levelUp = tapAndGetRequest((Button) field(focus, "levelUp"), "$Chrm.LvlUpChrm");
        assertEquals(7, (int) levelUp.getInt("chrmId"));
        assertEquals(50, (int) levelUp.getInt("cst"));
        // waitForAlert needs an exact match, and tap() clears the old message first, so an earlier
        // alert cannot satisfy this wait.
        waitForAlert(engine, "Level up!");

        // The edit menu object is taken once and reused, because each later open is checked
        // through the same instance's isOpen flag.
        Object menu = field(focus, "charmEditMenu");
        tap((Button) field(focus, "charmEdit"));
        Game.waitUntil("the edit menu", () -> (Boolean) field(menu, "isOpen"));
        tap((Button) field(menu, "auraTypeButton"));
        Game.waitUntil("the aura menu", () -> (Boolean) field(focus, "auraMenuOpen"));
        // The seed is read from the swirl field before the save, so the assert checks that fxSeed
        // in the request is the seed shown on screen.
        long seed = Game.call(() -> ((com.briradex.engine.ui.element.SwirlField) field(focus, "swirlField")).getFxSeed());
        ISFSObject aura = tapAndGetRequest((Button) field(focus, "saveToDb"), "$Chrm.StChrmAurTyp");
        assertEquals(7, (int) aura.getInt("charmId"));
        assertEquals(seed, (long) aura.getLong("fxSeed"));
        waitForAlert(engine, "Aura saved");

        // The edit menu is opened again and awaited before the main-charm button is tapped.
        tap((Button) field(focus, "charmEdit"));
        Game.waitUntil("the edit menu", () -> (Boolean) field(menu, "isOpen"));
        ISFSObject main = tapAndGetRequest((Button) field(menu, "selectMainButton"), "$Chrm.StMnChrm");
        assertEquals(7, (int) main.getInt("chrmId"));
        // hide is sent as false when a charm is made main from this menu.
        assertFalse(main.getBool("hide"));
        waitForAlert(engine, "Moon Cat is now your main charm");
        // Both the self user's mainCharmId and the main charm of user 1001's charm list must
        // switch to 7; checking one alone would miss a half-applied reply.
        Game.waitUntil("Moon Cat as the main charm", () -> engine.initializer.getSelf().mainCharmId == 7
                && engine.storeManager.getUserCharmClientLists(1001).mainCharm.charm_id == 7);
        closeAll(engine);
    }

    /** The edit menu's background, platform and aura-colour pickers list the reply's choices; a pick is sent and answered. */
    @Test
    public void charmEditPicksBackgroundPlatformAndAuraColour() {
        EngineController engine = tester();
        FragmentBase focus = charmFocus(engine);
        Object menu = field(focus, "charmEditMenu");
        // Each row holds the edit-menu button field, the picker fragment, the wrapper flag that
        // marks that kind of asset, the asset id to pick, and the boolean key the request sets.
        Object[][] pickers = {
                {"backgroundButton", FragmentStateType.SELECT_CHARM_BG, "is_shop_bg_asset", 5, "bg"},
                {"platformButton", FragmentStateType.SELECT_CHARM_PLATFORM, "is_shop_platform_asset", 8, "pf"}};
        // Background and platform share one flow: open the edit menu, open the picker, tap the
        // card, check the request, wait for the alert and for the picker to close.
        for (Object[] p : pickers) {
            tap((Button) field(focus, "charmEdit"));
            Game.waitUntil("the edit menu", () -> (Boolean) field(menu, "isOpen"));
            tap((Button) field(menu, (String) p[0]));
            FragmentBase picker = Game.call(() -> engine.game.getFragment((FragmentStateType) p[1]));
            // wrapperId returns the asset id only when the row's flag is set on the card's
            // wrapper, so the background row matches only a background asset with id 5, and the
            // platform row only a platform asset with id 8.
            CardBase card = card(picker, "cardTable", c -> wrapperId(c, (String) p[2]) == (int) p[3]);
            // Both pickers send the same $Chrm.StCstmzblAsst command; the bg or pf flag in the
            // request tells the two apart.
            ISFSObject set = tapAndGetRequest(card, "$Chrm.StCstmzblAsst");
            assertEquals((int) p[3], (int) set.getInt("asset_id"));
            assertEquals(7, (int) set.getInt("charmId"));
            assertTrue(set.getBool((String) p[4]));
            waitForAlert(engine, "Charm updated");
            // Waiting for the picker to close keeps the next iteration's taps on the focus screen
            // rather than on a picker still on top.
            Game.waitUntil("the picker closed", () -> picker.fullyClosed);
        }

        tap((Button) field(focus, "charmEdit"));
        Game.waitUntil("the edit menu", () -> (Boolean) field(menu, "isOpen"));
        tap((Button) field(menu, "auraColorButton"));
        FragmentBase colours = Game.call(() -> engine.game.getFragment(FragmentStateType.SELECT_CHARM_AURA_COLOR));
        // level 5 is locked for a level-2 charm; level 2 is open
        assertNull(wrapper(card(colours, "cardTable", c -> wrapperLevel(c) == 5)).color);
        // The level-2 card is tappable for this level-2 charm, and its colour string is what the
        // request carries.
        ISFSObject colour = tapAndGetRequest(card(colours, "cardTable", c -> wrapperLevel(c) == 2), "$Chrm.StChrmAurColor");
        assertEquals(7, (int) colour.getInt("charmId"));
        // The colour is the reply's level-2 entry, sent as the text the reply gave.
        assertEquals("33ccffff", colour.getUtfString("color"));
        waitForAlert(engine, "Aura colour saved");
        closeAll(engine);
    }

    /** The charm's item chest lists the reply's items; an item's focus screen highlights it on the charm. */
    @Test
    public void itemChestOpensItemFocusAndHighlights() {
        EngineController engine = tester();
        FragmentBase focus = charmFocus(engine);
        // The highlighted-item button on the focus screen opens the charm's item chest.
        tap((Button) field(focus, "hilightedItemButton"));
        FragmentBase chest = Game.call(() -> engine.game.getFragment(FragmentStateType.CHARM_ITEM_CHEST));
        // The chest card is found by unique id 501, not by item id 31, since a chest can hold
        // several copies of the same item.
        CardBase card = card(chest, "availItemsTable", c -> ((CharmItem) field(c, "charmItem")).unique_id == 501);
        CharmItem item = (CharmItem) field(card, "charmItem");
        assertEquals("Star Pin", item.getItemBase().name);
        // The gift fields come from the chest reply: gift flag, message and sender user 1002.
        assertTrue(item.isGift);
        assertEquals("for you", item.giftMessage);
        assertEquals(1002, item.giftFromUser_id);

        // The item-info request is keyed by the unique id, and the item focus screen opens from
        // it.
        ISFSObject info = tapAndGetRequest((Button) field(card, "infoButton"), "$Chrm.GtChrmItmInf");
        assertEquals(501, (int) info.getInt("unqId"));
        FragmentBase itemFocus = Game.call(() -> engine.game.getFragment(FragmentStateType.CHARM_ITEM_FOCUS));
        Game.waitUntil("the item focus", () -> itemFocus.fullyOpen);
        // The highlight request names all three ids (charm 7, item 31, unique 501) so the server
        // can pick out that exact copy on that charm.
        ISFSObject highlight = tapAndGetRequest((Button) field(itemFocus, "highlightButton"), "$Chrm.HghlghtChrmItm");
        assertEquals(7, (int) highlight.getInt("chrmId"));
        assertEquals(31, (int) highlight.getInt("itmId"));
        assertEquals(501, (int) highlight.getInt("unqId"));
        waitForAlert(engine, "Item highlighted!");
        closeAll(engine);
    }

    /** A gifted-item push opens the gift-received screen with the gift; highlight sends the gifted item. */
    @Test
    public void giftedItemOpensGiftScreenAndHighlights() {
        EngineController engine = tester();
        // gift(null) builds the complete gift push, every key included.
        GameServer.get().push("$Chrm.GftRecvdAlrt", gift(null));
        FragmentBase received = Game.call(() -> engine.game.getFragment(FragmentStateType.GIFT_ITEM_RECEIVED));
        Game.waitUntil("the gift-received screen", () -> received.fullyOpen);
        // The gift screen's data lives in itemManager, filled from the push: item name, charm
        // name, sender id and message.
        assertEquals("Star Pin", Game.call(() -> engine.itemManager.giftReceivedItemBase.name));
        assertEquals("Moon Cat", Game.call(() -> engine.itemManager.giftReceivedUserCharm.name));
        assertEquals(1002, (int) Game.call(() -> engine.itemManager.giftReceivedFromUser.id));
        assertEquals("for you", Game.call(() -> engine.itemManager.giftRecievedString));

        // The gift screen's yep button sends the same highlight command as the item focus screen,
        // with the gifted copy's ids.
        ISFSObject highlight = tapAndGetRequest((Button) field(received, "yep"), "$Chrm.HghlghtChrmItm");
        assertEquals(7, (int) highlight.getInt("chrmId"));
        assertEquals(31, (int) highlight.getInt("itmId"));
        assertEquals(501, (int) highlight.getInt("unqId"));
        // the reply's message, or right after a gift on a charm that is not the main one, the hint to make it main
        Game.waitUntil("the reply's message", () -> String.valueOf((Object) field(engine.alertManager, "message")).startsWith("Item highlighted"));
        closeAll(engine);
    }

    /** A gift push missing one of its keys is dropped: no gift screen opens. */
    @Test
    public void incompleteGiftPushIsDropped() {
        EngineController engine = tester();
        FragmentBase received = Game.call(() -> engine.game.getFragment(FragmentStateType.GIFT_ITEM_RECEIVED));
        // The push lacks only expGained; the other keys are all there.
        GameServer.get().push("$Chrm.GftRecvdAlrt", gift("expGained"));
        // Nothing appears that could be waited for, so the test takes the frame id and waits until
        // more than ten frames have gone by.
        int frames = Game.call(() -> (int) Gdx.graphics.getFrameId());
        Game.waitUntil("a few frames", () -> Gdx.graphics.getFrameId() > frames + 10);
        // Neither opening nor fully open, so the dropped push did not even start the screen's open
        // animation.
        assertFalse(Game.call(() -> received.opening || received.fullyOpen));
    }

    /** A VIP taps the badge on their own profile, picks a badge from the reply's list; the pick is sent. */
    @Test
    public void vipPicksABadgeFromTheirOwnProfile() {
        // Logs in as VIP user 1011 on the home screen; the finally block signs out again.
        EngineController engine = vicky();
        try {
            Game.run(() -> {
                // The focus user is set to the self user before the profile opens, so the profile
                // is one's own and shows the badge placeholder.
                engine.state.setFocusUser(engine.initializer.getSelf());
                engine.game.openFragment(FragmentStateType.PROFILE, true);
            });
            FragmentBase profile = Game.call(() -> engine.game.getFragment(FragmentStateType.PROFILE));
            // profileSlide returns null until the scroller has its first pane and slide, so
            // polling it here is safe before layout ends.
            Game.waitUntil("her profile with the badge placed", () -> profile.fullyOpen && profileSlide(profile) != null
                    && profileSlide(profile).badgePlaceholder.bounds.width > 1);
            // Only the request is checked; tapping the badge asks for the badge list, and the
            // selector opens from the reply.
            tapAndGetRequest(Game.call(() -> profileSlide(profile).badgePlaceholder), "$Vip.GtBdgeLstScrlld");
            FragmentBase selector = Game.call(() -> engine.game.getFragment(FragmentStateType.VIP_BADGE_SELECTOR));
            // Despite its name, the card's userCharm field holds a VipBadgeImage here, and the
            // card whose badge id is 2 is picked.
            CardBase crown = card(selector, "themesTable", c -> ((com.briradex.engine.ui.element.VipBadgeImage) field(c, "userCharm")).getId() == 2);
            ISFSObject set = tapAndGetRequest(crown, "$Vip.setBdg");
            assertEquals(2, (int) set.getInt("bid"));
            // The selector counts as closed when it is neither opening nor fully open.
            Game.waitUntil("the selector closed", () -> !selector.opening && !selector.fullyOpen);
            closeAll(engine);
        } finally {
            Game.guest();
        }
    }

    /** Gated: the shop home stays shut by its switch; opened directly it lists the reply's machines, slots and
     *  currencies; a machine plays; a ready capsule opens into its cards; a timed one shows its gem cost. */
    @Test
    public void gatedShopHomeMachinesAndCapsulesWork() {
        EngineController engine = tester();
        // The shop home is fetched first so the same instance can be checked as gated and then
        // opened directly.
        FragmentBase home = Game.call(() -> engine.game.getFragment(FragmentStateType.SHOP_OVERVIEW));
        // A normal open through the game is expected to be refused by the shop's switch; after 300
        // ms the home must still be neither opening nor open.
        Game.run(() -> engine.game.openFragment(FragmentStateType.SHOP_OVERVIEW, false));
        Game.sleep(300);
        assertFalse("the shop home stays gated", Game.call(() -> home.opening || home.fullyOpen));

        // The count is taken before the direct open, so only the overview request caused by this
        // open is matched.
        int before = GameServer.get().received.size();
        // fragmentManager.openFragment opens the fragment itself, skipping the game's gate.
        Game.run(() -> engine.fragmentManager.openFragment(home));
        // The wait needs the overview request and the parsed reply: two featured machines and two
        // capsule slots.
        Game.waitUntil("the reply's machines and slots", () -> !requests(before, "$Acct.GtShpOvvwNf").isEmpty()
                && engine.storeManager.getFeaturedShopMachines().size() == 2 && engine.storeManager.getUserSlotCapsules().size() == 2);
        assertEquals("Starter Machine", Game.call(() -> engine.storeManager.getShopMachine(1).name));
        assertEquals(60, (int) Game.call(() -> engine.storeManager.getShopMachine(2).softCurrencyCost));
        assertEquals(5, (int) Game.call(() -> engine.storeManager.getUserHardCurrencyCount()));

        // The focus machine is set before the machine screen opens, because the screen shows the
        // focus machine.
        Game.run(() -> {
            engine.storeManager.setFocusShopMachine(engine.storeManager.getShopMachine(1));
            engine.game.openFragment(FragmentStateType.SHOP_OPEN_MACHINE, false);
        });
        FragmentBase machine = Game.call(() -> engine.game.getFragment(FragmentStateType.SHOP_OPEN_MACHINE));
        // A gift cost of 3 on machine 1 shows that the machine screen's info reply has been
        // applied.
        Game.waitUntil("the machine with its gift cost", () -> machine.fullyOpen && engine.storeManager.getShopMachine(1).giftHardCurCost == 3);
        // The play request carries the focus machine's id (1).
        ISFSObject play = tapAndGetRequest((Button) field(machine, "playButton"), "$Acct.PlyCapslMachn");
        assertEquals(1, (int) play.getInt("machineId"));
        waitForAlert(engine, "An orb dropped into your slots!");

        // The count is taken before the capsule is opened, so get(0) below is this open's request.
        int opened = GameServer.get().received.size();
        // Sends the open request for slot capsule 9001 and makes it the focus capsule, as the
        // home's ready slot does.
        Game.run(() -> { // as the home's ready slot does
            engine.netManager.openCapsule(9001L, 1, 0);
            engine.storeManager.setFocusUserCapsule(engine.storeManager.getUserCapsule(9001L));
        });
        FragmentBase cards = Game.call(() -> engine.game.getFragment(FragmentStateType.CHARMS_FROM_CAPSULE));
        // The cards screen is ready only once it holds the reply's list of four charm ids.
        Game.waitUntil("the capsule's four cards", () -> cards.fullyOpen && field(cards, "charmIds") != null
                && ((List<?>) field(cards, "charmIds")).size() == 4);
        assertEquals(9001L, (long) requests(opened, "$Acct.OpnShpCapslSlt").get(0).params.getLong("capsuleId"));

        Game.run(() -> {
            // The timed capsule is focused by id (9002) before its screen opens.
            engine.storeManager.setFocusUserCapsule(9002L);
            engine.game.openFragment(FragmentStateType.SHOP_OPEN_TIMED_CAPSULE, false);
        });
        // The gem cost of 4 and the maximum of four cards come from the timed capsule's reply.
        Game.waitUntil("the timed capsule's gem cost", () -> engine.storeManager.getUserCapsule(9002L).hardCurTimedOpenCost == 4
                && engine.storeManager.getUserCapsule(9002L).cardCountMax == 4);
        closeAll(engine);
        // The shop home, opened past its gate, is closed as well.
        Game.run(() -> home.close());
    }

    /** A VIP package goes to billing; once billing reports the subscription bought, the program has the server check it and gives VIP. */
    @Test
    public void boughtVipIsCheckedWithTheServerAndGiven() {
        EngineController engine = tester();
        // The VIP popup opens through the game without a gate.
        Game.run(() -> engine.game.openFragment(FragmentStateType.VIP_POPUP, false));
        FragmentBase vip = Game.call(() -> engine.game.getFragment(FragmentStateType.VIP_POPUP));
        // The popup is ready once it has built its two package buttons.
        Game.waitUntil("the VIP packages", () -> vip.fullyOpen && ((List<?>) field(vip, "subscriptionButtons")).size() == 2);
        int before = GameServer.get().received.size();
        // The tap on the first package is not checked here; it hands the purchase to billing.
        tap(((List<?>) field(vip, "subscriptionButtons")).get(0));
        try {
            // what billing reports once the monthly subscription is bought (the billing stand-in never does)
            Game.run(() -> engine.storeManager.onFoundInventoryItemGooglePlay("vip_month", "", "order-1", true, false, "token-1"));
            // Exactly one $Iap.chkSubStat request must follow, naming the SKU billing reported.
            Game.waitUntil("the subscription checked", () -> requests(before, "$Iap.chkSubStat").size() == 1);
            assertEquals("vip_month", requests(before, "$Iap.chkSubStat").get(0).params.getUtfString("sku"));
            Game.waitUntil("VIP given", () -> engine.initializer.getSelf().isHasVip());
        } finally {
            // The VIP flag is reset whatever happens, so later tests see the tester without VIP.
            Game.run(() -> engine.initializer.getSelf().setHasVip(false));
            closeAll(engine);
        }
    }

    /** Gated: gum for gems is an exchange with the game server, not billing; its reply's gum is shown. */
    @Test
    public void gatedGumExchangeIsSentAndAnswered() {
        EngineController engine = tester();
        // Opens the gum refill screen directly; the screen is gated in normal use.
        Game.run(() -> engine.game.openFragment(FragmentStateType.SHOP_BUY_HARD, 1, false));
        FragmentBase refill = Game.call(() -> engine.game.getFragment(FragmentStateType.SHOP_BUY_HARD));
        // The gum card is found by purchasable id 1.
        CardBase gum = card(refill, "softCurTable", c -> ((com.briradex.engine.ui.cards.InternalCurrencyPurchasableCard) c).storePurchasable.id == 1);
        // The exchange goes to the game server as $Chrm.AttmptIntPchs, with the purchasable id and
        // its gem cost (2).
        ISFSObject exchange = tapAndGetRequest((Button) field(gum, "purchase"), "$Chrm.AttmptIntPchs");
        assertEquals(1, (int) exchange.getInt("pchsId"));
        assertEquals(2, (int) exchange.getInt("hcCost"));
        waitForAlert(engine, "You received 100 Gum!");
        closeAll(engine);
    }

    /** Gated: rewards list the reply's wheels and a spin is sent; the collection lists the reply's charms;
     *  achievements show the reply's totals. */
    @Test
    public void gatedRewardsCollectionAndAchievementsWork() {
        EngineController engine = tester();
        Game.run(() -> engine.game.openFragment(FragmentStateType.SHOP_REWARDS, false));
        // The rewards screen is ready once the reply's current wheel is the daily wheel and
        // today's spin is still unused.
        Game.waitUntil("the daily wheel", () -> engine.storeManager.getCurrentWheel() != null && "Daily Wheel".equals(engine.storeManager.getCurrentWheel().name)
                && !engine.storeManager.spinAlreadyUsedToday);
        int before = GameServer.get().received.size();
        // Starts the spin as the spin button does, without going through the wheel animation.
        Game.run(() -> engine.netManager.rewardSpinStarted(engine.storeManager.getCurrentWheel())); // as the spin button does
        // The wait needs both the spin request and the reply's reward (20 soft currency) stored on
        // storeManager.
        Game.waitUntil("the spin answered", () -> !requests(before, "$Chrm.SpnRwdWheel").isEmpty() && (int) field(engine.storeManager, "softCurJustRewarded") == 20);
        closeAll(engine);

        Game.run(() -> engine.game.openFragment(FragmentStateType.SHOP_USER_CHARMS, false));
        FragmentBase collection = Game.call(() -> engine.game.getFragment(FragmentStateType.SHOP_USER_CHARMS));
        // The collection table must show the reply's charm 8 card, and its charm base is named
        // from the reply.
        CardBase sunFox = card(collection, "allCharmsTable", c -> ((com.briradex.engine.ui.cards.UserCharmCard) c).userCharm.charm_id == 8);
        assertEquals("Sun Fox", ((com.briradex.engine.ui.cards.UserCharmCard) sunFox).userCharm.getCharmBase().name);
        closeAll(engine);

        Game.run(() -> {
            // The achievements screen shows the focus user's totals, so the self user is made the
            // focus before it opens.
            engine.storeManager.setFocusUserAchievements(engine.initializer.getSelf());
            engine.game.openFragment(FragmentStateType.ACHIEVEMENTS, false);
        });
        // The self user's totals (two charms, two unique items) come from the achievements reply.
        Game.waitUntil("the reply's totals", () -> engine.initializer.getSelf().metricTotalCharms == 2 && engine.initializer.getSelf().metricUniqueItems == 2);
        closeAll(engine);
    }

    /** Gated: an item is used on a charm; an item and a capsule are gifted; a VIP gift registers
     *  its intent and then meets billing, which answers unpaid. */
    @Test
    public void gatedItemUseAndGiftsAreSent() {
        EngineController engine = tester();
        Game.run(() -> {
            // Item 31 from user 1001's item list is made the focus item and base, and its info is
            // requested before the screen opens.
            com.briradex.engine.orm.UserItem item = engine.storeManager.getUserItemClientLists(1001).getItem(31);
            engine.storeManager.setFocusUserItem(item);
            engine.storeManager.setFocusItemBase(item.getItemBase());
            engine.netManager.getUserFocusItemInfo(item);
            engine.game.openFragment(FragmentStateType.USER_ITEM_FOCUS, false);
        });
        FragmentBase itemFocus = Game.call(() -> engine.game.getFragment(FragmentStateType.USER_ITEM_FOCUS));
        // A count of 2 shows the item-info reply has reached the focus item.
        Game.waitUntil("the item with its count", () -> itemFocus.fullyOpen && engine.storeManager.getFocusUserItem().count == 2);
        // The use button opens the charm picker, where the target charm is chosen.
        tap((Button) field(itemFocus, "useItemButton"));
        FragmentBase pick = Game.call(() -> engine.game.getFragment(FragmentStateType.SELECT_USER_CHARM));
        CardBase moonCat = card(pick, "charmsTable", c -> ((com.briradex.engine.ui.cards.UserCharmCard) c).userCharm.charm_id == 7);
        // Picking charm 7 sends the use request with the charm and item ids.
        ISFSObject use = tapAndGetRequest(moonCat, "$Chrm.UsngItmOnChrm");
        assertEquals(7, (int) use.getInt("chrmId"));
        assertEquals(31, (int) use.getInt("itmId"));
        // The hover animation must be fully open and hold the reply's valor gain (5).
        Game.waitUntil("the hover animation with the valor gained", () -> engine.game.getFragment(FragmentStateType.CHARM_HOVER_ANIM).fullyOpen
                && engine.storeManager.gainedValorForAnim == 5);
        closeAll(engine);

        Game.run(() -> {
            // The pending gift item is set first, because the friend pick only opens the gift
            // popup for whatever is pending.
            engine.itemManager.itemPendingGiftToUser = engine.storeManager.getUserItemClientLists(1001).getItem(31);
            engine.itemManager.userPickedForItemGift(engine.initializer.getUser(1002)); // as the friend list's pick does
        });
        FragmentBase giftPos = Game.call(() -> engine.game.getFragment(FragmentStateType.SHOP_GIFT_POS));
        // The popup shows the item's gum price (15) before yes is tapped.
        Game.waitUntil("the gift popup with the item's gum price", () -> giftPos.fullyOpen && (int) field(giftPos, "currencyCost") == 15);
        // The item gift request names the recipient (1002) and the item (31).
        ISFSObject itemGift = tapAndGetRequest((Button) field(giftPos, "yesButton"), "$Chrm.GftUsrShpItm");
        assertEquals(1002, (int) itemGift.getInt("rcptUsrId"));
        assertEquals(31, (int) itemGift.getInt("itmId"));
        waitForAlert(engine, "Gift sent!");
        closeAll(engine);

        Game.run(() -> {
            engine.storeManager.setFocusShopMachine(engine.storeManager.getShopMachine(1));
            // Fetches machine 1's gift and asset info, as the machine screen does; the capsule
            // gift popup needs its gift cost.
            engine.netManager.getShopMachineGiftAndAssetInfo(engine.storeManager.getShopMachine(1)); // as the machine screen does
        });
        Game.waitUntil("the machine's gift cost", () -> engine.storeManager.getShopMachine(1).giftHardCurCost == 3);
        Game.run(() -> {
            // Gift-orb mode makes the same user pick a capsule gift, and the same gift popup
            // reopens with machine 1's gem cost (3).
            engine.storeManager.setGiftOrbMode();
            engine.storeManager.userPickedForCapsuleGift(engine.initializer.getUser(1002));
        });
        Game.waitUntil("the capsule gift popup with its gem price", () -> giftPos.fullyOpen && (int) field(giftPos, "currencyCost") == 3);
        // The capsule gift request names the target user (1002) and the machine (1).
        ISFSObject capsuleGift = tapAndGetRequest((Button) field(giftPos, "yesButton"), "$Chrm.GftUsrShpCpsl");
        assertEquals(1002, (int) capsuleGift.getInt("targUid"));
        assertEquals(1, (int) capsuleGift.getInt("machId"));
        waitForAlert(engine, "User gifted capsule!");
        closeAll(engine);

        // Picking user 1002 for a VIP gift opens the VIP gift screen.
        Game.run(() -> engine.game.userPickedForVipGift(engine.initializer.getUser(1002)));
        FragmentBase vipGift = Game.call(() -> engine.game.getFragment(FragmentStateType.VIP_GIFT));
        // The gift screen is ready once its single package button is built.
        Game.waitUntil("the VIP gift packages", () -> vipGift.fullyOpen && ((List<?>) field(vipGift, "subscriptionButtons")).size() == 1);
        // The count is taken before the tap, so the check below sees only requests that follow the
        // intent.
        int before = GameServer.get().received.size();
        // Tapping the package registers the gift intent with the server, naming the target user.
        ISFSObject intent = tapAndGetRequest(((List<?>) field(vipGift, "subscriptionButtons")).get(0), "$Iap.regGftInt");
        assertEquals(1002, (int) intent.getInt("uid_targ"));
        // An absence cannot be waited for, so a fixed pause comes before the check that no
        // $Iap.preCnsmPd request followed.
        Game.sleep(500);
        assertTrue(requests(before, "$Iap.preCnsmPd").isEmpty());
        closeAll(engine);
    }

    /** Gated menus: a VIP's colour, aura type and profile border each send their pick. */
    @Test
    public void gatedVipCustomisationsAreSent() {
        EngineController engine = vicky();
        try {
            vipCustomisations(engine);
        } finally {
            Game.guest();
        }
    }

    /**
     * Runs the colour, aura-type and border menus in order on a logged-in VIP engine, closing the
     * open fragments after each.
     */
    private static void vipCustomisations(EngineController engine) {
        // The colour selector is opened through the desktop GameProvider with the label Chat and
        // the VIP chat target.
        Game.run(() -> ((com.drarora.GameProvider) engine.game).openColorSelector("Chat", com.briradex.engine.interfacing.AssetProviderBase.ColorTarget.VIP_CHAT));
        FragmentBase colours = Game.call(() -> engine.game.getFragment(FragmentStateType.COLOR_SELECTOR));
        // the reply's four colours after the "no colour" choice
        Game.waitUntil("the reply's colours", () -> colours.fullyOpen && ((List<?>) field(colourSlide(colours), "colorButtons")).size() == 5);
        // A short pause after the buttons exist, before the tap.
        Game.sleep(300);
        // Index 2 is the reply's second colour, since index 0 is the "no colour" choice.
        ISFSObject colour = tapAndGetRequest(((List<?>) field(colourSlide(colours), "colorButtons")).get(2), "$Usr.updClr");
        // The request carries the label in lower case and the target as its enum name.
        assertEquals("chat", colour.getUtfString("type"));
        assertEquals("VIP_CHAT", colour.getUtfString("target"));
        assertEquals("33ccffff", colour.getUtfString("clr"));
        waitForAlert(engine, "color updated!");
        closeAll(engine);

        Game.run(() -> engine.game.openFragment(FragmentStateType.AURA_SELECTOR, false));
        FragmentBase aura = Game.call(() -> engine.game.getFragment(FragmentStateType.AURA_SELECTOR));
        Game.waitUntil("the aura selector", () -> aura.fullyOpen);
        // next switches the shown aura; the wait ensures a type other than the user's current one
        // is on screen before set is tapped.
        tap((Button) field(aura, "next"));
        Game.waitUntil("another aura shown", () -> (int) field(aura, "auraType") != engine.initializer.getSelf().getAuraType());
        ISFSObject auraType = tapAndGetRequest((Button) field(aura, "set"), "$Vip.stAurTyp");
        // The sent type must equal the self user's aura type read afterwards.
        assertEquals((int) Game.call(() -> engine.initializer.getSelf().getAuraType()), (int) auraType.getInt("auraTyp"));
        closeAll(engine);

        Game.run(() -> engine.game.openFragment(FragmentStateType.VIP_PROF_BORDER_SELECTOR, false));
        FragmentBase borders = Game.call(() -> engine.game.getFragment(FragmentStateType.VIP_PROF_BORDER_SELECTOR));
        // The border card's userCharm field is read as a theme and matched by id 2.
        CardBase silver = card(borders, "themesTable", c -> ((com.briradex.engine.ui.cards.UserVipThemeCard) c).userCharm.getId() == 2);
        ISFSObject border = tapAndGetRequest(silver, "$Vip.setPrfBrderTp");
        assertEquals(2, (int) border.getInt("borderId"));
        closeAll(engine);
    }

    /**
     * Returns the first slide of the scroller's first pane, where the colour buttons live.
     */
    private static Object colourSlide(FragmentBase colours) {
        return ((com.briradex.engine.ui.element.Scroller) field(colours, "scroller")).getPanes().get(0).getSlides().get(0);
    }

    /**
     * Any RuntimeException while walking scroller, pane and slide (a missing field, an empty list,
     * a wrong cast) gives null, so callers can poll before the profile is built.
     */
    private static SlideProfile profileSlide(FragmentBase profile) {
        try {
            return (SlideProfile) ((com.briradex.engine.ui.element.Pane) ((com.briradex.engine.ui.element.Scroller) field(profile, "scroller")).getPanes().get(0)).getSlides().get(0);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The charm-focus reply: one's own charm takes the highlight, level-up cost and main flag; a reply without the
     *  highlight clears it; another user's charm never takes a level-up cost; a nameless charm entry keeps the name. */
    @Test
    public void charmFocusReplyParsing() {
        EngineController engine = tester();
        // An own-charm reply for user 1001's charm 9, with a highlighted item (31) and the main
        // flag added on top.
        SFSObject own = charmFocusReply(1001, 9, "Rain Owl");
        own.putInt("usr_inven_chrm_hi_itmid_0", 31);
        own.putBool("is_main", true);
        UserCharm owl = Game.call(() -> {
            // Parsing and reading the charm happen in one Game.call, so the charm is read straight
            // after the reply is applied.
            engine.storeManager.extractFromUserCharmFocusInfo(own);
            return engine.storeManager.getUserCharmClientLists(1001).getCharm(9);
        });
        assertEquals(31, Game.call(() -> owl.highlightItemBase.id).intValue());
        // The level-up cost 40 is taken because the charm belongs to the self user (1001).
        assertEquals(40, owl.upgradeSoftCurCost);
        assertEquals(4, owl.level);
        assertEquals(0.5f, owl.levelProgress, 0.001f);
        assertEquals("Rain Owl", owl.getCharmBase().name);
        // The main flag updates both user 1001's charm list and the self user's mainCharmId.
        assertEquals(9, Game.call(() -> engine.storeManager.getUserCharmClientLists(1001).mainCharm.charm_id).intValue());
        assertEquals(9, Game.call(() -> engine.initializer.getSelf().mainCharmId).intValue());

        // A second reply for the same charm carries no highlight key and an empty name.
        SFSObject again = charmFocusReply(1001, 9, "");
        Game.run(() -> engine.storeManager.extractFromUserCharmFocusInfo(again));
        // A missing highlight key resets the id to -1 and the base to null, rather than keeping
        // item 31.
        assertEquals(-1, owl.highlightItemId);
        assertNull(owl.highlightItemBase);
        // The empty name does not overwrite the name already known, "Rain Owl".
        assertEquals("Rain Owl", owl.getCharmBase().name);

        // The same reply shape for user 1002's charm 10: the level is applied, but the cost of 40
        // in the reply is not.
        SFSObject other = charmFocusReply(1002, 10, "Sky Cub");
        UserCharm cub = Game.call(() -> {
            engine.storeManager.extractFromUserCharmFocusInfo(other);
            return engine.storeManager.getUserCharmClientLists(1002).getCharm(10);
        });
        assertEquals(4, cub.level);
        assertEquals(0, cub.upgradeSoftCurCost);
        // Puts charm 7 back as user 1001's main charm, in both the self user and the charm list,
        // since the first reply made charm 9 main.
        Game.run(() -> { // back to the data's main charm
            engine.initializer.getSelf().mainCharmId = 7;
            engine.storeManager.getUserCharmClientLists(1001).setMainCharm(engine.storeManager.getUserCharmClientLists(1001).getCharm(7));
        });
    }

    /** The chest reply: a gift carries its message and sender, a plain item none; a second list updates the same
     *  item; an item entry without a name keeps the known name. */
    @Test
    public void charmItemListParsing() {
        EngineController engine = tester();
        SFSObject list = new SFSObject();
        // The list belongs to user 1002's charm 10; uid_chrm becomes each parsed item's user_id.
        list.putInt("uid_chrm", 1002);
        list.putInt("chrm_id", 10);
        // Item base data for item 33 with its name, so the gifted entry can resolve "Moon Ring".
        list.putInt("itm_data_0", 33);
        list.putUtfString("itm_data_name_0", "Moon Ring");
        // Each row holds a unique id, an item id, the gift flag and the expected message; only the
        // first row is a gift.
        Object[][] items = {{601, 33, true, "hi!"}, {602, 31, false, null}};
        for (int i = 0; i < items.length; i++) {
            list.putInt("usr_chrm_itm_unqid_" + i, (int) items[i][0]);
            list.putInt("usr_chrm_itm_id_" + i, (int) items[i][1]);
            list.putLong("usr_chrm_itm_exp_" + i, 4102444800000L);
            // Each entry's order equals its index, so entry 1 starts at order 1.
            list.putInt("usr_chrm_itm_ord_" + i, i);
            list.putBool("usr_chrm_itm_gft_" + i, (boolean) items[i][2]);
        }
        // Message and sender keys exist only for entry 0, so entry 1 must come out with a null
        // message.
        list.putUtfString("usr_chrm_itm_gft_msg_0", "hi!");
        list.putInt("usr_chrm_itm_gft_uid_0", 1003);
        List<CharmItem> parsed = Game.call(() -> {
            // Item data is parsed before the list, so item 33's base is known when the list
            // resolves it.
            engine.storeManager.extractItemData(list);
            return engine.storeManager.extractCharmItemList(list);
        });
        assertEquals(2, parsed.size());
        assertEquals("hi!", parsed.get(0).giftMessage);
        assertEquals(1003, parsed.get(0).giftFromUser_id);
        assertEquals("Moon Ring", parsed.get(0).getItemBase().name);
        assertFalse(parsed.get(1).isGift);
        assertNull(parsed.get(1).giftMessage);
        assertEquals(1002, parsed.get(1).user_id);

        // Item data for 33 again, with a rarity (3) but no name key.
        SFSObject nameless = new SFSObject();
        nameless.putInt("itm_data_0", 33);
        nameless.putInt("itm_data_rar_0", 3);
        // The same list is reparsed with entry 1's order changed from 1 to 5.
        list.putInt("usr_chrm_itm_ord_1", 5);
        List<CharmItem> again = Game.call(() -> {
            engine.storeManager.extractItemData(nameless);
            return engine.storeManager.extractCharmItemList(list);
        });
        // Identity, not equality: reparsing updates the existing CharmItem for unique 602 rather
        // than making a new one.
        assertTrue(again.get(1) == parsed.get(1));
        // The new order reaches the first list's object, which proves the update happened in
        // place.
        assertEquals(5, parsed.get(1).order_id);
        assertEquals("Moon Ring", parsed.get(0).getItemBase().name);
        // The nameless entry keeps "Moon Ring" and still sets the rarity to 3.
        assertEquals(3, parsed.get(0).getItemBase().getRarity());
    }

    /**
     * Builds a one-entry charm-focus reply (keys ending in _0) for the given owner and charm:
     * level 4, progress 0.5 and level-up cost 40.
     */
    private static SFSObject charmFocusReply(int user, int charm, String name) {
        SFSObject reply = new SFSObject();
        reply.putInt("uid_chrm", user);
        reply.putInt("charm_data_0", charm);
        reply.putUtfString("charm_data_name_0", name);
        reply.putInt("usr_inven_chrm_id_0", charm);
        reply.putInt("usr_inven_chrm_cnt_0", 1);
        reply.putInt("usr_inven_chrm_lvl_0", 4);
        reply.putInt("usr_inven_chrm_exp_0", 300);
        reply.putInt("usr_inven_chrm_pfid_0", 3);
        reply.putInt("usr_inven_chrm_bgid_0", 4);
        reply.putUtfString("usr_inven_chrm_fxc_0", "");
        reply.putLong("usr_inven_chrm_fxs_0", 99L);
        // The untyped put takes the Float as given, which SFSObject accepts as a wrapped value.
        reply.put("usr_inven_chrm_prgr_0", 0.5f);
        reply.putInt("usr_inven_chrm_lvlcst_0", 40);
        return reply;
    }

    /** The gift push's params, all but the key named (null: all). */
    private static SFSObject gift(String without) {
        // Keys and values alternate, so the loop steps by two and only keys are compared with the
        // name to leave out.
        Object[] keysAndValues = {"success", true, "chrmId", 7, "itmId", 31, "chrmItmId", 501, "uidGft", 1002, "gftMsg", "for you",
                "itmNm", "Star Pin", "chrmName", "Moon Cat", "valGained", 5, "expGained", 10};
        SFSObject gift = new SFSObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // equals(null) is false for every key, so without == null keeps them all; a name that
            // is not a key also keeps them all.
            if (!keysAndValues[i].equals(without)) {
                // The untyped put stores each value with its own boxed type (Boolean, Integer or
                // String).
                gift.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return gift;
    }

    /** The data's VIP "vicky" logged in, on the home screen with nothing open over it (sign out when done). */
    private static EngineController vicky() {
        // Signs out any other session first and logs in as the VIP account only when that account
        // is not already the official user.
        EngineController engine = Game.start(false);
        if (!Game.call(() -> engine.connectionManager.isOFFICIAL_USER() && "vicky".equals(engine.connectionManager.getUsername()))) {
            Game.guest();
            Game.run(() -> engine.netManager.loginSfsExistingEmail("vicky", "secret12", false));
        }
        // Ready means home state, in a room, self id 1011, VIP set, and a badge image loaded for
        // the badge tests.
        Game.waitUntil("vicky as a VIP with her badge, in a room", () -> engine.state.stateType == EngineStateType.HOME
                && engine.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM
                && engine.initializer.getSelf().id == 1011 && engine.initializer.getSelf().isHasVip()
                && engine.initializer.getSelf().getBadgeImage() != null);
        // Closes leftovers from earlier tests so the VIP tests start on the bare home screen.
        closeAll(engine);
        return engine;
    }

    /** The official user "tester" on the home screen with nothing open over it. */
    private static EngineController tester() {
        // An official user other than the tester is signed out first; an official user away from
        // home is moved back home before Game.loggedIn() runs.
        EngineController engine = Game.start(false);
        if (Game.call(() -> engine.connectionManager.isOFFICIAL_USER() && !"tester".equals(engine.connectionManager.getUsername()))) {
            Game.guest();
        }
        if (Game.call(() -> engine.connectionManager.isOFFICIAL_USER() && engine.state.stateType != EngineStateType.HOME)) {
            Game.run(() -> engine.transitionManager.transitionTo(EngineStateType.HOME, false));
        }
        Game.loggedIn();
        // Closes popups and shop fragments left over from an earlier test.
        closeAll(engine);
        return engine;
    }

    /** Opens tester's charm 7 as the gesture popover's charm does and waits for its info. */
    private static FragmentBase charmFocus(EngineController engine) {
        // The info request, the focus base and the focus charm are all set before the screen
        // opens, because the screen shows the focus charm.
        Game.run(() -> {
            UserCharm charm = engine.storeManager.getUserCharmClientLists(1001).getCharm(7);
            engine.netManager.getUserFocusCharmInfo(charm);
            engine.storeManager.setFocusCharmBase(charm.getCharmBase());
            engine.storeManager.setFocusUserCharm(charm);
            engine.game.openFragment(FragmentStateType.USER_CHARM_FOCUS, false);
        });
        FragmentBase focus = Game.call(() -> engine.game.getFragment(FragmentStateType.USER_CHARM_FOCUS));
        // Ready means fully open, the reply applied to the focus charm's progress, and the
        // screen's focusUserWithCharm field set.
        Game.waitUntil("the charm focus with its info", () -> focus.fullyOpen && engine.storeManager.getFocusUserCharm().levelProgress >= 1
                && field(focus, "focusUserWithCharm") != null);
        return focus;
    }

    /**
     * Closes every popup and shop fragment, then waits until none is left in the open list.
     */
    private static void closeAll(EngineController engine) {
        Game.run(() -> {
            // A toArray snapshot is walked, so closing a fragment cannot change the collection
            // during the loop.
            for (Object open : engine.fragmentManager.getOpenFragments().toArray()) {
                if (open instanceof com.briradex.engine.ui.base.PopupFragmentBase || isShopFragment(open)) {
                    ((FragmentBase) open).close();
                }
            }
        });
        // The wait ends only when no open fragment is a popup or a shop fragment.
        Game.waitUntil("nothing open over the home screen", () -> engine.fragmentManager.getOpenFragments().stream()
                .noneMatch(f -> f instanceof com.briradex.engine.ui.base.PopupFragmentBase || isShopFragment(f)));
    }

    /**
     * Decides by class simple-name prefix, so a screen whose class name matches none of these
     * prefixes is not closed by closeAll.
     */
    private static boolean isShopFragment(Object fragment) {
        String name = fragment.getClass().getSimpleName();
        return name.startsWith("Shop") || name.startsWith("Charm") || name.startsWith("Select") || name.startsWith("Vip")
                || name.startsWith("GiftItem") || name.equals("ProfileFragment");
    }

    /**
     * The card must be a CacheableWrapperCard; any other card makes the cast throw.
     */
    private static ScrollingCacheableWrapper wrapper(CardBase card) {
        return ((CacheableWrapperCard) card).scrollingCacheableWrapper;
    }

    /**
     * Returns the wrapper's id only when the named boolean flag is set, and -1 otherwise; -1 never
     * equals the asset ids tests look for.
     */
    private static int wrapperId(CardBase card, String flag) {
        ScrollingCacheableWrapper w = wrapper(card);
        return w != null && (Boolean) field(w, flag) ? w.id : -1;
    }

    /**
     * For aura-colour wrappers, required_int is the charm level the colour needs (for example 2 or
     * 5); any other card gives -1.
     */
    private static int wrapperLevel(CardBase card) {
        ScrollingCacheableWrapper w = wrapper(card);
        return w != null && w.is_charm_aura_color ? w.required_int : -1;
    }

    /** Waits for the fragment's table to show an active, placed card that matches, and returns it. */
    @SuppressWarnings("unchecked")
    private static CardBase card(FragmentBase fragment, String table, Predicate<CardBase> which) {
        // A one-slot array lets the polling lambda hand the matched card back out.
        CardBase[] found = new CardBase[1];
        Game.waitUntil("a card in " + fragment.getClass().getSimpleName(), () -> {
            // The table is not read until the fragment is fully open.
            if (!fragment.fullyOpen) {
                return false;
            }
            for (CardBase c : (List<CardBase>) field(field(fragment, table), "cards")) {
                // A card must be active, inside its table's bounds, laid out (width above 1) and
                // matched by the predicate, so the tap lands on a visible card.
                if (c.active && c.inTableBounds && c.bounds.width > 1 && which.test(c)) {
                    found[0] = c;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Polls until the alert message equals the text exactly; a longer or shorter message never
     * matches.
     */
    private static void waitForAlert(EngineController engine, String message) {
        Game.waitUntil("the alert \"" + message + "\"", () -> message.equals(field(engine.alertManager, "message")));
    }

    /**
     * The count of received requests is taken before the tap, so only requests sent after it
     * match; if several with the same command follow, the first one's params are returned.
     */
    private static ISFSObject tapAndGetRequest(Object target, String cmd) {
        int before = GameServer.get().received.size();
        tap(target);
        Game.waitUntil(cmd + " sent", () -> !requests(before, cmd).isEmpty());
        return requests(before, cmd).get(0).params;
    }

    /** A click at the centre of a button or card, as GLFW reports a mouse click (the last alert is forgotten first). */
    private static void tap(Object target) {
        // The alert message is cleared before the click, so a later waitForAlert cannot match an
        // alert from an earlier step.
        Game.run(() -> {
            setField(Game.engine.alertManager, "message", "");
            // Buttons and cards each carry their own bounds; any other target type makes the cast
            // throw.
            Rectangle b = target instanceof Button ? ((Button) target).bounds : ((CardBase) target).bounds;
            // Clicks the centre: bounds with x 100 and width 40 give x 120, and y is found the
            // same way.
            Game.click(b.x + b.width / 2, b.y + b.height / 2);
        });
    }
}
