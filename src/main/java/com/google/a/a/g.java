package com.google.a.a;

@Deprecated
public interface g extends com.google.android.gms.a.c.a_2 {}
