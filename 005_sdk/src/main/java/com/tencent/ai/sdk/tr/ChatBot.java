package com.tencent.ai.sdk.tr;

/**
 * Both fields default to empty strings rather than null; the empty type matches 0, not configured.
 */
public class ChatBot {
    /**0-没有配置 1-聊天机器人 2-闲聊问答、热度优先 3-闲聊、评分优先 4-问答、评分优先、百科 */
    public String sBotType = "";  // 动态配置聊天机器人类型
    public String sBotID = "";    // 动态配置聊天机器id

    public ChatBot() {}
    public ChatBot(String sBotType, String sBotID) {
        this.sBotType = sBotType;
        this.sBotID = sBotID;
    }
}
