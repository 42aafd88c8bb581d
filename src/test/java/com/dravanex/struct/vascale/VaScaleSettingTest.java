package com.dravanex.struct.vascale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravanex.struct.blecenter.constant.Gender;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibProtocolResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.EightResistanceData;
import com.dravanex.struct.vascale.constant.BuzzerConfig;
import com.dravanex.struct.vascale.constant.VaAlgorithm;
import com.dravanex.struct.vascale.constant.VaScaleResponse;
import com.dravanex.struct.vascale.model.VaScaleData;
import com.dravanex.struct.vascale.model.VaScaleDevice;
import com.dravanex.struct.vascale.model.VaScaleUser;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import standin.SimulatedPeripheral;

/**
 * Scale settings, and the refusals every command shares.
 */
public class VaScaleSettingTest extends VaScaleHarness {

    static final VaScaleUser USER = VaScaleUser.buildVaScaleUser(Gender.MALE, 30, 175.0,
            VaAlgorithm.DOUBLE_FREQUENCY_V2, 1, 1, false, false, false, 0, false);

    /** Every command of the manager, each called on the given device. */
    List<Function<VaScaleDevice, LibResponse>> commands() {
        // The order matters: tests pick commands by index. 0 to 2 are register, delete and unit, 7
        // is identify, and 3 to 10 need support the scale must advertise.
        return List.of(
                d -> manager.registerOrVisitUser(USER, d),
                d -> manager.deleteUsers(Collections.singletonList(1), d),
                d -> manager.setScaleUnit(WeightUnit.UNIT_KG, d),
                d -> manager.setMeasureFatMode(true, true, d),
                d -> manager.overwriteEightResistance(new EightResistanceData(), d),
                d -> manager.sendAdjustVisitorData(new VaScaleData(), d),
                d -> manager.updateUserInfoWithoutVisit(USER, d),
                d -> manager.identifyWeight(60.0, d),
                d -> manager.setHoldBabyMode(true, d),
                d -> manager.setBuzzerSwitch(BuzzerConfig.OPEN, d),
                d -> manager.readScaleUserInfo(Collections.singletonList(1), d));
    }

    static LibResponse response(Object[] event) {
        return (LibResponse) event[0];
    }

    @Test
    public void setScaleUnitSendsTheUnitAndReportsTheAnswer() {
        connect(VA, 0, 0, 0, null);
        assertTrue(manager.setScaleUnit(WeightUnit.UNIT_LB, device).isSuccess());
        assertEquals(LibCommonResponse.SUCCESS, response(await("unit")));
        // The first 0x13 write comes from the handshake, so this command's frame is the second
        // one.
        assertArrayEquals(frame(0x13, DT, 0x02, 0x10, 0, 0, 0), written(0x13, 2).get(1));
        // The scale's next config answers carry result 0, which must come back as SET_UNIT_FAIL.
        configResult = 0;
        // Cleared so that await sees the second "unit" event and not the first.
        events.clear();
        assertTrue(manager.setScaleUnit(WeightUnit.UNIT_ST, device).isSuccess());
        assertEquals(LibProtocolResponse.SET_UNIT_FAIL, response(await("unit")));
        assertArrayEquals(frame(0x13, DT, 0x02, 0x10, 0, 0, 0), written(0x13, 3).get(2));
    }

    @Test
    public void setMeasureFatModeSendsItsFlags() {
        // Fat-mode support comes from division2 0x10 in the info frame. Passing false and false
        // sends 0x03.
        connect(VA, 0, 0x10, 0, null);
        assertTrue(manager.setMeasureFatMode(false, false, device).isSuccess());
        assertEquals(LibCommonResponse.SUCCESS, response(await("fatMode")));
        assertArrayEquals(frame(0x13, DT, 0x01, 0x10, 0x03, 0, 0), written(0x13, 2).get(1));
    }

    @Test
    public void setHoldBabyModeSendsItsFlagAndReportsAFailure() {
        connect(VA, 0x08, 0, 0, null);
        configResult = 0;
        assertTrue(manager.setHoldBabyMode(true, device).isSuccess());
        // The baby-mode result arrives through the fat-mode callback.
        assertEquals(VaScaleResponse.SET_HOLD_BABY_MODE_FAIL, response(await("fatMode")));
        assertArrayEquals(frame(0x13, DT, 0x01, 0x10, 0x01, 0, 0), written(0x13, 2).get(1));
    }

    @Test
    public void setBuzzerSwitchSendsTheConfigCode() {
        connect(VA, 0x10, 0, 0, null);
        // A one-element array, so the lambda can answer differently later.
        int[] answer = {1};
        scale.respond((c, w) -> w[0] == 0x19 ? new SimulatedPeripheral.Reply(FFF1, frame(0x1A, DT, answer[0])) : null);
        assertTrue(manager.setBuzzerSwitch(BuzzerConfig.OPEN, device).isSuccess());
        assertEquals(LibCommonResponse.SUCCESS, response(await("config")));
        assertArrayEquals(frame(0x19, DT, 1, 0, 0), written(0x19));
        answer[0] = 0;
        events.clear();
        assertTrue(manager.setBuzzerSwitch(BuzzerConfig.CLOSE, device).isSuccess());
        assertEquals(VaScaleResponse.SET_SCALE_CONFIG_FAIL, response(await("config")));
        assertArrayEquals(frame(0x19, DT, 0, 0, 0), written(0x19, 2).get(1));
    }

    @Test
    public void commandsAreRefusedOnADeviceNotConnected() {
        // Function byte 0xFF advertises every feature, so only the missing connection can cause
        // these refusals.
        device = discover(peripheral("C1:00:00:00:0A:02"), VA, 0xFF);
        for (Function<VaScaleDevice, LibResponse> command : commands()) {
            assertEquals(LibBleResponse.DEVICE_NOT_CONNECT, command.apply(device));
            // A null device is refused as an invalid parameter.
            assertEquals(LibCommonResponse.PARAMETER_INVALID, command.apply(null));
        }
    }

    @Test
    public void commandsWaitForTheHandshakeAndForTheScalesSupport() {
        scale = peripheral("C1:00:00:00:0A:01");
        device = discover(scale, VA, 0);
        manager.setDeviceStatusListener(this);
        assertTrue(manager.connect(device, null).isSuccess());
        await("connected");
        for (Function<VaScaleDevice, LibResponse> command : List.of(commands().get(0), commands().get(1),
                commands().get(2), commands().get(7))) {
            // Connected but before the 0x12 frame, commands are refused as not yet allowed to
            // interact.
            assertEquals(LibBleResponse.DEVICE_NOT_ALLOW_INTERACT, command.apply(device));
        }
        scale.notify(FFF1, frame(0x12, DT, 6, 5, 4, 3, 2, 1, 0x21, 0x21, 0x30, 0, 0, 0x01, 0, 0, 0));
        await("interact");
        // With no function bits and no divisions advertised, every command that needs support is
        // refused as an illegal device.
        for (int i = 3; i < 11; i++) {
            assertEquals("command " + i, LibBleResponse.ILLEGAL_DEVICE, commands().get(i).apply(device));
        }
        // Only the handshake's 0x13 and 0x20 were written. Refused commands write nothing.
        assertEquals(2, scale.written().size());
    }
}
