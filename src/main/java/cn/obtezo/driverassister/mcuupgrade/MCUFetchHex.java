/*
 * Builds an upgrade-check URL from the MCU's magic string and optional custom string when
 * constructed. checkNew then asks the upgrade service on a background thread whether a newer MCU
 * version exists and downloads it to the given file when one does.
 */
package cn.obtezo.driverassister.mcuupgrade;

import cn.obtezo.driverassister.entity.UpgradeInfo;
import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.utils.UpgradeUtil;

public class MCUFetchHex {
	
	int versionFileNow =0;
	int versionMCUNow =0;
	String checkUrl;
	/**
	 * Both arrays are read as zero-terminated ASCII, and magicStringMCU must supply 8 bytes unless
	 * a zero comes first. A null customString adds no '_' suffix, so magic "AB" plus custom "X"
	 * yields flag=mcu_AB_X.
	 */
	public MCUFetchHex(byte[] magicStringMCU,byte[] customString,int versionFileNow,int versionMCUNow)
	{
		this.versionFileNow = versionFileNow;
		this.versionMCUNow = versionMCUNow;
		StringBuilder strBuildUrl = new StringBuilder("http://203.0.113.10:8080/upgradeweb/AutoUpgrade?flag=mcu_" );
		int i;
		for (i=0;i<8;++i)
		{
			if (magicStringMCU[i]==0)
				break;
			strBuildUrl.append(String.format("%c",magicStringMCU[i]));
		}
		if (customString != null)
		{
			strBuildUrl.append('_');
			for (i=0;i<customString.length;++i)
			{
				if (customString[i]==0)
					break;
				strBuildUrl.append(String.format("%c",customString[i]));
			}
		}
		checkUrl = strBuildUrl.toString();
	}

    public void checkNew(String fileName){
        // The check runs on a new thread, so checkNew returns at once and download exceptions are
        // only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpgradeUtil upgrader = new UpgradeUtil(ObtezoApplication.getInstance());
                // The larger known version is used as the baseline, so file 12 and MCU 15 ask for
                // anything newer than 15.
                int  versionMax = versionFileNow > versionMCUNow?versionFileNow:versionMCUNow;
                if(upgrader.haveNewMCUVersion(checkUrl, versionMax) == 1){
                    UpgradeInfo upgradeInfo = upgrader.getUpgradeInfo();
                    if (upgradeInfo != null){
                        try {
                            upgrader.downloadNewMCU(upgradeInfo.downloadUrl, fileName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }
}
