package com.lanterex.mobile;

import menu.ActionExpandCallback;

/**
 * Search expand and collapse trigger no action.
 */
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
