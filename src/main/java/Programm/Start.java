package Programm;

import javax.swing.SwingUtilities;

import de.didappslib.base.Document;

/** Starts the program: a new project with the model sidebar in its main window. */
public class Start {
	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> neuesProjekt().getViewer().setVisible(true));
	}

	/** The project as the program joins it: document, main window and a clean model sidebar. */
	static Document neuesProjekt() {
		Document document = new Document();
		document.setModel(new FlxModel(document));
		document.getModel().neu();
		// One coordinate system with its axes emptied, so the model's defaults fill them at the
		// first plot.
		document.getDiagramm().createKSysteme(1, false, true);
		return document;
	}
}
