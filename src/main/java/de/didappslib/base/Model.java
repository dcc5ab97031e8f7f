package de.didappslib.base;

import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.singularsys.jep.Jep;
import com.singularsys.jep.JepException;
import com.singularsys.jep.parser.Node;

import de.didappslib.calculation.CalcThread;
import de.didappslib.guitools.GreekLetterConstPanel;
import de.didappslib.guitools.SuperSlider;

/**
 * The plug-in base of a model sidebar. It reads the values of the sidebar into a fresh parser,
 * holds the slider constants and computes the value table step by step with the chosen method:
 * 0 Euler, 1 Heun, 2 Runge-Kutta, 3 adaptive Runge-Kutta, 5 iteration.
 */
public abstract class Model extends JPanel {
	private static final long serialVersionUID = 1L;
	protected final ResourceBundle rBundle = Statics.rBundle;
	protected Document document;
	protected ZusatzDefsAnzeige zdefs;
	protected ArrayList<SuperSlider> sliderListe = new ArrayList<>();
	protected int verfahren = 2;
	protected double genauigkeit = 0.0001;
	protected boolean editierbar = true;
	protected int werteAnzahl = 0;
	protected double[][] wertetabelle = new double[0][0];
	protected int werteAltAnzahl = 0;
	protected double[][] wertetabelleAlt = new double[0][0];
	/** Columns of the value table without the extra columns: run variable and states. */
	protected int WERTENVAR = 1;
	protected int DGLNVAR = 0;
	protected int dimension = 0;
	protected String varName = "t";
	protected String var0Name = "t_0";
	protected String dVarName = "dt";
	protected String deltaVarName = "\u0394t";
	protected double tAnfang, tEnde, delta_t;
	public Jep parser = new Jep();
	protected ArrayList<Node> parserNodeList = new ArrayList<>();
	protected ArrayList<String> fktVariableNames = new ArrayList<>();
	protected boolean ersteWerteAuslassen = false;
	public boolean calcSlomo = false;
	protected CalcThread berechnung;
	protected int stepNummer = 0;

	// Settings read by zeitenParsen and zusatzParsen, and the state of the running calculation.
	private int schrittAnzahl;
	private Node abbruchNode;
	private int jedenNten = 1;
	private int ersteAnzahl = 0;
	private final ArrayList<Node> extraNodes = new ArrayList<>();
	private double[] y;
	private boolean ersteZeileErsetzen;

	public Model(Document document) {
		this.document = document;
	}

	public abstract void setEditierbar(boolean edbar);

	public abstract void setZusatzDefsButton();

	public abstract JButton getAddKonstButton();

	public abstract JTextField getErsteField();

	public abstract void startwerteSetzen(double[] values);

	public abstract JPanel getParamPanel();

	public abstract void panelResized();

	/** The right-hand sides at (t, y) into ys; in iteration mode the next values. */
	public abstract void dgl(double t, double[] y, double[] ys) throws Exception;

	public abstract void neu();

	public abstract boolean initWertetabelle();

	public abstract boolean modellParsen(boolean verbose);

	public abstract boolean startwerteParsen(boolean verbose);

	public abstract boolean zeitenParsen(boolean verbose);

	public abstract boolean zusatzParsen(boolean verbose);

	public abstract boolean doTestCalculations(boolean verbose);

	public abstract void startCalcThread(boolean immediateButtonFeedback);

	public abstract void addModelVarsToParser(double[] values) throws JepException;

	public abstract void generierePlotArray(Koordinatensystem ks);

	public abstract String getVarName(int index);

	public abstract String[] getVariableArray();

	public abstract String getDataString();

	public abstract void writeData(ObjectOutputStream objstr) throws Exception;

	public abstract void readData(ObjectInputStream objstr, float datversion, String kennung) throws Exception;

	public Document getProjekt() {
		return document;
	}

	public void startCalculation() {
		startCalcThread(true);
	}

