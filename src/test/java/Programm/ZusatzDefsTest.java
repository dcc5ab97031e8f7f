/*
 * Checks that additional definitions become usable names. Those of a template are plotted as axes,
 * and four made through the dialog feed a model and its report.
 */
package Programm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import de.didappslib.base.Koordinatensystem;

/** Additional definitions of the five kinds. */
class ZusatzDefsTest extends ProgrammTest {
	@Test
	void newton3dDefinitionenSindAchsen() {
		vorlage("newton3dMI");
		List<String> namen = Arrays.asList(edt(model::getVariableArray));
		assertTrue(namen.containsAll(List.of("x", "y", "z", "vx", "vy", "vz", "ax", "ay", "az")), namen.toString());
		Koordinatensystem ks = document.getDiagramm().koordinatensysteme.get(0);
		tue(() -> {
			ks.setAuftragungsStringsOhneUpdate("x", "az");
			document.getDiagramm().updateDiagramPlus();
		});
		// Plotting x against az must reproduce the table's x column and a constant az of 0,5 in
		// all 101 rows.
		for (int i = 0; i < 101; i++) {
			assertEquals(zeile(i)[1], ks.plotArray[i][0], 1e-12);
			assertEquals(0.5, ks.plotArray[i][1], 1e-12);
		}
	}

	/** In the open dialog: Neu…, then the form with the kind and its fields (name, definition, condition, values). */
	void definiere(int art, String... felder) {
		String titel = text("Zusätzliche_Definitionen");
		// The list view is the one without a combo box. The click is queued with invokeLater, so
		// this callback returns first, and the next wait finds the form by its combo box.
		imDialog(titel, d -> suche(d, JComboBox.class, c -> true) == null, d -> SwingUtilities.invokeLater(knopf(d, text("ZD_Neu"))::doClick));
		imDialog(titel, d -> suche(d, JComboBox.class, c -> true) != null, d -> {
			suche(d, JComboBox.class, c -> true).setSelectedIndex(art);
			List<JTextField> tf = alle(d, JTextField.class);
			for (int i = 0; i < felder.length; i++) {
				tf.get(i).setText(felder[i]);
			}
			knopf(d, text("ZD_OK")).doClick();
		});
	}

	@Test
	void definitionenAusDemDialog() {
		// The handle of the click that opens the dialog is awaited only after the dialog has been
		// disposed.
		var dialog = spaeter(() -> ((JButton) feld("zusatzDefsButton")).doClick());
		definiere(0, "k", "2,5");
		definiere(2, "f", "3*ƶ");
		definiere(3, "g", "10|20; 0|0");
		definiere(4, "b", "", "t < 5", "1", "0");
		imDialog(text("Zusätzliche_Definitionen"), d -> d.dispose());
		tue(dialog::get);
		assertEquals(text("Zusätzliche_Definitionen") + " (4)", edt(() -> ((JLabel) feld("zusatzDefsLabel")).getText()));

		rechne("x' = k + f(1) + g(t) + b", "x(t₀) = 0", "0,1");
		// Up to t = 10, k gives 25, f(1) = 3 gives 30, the table function g (expected as 2·t)
		// gives 100, and b = 1 below t = 5 gives 5.
		assertEquals(55 + 100 + 5, letzte()[1], 0.05);
		String bericht = edt(model::getDataString);
		for (String s : new String[] { "k=2,5", "f(ƶ)=3*ƶ", "g(x)=" + text("Tabellenfkt"), "b={1: WENN (t < 5): SONST 0}" }) {
			assertTrue(bericht.contains(s), bericht);
		}
	}
}
