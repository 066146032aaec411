// Stand-in for the native play-window library behind com.mm.Api.WindowControlApi, which can't be had.
// It keeps each window's split, pages, cells (position <-> window index), selection, maximised cell
// and per-cell flags, and calls the window back (IWindowCall) the way the window code expects.
package com.mm.shadows;

import com.mm.Api.IWindowCall;
import com.mm.Api.WindowControlApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Implements(WindowControlApi.class)
public class ShadowWindowControlApi {

    static final class Win {
        IWindowCall call;
        int split = 1;
        int oldSplit = 1;
        int page;
        int selected;
        int maxWinIndex = -1;
        boolean freeze;
        boolean move = true;
        final Map<Integer, Integer> posToWin = new HashMap<>();
        final Set<Integer> cameras = new HashSet<>();
        final Set<Integer> playing = new HashSet<>();
        final Set<Integer> ptz = new HashSet<>();
        final Set<Integer> eptz = new HashSet<>();
        final Set<Integer> fishEye = new HashSet<>();
        final Map<Integer, Integer> controlMode = new HashMap<>();
        final Map<String, String> texts = new HashMap<>();

        int winAt(int pos) {
            Integer w = posToWin.get(pos);
            return w == null ? pos : w;
        }

        int posOf(int winIndex) {
            for (Map.Entry<Integer, Integer> e : posToWin.entrySet()) {
                if (e.getValue() == winIndex) {
                    return e.getKey();
                }
            }
            return posToWin.containsKey(winIndex) ? -1 : winIndex;
        }

        int pageCount() {
            int last = 0;
            for (int w : cameras) {
                last = Math.max(last, posOf(w));
            }
            return Math.max(1, last / split + 1);
        }
    }

    static final Map<Long, Win> windows = new HashMap<>();
    private static long nextHandle = 1;

    static Win win(long handle) {
        Win w = windows.get(handle);
        return w == null ? new Win() : w;
    }

    @Implementation
    protected static synchronized long initVideoWindow(Object obj) {
        Win w = new Win();
        w.call = obj instanceof IWindowCall ? (IWindowCall) obj : null;
        long h = nextHandle++;
        windows.put(h, w);
        return h;
    }

    @Implementation
    protected static void destroy(long handle) {
        windows.remove(handle);
    }

    @Implementation
    protected static boolean isFreezeMode(long handle) {
        return win(handle).freeze;
    }

    @Implementation
    protected static boolean setFreezeMode(boolean enable, long handle) {
        win(handle).freeze = enable;
        return true;
    }

    @Implementation
    protected static boolean setMoveMode(boolean enable, long handle) {
        win(handle).move = enable;
        return true;
    }

    @Implementation
    protected static void addCamera(int winIndex, long handle) {
        win(handle).cameras.add(winIndex);
    }

    @Implementation
    protected static void removeCamera(int winIndex, long handle) {
        Win w = win(handle);
        w.cameras.remove(winIndex);
        w.playing.remove(winIndex);
    }

    @Implementation
    protected static void clearCamera(long handle) {
        Win w = win(handle);
        w.cameras.clear();
        w.playing.clear();
    }

    @Implementation
    protected static int getPositionByWinIndex(int winIndex, long handle) {
        return win(handle).posOf(winIndex);
    }

    @Implementation
    protected static int getWinIndexByPostion(int position, long handle) {
        return win(handle).winAt(position);
    }

    @Implementation
    protected static boolean onLongClickBegin(int position, float x, float y, long handle) {
        Win w = win(handle);
        if (w.call == null || !w.move) {
            return false;
        }
        return !w.call.onLongClickMoveBegin(w.winAt(position), x, y);
    }

    @Implementation
    protected static boolean onLongClickMoving(int position, float x, float y, long handle) {
        Win w = win(handle);
        if (w.call == null || !w.move) {
            return false;
        }
        return !w.call.onLongClickMoving(w.winAt(position), x, y);
    }

    @Implementation
    protected static boolean onLongClickMoveEnd(int position, float x, float y, long handle) {
        Win w = win(handle);
        return w.call != null && !w.call.onLongClickMoveEnd(w.winAt(position), x, y);
    }

