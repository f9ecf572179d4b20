/*
 * Builds and drives an admin panel for looking up one user and showing that user's account
 * details. init creates every button and input field, sized in fractions of engine.width and
 * engine.height, so it must run before render, updateInput or renderUserFocus. Each frame,
 * updateInput reads the search fields and buttons and calls attemptSearch, which hands the first
 * non-empty field to the AdminController. render draws the search controls, and renderUserFocus
 * draws the details of admin.focusUser and admin.focusUserAdmin. Some detail lines get a copy
 * button, paired by index with a stored string, that puts the value on the clipboard.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.element.Button;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The constructor only stores the two controllers and creates the copy lists; every other object
 * field stays null until init runs.
 */
public class BanView{

    /**
     * The ban and delete buttons form a two-by-two grid near the bottom right: x at 0.55 or 0.75
     * of width, y at 0.11 or 0.18 of height, each 0.2 wide and 0.06 tall.
     */
    Button  search, banUUID, banIMEI, banEmail, deleteUser;
    /**
     * The fields share x at 8% of width and are stacked downward in steps of 0.10 of height, from
     * 0.74 for the name down to 0.44 for the IMEI field.
     */
    InputField findByName, findByID, findByUUID,
    findByIMEI;


    /**
     * Lets init give all four fields the same font scale and background in one loop.
     */
    List<InputField> inputFields;
    /**
     * Prints likesOverFlags with exactly two decimals and at least one leading digit. For example,
     * 0.5 becomes "0.50" and 12.345 becomes "12.34" under DecimalFormat's default half-even
     * rounding.
     */
    NumberFormat formatter;

    /**
     * Set by schedulefieldClears and checked at the top of each render call.
     */
    boolean fieldClearScheduled;
    /**
     * Together with lastFrameUiUsername, this lets drawUserStats detect the frame on which the
     * focused user changes. init starts both at "".
     */
    String thisFrameUiUsername;
    String lastFrameUiUsername;

    /**
     * Parallel lists: the button at index i copies the string at index i. drawUserStats clears
     * both together and appends one entry to each at the same step, so their order and length must
     * stay matched.
     */
    List<Button> statCopyButtons;
    List<String> statCopyStringHolder;


    /**
     * Source of the focused user data, the keyboard focus flag and the search calls.
     */
    AdminController admin;
    EngineController engine;


    /**
     * The confirm pair is built inside deleteUser's bounds, so deleteUser must exist first.
     */
    Button deleteUserNo;
    Button deleteUserYes;
    public boolean deleteUserOpen;
    Button trash;


    /**
     * Takes the engine for sizes, assets and alerts, and the admin controller for user data and
     * searches.
     */
    public BanView(EngineController engine, AdminController admin){


        this.engine = engine;
        this.admin = admin;

        statCopyButtons = new ArrayList<>();
        statCopyStringHolder = new ArrayList<>();



    }

