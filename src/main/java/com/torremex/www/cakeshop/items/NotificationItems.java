package com.torremex.www.cakeshop.items;

/**
 * Answer of Notification/GetUserNotifications. No field is read by the app yet.
 */
public class NotificationItems {
}
