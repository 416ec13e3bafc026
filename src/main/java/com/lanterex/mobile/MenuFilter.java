/*
 * Accepts only the menu rows whose id is one of eight fixed values, which narrows the default menu
 * to the entries offered for a customer.
 */
package com.lanterex.mobile;

import app.core.ItemFilter;
import app.core.ItemRow;

public final class MenuFilter implements ItemFilter
{

@Override
public final boolean apply(Object itemMenu) {
	ItemRow itemMenu2=(ItemRow)itemMenu;

				
			if(itemMenu2.id.equals(21) || itemMenu2.id.equals(22) || itemMenu2.id.equals(19) ||
			   itemMenu2.id.equals(20) || itemMenu2.id.equals(17)|| itemMenu2.id.equals(35)
			   || itemMenu2.id.equals(29) || itemMenu2.id.equals(32))
				return true;
			else
				return false;
	
		}

}
