/*
 * Fills the sidebar with a model, start values and step width, computes, and checks the value
 * table against exact results. Column 0 holds t and later columns the variables. Runs end at t =
 * 10, so x' = 0,5·x from 1 ends at e^5; error cases are checked in the status line instead.
 */
package Programm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import de.didappslib.calculation.CalcThread;

/** Reading the sidebar and computing the value table. */
class RechnenTest extends ProgrammTest {
	@Test
	void dglSystemMitDefinitionErreichtEHoch5() {
		rechne("x' = k*x\nk = 0,5", "x(t₀) = 1", "0,1");
		// 100 steps of 0,1 plus the start row.
		assertEquals(101, anzahl());
		assertEquals(10, letzte()[0], 1e-9);
		assertEquals(Math.exp(5), letzte()[1], 1e-4);
	}

	@Test
	void jedesVerfahrenRechnetMitSeinerOrdnung() {
		// Each step has h·k = 0,05. Euler multiplies by 1,05 and Heun by 1 + 0,05 + 0,05²/2, so
		// 100 steps give exactly these powers; both Runge-Kutta methods only come near e^5, hence
		// the looser tolerances.
		double[] erwartet = { Math.pow(1.05, 100), Math.pow(1 + 0.05 + 0.05 * 0.05 / 2, 100), Math.exp(5), Math.exp(5) };
		double[] toleranz = { 1e-9, 1e-9, 1e-4, 1e-5 };
		for (int verfahren = 0; verfahren < 4; verfahren++) {
			tue(() -> document.autoCalc = false);
			klicke(new String[] { "Euler", "Heun", "RKstd", "RKadapt" }[verfahren]);
			rechne("x' = 0,5*x", "x(t₀) = 1", "0,1");
			assertEquals(verfahren, (int) edt(() -> feld("verfahren")));
			assertEquals(erwartet[verfahren], letzte()[1], toleranz[verfahren], "Verfahren " + verfahren);
		}
	}

	@Test
	void iterationsmodell() {
		// Both use the old values: Fibonacci numbers.
		rechne("a_neu = b_alt ; b_neu = a_alt + b_alt", "a(t₀) = 0\nb(t₀) = 1", "1");
		assertEquals(5, (int) edt(() -> feld("verfahren")));
		// Ten steps of 1 after the start row; (a, b) goes 0,1 → 1,1 → 1,2 → … → 55,89.
		assertEquals(11, anzahl());
		assertEquals(55, letzte()[1], 1e-9);
		assertEquals(89, letzte()[2], 1e-9);
	}

	@Test
	void vektormodell() {
		// A start-value line may end in ';' before the next line.
		rechne("r' = [1 | 2*t | 0,5] ; v' = r[2]", "r(t₀) = [0 | 0 | 1];\nv(t₀) = 0", "0,1");
		assertEquals(5, (int) edt(() -> feld("WERTENVAR")));
		double[] z = letzte();
		// The row holds t, the three components of r, then v. r = (t, t², 1 + 0,5·t) gives 10, 100
		// and 6 at t = 10, and v' = r[2] = t² gives v = 1000/3.
		assertEquals(10, z[1], 1e-9);
		assertEquals(100, z[2], 1e-9);
		assertEquals(6, z[3], 1e-9);
		assertEquals(1000 / 3.0, z[4], 1e-6);
	}

	@Test
	void funktionUndBedingteVariableImModellfeld() {
		rechne("f(u) = 2*u\nx' = f(k)\nk = {1 : WENN t < 4,95 : SONST 3}", "x(t₀) = 0", "0,1");
		// Euler takes k at each step start: 50 steps with f(1) = 2 and 50 with f(3) = 6 give 10 +
		// 30 = 40. The bound 4,95 keeps the switch clear of the rounded t near 5.
		klicke("Euler");
		assertEquals(40, letzte()[1], 1e-9);
	}

