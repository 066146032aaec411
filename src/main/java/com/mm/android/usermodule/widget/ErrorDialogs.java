package com.mm.android.usermodule.widget;

public class ErrorDialogs {
}
