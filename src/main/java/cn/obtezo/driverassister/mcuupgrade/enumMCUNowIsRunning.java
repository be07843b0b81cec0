/*
 * Which program the MCU runs, bootloader or system, followed by a Max entry.
 */
package cn.obtezo.driverassister.mcuupgrade;

enum enumMCUNowIsRunning {
    enumMCUNowIsRunningBootloader,
    enumMCUNowIsRunningSystem,
    enumMCUNowIsRunningMax
}
