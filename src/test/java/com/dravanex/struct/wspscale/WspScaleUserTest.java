/*
 * Checks how WspScaleManager registers, visits and deletes users on the simulated simple and
 * standard scales. Each test scripts the scale's answers with responders keyed on the written
 * frame, then compares the listener results, the index the library stores back into the user
 * object and the exact frames written. On the standard scale, registration is followed by a visit
 * that also writes the user's body data. When the advertisement allows it, the eight-resistance
 * values from the app's OutsideInfoQuerier provider are written as well.
 */
package com.dravanex.struct.wspscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.constant.Gender;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibUserResponse;
import com.dravanex.struct.blecenter.model.EightResistanceData;
import com.dravanex.struct.blecenter.opera.extra.OutsideInfoQuerier;
import com.dravanex.struct.wspscale.constant.WspAlgorithm;
import com.dravanex.struct.wspscale.constant.WspScaleUUID;
import com.dravanex.struct.wspscale.model.WspScaleUser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.SimulatedPeripheral.Reply;

public class WspScaleUserTest extends WspScaleTestBase {

    private static WspScaleUser user(int index, boolean register, boolean visitor) {
        // The user is female, 30 years old and 165.5 cm tall, with key 1234 (0x04D2). Only the
        // index and the register and visitor flags vary.
        return WspScaleUser.buildWspScaleUser(Gender.FEMALE, 30, 165.5, WspAlgorithm.DOUBLE_FREQUENCY_V2, index, 1234,
                false, true, register, visitor);
    }

    /**
     * The standard scale's user control point: registering gives index 4; a visit with key 1234 succeeds,
     * any other key is refused (05); identify-weight and resistance packets on FFE2 are acknowledged.
     */
    private void answerStandardUsers() {
        // On U2A9F, frame byte 0 of 1 is a registration and gets index 4. Anything else is a
        // visit, which succeeds only if bytes 2–3 are the key 1234 in little-endian order (D2 04).
        scale.respond((characteristic, frame) -> !characteristic.equals(U2A9F) ? null : new Reply(U2A9F, frame[0] == 1
                ? bytes(0x20, 0x01, 0x01, 0x04) : bytes(0x20, 0x02, frame[2] == (byte) 0xD2 && frame[3] == 0x04 ? 0x01 : 0x05)));
        // The identify-weight (0x07) answer with status 0x00 is taken as success.
        answer(FFE2, 0x07, FFE1, bytes(0x20, 0x07, 0x00));
        scale.respond((characteristic, frame) -> characteristic.equals(FFE2) && frame[0] == 0x17
                ? new Reply(FFE1, bytes(0x20, 0x17, frame[1])) : null);
    }

    @Test
    public void simpleScaleRegistersAndVisitsUsers() {
        connectSimple(0, 0, 0);
        // Byte 2 of a counted frame is the subcommand: 1 registers and gets index 3. A visit's
        // byte 3 is the index, and index 5 gets status 0x04 instead of 0x01.
        scale.respond((characteristic, frame) -> frame[0] != (byte) 0xA2 ? null
                : new Reply(FFA2, frame[2] == 1 ? counted(0xA3, 0x01, 0x01, 0x03) : counted(0xA3, 0x02, frame[3] == 5 ? 0x04 : 0x01)));
        WspScaleUser newUser = user(0, true, false);
        assertEquals(LibCommonResponse.SUCCESS, manager.registerOrVisitUser(newUser, device));
        Object[] registered = await("onRegisterUserResult");
        assertEquals(LibCommonResponse.SUCCESS, registered[0]);
        assertSame(newUser, registered[2]);
        // Registering writes the index from the reply back into the same user object and clears
        // its need-register flag.
        assertEquals(3, newUser.getIndex());
        assertFalse(newUser.isNeedRegister());
        // The payload is subcommand 1, index 0, key 0x04D2, then 0x01, height 165.5 × 10 = 1655 =
        // 0x0677, age 30, and the values 2 and 1.
        assertLastWritten(FFA1, counted(0xA2, 0x01, 0x00, 0xD2, 0x04, 0x01, 0x77, 0x06, 30, 2, 1));

        manager.registerOrVisitUser(user(0, false, true), device);
        assertEquals(LibCommonResponse.SUCCESS, result("onVisitUserResult"));
        // For a visitor, the index and key fields hold 0xAA and 0x270F (9999) instead of the
        // user's own.
        assertLastWritten(FFA1, counted(0xA2, 0x02, 0xAA, 0x0F, 0x27, 0x01, 0x77, 0x06, 30, 2, 1));

        manager.registerOrVisitUser(user(5, false, false), device);
        // Reply status 0x04 is reported as INCORRECT_USER_INDEX.
        assertEquals(LibUserResponse.INCORRECT_USER_INDEX, result("onVisitUserResult"));
    }

