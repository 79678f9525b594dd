/*
 * Holds the setup of a phone-number screen: title and subtitle, an optional floating ball with
 * image and link, a target URL, a direct-jump flag, a phone string, a nested PermissionModel and a
 * list of ProtocolModel entries. It is Parcelable. writeToParcel, the Parcel constructor and
 * readFromParcel all use the same field order, so a change to one must be made in all three.
 */
package com.renvozo.finance.features.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import auth.model.EmptyResponse;

import java.util.List;

/**
 * 手机模板信息
 */
public class PhoneTemplateModel extends EmptyResponse implements Parcelable {

    private String title;
    private String subtitle;
    private boolean show_floating_ball;
    private String ball_img;
    private String ball_url;
    private String target_url;
    private boolean directly_jump;
    private String phone;
    private PermissionModel permissions;
    private List<ProtocolModel> protocols;

    public String getBallImg() {
        return ball_img;
    }

    public String getBallUrl() {
        return ball_url;
    }

    public PermissionModel getPermissions() {
        return permissions;
    }

    public String getPhone() {
        return phone;
    }

    public List<ProtocolModel> getProtocols() {
        return protocols;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTarget_url() {
        return target_url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDirectly_jump() {
        return directly_jump;
    }

    public boolean isShowFloatingBall() {
        return show_floating_ball;
    }

    public void setDirectly_jump(boolean directly_jump) {
        this.directly_jump = directly_jump;
    }

    public void setPermissions(PermissionModel permissions) {
        this.permissions = permissions;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProtocols(List<ProtocolModel> protocols) {
        this.protocols = protocols;
    }

    public void setTarget_url(String target_url) {
        this.target_url = target_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false. Any nonzero byte reads back as
        // true.
        show_floating_ball = in.readByte() != 0;
        ball_img = in.readString();
        ball_url = in.readString();
        target_url = in.readString();
        directly_jump = in.readByte() != 0;
        phone = in.readString();
        // Protocols must be read before permissions because that is the order writeToParcel uses.
        // Swapping them would misread everything that follows.
        protocols = in.createTypedArrayList(ProtocolModel.CREATOR);
        // writeParcelable also stores the class name, so readParcelable needs a class loader that
        // can find PermissionModel. A null value round-trips as null.
        permissions = in.readParcelable(PermissionModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeByte((byte) (show_floating_ball ? 1 : 0));
        dest.writeString(ball_img);
        dest.writeString(ball_url);
        dest.writeString(target_url);
        dest.writeByte((byte) (directly_jump ? 1 : 0));
        dest.writeString(phone);
        // writeTypedList writes each ProtocolModel without its class name, which is why the reader
        // names ProtocolModel.CREATOR explicitly. A null list is recorded and read back as null.
        dest.writeTypedList(protocols);
        dest.writeParcelable(permissions, flags);
    }

    public static final Creator<PhoneTemplateModel> CREATOR = new Creator<PhoneTemplateModel>() {
        @Override
        public PhoneTemplateModel createFromParcel(Parcel in) {
            return new PhoneTemplateModel(in);
        }

        @Override
        public PhoneTemplateModel[] newArray(int size) {
            return new PhoneTemplateModel[size];
        }
    };

    public PhoneTemplateModel(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        show_floating_ball = in.readByte() != 0;
        ball_img = in.readString();
        ball_url = in.readString();
        target_url = in.readString();
        directly_jump = in.readByte() != 0;
        phone = in.readString();
        protocols = in.createTypedArrayList(ProtocolModel.CREATOR);
        permissions = in.readParcelable(PermissionModel.class.getClassLoader());
    }

    public PhoneTemplateModel() {
        super();
    }
}
