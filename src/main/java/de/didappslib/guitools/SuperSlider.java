/*
 * Shows a named constant as a name label, a slider with positions 0 to 1000 and a value label, and
 * maps positions linearly onto the range min to max. Each move recomputes the value, shows it, and
 * then reports the slider through a client property of its parent, so the parent's property
 * listeners learn which constant changed.
 */
package de.didappslib.guitools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import de.didappslib.base.Statics;

/**
 * A slider constant. Moving it sets its value and then, on its parent panel (the model's
 * parameter panel), putClientProperty("SuperSlider", this) followed by
 * putClientProperty("SuperSlider", null), which Model.parameterPanelPropertyChanged receives.
 */
public class SuperSlider extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final int SCHRITTE = 1000;
	private final String name;
	private double value;
	private final double min, max;
	private final JLabel nameLabel = new JLabel();
	private final JLabel wertLabel = new JLabel();
	private final JSlider slider = new JSlider(0, SCHRITTE);

	public SuperSlider(String name, double value, double min, double max) {
		super(new BorderLayout(4, 0));
		this.name = name;
		this.value = value;
		this.min = min;
		this.max = max;
		setOpaque(false);
		slider.setOpaque(false);
		nameLabel.setText(GreekLetterConstPanel.factorASCIIStr(name) + " =");
		wertLabel.setText(Statics.doubleToString(value));
		// The knob is placed before the listener is added, so this first positioning sends nothing
		// to a parent that does not exist yet; value 0.5 in the range 0 to 1 gives position 500.
		slider.setValue((int) Math.round((value - min) / (max - min) * SCHRITTE));
		slider.addChangeListener(e -> {
			// Position 250 in the range 0 to 1 gives 0 + 1·250/1000 = 0.25; the product is a
			// double, so the division does not truncate.
			this.value = min + (max - min) * slider.getValue() / SCHRITTE;
			wertLabel.setText(Statics.doubleToString(this.value));
			JComponent p = (JComponent) getParent();
			// Putting null right after the slider means the next move again changes the property
			// from null to this slider, so every move fires an event; the null put fires a second
			// event of its own.
			p.putClientProperty("SuperSlider", this);
			p.putClientProperty("SuperSlider", null);
		});
		add(nameLabel, BorderLayout.WEST);
		add(slider, BorderLayout.CENTER);
		add(wertLabel, BorderLayout.EAST);
		resize(Statics.prefsDialog.guiScale);
	}

	@Override
	public String getName() {
		return name;
	}

	public double getValue() {
		return value;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	/** Locks or unlocks the slider. */
	public void setEditable(boolean b) {
		slider.setEnabled(b);
	}

	public void resize(float scale) {
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.PLAIN, Statics.labelFontSize * scale));
		wertLabel.setFont(nameLabel.getFont());
		wertLabel.setPreferredSize(new Dimension((int) (80 * scale), (int) (18 * scale)));
		slider.setPreferredSize(new Dimension((int) (120 * scale), (int) (18 * scale)));
	}
}
