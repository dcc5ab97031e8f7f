package de.didappslib.guitools;

import java.awt.Window;

import javax.swing.JOptionPane;

/** A modal confirmation with two buttons. */
public class AutoDialog {
	private final Window owner;

	public AutoDialog(Window owner) {
		this.owner = owner;
	}

	/** True only when the ok button is chosen. */
	public boolean display(String title, String message, String okText, String cancelText) {
		// Index 0 is the ok button; cancel gives 1 and closing the window gives -1, so both are
		// false. Cancel is preselected.
		return JOptionPane.showOptionDialog(owner, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[] { okText, cancelText }, cancelText) == 0;
	}
}
