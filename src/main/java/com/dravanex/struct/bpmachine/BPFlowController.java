/*
 * Talks to a blood-pressure machine over BLE. Each command is built as a checksummed frame with
 * ConvertUtils.cmdWithCntCheckSum, wrapped in a WriteRequest and queued on mProfileExecutor.
 * Incoming notifications enter through decode, which switches on the frame's first byte. Frames
 * the device starts itself (measurements, stored records, wifi scan entries, pairing result) go to
 * the device manager and are answered with a short acknowledgement frame. Reply heads to host
 * commands go to mProfileExecutor.onResponseHead, where the pending request whose match list
 * expects that head completes. Public commands first require mDevice.isAllowInteract(), and
 * sendWifiInfo chains several multi-packet transfers into one ComposeTask so they run in a fixed
 * order.
 */
package com.dravanex.struct.bpmachine;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.dravanex.struct.blecenter.exception.LibBleResponse;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibProtocolResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.ComposeTask;
import com.dravanex.struct.blecenter.feature.SingleTask;
import com.dravanex.struct.blecenter.feature.request.WriteRequest;
import com.dravanex.struct.blecenter.feature.request.inter.WriteRequestDoneAction;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.bpmachine.constant.BPMachineDataType;
import com.dravanex.struct.bpmachine.constant.BPMachineResponse;
import com.dravanex.struct.bpmachine.model.BPMachineConfig;
import com.dravanex.struct.bpmachine.model.BPMachineData;
import com.dravanex.struct.bpmachine.model.BPMachineDevice;
import com.dravanex.struct.bpmachine.model.BPMachineWifiInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BPFlowController extends BPFlowControl {

    /**
     * Hands every collaborator to the parent; this class reads them back through the inherited
     * mDevice, mDecoder, mProfileExecutor and mHandler.
     */
    protected BPFlowController(
            Context context,
            BPMachineProfileExecutorImpl bleProfileExecutor,
            BPMachineDecoder decoder,
            BPMachineDevice device,
            Operation operation) {
        super(context, bleProfileExecutor, decoder, device, operation);
    }

    /**
     * The returned SUCCESS only means the request was queued; the real outcome reaches the manager
     * later through onSetConfigResult, from either runOnError or runOnReceiveData. The frame packs
     * the current time (epoch milliseconds divided by 1000 to get seconds, then converted by
     * utc2000YMDHMS2Bytes) and the unit, sound level, language, time zone and standard codes. The
     * reply is matched when its byte 0 is 0x14, which decode forwards to the executor.
     */
    @Override
    public LibResponse setConfig(@NonNull BPMachineConfig config) {
        // Returns before anything is queued, so no onSetConfigResult callback fires for this call.
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(
                0x13,
                ConvertUtils.utc2000YMDHMS2Bytes(System.currentTimeMillis() / 1000),
                config.getUnit().getCode(),
                config.getSoundLevel().getCode(),
                config.getLanguage().getCode(),
                config.getTimeZoneCMD(),
                config.getStandard().getCode()
        );
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData, "type_bp_write", "type_bp_notification", ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x14)), mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnError(LibResponse errorResponse, SingleTask singleTask) {
                // The manager can be absent, so every callback into it is guarded and is simply
                // skipped when it is null.
                if (null != getDeviceManager()) {
                    getDeviceManager().onSetConfigResult(errorResponse, mDevice);
                }
            }

            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                // Byte 2 of the 0x14 reply is the status, and only the value 1 counts as success;
                // any other value maps to SET_BP_MACHINE_CONFIG_FAIL.
                boolean result = receiveData[2] == 1;
                LibResponse libResponse = result ? LibCommonResponse.SUCCESS : BPMachineResponse.SET_BP_MACHINE_CONFIG_FAIL;

                if (libResponse.isSuccess() && null != mDevice) {
                    QNLogger.logInteriorD("更新血压计设备信息前: " + mDevice);
                    // 更新测量标准为已设置的值
                    int tempDeviceInfo = mDevice.getDeviceInfo();
                    // Keeps only bits 0 to 2 of deviceInfo and writes the standard code from bit 3
                    // upward. For example, 0xAD & 0x07 = 0x05, and with standard code 2, 2 << 3 =
                    // 0x10, giving 0x15.
                    tempDeviceInfo &= 0x07;
                    tempDeviceInfo |= config.getStandard().getCode() << 3;
                    mDevice.setDeviceInfo(tempDeviceInfo);
                    // 更新测量单位, 语言, 声音大小为已设置的值
                    int tempDeviceStatus = mDevice.getDeviceStatus();
                    // Keeps only bit 0 of deviceStatus, then puts unit at bit 1, language from bit
                    // 2 and sound level from bit 4. For example, status 0x3F with unit 1, language
                    // 2 and sound 1 gives 0x01 | 0x02 | 0x08 | 0x10 = 0x1B.
                    tempDeviceStatus &= 0x01;
                    tempDeviceStatus |= config.getUnit().getCode() << 1;
                    tempDeviceStatus |= config.getLanguage().getCode() << 2;
                    tempDeviceStatus |= config.getSoundLevel().getCode() << 4;
                    mDevice.setDeviceStatus(tempDeviceStatus);
                    QNLogger.logInteriorD("更新血压计设备信息后: " + mDevice);
                }

                // The task is completed before the manager is told, so by the time
                // onSetConfigResult runs, mDevice already holds the new bit fields.
                singleTask.acceptResponse(libResponse);

                if (null != getDeviceManager()) {
                    getDeviceManager().onSetConfigResult(libResponse, mDevice);
                }
            }
        });
        mProfileExecutor.addTask(writeRequest);
        return LibCommonResponse.SUCCESS;
    }

    /**
     * Entry point for notification values. Heads not listed in the switch are logged and ignored.
     */
    public void decode(BluetoothGattCharacteristic characteristic) {
        if (null == characteristic) {
            QNLogger.logE("BPMachine", "Decoder 收到的特征值为 null");
            return;
        }
        UUID uuid = characteristic.getUuid();
        // The short UUID is only used in the log line; the full UUID is what gets passed to
        // onResponseHead.
        String shortUUID = ConvertUtils.uuidClip(characteristic.getUuid());
        byte[] data = characteristic.getValue();
        if (null == characteristic.getValue()) {
            QNLogger.logE("BPMachine", "Decoder 收到的 data 为 null");
            return;
        }
        QNLogger.logI("BPMachine", shortUUID + "       收到: " + ConvertUtils.bytes2HexString(data));
        switch (data[0]) {
            case 0x10:
                // Only END and ERROR measurement types reach the manager. The 0x1F acknowledgement
                // is still sent for any non-null result, as long as a manager exists.
                BPMachineData measureData = mDecoder.decode0x10(data, mDevice);
                QNLogger.logInteriorD("BPMachine", "收到测量数据: " + measureData);
                if (null != measureData && null != getDeviceManager()) {
                    if (measureData.getDataType() == BPMachineDataType.END) {
                        getDeviceManager().onGetMeasureEndData(measureData, mDevice);
                    } else if (measureData.getDataType() == BPMachineDataType.ERROR) {
                        getDeviceManager().onGetMeasureErrorData(measureData, mDevice);
                    }
                    replyReceivedMeasureData();
                }
                break;
            case 0x12:
                mDecoder.decode0x12(data, mDevice);
                // Once the 0x12 frame has been decoded into mDevice, interaction is reported as
                // allowed; the isAllowInteract checks in the command methods depend on this step.
                noticeAllowInteract(LibCommonResponse.SUCCESS, mDevice);
                break;
            case 0x23:
                // 收到存储数据
                BPMachineData storageData = mDecoder.decode0x23(data, mDevice);
                QNLogger.logInteriorD("BPMachine", "收到存储数据: " + storageData);
                if (null != storageData && null != getDeviceManager()) {
                    getDeviceManager().onGetStorageData(storageData, mDevice);
                    // The continue flag tells the device whether to send another record: it stays
                    // true while the current index differs from the total. Index 3 of 5 acks with
                    // 1, and index 5 of 5 acks with 0, which ends the readout. The values are
                    // compared with equals because the getters return objects.
                    replyReceivedStorageData(!storageData.getCurStorageIndex().equals(storageData.getStorageTotalCount()));
                }
                break;
            case 0x56:
                // 收到wifi列表
                BPMachineWifiInfo wifiInfo = mDecoder.decode0x56(data);
                if (null != wifiInfo && null != getDeviceManager()) {
                    getDeviceManager().onGetWifiInfo(wifiInfo, mDevice);
                }
                // The acknowledgement echoes byte 2 of the incoming frame. It is sent even when
                // decode0x56 returns null or no manager exists, so the scan keeps advancing.
                replyReceivedSSID(data[2]);
                break;
            case 0x58:
                // 结束wifi回复
                replyEndWifiScan();
                break;
            case 0x74:
                // 配网结果
                boolean result = data[2] == 1;
                QNLogger.logD("BPMachine", "配网结果: " + result);
                if (null != getDeviceManager()) {
                    if (result) {
                        getDeviceManager().onPairNetSuccess(mDevice);
                    } else {
                        getDeviceManager().onPairNetFail(LibProtocolResponse.PAIR_NET_FAIL_CONNECT_ERROR, mDevice);
                    }
                }
                replyReceivedPairNetResult();
                break;
            // These are replies to requests queued in this class (0x14 for setConfig, the others
            // for the sendWifiInfo steps). The executor matches each one by its head byte against
            // the pending request's match list.
            case 0x14:
            case 0x61:// 发送wifi名称的结构体
            case 0x63:// 发送wifi名称分包接收反馈
            case 0x65:// 发送wifi密码结构体
            case 0x67:// 发送wifi密码分包接收反馈
            case 0x69:// 发送服务器地址的结构体
            case 0x6B:// 发送服务器地址分包接收反馈
            case 0x6F:// 发送升级地址的结构体
            case 0x71:// 发送升级地址分包接收反馈
            case 0x73:// 发送加密方式结构体
                mProfileExecutor.onResponseHead(data, uuid);
                break;
        }
    }

    /**
     * Acknowledges a 0x10 measurement frame by echoing 0x10 after head 0x1F. buildWriteRequest
     * takes no match key, so no reply is awaited.
     */
    @Override
    public void replyReceivedMeasureData() {
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(
                0x1F, 0x10
        );
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(sendData, "type_bp_write", mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(writeRequest);
    }

    /**
     * Sends head 0x24 with 1 to ask for the next stored record or 0 to stop, as chosen in decode's
     * 0x23 branch.
     */
    @Override
    public void replyReceivedStorageData(boolean continueRead) {
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(
                0x24, continueRead ? 1 : 0
        );
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(sendData, "type_bp_write", mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(writeRequest);
    }

    /**
     * Sends head 0x57 with the byte taken from the incoming 0x56 frame, so the device knows which
     * packet arrived.
     */
    @Override
    public void replyReceivedSSID(int packInfo) {
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(
                0x57, packInfo
        );
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(sendData, "type_bp_write", mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(writeRequest);
    }

    /**
     * Answers the 0x58 end-of-scan frame with head 0x59 and value 1.
     */
    @Override
    public void replyEndWifiScan() {
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(
                0x59, 1
        );
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(sendData, "type_bp_write", mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(writeRequest);
    }

    /**
     * Answers the 0x74 pairing result frame with head 0x75 and value 1.
     */
    @Override
    public void replyReceivedPairNetResult() {
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(
                0x75, 1
        );
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(sendData, "type_bp_write", mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(writeRequest);
    }

    /**
     * Starts a storage readout with head 0x22. The request is queued through mHandler after 300
     * ms, so SUCCESS is returned before the task exists. Records then arrive as 0x23 frames, and
     * decode acknowledges each one to pull the next.
     */
    @Override
    public LibResponse readStorageData() {
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(
                0x22, 1
        );
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(sendData, "type_bp_write", mProfileExecutor::writeCharacteristic);
        mHandler.postDelayed(() -> mProfileExecutor.addTask(writeRequest), 300);
        return LibCommonResponse.SUCCESS;
    }

    /**
     * Starts a wifi scan with head 0x55. Entries come back as 0x56 frames and the end as 0x58,
     * both handled in decode.
     */
    @Override
    public LibResponse scanWifi() {
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(
                0x55, 1
        );
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(sendData, "type_bp_write", mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(writeRequest);
        return LibCommonResponse.SUCCESS;
    }

    /**
     * Sends SSID, password, server URL, OTA URL and encryption to the device as one ordered
     * ComposeTask. The first four fields each get a header frame giving their packet count,
     * followed by indexed data packets. Any step's failure ends up in onPairNetFail, while success
     * only arrives later as the 0x74 frame in decode.
     */
    @Override
    public LibResponse sendWifiInfo(@NonNull BPMachineWifiInfo wifiInfo) {
        QNLogger.logD("BPMachine", "传入配网信息: " + wifiInfo);
        if (!mDevice.isAllowInteract()) {
            return LibBleResponse.DEVICE_NOT_ALLOW_INTERACT;
        }

        // An invalid wifiInfo is rejected before any request is built, so nothing is sent and
        // onStartPairNet is not raised.
        if (!wifiInfo.checkValid()) {
            return LibCommonResponse.PARAMETER_INVALID;
        }

        String writeInternalKey = "type_bp_write";
        String matchInternalKey = "type_bp_notification";

        // 设置wifi名称相关请求
        ArrayList<byte[]> nameList = ConvertUtils.splitArray(ConvertUtils.str2Ascii(Base64.encodeToString(wifiInfo.getSsid().getBytes(), Base64.NO_WRAP)), 16, 16);
        // The SSID is Base64 encoded without line breaks, turned into ASCII bytes and split by
        // splitArray; the 0x60 header carries the resulting packet count. For example, a 20-byte
        // SSID becomes 28 Base64 characters (ceil(20 / 3) × 4).
        byte[] sendData0x60 = ConvertUtils.cmdWithCntCheckSum(
                0x60, nameList.size()
        );
        // Only this header is built with buildRepeatResponseWriteRequest (passing 400L and 3). Its
        // reply is matched on head 0x61, and a byte 2 other than 1 fails with
        // PAIR_NET_FAIL_START_ERROR.
        WriteRequest writeRequest0X60 = WriteRequest.buildRepeatResponseWriteRequest(sendData0x60, writeInternalKey, matchInternalKey, ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x61)), 400L, 3, mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

            }

            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                boolean result = receiveData[2] == 1;
                if (result) {
                    singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                } else {
                    singleTask.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_START_ERROR);
                }
            }
        });
        // Each field's requests go into their own queue and are drained into the single list in a
        // fixed order further down.
        ConcurrentLinkedQueue<WriteRequest> setWifiNameWriteRequestQueue = new ConcurrentLinkedQueue<>();
        setWifiNameWriteRequestQueue.offer(writeRequest0X60);
        // 根据wifi名称结构体多少确定接下去发几个请求
        for (int i = 0; i < nameList.size(); i++) {
            // Each data packet is the head 0x62, a 1-based packet index, then the chunk bytes,
            // before the checksum is added. The first chunk (i = 0) is sent with index byte 1.
            byte[] temp = new byte[nameList.get(i).length + 2];
            temp[0] = 0x62;
            temp[1] = (byte) (i + 1);
            System.arraycopy(nameList.get(i), 0, temp, 2, nameList.get(i).length);
            byte[] sendData0x62 = ConvertUtils.cmdWithCntCheckSum(
                    temp
            );
            // Data packets have no done action; each one just waits for a reply whose byte 0 is
            // 0x63.
            WriteRequest writeRequest0X62 = WriteRequest.buildResponseWriteRequest(sendData0x62, writeInternalKey, matchInternalKey, ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x63)), mProfileExecutor::writeCharacteristic);
            setWifiNameWriteRequestQueue.offer(writeRequest0X62);
        }

        // 设置wifi密码相关请求
        String calcPassword = wifiInfo.getPassword();
        ArrayList<byte[]> passwordList;
        // An empty or null password yields no chunks, so the 0x64 header announces a count of 0.
        if (TextUtils.isEmpty(calcPassword)) {
            passwordList = new ArrayList<>();
        } else {
            passwordList = ConvertUtils.splitArray(calcPassword.getBytes(StandardCharsets.UTF_8), 16, 16);
        }

        // The password header is matched on 0x65, and a byte 2 other than 1 fails with
        // PAIR_NET_FAIL_INFO_ERROR. Password chunks are plain UTF-8 bytes, not Base64 like the
        // SSID.
        byte[] sendData0x64 = ConvertUtils.cmdWithCntCheckSum(
                0x64, passwordList.size()
        );
        WriteRequest writeRequest0X64 = WriteRequest.buildResponseWriteRequest(sendData0x64, writeInternalKey, matchInternalKey, ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x65)), mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

            }

            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                boolean result = receiveData[2] == 1;
                if (result) {
                    singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                } else {
                    singleTask.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_INFO_ERROR);
                }
            }
        });
        ConcurrentLinkedQueue<WriteRequest> setWifiPasswordWriteRequestQueue = new ConcurrentLinkedQueue<>();
        setWifiPasswordWriteRequestQueue.offer(writeRequest0X64);

        // Even with no password, exactly one 0x66 frame is sent, carrying the byte 1 in place of
        // chunk data, so the device still gets one 0x66/0x67 exchange.
        if (passwordList.isEmpty()) {
            byte[] sendData0x66 = ConvertUtils.cmdWithCntCheckSum(
                    0x66, 1
            );
            WriteRequest writeRequest0X66 = WriteRequest.buildResponseWriteRequest(sendData0x66, writeInternalKey, matchInternalKey, ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x67)), mProfileExecutor::writeCharacteristic);
            setWifiPasswordWriteRequestQueue.offer(writeRequest0X66);
        } else {
            for (int i = 0; i < passwordList.size(); i++) {
                byte[] temp = new byte[passwordList.get(i).length + 2];
                temp[0] = 0x66;
                temp[1] = (byte) (i + 1);
                System.arraycopy(passwordList.get(i), 0, temp, 2, passwordList.get(i).length);
                byte[] sendData0x66 = ConvertUtils.cmdWithCntCheckSum(
                        temp
                );
                WriteRequest writeRequest0X66 = WriteRequest.buildResponseWriteRequest(sendData0x66, writeInternalKey, matchInternalKey, ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x67)), mProfileExecutor::writeCharacteristic);
                setWifiPasswordWriteRequestQueue.offer(writeRequest0X66);
            }
        }

        // 设置服务器地址
        ArrayList<byte[]> serverUrlList = ConvertUtils.splitArray(wifiInfo.getServerUrl().getBytes(StandardCharsets.UTF_8), 16, 16);
        // The server URL is sent as raw UTF-8 chunks, with a 0x68 header matched on 0x69. Failure
        // here maps to PAIR_NET_FAIL_CONNECT_ERROR rather than INFO_ERROR.
        byte[] sendData0x68 = ConvertUtils.cmdWithCntCheckSum(
                0x68, serverUrlList.size()
        );
        WriteRequest writeRequest0X68 = WriteRequest.buildResponseWriteRequest(sendData0x68, writeInternalKey, matchInternalKey, ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x69)), mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

            }

            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                boolean result = receiveData[2] == 1;
                if (result) {
                    singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                } else {
                    singleTask.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_CONNECT_ERROR);
                }
            }
        });
        ConcurrentLinkedQueue<WriteRequest> setServerUrlWriteRequestQueue = new ConcurrentLinkedQueue<>();
        setServerUrlWriteRequestQueue.offer(writeRequest0X68);

        for (int i = 0; i < serverUrlList.size(); i++) {
            byte[] temp = new byte[serverUrlList.get(i).length + 2];
            // Server URL packets use head 0x6A plus a 1-based index and wait for a reply headed
            // 0x6B.
            temp[0] = 0x6A;
            temp[1] = (byte) (i + 1);
            System.arraycopy(serverUrlList.get(i), 0, temp, 2, serverUrlList.get(i).length);
            byte[] sendData0x6A = ConvertUtils.cmdWithCntCheckSum(
                    temp
            );
            WriteRequest writeRequest0X6A = WriteRequest.buildResponseWriteRequest(sendData0x6A, writeInternalKey, matchInternalKey, ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x6B)), mProfileExecutor::writeCharacteristic);
            setServerUrlWriteRequestQueue.offer(writeRequest0X6A);
        }

        // 设置ota地址
        ArrayList<byte[]> otaUrlList = ConvertUtils.splitArray(wifiInfo.getOtaUrl().getBytes(StandardCharsets.UTF_8), 16, 16);
        // The OTA URL follows the same pattern, with header 0x6E matched on 0x6F and data packets
        // 0x70 matched on 0x71.
        byte[] sendData0x6E = ConvertUtils.cmdWithCntCheckSum(
                0x6E, otaUrlList.size()
        );
        WriteRequest writeRequest0X6E = WriteRequest.buildResponseWriteRequest(sendData0x6E, writeInternalKey, matchInternalKey, ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x6F)), mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

            }

            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                boolean result = receiveData[2] == 1;
                if (result) {
                    singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                } else {
                    singleTask.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_INFO_ERROR);
                }
            }
        });
        ConcurrentLinkedQueue<WriteRequest> setOtaUrlWriteRequestQueue = new ConcurrentLinkedQueue<>();
        setOtaUrlWriteRequestQueue.offer(writeRequest0X6E);

        for (int i = 0; i < otaUrlList.size(); i++) {
            byte[] temp = new byte[otaUrlList.get(i).length + 2];
            temp[0] = 0x70;
            temp[1] = (byte) (i + 1);
            System.arraycopy(otaUrlList.get(i), 0, temp, 2, otaUrlList.get(i).length);
            byte[] sendData0x70 = ConvertUtils.cmdWithCntCheckSum(
                    temp
            );
            WriteRequest writeRequest0X70 = WriteRequest.buildResponseWriteRequest(sendData0x70, writeInternalKey, matchInternalKey, ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x71)), mProfileExecutor::writeCharacteristic);
            setOtaUrlWriteRequestQueue.offer(writeRequest0X70);
        }

        // 设置加密方式
        byte[] encryptionBytes = wifiInfo.getEncryption().getBytes(StandardCharsets.UTF_8);
        // The encryption value goes out as one frame (head 0x72, index 1, then its UTF-8 bytes)
        // with no count header, matched on 0x73.
        byte[] temp = new byte[encryptionBytes.length + 2];
        temp[0] = 0x72;
        temp[1] = (byte) (1);
        System.arraycopy(encryptionBytes, 0, temp, 2, encryptionBytes.length);
        byte[] sendData0x72 = ConvertUtils.cmdWithCntCheckSum(
                temp
        );
        WriteRequest writeRequest0X72 = WriteRequest.buildResponseWriteRequest(sendData0x72, writeInternalKey, matchInternalKey, ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x73)), mProfileExecutor::writeCharacteristic, new WriteRequestDoneAction() {
            @Override
            public void runOnError(LibResponse errorResponse, SingleTask singleTask) {

            }

            @Override
            public void runOnReceiveData(byte[] receiveData, SingleTask singleTask) {
                boolean result = receiveData[2] == 1;
                if (result) {
                    singleTask.acceptResponse(LibCommonResponse.SUCCESS);
                } else {
                    singleTask.acceptResponse(LibProtocolResponse.PAIR_NET_FAIL_INFO_ERROR);
                }
            }
        });


        // Order matters: SSID header and packets, then password, server URL, OTA URL and finally
        // encryption. The ComposeTask receives them in exactly this list order.
        List<SingleTask> requests = new ArrayList<>();
        while (!setWifiNameWriteRequestQueue.isEmpty()) {
            requests.add(setWifiNameWriteRequestQueue.poll());
        }

        while (!setWifiPasswordWriteRequestQueue.isEmpty()) {
            requests.add(setWifiPasswordWriteRequestQueue.poll());
        }

        while (!setServerUrlWriteRequestQueue.isEmpty()) {
            requests.add(setServerUrlWriteRequestQueue.poll());
        }

        while (!setOtaUrlWriteRequestQueue.isEmpty()) {
            requests.add(setOtaUrlWriteRequestQueue.poll());
        }
        requests.add(writeRequest0X72);
        // The callback only reports failure; on success nothing happens here, and the pairing
        // result is reported when the device later sends 0x74.
        ComposeTask composeTask = new ComposeTask(requests, libResponse -> {
            if (!libResponse.isSuccess() && null != getDeviceManager()) {
                getDeviceManager().onPairNetFail(libResponse, mDevice);
            }
        });
        mProfileExecutor.addTask(composeTask);
        // onStartPairNet is raised once the ComposeTask has been queued, not after any frame has
        // been acknowledged.
        if (null != getDeviceManager()) {
            getDeviceManager().onStartPairNet(mDevice);
        }
        return LibCommonResponse.SUCCESS;
    }


}
