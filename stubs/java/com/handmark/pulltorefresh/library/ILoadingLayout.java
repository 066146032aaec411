// Stand-in for com.handmark.pulltorefresh.library.ILoadingLayout (the pull-to-refresh library,
// not served): the labels of a refresh header or footer.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    /** The text shown while the user pulls. */
    void setPullLabel(CharSequence pullLabel);
}