	/** Stops a calculation running in the background; with anzeigen its values so far are shown. */
	public void stopCalculation(boolean anzeigen) {
		// Nothing happens when no calculation was started or it has already ended.
		if (berechnung != null && !berechnung.isDone()) {
			berechnung.cancel(true);
			// Waits for the step that may still be running.
			synchronized (this) {
			}
			if (anzeigen) {
				// false marks the calculation as aborted, not completed.
				calculationHasFinished(false);
				document.getDiagramm().updateDiagramPlus();
			}
		}
	}

	/**
	 * Reads all values of the sidebar into a fresh parser: slider constants, additional
	 * definitions, model, start values, times and options, then one test calculation. Returns false
	 * at the first failure, which is reported on the document.
	 */
	public boolean werteAuslesen(boolean verbose) {
		document.clrError();
		// A fresh parser, so deleted sliders, definitions and functions do not remain defined.
		parser = new Jep();
		parserNodeList.clear();
		fktVariableNames.clear();
		// The derived names follow varName. Example: "x" gives "x_0", "dx" and "Δx".
		var0Name = varName + "_0";
		dVarName = "d" + varName;
		deltaVarName = "\u0394" + varName;
		try {
			for (SuperSlider slider : sliderListe) {
				parser.addVariable(GreekLetterConstPanel.refactorStr(slider.getName()), slider.getValue());
			}
			zdefs.inParserEintragen();
		} catch (Exception e) {
			document.errorMsg(rBundle.getString("Fehler_in_den_zusätzlichen_Definitionen!"), Statics.translateErrMsg(e.getMessage()), null, verbose);
			return false;
		}
		// Short-circuit: the first failing stage stops the rest, so only its error is reported.
		return modellParsen(verbose) && startwerteParsen(verbose) && zeitenParsen(verbose) && zusatzParsen(verbose) && doTestCalculations(verbose);
	}

	/** Adds a slider constant; the name is shown in display form, the parser gets its parser form. */
	public void konstanteHinzu(String name, double value, double min, double max) {
		SuperSlider slider = new SuperSlider(GreekLetterConstPanel.factorASCIIStr(name), value, min, max);
		slider.setEditable(editierbar);
		sliderListe.add(slider);
		updateParamPanel(getParamPanel(), getAddKonstButton());
		document.setChanged(true);
	}

	/** The layout that readData reads: count, then name, value, min and max of each slider. */
	public void writeSliderList(ObjectOutputStream out) throws IOException {
		// writeData must call this where readData expects the slider list.
		out.writeInt(sliderListe.size());
		for (SuperSlider slider : sliderListe) {
			out.writeUTF(slider.getName());
			out.writeDouble(slider.getValue());
			out.writeDouble(slider.getMin());
			out.writeDouble(slider.getMax());
		}
	}

	protected void setZusatzDefsButton(JLabel label, JButton button) {
		int anzahl = zdefs.defListe.size();
		label.setText(rBundle.getString("Zusätzliche_Definitionen") + (anzahl > 0 ? " (" + anzahl + ")" : ""));
		button.setEnabled(editierbar);
		document.seitenleisteAnpassen();
	}

	/** Puts the sliders one below the other into the panel, the add button last. */
	protected void updateParamPanel(JPanel panel, JButton addButton) {
		panel.removeAll();
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		for (SuperSlider slider : sliderListe) {
			panel.add(slider, c);
		}
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panel.add(addButton, c);
		panel.revalidate();
		panel.repaint();
		document.seitenleisteAnpassen();
	}

	/** A moved slider (property "SuperSlider") changes its constant and recalculates. */
	protected void parameterPanelPropertyChanged(PropertyChangeEvent evt) {
		if ("SuperSlider".equals(evt.getPropertyName()) && evt.getNewValue() != null) {
			document.setChanged(true);
			startCalculation();
		}
	}

