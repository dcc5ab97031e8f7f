package de.didappslib.base;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

/** The diagram: coordinate systems stacked vertically. */
public class Diagramm extends JPanel {
	private static final long serialVersionUID = 1L;
	public ArrayList<Koordinatensystem> koordinatensysteme = new ArrayList<>();
	/** false: with rows selected in the value table, only those count for the extent. */
	public boolean plotAll = false;
	private final Document document;

	public Diagramm(Document document) {
		this.document = document;
		setBackground(Color.WHITE);
	}

	/**
	 * Makes exactly anzahl coordinate systems. With behalten the remaining systems keep their axes,
	 * otherwise all start with empty axis strings (the defaults follow in generierePlotArray).
	 */
	public void createKSysteme(int anzahl, boolean behalten, boolean neuZeichnen) {
		if (!behalten) {
			koordinatensysteme.clear();
		}
		// Removing at index anzahl drops surplus systems from the end; the first ones keep their
		// order and axes.
		while (koordinatensysteme.size() > anzahl) {
			koordinatensysteme.remove(anzahl);
		}
		while (koordinatensysteme.size() < anzahl) {
			// The index is the system's position, which checkAuftragungsStrings uses to choose the
			// default vertical variable.
			koordinatensysteme.add(new Koordinatensystem(this, koordinatensysteme.size()));
		}
		// All systems are added again because the row count of the grid may have changed.
		removeAll();
		setLayout(new GridLayout(anzahl, 1));
		for (Koordinatensystem ks : koordinatensysteme) {
			add(ks);
		}
		if (neuZeichnen) {
			redrawDiagram();
		}
	}

	public void redrawDiagram() {
		revalidate();
		repaint();
	}

	/** New plot arrays from generierePlotArray, then repaint and refresh the table. */
	public void updateDiagramPlus() {
		Model model = document.getModel();
		// A CalcThread computes its steps under the same lock.
		synchronized (model) {
			for (Koordinatensystem ks : koordinatensysteme) {
				model.generierePlotArray(ks);
			}
			document.getModelTable().aktualisieren();
		}
		repaint();
	}

	public Document getProjekt() {
		return document;
	}
}
