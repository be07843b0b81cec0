/*
 * Holds the driver-assist user settings, saves them to one private SharedPreferences file and
 * decides from them whether a sound prompt may play. It also relays one-key window-close states
 * between the view model and the MCU. saveDataToDataRegion writes the fields under the SAVE_PARAM_
 * keys and readDataFromDataRegion reloads them, both through the static sContext, which the
 * constructor or init must set first. isCanPlayByUserSetting combines the toggles with the car
 * speed read from the application's car info module. The window-close states start at -1, and
 * onViewEvent ignores every event until getOneKeyCloseWindowSetting stores a main-window state
 * other than -1; after that each tap flips one state and sends all three to the MCU.
 */
package cn.obtezo.driverassister.model;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obtezo.driverassister.entity.CarInfoDefine;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.viewmodel.ViewEvent;

public class SettingsModule {
    /**
     * Static, so every instance shares it; each constructor call and each init overwrites it, and
     * the last value set is the one both persistence methods use. If it is null they throw
     * NullPointerException when they open the preferences.
     */
    public static Context sContext = null;
    /**
     * Name of the preferences file that holds every key below; it is opened with MODE_PRIVATE on
     * both save and read.
     */
    public static final String SAVE_ROOM_NAME                           = "save_room_name_driver_assister";
    public static final String SAVE_PARAM_SMART_METER_DISPLAY_MODE      = "save_param_smart_meter_display_mode";
    public static final String SAVE_PARAM_DRIVER_ASSISTER_MUTE          = "save_param_driver_assister_mute";
    public static final String SAVE_PARAM_NOT_ZERO_CAR_SPEED_PLAY       = "save_param_not_zero_car_speed_play";
    public static final String SAVE_PARAM_CAR_DOOR_PLAY                 = "save_param_car_door_play";
    public static final String SAVE_PARAM_HAND_LOCK_PLAY                = "save_param_hand_lock_play";
    public static final String SAVE_PARAM_SAFE_BELT_PLAY                = "save_param_safe_belt_play";
    public static final String SAVE_PARAM_EXCEED_CAR_SPEED_PLAY         = "save_param_exceed_car_speed_play";
    public static final String SAVE_PARAM_EXCEED_CAR_SPEED_VALUE        = "save_param_exceed_car_speed_value";
    public static final String SAVE_PARAM_WATER_TEMPERATURE_ABNORMAL_PLAY = "save_param_water_temperature_abnormal_play";
    public static final String SAVE_PARAM_VOLTAGE_ABNORMAL_PLAY         = "save_param_voltage_abnormal_play";
    public static final String SAVE_PARAM_DIRECT_LIGHT_PLAY         = "save_param_direct_light_play";
    public static final String SAVE_PARAM_RADAR_PLAY         = "save_param_radar_play";
    public static final String SAVE_PARAM_MAX_OIL_VOLUME                = "save_param_max_oil_volume";
    public static final String SAVE_PARAM_SPEED_ADJUST                  = "save_param_speed_adjust";
    public static final String SAVE_PARAM_LONG_MONITOR_ERROR_NUM              = "save_param_long_monitor_error_num";
    public static final String SAVE_PARAM_LONG_MONITOR_VOLTAGE                = "save_param_long_monitor_voltage";
    /**
     * The key name and the field it stores differ: this key holds m_nAirinSystemLongtermValue, in
     * both the save and the read method.
     */
    public static final String SAVE_PARAM_LONG_MONITOR_SOLAR_TERM_DOOR_VALUE = "save_param_long_monitor_solar_term_door_value";
    public static final String SAVE_PARAM_LONG_MONITOR_TURN_SPEED = "save_param_long_monitor_turn_speed";
    public static final String SAVE_PARAM_LONG_MONITOR_WATER_TEMPERATURE = "save_param_long_monitor_water_temperature";
    public static final String SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE_1 = "save_param_long_monitor_three_catalyst_temperature_bank_one1";
    public static final String SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE_2 = "save_param_long_monitor_three_catalyst_temperature_bank_one2";
    public static final String SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO_1 = "save_param_long_monitor_three_catalyst_temperature_bank_two1";
    public static final String SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO_2 = "save_param_long_monitor_three_catalyst_temperature_bank_two2";