	/**
	 * Reads start, duration and step width (expressions, decimal comma allowed) and writes the
	 * number of steps into the n field.
	 */
	protected boolean zeitenParsen(JTextField t0Field, JTextField deltatField, JTextField dtField, JTextField nField, boolean verbose) {
		// feld follows the field being read, so an error marks that field.
		JTextField feld = t0Field;
		try {
			tAnfang = zahlAuswerten(t0Field);
			feld = deltatField;
			double dauer = zahlAuswerten(deltatField);
			feld = dtField;
			delta_t = zahlAuswerten(dtField);
			// Zero or negative values are rejected; they would give an infinite or negative number
			// of steps.
			if (delta_t <= 0 || dauer <= 0) {
				throw new Exception(rBundle.getString("Dauer_und_Schrittweite_müssen_positiv_sein."));
			}
			tEnde = tAnfang + dauer;
			// Rounded, so the last step can miss tEnde. Example: duration 10 and width 0.3 give 33
			// steps, ending at start + 9.9.
			schrittAnzahl = (int) Math.round(dauer / delta_t);
			nField.setText("" + schrittAnzahl);
			nField.setName(nField.getText());
			document.clrErrColor(t0Field);
			document.clrErrColor(deltatField);
			document.clrErrColor(dtField);
			return true;
		} catch (Exception e) {
			document.errorMsg(rBundle.getString("Fehler_bei_den_Zeiten!"), Statics.translateErrMsg(e.getMessage()), feld, verbose);
			return false;
		}
	}

	private double zahlAuswerten(JTextField feld) throws Exception {
		Object wert = parser.evaluate(parser.parse(GreekLetterConstPanel.refactorTF(feld)));
		// Results that are not Double, such as a boolean or a complex number, are rejected.
		if (!(wert instanceof Double)) {
			throw new Exception(rBundle.getString("Zahl_erwartet."));
		}
		return (Double) wert;
	}

	/** Reads the cancel condition (empty: none), every n-th value and the skipped first values. */
	protected boolean zusatzParsen(JTextField abbrBedField, JCheckBox auswahlCB, JTextField auswahlField, JCheckBox ersteCB, JTextField ersteField, boolean verbose) {
		JTextField feld = abbrBedField;
		try {
			// Blank text, whitespace only included, means no cancel condition.
			abbruchNode = abbrBedField.getText().isBlank() ? null : parser.parse(GreekLetterConstPanel.refactorTF(abbrBedField));
			feld = auswahlField;
			// At least 1, so the modulo in calcStep never divides by zero.
			jedenNten = auswahlCB.isSelected() ? ganzeZahl(auswahlField, 1) : 1;
			feld = ersteField;
			ersteWerteAuslassen = ersteCB.isSelected();
			ersteAnzahl = ersteWerteAuslassen ? ganzeZahl(ersteField, 0) : 0;
			document.clrErrColor(abbrBedField);
			document.clrErrColor(auswahlField);
			document.clrErrColor(ersteField);
			return true;
		} catch (Exception e) {
			document.errorMsg(rBundle.getString("Fehler_bei_den_Zusatzoptionen!"), Statics.translateErrMsg(e.getMessage()), feld, verbose);
			return false;
		}
	}

	private int ganzeZahl(JTextField feld, int minimum) throws Exception {
		try {
			// A value that cannot be parsed and one below the minimum give the same message.
			int zahl = Integer.parseInt(feld.getText().trim());
			if (zahl >= minimum) {
				return zahl;
			}
		} catch (NumberFormatException e) {
		}
		throw new Exception(rBundle.getString("Ganze_Zahl_ab_%1_erwartet.").replace("%1", "" + minimum));
	}

	/** Defines a user function "f(x, y) = body"; its parameter names are recorded. */
	public void parseFunction(String s) throws Exception {
		int klammer = s.indexOf(")");
		// Without "(" or ")" substring throws, and the caller gets that exception.
		String[] parameter = s.substring(s.indexOf("(") + 1, klammer).split(",");
		for (int i = 0; i < parameter.length; i++) {
			parameter[i] = parameter[i].trim();
			// Names are collected over all functions and cleared only in werteAuslesen.
			fktVariableNames.add(parameter[i]);
		}
		// The body starts after the first "=" that follows ")".
		parser.addFunction(s.substring(0, s.indexOf("(")).trim(), parameter, parser.parse(s.substring(s.indexOf("=", klammer) + 1)));
	}

