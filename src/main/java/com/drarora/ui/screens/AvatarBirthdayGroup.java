/*
 * Collects a birth date with three stepper columns (month, day and year) and checks the derived
 * age against MIN_AGE. It then hands the birthday and age to connectionManager and asks netManager
 * to create the account. Each step keeps the fields a real date: the month wraps from 1 to 12, the
 * day wraps within the chosen month and is clipped when the month or year changes, and the year is
 * clamped to the last 120 years. A submit made without the main permissions is parked in
 * nextClickPending and replayed by onPermissionsAgreed.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Button;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Last registration step, for e-mail sign-ups (after LoginTypeGroup) and Facebook sign-ups (after
 * UsernameSelectionGroup): the birthday, the terms line, then the account is created from the
 * registration details NetManager has stored. The server reply moves the user to HOME.
 */
public class AvatarBirthdayGroup extends ScreenBase {

    /**
     * The youngest age, in whole years as getAge counts them, at which doNextClick goes on.
     */
    static final int MIN_AGE = 13;
    static final String POLICY_LINK = "https://game-server.example/policy";

    EngineController engine;

    /** Steppers for month, day and year: up[i] above and down[i] below column i. */
    Button[] up;
    Button[] down;
    Button submit;
    Button policy;

    /**
     * month runs from 1 to 12, unlike Calendar.MONTH; daysInMonth and render subtract one where
     * they need a 0-based index.
     */
    int day, month, year;

    /**
     * Set when a submit has passed the age check but was stopped because the main permissions are
     * missing.
     */
    boolean nextClickPending;

    String titleString;
    String policyString;
    String[] monthNames;

    float columnsY;
    float columnWidth;
    float[] columnX;

    public AvatarBirthdayGroup(EngineController engine) {
        super(engine);
        this.engine = engine;
    }

    @Override
    public void init() {
        super.init();

        up = new Button[3];
        down = new Button[3];
        for (int i = 0; i < 3; i++) {
            up[i] = makeArrow(engine.game.assetProvider.arrowUp);
            down[i] = makeArrow(engine.game.assetProvider.arrowDown);
        }

        submit = new Button(engine, 0, 0, 1, 1, false);
        submit.setTexture(engine.game.assetProvider.buttonShaded);
        submit.setColor(engine.specializer.getSpecializedColor(1));
        submit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        submit.setWobbleReact(true);
        submit.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_NEXT"));
        submit.setSound(engine.game.assetProvider.buttonSound);

        // An invisible hit area over the terms line.
        policy = new Button(engine, 0, 0, 1, 1, false);

        titleString = engine.languageManager.getLang("GENERAL_SIGNUP_AGE_MIN");
        // The terms line quotes the submit label, so it must be built after submit.setLabel.
        policyString = engine.languageManager.getLang("SIGNUP_POLICY_TAPPING") + " \"" + submit.label + "\" "
                + engine.languageManager.getLang("SIGNUP_POLICY_AGREE") + " "
                + engine.languageManager.getLang("SIGNUP_POLICY_TERMS");
        // Short month names for the default locale, indexed from 0; render uses month - 1.
        monthNames = new DateFormatSymbols().getShortMonths();

        columnX = new float[3];
        // The fields are set before open, so the first frame already shows a valid date.
        resetFields();

        open();
    }

    private Button makeArrow(TextureRegion texture) {
        Button arrow = new Button(engine, 0, 0, 1, 1, true);
        arrow.setTexture(texture);
        arrow.setColor(new Color(1, 1, 1, 1));
        arrow.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        arrow.setWobbleReact(true);
        arrow.setSound(engine.game.assetProvider.buttonSound);
        return arrow;
    }

    /** Starts at 1 January, eighteen years back; the user steps to the real date. */
    private void resetFields() {
        Calendar now = Calendar.getInstance();
        day = 1;
        month = 1;
        // Starting eighteen years back keeps the default age above MIN_AGE, so a user who only
        // taps next passes the age check.
        year = now.get(Calendar.YEAR) - 18;
        // Also drops any parked submit, so a fresh start never replays an old one.
        nextClickPending = false;
    }

