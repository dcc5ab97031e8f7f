package de.didappslib.guitools;

import javax.swing.text.JTextComponent;
import javax.swing.undo.AbstractUndoableEdit;

/** A text change of a field; the field's name (its baseline text) follows the text. */
public class UndoableTextFieldEdit extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;
	private final JTextComponent tf;
	private final String oldText, newText;

	public UndoableTextFieldEdit(JTextComponent tf, String oldText, String newText) {
		this.tf = tf;
		this.oldText = oldText;
		this.newText = newText;
	}

	@Override
	public void undo() {
		// super.undo throws CannotUndoException when the edit cannot be undone, before the text is
		// touched.
		super.undo();
		setzen(oldText);
	}

	@Override
	public void redo() {
		super.redo();
		setzen(newText);
	}

	private void setzen(String text) {
		tf.setText(text);
		// The name is kept equal to the text as the field's baseline, in undo and in redo.
		tf.setName(text);
	}
}
