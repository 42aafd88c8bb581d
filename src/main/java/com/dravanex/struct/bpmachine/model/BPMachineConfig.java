/*
 * Holds the unit, sound level, language, high-pressure standard and time zone settings for a blood
 * pressure machine. Values are fixed once, by the static build method, and read back through
 * getters. getTimeZoneCMD turns the time zone into a one-byte offset code.
 */
package com.dravanex.struct.bpmachine.model;

import com.dravanex.struct.bpmachine.constant.Language;
import com.dravanex.struct.bpmachine.constant.PressureUnit;
import com.dravanex.struct.bpmachine.constant.SoundLevel;
import com.dravanex.struct.bpmachine.constant.Standard;

import java.util.TimeZone;

public class BPMachineConfig {
    private PressureUnit unit;
    private SoundLevel soundLevel;
    private Language language;
    private Standard standard;
    private TimeZone timeZone;

    /**
     * Private, so instances come only from build, and no setters can change the fields afterwards.
     */
    private BPMachineConfig() {
    }

    /**
     * Copies the arguments as given. Any of them may be null, and a null time zone is resolved
     * later by getTimeZoneCMD.
     */
    public static BPMachineConfig build(
            PressureUnit unit, SoundLevel soundLevel, Language language, Standard standard, TimeZone timeZone) {
        BPMachineConfig config = new BPMachineConfig();
        config.unit = unit;
        config.soundLevel = soundLevel;
        config.language = language;
        config.standard = standard;
        config.timeZone = timeZone;
        return config;
    }

    /**
     * 时区偏移以15分钟为单位，负偏移时最高位置1
     */
    public int getTimeZoneCMD() {
        // A null time zone falls back to the system default. The offset is taken at the current
        // instant, so daylight saving is included.
        TimeZone calcTimezone = null != timeZone ? timeZone : TimeZone.getDefault();
        int millSecond = calcTimezone.getOffset(System.currentTimeMillis());
        int second = millSecond / 1000;
        // Integer division truncates toward zero, so UTC+8 gives 28800 / 900 = 32 and UTC-3:30
        // gives -12600 / 900 = -14; offsets that are not a whole number of quarter hours lose the
        // remainder.
        int minFromGMTWith15 = second / (15 * 60);
        // Worked through: 32 stays 32, while -14 becomes 14 + 128 = 142.
        return Math.abs(minFromGMTWith15) + ((second < 0) ? (1 << 7) : 0);
    }

    @Override
    public String toString() {
        return "{" +
                "\"BPMachIneConfig\": {" +
                "\"unit\": \"" + unit + '\"' +
                ", \"soundLevel\": \"" + soundLevel + '\"' +
                ", \"language\": \"" + language + '\"' +
                ", \"standard\": \"" + standard + '\"' +
                ", \"timeZone\": \"" + timeZone + '\"' +
                "}}";
    }

    /**
     * 压力单位
     * {@link PressureUnit#MMHG}
     * {@link PressureUnit#KPA}
     */
    public PressureUnit getUnit() {
        return unit;
    }

    /**
     * 音量大小
     */
    public SoundLevel getSoundLevel() {
        return soundLevel;
    }

    /**
     * 语言
     * {@link Language#CH}
     * {@link Language#EN}
     */
    public Language getLanguage() {
        return language;
    }

    /**
     * 高压判定标准
     */
    public Standard getStandard() {
        return standard;
    }

    /**
     * 时区
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }
}
