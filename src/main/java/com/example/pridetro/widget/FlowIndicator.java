package com.example.pridetro.widget;

/**
 * Pairs the page switch callbacks inherited from ViewFlow.ViewSwitchListener with scroll updates.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Set the current ViewFlow.
	 */
	void setViewFlow(ViewFlow view);

	/**
	 * Informs about ViewFlow's scrolling.
	 */
	void onScrolled(int h, int v, int oldH, int oldV);

}