    @Implementation
    protected static void doNextPageTask(long handle) {
        Win w = win(handle);
        if (!switchPage(w.page + 1, handle) && w.call != null) {
            w.call.onNomorePage(true);
        }
    }

    @Implementation
    protected static void doPrePageTask(long handle) {
        Win w = win(handle);
        if (!switchPage(w.page - 1, handle) && w.call != null) {
            w.call.onNomorePage(false);
        }
    }

    @Implementation
    protected static boolean switchPage(int pageIndex, long handle) {
        Win w = win(handle);
        if (pageIndex < 0 || pageIndex >= w.pageCount()) {
            return false;
        }
        int old = w.page;
        w.page = pageIndex;
        int oldSelected = w.selected;
        w.selected = w.winAt(pageIndex * w.split);
        if (w.maxWinIndex >= 0) {
            w.maxWinIndex = w.selected;
        }
        if (w.call != null) {
            w.call.doPageChange(pageIndex, old, w.selected, 0);
            if (oldSelected != w.selected) {
                w.call.onSelectWinIndexChange(w.selected, oldSelected);
            }
        }
        return true;
    }

    @Implementation
    protected static boolean onMaxWindow(int position, long handle) {
        Win w = win(handle);
        w.maxWinIndex = w.winAt(position);
        return true;
    }

    @Implementation
    protected static boolean onResumeWindow(int position, long handle) {
        Win w = win(handle);
        w.maxWinIndex = -1;
        w.page = position / w.split;
        return true;
    }

    @Implementation
    protected static int getMaxingCellWinIndex(long handle) {
        return win(handle).maxWinIndex;
    }

    @Implementation
    protected static boolean isMaxingCell(long handle) {
        return win(handle).maxWinIndex >= 0;
    }

    @Implementation
    protected static int getCurrentPageIndex(long handle) {
        return win(handle).page;
    }

    @Implementation
    protected static boolean isNextPageExist(long handle) {
        Win w = win(handle);
        return w.page + 1 < w.pageCount();
    }

    @Implementation
    protected static boolean isPrePageExist(long handle) {
        return win(handle).page > 0;
    }

    @Implementation
    protected static int getTotalPageNumber(long handle) {
        return win(handle).pageCount();
    }

    @Implementation
    protected static int getPageIndexByWinIndex(int winIndex, long handle) {
        Win w = win(handle);
        return w.posOf(winIndex) / w.split;
    }

    @Implementation
    protected static String getCellContent(int winIndex, String key, long handle) {
        return win(handle).texts.get(winIndex + "/" + key);
    }

    @Implementation
    protected static boolean setCellContent(int winIndex, String key, String text, long handle) {
        win(handle).texts.put(winIndex + "/" + key, text);
        return true;
    }

    @Implementation
    protected static boolean setToolbarText(int winIndex, String text, long handle) {
        Win w = win(handle);
        w.texts.put(winIndex + "/toolbar", text);
        if (w.call != null) {
            w.call.doSetToolbarText(w.posOf(winIndex), text);
        }
        return true;
    }

    @Implementation
    protected static String getToolbarText(int winIndex, long handle) {
        String text = win(handle).texts.get(winIndex + "/toolbar");
        return text == null ? "" : text;
    }

    @Implementation
    protected static boolean setToolbarBtnText(int winIndex, int tagIndex, String text, long handle) {
        win(handle).texts.put(winIndex + "/btn" + tagIndex, text);
        return true;
    }

    @Implementation
    protected static String getToolbarBtnText(int winIndex, int tagIndex, long handle) {
        String text = win(handle).texts.get(winIndex + "/btn" + tagIndex);
        return text == null ? "" : text;
    }

    @Implementation
    protected static boolean setPlayingFlag(int winIndex, boolean play, long handle) {
        Win w = win(handle);
        if (play) {
            w.playing.add(winIndex);
        } else {
            w.playing.remove(winIndex);
        }
        return true;
    }

    @Implementation
    protected static boolean isWinIndexPlaying(int winIndex, long handle) {
        return win(handle).playing.contains(winIndex);
    }

    @Implementation
    protected static void setUIControlMode(int winIndex, int ctlID, long handle) {
        win(handle).controlMode.put(winIndex, ctlID);
    }

    @Implementation
    protected static int getUIControlMode(int winIndex, long handle) {
        Integer mode = win(handle).controlMode.get(winIndex);
        return mode == null ? 0 : mode;
    }

