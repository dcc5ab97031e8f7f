/*
 * Builds the main window around one Document: a status line with a busy label, and menus whose
 * actions change the document's model and mark the document changed. File actions ask through
 * verwerfenOk before unsaved changes are dropped. Each switch to a new, opened or failed project
 * goes through projektGewechselt, which resets the file, the title and the undo history. The Edit
 * and Calculation menus re-read their check and radio states from the model each time they open,
 * since other code changes those fields. The busy indication runs between startBusyTimer and
 * stopBusyTimer.
 */
package de.didappslib.base;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import de.didappslib.guitools.AutoDialog;

/** The main window: menu bar, the panels the document puts in, and a status line. */
public class Viewer extends JFrame {
	private static final long serialVersionUID = 1L;
	private static final String ENDUNG = "flx";
	private final Document document;
	/** Messages of the document. */
	final JLabel statusZeile = new JLabel(" ");
	private final JLabel busyLabel = new JLabel();
	/**
	 * Fires once after 300 ms (setRepeats(false) below), so a calculation that ends sooner never
	 * shows the wait cursor.
	 */
	private final Timer busyTimer = new Timer(300, e -> busyZeigen());
	private final UndoManager undoManager = new UndoManager();
	private final JMenuItem undoItem = new JMenuItem(text("Menue_Rueckgaengig"));
	private final JMenuItem redoItem = new JMenuItem(text("Menue_Wiederherstellen"));
	private final JFileChooser chooser = new JFileChooser();
	/** The file of the project, null before the first save. */
	private File datei;

