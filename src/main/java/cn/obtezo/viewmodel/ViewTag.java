/*
 * Integer constants naming activity pages, passed as page numbers to ViewModel.setCurPage, and
 * view tags, used as property keys and updateView arguments.
 */
package cn.obtezo.viewmodel;

public class ViewTag {
	//Activity page
	public static final int PAGE_ABOUT = 100;
	public static final int PAGE_CONTACT_US = 101;
	public static final int PAGE_MY_FAVOR = 102;
	public static final int PAGE_MY_INFOS = 103;
	public static final int PAGE_NAVI_SELECT = 104;
	public static final int PAGE_NAVI_START =105;
	public static final int PAGE_POI_SEARCH = 106;
	public static final int PAGE_ROUTE_DETAIL = 107;
	public static final int PAGE_ROUTE_NAVI = 108;
	public static final int PAGE_SIMPLE_HUD = 109;
	public static final int PAGE_SIMPLE_NAVI = 110;
	public static final int PAGE_PLAN_SET = 111;

	
	//公共数据
	public static final int TAG_BT_STATE = 100;
	
	//路径规划页面
	public static final int TAG_ROUTE_VIEW  = 200;
	public static final int TAG_PROGRESS_DIALOG = 201;
	
}
