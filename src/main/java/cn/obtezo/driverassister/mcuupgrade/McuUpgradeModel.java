/*
 * Runs the MCU firmware upgrade over Bluetooth, driven by replies that onRecvUpgradeMsg dispatches
 * on the sub-command in message[1]. Those replies fill in the MCU's eight-byte magic string,
 * version and customization slots, and checkVersion, called after every message, keeps asking for
 * whichever piece is still missing. A valid magic string names the hex file that MCUFileRead
 * loads, and complete customization lets the remote check run once. During the upgrade, 0x21
 * requests get the file size and CRC, while 0x31 requests either resend one lost frame or set the
 * index and count that a background thread sends with an adaptive delay. The frame and delay
 * fields are shared by the receive path and that thread, and status text is broadcast to the car
 * info module whenever it changes.
 */
package cn.obtezo.driverassister.mcuupgrade;

import cn.obtezo.driverassister.entity.CarInfoDefine;
import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.driverassister.model.ObtezoModel;

import java.util.Arrays;

public class McuUpgradeModel {
    ObtezoApplication mApp;
    private MCUFileRead mcuFileRead;

    /**
     * Selects the data frame format: true sends command 0x38 with index then data (up to 13 data
     * bytes), false sends the upgrade command with sub-command 0x30 (up to 12 data bytes).
     */
    boolean bSendFrameUse0x38 = true;
    /**
     * Set by the first 0x23 message; customString holds two bytes per slot, and a slot counts as
     * received once its first byte is non-zero.
     */
    boolean customHaveRec = false;
    byte[] customString = null;
    /**
     * Next frame for the sender thread, frames it still has to send, and the frame size the MCU
     * last asked for in a 0x31 request.
     */
    int frameIndexNow = 0;
    int frameCountNow = 0;
    int frameSizeNow = 0;

    /**
     * Milliseconds slept between frames: each good frame lowers the delay by one toward the
     * minimum, and each lost frame raises both values (see frameSendDelayGood).
     */
    int frameSendDelayTimeMin = 10;
    int frameSendDelayTimeMax = 300;
    int frameSendDelayTime = 150;
    long badTimeLast;
    /**
     * Keeps sendFrameDataSeq from starting a second sender thread while one is still running.
     */
    public boolean isThreadFrameSendRun = false;

    /**
     * Eight bytes each as reported by the MCU; versionMCU[0] of 0xFF means bootloader, and 0 means
     * cleared, which triggers a fresh version request.
     */
    byte[] versionMCU;
    byte[] magicStringMCU;
    /**
     * Last published status text, kept so the same text is not broadcast twice.
     */
    String strMCUVersionDisplay = null;
    String mcuFileName;

    /**
     * Ensures readAndFetchMCUUpgradeFile calls checkUpgradeFile at most once.
     */
    boolean haveFetchMCUFile = false;

    public McuUpgradeModel(ObtezoApplication app) {
        this.mApp = app;
        mcuFileRead = new MCUFileRead();
        versionMCU = new byte[8];
        magicStringMCU = new byte[8];
    }

    /**
     * True only when the stored magic string equals this fixed eight-byte string; it gates the
     * remote fetch in checkUpgradeFile.
     */
    private boolean isCompatibleModule() {
        byte[] userMagicString = {'O', 'B', 'D', 'B', 'T', 'K', '0', '0'};
        return Arrays.equals(magicStringMCU, userMagicString);
    }

    /**
     * Every byte must be printable (0x20..0x7F); a zero byte fails, so the zero-filled array from
     * the constructor stays invalid until a 0x11 message arrives.
     */
    private boolean isValidMCUMagicString() {
        boolean bRet = false;
        for (byte byteChar : magicStringMCU) {
            // 0使用的是C语言字符串，用于截止的串尾
            if (MCUUpgradeCommonFunction.getUnsignedByte(byteChar) >= 0x20 && MCUUpgradeCommonFunction.getUnsignedByte(byteChar) <= 0x7F) {
            } else {
                return bRet;
            }
        }

        bRet = true;
        return bRet;
    }

