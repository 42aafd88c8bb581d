/*
 * Holds a scale user's profile, adding index, key, fatGrade, algorithmBodyAge and weight to the
 * inherited simple user fields, and moves it across Android parcels. writeToParcel writes the
 * superclass's data first, then a fixed sequence of values. Both readFromParcel and the Parcel
 * constructor read that same sequence back. Enum fields travel as ordinals, with -1 standing for
 * null.
 */
package com.dravanex.struct.vascale.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.struct.blecenter.constant.Gender;
import com.dravanex.struct.vascale.constant.VaAlgorithm;

public class VaScaleUserInfo extends VaScaleSimpleUserInfo implements Parcelable {
    private int index;
    private int key;
    private int fatGrade;
    private int algorithmBodyAge;
    private double weight;

    @Override
    public String toString() {
        // Builds JSON-like text by hand. Gender and algorithm are wrapped in quotes, so a null
        // gender prints as "gender": "null".
        return "{" +
                "\"VaScaleUserInfo\": {" +
                "\"index\":" + index +
                ", \"key\":" + key +
                ", \"fatGrade\":" + fatGrade +
                ", \"algorithmBodyAge\":" + algorithmBodyAge +
                ", \"weight\":" + weight +
                ", \"gender\": \"" + gender + '"' +
                ", \"age\":" + age +
                ", \"height\":" + height +
                ", \"algorithm\": \"" + algorithm + '"' +
                ", \"isAthlete\":" + isAthlete +
                "}" +
                '}';
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getFatGrade() {
        return fatGrade;
    }

    public void setFatGrade(int fatGrade) {
        this.fatGrade = fatGrade;
    }

    public int getAlgorithmBodyAge() {
        return algorithmBodyAge;
    }

    public void setAlgorithmBodyAge(int algorithmBodyAge) {
        this.algorithmBodyAge = algorithmBodyAge;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data goes first so that the reading side, which also starts with the
        // superclass, stays aligned with the fields that follow.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.index);
        dest.writeInt(this.key);
        dest.writeInt(this.fatGrade);
        dest.writeInt(this.algorithmBodyAge);
        dest.writeDouble(this.weight);
        // The ordinal depends on the declaration order of Gender, so a reader whose constants are
        // ordered differently would map the value to the wrong constant.
        dest.writeInt(this.gender == null ? -1 : this.gender.ordinal());
        dest.writeInt(this.age);
        dest.writeDouble(this.height);
        dest.writeInt(this.algorithm == null ? -1 : this.algorithm.ordinal());
        // The boolean travels as a single byte: 1 for true, 0 for false.
        dest.writeByte(this.isAthlete ? (byte) 1 : (byte) 0);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.index = source.readInt();
        this.key = source.readInt();
        this.fatGrade = source.readInt();
        this.algorithmBodyAge = source.readInt();
        this.weight = source.readDouble();
        int tmpGender = source.readInt();
        // A value of -1 becomes null. Any other value indexes Gender.values(), so an out-of-range
        // number throws ArrayIndexOutOfBoundsException.
        this.gender = tmpGender == -1 ? null : Gender.values()[tmpGender];
        this.age = source.readInt();
        this.height = source.readDouble();
        int tmpAlgorithm = source.readInt();
        this.algorithm = tmpAlgorithm == -1 ? null : VaAlgorithm.values()[tmpAlgorithm];
        // Any non-zero byte reads as true.
        this.isAthlete = source.readByte() != 0;
    }

    public VaScaleUserInfo() {
    }

    /**
     * Repeats the readFromParcel sequence so that CREATOR can build a fresh instance straight from
     * a parcel.
     */
    protected VaScaleUserInfo(Parcel in) {
        super(in);
        this.index = in.readInt();
        this.key = in.readInt();
        this.fatGrade = in.readInt();
        this.algorithmBodyAge = in.readInt();
        this.weight = in.readDouble();
        int tmpGender = in.readInt();
        this.gender = tmpGender == -1 ? null : Gender.values()[tmpGender];
        this.age = in.readInt();
        this.height = in.readDouble();
        int tmpAlgorithm = in.readInt();
        this.algorithm = tmpAlgorithm == -1 ? null : VaAlgorithm.values()[tmpAlgorithm];
        this.isAthlete = in.readByte() != 0;
    }

    /**
     * Parcelable requires this CREATOR to rebuild instances. newArray returns an array whose slots
     * are all null.
     */
    public static final Parcelable.Creator<VaScaleUserInfo> CREATOR = new Parcelable.Creator<VaScaleUserInfo>() {
        @Override
        public VaScaleUserInfo createFromParcel(Parcel source) {
            return new VaScaleUserInfo(source);
        }

        @Override
        public VaScaleUserInfo[] newArray(int size) {
            return new VaScaleUserInfo[size];
        }
    };
}
