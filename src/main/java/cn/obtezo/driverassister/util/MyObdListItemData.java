/*
 * Mutable holder for one string code, read and written through a getter and a setter.
 */
package cn.obtezo.driverassister.util;

public class MyObdListItemData {

    private String m_strObdCode;

    public String getObdCode() {
        return m_strObdCode;
    }

    public void setObdCode(String obdCode) {
        m_strObdCode = obdCode;
    }
}
