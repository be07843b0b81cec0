/*
 * Lists idle states for system and bootloader, an updating state, and update outcomes: success or
 * address, CRC or magic-string failure.
 */
package cn.obtezo.driverassister.mcuupgrade;

enum enumMCUBootloaderStatus {
    enumMCUSystemStatusIdle,
    enumMCUBootloaderStatusIdle,
    enumMCUBootloaderStatusUpdateIng,
    enumMCUBootloaderStatusUpdateSuccess,
    enumMCUBootloaderStatusUpdateFailAddressError,
    enumMCUBootloaderStatusUpdateFailCRCError,
    enumMCUBootloaderStatusUpdateFailMagicStringError,
    enumMCUBootloaderStatusMax
}
