/*
 * Shows a tabbed, resizable panel with the focused user's profile on one tab and the wall threads
 * that user created on the other. open() sizes the panel from two saved expansion preferences and
 * the screen orientation, places the close, expand and tab buttons, resets every scroller and
 * calls loadContents(), which fills only the scroller that is current. The threads tab loads in
 * two steps: loadContents() asks the wall manager for a first page, and
 * onUserCreatedWallThreadsReceived() later passes the results to the table. onScrollerRenderCall()
 * draws that table inside the threads scroller. updateInput() lets at most one control act per
 * frame, checking tabs, then close, then expand, then the scroller.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;
import com.briradex.engine.ui.slides.SlideProfile;

import java.util.List;

public class ProfileFragment extends TabbedFragmentBase implements ScrollerListener {

    Pane profilePane, aboutPane, paneTiles;
    UserCG profileFocusUser;
    Scroller scroller1, scrollerTiles;
    Button tab1, tabTiles;

    CardTable createdTilesTable;


    /**
     * Set when the first page of created threads is requested, and cleared when that page arrives
     * or when the panel opens without animation.
     */
    boolean initialWallTilesGetPending;
    /**
     * Reset on every open(), so the first threads-tab load after each open clears the table and
     * fetches again, while later loads only reopen the cards already held.
     */
    boolean firstWallGetOccurred;

    public ProfileFragment(EngineController engine, EngineController.FragmentStateType currentState){
        super(engine, currentState);

        {
            isInMainStack = true;
            setExpandable(true);
            setTripleExpandable(true);
            // Reads the saved state at construction so the panel reopens at the size the user last
            // chose.
            setCurrentlyExpanded(engine.userPrefs.getTogglableSetting(PrefType.PROFILE_FRAG_EXPANDED));
            setCurrentlyExpandSmallest(engine.userPrefs.getTogglableSetting(PrefType.PROFILE_FRAG_EXPAND_SMALLEST));

        }
    }

    @Override
    public void init(){
        super.init();
        {

            scroller1 = new Scroller(engine);
            scroller1.setParentFragment(this);

            scrollerTiles = new Scroller(engine);
            // Only the threads scroller gets this fragment as its render listener, so
            // onScrollerRenderCall draws the created-thread table into it.
            scrollerTiles.setRenderListener(this);

            createdTilesTable = new CardTable(engine);
            createdTilesTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.THREADS);
            createdTilesTable.disableAutoHeightFit(true);
            createdTilesTable.setIsUserTileCreatedList(true);

            tab1 = new Button(engine, 0f, 0, 1f, 1f, true);
            tab1.setUnderline( engine.game.assetProvider.underline);
            tab1.setUnderlineColor(underlineColor);
            tab1.setColor(new Color(1,1,1,1));
            tab1.setWobbleReact(true);
            tab1.setLabel(engine.languageManager.getLang("PROFILE_TAB"));
            tab1.setSound(engine.game.assetProvider.buttonSound);
            tab1.setTogglable(true);

            tabTiles = new Button(engine, 0f, 0, 1f, 1f, true);
            tabTiles.setUnderline( engine.game.assetProvider.underline);
            tabTiles.setUnderlineColor(underlineColor);
            tabTiles.setColor(new Color(1,1,1,1));
            tabTiles.setWobbleReact(true);
            tabTiles.setLabel(engine.languageManager.getLang("GENERAL_THREADS"));
            tabTiles.setSound(engine.game.assetProvider.buttonSound);
            tabTiles.setTogglable(true);

            // Both lists are filled in the same order, profile first and threads second.
            tabs.add(tab1);
            tabs.add(tabTiles);

            scrollers.add(scroller1);
            scrollers.add(scrollerTiles);
            {
                profilePane = new Pane(engine);
                aboutPane = new Pane(engine);
                paneTiles = new Pane(engine);

            }


        }
        updateExpandGraphic();
    }

    @Override
    public void updateOpen(float delta){
        super.updateOpen(delta);
    }

    @Override
    public void updateClose(float delta){
        super.updateClose(delta);
    }


    @Override
    public void open(boolean animate){
        super.open(animate);

        if(firstOpen){
            // The profile tab is also scheduled at the end of every open(), so on the first open
            // it is scheduled twice.
            scheduleTabChange(tab1);
            firstOpen = false;
        }

        firstWallGetOccurred = false;

        if(!animate) {
            initialWallTilesGetPending = false;
        }

        // Landscape always uses the right half of the screen. Portrait heights are full, half, or
        // 0.6 of the screen; on a 1080x1920 portrait screen that gives 1920, 960 or 1152 px, each
        // anchored at y=0.
        if(isCurrentlyExpanded()) {
            if(engine.landscape){
                currentBounds.set(engine.width*0.5f,engine.height*0f,engine.width*0.5f,engine.height*1f);
            } else {
                currentBounds.set(engine.width*0f,engine.height*0,engine.width*1f,engine.height*1f);
            }
        } else if(isCurrentlyExpandSmallest()){
            if(engine.landscape){
                currentBounds.set(engine.width*0.5f,engine.height*0,engine.width*0.5f,engine.height*1f);
            } else{
                currentBounds.set(engine.width*0f,engine.height*0,engine.width*1f,engine.height*0.5f);
            }
        }
        else {
            if(engine.landscape){
                currentBounds.set(engine.width*0.5f,engine.height*0f,engine.width*0.5f,engine.height*1f);
            } else {
                currentBounds.set(engine.width*0f,engine.height*0,engine.width*1f,engine.height*0.6f);
            }
        }

        if(engine.landscape){
            // The close square sits one tab height in from the right edge and is centred in the
            // tab strip: with top=1920, tabHeight=100 and closeHeight=60, y=1920-60-20=1840, so it
            // spans 1840-1900 inside the 1820-1920 strip. The expand square is 0.9 tab heights
            // wide and sits 2.3 tab heights in from the right edge.
            close.set(currentBounds.x + currentBounds.width*1f  - tabHeight           , currentBounds.y + currentBounds.height *1f - closeHeight - (tabHeight-closeHeight)*0.5f   ,closeHeight* 1f     , closeHeight*1f        , true);
            expand.set(currentBounds.x+currentBounds.width*1f - tabHeight*2.3f,currentBounds.y + currentBounds.height*1f - tabHeight*0.95f  , tabHeight*0.9f,tabHeight*0.9f, true);
        } else{
            close.set(currentBounds.x + currentBounds.width*1f  - tabHeight           , currentBounds.y + currentBounds.height *1f - closeHeight - (tabHeight-closeHeight)*0.5f   ,closeHeight* 1f     , closeHeight*1f        , true);
            expand.set(currentBounds.x+currentBounds.width*1f - tabHeight*2.3f,currentBounds.y + currentBounds.height*1f - tabHeight*0.95f  , tabHeight*0.9f,tabHeight*0.9f, true);
        }
        // Each tab takes 20% of the panel width, starting at 2% and at 28%, and fills the strip at
        // the top.
        tab1.set(currentBounds.x + currentBounds.width*0.02f,currentBounds.y + currentBounds.height*1f - tabHeight, currentBounds.width*0.2f, tabHeight, false);
        tabTiles.set(currentBounds.x + currentBounds.width*0.28f,currentBounds.y + currentBounds.height*1f - tabHeight, currentBounds.width*0.2f, tabHeight, false);
        close.setWobbleReact(true);

        for(Scroller s : scrollers){
            // Scrollers take the panel's area below the tab strip, so they must be reinitialised
            // whenever the bounds change.
            s.init(currentBounds.x,currentBounds.y,currentBounds.width,currentBounds.height*1f-tabHeight);
        }
        loadContents();
        scheduleTabChange(tab1);
        scroller.updateUi();
    }

    /**
     * Matches by reference, so the contents reload only for the exact user object now on display.
     */
    public void onAvatarUpdated(UserCG user){
        if(user == profileFocusUser){
            profileFocusUser = user;
            loadContents();
        }
    }

    @Override
    public void loadContents(){
        // The shown user is read again from engine state on every load, so a changed focus user
        // takes effect on the next open or reload.
        profileFocusUser = engine.state.focusUser;

        if(scroller == scroller1){
            engine.netManager.getProfileInfo(profileFocusUser,false);
            scroller1.clear();
            // Re-initialises after clear(), using the same area that open() gave it.
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1f - tabHeight);

            scroller1.initProfilePane(profilePane,profileFocusUser);
            scroller1.addPane(profilePane);
            profilePane.setBackgroundVisibility(false);
            profilePane.setPaddingYTop(engine.mindim * 0f);
        }

        else if(scroller == scrollerTiles){
            scroller.clear();
            // Unlike the profile branch, this scroller gets the full engine height, and the pane's
            // top padding of 1.1 tab heights pushes its content down past the tab strip.
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, engine.height);

            scroller.initBlankPane(paneTiles,"",null);
            scroller.addPane(paneTiles);

            paneTiles.setBackgroundVisibility(false);
            paneTiles.setPaddingYTop(engine.mindim * 0f + tabHeight*1.1f);


            createdTilesTable.onFocused();
            // A fresh fetch happens only once per open. Switching back to this tab later reuses
            // the cards already loaded.
            if( ! firstWallGetOccurred){
                createdTilesTable.clear();
                createdTilesTable.open(currentBounds.x,currentBounds.y,currentBounds.width,currentBounds.height*1f-tabHeight*1f);
                initialWallTilesGetPending = true;
                engine.wallManager.loadInitialRoomGroups(createdTilesTable);
            } else{
                createdTilesTable.openCards();
            }
            firstWallGetOccurred = true;
            createdTilesTable.checkScrollCallbacks();
        }
        // These limits apply to whichever scroller was just loaded.
        scroller.setMaxScrollPortrait(2.05f);
        scroller.setMaxScrollLandscape(0.995f);
    }

    @Override
    protected void onFullyClosed(){
        // Focus is reset to the profile tab and the last tab and scroller are cleared before the
        // base class runs, so the next open starts on the profile.
        setFocusTab(tab1);
        setFocusScroller(scroller1);
        lastScroller = null;
        lastTab = null;
        super.onFullyClosed();
    }

    /**
     * Synchronized together with onScrollerRenderCall, so a page of threads is never added while
     * the table is being drawn by that callback. moreToLoad is passed on unchanged to the table.
     */
    synchronized public void onUserCreatedWallThreadsReceived(List<WallThread> wallThreads, boolean moreToLoad) {
        SmartLog.log("profileFragment onNewWallThreads");
        initialWallTilesGetPending = false;
        for(WallThread wt : wallThreads){
            SmartLog.log("profileFragment onUserCreatedWallThreadsReceived name: " + wt.getName());
            SmartLog.log("profileFragment onUserCreatedWallThreadsReceived img?: " + wt.getThreadFeatureImage());

        }
        createdTilesTable.onNewWallThreads(wallThreads, moreToLoad);
        createdTilesTable.keepUpdatingUI();


        boolean atRoot = engine.wallManager.getThreadIndex() <= 0;
        boolean tooFewHave = wallThreads.size() < engine.netManager.getWallPageSize();

    }



    @Override
    public void close(){
        super.close();
    }

    @Override
    public void preload(){
        super.preload();
    }


    @Override
    public void render(SpriteBatch batch, float parentAlpha) {

        // The scissor stencil is turned on only while the threads scroller is current.
        if(scroller == scrollerTiles){
            setScissorStencil(true);
        }
        else {
            setScissorStencil(false);
        }

        super.render(batch, parentAlpha);
        // Only a fully open panel claims the stage area. Frames during the open animation leave it
        // unchanged.
        if(fullyOpen){
            engine.fragmentManager.setUsesStageArea( true);
        }
        {

            // The tabs are drawn in their own batch pass after super.render, so they appear over
            // the scroller content.
            batch.begin();
            {
                engine.game.assetProvider.fontMain.setColor(1,1,1,1);

                for(Button b: tabs){
                    b.render(batch, parentAlpha);
                    b.renderText(batch, engine.game.assetProvider.fontMain, 0.55f,engine.game.assetProvider.fontScaleMedium*0.8f);
                }


            }
            batch.end();
        }
    }

    @Override
    public void onTabOpened(){
        // Going to the threads tab keeps the table's UI updating before the base class handles the
        // switch.
        if(focusTab == tabTiles){
            createdTilesTable.keepUpdatingUI();
        }
        super.onTabOpened();
    }

    @Override
    synchronized public void onScrollerRenderCall(Scroller scroller, SpriteBatch spriteBatch, float x, float y, float z){
        if(scroller == this.scrollerTiles){
            createdTilesTable.render(spriteBatch, x, y, z);
        }
    }

    @Override
    public void onScrollerUpdateInput(Scroller scroller, float delta) {
    }

    @Override
    public void onScrollerPreRenderCall(Scroller scroller, SpriteBatch spriteBatch, float x, float y, float z){

    }

    @Override
    public void updateInput(float delta){
        // go stays true until a control takes the input. Later controls are skipped after that,
        // though every tab in the loop is still checked.
        boolean go = true;
        super.updateInput(delta);
        {
            for(Button b: tabs){
                if(b.checkInput()){
                    scheduleTabChange(b);
                    go = false;
                }
            }
            if(go){
                if(close.checkInputWide()){
                    close();
                    go = false;
                }
                if(go ){

                    // In landscape the expand button is never checked, because the size is always
                    // the right half there.
                    if(engine.landscape || ! expand.checkInput()){
                    }
                    else{
                        // cycle expanded -> smallest -> normal -> expanded
                        if(isCurrentlyExpanded()){
                            // Cycles expanded, then smallest, then normal, then back to expanded.
                            // In portrait the height goes 1.0 to 0.5 to 0.6 of the screen. Both
                            // preferences are written every time, so at most one of them is true.
                            engine.userPrefs.setToggleableSetting(PrefType.PROFILE_FRAG_EXPANDED, false);
                            engine.userPrefs.setToggleableSetting(PrefType.PROFILE_FRAG_EXPAND_SMALLEST,true);
                        }
                        else if(isCurrentlyExpandSmallest()){
                            engine.userPrefs.setToggleableSetting(PrefType.PROFILE_FRAG_EXPANDED, false);
                            engine.userPrefs.setToggleableSetting(PrefType.PROFILE_FRAG_EXPAND_SMALLEST,false);
                        }
                        else{
                            engine.userPrefs.setToggleableSetting(PrefType.PROFILE_FRAG_EXPANDED, true);
                            engine.userPrefs.setToggleableSetting(PrefType.PROFILE_FRAG_EXPAND_SMALLEST,false);

                        }

                        // The fragment's flags are read back from the preferences so the saved
                        // state and the shown state stay the same.
                        setCurrentlyExpanded(engine.userPrefs.getTogglableSetting(PrefType.PROFILE_FRAG_EXPANDED));
                        setCurrentlyExpandSmallest(engine.userPrefs.getTogglableSetting(PrefType.PROFILE_FRAG_EXPAND_SMALLEST));

                        updateExpandGraphic();
                        // Calling open again redoes the bounds, button layout, scrollers and
                        // contents at the new size.
                        open(true);

                        go = false;
                    }
                    if(go){
                        scroller1.setScrollable(true);

                        scroller.updateInput(delta);
                        if(scroller == scrollerTiles){
                            // The table only gets input while its own tab is current.
                            createdTilesTable.updateInput(delta);
                        }
                    }
                }

            }
        }
    }

    @Override
    public void setRequestFinished(){
        super.setRequestFinished();
        // Reloads the current tab's contents whenever a request finishes.
        loadContents();
    }

    public void onProfileTermsAgreed(){
        // Only runs when the profile shown is the signed-in user's own object. It expects the
        // first slide of the first pane of the current scroller to be a SlideProfile, and any
        // failure, such as when the threads tab is current, is caught and logged.
        if(profileFocusUser == engine.initializer.getSelf()){
            try {
                ((SlideProfile) ((Pane) scroller.getPanes().get(0)).getSlides().get(0)).onTermsAgreed();
            } catch (Exception e){
                SmartLog.logError("prof error",e);
            }
        }
    }

    public void reloadAvatar(){
        try {
            // Reloads the simple avatar on the profile slide, then gives that slide's avatar image
            // to the signed-in user's avatar as its simple listening avatar. Errors are logged the
            // same way as above.
            SlideProfile s = ((SlideProfile) ((Pane) scroller.getPanes().get(0)).getSlides().get(0));
            s.reloadSimpleAvatar();
            AvatarImage a = s.getAvatarImage();
            engine.initializer.getSelf().avatar.getAvatarImage().setSimpleListeningAvatar(a);
        } catch (Exception e){
            SmartLog.logError("prof error",e);
        }
    }

    @Override
    protected void onSwipeRight(){
        super.onSwipeRight();
        // With only two tabs, a swipe right goes from threads back to the profile, and the swipe
        // left handler below does the reverse.
        if(focusTab == tabTiles){
            scheduleTabChange(tab1);
        }
    }

    @Override
    protected void onSwipeLeft(){
        super.onSwipeLeft();
        if(focusTab == tab1){
            scheduleTabChange(tabTiles);
        }
    }
}