    @Override
    public void open() {
        super.open();

        // Sizes come from the smaller screen side. With mindim 1000, the columns are 260 wide with
        // gaps of 40, 860 in all, and the group is centred on the screen width.
        float arrowSize = engine.mindim * 0.1f;
        columnWidth = engine.mindim * 0.26f;
        float gap = engine.mindim * 0.04f;
        float totalWidth = columnWidth * 3f + gap * 2f;
        float startX = engine.width * 0.5f - totalWidth * 0.5f;
        columnsY = engine.height * (engine.landscape ? 0.55f : 0.58f);

        for (int i = 0; i < 3; i++) {
            // In that example, column i starts at startX + i * 300, and its arrows are centred on
            // it.
            columnX[i] = startX + i * (columnWidth + gap);
            float arrowX = columnX[i] + columnWidth * 0.5f - arrowSize * 0.5f;
            up[i].set(arrowX, columnsY + arrowSize * 0.9f, arrowSize, arrowSize, true);
            // The up arrow's bottom is 0.9 arrow heights above columnsY and the down arrow's
            // bottom is 1.9 arrow heights below it, which leaves room for the value box drawn
            // around columnsY.
            down[i].set(arrowX, columnsY - arrowSize * 1.9f, arrowSize, arrowSize, true);
            up[i].setWobbleReact(true);
            down[i].setWobbleReact(true);
        }

        float buttonH = engine.mindim * 0.14f;
        if (engine.landscape) {
            submit.set(engine.width * 0.35f, engine.height * 0.05f, engine.width * 0.3f, buttonH, false);
        } else {
            submit.set(engine.width * 0.2f, engine.height * 0.12f, engine.width * 0.6f, buttonH, false);
        }
        // The policy hit area starts at the top of submit and spans 90% of the width. The terms
        // text is drawn in this same rectangle.
        policy.set(engine.width * 0.05f, submit.bounds.y + submit.bounds.height, engine.width * 0.9f, engine.mindim * 0.14f, false);
        submit.setWobbleReact(true);
    }

