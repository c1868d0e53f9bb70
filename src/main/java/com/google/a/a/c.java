package com.google.a.a;

import android.view.View;

@Deprecated
public interface c<ADDITIONAL_PARAMETERS extends g, SERVER_PARAMETERS extends f>
    extends b_2<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {

  public abstract void a();

  public abstract View b();
}
