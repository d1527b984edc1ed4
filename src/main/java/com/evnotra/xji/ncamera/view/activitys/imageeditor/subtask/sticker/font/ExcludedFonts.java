package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.font;

/**
 * System font files left out of the font list: symbol, emoji and fallback fonts that cannot show
 * ordinary text.
 */
public final class ExcludedFonts {

	public static final String[] FILE_NAMES = { "DroidSansFallback.ttf", "NotoColorEmoji.ttf",
			"AndroidEmoji.ttf", "Clockopia.ttf" };

	private ExcludedFonts() {
	}
}
