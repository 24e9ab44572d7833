/*
 * A Gson-mapped response for the extended update request, holding driver status, socket and SIP
 * connection data, the current and next order, dialogs, events and a notification. Gson fills each
 * field through its @SerializedName key, private ones included, so the JSON key names are the
 * contract with the server. The helper methods hold no state of their own. They turn integer flags
 * into booleans, status and behaviour strings into predicates, and coordinate arrays into Location
 * lists. getCounters derives the counter list from Status, so it returns nothing useful until
 * Status has been parsed.
 */
package com.priravik.remote.dto;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.priravik.remote.dto.order.AdditionalInfo;
import com.priravik.remote.dto.order.Address;
import com.priravik.remote.dto.order.Client;
import com.priravik.remote.dto.order.Option;
import com.priravik.remote.dto.order.PriceInfo;
import com.priravik.remote.dto.order.Purchases;
import com.priravik.driver.push.PushMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Запись DTO для ExUpdate
 *
 */
public class UpdateExResponse {
    /**
     * Stays null when the server omits the key; getCounters and any caller reading status must
     * check for that first.
     */
    @SerializedName("Status")
    public Status status;
    @SerializedName("WsInfo")
    public WsInfo wsInfo;
    @SerializedName("SipInfo")
    public SipInfo sipInfo;
    @SerializedName("CurrentAutoAssignmentFilter")
    public CurrentAutoAssignmentFilter currentAutoAssignmentFilter;
    @SerializedName("OrderInfo")
    public OrderInfo orderInfo;
    @SerializedName("Dialogs")
    public List<PushMessage> dialogs = new ArrayList<>();
    @SerializedName("Events")
    public List<Event> events = new ArrayList<>();
    @SerializedName("NextOrderInfo")
    public NextOrderInfo nextOrderInfo;
    @SerializedName("Notification")
    public Notification notification;


    /**
     * Builds the counters from status, with at most one messages counter and always one update
     * counter. Returns an immutable empty list when status is null, so callers must not add to
     * that result.
     */
    public List<Counter> getCounters() {
        if (status == null) {
            return Collections.emptyList();
        }
        List<Counter> list = new ArrayList<>();

        // The messages counter is added only when the server sent a count; a count of 0 is still
        // added, because only null is skipped.
        final Integer messagesCount = status.newAdmMessagesCount;
        if (messagesCount != null) {
            list.add(Counter.createMessagesCounter(messagesCount));
        }

        final Integer listUpdatePeriod = status.listUpdatePeriod;
        // Falls back to 15 seconds when the period is absent, giving 15000 ms. A server value of
        // 30 gives 30000 ms. Status.updatePeriod is a separate field and is not read here.
        long period = TimeUnit.SECONDS.toMillis(listUpdatePeriod != null ? listUpdatePeriod : 15);
        list.add(Counter.createUpdateCounter(period));
        return list;
    }

    /**
     * Flags here are integers where 1 means enabled. Primitive int flags read as 0 (off) when the
     * key is absent. Nullable Integer flags let each accessor choose its own default for a missing
     * key, and these defaults differ between accessors.
     */
    public static class OrderInfo {
        // address list
        @SerializedName("StructInfo")
        public LocaleInfo structInfo;

        @SerializedName("OrderId")
        public long orderId;
        @SerializedName("OrderVersion")
        public String orderVersion;
        @SerializedName("ClientPhone")
        public String clientPhone;
        @SerializedName("CallToClientAvailable")
        private int callToClientAvailable;
        @SerializedName("IsOperatorAvailable")
        public Integer isOperatorAvailable;
        @SerializedName("CallToSenderAvailable")
        private int callToSenderAvailable;
        @SerializedName("ClientInfo")
        public String clientInfo;
        @SerializedName("EnableWaitingClient")
        public int enableWaitingClient;
        @SerializedName("EnableMoneyTransferClient")
        public int enableMoneyTransferClient;
        @SerializedName("DateStartString")
        public String dateStart;
        @SerializedName("OrderPrice")
        public String orderPrice;
        @SerializedName("DriveStartTimestamp")
        public long driveStartTimestamp;
        @SerializedName("ClientLocation")
        public double[] clientLocation;
        @SerializedName("MinRadius")
        public int minRadius;
        @SerializedName("MinWindow")
        public int minWindow;
        @SerializedName("OffroadError")
        public int offroadError;
        @SerializedName("OrderText")
        public String orderText;

