/*
 * Saves the DPI field's full current text, even empty text, under the printerDpi setting on every
 * change. printReceipt re-reads the field itself, and a failing save is only printed.
 */
package com.lanterex.mobile.thermalprinter;

import android.text.Editable;
import android.text.TextWatcher;

import app.core.AppSettings;

public final class DpiTextWatcher implements TextWatcher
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
            AppSettings.InstanceHolder.INSTANCE.saveValue("printerDpi", charSequence.toString());
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        }
    }
