/*
 * Shows a popup for reporting a user, thread, post or response, and for a user also offers block
 * or unblock. init builds the buttons and loads the localized strings; open reads the target from
 * the transition manager, clears every check and lays out the panel and controls. render draws the
 * panel, checkboxes, labels and titles, and updateInput routes each tap to close, report, block or
 * a checkbox. The six checkbox flags act as one choice: each on*Pressed handler leaves at most one
 * flag true, and updateCheckButtons derives somethingChecked, which decides whether the report
 * button is drawn and takes input. Reports and block changes go out through engine.netManager,
 * using the focused user or the focused wall item.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class ReportFragment extends PopupFragmentBase {






    /**
     * Kind of item being reported. USER gets the three-reason form plus the block control; the
     * other three share a shorter panel with six reasons.
     */
    public enum ReportTarget {
        USER,THREAD,RESPONSE,POST
    }
    /**
     * Set from engine.transitionManager in open and read again on every render, so render and
     * updateInput branch on the latest value.
     */
    ReportTarget target;

    public ReportFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    /**
     * Height, engine.mindim*0.11, cut from the bottom of the base panel while it is drawn for
     * non-user targets. It also places the report button above that cut. It is only assigned in
     * render, so it stays 0 until the first non-user frame.
     */
    float nonBlockingReportShrinkingHack;

    /**
     * Localized titles, one per target; titleTile is the one shown for THREAD.
     */
    String titleUser;
    String titleTile;
    String titlePost;
    String titleResponse;
    /**
     * Prompt drawn above the block button, shown only for USER targets.
     */
    String blockQuestion;

    /**
     * Each checkbox button pairs with the label string declared after it, drawn to its left, and
     * with a ...Pressed flag below.
     */
    Button checkRude;
    String rudeString;
    Button checkPicture;
    String picString;
    Button checkExplicit;
    String sexString;
    Button checkCopyright;
    String copyString;
    Button checkSpam;
    String spamString;
    Button checkUnderage;
    String underString;


    /**
     * report is only drawn and tested while somethingChecked is true; block only for USER targets.
     */
    Button report;
    Button block;
    Button close;

    /**
     * Selection flags. After any handler runs at most one is true, and open clears them all.
     */
    boolean checkRudePressed;
    boolean checkPicturePressed;
    boolean checkExplicitPressed;
    boolean checkCopyrightPressed;
    boolean checkSpamPressed;
    boolean checkUnderagePressed;
    /**
     * The OR of the six flags, derived by updateCheckButtons. It must be refreshed after every
     * flag change, or the report button's visibility lags behind the checkboxes.
     */
    boolean somethingChecked;

    @Override
    public void init() {
        super.init();

        // These strings are read only here, in init; no other method in this class fetches them
        // again.
        picString = engine.languageManager.getLang("POPUP_REPORT_PIC");
        sexString = engine.languageManager.getLang("POPUP_REPORT_SEX");
        rudeString = engine.languageManager.getLang("POPUP_REPORT_RUDE");
        copyString = engine.languageManager.getLang("POPUP_REPORT_COPY");
        spamString = engine.languageManager.getLang("POPUP_REPORT_SPAM");
        underString = engine.languageManager.getLang("POPUP_REPORT_UNDERAGE");
        titleUser = engine.languageManager.getLang("POPUP_REPORT_USER_TITLE");
        titleTile = engine.languageManager.getLang("POPUP_REPORT_TILE_TITLE");
        titlePost = engine.languageManager.getLang("POPUP_REPORT_POST_TITLE");
        titleResponse = engine.languageManager.getLang("POPUP_REPORT_RESPONSE_TITLE");
        blockQuestion = engine.languageManager.getLang("POPUP_REPORT_BLOCK_QUESTION");

        //Buttons
        Color colorPrimary = new Color(0.9f,0.1f,0.1f,1);
        // Buttons start at the origin with size 1x1; open overwrites their bounds through
        // set(...), so they should not be drawn before open has run.
        report = new Button(engine,0,0,1,1,false);
        report.setColor(colorPrimary);
        report.setColorDepressed(new Color(0.65f,0.35f,0.35f,1));
        report.setTexture(engine.game.assetProvider.buttonShaded);
        report.setIcon(engine.game.assetProvider.reportProf);
        report.setIconShrinker(0.13f);
        report.setWobbleReact(true);
        report.setTextAlignment(1);
        report.setLabel(engine.languageManager.getLang("GENERAL_REPORT"));
        report.setSound(engine.game.assetProvider.buttonSound);
        block = new Button(engine,0,0,1,1,false);
        block.setColor(colorPrimary);
        block.setColorDepressed(new Color(0.65f,0.35f,0.35f,1));
        block.setTexture(engine.game.assetProvider.buttonShaded);
        block.setIcon(engine.game.assetProvider.blockFriend);
        block.setIconShrinker(0.13f);
        block.setWobbleReact(true);
        block.setTextAlignment(1);
        block.setLabel(engine.languageManager.getLang("GENERAL_BLOCK"));
        block.setSound(engine.game.assetProvider.buttonSound);


        // The last constructor argument is true for the square close and checkbox buttons and
        // false for the wide report and block buttons; open passes the same value again to set.
        close = new Button(engine,0,0,1,1,true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1,1,1,1));
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
        //--------------------------
        //CHECKBOX BUTTONS
        //--------------------------
        //PICTURE
        checkPicture = new Button(engine,0,0,1,1,true);
        checkPicture.setTexture(engine.game.assetProvider.checkNo);
        checkPicture.setColor(Color.WHITE);
        checkPicture.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        checkPicture.setWobbleReact(true);
        checkPicture.setSound(engine.game.assetProvider.buttonSound);
        //EXPLICIT
        checkExplicit = new Button(engine,0,0,1,1,true);
        checkExplicit.setTexture(engine.game.assetProvider.checkNo);
        checkExplicit.setColor(Color.WHITE);
        checkExplicit.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        checkExplicit.setWobbleReact(true);
        checkExplicit.setSound(engine.game.assetProvider.buttonSound);
        //RUDE
        checkRude = new Button(engine,0,0,1,1,true);
        checkRude.setTexture(engine.game.assetProvider.checkNo);
        checkRude.setColor(Color.WHITE);
        checkRude.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        checkRude.setWobbleReact(true);
        checkRude.setSound(engine.game.assetProvider.buttonSound);
        //COPYRIGHT
        checkCopyright = new Button(engine,0,0,1,1,true);
        checkCopyright.setTexture(engine.game.assetProvider.checkNo);
        checkCopyright.setColor(Color.WHITE);
        checkCopyright.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        checkCopyright.setWobbleReact(true);
        checkCopyright.setSound(engine.game.assetProvider.buttonSound);
        //SPAM
        checkSpam = new Button(engine,0,0,1,1,true);
        checkSpam.setTexture(engine.game.assetProvider.checkNo);
        checkSpam.setColor(Color.WHITE);
        checkSpam.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        checkSpam.setWobbleReact(true);
        checkSpam.setSound(engine.game.assetProvider.buttonSound);
        //UNDERAGE
        checkUnderage = new Button(engine,0,0,1,1,true);
        checkUnderage.setTexture(engine.game.assetProvider.checkNo);
        checkUnderage.setColor(Color.WHITE);
        checkUnderage.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        checkUnderage.setWobbleReact(true);
        checkUnderage.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean fromTheLeft) {
        super.open(fromTheLeft);
        // The target must be read before the layout below, because the panel size and the checkbox
        // columns depend on it.
        target = engine.transitionManager.getReportTarget();
        //Reset checks
        checkRudePressed = false;
        checkPicturePressed = false;
        checkExplicitPressed = false;
        checkCopyrightPressed = false;
        checkSpamPressed = false;
        checkUnderagePressed = false;
        somethingChecked = false;

        //-------------------------
        //Layout the bounds
        //-------------------------

        float buttonHeight = engine.mindim * 0.078f;
        if (engine.landscape) {
            //Central prompt section
            currentBounds.set(engine.width * 0.25f, engine.height * 0.12f, engine.width * 0.50f, engine.height * 0.81f);
            if (target == ReportTarget.THREAD || target == ReportTarget.POST || target == ReportTarget.RESPONSE) {
                currentBounds.set(engine.width * 0.25f, engine.height * 0.32f, engine.width * 0.50f, engine.height * 0.61f);
            }
            // x at 20% with 60% width centers the button horizontally. Its y is recomputed every
            // frame in render, so only x, width and height from here persist.
            report.set(currentBounds.x+currentBounds.width*0.2f,currentBounds.y+currentBounds.height*0.36f,currentBounds.width*0.6f,engine.mindim*0.1f,false);
            block.set(currentBounds.x+currentBounds.width*0.2f,currentBounds.y+currentBounds.height*0.06f,currentBounds.width*0.6f,engine.mindim*0.1f,false);
            // Example with mindim 600: buttonHeight is 46.8, so on the 250/192/500/366 panel the
            // close box sits at x 703.2, y 513.54, side 42.12.
            close.set(currentBounds.x+currentBounds.width*1-buttonHeight,currentBounds.y+currentBounds.height*1-0.95f*buttonHeight,buttonHeight*0.9f,buttonHeight*0.9f,true);
        }
        else {
            // The portrait panel spans 90% of the width with 5% margins; content targets start
            // higher and are shorter.
            currentBounds.set(engine.width*0.05f,engine.height*0.22f,engine.width*0.90f,engine.height*0.62f);
            if (target == ReportTarget.THREAD || target == ReportTarget.POST || target == ReportTarget.RESPONSE) {
                currentBounds.set(engine.width*0.05f,engine.height*0.42f,engine.width*0.90f,engine.height*0.43f);
            }
            report.set(currentBounds.x+currentBounds.width*0.2f,currentBounds.y+currentBounds.height*0.37f,currentBounds.width*0.6f,engine.mindim*0.1f,false);
            block.set(currentBounds.x+currentBounds.width*0.2f,currentBounds.y+currentBounds.height*0.06f,currentBounds.width*0.6f,engine.mindim*0.1f,false);
            close.set(currentBounds.x+currentBounds.width*1-buttonHeight,currentBounds.y+currentBounds.height*1-0.95f*buttonHeight,buttonHeight*0.9f,buttonHeight*0.9f,true);
        }

        //--------------------------------
        //Check boxes - different for stuff about a user vs posts / tiles.
        //--------------------------------
        float checksXLeft = 0;
        float checksXRight = 0;
        // Content targets use two columns of three boxes. User targets move the left column to
        // 0.65 of the width; the right column is still positioned, but render and updateInput
        // ignore it for USER.
        if (target == ReportTarget.THREAD || target == ReportTarget.POST || target == ReportTarget.RESPONSE) {
            checksXLeft = currentBounds.x+currentBounds.width*0.45f;
            checksXRight = currentBounds.x+currentBounds.width*0.85f;
        }
        else {
            checksXLeft = currentBounds.x+currentBounds.width*0.65f;
            checksXRight = currentBounds.x+currentBounds.width*0.85f;
        }

        // Each box is a square of side 0.07 of the panel height, with rows at 72%, 60% and 48% of
        // the height. Example with panel y 192 and height 366: side 25.62, top row y 455.52.
        checkPicture.set(checksXLeft,currentBounds.y+currentBounds.height*0.72f,currentBounds.height*0.07f,currentBounds.height*0.07f,true);
        checkExplicit.set(checksXLeft,currentBounds.y+currentBounds.height*0.60f,currentBounds.height*0.07f,currentBounds.height*0.07f,true);
        checkRude.set(checksXLeft,currentBounds.y+currentBounds.height*0.48f,currentBounds.height*0.07f,currentBounds.height*0.07f,true);
        checkCopyright.set(checksXRight,currentBounds.y+currentBounds.height*0.72f,currentBounds.height*0.07f,currentBounds.height*0.07f,true);
        checkSpam.set(checksXRight,currentBounds.y+currentBounds.height*0.60f,currentBounds.height*0.07f,currentBounds.height*0.07f,true);
        checkUnderage.set(checksXRight,currentBounds.y+currentBounds.height*0.48f,currentBounds.height*0.07f,currentBounds.height*0.07f,true);

        close.setWobbleReact(true);
        report.setWobbleReact(true);
        block.setWobbleReact(true);
        // Resets the checkbox textures and somethingChecked from the just-cleared flags.
        // updateBlockButtonDisplay reads engine.state.focusUser, so that user must be non-null
        // whenever the popup opens, whatever the target.
        updateCheckButtons();
        updateBlockButtonDisplay();
    }

    @Override
    public void close() {
        super.close();

    }


    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch spriteBatch, float delta) {
        // A user target draws the base popup at its full bounds.
        if (target == ReportTarget.USER) {
            super.render(spriteBatch,delta);
        }
        else {
            // For other targets the base panel's bottom is raised while its top stays put, because
            // y+height is unchanged. The bounds are restored at once so the layout and input below
            // use the full rectangle. Example with mindim 600: the cut is 66, so y goes 192 to 258
            // and height 366 to 300, and the top stays 558.
            nonBlockingReportShrinkingHack = engine.mindim*0.11f;
            currentBounds.height -= nonBlockingReportShrinkingHack;
            currentBounds.y += nonBlockingReportShrinkingHack;
            super.render(spriteBatch,delta);
            currentBounds.height += nonBlockingReportShrinkingHack;
            currentBounds.y -= nonBlockingReportShrinkingHack;
        }
        target = engine.transitionManager.getReportTarget();


        // Everything drawn below shares this one begin/end pair, closed at the end of the method.
        spriteBatch.begin();

        spriteBatch.setColor(1, 1, 1, 0.7f);
        spriteBatch.setColor(1, 1, 1, 0.7f);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        // Content targets pin the report button mindim*0.08 above the raised panel bottom, for
        // example 192+66+48 = 306. User targets keep 36% of the height, matching open.
        if (target == ReportTarget.THREAD || target == ReportTarget.POST || target == ReportTarget.RESPONSE)
            report.setY(currentBounds.y+nonBlockingReportShrinkingHack+engine.mindim*0.08f);
        else
            report.setY(currentBounds.y+currentBounds.height*0.36f);

        // Hidden until a reason is picked. Both branches currently draw it the same way.
        if (somethingChecked) {
            if (target == ReportTarget.USER) {
                report.render(spriteBatch, delta);
                report.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
            }
            else {
                report.render(spriteBatch, delta);
                report.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
            }
        }
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);

        close.render(spriteBatch,delta);

        checkPicture.render(spriteBatch,delta);
        checkExplicit.render(spriteBatch,delta);
        checkRude.render(spriteBatch,delta);
        // Each checkbox label wraps within 32% of the panel width, for example 160 on a 500-wide
        // panel.
        float spaceForText = currentBounds.width*0.32f;

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall*0.93f);
        // Each label is drawn in a wrapping box from box.x-1.05*space to box.x-0.05*space, so with
        // space 160 it ends 8 units left of the checkbox. It is right-aligned, because 18 includes
        // libGDX's Align.right bit, with its baseline at 69% of the box height.
        engine.game.assetProvider.fontMain.draw(spriteBatch,picString,checkPicture.drawBounds.x-spaceForText*1.05f,checkPicture.drawBounds.y+checkPicture.drawBounds.height*0.69f,spaceForText,18,true);
        engine.game.assetProvider.fontMain.draw(spriteBatch,sexString,checkExplicit.drawBounds.x-spaceForText*1.05f,checkExplicit.drawBounds.y+checkExplicit.drawBounds.height*0.69f,spaceForText,18,true);
        engine.game.assetProvider.fontMain.draw(spriteBatch,rudeString,checkRude.drawBounds.x-spaceForText*1.05f,checkRude.drawBounds.y+checkRude.drawBounds.height*0.69f,spaceForText,18,true);

        // The right column is drawn only for content targets. For USER its flags stay false,
        // because updateInput never reads those boxes either.
        if (target == ReportTarget.THREAD || target == ReportTarget.RESPONSE || target == ReportTarget.POST) {
            checkCopyright.render(spriteBatch,delta);
            engine.game.assetProvider.fontMain.draw(spriteBatch,copyString,checkCopyright.drawBounds.x-spaceForText*1.05f,checkCopyright.drawBounds.y+checkCopyright.drawBounds.height*0.69f,spaceForText,18,true);
            checkSpam.render(spriteBatch,delta);
            engine.game.assetProvider.fontMain.draw(spriteBatch,spamString,checkSpam.drawBounds.x-spaceForText*1.05f,checkSpam.drawBounds.y+checkSpam.drawBounds.height*0.69f,spaceForText,18,true);
            checkUnderage.render(spriteBatch,delta);
            engine.game.assetProvider.fontMain.draw(spriteBatch,underString,checkUnderage.drawBounds.x-spaceForText*1.05f,checkUnderage.drawBounds.y+checkUnderage.drawBounds.height*0.69f,spaceForText,18,true);
        }

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium*0.82f);

        if (target == ReportTarget.USER) {
            // The "MOD" tag appears only when moderatorLevel is above 0. It is left-aligned
            // (Align.left is 8) starting at 85% of the panel width, near the top.
            if (engine.userPrefs.moderatorLevel > 0) {
                engine.game.assetProvider.fontMain.draw(spriteBatch,"MOD",currentBounds.x+currentBounds.width*0.85f,currentBounds.y+currentBounds.height*0.94f,currentBounds.width*0.90f,8,true);
            }
            // Each title is centered (Align.center is 1) within 90% of the width, at 91% of the
            // height. Exactly one branch matches each target.
            engine.game.assetProvider.fontMain.draw(spriteBatch, titleUser, currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.91f, currentBounds.width * 0.90f, 1, true);
        }
        else if (target == ReportTarget.THREAD) {
            engine.game.assetProvider.fontMain.draw(spriteBatch, titleTile, currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.91f, currentBounds.width * 0.90f, 1, true);
        }
        else if (target == ReportTarget.POST) {
            engine.game.assetProvider.fontMain.draw(spriteBatch, titlePost, currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.91f, currentBounds.width * 0.90f, 1, true);
        }
        else if (target == ReportTarget.RESPONSE) {
            engine.game.assetProvider.fontMain.draw(spriteBatch, titleResponse, currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.91f, currentBounds.width * 0.90f, 1, true);
        }

        // The block prompt and button exist only for USER targets.
        if (target == ReportTarget.USER) {
            engine.game.assetProvider.fontMain.draw(spriteBatch,blockQuestion, currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.34f, currentBounds.width * 0.90f, 1, true);
            block.render(spriteBatch, delta);
            block.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
        }


        spriteBatch.end();



    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        //Close
        boolean inputNotConsumed = true;
        // Close is tested first, so it wins over anything else pressed in the same frame.
        if (close.checkInputWide()) {
            close();
            inputNotConsumed = false;
        }
        if (inputNotConsumed) {
            if (inputNotConsumed) {
                //Report
                if (somethingChecked) {
                    if (report.checkInput()) {
                        // A user has only three reasons: picture maps to image, explicit to
                        // language, rude to behavior. After a user report the popup stays open,
                        // whereas the three content branches call close.
                        if (target == ReportTarget.USER) {
                            String typeString = "";
                            if (checkPicturePressed) {
                                typeString = "image";
                            }
                            else if (checkExplicitPressed) {
                                typeString = "language";
                            }
                            else if (checkRudePressed) {
                                typeString = "behavior";
                            }

                            // Reports engine.state.focusUser, the same user the block button acts
                            // on.
                            engine.netManager.reportUser(engine.state.focusUser,typeString);
                            inputNotConsumed = false;
                        }
                        else if (target == ReportTarget.THREAD) {
                            String typeString = "";
                            if (checkPicturePressed) {
                                typeString = "image";
                            }
                            else if (checkExplicitPressed) {
                                typeString = "language";
                            }
                            else if (checkRudePressed) {
                                typeString = "behavior";
                            }
                            else if (checkCopyrightPressed) {
                                typeString = "copyright";
                            }
                            else if (checkSpamPressed) {
                                typeString = "spam";
                            }
                            else if (checkUnderagePressed) {
                                typeString = "underage";
                            }
                            // The reported item comes from engine.wallManager's current focus, not
                            // from anything stored in this popup.
                            engine.netManager.reportThread(engine.wallManager.getFocusWallThread(),typeString);
                            close();
                            inputNotConsumed = false;
                        }
                        else if (target == ReportTarget.POST) {
                            String typeString = "";
                            if (checkPicturePressed) {
                                typeString = "image";
                            }
                            else if (checkExplicitPressed) {
                                typeString = "language";
                            }
                            else if (checkRudePressed) {
                                typeString = "behavior";
                            }
                            else if (checkCopyrightPressed) {
                                typeString = "copyright";
                            }
                            else if (checkSpamPressed) {
                                typeString = "spam";
                            }
                            else if (checkUnderagePressed) {
                                typeString = "underage";
                            }
                            engine.netManager.reportPost(engine.wallManager.getFocusWallPost(),typeString);
                            close();
                            inputNotConsumed = false;
                        }
                        else if (target == ReportTarget.RESPONSE) {
                            String typeString = "";
                            if (checkPicturePressed) {
                                typeString = "image";
                            }
                            else if (checkExplicitPressed) {
                                typeString = "language";
                            }
                            else if (checkRudePressed) {
                                typeString = "behavior";
                            }
                            else if (checkCopyrightPressed) {
                                typeString = "copyright";
                            }
                            else if (checkSpamPressed) {
                                typeString = "spam";
                            }
                            else if (checkUnderagePressed) {
                                typeString = "underage";
                            }
                            engine.netManager.reportResponse(engine.wallManager.getFocusWallResponse(),typeString);
                            close();
                            inputNotConsumed = false;
                        }

                    }
                }
                //Block or unblock a USER
                if (inputNotConsumed) {
                    // Block input is read only for USER targets, matching where render draws the
                    // button.
                    if (target == ReportTarget.USER) {
                        if (block.checkInput()) {
                            UserCG otherFocus = engine.state.focusUser;
                            // Branches on the user's current isBlocked flag, so the same button
                            // toggles between block and unblock.
                            if (!otherFocus.isBlocked) {
                                //---------------------------
                                //Block a user
                                //---------------------------
                                //REMOVE the correspondence from your list
                                engine.netManager.deleteCorrespondenceHistory(otherFocus);

                                //Add to blocked
                                if (!engine.initializer.getSelf().blocked.contains(otherFocus)) {
                                    engine.initializer.getSelf().blocked.add(otherFocus);
                                }
                                //Send the block request
                                engine.netManager.blockUser(otherFocus);
                                // The local flag is set right after the request is sent, without
                                // waiting for a reply, and then the popup closes.
                                otherFocus.setIsBlocked(true);
                                close();

                            }
                            else {
                                //---------------------------
                                //Unblock a user
                                //---------------------------
                                if (engine.initializer.getSelf().blocked.contains(otherFocus)) {
                                    engine.initializer.getSelf().blocked.remove(otherFocus);
                                }
                                engine.netManager.unblockUser(otherFocus);
                                otherFocus.setIsBlocked(false);
                            }

                            // Runs for both branches so the button's icon and label match the new
                            // isBlocked value.
                            updateBlockButtonDisplay();
                            inputNotConsumed = false;
                        }
                    }
                }
                if (inputNotConsumed) {
                    // Left-column boxes are tested in order, picture, explicit, rude; the first
                    // one that takes the tap stops the later checks.
                    if (checkPicture.checkInput()) {
                        onCheckPicturePressed();
                        inputNotConsumed = false;
                    }
                    if (inputNotConsumed) {
                        if (checkExplicit.checkInput()) {
                            onCheckExplicitPressed();
                            inputNotConsumed = false;
                        }
                        if (inputNotConsumed) {
                            if (checkRude.checkInput()) {
                                onCheckRudePressed();
                                inputNotConsumed = false;
                            }
                            if (inputNotConsumed) {
                                // The three right-column boxes are tested only for content
                                // targets. They do not clear inputNotConsumed, so each is checked
                                // on its own in the same frame.
                                if (target == ReportTarget.THREAD || target == ReportTarget.POST || target == ReportTarget.RESPONSE) {
                                    if (checkCopyright.checkInput()) {
                                        onCheckCopyrightPressed();
                                    }
                                    if (checkSpam.checkInput()) {
                                        onCheckSpamPressed();
                                    }
                                    if (checkUnderage.checkInput()) {
                                        onCheckUnderagePressed();
                                    }
                                }

                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Each handler toggles its own flag, and turning it on clears the other five, so the six act
     * like radio buttons that can also be unchecked. Example: with picture checked, tapping rude
     * leaves only rude true; tapping rude again leaves all false, and somethingChecked becomes
     * false.
     */
    private void onCheckRudePressed() {
        checkRudePressed = !checkRudePressed;
        if (checkRudePressed) {
            checkExplicitPressed = false;
            checkPicturePressed = false;
            checkCopyrightPressed = false;
            checkSpamPressed = false;
            checkUnderagePressed = false;
        }

        updateCheckButtons();
    }
    private void onCheckCopyrightPressed() {
        checkCopyrightPressed = !checkCopyrightPressed;
        if (checkCopyrightPressed) {
            checkExplicitPressed = false;
            checkPicturePressed = false;
            checkRudePressed = false;
            checkSpamPressed = false;
            checkUnderagePressed = false;
        }
        updateCheckButtons();
    }
    private void onCheckSpamPressed() {
        checkSpamPressed = !checkSpamPressed;
        if (checkSpamPressed) {
            checkExplicitPressed = false;
            checkPicturePressed = false;
            checkRudePressed = false;
            checkCopyrightPressed = false;
            checkUnderagePressed = false;
        }
        updateCheckButtons();
    }
    /**
     * Same pattern as onCheckRudePressed, applied to the explicit flag; like every handler it ends
     * with updateCheckButtons so somethingChecked and the textures stay in step.
     */
    private void onCheckExplicitPressed() {

        checkExplicitPressed = !checkExplicitPressed;
        if (checkExplicitPressed) {
            checkRudePressed = false;
            checkPicturePressed = false;
            checkCopyrightPressed = false;
            checkSpamPressed = false;
            checkUnderagePressed = false;
        }
        updateCheckButtons();
    }
    public void onCheckPicturePressed() {
        checkPicturePressed = !checkPicturePressed;

        if (checkPicturePressed ) {
            checkExplicitPressed = false;
            checkRudePressed = false;
            checkCopyrightPressed = false;
            checkSpamPressed = false;
            checkUnderagePressed = false;
        }
        updateCheckButtons();
    }
    public void onCheckUnderagePressed() {
        checkUnderagePressed = !checkUnderagePressed;

        if (checkUnderagePressed ) {
            checkExplicitPressed = false;
            checkRudePressed = false;
            checkCopyrightPressed = false;
            checkSpamPressed = false;
            checkPicturePressed = false;
        }
        updateCheckButtons();
    }

    /**
     * Recomputes somethingChecked and sets each checkbox texture from its flag. It is called after
     * every flag change and from open.
     */
    private void updateCheckButtons() {
        if (checkPicturePressed || checkExplicitPressed || checkRudePressed || checkCopyrightPressed || checkSpamPressed || checkUnderagePressed) {
            somethingChecked = true;
        }
        else {
            somethingChecked = false;
        }
        if (checkPicturePressed) {checkPicture.setTexture(engine.game.assetProvider.checkYes);}else {checkPicture.setTexture(engine.game.assetProvider.checkNo);}
        if (checkExplicitPressed) {checkExplicit.setTexture(engine.game.assetProvider.checkYes);}else {checkExplicit.setTexture(engine.game.assetProvider.checkNo);}
        if (checkRudePressed) {checkRude.setTexture(engine.game.assetProvider.checkYes);}else {checkRude.setTexture(engine.game.assetProvider.checkNo);}
        if (checkCopyrightPressed) {checkCopyright.setTexture(engine.game.assetProvider.checkYes);}else {checkCopyright.setTexture(engine.game.assetProvider.checkNo);}
        if (checkSpamPressed) {checkSpam.setTexture(engine.game.assetProvider.checkYes);}else {checkSpam.setTexture(engine.game.assetProvider.checkNo);}
        if (checkUnderagePressed) {checkUnderage.setTexture(engine.game.assetProvider.checkYes);}else {checkUnderage.setTexture(engine.game.assetProvider.checkNo);}
    }

    /**
     * Chooses the icon and label from focusUser.isBlocked: not blocked shows blockFriend and
     * "Block", blocked shows addFriend and "Unblock". Because open calls this, these literal
     * labels replace the localized GENERAL_BLOCK label set in init. focusUser must be non-null.
     */
    public void updateBlockButtonDisplay() {

        if (!engine.state.focusUser.isBlocked) {
            block.setIcon(engine.game.assetProvider.blockFriend);
            block.setLabel("Block");
        }
        else {
            block.setIcon(engine.game.assetProvider.addFriend);
            block.setLabel("Unblock");
        }
    }
}
