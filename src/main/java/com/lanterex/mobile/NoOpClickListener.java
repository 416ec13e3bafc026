package com.lanterex.mobile;

import android.view.View;

/**
 * Does nothing on click, yet setting it still makes the view clickable.
 */
public final class NoOpClickListener implements android.view.View.OnClickListener
{

  @Override
  public void onClick(View v)
  {
  }
}
