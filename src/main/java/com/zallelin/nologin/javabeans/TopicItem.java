package com.zallelin.nologin.javabeans;

/** An entry of Common.topicList. */
public class TopicItem {
}
