package com.dravanex.struct.vascale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.constant.Gender;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.exception.LibUserResponse;
import com.dravanex.struct.blecenter.model.EightResistanceData;
import com.dravanex.struct.blecenter.opera.extra.OutsideInfoQuerier;
import com.dravanex.struct.vascale.constant.VaAlgorithm;
import com.dravanex.struct.vascale.model.VaScaleData;
import com.dravanex.struct.vascale.model.VaScaleUser;
import com.dravanex.struct.vascale.model.VaScaleUserInfo;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.SimulatedPeripheral;

/**
 * The scale's users, and the commands that act for the visiting user.
 */
public class VaScaleUserTest extends VaScaleHarness {

    static VaScaleUser user(int index, boolean register, boolean visitor) {
        return VaScaleUser.buildVaScaleUser(Gender.FEMALE, 30, 165.5, VaAlgorithm.DOUBLE_FREQUENCY_V2,
                index, 0x1234, false, register, visitor, 0, false);
    }

    static LibResponse response(Object[] event) {
        return (LibResponse) event[0];
    }

    @Test
    public void visitorVisitsAsFeAndAFailedRegistrationIsReported() {
        connect(VA, 0x02, 0, 0, null);
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.registerOrVisitUser(user(0, false, false), device));
        Object[] visited = visit(user(0, false, true), 0);
        assertEquals(LibCommonResponse.SUCCESS, response(visited));
        assertEquals(0xFE, ((VaScaleUser) visited[1]).getIndex());
        assertArrayEquals(frame(0xA0, 2, 0xFE, 0xFF, 0xEE, 1, 30, 0x06, 0x77, 2, 0, 0), written(0xA0));
        scale.onCommand(0xA0, FFF1, frame(0xA1, 1, 0, 0));
        assertTrue(manager.registerOrVisitUser(user(0, true, false), device).isSuccess());
        assertEquals(LibUserResponse.REGISTER_USER_FAIL, response(await("register")));
        assertArrayEquals(frame(0xA0, 1, 0, 0x12, 0x34, 1, 30, 0x06, 0x77, 2, 0, 0), written(0xA0, 2).get(1));
        assertEquals(1, written(0x22, 1).size());
    }

    @Test
    public void deleteUsersSendsTheirMask() {
        connect(VA, 0, 0, 0, null);
        assertEquals(LibCommonResponse.SUCCESS, manager.deleteUsers(Collections.emptyList(), device));
        scale.onCommand(0xA0, FFF1, frame(0xA1, 4, 0, 1));
        assertTrue(manager.deleteUsers(Arrays.asList(1, 3, 9), device).isSuccess());
        assertEquals(LibCommonResponse.SUCCESS, response(await("delete")));
        assertEquals(1, scale.written(FFF2).stream().filter(w -> w[0] == (byte) 0xA0).count());
        assertArrayEquals(frame(0xA0, 4, 0x05, 0, 0, 0, 0, 0, 0, 0, 0), written(0xA0));
    }

    @Test
    public void updateUserInfoWithoutVisitSendsTheGivenUser() {
        connect(VA, 0, 0, 0x01, null);
        VaScaleUser updated = VaScaleUser.buildVaScaleUser(Gender.MALE, 40, 180.0, VaAlgorithm.SINGLE_FREQUENCY_V1,
                4, 0x5678, true, false, false, 1, false);
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.updateUserInfoWithoutVisit(user(0, true, false), device));
        scale.onCommand(0xA0, FFF1, frame(0xA1, 5, 4, 1));
        assertTrue(manager.updateUserInfoWithoutVisit(updated, device).isSuccess());
        Object[] result = await("update");
        assertEquals(LibCommonResponse.SUCCESS, response(result));
        assertEquals(updated, result[1]);
        assertArrayEquals(frame(0xA0, 5, 4, 0x56, 0x78, 0, 40, 0x07, 0x08, 13, 1), written(0xA0));
    }

    @Test
    public void readScaleUserInfoAsksOnFff4AndCollectsTheAnswers() {
        connect(VA, 0x40, 0, 0, null);
        scale.onCommand(0xA6, FFF3, frame(0xA7, 0x07, 1, 0x12, 0x34, 1, 30, 0x06, 0x77, 2, 0, 28, 0x1B, 0x58),
                frame(0xA7, 0x07, 2, 0x56, 0x78, 0, 40, 0x07, 0x08, 13, 1, 35, 0x20, 0xD0));
        assertTrue(manager.readScaleUserInfo(Arrays.asList(1, 2), device).isSuccess());
        Object[] result = await("userInfo");
        assertArrayEquals(frame(0xA6, 0x03), scale.written(FFF4).get(0));
        assertEquals(Arrays.asList(1, 2, 3), result[0]);
        @SuppressWarnings("unchecked")
        List<VaScaleUserInfo> infos = (List<VaScaleUserInfo>) result[1];
        assertEquals(2, infos.size());
        VaScaleUserInfo first = infos.get(0), second = infos.get(1);
        assertEquals(1, first.getIndex());
        assertEquals(0x1234, first.getKey());
        assertEquals(Gender.FEMALE, first.getGender());
        assertEquals(30, first.getAge());
        assertEquals(165.5, first.getHeight(), 1e-9);
        assertEquals(VaAlgorithm.DOUBLE_FREQUENCY_V2, first.getAlgorithm());
        assertEquals(28, first.getAlgorithmBodyAge());
        assertEquals(70.0, first.getWeight(), 1e-9);
        assertEquals(Gender.MALE, second.getGender());
        assertEquals(VaAlgorithm.SINGLE_FREQUENCY_V1, second.getAlgorithm());
        assertEquals(1, second.getFatGrade());
        assertEquals(84.0, second.getWeight(), 1e-9);
    }

    @Test
    public void identifyWeightNeedsAVisitedUser() {
        connect(VA, 0, 0x20, 0, null);
        assertEquals(LibUserResponse.IDENTIFY_USER_WEIGHT_FAIL, manager.identifyWeight(65.5, device));
        visit(user(2, false, false), 2);
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.identifyWeight(-1.0, device));
        scale.onCommand(0xA2, FFF1, frame(0xA3, 1));
        assertTrue(manager.identifyWeight(65.5, device).isSuccess());
        assertEquals(LibCommonResponse.SUCCESS, response(await("identify")));
        assertArrayEquals(frame(0xA2, 2, 0x19, 0x96), written(0xA2));
    }

    static EightResistanceData resistances(String scene) {
        EightResistanceData data = new EightResistanceData();
        data.setOverwriteScene(scene);
        data.setWeight(70.0);
        data.setResistanceLF20(401.0);
        data.setResistanceLF100(402.0);
        data.setResistanceRF20(403.0);
        data.setResistanceRF100(404.0);
        data.setResistanceLH20(405.0);
        data.setResistanceLH100(406.0);
        data.setResistanceRH20(407.0);
        data.setResistanceRH100(408.0);
        data.setResistanceT20(21.0);
        data.setResistanceT100(22.0);
        return data;
    }

    /** An eight-electrode scale that can overwrite resistances, answering A2 and each A4 pack. */
    void connectOverwritingScale(int scaleFunction) {
        connect(EIGHT_QUAD, scaleFunction, 0xA0, 0, null);
        scale.onCommand(0xA2, FFF1, frame(0xA3, 1))
                .respond((c, w) -> w[0] == (byte) 0xA4 ? new SimulatedPeripheral.Reply(FFF1, frame(0xA5, w[3])) : null);
    }

    @Test
    public void overwriteEightResistanceSendsWeightAndSwapEncryptedPacks() {
        connectOverwritingScale(0x04);
        assertEquals(LibUserResponse.OVERWRITE_RESISTANCE_FAIL, manager.overwriteEightResistance(resistances("s"), device));
        visit(user(2, false, false), 2);
        assertTrue(manager.overwriteEightResistance(resistances("app scene"), device).isSuccess());
        Object[] result = await("overwrite");
        assertEquals(LibCommonResponse.SUCCESS, response(result));
        assertEquals("app scene", result[1]);
        assertArrayEquals(frame(0xA2, 2, 0x1B, 0x58), written(0xA2));
        List<byte[]> packs = written(0xA4, 2);
        assertArrayEquals(frame(0xA4, 2, 0x21, 0x36, 0xAA, 0x36, 0x8D, 0x36, 0xAF, 0x36, 0xE0, 0x36, 0xC3), packs.get(0));
        assertArrayEquals(frame(0xA4, 2, 0x22, 0x36, 0xE5, 0x36, 0xCE, 0x36, 0xC9, 0x00, 0xC3, 0x00, 0xE5), packs.get(1));
    }

    @Test
    public void visitOnEightScaleOverwritesWhatTheProviderGives() {
        OutsideInfoQuerier.getInstance().setProvider((scene, type) -> {
            record("query", scene, type);
            return resistances(scene);
        });
        connectOverwritingScale(0);
        visit(user(2, false, false), 2);
        assertEquals(VaAlgorithm.DOUBLE_FREQUENCY_V2.getScaleCode(false), written(0xA0)[10]);
        assertArrayEquals(new Object[]{EightResistanceData.SCENE_OVERWRITE_WHEN_CONNECT, LibraryDeviceType.VA_EIGHT_SCALE}, await("query"));
        assertEquals(LibCommonResponse.SUCCESS, response(await("overwrite")));
        assertArrayEquals(frame(0xA4, 2, 0x21, 0x0F, 0xAA, 0x0F, 0xB4, 0x0F, 0xBE, 0x0F, 0xC8, 0x0F, 0xD2), written(0xA4));
    }

    @Test
    public void adjustedVisitorDataGoesToEightScale() {
        connect(EIGHT, 0, 0, 0x01, null);
        VaScaleData data = new VaScaleData();
        data.setBodyFatRate(25.3);
        data.setBmi(22.1);
        data.setSkeletalMuscleRate(40.2);
        data.setWaterRate(52.5);
        data.setMuscle(50.25);
        data.setBone(3.1);
        data.setVisFatLevel(5);
        data.setBodyAge(28);
        scale.onCommand(0x1C, FFF1, frame(0x1E, DT, 1));
        assertTrue(manager.sendAdjustVisitorData(data, device).isSuccess());
        assertEquals(LibCommonResponse.SUCCESS, response(await("adjust")));
        assertArrayEquals(frame(0x1C, DT, 0x10, 0x00, 0xFD, 0x00, 0xDD, 0x01, 0x92, 0x02, 0x0D, 0x13, 0xA1, 0x01, 0x36, 0, 5, 28),
                written(0x1C));
    }
}
