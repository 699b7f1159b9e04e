/*
 * Receives the file Uri of a finished voice recording to send.
 */
package com.chat.bora.UI;

import android.net.Uri;

public interface AudioPopupListener {
	void sendAudio (Uri uri);
}
