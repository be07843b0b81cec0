/*
 * Plain mutable record of an integer id and seven string fields, with no methods.
 */
package cn.obtezo.driverassister.util;

public class MyObdItemData {

    public int m_id;
    public String m_strCode;
    public String m_strType;
    public String m_strChineseName;
    public String m_strEnglishName;
    public String m_strCategory;
    public String m_strCarName;
    public String m_strDiscription;

}
