/*
 * Checks the program around the sidebar: each template's calculation and drawing, saving and
 * reopening, hand-built files of older formats, the project report, write protection, start values
 * taken from a table row, axis ranges and axis choice, an added table column, the GUI scale and a
 * new project after confirmation. Files are written to a temporary folder, and private fields are
 * read through ProgrammTest's helpers.
 */
package Programm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.didappslib.base.Koordinatensystem;
import de.didappslib.base.Statics;
import de.didappslib.base.ZusatzDefsAnzeige;
import de.didappslib.guitools.SuperSlider;

/** The program around the sidebar: templates, diagram, value table, files and menus. */
class ProjektTest extends ProgrammTest {
	/**
	 * JUnit gives each test its own empty folder here, so files written by one test never reach
	 * another.
	 */
	@TempDir
	Path ordner;

	/**
	 * Returns the diagram's own list, so later reads see systems that a template or a reset has
	 * added or removed.
	 */
	ArrayList<Koordinatensystem> systeme() {
		return document.getDiagramm().koordinatensysteme;
	}

	@Test
	void vorlagenRechnenUndZeichnen() {
		String[] vorlagen = { "linWachstumMI", "expWachstum", "schwingungMI", "kin1MI", "kin2MI", "newton1dMI", "newton2dMI", "newton3dMI", "eulerMI", "rotMI" };
		// Paired by index with vorlagen: the number of coordinate systems each template shows.
		int[] systeme = { 1, 1, 2, 1, 2, 1, 2, 3, 1, 1 };
		for (int i = 0; i < vorlagen.length; i++) {
			vorlage(vorlagen[i]);
			// Loading a template calculates at once: 201 rows for rotMI and 101 for the others,
			// and the document stays unchanged.
			assertEquals(vorlagen[i].equals("rotMI") ? 201 : 101, anzahl(), vorlagen[i]);
			assertEquals(systeme[i], systeme().size(), vorlagen[i]);
			assertFalse(document.hasChanged());
			for (Koordinatensystem ks : systeme()) {
				assertEquals(anzahl(), ks.plotArray.length, vorlagen[i]);
				// Paints each system into an off-screen image on the event thread; more than 50
				// curve-coloured pixels means a curve was drawn.
				BufferedImage bild = edt(() -> {
					BufferedImage b = new BufferedImage(ks.getWidth(), ks.getHeight(), BufferedImage.TYPE_INT_RGB);
					ks.paint(b.getGraphics());
					return b;
				});
				assertTrue(blau(bild) > 50, vorlagen[i] + " zeichnet " + ks.varHochStr);
			}
		}
		// Drehbewegung, the last one: y over x is a circle of radius 1.
		Koordinatensystem ks = systeme().get(0);
		assertEquals("x", ks.varRechtsStr);
		assertEquals("y", ks.varHochStr);
		// Every plotted point lies on the unit circle within 1e-9.
		for (double[] punkt : ks.plotArray) {
			assertEquals(1, Math.hypot(punkt[0], punkt[1]), 1e-9);
		}
	}