    /**
     * This key is the only one stored as a String; the others are booleans or ints. If a key's
     * stored type changes, the typed getter throws ClassCastException on data saved under the old
     * type.
     */
    public static final String SAVE_PARAM_THE_FIRST_TIME_MONITOR_TIME   = "save_param_the_first_time_monitor_time";
    public static final String SAVE_PARAM_FAST_DETECTION_SHOW_ALL       = "save_param_fast_detection_show_all";

    /**
     * The prompt toggles and the exceed-speed limit are static, so all instances see one set of
     * values. Their initial values equal the fallbacks in readDataFromDataRegion, so behaviour is
     * the same whether or not the file exists yet.
     */
    public static boolean m_bIsSmartMeterProjectionMode    = false;
    public static boolean m_bIsDriverAssisterMute          = false;
    public static boolean m_bIsNotZeroCarSpeedPlay         = false;
    public static boolean m_bIsCarDoorPlay                 = true;
    public static boolean m_bIsHandLockPlay                = true;
    public static boolean m_bIsSafebeltPlay                = true;
    public static boolean m_bIsExceedCarSpeedPlay          = true;
    public static boolean m_bIsWaterTemperatureAbnormal    = true;
    public static boolean m_bIsVoltageAbnormal             = true;
    public static boolean m_bIsDirectLightPlay             = true;
    public static boolean m_bIsRadarPlay             = true;
    public static int m_nExceedCarSpeedValue = 120;
    public static boolean m_bIsFastDetectionShowAll        = false;
    /**
     * These are instance fields, unlike the static toggles above, so each SettingsModule object
     * keeps its own copies.
     */
    public int m_nOilMaxVolume = 60;
    public int m_nSpeedAdjust = 0;
    /**
     * -1 and -10000 are also the values restored by readDataFromDataRegion when a key is absent,
     * so a field still holding its initial value matches an empty file.
     */
    public int m_nLongMonitorErrorNum              = -1;
    public int m_nLongMonitorVoltage               = -1;
    public int m_nAirinSystemLongtermValue         = -1;
    public int m_nLongMonitorTurnSpeed             = -1;
    public int m_nLongMonitorWaterTemperature      = -10000;
    public int m_nLongMonitorThreeCatalystTemperatureBankOne1 = -10000;
    public int m_nLongMonitorThreeCatalystTemperatureBankOne2 = -10000;
    public int m_nLongMonitorThreeCatalystTemperatureBankTwo1 = -10000;
    public int m_nLongMonitorThreeCatalystTemperatureBankTwo2 = -10000;
    public String  m_strTheFirstTimeMonitorTime    = "--|--";
    /**
     * Used for the car speed in isCanPlayByUserSetting and for the view model and MCU calls in the
     * window-close methods; only the constructor sets it.
     */
    ObtezoApplication mApp = null;

    public SettingsModule(ObtezoApplication app, Context context) {
        mApp     = app;
        sContext = context;
    }

    /**
     * Only replaces sContext and does not reload anything, so readDataFromDataRegion must still be
     * called to pick up stored values.
     */
    public void init(Context context)
    {
        sContext = context;
    }