    /** Steps one field; the day is kept inside the chosen month. */
    private void step(int column, int amount) {
        // The current year is read again on each step, so the year limits follow the clock.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        if (column == 0) {
            // Column 0 is the month: stepping up from 12 gives 1, and stepping down from 1 gives
            // 12.
            month = wrap(month + amount, 1, 12);
        } else if (column == 1) {
            // Column 1 is the day and wraps at the length of the current month; for example,
            // stepping up from 30 in a 30-day month gives 1.
            day = wrap(day + amount, 1, daysInMonth());
        } else {
            // Column 2 is the year, which is clamped rather than wrapped, between 120 years ago
            // and this year.
            year = Math.max(thisYear - 120, Math.min(thisYear, year + amount));
        }
        // Runs after every step, so a month or year change cannot leave an impossible date: day 31
        // in month 1, stepped to month 2 in a non-leap year, becomes 28.
        day = Math.min(day, daysInMonth());
    }

    private int wrap(int value, int min, int max) {
        // Handles only one step past either end, which is all that step ever passes in.
        if (value > max) return min;
        if (value < min) return max;
        return value;
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields, so only the year and month set here decide the
        // result. Calendar months are 0-based, hence month - 1.
        c.clear();
        c.set(year, month - 1, 1);
        // getActualMaximum accounts for leap years, giving 29 for February in a leap year and 28
        // otherwise.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int getAge() {
        Calendar now = Calendar.getInstance();
        // Counts full years: the year difference drops by one if this year's birthday is still
        // ahead. With a difference of 14, a current month of 3 and month 7, the age is 13.
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        BitmapFont font = engine.game.assetProvider.fontMain;

        batch.begin();

        engine.game.drawRegistrationBackground(batch, delta);
        batch.setColor(1, 1, 1, 1);

        font.setColor(0.1f, 0.1f, 0.1f, 1);
        font.getData().setScale(engine.game.assetProvider.fontScaleXLarge * 0.9f);
        font.draw(batch, titleString, engine.width * 0.05f, engine.height * (engine.landscape ? 0.95f : 0.85f), engine.width * 0.9f, Align.center, true);

        // Built from the fields each frame, so a step shows on the next frame.
        String[] values = {monthNames[month - 1], String.valueOf(day), String.valueOf(year)};
        for (int i = 0; i < 3; i++) {
            up[i].render(batch, delta);
            down[i].render(batch, delta);
            // The shaded box behind each value is 0.15 mindim tall and centred on columnsY.
            batch.draw(engine.game.assetProvider.buttonShaded, columnX[i], columnsY - engine.mindim * 0.075f, columnWidth, engine.mindim * 0.15f);
        }
        font.setColor(0.1f, 0.1f, 0.1f, 1);
        font.getData().setScale(engine.game.assetProvider.fontScaleLarge);
        for (int i = 0; i < 3; i++) {
            font.draw(batch, values[i], columnX[i], columnsY + engine.mindim * 0.03f, columnWidth, Align.center, false);
        }

        submit.render(batch, delta);
        font.setColor(1, 1, 1, 1);
        submit.renderTextLabel(batch, font, engine.game.assetProvider.fontScaleLarge, 1, delta);

        font.setColor(0.2f, 0.2f, 0.2f, 1);
        font.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
        font.draw(batch, policyString, policy.bounds.x, policy.bounds.y + policy.bounds.height * 0.9f, policy.bounds.width, Align.center, true);

        batch.end();

        // The shared font is left at fontScaleSmall after drawing.
        font.getData().setScale(engine.game.assetProvider.fontScaleSmall);
    }

    @Override
    public void updateInput(float delta) {
        for (int i = 0; i < 3; i++) {
            // up is checked before down, so a column moves at most one step per frame.
            if (up[i].checkInput()) {
                step(i, 1);
            } else if (down[i].checkInput()) {
                step(i, -1);
            }
        }

        // Submit is checked before the terms line, whose hit area lies just above it.
        if (submit.checkInput()) {
            doNextClick();
        } else if (policy.checkInput()) {
            engine.actionResolver.goToPolicyLink(POLICY_LINK);
        }
    }

    /**
     * Stores the birthday and age for the CREATING_ACCOUNT request and sends it. Without the main
     * permissions the click is kept and replayed by onPermissionsAgreed.
     */
    private void doNextClick() {
        int age = getAge();
        // When the user is too young nothing is stored, so a later submit starts from the same
        // fields.
        if (age < MIN_AGE) {
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_TOO_YOUNG"));
            return;
        }
        // Year, month and day are zero-padded, so month 3 and day 7 give "03" and "07".
        engine.connectionManager.setBirthday(String.format("%04d-%02d-%02d", year, month, day));
        engine.connectionManager.setAge(age);

        // The birthday is already stored when the click is parked; the replay stores it again and
        // repeats the age check.
        if (!engine.actionResolver.checkMainPermissions()) {
            nextClickPending = true;
            return;
        }
        Gdx.input.setOnscreenKeyboardVisible(false);
        engine.netManager.createAccountFromStoredRegDetails();
        engine.actionResolver.trackEvent("Registration", "Birthday Next", "age: " + age);
    }

    /**
     * Does nothing unless a submit was parked. The flag is cleared before the replay, so a second
     * call cannot send twice, and doNextClick sets it again if the permissions are still missing.
     */
    public void onPermissionsAgreed() {
        if (nextClickPending) {
            nextClickPending = false;
            doNextClick();
        }
    }

    /** The e-mail account exists now; the engine moves on to HOME, so the step starts fresh. */
    public void emailAccountCreatedCalleback() {
        // Clears the fields and any parked submit, so the next registration starts again from the
        // default date.
        resetFields();
    }

    @Override
    public void close() {
        super.close();
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose() {
    }
}
