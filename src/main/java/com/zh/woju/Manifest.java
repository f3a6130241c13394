package com.zh.woju;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.zh.woju.permission.JPUSH_MESSAGE";
  }
}
