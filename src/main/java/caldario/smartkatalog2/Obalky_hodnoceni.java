/*
 * Plain holder of four strings that start empty and a Date that starts null.
 */
package caldario.smartkatalog2;

import java.util.Date;

public class Obalky_hodnoceni {
        public String isbn = "";
        public Date created = null;
        public String html_text = "";

        public String library_name = "";
        public String rating = "";

}