	protected boolean isSliderParameter(String name) {
		for (SuperSlider slider : sliderListe) {
			if (GreekLetterConstPanel.refactorStr(slider.getName()).equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the list holds the name, compared in parser form. */
	protected boolean isInStringListe(ArrayList<String> liste, String name) {
		for (String eintrag : liste) {
			if (GreekLetterConstPanel.refactorStr(eintrag).equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** An empty table for the start row, every kept step and the extra columns. */
	protected boolean createWertetabelle() {
		extraNodes.clear();
		for (String spalte : document.getCustomTable().extraSpaltenNamen) {
			try {
				extraNodes.add(parser.parse(GreekLetterConstPanel.refactorStr(spalte)));
			} catch (JepException e) {
				// initWertetabelle reports the column; its values stay NaN.
				extraNodes.add(null);
			}
		}
		try {
			// Kept steps plus two rows: the start row, and a cancelled step that is off the
			// every-n-th grid. Example: 10 steps, every 3rd: 10 / 3 + 2 = 5 rows for start, steps
			// 3, 6, 9 and a cancel at 10. max keeps the count non-negative when more values are
			// skipped than computed.
			wertetabelle = new double[Math.max(0, schrittAnzahl - ersteAnzahl) / jedenNten + 2][WERTENVAR + extraNodes.size()];
		} catch (OutOfMemoryError e) {
			document.errorMsg(rBundle.getString("Zu_wenig_Speicher_im_Java-Heap."), rBundle.getString("Anzahl_verringern"), null, false);
			return false;
		}
		werteAnzahl = 0;
		return true;
	}

	/** Reads the values afresh and fills the start row; errors are left on the document. */
	protected void initBerechnung() {
		stepNummer = 0;
		if (!werteAuslesen(false) || !initWertetabelle()) {
			return;
		}
		y = new double[DGLNVAR];
		// The start values are columns 1 to DGLNVAR of the row that initWertetabelle filled.
		System.arraycopy(wertetabelle[0], 1, y, 0, DGLNVAR);
		// Skipped first values include the start row: the first kept value takes its place.
		ersteZeileErsetzen = ersteAnzahl > 0;
	}

	/**
	 * Computes one step of width delta_t and keeps it in the table as the options say. Returns 0
	 * while steps remain, 1 when the calculation is complete or the cancel condition holds, 2 on
	 * an error.
	 */
	public int calcStep() {
		// With zero steps the calculation ends at once and the table keeps only the start row.
		if (stepNummer >= schrittAnzahl) {
			return 1;
		}
		// t comes from the step number, not from adding delta_t each time, so rounding errors do
		// not build up.
		double t = tAnfang + stepNummer * delta_t;
		try {
			switch (verfahren) {
				case 0:
					y = plus(y, ableitung(t, y), delta_t);
					break;
				case 1:
					double[] k1 = ableitung(t, y);
					// Heun: the slope at the start and the slope at the end of an Euler step are
					// averaged.
					double[] k2 = ableitung(t + delta_t, plus(y, k1, delta_t));
					y = plus(plus(y, k1, delta_t / 2), k2, delta_t / 2);
					break;
				case 3:
					y = rungeKuttaAdaptiv(t, y);
					break;
				case 5:
					// In iteration mode the parser sees the current row before dgl computes the
					// next values.
					addModelVarsToParser(zeile(t));
					double[] neu = new double[y.length];
					dgl(t, y, neu);
					y = neu;
					break;
				default:
					y = rungeKutta(t, y, delta_t);
			}
			stepNummer++;
			// The new state goes into the parser before the cancel condition and the extra columns
			// are evaluated.
			double[] zeile = zeile(tAnfang + stepNummer * delta_t);
			addModelVarsToParser(zeile);
			// Any non-zero value cancels; a result that is not Double throws and ends the
			// calculation with 2.
			boolean abbrechen = abbruchNode != null && ((Double) parser.evaluate(abbruchNode)) != 0;
			// Kept when cancelled, or from step ersteAnzahl on every jedenNten-th step. Example:
			// 10 and 3 keep steps 10, 13, 16, and so on.
			if (abbrechen || (stepNummer >= ersteAnzahl && (stepNummer - ersteAnzahl) % jedenNten == 0)) {
				for (int i = 0; i < extraNodes.size(); i++) {
					zeile[WERTENVAR + i] = extraWert(extraNodes.get(i));
				}
				// The first kept row overwrites the start row when the first values are skipped.
				int index = ersteZeileErsetzen ? 0 : werteAnzahl;
				wertetabelle[index] = zeile;
				werteAnzahl = index + 1;
				ersteZeileErsetzen = false;
			}
			return (abbrechen || stepNummer >= schrittAnzahl) ? 1 : 0;
		} catch (Exception e) {
			document.errorMsg(rBundle.getString("Fehler_beim_Berechnen_der_Wertetabelle!"), Statics.translateErrMsg(e.getMessage()) + " (" + GreekLetterConstPanel.factorASCIIStr(varName) + " = " + Statics.doubleToString(t) + ")", null, false);
			return 2;
		}
	}

	/** A table row of the current state at t, with room for the extra columns. */
	private double[] zeile(double t) {
		double[] zeile = new double[WERTENVAR + extraNodes.size()];
		zeile[0] = t;
		System.arraycopy(y, 0, zeile, 1, y.length);
		return zeile;
	}

	private double extraWert(Node node) {
		try {
			return (Double) parser.evaluate(node);
		} catch (Exception e) {
			// A failed evaluation or a result that is not Double leaves NaN in the cell, which
			// kurve treats as a gap.
			return Double.NaN;
		}
	}

	private double[] ableitung(double t, double[] y) throws Exception {
		double[] ys = new double[y.length];
		dgl(t, y, ys);
		return ys;
	}

	/** y + f*k */
	private static double[] plus(double[] y, double[] k, double f) {
		double[] summe = new double[y.length];
		for (int i = 0; i < y.length; i++) {
			summe[i] = y[i] + f * k[i];
		}
		return summe;
	}

	private double[] rungeKutta(double t, double[] y, double h) throws Exception {
		double[] k1 = ableitung(t, y);
		double[] k2 = ableitung(t + h / 2, plus(y, k1, h / 2));
		double[] k3 = ableitung(t + h / 2, plus(y, k2, h / 2));
		double[] k4 = ableitung(t + h, plus(y, k3, h));
		double[] neu = new double[y.length];
		for (int i = 0; i < y.length; i++) {
			neu[i] = y[i] + h / 6 * (k1[i] + 2 * k2[i] + 2 * k3[i] + k4[i]);
		}
		return neu;
	}

	/**
	 * Runge-Kutta steps of adapted width from t to t + delta_t: a step is taken when one whole step
	 * and two half steps differ by at most genauigkeit, else the width is halved.
	 */
	private double[] rungeKuttaAdaptiv(double t, double[] y) throws Exception {
		double ende = t + delta_t;
		double h = delta_t;
		// The loop ends within a rounding error of the end.
		while (ende - t > delta_t * 1e-12) {
			// The last step is shortened so that it ends exactly at the end.
			h = Math.min(h, ende - t);
			double[] ganz = rungeKutta(t, y, h);
			// Two half steps from t, compared below with the whole step.
			double[] halb = rungeKutta(t + h / 2, rungeKutta(t, y, h / 2), h / 2);
			double fehler = 0;
			for (int i = 0; i < y.length; i++) {
				fehler = Math.max(fehler, Math.abs(halb[i] - ganz[i]));
			}
			// Below a billionth of delta_t a step is accepted anyway, so the loop always ends.
			if (fehler <= genauigkeit || h < delta_t * 1e-9) {
				t += h;
				// The result of the two half steps is kept because it is the more accurate one.
				y = halb;
				// The local error of Runge-Kutta grows with h to the fifth power, and 2^5 = 32, so
				// a doubled step should still stay within genauigkeit.
				if (fehler < genauigkeit / 32) {
					h *= 2;
				}
			} else {
				h /= 2;
			}
		}
		return y;
	}

	public void calculationHasFinished(boolean vollstaendig) {
		Statics.println(vollstaendig ? "Berechnung beendet" : "Berechnung abgebrochen");
		document.getViewer().stopBusyTimer();
	}
}
