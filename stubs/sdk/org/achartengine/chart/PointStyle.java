// Stand-in for the achartengine chart library's PointStyle: the marker drawn at each point of a line series.
package org.achartengine.chart;

public enum PointStyle {
	DIAMOND
}
