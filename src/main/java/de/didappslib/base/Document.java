package de.didappslib.base;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * The project: the model, the main window with diagram and value table, the messages of the
 * status line, the changed flag and the project files.
 */
public class Document {
	/** Version of the project files written by speichern. */
	private static final float DATEIVERSION = 2.7f;
	private static final Color FEHLER_FELD = new Color(255, 200, 200);
	private static final Color WARNUNG = new Color(190, 120, 0);
	public boolean autoCalc = true;
	public int punktGroesse = 3, punktGroesse_loaded = 3;
	public int linienStaerke = 1, linienStaerke_loaded = 1;
	public int zeichFarbIndex = 0, zeichFarbIndex_loaded = 0;
	public int auswFarbIndex = 1, auswFarbIndex_loaded = 1;
	public int fontNumber = 0, fontNumber_loaded = 0;
	public int fontSize = 12, fontSize_loaded = 12;
	private Model model;
	private final Viewer viewer;
	private final Diagramm diagramm;
	private final WerteTabelle werteTabelle;
	/** Sidebar (left) beside diagram and value table. */
	private final JSplitPane aufteilung;
	private boolean changed, fehler;

	public Document() {
		viewer = new Viewer(this);
		diagramm = new Diagramm(this);
		werteTabelle = new WerteTabelle(this);
		JSplitPane rechts = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, diagramm, werteTabelle);
		// All extra width goes to the diagram; the value table keeps its width.
		rechts.setResizeWeight(1);
		// The left side stays empty until setModel puts the sidebar there.
		aufteilung = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, null, rechts);
		viewer.add(aufteilung);
	}

	/** Makes m the model and puts its sidebar into the main window. */
	public void setModel(Model m) {
		model = m;
		// The sidebar keeps its height at the top instead of being stretched to the window.
		JPanel oben = new JPanel(new BorderLayout());
		oben.setBackground(m.getBackground());
		oben.add(m, BorderLayout.NORTH);
		aufteilung.setLeftComponent(new JScrollPane(oben, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
	}

	/** Sets the divider to the sidebar's preferred width, so that all of it shows. */
	void seitenleisteAnpassen() {
		aufteilung.resetToPreferredSizes();
	}

	public Model getModel() {
		return model;
	}

	public Viewer getViewer() {
		return viewer;
	}

	public Diagramm getDiagramm() {
		return diagramm;
	}

	public WerteTabelle getModelTable() {
		return werteTabelle;
	}

	/**
	 * Model columns and extra columns live in the same value table.
	 */
	public WerteTabelle getCustomTable() {
		return werteTabelle;
	}

	/** Changed by the user, or a display setting differs from the loaded one. */
	public boolean hasChanged() {
		// Display settings count as changes until they are saved or loaded again.
		return changed || punktGroesse != punktGroesse_loaded || linienStaerke != linienStaerke_loaded || zeichFarbIndex != zeichFarbIndex_loaded
				|| auswFarbIndex != auswFarbIndex_loaded || fontNumber != fontNumber_loaded || fontSize != fontSize_loaded;
	}

	public void setChanged(boolean b) {
		changed = b;
	}

	/** Records an error, shows it in the status line, marks comp, and with verbose in a dialog. */
	public void errorMsg(String title, String text, JComponent comp, boolean verbose) {
		fehler = true;
		meldung(title + " " + text, Color.RED);
		if (comp != null) {
			comp.setBackground(FEHLER_FELD);
		}
		if (verbose) {
			JOptionPane.showMessageDialog(viewer, text, title, JOptionPane.ERROR_MESSAGE);
		}
	}

	public void warningMsg(String title, String text) {
		meldung(title + " " + text, WARNUNG);
	}

	public boolean errorOccured() {
		return fehler;
	}

	public void clrError() {
		fehler = false;
		meldung(" ", Color.BLACK);
	}

	public void clrErrColor(JComponent comp) {
		comp.setBackground(Statics.fieldBackColor);
	}

	private void meldung(String text, Color farbe) {
		viewer.statusZeile.setForeground(farbe);
		viewer.statusZeile.setText(text);
	}

	public void setLoadedToVariables() {
		punktGroesse_loaded = punktGroesse;
		linienStaerke_loaded = linienStaerke;
		zeichFarbIndex_loaded = zeichFarbIndex;
		auswFarbIndex_loaded = auswFarbIndex;
		fontNumber_loaded = fontNumber;
		fontSize_loaded = fontSize;
	}

	/** Empty axis strings: each coordinate system puts its defaults back. */
	public void clearDefaultAuftragungsStrings() {
		for (Koordinatensystem ks : diagramm.koordinatensysteme) {
			ks.varRechtsStr = "";
			ks.varHochStr = "";
		}
	}

	/** Stops a calculation and empties the project: model, value table and extra columns. */
	void leeren() {
		// Stopped first: a running step holds the model's lock and writes the value table.
		model.stopCalculation(true);
		model.neu();
		model.werteAnzahl = 0;
		model.stepNummer = 0;
		// Only the run variable column remains until a model is read.
		model.WERTENVAR = 1;
		werteTabelle.extraSpaltenNamen.clear();
	}

	/** Writes version, model data, display settings and the axes of the coordinate systems. */
	public void speichern(File file) throws Exception {
		// The order written here must match the order read in oeffnen: version, model part, six
		// settings, count, axis pairs.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeFloat(DATEIVERSION);
			model.writeData(out);
			for (int wert : new int[] { punktGroesse, linienStaerke, zeichFarbIndex, auswFarbIndex, fontNumber, fontSize }) {
				out.writeInt(wert);
			}
			out.writeInt(diagramm.koordinatensysteme.size());
			for (Koordinatensystem ks : diagramm.koordinatensysteme) {
				out.writeUTF(ks.varRechtsStr);
				out.writeUTF(ks.varHochStr);
			}
		}
		// Reached only when the whole file was written; an exception leaves the changed flag as it
		// was.
		setChanged(false);
		setLoadedToVariables();
	}

	/**
	 * Reads a project of any version; the model reads its own part. Files before 2.2 hold no
	 * document settings: the coordinate systems stay with default axes.
	 */
	public void oeffnen(File file) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			float version = in.readFloat();
			// Emptied only after the version was read, so an unreadable header leaves the project
			// untouched.
			leeren();
			// The model part begins with a string that readData gets as kennung, so writeData must
			// write that string first.
			model.readData(in, version, in.readUTF());
			if (version >= 2.2f) {
				// Current and loaded values are set together, so hasChanged reports nothing after
				// opening.
				punktGroesse = punktGroesse_loaded = in.readInt();
				linienStaerke = linienStaerke_loaded = in.readInt();
				zeichFarbIndex = zeichFarbIndex_loaded = in.readInt();
				auswFarbIndex = auswFarbIndex_loaded = in.readInt();
				fontNumber = fontNumber_loaded = in.readInt();
				fontSize = fontSize_loaded = in.readInt();
				// The axes come from the file; drawing waits for the updateDiagramPlus at the end.
				diagramm.createKSysteme(in.readInt(), false, false);
				for (Koordinatensystem ks : diagramm.koordinatensysteme) {
					// Java evaluates arguments from left to right, so the horizontal string is
					// read before the vertical one, as speichern wrote them.
					ks.setAuftragungsStringsOhneUpdate(in.readUTF(), in.readUTF());
				}
			}
		}
		setChanged(false);
		diagramm.updateDiagramPlus();
	}
}