    @Test
    public void standardScaleRegistersThenVisitsTheUserWithItsBodyData() {
        connectStandard(0, 0);
        // a truncated indication, shorter than the bytes the answer is matched on, comes before the answer
        scale.respond((characteristic, frame) -> characteristic.equals(U2A9F) && frame[0] == 1 ? new Reply(U2A9F, bytes(0x20)) : null);
        answerStandardUsers();
        WspScaleUser newUser = WspScaleUser.buildWspScaleUser(Gender.MALE, 30, 180, WspAlgorithm.DOUBLE_FREQUENCY_V2, 0, 1234,
                true, false, true, false);
        manager.registerOrVisitUser(newUser, device);
        // Registering on the standard scale also visits the new user, so both callbacks arrive for
        // a single call.
        assertEquals(LibCommonResponse.SUCCESS, result("onRegisterUserResult"));
        assertEquals(LibCommonResponse.SUCCESS, result("onVisitUserResult"));
        assertEquals(4, newUser.getIndex());
        int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
        // The register write carries only the key. The visit write carries the returned index 4
        // and the key.
        assertLastWritten(U2A9F, bytes(0x01, 0xD2, 0x04), bytes(0x02, 0x04, 0xD2, 0x04));
        // The Gender characteristic 2A8C gets 0 for male, as in the standard GATT user data
        // service.
        assertLastWritten(uuid(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A8C), bytes(0x00));
        // The height goes out as whole centimetres, little-endian.
        assertLastWritten(uuid(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A8E), bytes(180, 0));
        // The date of birth is derived from the age: the current year minus 30, on 1 January.
        assertLastWritten(uuid(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A85), bytes(year & 0xFF, year >> 8, 1, 1));
        assertLastWritten(uuid(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A80), bytes(30));
        assertLastWritten(uuid(WspScaleUUID.USER_DATA_CHARACTERISTIC_2AFF), bytes(12, 0));

        // With the index now 4 and register cleared, this call only visits. Key 999 gets status
        // 0x05, which the library reports as a wrong secret key.
        newUser.setKey(999);
        manager.registerOrVisitUser(newUser, device);
        assertEquals(LibUserResponse.INCORRECT_USER_SECRET_KEY, result("onVisitUserResult"));
    }

