package de.didappslib.base;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import com.singularsys.jep.Jep;
import com.singularsys.jep.JepException;
import com.singularsys.jep.parser.Node;

import de.didappslib.guitools.GreekLetterConstPanel;

/**
 * One coordinate system of the diagram. It draws the plot array that the model's
 * generierePlotArray fills, and a click offers the model's names for its axes.
 */
public class Koordinatensystem extends JPanel {
	private static final long serialVersionUID = 1L;
	/** Curve colours, chosen by the document's zeichFarbIndex and auswFarbIndex. */
	private static final Color[] FARBEN = { Color.BLUE, Color.RED, new Color(0, 150, 0), Color.MAGENTA, Color.ORANGE, Color.BLACK };
	/** Axis expressions in display form; varHochStr may hold several, split at ";". */
	public String varRechtsStr = "";
	public String varHochStr = "";
	/** Rows: kept old table first, then the current run; columns: x, then one per y expression. */
	public double[][] plotArray = new double[1][2];
	public Node xnode;
	public ArrayList<Node> ynodes = new ArrayList<>();
	/** true: the axis range follows the model extent. */
	public boolean hochAnp = true, rechtsAnp = true;
	/** The ranges currently drawn. */
	public double XMin = 0, XMax = 10, YMin = 0, YMax = 10;
	/** The data extent, set by generierePlotArray. */
	public double modelXMin, modelXMax, modelYMin, modelYMax;
	private final Diagramm diagramm;
	private final int index;
	/** The run variable at the last check of the axis strings. */
	private String laufVariable;
	/** The plot area as last drawn. */
	private final Rectangle flaeche = new Rectangle();

