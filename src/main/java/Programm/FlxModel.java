/*
 * Provides the sidebar editor for a text-defined model and the code that turns it into numbers.
 * The user types equations in derivative form or in iteration form, plus start values, time bounds
 * and slider constants, and the class compiles them into Jep parse trees. The stages build on each
 * other: startwerteParsen matches the names and sizes that modellParsen stored in modelEquations,
 * doTestCalculations checks vector sizes against them, initWertetabelle copies the initial values
 * into row 0, and dgl and addModelVarsToParser bind state arrays laid out in the same equation
 * order. Every stage shares one parser whose variable bindings are overwritten row by row, so a
 * node evaluates against whatever row was bound last. Templates, undo recording, plot-array
 * building and stream serialization all read and write the same Swing fields.
 */
package Programm;

import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.JepException;
import com.singularsys.jep.Variable;
import com.singularsys.jep.parser.Node;

import de.didappslib.base.Document;
import de.didappslib.base.Koordinatensystem;
import de.didappslib.base.Model;
import de.didappslib.base.Statics;
import de.didappslib.base.ZusatzDef;
import de.didappslib.base.ZusatzDefsAnzeige;
import de.didappslib.calculation.CalcThread;
import de.didappslib.guitools.AutoDialog;
import de.didappslib.guitools.GreekLetterConstPanel;
import de.didappslib.guitools.GreekLetterPanel;
import de.didappslib.guitools.SuperSlider;
import de.didappslib.guitools.UndoableTextFieldEdit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * Many members used here, such as parser, sliderListe, varName, verfahren, wertetabelle,
 * werteAnzahl, DGLNVAR and WERTENVAR, are not declared in this class and come from Model. The
 * value 5 of verfahren marks iteration mode: modellParsen sets it when it sees an equation with
 * the next-index suffix, or when no equation is defined at all.
 */
public class FlxModel extends Model {
	private static final long serialVersionUID = 1L;
	/**
	 * The same bundle supplies visible labels and parts of the model syntax. These are the
	 * next/previous suffixes and the if/else words of conditional variables, so the accepted
	 * equation text depends on the loaded bundle.
	 */
	private final ResourceBundle gui_Strings = Statics.prg_Bundle;
	/**
	 * Holds the left-hand names of plain definitions found by the last modellParsen run.
	 * doTestCalculations evaluates each one to find vector-valued definitions. The list is cleared
	 * at the start of every parse and in neu, so it never carries names from an earlier model
	 * text.
	 */
	private ArrayList<String> defNameList = new ArrayList<>();
	/** Modellgleichungsliste */
	private ArrayList<ModelEquation> modelEquations = new ArrayList<>();
	/** Modellgleichung/Iterationsvariable */
	private class ModelEquation {
		/**
		 * Name of the state variable, taken from the text before "_deriv" or before the next-index
		 * suffix. startwerteParsen matches start-value entries against this exact string after
		 * refactoring.
		 */
		private String modelVariable;
		/**
		 * Parsed right-hand side of the equation. dgl evaluates it for the derivative, and
		 * getVarName and getVariableArray evaluate it to tell scalar from vector results.
		 */
		private Node modelVarNode;
		/**
		 * Number of state components this equation occupies in y, ys and each table row. It is 1
		 * for scalars. parseDGL and parseIteration set it from the comma-separated entries between
		 * the first "[" and "]" of the right-hand side, and startwerteParsen can enlarge it when a
		 * scalar-declared equation receives a vector start value.
		 */
		private int size = 1;
		/**
		 * Start-value text taken from the start-value field for this variable, or "?" placeholders
		 * built by startwerteParsen when the field has no entry, for example "[?|?|?]" for size 3.
		 */
		private String initialString = "";
		/**
		 * Always replaced by a new array when size changes, so its length tracks size.
		 * initWertetabelle copies it into row 0 and doTestCalculations binds it before the test
		 * evaluation.
		 */
		private double[] initialValues = new double[size];

		/**
		 * Only the name is set here; size stays 1 and initialString stays empty until the parse
		 * methods fill them.
		 */
		public ModelEquation(String name) {
			this.modelVariable = name;
		}
	}

	/**
	 * Suffix from the bundle that marks the new value on the left side of an iteration equation,
	 * as in the Euler template "N<next> = N<prev> + NRate*dt". modellParsen detects iteration
	 * equations by it, and getVariableArray hides any variable ending in it.
	 */
	private final String indexNextStr = gui_Strings.getString("_next");	
	/**
	 * Suffix for the previous value in iteration equations. In iteration mode the state values are
	 * bound under name plus this suffix, and parseIteration defines the plain name as an alias of
	 * it.
	 */
	private final String indexPrevStr = gui_Strings.getString("_prev");
	/**
	 * Holds the border that dglSPane received in initComponents. setEditierbar(false) replaces
	 * that border with one in the background colour, and setEditierbar(true) puts this saved one
	 * back.
	 */
	private final Border saveSPaneBorder;

	/**
	 * Order matters here: initComponents must run before the icons are set and before the
	 * scroll-pane border is read, because those components only exist after it.
	 */
	public FlxModel(Document prj) {
		super(prj);
		// zdefs is an inherited field. It must exist before any template handler or readData calls
		// neueVariable, loeschen or readDefListe on it.
		zdefs = new ZusatzDefsAnzeige(this);
		initComponents();
		templMenuButt.setIcon(Statics.splashScreen.getMultiResIcon("/de/didappslib/images/dreieckrunter_kl",1f));
		addKonstButton.setIcon(Statics.splashScreen.getMultiResIcon("/de/didappslib/images/plus",1f));
		addKonstButton.setRolloverIcon(Statics.splashScreen.getMultiResIcon("/de/didappslib/images/plus_dk",1f));
		advOptionButton.setIcon(Statics.splashScreen.getMultiResIcon("/de/didappslib/images/dreieckrechts",1f));
		advOptionButton.setSelectedIcon(Statics.splashScreen.getMultiResIcon("/de/didappslib/images/dreieckrunter",1f));
		// Captured only after initComponents has set the light grey line border, so later restores
		// use exactly that border.
		saveSPaneBorder = dglSPane.getBorder();
		// On Windows the run-variable field is removed and added back at the same grid cell with
		// insets (1,3,3,3) instead of (1,3,0,2), which gives it three extra pixels below.
		if(Statics.os.contains("Win")) {
			eqPanel.remove(variableTF);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 3;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(1, 3, 3, 3);
			eqPanel.add(variableTF, gridBagConstraints);
		}
		// Replaces the plain "t0=" and "Dt=" placeholders from initComponents with the subscript
		// zero and the Greek capital delta. setVariable and variableTFChanged later rebuild these
		// labels from the actual variable name.
		t0Lab.setText("t\u2080=");
		deltatLab.setText("\u0394t=");
		// The advanced options stay hidden until advOptionButton is toggled. readData also shows
		// them when either stored checkbox was selected.
		zOptions.setVisible(false);
	}