    @Implementation
    protected static boolean setSelectWinIndex(int winIndex, long handle) {
        Win w = win(handle);
        int old = w.selected;
        w.selected = winIndex;
        if (old != winIndex && w.call != null) {
            w.call.onSelectWinIndexChange(winIndex, old);
        }
        return true;
    }

    @Implementation
    protected static int getSelectWinIndex(long handle) {
        return win(handle).selected;
    }

    @Implementation
    protected static boolean onControlClick(long handle) {
        return true;
    }

    @Implementation
    protected static boolean onClick(int position, long handle) {
        return setSelectWinIndex(win(handle).winAt(position), handle);
    }

    /** A double click maximises the cell, or puts a maximised cell back in the grid. */
    @Implementation
    protected static boolean onDBClick(int position, long handle) {
        Win w = win(handle);
        if (w.call == null) {
            return false;
        }
        if (w.maxWinIndex < 0) {
            w.maxWinIndex = w.winAt(position);
            return w.call.doMaxCell(position);
        }
        w.maxWinIndex = -1;
        w.page = position / w.split;
        return w.call.doResumeCell(position);
    }

    @Implementation
    protected static boolean setPTZMode(int winIndex, boolean enable, long handle) {
        return mark(win(handle).ptz, winIndex, enable);
    }

    @Implementation
    protected static boolean setEPTZMode(int winIndex, boolean enable, long handle) {
        return mark(win(handle).eptz, winIndex, enable);
    }

    @Implementation
    protected static boolean setFishEyeMode(int winIndex, boolean enable, long handle) {
        return mark(win(handle).fishEye, winIndex, enable);
    }

    private static boolean mark(Set<Integer> set, int winIndex, boolean enable) {
        if (enable) {
            set.add(winIndex);
        } else {
            set.remove(winIndex);
        }
        return true;
    }

    @Implementation
    protected static boolean isPTZEnable(int winIndex, long handle) {
        return win(handle).ptz.contains(winIndex);
    }

    @Implementation
    protected static boolean isEPTZEnable(int winIndex, long handle) {
        return win(handle).eptz.contains(winIndex);
    }

    @Implementation
    protected static boolean isFishEyeEnable(int winIndex, long handle) {
        return win(handle).fishEye.contains(winIndex);
    }

    @Implementation
    protected static boolean onEZoomBegin(int winIndex, float ratio, long handle) {
        return win(handle).eptz.contains(winIndex);
    }

    @Implementation
    protected static boolean onEZooming(int winIndex, float ratio, long handle) {
        return win(handle).eptz.contains(winIndex);
    }

    @Implementation
    protected static boolean onEZoomEnd(int winIndex, float ratio, long handle) {
        return win(handle).eptz.contains(winIndex);
    }

    /** Takes the new split and moves to the page that holds the selected window. */
    @Implementation
    protected static boolean onPreSetSpllitWindow(int split, long handle) {
        if (split != 1 && split != 4 && split != 6 && split != 9 && split != 16) {
            return false;
        }
        Win w = win(handle);
        w.maxWinIndex = -1;
        int old = w.split;
        w.split = split;
        w.page = w.posOf(w.selected) / split;
        w.oldSplit = old;
        return true;
    }

    @Implementation
    protected static boolean onAfterSetSpllitWindow(int split, long handle) {
        Win w = win(handle);
        if (w.split != split) {
            return false;
        }
        if (w.call != null) {
            w.call.onSplitNumber(split, w.oldSplit, w.page, 0);
        }
        return true;
    }

    @Implementation
    protected static int getSplitNumber(long handle) {
        return win(handle).split;
    }

    @Implementation
    protected static boolean doSwapCell(int firstPos, int secondPos, long handle) {
        Win w = win(handle);
        int a = w.winAt(firstPos);
        int b = w.winAt(secondPos);
        w.posToWin.put(firstPos, b);
        w.posToWin.put(secondPos, a);
        if (w.call != null) {
            w.call.onSwapCell(a, b);
        }
        return true;
    }

    @Implementation
    protected static boolean isCellEmpty(int position, long handle) {
        Win w = win(handle);
        return !w.cameras.contains(w.winAt(position));
    }
}
