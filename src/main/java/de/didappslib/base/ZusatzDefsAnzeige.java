/*
 * Keeps the model's list of additional definitions, lets the user edit it in a modal dialog,
 * stores it in project files and enters it into the model's Jep parser. A definition's kind is
 * found by comparing its art with the current bundle's texts, so files hold the kind's bundle key
 * and reading maps it back to the current text. Each add, edit or delete in the dialog marks the
 * project changed and has the model read its values again. It then calculates when autoCalc is set
 * and the reading succeeded. inParserEintragen enters functions before the other kinds, so those
 * can call them.
 */
package de.didappslib.base;

import java.awt.BorderLayout;
import java.awt.Dialog.ModalityType;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.singularsys.jep.Jep;

import de.didappslib.guitools.GreekLetterConstPanel;

/**
 * The model's additional definitions: constants, variables, functions of ƶ, table functions and
 * conditional variables. A dialog edits them, and every read of the values enters them into the
 * model's parser.
 */
public class ZusatzDefsAnzeige {
	/** Bundle keys of the kinds; a definition's art is the localized text of one of them. */
	static final String[] ARTEN = { "Konstante", "Variable", "Funktion", "Tabellenfkt", "Bedingte_Var" };
	/**
	 * Indexes into ARTEN, and also the combo box positions, as Formular adds the kinds in ARTEN
	 * order.
	 */
	private static final int KONSTANTE = 0, VARIABLE = 1, FUNKTION = 2, TABELLENFKT = 3, BEDINGTE_VAR = 4;

	public ArrayList<ZusatzDef> defListe = new ArrayList<>();
	private final Model model;

	public ZusatzDefsAnzeige(Model model) {
		this.model = model;
	}

	private static String txt(String key) {
		return Statics.rBundle.getString(key);
	}

	private static int artIndex(String art) {
		for (int i = 0; i < ARTEN.length; i++) {
			if (txt(ARTEN[i]).equals(art)) {
				return i;
			}
		}
		// -1 when art matches none of the current bundle's kind texts.
		return -1;
	}

	/** Dialog to add, edit and delete the definitions. */
	public void zeige() {
		Window owner = model.getProjekt().getViewer().getWindow();
		JDialog dialog = new JDialog(owner, txt("Zusätzliche_Definitionen"), ModalityType.APPLICATION_MODAL);
		DefaultListModel<String> zeilen = new DefaultListModel<>();
		// zeilen mirrors defListe index by index; each action below changes both at the same
		// index.
		defListe.forEach(d -> zeilen.addElement(zeile(d)));
		JList<String> liste = new JList<>(zeilen);
		liste.setVisibleRowCount(10);
		JButton neuButt = new JButton(txt("ZD_Neu"));
		JButton bearbButt = new JButton(txt("ZD_Bearbeiten"));
		JButton loeschButt = new JButton(txt("ZD_Loeschen"));
		JButton schliessButt = new JButton(txt("ZD_Schliessen"));
		neuButt.addActionListener(evt -> {
			ZusatzDef d = formular(dialog, new ZusatzDef());
			if (d != null) {
				defListe.add(d);
				zeilen.addElement(zeile(d));
				geaendert();
			}
		});
		bearbButt.addActionListener(evt -> {
			int i = liste.getSelectedIndex();
			// Without a selection nothing happens; formular returns a new object, which replaces
			// the old one, so cancelling leaves it untouched.
			ZusatzDef d = i < 0 ? null : formular(dialog, defListe.get(i));
			if (d != null) {
				defListe.set(i, d);
				zeilen.set(i, zeile(d));
				geaendert();
			}
		});
		loeschButt.addActionListener(evt -> {
			int i = liste.getSelectedIndex();
			if (i >= 0) {
				defListe.remove(i);
				zeilen.remove(i);
				geaendert();
			}
		});
		schliessButt.addActionListener(evt -> dialog.dispose());
		// In a read-only model only the close button works.
		neuButt.setEnabled(model.editierbar);
		bearbButt.setEnabled(model.editierbar);
		loeschButt.setEnabled(model.editierbar);
		JPanel buttons = new JPanel();
		buttons.add(neuButt);
		buttons.add(bearbButt);
		buttons.add(loeschButt);
		buttons.add(schliessButt);
		JPanel inhalt = new JPanel(new BorderLayout(5, 5));
		inhalt.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		inhalt.add(new JScrollPane(liste), BorderLayout.CENTER);
		inhalt.add(buttons, BorderLayout.SOUTH);
		dialog.setContentPane(inhalt);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		// The dialog is application modal, so this call returns only after it closes.
		dialog.setVisible(true);
	}

