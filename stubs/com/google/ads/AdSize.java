// Stand-in for the old AdMob SDK's AdSize (an ad service, not available here): only the size
// that the app asks for, as width and height in dp.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