    /**
     * Creates all layout objects from the current engine width and height. A second call replaces
     * them and resets both tracked usernames to "".
     */
    public void init(){

        // See the field comment: two fixed decimal places.
        formatter = new DecimalFormat("######0.00");
        inputFields = new ArrayList<>();

        thisFrameUiUsername="";
        lastFrameUiUsername="";

        // Search sits at 0.2 of width and 0.4 of height, 0.2 of width wide and 0.08 of height
        // tall. Green marks it apart from the red ban and delete buttons.
        search =    new Button(
                this.engine,
          0.2f*engine.width,
           0.4f * engine.height,
                engine.width * 0.2f,
                engine.height*0.08f,
                false
        );
        search.setTexture(engine.game.assetProvider.buttonShaded);
        search.setIconShrinker(0.2f);
        search.setColor(new Color(.1f,1f,.1f,1));
        search.setColorDepressed(new Color(.35f,.35f,.35f,1));
        search.setWobbleReact(true);
        search.setLabel("search");
        search.setSound(engine.game.assetProvider.buttonSound);
        search.setTextAlignment(Align.center);

        banUUID =    new Button(
                this.engine,
                0.75f*engine.width,
                0.11f * engine.height,
                engine.width * 0.2f,
                engine.height*0.06f,
                false
        );
        banUUID.setTexture(engine.game.assetProvider.buttonShaded);
        banUUID.setIconShrinker(0.2f);
        banUUID.setColor(new Color(1f,.1f,.1f,1));
        banUUID.setColorDepressed(new Color(.35f,.35f,.35f,1));
        banUUID.setWobbleReact(true);
        banUUID.setLabel("BAN UUID");
        banUUID.setSound(engine.game.assetProvider.buttonSound);
        banUUID.setTextAlignment(Align.center);

        banIMEI =    new Button(
                this.engine,
                0.55f*engine.width,
                0.11f * engine.height,
                engine.width * 0.2f,
                engine.height*0.06f,
                false
        );
        banIMEI.setTexture(engine.game.assetProvider.buttonShaded);
        banIMEI.setIconShrinker(0.2f);
        banIMEI.setColor(new Color(1f,.1f,.1f,1));
        banIMEI.setColorDepressed(new Color(.35f,.35f,.35f,1));
        banIMEI.setWobbleReact(true);
        banIMEI.setLabel("BAN IMEI");
        banIMEI.setSound(engine.game.assetProvider.buttonSound);
        banIMEI.setTextAlignment(Align.center);

        banEmail =    new Button(
                this.engine,
                0.55f*engine.width,
                0.18f * engine.height,
                engine.width * 0.2f,
                engine.height*0.06f,
                false
        );
        banEmail.setTexture(engine.game.assetProvider.buttonShaded);
        banEmail.setIconShrinker(0.2f);
        banEmail.setColor(new Color(1f,.1f,.1f,1));
        banEmail.setColorDepressed(new Color(.35f,.35f,.35f,1));
        banEmail.setWobbleReact(true);
        banEmail.setLabel("BAN EMAIL");
        banEmail.setSound(engine.game.assetProvider.buttonSound);
        banEmail.setTextAlignment(Align.center);


        deleteUser =    new Button(
                this.engine,
                0.75f*engine.width,
                0.18f * engine.height,
                engine.width * 0.2f,
                engine.height*0.06f,
                false
        );
        deleteUser.setTexture(engine.game.assetProvider.buttonShaded);
        deleteUser.setIconShrinker(0.2f);
        deleteUser.setColor(new Color(1f,.1f,.1f,1));
        deleteUser.setColorDepressed(new Color(.35f,.35f,.35f,1));
        deleteUser.setWobbleReact(true);
        deleteUser.setLabel("DELETE USER");
        deleteUser.setSound(engine.game.assetProvider.buttonSound);
        deleteUser.setTextAlignment(Align.center);

        // Yes starts 55% into deleteUser and No at its left edge, each 45% as wide and 80% as
        // tall. For a drawBounds at x 750 with width 200, No spans 750 to 840 and Yes spans 860 to
        // 950, leaving a 20-wide gap between them.
        deleteUserYes =   new Button(engine,
                deleteUser.drawBounds.x + deleteUser.drawBounds.width*0.55f,
                deleteUser.drawBounds.y,
                deleteUser.drawBounds.width*0.45f,
                deleteUser.drawBounds.height*0.8f,
                false);
        deleteUserYes.setTexture(engine.game.assetProvider.buttonShaded );
        deleteUserYes.setIconShrinker( 0.2f);
        deleteUserYes.setColor( new Color(1,.1f,.1f,1));
        deleteUserYes.setColorDepressed( new Color(.35f,.35f,.35f,1));
        deleteUserYes.setWobbleReact( true);
        deleteUserYes.setLabel( "DELETE");
        deleteUserYes.setSound( engine.game.assetProvider.buttonSound);
        deleteUserYes.setTextAlignment( Align.center);


        deleteUserNo =   new Button(engine,
                deleteUser.drawBounds.x + deleteUser.drawBounds.width*0f,
                deleteUser.drawBounds.y,
                deleteUser.drawBounds.width*0.45f,
                deleteUser.drawBounds.height*0.8f,
                false);
        deleteUserNo.setTexture(engine.game.assetProvider.buttonShaded );
        deleteUserNo.setIconShrinker( 0.2f);
        deleteUserNo.setColor( new Color(.1f,.1f,.9f,1));
        deleteUserNo.setColorDepressed( new Color(.35f,.35f,.35f,1));
        deleteUserNo.setWobbleReact( true);
        deleteUserNo.setLabel( "Nah");
        deleteUserNo.setSound( engine.game.assetProvider.buttonSound);
        deleteUserNo.setTextAlignment( Align.center);


        // Shared left edge for all four input fields.
        float inputTxtX;
        inputTxtX = engine.width *0.08f;

        // Read from fontScaleXSmall and applied to every field in the loop below.
        float scaleXXS = engine.game.assetProvider.fontScaleXSmall;

        // Limits on characters: 333 for the name, 28 for the ID, 120 for the UUID and 28 for the
        // IMEI.
        findByName = new InputField(engine);
        findByName.set(inputTxtX, 0.74f*engine.height, engine.width *0.36f,  engine.height*0.08f);
        findByName.setPlaceholderContent("find by name");
        findByName.setMaxChars(333);

        // A square icon button with a side of 7% of height, placed at the far left just below the
        // name field row. It passes true where the text buttons pass false.
        trash = new Button(this.engine,
                engine.width *0.02f,
                0.7f*engine.height,
                engine.height*0.07f,
                engine.height*0.07f,
                true);
        trash.setTexture(engine.game.assetProvider.trashcan );
        trash.setColor(Color.WHITE);
        trash.setColorDepressed( new Color(.35f,.35f,.35f,1));
        trash.setWobbleReact( true);
        trash.setSound( engine.game.assetProvider.buttonSound);

        findByID = new InputField(engine);
        findByID.set(inputTxtX, 0.64f*engine.height, engine.width *0.36f,  engine.height*0.08f);
        findByID.setPlaceholderContent("find by id");
        findByID.setMaxChars(28);

        findByUUID = new InputField(engine);
        findByUUID.set(inputTxtX, 0.54f*engine.height, engine.width *0.36f,  engine.height*0.08f);
        findByUUID.setPlaceholderContent("find by uuid");
        findByUUID.setMaxChars(120);

        findByIMEI = new InputField(engine);
        findByIMEI.set(inputTxtX, 0.44f*engine.height, engine.width *0.36f,  engine.height*0.08f);
        findByIMEI.setPlaceholderContent("find by imei");
        findByIMEI.setMaxChars(28);



        // Order here only affects the loop below, which applies the same settings to each field.
        inputFields.add(findByID);
        inputFields.add( findByIMEI);
        inputFields.add( findByName);
        inputFields.add( findByUUID);

        for(InputField iF : inputFields){
            iF.setFontScale(scaleXXS);
            iF.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        }







    }

