/*
 * Plain holder pairing display text with an id; both fields start null.
 */
package caldario.smartkatalog2;

public class Prohledavat {
	 public String text;
	 public String id;
}
