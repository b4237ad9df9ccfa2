/*
 * Holds a string and an Android View in two public fields.
 */
package caldario.smartkatalog2;

import android.view.View;

public class Dotagu {

	public String cdetail;
	public View vview;
}
