package Programm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import de.didappslib.base.Document;
import de.didappslib.base.Statics;
import de.didappslib.calculation.CalcThread;

/** The program as Start joins it, in a shown window, and the steps a user takes in it. */
abstract class ProgrammTest {
	Document document;
	FlxModel model;

	@BeforeEach
	void starten() {
		// Start and show the project on the event thread, as every Swing access here must be.
		tue(() -> {
			document = Start.neuesProjekt();
			model = (FlxModel) document.getModel();
			document.getViewer().setVisible(true);
		});
	}

	@AfterEach
	void schliessen() {
		tue(() -> {
			// Any calculation is stopped before the windows are disposed.
			model.stopCalculation(false);
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	/** Runs on the event thread and returns its result. */
	static <T> T edt(Callable<T> aufgabe) {
		FutureTask<T> task = new FutureTask<>(aufgabe);
		try {
			SwingUtilities.invokeAndWait(task);
			// invokeAndWait throws an Error when called on the event thread, so edt and tue must
			// be called from the test thread only. Exceptions of the task come back from get and
			// become an AssertionError.
			return task.get();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	interface Schritt {
		void run() throws Exception;
	}

	static void tue(Schritt schritt) {
		edt(() -> {
			schritt.run();
			return null;
		});
	}

	/** Starts a step that opens a modal dialog; get() waits until the dialog is closed. */
	static FutureTask<Void> spaeter(Schritt schritt) {
		FutureTask<Void> task = new FutureTask<>(() -> {
			schritt.run();
			return null;
		});
		// invokeLater returns at once while the modal dialog blocks inside the step. Calling get
		// through tue queues it behind the step, so it returns once the dialog has closed.
		SwingUtilities.invokeLater(task);
		return task;
	}

	/** Waits for a shown dialog with that title and handles it on the event thread. */
	static void imDialog(String titel, Consumer<JDialog> aktion) {
		imDialog(titel, d -> true, aktion);
	}

	/** The same for the newest such dialog for which the test holds. */
	static void imDialog(String titel, java.util.function.Predicate<JDialog> test, Consumer<JDialog> aktion) {
		// Polls up to 500 times, 20 ms apart, about 10 s in all.
		for (int i = 0; i < 500; i++) {
			JDialog dialog = edt(() -> {
				JDialog neuester = null;
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && titel.equals(((JDialog) w).getTitle()) && test.test((JDialog) w)) {
						// The last match in getWindows order is taken as the newest.
						neuester = (JDialog) w;
					}
				}
				return neuester;
			});
			if (dialog != null) {
				tue(() -> aktion.accept(dialog));
				return;
			}
			warte(20);
		}
		throw new AssertionError("Kein Dialog " + titel);
	}

	static void warte(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static String text(String key) {
		return Statics.rBundle.getString(key);
	}

	/** The first component of that type inside c for which the test holds. */
	static <T extends Component> T suche(Container c, Class<T> typ, java.util.function.Predicate<T> test) {
		// A depth-first search, each container before its children. The result is null when
		// nothing matches.
		return alle(c, typ).stream().filter(test).findFirst().orElse(null);
	}

	static <T extends Component> java.util.List<T> alle(Container c, Class<T> typ) {
		java.util.List<T> liste = new java.util.ArrayList<>();
		for (Component k : c.getComponents()) {
			if (typ.isInstance(k)) {
				liste.add(typ.cast(k));
			}
			if (k instanceof Container) {
				liste.addAll(alle((Container) k, typ));
			}
		}
		return liste;
	}

	static AbstractButton knopf(Container c, String beschriftung) {
		return suche(c, AbstractButton.class, b -> beschriftung.equals(b.getText()));
	}

	/** A field of FlxModel or of its base, as the program holds it. */
	@SuppressWarnings("unchecked")
	<T> T feld(String name) {
		// Walks up the superclasses, so fields of the base class are found too. A field of the
		// same name in the subclass hides the base one.
		for (Class<?> k = model.getClass(); k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(model);
			} catch (NoSuchFieldException e) {
				// in the base class
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("Kein Feld " + name);
	}

	String feldText(String name) {
		return edt(() -> ((JTextComponent) feld(name)).getText());
	}

	/** Types a text into a sidebar field: the text, then the key release that FlxModel handles. */
	void tippen(String feldName, String text) {
		JTextComponent tf = feld(feldName);
		tue(() -> {
			// Text and key release run in one event-thread task, so no other event comes between
			// them.
			tf.setText(text);
			tf.dispatchEvent(new KeyEvent(tf, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
		});
	}

	/** The menu item of the main window with that text. */
	JMenuItem menue(String beschriftung) {
		// Depth-first through menus and submenus; the first item with that text wins.
		JMenuItem item = menue(document.getViewer().getJMenuBar(), beschriftung);
		if (item == null) {
			throw new AssertionError("Kein Menüpunkt " + beschriftung);
		}
		return item;
	}

	private static JMenuItem menue(MenuElement e, String beschriftung) {
		for (MenuElement k : e.getSubElements()) {
			if (k instanceof JMenuItem && beschriftung.equals(((JMenuItem) k).getText())) {
				return (JMenuItem) k;
			}
			JMenuItem item = menue(k, beschriftung);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	void klicke(String menueKey) {
		tue(() -> menue(text(menueKey)).doClick());
	}

	/** Chooses a template from the sidebar's model menu. */
	void vorlage(String feldName) {
		JMenuItem item = feld(feldName);
		tue(item::doClick);
	}

	/** Types the model, start values and times, then calculates. */
	void rechne(String modell, String startwerte, String dt) {
		tippen("dglField", modell);
		tippen("sWerteField", startwerte);
		tippen("dtField", dt);
		klicke("Menue_Berechnen");
		warteAufBerechnung();
	}

	void warteAufBerechnung() {
		// Up to 3000 tries, 10 ms apart, about 30 s.
		for (int i = 0; i < 3000; i++) {
			CalcThread t = edt(() -> feld("berechnung"));
			// null means no calculation was ever started.
			if (t == null || t.isDone()) {
				// An empty task on the event thread lets events queued before it run first, such
				// as done()'s diagram update.
				tue(() -> {
				});
				return;
			}
			warte(10);
		}
		throw new AssertionError("Berechnung endet nicht");
	}

	int anzahl() {
		return edt(() -> feld("werteAnzahl"));
	}

	double[] zeile(int i) {
		return edt(() -> ((double[][]) feld("wertetabelle"))[i]);
	}

	double[] letzte() {
		// Needs at least one row; with none, the index is -1.
		return zeile(anzahl() - 1);
	}

	/** The status line of the main window. */
	String status() {
		return edt(() -> {
			// getDeclaredField looks at the viewer's own class only, not its superclasses.
			Field f = document.getViewer().getClass().getDeclaredField("statusZeile");
			f.setAccessible(true);
			return ((javax.swing.JLabel) f.get(document.getViewer())).getText();
		});
	}
}
