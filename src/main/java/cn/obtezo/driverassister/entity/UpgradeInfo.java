package cn.obtezo.driverassister.entity;

/**
 * A version offered by the upgrade server: {vcode, vname, date, changed, url}.
 */
public class UpgradeInfo {
	public int vcode;
	public String vname;
	public String date;
	public String updateContent;
	public String downloadUrl;
}
