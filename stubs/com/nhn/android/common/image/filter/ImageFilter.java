package com.nhn.android.common.image.filter;

/**
 * Stand-in for the native image filter engine's pixel work (the real engine is outside code):
 * each filter id maps to one plain colour transform of the ARGB pixels it is given, and the
 * strength (0-100) blends it with the original. Filter id 0 leaves the pixels as they are.
 */
public final class ImageFilter {

	private ImageFilter() {
	}

	public static void apply(int filterId, int strength, int[] argb) {
		if (filterId == 0) {
			return;
		}
		int kind = (filterId & 0xFFFF) % 6;
		for (int i = 0; i < argb.length; i++) {
			int p = argb[i];
			int a = p >>> 24, r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
			int gray = (r * 77 + g * 151 + b * 28) >> 8;
			int nr, ng, nb;
			switch (kind) {
			case 0: // mono
				nr = ng = nb = gray;
				break;
			case 1: // sepia
				nr = gray + 40; ng = gray + 20; nb = gray - 20;
				break;
			case 2: // negative
				nr = 255 - r; ng = 255 - g; nb = 255 - b;
				break;
			case 3: // warm
				nr = r + 40; ng = g + 10; nb = b - 30;
				break;
			case 4: // cool
				nr = r - 30; ng = g + 10; nb = b + 40;
				break;
			default: // high contrast
				nr = (r - 128) * 2 + 128; ng = (g - 128) * 2 + 128; nb = (b - 128) * 2 + 128;
				break;
			}
			nr = r + (clamp(nr) - r) * strength / 100;
			ng = g + (clamp(ng) - g) * strength / 100;
			nb = b + (clamp(nb) - b) * strength / 100;
			argb[i] = (a << 24) | (nr << 16) | (ng << 8) | nb;
		}
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
