package com.zallelin.nologin.entity;

/** A day's sport totals. */
public class SportData {
}
