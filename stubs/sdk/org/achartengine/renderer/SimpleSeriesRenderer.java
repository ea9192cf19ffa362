// Stand-in for the achartengine chart library's SimpleSeriesRenderer: the colour of one pie slice or line series.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int color = Color.BLUE;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
