package com.mm.android.usermodule.base.view;

public class BaseView {
}
