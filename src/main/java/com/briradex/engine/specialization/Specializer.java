/*
 * Central source of theme colors and store links. The constructor fixes a palette. init reads
 * background and specialized color lists from bundled text files, may reverse the background list
 * and fills the neon colors, after which callers pick colors at random or by index. One random
 * generator serves all random picks and can be reseeded per state so picks repeat for that state,
 * and the holiday check runs once and is cached.
 */
package com.briradex.engine.specialization;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.constants.Constants;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Specializer {

	EngineController game;
	public Color primaryThemeColor;
	public Color secondaryThemeColor;
	public Color tertiaryThemeColor;
	public Color softXColor;
	public Color vipYellow;
	public static Color fadedFavColor;
	public Color defaultPmSentColor;

	public Color currencyCordBgColor;
	public Color currencyCardButtonColor;
	public Color currencyCardFeaturedColor;

	public Color gestureIconColor;
	public Color giftItemColor;
	public Color useItemColor;
	
	public Color defaultBGColor;
	public Color darkGreyFontColor;
	public Color messageDarkGreyFontColor;
	public Color subMessageDarkGreyFontColor;
	Color shopButtonFontColor;

	public String packageName;
	
	public String linkForSharing;
	public String deeplinkForRating;
	public String linkForRating;
	public String marketBuild;

	Random generator;

	List<Color> colors;
	public List<Color> specializedColors;
	List<Color> neonColors;
	public TextureRegion icon;

	public static Color userCountTileColor;
	public Color popoverTileColor;
	public Color popoverPostColor;
	public Color popoverResponseColor;
	public Color popoverPrivateMessage;
	public Color popoverLikedColor;
	public Color popoverGiftVipColor;
	public Color popoverFriendedColor;
	public Color popoverGesturedColor;
	public Color popoverGiftItemColor;


	public Color settingsSlideColor;
	public Color favPostSectionColor;
	public Color favTileSectionColor;
	public Color tileLikeCountColor;

	public Color grayBgColor;

	/**
	 * Random offset from 0 to 998, picked once in init and added to the state seed.
	 */
	int colorUpsetter;

	// For Christmas event //////////////////////////////////////////////////////////
	boolean shouldRenderChristmas;
	/**
	 * Set after the first date check, so shouldRenderChristmas computes its result only once per
	 * instance.
	 */
	boolean hasCheckedIfChristmas;


	public Specializer(EngineController game) {
		this.game = game;
		generator = new Random();

		primaryThemeColor = Color.valueOf("f5f5f5");	
		secondaryThemeColor = Color.valueOf("2fadf8");	
		tertiaryThemeColor = Color.valueOf("fc507d");	

		softXColor = Color.valueOf("fc6c6c");	
		vipYellow = Color.valueOf("ffcb00");	
		defaultPmSentColor = Color.valueOf("fefee8");

		currencyCordBgColor = new Color(0.8f, 0.9f, 1f, 1f);
		currencyCardButtonColor = Color.valueOf("68bad9");
		currencyCardFeaturedColor = Color.valueOf("a7ff9d");

		gestureIconColor = Color.valueOf("00eabb");
		giftItemColor = Color.valueOf("2ed0ff");
		useItemColor = Color.valueOf("f3ff2e");

		shopButtonFontColor = new Color(0.22f, 0.22f, 0.22f, 1f);
		defaultBGColor = new Color(0.1f, 0.46f, 0.75f, 1f);
		darkGreyFontColor = new Color(0.1f, 0.1f, 0.1f, 1f);
		messageDarkGreyFontColor = new Color(0.35f, 0.35f, 0.35f, 1f);
		subMessageDarkGreyFontColor = new Color(0.4f, 0.4f, 0.4f, 1f);

		// fadedFavColor and userCountTileColor are static, so each new Specializer replaces the
		// value seen everywhere.
		fadedFavColor = new Color(1f,1f,1f,0.35f);
		userCountTileColor = new Color(Color.valueOf("d9fca8"));

		popoverTileColor = Color.valueOf("32de83");
		popoverPostColor = Color.valueOf("32de83");
		popoverResponseColor = Color.valueOf("32de83");
		popoverPrivateMessage = Color.valueOf("31e1df");
		popoverLikedColor = Color.valueOf("dfe147");
		popoverGiftVipColor = Color.valueOf("902ed8");
		popoverFriendedColor = Color.valueOf("e59acc");
		popoverGesturedColor = Color.valueOf("2800d5");
		popoverGiftItemColor = Color.valueOf("d62d87");

		settingsSlideColor = Color.valueOf("3199e6");
		favPostSectionColor = Color.valueOf("10daff");
		favTileSectionColor = Color.valueOf("0ff1b4");
		tileLikeCountColor = Color.valueOf("f6ff00");

		grayBgColor = new Color(Color.valueOf("4e4e4e"));
	}


	/**
	 * Must run before getColorListSize and getNeonColor, which use lists created here; the other
	 * color getters return a fixed fallback color while the lists are null.
	 */
	public void init() {

		packageName = game.actionResolver.getAndroidPackageName();
		linkForSharing = Constants.getSharingLink();
		deeplinkForRating = "market://details?id=" + packageName;
		linkForRating = "https://play.google.com/store/apps/details?id=" + packageName;
		marketBuild = "google_play";
		
		colorUpsetter = generator.nextInt(999);
		colors = new ArrayList<Color>();
		specializedColors = new ArrayList<Color>();
		neonColors = new ArrayList<Color>();
		neonColors.add(Color.valueOf("9cfd00") );//# green 
		neonColors.add( Color.valueOf("fff900") );//# yellow
		neonColors.add( Color.valueOf("F400A1") );//# pink/fuchsia
		neonColors.add( Color.valueOf("00FFFF") );//# blue-green
		neonColors.add( Color.valueOf("FF003F") );//# red

		readBGColorFile();
		readSpecializedColorFile("00-Colors-01");
		// Runs after the file read so that the reversal covers the whole list.
		randomlyFlipColorOrder();

	}



	public void readBGColorFile() {
		FileHandle internalFile = Gdx.files.internal("data/colors/bgColors.txt");

		// Any read error is printed and swallowed, leaving colors with the lines read so far; a
		// missing file gives an empty list and the fallback color.
		try {
			Long now = Long.valueOf((new Date()).getTime()); 

			BufferedReader br = new BufferedReader(internalFile.reader());
			String line;
			int index = 0;

			// one hex color per line, alpha is appended in makeColor
			while ((line = br.readLine()) != null) {
				index++;
				makeColor(line, index);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads data/colors/<fileName>.txt and appends one color per line to specializedColors; errors
	 * are printed and leave the list as it was read so far.
	 */
	public void readSpecializedColorFile(String fileName) {
		SmartLog.logMethod();
		FileHandle internalFile = Gdx.files.internal("data/colors/" + fileName + ".txt");
		SmartLog.log("color file exists? " + internalFile.exists());

		try {
			BufferedReader br = new BufferedReader(internalFile.reader());
			String line;
			int index = 0;

			while ((line = br.readLine()) != null) {
				index++;
				makeSpecializedColor(line, index);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void makeColor(String colorHexCode, int index) {

		// Adding FF makes each six-digit line a fully opaque RGBA value; a blank or malformed line
		// throws, which ends reading at that point.
		Color color = Color.valueOf(colorHexCode + "FF");
		colors.add(new Color(color));

	}

	public void makeSpecializedColor(String colorHexCode, int index) {

		Color color = Color.valueOf(colorHexCode + "FF");
		specializedColors.add(new Color(color));
	}

	public Color getRandomColor() {
		// Before init, or with no colors loaded, returns a new fixed fallback color rather than
		// throwing.
		if (colors == null) return new Color(0.8f, 0.3f, 0.0f, 1f);
		if (colors.size() < 1) return new Color(0.8f, 0.3f, 0.0f, 1f); // just being safe

		return colors.get(generator.nextInt(colors.size()));
	}

	public Color getSpecializedColor(int index) {
		if (specializedColors == null) return new Color(0.8f, 0.3f, 0.0f, 1f);
		if (specializedColors.size() < 1) return new Color(0.8f, 0.3f, 0.0f, 1f); // just being safe
		// An index past the end falls back to the first entry, so with five colors, index 7
		// returns element 0.
		if (index >= specializedColors.size()) return specializedColors.get(0);

		return specializedColors.get(index);
	}

	public Color getOrderedColor(int index) {
		if (colors == null) return new Color(0.8f, 0.3f, 0.0f, 1f);
		if (colors.size() < 1) return new Color(0.8f, 0.3f, 0.0f, 1f); // just being safe
		if (index >= colors.size()) return colors.get(0);

		return colors.get(index);
	}

	public int getColorListSize() {
		return colors.size();
	}

	public void randomlyFlipColorOrder() {
		// With equal odds reverses the list, so getOrderedColor(0) gives either the first or the
		// last line of the file.
		boolean flipIt = generator.nextBoolean();
		if (flipIt) {
			Collections.reverse(colors);
		}
	}




	public Color getDefaultPmSentColor() {
		return this.defaultPmSentColor;
	}

	public void setColorsBasedOnStateSeed() {
		// The seed is the state type's ordinal plus colorUpsetter; ordinal 2 with offset 500 gives
		// 502. After reseeding, each state yields the same random picks within one run, while the
		// offset varies between runs.
		generator.setSeed(game.state.stateType.ordinal() + colorUpsetter);
	}


	public Color getDefaultBGColor() {
		return this.defaultBGColor;
	}


	public void checkHasBeenWarnedAboutPmInfo() {
	}


	public Color getNeonColor() {
		// Draws from the shared generator, so its results follow any seed set by
		// setColorsBasedOnStateSeed.
		return neonColors.get(generator.nextInt(neonColors.size()));
	}


	public Color getSoftCurrencyColor() {
		// Returns the library's shared constant, so changing the returned object alters it for
		// every user of that constant.
		return Color.MAGENTA;
	}
	
	public Color getHardCurrencyColor() {
		return Color.CYAN;
	}

	public boolean shouldRenderChristmas(){
		if (!hasCheckedIfChristmas){
			checkIfChristmas();
		}
		return shouldRenderChristmas;
	}

	private void checkIfChristmas() {
		Date date = new Date(); 
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar months are zero-based, so 10, 11 and 0 mean November, December and January; the
		// date uses the device's default time zone.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		// Nov 27 - Jan 2 
		if (month == 11 || (month == 10 && day >=27) || (month == 0 && day <= 2) ) shouldRenderChristmas = true;
		else shouldRenderChristmas = false;
		// After the first check, the result stays fixed for this instance's lifetime.
		hasCheckedIfChristmas = true;
	}


	public Color getShopButtonFontColor() {
		return shopButtonFontColor;
	}

}