	@Test
	void abbruchJederNteUndErsteWerteAuslassen() {
		tippen("abbrBedField", "x > 50");
		rechne("x' = 0,5*x", "x(t₀) = 1", "0,1");
		assertTrue(letzte()[1] > 50 && zeile(anzahl() - 2)[1] <= 50);
		// x passes 50 at t = ln 50 / 0,5 ≈ 7,8, so the stop lands within one step of it.
		assertEquals(Math.log(50) / 0.5, letzte()[0], 0.1);

		tippen("abbrBedField", "");
		tue(() -> {
			((JCheckBox) feld("auswahlCB")).doClick();
			((JCheckBox) feld("ersteCB")).doClick();
		});
		tippen("auswahlField", "10");
		tippen("ersteField", "50");
		klicke("Menue_Berechnen");
		// Without the stop condition there are 101 rows; the first 50 are dropped and every tenth
		// of the rest is kept: t = 5, 6, …, 10, six rows.
		assertEquals(6, anzahl());
		assertEquals(5, zeile(0)[0], 1e-9);
		assertEquals(6, zeile(1)[0], 1e-9);
		assertEquals(10, letzte()[0], 1e-9);
	}

	@Test
	void langeRechnungImHintergrund() {
		tippen("dglField", "x' = 0,5*x");
		tippen("sWerteField", "x(t₀) = 1");
		tippen("dtField", "0,0005");
		klicke("Menue_Berechnen");
		CalcThread thread = edt(() -> feld("berechnung"));
		assertNotNull(thread);
		warteAufBerechnung();
		// 10 / 0,0005 = 20000 steps plus the start row, read only after the background computation
		// has ended.
		assertEquals(20001, anzahl());
		assertEquals(Math.exp(5), letzte()[1], 1e-6);
	}

	/** Each error is reported in the status line and stops the values from being read. */
	@Test
	void fehlerDesModells() {
		// Each case holds model, start values and message key; null means the vector size message
		// filled with r and both lengths.
		String[][] faelle = {
				{ "x' = 1", "x(t₀) = 1 = 2", "Es_muss_genau_ein_'gleich'_angegeben_werden!" },
				{ "x' = 1", "x(t₀) = t", "Die_Laufvariable_darf_hier_nicht_verwendet_werden." },
				{ "x' = a\na = a + 1", "x(t₀) = 0", "Eine_Variable_ist_durch_sich_selbst_definiert!" },
				{ "r' = [1 | 2 | 3]", "r(t₀) = [0 | 0]", null },
				{ "x' = 1 ; y' = 2 ; z_neu = 1", "x(t₀) = 0", "Beides_definiert" } };
		for (String[] fall : faelle) {
			tippen("dglField", fall[0]);
			tippen("sWerteField", fall[1]);
			assertFalse(edt(() -> model.werteAuslesen(false)), fall[0]);
			String erwartet = fall[2] == null ? text("Vector_size_does_not_match").replace("{1}", "r").replace("{2}", "2").replace("{3}", "3") : text(fall[2]);
			assertTrue(status().contains(erwartet), status());
		}
		// sqrt(-1) at the start value is complex, so only the start row stays.
		rechne("x' = sqrt(-1 - x)", "x(t₀) = 0", "0,1");
		assertTrue(status().contains("komplexe Zahl"), status());
		assertEquals(1, anzahl());
	}

	@Test
	void fehlendeStartwerteWerdenErgaenzt() {
		tippen("dglField", "x' = 1 ; y' = x");
		JTextArea sw = feld("sWerteField");
		tue(() -> {
			sw.setText("x(t₀) = 2");
			sw.requestFocusInWindow();
			sw.setText("x(t₀) = 2");
		});
		klicke("Menue_Berechnen");
		String startwerte = edt(sw::getText);
		// The missing start value of y is added as 0; x = 2 + t ends at 12.
		assertTrue(startwerte.contains("y(t₀) = 0"), startwerte);
		assertEquals(12, letzte()[1], 1e-9);
	}
}
