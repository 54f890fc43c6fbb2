/*
 * Holds process-wide static state shared across the app: a topic list, user info, a number
 * typeface and two flags, initially null or false.
 */
package com.zallelin.nologin.common;

import android.graphics.Typeface;

import com.zallelin.nologin.javabeans.TopicItem;

import java.util.List;

public class Common {
    public static List<TopicItem> topicList;
    public  static  UserInfo userInfo = null;
    public static Typeface typeface_number = null;
    public static boolean isFirstTimeConnect = false;
    public static boolean isGoogle = false;

}