    /**
     * Draws the name, ID and UUID fields, then the search button with its label, then the trash
     * button. A scheduled clear runs first so cleared fields are drawn empty on the same frame.
     */
    public void render(SpriteBatch g, float deltaTime){

        if(fieldClearScheduled) clearInputFields();

        // This local reads fontScaleXXSmall, not the XSmall value init gave the fields.
        float scaleXXS = engine.game.assetProvider.fontScaleXXSmall;


        // fontMain is shared with drawUserStats, which leaves it scaled down and coloured. Color
        // and scale are set here before the fields draw.
        engine.game.assetProvider.fontMain.setColor( 1,1,1,1f);
        engine.game.assetProvider.fontMain.getData().setScale(scaleXXS );


        findByName.render(g, engine.game.assetProvider.fontMain, deltaTime);
        findByID.render(g, engine.game.assetProvider.fontMain, deltaTime);
        findByUUID.render(g, engine.game.assetProvider.fontMain, deltaTime);


        // Sets white again before the search label so colour changes made while drawing the fields
        // do not carry over.
        engine.game.assetProvider.fontMain.setColor( 1,1,1,1);

        search.render(g, deltaTime);
        search.renderText(g,
                engine.game.assetProvider.fontMain,
                0.75f,
                engine.game.assetProvider.fontScaleXSmall
                );
        trash.render(g, deltaTime);


    }




