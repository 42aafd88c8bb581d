package qnod;

import com.dravanex.struct.blecenter.utils.ConvertUtils;

public final class ResistanceDecoder {
    public static int decodeResistance(byte hi, byte lo, boolean swap, double weight, boolean encrypted) {
        if (encrypted) {
            int ry = ConvertUtils.twoByte2Int(hi, lo);
            if (ry <= 0) return 0;

            int s = (int)(weight * 100 + 0.5);

            int key=s&0xff;
            s=s>>8;
            key=key^(s&0xff);

            int md;
            if(weight <= 50){
                md=0x41;
            } else if(weight <= 100){
                md=0x45;
            } else {
                md=0x59;
            }

            key=key^md;
            key=key&0x03;

            int md2 = ry >> 5 & 0x03;

            if(key != md2){
                return 0;
            }

            // 重新排列阻抗各位
            int r10 = (ry >> 13 & 0x07) | (ry >> 4 & 0x1f8) | (ry << 9 & 0x3e00);

            return (int) (r10 / 10.0);
        } else {
            if (swap) {
                int a = (hi >> 3) & 0x1;
                int b = (hi >> 5) & 0x1;
                if (a != b) {
                    a = ~a & 0x1;
                    b = ~b & 0x1;
                    hi &= ~(1 << 3);
                    hi |= a << 3;
                    hi &= ~(1 << 5);
                    hi |= b << 5;
                }
                a = (hi >> 0) & 0x1;
                b = (hi >> 4) & 0x1;
                if (a != b) {
                    a = ~a & 0x1;
                    b = ~b & 0x1;
                    hi &= ~(1 << 0);
                    hi |= a << 0;
                    hi &= ~(1 << 4);
                    hi |= b << 4;
                }
            }
            if (swap) {
                int a = (lo >> 3) & 0x1;
                int b = (lo >> 5) & 0x1;
                if (a != b) {
                    a = ~a & 0x1;
                    b = ~b & 0x1;
                    lo &= ~(1 << 3);
                    lo |= a << 3;
                    lo &= ~(1 << 5);
                    lo |= b << 5;
                }
                a = (lo >> 0) & 0x1;
                b = (lo >> 4) & 0x1;
                if (a != b) {
                    a = ~a & 0x1;
                    b = ~b & 0x1;
                    lo &= ~(1 << 0);
                    lo |= a << 0;
                    lo &= ~(1 << 4);
                    lo |= b << 4;
                }
            }
            return ConvertUtils.twoByte2Int(hi, lo);
        }
    }
}
