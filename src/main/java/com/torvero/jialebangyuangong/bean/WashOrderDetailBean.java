package com.torvero.jialebangyuangong.bean;

import java.util.List;

/**
 * 洗车订单详情：{code, msg, data:{tel, order_num, headpic, name, car:{...}, address, disturb, booking, remark,
 * order_time, imgs:[...], wash:[{wash_name}], other:[{wash_name, wash_brand}], state, status_text, lon, lat}}
 */
public class WashOrderDetailBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String tel;
        private String order_num;
        private String headpic;
        private String name;
        private CarBean car;
        private String address;
        private String disturb;
        private String booking;
        private String remark;
        private String order_time;
        private List<String> imgs;
        private List<WashBean> wash;
        private List<OtherBean> other;
        private String state;
        private String status_text;
        private String lon;
        private String lat;

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getOrder_num() {
            return order_num;
        }

        public void setOrder_num(String order_num) {
            this.order_num = order_num;
        }

        public String getHeadpic() {
            return headpic;
        }

        public void setHeadpic(String headpic) {
            this.headpic = headpic;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public CarBean getCar() {
            return car;
        }

        public void setCar(CarBean car) {
            this.car = car;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getDisturb() {
            return disturb;
        }

        public void setDisturb(String disturb) {
            this.disturb = disturb;
        }

        public String getBooking() {
            return booking;
        }

        public void setBooking(String booking) {
            this.booking = booking;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getOrder_time() {
            return order_time;
        }

        public void setOrder_time(String order_time) {
            this.order_time = order_time;
        }

        public List<String> getImgs() {
            return imgs;
        }

        public void setImgs(List<String> imgs) {
            this.imgs = imgs;
        }

        public List<WashBean> getWash() {
            return wash;
        }

        public void setWash(List<WashBean> wash) {
            this.wash = wash;
        }

        public List<OtherBean> getOther() {
            return other;
        }

        public void setOther(List<OtherBean> other) {
            this.other = other;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getStatus_text() {
            return status_text;
        }

        public void setStatus_text(String status_text) {
            this.status_text = status_text;
        }

        public String getLon() {
            return lon;
        }

        public void setLon(String lon) {
            this.lon = lon;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public static class CarBean {

            private String car_num;
            private String car_brand;
            private String car_type;
            private String car_color;

            public String getCar_num() {
                return car_num;
            }

            public void setCar_num(String car_num) {
                this.car_num = car_num;
            }

            public String getCar_brand() {
                return car_brand;
            }

            public void setCar_brand(String car_brand) {
                this.car_brand = car_brand;
            }

            public String getCar_type() {
                return car_type;
            }

            public void setCar_type(String car_type) {
                this.car_type = car_type;
            }

            public String getCar_color() {
                return car_color;
            }

            public void setCar_color(String car_color) {
                this.car_color = car_color;
            }
        }

        public static class WashBean {

            private String wash_name;

            public String getWash_name() {
                return wash_name;
            }

            public void setWash_name(String wash_name) {
                this.wash_name = wash_name;
            }
        }

        public static class OtherBean {

            private String wash_name;
            private String wash_brand;

            public String getWash_name() {
                return wash_name;
            }

            public void setWash_name(String wash_name) {
                this.wash_name = wash_name;
            }

            public String getWash_brand() {
                return wash_brand;
            }

            public void setWash_brand(String wash_brand) {
                this.wash_brand = wash_brand;
            }
        }
    }
}