        /**
         * Each inner array is read as [latitude, longitude] by getRouteToClient; entries with
         * fewer than two values are dropped there.
         */
        @SerializedName("OrderFeedPoints")
        public Double[][] orderFeedPoints;
        /**
         * Same [latitude, longitude] layout as orderFeedPoints, converted by getRouteOfOrder.
         */
        @SerializedName("OrderRoadPoints")
        public Double[][] orderRoadPoints;

        // Дата подачи авто в time
        @SerializedName("ArrivalTimeIsLong")
        public long arrivalTimeIsLong;

        @SerializedName("OrderAccept")
        public int orderAccept;
        @SerializedName("OrderChatAvailable")
        public int orderChatAvailable;
        @SerializedName("OrderDateStart")
        public String orderDateStart;
        @SerializedName("OrderDeadline")
        public long orderDeadline;
        @SerializedName("ContractUrl")
        public String contractUrl;
        @SerializedName("SeatsNumber")
        public int seatsNumber;
        @SerializedName("SeatsReserved")
        public int seatsReserved;
        @SerializedName("WorkWithoutOper")
        public int workWithoutOperator;

        /**
         * Private so callers go through getClients, which never returns null.
         */
        @SerializedName("Clients")
        private List<Client> clients;
        @SerializedName("DisableChangingArrivalTime")
        public int disableChangingArrivalTime;
        @SerializedName("TariffTypeCode")
        public String tariffTypeCode;
        @SerializedName("OrderDriverSetDate")
        public long orderDriverSetDate;
        @SerializedName("FeedCalcTime")
        public long feedCalcTime;
        @SerializedName("DisableEditFeedTime")
        public int disableEditFeedTime;
        @SerializedName("OrderWaitEndTime")
        public long orderWaitEndTime;
        @SerializedName("OrderWaitStartDate")
        public long orderWaitStartDate;
        @SerializedName("NextPoint")
        public Address defaultNextAddress;
        @SerializedName("OrderType")
        public String orderType;
        @SerializedName("OrderPlayer")
        public int orderPlayer;
        @SerializedName("RouteEditAvailable")
        private Integer _routeEditAvailable;
        @SerializedName("IsCallMeAvailable")
        private Integer _isCallMeAvailable;
        @SerializedName("FiscalizationAllowed")
        private int _fiscalizationAllowed;
        @SerializedName("IsAutoArrivalTimeEnabled")
        private Integer _isAutoArrivalTimeEnabled;

        public boolean isClientChatAvailable() {
            return orderChatAvailable == 1;
        }

        public boolean isAccepted() {
            return orderAccept == 1;
        }

        public boolean isAutoArrivalTimeEnabled() {
            return _isAutoArrivalTimeEnabled != null && _isAutoArrivalTimeEnabled == 1;
        }

        /**
         * Is available call to client
         */
        public boolean isAvailableCallToClient() {
            return this.callToClientAvailable == 1;
        }

        /**
         * Available 'chat with operator'
         */
        public boolean isOperatorChatAvailable() {
            // An explicit IsOperatorAvailable always wins. Only when it is absent does the answer
            // come from WorkWithoutOper, inverted: 0 gives true and 1 gives false.
            if (isOperatorAvailable != null) {
                return isOperatorAvailable == 1;

            } else {
                return workWithoutOperator == 0;
            }

        }

        /**
         * Available start wait
         */
        public boolean isStartWaitAvailable() {
            return this.enableWaitingClient == 1;
        }

        /**
         * Available money transfer to client
         */
        public boolean isMoneyTransferToClientAvailable() {
            return this.enableMoneyTransferClient == 1;
        }

        /**
         * Время отработки заказа - клиент ждет
         */
        public long getFreeWaitClientStart() {
            return this.orderWaitStartDate;
        }

        /**
         * Время окончания бесплатного ожидания
         */
        public long getFreeWaitClientEnd() {
            // A zero start means waiting never began, so there is no end time either and 0 is
            // returned.
            if (orderWaitStartDate == 0) {
                return 0;
            }
            // The server end time is used only when it is set and not earlier than the start. For
            // example, start 1000 with end 1300 returns 1300, but end 900 falls through to the
            // default below.
            if (this.orderWaitEndTime != 0 && this.orderWaitEndTime >= this.orderWaitStartDate) {
                return this.orderWaitEndTime;
            }
            // Default end is start plus TimeUnit.MINUTES.toSeconds(10), which is 600. So a start
            // of 1000 with no valid end returns 1600, and the two times must share the same unit
            // for this to hold.
            return this.orderWaitStartDate + TimeUnit.MINUTES.toSeconds(10);
        }

