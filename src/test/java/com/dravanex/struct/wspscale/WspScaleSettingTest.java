/*
 * Drives each scale setting command of WspScaleManager against a simulated standard or simple
 * scale. Each test connects with chosen advertisement bits and support-info bytes, scripts the
 * scale's reply, and checks the value returned at once, the result reported to the listener and
 * the exact frame written. The supported features decide whether a command is sent or refused with
 * ILLEGAL_DEVICE. Standard frames end in an 8-bit sum, and simple frames carry opcode, total
 * length, payload and sum.
 */
package com.dravanex.struct.wspscale;

import static org.junit.Assert.assertEquals;

import com.dravanex.struct.blecenter.constant.Gender;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.exception.LibUserResponse;
import com.dravanex.struct.blecenter.model.EightResistanceData;
import com.dravanex.struct.wspscale.constant.RouterMode;
import com.dravanex.struct.wspscale.constant.WspAlgorithm;
import com.dravanex.struct.wspscale.constant.WspScaleResponse;
import com.dravanex.struct.wspscale.model.WspScaleData;
import com.dravanex.struct.wspscale.model.WspScaleUser;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Supplier;

import standin.SimulatedPeripheral.Reply;

public class WspScaleSettingTest extends WspScaleTestBase {

    /**
     * Scripts the scale's reply to the frame, runs the command, checks that it wrote the frame and
     * returns the result its listener callback reported.
     */
    private LibResponse exchange(Supplier<LibResponse> command, UUID write, byte[] frame, UUID notify, byte[] reply, String callback) {
        // The reply is keyed on the frame's first byte, so it must be registered before the
        // command writes it.
        answer(write, frame[0] & 0xFF, notify, reply);
        // SUCCESS here only means the command was accepted and sent; the scale's answer arrives
        // later through the named callback.
        assertEquals(LibCommonResponse.SUCCESS, command.get());
        LibResponse result = result(callback);
        assertLastWritten(write, frame);
        return result;
    }

    /**
     * Visits user 2 on a connected simple scale.
     */
    private void visitSimpleUser() {
        // The visit reply is 0xA3, subcommand 0x02, status 0x01, which the library reports as
        // SUCCESS.
        answer(FFA1, 0xA2, FFA2, counted(0xA3, 0x02, 0x01));
        manager.registerOrVisitUser(WspScaleUser.buildWspScaleUser(Gender.MALE, 40, 175, WspAlgorithm.DOUBLE_FREQUENCY_V1,
                2, 77, false, false, false, false), device);
        assertEquals(LibCommonResponse.SUCCESS, result("onVisitUserResult"));
    }