    /**
     * Builds every Swing component and places it with GridBagLayout. Rows 0 to 6 hold, in order,
     * the equation panel, the additional-definitions row, the slider panel, the start-value label,
     * the start-value area, the time fields with the stop condition, and the advanced options.
     * Most text fields route key release to TextFieldKey and focus loss to textFieldFocusLost. The
     * run-variable field has its own key handlers, and only the two multi-line areas also route
     * key typed to TextFieldKeyTyped.
     */
    private void initComponents() {

        templateMenu = new JPopupMenu();
        linWachstumMI = new JMenuItem();
        expWachstum = new JMenuItem();
        schwingungMI = new JMenuItem();
        jSeparator1 = new JSeparator();
        kin1MI = new JMenuItem();
        kin2MI = new JMenuItem();
        jSeparator4 = new JPopupMenu.Separator();
        newton1dMI = new JMenuItem();
        newton2dMI = new JMenuItem();
        newton3dMI = new JMenuItem();
        jSeparator2 = new JPopupMenu.Separator();
        rotMI = new JMenuItem();
        jSeparator3 = new JPopupMenu.Separator();
        eulerMI = new JMenuItem();
        eqPanel = new JPanel();
        modellLabel = new JLabel();
        templMenuButt = new JButton();
        varLabel = new JLabel();
        variableTF = new JTextField();
        dglSPane = new JScrollPane();
        dglField = new JTextArea();
        zDefsPanel = new JPanel();
        zusatzDefsLabel = new JLabel();
        zusatzDefsButton = new JButton();
        paramPanel = new JPanel();
        addKonstButton = new JButton();
        startwerteLabel = new JLabel();
        sWerteSPane = new JScrollPane();
        sWerteField = new JTextArea();
        bWertePanel = new JPanel();
        t0Lab = new JLabel();
        t0Field = new JTextField();
        deltatLab = new JLabel();
        deltatField = new JTextField();
        dtLab = new JLabel();
        dtField = new JTextField();
        nLab = new JLabel();
        nField = new JTextField();
        cancelPanel = new JPanel();
        abbrBedLab = new JLabel();
        abbrBedField = new JTextField();
        advOptionButton = new JToggleButton();
        zOptions = new JPanel();
        auswahlCB = new JCheckBox();
        auswahlField = new JTextField();
        auswahlLab = new JLabel();
        ersteCB = new JCheckBox();
        ersteField = new JTextField();
        ersteLab = new JLabel();

        templateMenu.setComponentPopupMenu(templateMenu);

        linWachstumMI.setText(gui_Strings.getString("lineares_Wachstum"));
        linWachstumMI.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                linWachstumMIActionPerformed(evt);
            }
        });
        templateMenu.add(linWachstumMI);

        expWachstum.setText(gui_Strings.getString("exponentielles_Wachstum"));
        expWachstum.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                expWachstumActionPerformed(evt);
            }
        });
        templateMenu.add(expWachstum);

        schwingungMI.setText(gui_Strings.getString("Schwingung"));
        schwingungMI.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                schwingungMIActionPerformed(evt);
            }
        });
        templateMenu.add(schwingungMI);
        templateMenu.add(jSeparator1);

        kin1MI.setText(gui_Strings.getString("Kinematik_(1dim)"));
        kin1MI.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                kin1MIActionPerformed(evt);
            }
        });
        templateMenu.add(kin1MI);

        kin2MI.setText(gui_Strings.getString("Kinematik_(2dim)"));
        kin2MI.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                kin2MIActionPerformed(evt);
            }
        });
        templateMenu.add(kin2MI);
        templateMenu.add(jSeparator4);

        newton1dMI.setText(gui_Strings.getString("Newton-II_(1dim)"));
        newton1dMI.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                newton1dMIActionPerformed(evt);
            }
        });
        templateMenu.add(newton1dMI);

        newton2dMI.setText(gui_Strings.getString("Newton-II_(2dim)"));
        newton2dMI.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                newton2dMIActionPerformed(evt);
            }
        });
        templateMenu.add(newton2dMI);

        newton3dMI.setText(gui_Strings.getString("Newton-II_(3dim)"));
        newton3dMI.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                newton3dMIActionPerformed(evt);
            }
        });
        templateMenu.add(newton3dMI);
        templateMenu.add(jSeparator2);

        rotMI.setText(gui_Strings.getString("Drehbewegung"));
        rotMI.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                rotMIActionPerformed(evt);
            }
        });
        templateMenu.add(rotMI);
        templateMenu.add(jSeparator3);

        eulerMI.setText(gui_Strings.getString("Euler"));
        eulerMI.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                eulerMIActionPerformed(evt);
            }
        });
        templateMenu.add(eulerMI);

        setBackground(Statics.sidebarBackColor);
        setLayout(new GridBagLayout());

        eqPanel.setAlignmentY(0.0F);
        eqPanel.setMinimumSize(new Dimension(55, 55));
        eqPanel.setOpaque(false);
        eqPanel.setLayout(new GridBagLayout());

        modellLabel.setFont(modellLabel.getFont().deriveFont(modellLabel.getFont().getStyle() | Font.BOLD));
        modellLabel.setForeground(new Color(40, 40, 40));
        modellLabel.setText(gui_Strings.getString("DGL-System"));
        modellLabel.setToolTipText(gui_Strings.getString("Modellgleichungen_TIP"));
        modellLabel.setAlignmentY(1.0F);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        eqPanel.add(modellLabel, gridBagConstraints);

        templMenuButt.setToolTipText(gui_Strings.getString("ModellMenu_TIP"));
        templMenuButt.setBorder(BorderFactory.createLineBorder(new Color(51, 51, 51)));
        templMenuButt.setBorderPainted(false);
        // Right-click opens the template menu through the component popup. A plain left press is
        // handled separately by the mouse listener below, which shows the same menu.
        templMenuButt.setComponentPopupMenu(templateMenu);
        templMenuButt.setContentAreaFilled(false);
        templMenuButt.setMargin(new Insets(0, 0, 0, 2));
        templMenuButt.setPreferredSize(new Dimension(13, 9));
        templMenuButt.addMouseListener(new MouseAdapter() {
            @Override
			public void mousePressed(MouseEvent evt) {
                templMenuButtMousePressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 0, 10);
        eqPanel.add(templMenuButt, gridBagConstraints);

        varLabel.setFont(varLabel.getFont());
        varLabel.setForeground(new Color(13, 13, 13));
        varLabel.setText(gui_Strings.getString("Lauf-Variable"));
        varLabel.setToolTipText(gui_Strings.getString("Lauf-Variable_TIP"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        eqPanel.add(varLabel, gridBagConstraints);

        variableTF.setBackground(Statics.sidebarBackColor);
        variableTF.setFont(new Font("Serif", Font.ITALIC, 15));
        variableTF.setForeground(new Color(13, 13, 13));
        variableTF.setText("t");
        variableTF.setToolTipText(gui_Strings.getString("variableTF"));
        variableTF.setBorder(null);
        // Unlike the other fields, the run-variable field uses the plain Greek-letter popup rather
        // than the constant variant.
        variableTF.setComponentPopupMenu(GreekLetterPanel.greekLettersPM);
        variableTF.addFocusListener(new FocusAdapter() {
            @Override
			public void focusLost(FocusEvent evt) {
                textFieldFocusLost(evt);
            }
        });
        // The Greek-letter popup signals an insertion as the property "GreekInserted".
        // variableTFPropertyChange reacts only to that name, because an insertion from the popup
        // produces no key event.
        variableTF.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
			public void propertyChange(PropertyChangeEvent evt) {
                variableTFPropertyChange(evt);
            }
        });
        // keyTyped filters characters before they reach the field, and keyReleased then trims the
        // text and applies it as the new run variable.
        variableTF.addKeyListener(new KeyAdapter() {
            @Override
			public void keyReleased(KeyEvent evt) {
                variableTFKeyReleased(evt);
            }
            @Override
			public void keyTyped(KeyEvent evt) {
                variableTFKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(1, 3, 0, 2);
        eqPanel.add(variableTF, gridBagConstraints);

        dglSPane.setBackground(new Color(249, 249, 249));
        dglSPane.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        dglSPane.setMinimumSize(new Dimension(228, 54));
        dglSPane.setOpaque(false);

        dglField.setColumns(20);
        dglField.setFont(new Font("Serif", Font.ITALIC, 15));
        dglField.setRows(3);
        dglField.setTabSize(4);
        dglField.setToolTipText(gui_Strings.getString("dglField_TIP"));
        dglField.setAlignmentY(0.0F);
        dglField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        dglField.setMargin(new Insets(2, 3, 2, 3));
        // The component name serves as the last committed text. TextFieldKey compares the current
        // text with it to detect a real change, and setModelField overwrites this initial value
        // with the actual text.
        dglField.setName("modelField");
        dglField.addFocusListener(new FocusAdapter() {
            @Override
			public void focusLost(FocusEvent evt) {
                textFieldFocusLost(evt);
            }
        });
        // Only caret movements reported through the input method are handled. They resize the area
        // to its line count, with a minimum of three rows.
        dglField.addInputMethodListener(new InputMethodListener() {
            @Override
			public void inputMethodTextChanged(InputMethodEvent evt) {
            }
            @Override
			public void caretPositionChanged(InputMethodEvent evt) {
                tfCaretPositionChanged(evt);
            }
        });
        // Reacts to "GreekInserted" so that a letter inserted from the popup is parsed at once,
        // since it produces no key release.
        dglField.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
			public void propertyChange(PropertyChangeEvent evt) {
                dglFieldPropertyChange(evt);
            }
        });
        dglField.addKeyListener(new KeyAdapter() {
            @Override
			public void keyReleased(KeyEvent evt) {
                TextFieldKey(evt);
            }
            @Override
			public void keyTyped(KeyEvent evt) {
                TextFieldKeyTyped(evt);
            }
        });
        dglSPane.setViewportView(dglField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 0, 2);
        eqPanel.add(dglSPane, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        add(eqPanel, gridBagConstraints);

        zDefsPanel.setOpaque(false);
        zDefsPanel.setLayout(new GridBagLayout());

        zusatzDefsLabel.setText(gui_Strings.getString("Zusätzliche_Definitionen"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        zDefsPanel.add(zusatzDefsLabel, gridBagConstraints);

        zusatzDefsButton.setBackground(Statics.sidebarButtColor);
        zusatzDefsButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        zusatzDefsButton.setText(gui_Strings.getString("hinzufügen..."));
        zusatzDefsButton.setToolTipText(gui_Strings.getString("Zusätzliche_Definitionen_bearbeiten."));
        zusatzDefsButton.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        zusatzDefsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        zusatzDefsButton.setMargin(new Insets(1, 14, 1, 14));
        zusatzDefsButton.setMinimumSize(new Dimension(110, 16));
        zusatzDefsButton.setOpaque(true);
        zusatzDefsButton.setPreferredSize(new Dimension(110, 16));
        zusatzDefsButton.addMouseListener(new MouseAdapter() {
            @Override
			public void mouseEntered(MouseEvent evt) {
                zusatzDefsButtonMouseEntered(evt);
            }
            @Override
			public void mouseExited(MouseEvent evt) {
                zusatzDefsButtonMouseExited(evt);
            }
        });
        zusatzDefsButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                zusatzDefsButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 4, 2);
        zDefsPanel.add(zusatzDefsButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(zDefsPanel, gridBagConstraints);

        paramPanel.setBackground(new Color(222, 222, 222));
        paramPanel.setMaximumSize(new Dimension(255, 16));
        paramPanel.setMinimumSize(new Dimension(255, 16));
        paramPanel.setName("dummy");
        paramPanel.setOpaque(false);
        // Property changes on the slider panel are passed unchanged to the inherited
        // parameterPanelPropertyChanged.
        paramPanel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
			public void propertyChange(PropertyChangeEvent evt) {
                paramPanelPropChanged(evt);
            }
        });
        paramPanel.setLayout(new GridBagLayout());

        addKonstButton.setToolTipText(gui_Strings.getString("addKonstButton_TIP"));
        addKonstButton.setBorderPainted(false);
        addKonstButton.setContentAreaFilled(false);
        addKonstButton.setMargin(new Insets(0, 0, 0, 0));
        addKonstButton.setPreferredSize(new Dimension(12, 12));
        addKonstButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                addKonstButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(1, 3, 0, 0);
        paramPanel.add(addKonstButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(paramPanel, gridBagConstraints);

        startwerteLabel.setForeground(new Color(13, 13, 13));
        startwerteLabel.setText(gui_Strings.getString("Startwerte"));
        startwerteLabel.setToolTipText(gui_Strings.getString("startwerteLabel_TIP"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        add(startwerteLabel, gridBagConstraints);

        sWerteSPane.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        // Both scroll bars are switched off, so the start-value area never scrolls. It grows
        // instead, because TextFieldKeyTyped, setSWerteField and startCalcThread set its rows to
        // the line count.
        sWerteSPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        sWerteSPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        sWerteSPane.setHorizontalScrollBar(null);
        sWerteSPane.setMinimumSize(new Dimension(222, 18));

        sWerteField.setBackground(Statics.fieldBackColor);
        sWerteField.setColumns(20);
        sWerteField.setFont(new Font("Serif", Font.ITALIC, 15));
        sWerteField.setRows(1);
        sWerteField.setTabSize(4);
        // Placeholder text only; neu and every template replace it through setSWerteField.
        sWerteField.setText("s(tA)=0; v(tA)=0");
        sWerteField.setToolTipText(gui_Strings.getString("StartwerteField_TIP"));
        sWerteField.setWrapStyleWord(true);
        sWerteField.setAutoscrolls(false);
        sWerteField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        sWerteField.setDoubleBuffered(true);
        sWerteField.setMargin(new Insets(1, 3, 1, 2));
        sWerteField.setMinimumSize(new Dimension(220, 16));
        sWerteField.addFocusListener(new FocusAdapter() {
            @Override
			public void focusLost(FocusEvent evt) {
                textFieldFocusLost(evt);
            }
        });
        sWerteField.addKeyListener(new KeyAdapter() {
            @Override
			public void keyReleased(KeyEvent evt) {
                TextFieldKey(evt);
            }
            @Override
			public void keyTyped(KeyEvent evt) {
                TextFieldKeyTyped(evt);
            }
        });
        sWerteSPane.setViewportView(sWerteField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 0, 0, 2);
        add(sWerteSPane, gridBagConstraints);

        bWertePanel.setBackground(new Color(222, 222, 222));
        bWertePanel.setOpaque(false);
        bWertePanel.setLayout(new GridBagLayout());

        t0Lab.setFont(new Font("Serif", Font.ITALIC, 15));
        t0Lab.setForeground(new Color(13, 13, 13));
        t0Lab.setHorizontalAlignment(SwingConstants.RIGHT);
        t0Lab.setText("t0=");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(7, 2, 0, 5);
        bWertePanel.add(t0Lab, gridBagConstraints);

        t0Field.setBackground(Statics.fieldBackColor);
        t0Field.setColumns(5);
        t0Field.setFont(new Font("Serif", Font.ITALIC, 15));
        t0Field.setHorizontalAlignment(JTextField.LEFT);
        t0Field.setToolTipText(gui_Strings.getString("t0Field_TIP"));
        t0Field.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        t0Field.setOpaque(true);
        t0Field.addFocusListener(new FocusAdapter() {
            @Override
			public void focusLost(FocusEvent evt) {
                textFieldFocusLost(evt);
            }
        });
        t0Field.addKeyListener(new KeyAdapter() {
            @Override
			public void keyReleased(KeyEvent evt) {
                TextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(7, 0, 0, 0);
        bWertePanel.add(t0Field, gridBagConstraints);

        deltatLab.setFont(new Font("Serif", Font.ITALIC, 15));
        deltatLab.setForeground(new Color(13, 13, 13));
        deltatLab.setHorizontalAlignment(SwingConstants.RIGHT);
        deltatLab.setText("Dt=");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 2, 0, 5);
        bWertePanel.add(deltatLab, gridBagConstraints);

        deltatField.setBackground(Statics.fieldBackColor);
        deltatField.setColumns(5);
        deltatField.setFont(new Font("Serif", Font.ITALIC, 15));
        deltatField.setHorizontalAlignment(JTextField.LEFT);
        deltatField.setToolTipText(gui_Strings.getString("deltatField_TIP"));
        deltatField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        deltatField.setOpaque(true);
        deltatField.addFocusListener(new FocusAdapter() {
            @Override
			public void focusLost(FocusEvent evt) {
                textFieldFocusLost(evt);
            }
        });
        deltatField.addKeyListener(new KeyAdapter() {
            @Override
			public void keyReleased(KeyEvent evt) {
                TextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        bWertePanel.add(deltatField, gridBagConstraints);

        dtLab.setFont(new Font("Serif", Font.ITALIC, 15));
        dtLab.setForeground(new Color(13, 13, 13));
        dtLab.setHorizontalAlignment(SwingConstants.RIGHT);
        dtLab.setText("dt=");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(7, 5, 0, 5);
        bWertePanel.add(dtLab, gridBagConstraints);

        dtField.setBackground(Statics.fieldBackColor);
        dtField.setColumns(5);
        dtField.setFont(new Font("Serif", Font.ITALIC, 15));
        dtField.setHorizontalAlignment(JTextField.LEFT);
        dtField.setToolTipText(gui_Strings.getString("dtField_TIP"));
        dtField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        dtField.setOpaque(true);
        dtField.addFocusListener(new FocusAdapter() {
            @Override
			public void focusLost(FocusEvent evt) {
                textFieldFocusLost(evt);
            }
        });
        dtField.addKeyListener(new KeyAdapter() {
            @Override
			public void keyReleased(KeyEvent evt) {
                TextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(7, 0, 0, 2);
        bWertePanel.add(dtField, gridBagConstraints);

        nLab.setFont(new Font("Serif", Font.ITALIC, 15));
        nLab.setForeground(new Color(13, 13, 13));
        nLab.setHorizontalAlignment(SwingConstants.RIGHT);
        nLab.setText("n=");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        bWertePanel.add(nLab, gridBagConstraints);

        // The step count is shown but cannot be edited here; setBWerte fills it, and
        // startCalcThread reads it with Integer.parseInt to choose between the inline loop and the
        // background thread.
        nField.setEditable(false);
        nField.setBackground(Statics.sidebarBackColor);
        nField.setColumns(5);
        nField.setFont(new Font("Serif", Font.ITALIC, 15));
        nField.setHorizontalAlignment(JTextField.LEFT);
        nField.setToolTipText(gui_Strings.getString("nField_TIP"));
        nField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        nField.setEnabled(false);
        nField.setOpaque(true);
        nField.addFocusListener(new FocusAdapter() {
            @Override
			public void focusLost(FocusEvent evt) {
                textFieldFocusLost(evt);
            }
        });
        nField.addKeyListener(new KeyAdapter() {
            @Override
			public void keyReleased(KeyEvent evt) {
                TextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 2);
        bWertePanel.add(nField, gridBagConstraints);

        cancelPanel.setOpaque(false);
        cancelPanel.setLayout(new GridBagLayout());

        abbrBedLab.setForeground(new Color(13, 13, 13));
        abbrBedLab.setText(gui_Strings.getString("Abbrechen,_wenn:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        cancelPanel.add(abbrBedLab, gridBagConstraints);

        abbrBedField.setBackground(Statics.fieldBackColor);
        abbrBedField.setFont(new Font("Serif", Font.ITALIC, 15));
        abbrBedField.setToolTipText(gui_Strings.getString("abbBedField_TIP"));
        abbrBedField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        abbrBedField.setOpaque(true);
        abbrBedField.addFocusListener(new FocusAdapter() {
            @Override
			public void focusLost(FocusEvent evt) {
                textFieldFocusLost(evt);
            }
        });
        abbrBedField.addKeyListener(new KeyAdapter() {
            @Override
			public void keyReleased(KeyEvent evt) {
                TextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 4, 0, 2);
        cancelPanel.add(abbrBedField, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        // The stop-condition row sits inside bWertePanel below the four time fields, spanning
        // seven columns so that its text field can take the full width.
        bWertePanel.add(cancelPanel, gridBagConstraints);

        advOptionButton.setBackground(new Color(222, 222, 222));
        advOptionButton.setToolTipText(gui_Strings.getString("advOptionsButton_TIP"));
        advOptionButton.setBorderPainted(false);
        advOptionButton.setContentAreaFilled(false);
        advOptionButton.setMargin(new Insets(0, 0, 0, 0));
        advOptionButton.setPreferredSize(new Dimension(12, 12));
        advOptionButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                advOptionButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        bWertePanel.add(advOptionButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // The whole time-and-bounds block becomes row 5 of the sidebar; advOptionButton sits in
        // its row 6, just above the hidden options panel.
        add(bWertePanel, gridBagConstraints);
        zOptions.setOpaque(false);
        zOptions.setLayout(new GridBagLayout());

        auswahlCB.setForeground(new Color(13, 13, 13));
        auswahlCB.setText(gui_Strings.getString("nur_jeden"));
        auswahlCB.setToolTipText(gui_Strings.getString("auswahlCB_TIP"));
        auswahlCB.setContentAreaFilled(false);
        auswahlCB.setMargin(new Insets(0, 0, 0, 0));
        // Two listeners on purpose: the change listener only enables or disables the count field,
        // while the action listener, which fires on user clicks, marks the document as changed and
        // may recalculate.
        auswahlCB.addChangeListener(new ChangeListener() {
            @Override
			public void stateChanged(ChangeEvent evt) {
                auswahlCBStateChanged(evt);
            }
        });
        auswahlCB.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                auswahlCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        zOptions.add(auswahlCB, gridBagConstraints);

        auswahlField.setBackground(Statics.fieldBackColor);
        auswahlField.setColumns(5);
        auswahlField.setFont(new Font("Serif", Font.ITALIC, 15));
        // Default shown before any project loads; neu clears both advanced fields to empty text.
        auswahlField.setText("10");
        auswahlField.setToolTipText(gui_Strings.getString("auswahlField_TIP"));
        auswahlField.setEnabled(false);
        auswahlField.setOpaque(true);
        auswahlField.addFocusListener(new FocusAdapter() {
            @Override
			public void focusLost(FocusEvent evt) {
                textFieldFocusLost(evt);
            }
        });
        auswahlField.addKeyListener(new KeyAdapter() {
            @Override
			public void keyReleased(KeyEvent evt) {
                TextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 1, 4, 0);
        zOptions.add(auswahlField, gridBagConstraints);

        auswahlLab.setForeground(new Color(13, 13, 13));
        auswahlLab.setText(gui_Strings.getString("ten_Wert_verwenden"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 2);
        zOptions.add(auswahlLab, gridBagConstraints);

        ersteCB.setForeground(new Color(13, 13, 13));
        ersteCB.setText(gui_Strings.getString("die_ersten"));
        ersteCB.setToolTipText(gui_Strings.getString("ersteCB_TIP"));
        ersteCB.setContentAreaFilled(false);
        ersteCB.setMargin(new Insets(0, 0, 0, 0));
        ersteCB.addChangeListener(new ChangeListener() {
            @Override
			public void stateChanged(ChangeEvent evt) {
                ersteCBStateChanged(evt);
            }
        });
        ersteCB.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                ersteCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        zOptions.add(ersteCB, gridBagConstraints);

        ersteField.setBackground(Statics.fieldBackColor);
        ersteField.setColumns(5);
        ersteField.setFont(new Font("Serif", Font.ITALIC, 15));
        ersteField.setText("100");
        ersteField.setToolTipText(gui_Strings.getString("ersteField_TIP"));
        ersteField.setEnabled(false);
        ersteField.setMinimumSize(new Dimension(69, 22));
        ersteField.setOpaque(true);
        ersteField.addFocusListener(new FocusAdapter() {
            @Override
			public void focusLost(FocusEvent evt) {
                textFieldFocusLost(evt);
            }
        });
        ersteField.addKeyListener(new KeyAdapter() {
            @Override
			public void keyReleased(KeyEvent evt) {
                TextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 1, 0, 0);
        zOptions.add(ersteField, gridBagConstraints);

        ersteLab.setForeground(new Color(13, 13, 13));
        ersteLab.setText(gui_Strings.getString("Werte_auslassen"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 2);
        zOptions.add(ersteLab, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // The large vertical weight lets this last row absorb all spare height, so the panels
        // above stay packed at the top.
        gridBagConstraints.weighty = 10.0;
        add(zOptions, gridBagConstraints);
    }

	/**
	 * Shared key-release handler for the sidebar text fields. It handles Shift+Enter and Enter,
	 * then, only when the text really differs from the last committed text, records an undo step,
	 * rereads the values and updates that baseline.
	 */
	private void TextFieldKey(KeyEvent evt) {
		// Action keys such as arrows and function keys are ignored, so moving the caret never
		// records an undo step.
		if (evt.isActionKey()) {
			return;
		}
		// The cast relies on this handler being registered only on JTextComponent sources, which
		// holds for every listener set up in initComponents.
		JTextComponent tf = (JTextComponent) evt.getSource();
		// Shift+Enter starts a calculation from any field and returns before the undo and reread
		// steps below.
		if ((evt.getKeyCode() == KeyEvent.VK_ENTER) && ((evt.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0)) {
			startCalculation();
			return;
		}
		// Plain Enter moves focus on from single-line fields. The two multi-line areas are
		// excluded so that Enter keeps inserting a new line there.
		if ((evt.getKeyCode() == KeyEvent.VK_ENTER) && ((tf != dglField) && (tf != sWerteField))) {
			tf.transferFocus();
		}
		// Converts typed Greek input in the field before the comparison, so the stored baseline
		// holds the converted text.
		GreekLetterConstPanel.tfInputHook(tf);
		// The name holds the last committed text. If it matches, the key changed nothing, for
		// example Shift or Ctrl alone, and no undo step is recorded.
		if (tf.getName().equals(tf.getText())) {
			return;
		}
		// Must run before setName below, because the edit takes the old text from the name and the
		// new text from the field.
		document.getViewer().addEdit(new UndoableTextFieldEdit(tf, tf.getName(), tf.getText()));
		// Rereads every field into the model. The boolean result is ignored here, so parse errors
		// appear through the document's error display instead of stopping the handler.
		werteAuslesen(false);
		tf.setName(tf.getText());
		document.setChanged(true);
		// For multi-line areas the row count is set to the line count and the viewer is
		// revalidated, so the layout follows. For example, typing a fourth line into a three-row
		// area sets four rows.
		if (tf instanceof JTextArea) {
			int lines, rows;
			lines = ((JTextArea) tf).getLineCount();
			rows = ((JTextArea) tf).getRows();
			if ((lines != rows)) {
				((JTextArea) tf).setRows(lines);
				document.getViewer().validate();
			}
		}
	}

	/**
	 * New constants are numbered after the current slider count, with value 1.0 in the range 0.0
	 * to 2.0. With 0 to 8 sliders the name gets an underscore and passes through
	 * applySmartInputOnLoad, for example "C_1". From nine sliders on the plain form is used, so
	 * the tenth becomes "C10".
	 */
	private void addKonstButtonActionPerformed(ActionEvent evt) {
		if (sliderListe.size() < 9) {
			konstanteHinzu(GreekLetterConstPanel.applySmartInputOnLoad("C_" + (sliderListe.size() + 1)), 1.0, 0.0, 2.0);
		} else {
			konstanteHinzu("C" + (sliderListe.size() + 1), 1.0, 0.0, 2.0);
		}
		// Rereads all values so the new constant is bound in the parser before the next
		// evaluation.
		werteAuslesen(false);
	}

	/**
	 * Copies the checkbox into the inherited flag ersteWerteAuslassen and enables the count field
	 * only while it is ticked.
	 */
	private void ersteCBStateChanged(ChangeEvent evt) {
		ersteWerteAuslassen = ersteCB.isSelected();
		ersteField.setEnabled(ersteWerteAuslassen);
	}

	/**
	 * Shows or hides the advanced options. Hiding redraws the diagram, but showing them does not.
	 */
	private void advOptionButtonActionPerformed(ActionEvent evt) {
		zOptions.setVisible(advOptionButton.isSelected());
		if (!advOptionButton.isSelected()) {
			document.getDiagramm().redrawDiagram();
		}
	}

	/**
	 * Pure forwarding to the inherited handler, so panel changes are processed in Model.
	 */
	private void paramPanelPropChanged(PropertyChangeEvent evt) {
		parameterPanelPropertyChanged(evt);
	}

	/**
	 * Allows only ASCII letters, space, backspace, delete and backslash in the run-variable name.
	 * The backslash lets Greek names be typed in the form the templates use, such as \omega. Any
	 * other character beeps and is consumed, so it never reaches the field.
	 */
	private void variableTFKeyTyped(KeyEvent evt) {
		char c = evt.getKeyChar();
		if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c == ' ' || c == KeyEvent.VK_BACK_SPACE || c == KeyEvent.VK_DELETE || c == '\\'))) {
			Toolkit.getDefaultToolkit().beep();
			evt.consume();
		}
	}

	/**
	 * Runs after every key release, not only after a change. Unlike TextFieldKey it records no
	 * undo step and always marks the document as changed.
	 */
	private void variableTFKeyReleased(KeyEvent evt) {
		GreekLetterConstPanel.tfInputHook(variableTF);
		// Trims leading and trailing spaces, which the key filter lets through, so the name
		// written into labels and start values has none.
		variableTF.setText(variableTF.getText().trim());
		variableTFChanged();
		document.setChanged(true);
		werteAuslesen(false);
	}

	/**
	 * Runs on key typed, before the release handler, so the area grows in the same key stroke as a
	 * typed newline. It is registered only on dglField and sWerteField, so the casts below only
	 * ever see those two areas.
	 */
	private void TextFieldKeyTyped(KeyEvent evt) {
		JTextComponent tf = (JTextComponent) evt.getSource();
		if (tf == dglField) {
			int lines, rows;
			lines = ((JTextArea) tf).getLineCount();
			rows = ((JTextArea) tf).getRows();
			if ((lines != rows)) {
				((JTextArea) tf).setRows(lines);
				document.getViewer().validate();
			}
		}
		if (tf == sWerteField) {
			int lines, rows;
			lines = ((JTextArea) tf).getLineCount();
			rows = ((JTextArea) tf).getRows();
			if ((lines != rows)) {
				((JTextArea) tf).setRows(lines);
				document.getViewer().validate();
			}
		}
	}

	/**
	 * Opens the template menu just below and right of the button's top-left corner, at offset (5,
	 * 2).
	 */
	private void templMenuButtMousePressed(MouseEvent evt) {
		templateMenu.show(templMenuButt, 5, 2);
	}

	/**
	 * All template handlers follow one pattern. If the project has unsaved changes, a confirmation
	 * dialog appears and cancelling leaves everything as it was. Otherwise neu resets the model,
	 * the handler fills the fields and sliders, creates the coordinate systems, marks the project
	 * as unchanged and calculates at once.
	 */
	private void linWachstumMIActionPerformed(ActionEvent evt) {
		if (document.hasChanged()) {
			if (!new AutoDialog(document.getViewer().getWindow()).display(Statics.rBundle.getString("Neuanlage_eines_Projekts."), Statics.rBundle.getString("Das_aktuelle_Projekt_wurde_bearbeitet,_die_Aenderungen_gehen_verloren!"), Statics.rBundle.getString("Weiter"), Statics.rBundle.getString("Abbrechen"))) {
				return;
			}
		}
		neu();
		setVariable("t");
		// The header line comes from the bundle and the "#" part is a comment, which modellParsen
		// cuts off before parsing.
		setModelField(gui_Strings.getString("-_Modellgleichungen_-") + "\nx' = c\t# Änderung ist konstant c");
		setSWerteField("x(t_0) = 0");
		sliderListe.clear();
		konstanteHinzu("c", 1.0, 0.0, 5.0);
		// Start 0, span 10, the step as the text "0,1" and 100 steps. The strings go unchanged
		// into the fields and their undo baselines.
		setBWerte("0", "10", "0,1", "100");
		// One coordinate system for a single state variable. The two-dimensional templates ask for
		// two and the 3D Newton template for three.
		document.getDiagramm().createKSysteme(1, false, true);
		// Cleared after the fields are filled, because the setters above may flag the document as
		// changed, and a freshly loaded template should count as unmodified.
		document.setChanged(false);
		// Computes at once, so the template opens with a finished table and diagram.
		startCalculation();
	}

	private void expWachstumActionPerformed(ActionEvent evt) {
		if (document.hasChanged()) {
			if (!new AutoDialog(document.getViewer().getWindow()).display(Statics.rBundle.getString("Neuanlage_eines_Projekts."), Statics.rBundle.getString("Das_aktuelle_Projekt_wurde_bearbeitet,_die_Aenderungen_gehen_verloren!"), Statics.rBundle.getString("Weiter"), Statics.rBundle.getString("Abbrechen"))) {
				return;
			}
		}
		neu();
		setVariable("t");
		setModelField(gui_Strings.getString("-_Modellgleichungen_-") + "\nx' = c*x \t# Änderung ist prop. zu x");
		setSWerteField("x(t_0) = 1");
		sliderListe.clear();
		konstanteHinzu("c", 0.5, -1.0, 1.0);
		setBWerte("0", "10", "0,1", "100");
		document.getDiagramm().createKSysteme(1, false, true);
		document.setChanged(false);
		startCalculation();
	}

	/**
	 * Two coupled scalar equations, x' = -c*y and y' = c*x, so the state has two components and
	 * two coordinate systems are created.
	 */
	private void schwingungMIActionPerformed(ActionEvent evt) {
		if (document.hasChanged()) {
			if (!new AutoDialog(document.getViewer().getWindow()).display(Statics.rBundle.getString("Neuanlage_eines_Projekts."), Statics.rBundle.getString("Das_aktuelle_Projekt_wurde_bearbeitet,_die_Aenderungen_gehen_verloren!"), Statics.rBundle.getString("Weiter"), Statics.rBundle.getString("Abbrechen"))) {
				return;
			}
		}
		neu();
		setVariable("t");
		// Each equation goes on its own line, so modellParsen treats them as separate statements.
		// Putting them on one line would need a ";" between them.
		setModelField(gui_Strings.getString("-_Modellgleichungen_-") + "\nx' = -c*y" + "\ny' = c*x");
		setSWerteField("x(t_0) = 1" + "\ny(t_0) = 0");
		konstanteHinzu("c", 0.5, 0.01, 1.0);
		setBWerte("0", "10", "0,1", "100");
		document.getDiagramm().createKSysteme(2, false, true);
		document.setChanged(false);
		startCalculation();
	}

	/**
	 * The definitions section after the equations binds a to the slider constant a_0. modellParsen
	 * stores such plain definitions in defNameList and parserNodeList.
	 */
	private void kin1MIActionPerformed(ActionEvent evt) {
		if (document.hasChanged()) {
			if (!new AutoDialog(document.getViewer().getWindow()).display(Statics.rBundle.getString("Neuanlage_eines_Projekts."), Statics.rBundle.getString("Das_aktuelle_Projekt_wurde_bearbeitet,_die_Aenderungen_gehen_verloren!"), Statics.rBundle.getString("Weiter"), Statics.rBundle.getString("Abbrechen"))) {
				return;
			}
		}
		neu();
		setVariable("t");
		setModelField(gui_Strings.getString("-_Modellgleichungen_-") + "\ns' = v   #Änderung des Weges ist Geschw." + "\nv' = a   #Änderung der Geschw. ist Beschl."
				+ "\n" + gui_Strings.getString("-_Definitionen_-") + "\na = a_0");
		konstanteHinzu("a_0", 0.5, -1.0, 1.0);
		setSWerteField("s(t_0) = 0" + "\nv(t_0)=0");
		setBWerte("0", "10", "0,1", "100");
		document.getDiagramm().createKSysteme(1, false, true);
		document.setChanged(false);
		startCalculation();
	}

	/**
	 * Four scalar states, x, y, vx and vy, with the constant accelerations c_1 and c_2 added as
	 * sliders.
	 */
	private void kin2MIActionPerformed(ActionEvent evt) {
		if (document.hasChanged()) {
			if (!new AutoDialog(document.getViewer().getWindow()).display(Statics.rBundle.getString("Neuanlage_eines_Projekts."), Statics.rBundle.getString("Das_aktuelle_Projekt_wurde_bearbeitet,_die_Aenderungen_gehen_verloren!"), Statics.rBundle.getString("Weiter"), Statics.rBundle.getString("Abbrechen"))) {
				return;
			}
		}
		neu();
		setVariable("t");
		setModelField(gui_Strings.getString("-_Modellgleichungen_-") + "\nx' = vx" + "\ny' = vy" + "\nvx' = ax" + "\nvy' = ay" + "\n" + gui_Strings.getString("-_Definitionen_-") + "\nax = c_1" + "\nay = c_2");
		konstanteHinzu("c_1", 0.5, -1.0, 1.0);
		konstanteHinzu("c_2", 0.1, -1.0, 1.0);
		setSWerteField("x(t_0) = 0" + "\ny(t_0) = 0" + "\nvx(t_0)=0" + "\nvy(t_0)=0");
		setBWerte("0", "10", "0,1", "100");
		document.getDiagramm().createKSysteme(2, false, true);
		document.setChanged(false);
		startCalculation();
	}

	/**
	 * Like the one-dimensional kinematics template, but the acceleration is written as F / m, with
	 * m = 1 and F taken from slider F_0.
	 */
	private void newton1dMIActionPerformed(ActionEvent evt) {
		if (document.hasChanged()) {
			if (!new AutoDialog(document.getViewer().getWindow()).display(Statics.rBundle.getString("Neuanlage_eines_Projekts."), Statics.rBundle.getString("Das_aktuelle_Projekt_wurde_bearbeitet,_die_Aenderungen_gehen_verloren!"), Statics.rBundle.getString("Weiter"), Statics.rBundle.getString("Abbrechen"))) {
				return;
			}
		}
		neu();
		setVariable("t");
		setModelField(gui_Strings.getString("-_Modellgleichungen_-") + "\ns' = v" + "\nv' = F / m" + "\n" + gui_Strings.getString("-_Definitionen_-") + "\nm = 1" + "\nF = F_0");
		konstanteHinzu("F_0", 0.5, -1.0, 1.0);
		setSWerteField("s(t_0) = 0" + "\nv(t_0)=0");
		setBWerte("0", "10", "0,1", "100");
		document.getDiagramm().createKSysteme(1, false, true);
		document.setChanged(false);
		startCalculation();
	}

	/**
	 * Two-dimensional version with Fx and Fy driven by the sliders c_1 and c_2, and the mass fixed
	 * by the definition m = 1.
	 */
	private void newton2dMIActionPerformed(ActionEvent evt) {
		if (document.hasChanged()) {
			if (!new AutoDialog(document.getViewer().getWindow()).display(Statics.rBundle.getString("Neuanlage_eines_Projekts."), Statics.rBundle.getString("Das_aktuelle_Projekt_wurde_bearbeitet,_die_Aenderungen_gehen_verloren!"), Statics.rBundle.getString("Weiter"), Statics.rBundle.getString("Abbrechen"))) {
				return;
			}
		}
		neu();
		setVariable("t");
		setModelField(gui_Strings.getString("-_Modellgleichungen_-") + "\nx' = vx" + "\ny' = vy" + "\nvx' = Fx / m" + "\nvy' = Fy / m" + "\n" + gui_Strings.getString("-_Definitionen_-") + "\nm = 1"
				+ "\nFx = c_1" + "\nFy = c_2");
		konstanteHinzu("c_1", 0.5, -1.0, 1.0);
		konstanteHinzu("c_2", 0.5, -1.0, 1.0);
		setSWerteField("x(t_0) = 0" + "\ny(t_0) = 0" + "\nvx(t_0)=0" + "\nvy(t_0)=0");
		setBWerte("0", "10", "0,1", "100");
		document.getDiagramm().createKSysteme(2, false, true);
		document.setChanged(false);
		startCalculation();
	}

	/**
	 * Uses vector states r and v written as [a | b | c], with two statements on one line separated
	 * by ";". The start values are vectors too, so startwerteParsen can set each equation's size
	 * to 3.
	 */
	private void newton3dMIActionPerformed(ActionEvent evt) {
		if (document.hasChanged()) {
			if (!new AutoDialog(document.getViewer().getWindow()).display(Statics.rBundle.getString("Neuanlage_eines_Projekts."), Statics.rBundle.getString("Das_aktuelle_Projekt_wurde_bearbeitet,_die_Aenderungen_gehen_verloren!"), Statics.rBundle.getString("Weiter"), Statics.rBundle.getString("Abbrechen"))) {
				return;
			}
		}
		neu();
		setVariable("t");
		setModelField(gui_Strings.getString("-_Modellgleichungen_-") + "\nr' = [vx | vy | vz] ; v' = [ax | ay | az]" + "\na = F/m                # Newton-II" + "\n" + gui_Strings.getString("-_Definitionen_-")
				+ "\nF = [ c_1 | c_2 | c_3 ]" + "\nm = 1");
		konstanteHinzu("c_1", 0.5, -1.0, 1.0);
		konstanteHinzu("c_2", 0.5, -1.0, 1.0);
		konstanteHinzu("c_3", 0.5, -1.0, 1.0);
		setSWerteField("r(t_0) = [ 0 | 0 | 0 ]" + "\nv(t_0) = [ 0 | 0 | 0 ]");
		setBWerte("0", "10", "0,1", "100");
		// The extra definitions give scalar names for every vector component, for example x as
		// r[1], so single components can be picked as plot axes.
		zdefs.neueVariable("x", "r[1]");
		zdefs.neueVariable("y", "r[2]");
		zdefs.neueVariable("z", "r[3]");
		zdefs.neueVariable("vx", "v[1]");
		zdefs.neueVariable("vy", "v[2]");
		zdefs.neueVariable("vz", "v[3]");
		zdefs.neueVariable("ax", "a[1]");
		zdefs.neueVariable("ay", "a[2]");
		zdefs.neueVariable("az", "a[3]");
		this.document.getDiagramm().createKSysteme(3, false, true);
		document.setChanged(false);
		startCalculation();
	}

	/**
	 * Angle and angular velocity as states, with x and y derived from them as a point on a circle
	 * of radius r. The step is 0,05 instead of 0,1.
	 */
	private void rotMIActionPerformed(ActionEvent evt) {
		if (document.hasChanged()) {
			if (!new AutoDialog(document.getViewer().getWindow()).display(Statics.rBundle.getString("Neuanlage_eines_Projekts."), Statics.rBundle.getString("Das_aktuelle_Projekt_wurde_bearbeitet,_die_Aenderungen_gehen_verloren!"), Statics.rBundle.getString("Weiter"), Statics.rBundle.getString("Abbrechen"))) {
				return;
			}
		}
		neu();
		setVariable("t");
		setModelField(gui_Strings.getString("-_Modellgleichungen_-") + "\n\\phi' = \\omega" + "\n\\omega' = \\alpha" + "\n" + gui_Strings.getString("-_Definitionen_-") + "\nr = 1" + "\nx = r*sin(\\omega*t)"
				+ "\ny = r*cos(\\omega*t)");
		konstanteHinzu("\\alpha", 0.0, -1.0, 1.0);
		setSWerteField("\\phi(t_0) = 0" + "\n\\omega(t_0) = 1");
		setBWerte("0", "10", "0,05", "100");
		document.getDiagramm().createKSysteme(1, false, true);
		// The first coordinate system is set to plot y against x instead of its default axes,
		// without triggering an update before the calculation.
		document.getDiagramm().koordinatensysteme.get(0).setAuftragungsStringsOhneUpdate("x", "y");
		document.setChanged(false);
		startCalculation();
	}

	/**
	 * Opens the additional-definitions dialog, then refreshes the label and button, whose text
	 * depends on how many definitions now exist.
	 */
	private void zusatzDefsButtonActionPerformed(ActionEvent evt) {
		zdefs.zeige();
		setZusatzDefsButton(zusatzDefsLabel, zusatzDefsButton);
	}

	private void textFieldFocusLost(FocusEvent evt) {
	}

	private void auswahlCBStateChanged(ChangeEvent evt) {
		auswahlField.setEnabled(auswahlCB.isSelected());
	}

	/**
	 * Recalculates on a user click only if automatic calculation is on and all fields reread
	 * without error. The document is marked as changed either way.
	 */
	private void ersteCBActionPerformed(ActionEvent evt) {
		if (document.autoCalc) {
			if (werteAuslesen(false)) {
				document.getModel().startCalculation();
			}
		}
		document.setChanged(true);
	}

	/**
	 * Same rule as for the skip-first checkbox: recalculate only when automatic calculation is on
	 * and rereading succeeds.
	 */
	private void auswahlCBActionPerformed(ActionEvent evt) {
		if (document.autoCalc) {
			if (werteAuslesen(false)) {
				document.getModel().startCalculation();
			}
		}
		document.setChanged(true);
	}

	/**
	 * Sets the rows to the line count but never below three, for example two lines still give
	 * three rows.
	 */
	private void tfCaretPositionChanged(InputMethodEvent evt) {
		JTextArea tf = (JTextArea) evt.getSource();
		int cnt = tf.getLineCount();
		if (cnt < 3) {
			cnt = 3;
		}
		tf.setRows(cnt);
	}

	/**
	 * The Greek popup inserts text without key events, so the model must be reread here to see the
	 * new letter.
	 */
	private void dglFieldPropertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("GreekInserted")) {
			werteAuslesen(false);
		}
	}

	/**
	 * Hover feedback only: the rollover colour while the pointer is over the button, and the
	 * normal colour when it leaves.
	 */
	private void zusatzDefsButtonMouseEntered(MouseEvent evt) {
		zusatzDefsButton.setBackground(Statics.sidebarBackButtColor_ro);
	}

	private void zusatzDefsButtonMouseExited(MouseEvent evt) {
		zusatzDefsButton.setBackground(Statics.sidebarButtColor);
	}

	/**
	 * Only the Greek-letter insertion is handled; other property changes on the field are ignored.
	 */
	private void variableTFPropertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("GreekInserted")) {
			variableTFChanged();
		}
	}

	/**
	 * Iteration template: N<next> = N<prev> + NRate*dt. modellParsen recognises the next-index
	 * suffix and switches verfahren to 5, so the values come from repeated evaluation instead of a
	 * differential-equation solver.
	 */
	private void eulerMIActionPerformed(ActionEvent evt) {
		if (document.hasChanged()) {
			if (!new AutoDialog(document.getViewer().getWindow())
			.display(
					  Statics.rBundle.getString("Neuanlage_eines_Projekts."),
					  Statics.rBundle.getString("Das_aktuelle_Projekt_wurde_bearbeitet,_die_Aenderungen_gehen_verloren!"),
					  Statics.rBundle.getString("Weiter"),
					  Statics.rBundle.getString("Abbrechen"))) {
				return;
			}
		}
		neu();
		setVariable("t");
		// The definition NRate = \alpha*N<prev> reads the previous value through the suffix, which
		// matches how addModelVarsToParser binds the state in iteration mode.
		setModelField(gui_Strings.getString("-_Modellgleichungen_-") + "\nN" + indexNextStr + " = N" + indexPrevStr + " + NRate*dt" + "\n" + gui_Strings.getString("-_Definitionen_-") + "\nNRate = \\alpha*N" + indexPrevStr);
		konstanteHinzu("\\alpha", 0.5, 0.0, 1.0);
		setSWerteField("N(t_0) = 0,1");
		setBWerte("0", "10", "0,1", "100");
		document.getDiagramm().createKSysteme(1, false, true);
		document.setChanged(false);
		startCalculation();
	}

	/**
	 * Applies a new run-variable name typed by the user. It updates the three time labels and
	 * renames the start-time reference in the start-value text.
	 */
	private void variableTFChanged() {
		String oldvar = varName;
		varName = variableTF.getText();
		t0Lab.setText(varName + "₀=");
		deltatLab.setText("\u0394" + varName + "=");
		dtLab.setText("d" + varName + "=");
		// Every bracket is swapped for guillemets first, so the pattern below contains no regex
		// group characters.
		String s = sWerteField.getText().replace("(", "«").replace(")", "»");
		// Builds a pattern for the old name with subscript zero inside guillemets. For example,
		// with old "t" and new "x", "s(t₀)=0" becomes "s«t₀»=0" and then "s(x₀)=0".
		String regex = "«" + oldvar + "₀»";
		setSWerteField(s.replaceAll(regex, "(" + varName + "₀)"));
	}

	private javax.swing.JMenuItem eulerMI;
	private javax.swing.JCheckBox auswahlCB;
	private javax.swing.JTextField auswahlField;
	private javax.swing.JLabel auswahlLab;
	private javax.swing.JScrollPane dglSPane;
	private javax.swing.JCheckBox ersteCB;
	private javax.swing.JTextField ersteField;
	private javax.swing.JLabel ersteLab;
	private javax.swing.JTextField t0Field;
	private javax.swing.JScrollPane sWerteSPane;
	private javax.swing.JLabel startwerteLabel;
	private javax.swing.JPanel paramPanel;
	private javax.swing.JLabel varLabel;
	private javax.swing.JButton templMenuButt;
	private javax.swing.JButton addKonstButton;
	private javax.swing.JPopupMenu templateMenu;
	private javax.swing.JPanel bWertePanel;
	private javax.swing.JToggleButton advOptionButton;
	private javax.swing.JPanel zOptions;
	private javax.swing.JLabel zusatzDefsLabel;
	private javax.swing.JLabel modellLabel;
	private javax.swing.JPanel eqPanel;
	/**
	 * Protected rather than private, so subclasses in the same package can reach the model text
	 * area.
	 */
	protected javax.swing.JTextArea dglField;
	private javax.swing.JTextField variableTF;
	/**
	 * Protected like the model area; it holds the start values as lines of the form name(t₀) =
	 * value.
	 */
	protected javax.swing.JTextArea sWerteField;
	private javax.swing.JPanel cancelPanel;
	private javax.swing.JLabel abbrBedLab;
	private javax.swing.JTextField abbrBedField;
	private javax.swing.JPanel zDefsPanel;
	private javax.swing.JButton zusatzDefsButton;
	private javax.swing.JLabel t0Lab;
	private javax.swing.JLabel nLab;
	private javax.swing.JTextField nField;
	private javax.swing.JMenuItem expWachstum;
	private javax.swing.JMenuItem linWachstumMI;
	private javax.swing.JMenuItem kin1MI;
	private javax.swing.JLabel dtLab;
	private javax.swing.JTextField dtField;
	private javax.swing.JLabel deltatLab;
	private javax.swing.JTextField deltatField;
	private javax.swing.JMenuItem rotMI;
	private javax.swing.JMenuItem schwingungMI;
	private javax.swing.JMenuItem newton3dMI;
	private javax.swing.JMenuItem newton2dMI;
	private javax.swing.JMenuItem newton1dMI;
	private javax.swing.JMenuItem kin2MI;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JPopupMenu.Separator jSeparator2;
	private javax.swing.JPopupMenu.Separator jSeparator3;
	private javax.swing.JPopupMenu.Separator jSeparator4;

	/**
	 * Switches between editing and read-only display. In read-only mode the template button is
	 * hidden, the sliders cannot be edited, and the model area takes the sidebar colour and a
	 * border in that colour, so it looks like plain text.
	 */
	@Override
	public void setEditierbar(boolean edbar) {
		editierbar = edbar;
		// Hiding the template button stops a read-only project from being replaced through the
		// template menu.
		templMenuButt.setVisible(edbar);
		variableTF.setEditable(edbar);
		dglField.setEditable(edbar);
		setZusatzDefsButton(zusatzDefsLabel, zusatzDefsButton);
		addKonstButton.setEnabled(edbar);
		sliderListe.forEach(slider -> {
			slider.setEditable(edbar);
		});
		// Restores the border saved in the constructor and the normal field colour. Without the
		// saved border an editable project would keep the invisible read-only frame.
		if (edbar) {
			dglSPane.setBorder(saveSPaneBorder);
			dglField.setBackground(Statics.fieldBackColor);
		} else {
			dglSPane.setBorder(BorderFactory.createLineBorder(Statics.sidebarBackColor));
			dglField.setBackground(Statics.sidebarBackColor);
		}
	}

	/**
	 * Refreshes the additional-definitions row using this panel's own label and button.
	 */
	@Override
	public void setZusatzDefsButton() {
		setZusatzDefsButton(zusatzDefsLabel, zusatzDefsButton);
	}

	@Override
	public JButton getAddKonstButton() {
		return addKonstButton;
	}

	@Override
	public JTextField getErsteField() {
		return ersteField;
	}

	/**
	 * Writes computed values back into the start-value field. values[0] is the start time and the
	 * state components follow from index 1 in the order of modelEquations. For example, with s
	 * scalar and r of size 3, the values {0, 2, 1, NaN, 3} give "s(t₀) = 2" and "r(t₀) = [1|0|3]".
	 */
	@Override
	public void startwerteSetzen(double[] values) {
		String s = "";
		// A NaN start time leaves the start-time field unchanged.
		if (!Double.isNaN(values[0])) {
			t0Field.setText(Statics.doubleToString(values[0]));
		}
		// Without equations only the start time is set; the start-value text stays as it is.
		if (modelEquations.size() < 1) {
			return;
		}
		try {
			// Starts at 1 because index 0 of values holds the time, not a state component.
			int zaehler = 1;
			for (ModelEquation meq : modelEquations) {
				s += meq.modelVariable + "(" + this.varName + "₀) = ";
				// A scalar NaN is written as 0, and so is a NaN inside a vector, so the text
				// always parses back to numbers.
				if (meq.size == 1) {
					if (Double.isNaN(values[zaehler])) {
						s += "0" + "\n";
					} else {
						s += Statics.doubleToString(values[zaehler]) + "\n";
					}
				} else {
					// Vectors are written with "|" between entries, the same form the templates
					// use for start values.
					s += "[";
					for (int i = 0; i < meq.size; i++) {
						if (Double.isNaN(values[zaehler + i])) {
							s += "0";
						} else {
							s += Statics.doubleToString(values[zaehler + i]);
						}
						if (i < meq.size - 1) {
							s += "|";
						}
					}
					s += "]" + "\n";
				}
				// Advances by the equation's size, so the next equation reads its components right
				// after this one's.
				zaehler += meq.size;
			}
		} catch (Exception e) {
		}
		// Cuts off the final newline. An exception in the loop, for example from a too short
		// array, ends it early and the text built so far is still written.
		setSWerteField(s.substring(0, s.length() - 1));
	}

	@Override
	public JPanel getParamPanel() {
		return paramPanel;
	}

	/**
	 * Rescales the fonts and fixed sizes after the GUI scale changes. Labels get an extra factor
	 * of 0.98 and fields 1.05 whenever the scale is not 1. For example, with a base label size of
	 * 12 and scale 1.5, labels get 12 * 1.5 * 0.98 = 17.64.
	 */
	@Override
	public void panelResized() {
		// statics
		float scale = Statics.prefsDialog.guiScale;
		// At scale 1 the correction factor is exactly 1, so the base sizes apply unchanged.
		float newLabFontSize = Statics.labelFontSize * scale * (scale == 1 ? 1 : 0.98f);
		float newMathLabFontSize = Statics.mathFontSize * scale;
		float newFieldFontSize = Statics.mathFontSize * scale * (scale == 1 ? 1 : 1.05f);

		// komponenten
		compChangeFont(modellLabel, newLabFontSize);
		compChangeFont(varLabel, newLabFontSize);
		compChangeFont(variableTF, newFieldFontSize);
		compChangeFont(dglField, newFieldFontSize);
		compChangeFont(zusatzDefsLabel, newLabFontSize);
		// The button's preferred size scales with the GUI as well, from 110 by 16 pixels at scale
		// 1, since its size is fixed rather than set by the layout.
		zusatzDefsButton.setPreferredSize(new Dimension((int) (110 * scale), (int) (16 * scale)));
		compChangeFont(zusatzDefsButton, 11f * scale);
		sliderListe.forEach(slider -> slider.resize(scale));
		compChangeFont(startwerteLabel, newLabFontSize);
		compChangeFont(sWerteField, newFieldFontSize);

		compChangeFont(t0Lab, newMathLabFontSize);
		t0Lab.setPreferredSize(new Dimension((int) (40 * scale), (int) (22 * scale)));
		compChangeFont(t0Field, newFieldFontSize);
		compChangeFont(deltatLab, newMathLabFontSize);
		deltatLab.setPreferredSize(new Dimension((int) (40 * scale), (int) (22 * scale)));
		compChangeFont(deltatField, newFieldFontSize);
		compChangeFont(dtLab, newMathLabFontSize);
		dtLab.setPreferredSize(new Dimension((int) (40 * scale), (int) (22 * scale)));
		compChangeFont(dtField, newFieldFontSize);
		compChangeFont(nLab, newMathLabFontSize);
		nLab.setPreferredSize(new Dimension((int) (40 * scale), (int) (22 * scale)));
		compChangeFont(nField, newFieldFontSize);

		compChangeFont(abbrBedLab, newLabFontSize);
		compChangeFont(abbrBedField, newFieldFontSize);
		compChangeFont(auswahlCB, newLabFontSize);
		compChangeFont(auswahlField, newFieldFontSize);
		compChangeFont(auswahlLab, newLabFontSize);
		compChangeFont(ersteCB, newLabFontSize);
		compChangeFont(ersteField, newFieldFontSize);
		compChangeFont(ersteLab, newLabFontSize);
	}

	/**
	 * deriveFont keeps the family and style and changes only the point size.
	 */
	private void compChangeFont(final JComponent comp, final float newSize) {
		comp.setFont(comp.getFont().deriveFont(newSize));
	}

	/**
	 * Computes the derivatives ys for time t and state y. The run variable and each state variable
	 * are bound in the parser, scalars directly and vectors as a Vector of size consecutive y
	 * entries, and then every right-hand side is evaluated. y and ys share one layout: with x
	 * scalar and v of size 3, y[0] is x and y[1..3] is v. Unlike table rows, there is no time
	 * column at index 0.
	 */
	@Override
	public void dgl(final double t, final double[] y, final double[] ys) throws Exception {
		int zaehler = 0;
		try {
			// In iteration mode the state is not rebound here, so the evaluation uses whatever
			// bindings are current.
			if (verfahren != 5) {
				parser.addVariable(varName, t);
				for (int j=0; j < modelEquations.size(); j++) {
					ModelEquation meq = modelEquations.get(j);
					if (meq.size == 1) {
						parser.addVariable(meq.modelVariable, y[zaehler]);
					} else {
						// Builds the vector binding from the consecutive y entries of this
						// equation. Vector-valued right-hand sides are read back the same way
						// below.
						Vector<Double> vec = new Vector<>();
						for (int i = 0; i < meq.size; i++) {
							vec.add(y[zaehler + i]);
						}
						parser.addVariable(meq.modelVariable, vec);
					}
					zaehler += meq.size;
				}
			}
			// Restarts the index so the results go into ys in the same layout that y was read in.
			zaehler = 0;
			for (int j=0; j < modelEquations.size(); j++) {
				ModelEquation meq = modelEquations.get(j);
				if (meq.size == 1) {
					ys[zaehler] = (double) parser.evaluate(meq.modelVarNode);
				} else {
					// A vector result fills vec.size() entries starting at zaehler. The index then
					// moves on by meq.size, so the two must agree, which doTestCalculations checks
					// beforehand.
					Vector<Double> vec = (Vector<Double>) parser.evaluate(meq.modelVarNode);
					for (int i = 0; i < vec.size(); i++) {
						ys[zaehler + i] = vec.get(i);
					}
				}
				zaehler += meq.size;
			}
		} catch (ClassCastException e) {
			// A ClassCastException whose message mentions "Complex" becomes a readable message
			// about a complex number, for example from the square root of a negative value. Any
			// other cast error is rethrown unchanged.
			if (e.getMessage().contains("Complex")) {
				throw new Exception("Es ist eine komplexe Zahl bei der Berechnung aufgetreten (z.B. Wurzel aus neg. Zahl).");
			} else {
				throw e;
			}
		}
	}

	/**
	 * Resets the panel to an empty project. Parse state, method, accuracy, run variable, model
	 * text, definitions, sliders, start values, time bounds, advanced options and the old value
	 * table are all cleared.
	 */
	@Override
	public void neu() {
		defNameList.clear();
		modelEquations.clear();
		// Method 2 is the default. getDataString names method 2 as standard Runge-Kutta.
		verfahren = 2;
		genauigkeit = 0.0001;
		setEditierbar(true);
		setVariable("t");
		setModelField("");
		zdefs.loeschen();
		// The slider list must be empty before the panel is rebuilt, otherwise the old slider
		// components would be laid out again.
		sliderListe.clear();
		updateParamPanel(paramPanel, addKonstButton);
		setSWerteField("");
		setBWerte("0", "10", "0,1", "100");
		abbrBedField.setText("");
		// The names are cleared together with the texts. They hold the last committed text, so
		// TextFieldKey treats the next edit as a change from empty.
		abbrBedField.setName("");
		auswahlCB.setSelected(false);
		auswahlField.setText("");
		auswahlField.setName("");
		ersteCB.setSelected(false);
		ersteField.setText("");
		ersteField.setName("");
		// Drops the kept comparison table, so generierePlotArray draws only fresh results.
		werteAltAnzahl = 0;
		wertetabelleAlt = new double[0][0];
		document.setLoadedToVariables();
		document.clearDefaultAuftragungsStrings();
		// Runs last because the setters above may mark the document as changed.
		document.setChanged(false);
	}

	/**
	 * Prepares the value table and fills row 0. Column 0 is the start time, the initial values of
	 * all equations follow in equation order, and extra custom-table columns start at WERTENVAR,
	 * which is dimension + 1. For example, with dimension 4 the first extra column is index 5.
	 */
	@Override
	public boolean initWertetabelle() {
		// createWertetabelle is inherited; if it fails nothing is written and the table stays
		// unusable.
		if (!createWertetabelle()) {
			return false;
		}
		try {
			// Starts at column 1 because column 0 holds the time.
			int zaehler = 1;
			wertetabelle[0][0] = tAnfang;
			for (int j=0; j < modelEquations.size(); j++) {
				ModelEquation meq = modelEquations.get(j);
				// Throws if an equation's initialValues is shorter than its size. The catch below
				// detects this through "arraycopy" in the message and points the user at the
				// vector definitions.
				System.arraycopy(meq.initialValues, 0, wertetabelle[0], zaehler, meq.size);
				zaehler += meq.size;
			}
			// Must be set before addModelVarsToParser, which returns without binding anything
			// while werteAnzahl is 0 or less.
			werteAnzahl = 1;
			addModelVarsToParser(wertetabelle[0]);
		} catch (Exception ex) {
			// Either error leaves werteAnzahl at 0 and returns false, so no solver step runs on a
			// half-filled row 0.
			if (ex.getMessage().contains("arraycopy")) {
				document.errorMsg(gui_Strings.getString("Fehler_beim_Berechnen_der_Wertetabelle!"), gui_Strings.getString("Check_vector_definitions."), dglField, false);
			} else {
				document.errorMsg(gui_Strings.getString("Fehler_beim_Berechnen_der_Wertetabelle!"), Statics.translateErrMsg(ex.getMessage()), dglField, false);
			}
			werteAnzahl = 0;
			return false;
		}
		// Each extra column expression is evaluated with the row-0 bindings made just above. A
		// failure only warns and stores NaN, so the table is still created.
		for (int i = 0; i < document.getCustomTable().extraSpaltenNamen.size(); i++) {
			try {
				Node node = parser.parse(GreekLetterConstPanel.refactorStr(document.getCustomTable().extraSpaltenNamen.get(i)));
				parser.preprocess(node);
				wertetabelle[0][WERTENVAR + i] = (double) parser.evaluate(node);
			} catch (Exception ex) {
				document.warningMsg(rBundle.getString("Fehler_beim_Berechnen_der_Wertetabelle!"), Statics.translateErrMsg(ex.getMessage()));
				wertetabelle[0][WERTENVAR + i] = Double.NaN;
			}
		}
		// Set again because the extra-column loop runs after the try block that first set it.
		werteAnzahl = 1;
		return true;
	}

	/**
	 * Compiles one derivative equation into meq. The right-hand side is everything after the first
	 * "=", and a blank right-hand side is rejected. For vector equations, helper definitions
	 * name_i and name_deriv_i are added for each component i, so single components can be used by
	 * name.
	 */
	private void parseDGL(ModelEquation meq, String s) throws Exception {
		String rhs = s.substring(s.indexOf("=") + 1);
		// An empty right side, as in "x_deriv =", reports the same message as a wrong number of
		// "=".
		if (rhs.isBlank()) {
			throw new Exception(gui_Strings.getString("Es_muss_genau_ein_'gleich'_angegeben_werden!"));
		}
		Node node = parser.parse(rhs);
		parser.preprocess(node);
		meq.modelVarNode = node;
		try {
			// Counts the comma-separated entries between the first "[" and the first "]". For
			// example, "[vy, vx]" gives 2. With no brackets, indexOf returns -1 and substring
			// throws, which the catch turns into size 1.
			String[] ss = rhs.substring(rhs.indexOf("[") + 1, rhs.indexOf("]")).split(",");
			meq.size = ss.length;
			meq.initialValues = new double[meq.size];
			for (int i = 1; i < meq.size + 1; i++) {
				// Defines, for example for i = 2, r_2 = r[2] and r_deriv_2 = r_deriv[2], so
				// component names can serve as axes or in other expressions.
				parser.preprocess(parser.parse(meq.modelVariable + "_" + i + "=" + meq.modelVariable + "[" + i + "]"));
				parser.preprocess(parser.parse(meq.modelVariable + "_deriv_" + i + "=" + meq.modelVariable + "_deriv[" + i + "]"));
			}
		} catch (StringIndexOutOfBoundsException ex) {
			// Keeps the old initialValues array. startwerteParsen only replaces it when a vector
			// start value arrives.
			meq.size = 1;
		}
		// The whole statement is also given to the parser, so name_deriv itself becomes a defined
		// variable.
		parser.preprocess(parser.parse(s));
	}

	/**
	 * Compiles one iteration equation like parseDGL, with two differences: no _deriv helpers are
	 * created, and the plain variable name is defined as the value under the previous-index
	 * suffix.
	 */
	private ModelEquation parseIteration(ModelEquation meq, String s) throws Exception {
		String rhs = s.substring(s.indexOf("=") + 1);
		if (rhs.isBlank()) {
			throw new Exception(gui_Strings.getString("Es_muss_genau_ein_'gleich'_angegeben_werden!"));
		}
		Node node = parser.parse(rhs);
		parser.preprocess(node);
		meq.modelVarNode = node;
		try {
			String[] ss = rhs.substring(rhs.indexOf("[") + 1, rhs.indexOf("]")).split(",");
			meq.size = ss.length;
			meq.initialValues = new double[meq.size];
			for (int i = 1; i < meq.size + 1; i++) {
				parser.preprocess(parser.parse(meq.modelVariable + "_" + i + "=" + meq.modelVariable + "[" + i + "]"));
			}
		} catch (StringIndexOutOfBoundsException ex) {
			meq.size = 1;
		}
		// Makes the plain name, for example N, an alias for its previous value, so expressions may
		// use either form.
		parser.preprocess(parser.parse(meq.modelVariable + "=" + meq.modelVariable + indexPrevStr));
		parser.preprocess(parser.parse(s));
		return meq;
	}

	/**
	 * Parses the model text line by line into equations and definitions. Text after "---" or "#"
	 * is dropped, and each line is split at ";" into statements. Each statement is checked against
	 * three patterns in order: derivative equation, iteration equation, function definition;
	 * anything else that is not blank counts as a plain definition. An error in one statement is
	 * reported with its 1-based line number, and parsing continues with the next statement.
	 */
	@Override
	public boolean modellParsen(boolean verbose) {
		Statics.println("Modell parsen...");
		boolean hasDGL = false;
		boolean hasIteration = false;
		int meqNr = 0;
		// refactorStr runs on the whole text first, and the patterns below are written for its
		// output, for example the "_deriv" form.
		String[] lines = GreekLetterConstPanel.refactorStr(dglField.getText()).split("\n");
		defNameList.clear();
		for (int lineNr = 0; lineNr < lines.length; lineNr++) {
			// Kommentare entfernen
			String line = lines[lineNr].trim();
			// Text from "---" on is dropped before "#" is checked.
			if (line.contains("---")) {line = line.substring(0, line.indexOf("---"));}
			// Text after "#" is a comment, as in the template line "x' = c\t# ...".
			if (line.contains("#")) {line = line.substring(0, line.indexOf("#"));}
			// in Sätze aufteilen
			String[] line_parts = line.split(";\\s*");
			// jeden Satz analysieren...
			for (String ausdruck:line_parts) {
				try {
					// falls bedingte Variable
					if (ausdruck.contains("{")) {
						// A conditional variable has the form {pos: <if-word> cond: <else-word>
						// neg}. It is split at ":" into three parts and rewritten as
						// if(cond,pos,neg), with the bundle's if and else words removed. For
						// example "{p:Wc:Sn}", where W and S stand for those words, becomes
						// "if(c,p,n)".
						String[] inner = ausdruck.substring(ausdruck.indexOf("{")+1, ausdruck.indexOf("}")).split(":");
						String bedVar = "if(" + inner[1].replace(gui_Strings.getString("WENN"),"") + "," +
								inner[0] + "," + inner[2].replace(gui_Strings.getString("SONST"),"") + ")";
						// The rewritten if(...) replaces the brace part, and the text before and
						// after the braces is kept.
						ausdruck = ausdruck.substring(0, ausdruck.indexOf("{")) + bedVar + ausdruck.substring(ausdruck.indexOf("}")+1);
					}
					// DERIVGGL
					if (ausdruck.matches("[_a-zA-Z\u0391-\u03d5]+[_0-9]*_deriv{1}\\s*={1}[\\s\\p{Print}a-zA-Z\u0391-\u03d5\u0207\u0109\u011d\u011c\u0299\u00fb\u0125\u0127\u00d1\u04bd\u00ea\u00e9\u0271\u1e3f]*")) {
						ModelEquation meq;
						// Existing ModelEquation objects are reused in order and renamed. Only
						// when the text has more equations than before is a new one added, and
						// surplus entries are removed after the loop.
						if (meqNr < modelEquations.size()) {
							meq = modelEquations.get(meqNr);
							meq.modelVariable = ausdruck.substring(0, ausdruck.indexOf("_deriv")).trim();
						} else {
							meq = new ModelEquation(ausdruck.substring(0, ausdruck.indexOf("_deriv")).trim());
							modelEquations.add(meq);
						}
						meqNr++;
						// A derivative equation switches an earlier iteration mode back to method
						// 2.
						if (verfahren == 5) {
							verfahren = 2;
						}
						hasDGL = true;
						parseDGL(meq, ausdruck);
					}
					// ITERATIONSGL
					else if (ausdruck.matches("[_a-zA-Z\u0391-\u03d5]+[_0-9]*" + indexNextStr + "{1}\\s*={1}[\\s\\p{Print}a-zA-Z\u0391-\u03d5\u0207\u0109\u011d\u011c\u0299\u00fb\u0125\u0127\u00d1\u04bd\u00ea\u00e9\u0271\u1e3f]*")) {
						ModelEquation meq;
						if (meqNr < modelEquations.size()) {
							meq = modelEquations.get(meqNr);
							meq.modelVariable = ausdruck.substring(0, ausdruck.indexOf(indexNextStr)).trim();
						} else {
							meq = new ModelEquation(ausdruck.substring(0, ausdruck.indexOf(indexNextStr)).trim());
							modelEquations.add(meq);
						}
						meqNr++;
						verfahren = 5;
						hasIteration = true;
						parseIteration(meq, ausdruck);
					}
					// GGL FUNKTION
					else if (ausdruck.matches("[_a-zA-Z\u0391-\u03d5]+[_0-9]*\\({1}(([\\s\\p{Print}a-zA-Z\u0391-\u03d5]*))*\\){1}\\s*={1}[\\s\\p{Print}a-zA-Z\u0391-\u03d5\u0207\u0109\u011d\u011c\u0299\u00fb\u0125\u0127\u00d1\u04bd\u00ea\u00e9\u0271\u1e3f]*")) {
						// A name followed by a parenthesised argument list and "=" counts as a
						// function definition and goes to the inherited parseFunction.
						parseFunction(ausdruck);
					}
					// oder GGL
					else if (!ausdruck.isBlank()) {
						// Plain definitions are compiled and kept in parserNodeList for
						// doTestCalculations, and their names go into defNameList.
						Node node = parser.parse(ausdruck.trim());
						parser.preprocess(node);
						parserNodeList.add(node);
						defNameList.add(ausdruck.substring(0, ausdruck.indexOf("=")).trim());
					}
				} catch (Exception | Error e) {
					// Reports the failing statement together with its 1-based line number. verbose
					// decides how prominently the message is shown.
					document.errorMsg(gui_Strings.getString("Fehler_im_Feld_der_Modellgleichungen!"),
							Statics.translateErrMsg(e.getMessage()) + ". Ausdruck: '" + ausdruck + "' (Zeile: " + (lineNr + 1) + ").", dglField, verbose);
				}
			}
		}
		// Derivative and iteration equations cannot be mixed; the error is reported, but the
		// method does not return early.
		if (hasDGL && hasIteration) {
			document.errorMsg(gui_Strings.getString("Fehler_im_Feld_der_Modellgleichungen!"), gui_Strings.getString("Beides_definiert"), dglField, verbose);
		}
		// Drops equations left over from a previous parse that had more equations than the current
		// text.
		while (meqNr < modelEquations.size()) {
			modelEquations.remove(modelEquations.size()-1);
		}
		// The normal colour comes back only when editing is allowed and no error is pending, so an
		// error highlight stays visible.
		if (editierbar && !document.errorOccured()) {
			dglField.setBackground(Statics.fieldBackColor);
		}
		// dimension is the total number of state components. For example, x scalar and r of size 3
		// give 4, with DGLNVAR 4 and WERTENVAR 5, because table columns are the time plus the
		// components.
		dimension = 0;
		modelEquations.forEach(mequation -> dimension += mequation.size);
		// Without any equation the method is set to 5, so no differential-equation method is
		// selected for an empty model.
		if (dimension == 0) {
			verfahren = 5;
		}
		// startwerteParsen can still raise these counts if a scalar-declared equation gets a
		// vector start value.
		this.DGLNVAR = dimension;
		this.WERTENVAR = dimension + 1;
		return !document.errorOccured();
	}

	/**
	 * Reads the start-value field. Lines and ";" both separate entries, each entry name(...)=value
	 * or name=value is matched to an equation by name, and equations without an entry get "?"
	 * placeholders. The text is then written back in normal form and each entry is evaluated into
	 * initialValues.
	 */
	@Override
	public boolean startwerteParsen(boolean verbose) {
		String s = sWerteField.getText();
		// Newlines become ";", so "x(t₀)=1" and "y(t₀)=0" on two lines split the same way as on
		// one line.
		s = s.replace("\n", ";");
		String[] ss = s.split(";");
		// Cleared first so that an entry removed from the field does not keep its old value.
		modelEquations.forEach(mequation -> mequation.initialString = "");
		try {
			for (String s1:ss) {
				// An empty statement (an empty field, or a line ending in ';') is skipped.
				// Variables with no entry then receive '?' placeholders below.
				if (s1.trim().length() == 0) {
					continue;
				}
				// Exactly one "=" is required; "a=b=c" and "a" alone both fail.
				String[] sss = s1.split("=");
				if (sss.length != 2) {
					throw new Exception(gui_Strings.getString("Es_muss_genau_ein_'gleich'_angegeben_werden!"));
				}
				String vname;
				// The name is the text before the first "(" if there is one, so both "x(t₀)=1" and
				// "x=1" name x.
				if (sss[0].contains("(")) {
					vname = sss[0].substring(0,sss[0].indexOf("(")).trim();
				} else {
					vname = sss[0].trim();
				}
				// Refactored like the model text, so Greek names typed in either form match
				// modelVariable.
				vname = GreekLetterConstPanel.refactorStr(vname);
				for (int j=0; j < modelEquations.size(); j++) {
					ModelEquation meq = modelEquations.get(j);
					// Entries whose name matches no equation are ignored without a message.
					if (meq.modelVariable.equals(vname)) {
						meq.initialString = sss[1].trim();
						break;
					}
				}
			}
			// Rebuilds the field text in equation order, one line per equation, using the run
			// variable with subscript zero.
			s = "";
			for (ModelEquation meq:modelEquations) {
				// An empty entry becomes "?" for a scalar or "[?|?|?]" for size 3, so the user
				// sees which start values are still missing.
				if (meq.initialString.isBlank()) {
					if (meq.size > 1) {
						meq.initialString = "[";
					}
					for (int i = 0; i < meq.size; i++) {
						meq.initialString += "?";
						if (i < meq.size - 1) {
							meq.initialString += "|";
						}
					}
					if (meq.size > 1) {
						meq.initialString += "]";
					}
				}
				s += meq.modelVariable + "(" + varName + "₀) = " + meq.initialString + "\n";
			}
			// The field is rewritten only when it does not have focus, so the caret and text are
			// not replaced while the user is typing.
			if (!sWerteField.hasFocus()) {
				// Drops the trailing newline, so the area does not grow by an empty row.
				if (!s.isEmpty() && s.lastIndexOf("\n") == s.length() - 1) {
					s = s.substring(0, s.length() - 1);
				}
				setSWerteField(s);
			}
			// Evaluates each start value. A Double must belong to a scalar equation. A Vector sets
			// the components and may first enlarge a scalar-declared equation. Any other result
			// type is an error.
			for (ModelEquation meq:modelEquations) {
				Node node = parser.parse(GreekLetterConstPanel.refactorStr(meq.initialString));
				parser.preprocess(node);
				Object res = parser.evaluate(node);
				// A single number for a vector equation, for example "5" for size 3, gives the
				// size-mismatch message with 1 given and 3 expected.
				if (res instanceof Double) {
					if (meq.size == 1) {
						meq.initialValues[0] = (double) res;
						continue;
					} else {
						throw new Exception(gui_Strings.getString("Vector_size_does_not_match").replace("{1}", meq.modelVariable).replace("{2}", "1").replace("{3}", "" + meq.size));
					}
				} else if ((res != null) && (res instanceof Vector)) {
					// The raw Vector type is used because the parser result carries no element
					// type.
					Vector v = (Vector) res;
					// The equation was taken as a scalar because its right side had no bracket, so
					// the vector start value fixes its size. For example, a three-entry vector
					// gives size 3, dimension grows by 2, and the component helpers name_1 to
					// name_3 are defined.
					if (meq.size == 1) {
						meq.size = v.size();
						meq.initialValues = new double[v.size()];
						// Grows by size - 1, because the equation already counted as one
						// component.
						dimension += (v.size() - 1);
						this.DGLNVAR = dimension;
						this.WERTENVAR = dimension + 1;
						for (int i = 1; i < meq.size + 1; i++) {
							parser.preprocess(parser.parse(meq.modelVariable + "_" + i + "=" + meq.modelVariable + "[" + i + "]"));
						}
					}
					// A vector shorter than size makes get(j) throw, which becomes the
					// size-mismatch message with the actual length.
					for (int j = 0; j < meq.size; j++) {
						try {
							meq.initialValues[j] = (double) v.get(j);
						} catch (Exception e) {
							throw new Exception(gui_Strings.getString("Vector_size_does_not_match").replace("{1}", meq.modelVariable).replace("{2}", "" + v.size()).replace("{3}", "" + meq.size));
						}
					}
					continue;
				}
				// Reached only if the result was neither a Double nor a Vector.
				throw new Exception("Unknown object type occured - variable '" + meq.modelVariable + "'.");
			}
			document.clrErrColor(sWerteField);
			return true;
		} catch (Error | Exception e) {
			e.printStackTrace();
			String errtxt = Statics.translateErrMsg(e.getMessage());
			// A message quoting the run variable is replaced by a clearer one, because start
			// values must not depend on it.
			if (errtxt.contains("'" + varName + "'")) {
				errtxt = gui_Strings.getString("Die_Laufvariable_darf_hier_nicht_verwendet_werden.");
			}
			document.errorMsg(gui_Strings.getString("Fehler_bei_den_Startwerten!"), errtxt, this.sWerteField, false);
			return false;
		}
	}

	@Override
	public boolean zeitenParsen(boolean verbose) {
		return zeitenParsen(t0Field, deltatField, dtField, nField, verbose);
	}

	/**
	 * Binds the run variable to 0.0 first, so a stop condition that uses it can be parsed. A
	 * failed binding is ignored.
	 */
	@Override
	public boolean zusatzParsen(boolean verbose) {
		try {
			parser.addVariable(varName, 0.0);
		} catch (JepException e) {
		}
		return zusatzParsen(abbrBedField, auswahlCB, auswahlField, ersteCB, ersteField, verbose);
	}
	
	boolean varAlreadyDefined = false;
	
	/**
	 * Does one trial evaluation at the start values before the real calculation. It binds the run
	 * variable and its helper names, binds the state at the initial values, finds vector
	 * definitions, and checks that every right-hand side returns the declared number of
	 * components.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean doTestCalculations(boolean verbose) {
		try {
			// Binds the run variable, its start-time alias (e.g. "t_0"), the step (e.g. "dt") and
			// the span, which is tEnde - tAnfang (e.g. "Δt"), as set by setVariable.
			parser.addVariable(varName, tAnfang);
			parser.addVariable(var0Name, tAnfang);
			parser.addVariable(dVarName, delta_t);
			parser.addVariable(deltaVarName, tEnde - tAnfang);
			// In iteration mode the state is bound under the previous-index suffix, so right-hand
			// sides can read N<prev>. Otherwise the plain name is used.
			for (ModelEquation meq : modelEquations) {
				if (meq.size == 1) {
					if (verfahren == 5) {
						parser.addVariable(meq.modelVariable + indexPrevStr, meq.initialValues[0]);
					} else {
						parser.addVariable(meq.modelVariable, meq.initialValues[0]);
					}
				} else {
					Vector<Double> v = new Vector<Double>();
					for (int i = 0; i < meq.size; i++) {
						v.add(meq.initialValues[i]);
					}
					if (verfahren == 5) {
						parser.addVariable(meq.modelVariable + indexPrevStr, v);
					} else {
						parser.addVariable(meq.modelVariable, v);
					}
				}
			}
			// Each plain definition is computed once. A vector result gets component helpers, so
			// for F = [c_1 | c_2 | c_3] the names F_1, F_2 and F_3 become available.
			for (String dname : defNameList) {
				Object res = parser.calcVarValue(dname, true);
				if (res instanceof Vector) {
					for (int j = 1; j < ((Vector<Double>) res).size() + 1; j++) {
						parser.preprocess(parser.parse(dname + "_" + j + "=" + dname + "[" + j + "]"));
					}
				}
			}
			// A scalar equation with a vector result is rejected, and a vector result must have
			// exactly size entries. For example, a 2-entry result for size 3 reports 2 given, 3
			// expected.
			for (ModelEquation meq:modelEquations) {
				Object res = parser.evaluate(meq.modelVarNode);
				if (meq.size == 1 && res instanceof Vector) {
					throw new EvaluationException(gui_Strings.getString("Vector_size_does_not_match").replace("{1}", meq.modelVariable).replace("{2}", "1").replace("{3}", "" + ((Vector<Double>) res).size()));
				}
				if (res instanceof Vector && ((Vector<Double>) res).size() != meq.size) {
					throw new EvaluationException(gui_Strings.getString("Vector_size_does_not_match").replace("{1}", meq.modelVariable).replace("{2}", "" + ((Vector<Double>) res).size()).replace("{3}", "" + meq.size));
				}
			}
			// Evaluates every plain definition once, so errors in them show up before the
			// calculation starts.
			for (int i = 0; i < parserNodeList.size(); i++) {
				parser.evaluate(parserNodeList.get(i));
			}
			if (editierbar && !document.errorOccured()) {
				dglField.setBackground(Statics.fieldBackColor);
			}
		} catch (StackOverflowError ex) {
			// A StackOverflowError during evaluation is reported as a variable defined through
			// itself, for example a = a + 1.
			document.errorMsg("Fehler im Feld der Modellgleichungen!", gui_Strings.getString("Eine_Variable_ist_durch_sich_selbst_definiert!"), dglField, verbose);
			ex.printStackTrace();
			return false;
		} catch (Exception ex) {
			document.errorMsg("Fehler im Feld der Modellgleichungen!", Statics.translateErrMsg(ex.getMessage()), dglField, verbose);
			return false;
		}
		return true;
	}

	/**
	 * Starts the calculation. Any running one is stopped, missing start-value lines are added as
	 * 0, and the inherited initBerechnung runs. Slow motion or more than 10000 steps go to a
	 * background CalcThread; otherwise the steps run inline on the calling thread, and the diagram
	 * is updated afterwards.
	 */
	@Override
	public void startCalcThread(boolean immediateButtonFeedback) {
		Statics.println("Berechnung starten aufgerufen");
		// Must stop any earlier run before the start values and the table are prepared again.
		stopCalculation(false);
		for (ModelEquation meq : modelEquations) {
			// Looks for the "_0" form in the refactored text, while the line appended below uses
			// the subscript zero form that refactoring maps to it.
			if (!(GreekLetterConstPanel.refactorTF(sWerteField).contains(meq.modelVariable + "(" + this.varName + "_0)"))) {
				if (!sWerteField.getText().isEmpty()) {
					sWerteField.setText(sWerteField.getText() + "\n");
				}
				sWerteField.setText(sWerteField.getText() + GreekLetterConstPanel.factorASCIIStr(meq.modelVariable) + "(" + this.varName + "₀) = 0");
				// Resizes the area when the added line changes the line count and revalidates,
				// because its scroll bars are disabled.
				if (sWerteField.getLineCount() != sWerteField.getRows()) {
					sWerteField.setRows(sWerteField.getLineCount());
					document.getViewer().validate();
				}
			}
		}
		// initBerechnung is inherited; an error it reports ends the start here without touching
		// the table.
		initBerechnung();
		if (document.errorOccured()) {
			return;
		}
		// Large or slow-motion runs go to a worker, so the interface keeps responding while the
		// busy timer shows progress.
		if (calcSlomo || (Integer.parseInt(nField.getText()) > 10000)) {
			document.getViewer().startBusyTimer(immediateButtonFeedback);
			berechnung = new CalcThread(this);
			berechnung.execute();
			return;
		}
		// calcStep returns 0 while more steps remain; the loop has no body because every step
		// happens inside the call.
		while (calcStep() == 0) { // so lange, bis letzter Zeitschritt bearbeitet wurde
		}
		calculationHasFinished(true);
		getProjekt().getDiagramm().updateDiagramPlus();
	}

	/**
	 * Binds one table row into the parser: values[0] to the run variable and the following columns
	 * to the equations in order. For example, row {2.0, 5, 1, 2, 3} with x scalar and r of size 3
	 * binds t = 2, x = 5 and r = [1,2,3].
	 */
	@Override
	public void addModelVarsToParser(double[] values) throws JepException {
		// With an empty table nothing is bound, so initWertetabelle sets werteAnzahl to 1 before
		// calling this.
		if (werteAnzahl <= 0) {
			return;
		}
		parser.addVariable(varName, values[0]);
		int zaehler = 1;
		for (ModelEquation meq : modelEquations) {
			if (meq.size == 1) {
				// In iteration mode a scalar is bound only under the previous-index name. The
				// plain name resolves through the alias that parseIteration defined.
				if (verfahren == 5) {
					parser.addVariable(meq.modelVariable + indexPrevStr, values[zaehler]);
				} else {
					parser.addVariable(meq.modelVariable, values[zaehler]);
				}
			} else {
				Vector<Double> vec = new Vector<Double>();
				for (int i = 0; i < meq.size; i++) {
					vec.add(values[zaehler + i]);
				}
				// Vectors in iteration mode are bound both under the suffixed name and under the
				// plain name.
				if (verfahren == 5) {
					parser.addVariable(meq.modelVariable + indexPrevStr, vec);
				}
				parser.addVariable(meq.modelVariable, vec);
			}
			zaehler += meq.size;
		}
	}

	/**
	 * Fills ks.plotArray with one row per table row, old rows first and current rows after them.
	 * The x node and each y node are evaluated after binding the row. The x and y extent is
	 * recorded from rows that count, which are all rows when plotAll is set or nothing is
	 * selected, otherwise only the selected table rows.
	 */
	@Override
	public void generierePlotArray(Koordinatensystem ks) {
		int wanz = werteAnzahl;
		Statics.println("gen. PlotArray (" + ks.varRechtsStr + "/" + ks.varHochStr + ")");
		// Nothing to draw without rows; the existing plotArray stays as it is.
		if (werteAltAnzahl + werteAnzahl == 0) {
			return;
		}
		ks.checkAuftragungsStrings();
		// On a pending error or unparseable axes, a one-row dummy array is stored, so the diagram
		// still finds an array of the expected width.
		if (document.errorOccured() || !ks.parseAchsen(parser)) {
			ks.plotArray = new double[1][1 + ks.ynodes.size()];
			return;
		}
		// Allocates a new array only when the row count or the column count differs, so a redraw
		// with the same shape reuses the array.
		if (((werteAltAnzahl + wanz) != ks.plotArray.length) || ((1 + ks.ynodes.size()) != ks.plotArray[0].length)) {
			try {
				ks.plotArray = new double[werteAltAnzahl + wanz][1 + ks.ynodes.size()];
			} catch (OutOfMemoryError ex) {
				// An allocation failure for a very large table reports a memory message asking for
				// fewer values and falls back to the one-row dummy.
				document.errorMsg(gui_Strings.getString("Zu_wenig_Speicher_im_Java-Heap."), gui_Strings.getString("Anzahl_verringern"), null, true);
				ks.plotArray = new double[1][1 + ks.ynodes.size()];
				return;
			}
		}
		double y = 0;
		double xmin = Double.MAX_VALUE;
		double xmax = -Double.MAX_VALUE;
		double ymin = Double.MAX_VALUE;
		double ymax = -Double.MAX_VALUE;
		double x;
		// The selected rows in the model table restrict which rows count for the extent, unless
		// plotAll is set.
		final int[] rows = document.getDiagramm().getProjekt().getModelTable().tab.getSelectedRows();
		boolean isok;
		try {
			// Old rows fill indices 0 to werteAltAnzahl - 1; current rows are then shifted by
			// werteAltAnzahl.
			for (int i = 0; i < werteAltAnzahl; i++) {
				addModelVarsToParser(wertetabelleAlt[i]);
				x = ks.plotArray[i][0] = (double) parser.evaluate(ks.xnode);
				// A row counts for the extent when plotAll is set, when nothing is selected, or
				// when its index is among the selected rows.
				isok = document.getDiagramm().plotAll || (rows.length == 0) || ks.isInArray(i, rows);
				if ((x != Double.NEGATIVE_INFINITY) && (x != Double.POSITIVE_INFINITY) && (x != Double.NaN)) {
					if ((ks.hochAnp || (y > ks.YMin) && (y < ks.YMax))) {
						if (x < xmin && isok) {
							xmin = x;
						}
						if (x > xmax && isok) {
							xmax = x;
						}
					}
				}
				for (int j = 0; j < ks.ynodes.size(); j++) {
					ks.plotArray[i][1 + j] = y = (double) parser.evaluate(ks.ynodes.get(j));
					if ((y != Double.NEGATIVE_INFINITY) && (y != Double.POSITIVE_INFINITY) && (y != Double.NaN)) {
						if (ks.rechtsAnp || (x > ks.XMin) && (x < ks.XMax)) {
							if (y < ymin && isok) {
								ymin = y;
							}
							if (y > ymax && isok) {
								ymax = y;
							}
						}
					}
				}
			}
			// Same procedure for the current table, with every row rebound before its nodes are
			// evaluated.
			for (int i = 0; i < wanz; i++) {
				addModelVarsToParser(wertetabelle[i]);
				x = ks.plotArray[i + werteAltAnzahl][0] = (double) parser.evaluate(ks.xnode);
				isok = document.getDiagramm().plotAll || (rows.length == 0) || ks.isInArray(i, rows);
				if ((x != Double.NEGATIVE_INFINITY) && (x != Double.POSITIVE_INFINITY) && (x != Double.NaN)) {
					if ((ks.hochAnp || (y > ks.YMin) && (y < ks.YMax))) {
						if (x < xmin && isok) {
							xmin = x;
						}
						if (x > xmax && isok) {
							xmax = x;
						}
					}
				}
				for (int j = 0; j < ks.ynodes.size(); j++) {
					ks.plotArray[i + werteAltAnzahl][1 + j] = y = (double) parser.evaluate(ks.ynodes.get(j));
					if ((y != Double.NEGATIVE_INFINITY) && (y != Double.POSITIVE_INFINITY) && (y != Double.NaN)) {
						if (ks.rechtsAnp || (x > ks.XMin) && (x < ks.XMax)) {
							if (y < ymin && isok) {
								ymin = y;
							}
							if (y > ymax && isok) {
								ymax = y;
							}
						}
					}
				}
			}
			// The collected extent is stored on the coordinate system; with no counted rows the
			// values stay at the opposite extremes they started with.
			ks.modelXMin = xmin;
			ks.modelXMax = xmax;
			ks.modelYMin = ymin;
			ks.modelYMax = ymax;
		} catch (Exception e) {
			// An unknown name, reported as "Cannot find", only warns that the chosen axis gives no
			// valid values. Other errors are shown as calculation errors. Both store the one-row
			// dummy.
			if (e.toString().contains("Cannot find")) {
				document.warningMsg(gui_Strings.getString("Eine_gewählte_Achsenauftragung_ergibt_keine_gültigen_Werte!"), "");
				ks.plotArray = new double[1][1 + ks.ynodes.size()];
				return;
			}
			document.errorMsg(gui_Strings.getString("Fehler_bei_der_Berechnung_der_Werte_fuer_das_Diagramm!"), e.toString(), null, false);
			ks.plotArray = new double[1][1 + ks.ynodes.size()];
			return;
		}
		// Clears the error state only after a complete pass.
		document.clrError();
	}

	/**
	 * Gives the column name for a table index. Index 0 is the run variable; after it come the
	 * state names, then, outside iteration mode, the derivative names. For example, x scalar and r
	 * of size 3 give [x, r_1, r_2, r_3, x', r'_1, r'_2, r'_3], so index 2 is "r_1".
	 */
	@Override
	public String getVarName(int index) {
		// Returns the ASCII name converted for display, for example Greek letters.
		if (index == 0) {
			return GreekLetterConstPanel.factorASCIIStr(varName);
		}
		// The list is rebuilt on each call by evaluating the right-hand sides, so a vector is
		// recognised from its current result. An equation whose evaluation fails adds no name.
		ArrayList<String> colNames = new ArrayList<>();
		modelEquations.forEach((meq -> {
			Object res = null;
			try {
				res = parser.evaluate(meq.modelVarNode);
			} catch (Exception e) {
			}
			if (res != null && res instanceof Double) {
				colNames.add(meq.modelVariable);
			}
			if (res != null && res instanceof Vector) {
				for (int i = 1; i <= ((Vector<Double>) res).size(); i++) {
					colNames.add(meq.modelVariable + "_" + i);
				}
			}
		}));
		// Iteration mode has no derivative columns, so only the state names are listed.
		if (verfahren != 5) {
			modelEquations.forEach((meq -> {
				Object res = null;
				try {
					res = parser.evaluate(meq.modelVarNode);
				} catch (Exception e) {
				}
				if (res != null && res instanceof Double) {
					colNames.add(meq.modelVariable + "'");
				}
				if (res != null && res instanceof Vector) {
					for (int i = 1; i <= ((Vector<Double>) res).size(); i++) {
						colNames.add(meq.modelVariable + "'_" + i);
					}
				}
			}));
		}
		if (!colNames.isEmpty()) {
			// The index wraps with (index - 1) % size. In the eight-name example, index 9 gives (8
			// % 8) = 0, which is "x".
			return GreekLetterConstPanel.factorASCIIStr(colNames.get((index - 1) % colNames.size()));
		}
		// "#" marks that no equation could be evaluated.
		return "#";
	}

	/**
	 * Builds the names offered for axis selection: the run variable, the state names, the
	 * derivative names outside iteration mode, and then the remaining parser variables in sorted
	 * order. The literal "SEPARATOR" marks group breaks, and a trailing marker is removed at the
	 * end.
	 */
	@Override
	public String[] getVariableArray() {
		ArrayList<String> stringListe = new ArrayList<String>();
		stringListe.add(document.getModel().getVarName(0));
		// With more than two equations, separators also go between the run variable and the state
		// names, and before the derivative names below.
		if (modelEquations.size() > 2) {
			stringListe.add("SEPARATOR");
		}
		modelEquations.forEach((meq -> {
			Object res = null;
			try {
				res = parser.evaluate(meq.modelVarNode);
			} catch (Exception e) {
			}
			if (res != null && res instanceof Double) {
				stringListe.add(meq.modelVariable);
			}
			if (res != null && res instanceof Vector) {
				for (int i = 1; i <= ((Vector<Double>) res).size(); i++) {
					stringListe.add(meq.modelVariable + "_" + i);
				}
			}
		}));
		// More than three state components add a separator before the derivative group.
		if (this.dimension > 3) {
			stringListe.add("SEPARATOR");
		}
		if (this.verfahren != 5) {
			if (modelEquations.size() > 2) {
				stringListe.add("SEPARATOR");
			}
			modelEquations.forEach((meq -> {
				Object res = null;
				try {
					res = parser.evaluate(meq.modelVarNode);
				} catch (Exception e) {
				}
				if (res != null && res instanceof Double) {
					stringListe.add(meq.modelVariable + "'");
				}
				if (res != null && res instanceof Vector) {
					for (int i = 1; i <= ((Vector<Double>) res).size(); i++) {
						stringListe.add(meq.modelVariable + "'_" + i);
					}
				}
			}));
		}
		// Always separates the model names from the definitions; if no definitions follow, this
		// marker is removed again below.
		stringListe.add("SEPARATOR");
		ArrayList<String> defListe = new ArrayList<>();
		// Reads the shared parser's variable table, so every name defined by definitions, helpers
		// and sliders appears here before filtering.
		Collection<Variable> vars = document.getModel().parser.getVariableTable().getVariables();
		vars.forEach((v -> {
			String s = v.getName();
			Object res = null;
			try {
				res = parser.getVariableValue(s);
			} catch (Exception e) {
			}
			// Only plain scalar definitions remain. Vectors, constants, slider parameters,
			// "_deriv" helpers, names already listed, names containing "ƶ", function variables,
			// the three run-variable helper names and names ending in either index suffix are all
			// excluded.
			if (!(res instanceof Vector)
					&& !v.toString().contains("constant")
					&& !this.isSliderParameter(s)
					&& !s.contains("_deriv")
					&& !this.isInStringListe(stringListe, s)
					&& !s.contains("ƶ")
					&& !this.fktVariableNames.contains(s)
					&& !s.equals(var0Name)
					&& !s.equals(dVarName)
					&& !s.equals(deltaVarName)
					&& !s.endsWith(indexPrevStr)
					&& !s.endsWith(indexNextStr)
					&& !stringListe.contains(s)) {
				defListe.add(s);
			}
		}));
		// Definitions are sorted alphabetically, while the model names keep equation order.
		Collections.sort(defListe);
		defListe.forEach((dd -> {
			stringListe.add(dd);
		}));
		if (stringListe.size() > 0) {
			// Removes a separator left as the last entry, for example when no definitions follow.
			if (stringListe.get(stringListe.size() - 1).equals("SEPARATOR")) {
				stringListe.remove(stringListe.size() - 1);
			}
		}
		String[] ss = new String[stringListe.size()];
		for (int i = 0; i < stringListe.size(); i++) {
			// Every entry is converted for display, so the array holds display names rather than
			// parser names.
			ss[i] = GreekLetterConstPanel.factorASCIIStr(stringListe.get(i));
		}
		return ss;
	}

	/**
	 * Sets the run variable and its three derived parser names. For "t" these are "t_0" for the
	 * start time, "dt" for the step and "Δt" for the span, and the labels become "t₀=", "dt=" and
	 * "Δt=".
	 */
	private void setVariable(String v) {
		varName = v;
		variableTF.setText(varName);
		variableTF.setName(variableTF.getText());
		t0Lab.setText(v + "₀=");
		// doTestCalculations binds exactly these names, so they must follow every change of
		// varName.
		var0Name = v + "_0";
		dtLab.setText("d" + v + "=");
		dVarName = "d" + v;
		deltatLab.setText("\u0394" + v + "=");
		deltaVarName = "\u0394" + v;
	}

	/**
	 * Sets the model text in display form and makes it the undo baseline, so TextFieldKey sees no
	 * change until the next edit.
	 */
	private void setModelField(String txt) {
		dglField.setText(GreekLetterConstPanel.factorASCIIStr(txt));
		dglField.setName(dglField.getText());
		// At least three rows, for example for an empty or one-line model.
		int cnt = dglField.getLineCount();
		if (cnt < 3) {
			cnt = 3;
		}
		dglField.setRows(cnt);
	}

	/**
	 * Unlike the model area this one has no minimum height, so an empty text gives the fewest
	 * rows; revalidation then shrinks the layout.
	 */
	private void setSWerteField(String txt) {
		sWerteField.setText(GreekLetterConstPanel.factorASCIIStr(txt));
		sWerteField.setName(sWerteField.getText());
		sWerteField.setRows(sWerteField.getLineCount());
		document.getViewer().validate();
	}

	/**
	 * Fills the four time fields together with their baselines, so undo does not record the
	 * filling. The step count is filled even though nField cannot be edited.
	 */
	private void setBWerte(String start, String Dt, String dt, String num) {
		t0Field.setText(start);
		t0Field.setName(t0Field.getText());
		deltatField.setText(Dt);
		deltatField.setName(deltatField.getText());
		dtField.setText(dt);
		dtField.setName(dtField.getText());
		nField.setText(num);
		nField.setName(nField.getText());
	}

	/**
	 * Builds a readable summary of the project: the model text, constants and additional
	 * definitions, start values, times, method, step count and special options. Each group gets a
	 * line break once it passes a length threshold times its line count, 200 characters for
	 * constants and 150 for functions and conditions.
	 */
	@Override
	public String getDataString() {
		int constZeilen = 1;
		int fktZeilen = 1;
		int bedZeilen = 1;
		String s = Statics.rBundle.getString("Gleichungen") + " (" + Statics.rBundle.getString("Variable") + "'" + variableTF.getText() + "'):\n";
		// Each line of the model text is indented by five spaces, and ";;" is reduced to ";".
		String dglString = "     " + dglField.getText().replace(";;", ";").trim().replace("\n", "\n     ");
		if (!dglString.endsWith("\n     ")) {
			dglString += "\n";
		}
		String constString = "";
		String fktString = "";
		String bedString = "";
		String ss;
		// Slider constants are written as name=value, with the names in display form.
		for (int i = 0; i < sliderListe.size(); i++) {
			SuperSlider slider = sliderListe.get(i);
			constString += GreekLetterConstPanel.factorASCIIStr(slider.getName()) + "=" + Statics.doubleToString(slider.getValue());
			// After passing 200 characters a break is inserted and the next break comes after 400
			// characters.
			if (constString.length() > constZeilen * 200) {
				constString += "\n     ";
				constZeilen++;
			}
			constString += "; ";
		}
		// Additional definitions are grouped by kind: constants and variables join the constant
		// list, functions are written with the argument "ƶ", table functions get a fixed label,
		// and conditional variables become {pos: <if-word> (cond): <else-word> neg}. Comments
		// after "#" and newlines are removed first.
		for (int i = 0; i < zdefs.defListe.size(); i++) {
			ZusatzDef help = zdefs.defListe.get(i);
			if (help.art.equals(Statics.rBundle.getString("Konstante")) || help.art.equals(Statics.rBundle.getString("Variable"))) {
				ss = help.definition;
				if (ss.contains("#")) {
					ss = ss.substring(0, ss.indexOf("#"));
				}
				ss = ss.replace("\n", "");
				constString = constString.concat(help.name + "=" + ss + "; ");
			}
			if (help.art.equals(Statics.rBundle.getString("Funktion"))) {
				ss = help.definition;
				if (ss.contains("#")) {
					ss = ss.substring(0, ss.indexOf("#"));
				}
				ss = ss.replace("\n", "");
				fktString = fktString.concat(help.name + "(ƶ)=" + ss + "; ");
			}
			if (help.art.equals(Statics.rBundle.getString("Tabellenfkt"))) {
				fktString = fktString.concat(help.name + "(x)=" + Statics.rBundle.getString("Tabellenfkt") + "; ");
			}
			if (help.art.equals(Statics.rBundle.getString("Bedingte_Var"))) {
				ss = help.positiv;
				if (ss.contains("#")) {
					ss = ss.substring(0, ss.indexOf("#"));
				}
				ss = ss.replace("\n", "");
				bedString += help.name + "={" + ss;
				ss = help.bedingung;
				if (ss.contains("#")) {
					ss = ss.substring(0, ss.indexOf("#"));
				}
				ss = ss.replace("\n", "");
				bedString += ": WENN (" + ss + "): SONST ";
				ss = help.negativ;
				if (ss.contains("#")) {
					ss = ss.substring(0, ss.indexOf("#"));
				}
				ss = ss.replace("\n", "");
				bedString += ss + "}; ";
			}
			// The wrap thresholds are checked once per definition, after it has been added.
			if (constString.length() > constZeilen * 200) {
				constString += "\n";
				constZeilen++;
			}
			if (fktString.length() > fktZeilen * 150) {
				fktString += "\n     ";
				fktZeilen++;
			}
			if (bedString.length() > bedZeilen * 150) {
				bedString += "\n     ";
				bedZeilen++;
			}
		}
		s += dglString;
		if (constString.length() != 0) {
			s += "     " + constString + "\n";
		}
		if (fktString.length() != 0) {
			s += "     " + fktString + "\n";
		}
		if (bedString.length() != 0) {
			s += "     " + bedString + "\n";
		}
		s = s.concat(Statics.rBundle.getString("Berechnungsdaten") + ":\n     ");
		s = s.concat(Statics.rBundle.getString("Startwerte") + ": " + sWerteField.getText().replace("\n", "; ") + "\n     ");
		s = s.concat(Statics.rBundle.getString("Zeiten") + ": t₀=" + t0Field.getText() + "; \u0394t=" + deltatField.getText() + " " + Statics.rBundle.getString("bei_Schrittweite") + " dt=" + dtField.getText() + "\n     ");
		s = s.concat(Statics.rBundle.getString("Verfahren") + ": ");
		// Only methods 0 to 3 get a name, and method 3 adds its accuracy. Any other value,
		// including iteration mode 5, leaves the method name empty.
		switch (verfahren) {
			case 0:
				s = s.concat(Statics.rBundle.getString("Euler"));
				break;
			case 1:
				s = s.concat(Statics.rBundle.getString("Heun"));
				break;
			case 2:
				s = s.concat(Statics.rBundle.getString("RKstd"));
				break;
			case 3:
				s = s.concat(Statics.rBundle.getString("RKadapt") + " (" + Statics.rBundle.getString("Genauigkeit") + ": " + Statics.doubleToString(genauigkeit) + ")");
				break;
			default:
				break;
		}
		// Prefers the steps actually performed; while stepNummer is 0 the step count field is used
		// instead.
		s = s.concat(", " + (stepNummer != 0 ? stepNummer : nField.getText()) + " Berechnungsschritte durchgeführt.\n");
		// The special-options heading appears only if at least one of the three options is set.
		if (!abbrBedField.getText().isEmpty() || this.auswahlCB.isSelected() || this.ersteCB.isSelected()) {
			s = s.concat(Statics.rBundle.getString("Besonderheiten") + ":");
		}
		if (!(abbrBedField.getText().isEmpty())) {
			s = s.concat("\n     " + Statics.rBundle.getString("Zusätzliche_Abbruchbedingung") + ": " + abbrBedField.getText());
		}
		if (this.auswahlCB.isSelected()) {
			s = s.concat("\n     " + Statics.rBundle.getString("Nur_jeder_%1_te_Wert_der_Berechnung_wurde_in_die_Wertetabelle_aufgenommen.").replace("%1", auswahlField.getText()));
		}
		if (this.ersteCB.isSelected()) {
			s = s.concat("\n     " + Statics.rBundle.getString("Die_ersten_%1_Werte_der_Berechnung_wurden_übersprungen.").replace("%1", ersteField.getText()));
		}
		return s;
	}

	/**
	 * Writes the project in a fixed order, which readData's general branch reads back in the same
	 * order. The order is: tag, run variable, model text, definitions, sliders, start values,
	 * start time, span, step, stop condition, both checkbox flags with their texts, method,
	 * accuracy, editable flag, extra column names, and both tables. Each table is written as its
	 * row count, its column count when not empty, and then all values row by row.
	 */
	@Override
	public void writeData(ObjectOutputStream objstr) throws Exception {
		// The tag "ALLG" tells readData to take the general path.
		objstr.writeUTF("ALLG");
		objstr.writeUTF(variableTF.getText());
		objstr.writeUTF(dglField.getText());
		zdefs.writeDefListe(objstr);
		writeSliderList(objstr);
		objstr.writeUTF(sWerteField.getText());
		objstr.writeUTF(t0Field.getText());
		objstr.writeUTF(deltatField.getText());
		objstr.writeUTF(dtField.getText());
		objstr.writeUTF(abbrBedField.getText());
		objstr.writeBoolean(auswahlCB.isSelected());
		objstr.writeUTF(auswahlField.getText());
		objstr.writeBoolean(ersteCB.isSelected());
		objstr.writeUTF(ersteField.getText());
		objstr.writeInt(verfahren);
		objstr.writeDouble(genauigkeit);
		objstr.writeBoolean(editierbar);
		// ab Version 2.1 ...
		objstr.writeInt(document.getCustomTable().extraSpaltenNamen.size());
		// Extra column names follow as a count plus names, and readData reads them only when
		// datversion is above 2.1.
		for (String extraSpaltenName : document.getCustomTable().extraSpaltenNamen) {
			objstr.writeUTF(extraSpaltenName);
		}
		// The old table's column count is written only when it has rows, and readData relies on
		// this when it reads the count.
		objstr.writeInt(werteAltAnzahl);
		if (werteAltAnzahl != 0) {
			objstr.writeInt(wertetabelleAlt[0].length); //ab Version 2.7 hinzugefügt
		}
		for (int i = 0; i < werteAltAnzahl; i++) {
			for (int j = 0; j < wertetabelleAlt[0].length; j++) {
				objstr.writeDouble(wertetabelleAlt[i][j]);
			}
		}
		// The current table follows the same scheme: row count, column count if not empty, then
		// the values.
		objstr.writeInt(werteAnzahl);
		if (werteAnzahl != 0) {
			objstr.writeInt(wertetabelle[0].length); //ab Version 2.7 hinzugefügt
		}
		for (int i = 0; i < werteAnzahl; i++) {
			for (int j = 0; j < wertetabelle[0].length; j++) {
				objstr.writeDouble(wertetabelle[i][j]);
			}
		}
		// Records the written state as the loaded one.
		document.setLoadedToVariables();
	}

	@Override
	public void readData(ObjectInputStream objstr, float datversion, String kennung) throws Exception {
		String s = "";
		// Everything after this point applies only to datversion 2.0 and above.
		if (datversion < 2.0f) {
			readDataV1(objstr, kennung);
			return;
		}
		// For fixed-dimension files the run variable is always "t", and the model text is built
		// with the stored acceleration as a definition, followed by the stored remaining text.
		if (kennung.equals("1D")) {
			variableTF.setText("t");
			variableTF.setName(variableTF.getText());
			s = "s'=v;\nv'=a\n";
			s += "a=" + objstr.readUTF() + "\n";
			s += objstr.readUTF();
		}
		// Two-dimensional files store the two acceleration expressions before the remaining model
		// text.
		if (kennung.equals("2D")) {
			variableTF.setText("t");
			variableTF.setName(variableTF.getText());
			String axF = objstr.readUTF();
			String ayF = objstr.readUTF();
			s = "x'=vx;y'=vy;\nvx'=ax;vy'=ay\n";
			s += "ax=" + axF + ";ay=" + ayF + "\n";
			s += objstr.readUTF();
		}
		// Three-dimensional files store three acceleration expressions.
		if (kennung.equals("3D")) {
			variableTF.setText("t");
			variableTF.setName(variableTF.getText());
			String axF = objstr.readUTF();
			String ayF = objstr.readUTF();
			String azF = objstr.readUTF();
			s = "x'=vx;y'=vy;z'=vz;\nvx'=ax;vy'=ay;vz'=az\n";
			s += "ax=" + axF + ";ay=" + ayF + ";az=" + azF + "\n";
			s += objstr.readUTF();
		}
		// General files store the run variable first; its labels are updated here because
		// setVariable is not used in this path.
		if (kennung.equals("ALLG")) {
			s = objstr.readUTF();
			variableTF.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
			variableTF.setName(variableTF.getText());
			varName = variableTF.getText();
			t0Lab.setText(varName + "₀=");
			deltatLab.setText("\u0394" + varName + "=");
			dtLab.setText("d" + varName + "=");
			s = objstr.readUTF();
		}
		// All paths end with s holding the model text, converted by applySmartInputOnLoad before
		// display.
		setModelField(GreekLetterConstPanel.applySmartInputOnLoad(s));
		zdefs.readDefListe(objstr);
		setZusatzDefsButton(zusatzDefsLabel, zusatzDefsButton);
		// Sliders are stored as count followed by name, value, minimum and maximum each.
		int colanz = objstr.readInt();
		for (int i = 0; i < colanz; i++) {
			String c1N = GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
			double c1V = objstr.readDouble();
			double c1Min = objstr.readDouble();
			double c1Max = objstr.readDouble();
			konstanteHinzu(c1N, c1V, c1Min, c1Max);
		}
		// Fixed-dimension files store start values as separate numbers, which are assembled into
		// the start-value text here.
		if (kennung.equals("1D")) {
			s = "s(t₀)=" + objstr.readUTF() + "\nv(t₀)=" + objstr.readUTF();
		}
		if (kennung.equals("2D")) {
			String x = objstr.readUTF();
			String y = objstr.readUTF();
			String vx = objstr.readUTF();
			String vy = objstr.readUTF();
			s = "x(t₀)=" + x + "; y(t₀)=" + y + "\n";
			s += "vx(t₀)=" + vx + "; vy(t₀)=" + vy;
		}
		if (kennung.equals("3D")) {
			String x = objstr.readUTF();
			String y = objstr.readUTF();
			String z = objstr.readUTF();
			String vx = objstr.readUTF();
			String vy = objstr.readUTF();
			String vz = objstr.readUTF();
			s = "x(t₀)=" + x + "; y(t₀)=" + y + "; z(t₀)=" + z + "\n";
			s += "vx(t₀)=" + vx + "; vy(t₀)=" + vy + "; vz(t₀)=" + vz;
		}
		if (kennung.equals("ALLG")) {
			s = objstr.readUTF();
		}
		// Sets the text and its undo baseline directly and fits the row count, without the
		// validation that setSWerteField adds.
		sWerteField.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
		sWerteField.setName(sWerteField.getText());
		if (sWerteField.getLineCount() != sWerteField.getRows()) {
			sWerteField.setRows(sWerteField.getLineCount());
		}

		// Time fields are read in stream order: start, span, step, then the stop condition.
		s = objstr.readUTF();
		t0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
		t0Field.setName(t0Field.getText());
		s = objstr.readUTF();
		deltatField.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
		deltatField.setName(deltatField.getText());
		s = objstr.readUTF();
		dtField.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
		dtField.setName(dtField.getText());
		s = objstr.readUTF();
		abbrBedField.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
		// The baseline is the raw stored text, while the field shows the converted text, so the
		// first key release may record an undo step for the conversion.
		abbrBedField.setName(s);
		boolean auswCB = objstr.readBoolean();
		auswahlCB.setSelected(auswCB);
		s = objstr.readUTF();
		auswahlField.setText(s);
		auswahlField.setName(s);
		boolean eCB = objstr.readBoolean();
		ersteCB.setSelected(eCB);
		s = objstr.readUTF();
		ersteField.setText(s);
		ersteField.setName(s);

		// The advanced options panel opens by itself when either option was stored as selected.
		zOptions.setVisible(auswCB || eCB);
		advOptionButton.setSelected(auswCB || eCB);

		// Method and accuracy come straight from the file, overwriting what neu or earlier steps
		// set.
		verfahren = objstr.readInt();
		genauigkeit = objstr.readDouble();
		setEditierbar(objstr.readBoolean());
		// For datversion below 2.7 the table's column count is not stored, so the model is parsed
		// now to get WERTENVAR for the calculation below.
		if (datversion < 2.7) {
			modellParsen(false);
		}
		// Fixed-dimension tags add extra columns: 1 for "1D", 2 for "2D", 3 for "3D".
		int newton_extra = 0;
		if (kennung.contains("1D")) {
			newton_extra = 1;
		}
		if (kennung.contains("2D")) {
			newton_extra = 2;
		}
		if (kennung.contains("3D")) {
			newton_extra = 3;
		}
		// For datversion before 2.7 the column count is WERTENVAR plus these extra columns, so a
		// "2D" model with WERTENVAR 5 and no custom columns gives 7.
		int extra = newton_extra;
		// ab Version 2.1 ...
		if (datversion > 2.1f) {
			// Custom table column names are stored only when datversion is above 2.1; they replace
			// the list in the custom table.
			int extraSpaltenAnz = objstr.readInt();
			document.getCustomTable().extraSpaltenNamen.clear();
			for (int i = 0; i < extraSpaltenAnz; i++) {
				s = objstr.readUTF();
				document.getCustomTable().extraSpaltenNamen.add(s);
			}
			extra += extraSpaltenAnz;
		}
		// The old table follows with its row count. For datversion 2.7 and later its column count
		// is read from the stream, otherwise it is computed.
		werteAltAnzahl = objstr.readInt();
		if (werteAltAnzahl > 0) {
			if (datversion < 2.7) {
				colanz = WERTENVAR + extra;
			} else {
				colanz = objstr.readInt(); //ab Version 2.7 hinzugefügt
			}

			// The array is allocated with exactly the column count read or computed above, so
			// every stored value gets a cell.
			double[][] walttab = new double[werteAltAnzahl][colanz];
			for (int i = 0; i < werteAltAnzahl; i++) {
				for (int j = 0; j < colanz; j++) {
					double wert = objstr.readDouble();
					if (j >= colanz && j < colanz + newton_extra) {
						continue;
					}
					walttab[i][j] = wert;
				}
				// For datversion exactly 2.0 with a dimension tag, DGLNVAR / 2 further doubles per
				// row are read and discarded.
				if (kennung.contains("D") && datversion == 2.0f) {
					for (int j=0; j < DGLNVAR/2; j++) {
						objstr.readDouble();
					}
				}
			}
			wertetabelleAlt = walttab;
		}
		// The current table is read the same way as the old one.
		werteAnzahl = objstr.readInt();
		if (werteAnzahl > 0) {
			if (datversion < 2.7) {
				colanz = WERTENVAR + extra;
			} else {
				colanz = objstr.readInt(); //ab Version 2.7 hinzugefügt
			}
			double[][] wtab = new double[werteAnzahl][colanz];
			for (int i = 0; i < werteAnzahl; i++) {
				for (int j = 0; j < colanz; j++) {
					double wert = objstr.readDouble();
					if (j >= colanz && j < colanz + newton_extra) {
						continue;
					}
					wtab[i][j] = wert;
				}
				if (kennung.contains("D") && datversion == 2.0f) {
					for (int j=0; j < DGLNVAR/2; j++) {
						objstr.readDouble();
					}
				}
			}
			wertetabelle = wtab;
		}
		// Files before datversion 2.2 also carry four display settings: point size, line width,
		// drawing colour and selection colour.
		if (datversion < 2.2f) {
			document.punktGroesse = document.punktGroesse_loaded = objstr.readInt();
			document.linienStaerke = document.linienStaerke_loaded = objstr.readInt();
			document.zeichFarbIndex = document.zeichFarbIndex_loaded = objstr.readInt();
			document.auswFarbIndex = document.auswFarbIndex_loaded = objstr.readInt();
		}
		// Rereads all fields so the parser matches the loaded text.
		werteAuslesen(false);
		// Only fixed-dimension files recalculate at once; "ALLG" projects keep their loaded
		// tables.
		if (kennung.contains("D")) {
			startCalcThread(false);
		}
	}

	/**
	 * Reads the oldest format, with tags "1D", "3D", "ALLG", "ALLG1" and "ALLG2". The tag decides
	 * where the model text and start values come from and which extra flags appear in the stream.
	 * The tables and the method are assigned only after all reads succeed; a failure is reported
	 * and the tables stay as they were.
	 */
	public void readDataV1(ObjectInputStream objstr, String dim) throws Exception {
		String v="t", dglF="", sWerteF="";
		int nvar = 0;
		if (dim.equals("1D")) {
			dglF = "s'=v; v'=a;\n";
			String defF = "a=" + objstr.readUTF() + "\n";
			dglF += defF + objstr.readUTF();
		}
		if (dim.equals("3D")) {
			String axF = objstr.readUTF();
			String ayF = objstr.readUTF();
			String azF = objstr.readUTF();
			dglF = "x'=vx; y'=vy; z'=vz;\nvx'=ax; vy'=ay; vz'=az\n";
			String defF = "ax=" + axF + "; ay=" + ayF + "; az=" + azF + "\n";
			dglF += defF + objstr.readUTF();
		}
		// In "ALLG" files the first string is the model text if it is longer than one character,
		// and the run variable stays "t". Otherwise the first string is the variable and the model
		// text follows. In both cases one more string is appended on a new line.
		if (dim.equals("ALLG")) {
			v = objstr.readUTF();
			// A one-character string is taken as the run variable, for example "t" or "x".
			if (v.length()>1) {
				dglF = v;
				v = "t";
			} else {
				dglF = objstr.readUTF();
			}
			dglF += "\n" + objstr.readUTF();
		}
		if (dim.equals("ALLG1")) {
			v = objstr.readUTF();
			dglF = objstr.readUTF();
		}
		if (dim.equals("ALLG2")) {
			v = objstr.readUTF();
			dglF = objstr.readUTF();
		}

		// Any tag not listed, and not starting with "ALLG", is rejected with a format error before
		// anything else is read.
		if (!dim.equals("1D") && !dim.equals("2D") && !dim.equals("3D") && !dim.startsWith("ALLG")) {
			throw new Exception(gui_Strings.getString("Falsches_Dateiformat__(1D/3D-Kennung_nicht_gefunden)!"));
		}
		// Sliders are cleared before loading, so the file's constants are the only ones.
		sliderListe.clear();
		int canz = objstr.readInt();
		for (int i = 0; i < canz; i++) {
			String c1N = GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
			double c1V = objstr.readDouble();
			double c1Min = objstr.readDouble();
			double c1Max = objstr.readDouble();
			konstanteHinzu(c1N, c1V, c1Min, c1Max);
		}
		// Start values for fixed-dimension files are assembled from separate numbers into
		// name(t₀)=value lines.
		if (dim.equals("1D")) {
			sWerteF = "s(t₀)=" + objstr.readUTF() + "\nv(t₀)=" + objstr.readUTF();
		}
		if (dim.equals("3D")) {
			sWerteF = "x(t₀)=" + objstr.readUTF() + "\ny(t₀)=" + objstr.readUTF() + "\nz(t₀)=" + objstr.readUTF();
			sWerteF += "\nvx(t₀)=" + objstr.readUTF() + "\nvy(t₀)=" + objstr.readUTF() + "\nvz(t₀)=" + objstr.readUTF();
		}
		if (dim.contains("ALLG")) {
			sWerteF = objstr.readUTF();
		}

		// Times and options are read before any field is set; the fields are filled further down,
		// in one block.
		String tAF = objstr.readUTF();
		String tEF = objstr.readUTF();
		String dtF = objstr.readUTF();
		boolean auswCB = objstr.readBoolean();
		String auswF = objstr.readUTF();
		boolean eCB = objstr.readBoolean();
		String eF = objstr.readUTF();
		// These tags store one more flag here, which is read and discarded.
		if (dim.equals("ALLG") || dim.contains("1D") || dim.contains("3D")) {
			objstr.readBoolean();
		}
		String abbrF = objstr.readUTF();

		// The run variable is set directly, without setVariable, so the helper names for start
		// time, step and span are not updated here.
		varName = v;
		variableTF.setText(GreekLetterConstPanel.applySmartInputOnLoad(v));
		variableTF.setName(variableTF.getText());
		setModelField(GreekLetterConstPanel.applySmartInputOnLoad(dglF));
		setSWerteField(GreekLetterConstPanel.applySmartInputOnLoad(sWerteF));

		t0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(tAF));
		t0Field.setName(t0Field.getText());
		// For "1D" and "3D" the placeholder "tA" in the end-time text is replaced by the start
		// text, for example "tA+10" with start "0" becomes "0+10".
		if (dim.equals("1D") || dim.equals("3D")) {
			deltatField.setText(GreekLetterConstPanel.applySmartInputOnLoad(tEF.replaceAll("tA", tAF)));
		} else {
			deltatField.setText(GreekLetterConstPanel.applySmartInputOnLoad(tEF));
		}
		deltatField.setName(deltatField.getText());
		dtField.setText(GreekLetterConstPanel.applySmartInputOnLoad(dtF));
		dtField.setName(dtField.getText());

		auswahlCB.setSelected(auswCB);
		auswahlField.setText(auswF);
		auswahlField.setName(auswF);
		ersteCB.setSelected(eCB);
		ersteField.setText(eF);
		ersteField.setName(eF);

		abbrBedField.setText(GreekLetterConstPanel.applySmartInputOnLoad(abbrF));
		abbrBedField.setName(abbrBedField.getText());

		// Column counts: 4 for "1D", 10 for "3D", and read from the stream for "ALLG" tags.
		try {
			if (dim.equals("1D")) { nvar = 4; }
			if (dim.equals("3D")) { nvar = 10; }
			// The tables are read first into local arrays and assigned together at the end, so a
			// failed read does not leave a half-filled table in the fields.
			if (dim.contains("ALLG")) { nvar = objstr.readInt(); }
			int waltanz = objstr.readInt();
			double[][] walttab = new double[waltanz][nvar];
			for (int i = 0; i < waltanz; i++) {
				for (int j = 0; j < nvar; j++) {
					walttab[i][j] = objstr.readDouble();
				}
			}
			int wanz = objstr.readInt();
			double[][] wtab = new double[wanz][nvar];
			for (int i = 0; i < wanz; i++) {
				for (int j = 0; j < nvar; j++) {
					wtab[i][j] = objstr.readDouble();
				}
			}
			// One double after the tables is read and discarded.
			objstr.readDouble();
			if (dim.equals("ALLG") || dim.equals("1D") || dim.equals("3D")) {
				boolean edbar = objstr.readBoolean();
				setEditierbar(edbar);
				objstr.readBoolean();
			}
			int verf = objstr.readInt();
			if (dim.contains("ALLG2")) {
				objstr.readBoolean();
			}
			// Display settings: point size, line width, drawing colour and selection colour.
			// "ALLG2" also stores the font number and size.
			document.punktGroesse = document.punktGroesse_loaded = objstr.readInt();
			document.linienStaerke = document.linienStaerke_loaded = objstr.readInt();
			document.zeichFarbIndex = document.zeichFarbIndex_loaded = objstr.readInt();
			document.auswFarbIndex = document.auswFarbIndex_loaded = objstr.readInt();
			if (dim.contains("ALLG2")) {
				document.fontNumber = document.fontNumber_loaded = objstr.readInt();
				document.fontSize = document.fontSize_loaded = objstr.readInt();
			}
			zdefs.readDefListe(objstr);

			// Assigned only after every read above has succeeded.
			werteAltAnzahl = waltanz;
			wertetabelleAlt = walttab;
			werteAnzahl = wanz;
			wertetabelle = wtab;
			verfahren = verf;
		} catch (Exception e) {
			// The loading error is reported, and the method then continues with rereading the
			// fields.
			document.errorMsg("Error on loading DGL", e.toString() + "\n" + e.getMessage(), null, true);
		}
		// Rereads the fields, and recalculates only for tags containing "D".
		werteAuslesen(false);
		if (dim.contains("D")) {
			startCalcThread(false);
		}
	}
}
