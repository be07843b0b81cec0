package cn.obtezo.driverassister.util;

/**
 * Single-method callback that hands the implementer an int page index.
 */
public interface OnViewChangeListener {
    public void OnViewChange(int pageIndex);
}