    @Test
    public void invalidUsersAreRefused() {
        connectSimple(0, 0, 0);
        int written = scale.written().size();
        // The refused users are null, index 0 with neither register nor visitor set, and index 9
        // (the advertisement reports 8 users). The unchanged write count shows that nothing is
        // sent for any of them.
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.registerOrVisitUser(null, device));
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.registerOrVisitUser(user(0, false, false), device));
        assertEquals(LibCommonResponse.PARAMETER_INVALID, manager.registerOrVisitUser(user(9, false, false), device));
        assertEquals(written, scale.written().size());
    }

    @Test
    public void simpleScaleDeletesUsers() {
        connectSimple(0, 0, 0);
        answer(FFA1, 0xA2, FFA2, counted(0xA3, 0x04, 0x01));
        assertEquals(LibCommonResponse.SUCCESS, manager.deleteUsers(List.of(1, 3, 9), device));
        assertEquals(LibCommonResponse.SUCCESS, result("onDeleteUserResult"));
        // The users become a bit mask with bit i−1 for user i: users 1 and 3 give 0x01 | 0x04 =
        // 0x05. User 9 leaves the eight mask bytes after it at zero.
        assertLastWritten(FFA1, counted(0xA2, 0x04, 0x05, 0, 0, 0, 0, 0, 0, 0, 0));
    }

    @Test
    public void standardScaleDeletesUsersAndReportsARefusal() {
        connectStandard(0, 0);
        // The scale answers status 0 for the mask 0x01 and 1 for any other mask.
        scale.respond((characteristic, frame) -> frame[0] == 0x05 ? new Reply(FFE1, bytes(0x20, 0x05, frame[1] == 0x01 ? 0 : 1)) : null);
        manager.deleteUsers(List.of(1), device);
        assertEquals(LibCommonResponse.SUCCESS, result("onDeleteUserResult"));
        manager.deleteUsers(List.of(2, 8), device);
        assertEquals(LibUserResponse.DELETE_USER_FAIL, result("onDeleteUserResult"));
        // Users 2 and 8 give mask 0x02 | 0x80 = 0x82, and status 1 becomes DELETE_USER_FAIL.
        assertLastWritten(FFE2, sum(0x05, 0x01, 0x00), sum(0x05, 0x82, 0x00));
    }

    @Test
    public void resistancesFromTheAppsProviderAreOverwrittenOnRegisterAndOnVisit() {
        List<String> scenes = new ArrayList<>();
        // The provider is asked once for each overwrite, and the scene it receives says whether
        // the overwrite comes from registering or from connecting.
        OutsideInfoQuerier.getInstance().setProvider((scene, type) -> {
            assertEquals(LibraryDeviceType.WSP_SCALE, type);
            scenes.add(scene);
            EightResistanceData data = new EightResistanceData();
            data.setOverwriteScene(scene);
            data.setWeight(60.0);
            data.setResistanceLF20(400.1);
            data.setResistanceT100(20.5);
            return data;
        });
        // EIGHT, ADJUST and OVERWRITE together make the library overwrite the resistances after
        // identifying the weight.
        connectStandard(EIGHT, ADJUST | OVERWRITE);
        answerStandardUsers();
        WspScaleUser newUser = WspScaleUser.buildWspScaleUser(Gender.MALE, 30, 180, WspAlgorithm.DOUBLE_FREQUENCY_V2, 0, 1234,
                false, false, true, false);
        manager.registerOrVisitUser(newUser, device);
        assertEquals(LibCommonResponse.SUCCESS, result("onRegisterUserResult"));
        Object[] overwritten = await("onOverwriteEightResistanceResult");
        assertEquals(List.of(LibCommonResponse.SUCCESS, EightResistanceData.SCENE_OVERWRITE_WHEN_REGISTER), List.of(overwritten[0], overwritten[1]));
        // The weight is 60.0 × 20 = 1200 = 0x04B0 for index 4. LF20 is 400.1 × 10 = 4001 = 0x0FA1,
        // and T100 is 20.5 × 10 = 205 = 0x00CD in the last field of packet 0x22.
        assertLastWritten(FFE2, sum(0x07, 0x04, 0xB0, 0x04), sum(0x17, 0x21, 0x04, 0xA1, 0x0F, 0, 0, 0, 0, 0, 0, 0, 0),
                sum(0x17, 0x22, 0x04, 0, 0, 0, 0, 0, 0, 0, 0, 0xCD, 0x00));
        assertEquals(LibCommonResponse.SUCCESS, result("onVisitUserResult"));

        // A second call only visits the user, so the overwrite is reported with the connect scene.
        manager.registerOrVisitUser(newUser, device);
        assertEquals(EightResistanceData.SCENE_OVERWRITE_WHEN_CONNECT, await("onOverwriteEightResistanceResult")[1]);
        assertEquals(LibCommonResponse.SUCCESS, result("onVisitUserResult"));
        assertEquals(List.of(EightResistanceData.SCENE_OVERWRITE_WHEN_REGISTER, EightResistanceData.SCENE_OVERWRITE_WHEN_CONNECT), scenes);
    }
}
