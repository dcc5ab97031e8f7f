package de.didappslib.base;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import de.didappslib.guitools.GreekLetterConstPanel;

/**
 * The value table of the model, with extra columns computed from expressions. Selected rows
 * limit the diagram's extent; a row can become the new start values.
 */
public class WerteTabelle extends JPanel {
	private static final long serialVersionUID = 1L;
	public JTable tab = new JTable();
	/** Expressions of the extra columns, in display form. */
	public ArrayList<String> extraSpaltenNamen = new ArrayList<>();
	private final Document document;
	/** Rows and columns as the model has them now; a running calculation may change them. */
	private final AbstractTableModel daten = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			// With no model yet, the table is empty.
			return document.getModel() == null ? 0 : document.getModel().werteAnzahl;
		}

		@Override
		public int getColumnCount() {
			return document.getModel() == null ? 0 : document.getModel().WERTENVAR + extraSpaltenNamen.size();
		}

		@Override
		public String getColumnName(int spalte) {
			Model model = document.getModel();
			// Model columns come first, then extra columns. With WERTENVAR 3, column 4 is
			// extraSpaltenNamen.get(1).
			return spalte < model.WERTENVAR ? model.getVarName(spalte) : extraSpaltenNamen.get(spalte - model.WERTENVAR);
		}

		@Override
		public Object getValueAt(int zeile, int spalte) {
			double[][] werte = document.getModel().wertetabelle;
			// Cells beyond a row's length, such as an extra column not yet computed, show empty
			// text.
			return zeile < werte.length && spalte < werte[zeile].length ? Statics.doubleToString(werte[zeile][spalte]) : "";
		}
	};
	/** Set while aktualisieren restores the selection, which then redraws nothing. */
	private boolean aktualisierung;

	public WerteTabelle(Document document) {
		super(new BorderLayout());
		this.document = document;
		tab.setModel(daten);
		tab.setPreferredScrollableViewportSize(new Dimension(300, 400));
		JScrollPane scrollPane = new JScrollPane(tab);
		add(scrollPane);
		JPopupMenu popup = new JPopupMenu();
		popup.add(Statics.prg_Bundle.getString("Spalte_hinzufuegen...")).addActionListener(e -> spalteHinzufuegen());
		JMenuItem startwerte = popup.add(Statics.prg_Bundle.getString("Als_Startwerte_uebernehmen"));
		startwerte.setEnabled(false);
		startwerte.addActionListener(e -> {
			Model model = document.getModel();
			// The item is enabled only while a row is selected (see the listener below), so the
			// index is at least 0 here.
			model.startwerteSetzen(model.wertetabelle[tab.getSelectedRow()]);
			document.setChanged(true);
		});
		tab.setComponentPopupMenu(popup);
		scrollPane.setComponentPopupMenu(popup);
		tab.getSelectionModel().addListSelectionListener(e -> {
			startwerte.setEnabled(tab.getSelectedRow() >= 0);
			// Redraws once per finished selection change, and not while aktualisieren restores
			// rows.
			if (!e.getValueIsAdjusting() && !aktualisierung) {
				document.getDiagramm().updateDiagramPlus();
			}
		});
	}

	/** Asks for an expression (e.g. v^2/2) and computes it as a new column. */
	private void spalteHinzufuegen() {
		String ausdruck = JOptionPane.showInputDialog(this, Statics.prg_Bundle.getString("Spalte_hinzufuegen_Text"), Statics.prg_Bundle.getString("Spalte_hinzufuegen"), JOptionPane.QUESTION_MESSAGE);
		if (ausdruck != null && !ausdruck.isBlank()) {
			// The expression is stored trimmed and converted by applySmartInputOnLoad; the column
			// header shows this form.
			extraSpaltenNamen.add(GreekLetterConstPanel.applySmartInputOnLoad(ausdruck.trim()));
			document.setChanged(true);
			document.getModel().startCalculation();
		}
	}

	/** Rereads column names and rows from the model; selected rows stay selected. */
	public void aktualisieren() {
		int[] auswahl = tab.getSelectedRows();
		aktualisierung = true;
		// A structure change drops the selection, so the rows that still exist are selected again.
		daten.fireTableStructureChanged();
		for (int zeile : auswahl) {
			if (zeile < tab.getRowCount()) {
				tab.addRowSelectionInterval(zeile, zeile);
			}
		}
		aktualisierung = false;
	}
}