	/** The list line of a definition, in display form. */
	static String zeile(ZusatzDef d) {
		String s;
		// Kinds without a case, including an unknown art (-1), show as name = definition.
		switch (artIndex(d.art)) {
			case FUNKTION:
				s = d.name + "(ƶ) = " + d.definition;
				break;
			case TABELLENFKT:
				s = d.name + "(ƶ): " + d.definition;
				break;
			case BEDINGTE_VAR:
				// Shows e.g. v = 0 WENN t>2 SONST 1, with WENN and SONST taken from the bundle.
				s = d.name + " = " + d.positiv + " " + txt("WENN") + " " + d.bedingung + " " + txt("SONST") + " " + d.negativ;
				break;
			default:
				s = d.name + " = " + d.definition;
		}
		return d.art + ":  " + GreekLetterConstPanel.factorASCIIStr(s);
	}

	/** After a change: the project is changed, the values are read again and, if wanted, calculated. */
	private void geaendert() {
		model.getProjekt().setChanged(true);
		// The calculation starts only when werteAuslesen returns true and autoCalc is set.
		if (model.werteAuslesen(true) && model.getProjekt().autoCalc) {
			model.startCalculation();
		}
	}

	/** Shows the form for vorlage; the definition built from it, or null when cancelled. */
	private static ZusatzDef formular(JDialog owner, ZusatzDef vorlage) {
		Formular f = new Formular(vorlage);
		Object[] optionen = { txt("ZD_OK"), txt("Abbrechen") };
		int antwort = JOptionPane.showOptionDialog(owner, f, txt("Zusätzliche_Definitionen"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, optionen, optionen[0]);
		// 0 is the index of the first option, ZD_OK; the other button or closing the dialog gives
		// another value and so null.
		return antwort == 0 ? f.lesen() : null;
	}

	/** The form of one definition: its kind, its name and the fields the kind needs. */
	static class Formular extends JPanel {
		private static final long serialVersionUID = 1L;
		final JComboBox<String> artCB = new JComboBox<>();
		final JTextField nameTF = new JTextField(20);
		final JTextField defTF = new JTextField(20);
		final JTextField bedTF = new JTextField(20);
		final JTextField posTF = new JTextField(20);
		final JTextField negTF = new JTextField(20);
		private final JLabel defLab = new JLabel();
		private final JPanel defZeile = new JPanel(new BorderLayout());
		/** Inserts the function variable ƶ, which keyboards lack. */
		private final JButton zButt = new JButton("ƶ");
		/**
		 * Each label is followed by its field, which the loop below walks two at a time.
		 */
		private final JComponent[] bedingtZeilen = { new JLabel(txt("ZD_Bedingung")), bedTF, new JLabel(txt("ZD_Positiv")), posTF, new JLabel(txt("ZD_Negativ")), negTF };

		Formular(ZusatzDef d) {
			super(new GridBagLayout());
			for (String art : ARTEN) {
				artCB.addItem(txt(art));
			}
			// An art that matches no kind selects the first kind.
			artCB.setSelectedIndex(Math.max(artIndex(d.art), 0));
			nameTF.setText(d.name);
			defTF.setText(d.definition);
			bedTF.setText(d.bedingung);
			posTF.setText(d.positiv);
			negTF.setText(d.negativ);
			zeileHinzu(new JLabel(txt("ZD_Art")), artCB);
			zeileHinzu(new JLabel(txt("ZD_Name")), nameTF);
			defZeile.add(defTF, BorderLayout.CENTER);
			defZeile.add(zButt, BorderLayout.EAST);
			zButt.addActionListener(evt -> {
				// Inserts at the caret, or replaces the selected text.
				defTF.replaceSelection("ƶ");
				defTF.requestFocusInWindow();
			});
			zeileHinzu(defLab, defZeile);
			for (int i = 0; i < bedingtZeilen.length; i += 2) {
				zeileHinzu(bedingtZeilen[i], bedingtZeilen[i + 1]);
			}
			for (JTextField tf : new JTextField[] { nameTF, defTF, bedTF, posTF, negTF }) {
				tf.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
				tf.addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent evt) {
						// Runs the input hook after every released key in each of the five fields.
						GreekLetterConstPanel.tfInputHook(tf);
					}
				});
			}
			artCB.addActionListener(evt -> artAnpassen());
			// Sets the first visibility; the form has no window yet, so pack is skipped here and
			// only later changes resize the dialog.
			artAnpassen();
		}

		private void zeileHinzu(JComponent label, JComponent feld) {
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 2, 2, 6);
			add(label, c);
			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			add(feld, c);
		}

		/** Shows the fields the chosen kind needs. */
		private void artAnpassen() {
			int art = artCB.getSelectedIndex();
			defLab.setText(txt(art == TABELLENFKT ? "ZD_Punkte" : art == FUNKTION ? "ZD_Term" : "ZD_Definition"));
			// Every kind except the conditional variable uses the single definition row.
			defLab.setVisible(art != BEDINGTE_VAR);
			defZeile.setVisible(art != BEDINGTE_VAR);
			zButt.setVisible(art == FUNKTION);
			for (JComponent c : bedingtZeilen) {
				c.setVisible(art == BEDINGTE_VAR);
			}
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w != null) {
				// Repacking lets the surrounding dialog shrink or grow to the rows now shown.
				w.pack();
			}
		}

		/** The definition the form describes; fields the kind does not use stay empty. */
		ZusatzDef lesen() {
			ZusatzDef d = new ZusatzDef();
			d.art = (String) artCB.getSelectedItem();
			d.name = nameTF.getText().trim();
			// Only the chosen kind's fields are copied; the rest keep ZusatzDef's empty defaults,
			// even when filled in the form.
			if (artCB.getSelectedIndex() == BEDINGTE_VAR) {
				d.bedingung = bedTF.getText().trim();
				d.positiv = posTF.getText().trim();
				d.negativ = negTF.getText().trim();
			} else {
				d.definition = defTF.getText().trim();
			}
			return d;
		}
	}

	/** Adds the variable name = definition. */
	public void neueVariable(String name, String definition) {
		ZusatzDef d = new ZusatzDef();
		d.art = txt("Variable");
		d.name = name;
		d.definition = definition;
		defListe.add(d);
		// Unlike the dialog's actions, this neither marks the project changed nor reads the values
		// again.
		model.setZusatzDefsButton();
	}

	public void loeschen() {
		defListe.clear();
		model.setZusatzDefsButton();
	}

	/** The count, then per definition the bundle key of its kind, name, definition, bedingung, positiv, negativ. */
	public void writeDefListe(ObjectOutputStream out) throws IOException {
		out.writeInt(defListe.size());
		for (ZusatzDef d : defListe) {
			// The bundle key rather than the localized text is stored, so art must match one of
			// the kinds here.
			out.writeUTF(ARTEN[artIndex(d.art)]);
			out.writeUTF(d.name);
			out.writeUTF(d.definition);
			out.writeUTF(d.bedingung);
			out.writeUTF(d.positiv);
			out.writeUTF(d.negativ);
		}
	}

	/** Replaces the list by what writeDefListe wrote. */
	public void readDefListe(ObjectInputStream in) throws IOException {
		defListe.clear();
		// Counts down from the stored count; zero or a negative count leaves the list empty.
		for (int i = in.readInt(); i > 0; i--) {
			ZusatzDef d = new ZusatzDef();
			// Turns the stored key back into the current bundle's text, since artIndex compares
			// against that.
			d.art = txt(in.readUTF());
			d.name = in.readUTF();
			d.definition = in.readUTF();
			d.bedingung = in.readUTF();
			d.positiv = in.readUTF();
			d.negativ = in.readUTF();
			defListe.add(d);
		}
	}

	/**
	 * Enters every definition into model.parser; called by Model.werteAuslesen before modellParsen.
	 * Functions and table functions come first, so that the other definitions can use them.
	 */
	public void inParserEintragen() throws Exception {
		// The true pass handles functions and table functions, the false pass the rest; for
		// [Variable a, Funktion f], f is entered first.
		for (boolean fktDurchgang : new boolean[] { true, false }) {
			for (ZusatzDef d : defListe) {
				int art = artIndex(d.art);
				if ((art == FUNKTION || art == TABELLENFKT) != fktDurchgang) {
					continue;
				}
				try {
					eintragen(d, art);
				} catch (Exception e) {
					// The first failing definition stops the whole entry; the message names it and
					// the cause is kept.
					throw new Exception(txt("ZD_Fehler").replace("%1", d.name) + " " + Statics.translateErrMsg(e.getMessage()), e);
				}
			}
		}
	}

	private void eintragen(ZusatzDef d, int art) throws Exception {
		Jep p = model.parser;
		String name = ausdruck(d.name);
		switch (art) {
			case KONSTANTE:
				// A constant is evaluated once and stored as a fixed value; a variable goes in as
				// an assignment through preprocess.
				p.addVariable(name, p.evaluate(p.parse(ausdruck(d.definition))));
				break;
			case VARIABLE:
				p.preprocess(p.parse(name + "=" + ausdruck(d.definition)));
				break;
			case FUNKTION:
				model.parseFunction(name + "(ƶ)=" + ausdruck(d.definition));
				break;
			case TABELLENFKT:
				model.parseFunction(name + "(ƶ)=" + tabellenAusdruck(d.definition));
				break;
			case BEDINGTE_VAR:
				// A conditional variable becomes name=if(bedingung,positiv,negativ).
				p.preprocess(p.parse(name + "=if(" + ausdruck(d.bedingung) + "," + ausdruck(d.positiv) + "," + ausdruck(d.negativ) + ")"));
				break;
		}
	}

	/** The parser form of a text, without its comment after '#'. */
	private static String ausdruck(String s) {
		if (s.contains("#")) {
			// Drops a comment: 2*g # note becomes 2*g.
			s = s.substring(0, s.indexOf("#"));
		}
		// Line breaks become spaces before the trim.
		return GreekLetterConstPanel.refactorStr(s.replace("\n", " ").trim());
	}

	/**
	 * The linear interpolation of the points "x|y; x|y; …" (decimal comma allowed) as one expression
	 * in ƶ, constant outside the range of the points.
	 */
	static String tabellenAusdruck(String punkteText) throws Exception {
		ArrayList<double[]> punkte = new ArrayList<>();
		for (String paar : punkteText.split(";")) {
			String[] xy = paar.split("\\|");
			// Every part must hold exactly one |; an empty text also fails here, so punkte is
			// never empty below.
			if (xy.length != 2) {
				throw new Exception(txt("ZD_Punkteformat"));
			}
			punkte.add(new double[] { zahl(xy[0]), zahl(xy[1]) });
		}
		// Sorting by x makes the order of the typed points irrelevant.
		punkte.sort(Comparator.comparingDouble(pkt -> pkt[0]));
		double[] letzter = punkte.get(punkte.size() - 1);
		// Built from the last segment backwards, each if nesting the later segments in its else
		// branch; every number sits in parentheses, so a negative one stays one operand.
		String s = "(" + letzter[1] + ")";
		for (int i = punkte.size() - 1; i > 0; i--) {
			String x0 = "(" + punkte.get(i - 1)[0] + ")", y0 = "(" + punkte.get(i - 1)[1] + ")";
			String x1 = "(" + punkte.get(i)[0] + ")", y1 = "(" + punkte.get(i)[1] + ")";
			s = "if(ƶ<=" + x1 + "," + y0 + "+(" + y1 + "-" + y0 + ")*(ƶ-" + x0 + ")/(" + x1 + "-" + x0 + ")," + s + ")";
		}
		// For 0|1; 1|3 the result is
		// if(ƶ<=(0.0),(1.0),if(ƶ<=(1.0),(1.0)+((3.0)-(1.0))*(ƶ-(0.0))/((1.0)-(0.0)),(3.0))), which
		// gives 1 below 0, 2 at ƶ=0.5 and 3 above 1. A single point gives that point's y
		// everywhere.
		return "if(ƶ<=(" + punkte.get(0)[0] + "),(" + punkte.get(0)[1] + ")," + s + ")";
	}

	private static double zahl(String s) {
		// A decimal comma becomes a point, so 1,5 reads as 1.5; other text throws
		// NumberFormatException.
		return Double.parseDouble(s.trim().replace(',', '.'));
	}
}
