package com.priravik.remote.dto;

/**
 * A group of the groups list (GetGroups): its type ("orders" or "zones"), its name, its items (sent
 * only with fullinfo, else null) and the current counts of each item (infos, matched by id).
 */
public final class Groups {
    public String type;
    public String name;
    public Item[] items;
    public Info[] infos;

    /** A zone or an order list. */
    public static final class Item {
        public String id;
        public String name;
    }

    /**
     * An item's counts: orders waiting, drivers standing there, and the tariff type it opens as;
     * mine: an order of the driver's tariffs waits there, urgent: an urgent one.
     */
    public static final class Info {
        public String id;
        public int ordersCount;
        public int driversCount;
        public String tariffType;
        public boolean mine;
        public boolean urgent;
    }

    /** A row of the groups list: a group's header (type 0, its id the group's type) or one of its items with its info. */
    public static final class ItemInfo {
        private Item item;
        private Info info;
        private int type = 1;

        public Item getItem() {
            return item;
        }

        public void setItem(Item item) {
            this.item = item;
        }

        public Info getInfo() {
            return info;
        }

        public void setInfo(Info info) {
            this.info = info;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isHeader() {
            return type == 0;
        }
    }
}
