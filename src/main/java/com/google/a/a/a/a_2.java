package com.google.a.a.a;

import com.google.ads.mediation.f;

public final class a_2 extends f {
  public String b;

  @f.b(a = "mad_hac", b = false)
  public String a = null;

  public int c = -1;
}
