/*
 * Starts the program through main and polls up to 500 × 20 ms for a showing Viewer frame. Then, on
 * the event thread, it checks that the frame shows the model sidebar, a diagram with one
 * coordinate system, a value table and the sidebar labels.
 */
package Programm;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import de.didappslib.base.Diagramm;
import de.didappslib.base.Viewer;
import de.didappslib.base.WerteTabelle;

class StartTest {
	/**
	 * Disposing every window keeps the frames of one test out of the frame search of the next.
	 */
	@AfterEach
	void schliessen() {
		ProgrammTest.tue(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	void mainZeigtSeitenleisteDiagrammUndTabelle() {
		Start.main(new String[0]);
		JFrame fenster = null;
		for (int i = 0; i < 500 && fenster == null; i++) {
			ProgrammTest.warte(20);
			for (Frame f : Frame.getFrames()) {
				if (f instanceof Viewer && f.isShowing()) {
					fenster = (JFrame) f;
				}
			}
		}
		assertNotNull(fenster);
		JFrame f = fenster;
		ProgrammTest.tue(() -> {
			assertNotNull(ProgrammTest.suche(f.getContentPane(), FlxModel.class, m -> m.isShowing()));
			assertNotNull(ProgrammTest.suche(f.getContentPane(), Diagramm.class, d -> d.isShowing() && d.koordinatensysteme.size() == 1));
			assertNotNull(ProgrammTest.suche(f.getContentPane(), WerteTabelle.class, t -> t.isShowing()));
			// These labels are localised, so they are compared with the resource text; the symbol
			// labels below are fixed strings.
			for (String key : new String[] { "DGL-System", "Startwerte", "Abbrechen,_wenn:" }) {
				assertNotNull(ProgrammTest.suche(f.getContentPane(), JLabel.class, l -> l.getText().equals(ProgrammTest.text(key))), key);
			}
			for (String beschriftung : new String[] { "t₀=", "Δt=", "dt=", "n=" }) {
				assertTrue(ProgrammTest.suche(f.getContentPane(), JLabel.class, l -> l.getText().equals(beschriftung)).isShowing(), beschriftung);
			}
		});
	}
}