	public Viewer(Document document) {
		this.document = document;
		busyTimer.setRepeats(false);
		chooser.setFileFilter(new FileNameExtensionFilter(text("Projektdateien"), ENDUNG));
		JPanel statusLeiste = new JPanel(new BorderLayout());
		statusLeiste.add(statusZeile);
		statusLeiste.add(busyLabel, BorderLayout.EAST);
		add(statusLeiste, BorderLayout.SOUTH);
		setJMenuBar(menueLeiste());
		undoAktualisieren();
		titelSetzen();
		// Closing the window then only exits through beenden, so the user can still keep unsaved
		// changes.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				beenden();
			}
		});
		setSize(1200, 800);
		setLocationRelativeTo(null);
	}

	private JMenuBar menueLeiste() {
		JMenu mDatei = new JMenu(text("Menue_Datei"));
		hinzu(mDatei, new JMenuItem(text("Menue_Neu")), e -> neu());
		hinzu(mDatei, new JMenuItem(text("Menue_Oeffnen")), e -> oeffnen());
		// While datei is null, speichern falls back to the chooser, so Save on a new project acts
		// like Save As.
		hinzu(mDatei, new JMenuItem(text("Menue_Speichern")), e -> speichern(datei));
		hinzu(mDatei, new JMenuItem(text("Menue_Speichern_unter")), e -> speichern(null));
		mDatei.addSeparator();
		hinzu(mDatei, new JMenuItem(text("Menue_Projektdaten")), e -> projektdaten());
		mDatei.addSeparator();
		hinzu(mDatei, new JMenuItem(text("Menue_Beenden")), e -> beenden());

		JMenu mBearbeiten = new JMenu(text("Menue_Bearbeiten"));
		hinzu(mBearbeiten, undoItem, e -> {
			// The undo item is disabled whenever canUndo is false, so this is only reached with an
			// edit to undo; nachUndo then rereads the values and refreshes both items.
			undoManager.undo();
			nachUndo();
		});
		hinzu(mBearbeiten, redoItem, e -> {
			undoManager.redo();
			nachUndo();
		});
		mBearbeiten.addSeparator();
		JCheckBoxMenuItem schreibgeschuetzt = hinzu(mBearbeiten, new JCheckBoxMenuItem(text("Menue_Schreibgeschuetzt")), e -> {
			// A ticked box means read-only, hence the negation.
			document.getModel().setEditierbar(!((AbstractButton) e.getSource()).isSelected());
			document.setChanged(true);
		});
		mBearbeiten.addMenuListener(beimOeffnen(() -> schreibgeschuetzt.setSelected(!document.getModel().editierbar)));

		JMenu mBerechnung = new JMenu(text("Menue_Berechnung"));
		hinzu(mBerechnung, new JMenuItem(text("Menue_Berechnen")), e -> document.getModel().startCalculation());
		JMenu mVerfahren = new JMenu(text("Verfahren"));
		mBerechnung.add(mVerfahren);
		ButtonGroup verfahrenGruppe = new ButtonGroup();
		String[] verfahrenNamen = { "Euler", "Heun", "RKstd", "RKadapt" };
		JRadioButtonMenuItem[] verfahrenItems = new JRadioButtonMenuItem[verfahrenNamen.length];
		for (int i = 0; i < verfahrenNamen.length; i++) {
			// A copy for each pass, since the lambda cannot capture the changing i.
			int verfahren = i;
			verfahrenItems[i] = hinzu(mVerfahren, new JRadioButtonMenuItem(text(verfahrenNamen[i])), e -> verfahrenSetzen(verfahren));
			verfahrenGruppe.add(verfahrenItems[i]);
		}
		mBerechnung.addSeparator();
		hinzu(mBerechnung, new JCheckBoxMenuItem(text("Menue_Automatisch_berechnen"), document.autoCalc),
				e -> document.autoCalc = ((AbstractButton) e.getSource()).isSelected());
		JCheckBoxMenuItem zeitlupe = hinzu(mBerechnung, new JCheckBoxMenuItem(text("Menue_Zeitlupe")),
				e -> document.getModel().calcSlomo = ((AbstractButton) e.getSource()).isSelected());
		hinzu(mBerechnung, new JMenuItem(text("Menue_Werte_behalten")), e -> werteBehalten());
		// Parsing and loading change the method (iteration: none of the four).
		mBerechnung.addMenuListener(beimOeffnen(() -> {
			Model model = document.getModel();
			// The method number indexes the items directly: 0 Euler up to 3 RKadapt.
			if (model.verfahren < verfahrenItems.length) {
				verfahrenItems[model.verfahren].setSelected(true);
			} else {
				verfahrenGruppe.clearSelection();
			}
			zeitlupe.setSelected(model.calcSlomo);
		}));

		JMenu mAnsicht = new JMenu(text("Menue_Ansicht"));
		ButtonGroup groesseGruppe = new ButtonGroup();
		for (float faktor : new float[] { 1f, 1.25f, 1.5f }) {
			// The label shows the factor as a percentage, e.g. 1.25 gives 125 %; the entry equal
			// to the current guiScale starts selected.
			groesseGruppe.add(hinzu(mAnsicht, new JRadioButtonMenuItem(text("Menue_Groesse") + " " + Math.round(faktor * 100) + " %", faktor == Statics.prefsDialog.guiScale), e -> {
				Statics.prefsDialog.guiScale = faktor;
				// After the scale changes, the model, the sidebar and the diagram are all laid out
				// again.
				document.getModel().panelResized();
				document.seitenleisteAnpassen();
				document.getDiagramm().redrawDiagram();
			}));
		}

		JMenuBar leiste = new JMenuBar();
		leiste.add(mDatei);
		leiste.add(mBearbeiten);
		leiste.add(mBerechnung);
		leiste.add(mAnsicht);
		return leiste;
	}

	/**
	 * Returns the item with its own type so callers can keep it, e.g. a check box they later tick.
	 */
	private static <T extends JMenuItem> T hinzu(JMenu menu, T item, ActionListener aktion) {
		item.addActionListener(aktion);
		menu.add(item);
		return item;
	}

	/** A listener running aktion whenever the menu opens. */
	private static MenuListener beimOeffnen(Runnable aktion) {
		return new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				aktion.run();
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}
		};
	}

	private static String text(String key) {
		return Statics.prg_Bundle.getString(key);
	}

	/** True if the project is unchanged or the user agrees to drop the changes. */
	private boolean verwerfenOk(String titelKey) {
		// Short-circuits: the dialog only appears when the document has changes.
		return !document.hasChanged() || new AutoDialog(this).display(text(titelKey), text("Das_aktuelle_Projekt_wurde_bearbeitet,_die_Aenderungen_gehen_verloren!"), text("Weiter"), text("Abbrechen"));
	}

	private void neu() {
		if (!verwerfenOk("Neuanlage_eines_Projekts.")) {
			return;
		}
		document.leeren();
		document.getDiagramm().createKSysteme(1, false, true);
		document.getDiagramm().updateDiagramPlus();
		// A new project has no file yet, so the next Save asks for one.
		projektGewechselt(null);
	}

	private void oeffnen() {
		// The chooser opens only after the user agreed to drop changes or there were none.
		if (!verwerfenOk("Projekt_oeffnen.") || chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try {
			document.oeffnen(chooser.getSelectedFile());
			projektGewechselt(chooser.getSelectedFile());
		} catch (Exception e) {
			// datei becomes null after a failed open, so a later Save asks for a file instead of
			// writing into the previous one.
			projektGewechselt(null);
			JOptionPane.showMessageDialog(this, e.toString(), text("Fehler_beim_Oeffnen"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Edits of the former project cannot be undone. */
	private void projektGewechselt(File neueDatei) {
		datei = neueDatei;
		titelSetzen();
		// Clearing the edits before undoAktualisieren leaves both menu items disabled.
		undoManager.discardAllEdits();
		undoAktualisieren();
	}

	/** Saves into ziel, or into a file the user chooses when ziel is null. */
	private void speichern(File ziel) {
		if (ziel == null) {
			if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			ziel = chooser.getSelectedFile();
			// A name without the extension gets it: bahn becomes bahn.flx.
			if (!ziel.getName().endsWith("." + ENDUNG)) {
				ziel = new File(ziel.getPath() + "." + ENDUNG);
			}
			// The overwrite question checks the name with the extension added, which is the file
			// actually written.
			if (ziel.exists() && JOptionPane.showConfirmDialog(this, text("Datei_ueberschreiben"), text("Menue_Speichern_unter"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
		}
		try {
			document.speichern(ziel);
			// datei and the title change only after a successful save, so a failed Save As keeps
			// the former file.
			datei = ziel;
			titelSetzen();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), text("Fehler_beim_Speichern"), JOptionPane.ERROR_MESSAGE);
		}
	}

	private void titelSetzen() {
		// The file name follows the program title after a dash; without a file only the title
		// shows.
		setTitle(text("Programmtitel") + (datei == null ? "" : " – " + datei.getName()));
	}

	private void projektdaten() {
		JTextArea feld = new JTextArea(document.getModel().getDataString(), 20, 70);
		feld.setEditable(false);
		JOptionPane.showMessageDialog(this, new JScrollPane(feld), text("Projektdaten"), JOptionPane.PLAIN_MESSAGE);
	}

	private void beenden() {
		if (verwerfenOk("Programm_beenden.")) {
			System.exit(0);
		}
	}

	private void verfahrenSetzen(int verfahren) {
		document.getModel().verfahren = verfahren;
		// Choosing a method counts as a change of the project.
		document.setChanged(true);
		if (document.autoCalc) {
			document.getModel().startCalculation();
		}
	}

	/** The current values are kept and drawn beside the following runs. */
	private void werteBehalten() {
		Model model = document.getModel();
		// Copies only the first werteAnzahl rows, each row cloned, so later runs writing into
		// wertetabelle leave the kept values as they are.
		model.wertetabelleAlt = new double[model.werteAnzahl][];
		for (int i = 0; i < model.werteAnzahl; i++) {
			model.wertetabelleAlt[i] = model.wertetabelle[i].clone();
		}
		model.werteAltAnzahl = model.werteAnzahl;
		document.setChanged(true);
		document.getDiagramm().updateDiagramPlus();
	}

	public void addEdit(UndoableEdit edit) {
		// Every added edit refreshes the Undo and Redo items at once.
		undoManager.addEdit(edit);
		undoAktualisieren();
	}

	private void nachUndo() {
		// Values are read again from the model after each undo or redo, and the project counts as
		// changed.
		document.getModel().werteAuslesen(false);
		document.setChanged(true);
		undoAktualisieren();
	}

	private void undoAktualisieren() {
		undoItem.setEnabled(undoManager.canUndo());
		redoItem.setEnabled(undoManager.canRedo());
	}

	public Window getWindow() {
		return this;
	}

	/** Busy indication until stopBusyTimer; immediately or after a short delay. */
	public void startBusyTimer(boolean immediate) {
		if (immediate) {
			busyZeigen();
		} else {
			// restart resets the delay, so repeated calls within 300 ms push the indication
			// further back.
			busyTimer.restart();
		}
	}

	public void stopBusyTimer() {
		// Stopping the timer keeps a pending busyZeigen from setting the wait cursor after the
		// work ended.
		busyTimer.stop();
		setCursor(Cursor.getDefaultCursor());
		busyLabel.setText("");
	}

	private void busyZeigen() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		busyLabel.setText(text("Berechnung_laeuft"));
	}
}
