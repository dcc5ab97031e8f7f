package de.didappslib.guitools;

import javax.swing.JPopupMenu;

/** The Greek-letter popup of the run-variable field: lowercase letters only. */
public class GreekLetterPanel {
	/**
	 * Shares greekPopup with the constant panel but offers only the 24 lowercase letters.
	 */
	public static final JPopupMenu greekLettersPM = GreekLetterConstPanel.greekPopup(GreekLetterConstPanel.KLEIN);
}
