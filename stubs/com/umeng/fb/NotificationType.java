// Stand-in for the Umeng feedback SDK's reply-notification styles.
package com.umeng.fb;

public enum NotificationType {
	AlertDialog
}
