package cn.obtezo.driverassister.util;

public class PID {
    public String strName = ""; // PID name
    public String strValue = ""; // PID value
    public int support = 0; // 1 = the car supports this PID
}
