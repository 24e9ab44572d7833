/*
 * Holds one push message's ID, text, order ID, type, receive date and confirmation flag. It is
 * carried between components as a Parcelable, and Gson maps it through the SerializedName keys.
 */
package com.priravik.driver.push;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/** Сообщение GCM */
public class PushMessage implements Parcelable
{
	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so the two must change
	 * together.
	 */
	public PushMessage(Parcel in)
	{
		id = in.readString();
		Message = in.readString();
		OrderId = in.readString();
		MessageType = in.readString();
		date = in.readString();
		isConfirmed = in.readByte() != 0;
	}

	/**
	 * The argument order differs from the parcel order: here, date comes second.
	 */
	public PushMessage(String id, String date, String message, String OrderId, String MessageType, boolean isConfirmed)
	{
		this.id = id;
		this.date = date;
		Message = message;
		this.OrderId = OrderId;
		this.MessageType = MessageType;
		this.isConfirmed = isConfirmed;
	}

	@SerializedName("messageid")
	private String id;

	@SerializedName("message")
	private String Message;

	@SerializedName("orderid")
	private String OrderId;

	@SerializedName("messagetype")
	private String MessageType;
	
	/**
	 * These two fields have no SerializedName, so Gson uses their field names.
	 */
	private boolean isConfirmed = false;
	private String date;


	public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>()
	{
	    public PushMessage createFromParcel(Parcel in) {
	        return new PushMessage(in);
	    }
	
	    public PushMessage[] newArray(int size) {
	        return new PushMessage[size];
	    }
	};

	public String getId()
	{
		return id; 
	}
	
	public String getMessage()
	{
		return Message;
	}
	
	public String getOrderId()
	{
		return OrderId;
	}
	
	public String getMessageType()
	{
		return MessageType;
	}
	
	public boolean isConfirmed()
	{
		// A message without an ID, null or empty, counts as confirmed regardless of the flag, and
		// setConfirm(false) cannot change that.
		return TextUtils.isEmpty(id) || isConfirmed;
	}
	
	public void setConfirm(boolean confirmed)
	{
		isConfirmed = confirmed;
	}

	public String getDate() {
		return date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(Message);
		dest.writeString(OrderId);
		dest.writeString(MessageType);
		dest.writeString(date);
		// The flag is written as byte 1 or 0, and the parcel constructor reads any nonzero byte as
		// true.
		dest.writeByte((byte) (isConfirmed ? 1:0));
	}
}