	Koordinatensystem(Diagramm diagramm, int index) {
		this.diagramm = diagramm;
		this.index = index;
		setBackground(Color.WHITE);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				achsenWahl(e);
			}
		});
	}

	/**
	 * Empty axis strings get the defaults: the run variable across, model variable index + 1 up. An
	 * axis showing the run variable follows its renaming.
	 */
	public void checkAuftragungsStrings() {
		Model model = diagramm.getProjekt().getModel();
		String lauf = model.getVarName(0);
		// laufVariable is null at the first check, so only an empty string gets the default then.
		if (varRechtsStr.isEmpty() || varRechtsStr.equals(laufVariable)) {
			varRechtsStr = lauf;
		}
		if (varHochStr.isEmpty()) {
			// System i shows state variable i + 1 if there is one, else variable 1. Example: with
			// WERTENVAR 3 (t, x, v), systems 0, 1 and 2 show x, v and x.
			varHochStr = model.getVarName(index + 1 < model.WERTENVAR ? index + 1 : 1);
		} else if (varHochStr.equals(laufVariable)) {
			varHochStr = lauf;
		}
		laufVariable = lauf;
	}

	/** Parses the axis strings into xnode and ynodes; false on a parse error. */
	public boolean parseAchsen(Jep parser) {
		// On a parse error ynodes holds only the expressions before the failing one.
		ynodes.clear();
		try {
			xnode = parser.parse(GreekLetterConstPanel.refactorStr(varRechtsStr));
			// split drops trailing empty strings, so a closing ";" adds no empty expression.
			for (String s : varHochStr.split(";")) {
				ynodes.add(parser.parse(GreekLetterConstPanel.refactorStr(s)));
			}
		} catch (JepException e) {
			return false;
		}
		return true;
	}

	public boolean isInArray(int i, int[] array) {
		for (int a : array) {
			if (a == i) {
				return true;
			}
		}
		return false;
	}

	public void setAuftragungsStringsOhneUpdate(String x, String y) {
		varRechtsStr = x;
		varHochStr = y;
	}

	/**
	 * A click below or right of the plot area offers the names for the horizontal axis, one left of
	 * or above it those for the vertical axis, one inside it both as submenus.
	 */
	private void achsenWahl(MouseEvent e) {
		String[] namen = diagramm.getProjekt().getModel().getVariableArray();
		JPopupMenu pm = new JPopupMenu();
		// Tested first, so a click in the bottom-left corner offers the horizontal axis.
		if (e.getY() > flaeche.getMaxY() || e.getX() > flaeche.getMaxX()) {
			fuelleMenu(pm, namen, true);
		} else if (e.getX() < flaeche.x || e.getY() < flaeche.y) {
			fuelleMenu(pm, namen, false);
		} else {
			JMenu rechts = new JMenu(Statics.prg_Bundle.getString("Rechtsachse"));
			JMenu hoch = new JMenu(Statics.prg_Bundle.getString("Hochachse"));
			fuelleMenu(rechts.getPopupMenu(), namen, true);
			fuelleMenu(hoch.getPopupMenu(), namen, false);
			pm.add(rechts);
			pm.add(hoch);
		}
		pm.show(this, e.getX(), e.getY());
	}

	private void fuelleMenu(JPopupMenu pm, String[] namen, boolean rechts) {
		for (String name : namen) {
			// getVariableArray marks group breaks with this name; they become separators and are
			// never chosen as axes.
			if (name.equals("SEPARATOR")) {
				pm.addSeparator();
				continue;
			}
			JMenuItem mi = new JMenuItem(name);
			mi.addActionListener(e -> {
				if (rechts) {
					varRechtsStr = name;
				} else {
					varHochStr = name;
				}
				diagramm.updateDiagramPlus();
				diagramm.getProjekt().setChanged(true);
			});
			pm.add(mi);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Document document = diagramm.getProjekt();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setFont(getFont().deriveFont(document.fontSize * Statics.prefsDialog.guiScale));
		FontMetrics fm = g2.getFontMetrics();
		int fh = fm.getHeight();
		// The automatic ranges follow the model extent again on every paint.
		if (rechtsAnp) {
			double[] b = bereich(modelXMin, modelXMax);
			XMin = b[0];
			XMax = b[1];
		}
		if (hochAnp) {
			double[] b = bereich(modelYMin, modelYMax);
			YMin = b[0];
			YMax = b[1];
		}
		// Room above for the vertical axis name, below for the tick labels, left for the widest
		// vertical tick label, right for the horizontal axis name.
		flaeche.y = fh + 4;
		// Example: component height 300 and line height 15 give y = 19 and height 300 - 19 - 15 -
		// 8 = 258.
		flaeche.height = getHeight() - flaeche.y - fh - 8;
		// About one tick per three line heights: 258 / 45 = 5. ticks raises 0 to 1.
		ArrayList<Double> yTicks = ticks(YMin, YMax, flaeche.height / (3 * fh));
		int breit = 0;
		for (double v : yTicks) {
			breit = Math.max(breit, fm.stringWidth(Statics.doubleToString(v)));
		}
		// The vertical tick labels are measured before the left margin is set, because that margin
		// depends on their width.
		flaeche.x = breit + 8;
		flaeche.width = getWidth() - flaeche.x - fm.stringWidth(varRechtsStr) - 12;
		int unten = flaeche.y + flaeche.height;
		int rechts = flaeche.x + flaeche.width;
		// Horizontal labels are wider, so one tick per eight line heights.
		for (double v : ticks(XMin, XMax, flaeche.width / (8 * fh))) {
			int p = (int) Math.round(px(v));
			String s = Statics.doubleToString(v);
			g2.setColor(Color.LIGHT_GRAY);
			g2.drawLine(p, flaeche.y, p, unten);
			g2.setColor(Color.BLACK);
			g2.drawString(s, p - fm.stringWidth(s) / 2, unten + 4 + fm.getAscent());
		}
		for (double v : yTicks) {
			int p = (int) Math.round(py(v));
			String s = Statics.doubleToString(v);
			g2.setColor(Color.LIGHT_GRAY);
			g2.drawLine(flaeche.x, p, rechts, p);
			g2.setColor(Color.BLACK);
			// Half the ascent down centres the label on its grid line.
			g2.drawString(s, flaeche.x - 4 - fm.stringWidth(s), p + fm.getAscent() / 2);
		}
		g2.drawLine(flaeche.x, unten, rechts, unten);
		g2.drawLine(flaeche.x, flaeche.y, flaeche.x, unten);
		g2.drawString(varRechtsStr, rechts + 6, unten + fm.getAscent() / 2);
		g2.drawString(varHochStr, flaeche.x + 4, 2 + fm.getAscent());
		double[][] pa = plotArray;
		// A single row is only the placeholder of an empty or failed calculation.
		if (pa.length > 1) {
			// Clipped to the plot area, so points outside a fixed range do not cover the labels.
			g2.clip(flaeche);
			g2.setStroke(new BasicStroke(document.linienStaerke));
			// The first alt rows are the kept old run, drawn in grey; min keeps alt within the
			// array.
			int alt = Math.min(document.getModel().werteAltAnzahl, pa.length);
			int d = document.punktGroesse;
			for (int j = 1; j < pa[0].length; j++) {
				g2.setColor(Color.LIGHT_GRAY);
				g2.draw(kurve(pa, j, 0, alt));
				// Each y expression takes the next colour from zeichFarbIndex on. Example: index
				// 4, j = 3 gives (4 + 2) % 6 = 0, blue.
				g2.setColor(FARBEN[(document.zeichFarbIndex + j - 1) % FARBEN.length]);
				g2.draw(kurve(pa, j, alt, pa.length));
				g2.setColor(FARBEN[document.auswFarbIndex % FARBEN.length]);
				for (int r : document.getModelTable().tab.getSelectedRows()) {
					// Table rows count only the current run, so they are shifted past the old
					// rows; the bound check skips rows beyond the array.
					int i = alt + r;
					if (i < pa.length && Double.isFinite(pa[i][0]) && Double.isFinite(pa[i][j])) {
						g2.fill(new Ellipse2D.Double(px(pa[i][0]) - d / 2.0, py(pa[i][j]) - d / 2.0, d, d));
					}
				}
			}
		}
		g2.dispose();
	}

	private double px(double x) {
		return flaeche.x + (x - XMin) / (XMax - XMin) * flaeche.width;
	}

	private double py(double y) {
		// Screen y grows downward, so larger values are drawn higher.
		return flaeche.y + flaeche.height - (y - YMin) / (YMax - YMin) * flaeche.height;
	}

	/** The polyline of column j over rows von..bis-1; NaN or infinite values break it. */
	private Path2D kurve(double[][] pa, int j, int von, int bis) {
		Path2D.Double p = new Path2D.Double();
		boolean neu = true;
		for (int i = von; i < bis; i++) {
			// A non-finite value ends the current piece; the next finite point starts a new one
			// with moveTo.
			if (!Double.isFinite(pa[i][0]) || !Double.isFinite(pa[i][j])) {
				neu = true;
			} else if (neu) {
				p.moveTo(px(pa[i][0]), py(pa[i][j]));
				neu = false;
			} else {
				p.lineTo(px(pa[i][0]), py(pa[i][j]));
			}
		}
		return p;
	}

	/**
	 * The range lo..hi with 5 % margin. A flat range is widened, an empty one (lo > hi: no valid
	 * value) becomes -1..1.
	 */
	private static double[] bereich(double lo, double hi) {
		if (lo > hi) {
			// No valid value: with lo = hi = 0 the margin is 1, giving -1..1.
			lo = hi = 0;
		}
		// Example: 2..12 gives margin 0.5, so 1.5..12.5. A flat 50..50 gives margin max(1, 5) = 5,
		// so 45..55.
		double rand = hi - lo > 1e-9 * Math.abs(lo) ? (hi - lo) * 0.05 : Math.max(1, Math.abs(lo) * 0.1);
		return new double[] { lo - rand, hi + rand };
	}

	/** Tick values at a round step (1, 2 or 5 times a power of ten), n to 2.5 n within min..max. */
	private static ArrayList<Double> ticks(double min, double max, int n) {
		n = Math.max(n, 1);
		// s is the power of ten below range / n. Example: 0..10 with n = 3 gives 3.33, so s = 1;
		// 10 / 1 > 6, so s = 2: ticks 0, 2, ..., 10.
		double s = Math.pow(10, Math.floor(Math.log10((max - min) / n)));
		if ((max - min) / s > 5 * n) {
			s *= 5;
		} else if ((max - min) / s > 2 * n) {
			s *= 2;
		}
		// BigDecimal keeps tick values such as 0.3 free of rounding noise.
		BigDecimal schritt = BigDecimal.valueOf(s);
		ArrayList<Double> t = new ArrayList<>();
		// k starts at ceil(min / s), so the first tick is at or above min.
		for (long k = (long) Math.ceil(min / s); k * s <= max; k++) {
			t.add(schritt.multiply(BigDecimal.valueOf(k)).doubleValue());
		}
		return t;
	}
}