        @Nullable
        public Address[] getAddresses() {
            // Null when the server sent no StructInfo; an empty Addresses array passes through
            // unchanged.
            return structInfo == null ? null : structInfo.addresses;
        }

        public boolean isCallMeAvailable() {
            // A missing key means available; only an explicit non-1 value hides the feature.
            return _isCallMeAvailable == null || _isCallMeAvailable == 1;
        }

        public boolean isRouteEditAvailable() {
            return _routeEditAvailable == null || _routeEditAvailable == 1;
        }

        public boolean isFiscalizationAvailable() {
            return _fiscalizationAllowed == 1;
        }

        public List<Client> getClients() {
            // When clients is null a new list is made on each call, so anything added to that list
            // is not kept on this object.
            return clients != null ? clients : new ArrayList<>();
        }

        public boolean hasClientsInfo() {
            // False for both a missing and an empty list, unlike getClients, which cannot tell the
            // two apart.
            return clients != null && !clients.isEmpty();
        }

        /**
         * Тип первого адреса
         */
        public @Nullable Long getFirstAddressType() {
            final Address[] addresses = getAddresses();
            // Null covers both no StructInfo and an empty address array, so callers need only one
            // null check.
            if (addresses == null || addresses.length == 0) {
                return null;
            }
            // Returns whatever isItPoi gives for the first address only; later addresses are not
            // examined.
            return addresses[0].isItPoi();
        }

        @Nullable
        public List<Location> getRouteToClient() {
            // A missing or empty array gives null. A non-empty array whose points are all
            // malformed gives an empty list instead, so callers must handle both cases.
            if (orderFeedPoints == null || orderFeedPoints.length == 0) {
                return null;
            }
            List<Location> res = new ArrayList<>(orderFeedPoints.length);
            for (int i = 0; i < orderFeedPoints.length; i++) {
                Double[] point = orderFeedPoints[i];
                if (point != null && point.length >= 2) {
                    // The Location has an empty provider name and carries only latitude and
                    // longitude; other fields keep their defaults.
                    Location location = new Location("");
                    location.setLatitude(point[0]);
                    location.setLongitude(point[1]);
                    res.add(location);
                }
            }
            return res;
        }

        @Nullable
        public List<Location> getRouteOfOrder() {
            // Same conversion and the same null-versus-empty rule as getRouteToClient, applied to
            // the order route points.
            if (orderRoadPoints == null || orderRoadPoints.length == 0) {
                return null;
            }
            List<Location> res = new ArrayList<>(orderRoadPoints.length);
            for (int i = 0; i < orderRoadPoints.length; i++) {
                Double[] point = orderRoadPoints[i];
                if (point != null && point.length >= 2) {
                    Location location = new Location("");
                    location.setLatitude(point[0]);
                    location.setLongitude(point[1]);
                    res.add(location);
                }
            }
            return res;
        }

        public boolean isTypeTimeOrder() {
            // Exact, case-sensitive string match on "1"; a null orderType gives false.
            return "1".equals(orderType);
        }
    }

    /**
     * Reached through OrderInfo.structInfo; its addresses back OrderInfo.getAddresses.
     */
    public static final class LocaleInfo {
        @SerializedName("BaseName")
        public String baseName;
        @SerializedName("AdditionalInformation")
        public String subInfo;
        @SerializedName("TariffTypeName")
        public String tariffTypeName;
        @SerializedName("InformationAboutClient")
        public String clientInfo;
        @SerializedName("LengthOutInfo")
        public String lengthOutInfo;
        @SerializedName("PriceInfo")
        public PriceInfo priceInfo;
        @SerializedName("Purchases")
        public Purchases purchases;
        @SerializedName("Addresses")
        public Address[] addresses;
        @SerializedName("Options")
        public Option[] options;
        @SerializedName("AdditionalInfo")
        public AdditionalInfo[] additionalInfos;
        @SerializedName("DateCompleteInfo")
        public String dateCompleteInfo;

