/*
 * Logs the outcome of a PrintTask started by the USB permission receiver: info when printing
 * finishes, error when it fails; nothing else happens.
 */
package com.lanterex.mobile.thermalprinter;

import android.util.Log;

import printing.PrintTask.PrintEventListener;

public final class PrintFinishedListener extends PrintEventListener
    {
    @Override
    public void onPrintFinished()
        {
        Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished !");
        }

    @Override
    public void onPrintError()
        {
        Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
        }
    }
