/*
 * Does nothing when the search action view expands or collapses.
 */
package com.lanterex.mobile;

import app.ui.ActionExpandCallback;

public final class SearchExpandListener implements ActionExpandCallback
{

	@Override
	public final void onExpand()
	{
	}

	@Override
	public final void onCollapse()
	{
	}

}