        public int getCountHasLocationAddresses() {
            // A missing address array counts as zero located addresses.
            if (addresses == null) {
                return 0;
            }
            int count = 0;
            for (Address address : addresses) {
                // Adds one per address whose getHasLocation is true. For example, three addresses
                // where only the first two have a location give 2.
                count += address.getHasLocation() ? 1 : 0;
            }
            return count;
        }
    }

    /**
     * Plain data for the next order, with no derived accessors; orderAccept is a raw int, unlike
     * OrderInfo.isAccepted.
     */
    public static class NextOrderInfo {
        @SerializedName("OrderId")
        public long orderId;
        @SerializedName("OrderDeadline")
        public long orderDeadline;
        @SerializedName("PriceString")
        public String priceString;
        @SerializedName("Addresses")
        public Address[] addresses;

        @SerializedName("PaymentMethods")
        public String[] paymentMethods;

        @SerializedName("InformationAboutClient")
        public String informationAboutClient;
        @SerializedName("LengthInfo")
        public String lengthInfo;
        @SerializedName("LengthOutInfo")
        public String lengthOutInfo;
        @SerializedName("Purchases")
        public Purchases purchases;
        @SerializedName("OrderAccept")
        public int orderAccept;
        @SerializedName("Options")
        public Option[] options;
        @SerializedName("AdditionalInfo")
        public AdditionalInfo[] additionalInfos;
        @SerializedName("AdditionalInformation")
        public String additionalInformation;
    }

    /**
     * Every status and behaviour test compares ignoring case against a constant, so a null or
     * unknown string makes each test false rather than throwing.
     */
    public static class Status {
        @SerializedName("Status")
        public String status;
        @SerializedName("SelectedAuto")
        public Long selectedAuto;
        @SerializedName("AutoSetStatus")
        public int autoSetStatus;
        @SerializedName("NeedUpdateState")
        public int needUpdateState;
        @SerializedName("Balance")
        public String balance;
        @SerializedName("Wallet")
        public Wallet wallet;
        /**
         * Primitive and not used by getCounters, which reads the nullable listUpdatePeriod so that
         * it can apply its default.
         */
        @SerializedName("UpdatePeriod")
        public int updatePeriod;
        @SerializedName("ListUpdatePeriod")
        public Integer listUpdatePeriod;
        @SerializedName("Behaviour")
        public String behaviour;
        @SerializedName("Buttons")
        public Buttons buttons;
        @SerializedName("Tip")
        public Tip tip;
        @SerializedName("NewToken")
        public String newToken;
        @SerializedName("NotificationState")
        public int notificationState;
        @SerializedName("PanicState")
        public int panicState;
        @SerializedName("NewAdmMessagesCount")
        public Integer newAdmMessagesCount;
        @SerializedName("AppBarString")
        public String appBarString;
        @SerializedName("ProgressStatusPanel")
        public ProgressStatusPanel progressStatusPanel;

        public boolean isInHome() {
            return "IN_HOME".equalsIgnoreCase(status);
        }

        public boolean autoIsActivated() {
            return autoSetStatus == 1;
        }

        public boolean isEmpty() {
            return "EMPTY".equalsIgnoreCase(status);
        }

        public boolean isDriverWaitAre() {
            return "DRIVER_WAIT_ARE".equalsIgnoreCase(status);
        }

        /**
         * True only when behaviour is courier and status is DELIVERY; either part alone is not
         * enough.
         */
        public boolean isCourierOrderProcess() {
            return isCourierOrder()
                    && isDeliveryStatus();
        }

        public boolean isDeliveryOrderStart() {
            // Needs delivery behaviour together with MISSION_START; MISSION_START_A does not match
            // here.
            return isDeliveryOrder()
                    && isMissionStart();
        }

        public boolean isCourierOrderStart() {
            return isCourierOrder()
                    && isCourierSet();
        }

        public boolean isDeliveryOrder() {
            return "delivery".equalsIgnoreCase(behaviour);
        }

        public boolean isCourierOrder() {
            return "courier".equalsIgnoreCase(behaviour);
        }

        public boolean isDeliveryStatus() {
            return "DELIVERY".equalsIgnoreCase(status);
        }

        public boolean isPaused() {
            return "PAUSED".equalsIgnoreCase(status);
        }

        public boolean isCourierSet() {
            return "COURIER_SET".equalsIgnoreCase(status);
        }

