// Stand-in for StartApp's base ad class.
package com.startapp.android.publish;

public class Ad {
}
