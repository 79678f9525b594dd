/*
 * Maps share-target names in string form to ShareChannel constants. findByChannel matches one
 * exact string, and parseChannels turns a list of strings into the recognised channels, dropping
 * any it does not recognise.
 */
package com.renvozo.webview.constants

enum class ShareChannel(val channel: String) {
    Meipai("Meipai"),
    QQ("QQ"),
    Qzone("Qzone"),
    Weixin("Weixin"),
    WeixinMoments("WeixinMoments"),
    Douyin("Douyin"),
    Weibo("Weibo"),
    /**
     * The constant name WB_Oasis differs from its string, so lookups must use "Oasis".
     */
    WB_Oasis("Oasis"),
    Line("Line"),
    Facebook("Facebook"),
    Instagram("Instagram"),
    InstagramStory("InstagramStory"),
    Twitter("Twitter"),
    Vimeo("Vimeo"),
    WhatsApp("WhatsApp"),
    Kakao("Kakao"),
    YouTube("YouTube"),
    Messenger("Messenger"),
    iBon("iBon"),
    MeiZhi("MeiZhi"),
    SMS("SMS"),
    More("More"),
    /**
     * The string is "Tiktok" with a lowercase k, so "TikTok" matches nothing.
     */
    TikTok("Tiktok"),
    XiaoHongShu("XiaoHongShu");

    companion object {
        /**
         * A when on a String compares with equals, so matching is exact and case-sensitive. For
         * example, "Weixin" gives Weixin, while "weixin" or an unknown name gives null.
         */
        fun findByChannel(channel: String): ShareChannel? {
            return when (channel) {
                Meipai.channel -> Meipai
                QQ.channel -> QQ
                Qzone.channel -> Qzone
                Weixin.channel -> Weixin
                WeixinMoments.channel -> WeixinMoments
                Douyin.channel -> Douyin
                Weibo.channel -> Weibo
                WB_Oasis.channel -> WB_Oasis
                Line.channel -> Line
                Facebook.channel -> Facebook
                Instagram.channel -> Instagram
                InstagramStory.channel -> InstagramStory
                Twitter.channel -> Twitter
                Vimeo.channel -> Vimeo
                WhatsApp.channel -> WhatsApp
                Kakao.channel -> Kakao
                YouTube.channel -> YouTube
                Messenger.channel -> Messenger
                iBon.channel -> iBon
                TikTok.channel -> TikTok
                More.channel -> More
                SMS.channel -> SMS
                MeiZhi.channel -> MeiZhi
                XiaoHongShu.channel -> XiaoHongShu
                else -> null
            }
        }

        /**
         * Keeps the input order and any duplicates and skips unknown strings. For example, ["QQ",
         * "foo", "QQ"] gives [QQ, QQ], and an empty list gives an empty list.
         */
        fun parseChannels(channels: ArrayList<String>): List<ShareChannel> {
            val result = mutableListOf<ShareChannel>()
            for (value in channels) {
                findByChannel(value)?.let {
                    result.add(it)
                }
            }
            return result
        }
    }
}
