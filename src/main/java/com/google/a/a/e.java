package com.google.a.a;

@Deprecated
public interface e {

  public abstract void a();

  public abstract void a(com.google.a.a_2.a_3 error);

  public abstract void b();

  public abstract void c();

  public abstract void d();
}