        public boolean isMissionStart() {
            return "MISSION_START".equalsIgnoreCase(status);
        }

        public boolean isMissionStartA() {
            return "MISSION_START_A".equalsIgnoreCase(status);
        }

        public boolean isMissionPause() {
            return "MISSION_PAUSE".equalsIgnoreCase(status);
        }

        public boolean isMissionPause1() {
            return "MISSION_PAUSE_1".equalsIgnoreCase(status);
        }

        public boolean isMissionDo() {
            return "MISSION_DO".equalsIgnoreCase(status);
        }

        public boolean isMissionDoWaiting() {
            return "MIS_DO_WAITING".equalsIgnoreCase(status);
        }

        public boolean isSharedIntercityOrder() {
            return "SHARED_INTERCITY".equalsIgnoreCase(behaviour);
        }

        public boolean isPickupPackage() {
            return "PICKUP_PACKAGE".equalsIgnoreCase(status);
        }

        public boolean isDeliveryAttemp() {
            return "DELIVERY_ATTEMP".equalsIgnoreCase(status);
        }

        public boolean isCourierDestination() {
            // Courier behaviour plus either COURIER_DEST or DELIVERY_ATTEMP; DELIVERY_ATTEMP alone
            // also satisfies isDeliveryAttemp regardless of behaviour.
            return isCourierOrder() && ("COURIER_DEST".equalsIgnoreCase(status) || "DELIVERY_ATTEMP".equalsIgnoreCase(status));
        }

        public boolean isCourierOrderPickup() {
            // Courier behaviour plus either PICKUP_PACKAGE or COURIER_ORIGIN, whereas
            // isPickupPackage checks only the status.
            return isCourierOrder() && ("PICKUP_PACKAGE".equalsIgnoreCase(status) || "COURIER_ORIGIN".equalsIgnoreCase(status));
        }

        public boolean withoutOrder() {
            // True for IN_HOME, EMPTY or PAUSED. Any other status, including null, counts as
            // having an order.
            return isInHome() || isEmpty() || isPaused();
        }

        @Nullable
        public Buttons.Button getMainButton() {
            // Null when either the buttons object or its MAIN entry is missing.
            return buttons == null ? null : buttons.main;
        }
    }

    public static class Notification {
        @SerializedName("Title")
        public String title;
        @SerializedName("Content")
        public String content;
    }

    /**
     * Only the MAIN key is mapped, so any other buttons in the JSON are ignored by Gson.
     */
    public static class Buttons {

        @SerializedName("MAIN")
        public Button main;

        public static class Button {

            @SerializedName("Title")
            public String title;
        }
    }

    public static class Tip {

        @SerializedName("Text")
        public String text;
    }

    /**
     * Connection settings read directly as sent; canConnect is a raw int with no accessor here.
     */
    public static class WsInfo {
        @SerializedName("Host")
        public String host;
        @SerializedName("PingInterval")
        public int pingInterval;
        @SerializedName("CanConnect")
        public int canConnect;
    }

    public static class SipInfo {
        @SerializedName("Server")
        public String server;
        @SerializedName("Name")
        public String name;
        @SerializedName("Guid")
        public String guid;
    }

    /**
     * Summary and virtual-card entries share one shape, and either may be null when its key is
     * absent.
     */
    public static class Wallet {

        @SerializedName("Summary")
        public WalletInfo summaryInfo;

        @SerializedName("VirtualCard")
        public WalletInfo virtualCardInfo;

        public static class WalletInfo {

            @SerializedName("Title")
            public String title;
            @SerializedName("Value")
            public Double value;
        }
    }

    public static class ProgressStatusPanel {
        @SerializedName("StatusText")
        public String statusText;
        @SerializedName("StatusIcon")
        public int statusIcon;
        @SerializedName("TimerStartTime")
        public long timerStartTime;
        @SerializedName("TimerEndTime")
        public long timerEndTime;
        @SerializedName("TimerExpiredText")
        public String timerExpiredText;
        @SerializedName("StopwatchStartTime")
        public Long stopwatchStartTime;


        /**
         * Является ли статус корректным
         *
         * @return true - корректен (определены значения), false - отрицательный результат
         */
        public boolean isCorrectStatus() {
            // TextUtils.isEmpty treats both null and "" as empty, so a panel without status text
            // is reported as not correct.
            return !TextUtils.isEmpty(statusText);
        }

    }
}
