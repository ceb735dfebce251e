/*
 * Typed wash-order detail response whose DataBean is read-only through getters. Car data is nested
 * in CarBean, and service items come as two lists, plain wash names and extra items with a brand.
 * None of these classes implement Serializable, unlike WashOrderBean, so they cannot ride in an
 * Intent as Serializable extras.
 */
package com.torvero.jialebangyuangong.bean;

import java.util.List;

/**
 * 洗车订单详情：{code, msg, data:{tel, order_num, headpic, name, car:{...}, address, disturb, booking, remark,
 * order_time, imgs:[...], wash:[{wash_name}], other:[{wash_name, wash_brand}], state, status_text, lon, lat}}
 */
public class WashOrderDetailBean extends CommonResponse<WashOrderDetailBean.DataBean> {

    public static class DataBean {

        private String tel;
        private String order_num;
        private String headpic;
        private String name;
        /**
         * Null when the JSON has no car object, so check before calling its getters.
         */
        private CarBean car;
        private String address;
        private String disturb;
        private String booking;
        private String remark;
        private String order_time;
        /**
         * Plain strings, not WashCarOrderPictureBean objects, so each entry is used as given.
         */
        private List<String> imgs;
        /**
         * wash carries names only, while other adds a brand per item, and both may be null when
         * absent.
         */
        private List<WashBean> wash;
        private List<OtherBean> other;
        /**
         * state and status_text arrive together, and neither is derived from the other here.
         */
        private String state;
        private String status_text;
        /**
         * Coordinates are strings and must be parsed, for example with Double.parseDouble, before
         * use as numbers, and a null or malformed value throws at that point.
         */
        private String lon;
        private String lat;

        public String getTel() {
            return tel;
        }

        public String getOrder_num() {
            return order_num;
        }

        public String getHeadpic() {
            return headpic;
        }

        public String getName() {
            return name;
        }

        public CarBean getCar() {
            return car;
        }

        public String getAddress() {
            return address;
        }

        public String getDisturb() {
            return disturb;
        }

        public String getBooking() {
            return booking;
        }

        public String getRemark() {
            return remark;
        }

        public String getOrder_time() {
            return order_time;
        }

        public List<String> getImgs() {
            return imgs;
        }

        public List<WashBean> getWash() {
            return wash;
        }

        public List<OtherBean> getOther() {
            return other;
        }

        public String getState() {
            return state;
        }

        public String getStatus_text() {
            return status_text;
        }

        public String getLon() {
            return lon;
        }

        public String getLat() {
            return lat;
        }

        /**
         * Four car fields as strings, set only by deserialization.
         */
        public static class CarBean {

            private String car_num;
            private String car_brand;
            private String car_type;
            private String car_color;

            public String getCar_num() {
                return car_num;
            }

            public String getCar_brand() {
                return car_brand;
            }

            public String getCar_type() {
                return car_type;
            }

            public String getCar_color() {
                return car_color;
            }
        }

        /**
         * Name-only service item.
         */
        public static class WashBean {

            private String wash_name;

            public String getWash_name() {
                return wash_name;
            }
        }

        /**
         * Extra item whose wash_name sits beside a brand, unlike WashBean.
         */
        public static class OtherBean {

            private String wash_name;
            private String wash_brand;

            public String getWash_name() {
                return wash_name;
            }

            public String getWash_brand() {
                return wash_brand;
            }
        }
    }
}
