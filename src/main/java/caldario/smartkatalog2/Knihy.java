/*
 * Record for one search result; ctiseznam fills all eight fields, which otherwise stay empty.
 */
package caldario.smartkatalog2;

public class Knihy {
		public	String typkn="";
		public	String autor="";
		public	String nazev="";
		public	String castp="";
		public	String rokvy="";
		public	String pocet="";
		public	String cislo="";
		public	String cetl="";
}
