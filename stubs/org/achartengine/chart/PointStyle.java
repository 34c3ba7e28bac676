/*
 * Stand-in for AChartEngine (no registry serves it): the point styles the charts use.
 */
package org.achartengine.chart;

public enum PointStyle {
	POINT, CIRCLE
}
