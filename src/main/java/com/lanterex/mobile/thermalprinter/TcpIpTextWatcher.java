/*
 * Saves the TCP address field's full text, even empty text, under the printertcpip setting on
 * every change. EscPosPrint restores that setting into the field when it is created, and a failing
 * save is only printed.
 */
package com.lanterex.mobile.thermalprinter;

import android.text.Editable;
import android.text.TextWatcher;

import app.core.AppSettings;

// Input listeners and valueholding
public final class TcpIpTextWatcher implements TextWatcher
    {
    @Override
    public void afterTextChanged(Editable s) { }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
        {
        try
            {
            AppSettings.InstanceHolder.INSTANCE.saveValue("printertcpip", charSequence.toString());
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        }
    }
