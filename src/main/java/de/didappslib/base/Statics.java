/*
 * Gathers values the whole program reads: the shared resource bundle, sidebar colours, font sizes
 * and the operating system name. It also holds one shared splash screen and one preferences
 * object, both created when the class loads. Two helpers turn numbers into German text and parser
 * error messages into the bundle's messages; the messages are matched against three patterns and
 * two substrings in a fixed order.
 */
package de.didappslib.base;

import java.awt.Color;
import java.awt.Image;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

/** Shared texts, colours, sizes and helpers of the program. */
public class Statics {
	public static final ResourceBundle prg_Bundle = ResourceBundle.getBundle("de/didappslib/base/Bundle");
	/**
	 * Same bundle object as prg_Bundle, so both names give the same texts.
	 */
	public static final ResourceBundle rBundle = prg_Bundle;
	public static final String os = System.getProperty("os.name");
	public static final Color sidebarBackColor = new Color(238, 239, 241);
	public static final Color sidebarButtColor = new Color(222, 224, 228);
	public static final Color sidebarBackButtColor_ro = new Color(202, 206, 214);
	public static final Color fieldBackColor = Color.WHITE;
	public static final float labelFontSize = 12f;
	public static final float mathFontSize = 13f;
	public static final SplashScreen splashScreen = new SplashScreen();
	public static final PrefsDialog prefsDialog = new PrefsDialog();

	private static final DecimalFormatSymbols DEUTSCH = DecimalFormatSymbols.getInstance(Locale.GERMANY);
	private static final Pattern WERT_UNBEKANNT = Pattern.compile("Cannot find value of (\\S+) no equation");
	/**
	 * Group 1 is the token the parser met, group 2 its column.
	 */
	private static final Pattern SYNTAXFEHLER = Pattern.compile("Encountered \"(.*)\" at line \\d+, column (\\d+)");
	/**
	 * Group 1 is the column; group 3 is the character code, and stays null when the input ended
	 * (<EOF>).
	 */
	private static final Pattern ZEICHENFEHLER = Pattern.compile("Lexical error at line \\d+, column (\\d+)\\.\\s+Encountered: (<EOF>|\".*\" \\((\\d+)\\))");

	public static class SplashScreen {
		/** The class path image path + ".png", scaled by scale. */
		public ImageIcon getMultiResIcon(String path, float scale) {
			ImageIcon icon = new ImageIcon(Statics.class.getResource(path + ".png"));
			if (scale == 1) {
				return icon;
			}
			// Width and height are rounded separately, so a 32×32 icon at 1.25 becomes 40×40.
			return new ImageIcon(icon.getImage().getScaledInstance(Math.round(icon.getIconWidth() * scale), Math.round(icon.getIconHeight() * scale), Image.SCALE_SMOOTH));
		}
	}

	public static class PrefsDialog {
		public float guiScale = 1f;
	}

	/** German form with decimal comma and up to 6 decimals, scientific for very large or small values: 0,1 / 1,5E-7. */
	public static String doubleToString(double d) {
		double a = Math.abs(d);
		// Adding 0.0 turns -0.0 into 0.0, so no "-0" appears. Zero is not in the small range and
		// prints as 0; 0.1 prints as 0,1, while 1.5e-7 and 2e9 switch to 1,5E-7 and 2E9.
		return new DecimalFormat(a >= 1e9 || (a > 0 && a < 1e-4) ? "0.######E0" : "0.######", DEUTSCH).format(d + 0.0);
	}

	/** Parser messages in German; a variable keeps its name in single quotes. Other messages stay as they are. */
	public static String translateErrMsg(String msg) {
		if (msg == null) {
			return rBundle.getString("Fehler_unbekannt");
		}
		Matcher m = WERT_UNBEKANNT.matcher(msg);
		// The checks run in this order and the first match decides.
		if (m.find()) {
			return rBundle.getString("Fehler_Wert_unbekannt").replace("%1", m.group(1));
		}
		m = SYNTAXFEHLER.matcher(msg);
		if (m.find()) {
			// An <EOF> token means the text ended too early; otherwise %1 gets the token and %2
			// the column.
			return m.group(1).equals("<EOF>") ? rBundle.getString("Fehler_unvollständig") : rBundle.getString("Fehler_Syntax").replace("%1", m.group(1)).replace("%2", m.group(2));
		}
		m = ZEICHENFEHLER.matcher(msg);
		if (m.find()) {
			// Group 3 holds a decimal character code, shown as its character, e.g. 36 becomes $.
			return m.group(3) == null ? rBundle.getString("Fehler_Zeichen_am_Ende") : rBundle.getString("Fehler_Zeichen").replace("%1", String.valueOf((char) Integer.parseInt(m.group(3)))).replace("%2", m.group(1));
		}
		if (msg.contains("implicit multiplication not enabled")) {
			return rBundle.getString("Fehler_Operator_fehlt");
		}
		if (msg.contains("Invalid parameter type")) {
			return rBundle.getString("Fehler_Parametertyp");
		}
		return msg;
	}

	public static void println(String s) {
		System.out.println(s);
	}
}
