package cn.obtezo.driverassister.util;

/**
 * Single-method callback with no arguments and no result, invoked through OnScrollViewClick.
 */
public interface OnScrollViewClickListener {
    public void OnScrollViewClick();
}
