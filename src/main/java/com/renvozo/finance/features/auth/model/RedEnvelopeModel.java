/*
 * Describes a red-envelope offer: an h5 link with a flag for showing it, a flag for showing
 * promotions, and a list of promotion entries. Each PromotionInfo carries display text, an amount
 * with a unit, an image, a click value and a background colour held as a nested PromotionBgRgb.
 * All three classes are Serializable, and their toString methods nest, so printing the top model
 * also prints every promotion and its colour.
 */
package com.renvozo.finance.features.auth.model;

import auth.model.EmptyResponse;

import java.io.Serializable;
import java.util.List;

public class RedEnvelopeModel extends EmptyResponse implements Serializable {

    private String h5;
    private boolean show_h5;
    private boolean show_promotion;
    /**
     * Stays null when the JSON omits the key, and toString then prints promotion_info=null.
     */
    private List<PromotionInfo> promotion_info;

    public String getH5() {
        return h5;
    }

    public List<PromotionInfo> getPromotion_info() {
        return promotion_info;
    }

    public boolean isShow_h5() {
        return show_h5;
    }

    public boolean isShow_promotion() {
        return show_promotion;
    }

    public void setH5(String h5) {
        this.h5 = h5;
    }

    public void setPromotion_info(List<PromotionInfo> promotion_info) {
        this.promotion_info = promotion_info;
    }

    public void setShow_h5(boolean show_h5) {
        this.show_h5 = show_h5;
    }

    public void setShow_promotion(boolean show_promotion) {
        this.show_promotion = show_promotion;
    }

    @Override
    public String toString() {
        // The list prints through its own toString, which calls PromotionInfo.toString for each
        // element, e.g. promotion_info=[PromotionInfo{...}].
        return "RedEnvelopeModel{" +
                "h5='" + h5 + '\'' +
                ", show_h5=" + show_h5 +
                ", show_promotion=" + show_promotion +
                ", promotion_info=" + promotion_info +
                '}';
    }

    public static class PromotionInfo extends EmptyResponse implements Serializable {

        /**
         * An int, so a missing promotion_type deserializes to 0 rather than null.
         */
        private int promotion_type;
        private String big_image;
        private String button_title;
        private String click;
        private String date_info;
        private String desc;
        private String name;
        /**
         * The amount is kept as a string with a separate unit, so the value is shown as sent,
         * without numeric parsing or rounding.
         */
        private String amount;
        private String unit;
        /**
         * Nested colour object, which is null when the JSON has no promotion_bg_rgb.
         */
        private PromotionInfo.PromotionBgRgb promotion_bg_rgb;

        public String getAmount() {
            return amount;
        }

        public String getBig_image() {
            return big_image;
        }

        public String getButton_title() {
            return button_title;
        }

        public String getClick() {
            return click;
        }

        public String getDate_info() {
            return date_info;
        }

        public String getDesc() {
            return desc;
        }

        public String getName() {
            return name;
        }

        public PromotionInfo.PromotionBgRgb getPromotion_bg_rgb() {
            return promotion_bg_rgb;
        }

        public int getPromotion_type() {
            return promotion_type;
        }

        public String getUnit() {
            return unit;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setBig_image(String big_image) {
            this.big_image = big_image;
        }

        public void setButton_title(String button_title) {
            this.button_title = button_title;
        }

        public void setClick(String click) {
            this.click = click;
        }

        public void setDate_info(String date_info) {
            this.date_info = date_info;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPromotion_bg_rgb(PromotionInfo.PromotionBgRgb promotion_bg_rgb) {
            this.promotion_bg_rgb = promotion_bg_rgb;
        }

        public void setPromotion_type(int promotion_type) {
            this.promotion_type = promotion_type;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        /**
         * Red, green and blue components as plain ints, each defaulting to 0 when absent, so an
         * object with no keys reads as r=0, g=0, b=0.
         */
        public static class PromotionBgRgb extends EmptyResponse implements Serializable {

            private int b;
            private int g;
            private int r;

            public int getB() {
                return b;
            }

            public int getG() {
                return g;
            }

            public int getR() {
                return r;
            }

            public void setB(int b) {
                this.b = b;
            }

            public void setG(int g) {
                this.g = g;
            }

            public void setR(int r) {
                this.r = r;
            }

            @Override
            public String toString() {
                // Prints in r, g, b order regardless of the order the fields are declared in, e.g.
                // PromotionBgRgb{r=255, g=128, b=0}.
                return "PromotionBgRgb{" +
                        "r=" + r +
                        ", g=" + g +
                        ", b=" + b +
                        '}';
            }
        }

        @Override
        public String toString() {
            // Text fields are single-quoted, so nulls show as 'null', while promotion_type and
            // promotion_bg_rgb print bare.
            return "PromotionInfo{" +
                    "promotion_type=" + promotion_type +
                    ", amount='" + amount + '\'' +
                    ", unit='" + unit + '\'' +
                    ", desc='" + desc + '\'' +
                    ", name='" + name + '\'' +
                    ", date_info='" + date_info + '\'' +
                    ", button_title='" + button_title + '\'' +
                    ", click='" + click + '\'' +
                    ", big_image='" + big_image + '\'' +
                    ", promotion_bg_rgb=" + promotion_bg_rgb +
                    '}';
        }
    }
}
