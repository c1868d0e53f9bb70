// Stand-in for Google Play Services' client callbacks (obfuscated names).
package com.google.android.gms.common;

public interface b {

	// Connection callbacks: b_() when connected, b() when disconnected.
	interface a_2 {
		void b_();
		void b();
	}

	// Connection failed listener.
	interface b_2 {
		void a(com.google.android.gms.common.a_2 result);
	}
}
