/*
 * The constant names are the Chinese labels, so getZhValues returns name(), and renaming a
 * constant changes the label shown; getUsValues returns the English type name.
 */
package com.dalvinix.groupchat.model.douban;

/**
 * Douban event categories in display order: the Chinese label, and the type name the Douban
 * event list takes.
 */
public enum DoubanEventCategory {
    全部("all"), 音乐("music"), 戏剧("drama"), 讲座("salon"), 聚会("party"), 电影("film"),
    展览("exhibition"), 运动("sports"), 公益("commonweal"), 旅行("travel"), 其它("others");

    private final String usValue;

    DoubanEventCategory(String usValue) {
        this.usValue = usValue;
    }

    public String getUsValues() {
        return usValue;
    }

    public String getZhValues() {
        return name();
    }
}
