/*
 * Shared string constants: identifiers for special entries in contact lists, message attribute
 * keys that flag voice calls, video calls and robot message types, and a request prefix for
 * fetching a user image. The prefix ends in "a=", so callers append the query value directly after
 * it.
 */
package com.pelvenor.app;

public class Constant {
    // 新好友请求
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    // 群聊信息
    public static final String GROUP_USERNAME = "item_groups";
    // 聊天室
    public static final String CHAT_ROOM = "item_chatroom";
    // 机器人
    public static final String CHAT_ROBOT = "item_robots";
    public static final String ACCOUNT_REMOVED = "account_removed";
    
    /**
     * 语音通话
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    /**
     * 视频通话
     */
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    
    /**
     * 机器人消息属性
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    /**
     * 获取的图片
     */
    public final static String URL_GET_USERIMAGE="http://api.app.example/pinpaV3/api.pinpa?protocol=10008&a=";
}
