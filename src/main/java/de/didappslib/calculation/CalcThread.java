package de.didappslib.calculation;

import java.util.List;

import javax.swing.SwingWorker;

import de.didappslib.base.Model;

/**
 * Runs the calculation steps of a model in the background, for long runs and for slow motion. In
 * slow motion the diagram is updated after every step. When the last step is done, the run ends
 * as the synchronous path in the model does.
 */
public class CalcThread extends SwingWorker<Void, Integer> {
	/** Pause between two steps in slow motion, in milliseconds. */
	private static final int SLOMO_PAUSE = 20;
	private final Model model;

	public CalcThread(Model model) {
		this.model = model;
	}

	@Override
	protected Void doInBackground() throws Exception {
		int ergebnis = 0;
		// calcStep returns 0 while steps remain; any other value ends the loop. Cancelling is
		// checked only between steps.
		while (!isCancelled() && ergebnis == 0) {
			// The diagram reads the table and the parser under the same lock.
			synchronized (model) {
				ergebnis = model.calcStep();
			}
			// Only slow motion publishes. publish may merge several steps into one process call,
			// so the diagram redraws at most once per batch.
			if (model.calcSlomo) {
				publish(ergebnis);
				Thread.sleep(SLOMO_PAUSE);
			}
		}
		return null;
	}

	@Override
	protected void process(List<Integer> chunks) {
		if (!isCancelled()) {
			model.getProjekt().getDiagramm().updateDiagramPlus();
		}
	}

	@Override
	protected void done() {
		// A cancelled run skips the finishing path entirely.
		if (!isCancelled()) {
			model.calculationHasFinished(true);
			model.getProjekt().getDiagramm().updateDiagramPlus();
		}
	}
}
