package com.google.android.gms.a;

import com.google.android.gms.internal.f;

public final class b_2 {
  public static final String a = f.a;

  private final f b;

  private b_2(a_2 builder) {
    this.b = new f(builder.a);
  }

  public b_2(a_2 builder, byte unused) {
    this(builder);
  }

  public final f a() {
    return b;
  }

  public static final class a_2 {
    final f.a_2 a = new f.a_2();
  }
}