    /**
     * 0xFF bytes are skipped, so a bootloader version still passes; any other non-printable byte
     * fails, including the 0 written by clearMCUVersion, which makes checkVersion request the
     * version again.
     */
    public boolean isValidMCUVersionString() {
        boolean bRet = false;
        for (byte byteChar : versionMCU) {
            if (MCUUpgradeCommonFunction.getUnsignedByte(byteChar) == 0xFF) {
                continue;
            }
            if (MCUUpgradeCommonFunction.getUnsignedByte(byteChar) >= 0x20 && MCUUpgradeCommonFunction.getUnsignedByte(byteChar) <= 0x7F) {
            } else {
                return bRet;
            }
        }

        bRet = true;
        return bRet;
    }

    /**
     * True once a 0x23 message was seen and every slot's first byte (the even indexes) is
     * non-zero; when the slot count byte was not positive, customString stays null and the set
     * counts as complete.
     */
    boolean haveFullRecCustomization() {
        boolean bRet = false;

        if (customHaveRec) {
            bRet = true;
            if (null != customString) {
                for (int i = 0; i < customString.length; i += 2) {
                    if (0 == customString[i]) {
                        bRet = false;
                        break;
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * Returns the slot number of the first empty slot, e.g. bytes 0 and 2 filled but byte 4 zero
     * gives 4 / 2 = 2; returns 0 when nothing is empty or customString is null.
     */
    int needRecCustomizationIndex() {
        int iRet = 0;

        if (null != customString) {
            for (int i = 0; i < customString.length; i += 2) {
                if (0 == customString[i]) {
                    iRet = i / 2;
                    break;
                }
            }
        }
        return iRet;
    }

    /**
     * Builds "mcu_" plus the eight magic bytes as characters plus ".hex"; magicString must hold at
     * least eight bytes.
     */
    private void generateFileName(byte[] magicString) {
        StringBuilder strFileName = new StringBuilder("mcu_");
        for (int i = 0; i < 8; i++) {
            strFileName.append(String.format("%c", magicString[i]));
        }
        strFileName.append(String.format(".hex"));

        mcuFileName = strFileName.toString();
    }

    private boolean isMCUInBootloader() {
        return 0xFF == MCUUpgradeCommonFunction.getUnsignedByte(versionMCU[0]);
    }

    /**
     * Accepts a loaded file only if it is valid and matches the customization, and then either the
     * MCU's magic string starts with 0xFF, or both magic strings are equal and the file version is
     * strictly greater.
     */
    private boolean isCorrectUpgradeFile() {
        boolean bRet = false;

        // The do/while(false) lets each failed check break straight to returning false; equal
        // versions fall through as false, so the same version is not reinstalled.
        do {
            if (!mcuFileRead.isValidFile()) {
                break;
            }
            if (!mcuFileRead.isComparedCustomString(customString)) {
                break;
            }
            if (MCUUpgradeCommonFunction.getUnsignedByte(magicStringMCU[0]) == 0xff) {
                bRet = true;
                break;
            }
            if (Arrays.equals(magicStringMCU, mcuFileRead.magicString)) {
                int intVersionMCU = MCUUpgradeCommonFunction.transVersionToInt(versionMCU);
                int intVersionFile = MCUUpgradeCommonFunction.transVersionToInt(mcuFileRead.version);
                if (intVersionMCU < intVersionFile) {
                    bRet = true;
                    break;
                }
            }
        } while (false);

        return bRet;
    }

    /**
     * Hands magic string, customization, file version and MCU version (both as ints) to
     * MCUFetchHex along with the file name; it does nothing for other modules.
     */
    public void checkUpgradeFile() {
        if (isCompatibleModule()) {
            MCUFetchHex MCUFetchHexInfo = new MCUFetchHex(magicStringMCU, customString, MCUUpgradeCommonFunction.transVersionToInt(mcuFileRead.version), MCUUpgradeCommonFunction.transVersionToInt(versionMCU));
            MCUFetchHexInfo.checkNew(mcuFileName);
        }
    }

    /**
     * Requests the bootloader only when a correct upgrade file is loaded and the MCU is not
     * already there; in every other case it asks the MCU to return to normal running.
     */
    public void startUpgrade() {
        if (mcuFileRead.isValidFile() && isCorrectUpgradeFile() && !isMCUInBootloader()) {
            letMCUGoBootloader();
        } else {
            letMCUGoSystem();
        }
    }

    /**
     * Frame layout: 0xFF 0x55, length (len + 1), command, payload, checksum; the checksum is the
     * low eight bits of the sum of the length, command and payload bytes, so len + 1 must fit in
     * one byte.
     */
    private void packAndMsg(byte[] message, int len) {
        byte[] szMsg = new byte[len + 5];
        // 帧头
        szMsg[0] = (byte) 0xff;
        szMsg[1] = 0x55;
        // 实际参与校验的数据，包含命令字节，不包含校验字节
        szMsg[2] = (byte) (len + 1);
        // 升级命令字
        szMsg[3] = CarInfoDefine.CMD_MCU_UPGRADE;
        // 拷贝数据部分
        System.arraycopy(message, 0x00, szMsg, 4, len);
        // byte类型计算总和，扩大到int类型后，再取低八位，高24位会丢弃
        int total = 0;
        for (int i = 2; i < len + 4; i++) {
            // Masking adds each byte as 0..255; without it, a byte such as 0xFF would add -1.
            total += szMsg[i] & 0xff;
        }

        byte sum = (byte) (total & 0xff);
        szMsg[len + 4] = sum;

        mApp.getBluetoothModel().sendMessage(szMsg);
    }

    /**
     * Same frame as packAndMsg with command 0x38, e.g. payload {0x05, 0x00} gives bytes 0x03 0x38
     * 0x05 0x00 and checksum 0x03 + 0x38 + 0x05 = 0x40.
     */
    private void packAndMsgUse0x38(byte[] message, int len) {
        byte[] szMsg = new byte[len + 5];
        // 帧头
        szMsg[0] = (byte) 0xff;
        szMsg[1] = 0x55;
        // 实际参与校验的数据，包含命令字节，不包含校验字节
        szMsg[2] = (byte) (len + 1);
        // 升级命令字
        szMsg[3] = 0x38;
        // 拷贝数据部分
        System.arraycopy(message, 0x00, szMsg, 4, len);
        // byte类型计算总和，扩大到int类型后，再取低八位，高24位会丢弃
        int total = 0;
        for (int i = 2; i < len + 4; i++) {
            total += szMsg[i] & 0xff;
        }

        byte sum = (byte) (total & 0xff);
        szMsg[len + 4] = sum;

        mApp.getBluetoothModel().sendMessage(szMsg);
    }

    /**
     * Sent by checkVersion while the magic string is still invalid.
     */
    private void reqMCUNowStatus() {
        // 升级命令字
        byte[] buf = {
                // 0x10：终端请求 MCU 升级状态
                (byte) 0x10,
                (byte) 0x00,
        };

        packAndMsg(buf, buf.length);
    }

    /**
     * Clearing the version and calling checkVersion makes the MCU report its version again after
     * the state change.
     */
    private void letMCUGoBootloader() {
        byte[] buf = {
                (byte) 0x10,            // 0x10：终端发起 MCU 状态转换
                (byte) 0x01,            // 通知 MCU 转为特定状态
                (byte) 0x00,            // 0x00:OBD 转为升级状态
        };

        packAndMsg(buf, buf.length);

        clearMCUVersion();
        checkVersion();
    }

    private void letMCUGoSystem() {
        byte[] buf = {
                (byte) 0x10,            // 0x10：终端发起 MCU 状态转换
                (byte) 0x01,            // 通知 MCU 转为特定状态
                (byte) 0x01,            // 0x01:OBD 退出升级，进入正常状态
        };

        packAndMsg(buf, buf.length);

        clearMCUVersion();
        checkVersion();
    }

    /**
     * Answers a 0x21 request with the file size and CRC, low byte first, e.g. size 0x012345 goes
     * out as 0x45 0x23 0x01 0x00; nothing is sent without a valid file.
     */
    private void sendUpgradeFileInfo() {
        if (mcuFileRead.isValidFile()) {
            int fileSize = mcuFileRead.binData.length;
            int fileCRC = mcuFileRead.binCRC;
            byte[] buf = {
                    // 0x20 升级文件信息
                    (byte) 0x20,
                    // 升级文件长度，低位到高位
                    (byte) (fileSize & 0xff),
                    (byte) ((fileSize >> 8) & 0xff),
                    (byte) ((fileSize >> 16) & 0xff),
                    (byte) ((fileSize >> 24) & 0xff),
                    // 升级文件校验字，低位到高位
                    (byte) (fileCRC & 0xff),
                    (byte) ((fileCRC >> 8) & 0xff),
                    (byte) ((fileCRC >> 16) & 0xff),
                    (byte) ((fileCRC >> 24) & 0xff),
                    // 通知 MCU 升级 MCU
                    (byte) 0x01,
            };

            packAndMsg(buf, buf.length);
        }
    }

    /**
     * Asks for customization starting at the given slot; the index is truncated to one byte.
     */
    private void reqMCUCustomization(int index) {
        byte[] buf = {
                (byte) 0x22,
                (byte) index,
        };

        packAndMsg(buf, buf.length);
    }

    private void frameSizeSet(int frameSize) {
        frameSizeNow = frameSize;
    }

    /**
     * Caps the MCU's requested size at 13 bytes for 0x38 frames and 12 for 0x30 frames, e.g. a
     * request for 64 gives 13 and a request for 8 gives 8.
     */
    private int frameSizeGet() {
        int iRet = 13;

        if (bSendFrameUse0x38) {
            if (iRet >= frameSizeNow) {
                iRet = frameSizeNow;
            }
        } else {
            iRet = 12;
            if (iRet >= frameSizeNow) {
                iRet = frameSizeNow;
            }
        }

        return iRet;
    }

    /**
     * On success the delay drops by 1 ms, but not below the minimum. On loss, the minimum rises
     * while below 100 by a twentieth of the gap plus one, so min 10 with delay 150 becomes 10 + 7
     * + 1 = 18, and the delay rises by 20 while below 200. Returns the delay the sender thread
     * sleeps.
     */
    private int frameSendDelayGood(boolean isGood) {
        if (isGood) {
            if (frameSendDelayTime > frameSendDelayTimeMin) {
                frameSendDelayTime--;
            }
        } else {
            // 记录错误时间
            badTimeLast = System.currentTimeMillis();

            if (frameSendDelayTimeMin < 100) {
                if (frameSendDelayTimeMin < frameSendDelayTime) {
                    frameSendDelayTimeMin += (frameSendDelayTime - frameSendDelayTimeMin) / 20 + 1;
                } else {
                    frameSendDelayTimeMin++;
                }
            }

            if (frameSendDelayTime < 200) {
                frameSendDelayTime += 20;
            }
        }

        return frameSendDelayTime;
    }

    /**
     * Reads the command at index 3 of a packed frame: 0x38, or the upgrade command followed by
     * sub-command 0x30.
     */
    public boolean isUpgradeFrameData(byte[] message) {
        return (0x38 == message[3]) || ((CarInfoDefine.CMD_MCU_UPGRADE == message[3]) && (0x30 == message[4]));
    }

    /**
     * Sends a six-byte payload carrying only the frame index, with the rest left zero, in
     * whichever format bSendFrameUse0x38 selects.
     */
    private void sendEmptyFrameData(int frameIndex) {
        if (bSendFrameUse0x38) {
            byte[] buf = new byte[6];
            // 数据帧序帧
            buf[0] = (byte) (frameIndex & 0xff);
            buf[1] = (byte) ((frameIndex >> 8) & 0xff);
            packAndMsgUse0x38(buf, buf.length);
        } else {
            byte[] buf = new byte[6];
            // 0x30 数据帧
            buf[0] = (byte) 0x30;
            // 数据帧序帧
            buf[1] = (byte) (frameIndex & 0xff);
            buf[2] = (byte) ((frameIndex >> 8) & 0xff);
            packAndMsg(buf, buf.length);
        }
    }

    /**
     * Sends the slice at offset frameIndex * frameSize, shortened at the end of the data. With 100
     * bytes and size 13, index 7 starts at 91 and sends 9 bytes, while index 8 starts past the end
     * and sends an empty frame instead. Returns false when the data is exhausted or the file is
     * invalid.
     */
    private boolean sendFrameData(int frameIndex, int frameSize) {
        boolean bRet = true;

        if (mcuFileRead.isValidFile()) {
            int sendSize = mcuFileRead.binData.length - frameIndex * frameSize;
            if (sendSize > 0) {
                if (sendSize > frameSize) {
                    sendSize = frameSize;
                }

                if (bSendFrameUse0x38) {
                    byte[] buf = new byte[sendSize + 2];
                    // 数据帧序帧
                    buf[0] = (byte) (frameIndex & 0xff);
                    buf[1] = (byte) ((frameIndex >> 8) & 0xff);

                    System.arraycopy(mcuFileRead.binData, frameIndex * frameSize, buf, 0x02, sendSize);
                    packAndMsgUse0x38(buf, buf.length);
                } else {
                    byte[] buf = new byte[sendSize + 3];
                    // 0x30 数据帧
                    buf[0] = (byte) 0x30;
                    // 数据帧序帧
                    buf[1] = (byte) (frameIndex & 0xff);
                    buf[2] = (byte) ((frameIndex >> 8) & 0xff);

                    System.arraycopy(mcuFileRead.binData, frameIndex * frameSize, buf, 0x03, sendSize);
                    packAndMsg(buf, buf.length);
                }
                bRet = true;
            } else {
                sendEmptyFrameData(frameIndex);
                bRet = false;
            }
        } else {
            sendEmptyFrameData(frameIndex);
            bRet = false;
        }

        return bRet;
    }

    /**
     * The thread sends up to frameCountNow frames from frameIndexNow, reading the frame size again
     * for each frame, publishing progress and sleeping the adaptive delay; it stops early at the
     * end of the data and clears the flag when done.
     */
    private void sendFrameDataSeq() {
        if (!isThreadFrameSendRun) {
            isThreadFrameSendRun = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mcuFileRead.isValidFile()) {
                        while (frameCountNow > 0) {
                            try {
                                isThreadFrameSendRun = true;
                                frameCountNow--;
                                if (sendFrameData(frameIndexNow, frameSizeGet())) {
                                    frameIndexNow++;
                                    // The total for the progress display is counted from the file
                                    // using the same frame size that was just sent.
                                    showMCUVersion(true, frameIndexNow, mcuFileRead.frameCountBinData(frameSizeGet()));
                                    Thread.sleep(frameSendDelayGood(true));
                                } else {
                                    break;
                                }
                            } catch (InterruptedException ignored) {
                            }
                        }
                    } else {
                        sendEmptyFrameData(frameIndexNow);
                    }

                    isThreadFrameSendRun = false;
                }
            }).start();
        }
    }

    public void reqMCUVersion() {
        // 升级命令字
        byte[] buf = {
                // 0x12：终端请求 MCU 版本号
                (byte) 0x12,
        };

        packAndMsg(buf, buf.length);
    }

    /**
     * Zeroing the first byte marks the version unknown for isValidMCUVersionString and
     * showMCUVersion.
     */
    private void clearMCUVersion() {
        versionMCU[0] = 0;
    }

    /**
     * When index equals a positive count, the upgrade is treated as done and the file version is
     * copied in as the MCU version. The text starts with the file version if isCorrectUpgradeFile
     * accepts the file, then shows progress, "Bootloader!", or the version characters; with no
     * version known, it requests one.
     */
    private void showMCUVersion(boolean bUpdating, int index, int count) {
        StringBuilder stringMCUVersion = new StringBuilder();
        // Finish!
        if (count > 0 && index == count) {
            bUpdating = false;
            System.arraycopy(mcuFileRead.version, 0, versionMCU, 0, 8);
        }

        if (isCorrectUpgradeFile()) {
            stringMCUVersion.append(String.format("Upgrade File:"));
            for (byte byteChar : this.mcuFileRead.version) {
                stringMCUVersion.append(String.format("%c", byteChar));
            }
            stringMCUVersion.append(String.format("%s", "\r\n  Now: "));
        }

        if (bUpdating) {
            // 初始化、更新中
            if (index >= count - 1) {
                stringMCUVersion.append(String.format("Finish!"));
                clearMCUVersion();
                checkVersion();
            } else {
                stringMCUVersion.append(String.format("Updating  %d/%d@%d %dms", index, count, frameSendDelayTimeMin, frameSendDelayTime));
            }
        } else if (isMCUInBootloader()) {
            // Bootloader
            stringMCUVersion.append(String.format("%s", "Bootloader!"));
        } else if (MCUUpgradeCommonFunction.getUnsignedByte(versionMCU[0]) != 0) {
            for (byte byteChar : this.versionMCU) {
                stringMCUVersion.append(String.format("%c", byteChar));
            }
        } else {
            reqMCUVersion();
        }

        // Publishes only changed text, so repeated calls with the same state send no extra
        // broadcasts.
        if (null == this.strMCUVersionDisplay || !this.strMCUVersionDisplay.equals(stringMCUVersion.toString())) {
            this.strMCUVersionDisplay = stringMCUVersion.toString();

            ObtezoModel obtezoModel = mApp.getObtezoModel();
            if (obtezoModel.getCarInfoModule().m_strBoxSoftwareVersion != this.strMCUVersionDisplay) {
                obtezoModel.getCarInfoModule().m_strBoxSoftwareVersion = this.strMCUVersionDisplay;
                obtezoModel.getCarInfoModule().sendOneBroadcast("CarInfoDefine.ACTION_CAR_OBD_SOFTWARE_VERSION", this.strMCUVersionDisplay);
            }
        }
    }

    /**
     * Runs only after a valid magic string; the file is read again when forced or when none is
     * loaded yet, and checkUpgradeFile waits until the customization is complete.
     */
    public void readAndFetchMCUUpgradeFile(boolean bForceRead) {
        if (isValidMCUMagicString()) {
            if (bForceRead || !mcuFileRead.isValidFile()) {
                generateFileName(magicStringMCU);
                mcuFileRead.readHexFile(mcuFileName);
                if (mcuFileRead.isValidFile()) {
                    showMCUVersion(false, 0, 0);
                }
            }

            if (!haveFetchMCUFile && haveFullRecCustomization()) {
                haveFetchMCUFile = true;
                checkUpgradeFile();
            }
        }
    }

    /**
     * The file name comes from the magic string, so a new magic string forces the file to be read
     * again.
     */
    private void recMCUMagicString(byte[] magicString) {
        if (!Arrays.equals(magicStringMCU, magicString)) {
            System.arraycopy(magicString, 0, magicStringMCU, 0, 8);
            readAndFetchMCUUpgradeFile(true);

            showMCUVersion(false, 0, 0);
        }
    }

    private void recMCUVersionString(byte[] versionString) {
        if (!Arrays.equals(versionString, versionMCU)) {
            System.arraycopy(versionString, 0, versionMCU, 0, 8);
            showMCUVersion(false, 0, 0);
        }
    }

    /**
     * Requests every piece still missing; since onRecvUpgradeMsg calls this after each message,
     * requests repeat until version, magic string and customization are all present.
     */
    public void checkVersion() {
        if (!isValidMCUVersionString()) {
            reqMCUVersion();
        }

        if (!isValidMCUMagicString()) {
            reqMCUNowStatus();
        }

        if (!haveFullRecCustomization()) {
            reqMCUCustomization(needRecCustomizationIndex());
        }
    }

    /**
     * message[0] must be the upgrade command and message[1] selects the sub-command; the return
     * value is 0 in every case.
     */
    public int onRecvUpgradeMsg(byte[] message) {
        StringBuilder stringBuilder = new StringBuilder(message.length);
        for (byte byteChar : message) {
            stringBuilder.append(String.format("%02X ", byteChar));
        }

        if (CarInfoDefine.CMD_MCU_UPGRADE == message[0]) {
            switch (message[1]) {
                case 0x11:
                    // 升级程序魔术字串 升级 MCU 发送
                    if (message.length < 0x03 + 8) {
                        break;
                    }
                    byte[] magicString = new byte[8];
                    System.arraycopy(message, 0x03, magicString, 0x00, 8);
                    recMCUMagicString(magicString);
                    break;
                case 0x13:
                    // 升级程序 APP 版本号 MCU 回应/MCU 主动发送
                    if (message.length < 0x02 + 8) {
                        break;
                    }
                    byte[] versionString = new byte[8];
                    System.arraycopy(message, 0x02, versionString, 0x00, 8);
                    recMCUVersionString(versionString);
                    break;
                case 0x21:
                    //终端反馈需要升级的文件信息 升级 MCU 发送
                    sendUpgradeFileInfo();
                    break;
                case 0x23:
                    //升级程序设备信息 升级 MCU 发送
                    if (message.length < 0x04) {
                        break;
                    }
                    if (!customHaveRec) {
                        customHaveRec = true;
                        if (message[0x02] > 0) {
                            customString = new byte[message[0x02] * 2];
                        }
                    }

                    {
                        byte startSlot = message[0x03];
                        int realLen = message.length - 0x04;
                        // Data is copied only if it fits inside the allocated slots; anything out
                        // of range is dropped.
                        if (realLen > 0 && null != customString && startSlot >= 0
                                && startSlot * 2 + realLen <= customString.length) {
                            System.arraycopy(message, 0x04, customString, startSlot * 2, realLen);
                        }
                    }

                    if (haveFullRecCustomization()) {
                        readAndFetchMCUUpgradeFile(false);
                        showMCUVersion(false, 0, 0);
                    }
                    break;
                case 0x31:
                    //终端发送数据帧升级文件
                    if (message.length >= 9) {
                        int frameIndex = MCUUpgradeCommonFunction.getUnsignedByte(message[2]) + (MCUUpgradeCommonFunction.getUnsignedByte(message[3]) << 8);
                        int frameSize = MCUUpgradeCommonFunction.getUnsignedByte(message[4]) + (MCUUpgradeCommonFunction.getUnsignedByte(message[5]) << 8);
                        int frameReqMode = MCUUpgradeCommonFunction.getUnsignedByte(message[6]);
                        int frameCount = MCUUpgradeCommonFunction.getUnsignedByte(message[7]) + (MCUUpgradeCommonFunction.getUnsignedByte(message[8]) << 8);

                        frameSizeSet(frameSize);
                        if (frameReqMode == enumFrameReqMode.enumFrameReqModeLost.ordinal()) {
                            frameSendDelayGood(false);
                            sendFrameData(frameIndex, frameSizeGet());
                        } else if (frameReqMode == enumFrameReqMode.enumFrameReqModeNormal.ordinal()) {
                            frameIndexNow = frameIndex;
                            frameCountNow = frameCount;
                        }

                        // Starts the sender thread if it is idle, so even after a resend the
                        // remaining frameCountNow frames continue.
                        sendFrameDataSeq();
                    }
                    break;
                default:
                    break;
            }
        }

        // Runs for every message, including ones with another command in message[0].
        checkVersion();

        return 0;
    }
}
