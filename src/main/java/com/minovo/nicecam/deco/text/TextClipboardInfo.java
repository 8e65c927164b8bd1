/*
 * Lazily fetches the system ClipboardManager on the first call with a non-null context, then
 * returns that same instance.
 */
package com.minovo.nicecam.deco.text;

import android.content.ClipboardManager;
import android.content.Context;

public class TextClipboardInfo
{
	private static ClipboardManager textClipboard;

	public static ClipboardManager sharedInstance(final Context context)
	{
		if (textClipboard == null && context != null)
		{
			textClipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		}
		return textClipboard;
	}
}