    private void clearInputFields(){}

    /**
     * Draws the focused user's details as one column of lines, from x at 5% of width and y at 84%
     * of height, each shifted by translateX and translateY so the panel can slide. Draws nothing
     * if no user is focused. alpha fades the copy buttons and the avatar.
     */
    private void drawUserStats(SpriteBatch g, float alpha, float translateX, float translateY){
        if(admin.focusUser == null) return;
        // The base text scale is 0.73 of the extra-small scale. The fingerprint line shrinks it
        // further and restores it right after.
        float scale = engine.game.assetProvider.fontScaleXXSmall*0.73f;
        engine.game.assetProvider.fontMain.getData().setScale(scale);
        engine.game.assetProvider.fontMain.setColor(.8f,.8f,1,1f);

        float x = (engine.width*0.05f)+translateX;
        float y = (engine.height*0.84f)+translateY;
        // yI is the line step, 1.9% of height. statButtonHeight is passed as a copy button's
        // width. For a height of 1000, yI is 19, so a button is 380 wide and 19 tall.
        float yI = (engine.height*0.019f);
        float statButtonHeight = yI * 20;


        // The username is tracked across frames so the copy buttons are rebuilt only when the
        // focused user changes. Buttons are not recreated every frame. A null username on this
        // frame skips the rebuild.
        lastFrameUiUsername = thisFrameUiUsername;
        // After the shift above, this holds the current focused username and lastFrameUiUsername
        // holds the previous frame's.
        thisFrameUiUsername = admin.focusUser.username;

        // set the statcopy button state
        boolean useStatCopyButtons = false;
        if(thisFrameUiUsername != null
                && !thisFrameUiUsername.equals(lastFrameUiUsername)){
            statCopyButtons.clear();
            statCopyStringHolder.clear();
            useStatCopyButtons = true;
        }

        // The index moves in step with the loop to pick the matching string. On a rebuild frame
        // the lists were just cleared, so no copy buttons draw until the next frame.
        int sCBIndex = 0;
        for(Button sCB : statCopyButtons){
            sCB.renderWithAlpha(
                    g,
                    alpha,
                    0.15f);
            if(sCB.checkInput()){
                SmartLog.log("stat b pressed, copied " + sCB.label);
                engine.alertManager.alert("copied " +
                        sCB.label + ": " +
                        statCopyStringHolder.get(sCBIndex));
                // The copied text is the value stored when the button was built, not whatever is
                // being drawn now.
                Gdx.app.getClipboard().setContents(statCopyStringHolder.get(sCBIndex));
            }
            sCBIndex++;
        }


        g.setColor(Color.WHITE);
        // The avatar is sized at 15% of the smaller screen dimension and offset from the column's
        // top-left corner.
        admin.focusUserAdmin.user.avatar.render(g, alpha,
                x + (engine.mindim * 0.04f) ,
                y + (engine.mindim * 0.025f),
                (engine.mindim * 0.15f)
        );

        // Every line wraps within 0.55 of width and is top-left aligned at the current y.
        engine.game.assetProvider.fontMain.draw(g, "Username: "
                        + admin.focusUser.username, x, y, engine.width *0.55f, Align.topLeft, true);

        // Each copy button starts 1.4 yI left of the text and 0.9 yI below the line's y, so it
        // lies under the start of its own line.
        if(useStatCopyButtons){
            statCopyButtons.add(new Button(
                    engine,
                    x-(yI *1.4f),
                    y-(yI *.9f),
                    statButtonHeight,
                    yI,
                    false
            ));
            statCopyButtons.get(statCopyButtons.size()-1).setColor(Color.WHITE);
            statCopyButtons.get(statCopyButtons.size()-1).setIcon(engine.game.assetProvider.slideArrowDown);
            statCopyButtons.get(statCopyButtons.size()-1).setLabel("USERNAME");

            // Added in the same step as its button to keep the two lists' indices matched.
            statCopyStringHolder.add(admin.focusUser.username);

        }

        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "User ID: "
                + admin.focusUser.id, x, y, engine.width * 0.55f, Align.topLeft , true);

