package cn.obtezo.viewmodel;

/**
 * A user action on a view: the view's tag (its id) and the action code.
 */
public class ViewEvent {
	private int tag;
	private int action;

	public ViewEvent(int tag, int action) {
		this.tag = tag;
		this.action = action;
	}

	public int getTag() {
		return tag;
	}

	public int getAction() {
		return action;
	}
}