    @Test
    public void commandsWaitUntilTheScaleAllowsInteractionAndSupportsThem() {
        // The advertisement has no scale division bits and only READ_INFO, so reset, SN reading
        // and Wi-Fi scanning stay unsupported.
        device = discover(standardScale(), wspAdvertisement(0x181D, 0, READ_INFO));
        assertEquals(LibBleResponse.DEVICE_NOT_CONNECT, manager.reset(device));
        manager.connect(device, null);
        await("onConnected");
        // The library asks for support info (0x10) after connecting, and interaction is blocked
        // until that info arrives.
        awaitWritten(FFE2, 0x10);
        assertEquals(LibBleResponse.DEVICE_NOT_ALLOW_INTERACT, manager.setScaleUnit(WeightUnit.UNIT_LB, device));
        answer(FFE2, 0x03, FFE1, bytes(0x20, 0x03, 0x01));
        // The support info is notified by hand with all flags zero, so the reset flag is not set.
        scale.notify(FFE1, bytes(0x20, 0x10, 0x1F, 0, 0, 0, 0, 0, 0));
        assertEquals(LibCommonResponse.SUCCESS, result("onDeviceAllowInteract"));
        // Once the scale allows interaction, unsupported features give ILLEGAL_DEVICE instead of
        // DEVICE_NOT_ALLOW_INTERACT, and a null unit is still caught as a parameter error.
        assertEquals(LibBleResponse.ILLEGAL_DEVICE, manager.reset(device));
        assertEquals(LibBleResponse.ILLEGAL_DEVICE, manager.readSn(device));
        assertEquals(LibBleResponse.ILLEGAL_DEVICE, manager.scanWifi(RouterMode.ROUTER_MODE_DEFAULT, device));
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.setScaleUnit(null, device));
    }

    @Test
    public void setScaleUnitFallsBackToAUnitTheScaleSupports() {
        // The arguments are scale division 0, function division 0 and unit bits 0x0F instead of
        // the default 0x1F.
        connectStandard(0, 0, 0x0F);
        assertEquals(LibCommonResponse.SUCCESS, manager.setScaleUnit(WeightUnit.UNIT_ST, device));
        assertEquals(LibCommonResponse.SUCCESS, result("onSetUnitResult"));
        // Asking for stones still succeeds: with these unit bits the library writes unit code 0x02
        // instead (0x03 + 0x00 + 0x02 gives sum 0x05).
        assertLastWritten(FFE2, sum(0x03, 0x00, 0x02));
    }

    @Test
    public void readSnReadsTheSerialNumber() {
        connectStandard(0, READ_SN);
        scale.value(SN, "WSP0012345".getBytes(StandardCharsets.US_ASCII));
        assertEquals(LibCommonResponse.SUCCESS, manager.readSn(device));
        assertEquals("WSP0012345", await("onGetSn")[0]);
    }

    @Test
    public void resetRestoresFactorySettings() {
        // Support info byte 3 is the reset flag. The reply status 0x01 maps to SUCCESS.
        connectStandard(0, 0, 0x1F, 1);
        assertEquals(LibCommonResponse.SUCCESS, exchange(() -> manager.reset(device), FFE2, sum(0x11, 0x01, 0x00),
                FFE1, bytes(0x20, 0x11, 0x01), "onResetResult"));
    }

    @Test
    public void setWeightShowModeHidesTheWeight() {
        // Only the weight-show flag (byte 5) is set. Hiding the weight writes 0x14 0x01 0x00.
        connectStandard(0, 0, 0x1F, 0, 0, 1);
        assertEquals(LibCommonResponse.SUCCESS, exchange(() -> manager.setWeightShowMode(false, device), FFE2,
                sum(0x14, 0x01, 0x00), FFE1, bytes(0x20, 0x14, 0x01), "onSetWeightShowModeResult"));
    }

    @Test
    public void setHeartRateControlModeReportsTheScalesRefusal() {
        // Enabling needs the HEART scale bit and the heart-rate flag (byte 6). A reply status of
        // 0x00 becomes SET_HEART_RATE_CONTROL_FAIL.
        connectStandard(HEART, 0, 0x1F, 0, 0, 0, 1);
        assertEquals(WspScaleResponse.SET_HEART_RATE_CONTROL_FAIL, exchange(() -> manager.setHeartRateControlMode(true, device),
                FFE2, sum(0x15, 0x00, 0x00), FFE1, bytes(0x20, 0x15, 0x00), "onSetHeartRateControlModeResult"));
    }

    @Test
    public void setMeasureFatModeOnTheStandardScale() {
        // Other-function bit 0x04 enables fat-mode setting on the standard scale, which writes the
        // single mode byte 0x02 for (true, false).
        connectStandard(0, 0, 0x1F, 0, 0, 0, 0, 0x04);
        assertEquals(LibCommonResponse.SUCCESS, exchange(() -> manager.setMeasureFatMode(true, false, device), FFE2,
                sum(0x19, 0x02), FFE1, bytes(0x20, 0x19, 0x01), "onSetMeasureFatModeResult"));
    }

    @Test
    public void setMeasureFatModeOnTheSimpleScale() {
        // The simple scale's support info 1 of 0x10 enables the command. The frame is
        // counted-format (0xB6, length 4, 0x01) but goes to FFE2, and the answer comes on FFE1 as
        // 0xB7.
        connectSimple(0, 0, 0x10);
        assertEquals(LibCommonResponse.SUCCESS, exchange(() -> manager.setMeasureFatMode(false, true, device), FFE2,
                counted(0xB6, 0x01), FFE1, bytes(0x20, 0xB7, 0x01), "onSetMeasureFatModeResult"));
    }

    @Test
    public void setBleTransferSwitchesBluetoothOnlyTransfer() {
        // Other-function bit 0x08 enables Bluetooth-only transfer.
        connectStandard(0, 0, 0x1F, 0, 0, 0, 0, 0x08);
        assertEquals(LibCommonResponse.SUCCESS, exchange(() -> manager.setBleTransfer(true, device), FFE2,
                sum(0x20, 0x01, 0x00), FFE1, bytes(0x20, 0x20, 0x01), "onSetBleBleTransferResult"));
    }

    @Test
    public void setHoldBabyModeOnTheSimpleScale() {
        // Support info 1 bit 0x01 enables hold-baby mode, sent and answered on the simple service
        // FFA1/FFA2.
        connectSimple(0, 0, 0x01);
        assertEquals(LibCommonResponse.SUCCESS, exchange(() -> manager.setHoldBabyMode(true, device), FFA1,
                counted(0xB2, 0x01, 0x00), FFA2, counted(0xB3, 0x01), "onSetHoldBabyModeResult"));
    }

    @Test
    public void delayScreenOffReportsThroughTheResetResult() {
        connectStandard(IDENTIFY, 0);
        // Here a status byte of 0x00 still maps to SUCCESS, and the result comes through
        // onResetResult.
        assertEquals(LibCommonResponse.SUCCESS, exchange(() -> manager.delayScreenOff(device), FFE2,
                sum(0x06, 0x01, 0x00), FFE1, bytes(0x20, 0x06, 0x00), "onResetResult"));
    }

    @Test
    public void identifyWeightSendsTheVisitedUsersWeight() {
        connectSimple(IDENTIFY, 0, 0);
        // Identifying a weight needs a visited user first. Before the visit the library refuses it
        // with a user error and writes nothing.
        assertEquals(LibUserResponse.IDENTIFY_USER_WEIGHT_FAIL, manager.identifyWeight(60.0, device));
        visitSimpleUser();
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.identifyWeight(-1.0, device));
        // The payload is user index 2, then the weight as little-endian hundredths of 20: 60.0 ×
        // 20 = 1200 = 0x04B0.
        assertEquals(LibCommonResponse.SUCCESS, exchange(() -> manager.identifyWeight(60.0, device), FFA1,
                counted(0xAC, 0x02, 0xB0, 0x04), FFA2, counted(0xAD, 0x00), "onIdentifyWeightResult"));
    }

    @Test
    public void overwriteEightResistanceSendsWeightAndTwoResistancePackets() {
        connectSimple(0, OVERWRITE, 0);
        visitSimpleUser();
        answer(FFA1, 0xAC, FFA2, counted(0xAD, 0x00));
        // The scale acknowledges each 0x17 resistance packet by echoing its packet byte (0x21 or
        // 0x22).
        scale.respond((characteristic, frame) -> characteristic.equals(FFE2) && frame[0] == 0x17
                ? new Reply(FFE1, bytes(0x20, 0x17, frame[1])) : null);
        EightResistanceData data = new EightResistanceData();
        data.setOverwriteScene("manual");
        data.setWeight(62.5);
        data.setResistanceLF20(300.0);
        data.setResistanceRH20(25.6);
        assertEquals(LibCommonResponse.SUCCESS, manager.overwriteEightResistance(data, device));
        Object[] result = await("onOverwriteEightResistanceResult");
        assertEquals(LibCommonResponse.SUCCESS, result[0]);
        assertEquals("manual", result[1]);
        // The weight goes to FFA1 first: 62.5 × 20 = 1250 = 0x04E2.
        assertLastWritten(FFA1, counted(0xAC, 0x02, 0xE2, 0x04));
        // Both packets carry user index 2. LF20 is 300.0 × 10 = 3000 = 0x0BB8 in the first packet.
        // RH20 is 25.6 × 10 = 256 = 0x0100 as the second field of packet 0x22. Unset resistances
        // are zero.
        assertLastWritten(FFE2, sum(0x17, 0x21, 0x02, 0xB8, 0x0B, 0, 0, 0, 0, 0, 0, 0, 0),
                sum(0x17, 0x22, 0x02, 0, 0, 0x00, 0x01, 0, 0, 0, 0, 0, 0));
    }

    @Test
    public void sendAdjustVisitorDataSendsFatBmiAndSkeletalMuscle() {
        connectStandard(EIGHT, ADJUST);
        answer(FFE2, 0x16, FFE1, bytes(0x20, 0x16, 0x01));
        WspScaleData data = new WspScaleData();
        // A WspScaleData with no values set is refused before anything is written.
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.sendAdjustVisitorData(data, device));
        data.setWeight(70.0);
        data.setBodyFat(21.5);
        data.setBmi(22.5);
        data.setMuscle(50.0);
        assertEquals(LibCommonResponse.SUCCESS, manager.sendAdjustVisitorData(data, device));
        // No result is awaited, so the test waits for the 0x16 write itself.
        awaitWritten(FFE2, 0x16);
        // Body fat 21.5 × 10 = 215 = 0x00D7 and BMI 22.5 × 10 = 225 = 0x00E1, both little-endian.
        // The last field comes out as 0x015E = 350.
        assertLastWritten(FFE2, sum(0x16, 0xD7, 0x00, 0xE1, 0x00, 0x5E, 0x01));
    }
}