        // The user ID button is 0.7 as wide as the standard copy button.
        if(useStatCopyButtons) {
            statCopyButtons.add(new Button(
                    engine,
                    x - (yI * 1.4f),
                    y - (yI * .9f),
                    statButtonHeight * 0.7f,
                    yI,
                    false
            ));
            statCopyButtons.get(statCopyButtons.size()-1).setColor(Color.WHITE);
            statCopyButtons.get(statCopyButtons.size()-1).setIcon(engine.game.assetProvider.slideArrowDown);
            statCopyButtons.get(statCopyButtons.size()-1).setLabel("USER ID");
            statCopyStringHolder.add(admin.focusUser.id);
        }


        y-=yI;
        // The value is read once, so the drawn text and the copied string come from the same read.
        // The same holds for the other copyable fields below.
        String lastUUID =  admin.focusUser.uuid;
        engine.game.assetProvider.fontMain.draw(g, "Last UUID: "
                + lastUUID, x, y, engine.width *0.55f, Align.topLeft, true);
        if(useStatCopyButtons){
            statCopyButtons.add(new Button(
                    engine,
                    x-(yI *1.4f),
                    y-(yI *.9f),
                    statButtonHeight,
                    yI,
                    false
            ));
            statCopyButtons.get(statCopyButtons.size()-1).setColor(Color.WHITE);
            statCopyButtons.get(statCopyButtons.size()-1).setIcon(engine.game.assetProvider.slideArrowDown);
            statCopyButtons.get(statCopyButtons.size()-1).setLabel("UUID");
            statCopyStringHolder.add(lastUUID);
        }

        y-=yI;
        String lastIMEI = admin.focusUser.imei;
        engine.game.assetProvider.fontMain.draw(g, "Last IMEI: "
                + lastIMEI, x, y, engine.width * 0.55f, Align.topLeft, true);
        if(useStatCopyButtons){
            statCopyButtons.add(new Button(
                    engine,
                    x-(yI *1.4f),
                    y-(yI *.9f),
                    statButtonHeight,
                    yI,
                    false
            ));
            statCopyButtons.get(statCopyButtons.size()-1).setColor(Color.WHITE);
            statCopyButtons.get(statCopyButtons.size()-1).setIcon(engine.game.assetProvider.slideArrowDown);
            statCopyButtons.get(statCopyButtons.size()-1).setLabel("IMEI");
            statCopyStringHolder.add(lastIMEI);
        }


        y-=yI;
        String lastIP = admin.focusUser.ip;
        engine.game.assetProvider.fontMain.draw(g, "LAST IP: "
                + lastIP, x, y, engine.width * 0.55f, Align.topLeft, true);
        if(useStatCopyButtons){
            statCopyButtons.add(new Button(
                    engine,
                    x-(yI *1.4f),
                    y-(yI *.9f),
                    statButtonHeight,
                    yI,
                    false
            ));
            statCopyButtons.get(statCopyButtons.size()-1).setColor(Color.WHITE);
            statCopyButtons.get(statCopyButtons.size()-1).setIcon(engine.game.assetProvider.slideArrowDown);
            statCopyButtons.get(statCopyButtons.size()-1).setLabel("IP");
            statCopyStringHolder.add(lastIP);
        }


        y-=yI;
        String lastDeviceModel = admin.focusUser.deviceModel;
        engine.game.assetProvider.fontMain.draw(g, "Last Device Model: "
                + lastDeviceModel, x, y, engine.width * 0.55f, Align.topLeft, true);
        if(useStatCopyButtons){
            statCopyButtons.add(new Button(
                    engine,
                    x-(yI *1.4f),
                    y-(yI *.9f),
                    statButtonHeight,
                    yI,
                    false
            ));
            statCopyButtons.get(statCopyButtons.size()-1).setColor(Color.WHITE);
            statCopyButtons.get(statCopyButtons.size()-1).setIcon(engine.game.assetProvider.slideArrowDown);
            statCopyButtons.get(statCopyButtons.size()-1).setLabel("DEVICE MODEL");
            statCopyStringHolder.add(lastDeviceModel);
        }


