package de.didappslib.base;

/**
 * One additional definition. art is the localized name of its kind (Statics.rBundle's "Konstante",
 * "Variable", "Funktion", "Tabellenfkt" or "Bedingte_Var"); the texts are kept as the user typed
 * them. A table function keeps its points in definition ("0|1; 1|3"), a conditional variable uses
 * bedingung, positiv and negativ instead.
 */
public class ZusatzDef {
	/**
	 * Every field starts empty, never null, so unused fields can be written and shown as they are.
	 */
	public String art = "";
	public String name = "";
	public String definition = "";
	public String bedingung = "";
	public String positiv = "";
	public String negativ = "";
}
