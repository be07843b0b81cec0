/*
 * Frame request modes from 0x31 messages, matched by ordinal: 0 normal, 1 lost.
 */
package cn.obtezo.driverassister.mcuupgrade;

enum enumFrameReqMode {
    enumFrameReqModeNormal,
    enumFrameReqModeLost,

    enumFrameReqModeMax
}
