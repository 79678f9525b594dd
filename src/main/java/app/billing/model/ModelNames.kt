package app.billing.model

// The same data classes, named by their callers without the MD prefix.
typealias MaterialReqData = MDMaterialReqData
typealias MaterialListData = MDMaterialData
typealias PayReqData = MDPayReqData
typealias PayResultData = MDPayResultData
typealias ReChargeData = MDReChargeData
typealias BannerItem = app.model.banner.BannerItem
typealias VirtualCurrencyBalanceData = MdBalanceData
