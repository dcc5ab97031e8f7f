/*
 * Drives the sidebar through ProgrammTest's helpers and checks the results in the fields, the
 * value table, the diagram, the status line and the undo menu. Each test starts from a new
 * project, types or clicks as a user would, and waits for a calculation before it reads the table.
 */
package Programm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import de.didappslib.guitools.GreekLetterConstPanel;
import de.didappslib.guitools.SuperSlider;

/** Input in the sidebar: Greek letters, subscripts, decimal comma, templates, sliders, undo. */
class EingabeTest extends ProgrammTest {
	/**
	 * Renaming the run variable to ω rewrites the start values and the dt label; the end value 21
	 * is 1 + 2·10 for x' = 2 starting from x = 1.
	 */
	@Test
	void griechischeLaufvariableBenenntFelderUm() {
		rechne("x' = 2", "x(t₀) = 1", "0,1");
		tippen("variableTF", "\\omega");
		assertEquals("ω", feldText("variableTF"));
		assertEquals("x(ω₀) = 1", feldText("sWerteField"));
		assertEquals("dω=", edt(() -> ((javax.swing.JLabel) feld("dtLab")).getText()));
		rechne("x' = 2", "x(ω₀) = 1", "0,1");
		assertEquals(21, letzte()[1], 1e-9);
		// The axis that showed t follows the renaming and draws again.
		var ks = document.getDiagramm().koordinatensysteme.get(0);
		assertEquals("ω", ks.varRechtsStr);
		assertEquals(101, ks.plotArray.length);
	}

	@Test
	void popupFuegtBuchstabenEinUndLiestNeu() {
		JTextArea dgl = feld("dglField");
		tue(() -> {
			dgl.setText("x' = ");
			((JTextArea) feld("sWerteField")).setText("x(t₀) = 0");
			dgl.setCaretPosition(dgl.getText().length());
			JPopupMenu pm = GreekLetterConstPanel.greekLettersPM;
			// The item clicked next sits at the index of β in refactorStr("αβγ"), which is 1
			// because refactorStr leaves Greek letters as they are.
			pm.show(dgl, 0, 0);
			((JMenuItem) pm.getComponent(GreekLetterConstPanel.refactorStr("αβγ").indexOf('β'))).doClick();
			pm.setVisible(false);
		});
		assertEquals("x' = β", edt(dgl::getText));
		assertTrue(status().contains("'β'"), status());
	}

	@Test
	void vorlageFragtBeiAenderungen() {
		vorlage("expWachstum");
		tue(() -> document.setChanged(true));
		// spaeter is needed because the confirmation is modal and would block the event thread;
		// Abbrechen keeps the template's c*x, while Weiter loads the new template, whose end value
		// is 10.
		var abbruch = spaeter(() -> ((JMenuItem) feld("linWachstumMI")).doClick());
		imDialog(text("Neuanlage_eines_Projekts."), d -> knopf(d, text("Abbrechen")).doClick());
		tue(abbruch::get);
		assertTrue(feldText("dglField").contains("c*x"));
		var weiter = spaeter(() -> ((JMenuItem) feld("linWachstumMI")).doClick());
		imDialog(text("Neuanlage_eines_Projekts."), d -> knopf(d, text("Weiter")).doClick());
		tue(weiter::get);
		assertTrue(feldText("dglField").contains("x' = c\t"));
		assertEquals(10, letzte()[1], 1e-9);
	}

	@Test
	void schiebereglerKonstanten() {
		JButton plus = feld("addKonstButton");
		tue(() -> {
			for (int i = 0; i < 10; i++) {
				plus.doClick();
			}
		});
		assertTrue(document.hasChanged());
		ArrayList<SuperSlider> regler = feld("sliderListe");
		// The subscript names run C₁ to C₉, and the tenth name, C10, carries no subscript.
		assertEquals("C₁", regler.get(0).getName());
		assertEquals("C₉", regler.get(8).getName());
		assertEquals("C10", regler.get(9).getName());
		rechne("x' = C₁ + C10", "x(t₀) = 0", "0,1");
		// 20 means C₁ + C10 = 2 over ten time units.
		assertEquals(20, letzte()[1], 1e-9);
		tue(() -> {
			// The flag is cleared first, so the hasChanged check below proves that the slider move
			// set it again; the move also starts a calculation, which the test waits for.
			document.setChanged(false);
			suche(regler.get(0), JSlider.class, s -> true).setValue(0);
		});
		warteAufBerechnung();
		assertEquals(10, letzte()[1], 1e-9);
		assertTrue(document.hasChanged());
	}

	@Test
	void feldeingabeRueckgaengigUndWiederherstellen() {
		tippen("dglField", "x' = 1");
		tippen("dglField", "x' = 2");
		JTextArea dgl = feld("dglField");
		// Undo restores the field's text and its name together.
		klicke("Menue_Rueckgaengig");
		assertEquals("x' = 1", edt(dgl::getText));
		assertEquals("x' = 1", edt(dgl::getName));
		klicke("Menue_Wiederherstellen");
		assertEquals("x' = 2", edt(dgl::getText));
		assertFalse(edt(() -> menue(text("Menue_Wiederherstellen")).isEnabled()));
	}
}