	/** Pixels of the curve colour. */
	static int blau(BufferedImage bild) {
		// Counts pixels that are strongly blue and weak in red and green; for example (40, 40,
		// 200) counts and (200, 200, 255) does not.
		int n = 0;
		for (int x = 0; x < bild.getWidth(); x++) {
			for (int y = 0; y < bild.getHeight(); y++) {
				Color c = new Color(bild.getRGB(x, y));
				n += c.getBlue() > 150 && c.getRed() < 100 && c.getGreen() < 100 ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	void speichernUndOeffnen() throws Exception {
		// Builds a project that fills many saved parts: an extra slider, a definition q = 2*x, an
		// extra column, the selection box and its field, a cancel condition, the Heun method, kept
		// values and dt 0,2.
		vorlage("expWachstum");
		tue(() -> {
			((JButton) feld("addKonstButton")).doClick();
			((ZusatzDefsAnzeige) feld("zdefs")).neueVariable("q", "2*x");
			document.getCustomTable().extraSpaltenNamen.add("x^2");
			((javax.swing.JCheckBox) feld("auswahlCB")).doClick();
		});
		tippen("auswahlField", "2");
		tippen("abbrBedField", "q > 100");
		klicke("Heun");
		klicke("Menue_Werte_behalten");
		tippen("dtField", "0,2");
		klicke("Menue_Berechnen");
		double[][] tabelle = edt(() -> ((double[][]) feld("wertetabelle")).clone());
		int anzahl = anzahl();
		// A positive count shows that old values are kept, so the file has to carry them as well.
		int behalten = edt(() -> feld("werteAltAnzahl"));
		assertTrue(behalten > 0);
		File datei = ordner.resolve("p.flx").toFile();
		tue(() -> {
			// The axis choice of t against q is set without a redraw just before saving, so the
			// reopened diagram can only get q from the file.
			systeme().get(0).setAuftragungsStringsOhneUpdate("t", "q");
			document.speichern(datei);
		});
		// The new-project step runs through spaeter and is awaited on the event thread; the empty
		// model field afterwards proves that the project was reset before the file is opened.
		var neu = spaeter(() -> menue(text("Menue_Neu")).doClick());
		tue(neu::get);
		assertEquals("", feldText("dglField"));
		tue(() -> document.oeffnen(datei));

		assertTrue(feldText("dglField").contains("x' = c*x"));
		assertEquals("q > 100", feldText("abbrBedField"));
		assertEquals("0,2", feldText("dtField"));
		// Heun, chosen above, reads back as method 1.
		assertEquals(1, (int) edt(() -> feld("verfahren")));
		ArrayList<SuperSlider> regler = feld("sliderListe");
		// The template's constant c keeps its value 0.5, and the slider added by the button comes
		// back as C₂.
		assertEquals("c", regler.get(0).getName());
		assertEquals(0.5, regler.get(0).getValue());
		assertEquals("C₂", regler.get(1).getName());
		assertEquals("2*x", ((ZusatzDefsAnzeige) feld("zdefs")).defListe.get(0).definition);
		assertEquals("[x^2]", document.getCustomTable().extraSpaltenNamen.toString());
		assertTrue(edt(() -> ((javax.swing.JCheckBox) feld("auswahlCB")).isSelected()));
		// The row count, every row and the count of kept values have to match the run before
		// saving.
		assertEquals(anzahl, anzahl());
		for (int i = 0; i < anzahl; i++) {
			assertArrayEquals(tabelle[i], zeile(i));
		}
		assertEquals(behalten, (int) edt(() -> feld("werteAltAnzahl")));
		assertEquals("q", systeme().get(0).varHochStr);
		assertFalse(document.hasChanged());
	}

	/** Writes a file part by part: String as UTF, Integer, Double, Boolean, Float. */
	File datei(Object... teile) throws Exception {
		File f = ordner.resolve("alt.flx").toFile();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			for (Object t : teile) {
				if (t instanceof String) {
					out.writeUTF((String) t);
				} else if (t instanceof Integer) {
					out.writeInt((Integer) t);
				} else if (t instanceof Double) {
					out.writeDouble((Double) t);
				} else if (t instanceof Boolean) {
					out.writeBoolean((Boolean) t);
				} else {
					out.writeFloat((Float) t);
				}
			}
		}
		return f;
	}

	void oeffne(File f) {
		// Loading can start a calculation, so the test waits before it reads the table.
		tue(() -> document.oeffnen(f));
		warteAufBerechnung();
	}

	@Test
	void aeltereDateiformate() throws Exception {
		// The start, end and step texts shared by the newer formats.
		Object[] zeiten = { "0", "10", "0,1" };
		// pre-2.0, tag 1D: a = 0,5 gives s(10) = 25
		oeffne(datei(1.5f, "1D", "0,5", "", 0, "0", "0", "0", "10", "0,1", false, "10", false, "100", false, "", 0, 0, 0.0, true, false, 2, 3, 1, 0, 1, 0));
		assertTrue(feldText("dglField").contains("a=0,5"));
		assertEquals(25, letzte()[1], 1e-9);
		// pre-2.0, tag 3D: az = -1, vx(t₀) = 1
		oeffne(datei(1.5f, "3D", "0", "0", "-1", "", 0, "0", "0", "0", "1", "0", "0", "0", "10", "0,1", false, "10", false, "100", false, "", 0, 0, 0.0, true, false, 2, 3, 1, 0, 1, 0));
		// x(10) = 1·10 = 10 and z(10) = −½·1·10² = −50, read from table columns 1 and 3.
		assertEquals(10, letzte()[1], 1e-9);
		assertEquals(-50, letzte()[3], 1e-9);
		// pre-2.0, ALLG with the run variable: the stored table stays
		oeffne(datei(1.9f, "ALLG", "t", "x' = k*x", "k = 0,5", 0, "x(t₀) = 1", "0", "10", "0,1", false, "10", false, "100", false, "", 2, 0, 1, 0.0, 1.0, 0.0, true, false, 2, 3, 1, 0, 1, 0));
		assertEquals("x' = k*x\nk = 0,5", feldText("dglField"));
		// There is only one row because the stored table is shown instead of a new run.
		assertEquals(1, anzahl());
		// pre-2.0, ALLG1: run variable s, a slider and a cancel condition
		oeffne(datei(1.9f, "ALLG1", "s", "x' = c", 1, "c", 2.0, 0.0, 5.0, "x(s₀) = 0", "0", "5", "0,5", false, "10", false, "100", "x > 2", 2, 0, 0, 0.0, 0, 3, 1, 0, 1, 0));
		assertEquals("s", feldText("variableTF"));
		assertEquals("x > 2", feldText("abbrBedField"));
		assertEquals("c", ((ArrayList<SuperSlider>) feld("sliderListe")).get(0).getName());
		// pre-2.0, ALLG2: fonts and an additional definition
		oeffne(datei(1.9f, "ALLG2", "t", "N_neu = N_alt*q", 0, "N(t₀) = 1", "0", "10", "1", false, "10", false, "100", "", 2, 0, 0, 0.0, 5, false, 3, 1, 0, 1, 1, 14, 1, "Konstante", "q", "1,1", "", "", ""));
		assertEquals(14, document.fontSize);
		assertTrue(edt(() -> model.werteAuslesen(false)));
		// 2.0, tag 1D: four display settings after the tables
		oeffne(datei(2.0f, "1D", "0,5", "", 0, 0, "0", "0", zeiten[0], zeiten[1], zeiten[2], "", false, "10", false, "100", 2, 1e-4, true, 0, 0, 5, 2, 0, 1));
		assertEquals(25, letzte()[1], 1e-9);
		assertEquals(5, document.punktGroesse);
		// 2.1, tag 2D with a slider
		oeffne(datei(2.1f, "2D", "c_1", "0", "", 0, 1, "c_1", 1.0, 0.0, 2.0, "0", "0", "0", "1", zeiten[0], zeiten[1], zeiten[2], "", false, "10", false, "100", 2, 1e-4, true, 0, 0, 3, 1, 0, 1));
		// 50 and 10 match ½·1·10² and 1·10 for the slider value 1.0 over ten time units.
		assertEquals(50, letzte()[1], 1e-9);
		assertEquals(10, letzte()[2], 1e-9);
		// 2.3, tag 3D: extra columns and the document's settings
		oeffne(datei(2.3f, "3D", "0", "0", "-1", "", 0, 0, "0", "0", "0", "0", "0", "0", zeiten[0], zeiten[1], zeiten[2], "", false, "10", false, "100", 2, 1e-4, true, 0, 0, 0, 3, 1, 0, 1, 0, 12, 1, "t", "z"));
		assertEquals("z", systeme().get(0).varHochStr);
		assertEquals(-50, letzte()[3], 1e-9);
		// 2.6, ALLG: a stored table with an extra column, no table widths
		oeffne(datei(2.6f, "ALLG", "t", "x' = -x", 0, 0, "x(t₀) = 1", zeiten[0], zeiten[1], zeiten[2], "", false, "10", false, "100", 1, 1e-4, true, 1, "x^2", 0, 1, 0.0, 1.0, 1.0, 3, 1, 0, 1, 0, 12, 1, "t", "x"));
		assertEquals(1, (int) edt(() -> feld("verfahren")));
		assertEquals("[x^2]", document.getCustomTable().extraSpaltenNamen.toString());
		// Row 0 reads t = 0, x = 1 and the extra column x^2 = 1 from the stored table.
		assertArrayEquals(new double[] { 0, 1, 1 }, zeile(0));
	}

	@Test
	void projektdaten() {
		vorlage("expWachstum");
		tue(() -> ((ZusatzDefsAnzeige) feld("zdefs")).neueVariable("q", "2*x"));
		tippen("abbrBedField", "x > 5");
		String[] bericht = new String[1];
		var dialog = spaeter(() -> menue(text("Menue_Projektdaten")).doClick());
		// The report is read and its dialog disposed inside imDialog, which lets the modal step
		// end so that dialog::get returns.
		imDialog(text("Projektdaten"), d -> {
			bericht[0] = suche(d, JTextArea.class, t -> true).getText();
			d.dispose();
		});
		tue(dialog::get);
		assertTrue(bericht[0].contains("x' = c*x"), bericht[0]);
		assertTrue(bericht[0].contains("c=0,5; q=2*x"), bericht[0]);
		assertTrue(bericht[0].contains(text("RKstd") + ", 100 Berechnungsschritte"), bericht[0]);
		assertTrue(bericht[0].contains(text("Zusätzliche_Abbruchbedingung") + ": x > 5"), bericht[0]);
	}

	@Test
	void schreibgeschuetzt() {
		vorlage("expWachstum");
		// The menu item toggles: the first click locks the fields, buttons and sliders, and the
		// second unlocks the model field again.
		klicke("Menue_Schreibgeschuetzt");
		assertFalse(edt(() -> ((JTextArea) feld("dglField")).isEditable()));
		assertFalse(edt(() -> ((JButton) feld("templMenuButt")).isVisible()));
		assertFalse(edt(() -> ((JButton) feld("addKonstButton")).isEnabled()));
		assertFalse(edt(() -> suche(((ArrayList<SuperSlider>) feld("sliderListe")).get(0), JSlider.class, s -> true).isEnabled()));
		klicke("Menue_Schreibgeschuetzt");
		assertTrue(edt(() -> ((JTextArea) feld("dglField")).isEditable()));
	}

	@Test
	void startwerteAusTabellenzeile() {
		rechne("r' = [1 | 0/0 | 3]", "r(t₀) = [0 | 0 | 0]", "0,1");
		JTable tab = document.getModelTable().tab;
		tue(() -> {
			// Row 20 is t = 20·0,1 = 2; popup item 1 copies that row into t₀ and the start vector,
			// so the first and third components become 1·2 and 3·2.
			tab.setRowSelectionInterval(20, 20);
			JPopupMenu pm = tab.getComponentPopupMenu();
			((JMenuItem) pm.getComponent(1)).doClick();
		});
		assertEquals("2", feldText("t0Field"));
		assertEquals("r(t₀) = [2|0|6]", feldText("sWerteField"));
	}

	@Test
	void negativeKurveHatIhrenBereich() {
		rechne("x' = -1", "x(t₀) = -1", "0,1");
		Koordinatensystem ks = systeme().get(0);
		// x falls from −1 by 1 per time unit to −11, and the y range is exactly −11 to −1 rather
		// than being widened to include 0.
		assertEquals(-11, ks.modelYMin, 1e-9);
		assertEquals(-1, ks.modelYMax, 1e-9);
	}

	@Test
	void achsenwahlMitAbleitung() {
		vorlage("schwingungMI");
		Koordinatensystem ks = systeme().get(0);
		// A double click at the left edge, half way down, opens a popup whose invoker is this
		// system.
		tue(() -> ks.dispatchEvent(new MouseEvent(ks, MouseEvent.MOUSE_CLICKED, 0, 0, 2, ks.getHeight() / 2, 1, false)));
		tue(() -> {
			JPopupMenu pm = null;
			// Searches every window and keeps the first visible popup that this system invoked.
			for (Window w : Window.getWindows()) {
				pm = pm != null ? pm : suche(w, JPopupMenu.class, p -> p.isVisible() && p.getInvoker() == ks);
			}
			assertNotNull(pm);
			JMenuItem ableitung = suche(pm, JMenuItem.class, m -> m.getText().equals("x'"));
			ableitung.doClick();
			pm.setVisible(false);
		});
		assertEquals("x'", ks.varHochStr);
		// Each of the 101 plotted heights equals −0.5 times table column 2.
		for (int i = 0; i < 101; i++) {
			assertEquals(-0.5 * zeile(i)[2], ks.plotArray[i][1], 1e-12);
		}
	}

	@Test
	void zusaetzlicheTabellenspalte() {
		vorlage("expWachstum");
		JTable tab = document.getModelTable().tab;
		// Popup item 0 of the table asks for a column formula in a modal dialog.
		var eingabe = spaeter(() -> ((JMenuItem) tab.getComponentPopupMenu().getComponent(0)).doClick());
		imDialog(text("Spalte_hinzufuegen"), d -> {
			suche(d, JTextField.class, t -> true).setText("x^2");
			knopf(d, "OK").doClick();
		});
		tue(eingabe::get);
		assertEquals(3, (int) edt(tab::getColumnCount));
		assertEquals("x^2", edt(() -> tab.getColumnName(2)));
		// The new third column holds the square of the last row's x.
		assertEquals(Math.pow(letzte()[1], 2), letzte()[2], 1e-9);
	}

	@Test
	void guiGroesse() {
		// The window is laid out at 100 % first.
		tue(document.getViewer()::validate);
		// The finally block sets the scale back to 100 % even when an assertion fails.
		try {
			klickeText(text("Menue_Groesse") + " 150 %");
			// At 150 % the model field's font size is mathFontSize·1.5·1.05.
			assertEquals(Statics.mathFontSize * 1.5f * 1.05f, edt(() -> ((JTextArea) feld("dglField")).getFont().getSize2D()), 1e-3);
			// The sidebar's visible width holds all of its preferred width.
			assertTrue(edt(() -> ((javax.swing.JViewport) javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JViewport.class, model)).getWidth() >= model.getPreferredSize().width));
		} finally {
			klickeText(text("Menue_Groesse") + " 100 %");
		}
		assertEquals(Statics.mathFontSize, edt(() -> ((JTextArea) feld("dglField")).getFont().getSize2D()), 1e-3);
	}

	/**
	 * Clicks by the full shown label, for items whose text is not a single resource key.
	 */
	void klickeText(String beschriftung) {
		tue(() -> menue(beschriftung).doClick());
	}

	@Test
	void neuNachRueckfrage() {
		// With unsaved changes Neu asks first; after Weiter every part is reset: empty fields, no
		// sliders or definitions, one table column, no rows, step 0, one coordinate system, and an
		// unchanged document.
		vorlage("newton3dMI");
		tue(() -> document.setChanged(true));
		var neu = spaeter(() -> menue(text("Menue_Neu")).doClick());
		imDialog(text("Neuanlage_eines_Projekts."), d -> knopf(d, text("Weiter")).doClick());
		tue(neu::get);
		assertEquals("", feldText("dglField"));
		assertEquals("", feldText("sWerteField"));
		assertTrue(((ArrayList<?>) feld("sliderListe")).isEmpty());
		assertTrue(((ZusatzDefsAnzeige) feld("zdefs")).defListe.isEmpty());
		assertEquals(text("Zusätzliche_Definitionen"), edt(() -> ((javax.swing.JLabel) feld("zusatzDefsLabel")).getText()));
		assertEquals(1, (int) edt(document.getModelTable().tab::getColumnCount));
		assertEquals(0, anzahl());
		assertEquals(0, (int) edt(() -> feld("stepNummer")));
		assertEquals(1, systeme().size());
		assertFalse(document.hasChanged());
	}
}
