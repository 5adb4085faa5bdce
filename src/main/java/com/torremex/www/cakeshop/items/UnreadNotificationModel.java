package com.torremex.www.cakeshop.items;

/**
 * Answer of Notification/GetNumberofUnreadNotification. No field is read by the app yet.
 */
public class UnreadNotificationModel {
}
