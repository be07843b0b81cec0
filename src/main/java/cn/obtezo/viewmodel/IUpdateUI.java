/*
 * Callback a screen implements to redraw the view identified by a tag.
 */
package cn.obtezo.viewmodel;

public interface IUpdateUI
{
    public  void updateView(int tag);
}
