package com.lanterex.mobile;

import android.content.DialogInterface;
import android.view.View;

/**
 * Does nothing on click, yet setting it still makes the view clickable.
 * Dialog button that only lets the default dismiss close the dialog.
 */
public final class NoOpClickListener implements android.view.View.OnClickListener, DialogInterface.OnClickListener
{

  @Override
  public void onClick(View v)
  {
  }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Do nothing.
    }
}
