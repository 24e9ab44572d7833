/*
 * Carries the arguments for an order list between Android components as a Parcelable. A nested
 * OrderGroupInfo describes one group by its type, name, key, code and order and driver counts, and
 * a separate flag says whether search is available. Both classes are value types with
 * field-by-field equals, hashCode and toString. OrderListArgs writes the group's fields first and
 * the flag last, and its creator reads them back in that same order through
 * OrderGroupInfo.CREATOR, so the write and read sequences must change together.
 */
package com.quararo.zones_groups.orderlist;

import com.quararo.zones_groups.GroupType;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class OrderListArgs implements Parcelable {
    public static final Creator<OrderListArgs> CREATOR = new OrderListArgsCreator();
    private final OrderGroupInfo orderGroupInfo;
    private final boolean searchAvailable;

    /**
     * A null orderGroupInfo makes checkNotNullParameter throw.
     */
    public OrderListArgs(OrderGroupInfo orderGroupInfo, boolean searchAvailable) {
        Intrinsics.checkNotNullParameter(orderGroupInfo, "orderGroupInfo");
        this.orderGroupInfo = orderGroupInfo;
        this.searchAvailable = searchAvailable;
    }

    public final OrderGroupInfo getOrderGroupInfo() {
        return this.orderGroupInfo;
    }

    public final boolean getSearchAvailable() {
        return this.searchAvailable;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OrderListArgs)) {
            return false;
        }
        OrderListArgs orderListArgs = (OrderListArgs) obj;
        if (!Intrinsics.areEqual(this.orderGroupInfo, orderListArgs.orderGroupInfo)) {
            return false;
        }
        if (this.searchAvailable != orderListArgs.searchAvailable) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Uses the usual 31-based combination, and Boolean.hashCode gives 1231 for true and 1237
        // for false. For example, a group hashing to 10 with search on gives 10*31+1231 = 1541.
        return (this.orderGroupInfo.hashCode() * 31) + Boolean.hashCode(this.searchAvailable);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OrderListArgs(orderGroupInfo=");
        sb.append(this.orderGroupInfo);
        // The label reads isSearchAvailable although the field is searchAvailable, so the logged
        // text does not match the field name.
        sb.append(", isSearchAvailable=");
        sb.append(this.searchAvailable);
        sb.append(')');
        return sb.toString();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        // The nested group is written inline rather than through writeParcelable, so no class name
        // is stored and the reader must call OrderGroupInfo.CREATOR directly.
        this.orderGroupInfo.writeToParcel(parcel, flags);
        // Booleans travel as the int 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(this.searchAvailable ? 1 : 0);
    }

    public static final class OrderGroupInfo implements Parcelable {
        public static final Creator<OrderGroupInfo> CREATOR = new OrderGroupInfoCreator();
        private final String code;
        private final int driversCount;
        private final String key;
        private final String name;
        private final int ordersCount;
        private final GroupType type;

        public OrderGroupInfo(GroupType type, String name, String key, String code, int ordersCount, int driversCount) {
            Intrinsics.checkNotNullParameter(type, "type");
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(key, "key");
            Intrinsics.checkNotNullParameter(code, "code");
            this.type = type;
            this.name = name;
            this.key = key;
            this.code = code;
            this.ordersCount = ordersCount;
            this.driversCount = driversCount;
        }

        public final String getCode() {
            return this.code;
        }

        public final int getDriversCount() {
            return this.driversCount;
        }

        public final String getKey() {
            return this.key;
        }

        public int describeContents() {
            return 0;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof OrderGroupInfo)) {
                return false;
            }
            OrderGroupInfo orderGroupInfo = (OrderGroupInfo) obj;
            // GroupType is an enum, so an identity comparison is enough; strings use the null-safe
            // areEqual and counts use plain ==.
            if (this.type != orderGroupInfo.type) {
                return false;
            }
            if (!Intrinsics.areEqual(this.name, orderGroupInfo.name)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.key, orderGroupInfo.key)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.code, orderGroupInfo.code)) {
                return false;
            }
            if (this.ordersCount != orderGroupInfo.ordersCount) {
                return false;
            }
            if (this.driversCount != orderGroupInfo.driversCount) {
                return false;
            }
            return true;
        }

        public final String getName() {
            return this.name;
        }

        public final int getOrdersCount() {
            return this.ordersCount;
        }

        public final GroupType getType() {
            return this.type;
        }

        public int hashCode() {
            // Folds the six fields left to right with the multiplier 31, in the same order that
            // equals compares them.
            return (((((((((this.type.hashCode() * 31) + this.name.hashCode()) * 31) + this.key.hashCode()) * 31) + this.code.hashCode()) * 31) + Integer.hashCode(this.ordersCount)) * 31) + Integer.hashCode(this.driversCount);
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("OrderGroupInfo(type=");
            sb.append(this.type);
            sb.append(", name=");
            sb.append(this.name);
            sb.append(", key=");
            sb.append(this.key);
            sb.append(", code=");
            sb.append(this.code);
            sb.append(", ordersCount=");
            sb.append(this.ordersCount);
            sb.append(", driversCount=");
            sb.append(this.driversCount);
            sb.append(')');
            return sb.toString();
        }

        public void writeToParcel(Parcel parcel, int flags) {
            Intrinsics.checkNotNullParameter(parcel, "out");
            // The enum is stored by its constant name, so renaming a GroupType constant makes
            // GroupType.valueOf throw IllegalArgumentException when it reads a parcel written
            // under the old name.
            parcel.writeString(this.type.name());
            parcel.writeString(this.name);
            parcel.writeString(this.key);
            parcel.writeString(this.code);
            // The write order of type, name, key, code, ordersCount and driversCount must match
            // the read order in createFromParcel.
            parcel.writeInt(this.ordersCount);
            parcel.writeInt(this.driversCount);
        }

        public static final class OrderGroupInfoCreator implements Creator {
            public final OrderGroupInfo createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "parcel");
                // Java evaluates arguments left to right, so the four readString calls and the two
                // readInt calls consume the parcel in exactly the order it was written.
                return new OrderGroupInfo(GroupType.valueOf(parcel.readString()), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt());
            }

            public final OrderGroupInfo[] newArray(int size) {
                return new OrderGroupInfo[size];
            }
        }
    }

    public static final class OrderListArgsCreator implements Creator {
        public final OrderListArgs createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // The group is read first because writeToParcel wrote it before the flag.
            return new OrderListArgs(OrderGroupInfo.CREATOR.createFromParcel(parcel), parcel.readInt() != 0);
        }

        public final OrderListArgs[] newArray(int size) {
            return new OrderListArgs[size];
        }
    }
}
