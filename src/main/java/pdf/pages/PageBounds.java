/*
 * Pairs a rectangle with a text label. Both start null and are stored and returned by reference,
 * not copied.
 */
package pdf.pages;

import android.graphics.RectF;

public class PageBounds {

	private RectF bounds;
	private String label;
	
	public String getLabel(){
		return this.label;
	}
	public RectF getBounds(){
		return this.bounds;
	}
	public void setLabel(String label){
		this.label = label;
	}
	public void setBounds(RectF bounds){
		this.bounds = bounds;
	}
}
