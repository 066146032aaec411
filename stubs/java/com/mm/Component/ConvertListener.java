// Stand-in for the listener type of the native "ConvertInterface" library (recording to mp4
// conversion), which can't be had. The converter reports progress and errors through it.
package com.mm.Component;

public abstract class ConvertListener {
    public abstract void notifyError(int error);

    public abstract void notifyPosition(int percent);
}