    /**
     * Puts all 25 fields, static and instance alike, into one editor and writes them in a single
     * commit. Any field left out here would be lost on restart.
     */
    public void saveDataToDataRegion() {
        SharedPreferences mySharedPreferences = sContext.getSharedPreferences(SAVE_ROOM_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor       = mySharedPreferences.edit();

        editor.putBoolean(SAVE_PARAM_SMART_METER_DISPLAY_MODE, m_bIsSmartMeterProjectionMode);
        editor.putBoolean(SAVE_PARAM_DRIVER_ASSISTER_MUTE, m_bIsDriverAssisterMute);
        editor.putBoolean(SAVE_PARAM_NOT_ZERO_CAR_SPEED_PLAY, m_bIsNotZeroCarSpeedPlay);
        editor.putBoolean(SAVE_PARAM_CAR_DOOR_PLAY, m_bIsCarDoorPlay);
        editor.putBoolean(SAVE_PARAM_HAND_LOCK_PLAY, m_bIsHandLockPlay);
        editor.putBoolean(SAVE_PARAM_SAFE_BELT_PLAY, m_bIsSafebeltPlay);
        editor.putBoolean(SAVE_PARAM_EXCEED_CAR_SPEED_PLAY, m_bIsExceedCarSpeedPlay);
        editor.putInt(SAVE_PARAM_EXCEED_CAR_SPEED_VALUE, m_nExceedCarSpeedValue);
        editor.putBoolean(SAVE_PARAM_WATER_TEMPERATURE_ABNORMAL_PLAY, m_bIsWaterTemperatureAbnormal);
        editor.putBoolean(SAVE_PARAM_VOLTAGE_ABNORMAL_PLAY, m_bIsVoltageAbnormal);
        editor.putBoolean(SAVE_PARAM_DIRECT_LIGHT_PLAY, m_bIsDirectLightPlay);
        editor.putBoolean(SAVE_PARAM_RADAR_PLAY, m_bIsRadarPlay);
        editor.putInt(SAVE_PARAM_MAX_OIL_VOLUME, m_nOilMaxVolume);
        editor.putInt(SAVE_PARAM_SPEED_ADJUST, m_nSpeedAdjust);
        editor.putInt(SAVE_PARAM_LONG_MONITOR_ERROR_NUM, m_nLongMonitorErrorNum);
        editor.putInt(SAVE_PARAM_LONG_MONITOR_VOLTAGE, m_nLongMonitorVoltage);
        editor.putInt(SAVE_PARAM_LONG_MONITOR_SOLAR_TERM_DOOR_VALUE, m_nAirinSystemLongtermValue);
        editor.putInt(SAVE_PARAM_LONG_MONITOR_TURN_SPEED, m_nLongMonitorTurnSpeed);
        editor.putInt(SAVE_PARAM_LONG_MONITOR_WATER_TEMPERATURE, m_nLongMonitorWaterTemperature);
        editor.putInt(SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE_1, m_nLongMonitorThreeCatalystTemperatureBankOne1);
        editor.putInt(SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE_2, m_nLongMonitorThreeCatalystTemperatureBankOne2);
        editor.putInt(SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO_1, m_nLongMonitorThreeCatalystTemperatureBankTwo1);
        editor.putInt(SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO_2, m_nLongMonitorThreeCatalystTemperatureBankTwo2);
        editor.putString(SAVE_PARAM_THE_FIRST_TIME_MONITOR_TIME, m_strTheFirstTimeMonitorTime);
        editor.putBoolean(SAVE_PARAM_FAST_DETECTION_SHOW_ALL, m_bIsFastDetectionShowAll);

        // commit writes synchronously and returns a success flag that is ignored here; if it
        // fails, the in-memory values stay as they are and the file keeps its old contents.
        editor.commit();
    }

    /**
     * Overwrites every field, so in-memory changes not yet saved are discarded. Each fallback
     * equals the field's initial value, so a key that is missing leaves the same value a new
     * object would have.
     */
    public void readDataFromDataRegion() {
        SharedPreferences mySharedPreferences = sContext.getSharedPreferences(SAVE_ROOM_NAME, Context.MODE_PRIVATE);

        m_bIsSmartMeterProjectionMode = mySharedPreferences.getBoolean(SAVE_PARAM_SMART_METER_DISPLAY_MODE, false);
        m_bIsDriverAssisterMute = mySharedPreferences.getBoolean(SAVE_PARAM_DRIVER_ASSISTER_MUTE, false);
        m_bIsNotZeroCarSpeedPlay = mySharedPreferences.getBoolean(SAVE_PARAM_NOT_ZERO_CAR_SPEED_PLAY, false);
        m_bIsCarDoorPlay = mySharedPreferences.getBoolean(SAVE_PARAM_CAR_DOOR_PLAY, true);
        m_bIsHandLockPlay = mySharedPreferences.getBoolean(SAVE_PARAM_HAND_LOCK_PLAY, true);
        m_bIsSafebeltPlay = mySharedPreferences.getBoolean(SAVE_PARAM_SAFE_BELT_PLAY, true);
        m_bIsExceedCarSpeedPlay = mySharedPreferences.getBoolean(SAVE_PARAM_EXCEED_CAR_SPEED_PLAY, true);
        m_nExceedCarSpeedValue = mySharedPreferences.getInt(SAVE_PARAM_EXCEED_CAR_SPEED_VALUE, 120);
        m_bIsWaterTemperatureAbnormal = mySharedPreferences.getBoolean(SAVE_PARAM_WATER_TEMPERATURE_ABNORMAL_PLAY, true);
        m_bIsVoltageAbnormal = mySharedPreferences.getBoolean(SAVE_PARAM_VOLTAGE_ABNORMAL_PLAY, true);
        m_bIsDirectLightPlay = mySharedPreferences.getBoolean(SAVE_PARAM_DIRECT_LIGHT_PLAY, true);
        m_bIsRadarPlay = mySharedPreferences.getBoolean(SAVE_PARAM_RADAR_PLAY, true);
        m_nOilMaxVolume = mySharedPreferences.getInt(SAVE_PARAM_MAX_OIL_VOLUME, 60);
        m_nSpeedAdjust = mySharedPreferences.getInt(SAVE_PARAM_SPEED_ADJUST, 0);
        m_nLongMonitorErrorNum            = mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_ERROR_NUM, -1);
        m_nLongMonitorVoltage             = mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_VOLTAGE, -1);
        m_nAirinSystemLongtermValue       = mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_SOLAR_TERM_DOOR_VALUE, -1);
        m_nLongMonitorTurnSpeed           = mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_TURN_SPEED, -1);
        m_nLongMonitorWaterTemperature    = mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_WATER_TEMPERATURE, -10000);
        m_nLongMonitorThreeCatalystTemperatureBankOne1 =  mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE_1, -10000);
        m_nLongMonitorThreeCatalystTemperatureBankOne2 =  mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE_2, -10000);
        m_nLongMonitorThreeCatalystTemperatureBankTwo1 =  mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO_1, -10000);
        m_nLongMonitorThreeCatalystTemperatureBankTwo2 =  mySharedPreferences.getInt(SAVE_PARAM_LONG_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO_2, -10000);
        m_strTheFirstTimeMonitorTime      = mySharedPreferences.getString(SAVE_PARAM_THE_FIRST_TIME_MONITOR_TIME, "--|--");
        m_bIsFastDetectionShowAll         = mySharedPreferences.getBoolean(SAVE_PARAM_FAST_DETECTION_SHOW_ALL, false);
    }

    /**
     * Resets only the mute, projection, zero-speed and the door, hand-lock, safebelt and
     * exceed-speed toggles plus the speed limit. Water temperature, voltage, turn-light, radar,
     * fast-detection, oil, speed-adjust and monitor values keep their current values.
     */
    public void initDefaultValue() {
        m_bIsSmartMeterProjectionMode = false;
        m_bIsDriverAssisterMute = false;
        m_bIsNotZeroCarSpeedPlay = false;
        m_bIsCarDoorPlay = true;
        m_bIsHandLockPlay = true;
        m_bIsSafebeltPlay = true;
        m_bIsExceedCarSpeedPlay = true;
        m_nExceedCarSpeedValue = 120;
    }

    public void setRestoreFactorySetting() {
        initDefaultValue();
        // Runs after the reset, so the file receives the eight defaults together with every other
        // field as it is in memory.
        saveDataToDataRegion();
    }

    public boolean isSmartMeterProjectionMode() {
        return m_bIsSmartMeterProjectionMode;
    }

    public void setSmartMeterProjectionMode(boolean bEnable) {
        m_bIsSmartMeterProjectionMode = bEnable;
    }

    public boolean isDriverAssisterMute() {
        return m_bIsDriverAssisterMute;
    }

    public void setDriverAssiterMute(boolean bMute) {
        m_bIsDriverAssisterMute = bMute;
    }

    public boolean isFastDetectionShowAll() {
        return m_bIsFastDetectionShowAll;
    }

    public void setFastDetectionShowAll(boolean bIsShowAll) {
        m_bIsFastDetectionShowAll = bIsShowAll;
    }

    /**
     * Decides whether a prompt may play. The first matching branch wins, so mute and the
     * zero-speed check override every per-type toggle below. nResId is a raw sound resource id;
     * nLongLevel is checked on its own, so nLongLevel 1 or 2 passes whatever nResId is.
     */
    public boolean isCanPlayByUserSetting(int nResId, int nLongLevel) {
        // Starting at false means any resource that matches no branch is refused; for example
        // turn_left with the turn-light toggle off falls through every branch and returns false.
        boolean bResult = false;
        // Mute is tested first, so it also silences the car_run_test prompts, which need no
        // toggle.
        if (m_bIsDriverAssisterMute) {
            bResult = false;
        } else if (m_bIsNotZeroCarSpeedPlay && mApp.getObtezoModel().getCarInfoModule().m_nCarSpeed != -1 &&
                   mApp.getObtezoModel().getCarInfoModule().m_nCarSpeed == 0) {
            // With the zero-speed option on, only a speed reading of exactly 0 blocks every
            // prompt. A reading of -1 fails the first test and does not block; for example a speed
            // of 35 moves on to the per-prompt checks.
            bResult = false;
        } else if (m_bIsCarDoorPlay &&
                   (nResId == R.raw.lf_open ||
                    nResId == R.raw.rf_open ||
                    nResId == R.raw.lr_open ||
                    nResId == R.raw.rr_open ||
                    nResId == R.raw.f_open ||
                    nResId == R.raw.b_open ||
                    nResId == R.raw.several_door_open)) {
            // When the door toggle is off, these seven ids match none of the later branches, so
            // door prompts return false.
            bResult = true;
        } else if (m_bIsHandLockPlay && (nResId == R.raw.hand_lock_up || nResId == R.raw.hand_lock_down)) {
            // Covers two hand-lock prompts; car_run_put_down_hl is gated by the same toggle
            // further down, in a separate branch.
            bResult = true;
        } else if (m_bIsSafebeltPlay && nResId == R.raw.please_lock_safe_belt) {
            bResult = true;
        } else if (m_bIsExceedCarSpeedPlay && nLongLevel == 1) {
            // The radar toggle is checked twice: once for nLongLevel 2 and once for the
            // please_stop_car prompt.
            bResult = true;
        } else if (m_bIsRadarPlay && nLongLevel == 2) {
            // These level branches come before the id checks below, so with exceed-speed off a
            // level-1 call falls through and is decided by nResId alone.
            bResult = true;
        } else if (m_bIsRadarPlay && nResId == R.raw.please_stop_car) {
            bResult = true;
        } else if (m_bIsDirectLightPlay && (nResId == R.raw.turn_left || nResId == R.raw.turn_right)) {
            // Turn-signal prompts need the direct-light toggle.
            bResult = true;
        } else if (m_bIsWaterTemperatureAbnormal && (nResId == R.raw.water_temperature_high || nResId == R.raw.water_temperature_low)) {
            bResult = true;
        } else if (m_bIsVoltageAbnormal && (nResId == R.raw.voltage_high || nResId == R.raw.voltage_low)) {
            bResult = true;
        } else if (m_bIsHandLockPlay && nResId == R.raw.car_run_put_down_hl) {
            // Shares m_bIsHandLockPlay with the hand-lock branch above.
            bResult = true;
        } else if (nResId == R.raw.car_run_test_begin ||
                   nResId == R.raw.car_run_test_end ||
                   nResId == R.raw.car_run_test_tip) {
            // These three test prompts need no toggle; only mute or the zero-speed check can block
            // them.
            bResult = true;
        }

        return bResult;
    }

    /**
     * -1 until getOneKeyCloseWindowSetting stores the supplied states; onViewEvent then flips each
     * between 0 and 1.
     */
    int isOnCloseWindowMain     = -1;
    int isOnCloseWindowCopilot  = -1;
    int isOnCloseWindowBack     = -1;

    public void onViewEvent(ViewEvent event) {
        // A new 4-byte packet on every call: the command byte followed by one byte per window.
        byte[] bArrayOnCloseWindow = new byte[4];
        int    nViewId             = -1;
        // close windows Main, Copilot and Back
        if (isOnCloseWindowMain != -1) {
            // The event tag is compared against the three window view ids.
            nViewId = event.getTag();

            switch (nViewId) {
            case R.id.close_window_main:
                // The view receives the state from before the flip. For example, if main is 0 the
                // view is set to 0, the state becomes 1, and the MCU receives 1.
                mApp.getViewModel().setViewProperty(nViewId, isOnCloseWindowMain);
                mApp.getViewModel().refreshView(nViewId);
                // Any value other than 1 becomes 1, so a stored 2 turns into 1 and then alternates
                // 0, 1, 0.
                isOnCloseWindowMain = isOnCloseWindowMain == 1 ? 0 : 1;
                break;

            case R.id.close_window_copilot:
                mApp.getViewModel().setViewProperty(nViewId, isOnCloseWindowCopilot);
                mApp.getViewModel().refreshView(nViewId);
                isOnCloseWindowCopilot = isOnCloseWindowCopilot == 1 ? 0 : 1;
                break;

            case R.id.close_window_back:
                mApp.getViewModel().setViewProperty(nViewId, isOnCloseWindowBack);
                mApp.getViewModel().refreshView(nViewId);
                isOnCloseWindowBack = isOnCloseWindowBack == 1 ? 0 : 1;
                break;

            // Other tags change no state, yet the packet below is still sent with the current
            // three states.
            default:
                break;
            }

            // command byte followed by the three window states
            bArrayOnCloseWindow[0] = CarInfoDefine.CMD_CLOSE_WINDOW;
            // The byte cast keeps the low eight bits, so a state that is still -1 is sent as 0xFF.
            bArrayOnCloseWindow[1] = (byte) isOnCloseWindowMain;
            bArrayOnCloseWindow[2] = (byte) isOnCloseWindowCopilot;
            bArrayOnCloseWindow[3] = (byte) isOnCloseWindowBack;

            // Sent on every event once enabled, whether or not a state changed.
            mApp.setToMcu(bArrayOnCloseWindow, bArrayOnCloseWindow.length);
        }
    }

    public void getOneKeyCloseWindowSetting(int nMain, int nCopilot, int nBack) {
        // Shows the close_window_set view before the states are stored and the three window views
        // are refreshed.
        mApp.getViewModel().setViewProperty(R.id.close_window_set, true);
        mApp.getViewModel().refreshView(R.id.close_window_set);

        // Storing an nMain other than -1 is what enables onViewEvent; the copilot and back values
        // are stored as given, including -1.
        isOnCloseWindowMain = nMain;
        isOnCloseWindowCopilot = nCopilot;
        isOnCloseWindowBack = nBack;

        // The views show the supplied values directly, before any tap has toggled them.
        mApp.getViewModel().setViewProperty(R.id.close_window_main, nMain);
        mApp.getViewModel().setViewProperty(R.id.close_window_copilot, nCopilot);
        mApp.getViewModel().setViewProperty(R.id.close_window_back, nBack);

        mApp.getViewModel().refreshView(R.id.close_window_main);
        mApp.getViewModel().refreshView(R.id.close_window_copilot);
        mApp.getViewModel().refreshView(R.id.close_window_back);
    }
}