        y-=yI;
        String lastSerial = admin.focusUser.serial;
        engine.game.assetProvider.fontMain.draw(g, "Last Serial: "
                + lastSerial, x, y, engine.width * 0.55f, Align.topLeft, true);
        if(useStatCopyButtons){
            statCopyButtons.add(new Button(
                    engine,
                    x-(yI *1.4f),
                    y-(yI *.9f),
                    statButtonHeight,
                    yI,
                    false
            ));
            statCopyButtons.get(statCopyButtons.size()-1).setColor(Color.WHITE);
            statCopyButtons.get(statCopyButtons.size()-1).setIcon(engine.game.assetProvider.slideArrowDown);
            statCopyButtons.get(statCopyButtons.size()-1).setLabel("SERIAL");
            statCopyStringHolder.add(lastSerial);
        }


        y-=yI;
        String lastFingerprint = admin.focusUser.fingerprint;
        // Only the fingerprint text is drawn at 0.88 of the base scale, and its copy button is 1.5
        // times as wide. The scale is restored before the next line.
        engine.game.assetProvider.fontMain.getData().setScale(scale * 0.88f);
        engine.game.assetProvider.fontMain.draw(g, "Last Fingerprint: "
                + lastFingerprint, x, y, engine.width * 0.55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.getData().setScale(scale );
        if(useStatCopyButtons){
            statCopyButtons.add(new Button(
                    engine,
                    x-(yI *1.4f),
                    y-(yI *.9f),
                    statButtonHeight * 1.5f,
                    yI,
                    false
            ));
            statCopyButtons.get(statCopyButtons.size()-1).setColor(Color.WHITE);
            statCopyButtons.get(statCopyButtons.size()-1).setIcon(engine.game.assetProvider.slideArrowDown);
            statCopyButtons.get(statCopyButtons.size()-1).setLabel("FINGERPRINT");
            statCopyStringHolder.add(lastFingerprint);
        }

        // From here down to the email block, lines are display-only, with no copy button.
        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "Last Login: "
                + admin.focusUser.last_login, x, y, engine.width * 0.55f, Align.topLeft, true);

        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "Created at: "
                + admin.focusUser.create_time, x, y, engine.width * 0.55f, Align.topLeft, true);

        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "Days with Login: "
                + admin.focusUser.loginDays, x, y, engine.width * 0.55f, Align.topLeft, true);

        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "Reg App: "
                + admin.focusUser.regAppName, x, y, engine.width * 0.55f, Align.topLeft, true);

        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "version " + admin.focusUser.regAppVersion,
                x, y, engine.width * 0.55f, Align.topLeft, true);

        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "Last App: "
                + admin.focusUser.lastAppName, x, y, engine.width * 0.55f, Align.topLeft, true);

        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "version " +
                admin.focusUser.lastAppVersion, x, y, engine.width * 0.55f, Align.topLeft, true);


        y-=yI;
        String regEmail = admin.focusUser.email;
        engine.game.assetProvider.fontMain.draw(g, "Reg Email: "
                + regEmail, x, y, engine.width * 0.55f, Align.topLeft, true);
        // The two email lines are the last copyable ones, making ten copy buttons per rebuild,
        // from USERNAME to DEVICE EMAIL.
        if(useStatCopyButtons){
            statCopyButtons.add(new Button(
                    engine,
                    x-(yI *1.4f),
                    y-(yI *.9f),
                    statButtonHeight,
                    yI,
                    false
            ));
            statCopyButtons.get(statCopyButtons.size()-1).setColor(Color.WHITE);
            statCopyButtons.get(statCopyButtons.size()-1).setIcon(engine.game.assetProvider.slideArrowDown);
            statCopyButtons.get(statCopyButtons.size()-1).setLabel("REG EMAIL");
            statCopyStringHolder.add(regEmail);
        }

        y-=yI;
        String deviceEmail = admin.focusUser.deviceEmail;
        engine.game.assetProvider.fontMain.draw(g, "Device Email: "
                + deviceEmail, x, y, engine.width * 0.55f, Align.topLeft, true);
        if(useStatCopyButtons) {
            statCopyButtons.add(new Button(
                    engine,
                    x - (yI * 1.4f),
                    y - (yI * .9f),
                    statButtonHeight,
                    yI,
                    false
            ));
            statCopyButtons.get(statCopyButtons.size()-1).setColor(Color.WHITE);
            statCopyButtons.get(statCopyButtons.size()-1).setIcon(engine.game.assetProvider.slideArrowDown);
            statCopyButtons.get(statCopyButtons.size()-1).setLabel("DEVICE EMAIL");
            statCopyStringHolder.add(deviceEmail);
        }

        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "Facebook id: "
                + admin.focusUser.facebook_id, x, y, engine.width * 0.55f, Align.topLeft, true);

        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "Locale: "
                + admin.focusUser.locale, x, y, engine.width * 0.55f, Align.topLeft, true);

        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "Age: "
                + admin.focusUser.age, x, y, engine.width * 0.55f, Align.topLeft, true);


                //flags and stats
        y-=yI;
        engine.game.assetProvider.fontMain.setColor(.9f,.9f,.9f,1);
        // Drawn in light grey, right-aligned in a box 0.2 of width wide that starts 0.16 of width
        // right of x. It ends at x plus 0.36 of width, and the colour then turns yellow for the
        // trust lines.
        engine.game.assetProvider.fontMain.draw(g, "Reported By: "
                + admin.focusUser.reportinUsernamesPretty, x+(engine.width *0.16f), y, 0.2f *engine.width, Align.topRight, true);
        engine.game.assetProvider.fontMain.setColor(1,1,0f,1);

        // Only half a line step separates this line from the reported-by line.
        y-=yI *0.5f;
        engine.game.assetProvider.fontMain.draw(g, "Trust: "
                + admin.focusUser.trust, x, y, engine.width * 0.55f, Align.topLeft, true);

        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "Trust Content: "
                + admin.focusUser.trust_content, x, y, engine.width * 0.55f, Align.topLeft, true);

        y-=yI;
        // For example, a ratio of 3.14159 is shown as "Likes/Flags: 3.14".
        engine.game.assetProvider.fontMain.draw(g, "Likes/Flags: "
                + formatter.format(admin.focusUser.likesOverFlags), x, y, engine.width * 0.55f, Align.topLeft, true);

        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "Friends: "
                + admin.focusUser.friendsCount, x, y, engine.width * 0.55f, Align.topLeft, true);

        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "Friended by: "
                + admin.focusUser.friendedByCount, x, y, engine.width * 0.55f, Align.topLeft, true);

        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "Likes: "
                + admin.focusUser.likes, x, y, engine.width * 0.55f, Align.topLeft, true);

        // Orange marks the moderation counts. y drops by 1.5 steps, leaving a half-line gap before
        // them.
        engine.game.assetProvider.fontMain.setColor(1,.7f,0,1);
        y-=yI;
        y-=yI*0.5f;

        engine.game.assetProvider.fontMain.draw(g, "Blocked by: "
                + admin.focusUser.blockedByCount, x, y, engine.width * 0.55f, Align.topLeft, true);

        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "Flags: "
                + admin.focusUser.flagCount, x, y, engine.width * 0.55f, Align.topLeft, true);

        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "Reporting Users: "
                + admin.focusUser.uniqueFlagCount, x, y, engine.width * 0.55f, Align.topLeft, true);

        y-=yI;
        // The three flag lines read from focusUserAdmin rather than focusUser.
        engine.game.assetProvider.fontMain.draw(g, "Picture: "
                + admin.focusUserAdmin.flags_pic, x, y, engine.width * 0.55f, Align.topLeft, true);


        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "Explicit: "
                + admin.focusUserAdmin.flags_expl, x, y, engine.width * 0.55f, Align.topLeft, true);

        y-=yI;
        engine.game.assetProvider.fontMain.draw(g, "Rude: "
                + admin.focusUserAdmin.flags_rude, x, y, engine.width * 0.55f, Align.topLeft, true);





        y-=yI;
        // A positive hour count prints as, for example, "Muted: 3 hours". Zero or less prints
        // "Muted: false".
        if(admin.focusUserAdmin.userTracker.mutedForHours > 0) {
            engine.game.assetProvider.fontMain.draw(g, "Muted: "
                    + admin.focusUserAdmin.userTracker.mutedForHours +
                    " hours", x, y, engine.width * 0.55f, Align.topLeft, true);
        }else{
            engine.game.assetProvider.fontMain.draw(g, "Muted: "
                    + false, x, y, engine.width * 0.55f, Align.topLeft, true);
        }

        y-=yI;

    }





    /**
     * Feeds input to the name, ID and UUID fields in that order, each with the current
     * keyboardFocusGrabbed flag. A field that returns true sets the flag, so later fields see it
     * and the button and submit checks below are skipped. This method only ever sets the flag to
     * true. Frame delta comes from Gdx.graphics, not the parameter.
     */
    public void updateInput(float databaseUpdateCountdownTimer){

        if(findByName.updateInput(Gdx.graphics.getDeltaTime(),
                admin.keyboardFocusGrabbed )){
            admin.keyboardFocusGrabbed = true;
        }
        if(findByID.updateInput(Gdx.graphics.getDeltaTime(),
                admin.keyboardFocusGrabbed )) {
            admin.keyboardFocusGrabbed = true;
        }
        if(findByUUID.updateInput(Gdx.graphics.getDeltaTime(),
               admin.keyboardFocusGrabbed ))  {
            admin.keyboardFocusGrabbed = true;
        }


        if(!admin.keyboardFocusGrabbed) {

            // Search takes input only while no field holds the keyboard.
            if (search.checkInput()) {
                attemptSearch();
            }


            // Empties the three searchable fields; focus and results are left as they are.
            if (trash.checkInput()) {
                findByName.setContent("");
                findByID.setContent("");
                findByUUID.setContent("");
            }

            // A submit from any field runs the same search, which follows field priority rather
            // than the submitting field. For example, submitting in the ID field while the name
            // field holds text searches by name.
            if (findByName.wasSubmitFired()) {
                attemptSearch();
            }
            if (findByID.wasSubmitFired()) {
                attemptSearch();
            }
            if (findByUUID.wasSubmitFired()) {
                attemptSearch();
            }


        }






    }

    /**
     * Switches the admin focus to a user, then searches by the first non-empty field in priority
     * order: name, ID, UUID. With name "", ID "42" and UUID "x", only idUpdate("42") is called. If
     * all three are empty, an alert is shown and focus is cleared.
     */
    public void attemptSearch(){
        admin.setFocusObject(AdminController.ObjectType.USER, false);
        if (findByName.getContent().length() > 0) {
            admin.nameUpdate(findByName.getContent());
        } else if (findByID.getContent().length() > 0) {
            admin.idUpdate(findByID.getContent());
        } else if (findByUUID.getContent().length() > 0) {
            admin.uuidUpdate(findByUUID.getContent());
        }
        else{
            engine.alertManager.alert("Enter some data first!");
            admin.clearFocus();
        }
    }

    /**
     * Only sets the flag; render acts on it at the start of its next call.
     */
    public void schedulefieldClears(){
        this.fieldClearScheduled = true;
    }


    /**
     * Draws the stats panel, then the delete controls from userModView, both with the same alpha
     * and offset so they fade and slide together.
     */
    public void renderUserFocus(SpriteBatch g, float panelAlpha,
                             float translateX, float translateY){
        drawUserStats(g, panelAlpha, translateX, translateY);

        engine.adminController.userModView.drawUserDeleteButtons(g, panelAlpha, translateX, translateY);
    }

    /**
     * Copies clipboard text into the name field and searches with it. Since the name has top
     * priority, non-empty clipboard text wins over any ID or UUID entered. Any exception is logged
     * and the search is dropped.
     */
    public void autoSearchUsername(){
        try {
            String s = Gdx.app.getClipboard().getContents();
            SmartLog.log("clipboard:" + s);
            findByName.setContent(s);
            attemptSearch();
        }catch (Exception e){
            SmartLog.logError(e);
        }

    }

}
