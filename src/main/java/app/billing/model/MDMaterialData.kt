/*
 * Gson model of a material list reply: the outer list holds items, each pairing a material and its
 * thumbnail with a product that carries three price blocks and a pay scene, plus a rights type.
 * Read-only properties such as id, name, rightsType and amount return the snake_case fields
 * unchanged. Because the outer parameter has a default, Kotlin gives the class a no-arg
 * constructor, so a reply without a "data" key yields an empty list.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

/**
 * data : {"data":[{"material":{"material_id":"10","material_name":"层层锁","thumbnail":{"url":"","width":0,"height":0,"bg_color":"000"}},"product":{"product_id":"10","product_name":"层层锁","product_price":{"original_price":1,"price":1},"meidou_product_price":{"original_price":1,"price":1},"meiye_product_price":{"original_price":1,"price":1},"pay_scene":1},"rights_type":1}]}
 */
data class MDMaterialData(@SerializedName("data")
                          var data: List<Item> = emptyList()){
    /**
     * The nested classes have no defaults, so Gson builds them without a Kotlin constructor, and a
     * key missing from the JSON leaves its field null despite the non-null type.
     */
    data class Item(
        @SerializedName("material")
        var material: Material,
        @SerializedName("product")
        var product: Product,
        @SerializedName("rights_type")
        var rights_type: Int
    ) {
        val rightsType: Int
            get() = rights_type
    }

    data class Material(
        @SerializedName("material_id")
        var material_id: String,
        @SerializedName("material_name")
        var material_name: String,
        @SerializedName("thumbnail")
        var thumbnail: Thumbnail
    ) {
        val id: String
            get() = material_id
        val name: String
            get() = material_name
    }

    data class Thumbnail(
        @SerializedName("url")
        var url: String,
        @SerializedName("width")
        var width: Int,
        @SerializedName("height")
        var height: Int,
        @SerializedName("bg_color")
        var bg_color: String
    )

    /**
     * currencyType checks the two price blocks for null in order, meidou first, because Gson can
     * leave either one null; a product whose JSON has only meiye_product_price gives 2, and one
     * with both gives 1.
     */
    data class Product(
        @SerializedName("product_id")
        var product_id: String,
        @SerializedName("product_name")
        var product_name: String,
        @SerializedName("product_price")
        var product_price: ProductPrice,
        @SerializedName("meidou_product_price")
        var meidou_product_price: ProductPrice,
        @SerializedName("meiye_product_price")
        var meiye_product_price: ProductPrice,
        @SerializedName("pay_scene")
        var pay_scene: Int
    ) {
        val id: String
            get() = product_id

        /** 1 when the product is priced in meidou, else 2 when in meiye, else 0. */
        @Suppress("SENSELESS_COMPARISON")
        val currencyType: Int
            get() = if (meidou_product_price != null) 1 else if (meiye_product_price != null) 2 else 0

        /** The price in meidou (currencyType 1). */
        val primaryPrice: ProductPrice
            get() = meidou_product_price

        /** The price in meiye (currencyType 2). */
        val secondaryPrice: ProductPrice
            get() = meiye_product_price
    }

    /**
     * Pairs original_price with the price that amount returns; the sample above gives 1 for both.
     */
    data class ProductPrice(
        @SerializedName("original_price")
        var original_price: Long,
        @SerializedName("price")
        var price: Long
    ) {
        val amount: Long
            get() = price
    }
}
