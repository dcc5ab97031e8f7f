package de.didappslib.guitools;

import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Greek letters and the two text forms: the display form in the fields (α, t₀, x', [a | b], 0,5)
 * and the parser form (α, t_0, x_deriv, [a , b], 0.5).
 */
public class GreekLetterConstPanel {
	static final String KLEIN = "αβγδεζηθικλμνξοπρστυφχψω";
	private static final String GROSS = "ΑΒΓΔΕΖΗΘΙΚΛΜΝΞΟΠΡΣΤΥΦΧΨΩ";
	private static final String[] NAMEN = { "alpha", "beta", "gamma", "delta", "epsilon", "zeta", "eta", "theta", "iota", "kappa", "lambda", "mu", "nu", "xi", "omicron", "pi", "rho", "sigma", "tau", "upsilon", "phi", "chi", "psi", "omega" };
	private static final Map<String, String> GRIECHISCH = new HashMap<>();
	static {
		for (int i = 0; i < NAMEN.length; i++) {
			GRIECHISCH.put(NAMEN[i], KLEIN.substring(i, i + 1));
			// The capitalised name maps to the uppercase letter: "Omega" -> Ω, "omega" -> ω.
			GRIECHISCH.put(Character.toUpperCase(NAMEN[i].charAt(0)) + NAMEN[i].substring(1), GROSS.substring(i, i + 1));
		}
	}
	/**
	 * A backslash, then one of the 48 names. No name is a prefix of another, so the HashMap's key
	 * order does not change what matches.
	 */
	private static final Pattern NAME = Pattern.compile("\\\\(" + String.join("|", GRIECHISCH.keySet()) + ")");
	/**
	 * Only one digit after an underscore that follows a letter, digit or underscore: t_0 -> t₀,
	 * t_12 -> t₁2, and a leading _0 stays.
	 */
	private static final Pattern INDEX = Pattern.compile("(?<=[\\p{L}\\d_])_(\\d)");

	public static final JPopupMenu greekLettersPM = greekPopup(KLEIN + GROSS);

	/** A popup whose items insert their letter at the caret of the invoker and fire "GreekInserted" on it. */
	static JPopupMenu greekPopup(String buchstaben) {
		JPopupMenu pm = new JPopupMenu();
		// Eight columns: the 48 letters of both alphabets fill six rows, the 24 lowercase ones
		// three.
		pm.setLayout(new GridLayout(0, 8));
		for (char c : buchstaben.toCharArray()) {
			JMenuItem item = new JMenuItem(String.valueOf(c));
			item.addActionListener(e -> {
				JTextComponent tf = (JTextComponent) pm.getInvoker();
				tf.replaceSelection(item.getText());
				// A new Object each time makes the value differ from the last, so the property
				// change always fires.
				tf.putClientProperty("GreekInserted", new Object());
			});
			pm.add(item);
		}
		return pm;
	}

	/** Parser/ASCII form -> display form: \alpha -> α, \Omega -> Ω, t_0 -> t₀ (one digit only). */
	public static String factorASCIIStr(String s) {
		s = NAME.matcher(s).replaceAll(m -> GRIECHISCH.get(m.group(1)));
		// The subscript digits ₀ to ₉ are consecutive, so '₀' + digit gives the subscript: '3' ->
		// ₃.
		return INDEX.matcher(s).replaceAll(m -> String.valueOf((char) ('₀' + m.group(1).charAt(0) - '0')));
	}

	public static String applySmartInputOnLoad(String s) {
		return factorASCIIStr(s);
	}

	/** Converts the text while typing (factorASCIIStr), keeping the caret at the same place. */
	public static void tfInputHook(JTextComponent tf) {
		String alt = tf.getText();
		String neu = factorASCIIStr(alt);
		if (!neu.equals(alt)) {
			// The caret moves back by the characters lost: \alpha -> α is 5 shorter. Clamped,
			// because the change may lie after the caret.
			int caret = tf.getCaretPosition() - (alt.length() - neu.length());
			tf.setText(neu);
			tf.setCaretPosition(Math.max(0, Math.min(neu.length(), caret)));
		}
	}

	/** Display form -> parser form: t₀ -> t_0, x' -> x_deriv, 0,1 -> 0.1, | -> ,. */
	public static String refactorStr(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			// The reverse of the index step: ₀ to ₉ become _0 to _9.
			if (c >= '₀' && c <= '₉') {
				sb.append('_').append((char) ('0' + c - '₀'));
			} else {
				sb.append(c);
			}
		}
		// The comma becomes a point before | becomes a comma, so [1|2] turns into [1,2], not
		// [1.2]. Only a comma between digits is a decimal: 0,5 -> 0.5.
		return sb.toString().replaceAll("(?<=[\\p{L}\\d_])'", "_deriv").replaceAll("(?<=\\d),(?=\\d)", ".").replace('|', ',');
	}

	public static String refactorTF(JTextComponent tf) {
		return refactorStr(tf.getText());
	}
}
