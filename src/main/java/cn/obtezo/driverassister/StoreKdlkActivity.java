/*
 * Declares an empty class with no members, state or behavior.
 */
package cn.obtezo.driverassister;

public class StoreKdlkActivity {
}
