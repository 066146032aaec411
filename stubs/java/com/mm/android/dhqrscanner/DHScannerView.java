// Stands in for the maker's QR scanner library (com.mm.android.dhqrscanner): the scanner view the
// capture layouts place.
package com.mm.android.dhqrscanner;

import android.content.Context;
import android.util.AttributeSet;

public class DHScannerView extends BaseScannerView {
    public DHScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
