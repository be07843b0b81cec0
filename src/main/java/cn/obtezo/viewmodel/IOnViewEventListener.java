/*
 * Callback through which a listener receives each ViewEvent.
 */
package cn.obtezo.viewmodel;

public interface IOnViewEventListener
{
    public void onViewEvent(ViewEvent event);
}
