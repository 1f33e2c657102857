/*
 * Runs the barcode library's CaptureActivity as is; onCreate only calls the parent.
 */
package com.solrerex.activity;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureScanActivity extends CaptureActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
