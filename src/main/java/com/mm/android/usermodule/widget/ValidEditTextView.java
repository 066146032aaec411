package com.mm.android.usermodule.widget;

public class ValidEditTextView {
}
